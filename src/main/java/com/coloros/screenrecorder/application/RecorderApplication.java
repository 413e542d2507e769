/*
 * Installs the process-wide crash handler first, before the base class startup runs on application
 * creation.
 */
package com.coloros.screenrecorder.application;

import android.app.Application;

public class RecorderApplication extends Application {
    @Override
    public void onCreate() {
        CrashHandler.getInstance().init(this);
        super.onCreate();
    }
}
