/*
 * Static forwarders under the util package. buildTag and debug pass straight to utils.Log, while
 * error goes to AppLog.error in the same "tag: msg" form that utils.Log writes.
 */
package com.coloros.screenrecorder.util;

import com.coloros.screenrecorder.log.AppLog;

/**
 * The backup code's tagged logging; it writes through utils.Log and AppLog.
 */
public final class Log {

    private Log() {
    }

    public static String buildTag(String name) {
        return com.coloros.screenrecorder.utils.Log.makeTag(name);
    }

    public static void debug(String tag, String msg) {
        com.coloros.screenrecorder.utils.Log.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        AppLog.error(tag + ": " + msg);
    }
}
