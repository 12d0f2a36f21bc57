package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Stand-in for the sign-in SDK's log helper.
 */
public class UniSdkUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
