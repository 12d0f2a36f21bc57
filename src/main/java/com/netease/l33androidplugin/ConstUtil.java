/*
 * Holds three mutable static path strings, each starting out empty.
 */
package com.netease.l33androidplugin;

public class ConstUtil {
    public static String mStrApkPath = "";
    public static String mStrCacheDir = "";
    public static String mStrSDCardDir = "";
}
