/*
 * Callbacks for a game detail dialog; every action except closing receives the ActionCounter of
 * the game shown.
 */
package ui;

import app.core2.ActionCounter;

/**
 * DetailDialog: one hook per button, each given the game the dialog shows.
 */
public interface Modal {
    void onSelect(ActionCounter game);

    void onRules(ActionCounter game);

    void onStats(ActionCounter game);

    void onFavorite(ActionCounter game);

    void onUnfavorite(ActionCounter game);

    void onClose();
}
