package com.netease.androidcrashhandler.callback;

/**
 * Crash-hunting kit (stand-in): called once hunting starts, before anything is posted.
 */
public interface IPrePostCallBack {
    void prePostHandle();
}
