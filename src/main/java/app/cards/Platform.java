package app.cards;

/**
 * Two platform constants, android then iOS, in that ordinal order.
 */
public enum Platform {
    android,
    iOS
}
