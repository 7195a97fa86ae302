// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static boolean doNotSell;
    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static void setHasUserConsent(boolean value) {
        hasUserConsent = value;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }

    public static boolean hasUserConsent() {
        return hasUserConsent;
    }
}
