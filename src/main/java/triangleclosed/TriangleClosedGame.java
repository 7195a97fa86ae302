/*
 * Changes only the deal hook of TriangleGame: each triangle card is dealt face down, and
 * TriangleGame's revealFreeCard turns up one uncovered card per layoutTable call.
 */
package triangleclosed;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardSpacing;

import triangle.TriangleGame;

import ui.GameCallback;

/**
 * Closed Triangle: Triangle with the triangle's 28 cards dealt face down. A card turns face up once
 * no card of the next row covers it, and only then can it be played.
 */
public abstract class TriangleClosedGame extends TriangleGame {
    public TriangleClosedGame(ActionCounter counter, CardSpacing pileSpacing, GameCallback callback) {
        super(counter, pileSpacing, callback);
    }

    @Override
    protected Card dealTriangleCard(Card card) {
        card.turnFaceDown();
        return card;
    }
}
