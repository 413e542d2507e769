/*
 * Builds and posts the screen recorder's notifications: an ongoing "recording" notification whose
 * tap broadcasts a stop-recording action, and a completion notification whose tap opens the
 * finished video in a gallery viewer. One shared instance keeps the context and
 * NotificationManager, and its constructor registers both channels on SDK 26 and later before
 * anything is posted. The two notifications use ids 2001 and 2002, and each show method cancels
 * the other id first, so showing one removes the other. buildStartRecordingNotification builds the
 * same ongoing notification but returns it unposted.
 */
package com.coloros.screenrecorder.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

/**
 * Notification Helper
 */
public final class NotificationHelper {
    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
     * build only one.
     */
    private static NotificationHelper instance = null;
    private Context context;
    private NotificationManager notificationManager;

    /**
     * The context from the first call is kept for the life of the process and later arguments are
     * ignored, so callers should pass an application context, as the services here do.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Runs once per process through getInstance, so the channels are created before any
     * notification that names them is posted.
     */
    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Both channels exist only on SDK 26 and later, and both have their sound cleared. The
        // builders below set the same channel id strings, so an id changed here must be changed
        // there too.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String startingChannelName = this.context.getResources().getString(R.string.notification_channel_for_start);
            NotificationChannel startingChannel = new NotificationChannel(
                    "start_record_channel_id",
                    startingChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            startingChannel.setSound(null,null);
            notificationManager.createNotificationChannel(startingChannel);

            // The completion channel gets IMPORTANCE_HIGH while the start channel gets
            // IMPORTANCE_DEFAULT, so the finished-recording notice is the more prominent of the
            // two.
            String completeChannelName = this.context.getResources().getString(R.string.notification_channel_for_end);
            NotificationChannel completeChannel = new NotificationChannel(
                    "complete_record_chanel_id",
                    completeChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            completeChannel.setSound(null,null);
            notificationManager.createNotificationChannel(completeChannel);

        }

    }

    /**
     * Removes any completion notice (2002), then posts the ongoing notification under id 2001.
     */
    public final void showStartRecordingNotification() {
        notificationManager.cancel(2002);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_stop);
        builder.setContentTitle(context.getString(R.string.notification_content_title_recording));
        builder.setContentText(context.getString(R.string.notification_content_text_stop));
        // Ongoing notifications can't be swiped away; this one goes only through cancel(2001),
        // from cancelStartRecordingNotification or showCompleteNotification.
        builder.setOngoing(true);
        // An empty vibration pattern and null sound keep it silent on devices below SDK 26, where
        // the channel settings don't apply.
        builder.setVibrate(new long[]{}).setSound(null);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("start_record_channel_id");
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // only refresh its extras.
        Intent stopRecorderIntent = new Intent();
        stopRecorderIntent.setAction("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING");
        PendingIntent stopRecorderPendingIntent = PendingIntent
                .getBroadcast(context, 0, stopRecorderIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(stopRecorderPendingIntent);
        Notification notification = builder.build()
                ;
        // Id 2001 is the one that cancelStartRecordingNotification and showCompleteNotification
        // cancel.
        notificationManager.notify(2001, notification);

        if (AppLog.debugEnabled) {
            AppLog.debug("showStartRecordingNotification");
        }
    }

    /**
     * Same content, channel and stop-broadcast tap action as showStartRecordingNotification, and
     * it also clears the completion notice, but it hands the notification back for the caller to
     * post.
     */
    public final Notification buildStartRecordingNotification(){

        notificationManager.cancel(2002);

        Notification.Builder builder = new Notification.Builder(context,
                "start_record_channel_id");
        builder.setSmallIcon(R.drawable.ic_notification_stop);
        builder.setContentTitle(context.getString(R.string.notification_content_title_recording));
        builder.setContentText(context.getString(R.string.notification_content_text_stop));
        builder.setOngoing(true);
        builder.setVibrate(new long[]{}).setSound(null);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("start_record_channel_id");
        }

        Intent stopRecorderIntent = new Intent();
        stopRecorderIntent.setAction("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING");
        PendingIntent stopRecorderPendingIntent = PendingIntent
                .getBroadcast(context, 0, stopRecorderIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(stopRecorderPendingIntent);
        Notification notification = builder.build();
        return notification;

    }

    /**
     * Removes the ongoing recording notification; QuickPanelService calls this whenever it finds
     * the recorder service not running.
     */
    public final void cancelStartRecordingNotification() {
        notificationManager.cancel(2001);
    }



    /**
     * Swaps the ongoing notice for a completion notice (id 2002) that opens the recorded video
     * given by uri, with path passed along as an extra.
     */
    public final void showCompleteNotification(Uri uri, String path) {
        notificationManager.cancel(2001);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_stop);
        builder.setContentTitle(context.getString(R.string.notification_recorder_content));
        builder.setContentText(context.getString(R.string.notification_recorder_next));
        // Auto-cancel dismisses the notice once the user taps it.
        builder.setAutoCancel(true);
        // Priority only matters below SDK 26; from SDK 26 the channel importance set in the
        // constructor governs.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVibrate(new long[]{}).setSound(null);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("complete_record_chanel_id");
        }

        Intent completeIntent = new Intent("com.oppo.gallery3d.video.view");
        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an existing activity task.
        completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        completeIntent.putExtra("screen_video_path", path);
        completeIntent.setDataAndType(uri, "video/*");
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with request code 0 before making
        // a new one, so after two recordings only the newest notice's tap opens a video (the
        // second uri and path).
        PendingIntent completePendingIntent = PendingIntent
                .getActivity(context, 0, completeIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setTicker("111");
        builder.setContentIntent(completePendingIntent);

        Notification notification = builder.build();
        notificationManager.notify(2002, notification);
        // Logged with no debugEnabled check, unlike the start notification's log.
        AppLog.debug("complete notification info: uri = " + uri + " path = " + path);
    }

}
