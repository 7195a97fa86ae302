package app.cards;

/**
 * Six colour theme constants with UNKNOWN first at ordinal zero.
 */
public enum ColorTheme {
    UNKNOWN,
    GREEN,
    GREEN2,
    RED,
    BLUE,
    OLD
}
