/*
 * Builds and runs the game-selection menu, a libGDX screen with a tab bar over three horizontally
 * placed scroll panes. One pane lists the games from GameRegistry.searchGames("") filtered by a
 * search field, one lists getVisibleGames and one starts from getFinishedGames. The constructor
 * builds every list and most dialogs, but all sizing and positioning happens in resize, so nothing
 * is laid out before the first resize call. Four booleans record which dialog is on the stage:
 * gestures and MENU are ignored while any is set, and BACK closes them in a fixed priority.
 * Tapping a list item opens one shared details dialog, whose callbacks start games, open rules or
 * stats, and add or remove news-list entries.
 */
package app.menu;

import app.core.GameApp;

import app.help.ConfirmDialog;
import app.help.DetailDialog;
import app.help.GameListItem;
import app.help.NewCardPackDialog;
import app.help.PrivacyPolicyForm;
import app.help.PromoTabs;
import app.help.RegionWidget;
import app.help.ToggleButton;

import app.cards.DialogId;
import app.cards.MenuSection;
import app.cards.NewsFilter;
import app.cards.PrefKey;

import ui.RunnableClickListener;

import app.core2.ActionCounter;
import app.core2.AutoGameQueue;
import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.FontCache;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.GestureAdapter;
import app.core2.SolitaireHelper;
import app.core2.StageInputProcessor;
import app.core2.UiStyles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.ArrayList;

public class MainMenuScreen implements Screen {
    private final Stage stage;
    private final RegionWidget background;
    private final Group allGroup;
    private final ScrollPane allPane;
    private final Group favoritesGroup;
    private final ScrollPane favoritesPane;
    private final Group newsGroup;
    private final ScrollPane newsPane;

    /**
     * Subset of allGames matching the current search text, in allGames order; layoutAllGames
     * positions only these. Created in buildAllList, so refreshAllList must not run before it.
     */
    private ArrayList<GameListItem> visibleAllGames = null;
    private ToggleButton searchButton;
    private Label emptyAllLabel;
    /**
     * One button per game from searchGames(""), built once; filtering never removes entries from
     * this list.
     */
    private ArrayList<GameListItem> allGames = null;
    private ArrayList<GameListItem> favoriteGames = null;
    /**
     * Starts from getFinishedGames, then grows in onFavorite and shrinks in onUnfavorite.
     */
    private ArrayList<GameListItem> newsGames = null;
    private Label emptyNewsLabel;

    private PromoTabs tabBar = null;
    /**
     * Game found from the GAME_STARTED setting; resumeLastGame starts it.
     */
    private ActionCounter lastSave = null;
    /**
     * Game of the list item tapped most recently; highlightSelected refreshes the items that show
     * it.
     */
    private ActionCounter selectedSave = null;
    /**
     * These four flags say which dialog is on the stage. Swipes and MENU do nothing while any is
     * true, BACK uses them to pick what to close, and resize re-lays out only the open ones.
     */
    private boolean continueShown = false;
    private boolean detailsShown = false;
    private boolean newPackShown = false;
    private boolean privacyShown = false;
    private TextField searchField = null;
    private GestureAdapter controllerListener = null;
    /**
     * Last size passed to resize; a repeat of the same size skips the whole relayout.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private DetailDialog detailsPanel;
    private ConfirmDialog continueDialog;
    private NewCardPackDialog newPackDialog;
    private PrivacyPolicyForm privacyDialog;

    public MainMenuScreen(Batch batch) {

        // ScreenViewport maps one world unit to one pixel, so GameHub sizes can be used directly
        // as positions.
        stage = new Stage(new ScreenViewport(), batch);
        // Hands the Android BACK key to the app instead of letting the system close it, so
        // handleKey in show() can decide what BACK does.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        UiStyles.labelPlainStyle();
        UiStyles.labelGoldStyle();

        createTabBar();
        stage.addActor(tabBar);

        background = new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
        background.setZIndex(0);
        stage.addActor(background);

        // Three lists placed side by side; the tab bar slides them horizontally.
        allGroup = new Group();
        allPane = new ScrollPane(allGroup, UiStyles.scrollPaneStyle());
        // Horizontal scrolling is disabled and vertical kept; movement between lists comes from
        // the tab bar animations instead.
        allPane.setScrollingDisabled(true, false);
        stage.addActor(allPane);

        favoritesGroup = new Group();
        favoritesPane = new ScrollPane(favoritesGroup, UiStyles.scrollPaneStyle());
        favoritesPane.setScrollingDisabled(true, false);
        stage.addActor(favoritesPane);

        newsGroup = new Group();
        newsPane = new ScrollPane(newsGroup, UiStyles.scrollPaneStyle());
        newsPane.setScrollingDisabled(true, false);
        stage.addActor(newsPane);

        // Build methods create the item lists and search widgets that the refresh methods then add
        // to the groups; reversing the order would hit null lists.
        buildAllList();
        buildFavoritesList();
        buildNewsList();
        refreshAllList("");
        refreshFavoritesList();
        refreshNewsList();

        // The continue dialog is added only when a saved game is found. The details dialog and
        // gesture listener are created here so they exist before show() installs input handling.
        showContinuePrompt();
        createDetailsView();
        createDetailsPanel();

        // Registers showNewPackDialog as a callback with SolitaireHelper; the new-pack dialog is
        // only built when that callback runs.
        SolitaireHelper.initNewPackDefaults(this::showNewPackDialog);
        SolitaireHelper.initSettings();
    }

    private void onSearchKey(TextField tf, char c) {
        // Either line-end character applies the search typed so far; other characters only edit
        // the field.
        if (c == '\r' || c == '\n') {
            applySearch();
        }
    }

    private void onSearchClicked() {
        Gdx.input.setOnscreenKeyboardVisible(false);
        applySearch();
    }

    /**
     * Closes the details dialog; passed as the callback of detailsPanel.show from onDetailsBack.
     */
    private void hideDetails() {
        detailsShown = false;
        stage.getRoot().removeActor(detailsPanel);
    }

