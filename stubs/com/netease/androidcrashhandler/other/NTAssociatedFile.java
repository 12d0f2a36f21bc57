package com.netease.androidcrashhandler.other;

/**
 * Crash-hunting kit (stand-in): a file that goes with a report, and the name it takes there.
 */
public class NTAssociatedFile {
    public String mSrcFilePath;
    public String mDescription;
    public String mDesFileName;

    public NTAssociatedFile(String srcFilePath, String description, String desFileName) {
        mSrcFilePath = srcFilePath;
        mDescription = description;
        mDesFileName = desFileName;
    }
}
