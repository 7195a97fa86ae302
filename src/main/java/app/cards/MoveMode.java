package app.cards;

/**
 * Two modes passed through pile layout calls such as placeAll and fanDownOverlap.
 */
public enum MoveMode {
    mmMove,
    mmPut
}
