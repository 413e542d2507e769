package com.coloros.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.TextView;

import com.coloros.screenrecorder.notify.NotifyService;
import com.coloros.screenrecorder.services.QuickPanelService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {
    private Application app;
    private TestHost.MediaStoreHost media;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = TestHost.grantAll();
        media = Robolectric.setupContentProvider(TestHost.MediaStoreHost.class, android.provider.MediaStore.AUTHORITY);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The tile click, the chain and the consent, up to the service start the consent leads to. */
    private Intent clickTileAndConsent() {
        QuickPanelService tile = Robolectric.setupService(QuickPanelService.class);
        tile.getQsTile().setState(Tile.STATE_INACTIVE);
        tile.onClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, TestHost.consentData());
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void tileRecordsAndStopPublishes() throws Exception {
        Intent start = clickTileAndConsent();
        assertEquals(RecorderService.class.getName(), start.getComponent().getClassName());
        assertEquals("SystemUIControl", start.getStringExtra("recorder_entrance"));
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, start)
                .create().startCommand(0, 1);
        idle(1500);
        idle(2000);
        File tmpDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots/.tmp");
        File[] tmp = tmpDir.listFiles();
        assertNotNull(tmp);
        assertEquals(1, tmp.length);
        assertTrue(tmp[0].getName().matches("Record_[-0-9]+\\.tmp"));

        app.sendBroadcast(new Intent("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING"));
        idle(500);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        File mp4 = new File(tmpDir.getParentFile(), tmp[0].getName().replace(".tmp", ".mp4"));
        assertTrue(mp4.exists());
        assertEquals(mp4.getPath(), media.rows.get(0).getAsString("_data"));
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
        Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1);
        idle(600);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(manager).getNotification(2002));
    }
}
