/*
 * Hosts the Unity game and bridges it to the ntunisdk SDK. onCreate may initialize the SDK, then
 * caches its instance, creates the shared Voice object and registers for connectivity changes.
 * Most lifecycle callbacks call the Unity superclass first and then forward to the cached SDK
 * instance when it is non-null. A device reporting less than OpenGL ES 3.0 gets an activation
 * report sent through the SDK and a dialog whose button finishes the activity, and onDestroy then
 * ends the process. Network changes flow from the NetworkChange singleton through home_onChange
 * into a Unity message, while the static fields outlive any single activity instance.
 */
package com.netease.l33androidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Implements the dialog click listener so the unsupported-device dialog can finish this activity,
 * and the web-view listener that onCreate registers with the SDK manager.
 */
public class MainActivity extends UnityPlayerActivity implements DialogInterface.OnClickListener, OnWebViewListener {
    private static final String TAG = "AndroidPlugin";
    /**
     * Stays null if looking up the SDK instance throws in onCreate; each forwarding handler checks
     * for null, so the SDK then receives no lifecycle events from this activity.
     */
    private GamerInterface sdkU3d;
    /**
     * Static so GetVoiceIns can return it without an activity reference; each onCreate replaces it
     * with a new instance built on the application context.
     */
    private static Voice voice;
    /**
     * Cleared only after init has delivered start and resume to the SDK without an exception, so a
     * failed attempt is retried on the next init call.
     */
    private static boolean isFirstInit = true;

    // When true, onStop/onStart additionally pause and resume the Unity player and its window focus
    private static boolean alwaysOnResumeWhenBacktround = true;
    /**
     * Set by onStop and consumed by onStart, so each extra Unity pause is paired with exactly one
     * extra resume.
     */
    private static boolean isNeedResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The SDK is initialized here only when the JF_LOG_KEY property is a non-empty string;
            // otherwise initialization is left to the static init method.
            String JFKey = SdkU3d.getInst().getPropStr("JF_LOG_KEY");
            if (JFKey != null && !JFKey.equals("")) {
                Log.i(TAG, "init SdkU3d");
                SdkU3d.init();
            } else {
                Log.i(TAG, "not unipack not init SdkU3d");
            }
            // Any of the reflection exceptions caught below skips this assignment, leaving sdkU3d
            // null.
            sdkU3d = SdkU3d.getInst();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The application context keeps this activity out of the static field.
        voice = new Voice(getApplicationContext());

        // Makes this activity the receiver of web-view native calls, which OnWebViewNativeCall
        // only logs.
        SdkMgr.getInst().setWebViewListener(this, 1);
        Log.i(TAG, "before init channel SDK");

        /*检测openGL环境，低于3.0不可启动*/
        Log.i(TAG, "check opengl support");
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo mConfigurationInfo = mActivityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x30002 (3.2) passes and 0x20000 (2.0) fails.
        boolean isSupportGLES3 = mConfigurationInfo.reqGlEsVersion >= 0x30000;
        Log.i(TAG, mConfigurationInfo.reqGlEsVersion + ", " + isSupportGLES3 + ", " + mConfigurationInfo.reqGlEsVersion);
        if (!isSupportGLES3) {
            // Report the unsupported device before showing the exit dialog
            try {
                // Fetched again because the earlier assignment may have been skipped by an
                // exception.
                sdkU3d = SdkU3d.getInst();
                String udid = sdkU3d.getUdid();
                String netType = ToolClass.GetNetworkInfoText();
                String mac = "02:00:00:00:00:00";
                // Milliseconds are divided down to seconds before the cast, which keeps the value
                // in int range: 1,700,000,000,000 ms becomes 1,700,000,000, below the int maximum
                // of 2,147,483,647.
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                // The five placeholders are filled in order by app version, udid, network text,
                // MAC string and timestamp.
                String DRPF_json = String.format("{\"app_ver\":\"%s\",\"project\":\"l33na\",\"source\":\"netease_p1\",\"type\":\"ActivationCheck\",\"udid\":\"%s\",\"network\":\"%s\",\"mac_addr\":\"%s\",\"active_time\":%d,\"unsupported\":\"true\",\"unsupported_reason\":\"Android no gles3\"}",
                        "85092", udid, netType, mac, timestamp);
                sdkU3d.DRPF(DRPF_json);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "createAlertDlg");
            // Builds a dialog with a blank title, the message from the device_hint string
            // resource, a single confirm button handled by this activity's onClick, and no
            // negative button.
            AlertDialog.Builder ADlg = createAlertDlg(this, null, "device_hint", "confirm", null, this, null);
            // show does not block, so onCreate continues and still registers the network receivers
            // below.
            ADlg.show();
        }
        Log.i(TAG, "check opengl over");

