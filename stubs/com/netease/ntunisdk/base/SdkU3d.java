package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Stand-in for the sign-in SDK's Unity entry: one shared instance, made on request and dropped
 * by destroyInst. init only logs; there is no sign-in service here.
 */
public class SdkU3d {
    private static GamerInterface inst;

    public static synchronized GamerInterface getInst()
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) {
            inst = new GamerInterface();
        }
        return inst;
    }

    public static void init() {
        Log.i("UniSDK", "init");
    }

    public static synchronized void destroyInst() {
        Log.i("UniSDK", "destroyInst");
        inst = null;
    }
}
