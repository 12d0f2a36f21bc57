/*
 * Captures the screen at the display's pixel size by calling a static screenshot(int, int) method
 * through reflection. It uses android.view.Surface on API 17 (JELLY_BEAN_MR1) and below, and
 * android.view.SurfaceControl above that. The method is invoked with a null receiver because it is
 * static. If the class or method is absent, inaccessible or throws, the stack trace is printed and
 * null is returned.
 */
package com.netease.l33androidplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FastScreenShot {
    public static Bitmap Screenshot(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        String SurfaceClassName = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            SurfaceClassName = "android.view.Surface";
        } else {
            SurfaceClassName = "android.view.SurfaceControl";
        }

        try {
            Class<?> cls = Class.forName(SurfaceClassName);
            Method method = cls.getMethod("screenshot", int.class,int.class);
            method.setAccessible(true);
            Object bitmap = method.invoke(null,displayMetrics.widthPixels,displayMetrics.heightPixels);
            return (Bitmap)bitmap;

        } catch (IllegalAccessException  | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
