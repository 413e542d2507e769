/*
 * Opens the recorder's settings screens with Robolectric, as the system would, and checks their
 * texts, their links and what each tap writes to AppSettings. Shared helpers tap list rows by
 * identity, drag the list without a fling, read summaries and toolbar titles, pop the next started
 * activity and send broadcasts; every helper that triggers posted work idles the main looper
 * afterwards so assertions see settled state. Tests prepare the store, the device-feature flag,
 * the running-service list or the write-settings app-op before building an activity, because the
 * screens read these when they are created.
 */
package com.coloros.screenrecorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.settings.choose.AudioSourceSettingActivity;
import com.coloros.screenrecorder.settings.choose.OrientationSettingActivity;
import com.coloros.screenrecorder.settings.choose.ResolutionSettingActivity;
import com.coloros.screenrecorder.settings.opensource.RecordOpenSourceActivity;
import com.oppo.statistics.OppoStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The settings screens, opened as the system opens them, and the rules their texts and stores rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Package of the app; used for the launch intent, the fake RecorderService name, the app-op
     * entry and the expected data URI of the write-settings page.
     */
    static final String PKG = "com.coloros.screenrecorder";
    /**
     * Rows that lock while the recorder runs; assertEnabled checks each of them.
     */
    private static final String[] KEYS = {"pref_key_resolution", "pref_key_orientation", "pref_key_audio_source",
            "pref_key_show_touches", "pref_key_enable_camera"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the screens read and write; tests set it before opening a screen and read it back
     * after a tap.
     */
    private final AppSettings store = AppSettings.getInstance(app);

    /** The main settings screen opened with the intent the search row describes. */
    static OppoRecorderSettings openSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(PKG, OppoRecorderSettings.class.getName());
        // setup runs create, start and resume, so summaries and the enabled state are final when
        // this returns.
        return Robolectric.buildActivity(OppoRecorderSettings.class, intent).setup().get();
    }

    /** Taps a row of the preference list as the user does. */
    static void tap(PreferenceActivity activity, Preference pref) {
        // Matches the row by identity, so the click reaches the exact preference object; a row
        // that is not in the adapter fails the test instead of being skipped.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                // The list's item-click path is what PreferenceActivity routes to the preference;
                // no view is passed, and the position is used as the id.
                activity.getListView().performItemClick(null, i, i);
                // Click handlers may post work to the main thread, such as finishing or starting
                // an activity, so the looper is drained before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + pref);
    }

    /** The option rows of a single-choice screen, in list order. */
    private static List<TwoStatePreference> options(PreferenceActivity activity) {
        // Keeps only the two-state rows, which drops headers and plain rows, so index 0 is the
        // first choice on the screen.
        List<TwoStatePreference> rows = new ArrayList<>();
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TwoStatePreference) {
                rows.add((TwoStatePreference) adapter.getItem(i));
            }
        }
        return rows;
    }

    private static String summary(PreferenceActivity activity, String key) {
        // findPreference returns null for an unknown key, so a wrong key fails here with a
        // NullPointerException.
        CharSequence s = activity.findPreference(key).getSummary();
        return s == null ? null : s.toString();
    }

    /** Drags the list by dy pixels with a finger that stops before it lifts, so nothing flings. */
    private static void drag(ListView list, int dy) {
        // All events share one down time t. Ten moves each go dy/10, 10 ms apart; for dy = -200
        // the finger moves up 20 px per step, ending 200 px above the centre after 100 ms.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // A last move at the same position almost a second later leaves the velocity tracker near
        // zero, so the up event starts no fling and the list stops where it was dragged.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs the scroll-change callbacks, so the app bar's elevation can be read right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(PreferenceActivity activity) {
        // The title comes from the activity's own Toolbar, not the window title, so a screen that
        // sets only the window title fails here.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private String startedClass() {
        // Pops the next queued start, so each call returns a different activity; null means
        // nothing was started since the last call.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void assertEnabled(PreferenceActivity activity, boolean enabled) {
        for (String key : KEYS) {
            // The key is the assertion message, so a failure names the row that did not follow the
            // lock.
            assertEquals(key, enabled, activity.findPreference(key).isEnabled());
        }
    }

    private void broadcast(String action) {
        // Idles the looper after sending, so the registered receiver has run before the caller
        // asserts.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsStoresLocksAndLinks() {
        // Each value was picked to map to one row of its list; these stored values show as 1080p,
        // Landscape and Microphone below, with touches off.
        store.setResolutionLevel(0);
        store.setOrientation(2);
        store.setAudioSource(1);
        store.setRecordTouches(false);
        // A running RecorderService makes the screen open locked.
        ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
        recorder.service = new ComponentName(PKG, PKG + ".RecorderService");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(recorder));
        OppoRecorderSettings screen = openSettings();
        // Rows dragged under the app bar bring its divider; dragged back to the top, it goes.
        View bar = screen.findViewById(R.id.abl);
        // At the top of the list the app bar has no elevation; dragging 200 px up puts rows under
        // it, and dragging 400 px down goes past the top and clears it again.
        assertEquals(0f, bar.getElevation(), 0f);
        drag(screen.getListView(), -200);
        assertTrue(bar.getElevation() > 0f);
        drag(screen.getListView(), 400);
        assertEquals(0f, bar.getElevation(), 0f);

        assertEquals("1080p", summary(screen, "pref_key_resolution"));
        assertEquals("Landscape", summary(screen, "pref_key_orientation"));
        assertEquals("Microphone", summary(screen, "pref_key_audio_source"));
        TwoStatePreference touches = (TwoStatePreference) screen.findPreference("pref_key_show_touches");
        TwoStatePreference camera = (TwoStatePreference) screen.findPreference("pref_key_enable_camera");
        assertFalse(touches.isChecked());
        assertFalse(camera.isChecked());

        // Opened while the recorder runs: locked, and a tap opens nothing; the recorder's STOP unlocks.
        assertEnabled(screen, false);
        // While locked, a tap starts no activity.
        tap(screen, screen.findPreference("pref_key_resolution"));
        assertNull(startedClass());
        broadcast("com.coloros.screenrecorder.ACTION_RECORDER_STOP");
        assertEnabled(screen, true);

        // startedClass pops one start per call, so each tap is checked against the activity it
        // started by itself.
        tap(screen, screen.findPreference("pref_key_resolution"));
        assertEquals(ResolutionSettingActivity.class.getName(), startedClass());
        tap(screen, screen.findPreference("pref_key_orientation"));
        assertEquals(OrientationSettingActivity.class.getName(), startedClass());
        tap(screen, screen.findPreference("pref_key_audio_source"));
        assertEquals(AudioSourceSettingActivity.class.getName(), startedClass());

        // Both switches start off, so one tap each must turn them on both on screen and in the
        // store.
        tap(screen, touches);
        tap(screen, camera);
        assertTrue(touches.isChecked() && store.isRecordTouches());
        assertTrue(camera.isChecked() && store.isEnableCamera());

        // The recorder's START broadcast locks the rows again on a screen that is already open.
        broadcast("com.coloros.screenrecorder.ACTION_RECORDER_START");
        assertEnabled(screen, false);

        Spanned footer = (Spanned) screen.findPreference("recorder_footer_summary").getSummary();
        ClickableSpan[] links = footer.getSpans(0, footer.length(), ClickableSpan.class);
        // The footer must hold exactly one link, and its text, trimmed of spaces, must be the
        // instructions label.
        assertEquals(1, links.length);
        assertEquals("Instructions and notes",
                footer.subSequence(footer.getSpanStart(links[0]), footer.getSpanEnd(links[0])).toString().trim());
        // The span ignores which view it gets, as far as this test shows; the list view simply
        // stands in as the clicked widget.
        links[0].onClick(screen.getListView());
        assertEquals(RecorderStatemenActivity.class.getName(), startedClass());
    }

    @Test
    public void chooseScreensCheckStoredChoiceAndStorePick() {
        // Stored resolution 2 must check the third row only; stored orientation 1 must check the
        // second.
        store.setResolutionLevel(2);
        store.setOrientation(1);
        ResolutionSettingActivity resolution = Robolectric.buildActivity(ResolutionSettingActivity.class).setup().get();
        assertEquals("Resolution", title(resolution));
        List<TwoStatePreference> rows = options(resolution);
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(rows.get(0).isChecked(), rows.get(1).isChecked(), rows.get(2).isChecked()));
        assertEquals("1920 x 1080", rows.get(0).getSummary().toString());
        // Picking a new row both stores its index and finishes the screen.
        tap(resolution, rows.get(0));
        assertEquals(0, store.getResolutionLevel());
        assertTrue(resolution.isFinishing());

        OrientationSettingActivity orientation = Robolectric.buildActivity(OrientationSettingActivity.class).setup().get();
        assertEquals("Orientation", title(orientation));
        rows = options(orientation);
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).isChecked());
        tap(orientation, rows.get(2));
        assertEquals(2, store.getOrientation());
        assertTrue(orientation.isFinishing());

        // Picking the stored choice again stores nothing and still closes.
        AudioSourceSettingActivity audio = Robolectric.buildActivity(AudioSourceSettingActivity.class).setup().get();
        assertEquals("Sound source", title(audio));
        rows = options(audio);
        assertEquals(Arrays.asList("None", "Microphone"),
                Arrays.asList(rows.get(0).getTitle().toString(), rows.get(1).getTitle().toString()));
        assertTrue(rows.get(0).isChecked());
        // Events are cleared first, so the empty check below counts only what this tap logs.
        OppoStatistics.clearEvents();
        // Tapping the row already checked still closes the screen but logs no statistics event.
        tap(audio, rows.get(0));
        assertTrue(audio.isFinishing());
        assertTrue(OppoStatistics.getEvents().isEmpty());
    }

    @Test
    public void statementShowsTextAndOpensPrivacyPageOnlyWhenInstalled() {
        // With activity checks on, a start with no matching activity throws instead of being
        // recorded; the link catches that and logs "start privacy activity failed".
        shadowOf(app).checkActivities(true);
        RecorderStatemenActivity plain = Robolectric.buildActivity(RecorderStatemenActivity.class).setup().get();
        TextView head = plain.findViewById(R.id.statement_head);
        assertEquals(app.getString(R.string.instruction_introduction), head.getText().toString());
        // Without the internal-record feature the statement uses the plain introduction and hides
        // its second paragraph.
        assertEquals(View.GONE, plain.findViewById(R.id.statement_content_2).getVisibility());
        TextView tail = plain.findViewById(R.id.statement_tail);
        Spanned text = (Spanned) tail.getText();
        assertTrue(text.toString().startsWith(app.getString(R.string.instruction_explanation)));
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        link.onClick(tail);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "start privacy activity failed".equals(l.msg)));

        // Turning on the feature and registering an activity for the statement-page action lets
        // the link resolve; the DEFAULT category is needed because an implicit start only matches
        // filters that have it.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.multimedia.internal.record", true);
        ComponentName page = new ComponentName("com.example.statement", "com.example.statement.StatementPage");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter("com.coloros.bootreg.activity.statementpage");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);
        RecorderStatemenActivity full = Robolectric.buildActivity(RecorderStatemenActivity.class).setup().get();
        head = full.findViewById(R.id.statement_head);
        assertEquals(app.getString(R.string.instruction_introduction_sys_audio), head.getText().toString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.statement_content_2).getVisibility());
        tail = full.findViewById(R.id.statement_tail);
        text = (Spanned) tail.getText();
        // The link is the first clickable span in the tail text of the screen built with the
        // feature on.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tail);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.coloros.bootreg.activity.statementpage", started.getAction());
        // The page is started with statement_intent_flag set to 2; a missing extra would read as
        // the 0 default and fail.
        assertEquals(2, started.getIntExtra("statement_intent_flag", 0));
    }

    @Test
    public void aboutShowsVersionAndOpenSourceShowsNotice() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutFragment fragment = (AboutFragment) about.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The about page's version row must show the version string.
        assertEquals("12.1.27", fragment.findPreference("about_version").getSummary().toString());

        RecordOpenSourceActivity openSource = Robolectric.buildActivity(RecordOpenSourceActivity.class).setup().get();
        TextView content = openSource.findViewById(R.id.open_source_content);
        // The notice is read on a worker thread and posted back to the main thread.
        for (int i = 0; i < 500 && content.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (InputStream in = app.getResources().openRawResource(R.raw.notice)) {
            // The raw notice is decoded as GBK on both sides, so a different decoding in the
            // activity shows up as a mismatch.
            assertEquals(new String(in.readAllBytes(), "GBK"), content.getText().toString());
        }
    }

    @Test
    public void storedValueOutsideTheListsShowsNoStatus() {
        // Each stored index is one past the last entry of its list, so every lookup misses and the
        // summary stays null instead of showing a wrong label.
        store.setResolutionLevel(3);
        store.setOrientation(3);
        store.setAudioSource(2);
        OppoRecorderSettings screen = openSettings();
        assertNull(summary(screen, "pref_key_resolution"));
        assertNull(summary(screen, "pref_key_orientation"));
        // Index 2 is past the two-name list of a device without internal recording.
        assertNull(summary(screen, "pref_key_audio_source"));
    }

    @Test
    public void audioIndexFollowsInternalRecordFeature() {
        // Without the feature index 1 is the microphone, stored as 1 and reported as the full list's 2.
        store.setAudioSource(1);
        // Stored 1 reads as Microphone on the main screen and checks the second of two rows on the
        // choose screen.
        assertEquals("Microphone", summary(openSettings(), "pref_key_audio_source"));
        AudioSourceSettingActivity audio = Robolectric.buildActivity(AudioSourceSettingActivity.class).setup().get();
        List<TwoStatePreference> rows = options(audio);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).isChecked());
        // Tapping the first row stores 0, the index within the two-row list.
        tap(audio, rows.get(0));
        assertEquals(0, store.getAudioSource());
        store.setAudioSource(0);
        audio = Robolectric.buildActivity(AudioSourceSettingActivity.class).setup().get();
        OppoStatistics.clearEvents();
        // Tapping Microphone stores 1 on the device, yet the statistics event reports 2, its index
        // in the full three-source list.
        tap(audio, options(audio).get(1));
        assertEquals(1, store.getAudioSource());
        assertEquals("recorder_audio_source", OppoStatistics.getEvents().get(0).eventId);
        assertEquals("2", OppoStatistics.getEvents().get(0).data.get("recorder_audio_source_key"));

        // With the feature on, stored 1 now means Device sound: the main summary and the checked
        // row move with it, and the row gains the max-volume note.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.multimedia.internal.record", true);
        assertEquals("Device sound", summary(openSettings(), "pref_key_audio_source"));
        audio = Robolectric.buildActivity(AudioSourceSettingActivity.class).setup().get();
        rows = options(audio);
        assertEquals("Device sound", rows.get(1).getTitle().toString());
        assertEquals(app.getString(R.string.record_with_max_volume), rows.get(1).getSummary().toString());
        assertTrue(rows.get(1).isChecked());
        OppoStatistics.clearEvents();
        // With all three rows present, the stored index and the reported index match: the third
        // row gives 2 for both.
        tap(audio, rows.get(2));
        assertEquals(2, store.getAudioSource());
        assertEquals("2", OppoStatistics.getEvents().get(0).data.get("recorder_audio_source_key"));
    }

    @Test
    public void switchesWithoutWriteSettingsShowGuideAndKeepValue() {
        // Write-settings is denied for this app, so a switch that needs it shows a guide instead
        // of simply toggling.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), PKG, AppOpsManager.MODE_ERRORED);
        OppoRecorderSettings screen = openSettings();
        TwoStatePreference touches = (TwoStatePreference) screen.findPreference("pref_key_show_touches");
        tap(screen, touches);
        // Touches turns on both on screen and in the store even without the permission, and the
        // guide still appears.
        assertTrue(touches.isChecked() && store.isRecordTouches());
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        // The positive button opens the system write-settings page for this package.
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals("package:" + PKG, opened.getDataString());
        // Started in this task, so its result comes back when the user returns.
        assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Camera, unlike touches, neither turns on nor is stored while the permission is missing.
        TwoStatePreference camera = (TwoStatePreference) screen.findPreference("pref_key_enable_camera");
        tap(screen, camera);
        assertFalse(camera.isChecked() || store.isEnableCamera());
        // The negative button of the camera's guide closes the whole settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
