/*
 * Static logging helpers under one tag. Debug output is on only when a persistent system property
 * is true, and that property is read once when the class loads.
 */
package com.coloros.screenrecorder.log;

import android.os.SystemProperties;
import android.util.Log;

public final class AppLog {
    public static final boolean debugEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d("ColorScreenRecorder", msg);
        }
    }

    public static void info(String msg) {
        Log.i("ColorScreenRecorder", msg);
    }

    public static void error(String msg) {
        Log.e("ColorScreenRecorder", msg);
    }
}
