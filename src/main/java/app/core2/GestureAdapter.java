package app.core2;

import gesture.GestureTracker;

import math.Vec2;

import ui.InputListener;

public abstract class GestureAdapter implements GestureTracker.Listener, InputListener {

    private float lastY = 0;

    /**
     * A strong horizontal movement swipes left or right; a strong downward one
     * swipes down with the y stored by the last {@link #pan} call.
     */
    @Override
    public boolean tap(float x, float y, int button) {
        // Counts as sideways only while the size of y stays below 2000. For example, tap(-1500,
        // 2500) fails both sideways checks and, with y above 1000, swipes down.
        if (x < -1000 && Math.abs(y) < 2000) {
            onSwipeLeft();
        } else if (x > 1000 && Math.abs(y) < 2000) {
            onSwipeRight();
        } else if (y > 1000) {
            // Passes 0 if no pan has happened yet.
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
    public boolean pan(float x, float y, int stageX, int stageY) {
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
    public boolean drag(float initialDistance, float distance, float ratio, float ratio2) {
        return false;
    }

    @Override
    public boolean pinch(Vec2 initialFirstPointer, Vec2 initialSecondPointer, Vec2 firstPointer,
                         Vec2 secondPointer) {
        return false;
    }
}
