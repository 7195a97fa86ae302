package app.cards;

/**
 * Four numbered suits at ordinals 0 to 3, then empty and special.
 */
public enum Suit {
    SUIT_1,
    SUIT_2,
    SUIT_3,
    SUIT_4,
    SUIT_EMPTY,
    SUIT_SPECIAL
}
