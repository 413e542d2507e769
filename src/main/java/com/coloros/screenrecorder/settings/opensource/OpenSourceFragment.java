/*
 * Fills the preference screen from the open_source_preference resource. rootKey is passed on, so a
 * non-null key shows only that subtree.
 */
package com.coloros.screenrecorder.settings.opensource;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.coloros.screenrecorder.R;

/**
 * Shows the open source notice through the RecordOpenSourcePreference that the xml declares.
 */
public class OpenSourceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.open_source_preference, rootKey);
    }
}
