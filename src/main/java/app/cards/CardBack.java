/*
 * Lists seventeen card-back constants, with UNKNOWN first at ordinal zero.
 */
package app.cards;

public enum CardBack {
    UNKNOWN,
    BACK1,
    BACK2,
    BACK3,
    BACK4,
    BACK5,
    BACK6,
    BACK7,
    BACK8,
    BACK9,
    BACK10,
    BACK11,
    BACK12,
    BACK13,
    BACK14,
    BACK15,
    BACK16
}
