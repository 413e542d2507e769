/*
 * Runs the recorder settings screen: it inflates the preference list, fills each entry's status
 * from AppSettings in onResume, and writes switch changes back through AppSettings after checking
 * the write-settings permission. The resolution, orientation and audio source entries open
 * separate chooser activities, and new values show on return because onResume rereads the store. A
 * receiver registered in onCreate and unregistered in onDestroy disables all five options while
 * recording runs and re-enables them when it stops, in line with the check made at creation. A
 * footer text carries a clickable span that opens the statement screen.
 */
package com.coloros.screenrecorder.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ColorSwitchPreference;
import android.preference.Preference;
import android.provider.OppoSettingsSearchUtils;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.calvofen.support.preference.ColorJumpPreference;
import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.RecorderDialogManager;
import com.coloros.screenrecorder.device.RecorderServiceChecker;
import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.settings.choose.AudioSourceSettingActivity;
import com.coloros.screenrecorder.settings.choose.OrientationSettingActivity;
import com.coloros.screenrecorder.settings.choose.ResolutionSettingActivity;
import com.oppo.statistics.OppoStatistics;

import java.util.HashMap;
import java.util.Map;

public class OppoRecorderSettings extends SettingBaseActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set after the first onResume, so the search highlight runs once per activity instance and
     * not on every return from a chooser.
     */
    private boolean searchHighlighted;

    private ColorJumpPreference resolutionPref;
    private ColorJumpPreference orientationPref;
    private ColorJumpPreference audioSourcePref;
    private ColorSwitchPreference showTouchesPref;
    private ColorSwitchPreference enableCameraPref;

    /**
     * Shared singleton from AppSettings.getInstance, and every read and write goes through it.
     */
    private AppSettings settingsStore;

    private BroadcastReceiver stateReceiver = new RecorderStateReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This call replaces the flags set by the base class, and the next call ORs the light
        // status bar flag onto that result, so the order matters.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        settingsStore = AppSettings.getInstance(getApplicationContext());

        addPreferencesFromResource(R.xml.oppo_recorder_settings);
        resolutionPref = (ColorJumpPreference) findPreference("pref_key_resolution");
        orientationPref = (ColorJumpPreference) findPreference("pref_key_orientation");
        audioSourcePref = (ColorJumpPreference) findPreference("pref_key_audio_source");
        showTouchesPref = (ColorSwitchPreference) findPreference("pref_key_show_touches");
        enableCameraPref = (ColorSwitchPreference) findPreference("pref_key_enable_camera");

        enableCameraPref.setSummary(getString(R.string.sync_record_front_camera));

        resolutionPref.setOnPreferenceClickListener(this);
        orientationPref.setOnPreferenceClickListener(this);
        audioSourcePref.setOnPreferenceClickListener(this);

        enableCameraPref.setOnPreferenceChangeListener(this);
        showTouchesPref.setOnPreferenceChangeListener(this);

        // The footer may be absent from the resource, hence the null check.
        ClickblePreference footerPref = (ClickblePreference) findPreference("recorder_footer_summary");

        if (footerPref != null) {
            String tipString = getString(R.string.recorder_manual) + "\n";
            tipString += getString(R.string.summary_tip_1);
            tipString += "\n";
            tipString += getString(R.string.summary_tip_2);
            String fullString = tipString + getString(R.string.instruction_and_attention);
            SpannableString summary = new SpannableString(fullString);
            // The link covers the appended instruction text except its last character: if
            // tipString is 40 characters and fullString 52, the span runs from 40 to 51, so
            // character 51 stays plain.
            summary.setSpan(new StatementLinkSpan(), tipString.length(),
                    fullString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            footerPref.setSummary(summary);
        }

        // A recording that is already running when the screen opens sends no start broadcast to
        // this receiver, so the options are disabled here directly.
        if (RecorderServiceChecker.isRecorderServiceRunning(this)) {
            resolutionPref.setEnabled(false);
            orientationPref.setEnabled(false);
            audioSourcePref.setEnabled(false);
            showTouchesPref.setEnabled(false);
            enableCameraPref.setEnabled(false);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.coloros.screenrecorder.ACTION_RECORDER_START");
        intentFilter.addAction("com.coloros.screenrecorder.ACTION_RECORDER_STOP");
        registerReceiver(stateReceiver, intentFilter);

        AppLog.debug("statistic settings in ");
        // Logs the entry event under the same statistics id that onPreferenceChange uses.
        OppoStatistics.onEvent(this, "2015201", "recorder_settings_in", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!searchHighlighted) {
            // Any Throwable, including a linkage error, is printed and swallowed so the screen
            // still shows. The flag is set even when highlighting failed.
            try {
                OppoSettingsSearchUtils.highlightPreference(getPreferenceScreen(),
                        getListView(), getIntent().getExtras());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            searchHighlighted = true;
        }

        int resolutionLevel = settingsStore.getResolutionLevel();
        // getArrayItem yields null for a level past the array end, which clears the status text.
        String resolutionString = getArrayItem(R.array.recorder_video_resolution_names, resolutionLevel);
        resolutionPref.setStatusText(resolutionString);

        int videoOrientation = settingsStore.getOrientation();
        String orientation = getArrayItem(R.array.video_orientation_array, videoOrientation);
        orientationPref.setStatusText(orientation);

        int audioSource = settingsStore.getAudioSource();
        // On devices without internal audio recording the name list is shorter, so the stored
        // index is read against that shorter list. An index past its end shows no text.
        String[] audioSourceNames = AppSettings.getAudioSourceNames(OppoRecorderSettings.this);
        String audioSourceName = audioSource <= (audioSourceNames.length - 1) ? audioSourceNames[audioSource] : null;
        audioSourcePref.setStatusText(audioSourceName);

        boolean enableTouches = settingsStore.isRecordTouches();
        showTouchesPref.setChecked(enableTouches);

        boolean enableCamera = settingsStore.isEnableCamera();
        enableCameraPref.setChecked(enableCamera);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is dropped before the activity
        // goes away.
        unregisterReceiver(stateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Home finishes the screen, but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both switches write to Settings.System, which needs the write-settings grant. Returning
        // false rejects the change, so the switch keeps its old state while the guide dialog is
        // shown.
        if (!Settings.System.canWrite(this)) {
            RecorderDialogManager.getInstance().showWriteSettingsGuideDialog(this);
            return false;
        }

        String key = preference.getKey();
        if ("pref_key_show_touches".equals(key)) {
            boolean enable = (boolean) newValue;
            AppLog.debug("statistic touches enable = " + enable);
            // The statistics parameter is "1" when switched on and "0" when off, and the event is
            // sent before the value is stored.
            Map<String, String> paramsMap = new HashMap<String, String>();
            if (enable) {
                paramsMap.put("recorder_enable_touches_key", "1");
            } else {
                paramsMap.put("recorder_enable_touches_key", "0");
            }
            OppoStatistics.onEvent(this, "2015201", "recorder_enable_touches", paramsMap);

            settingsStore.setRecordTouches(enable);
        } else if ("pref_key_enable_camera".equals(key)) {
            boolean enable = (boolean) newValue;
            AppLog.debug("statistic camera enable = " + enable);
            Map<String, String> paramsMap = new HashMap<String, String>();
            if (enable) {
                paramsMap.put("recorder_enable_camera_key", "1");
            } else {
                paramsMap.put("recorder_enable_camera_key", "0");
            }
            OppoStatistics.onEvent(this, "2015201", "recorder_enable_camera", paramsMap);

            settingsStore.setEnableCamera(enable);
        }
        // True lets the switch show the new value; keys other than the two switches are accepted
        // without storing anything.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Intent intent = new Intent();
        switch (key) {
            case "pref_key_resolution":
                intent.setClass(this, ResolutionSettingActivity.class);
                break;
            case "pref_key_orientation":
                intent.setClass(this, OrientationSettingActivity.class);
                break;
            case "pref_key_audio_source":
                intent.setClass(this, AudioSourceSettingActivity.class);
                break;
            default:
                break;
        }

        startActivity(intent);
        return false;
    }

    /**
     * Returns the entry at position, or null when position is past the last entry.
     */
    private String getArrayItem(int id, int position) {
        String[] items = getResources().getStringArray(id);
        return position <= (items.length - 1) ? items[position] : null;
    }

    /**
     * Inner class so it can reach the preference fields directly; other actions are ignored.
     */
    private final class RecorderStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.coloros.screenrecorder.ACTION_RECORDER_START".equals(action)) {
                resolutionPref.setEnabled(false);
                orientationPref.setEnabled(false);
                audioSourcePref.setEnabled(false);
                showTouchesPref.setEnabled(false);
                enableCameraPref.setEnabled(false);
            } else if ("com.coloros.screenrecorder.ACTION_RECORDER_STOP".equals(action)) {
                resolutionPref.setEnabled(true);
                orientationPref.setEnabled(true);
                audioSourcePref.setEnabled(true);
                showTouchesPref.setEnabled(true);
                enableCameraPref.setEnabled(true);
            }
        }
    }

    private final class StatementLinkSpan extends ClickableSpan {

        @Override
        public final void onClick(View view) {
            startActivity(new Intent(OppoRecorderSettings.this, RecorderStatemenActivity.class));
        }

        @Override
        public final void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            // The link is drawn without an underline, in the app's clickable-text colour.
            tp.setUnderlineText(false);
            tp.setColor(getColor(R.color.span_click_text_color));
        }
    }
}
