/*
 * Builds a single-choice settings screen: subclasses supply the title, option names, optional
 * summaries, the current index and how to save a choice, and onCreate turns them into checkable
 * rows in one category. onCreate calls loadOptions and loadSummaries before getSelectedIndex, so
 * subclasses must fill options and summaries inside those calls. Tapping a row other than the
 * current one saves it through saveSelection and unchecks the others; every tap then closes the
 * screen.
 */
package com.coloros.screenrecorder.settings.choose;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calvofen.support.preference.ColorMarkPreference;
import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.settings.AppSettings;
import com.coloros.screenrecorder.settings.SettingBaseActivity;

public abstract class BaseSingleChooseActivity extends SettingBaseActivity {

    private PreferenceCategory category;
    /**
     * Assigned in onCreate before any subclass hook runs, so the hooks may read it.
     */
    protected AppSettings settings;
    /**
     * Filled by loadOptions; summaries, filled by loadSummaries, may stay null and is ignored
     * unless it has one entry per option.
     */
    protected String[] options;
    protected String[] summaries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance(getApplicationContext());
        // Lays the content out behind the system bars; the second call ORs the light-status-bar
        // flag into the flags just set instead of replacing them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getTitleBar().setTitle(getScreenTitle());
        addPreferencesFromResource(R.xml.preference_screen);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        assert preferenceScreen != null;
        category = new PreferenceCategory(this);
        category.setLayoutResource(R.layout.oppo_preference_category_layout_without_divider);
        preferenceScreen.addPreference(category);
        loadOptions();
        loadSummaries();
        // Read once; the listeners compare against this captured value, which cannot go stale
        // because every click finishes the activity.
        final int selectedIndex = getSelectedIndex();
        if (options == null || options.length == 0) {
            return;
        }
        for (int i = 0; i < options.length; i++) {

            final ColorMarkPreference optionItem = new ColorMarkPreference(this);
            optionItem.setLayoutResource(R.layout.color_preference);

            optionItem.setTitle(options[i]);
            if (summaries != null && summaries.length == options.length
                    && !TextUtils.isEmpty(summaries[i])) {
                optionItem.setSummary(summaries[i]);
            }

            category.addPreference(optionItem);
            optionItem.setChecked(i == selectedIndex);
            optionItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The category numbers rows in the order they were added, starting at 0, so
                    // the order equals the option index i handed to saveSelection.
                    int clickedIndex = preference.getOrder();
                    if (clickedIndex != selectedIndex) {
                        saveSelection(clickedIndex);
                        // Uncheck every other option in the category
                        int prefCount = category.getPreferenceCount();
                        for (int i = 0; i < prefCount; i++) {
                            Preference pref = category.getPreference(i);
							if (pref == null) {
							    continue;
							}
                            if (!(pref instanceof ColorMarkPreference) || clickedIndex == pref.getOrder()) {
                                continue;
                            }
                            ((ColorMarkPreference) pref).setChecked(false);
                        }
                    }
                    // Closes the screen on every tap, including a tap on the row that was already
                    // selected.
                    finish();
                    return false;
                }

            });
        }
    }

    abstract void saveSelection(int i);

    abstract void loadOptions();

    abstract void loadSummaries();

    abstract String getScreenTitle();

    abstract int getSelectedIndex();
}
