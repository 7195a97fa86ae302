package app.cards;

/**
 * Three load states; IN_PROCESS comes before NOT_BEGAN in ordinal order.
 */
public enum LoadState {
    IN_PROCESS,
    NOT_BEGAN,
    READY
}
