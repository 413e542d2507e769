/*
 * Quick Settings tile that starts and stops screen recording. Tapping an inactive tile launches
 * the main activity with a "SystemUIControl" entrance extra; tapping an active tile stops
 * RecorderService. Either way the tile's state and label flip at once and the status bar panels
 * collapse. updateTileState then recomputes the real state from the keyguard and from whether the
 * recorder service runs. It runs each time the tile starts listening and on screen or unlock
 * broadcasts from a receiver held between onCreate and onDestroy. When not recording, it also
 * turns show_touches off if the app's flag records it as on, and removes the ongoing recording
 * notification.
 */
package com.coloros.screenrecorder.services;

import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.RecorderService;
import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.RecorderServiceChecker;
import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.notify.NotificationHelper;
import com.coloros.screenrecorder.settings.AppSettings;

public class QuickPanelService extends TileService {

    private Context context;
    //通知用于显示录制状态提示
    private NotificationHelper notificationHelper;
    private AppSettings settings;
    private ScreenStateReceiver screenStateReceiver;
    private KeyguardManager keyguardManager;
    /**
     * May be null if the system returns no status bar service; onClick checks before collapsing.
     */
    private StatusBarManager statusBarManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        settings = AppSettings.getInstance(context.getApplicationContext());
        notificationHelper = NotificationHelper.getInstance(context.getApplicationContext());
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver lives as long as the service and is unregistered in onDestroy; registering
        // it twice without that would leak it.
        registerReceiver(screenStateReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    public void onStartListening() {
        // Called each time the tile becomes visible, so opening the panel always resyncs the tile
        // with the real recorder state.
        updateTileState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenStateReceiver);
    }

    @Override
    public void onClick() {
        super.onClick();
        // getQsTile can return null when the tile isn't bound; the click is then ignored entirely.
        Tile tile = getQsTile();

        if (tile != null) {
            AppLog.debug("onClick Tile state: " + tile.getState());
            // Other states, such as STATE_UNAVAILABLE while locked, change nothing but still
            // refresh the tile and collapse the panels.
            switch (tile.getState()) {
                case Tile.STATE_INACTIVE:
                    Intent intent = new Intent();
                    intent.setClassName("com.coloros.screenrecorder", "com.coloros.screenrecorder.MainActivity");
                    intent.putExtra("recorder_entrance", "SystemUIControl");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // Set before recording actually starts; if the recorder service never starts,
                    // the next updateTileState puts the tile back to inactive.
                    tile.setState(Tile.STATE_ACTIVE);
                    tile.setLabel(context.getResources().getString(R.string.stop_recording));
                    break;

                case Tile.STATE_ACTIVE:
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.setLabel(context.getResources().getString(R.string.start_recording));
                    stopService(new Intent(this, RecorderService.class));
                    break;
            }
            tile.updateTile();
            if (statusBarManager != null) {
                if (DeviceCapabilities.isSdk27OrLater()) {
                    statusBarManager.collapsePanels();
                } else {
                    // setShortcutsPanelState(2) is a vendor call; collapsing is what it did here.
                    statusBarManager.collapsePanels();
                }
            }
        }

    }

    /**
     * Syncs the tile's state and label with the keyguard and recorder service state.
     */
    public final void updateTileState() {
        Tile tile = getQsTile();
        if (tile != null) {
            // The keyguard check comes first, so a locked device shows the tile unavailable even
            // while recording.
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                tile.setState(Tile.STATE_UNAVAILABLE);
                tile.setLabel(context.getResources().getString(R.string.start_recording));
            } else if (RecorderServiceChecker.isRecorderServiceRunning(this)) {
                tile.setState(Tile.STATE_ACTIVE);
                tile.setLabel(context.getResources().getString(R.string.stop_recording));
            } else {
                tile.setState(Tile.STATE_INACTIVE);
                tile.setLabel(context.getResources().getString(R.string.start_recording));
                // The flag marks that the app has turned show_touches on; it is cleared before the
                // setting is reset, so later refreshes skip the reset.
                if (settings.isLocalPointFlag()) {
                    settings.setLocalPointFlag(false);
                    Settings.System.putInt(getContentResolver(), "show_touches", 0);
                }
                // With no recorder service running, any leftover ongoing notification (id 2001) is
                // removed.
                notificationHelper.cancelStartRecordingNotification();
            }
            // updateTile can throw; catching it keeps a broadcast-triggered refresh from crashing
            // the service.
            try {
                tile.updateTile();
            } catch (Exception e) {
                AppLog.error("updatePanelState e =  " + e);
            }
            AppLog.debug("updatePanelState: " + tile.getState());
        }
    }

    /**
     * Screen Observer
     */
    final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on counts only while the keyguard is locked, so the tile turns unavailable;
            // user-present means the device was unlocked, so the tile can become available again.
            if ((Intent.ACTION_SCREEN_ON.equals(action) && keyguardManager.isKeyguardLocked())
                    || Intent.ACTION_USER_PRESENT.equals(action)) {
                AppLog.debug("updatePanelState when receive broadcast");
                updateTileState();
            }
        }
    }
}
