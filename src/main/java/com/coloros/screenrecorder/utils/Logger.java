/*
 * Each instance keeps the one tag it was created with and puts "tag: " in front of every message
 * it hands to AppLog's info or error.
 */
package com.coloros.screenrecorder.utils;

import com.coloros.screenrecorder.log.AppLog;

/**
 * A logger bound to one tag, writing through AppLog.
 */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public void info(String msg) {
        AppLog.info(tag + ": " + msg);
    }

    public void error(String msg) {
        AppLog.error(tag + ": " + msg);
    }
}
