/*
 * One static field shared by the whole process. init overwrites it, get returns whatever was last
 * stored, and get gives null if init has not run.
 */
package com.coloros.screenrecorder.utils;

import android.content.Context;

/**
 * Holds the application context for code that is not handed one, such as the voice skill. The
 * application sets it in onCreate, before anything calls get().
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context get() {
        return context;
    }
}
