/*
 * Prepares the process when the app starts and provides a way to end it. The process start watches
 * the default display and dispatches a configuration-change event to RecordController when its
 * rotation differs from the last one seen. It listens for a local "recording_exit_application"
 * broadcast that removes both registrations and kills the process. It then initialises the shared
 * AppContext, the crash handler and the statistics SDK.
 */
package com.coloros.screenrecorder.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Process;
import android.view.Display;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.screenrecorder.utils.AppContext;
import com.coloros.screenrecorder.utils.Log;
import com.coloros.screenrecorder.record.event.RecordAction;
import com.coloros.screenrecorder.record.event.RecordController;
import com.coloros.screenrecorder.record.event.RecordEvent;
import com.oplus.statistics.StatisticsSdk;
import com.oplus.statistics.config.StatisticsConfigBuilder;

/**
 * ScreenRecorder Application实例类
 */
public class ColorScreenRecorderApplication extends Application {
    private static final String logTag = Log.makeTag("ScreenRecorderApplication");

    /**
     * Starts at -1, which no display rotation constant equals, so the first display change always
     * dispatches an event.
     */
    private int lastRotation = -1;
    private DisplayManager displayManager;

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // The display manager is looked up again instead of using the field; only the default
            // display's rotation is checked, whichever display id changed.
            DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null) {
                int rotation = display.getRotation();
                // Repeated change callbacks with an unchanged rotation are logged but do not
                // dispatch.
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    RecordController.getInstance().dispatch(new RecordEvent(RecordAction.CONFIGURE_CHANGE));
                }
                Log.debug(logTag, "getRotation:degrees=" + rotation);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

    };
    /**
     * Reacts only to broadcasts sent through LocalBroadcastManager inside this process.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.info("onReceive exit");
            // The receiver unregisters itself first, so a second exit broadcast cannot run the
            // teardown again.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(exitReceiver);
            // The display manager is null only if onCreate has not yet run.
            if (displayManager != null && displayListener != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
            exitApplication();
        }
    };

    private void exitApplication() {
        Log.debug(logTag, "exit");
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate() {
        Log.log(logTag, "onCreate Start", true);
        super.onCreate();

        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // A null handler delivers display callbacks on the looper of the calling thread, here the
        // main thread.
        displayManager.registerDisplayListener(displayListener, null);
        IntentFilter screenFilter = new IntentFilter("recording_exit_application");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exitReceiver,
                                                                                    screenFilter);

        // Must run before code such as the voice skill handler calls AppContext.get().
        AppContext.init(getApplicationContext());

        // Installed for every thread in the process.
        // CrashHandler is a singleton whose init installs it as the default handler.
        CrashHandler.getInstance().init(getApplicationContext());
        // The statistics SDK is given this package name and a fixed version string rather than one
        // read from the package.
        StatisticsSdk.init(getApplicationContext(), new StatisticsConfigBuilder().setPackageName(getPackageName())
                                                                                  .setVersionName("12.1.27")
                                                                                  .build());
        Log.log(logTag, "onCreate End", true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.debug(logTag, "onLowMemory:");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.debug(logTag, "onTrimMemory: ".concat(String.valueOf(level)));
    }

}
