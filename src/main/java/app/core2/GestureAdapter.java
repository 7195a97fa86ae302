package app.core2;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import ui.GestureHandler;

public abstract class GestureAdapter implements GestureDetector.GestureListener, GestureHandler {

    private float lastY = 0;

    /**
     * A strong horizontal movement swipes left or right; a strong downward one
     * swipes down with the y stored by the last {@link #tap} call.
     */
    @Override
    public boolean fling(float x, float y, int button) {
        // Counts as sideways only while the size of y stays below 2000. For example, fling(-1500,
        // 2500) fails both sideways checks and, with y above 1000, swipes down.
        if (x < -1000 && Math.abs(y) < 2000) {
            onSwipeLeft();
        } else if (x > 1000 && Math.abs(y) < 2000) {
            onSwipeRight();
        } else if (y > 1000) {
            // Passes 0 if no tap has happened yet.
            onSwipeDown(lastY);
        }
        // Always returns false, so the event is never reported as handled.
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean zoom(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Keeps only the latest y and ignores x.
        lastY = y;
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pixelsX, int pixelsY) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer,
                         Vector2 secondPointer) {
        return false;
    }
}
