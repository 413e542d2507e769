/*
 * Forwards to utils.AppContext.get, so it returns null until utils.AppContext.init has run.
 */
package com.coloros.screenrecorder.util;

import android.content.Context;

/**
 * The backup code's name for the application context; it is the one utils.AppContext.init got.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return com.coloros.screenrecorder.utils.AppContext.get();
    }
}
