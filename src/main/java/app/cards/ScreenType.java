package app.cards;

/**
 * Six screen types; unknown follows the five numbered ones at ordinal five.
 */
public enum ScreenType {
    menu,       // 0
    settings,   // 1
    game,       // 2
    rules,      // 3
    stats,      // 4
    unknown
}
