/*
 * Relays every raw input event first to a scene2d Stage and then to this GestureDetector's gesture
 * recognition, so one processor feeds both the actors and the gesture listener. Each override
 * ignores both results and returns false, so an InputMultiplexer goes on to pass the same event to
 * later processors.
 */
package app.core2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.input.GestureDetector;
import ui.InputHandler;

public abstract class StageInputProcessor extends GestureDetector implements InputHandler {
    private final Stage stage;

    public StageInputProcessor(GestureDetector.GestureListener gestureListener, Stage stage) {
        super(gestureListener);
        this.stage = stage;
    }

    /**
     * The stage runs before gesture detection, and the subclass's handleKey sees the key last,
     * after both have processed it.
     */
    @Override
    public boolean keyDown(int keycode) {
        stage.keyDown(keycode);
        super.keyDown(keycode);
        handleKey(keycode);
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        stage.keyTyped(character);
        super.keyTyped(character);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        stage.keyUp(keycode);
        super.keyUp(keycode);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        stage.mouseMoved(screenX, screenY);
        super.mouseMoved(screenX, screenY);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        stage.scrolled(amountX, amountY);
        super.scrolled(amountX, amountY);
        return false;
    }

    /**
     * GestureDetector.touchDown starts tap, long-press and pan tracking, so it gets touches even
     * when the stage handled them. touchUp below must also reach both to end those gestures.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        stage.touchDown(screenX, screenY, pointer, button);
        super.touchDown(screenX, screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        stage.touchDragged(screenX, screenY, pointer);
        super.touchDragged(screenX, screenY, pointer);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        stage.touchUp(screenX, screenY, pointer, button);
        super.touchUp(screenX, screenY, pointer, button);
        return false;
    }

}
