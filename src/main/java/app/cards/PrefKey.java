package app.cards;

/**
 * Thirty-nine preference key constants, INITIALIZED at ordinal zero through PROMO at 38. The
 * trailing numbers mark ordinals every few entries and stay correct only while new keys are
 * appended at the end. Inserting or removing a key shifts the ordinal of every key after it.
 */
public enum PrefKey {
    INITIALIZED,
    SOUND,                  // 1
    LANGUAGE,               // 2
    SWIPE_TO_HINT_LAST_DATE,// 3
    SWIPE_TO_UNDO_LAST_DATE,// 4
    SWIPE_FROM_TOP_LAST_DATE,// 5
    SHOW_MODE,              // 6
    ORIENTATION,            // 7
    AUTO_PROCESS,
    HINTS,
    DOUBLE_CLICK,           // 10
    GAME_STARTED,
    GAME_,
    SWIPE_LEFT,
    SWIPE_RIGHT,
    FINISHED_GAME_COUNT,    // 15
    CARD_PACK,
    CARD_BACK,
    BACKGROUND,
    HELP_SHOWN,
    NEW_PACK,               // 20
    HIDE_TOP_PANEL,
    REQUEST_REJECTED,
    REQUEST_TIMESTAMP,
    REQUEST_COUNT,
    PRIVACY_SHOWN,          // 25
    DB_VERSION,
    SHOW_LOGS,
    SHOW_ADS_LOGS,
    SHOW_CARD_SIZE,
    SHOW_CONSENT_LOGS,      // 30
    SHOW_RESTART_LOGS,
    TEST_SOLITAIRE,
    RECORDING_VIDEO,
    SHOW_FPS,
    TEST_ADS,               // 35
    TABLE_DEBUG,
    RECORD_ALL_CARDS,
    PROMO
}
