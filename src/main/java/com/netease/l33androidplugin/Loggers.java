package com.netease.l33androidplugin;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The plug-in's Android log. Each line goes to logcat and, once ConstUtil.mStrSDCardDir is set,
 * time-stamped into <mStrSDCardDir>/<yyyy_MM_dd_HH_mm_ss>_android.log, the file that
 * AppDumpMgr attaches as projectAndroidLog.txt. The file is opened at the first write after
 * closeLog, so each run of the game writes a new one.
 */
public class Loggers {
    private static final String TAG = "Loggers";
    private static FileWriter writer;

    public static synchronized void writeLog(String msg) {
        Log.i(TAG, msg);
        try {
            if (writer == null) {
                if (ConstUtil.mStrSDCardDir == null || ConstUtil.mStrSDCardDir.equals("")) return;
                String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + "_android.log";
                writer = new FileWriter(ConstUtil.mStrSDCardDir + "/" + name, true);
            }
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "writeLog failed: " + e);
        }
    }

    public static synchronized void closeLog() {
        try {
            if (writer != null) writer.close();
        } catch (IOException e) {
            Log.e(TAG, "closeLog failed: " + e);
        }
        writer = null;
    }
}
