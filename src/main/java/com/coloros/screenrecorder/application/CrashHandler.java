package com.coloros.screenrecorder.application;

import android.content.Context;
import android.util.Log;

import com.coloros.screenrecorder.log.AppLog;

/**
 * Process-wide default handler that writes the stack trace of an uncaught exception to the error
 * log, then hands the exception to the handler that was in place before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static synchronized CrashHandler getInstance() {
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
            return instance;
        }
    }

    public final void init(Context context) {
        this.context = context;
        // The handler in place before this one is kept in defaultHandler. A second init would
        // record this handler as that previous one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        AppLog.error("uncaughtException: " + Log.getStackTraceString(ex));
        // The handler in place before this one ends the process, as it would without this one.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
