/*
 * Three callbacks for the stop-game dialog: new game, replay or cancel.
 */
package ui;

/**
 * Buttons of the StopGameDialog.
 */
public interface Refreshable {
    void onNewGame();

    void onReplay();

    void onCancel();
}
