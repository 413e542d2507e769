/*
 * Drives ScreenRecorderBackupPlugin and ScreenRecorderRestorePlugin in the call order the backup
 * host uses, with a BRPluginHandler capturing progress and a BREngineConfig pointing the backup or
 * restore root at a temporary folder. Both plugins exchange one XML file at settingsFile under
 * that root: backup writes it from RecorderSettings, and restore reads it back, remapping
 * resolution levels by version_id and filtering frame rate by the display. restoreTags writes that
 * XML by hand so single tags can be tested, and settings are not reset between calls. Results are
 * Bundles read with ProgressHelper keys; here BR_RESULT 1 ends a finished run and 3 a cancelled
 * one.
 */
package com.coloros.screenrecorder.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import com.coloros.screenrecorder.settings.AppSettings;
import com.coloros.screenrecorder.settings.RecorderSettings;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The backup and restore plugins driven the way the phone backup app drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Where both plugins keep the settings under the host's root. */
    static File settingsFile(File root) {
        // The same relative path is used by both plugins, so a backup root can be restored as is.
        return new File(root, "Setting/ScreenRecorder/screenRecorder.xml");
    }

    /**
     * Plays the backup app: onCreate, onPreview, onPrepare, then onBackup or a cancel, then onDestroy.
     * Returns the preview, the last progress reported and the final result.
     */
    static Bundle[] backup(File root, boolean cancel) {
        Context app = RuntimeEnvironment.getApplication();
        ScreenRecorderBackupPlugin plugin = new ScreenRecorderBackupPlugin();
        BRPluginHandler handler = new BRPluginHandler();
        // The backup root is the config's first argument; restore passes its root as the second
        // and null as the first.
        plugin.onCreate(app, handler, new BREngineConfig(root.getPath(), null));
        Bundle preview = plugin.onPreview(new Bundle());
        plugin.onPrepare(new Bundle());
        if (cancel) {
            plugin.onCancel(new Bundle());
        } else {
            plugin.onBackup(new Bundle());
        }
        // getLastProgress is read after onBackup or onCancel, and onDestroy's bundle holds the
        // final result.
        return new Bundle[] {preview, handler.getLastProgress(), plugin.onDestroy(new Bundle())};
    }

    /** Plays the backup app on restore; a cancel comes before onRestore. Returns progress and result. */
    static Bundle[] restore(File root, boolean cancel) {
        Context app = RuntimeEnvironment.getApplication();
        ScreenRecorderRestorePlugin plugin = new ScreenRecorderRestorePlugin();
        BRPluginHandler handler = new BRPluginHandler();
        plugin.onCreate(app, handler, new BREngineConfig(null, root.getPath()));
        plugin.onPreview(new Bundle());
        plugin.onPrepare(new Bundle());
        // onRestore is still called after a cancel, and the cancel is expected to keep it from
        // changing settings.
        if (cancel) {
            plugin.onCancel(new Bundle());
        }
        plugin.onRestore(new Bundle());
        return new Bundle[] {handler.getLastProgress(), plugin.onDestroy(new Bundle())};
    }

    private static RecorderSettings settings() {
        return RecorderSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Restores a hand-written file holding the given tags under screen_recorder/id. */
    private void restoreTags(String tags) throws Exception {
        File root = tmp.newFolder();
        File file = settingsFile(root);
        file.getParentFile().mkdirs();
        // The tags are wrapped in the XML declaration and the screen_recorder/id elements, the
        // shape the restore plugin reads.
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<screen_recorder><id>" + tags + "</id></screen_recorder>").getBytes(StandardCharsets.UTF_8));
        restore(root, false);
    }

    private static void assertLevels(int level, int customResolution, int customBitRate) {
        assertEquals(level, settings().getResolutionLevel());
        assertEquals(customResolution, settings().getCustomResolutionLevel());
        assertEquals(customBitRate, settings().getCustomBitRateLevel());
    }

    @Test
    public void backupWritesSettingsAndReportsProgress() throws Exception {
        // Non-default values, so each written tag shows the setting was really read.
        RecorderSettings s = settings();
        s.setShowTouchPoints(false);
        s.setCameraEnabled(true);
        s.setAudioSource(2);
        s.setResolutionLevel(0);
        s.setFrameRate(30);
        s.setVideoEncoding(1);
        File root = tmp.newFolder();
        Bundle[] out = backup(root, false);

        String xml = new String(Files.readAllBytes(settingsFile(root).toPath()), StandardCharsets.UTF_8);
        // Each tag ends with '<', so the value must match exactly; "frame_rate>30<" would not
        // match 300.
        for (String tag : new String[] {"<version_id>1<", "<recording_settings_record_touches>0<",
                "<recording_settings_enable_camera>1<", "<recording_settings_audio_source>2<",
                "<recording_settings_resolution_level>0<", "<recording_settings_frame_rate>30<",
                "<recording_video_encoding>1<"}) {
            assertTrue(tag, xml.contains(tag));
        }
        // With a preset level such as 0, no custom tags are written.
        assertFalse(xml.contains("custom"));
        // Preview reports one item, and the finished backup reports one completed with result 1.
        assertEquals(1, out[0].getInt(ProgressHelper.MAX_COUNT));
        assertEquals(1, out[1].getInt(ProgressHelper.COMPLETED_COUNT));
        assertEquals(1, out[2].getInt(ProgressHelper.BR_RESULT));
        // A cancelled backup reports result 3.
        assertEquals(3, backup(tmp.newFolder(), true)[2].getInt(ProgressHelper.BR_RESULT));
    }

    /** Backup, change every setting, restore: the store RecorderService reads has the old values again. */
    @Test
    public void roundTripBringsSettingsBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RecorderSettings s = settings();
        s.setShowTouchPoints(false);
        s.setCameraEnabled(true);
        s.setAudioSource(1);
        s.setResolutionLevel(2);
        s.setVideoEncoding(1);
        File preset = tmp.newFolder();
        // The first backup holds preset level 2; the second, made after switching to level 3 with
        // custom levels 2 and 0, holds the custom settings.
        backup(preset, false);
        s.setResolutionLevel(3);
        s.setCustomResolutionLevel(2);
        s.setCustomBitRateLevel(0);
        File custom = tmp.newFolder();
        backup(custom, false);
        // Defaults are restored between backup and restore, so each restored value is seen as a
        // change.
        RecorderSettings.restoreDefaults(app);

        Bundle[] out = restore(preset, false);
        // Restored values are checked through AppSettings, while video encoding is read back
        // through RecorderSettings.
        AppSettings store = AppSettings.getInstance(app);
        assertFalse(store.isRecordTouches());
        assertTrue(store.isEnableCamera());
        assertEquals(1, store.getAudioSource());
        assertEquals(2, store.getResolutionLevel());
        assertEquals(1, s.getVideoEncoding());
        assertEquals(1, out[0].getInt(ProgressHelper.COMPLETED_COUNT));
        assertEquals(1, out[1].getInt(ProgressHelper.BR_RESULT));

        RecorderSettings.restoreDefaults(app);
        restore(custom, false);
        // The custom backup brings back level 3 with custom resolution 2 and custom bit rate 0.
        assertLevels(3, 2, 0);
    }

    /** A backup made with the new resolution scheme (version 2) moves down one level on this device. */
    @Test
    public void restoreRemapsLevelsOfOtherVersion() throws Exception {
        // Version 2 maps level 0 to 1 and level 2 to 1; without a version level 0 stays 0.
        restoreTags("<version_id>2</version_id><recording_settings_resolution_level>0</recording_settings_resolution_level>");
        assertEquals(1, settings().getResolutionLevel());
        restoreTags("<version_id>2</version_id><recording_settings_resolution_level>2</recording_settings_resolution_level>");
        assertEquals(1, settings().getResolutionLevel());
        restoreTags("<recording_settings_resolution_level>0</recording_settings_resolution_level>");
        assertEquals(0, settings().getResolutionLevel());

        String custom = "<recording_settings_custom_resolution_flag>true</recording_settings_custom_resolution_flag>"
                + "<recording_settings_custom_resolution_level>%d</recording_settings_custom_resolution_level>"
                + "<recording_settings_custom_bit_rate_level>%d</recording_settings_custom_bit_rate_level>";
        // Version 2 custom levels (0, 3) become custom resolution 1 and bit rate 4, and (2, 4)
        // become 1 and 2; the flag puts the level at 3.
        restoreTags("<version_id>2</version_id>" + String.format(custom, 0, 3));
        assertLevels(3, 1, 4);
        restoreTags("<version_id>2</version_id>" + String.format(custom, 2, 4));
        assertLevels(3, 1, 2);
        // Without a version only the level changes.
        restoreTags(String.format(custom, 0, 0));
        // The custom values 1 and 2 seen here are the ones left from the previous restore.
        assertLevels(3, 1, 2);
    }

    /** 60 fps is kept where the display reaches 60 Hz and becomes 0 where it does not. */
    @Test
    public void restoreFiltersFrameRate() throws Exception {
        // Robolectric's default display reaches 60 Hz, so 60 fps is kept.
        restoreTags("<recording_settings_frame_rate>60</recording_settings_frame_rate>");
        assertEquals(60, settings().getFrameRate());

        // With 30 Hz as the only mode and refresh rate, a restored 60 fps becomes 0 while 30 is
        // kept.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1080, 1920, 30f));
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(display).setRefreshRate(30f);
        restoreTags("<recording_settings_frame_rate>60</recording_settings_frame_rate>");
        assertEquals(0, settings().getFrameRate());
        restoreTags("<recording_settings_frame_rate>30</recording_settings_frame_rate>");
        assertEquals(30, settings().getFrameRate());
    }

    /** A missing file, a broken one or a cancel still end with progress and a result. */
    @Test
    public void restoreEndsWithResultOnMissingOrBrokenFileOrCancel() throws Exception {
        // An empty folder holds no file, yet the restore still reports one completed and result 1,
        // and the level stays at the default 1.
        Bundle[] out = restore(tmp.newFolder(), false);
        assertEquals(1, out[0].getInt(ProgressHelper.COMPLETED_COUNT));
        assertEquals(1, out[1].getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, settings().getResolutionLevel());

        // Values before the break stay applied; the resolution, applied at the end, is not.
        restoreTags("<recording_settings_record_touches>0</recording_settings_record_touches>"
                + "<recording_settings_resolution_level>2</recording_settings_res");
        assertFalse(settings().isShowTouchPoints(RuntimeEnvironment.getApplication()));
        assertEquals(1, settings().getResolutionLevel());

        // Backup holds level 0; the restore cancelled after setting 2 must report result 3 and
        // leave level 2 in place.
        settings().setResolutionLevel(0);
        File root = tmp.newFolder();
        backup(root, false);
        settings().setResolutionLevel(2);
        assertEquals(3, restore(root, true)[1].getInt(ProgressHelper.BR_RESULT));
        assertEquals(2, settings().getResolutionLevel());
    }
}
