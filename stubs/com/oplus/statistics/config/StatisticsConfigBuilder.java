/* Stand-in for the statistics SDK's config builder; the config only names the app. */
package com.oplus.statistics.config;

public class StatisticsConfigBuilder {
    private String packageName;
    private String versionName;

    /**
     * The app a statistics session reports for.
     */
    public static final class Config {
        public final String packageName;
        public final String versionName;

        Config(String packageName, String versionName) {
            this.packageName = packageName;
            this.versionName = versionName;
        }
    }

    public StatisticsConfigBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public StatisticsConfigBuilder setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public Config build() {
        return new Config(packageName, versionName);
    }
}
