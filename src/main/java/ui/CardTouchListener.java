/*
 * Forwards libGDX clicks on a Card actor to one CardListener, choosing the method by
 * ClickListener's tap count.
 */
package ui;

import app.core2.Card;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Added to a Card actor: a tap on the card reports onReleased, and the second tap of a double tap
 * reports onPressed (the games' double-tap move, which the DOUBLE_CLICK setting turns off), both
 * with the card the listener is attached to.
 */
public class CardTouchListener extends ClickListener {
    private final CardListener listener;

    public CardTouchListener(CardListener listener) {
        this.listener = listener;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The cast needs the listener to be attached to a Card.
        Card card = (Card) event.getListenerActor();
        // Only a count of exactly 2 goes to onPressed. The first tap was already sent to
        // onReleased, and a third quick tap counts 3 and goes there too.
        if (getTapCount() == 2) {
            listener.onPressed(card);
        } else {
            listener.onReleased(card);
        }
    }
}
