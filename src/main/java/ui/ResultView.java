/*
 * Four navigation callbacks shared by the result panels.
 */
package ui;

/**
 * Buttons of a result panel (EndGamePanel, GameOverPanel).
 */
public interface ResultView {
    void onNewGame();

    void onReplay();

    void onMenu();

    void onReturn();
}
