/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what reaches the
 * stubbed sign-in SDK and Unity player. Both stubs log each call, so the tests read ShadowLog by
 * tag to see which calls were made and in what order. setUp clears the log key on the shared
 * static SDK instance and reports an OpenGL ES 3 device. Single tests then change the key, the
 * GLES version or the active network. The tests cover SDK init, the unsupported-device report and
 * exit dialog, and callback forwarding. They also cover init called from Unity, network broadcasts
 * up to destroy, and the dialog and screen helpers.
 */
package com.netease.l33androidplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.netease.ntunisdk.base.SdkU3d;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        // The stub's SDK instance is static and keeps its properties across tests, so the log key
        // that one test sets is reset here. The default device then reports OpenGL ES 3.0.
        SdkU3d.getInst().setPropStr("JF_LOG_KEY", "");
        setGlEs(0x30000);
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower, so
     * 0x30000 is 3.0 and 0x20000 is 2.0. The shadowed ActivityManager returns this info to the
     * activity.
     */
    private static void setGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /** An active network as the platform reports it, with its type name. */
    static NetworkInfo network(int type, String name) {
        // Arguments are detailed state, type, subtype 0, available, and state; the name set next
        // by reflection is what getTypeName returns.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Returns the messages for one tag in the order they were logged since the last
     * ShadowLog.clear.
     */
    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void startInitialisesSdkOnlyWithLogKey() throws Exception {
        // Without a log key the activity is expected to skip SdkU3d init but still forward resume;
        // with GLES 3, no warning dialog appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(logs("UniSDK").contains("init"));
        assertTrue(logs("UniSDK").contains("handleOnResume"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second activity, built after the key is set, must call init.
        SdkU3d.getInst().setPropStr("JF_LOG_KEY", "key");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logs("UniSDK").contains("init"));
    }

    @Test
    public void deviceWithoutGles3ReportsAndShowsExitDialog() throws Exception {
        // OpenGL ES 2.0 makes the device unsupported.
        setGlEs(0x20000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // get() throws when no DRPF line was logged, which fails the test.
        String drpf = logs("UniSDK").stream().filter(m -> m.startsWith("DRPF ")).findFirst().get();
        // The stub makes its udid once and then returns the same value, so this matches the one in
        // the report. In the JSON text, udid must be followed directly by network.
        assertTrue(drpf, drpf.contains("\"udid\":\"" + SdkU3d.getInst().getUdid() + "\",\"network\":\"WIFI\""));
        assertTrue(drpf, drpf.contains("\"unsupported_reason\":\"Android no gles3\""));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.device_hint), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog must not end the activity by itself; only the click does. Idling the main
        // looper runs anything the click posts before isFinishing is read.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdkAndStopPauseIsUndoneOnce() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drops setup's messages so the counts below cover only these calls.
        ShadowLog.clear();
        controller.pause().stop();
        // Pause then stop gives exactly one message under the Unity tag.
        assertEquals(1, logs("Unity").size());
        // Two starts follow the stop, one after restart and one after a pause without a stop, yet
        // the Unity tag must show a single onStart message.
        controller.restart().resume();
        controller.pause().start();
        assertEquals(List.of("onStop alwaysOnResumeWhenBacktround", "onStart alwaysOnResumeWhenBacktround"), logs("Unity"));

        controller.windowFocusChanged(true);
        controller.newIntent(new Intent("next"));
        controller.saveInstanceState(new Bundle());
        // Robolectric recreates the activity on a configuration change that the manifest does not
        // declare as handled. assertSame therefore checks that an orientation change reaches the
        // same activity.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        // receiveResult finds request code 5 from the matching intent started just before, so the
        // SDK logs 5 and RESULT_OK, which is -1.
        activity.startActivityForResult(new Intent("pick"), 5);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        activity.onBackPressed();
        // Every lifecycle and callback step since the clear must reach the SDK once, in this
        // order.
        assertEquals(List.of("handleOnPause", "handleOnStop", "handleOnRestart", "handleOnStart", "handleOnResume",
                "handleOnPause", "handleOnStart", "handleOnWindowFocusChanged true", "handleOnNewIntent Intent { act=next }", "handleOnSaveInstanceState",
                "handleOnConfigurationChanged", "handleOnActivityResult 5,-1", "handleOnBackPressed"),
                logs("UniSDK"));
        // The stop is also logged as a banner under the Loggers tag.
        assertTrue(logs("Loggers").contains("--------------------------  OnStop--------------------------"));
    }

    @Test
    public void unityInitReplaysStartAndResumeOnce() {
        // Sets the current activity by hand and then calls init as Unity would. The SDK calls are
        // checked only after idling the main looper, so work posted there is counted.
        UnityPlayer.currentActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        MainActivity.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init", "handleOnStart", "handleOnResume"), logs("UniSDK"));
        // A second init logs init again but must not replay start and resume.
        MainActivity.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init", "handleOnStart", "handleOnResume", "init"), logs("UniSDK"));
    }

    /**
     * Counts the Unity messages that report the given state after one broadcast.
     */
    private static int networkMessages(String state) {
        int n = 0;
        for (String m : logs("UnityPlayer")) {
            if (m.equals("NetworkStateListener.OnNetworkStateChange(" + state + ")")) n++;
        }
        return n;
    }

    @Test
    public void networkChangeReachesUnityUntilDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI");
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // Each round pairs an active network with the expected state: Wi-Fi with "2", mobile with
        // "1" and none with "0". The fourth round repeats mobile after the activity is destroyed.
        NetworkInfo[] infos = {wifi, mobile, null, mobile};
        String[] states = {"2", "1", "0", "1"};
        int listeners = 0;
        for (int i = 0; i < infos.length; i++) {
            if (i == 3) {
                // The last round runs after destroy and expects no message.
                controller.pause().stop().destroy();
            }
            // Clearing before each broadcast makes every count cover one broadcast only.
            ShadowLog.clear();
            shadowOf(cm).setActiveNetworkInfo(infos[i]);
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
            // The first round sets how many messages one broadcast yields, so the test holds for
            // any number of receivers; later rounds before destroy must match that count.
            if (i == 0) listeners = networkMessages("2");
            assertEquals(i < 3 ? listeners : 0, networkMessages(states[i]));
        }
        assertTrue(listeners >= 1);
        ShadowLog.clear();
        // Another broadcast, with mobile still active after destroy, must also yield nothing.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, networkMessages("1"));
    }

    @Test
    public void dialogStringsAndScreenHelpers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null title and a null message each show as a single space. A null positive text hides
        // that button, and the negative text is looked up by the name "confirm".
        AlertDialog dialog = MainActivity.createAlertDlg(activity, null, null, null, "confirm", null, null).show();
        assertEquals(" ", shadowOf(dialog).getTitle().toString());
        assertEquals(" ", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(MainActivity.getLocalizeStrings(activity, "confirm"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A non-null title is taken as a string resource name and shown as that string.
        dialog = MainActivity.createAlertDlg(activity, "confirm", "device_hint", null, null, null, null).create();
        assertEquals(activity.getString(R.string.confirm), shadowOf(dialog).getTitle().toString());

        activity.OnWebViewNativeCall("open", "{}");
        assertTrue(logs("AndroidPlugin").contains("OnWebViewNativeCall, action:open, data: {}"));

        // The safe area is empty both for null and for this Robolectric activity, and the fast
        // screenshot gives null.
        assertArrayEquals(new int[0], SafeAreaUtil.getScreenSafeArea(null));
        assertArrayEquals(new int[0], SafeAreaUtil.getScreenSafeArea(activity));
        assertNull(FastScreenShot.Screenshot(activity));
    }
}
