// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), not the real SDK: only the
// members the launcher calls.
package io.appmetrica.analytics;

public final class AppMetricaConfig {
    private AppMetricaConfig() {
    }

    /** The stand-in sends nothing, so it needs no API key. */
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig();
        }
    }
}
