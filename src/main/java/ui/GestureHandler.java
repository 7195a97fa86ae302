/*
 * Callbacks for left, right and downward swipes; only the downward one also receives a y
 * coordinate.
 */
package ui;

/**
 * Swipes recognised by GestureAdapter. A swipe down is ignored unless overridden.
 */
public interface GestureHandler {
    void onSwipeLeft();

    void onSwipeRight();

    default void onSwipeDown(float y) {
    }
}
