/*
 * Adapts a Runnable to a libGDX scene2d ClickListener, so a button can be given plain code. Each
 * completed click reaches clicked, which runs the stored action without passing on the event or
 * coordinates.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click listener that runs one action on each click.
 */
public class RunnableClickListener extends ClickListener {
    /**
     * Set once in the constructor and run on every click.
     */
    private final Runnable action;

    public RunnableClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        action.run();
    }
}
