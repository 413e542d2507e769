/*
 * Runs one whole recording under Robolectric and prints what came out. The tile click starts
 * MainActivity, the consent result starts RecorderService, the looper clock and a real sleep let
 * audio be captured, and a broadcast stops it. The file the fake MediaStore received and the
 * finished notification are then printed. Each step takes the intent the previous one produced, so
 * the calls must stay in this order.
 */
package com.coloros.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.coloros.screenrecorder.notify.NotifyService;
import com.coloros.screenrecorder.services.QuickPanelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app under Robolectric: plays only the system's part (the tile click, the consent
 * answer, the clock, the stop) and prints what the app produced.
 * Run with: mvn -q test -Dtest=Launch#record
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void record() throws Exception {
        Application app = TestHost.grantAll();
        // Registered under MediaStore.AUTHORITY, so the app's inserts land in media.rows, which is
        // read at the end.
        TestHost.MediaStoreHost media = Robolectric.setupContentProvider(TestHost.MediaStoreHost.class,
                android.provider.MediaStore.AUTHORITY);
        // The user's choice in settings: microphone sound (the host gives no video frames, only
        // audio). The microphone delivers 16-bit mono at 44.1 kHz in real time, as a device does.
        com.coloros.screenrecorder.settings.AppSettings.getInstance(app).setAudioSource(2);
        // Each read sleeps as long as its bytes would take to arrive: 44,100 samples a second at 2
        // bytes each is 88,200 bytes a second, so 4,410 bytes wait 50 ms. An interrupt ends the
        // read with 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // The tile must read inactive before the click, so onClick starts a recording rather than
        // stopping one.
        QuickPanelService tile = Robolectric.setupService(QuickPanelService.class);
        tile.getQsTile().setState(Tile.STATE_INACTIVE);
        tile.onClick();
        // The activity is built from the intent the tile's click started, not from a fresh one.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("Consent asked: " + consent.intent.getComponent());
        // RESULT_OK with the host's consent data lets MainActivity start RecorderService, whose
        // intent is read next.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, TestHost.consentData());
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Advances the main looper 3.3 s of fake time for posted work. The real 2 s sleep that
        // follows gives the audio reads, which sleep in real time, a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        Thread.sleep(2000);
        System.out.println("Recording, tile state " + tile.getQsTile().getState() + " (2 = active)");
        // After the stop broadcast, the looper gets 500 ms to handle it before the service is
        // destroyed.
        app.sendBroadcast(new Intent("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        recorder.destroy();
        // The first row the app inserted; its _data column holds the file path whose size is
        // printed.
        String path = media.rows.get(0).getAsString("_data");
        System.out.println("Recorded " + path + " (" + new File(path).length() + " bytes)");
        System.out.println("MediaStore row: " + media.rows.get(0));
        // Robolectric does not run a started service by itself, so the next queued service intent
        // is built and started here.
        Intent notify = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Read by id. If nothing was posted under it, getNotification gives null and the print
        // below throws.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2002);
        System.out.println("Notification: " + done.extras.getString(Notification.EXTRA_TITLE) + " - "
                + done.extras.getString(Notification.EXTRA_TEXT));
    }
}