        // Both the broadcast receiver and the change callback attach to the NetworkChange
        // singleton, and onDestroy detaches both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(NetworkChange.getInstance(), intentFilter);
        registerNetworkChangeReceiver();
    }

    /**
     * Logs an error when no activity has created the Voice yet, but still returns null, so callers
     * must handle null.
     */
    public static Voice GetVoiceIns() {
        if (voice == null) {
            Log.e("wrjLog", "wrjError: Activity cannot find voice!");
        }
        return voice;
    }

    /**
     * Has no activity instance, so it posts to the UI thread of Unity's current activity.
     * SdkU3d.init runs on every call, while the start and resume notifications reach the SDK only
     * until one attempt succeeds.
     */
    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkU3d.init();
                if (isFirstInit) {
                    try {
                        // Sends start before resume, the same order in which onStart and onResume
                        // forward them.
                        SdkU3d.getInst().handleOnStart();
                        SdkU3d.getInst().handleOnResume();
                        isFirstInit = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Loggers.writeLog("--------------------------  OnPause--------------------------");
        // These forwarding handlers catch only IllegalArgumentException; any other runtime
        // exception from the SDK propagates to the framework.
        try {
            if (sdkU3d != null) sdkU3d.handleOnPause();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loggers.writeLog("--------------------------  OnResume--------------------------");
        try {
            if (sdkU3d != null) sdkU3d.handleOnResume();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Loggers.writeLog("--------------------------  OnStart--------------------------");
        try {
            if (sdkU3d != null) sdkU3d.handleOnStart();

            // isNeedResume is true only after an onStop took the extra-pause branch, and clearing
            // it first keeps a later onStart from resuming twice.
            if (isNeedResume && alwaysOnResumeWhenBacktround) {
                isNeedResume = false;

                Log.d("Unity", "onStart alwaysOnResumeWhenBacktround");

                // Calls the superclass directly rather than this.onResume, so Unity resumes
                // without a second handleOnResume being forwarded to the SDK.
                super.onResume();
                super.onWindowFocusChanged(true);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Loggers.writeLog("--------------------------  OnRestart--------------------------");
        try {
            if (sdkU3d != null) sdkU3d.handleOnRestart();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Loggers.writeLog("--------------------------  OnStop--------------------------");
        try {
            if (sdkU3d != null) sdkU3d.handleOnStop();

            // Pauses Unity and drops its window focus when the activity stops. The calls go
            // through super, so this class's overrides do not forward handleOnPause or
            // handleOnWindowFocusChanged to the SDK a second time.
            if (alwaysOnResumeWhenBacktround) {
                isNeedResume = true;
                Log.d("Unity", "onStop alwaysOnResumeWhenBacktround");
                super.onPause();
                super.onWindowFocusChanged(false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and removes the listener before super.onDestroy, mirroring
        // onCreate.
        unregisterReceiver(NetworkChange.getInstance());
        unregisterNetworkChangeReceiver();
        super.onDestroy();
        // True when finish was called, for example from the dialog's onClick, and false when the
        // activity is destroyed only to be recreated.
        if (isFinishing()) {
            Log.i(TAG, "application onDestroy");
            SdkU3d.destroyInst();
            // System.exit ends the process here, so the log lines below run only on a destroy that
            // is not finishing.
            System.exit(0);
        }
        Loggers.writeLog("-------------------------- OnDestroy --------------------------");
        Loggers.closeLog();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Loggers.writeLog("-------------------------- OnLowMemory --------------------------");
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the trim level; neither memory callback forwards to the SDK.
        super.onTrimMemory(level);
        Loggers.writeLog("-------------------------- OnTrimMemory " + level + "--------------------------");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (sdkU3d != null) sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (sdkU3d != null) sdkU3d.handleOnNewIntent(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (sdkU3d != null) sdkU3d.handleOnSaveInstanceState(outState);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (sdkU3d != null) sdkU3d.handleOnWindowFocusChanged(hasFocus);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (sdkU3d != null) sdkU3d.handleOnConfigurationChanged(newConfig);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (sdkU3d != null) sdkU3d.handleOnBackPressed();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog but does not show it. The title, message and button texts are resource
     * names resolved through getLocalizeStrings, not display text.
     */
    public static AlertDialog.Builder createAlertDlg(Activity activity, String title, String message,
                                                     String postiveText, String negativeText,
                                                     DialogInterface.OnClickListener postiveListener,
                                                     DialogInterface.OnClickListener negativeListener)
    {
        AlertDialog.Builder builder;
        // API 28 and above get the light device-default alert theme, and older versions get the
        // dark one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert));
        }
        // A null title or message becomes a single space rather than being left out.
        if(title == null){
            builder.setTitle(" ");
        } else {
            builder.setTitle(getLocalizeStrings(activity, title));
        }
        if(message == null ){
            builder.setMessage(" ");
        } else {
            builder.setMessage(getLocalizeStrings(activity,message));
        }
        // A button is added only when its text key is given, so passing null for negativeText
        // gives a one-button dialog.
        if(postiveText != null) {
            builder.setPositiveButton(getLocalizeStrings(activity, postiveText), postiveListener);
        }
        if(negativeText != null) {
            builder.setNegativeButton(getLocalizeStrings(activity, negativeText), negativeListener);
        }
        return builder;
    }

    public static String getLocalizeStrings(Context context,String key){
        // Looks up a string resource by name in the app's own package, so "confirm" resolves to
        // the resource named confirm. An unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(key,
                "string",context.getPackageName());
        return context.getResources().getString(resId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i("Onclick", "start exit");
        this.finish();
    }

    @Override
    public void OnWebViewNativeCall(String action, String data) {
        UniSdkUtils.i(TAG, "OnWebViewNativeCall, action:" + action + ", data: " + data);
    }

    /**
     * Names the Unity GameObject that UnitySendMessage targets with network-state messages.
     */
    private String NetworkListenObj = "NetworkStateListener";
    private void registerNetworkChangeReceiver() {
        // delOnNetWorkChange must receive this same home_onChange instance to remove it.
        NetworkChange.getInstance().setOnNetWorkChange(home_onChange);
    }

    private void unregisterNetworkChangeReceiver() {
        NetworkChange.getInstance().delOnNetWorkChange(home_onChange);
    }
    /**
     * Created when the activity is constructed, before onCreate, so it is non-null when
     * registerNetworkChangeReceiver runs.
     */
    private NetworkChange.OnNetWorkChange home_onChange = new NetworkChange.OnNetWorkChange() {
        @Override
        public void onChange(int connectivityStateOld, int connectivityTypeOld, int connectivityState, int connectivityType, int state) {
            // Only the final state argument reaches Unity, as a decimal string sent to
            // OnNetworkStateChange; the old values and the connectivity types are dropped.
            UnityPlayer.UnitySendMessage(NetworkListenObj, "OnNetworkStateChange", String.valueOf(state));
        }
    };
}
