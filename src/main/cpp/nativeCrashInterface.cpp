// Native side of AppDumpMgr. CrashCallBack is called by the crash-hunting kit when native code
// crashes and Java can no longer run; it copies the newest game logs into the kit's upload folder
// with the same rule as AppDumpMgr.MoveProjectLog2CrashHunter. It keeps to fixed buffers and
// plain system calls, as it runs inside a crashing process.
#include <jni.h>
#include <dirent.h>
#include <fcntl.h>
#include <string.h>
#include <unistd.h>
#include <stdio.h>

#include "com_netease_l33androidplugin_AppDumpMgr.h"

static char g_LogFilePath[1024] = "";
static char g_OutPath[1024] = "";

static bool EndsWith(const char* name, const char* suffix) {
    size_t n = strlen(name), s = strlen(suffix);
    return n >= s && strcmp(name + n - s, suffix) == 0;
}

static void CopyFile(const char* dir, const char* name, const char* outName) {
    char src[2048], dst[2048], buf[8192];
    snprintf(src, sizeof(src), "%s/%s", dir, name);
    snprintf(dst, sizeof(dst), "%s/%s", g_OutPath, outName);
    int in = open(src, O_RDONLY);
    if (in < 0) return;
    int out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (out >= 0) {
        ssize_t n;
        while ((n = read(in, buf, sizeof(buf))) > 0) {
            if (write(out, buf, n) != n) break;
        }
        close(out);
    }
    close(in);
}

// The greatest name wins for each kind; "_android.log" is tested first, as it also ends in ".log".
static void CopyNewestLogs() {
    DIR* dir = opendir(g_LogFilePath);
    if (dir == NULL) return;
    char finalFile[256] = "", finalAndroidFile[256] = "";
    struct dirent* entry;
    while ((entry = readdir(dir)) != NULL) {
        if (entry->d_type == DT_DIR) continue;
        const char* name = entry->d_name;
        if (EndsWith(name, "_android.log")) {
            if (strcmp(finalAndroidFile, name) < 0) strncpy(finalAndroidFile, name, sizeof(finalAndroidFile) - 1);
        } else if (EndsWith(name, ".log")) {
            if (strcmp(finalFile, name) < 0) strncpy(finalFile, name, sizeof(finalFile) - 1);
        }
    }
    closedir(dir);
    if (finalFile[0]) CopyFile(g_LogFilePath, finalFile, "projectLog.txt.other");
    if (finalAndroidFile[0]) CopyFile(g_LogFilePath, finalAndroidFile, "projectAndroidLog.txt.other");
}

extern "C" {

JNIEXPORT void JNICALL Java_com_netease_l33androidplugin_AppDumpMgr_SetLogFilePaths(JNIEnv* env, jclass, jstring logFilePath, jstring outPath) {
    const char* log = env->GetStringUTFChars(logFilePath, NULL);
    const char* out = env->GetStringUTFChars(outPath, NULL);
    strncpy(g_LogFilePath, log, sizeof(g_LogFilePath) - 1);
    strncpy(g_OutPath, out, sizeof(g_OutPath) - 1);
    env->ReleaseStringUTFChars(logFilePath, log);
    env->ReleaseStringUTFChars(outPath, out);
}

JNIEXPORT void JNICALL Java_com_netease_l33androidplugin_AppDumpMgr_TestCopyFromCpp(JNIEnv*, jclass) {
    CopyNewestLogs();
}

// Named to the kit by AppDumpMgr.Init as callback_method_name.
JNIEXPORT void CrashCallBack() {
    CopyNewestLogs();
}

}
