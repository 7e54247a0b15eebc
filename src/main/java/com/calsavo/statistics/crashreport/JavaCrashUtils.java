/*
 * Captures uncaught Java exceptions for every thread that has no handler of its own. The single
 * instance is created when the class loads and installs itself as the default handler, keeping the
 * handler it replaced. Each uncaught exception becomes stack-trace text, which goes to the
 * callback set by init unless it repeats the last trace, and is then passed on to the replaced
 * handler. init only stores the path and the callback, so exceptions that arrive before it are
 * handled without a callback.
 */
package com.calsavo.statistics.crashreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class JavaCrashUtils implements Thread.UncaughtExceptionHandler{
    public static final String TAG = "statistics";

    private String logPath;

    /**
     * Eager creation means the handler is installed on first access to the class, not when init is
     * called.
     */
    private static volatile JavaCrashUtils INSTANCE = new JavaCrashUtils();

    public static JavaCrashUtils getInstance(){
        return INSTANCE;
    }

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private JavaCrashUtils(){
        Log.e(TAG, "JavaCrashUtils 1.0.15 onCreate");
        // Saved before replacing it, so the previous handler, which may be null, can still run
        // after reporting.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private CSCrash.OnCrashCallback onCrash;
    public void init(String logPath, Context context
            , CSCrash.OnCrashCallback onCrash){
        this.logPath = logPath;
        this.onCrash = onCrash;
    }


    private String lastTrace;
    /**
     * Returns false only for a null throwable; every other throwable counts as handled, even when
     * no callback is set or the trace is suppressed.
     */
    private boolean handleException(Throwable ex) {
        Log.e(TAG, "handleException is start" + ex);
        if (ex == null) {
            return false;
        }

        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // The full trace is written first, then the trace of each cause is appended in turn down
        // the chain.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        // A trace identical to the last one reported is not sent again; lastTrace holds the last
        // sent trace.
        boolean shouldWrite = !(TextUtils.isEmpty(result) || result.equals(lastTrace));
        if(shouldWrite) {
            lastTrace = result;
            if (onCrash != null){
                onCrash.onCrash(result);
            }
        }
        return true;
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaughtException is start "+e.getMessage());
        // After reporting, the previous handler still runs when one existed, so its usual
        // termination behaviour is kept.
        if (handleException(e) && mDefaultHandler != null) {
            Log.e(TAG,"如果用户没有处理则让系统默认的异常处理器来处理 "+ e.getMessage());
            mDefaultHandler.uncaughtException(t, e);
        } else {
            Log.e(TAG,"uncaughtException end " + e .getMessage());
        }
    }

}