    /**
     * Builds a new dialog on every call, replacing any earlier instance in newPackDialog. It then
     * sets newPackShown so resize and BACK treat it as open.
     */
    private void showNewPackDialog() {
        createNewPackDialog();
        stage.addActor(newPackDialog);
        newPackShown = true;
        newPackDialog.relayout();
    }

    private void startNewGame() {
        // Overwrites GAME_STARTED, the setting showContinuePrompt reads, so the previous saved
        // game is no longer what it looks up; no game is started here.
        GameHub.setSetting(PrefKey.GAME_STARTED, "");
        continueShown = false;
        stage.getRoot().removeActor(continueDialog);
    }

    private void resumeLastGame() {
        // The flag is cleared and the dialog removed before the game starts, so the menu has no
        // open prompt if it is shown again.
        continueShown = false;
        stage.getRoot().removeActor(continueDialog);
        GameApp.getInstance().startGame(lastSave);
    }

    private void declineNewPack() {
        newPackShown = false;
        stage.getRoot().removeActor(newPackDialog);
        // Reports the refusal through GameHub.trackDialog; confirmNewPack in createNewPackDialog
        // reports NEW_PACK_AGREE instead.
        GameHub.trackDialog(DialogId.NEW_PACK_DISAGREE);
    }

    private void acceptPrivacy() {
        privacyShown = false;
        stage.getRoot().removeActor(privacyDialog);
        // Only this path clears privacyShown, so BACK stays inert until the form is accepted.
        GameHub.setSetting(PrefKey.PRIVACY_SHOWN, "1");
    }

    private void onDetailsBack() {
        // Passes hideDetails to detailsPanel.show; both the dialog's onClose and the BACK key
        // route through here.
        detailsPanel.show(this::hideDetails);
    }

    // Offers to continue the game that was running when the app was last closed.
    private void showContinuePrompt() {
        // When findGame gives null, no dialog is created, leaving continueDialog null and
        // continueShown false.
        lastSave = GameRegistry.getInstance().findGame(GameHub.getSetting(PrefKey.GAME_STARTED));
        if (lastSave != null) {
            createContinueDialog();
            stage.addActor(continueDialog);
            continueShown = true;
            // No separator is added around the title, so any spacing has to come from the two
            // localized strings.
            String message = GameHub.getString("OFFER_TO_CONTINUE_LAST_GAME1") + GameRegistry.getInstance().getTitle(lastSave.listener) + GameHub.getString("OFFER_TO_CONTINUE_LAST_GAME2");
            continueDialog.showMessage(message);
        }
    }

    private void bindContinueNewGame() {
        // ConfirmDialog.onConfirm and the BACK key both lead here, so BACK on the continue prompt
        // starts fresh rather than resuming.
        continueDialog.playIntro(this::startNewGame);
    }

    private void bindResumeGame() {
        continueDialog.playIntro(this::resumeLastGame);
    }

    private void bindNewPackDecline() {
        // Null until showNewPackDialog has built the dialog at least once.
        if (newPackDialog != null) {
            newPackDialog.playIntro(this::declineNewPack);
        }
    }

    private void bindPrivacyAccept() {
        privacyDialog.showForm(this::acceptPrivacy);
    }

