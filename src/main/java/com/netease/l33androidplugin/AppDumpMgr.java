/*
 * Bridges a Unity game to the NTCrashHunterKit crash reporter. Init sets the kit's parameters,
 * names a native crash callback and registers three listeners, then starts crash hunting. When a
 * Java crash or event code 6 fires, MoveLog2CrashHunter copies the newest project logs and a fresh
 * logcat dump into the kit's upload directory with a .other suffix. PostMessage and
 * PostMessageNoProjectFile report errors through postFile, and only the first attaches project
 * logs. Every log operation reads the static LogFilePath, so Init or SetLogPath must run first,
 * and Init also needs UnityPlayer.currentActivity to be set.
 */
package com.netease.l33androidplugin;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppDumpMgr  {

    static {
        // Loads the native library before SetLogFilePaths or TestCopyFromCpp can be called; Init
        // names the same .so to the kit as its native crash callback.
        System.loadLibrary("nativeCrashInterface");
    }

    public AppDumpMgr() {

    }

    /**
     * Directory holding the game's .log files and the logcat dumps; set by Init or SetLogPath and
     * read by every method that lists, writes or copies logs.
     */
    private static String LogFilePath;

    /**
     * The kit is initialised before any setParam call, and startHuntingCrash comes last so every
     * parameter and callback is in place before monitoring begins. AcceptProtocol true sets
     * procotol_state to 1; false leaves that key untouched.
     */
    public static void Init(String project, String AppKey, String EngineVersion, String ResVersion, String logPath, boolean AcceptProtocol) {
        Log.e("AppDumpMgr Init:", AppKey);
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NTCrashHunterKit.sharedKit().init(context);

        if(AcceptProtocol) {
            Log.e("AppDumpMgr Init:", "forceAcceptProtol");
            NTCrashHunterKit.sharedKit().setParam("procotol_state", "1");
        }

        NTCrashHunterKit.sharedKit().setParam("project", project);
        NTCrashHunterKit.sharedKit().setParam("appkey", AppKey);
        NTCrashHunterKit.sharedKit().setParam("engine_version", EngineVersion);
        NTCrashHunterKit.sharedKit().setParam("res_version", ResVersion);
        // Stored before the callbacks are registered and before SetLogFilePaths, because both read
        // it.
        LogFilePath = logPath;

        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack(){
            @Override
            public void crashCallBack(Throwable exception) {
                MoveLog2CrashHunter();
            }
        });

        // Hands the log directory and the kit's upload directory to the native library loaded in
        // the static block.
        SetLogFilePaths(LogFilePath, NTCrashHunterKit.sharedKit().getUploadFileDir());
        // Tells the kit which native library and exported function to call on a native crash; the
        // library name matches the one loaded above.
        NTCrashHunterKit.sharedKit().setSoParam("callback_so_path","libnativeCrashInterface.so");
        NTCrashHunterKit.sharedKit().setSoParam("callback_method_name","CrashCallBack");


        // Placeholder identity values that stay in place until PostUserInfo overwrites these keys.
        NTCrashHunterKit.sharedKit().setParam("username", "unknown");
        NTCrashHunterKit.sharedKit().setParam("server_name", "unknown");
        NTCrashHunterKit.sharedKit().setParam("uid", "unknown");

        NTCrashHunterKit.sharedKit().setIPrePostCallBack(new IPrePostCallBack() {
            @Override
            public void prePostHandle() {
                // When the kit calls prePostHandle, tells the Unity object CrashHunterObj whether
                // the previous run ended in a crash or an ANR, sent as the string true or false.
                UnityPlayer.UnitySendMessage("CrashHunterObj", "IsLastTimeCrash", NTCrashHunterKit.sharedKit().isLastTimeCrash()?"true":"false");
                UnityPlayer.UnitySendMessage("CrashHunterObj", "IsLastTimeAnr", NTCrashHunterKit.sharedKit().isLastTimeAnr()?"true":"false");
            }



        });

        NTCrashHunterKit.sharedKit().setNTEventOccurCallBack(new NTEventOccurCallBack() {
            @Override
            public void onNTEventOccurCallBack(int code,String info) {
                Log.e("NTEventOccurCallBack", code + "," + info);
                // Only codes 7 and 6 are acted on: 7 forwards the info string to Unity's
                // OnAppdumpUpload, and 6 copies the logs just as a Java crash does. Every other
                // code is only logged.
                if(code == 7) {
                    UnityPlayer.UnitySendMessage("CrashHunterObj", "OnAppdumpUpload", info);
                } else if(code == 6) {
                    MoveLog2CrashHunter();
                }



            }
        });

        NTCrashHunterKit.sharedKit().startHuntingCrash();


    }

    /**
     * Project logs are copied first and the timestamped logcat dump second.
     */
    public static void MoveLog2CrashHunter(){
        Log.e("MoveLog2CrashHunter", LogFilePath);
        MoveProjectLog2CrashHunter();
        MoveAdbLog2CrashHunter();


    }


    /**
     * Blocks the calling thread for 1000 seconds (1000*1000 ms); an interrupt ends the sleep early
     * and only prints the stack trace.
     */
    public static void FroceAnr() {
        try {
            Thread.sleep(1000*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the file with the lexicographically greatest name in each of two groups and copies it
     * into the upload directory as projectLog.txt.other or projectAndroidLog.txt.other. With
     * a.log, b.log and x_android.log present, b.log and x_android.log are copied.
     */
    public static void MoveProjectLog2CrashHunter(){
        File dir = new File(LogFilePath);
        File[] files = dir.listFiles();
        File finalFile = null;
        File finalAndroidFile = null;
        for (File file : files) {
            if (file.isDirectory()) continue;
            else {
                String name = file.getName();
                // This test comes before the plain .log test because every _android.log name also
                // ends in .log; swapping them would put Android logs in the project group.
                if (name.endsWith("_android.log")) {
                    if (finalAndroidFile == null) { finalAndroidFile = file; continue; }
                    // Names are compared as strings, so the greatest name wins, and this finds the
                    // newest log only if names sort by time.
                    if (finalAndroidFile.getName().compareTo(name) < 0) {
                        finalAndroidFile = file;
                    }
                }
                else if (name.endsWith(".log")) {
                    if (finalFile == null) { finalFile = file; continue; }
                    if (finalFile.getName().compareTo(name) < 0) {
                        finalFile = file;
                    }
                }

            }
        }

        ArrayList<NTAssociatedFile> files2 = new ArrayList<NTAssociatedFile>();
        if (finalFile != null) {
            Log.e("AppdumpMgr", "MoveProjectLog2CrashHunter.add:" + finalFile.getAbsolutePath());
            files2.add(new NTAssociatedFile(finalFile.getAbsolutePath(), null, "projectLog.txt"));
        } else {
            Log.e("AppdumpMgr", "MoveProjectLog2CrashHunter.add: file isnull");
        }
        if (finalAndroidFile != null) {
            Log.e("AppdumpMgr", "MoveProjectLog2CrashHunter.add:" + finalAndroidFile.getAbsolutePath());
            files2.add(new NTAssociatedFile(finalAndroidFile.getAbsolutePath(), null, "projectAndroidLog.txt"));
        } else {
            Log.e("AppdumpMgr", "MoveProjectLog2CrashHunter.add: finalAndroidFile isnull");
        }
        // NTAssociatedFile only carries the source path and the target name here; the file is
        // copied into the upload directory rather than passed to postFile.
        for (NTAssociatedFile nt : files2) {
            copyFile(new File(nt.mSrcFilePath), NTCrashHunterKit.sharedKit().getUploadFileDir()+ "/" + nt.mDesFileName + ".other");
        }
    }


    /**
     * Creates LogFilePath if it is missing and writes a fixed text into the named file, replacing
     * any earlier content.
     */
    public static void TestCreateFile(String fileName){
        String filePath = LogFilePath + "/" + fileName;
        try {
            File dirFile = new File(LogFilePath);
            if(! dirFile .exists()){
                dirFile .mkdirs();
            }
            File file = new File(filePath);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(("写入文件的内容").getBytes());


            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void MoveAdbLog2CrashHunter() {
        Log.e("AppdumpMgr", "MoveAdbLog2CrashHunter start");

        String filePath = "";
        try
        {
            Log.e("AppdumpMgr", "MoveAdbLog2CrashHunter Read start");
            Date    d       = new Date(System.currentTimeMillis());
            // The timestamp has one-second resolution, so two dumps within the same second share a
            // name and the later copy replaces the earlier one in the upload directory.
            String  ds      = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(d);
            String  fileName= "adb_" + ds + ".txt";
            filePath        = LogFilePath + "/" + fileName;

            // -d makes logcat dump the current buffer and exit instead of streaming, and -f writes
            // that output straight to filePath, so the process ends on its own.
            String[] cmds = new String[]{"logcat", "-d", "-v", "time", "-f", filePath};
            Process process = Runtime.getRuntime().exec(cmds);

            // Waiting for logcat to exit ensures the file is complete before it is copied.
            process.waitFor();
            File f = new File(filePath);
            Log.e("AppdumpMgr", "MoveAdbLog2CrashHunter Read over");
            copyFile(f, NTCrashHunterKit.sharedKit().getUploadFileDir() + "/" + fileName + ".other");

        }
        catch (Exception e)
        {
            // Any failure from exec or from an interrupted wait is logged and swallowed, so crash
            // handling carries on.
            Log.d("writelog", "read logcat process failed. message: " + e.getMessage());
        }

    }

    /**
     * Runs the same logcat dump as MoveAdbLog2CrashHunter but into a fixed logcat.txt. It reads
     * the process's standard output into the log until end of stream, then destroys the process;
     * nothing is copied.
     */
    public static void TestAdb2() {
        try {
            String[] cmds2 = new String[]{"logcat", "-d", "-v", "time", "-f", LogFilePath + "/logcat.txt"};
            Process p = Runtime.getRuntime().exec(cmds2);

            BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
            String line= ir.readLine();
            while(line != null){
                Log.i("TestAdb2 out ",line);
                line = ir.readLine();
            }
            ir.close();
            p.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void TestCopy(){
        TestCopyFromCpp();
    }

    /**
     * Implemented in the nativeCrashInterface library loaded by the static block.
     */
    public static native void SetLogFilePaths(String logFilePath, String outPath);
    public static native void TestCopyFromCpp();
    /**
     * Lets the log directory be set without running Init.
     */
    public static void SetLogPath(String path){
        LogFilePath = path;
    }

    public static void TestCut() {
        Log.e("TestCut", LogFilePath);
    }
    /**
     * extra is stored under the username key, and all four values replace the unknown placeholders
     * set in Init.
     */
    public static void PostUserInfo(String serverName, String uid, String extra, String info) {
        Log.e("postUserInfo:", extra);
        NTCrashHunterKit.sharedKit().setParam("info", info);
        NTCrashHunterKit.sharedKit().setParam("username", extra);
        NTCrashHunterKit.sharedKit().setParam("server_name", serverName);
        NTCrashHunterKit.sharedKit().setParam("uid", uid);
    }

    /**
     * type 1 sends a .script file as SCRIPT_ERROR, type 2 a .other file as OTHER, and any other
     * value a .u3d file as U3D_ERROR. For ExtraDataPath /d/err and type 1 the base file is
     * /d/err.script. The newest logs are chosen by the same name rule as
     * MoveProjectLog2CrashHunter.
     */
    public static void PostMessage(String ExtraDataPath, String description, int type, String userName, String serverName) {
        Log.e("PostMessage:", description);
        String suffix = ".u3d";
        String kind   = "U3D_ERROR";
        if (type == 1) {
            suffix = ".script";
            kind = "SCRIPT_ERROR";
        }
        else if(type == 2)  {
            suffix = ".other";
            kind   = "OTHER";
        }
        String baseName = ExtraDataPath + suffix;
        NTAssociatedFile t = NTCrashHunterKit.sharedKit().initWithFile(baseName, description,null);

        File dir = new File(LogFilePath);
        File[] files = dir.listFiles();
        File finalFile = null;
        File finalAndroidFile = null;
        for (File file : files) {
            if (file.isDirectory()) continue;
            else {
                String name = file.getName();
                if (name.endsWith("_android.log")) {
                    if (finalAndroidFile == null) { finalAndroidFile = file; continue; }
                    if (finalAndroidFile.getName().compareTo(name) < 0) {
                        finalAndroidFile = file;
                    }
                }
                else if (name.endsWith(".log")) {
                    if (finalFile == null) { finalFile = file; continue; }
                    if (finalFile.getName().compareTo(name) < 0) {
                        finalFile = file;
                    }
                }

            }
        }

        ArrayList<NTAssociatedFile> files2 = new ArrayList<NTAssociatedFile>();
        if (finalFile != null) {
            Log.e("postMessage.AddFile", finalFile.getAbsolutePath());
            files2.add(new NTAssociatedFile(finalFile.getAbsolutePath(), null, "projectLog.txt"));
        } else {
            Log.e("postMessage.AddFile", "file isnull");
        }
        if (finalAndroidFile != null) {
            Log.e("postMessage.AddFile", finalAndroidFile.getAbsolutePath());
            files2.add(new NTAssociatedFile(finalAndroidFile.getAbsolutePath(), null, "projectAndroidLog.txt"));
        } else {
            Log.e("postMessage.AddFile", "finalAndroidFile isnull");
        }
        // The selected logs go to postFile with their original paths and target names instead of
        // being copied.
        NTCrashHunterKit.sharedKit().postFile(t, files2, kind);
    }

    /**
     * Uses the same type mapping as PostMessage but posts an empty attachment list, so no project
     * log is sent.
     */
    public static void PostMessageNoProjectFile(String ExtraDataPath, String description, int type, String userName, String serverName) {
        Log.e("PostMessage:", description);
        String suffix = ".u3d";
        String kind   = "U3D_ERROR";
        if (type == 1) {
            suffix = ".script";
            kind = "SCRIPT_ERROR";
        }
        else if(type == 2)  {
            suffix = ".other";
            kind   = "OTHER";
        }
        String baseName = ExtraDataPath + suffix;
        NTAssociatedFile t = NTCrashHunterKit.sharedKit().initWithFile(baseName, description,null);

        ArrayList<NTAssociatedFile> files2 = new ArrayList<NTAssociatedFile>();
        NTCrashHunterKit.sharedKit().postFile(t, files2, kind);
    }

    /**
     * Returns false at once for a null source or path. Otherwise it deletes and recreates the
     * destination and returns true only if both channels opened and transferTo did not throw. A
     * missing source returns false and leaves an empty destination file behind.
     */
    public static boolean copyFile(File source, String destFilePath) {
        if(source == null || destFilePath == null){
            return false;
        }
        Log.e("copyFile:", source.getAbsolutePath() + "==>" + destFilePath);

        File destFile = new File(destFilePath);
        if(destFile != null && destFile.exists()){
            destFile.delete();
        }

        boolean isSuccess = false;
        try {
            destFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        FileChannel destChannel = null;
        FileChannel sourceChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(destFile).getChannel();
            if(destChannel != null && sourceChannel != null){
                // Copies from offset 0 through the source's current size in a single transferTo
                // call.
                sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            }
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reached on failure too, so the channels that were opened are closed.
        try {
            if(sourceChannel != null)
                sourceChannel.close();
            if(destChannel != null)
                destChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return isSuccess;
    }

    static InputStream is;
}
