// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private final AppLovinTermsAndPrivacyPolicyFlowSettings termsFlowSettings = new AppLovinTermsAndPrivacyPolicyFlowSettings();

    AppLovinSdkSettings() {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    /** No ad plays, so there is no sound to mute. */
    public void setMuted(boolean muted) {
    }
}
