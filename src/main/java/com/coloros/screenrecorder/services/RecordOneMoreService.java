/*
 * Started service that launches a new recording. On each non-null start command it waits 1000 ms
 * on the main thread, opens the main activity with the same "SystemUIControl" entrance extra the
 * quick settings tile sends, and then stops itself.
 */
package com.coloros.screenrecorder.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.coloros.screenrecorder.log.AppLog;

public class RecordOneMoreService extends Service {

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler, so the delayed activity launch runs on the main thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug("Record One More Video");
                    Intent intent = new Intent();
                    intent.setClassName("com.coloros.screenrecorder", "com.coloros.screenrecorder.MainActivity");
                    intent.putExtra("recorder_entrance", "SystemUIControl");
                    // NEW_TASK is required when an activity is started from a service context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf();
                }
            }, 1000);
        }
        // Not sticky: a kill during the one-second delay drops the launch and doesn't restart the
        // service.
        return START_NOT_STICKY;
    }
}
