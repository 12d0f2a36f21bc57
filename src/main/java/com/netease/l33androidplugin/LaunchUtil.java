/*
 * Holds process-wide static state for the plugin: screen-capture projection objects, the capture
 * result code, a screenshot path and two flags.
 */
package com.netease.l33androidplugin;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class LaunchUtil {
    public static MediaProjectionManager mediaProjectionManager;
    public static Intent screenShootIntent;
    public static int screenShootResultCode;
    public static String screenShotPath;
    public static boolean created = false;
    public static boolean Crash = false;
}
