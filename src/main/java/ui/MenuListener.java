package ui;

/**
 * Screen changes the platform reacts to (banner and interstitial ads).
 */
public interface MenuListener extends DeviceBridge {
    /** A game or the rules are shown: the banner is shown in the space kept for it. */
    void refreshBanner();

    /** The menu, statistics, settings or an end-of-game panel is shown: the banner is hidden. */
    void reload();

    /** A screen was laid out again. */
    void update();

    /** A game was finished or its board refreshed. */
    void onStopped();

    /** Every third finished game: an interstitial is shown. */
    void resetFinishedCount();
}
