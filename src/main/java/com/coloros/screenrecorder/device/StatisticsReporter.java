/*
 * Sends recorder usage events to a statistics library: where recording was started, why it stopped
 * and which audio source was used. Each method builds a fresh map with one key and passes it, with
 * a fixed app id string and an event name, to the library's onEvent. The class keeps no state.
 */
package com.coloros.screenrecorder.device;

import android.content.Context;
import android.content.Intent;

import com.coloros.screenrecorder.log.AppLog;
import com.oppo.statistics.OppoStatistics;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsReporter {

    /**
     * A null entrance sends no event. The screen assistant entrance is reported as "2" and any
     * other non-null value as "1".
     */
    public static void reportStartEntrance(final Context context, final String entrance) {
        AppLog.debug("collectRecoderStartEntrance, entrance = " + entrance);
        Map<String, String> datas = new HashMap<String, String>();
        if (entrance != null) {
            if ("SystemUIScreenAssistant".equals(entrance)) {
                datas.put("recorder_entrance_key", "2");
            } else {
                datas.put("recorder_entrance_key", "1");
            }
            OppoStatistics.onEvent(context, "STATISTICS_APP_ID",
                    "recorder_entrance", datas);
        }
    }

    /**
     * Three system broadcast actions map to short names. Any other reason, null included, is
     * stored unchanged, so "user" is sent as "user".
     */
    public static void reportStopReason(final Context context, final String reason) {
        Map<String, String> datas = new HashMap<String, String>();
        AppLog.debug("collectRecorderStopReason, reason = " + reason);
        if (Intent.ACTION_SHUTDOWN.equals(reason)) {
            datas.put("recorder_stop_reason_key", "shutdown");
        } else if (Intent.ACTION_SCREEN_OFF.equals(reason)) {
            datas.put("recorder_stop_reason_key", "screenoff");
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(reason)) {
            datas.put("recorder_stop_reason_key", "storagefull");
        } else {
            datas.put("recorder_stop_reason_key", reason);
        }
        OppoStatistics.onEvent(context, "STATISTICS_APP_ID",
                "recorder_stop_reason", datas);
    }

    public static void reportAudioSource(final Context context, final int audioSource) {
        AppLog.debug("statistic audio source  = " + audioSource);
        Map<String, String> datas = new HashMap<String, String>();
        // The source number is sent as decimal text; for example, 1 becomes "1".
        datas.put("recorder_audio_source_key", String.valueOf(audioSource));
        OppoStatistics.onEvent(context, "STATISTICS_APP_ID",
                "recorder_audio_source", datas);
    }
}
