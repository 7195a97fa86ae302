// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /** Nothing is collected, so there is nothing to sell. */
    public static void setDoNotSell(boolean value) {
    }

    /** No ad is shown, so the consent changes nothing. */
    public static void setHasUserConsent(boolean value) {
    }
}
