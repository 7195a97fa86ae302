package app.cards;

/**
 * Three news filter constants, with smAll first at ordinal zero.
 */
public enum NewsFilter {
    smAll,
    smNews,
    smFavorites
}
