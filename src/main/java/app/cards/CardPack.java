/*
 * Three card pack constants; reordering them changes every later ordinal.
 */
package app.cards;

public enum CardPack {
    UNKNOWN,    // 0
    MYPACK,
    PACK1
}
