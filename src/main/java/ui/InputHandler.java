/*
 * Receives the keycode of every key press for custom handling.
 */
package ui;

/**
 * Key hook of StageInputProcessor, called on every key press.
 */
public interface InputHandler {
    void handleKey(int keycode);
}