    /**
     * Sizes the all-games group, places the search row at its top and the visible items below it,
     * and centres the items vertically when they don't fill the pane.
     */
    private void layoutAllGames() {
        searchButton.setAutoWidth(true);
        searchButton.setHeight(GameHub.panelHeight);

        searchButton.layout();
        // The search row is at least 20 density units tall; a taller button raises it, and the
        // field's height is then capped at 40 density units. E.g. density 2 and button height 60:
        // row 60, field min(60, 80) = 60.
        float filterTextHeight = GameHub.getDensity() * 20;
        if (searchButton.getHeight() > filterTextHeight) {
            filterTextHeight = searchButton.getHeight();
            searchField.setHeight(Math.min(filterTextHeight, GameHub.getDensity() * 20 * 2));
        }
        float topHeight = filterTextHeight + GameHub.sizeMultiplier * 4;

        // Content height is one textScale row per visible item plus the search row, raised to at
        // least the pane height so short lists still fill it. E.g. 4 items of 50, topHeight 30,
        // screen 800, tab bar 100: 230 is raised to 700.
        float h = visibleAllGames.size() * GameHub.textScale + topHeight;
        if (h < GameHub.screenHeight - tabBar.getHeight()) {
            h = GameHub.screenHeight - tabBar.getHeight();
        }

        allGroup.setSize(GameHub.boardLeftX, h);
        allGroup.setPosition(GameHub.boardWidth, 0);
        allPane.invalidate();

        float top = allGroup.getHeight() - GameHub.sizeMultiplier * 2;

        searchField.setWidth(GameHub.boardLeftX - searchButton.getWidth() - GameHub.sizeMultiplier * 3 - GameHub.halfGap);
        // Centres the field vertically inside the search row just below top; casts to int keep
        // positions on whole pixels.
        searchField.setPosition((int) (GameHub.sizeMultiplier + GameHub.boardWidth), (int) (top - searchField.getHeight() - (topHeight - searchField.getHeight()) / 2));
        searchButton.setX(GameHub.boardHeight - GameHub.sizeMultiplier - searchButton.getWidth() - GameHub.halfGap);
        searchButton.setY(top - searchButton.getHeight() - (topHeight - searchButton.getHeight()) / 2);
        if (!visibleAllGames.isEmpty()) {
            float y;
            // When the items are shorter than the group, half the spare height goes above them so
            // they appear centred. Continuing the example: heightLeft 670, items 200, margin 470,
            // so the first row's top sits 235 plus 2*sizeMultiplier below the search row.
            if (visibleAllGames.size() * GameHub.textScale < h) {
                float heightLeft = allGroup.getHeight() - topHeight;
                float itemsHeight = visibleAllGames.size() * GameHub.textScale;
                float margin = heightLeft - itemsHeight;
                y = allGroup.getHeight() - topHeight - GameHub.sizeMultiplier * 2 - margin / 2;
            } else {
                y = allGroup.getHeight() - topHeight - GameHub.sizeMultiplier * 2;
            }

            for (int i = 0; i < visibleAllGames.size(); i++) {
                // y is lowered before each item is placed, so it tracks that item's bottom edge
                // and the first item sits directly under the start point.
                y -= GameHub.textScale;
                GameListItem gameButton = visibleAllGames.get(i);
                gameButton.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier - GameHub.sizeMultiplier * 4);
                gameButton.setHeight(GameHub.textScale);
                gameButton.setPosition((int) (GameHub.sizeMultiplier * 3 + GameHub.boardWidth), (int) y);
                if (i > 0) {
                    gameButton.markHighlighted();
                } else {
                    gameButton.clearHighlight();
                }

                gameButton.refreshItem();
            }
        } else {
            // With nothing matched, the placeholder label spans the width and is centred
            // vertically in the group.
            emptyAllLabel.setWidth(GameHub.boardLeftX - GameHub.halfGap);
            emptyAllLabel.setHeight(emptyAllLabel.getPrefHeight());
            emptyAllLabel.setPosition(GameHub.boardWidth, (int) ((allGroup.getHeight() - emptyAllLabel.getHeight()) / 2));
        }
    }

    /**
     * Same scheme as layoutAllGames without a search row: a short item block is centred in the
     * group height, otherwise it starts 2*sizeMultiplier below the top.
     */
    private void layoutNewsGames() {
        float h = newsGames.size() * GameHub.textScale;
        if (h < GameHub.screenHeight - tabBar.getHeight()) {
            h = GameHub.screenHeight - tabBar.getHeight();
        }

        newsGroup.setSize(GameHub.boardLeftX, h);
        newsGroup.setPosition(GameHub.boardWidth, 0);
        newsPane.invalidate();

        if (!newsGames.isEmpty()) {
            float y;
            if (newsGames.size() * GameHub.textScale < h) {
                float heightLeft = newsGroup.getHeight();
                float itemsHeight = newsGames.size() * GameHub.textScale;
                float margin = heightLeft - itemsHeight;
                // Centring here uses the whole group height. E.g. 3 items of 50 in a 700-high
                // group: margin 550, so the first row's top is at 700 - 275 = 425.
                y = newsGroup.getHeight() - margin / 2;
            } else {
                y = newsGroup.getHeight() - GameHub.sizeMultiplier * 2;
            }

            for (int i = 0; i < newsGames.size(); i++) {
                y -= GameHub.textScale;
                GameListItem gameButton = newsGames.get(i);
                gameButton.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier - GameHub.sizeMultiplier * 4);
                gameButton.setHeight(GameHub.textScale);
                gameButton.setPosition((int) (GameHub.sizeMultiplier * 3 + GameHub.boardWidth), (int) y);
                if (i > 0) {
                    gameButton.markHighlighted();
                } else {
                    gameButton.clearHighlight();
                }

                gameButton.refreshItem();
            }
        } else {
            emptyNewsLabel.setWidth(GameHub.boardLeftX);
            emptyNewsLabel.setHeight(emptyNewsLabel.getPrefHeight());
            emptyNewsLabel.setPosition(GameHub.boardWidth, (int) ((newsGroup.getHeight() - emptyNewsLabel.getHeight()) / 2));
        }
    }

    /**
     * Same scheme as layoutNewsGames, but with no empty-list branch: an empty favorites list
     * simply places nothing.
     */
    private void layoutFavoriteGames() {
        float h = favoriteGames.size() * GameHub.textScale;
        if (h < GameHub.screenHeight - tabBar.getHeight()) {
            h = GameHub.screenHeight - tabBar.getHeight();
        }

        favoritesGroup.setSize(GameHub.boardLeftX, h);
        favoritesGroup.setPosition(GameHub.boardWidth, 0);
        favoritesPane.invalidate();

        float y;
        if (favoriteGames.size() * GameHub.textScale < h) {
            float heightLeft = favoritesGroup.getHeight();
            float itemsHeight = favoriteGames.size() * GameHub.textScale;
            float margin = heightLeft - itemsHeight;
            y = favoritesGroup.getHeight() - margin / 2;
        } else {
            y = favoritesGroup.getHeight() - GameHub.sizeMultiplier * 2;
        }

        for (int i = 0; i < favoriteGames.size(); i++) {
            y -= GameHub.textScale;
            GameListItem gameButton = favoriteGames.get(i);
            gameButton.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier - GameHub.sizeMultiplier * 4);
            gameButton.setHeight(GameHub.textScale);
            gameButton.setPosition((int) (GameHub.sizeMultiplier * 3 + GameHub.boardWidth), (int) y);
            if (i > 0) {
                gameButton.markHighlighted();
            } else {
                gameButton.clearHighlight();
            }

            gameButton.refreshItem();
        }
    }

    /**
     * Re-adding the form moves it to the end of the stage's children, so it draws above anything
     * added since; then it is laid out.
     */
    private void showPrivacyIfPending() {
        if (privacyDialog != null && privacyShown) {
            stage.addActor(privacyDialog);
            privacyDialog.layoutForm();
        }
    }

    /**
     * Reached both from Enter in the field and from the search button.
     */
    private void applySearch() {
        refreshAllList(searchField.getText());
        layoutAllGames();
    }

    // Shows the privacy form once, when the pending flag is set.
    private void showPrivacyNotice() {
        // GameHub.initialized works as a one-shot request: it is cleared here, so the form is
        // added once each time the flag gets set.
        if (!GameHub.initialized) {
            return;
        }
        GameHub.initialized = false;
        // The form is created once and kept; later requests reuse the same instance.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyPolicyForm() {
                @Override
                public void onAccept() {
                    bindPrivacyAccept();
                }
            };
        }
        privacyShown = true;
        stage.addActor(privacyDialog);
        privacyDialog.refreshForm();

    }

    private void exitGame() {
        // Terminates the JVM with status 0; reached from BACK with nothing open and from the tab
        // bar's return button.
        System.exit(0);
    }

    private void openSettings() {
        GameApp.getInstance().showSettings();
    }

    /**
     * Rebuilds the all-games group from scratch; clearChildren also removes the search field and
     * button, so they are added back last on every call.
     */
    private void refreshAllList(String searchText) {
        allGroup.clearChildren();
        visibleAllGames.clear();

        for (GameListItem game : allGames) {
            String s = GameRegistry.getInstance().getTitle(game.getSource()).toLowerCase();
            // The query is lower-cased and trimmed for a case-insensitive substring match against
            // the lower-cased title, and an all-blank query keeps every game. E.g. "  Spi " keeps
            // any title containing "spi".
            searchText = searchText.toLowerCase().trim();
            if (!searchText.isEmpty() && !s.contains(searchText)) {
                continue;
            }
            visibleAllGames.add(game);
            allGroup.addActor(game);
        }

        if (visibleAllGames.isEmpty()) {
            allGroup.addActor(emptyAllLabel);
        }
        allGroup.addActor(searchField);
        allGroup.addActor(searchButton);
    }

    private void refreshNewsList() {
        // Rebuilt from newsGames on each call because onFavorite and onUnfavorite change that
        // list.
        newsGroup.clearChildren();
        for (GameListItem promoListButton : newsGames) {
            newsGroup.addActor(promoListButton);
        }

        if (newsGames.isEmpty()) {
            newsGroup.addActor(emptyNewsLabel);
        }
    }

    private void refreshFavoritesList() {
        // Adds the buttons without clearing the group first; it runs once, from the constructor.
        for (GameListItem gameButton : favoriteGames) {
            favoritesGroup.addActor(gameButton);
        }
    }

    private void createContinueDialog() {
        // The confirm path starts a new game and the cancel path resumes lastGame, each through
        // playIntro.
        continueDialog = new ConfirmDialog() {
            @Override
            public void onConfirm() {
                bindContinueNewGame();
            }

            @Override
            public void onCancel() {
                bindResumeGame();
            }
        };
    }


    private void createDetailsPanel() {
        // Builds controllerListener, which show() passes to StageInputProcessor. A left swipe asks
        // the tab bar for the previous tab and a right swipe for the next; onZoom and pinchStop do
        // nothing.
        controllerListener = new GestureAdapter() {
            @Override
            public void onSwipeLeft() {
                if (continueShown || detailsShown || newPackShown || privacyShown) {
                    return;
                }
                tabBar.swipePrevious();
            }

            public void onZoom(float scale) {
            }

            @Override
            public void onSwipeRight() {
                if (continueShown || detailsShown || newPackShown || privacyShown) {
                    return;
                }
                tabBar.swipeNext();
            }

            @Override
            public void pinchStop() {
            }
        };
    }

    /**
     * Creates the single details dialog reused by every list item; its callbacks reach back into
     * this screen's lists and flags.
     */
    private void createDetailsView() {
        detailsPanel = new DetailDialog() {


            @Override
            public void onRules(ActionCounter game) {
                GameApp.getInstance().showPlayRules(game);
            }

            @Override
            public void onStats(ActionCounter game) {
                GameApp.getInstance().showStats(game);
            }

            @Override
            public void onUnfavorite(ActionCounter game) {
                // Each loop refreshes only the first matching item because it breaks on a match;
                // matching compares the game's listener with the item's source.
                for (GameListItem visibleItem : favoriteGames) {
                    if (game.listener.equals(visibleItem.getSource())) {
                        visibleItem.refreshItem();
                        break;
                    }
                }

                for (GameListItem visibleItem : allGames) {
                    if (game.listener.equals(visibleItem.getSource())) {
                        visibleItem.refreshItem();
                        break;
                    }
                }

                // Removing inside a for-each works only because the loop breaks immediately;
                // continuing the iteration would throw ConcurrentModificationException.
                for (GameListItem visibleItem : newsGames) {
                    if (game.listener.equals(visibleItem.getSource())) {
                        newsGames.remove(visibleItem);
                        break;
                    }
                }
                // The news group is rebuilt and laid out again immediately, so the removed entry
                // disappears without waiting for a resize.
                refreshNewsList();
                layoutNewsGames();
            }

            @Override
            public void onSelect(ActionCounter game) {
                // Hands closeAndContinue to show, which clears detailsShown and removes the panel
                // before GameApp.playGame runs.
                detailsPanel.show(() -> closeAndContinue(game));
            }

            private void closeAndContinue(ActionCounter game) {
                MainMenuScreen.this.detailsShown = false;
                stage.getRoot().removeActor(MainMenuScreen.this.detailsPanel);

                GameApp.getInstance().playGame(game);
            }

            @Override
            public void onClose() {
                onDetailsBack();
            }

            @Override
            public void onFavorite(ActionCounter game) {
                for (GameListItem visibleItem : favoriteGames) {
                    if (game.listener.equals(visibleItem.getSource())) {
                        visibleItem.refreshItem();
                        break;
                    }
                }

                for (GameListItem visibleItem : allGames) {
                    if (game.listener.equals(visibleItem.getSource())) {
                        visibleItem.refreshItem();
                        break;
                    }
                }

                // The new item opens the same details dialog when tapped, and being appended it
                // appears last in the news list.
                GameListItem gameButton = new GameListItem(game) {
                    @Override
                    public void run() {
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        stage.addActor(detailsPanel);
                        detailsShown = true;
                        detailsPanel.setItem(game);
                    }
                };
                newsGames.add(gameButton);

                refreshNewsList();
                layoutNewsGames();
            }
        };
    }

    private void createNewPackDialog() {
        // Accept and decline both go through playIntro before closing; accept then opens settings
        // at the customization section.
        newPackDialog = new NewCardPackDialog() {
            @Override
            public void onDecline() {
                bindNewPackDecline();
            }

            @Override
            public void onAccept() {
                newPackDialog.playIntro(this::confirmNewPack);
            }

            private void confirmNewPack() {
                newPackShown = false;
                stage.getRoot().removeActor(newPackDialog);
                GameApp.getInstance().showSettingsFor(MenuSection.smCustomization);
                GameHub.trackDialog(DialogId.NEW_PACK_AGREE);
            }
        };
    }

    private void createTabBar() {
        // Tab callbacks hide the soft keyboard and animate the three panes. The panes switch to
        // the back style while they move and return to the default when the news pane's animation
        // completes.
        tabBar = new PromoTabs() {
            @Override
            public void onSettingsClicked() {
                Gdx.input.setOnscreenKeyboardVisible(false);
                GameApp.getInstance().showSettings();
            }

            @Override
            public void prepareSwipePrevious() {
                Gdx.input.setOnscreenKeyboardVisible(false);
                // No animation starts when the mode is already smAll; prepareSwipeNext likewise
                // skips at smFavorites. All three panes move together, keeping their one-width
                // spacing.
                if (!NewsFilter.smAll.equals(tabBar.getMode())) {
                    useSelectedStyle();
                    CardAnimations.slideRight(allPane, GameHub.screenWidth);
                    CardAnimations.slideRight(favoritesPane, GameHub.screenWidth);
                    CardAnimations.slideRightThen(newsPane, GameHub.screenWidth, MainMenuScreen.this::useDefaultStyle);
                }
            }

            @Override
            public void prepareSwipeNext() {
                Gdx.input.setOnscreenKeyboardVisible(false);
                if (!NewsFilter.smFavorites.equals(tabBar.getMode())) {
                    useSelectedStyle();
                    CardAnimations.slideLeft(allPane, GameHub.screenWidth);
                    CardAnimations.slideLeft(favoritesPane, GameHub.screenWidth);
                    CardAnimations.slideLeftThen(newsPane, GameHub.screenWidth, MainMenuScreen.this::useDefaultStyle);
                }
            }

            @Override
            public void onReturnClicked() {
                exitGame();
            }

            // Animation-end handlers for prepareSlideTo: they set the pane that left the screen to
            // two widths out, then restore the default style.
            private void settleAllLeft() {
                allPane.setX(-GameHub.screenWidth * 2);
                useDefaultStyle();
            }

            private void settleNewsRight() {
                newsPane.setX(GameHub.screenWidth * 2);
                useDefaultStyle();
            }

            @Override
            public void prepareSlideTo(NewsFilter filter) {
                Gdx.input.setOnscreenKeyboardVisible(false);
                // Only the direct smAll-to-smFavorites jump and its reverse are handled; other
                // requests move no panes here. E.g. width 1080 from smAll: favoritesPane is set to
                // -1080 and newsPane to 1080, allPane and newsPane animate left, then allPane is
                // set to -2160.
                if (isMode(NewsFilter.smAll)) {
                    if (filter.equals(NewsFilter.smFavorites)) {
                        useSelectedStyle();
                        favoritesPane.setX(-GameHub.screenWidth);
                        newsPane.setX(GameHub.screenWidth);
                        CardAnimations.slideLeft(allPane, GameHub.screenWidth);
                        CardAnimations.slideLeftThen(newsPane, GameHub.screenWidth, this::settleAllLeft);
                    }
                } else if (isMode(NewsFilter.smFavorites)) {
                    if (filter.equals(NewsFilter.smAll)) {
                        useSelectedStyle();
                        favoritesPane.setX(GameHub.screenWidth);
                        allPane.setX(-GameHub.screenWidth);
                        CardAnimations.slideRight(allPane, GameHub.screenWidth);
                        CardAnimations.slideRightThen(newsPane, GameHub.screenWidth, this::settleNewsRight);
                    }
                }
            }
        };
    }

    /**
     * Applied for the length of a pane animation; useDefaultStyle undoes it.
     */
    private void useSelectedStyle() {
        allPane.setStyle(UiStyles.scrollPaneBackStyle());
        favoritesPane.setStyle(UiStyles.scrollPaneBackStyle());
        newsPane.setStyle(UiStyles.scrollPaneBackStyle());
    }

    private void useDefaultStyle() {
        allPane.setStyle(UiStyles.scrollPaneStyle());
        favoritesPane.setStyle(UiStyles.scrollPaneStyle());
        newsPane.setStyle(UiStyles.scrollPaneStyle());
    }

    private void buildAllList() {

        // The search field and button are created once here and re-added to allGroup by every
        // refreshAllList.
        searchField = new TextField("", UiStyles.textFieldStyle());
        searchField.setTextFieldListener(this::onSearchKey);
        searchButton = new ToggleButton();
        searchButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        searchButton.setIcons(RendererHolder.getInstance().getSearch(), RendererHolder.getInstance().getSearchPressed());
        searchButton.addListener(new RunnableClickListener(this::onSearchClicked));

        allGames = new ArrayList<>();
        visibleAllGames = new ArrayList<>();

        // Each item captures its own game; a tap records it as selectedSave, hides the keyboard
        // and opens the shared details dialog on it.
        for (ActionCounter gameSave : GameRegistry.getInstance().searchGames("")) {
            final ActionCounter game = gameSave;

            GameListItem gameButton = new GameListItem(game) {
                @Override
                public void run() {
                    selectedSave = game;
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    stage.addActor(detailsPanel);
                    detailsShown = true;
                    detailsPanel.setItem(game);
                }
            };

            allGames.add(gameButton);
        }

        // Added by refreshAllList only when the search matches nothing.
        emptyAllLabel = new Label(GameHub.getString("EMPTY_LIST"), UiStyles.labelAccentStyle());
        emptyAllLabel.setAlignment(Align.center);
    }

    private void buildNewsList() {

        newsGames = new ArrayList<>();

        // Items get the same tap behaviour as the all-games items.
        for (ActionCounter gameSave : GameRegistry.getInstance().getFinishedGames()) {
            final ActionCounter game = gameSave;

            GameListItem gameButton = new GameListItem(game) {
                @Override
                public void run() {
                    selectedSave = game;
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    stage.addActor(detailsPanel);
                    detailsShown = true;
                    detailsPanel.setItem(game);
                }
            };

            newsGames.add(gameButton);
        }

        emptyNewsLabel = new Label(GameHub.getString("EMPTY_LIST"), UiStyles.labelAccentStyle());
        emptyNewsLabel.setAlignment(Align.center);
    }

    private void buildFavoritesList() {

        favoriteGames = new ArrayList<>();
        for (ActionCounter gameSave : GameRegistry.getInstance().getVisibleGames()) {
            final ActionCounter game = gameSave;

            GameListItem gameButton = new GameListItem(game) {
                @Override
                public void run() {
                    selectedSave = game;
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    stage.addActor(detailsPanel);
                    detailsShown = true;
                    detailsPanel.setItem(game);
                }
            };

            favoriteGames.add(gameButton);
        }
    }

    /**
     * Runs the one-shot privacy check, then re-adds and lays out the form if it is still pending.
     */
    public void refreshOverlays() {
        showPrivacyNotice();
        showPrivacyIfPending();
    }

    /**
     * Re-reads item titles and the EMPTY_LIST text from GameHub without rebuilding any list, then
     * lays out the tab bar content again.
     */
    public void resetLists() {
        for (GameListItem button : allGames) {
            button.updateTitle();
        }

        for (GameListItem button : newsGames) {
            button.updateTitle();
        }

        for (GameListItem button : favoriteGames) {
            button.updateTitle();
        }

        tabBar.layoutTabsContent();
        emptyNewsLabel.setText(GameHub.getString("EMPTY_LIST"));
        emptyAllLabel.setText(GameHub.getString("EMPTY_LIST"));
    }

    /**
     * Calls refreshItem on every item in all three lists, including items hidden by the current
     * search.
     */
    public void showAllItems() {
        for (GameListItem button : allGames) {
            button.refreshItem();
        }

        for (GameListItem button : newsGames) {
            button.refreshItem();
        }

        for (GameListItem button : favoriteGames) {
            button.refreshItem();
        }
    }

    /**
     * Does nothing until some item has been tapped. Unlike the details callbacks, these loops
     * don't stop at the first match, so every item for that game is refreshed.
     */
    public void highlightSelected() {
        if (selectedSave == null) {
            return;
        }
        for (GameListItem item : allGames) {
            if (item.getSource().equals(selectedSave.listener)) {
                item.refreshItem();
            }
        }

        for (GameListItem item : newsGames) {
            if (item.getSource().equals(selectedSave.listener)) {
                item.refreshItem();
            }
        }

        for (GameListItem item : favoriteGames) {
            if (item.getSource().equals(selectedSave.listener)) {
                item.refreshItem();
            }
        }
    }

    @Override
    public void dispose() {
        // The batch given to the constructor is not released here, since libGDX's Stage only
        // disposes a batch it created itself.
        stage.dispose();
        FontCache.disposeAll();
    }

    @Override
    public void resize(int w, int h) {
        // The viewport is updated before the same-size check, so the camera is re-centred even
        // when the relayout is skipped.
        stage.getViewport().update(w, h, true);

        System.out.println("resize w = " + w + ", h = " + h);
        if (w == lastWidth && h == lastHeight) {
            System.out.println("skip resize");
            return;
        }
        lastWidth = w;
        lastHeight = h;

        // GameHub sizes come from Gdx.graphics rather than from the w and h arguments.
        GameHub.applyScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        background.setSize(GameHub.screenWidth, GameHub.screenHeight);
        background.setPosition(0, 0);

        // Re-adding the tab bar moves it to the end of the stage's children, above the background
        // and panes added after it in the constructor.
        tabBar.layoutTabsContent();
        tabBar.setZIndex(100);
        stage.addActor(tabBar);

        // Each pane fills the screen height minus the tab bar.
        allPane.setSize(GameHub.screenWidth, GameHub.screenHeight - tabBar.getHeight());
        favoritesPane.setSize(GameHub.screenWidth, GameHub.screenHeight - tabBar.getHeight());
        newsPane.setSize(GameHub.screenWidth, GameHub.screenHeight - tabBar.getHeight());

        // Put the pane of the current tab on screen, the others one or two widths aside.
        if (NewsFilter.smAll.equals(tabBar.getMode())) {
            // In smAll the panes sit at 0, W and 2W. smNews shifts all three one width left,
            // putting favoritesPane at 0, and any other mode shifts two widths, leaving newsPane
            // at 0.
            allPane.setPosition(0, 0);
            favoritesPane.setPosition(GameHub.screenWidth, 0);
            newsPane.setPosition(GameHub.screenWidth * 2, 0);
        } else if (NewsFilter.smNews.equals(tabBar.getMode())) {
            allPane.setPosition(-GameHub.screenWidth, 0);
            favoritesPane.setPosition(0, 0);
            newsPane.setPosition(GameHub.screenWidth, 0);
        } else {
            allPane.setPosition(-GameHub.screenWidth * 2, 0);
            favoritesPane.setPosition(-GameHub.screenWidth, 0);
            newsPane.setPosition(0, 0);
        }

        // List layouts follow pane sizing; each also reads tabBar.getHeight().
        layoutAllGames();
        layoutFavoriteGames();
        layoutNewsGames();

        // Only dialogs currently on the stage are laid out again; the new-pack check also covers a
        // dialog that was never built.
        if (continueShown) {
            continueDialog.layoutDialog();
        }

        if (detailsShown) {
            detailsPanel.layout();
        }

        if (newPackShown && newPackDialog != null) {
            newPackDialog.layoutDialog();
        }


        // Privacy handling runs last, so the form is added after everything else and draws on top.
        showPrivacyNotice();
        showPrivacyIfPending();
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        // Clears to opaque black each frame before the stage acts and draws.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        GameHub.logFps("menu");


    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // A new input processor is installed every time the screen is shown, combining the gesture
        // listener with stage input.
        Gdx.input.setInputProcessor(new StageInputProcessor(controllerListener, stage) {
            @Override
            public void handleKey(int i) {
                // BACK follows a fixed priority: the continue prompt (taken as a new game), then
                // the new-pack offer (declined), then the details dialog. With none of these open
                // it exits, but while the privacy form is shown it does nothing.
                if (i == Input.Keys.BACK) {
                    if (continueShown) {
                        bindContinueNewGame();
                    } else if (newPackShown) {
                        bindNewPackDecline();
                    } else if (detailsShown) {
                        onDetailsBack();
                    } else if (!privacyShown) {
                        exitGame();
                    }
                } else if (i == Input.Keys.MENU) {
                    // MENU opens settings only when no dialog is open.
                    if (continueShown || detailsShown || newPackShown || privacyShown) {
                        return;
                    }
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    openSettings();

                }
            }
        });

        GameHub.logTimestamp("Main menu");

        // If AutoGameQueue has a game waiting, it starts straight away, so the menu may be left as
        // soon as it appears.
        ActionCounter game = AutoGameQueue.getInstance().nextGame();
        if (game != null) {
            GameApp.getInstance().playGame(game);
        }
    }
}
