/*
 * Callbacks of a tabbed promo view: two arrow buttons and three preparation hooks, each called
 * before the visible tab changes; a direct tab tap passes the target filter.
 */
package ui;

import app.cards.NewsFilter;

/**
 * PromoTabs: its arrows call onReturnClicked and onSettingsClicked; the prepare hooks run before
 * the tab mode changes (a tab tap, a swipe to the next tab, a swipe to the previous tab).
 */
public interface PageHost {
    void onReturnClicked();

    void onSettingsClicked();

    void prepareSlideTo(NewsFilter target);

    void prepareSwipeNext();

    void prepareSwipePrevious();
}
