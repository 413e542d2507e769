/*
 * Hosts one settings fragment in a fixed layout. onCreate inflates settings_base_activity, then
 * puts the subclass's fragment into fragment_container under the subclass's tag, so later lookups
 * by that tag find it.
 */
package com.coloros.screenrecorder.settings.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.coloros.screenrecorder.R;

/**
 * A settings page that shows one fragment. Subclasses give the fragment and its tag;
 * createFragment may hand back the one the fragment manager kept across a restart.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_base_activity);
        // This runs on every onCreate, restarts included, so the container always ends up holding
        // whatever createFragment returns this time. commit is asynchronous, so the fragment is
        // attached only after onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, createFragment(), getFragmentTag())
                .commit();
    }

    protected abstract Fragment createFragment();

    protected abstract String getFragmentTag();
}
