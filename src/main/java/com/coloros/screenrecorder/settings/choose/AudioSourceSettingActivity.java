/*
 * Lets the user pick the recording audio source from a single-choice list, supplying names,
 * summaries, title and the current index to the base screen. On selection it stores the index and
 * reports it to statistics.
 */
package com.coloros.screenrecorder.settings.choose;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.StatisticsReporter;
import com.coloros.screenrecorder.settings.AppSettings;

public class AudioSourceSettingActivity extends BaseSingleChooseActivity {

    @Override
    void loadOptions() {
        options = AppSettings.getAudioSourceNames(this);
    }

    @Override
    void loadSummaries() {
        String[] audioSummaries = getResources().getStringArray(R.array.audio_source_array);
        if (!DeviceCapabilities.hasInternalRecordFeature(this)) {
            // Without the internal record feature there are two blank summaries; with it there are
            // three, the second holding a note. The base screen uses them only when their count
            // equals the option count.
            summaries = new String[]{"", ""};
        } else {
            summaries = new String[]{
                    "", getResources().getString(R.string.record_with_max_volume), ""};
        }
    }

    @Override
    String getScreenTitle() {
        return getResources().getString(R.string.switch_audio_source);
    }

    @Override
    int getSelectedIndex() {
        return settings.getAudioSource();
    }

    @Override
    void saveSelection(int order) {
        settings.setAudioSource(order);
        // The reported value is the index itself when the feature exists or the index is 0 or
        // less; otherwise it is one higher, e.g. index 1 is reported as 2.
        if (DeviceCapabilities.hasInternalRecordFeature(this) || order <= 0) {
            StatisticsReporter.reportAudioSource(this, order);
        } else {
            StatisticsReporter.reportAudioSource(this, order + 1);
        }
    }
}
