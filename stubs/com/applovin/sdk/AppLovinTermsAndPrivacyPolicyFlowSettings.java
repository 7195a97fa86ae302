// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {
    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    /** The stand-in shows no consent flow, enabled or not. */
    public void setEnabled(boolean enabled) {
    }
}
