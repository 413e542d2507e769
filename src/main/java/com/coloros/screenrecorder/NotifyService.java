/*
 * Shows a completion notification on request: each start intent's "uri" and "path" extras are
 * handed, 500 ms later on the main looper, to the shared NotificationHelper, and the service then
 * stops itself.
 */
package com.coloros.screenrecorder;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.coloros.screenrecorder.notify.NotificationHelper;

public class NotifyService extends Service {

    private Handler handler;
    private NotificationHelper notificationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this.getMainLooper());
        notificationHelper = NotificationHelper.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final Uri uri = Uri.parse(intent.getStringExtra("uri"));
            final String path = intent.getStringExtra("path");
            // The runnable captures the parsed uri and path, so each start command keeps its own
            // values even if another start arrives during the delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationHelper.showCompleteNotification(uri, path);
                    stopSelf();
                }
            }, 500);
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so no pending notification is replayed.
        return START_NOT_STICKY;
    }
}
