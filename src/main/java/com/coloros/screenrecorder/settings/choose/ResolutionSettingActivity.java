/*
 * Offers the video resolution levels from a string array as a single-choice list with summaries,
 * storing the picked index as the resolution level and recording it as a statistics event.
 */
package com.coloros.screenrecorder.settings.choose;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;
import com.oppo.statistics.StatisticsAgent;

import java.util.HashMap;
import java.util.Map;

public class ResolutionSettingActivity extends BaseSingleChooseActivity {

    @Override
    void loadOptions() {
        options = getResources().getStringArray(R.array.recorder_video_resolution_names);
    }

    @Override
    void loadSummaries() {
        // Shown only if this array has as many entries as the names array; otherwise no row gets a
        // summary.
        summaries = getResources().getStringArray(R.array.video_resolution_summary_array);
    }

    @Override
    String getScreenTitle() {
        return getResources().getString(R.string.recorder_video_resolution);
    }

    @Override
    int getSelectedIndex() {
        return settings.getResolutionLevel();
    }

    @Override
    void saveSelection(int resolution) {
        // The option index itself is stored as the level.
        settings.setResolutionLevel(resolution);
        AppLog.debug("statistic resolution level = " + resolution);
        Map<String, String> eventData = new HashMap<>();
        eventData.put("recorder_resolution_level_key", String.valueOf(resolution));
        StatisticsAgent.recordEvent(
                ResolutionSettingActivity.this,
                "2015201",
                "recorder_resolution_level",
                eventData);

    }
}
