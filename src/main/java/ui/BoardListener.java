package ui;

import app.core2.CardPile;

/**
 * What SolitaireBase reports to its screen.
 */
public interface BoardListener {
    /** The first turn of a deal was made. */
    void onGameStarted();

    /** The game is won; the three values are the stored records (moves, time, undos) read before the win. */
    void onGameWon(int recordMoves, int recordTime, int recordUndos);

    /** The game is lost; the two values are the stored records (moves, time). */
    void onGameLost(int recordMoves, int recordTime);

    /** The cards of a new board (all of them) are ready to be put on the stage. */
    void onPileChanged(CardPile cards);
}
