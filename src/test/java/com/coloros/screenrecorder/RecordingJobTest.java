/*
 * Runs the recording job end to end under Robolectric: each test clears the app's singletons and
 * grants everything through TestHost, installs MediaStoreHost as the media provider, then drives
 * the tile, MainActivity and RecorderService through shadows while moving the paused main looper's
 * clock by hand. The helpers build on each other: clickTileAndConsent yields the service intent
 * the consent produced, record starts RecorderService from it and idles past the countdown, and
 * awaitStop expects the service to have stopped itself before destroying it. Private state of the
 * recorder and the float window is read by reflection through field, which throws
 * NoSuchFieldException if a named field does not exist. Recordings are expected under
 * DCIM/Screenshots, as a .tmp file while running and as an .mp4 once published.
 */
package com.coloros.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.screenrecorder.application.CrashHandler;
import com.coloros.screenrecorder.device.FloatWindow;
import com.coloros.screenrecorder.device.RecorderDialogManager;
import com.coloros.screenrecorder.notify.NotifyService;
import com.coloros.screenrecorder.services.QuickPanelService;
import com.coloros.screenrecorder.services.RecordOneMoreService;
import com.coloros.screenrecorder.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main job: the quick-settings tile, MainActivity's chain and the consent start RecorderService,
 * which records through ScreenRecorder and publishes the file when it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {
    /**
     * Action of the stop broadcast; optionsReadAtStart sends it to end a recording without
     * touching the UI.
     */
    private static final String STOP = "com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING";
    private Application app;
    /**
     * Receives every insert the app makes on publish; setUp installs a new provider per test, so
     * rows start empty each time.
     */
    private TestHost.MediaStoreHost media;
    /**
     * Temporary files are looked for in its ".tmp" subfolder, published .mp4 files directly in it.
     */
    private final File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");

    @Before
    public void setUp() throws Exception {
        // Runs first so that no getInstance call made during this test can return an instance
        // bound to the previous test's application.
        TestHost.resetSingletons();
        app = TestHost.grantAll();
        // Registered under the media authority, so the recorder's inserts with the file path
        // column are kept in media.rows instead of being refused.
        media = Robolectric.setupContentProvider(TestHost.MediaStoreHost.class, android.provider.MediaStore.AUTHORITY);
    }

    private static void idle(long millis) {
        // Advances the main looper's fake clock by millis and runs every task due by then; tasks
        // posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The tile click, the chain and the consent, up to the service start the consent leads to. */
    private Intent clickTileAndConsent() {
        // Cleared so that the getNextStartedService call at the end returns the service the
        // consent starts, not one left from an earlier recording in the same test.
        shadowOf(app).clearStartedServices();
        QuickPanelService tile = Robolectric.setupService(QuickPanelService.class);
        // Forcing INACTIVE makes onClick take the start path; eachStopWayEndsTheRecording forces
        // ACTIVE to take the stop path.
        tile.getQsTile().setState(Tile.STATE_INACTIVE);
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        Intent main = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity to resumed, by which point it is expected to have asked for
        // the consent with startActivityForResult.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Answering RESULT_OK with a projection token is what lets the activity finish and start
        // the recorder service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, TestHost.consentData());
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the service as the system does and lets the 3-2-1 countdown run out. */
    private ServiceController<RecorderService> record() {
        // Flags 0 and start id 1, the same values the test passes when it calls onStartCommand
        // directly.
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, clickTileAndConsent())
                .create().startCommand(0, 1);
        // 3300 ms covers the three one-second countdown steps plus the start of recording,
        // matching the 20 + 1000 + 1000 + 1300 = 3320 ms traced in
        // tileClickRecordsAndStopPublishes.
        idle(3300);
        return controller;
    }

    /** The recorder stops itself after it is told to; the system then destroys it. */
    private void awaitStop(ServiceController<RecorderService> controller) {
        // 500 ms lets the posted stop work run before isStoppedBySelf is checked; destroy then
        // runs what the system would do after stopSelf.
        idle(500);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The float ball as FloatWindow added it. */
    private View ball() throws ReflectiveOperationException {
        return (View) field(FloatWindow.getInstance(app), "floatView");
    }

    private String ballText(int id) throws ReflectiveOperationException {
        return ((TextView) ball().findViewById(id)).getText().toString();
    }

    private File[] tmpFiles() {
        // listFiles returns null when the folder does not exist yet, as before any recording
        // starts.
        File[] files = new File(screenshots, ".tmp").listFiles();
        // An empty array keeps length checks such as assertEquals(0, tmpFiles().length) from
        // failing on null.
        return files == null ? new File[0] : files;
    }

    @Test
    public void tileClickRecordsAndStopPublishes() throws Exception {
        Intent start = clickTileAndConsent();
        assertEquals("SystemUIControl", start.getStringExtra("recorder_entrance"));
        assertNotNull(start.getParcelableExtra("recorder_intent_data"));
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, start).create();
        // Called directly rather than through startCommand so the test can run queued messages one
        // at a time before the clock moves.
        controller.get().onStartCommand(start, 0, 1);
        // Message 3 adds the ball. The host's idle would play the ball's 3 s spin at once, moving
        // the clock past the countdown, so the spin is cleared before the clock runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        FloatWindow.getInstance(app).stopRotateAnimation();
        List<String> countdown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The first 20 ms runs the first countdown step; each later 1000 ms runs one more, so
            // the text reads 3, then 2, then 1.
            idle(i == 0 ? 20 : 1000);
            countdown.add(ballText(R.id.record_countdown_time));
        }
        assertEquals(List.of("3", "2", "1"), countdown);
        // Brings the total to 3320 ms after start, by which time exactly one temporary file is
        // expected.
        idle(1300);
        File[] tmp = tmpFiles();
        assertEquals(1, tmp.length);
        // Expects "Record_", four digits, then five dash-separated two-digit groups, and the .tmp
        // extension.
        assertTrue(tmp[0].getName().matches("Record_\\d{4}(-\\d\\d){5}\\.tmp"));
        // The default resolution level 1 records 720 wide at 8 Mbit/s.
        Object format = field(field(controller.get(), "screenRecorder"), "videoFormat");
        assertEquals(720, field(format, "width"));
        assertEquals(8000000, field(format, "bitrate"));
        // The elapsed time shown on the ball is checked after a real 1.2 s sleep; the short idle
        // then runs the pending update, so 1.2 s reads as 00:01.
        Thread.sleep(1200);
        idle(10);
        assertEquals("00:01", ballText(R.id.record_time));

        // The foreground notification's tap is the stop broadcast.
        shadowOf(controller.get()).getLastForegroundNotification().contentIntent.send();
        awaitStop(controller);
        // The published file keeps the temporary file's name with .tmp replaced by .mp4, in the
        // screenshots folder itself.
        File mp4 = new File(screenshots, tmp[0].getName().replace(".tmp", ".mp4"));
        assertTrue(mp4.exists());
        assertFalse(tmp[0].exists());
        // The first inserted row must carry the absolute .mp4 path in the _data column, which is
        // why MediaStoreHost is installed instead of Robolectric's provider.
        assertEquals(mp4.getPath(), media.rows.get(0).getAsString("_data"));
        assertEquals("video/mp4", media.rows.get(0).getAsString("mime_type"));
        // After a stop the first service started is expected to be NotifyService.
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
        Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1);
        // 600 ms lets NotifyService run its posted work before the notification is looked up.
        idle(600);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification posted under id 2002 must carry the recorder content string as its
        // title.
        assertEquals(app.getString(R.string.notification_recorder_content),
                shadowOf(manager).getNotification(2002).extras.getString("android.title"));
        List<String> broadcasts = new ArrayList<>();
        // The shadow keeps every broadcast sent in this test, so both the start and the stop
        // actions are expected among them.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcasts.add(intent.getAction());
        }
        assertTrue(broadcasts.contains("com.coloros.screenrecorder.ACTION_RECORDER_START"));
        assertTrue(broadcasts.contains("com.coloros.screenrecorder.ACTION_RECORDER_STOP"));
    }

    @Test
    public void eachStopWayEndsTheRecording() throws Exception {
        // Tapping the float ball while recording, away from its centre and with a small movement.
        ServiceController<RecorderService> controller = record();
        long now = SystemClock.uptimeMillis();
        // Down at (3, 3), then move and up at (5, 5): a 2 px drag in each direction, expected to
        // count as a tap on the ball.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 3}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}}) {
            ball().dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], step[1], 0));
        }
        awaitStop(controller);
        // The screen going off.
        controller = record();
        // Sent as a normal broadcast; the recorder is expected to receive it while recording and
        // stop itself.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitStop(controller);
        // The tile while active stops the service itself.
        controller = record();
        QuickPanelService tile = Robolectric.setupService(QuickPanelService.class);
        tile.getQsTile().setState(Tile.STATE_ACTIVE);
        // The ACTIVE tile calls stopService itself, so the shadow records a stopped service
        // instead of a self stop, and the controller is destroyed directly without awaitStop.
        tile.onClick();
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        // One published row per stop way: ball tap, screen off and tile.
        assertEquals(3, media.rows.size());
    }

    @Test
    public void tileStateFollowsKeyguardAndRecorder() {
        AppSettings settings = AppSettings.getInstance(app);
        // Touch points left on by a previous recording, with show_touches at 1, must be switched
        // off when the tile starts listening and no recorder is running.
        settings.setLocalPointFlag(true);
        Settings.System.putInt(app.getContentResolver(), "show_touches", 1);
        QuickPanelService tile = Robolectric.setupService(QuickPanelService.class);
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(settings.isLocalPointFlag());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", -1));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecorderService.class);
        // A running-services list holding RecorderService is what the tile reads as a recording in
        // progress, turning it ACTIVE.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // Restricted input mode makes the tile UNAVAILABLE even though RecorderService is still
        // listed as running.
        shadowOf(app.getSystemService(KeyguardManager.class)).setInRestrictedInputMode(true);
        tile.onStartListening();
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getQsTile().getState());
    }

    @Test
    public void permissionLostBeforeStartShowsDialogAndRecordsNothing() {
        Intent start = clickTileAndConsent();
        // The permission is denied after the consent but before the service starts, so the check
        // at recording start is the one that fails.
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, start)
                .create().startCommand(0, 1);
        idle(3300);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the runtime dialog text formatted with the audio recording permission's
        // name.
        assertEquals(app.getString(R.string.color_runtime_dialog_msg, app.getString(R.string.color_runtime_record_audio)),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, tmpFiles().length);
    }

    @Test
    public void callWithAudioShowsToastAndStops() throws Exception {
        // Audio source 2 is expected to give the recorder an audio format; source 0 in
        // optionsReadAtStart gives none.
        AppSettings.getInstance(app).setAudioSource(2);
        ServiceController<RecorderService> controller = record();
        assertNotNull(field(field(controller.get(), "screenRecorder"), "audioFormat"));
        // A ringing call while recording with audio must show the conflict toast and stop the
        // service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertEquals(app.getString(R.string.incall_conflict_toast), field(field(controller.get(), "recorderToast"), "text"));
        awaitStop(controller);
    }

    @Test
    public void noProjectionMarksTheRecordingFailedAndPublishesNothing() {
        // The result code extra is overwritten with RESULT_CANCELED, so the service gets the token
        // but no usable projection.
        Intent start = clickTileAndConsent().putExtra("recorder_intent_result", Activity.RESULT_CANCELED);
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, start)
                .create().startCommand(0, 1);
        idle(3300);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, tmpFiles().length);
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void sdCardRemovedWhileRecordingToItDeletesTheFile() throws Exception {
        File card = new File(app.getCacheDir(), "sdcard");
        // The card is a mounted removable volume rooted in the cache folder and carrying a UUID,
        // so recording can target it.
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new android.os.storage.StorageVolume("sd", card, card, "SD card", false, true, false, true, false, 0,
                        android.os.UserHandle.CURRENT, null, "1234-5678", Environment.MEDIA_MOUNTED));
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
        // The feature flag and the storage switch set to 1 together select the SD card as the
        // recording target.
        Settings.System.putInt(app.getContentResolver(), "oppo_sdcard_storage_switch_com_coloros_screenrecorder", 1);
        // The tree the user granted for the card, as saveTreeUri keeps it; no provider serves it here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(card.getPath(),
                "content://com.android.externalstorage.documents/tree/1234-5678%3A").commit();
        // The SD card's tree access is granted, so the consent leads to the service as FloatWindow starts it.
        FloatWindow.getInstance(app).startRecorderService(TestHost.consentData(), Activity.RESULT_OK);
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(3300);
        // The path the service chose is read from its field, since the file lives on the card and
        // not under the screenshots folder.
        File tmp = new File((String) field(controller.get(), "videoFilePath"));
        assertTrue(tmp.getPath().startsWith(card.getPath()) && tmp.exists());
        // The eject broadcast carries the card's file Uri, which must match the volume the
        // recording is on.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, android.net.Uri.fromFile(card)));
        awaitStop(controller);
        assertFalse(tmp.exists());
        assertTrue(media.rows.isEmpty());
        // The toast tells the user the card was removed; nothing is published and the partial file
        // is deleted.
        assertEquals(app.getString(R.string.sd_card_is_pulled_out), field(field(controller.get(), "recorderToast"), "text"));
    }

    @Test
    public void tenSecondCheckRemindsAtFiveGibAndStopsWhenStorageIsLow() throws Exception {
        ServiceController<RecorderService> controller = record();
        try (RandomAccessFile file = new RandomAccessFile(tmpFiles()[0], "rw")) {
            // 5L << 30 is 5368709120 bytes (5 GiB); one byte more puts the file just past the 5
            // GiB reminder.
            file.setLength((5L << 30) + 1);
        }
        // Recording stops below 100 MiB free.
        TestHost.setFreeBytes((100L << 20) - 4096);
        // A real 10.5 s sleep lets the ten-second check come due; the idle then shows the dialogs
        // it posted.
        Thread.sleep(10500);
        idle(10);
        List<String> titles = new ArrayList<>();
        // All shown dialogs are collected, because both the 5 GiB reminder and the storage-full
        // dialog are expected together.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        assertTrue(titles.contains(app.getString(R.string.size_remind_dialog_content, "5")));
        assertTrue(titles.contains(app.getString(R.string.recorder_storage_internal_full)));
        awaitStop(controller);
    }

    @Test
    public void recordOneMoreStopsThenStartsAgain() throws Exception {
        ServiceController<RecorderService> controller = record();
        // Kept before the stop so its released flag can be read after the service has gone.
        Object recorder = field(controller.get(), "screenRecorder");
        // The dialog posts to the service's own handler; its positive button is the "record one
        // more" choice.
        RecorderDialogManager.getInstance().showThresholdDialog(app, (Handler) field(controller.get(), "handler"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStop(controller);
        // The file is finished before it is published.
        assertTrue((boolean) field(recorder, "released"));
        Intent oneMore = shadowOf(app).getNextStartedService();
        // NotifyService may be started before RecordOneMoreService, so it is skipped when it comes
        // first.
        if (oneMore.getComponent().getClassName().equals(NotifyService.class.getName())) {
            oneMore = shadowOf(app).getNextStartedService();
        }
        assertEquals(RecordOneMoreService.class.getName(), oneMore.getComponent().getClassName());
        Robolectric.buildService(RecordOneMoreService.class, oneMore).create().startCommand(0, 1);
        // 1100 ms lets RecordOneMoreService's delayed start of MainActivity run.
        idle(1100);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The new recording is expected to use the same entrance value as a tile click.
        assertEquals("SystemUIControl", main.getStringExtra("recorder_entrance"));
    }

    @Test
    public void crashGoesOnToTheHandlerTheAppReplaced() throws Exception {
        // The default handler is process-wide and shared by every test, so the one installed
        // before this test is put back in finally.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> ended = new ArrayList<>();
        // This recording handler is what CrashHandler.init is expected to find installed and pass
        // each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
        try {
            CrashHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            // join waits for the thread to end, so the handler has run before ended is checked.
            crashing.join();
            assertEquals(1, ended.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Test
    public void optionsReadAtStart() throws Exception {
        AppSettings settings = AppSettings.getInstance(app);
        settings.setRecordTouches(true);
        settings.setEnableCamera(true);
        settings.setOrientation(2);
        settings.setResolutionLevel(2);
        settings.setAudioSource(0);
        // Granted in addition to the permissions from grantAll.
        shadowOf(app).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        ServiceController<RecorderService> controller = record();
        // Recording touches sets the system show_touches setting to 1 while recording runs.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches", 0));
        Object recorder = field(controller.get(), "screenRecorder");
        // Audio source 0 leaves the recorder without an audio format.
        assertNull(field(recorder, "audioFormat"));
        // Landscape swaps the 540-wide preset.
        Object format = field(recorder, "videoFormat");
        // Resolution level 2 in landscape (orientation 2) records 540 high at 3 Mbit/s.
        assertEquals(540, field(format, "height"));
        assertEquals(3000000, field(format, "bitrate"));
        assertTrue(FloatWindow.getInstance(app).isCameraViewAdded());

        // The camera app coming to the top removes the camera bubble.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.oppo.camera", "com.oppo.camera.Camera");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // The app-change broadcast names the previous and next packages; with the camera package
        // as both the top task and the next app, the bubble must be removed.
        app.sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE")
                .putExtra("pre_app_pkgname", "com.android.launcher").putExtra("next_app_pkgname", "com.oppo.camera"));
        idle(10);
        assertFalse(FloatWindow.getInstance(app).isCameraViewAdded());

        app.sendBroadcast(new Intent(STOP));
        awaitStop(controller);
        // Stopping restores show_touches to 0 and clears the local point flag, while the user's
        // record-touches option stays on.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", 1));
        assertFalse(settings.isLocalPointFlag());
        assertTrue(settings.isRecordTouches());
    }
}
