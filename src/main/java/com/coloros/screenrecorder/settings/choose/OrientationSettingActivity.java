/*
 * Offers the video orientation choices from a string array as a single-choice list without
 * summaries, storing the picked index in settings and recording it as a statistics event.
 */
package com.coloros.screenrecorder.settings.choose;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;
import com.oppo.statistics.StatisticsAgent;

import java.util.HashMap;
import java.util.Map;

public class OrientationSettingActivity extends BaseSingleChooseActivity {

    @Override
    void loadOptions() {
        options = getResources().getStringArray(R.array.video_orientation_array);
    }

    @Override
    void loadSummaries() {

    }

    @Override
    String getScreenTitle() {
        return getResources().getString(R.string.switch_video_orientation);
    }

    @Override
    int getSelectedIndex() {
        return settings.getOrientation();
    }

    @Override
    void saveSelection(int orientation) {
        // The option index is both the stored orientation and the event value, which is sent as a
        // decimal string.
        settings.setOrientation(orientation);
        AppLog.debug("statistic orientation  = " + orientation);
        Map<String, String> eventData = new HashMap<>();
        eventData.put("recorder_orientation_key", String.valueOf(orientation));
        StatisticsAgent.recordEvent(
                OrientationSettingActivity.this, "2015201", "recorder_orientation", eventData);
    }
}
