/*
 * Captures a screenshot through MediaProjection across two launches, coordinated by static state
 * in LaunchUtil. On the first launch it asks the user for screen-capture permission, stores the
 * result code and intent in LaunchUtil, and starts MainActivity. Each later launch finishes at
 * once unless LaunchUtil.Crash is set and permission was granted. Otherwise it mirrors the screen
 * into an ImageReader, grabs a frame after 100 ms, saves it to LaunchUtil.screenShotPath and
 * copies it into the crash kit's upload directory.
 */
package com.netease.l33androidplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import java.io.File;

public class LaunchActivity extends Activity {
    /**
     * Kept as a field so that the delayed task's finally block can close the frame it acquired.
     */
    private Image image;
    public static LaunchActivity instance = null;
    /**
     * Static and replaced on every onScreenShotToken call; the delayed task stops it once the
     * capture is done.
     */
    private static MediaProjection mediaProjection;

    /**
     * Request code given to startActivityForResult and matched in onActivityResult, so other
     * results are ignored.
     */
    public static final int EVENT_SCREENSHOT = 22;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LaunchActivity onCreate", LaunchUtil.created + "," + LaunchUtil.Crash + "," + (LaunchUtil.screenShootResultCode == Activity.RESULT_OK) + "," + (LaunchUtil.screenShootIntent == null));
        // LaunchUtil.created outlives activity instances, so the permission prompt appears only on
        // the first creation in the process.
        if (!LaunchUtil.created) {
            LaunchUtil.created = true;

            LaunchUtil.mediaProjectionManager = (MediaProjectionManager)getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = LaunchUtil.mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, EVENT_SCREENSHOT);
        }
        else if (!LaunchUtil.Crash || LaunchUtil.screenShootResultCode != Activity.RESULT_OK) {
            // Without a crash flag or a granted permission there is nothing to capture, so the
            // activity closes itself.
            finish();
        }
        else takeScreenShot();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != EVENT_SCREENSHOT) return;
        try {
            // Stored even when the user declined, so later launches can check for RESULT_OK before
            // capturing.
            LaunchUtil.screenShootResultCode = resultCode;
            LaunchUtil.screenShootIntent = data;
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    void takeScreenShot() {
        Log.e("takeScreenShot start", LaunchUtil.screenShotPath);
        onScreenShotToken();
    }

    protected void onScreenShotToken() {
        Log.e("devtag", "captureScreen...");
        // Returns before any reader, projection or virtual display is created when permission was
        // not granted.
        if (LaunchUtil.screenShootResultCode != Activity.RESULT_OK) {
            Log.e("onScreenShotToken", "permission deny return");
            return;
        }
        //获取实时画面的图片数据

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        Log.e("devtag", "displayMetrics width=" + width + ", height=" + height);
        // The reader is sized to the full display in RGB_888 and holds up to two frames, so
        // acquireLatestImage can drop an older one.
        final ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGB_888, 2);

        mediaProjection = LaunchUtil.mediaProjectionManager.getMediaProjection(LaunchUtil.screenShootResultCode, LaunchUtil.screenShootIntent);

        // AUTO_MIRROR makes the virtual display copy the default screen into the reader's surface.
        final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", width, height, displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

        // The 100 ms delay gives the virtual display time to deliver a frame. The Handler posts to
        // the looper of the calling thread, here the one running onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("trystart", "trystart");
                    // Returns null if no frame has arrived yet; then nothing is saved and only the
                    // cleanup runs.
                    image = mImageReader.acquireLatestImage();
                    if(image != null) {
                        final Image.Plane[] planes = image.getPlanes();
                        planes[0].getBuffer();
                        Log.e("devtag", "image width=" + image.getWidth() + ", height=" + image.getHeight());
                        // setPixels below reads the returned array as one ARGB colour per pixel,
                        // with a row stride equal to the image width.
                        int[] mBitmapBuffer = ImageUtils.convertImageToBitmapRGB2ARGB(image);
                        Log.e("devtag", "after convertImageToBitmap ");
                        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                        Log.e("devtag", "after createBitmap ");
                        bitmap.setPixels(mBitmapBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());


                        if (bitmap != null) {
                            //保存图片
                            Log.e("devtag", "屏幕截图成功!");
                            ToolClass.SaveBitmap2Path(bitmap, LaunchUtil.screenShotPath);
                            Log.e("devtag", "移动到appdump 目录! " + LaunchUtil.screenShotPath);
                            // Lands in the crash kit's upload directory with a .other suffix, like
                            // the logs copied by AppDumpMgr.
                            AppDumpMgr.copyFile(new File(LaunchUtil.screenShotPath), NTCrashHunterKit.sharedKit().getUploadFileDir() + "/ projectLog_cut.jpg.other");
                        }
                        // The bitmap's pixels are no longer needed once the file has been saved
                        // and copied.
                        bitmap.recycle();

                    }
                } catch (Exception e) {
                    Log.e("devtag", "截图出现异常：" + e.toString());
                } finally {
                    // Runs on success, on a null frame and on any exception. It releases the
                    // frame, the reader and the virtual display and stops the projection, so each
                    // call captures at most once.
                    if (image != null) {
                        image.close();
                    }

                    if (null != mImageReader) {
                        mImageReader.close();
                    }
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    mImageReader.setOnImageAvailableListener(null, null);
                    mediaProjection.stop();
                }
            }
        }, 100);
    }
}
