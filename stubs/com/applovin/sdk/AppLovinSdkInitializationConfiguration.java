// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

public final class AppLovinSdkInitializationConfiguration {
    private AppLovinSdkInitializationConfiguration() {
    }

    /** The stand-in reaches no server, so it needs neither the key nor the provider. */
    public static Builder builder(String sdkKey) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
