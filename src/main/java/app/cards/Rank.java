package app.cards;

/**
 * Ranks run ace down to two at ordinals 0 to 12, then empty, special, joker.
 */
public enum Rank{
    RANK_A,
    RANK_K,
    RANK_Q,
    RANK_J,
    RANK_10,
    RANK_9,
    RANK_8,
    RANK_7,
    RANK_6,
    RANK_5,
    RANK_4,
    RANK_3,
    RANK_2,
    RANK_EMPTY,
    RANK_SPECIAL,
    RANK_JOKER
}
