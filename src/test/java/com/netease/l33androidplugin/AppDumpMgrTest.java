package com.netease.l33androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDumpMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File logDir;
    private File upload;

    @Before
    public void setUp() throws IOException {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        logDir = tmp.newFolder("logs");
        write(new File(logDir, "2026_01_01.log"), "old");
        write(new File(logDir, "2026_02_01.log"), "new");
        write(new File(logDir, "2026_01_01_android.log"), "android old");
        write(new File(logDir, "2026_03_01_android.log"), "android new");
        new File(logDir, "2027_dir.log").mkdir();
        Thread.setDefaultUncaughtExceptionHandler(null);
        AppDumpMgr.Init("l33", "key", "2021.3", "1.0", logDir.getPath(), true);
        upload = new File(NTCrashHunterKit.sharedKit().getUploadFileDir());
    }

    static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static String lastUnityMessage(String method) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.contains("." + method + "(")) {
                found = item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1);
            }
        }
        return found;
    }

    private void assertNewestLogsIn(File dir, String suffix) throws IOException {
        assertEquals("new", read(new File(dir, "projectLog.txt" + suffix)));
        assertEquals("android new", read(new File(dir, "projectAndroidLog.txt" + suffix)));
    }

    @Test
    public void initReportsLastRunAndForwardsKitEvents() throws Exception {
        assertEquals("false", lastUnityMessage("IsLastTimeCrash"));
        assertEquals("false", lastUnityMessage("IsLastTimeAnr"));

        Field f = NTCrashHunterKit.class.getDeclaredField("mNTEventOccurCallBack");
        f.setAccessible(true);
        NTEventOccurCallBack events = (NTEventOccurCallBack) f.get(NTCrashHunterKit.sharedKit());
        events.onNTEventOccurCallBack(7, "report-1");
        assertEquals("report-1", lastUnityMessage("OnAppdumpUpload"));
        events.onNTEventOccurCallBack(6, "");
        assertNewestLogsIn(upload, ".other");

        AppDumpMgr.PostMessageNoProjectFile(tmp.getRoot() + "/err", "d", 1, "u", "s");
        String report = read(new File(lastUnityMessage("OnAppdumpUpload"), "report.txt"));
        assertTrue(report, report.contains("procotol_state=1\n") && report.contains("appkey=key\n")
                && report.contains("callback_so_path=libnativeCrashInterface.so\n")
                && report.contains("callback_method_name=CrashCallBack\n") && report.contains("uid=unknown\n"));
    }

    @Test
    public void javaCrashMovesNewestLogsAndIsReportedNextRun() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertNewestLogsIn(upload, ".other");
        // logcat is missing here: MoveAdbLog2CrashHunter ends in its own catch.
        assertFalse(ShadowLog.getLogsForTag("writelog").isEmpty());

        AppDumpMgr.Init("l33", "key", "2021.3", "1.0", logDir.getPath(), false);
        assertEquals("true", lastUnityMessage("IsLastTimeCrash"));
        assertEquals("false", lastUnityMessage("IsLastTimeAnr"));
    }

    @Test
    public void postMessageMapsTypeAndAttachesNewestLogs() throws Exception {
        AppDumpMgr.PostUserInfo("server1", "uid1", "player", "info1");
        String[][] cases = {{"1", ".script", "SCRIPT_ERROR"}, {"2", ".other", "OTHER"}, {"7", ".u3d", "U3D_ERROR"}};
        for (String[] c : cases) {
            write(new File(tmp.getRoot(), "err" + c[1]), "extra" + c[0]);
            AppDumpMgr.PostMessage(tmp.getRoot() + "/err", "desc" + c[0], Integer.parseInt(c[0]), "u", "s");
            File dir = new File(lastUnityMessage("OnAppdumpUpload"));
            String report = read(new File(dir, "report.txt"));
            assertTrue(report, report.startsWith("kind=" + c[2] + "\ndescription=desc" + c[0] + "\n"));
            assertTrue(report, report.contains("username=player\n") && report.contains("server_name=server1\n")
                    && report.contains("uid=uid1\n") && report.contains("info=info1\n"));
            assertEquals("extra" + c[0], read(new File(dir, "err" + c[1])));
            assertNewestLogsIn(dir, "");
        }

        AppDumpMgr.PostMessageNoProjectFile(tmp.getRoot() + "/err", "plain", 2, "u", "s");
        List<String> names = java.util.Arrays.asList(new File(lastUnityMessage("OnAppdumpUpload")).list());
        assertEquals(2, names.size());
        assertTrue(names.contains("err.other"));
    }

    @Test
    public void loggersWriteTheAndroidLogThatIsAttached() throws Exception {
        ConstUtil.mStrSDCardDir = logDir.getPath();
        Loggers.writeLog("first line");
        Loggers.closeLog();
        Thread.sleep(1100);
        Loggers.writeLog("second line");
        File[] logs = logDir.listFiles((d, n) -> n.endsWith("_android.log") && !n.startsWith("2026_0"));
        assertEquals(2, logs.length);
        java.util.Arrays.sort(logs);
        assertTrue(read(logs[0]).endsWith(" first line\n"));
        AppDumpMgr.PostMessage(tmp.getRoot() + "/err", "d", 1, "u", "s");
        assertTrue(read(new File(lastUnityMessage("OnAppdumpUpload"), "projectAndroidLog.txt")).endsWith(" second line\n"));
        Loggers.closeLog();
        ConstUtil.mStrSDCardDir = "";
    }

    @Test
    public void fileHelpersAndNativeCopy() throws Exception {
        File target = new File(tmp.getRoot(), "copy.txt");
        write(target, "previous content that is longer");
        assertTrue(AppDumpMgr.copyFile(new File(logDir, "2026_02_01.log"), target.getPath()));
        assertEquals("new", read(target));
        assertFalse(AppDumpMgr.copyFile(null, target.getPath()));
        assertFalse(AppDumpMgr.copyFile(target, null));
        assertFalse(AppDumpMgr.copyFile(new File(logDir, "missing.log"), target.getPath()));

        AppDumpMgr.TestCopy();
        assertNewestLogsIn(upload, ".other");

        File other = new File(tmp.getRoot(), "other/logs");
        AppDumpMgr.SetLogPath(other.getPath());
        AppDumpMgr.TestCut();
        assertEquals(other.getPath(), ShadowLog.getLogsForTag("TestCut").get(0).msg);
        AppDumpMgr.TestCreateFile("made.log");
        assertEquals("写入文件的内容", read(new File(other, "made.log")));
        AppDumpMgr.MoveAdbLog2CrashHunter();
        AppDumpMgr.TestAdb2();
        assertEquals(1, ShadowLog.getLogsForTag("writelog").size());
    }
}
