package ui;

import app.core2.Card;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Added to a Card actor: a touch down on the card reports onPressed, the matching touch up
 * reports onReleased, both with the card the listener is attached to.
 */
public class CardTouchListener extends InputListener {
    private final CardListener listener;

    public CardTouchListener(CardListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        listener.onPressed((Card) event.getListenerActor());
        // true keeps the touch focus on this card, so its touchUp comes here too.
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        listener.onReleased((Card) event.getListenerActor());
    }
}
