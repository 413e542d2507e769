/* Stand-in for the statistics SDK entry point; keeps its config and sends nothing. */
package com.oplus.statistics;

import android.content.Context;

import com.oplus.statistics.config.StatisticsConfigBuilder;

public final class StatisticsSdk {
    private static StatisticsConfigBuilder.Config config;

    public static synchronized void init(Context context, StatisticsConfigBuilder.Config newConfig) {
        config = newConfig;
    }

    /**
     * The config given to init, or null before init.
     */
    public static synchronized StatisticsConfigBuilder.Config getConfig() {
        return config;
    }
}
