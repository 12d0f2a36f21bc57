package com.netease.ntunisdk.base;

/**
 * Stand-in for the sign-in SDK's manager: it takes the web view listener, as there is no web view here.
 */
public class SdkMgr {
    private static final SdkMgr inst = new SdkMgr();

    public static SdkMgr getInst() {
        return inst;
    }

    public void setWebViewListener(OnWebViewListener listener, int type) {
    }
}
