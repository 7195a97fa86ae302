/*
 * Keeps process-wide static debug switches and the logging helpers that read them. Each
 * single-flag setter updates its field and also stores it through GameHub.setSetting, while setAll
 * only assigns the fields. Each log helper forwards text with an "SLC." prefix to GameHub only
 * while its flag is on; logAutoGame instead checks whether the auto-game queue is active.
 */
package app.core2;

import app.cards.PrefKey;

public class DebugFlags {
    public static boolean promo;

    public static boolean testSolitaire;
    public static boolean recordingVideo;

    public static boolean recordAllCards;
    public static boolean showFps;
    public static boolean tableDebug;
    public static boolean logsEnabled;
    public static boolean adsLogsEnabled;
    public static boolean cardSizeEnabled;
    public static boolean consentLogsEnabled;
    public static boolean restartLogsEnabled;
    public static boolean testAds;



    /**
     * Sends nothing unless adsLogsEnabled is true; for example, "init" becomes "SLC. ADS: init".
     */
    public static void logAds(String text) {
        if (adsLogsEnabled) GameHub.enableEvent("SLC. ADS: " + text);
    }

    public static void logCards(String text) {
        if (cardSizeEnabled) GameHub.enableEvent("SLC. Cards: " + text);
    }

    /**
     * Updates the field first, then stores true as "1" and false as "0" under its PrefKey. Each
     * setter below follows the same two steps.
     */
    public static void setPromo(boolean promo) {
        DebugFlags.promo = promo;
        GameHub.setSetting(PrefKey.PROMO, promo ? "1" : "0");
    }

    public static void setRecordAllCards(boolean recordAllCards) {
        DebugFlags.recordAllCards = recordAllCards;
        GameHub.setSetting(PrefKey.RECORD_ALL_CARDS, recordAllCards ? "1" : "0");
    }

    public static void setRecordingVideo(boolean recordingVideo) {
        DebugFlags.recordingVideo = recordingVideo;
        GameHub.setSetting(PrefKey.RECORDING_VIDEO, recordingVideo ? "1" : "0");

    }

    public static void setShowAdsLogs(boolean adsLogs) {
        DebugFlags.adsLogsEnabled = adsLogs;
        GameHub.setSetting(PrefKey.SHOW_ADS_LOGS, adsLogs ? "1" : "0");

    }

    public static void setShowCardSize(boolean showCardSize) {
        DebugFlags.cardSizeEnabled = showCardSize;
        GameHub.setSetting(PrefKey.SHOW_CARD_SIZE, showCardSize ? "1" : "0");

    }

    public static void setShowConsentLogs(boolean consentLogs) {
        DebugFlags.consentLogsEnabled = consentLogs;
        GameHub.setSetting(PrefKey.SHOW_CONSENT_LOGS, consentLogs ? "1" : "0");

    }

    public static void setShowFps(boolean showFps) {
        DebugFlags.showFps = showFps;
        GameHub.setSetting(PrefKey.SHOW_FPS, showFps ? "1" : "0");

    }

    public static void setShowLogs(boolean showLogs) {
        DebugFlags.logsEnabled = showLogs;
        GameHub.setSetting(PrefKey.SHOW_LOGS, showLogs ? "1" : "0");

    }

    public static void setShowRestartLogs(boolean restartLogs) {
        DebugFlags.restartLogsEnabled = restartLogs;
        GameHub.setSetting(PrefKey.SHOW_RESTART_LOGS, restartLogs ? "1" : "0");

    }

    public static void setTableDebug(boolean tableDebug) {
        DebugFlags.tableDebug = tableDebug;
        GameHub.setSetting(PrefKey.TABLE_DEBUG, tableDebug ? "1" : "0");

    }

    public static void setTestAds(boolean testAds) {
        DebugFlags.testAds = testAds;
        GameHub.setSetting(PrefKey.TEST_ADS, testAds ? "1" : "0");

    }

    public static void setTestSolitaire(boolean testSolitaire) {
        DebugFlags.testSolitaire = testSolitaire;
        GameHub.setSetting(PrefKey.TEST_SOLITAIRE, testSolitaire ? "1" : "0");

    }


    public static void logConsent(String text) {
        if (consentLogsEnabled) GameHub.enableEvent("SLC. CONSENT: " + text);
    }

    /**
     * Depends on logsEnabled alone, and its prefix is just "SLC. " with no category tag.
     */
    public static void log(String text) {
        if (logsEnabled) GameHub.enableEvent("SLC. " + text);

    }

    /**
     * Assigns all twelve flags without calling GameHub.setSetting, so nothing is stored. The
     * arguments are positional and their order differs from the field declarations, so callers
     * must match this parameter list exactly.
     */
    public static void setAll(boolean showLogs, boolean adsLogs, boolean cardSize, boolean consentLogs, boolean restartLogs, boolean testSolitaire, boolean recordingVideo, boolean showFps, boolean testAds, boolean tableDebug, boolean recordAllCards, boolean promo) {
        DebugFlags.logsEnabled = showLogs;
        DebugFlags.adsLogsEnabled = adsLogs;
        DebugFlags.cardSizeEnabled = cardSize;
        DebugFlags.consentLogsEnabled = consentLogs;
        DebugFlags.restartLogsEnabled = restartLogs;
        DebugFlags.testSolitaire = testSolitaire;
        DebugFlags.recordingVideo = recordingVideo;
        DebugFlags.showFps = showFps;
        DebugFlags.testAds = testAds;
        DebugFlags.tableDebug = tableDebug;
        // recordAllCards only affects AutoGameQueue if it is set before the queue's first
        // getInstance call, because that is when the queue is loaded.
        DebugFlags.recordAllCards = recordAllCards;
        DebugFlags.promo = promo;
    }

    public static void logRestart(String s) {
        if (restartLogsEnabled) GameHub.enableEvent("SLC. RESTART: " + s);
    }

    /**
     * Calls AutoGameQueue.getInstance, which builds and loads the queue on first use, so an early
     * call fixes the queue's contents from the current recordAllCards. The text goes to
     * GameHub.disableEvent, unlike the other log helpers.
     */
    public static void logAutoGame(String text) {
        if (AutoGameQueue.getInstance().isActive()) GameHub.disableEvent("SLC. " + text);
    }
}
