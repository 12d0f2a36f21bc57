package com.netease.ntunisdk.base;

/**
 * Stand-in for the sign-in SDK's manager: it keeps the web view listener handed to it.
 */
public class SdkMgr {
    private static final SdkMgr inst = new SdkMgr();
    private OnWebViewListener webViewListener;

    public static SdkMgr getInst() {
        return inst;
    }

    public void setWebViewListener(OnWebViewListener listener, int type) {
        webViewListener = listener;
    }
}
