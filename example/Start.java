import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.l10.cc.CCWrapperOpenGL;
import com.netease.l33androidplugin.AppDumpMgr;
import com.netease.l33androidplugin.LaunchActivity;
import com.netease.l33androidplugin.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Starts the plug-in under Robolectric as Android starts it, then does what Unity's scripts would:
 * run with `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        // The device: OpenGL ES 3.0, as the game needs.
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(launch);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        System.out.println("screen-capture request: " + request.intent.getComponent() + ", granted");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        Intent main = shadow.getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        System.out.println("up: " + UnityPlayer.currentActivity);

        // What Unity's scripts do.
        MainActivity.init();
        shadowOf(Looper.getMainLooper()).idle();

        File logs = new File(app.getFilesDir(), "gamelogs");
        logs.mkdirs();
        Files.write(new File(logs, "2026_12_01.log").toPath(), "game log\n".getBytes());
        Files.write(new File(logs, "2026_12_01_android.log").toPath(), "android log\n".getBytes());
        AppDumpMgr.Init("l33", "appkey", "2021.3", "1.0", logs.getPath(), true);
        AppDumpMgr.PostMessage(logs + "/error", "a script error", 1, "player", "server");
        File upload = new File(NTCrashHunterKit.sharedKit().getUploadFileDir());
        for (File f : upload.listFiles()) {
            System.out.println("upload folder: " + f.getName() + (f.isDirectory() ? " " + Arrays.toString(f.list()) : ""));
        }

        File media = new File(app.getFilesDir(), "intro.mp4");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(media));
        out.writeInt(8 + 108 + 8 + 92);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.write(new byte[12]);
        out.writeInt(1000);
        out.writeInt(90000);
        out.write(new byte[80]);
        out.writeInt(8 + 92);
        out.writeBytes("trak");
        out.writeInt(92);
        out.writeBytes("tkhd");
        out.write(new byte[76]);
        out.writeInt(1280 << 16);
        out.writeInt(720 << 16);
        out.close();
        CCWrapperOpenGL player = new CCWrapperOpenGL();
        player.SetInfo(media.getPath(), "", "", 0, "", "", "", false, "", false);
        player.Load();
        System.out.println("IsPlaying " + player.IsPlaying() + ", GetWholeTime " + player.GetWholeTime()
                + ", video " + player.GetVideoWidth() + "x" + player.GetVideoHeight());

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("to Unity: " + item.msg);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK")) {
            System.out.println("to SDK: " + item.msg);
        }
    }
}
