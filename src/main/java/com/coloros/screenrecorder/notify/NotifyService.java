/*
 * Started service that shows the recording-complete notification. Each start command carries the
 * video uri and path as string extras. After a 500 ms delay on the main thread it posts the notice
 * through NotificationHelper and stops itself.
 */
package com.coloros.screenrecorder.notify;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

public class NotifyService extends Service {
    private NotificationHelper notificationHelper;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler, so the delayed notification is posted from the main thread.
        handler = new Handler(getMainLooper());
        notificationHelper = NotificationHelper.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Uri.parse needs a non-null string, so the "uri" extra must be present.
            final Uri uri = Uri.parse(intent.getStringExtra("uri"));
            final String path = intent.getStringExtra("path");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationHelper.showCompleteNotification(uri, path);
                    stopSelf();
                }
            }, 500);
        }
        // Not sticky: if the process is killed before the 500 ms delay ends, the service isn't
        // restarted and that notification is never shown.
        return START_NOT_STICKY;
    }
}
