/*
 * Properties and the udid live only in this instance, so after SdkU3d.destroyInst a new getInst
 * gives empty properties and a new random udid, and getPropStr gives null for a key never set.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's instance: it logs each call it gets, keeps the properties that
 * setPropStr sets and gives out one udid made at its first request.
 */
public class GamerInterface {
    private static final String TAG = "UniSDK";
    private final HashMap<String, String> props = new HashMap<String, String>();
    private String udid;

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getUdid() {
        if (udid == null) {
            udid = UUID.randomUUID().toString();
        }
        return udid;
    }

    public void DRPF(String json) {
        Log.i(TAG, "DRPF " + json);
    }

    public void handleOnStart() { Log.i(TAG, "handleOnStart"); }

    public void handleOnResume() { Log.i(TAG, "handleOnResume"); }

    public void handleOnPause() { Log.i(TAG, "handleOnPause"); }

    public void handleOnRestart() { Log.i(TAG, "handleOnRestart"); }

    public void handleOnStop() { Log.i(TAG, "handleOnStop"); }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleOnActivityResult " + requestCode + "," + resultCode);
    }

    public void handleOnNewIntent(Intent intent) { Log.i(TAG, "handleOnNewIntent " + intent); }

    public void handleOnSaveInstanceState(Bundle outState) { Log.i(TAG, "handleOnSaveInstanceState"); }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "handleOnWindowFocusChanged " + hasFocus);
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "handleOnConfigurationChanged");
    }

    public void handleOnBackPressed() { Log.i(TAG, "handleOnBackPressed"); }
}
