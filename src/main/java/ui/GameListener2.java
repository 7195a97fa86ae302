package ui;

import app.cards.MoveMode;

/**
 * The screen-side hooks of a game. SolitaireBase implements this interface; the game's screen
 * (usually an anonymous subclass of the game) fills them in.
 */
public interface GameListener2 {
    /**
     * Positions every pile, moving the cards as the mode says. SolitaireBase calls it with
     * mmMove after a deal, undo or resume, and with mmPut after a restart or restore.
     */
    void layoutPiles(MoveMode mode);

    /**
     * Brings the screen's overlays back above the cards; SolitaireBase calls it after it has
     * re-stacked the cards.
     */
    default void refreshOverlays() {
    }

    /**
     * Updates the side bar (stock count, passes, status text).
     */
    default void updateSideBar() {
    }

    /**
     * Screen work once a new deal is on the table; SolitaireBase calls it at the end of
     * startNewGame.
     */
    default void onBoardReady() {
    }

    /**
     * Screen refresh after the board changed.
     */
    default void onBoardChanged() {
    }
}
