/*
 * A deferred no-argument action; the holder decides when, and whether, it runs.
 */
package ui;

/**
 * A no-argument action handed to games, screens and panels and run later (after an animation,
 * on a card touch, on a button press).
 */
public interface GameCallback {
    void run();
}
