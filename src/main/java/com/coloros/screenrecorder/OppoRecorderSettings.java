/*
 * Recorder settings screen with three preferences: audio, video resolution and touch display. Each
 * change is reported to OppoStatistics, and a resolution change also refreshes the preference's
 * status text. While RecorderService runs, all three are disabled. onCreate checks the running
 * services once, and a local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, toggles them on later start and stop actions. A footer under the list shows three
 * description texts.
 */
package com.coloros.screenrecorder;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvofen.preference.ColorActivityDialogPreference;
import com.calvofen.util.NavigateUtils;
import com.coloros.screenrecorder.log.AppLog;
import com.oppo.statistics.OppoStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OppoRecorderSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Used only as the log prefix in isServiceRunning.
     */
    private static final String TAG = "OppoRecorderSettings";

    /**
     * Event names passed to OppoStatistics.onEvent; the *_KEY constants below are the map keys
     * each event carries its value under.
     */
    private static final String RECORDER_RESOLUTION_STATISTIC = "recorder_resolution_level";
    private static final String RECORDER_AUDIO_STATISTIC = "recorder_enable_audio";
    private static final String RECORDER_TOUCHES_STATISTIC = "recorder_enable_touches";
    private static final String KEY_AUDIO_PERFORMANCE = "recorder_enable_audio_key";
    private static final String KEY_TOUCHES_PERFORMANCE = "recorder_enable_touches_key";
    private static final String KEY_RESOLUTION_PERFORMANCE = "recorder_resolution_level_key";
    private static final String ENTRANCE_PERFORMANCE = "recorder_settings_in";

    private ActionBar actionBar;
    private SwitchPreference audioPreference;
    private ColorActivityDialogPreference resolutionPreference;
    private SwitchPreference touchesPreference;

    private ListView listView = null;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Disables the three preferences on the START action and re-enables them on STOP; any other
     * action is ignored. It relies on all three preferences having been found in onCreate, since
     * it does not null-check them.
     */
    private BroadcastReceiver recorderStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.coloros.screenrecorder.ACTION_RECORDER_START".equals(action)) {
                audioPreference.setEnabled(false);
                resolutionPreference.setEnabled(false);
                touchesPreference.setEnabled(false);
            } else if ("com.coloros.screenrecorder.ACTION_RECORDER_STOP".equals(action)) {
                audioPreference.setEnabled(true);
                resolutionPreference.setEnabled(true);
                touchesPreference.setEnabled(true);
            }
        }
    };

    /**
     * Dispatches on the preference key, which must match the keys looked up in onCreate. It always
     * returns true, so every new value is accepted and stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("recorder_video_resolution_settings_key".equals(key)) {
            String resolutionValue = (String) newValue;
            // findIndexOfValue gives -1 for a value outside the entry values; then neither the
            // status text nor the event changes. Example: a value equal to the second entry value
            // gives index 1, so the status text becomes entries[1] and the event map is
            // {recorder_resolution_level_key: "1"}.
            int index = resolutionPreference.findIndexOfValue(resolutionValue);
            if (-1 != index) {
                CharSequence[] entries = resolutionPreference.getEntries();
                resolutionPreference.setStatusText(entries[index]);
                AppLog.debug("RecorderStatisticHelper" + ": " +
                        "statistic resolution level = " + index);
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(KEY_RESOLUTION_PERFORMANCE, String.valueOf(index));
                OppoStatistics.onEvent(this, "2015201", RECORDER_RESOLUTION_STATISTIC, hashMap);
            }
        } else if ("record_sound_settings_key_new".equals(key)) {
            // Switch preferences pass a Boolean, which is sent as "1" for on and "0" for off.
            boolean value = (Boolean) newValue;
            AppLog.debug("RecorderStatisticHelper" + ": " +
                    "statistic audio enable = " + value);
            Map<String, String> hashMap = new HashMap<String, String>();
            if (value) {
                hashMap.put(KEY_AUDIO_PERFORMANCE, "1");
            } else {
                hashMap.put(KEY_AUDIO_PERFORMANCE, "0");
            }
            OppoStatistics.onEvent(this, "2015201", RECORDER_AUDIO_STATISTIC, hashMap);
        } else if ("recorder_display_pointer_settings_key".equals(key)) {
            boolean value = (Boolean) newValue;
            AppLog.debug("RecorderStatisticHelper" + ": " +
                    "statistic touches enable = " + value);
            Map<String, String> hashMap = new HashMap<String, String>();
            if (value) {
                hashMap.put(KEY_TOUCHES_PERFORMANCE, "1");
            } else {
                hashMap.put(KEY_TOUCHES_PERFORMANCE, "0");
            }
            OppoStatistics.onEvent(this, "2015201", RECORDER_TOUCHES_STATISTIC, hashMap);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate. The content is laid out behind the status
        // bar, which keeps its own background.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // ORs the light-status-bar flag onto the flags just set, so the fullscreen and stable
        // layout flags are kept.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        if (actionBar != null) {
            // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
            // finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
            final Intent intent = getIntent();
            NavigateUtils.setNavigateTitle(this, intent);
        }
        // Preferences must be inflated before findPreference can return them. A listener is
        // attached only to those actually found.
        addPreferencesFromResource(R.xml.oppo_recorder_settings);
        audioPreference = (SwitchPreference) findPreference("record_sound_settings_key_new");
        if (audioPreference != null) {
            audioPreference.setOnPreferenceChangeListener(this);
        }
        resolutionPreference = (ColorActivityDialogPreference) findPreference("recorder_video_resolution_settings_key");
        if (resolutionPreference != null) {
            resolutionPreference.setOnPreferenceChangeListener(this);
        }
        touchesPreference = (SwitchPreference) findPreference("recorder_display_pointer_settings_key");
        if (touchesPreference != null) {
            touchesPreference.setOnPreferenceChangeListener(this);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        listView = getListView();
        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // The footer is added with isSelectable false, so tapping it does nothing. Its three
            // summary TextViews are then filled through the list view's lookup.
            listView.addFooterView(inflater.inflate(R.layout.recorder_description, null),
                    null, false);
            ((TextView) listView.findViewById(R.id.summary_1))
                    .setText(getResources().getString(R.string.recorder_manual_detail_1));
            ((TextView) listView.findViewById(R.id.summary_2))
                    .setText(getResources().getString(R.string.recorder_manual_detail_2));
            ((TextView) listView.findViewById(R.id.summary_3))
                    .setText(getResources().getString(R.string.recorder_manual_detail_3));
        }
        // The receiver only reports later transitions, so a recording already in progress when the
        // screen opens is detected here.
        if (isServiceRunning(this, "com.coloros.screenrecorder.RecorderService")) {
            audioPreference.setEnabled(false);
            resolutionPreference.setEnabled(false);
            touchesPreference.setEnabled(false);
        }

        // Registered for the activity's whole lifetime, not just while resumed, so state changes
        // that arrive while paused are still applied.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter recorderStateFilter = new IntentFilter();
        recorderStateFilter.addAction("com.coloros.screenrecorder.ACTION_RECORDER_START");
        recorderStateFilter.addAction("com.coloros.screenrecorder.ACTION_RECORDER_STOP");
        localBroadcastManager.registerReceiver(recorderStateReceiver, recorderStateFilter);

        AppLog.debug("RecorderStatisticHelper" + ": " +
                "statistic settings in ");
        // The entrance event is sent once per onCreate and carries no parameter map.
        OppoStatistics.onEvent(this, "2015201", ENTRANCE_PERFORMANCE, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; without it the receiver would keep a reference to
        // the destroyed activity.
        localBroadcastManager.unregisterReceiver(recorderStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getEntry returns the label for the currently stored value, so a value changed while away
        // shows correctly on return.
        resolutionPreference.setStatusText(resolutionPreference.getEntry());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the superclass result is still returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans every running service (the limit is Integer.MAX_VALUE) for an exact class-name match.
     * It returns false when the ActivityManager or the list is null or empty, and logs only when
     * the list is non-empty.
     */
    private static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList != null) {
                int count = serviceList.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (serviceList.get(i).service.getClassName().equals(className)) {
                            isRunning = true;
                            break;
                        }
                    }
                    AppLog.debug(TAG + ": " +
                            "isServiceRunning : " + isRunning);
                    return isRunning;
                }
            }
        }
        return isRunning;
    }
}
