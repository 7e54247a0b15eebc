/*
 * Stand-in for libjndcrash, the native crash-reporting library that
 * com.calsavo.statistics.crashreport.CSCrash loads (the real one cannot be had).
 * It holds only the two native methods CSCrash declares. Init keeps the crash
 * file path and reports success (CSCrashError.ok); it installs no signal handler,
 * since the JVM owns the fatal signals here. testnativecrash writes the report the
 * real handler leaves behind (<path>, <path>_map) and then aborts the process,
 * so the next init finds and reports it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static char g_crash_path[4096];

JNIEXPORT jint JNICALL
Java_com_calsavo_statistics_crashreport_CSCrash_nativeInitializeInProcess(JNIEnv *env, jclass clazz,
        jstring crash_path, jint unwinder) {
    (void) clazz;
    (void) unwinder;
    if (crash_path != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, crash_path, NULL);
        if (path != NULL) {
            snprintf(g_crash_path, sizeof(g_crash_path), "%s", path);
            (*env)->ReleaseStringUTFChars(env, crash_path, path);
        }
    }
    return 0; /* CSCrashError.ok */
}

static void copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "r");
    FILE *out = fopen(to, "w");
    char buf[4096];
    size_t n;
    while (in != NULL && out != NULL && (n = fread(buf, 1, sizeof(buf), in)) > 0) {
        fwrite(buf, 1, n, out);
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
}

JNIEXPORT void JNICALL
Java_com_calsavo_statistics_crashreport_CSCrash_testnativecrash(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    if (g_crash_path[0] != '\0') {
        FILE *out = fopen(g_crash_path, "w");
        if (out != NULL) {
            Dl_info info;
            void *pc = (void *) &Java_com_calsavo_statistics_crashreport_CSCrash_testnativecrash;
            memset(&info, 0, sizeof(info));
            dladdr(pc, &info);
            fprintf(out, "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n");
            fprintf(out, "pid: %d, time: %ld\n", (int) getpid(), (long) time(NULL));
            fprintf(out, "signal %d (SIGABRT), code -6 (SI_TKILL)\n", SIGABRT);
            fprintf(out, "backtrace:\n");
            fprintf(out, "    #00 pc %08lx  %s (%s)\n",
                    (unsigned long) ((char *) pc - (char *) info.dli_fbase),
                    info.dli_fname != NULL ? info.dli_fname : "libjndcrash.so",
                    "Java_com_calsavo_statistics_crashreport_CSCrash_testnativecrash");
            fclose(out);
        }
        char map_path[4200];
        snprintf(map_path, sizeof(map_path), "%s_map", g_crash_path);
        copy_file("/proc/self/maps", map_path);
    }
    abort();
}
