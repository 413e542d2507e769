/* Stand-in for the statistics SDK's helper a_2; records through OppoStatistics. */
package com.oppo.statistics;

import android.content.Context;

import java.util.Map;

public final class a_2 {

    public static void a(Context context, String appId, String eventId, Map<String, String> data) {
        OppoStatistics.onEvent(context, appId, eventId, data);
    }
}
