package com.netease.androidcrashhandler.callback;

/**
 * Crash-hunting kit (stand-in): told of the kit's events by code; 7 is a posted report, with its
 * folder as info.
 */
public interface NTEventOccurCallBack {
    void onNTEventOccurCallBack(int code, String info);
}
