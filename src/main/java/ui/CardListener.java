/*
 * Card input callback. CardTouchListener sends double taps to onPressed and other taps to
 * onReleased.
 */
package ui;

import app.core2.Card;

/**
 * Press and release of a card.
 */
public interface CardListener {
    void onPressed(Card card);

    void onReleased(Card card);
}
