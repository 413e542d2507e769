/*
 * Static logging helpers that all end in AppLog. Tags are used exactly as given, and each tagged
 * line is written as "tag: msg".
 */
package com.coloros.screenrecorder.utils;

import com.coloros.screenrecorder.log.AppLog;

/**
 * Tagged logging on top of AppLog. AppLog writes under one app-wide tag, so the caller's tag goes
 * in front of the message.
 */
public final class Log {

    private Log() {
    }

    /**
     * Returns the name unchanged, so a tag is only as short or as distinct as the caller makes it.
     */
    public static String makeTag(String name) {
        return name;
    }

    public static void debug(String tag, String msg) {
        AppLog.debug(tag + ": " + msg);
    }

    public static void info(String msg) {
        AppLog.info(msg);
    }

    /**
     * With force set the line is written even when debug logging is off.
     */
    public static void log(String tag, String msg, boolean force) {
        // The forced line goes to AppLog.info in the same "tag: msg" form that debug builds.
        if (force) {
            AppLog.info(tag + ": " + msg);
        } else {
            debug(tag, msg);
        }
    }
}
