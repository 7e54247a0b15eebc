/*
 * Stand-in for libmerit-trace-canary, the native ANR trace library that
 * com.calsavo.anr.TxAnrDetector loads (the real one cannot be had). It holds only
 * the native methods TxAnrDetector declares. Init catches SIGQUIT (the signal the
 * system sends to a process that stops responding); each SIGQUIT, and each
 * trigger, wakes a helper thread that writes a trace file to the path Java named
 * (the threads of this process) and calls back the Java method the real handler
 * calls: onANRDumped, onNativeBacktraceDumped or onPrintTrace. Free puts the
 * previous SIGQUIT handling back.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define EV_ANR 'A'
#define EV_BACKTRACE 'B'
#define EV_PRINT 'P'
#define EV_STOP 'S'

static JavaVM *g_vm;
static jclass g_class;
static jmethodID g_on_anr, g_on_backtrace, g_on_print;
static char g_anr_path[4096];
static char g_print_path[4096];
static int g_pipe[2] = {-1, -1};
static struct sigaction g_old_action;
static pthread_t g_thread;
static int g_running;

static void post_event(char ev) {
    int saved = errno;
    if (g_pipe[1] >= 0) {
        ssize_t n = write(g_pipe[1], &ev, 1);
        (void) n;
    }
    errno = saved;
}

static void on_sigquit(int sig) {
    (void) sig;
    post_event(EV_ANR);
}

static void write_trace(const char *path) {
    if (path[0] == '\0') {
        return;
    }
    FILE *out = fopen(path, "w");
    if (out == NULL) {
        return;
    }
    fprintf(out, "----- pid %d at %ld -----\n", (int) getpid(), (long) time(NULL));
    DIR *dir = opendir("/proc/self/task");
    struct dirent *entry;
    while (dir != NULL && (entry = readdir(dir)) != NULL) {
        if (entry->d_name[0] == '.') {
            continue;
        }
        char comm_path[300];
        char name[64] = "";
        snprintf(comm_path, sizeof(comm_path), "/proc/self/task/%s/comm", entry->d_name);
        FILE *comm = fopen(comm_path, "r");
        if (comm != NULL) {
            if (fgets(name, sizeof(name), comm) != NULL) {
                name[strcspn(name, "\n")] = '\0';
            }
            fclose(comm);
        }
        fprintf(out, "\"%s\" sysTid=%s\n", name, entry->d_name);
    }
    if (dir != NULL) {
        closedir(dir);
    }
    fprintf(out, "----- end %d -----\n", (int) getpid());
    fclose(out);
}

static void call_back(JNIEnv *env, jmethodID method) {
    if (method != NULL) {
        (*env)->CallStaticVoidMethod(env, g_class, method);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
    }
}

static void *dump_loop(void *arg) {
    (void) arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "TxAnr-Native", NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    char ev;
    while (read(g_pipe[0], &ev, 1) == 1 && ev != EV_STOP) {
        if (ev == EV_ANR) {
            write_trace(g_anr_path);
            call_back(env, g_on_anr);
        } else if (ev == EV_BACKTRACE) {
            write_trace(g_anr_path);
            call_back(env, g_on_backtrace);
        } else if (ev == EV_PRINT) {
            write_trace(g_print_path);
            call_back(env, g_on_print);
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void copy_path(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = '\0';
    if (from != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
        if (chars != NULL) {
            snprintf(to, size, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, from, chars);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_calsavo_anr_TxAnrDetector_nativeInitSignalAnrDetective(JNIEnv *env, jclass clazz,
        jstring anr_trace_path, jstring print_trace_path) {
    if (g_running) {
        return;
    }
    copy_path(env, anr_trace_path, g_anr_path, sizeof(g_anr_path));
    copy_path(env, print_trace_path, g_print_path, sizeof(g_print_path));
    (*env)->GetJavaVM(env, &g_vm);
    g_class = (*env)->NewGlobalRef(env, clazz);
    g_on_anr = (*env)->GetStaticMethodID(env, clazz, "onANRDumped", "()V");
    g_on_backtrace = (*env)->GetStaticMethodID(env, clazz, "onNativeBacktraceDumped", "()V");
    g_on_print = (*env)->GetStaticMethodID(env, clazz, "onPrintTrace", "()V");
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    if (pipe(g_pipe) != 0) {
        return;
    }
    if (pthread_create(&g_thread, NULL, dump_loop, NULL) != 0) {
        close(g_pipe[0]);
        close(g_pipe[1]);
        g_pipe[0] = g_pipe[1] = -1;
        return;
    }
    struct sigaction action;
    memset(&action, 0, sizeof(action));
    action.sa_handler = on_sigquit;
    sigemptyset(&action.sa_mask);
    action.sa_flags = SA_RESTART;
    sigaction(SIGQUIT, &action, &g_old_action);
    g_running = 1;
}

JNIEXPORT void JNICALL
Java_com_calsavo_anr_TxAnrDetector_nativeFreeSignalAnrDetective(JNIEnv *env, jclass clazz) {
    (void) clazz;
    if (!g_running) {
        return;
    }
    sigaction(SIGQUIT, &g_old_action, NULL);
    post_event(EV_STOP);
    pthread_join(g_thread, NULL);
    close(g_pipe[0]);
    close(g_pipe[1]);
    g_pipe[0] = g_pipe[1] = -1;
    (*env)->DeleteGlobalRef(env, g_class);
    g_class = NULL;
    g_running = 0;
}

JNIEXPORT void JNICALL
Java_com_calsavo_anr_TxAnrDetector_nativePrintTrace(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    post_event(EV_PRINT);
}

JNIEXPORT void JNICALL
Java_com_calsavo_anr_TxAnrDetector_nativeTriggerAnrSigQuit(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    kill(getpid(), SIGQUIT);
}

JNIEXPORT void JNICALL
Java_com_calsavo_anr_TxAnrDetector_nativeTriggerNativeBacktrace(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    post_event(EV_BACKTRACE);
}
