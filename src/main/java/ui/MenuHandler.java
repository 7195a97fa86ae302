/*
 * Five button callbacks that the game-screen toolbar reports to its owner.
 */
package ui;

/**
 * Buttons of the game-screen ToolBar.
 */
public interface MenuHandler {
    void onBack();

    void onNewGame();

    void onRules();

    void onUndo();

    void onHint();
}
