/* Stand-in for the statistics SDK's StatisticsAgent; records through OppoStatistics. */
package com.oppo.statistics;

import android.content.Context;

import java.util.Map;

public final class StatisticsAgent {

    public static void recordEvent(Context context, String appId, String eventId, Map<String, String> data) {
        OppoStatistics.onEvent(context, appId, eventId, data);
    }
}
