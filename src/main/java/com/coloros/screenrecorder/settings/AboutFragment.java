package com.coloros.screenrecorder.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

/**
 * The about page: the app's name, and its version as the summary of the version row.
 */
public class AboutFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.about_preference, rootKey);
        Context context = requireContext();
        Preference versionPref = findPreference("about_version");
        try {
            versionPref.setSummary(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("about: no package info " + e);
        }
    }
}
