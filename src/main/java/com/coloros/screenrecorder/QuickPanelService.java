/*
 * Quick Settings tile that starts and stops screen recording. Each time the tile becomes visible,
 * its state and label are rebuilt from whether RecorderService is running. When it is not running,
 * a leftover touch-display flag and the "show_touches" system setting are switched off and the
 * start-recording notification is cancelled. A click on an inactive tile opens MainActivity and
 * marks the tile active. A click on an active tile stops RecorderService and marks it inactive;
 * the status bar panels are then collapsed.
 */
package com.coloros.screenrecorder;

import android.app.ActivityManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.notify.NotificationHelper;
import com.coloros.screenrecorder.settings.AppSettings;

import java.util.List;

public class QuickPanelService extends TileService {
    private static final String TAG = "QuickPanelService";
    private Icon iconDefault = null;

    private Icon iconActive = null;
    private Icon iconUnavailable = null;
    private Icon iconInactive = null;
    /**
     * Application context set in onCreate; used for resources, settings and helpers so the tile
     * service's own context is not held.
     */
    private Context context = null;
    private StatusBarManager statusBarManager = null;
    private AppSettings touchSettings;
    private NotificationHelper notificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // Looked up by the raw service name; it may be null, so onClick checks before collapsing
        // panels.
        statusBarManager = (StatusBarManager) context.getSystemService("statusbar");
        touchSettings = AppSettings.getInstance(context);
        notificationHelper = NotificationHelper.getInstance(context);
        iconDefault = Icon.createWithResource(context, R.drawable.recoreder_qs);
        iconActive = Icon.createWithResource(context, R.drawable.recorder_qs_active);
        iconUnavailable = Icon.createWithResource(context, R.drawable.recorder_qs_unavailable);
        iconInactive = Icon.createWithResource(context, R.drawable.recorder_qs_inactive);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStartListening() {
        AppLog.debug(TAG + ": " + "onStartListening");
        // getQsTile can be null when no tile is bound; the method then does nothing.
        Tile tile = getQsTile();
        if (tile != null) {
            AppLog.debug(TAG + ": " + "updatePanelState Tile state: " + tile.getState());
            // The tile state comes from the running-service check, not from the stored tile state,
            // so a recording stopped elsewhere resets the tile here.
            if (isServiceRunning(this, "com.coloros.screenrecorder.RecorderService")) {
                tile.setState(Tile.STATE_ACTIVE);
                tile.setLabel(context.getResources().getString(R.string.stop_recording));
            } else {
                tile.setState(Tile.STATE_INACTIVE);
                tile.setLabel(context.getResources().getString(R.string.start_recording));
                // Recording is not running: turn off any leftover touch display
                boolean displayPointerEnabled = touchSettings.isLocalPointFlag();
                AppLog.debug(TAG + ": " + "updateDisplayPointValues, value = " + displayPointerEnabled);
                // The setting is written only when the local flag says touch display was turned
                // on, and it clears that flag too.
                if (displayPointerEnabled) {
                    touchSettings.setLocalPointFlag(false);
                    Settings.System.putInt(this.getContentResolver(), "show_touches", 0);
                }
                notificationHelper.cancelStartRecordingNotification();
            }
            // A failure to push the tile is only logged, so the cleanup above still stands.
            try {
                tile.updateTile();
            } catch (Exception e) {
                AppLog.debug(TAG + ": " + "update tile failed, e =" + e);
            }
        }
    }

    @Override
    public void onStopListening() {
        AppLog.debug(TAG + ": " + "onStopListening");
    }

    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        if (tile != null) {
            AppLog.debug(TAG + ": " + "onClick Tile state: " + tile.getState());
            // Any other state, such as unavailable, changes nothing, but the tile is still pushed
            // and the panels collapsed.
            switch (tile.getState()) {
                case Tile.STATE_INACTIVE:
                    // show main activity
                    Intent intent = new Intent();
                    intent.setClassName("com.coloros.screenrecorder", "com.coloros.screenrecorder.MainActivity");
                    intent.putExtra("recorder_entrance", "SystemUIControl");
                    // NEW_TASK is needed because the activity is started from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The tile is marked active before recording has actually started. If no
                    // recording begins, the next onStartListening resets it to inactive.
                    tile.setState(Tile.STATE_ACTIVE);
                    tile.setLabel(context.getResources().getString(R.string.stop_recording));
                    break;
                case Tile.STATE_ACTIVE:
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.setLabel(context.getResources().getString(R.string.start_recording));
                    // stop recorderService
                    Intent serviceIntent = new Intent(this, RecorderService.class);
                    stopService(serviceIntent);
                    break;
                default:
                    break;
            }
            tile.updateTile();
            if (statusBarManager != null) {
                // Collapses the shade so the launched activity is visible after the click.
                statusBarManager.collapsePanels();
            }
        }
    }

    /**
     * Same running-service scan as the settings screen, with early returns. It returns false for a
     * missing ActivityManager, a null list or an empty list, and otherwise true only on an exact
     * class-name match.
     */
    private static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return isRunning;
        }
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null) {
            return isRunning;
        }

        int count = serviceList.size();

        if (count <= 0) {
            return isRunning;
        }

        for (int i = 0; i < count; i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
