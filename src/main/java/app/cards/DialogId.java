package app.cards;

/**
 * Eighteen dialog identifiers in fixed order; the trailing numbers mark ordinals, so inserting a
 * constant shifts all later ones.
 */
public enum DialogId {
    start1,             // 0
    win1,
    RATE,               // 2
    BUNDLE,
    SCREEN_SIZE,        // 4
    ERROR,
    NEW_PACK_AGREE,     // 6
    NEW_PACK_DISAGREE,
    HELP_SHOW,          // 8
    HELP_LAST,
    CUSTOM_PACK,        // 10
    CUSTOM_BACK,
    CUSTOM_BACKGROUND,  // 12
    CONT_ERROR,
    PRIVACY_AGREE,      // 14
    PRIVACY,
    CONSENT_AGREE,      // 16
    CONSENT_REFUSE
}
