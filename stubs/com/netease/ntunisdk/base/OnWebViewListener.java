package com.netease.ntunisdk.base;

/**
 * Stand-in for the sign-in SDK's callback for calls from its web view to native code.
 */
public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String data);
}
