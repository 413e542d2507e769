/*
 * Checks the settings-search provider and the recovery service from the host's side. query
 * registers the provider and asks it for one search path through the content resolver, just as
 * settings search does; settingsValues reads every recorder setting into one ordered list. The
 * tests assert that the provider returns a single settings row and nothing on its other paths, and
 * that binding the recovery service returns every setting to the value it had at the start of the
 * test.
 */
package com.coloros.screenrecorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static android.provider.SearchIndexablesContract.*;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.RecorderRecoverySettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The settings search provider queried as settings search does, and the recovery service called as its host does.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndRecoveryTest {
    /**
     * Must match the provider's authority in the manifest, or the resolver finds no provider for
     * the URI and query returns null.
     */
    static final String AUTHORITY = "com.coloros.screenrecorder.indexables";

    /** Installs the provider with the manifest's info and queries one of its search paths through the resolver. */
    static Cursor query(String path) {
        // Each call builds and creates a new provider instance, so repeated queries never share
        // state inside the provider.
        Robolectric.buildContentProvider(RecorderSearchIndexablesProvider.class).create();
        // A null projection, selection and sort order leave the columns and rows entirely to the
        // provider.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/" + path), null, null, null, null);
    }

    /** Every recorder setting, as the store reads it. */
    static List<Object> settingsValues(Context context) {
        // Fixed order: touches, camera, audio source, resolution, orientation, custom resolution,
        // custom bit rate, frame rate, encoding. Orientation is the only value read from
        // AppSettings rather than RecorderSettings.
        RecorderSettings s = RecorderSettings.getInstance(context);
        return Arrays.asList(s.isShowTouchPoints(context), s.isCameraEnabled(), s.getAudioSource(),
                s.getResolutionLevel(), AppSettings.getInstance(context).getOrientation(),
                s.getCustomResolutionLevel(), s.getCustomBitRateLevel(), s.getFrameRate(), s.getVideoEncoding());
    }

    @Test
    public void providerGivesTheSettingsRowOnly() {
        // The XML-resource path must give exactly one row, pointing at the settings XML and
        // launching OppoRecorderSettings with MAIN in this package.
        try (Cursor row = query(INDEXABLES_XML_RES_PATH)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(R.xml.oppo_recorder_settings, row.getInt(COLUMN_INDEX_XML_RES_RESID));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                    row.getString(COLUMN_INDEX_XML_RES_CLASS_NAME));
            assertEquals(R.drawable.ic_launcher, row.getInt(COLUMN_INDEX_XML_RES_ICON_RESID));
            assertEquals("android.intent.action.MAIN", row.getString(COLUMN_INDEX_XML_RES_INTENT_ACTION));
            assertEquals("com.coloros.screenrecorder", row.getString(COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE));
            assertEquals(OppoRecorderSettings.class.getName(), row.getString(COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS));
        }
        // Both cursors are closed by try-with-resources even when an assertion fails.
        try (Cursor raw = query(INDEXABLES_RAW_PATH); Cursor keys = query(NON_INDEXABLES_KEYS_PATH)) {
            assertEquals(0, raw.getCount());
            assertEquals(0, keys.getCount());
        }
    }

    @Test
    public void recoveryHostBindRestoresEveryDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // The values at the start of the test stand as the defaults the recovery must bring back.
        List<Object> defaults = settingsValues(app);
        RecorderSettings s = RecorderSettings.getInstance(app);
        s.setShowTouchPoints(false);
        s.setCameraEnabled(true);
        s.setAudioSource(2);
        s.setResolutionLevel(0);
        AppSettings.getInstance(app).setOrientation(2);
        s.setCustomResolutionLevel(0);
        s.setCustomBitRateLevel(0);
        s.setFrameRate(60);
        s.setVideoEncoding(1);
        List<Object> changed = settingsValues(app);
        // Every setting must differ from its starting value, so the final equality proves that
        // each one was restored and none was simply left untouched.
        for (int i = 0; i < defaults.size(); i++) {
            assertNotEquals(defaults.get(i), changed.get(i));
        }
        // The host binds to the service; binding is its call to recover.
        Robolectric.buildService(RecorderRecoverySettingsService.class).create().bind();
        // Compares the whole ordered list, so a value restored into the wrong setting also fails.
        assertEquals(defaults, settingsValues(app));
    }
}
