/*
 * Reads the display-cutout safe insets of an activity's window and returns them in pixels as
 * {left, top, right, bottom}. Every case without usable cutout data logs a reason and returns a
 * zero-length array: a null activity, API below 28, no cutout, no bounding rects, or any
 * exception. Callers can therefore tell "no data" by length. Null comes back only if allocating
 * that empty array throws.
 */
package com.netease.l33androidplugin;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;

import java.util.List;

public class SafeAreaUtil {

    public static int[] getScreenSafeArea(Activity screenActivity) {
        int[] safeArea;
        try {
            safeArea = new int[0];
        } catch (Exception e) {
            Loggers.writeLog("getScreenSafeArea new int[0] exception:" + e);
            return null;
        }

        try {
            if (null == screenActivity) {
                Loggers.writeLog("SafeArea Activity is Null!");
                return safeArea;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Loggers.writeLog("Android APILevel is less than 28,  SafeArea is Empty, Please Config Excel！");
                return safeArea;
            }

            // getRootWindowInsets returns null before the view is attached; the resulting
            // NullPointerException is caught below and yields the empty array.
            DisplayCutout displayCutout = screenActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null == displayCutout) {
                Loggers.writeLog("Can not get DisplayCutout, Please Check Device!");
                return safeArea;
            }

            List<Rect> rects = displayCutout.getBoundingRects();
            if (null == rects || rects.size() == 0) {
                Loggers.writeLog("Can not get Rect of DisplayCutout, Please Check Device!");
                return safeArea;
            }

            int left = displayCutout.getSafeInsetLeft();
            int top = displayCutout.getSafeInsetTop();
            int right = displayCutout.getSafeInsetRight();
            int bottom = displayCutout.getSafeInsetBottom();

            // For example, a portrait phone with only a top notch could yield {0, 80, 0, 0}.
            safeArea = new int[]{
                    left,
                    top,
                    right,
                    bottom,
            };

        } catch (Exception e) {
            Loggers.writeLog("getScreenSafeArea exception:" + e);
            return safeArea;
        }

        return safeArea;
    }

}
