package com.netease.l33androidplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolClass {
    /**
     * The type name of the active network, for example WIFI or MOBILE, or NONE when there is no
     * active network. Needs UnityPlayer.currentActivity.
     */
    public static String GetNetworkInfoText() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * Writes the bitmap as a JPEG to path, making its folder when missing.
     */
    public static void SaveBitmap2Path(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
