/*
 * One shared kit, made on the first sharedKit call, keeps its state across calls, and init must
 * come before getUploadFileDir, startHuntingCrash or postFile, which all use the upload folder it
 * sets. startHuntingCrash reads and deletes the last_run mark, then installs a default
 * uncaught-exception handler that calls the Java crash callback as set at crash time, writes
 * "crash" to the mark and passes on to the handler it replaced. The pre-post callback fires only
 * if it was set before that call. In postFile a so param overrides a param with the same key, and
 * keys come out sorted.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small working replacement for the SDK maker's crash-hunting kit. It keeps its upload folder
 * under the app's files folder, marks a crash there for the next run, and writes each posted
 * report into a folder of its own there, as there is no crash server to send it to.
 */
public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static NTCrashHunterKit sKit;

    private final Map<String, String> mParams = new TreeMap<String, String>();
    private final Map<String, String> mSoParams = new TreeMap<String, String>();
    private File mUploadDir;
    private JavaCrashCallBack mJavaCrashCallBack;
    private IPrePostCallBack mIPrePostCallBack;
    private NTEventOccurCallBack mNTEventOccurCallBack;
    private boolean mLastTimeCrash = false;
    private boolean mLastTimeAnr = false;
    private int mReportCount = 0;

    public static synchronized NTCrashHunterKit sharedKit() {
        if (sKit == null) {
            sKit = new NTCrashHunterKit();
        }
        return sKit;
    }

    public void init(Context context) {
        mUploadDir = new File(context.getFilesDir(), "crashhunter");
        mUploadDir.mkdirs();
    }

    public String getUploadFileDir() {
        return mUploadDir.getAbsolutePath();
    }

    public void setParam(String key, String value) {
        mParams.put(key, value);
    }

    public void setSoParam(String key, String value) {
        mSoParams.put(key, value);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        mJavaCrashCallBack = callBack;
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        mIPrePostCallBack = callBack;
    }

    public void setNTEventOccurCallBack(NTEventOccurCallBack callBack) {
        mNTEventOccurCallBack = callBack;
    }

    public boolean isLastTimeCrash() {
        return mLastTimeCrash;
    }

    public boolean isLastTimeAnr() {
        return mLastTimeAnr;
    }

    /**
     * The mark file holds "crash" or "anr" when the previous run ended so; it is read once.
     */
    public void startHuntingCrash() {
        final File mark = new File(mUploadDir, "last_run");
        String last = "";
        try {
            if (mark.exists()) {
                last = new String(Files.readAllBytes(mark.toPath()), "UTF-8").trim();
            }
        } catch (IOException e) {
            Log.e(TAG, "read mark failed: " + e);
        }
        mark.delete();
        mLastTimeCrash = last.equals("crash");
        mLastTimeAnr = last.equals("anr");

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "java crash: " + e);
                if (mJavaCrashCallBack != null) {
                    mJavaCrashCallBack.crashCallBack(e);
                }
                write(mark, "crash");
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });

        if (mIPrePostCallBack != null) {
            mIPrePostCallBack.prePostHandle();
        }
    }

    public NTAssociatedFile initWithFile(String path, String description, String desFileName) {
        return new NTAssociatedFile(path, description, desFileName);
    }

    /**
     * Writes the report folder: report.txt with the kind, the description, the params and so params, the
     * main file when it exists, and each attachment under its destination name.
     */
    public void postFile(NTAssociatedFile main, ArrayList<NTAssociatedFile> files, String kind) {
        File report = new File(mUploadDir, "report_" + System.currentTimeMillis() + "_" + (++mReportCount));
        report.mkdirs();
        StringBuilder text = new StringBuilder("kind=" + kind + "\ndescription=" + main.mDescription + "\n");
        Map<String, String> params = new TreeMap<String, String>(mParams);
        params.putAll(mSoParams);
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        write(new File(report, "report.txt"), text.toString());
        ArrayList<NTAssociatedFile> all = new ArrayList<NTAssociatedFile>(files);
        all.add(0, main);
        for (NTAssociatedFile f : all) {
            File src = new File(f.mSrcFilePath);
            if (!src.isFile()) continue;
            String name = f.mDesFileName != null ? f.mDesFileName : src.getName();
            try {
                Files.copy(src.toPath(), new File(report, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.e(TAG, "copy failed: " + e);
            }
        }
        Log.i(TAG, "postFile " + kind + " -> " + report);
        if (mNTEventOccurCallBack != null) {
            mNTEventOccurCallBack.onNTEventOccurCallBack(7, report.getAbsolutePath());
        }
    }

    private static void write(File file, String text) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
        }
    }
}
