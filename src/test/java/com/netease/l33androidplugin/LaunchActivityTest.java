/*
 * Robolectric tests for the launch path. The manifest's launcher intent must open LaunchActivity.
 * On a first launch that activity asks for screen capture, stores the answer in LaunchUtil's
 * static fields and starts MainActivity; on a later launch it finishes. A third test builds a
 * padded RGB frame and converts it with ImageUtils. It then saves the result through ToolClass and
 * copies it into the crash kit's upload folder with AppDumpMgr. Because LaunchUtil holds its state
 * statically, each launch test sets that state first.
 */
package com.netease.l33androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Gives each test a new folder that is removed after it, so the screenshot written below does
     * not outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * LaunchUtil keeps the launch state in static fields that stay set between tests in one run,
     * so each test sets all four first. Clearing screenShootIntent means the assertSame below can
     * only pass for the intent delivered in that round.
     */
    private static void resetLaunchUtil(boolean created, boolean crash, int resultCode) {
        LaunchUtil.created = created;
        LaunchUtil.Crash = crash;
        LaunchUtil.screenShootResultCode = resultCode;
        LaunchUtil.screenShootIntent = null;
    }

    @Test
    public void firstLaunchAsksForCaptureAndStartsMainActivity() {
        resetLaunchUtil(false, false, 0);
        // No voice instance may exist before MainActivity is built here; the loop below expects
        // one once it is.
        assertNull(MainActivity.GetVoiceIns());
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this checks that LaunchActivity is the
        // entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() runs create, start and resume; with created false the activity is expected to
        // ask for screen capture and set created.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(launch);
        // Pops the first activity started for a result, and its request code must be the
        // screenshot event.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(LaunchActivity.EVENT_SCREENSHOT, request.requestCode);
        assertTrue(LaunchUtil.created);

        // Both a denial (RESULT_CANCELED, 0) and a grant (RESULT_OK, -1) must be stored as given
        // and must still lead on to MainActivity.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Intent answer = new Intent("answer" + result);
            // Delivers the answer to the launch activity's onActivityResult as the result of the
            // capture request.
            shadow.receiveResult(request.intent, result, answer);
            assertEquals(result, LaunchUtil.screenShootResultCode);
            assertSame(answer, LaunchUtil.screenShootIntent);
            // Popping the started intent means the second round sees only the MainActivity start
            // caused by its own result.
            Intent main = shadow.getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            Robolectric.buildActivity(MainActivity.class, main).setup();
            assertNotNull(MainActivity.GetVoiceIns());
        }
    }

    @Test
    public void laterLaunchFinishesWithoutCrashOrGrant() {
        // created true stands for a later launch. The activity is expected to finish at once with
        // a grant and no crash, and again with a crash and no grant.
        resetLaunchUtil(true, false, Activity.RESULT_OK);
        assertTrue(Robolectric.buildActivity(LaunchActivity.class).setup().get().isFinishing());
        resetLaunchUtil(true, true, Activity.RESULT_CANCELED);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.isFinishing());
        // No new capture request is made, even though the stored result is a denial.
        assertNull(shadowOf(launch).getNextStartedActivityForResult());
    }

    /** An RGB_888 frame whose rows carry 5 bytes of padding, as an ImageReader may give it. */
    private static Image frame(final int width, final int height, final ByteBuffer buffer, final int rowStride) {
        // The single plane reports the caller's row stride and 3 bytes per pixel, so a converter
        // must step rows by rowStride, not by width * 3.
        final Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return 3; }
            public ByteBuffer getBuffer() { return buffer; }
        };
        return new Image() {
            public int getFormat() { return 3; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[]{plane}; }
            // Nothing to release: the buffer is plain heap memory owned by the test.
            public void close() { }
        };
    }

    @Test
    public void screenFrameIsConvertedSavedAndCopiedToTheKit() throws Exception {
        // rowStride is 4 * 3 + 5 = 17 bytes, so the buffer holds 17 * 3 = 51 bytes, with 5 unused
        // bytes after each row.
        int width = 4, height = 3, rowStride = width * 3 + 5;
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each pixel is R = 0xFF, G = x * 60, B = y * 100, so pixel (3, 2) is FF, B4, C8.
                buffer.put(y * rowStride + x * 3, (byte) 0xFF);
                buffer.put(y * rowStride + x * 3 + 1, (byte) (x * 60));
                buffer.put(y * rowStride + x * 3 + 2, (byte) (y * 100));
            }
            // 0x7F marks the first padding byte of each row. A converter that ignored the stride
            // would read it as the red byte of the second row's first pixel, and the checks below
            // would fail.
            buffer.put(y * rowStride + width * 3, (byte) 0x7F);
        }
        // One ARGB int per pixel is expected: 4 * 3 = 12.
        int[] argb = ImageUtils.convertImageToBitmapRGB2ARGB(frame(width, height, buffer, rowStride));
        assertEquals(width * height, argb.length);
        // Pixel (0, 0) is FF, 00, 00 under full alpha.
        assertEquals(0xFFFF0000, argb[0]);
        // Index 2 * 4 + 3 = 11 is pixel (3, 2), the last one, read from the third row at byte
        // offset 2 * 17 + 9.
        assertEquals(0xFFFFB4C8, argb[2 * width + 3]);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        // The shots folder does not exist yet, so the decode below only succeeds if
        // SaveBitmap2Path creates it.
        LaunchUtil.screenShotPath = tmp.getRoot() + "/shots/cut.jpg";
        ToolClass.SaveBitmap2Path(bitmap, LaunchUtil.screenShotPath);
        Bitmap saved = BitmapFactory.decodeFile(LaunchUtil.screenShotPath);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());

        // init must come first, because the kit sets the upload folder that getUploadFileDir
        // returns only there.
        NTCrashHunterKit.sharedKit().init(RuntimeEnvironment.getApplication());
        String target = NTCrashHunterKit.sharedKit().getUploadFileDir() + "/ projectLog_cut.jpg.other";
        assertTrue(AppDumpMgr.copyFile(new File(LaunchUtil.screenShotPath), target));
        assertEquals(new File(LaunchUtil.screenShotPath).length(), new File(target).length());
        // Rules out the case where both files are empty and the length check above passes
        // trivially.
        assertFalse(new File(LaunchUtil.screenShotPath).length() == 0);
    }
}
