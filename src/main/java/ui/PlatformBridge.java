/*
 * Platform services the shared code calls, plus the safe-area padding inherited from
 * DeviceInfoFiller.
 */
package ui;

import app.cards.Platform;

/**
 * Platform services: identity, language, links, rating, e-mail and the ad debugger.
 */
public interface PlatformBridge extends DeviceInfoFiller {
    /**
     * Identifies the running platform as a Platform value.
     */
    Platform getPlatformType();

    /** Device language, or null when the platform does not supply one. */
    String getLanguage();

    /** Text shown after the application name in About (the version string resource). */
    String getAppName();

    /** Opens a web address. */
    void setValue(String url);

    /** Asks the platform's in-app review for a rating (RateRequest decides when). */
    void requestReview();

    /** Opens an e-mail to the support address. */
    void sendEmail();

    void openMediationDebugger();
}
