/*
 * Prints what the settings entry points produce when they are called the way their hosts call
 * them, for a person to read. One run opens the screen a settings-search hit would launch, using
 * the intent fields the search provider's row carries; another dumps every row of the provider's
 * three search paths; another changes settings and then binds the recovery service. All provider
 * and settings access goes through the SearchAndRecoveryTest helpers, so these runs see what that
 * test asserts on.
 */
package com.coloros.screenrecorder.settings;

import static android.provider.SearchIndexablesContract.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;

import com.coloros.screenrecorder.RecorderRecoverySettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts for the settings: the host plays settings search and the recovery host, the app does the rest.
 * Run with mvn -q test -Dtest=LaunchSettings#settings (or #search, #recovery).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSettings {
    /**
     * Labels for SearchAndRecoveryTest.settingsValues, in the same order; print pairs them by
     * index, so a new value there needs a label at the same position here.
     */
    private static final String[] NAMES = {"record touches", "front camera", "audio source", "resolution level",
            "orientation", "custom resolution level", "custom bit rate level", "frame rate", "video encoding"};

    /** Opens the screen a search hit opens: the intent the provider's row describes. */
    @Test
    public void settings() throws Exception {
        Intent intent;
        // Only the first row of the XML-resource path is read; it holds the action, package and
        // class of the screen to open.
        try (Cursor row = SearchAndRecoveryTest.query(INDEXABLES_XML_RES_PATH)) {
            row.moveToFirst();
            intent = new Intent(row.getString(COLUMN_INDEX_XML_RES_INTENT_ACTION)).setClassName(
                    row.getString(COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE),
                    row.getString(COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS));
        }
        // Loads the target class named by the row; asSubclass throws ClassCastException if the row
        // names a class that is not an Activity.
        Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its preference list is
        // filled before the rows are read.
        PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(screenClass, intent).setup().get();
        System.out.println("Opened " + intent);
        ListAdapter rows = screen.getListView().getAdapter();
        // Walks the adapter, so each row prints in the order shown on screen, category headers
        // included.
        for (int i = 0; i < rows.getCount(); i++) {
            Preference p = (Preference) rows.getItem(i);
            // Two-state rows print on or off; other rows print their summary, and a row with none
            // prints "null".
            String status = p instanceof TwoStatePreference
                    ? (((TwoStatePreference) p).isChecked() ? "on" : "off") : String.valueOf(p.getSummary());
            // Falls back to the key for rows that have no title.
            System.out.println((p.getTitle() != null ? p.getTitle() : p.getKey()) + ": " + status);
        }
    }

    /** Queries the provider as settings search does and prints the row it gives. */
    @Test
    public void search() {
        // The XML-resource, raw and non-indexable-keys paths, in the order settings search asks
        // for them; each cursor is closed before the next query.
        for (String path : new String[]{INDEXABLES_XML_RES_PATH, INDEXABLES_RAW_PATH, NON_INDEXABLES_KEYS_PATH}) {
            try (Cursor rows = SearchAndRecoveryTest.query(path)) {
                System.out.println(path + ": " + rows.getCount() + " row(s)");
                // The cursor starts before the first row, so moveToNext reaches every row, and an
                // empty cursor prints only its count line.
                while (rows.moveToNext()) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        System.out.println("  " + rows.getColumnName(c) + " = " + rows.getString(c));
                    }
                }
            }
        }
    }

    /** Changes some settings, then binds the recovery service as the recovery host does. */
    @Test
    public void recovery() {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the store's shared instance, so the changes below are visible to the recovery
        // service.
        RecorderSettings settings = RecorderSettings.getInstance(app);
        settings.setShowTouchPoints(false);
        settings.setCameraEnabled(true);
        settings.setAudioSource(1);
        settings.setResolutionLevel(0);
        settings.setFrameRate(60);
        // Shows the changed values first, so the effect of the bind can be compared line by line.
        print("Before recovery", SearchAndRecoveryTest.settingsValues(app));
        // Binding is the recovery host's only call; create followed by bind is enough to trigger
        // the reset.
        Robolectric.buildService(RecorderRecoverySettingsService.class).create().bind();
        print("After recovery", SearchAndRecoveryTest.settingsValues(app));
    }

    /**
     * Prints one line per entry of NAMES; values must hold at least NAMES.length entries or get
     * throws.
     */
    private static void print(String heading, List<Object> values) {
        System.out.println(heading + ":");
        for (int i = 0; i < NAMES.length; i++) {
            System.out.println("  " + NAMES[i] + " = " + values.get(i));
        }
    }
}
