package com.netease.androidcrashhandler.javacrash;

/**
 * Crash-hunting kit (stand-in): called with an uncaught Java exception before the process dies.
 */
public interface JavaCrashCallBack {
    void crashCallBack(Throwable exception);
}
