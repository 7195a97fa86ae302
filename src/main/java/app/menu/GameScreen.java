/*
 * Runs an abstract solitaire screen whose scene2d Stage holds a background actor, a toolbar, an
 * optional counter badge, the board's cards and modal panels for win, loss, stop-game, continue
 * offer, showcase and swipe help. Each panel has a shown flag. noPanelOpen combines the flags to
 * gate swipes, resize relays out the open panels, and the back key closes the first open one by
 * priority. loadLevel deals a new game and createPiles resumes one. Both rebuild the stage through
 * resizeCards, which builds the panels once and reattaches the board listener that advances state.
 * Subclasses supply board, which must be set before either runs.
 */
package app.menu;

import app.cards.DialogId;
import app.cards.LoadState;
import app.cards.PrefKey;
import app.cards.PromptId;

import app.core.GameApp;

import app.core2.Card;
import app.core2.CardPile;
import app.core2.RendererHolder;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.GestureAdapter;
import app.core2.ListenerFactory;
import app.core2.ActionCounter;
import app.core2.RateRequest;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.StageInputProcessor;

import app.help.ConfirmDialog;
import app.help.EndGamePanel;
import app.help.GameOverPanel;
import app.help.HelpPanel;
import app.help.ProgressBadge;
import app.help.RegionWidget;
import app.help.StopGameDialog;
import app.help.ToolBar;

import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ui.BoardListener;
import ui.ClickHandler;
import ui.GameCallback;
import ui.GestureHandler;
import ui.MenuHandler;
import ui.Refreshable;
import ui.ResultView;

import ui.RunnableClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class GameScreen implements Screen {

    /**
     * Starts as NOT_BEGAN. loadLevel and a win set READY, while createPiles and a replay set
     * IN_PROCESS. The board's onGameStarted moves NOT_BEGAN or READY to IN_PROCESS.
     * onBoardReleased reads it to choose between the stop-game dialog and an immediate new game.
     */
    public LoadState state = LoadState.NOT_BEGAN;

    /**
     * Current game. loadLevel, restoreLevel and showOffer replace it, and it is passed on to the
     * result panels and the rules screen.
     */
    protected ActionCounter level;

    private GameOverPanel winPanel;
    protected EndGamePanel lossPanel;
    protected ProgressBadge sideBar;
    /**
     * Tracks whether sideBar is on the stage, so setSideBarVisible adds or removes it only once
     * and resizeCards re-adds it after clearing the stage.
     */
    protected boolean sideBarVisible;
    private StopGameDialog endPanel;
    private ConfirmDialog offerPanel;

    private final ListenerFactory gameServices;
    private RegionWidget boardActor;
    private ToolBar boardView;
    /**
     * Null until showSwipeOverlay first runs; each call replaces it with a new overlay.
     */
    private HelpPanel swipeOverlay = null;

    /**
     * Card size in stepX and stepY. It is passed to SolitaireHelper.layoutCards and the gap
     * computations, and it sizes the cards, the side badge and the toolbar handle positions.
     */
    protected final CardSpacing boardSize;
    protected Stage stage;

    protected int viewportWidth = 0;
    protected int viewportHeight = 0;

    /**
     * Despite the names, these hold the horizontal and vertical gaps computed by updateBoardScale;
     * the offset and handle-position helpers build on them.
     */
    protected float boardWidth = 0;
    protected float boardHeight = 0;
    /**
     * Zeroed by resetScroll before each updateBoardScale, which truncates them to int for the card
     * layout.
     */
    protected float scrollX = 0;
    protected float scrollY = 0;

    /**
     * Anchor of the side badge. showSideBar centers the badge vertically in the band from barY up
     * to one card height.
     */
    protected float barX = 0;
    protected float barY = 0;

    /**
     * When set, loadBoardLayout repositions the side badge and bringOverlaysToFront raises it.
     */
    protected boolean pendingRefresh = false;

    protected ConfirmDialog showcasePanel;
    protected SolitaireBase board;
    /**
     * Counts as an open panel for gestures, resize, z-order and the back key, just like the
     * private flags below.
     */
    protected boolean showcaseShown = false;

    /**
     * Set while lossPanel is on the stage.
     */
    private boolean lossPanelShown = false;
    /**
     * Set while winPanel is on the stage.
     */
    private boolean winPanelShown = false;
    /**
     * Set while endPanel, offerPanel or the swipe overlay is shown. The overlay sets
     * leftSwipeShown when closing it deals a new game and rightSwipeShown when closing it resumes.
     */
    private boolean endPanelShown = false;
    private boolean offerShown = false;
    private boolean leftSwipeShown = false;
    private boolean rightSwipeShown = false;
    /**
     * Cleared once the toolbar hint or undo button has been handled, so the matching tip event is
     * considered at most once per screen.
     */
    private boolean showHintTip = true;
    private boolean showUndoTip = true;
    /**
     * showTopSwipeTutorial guards disableTopSwipeTip. The two tutorial flags below are cleared on
     * the first successful swipe, which stores today's date under the matching key.
     */
    private boolean showTopSwipeTutorial = true;
    private boolean showUndoTutorial = true;
    private boolean showHintTutorial = true;

    private GestureAdapter gestureListener = null;
    /**
     * Expands the toolbar; loadLevel and createPiles hand it to setLevelListener.
     */
    protected GameCallback levelListener = null;

    /**
     * gameServices and boardSize are assigned first because initScreen uses both.
     */
    protected GameScreen(SpriteBatch batch, ActionCounter level) {
        gameServices =  ListenerFactory.getInstance();
        boardSize = new CardSpacing();
        initScreen(batch, level);
    }

    private void hideToolbar() {
        boardView.hideHandleOnly();
    }

    private void initScreen(SpriteBatch batch, ActionCounter level) {
        this.level = level;
        // The stage draws with the shared batch through a viewport that maps one world unit to one
        // pixel.
        stage = new Stage(new ScreenViewport(), batch);
        gameServices.applyDisplaySettings();
        // Every gesture is ignored unless noPanelOpen() reports that no dialog or overlay is open.
        gestureListener = gameServices.createGestureAdapter(new GestureHandler() {
            // Undo by swipe is skipped when swipe-right is disabled. The first successful swipe
            // records today's date and stops further recording.
            @Override public void onSwipeRight() {
                if (noPanelOpen()) {
                    if (SolitaireHelper.isSwipeRightDisabled()) {
                        return;
                    }
                    board.undo();
                    if (showUndoTutorial) {
                        GameHub.setSetting(PrefKey.SWIPE_TO_UNDO_LAST_DATE, SolitaireHelper.getTodayDate());
                        showUndoTutorial = false;
                    }
                }
            }
            @Override public void onSwipeDown(float position) {
                // Acts only when the top panel is hidden. When position is below GameHub.topInset,
                // the top-swipe tip is also retired.
                if (noPanelOpen() && GameHub.isTopPanelHidden()) {
                    boardView.collapse();
                    if (position < GameHub.topInset) {
                        disableTopSwipeTip();
                    }
                }
            }
            @Override public void onSwipeLeft() {
                if (noPanelOpen()) {
                    // Needs hints enabled and swipe-left allowed. board.onPlayerMove is the same
                    // call the toolbar hint button makes.
                    if (!SolitaireHelper.isHintsEnabled()) {
                        return;
                    }
                    if (SolitaireHelper.isSwipeLeftDisabled()) {
                        return;
                    }
                    board.onPlayerMove();
                    if (showHintTutorial) {
                        GameHub.setSetting(PrefKey.SWIPE_TO_HINT_LAST_DATE, SolitaireHelper.getTodayDate());
                        showHintTutorial = false;
                    }
                }
            }
        });
        // Gaps are computed before any actor exists, so later layout starts from zero scroll.
        resetScroll();
        updateBoardScale(false);
        boardActor = gameServices.createScreenHolder();
        // The background sits at z-index 0. Tapping it expands the toolbar and refreshes the board
        // view.
        boardActor.setZIndex(0);
        boardActor.addListener(new RunnableClickListener(() -> fillBoard()));
        stage.addActor(boardActor);
        boardView = gameServices.createToolBar(new MenuHandler() {
            @Override public void onHint() {
                requestHint();
            }
            @Override public void onNewGame() {
                // A new game from the toolbar asks for confirmation only while a game is in
                // progress; see onBoardReleased.
                boardView.expand();
                onBoardReleased();
            }
            @Override public void onBack() {
                boardView.collapse();
                showMenu();
            }
            @Override public void onRules() {
                boardView.collapse();
                openRules();
            }
            @Override public void onUndo() {
                undoMove();
            }
        });
        initBoardView();
        boardView.setZIndex(1000);
        levelListener = () -> onBoardTapHint();
        // The badge is created here but reaches the stage only through setSideBarVisible or
        // resizeCards.
        sideBar = new ProgressBadge();
    }

    private void fillBoard() {
        boardView.expand();
        onHintStarted();
    }

    private void onBoardTapHint() {
        boardView.expand();
    }

    /**
     * Both offer exits clear offerShown first, so gestures work again. Yes deals a new game and No
     * resumes the saved one.
     */
    private void startNewFromOffer() {
        offerShown = false;
        stage.getRoot().removeActor(offerPanel);
        loadLevel(level);
    }

    private void resumeFromOffer() {
        offerShown = false;
        stage.getRoot().removeActor(offerPanel);
        createPiles();
    }

    /**
     * Calls markStartTime, the counterpart of the accumulateTime call made when the panel opened
     * in onBoardReleased.
     */
    private void closeEndPanel() {
        endPanelShown = false;
        stage.getRoot().removeActor(endPanel);
        board.markStartTime();
    }

    private void resumeFromSwipeOverlay() {
        rightSwipeShown = false;
        stage.getRoot().removeActor(swipeOverlay);
        createPiles();
    }

    private void startNewFromSwipeOverlay() {
        leftSwipeShown = false;
        stage.getRoot().removeActor(swipeOverlay);
        loadLevel(level);
        swipeOverlay.clear();
    }

    // True when no dialog or overlay is open.
    private boolean noPanelOpen() {
        // Any one of these seven flags blocks every swipe gesture.
        return !lossPanelShown && !winPanelShown && !endPanelShown && !leftSwipeShown
                && !rightSwipeShown && !offerShown && !showcaseShown;
    }

    /**
     * Runs at start and after every resize. With the top panel hidden, the handle is shown and
     * placed by the overridable fitBoard, which here runs during construction before subclass
     * fields are initialized. Otherwise hideHandleOnly is applied.
     */
    private void initBoardView() {
        if (GameHub.isTopPanelHidden()) {
            boardView.showHandle();
            fitBoard();
        } else {
            hideToolbar();
        }
    }

    /**
     * Rebuilds the stage for a fresh or resumed game. Clearing the root drops the old cards and
     * panels, then the background, the toolbar and, if visible, the badge go back in that order.
     * Panels are created on first use only, so their callbacks are bound once per screen. The
     * board listener is set on every call.
     */
    private void resizeCards() {
        stage.getRoot().clearChildren();
        stage.addActor(boardActor);
        stage.addActor(boardView);
        if (sideBarVisible) {
            stage.addActor(sideBar);
        }

        if (winPanel == null) {
            winPanel = gameServices.createGameOverPanel(new ResultView() {
                // Deals a new game through loadLevel after clearing the flag and removing the
                // panel.
                @Override public void onNewGame() {
                    winPanelShown = false;
                    state = LoadState.NOT_BEGAN;
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(winPanel);
                    resumeLevel();
                    GameHub.closeMenu();
                }
                // Replay keeps the same deal: touch is re-enabled and the board restarts in
                // IN_PROCESS.
                @Override public void onReplay() {
                    winPanelShown = false;
                    board.enableAllTouch();
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(winPanel);
                    board.markGameStarted();
                    state = LoadState.IN_PROCESS;
                    board.restart();
                }
                @Override public void onReturn() {}
                @Override public void onMenu() {
                    leaveWinPanel();
                }
            });
        }

        if (lossPanel == null) {
            lossPanel = gameServices.createEndGamePanel(new ResultView() {
                @Override public void onNewGame() {
                    lossPanelShown = false;
                    state = LoadState.NOT_BEGAN;
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(lossPanel);
                    resumeLevel();
                    GameHub.closeMenu();
                }
                @Override public void onReplay() {
                    lossPanelShown = false;
                    board.enableAllTouch();
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(lossPanel);
                    board.markGameStarted();
                    state = LoadState.IN_PROCESS;
                    board.restart();
                }
                // Return takes back the losing move with undo and continues the same game. State
                // is left as it was.
                @Override public void onReturn() {
                    lossPanelShown = false;
                    board.enableAllTouch();
                    board.markStartTime();
                    stage.getRoot().removeActor(lossPanel);
                    board.markGameStarted();
                    board.undo();
                    GameHub.closeMenu();
                }
                @Override public void onMenu() {
                    leaveLossPanel();
                }
            });
        }

        if (endPanel == null) {
            endPanel = gameServices.createStopGameDialog(new Refreshable() {
                // Both actions run after endPanel's animation. The new-game path leaves setting
                // state to loadLevel.
                private void startNewFromPanel() {
                    endPanelShown = false;
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(endPanel);
                    resumeLevel();
                }

                private void resumeFromPanel() {
                    endPanelShown = false;
                    board.enableAllTouch();
                    SolitaireHelper.onGameFinished();
                    stage.getRoot().removeActor(endPanel);
                    board.markGameStarted();
                    state = LoadState.IN_PROCESS;
                    board.restart();
                }

                @Override public void onNewGame() {
                    endPanel.showAnimated(() -> startNewFromPanel());
                }
                @Override public void onReplay() {
                    endPanel.showAnimated(() -> resumeFromPanel());
                }
                @Override public void onCancel() {
                    hideEndPanel();
                }
            });
        }
        createOfferPanel();

        // Confirm and cancel go to the hooks beginGame and onHintAccepted, which are empty here.
        if (showcasePanel == null) {
            showcasePanel = gameServices.createConfirmDialog(new ClickHandler() {
                @Override public void onConfirm() {
                    beginGame();
                }
                @Override public void onCancel() {
                    onHintAccepted();
                }
            });
        }
        resetScroll();
        updateBoardScale(false);
        board.setListener(new BoardListener() {
            @Override public void onGameStarted() {
                // Only the first move of a READY or NOT_BEGAN game switches to IN_PROCESS; later
                // calls leave state alone.
                if (state.equals(LoadState.NOT_BEGAN) || state.equals(LoadState.READY)) {
                    state = LoadState.IN_PROCESS;
                }
            }
            @Override public void onGameWon(int x, int y, int pointer) {
                // A repeated win report only raises the panel already shown instead of adding it
                // twice. The first report locks the board and sets READY, so a toolbar new game
                // then skips confirmation.
                if (!winPanelShown) {
                    GameHub.refreshMenu();
                    board.disableAllTouch();
                    stage.addActor(winPanel);
                    winPanelShown = true;
                    winPanel.showResult(level, x, y, pointer, board);
                    state = LoadState.READY;
                } else {
                    winPanel.setZIndex(1000);
                }
            }
            // Unlike a win, a loss leaves state unchanged, so the game still counts as in
            // progress.
            @Override public void onGameLost(int x, int y) {
                if (!lossPanelShown) {
                    GameHub.refreshMenu();
                    board.disableAllTouch();
                    stage.addActor(lossPanel);
                    lossPanelShown = true;
                    lossPanel.show(level, x, y, board);
                } else {
                    lossPanel.setZIndex(1000);
                }
            }
            // Every non-null card gets one card step as its size, its center as origin, z-index
            // 300 and a spot just outside the lower-left corner before joining the stage. For
            // stepX 60 and stepY 90, a card becomes 60 by 90 at (-60, -90) with origin (30, 45).
            @Override public void onPileChanged(CardPile allCards) {
                for (int i = 0; i < allCards.size(); i++) {
                    Card dragCard = allCards.cardAt(i);
                    if (dragCard != null) {
                        dragCard.setZIndex(300);
                        dragCard.setSize(boardSize.stepX, boardSize.stepY);
                        dragCard.setPosition(-dragCard.getWidth(), -dragCard.getHeight());
                        dragCard.setOrigin(boardSize.stepX / 2.0F, boardSize.stepY / 2.0F);
                        dragCard.refreshRegion();
                        stage.addActor(dragCard);
                    }
                }
            }
        });
    }

    /**
     * Hook run at the end of loadLevel and createPiles; empty here.
     */
    protected void resetPassIndex() {
    }

    /**
     * Shown at most once per screen, and only when the stored date for the key is outdated; the
     * date is then refreshed to today.
     */
    private void disableTopSwipeTip() {
        if (!showTopSwipeTutorial) {
            return;
        }
        PrefKey key = PrefKey.SWIPE_FROM_TOP_LAST_DATE;
        if (SolitaireHelper.isDateOutdated(GameHub.getSetting(key))) {
            GameHub.enableEvent(GameHub.getString("SWIPE_FROM_TOP"));
            GameHub.setSetting(key, SolitaireHelper.getTodayDate());
        }
        showTopSwipeTutorial = false;
    }

    /**
     * Called from the toolbar hint button, with the same date rule as disableTopSwipeTip.
     */
    private void disableHintTip() {
        if (!showHintTip) {
            return;
        }
        // Returns before clearing showHintTip, so the tip can still show later if swiping to hint
        // becomes enabled.
        if (SolitaireHelper.isSwipeLeftDisabled()) {
            return;
        }
        PrefKey key = PrefKey.SWIPE_TO_HINT_LAST_DATE;
        if (SolitaireHelper.isDateOutdated(GameHub.getSetting(key))) {
            GameHub.enableEvent(GameHub.getString("SWIPE_TO_HINT"));
            GameHub.setSetting(key, SolitaireHelper.getTodayDate());
        }
        showHintTip = false;
    }

    /**
     * Called from the toolbar undo button, with the same date rule.
     */
    private void disableUndoTip() {
        if (!showUndoTip) {
            return;
        }
        // Returns before clearing showUndoTip, so the tip can still show later if swiping to undo
        // becomes enabled.
        if (SolitaireHelper.isSwipeRightDisabled()) {
            return;
        }
        PrefKey key = PrefKey.SWIPE_TO_UNDO_LAST_DATE;
        if (SolitaireHelper.isDateOutdated(GameHub.getSetting(key))) {
            GameHub.enableEvent(GameHub.getString("SWIPE_TO_UNDO"));
            GameHub.setSetting(key, SolitaireHelper.getTodayDate());
        }
        showUndoTip = false;
    }

    /**
     * Both dismissals run only after the overlay's hide animation.
     */
    private void leftSwipeDismiss() {
        swipeOverlay.hideThen(() -> startNewFromSwipeOverlay());
    }

    private void rightSwipeDismiss() {
        swipeOverlay.hideThen(() -> resumeFromSwipeOverlay());
    }

    /**
     * Sizes the badge to one card width and centers it in a card-high band from barY. With stepY
     * 90 and a badge 30 high, y is barY + 30.
     */
    protected void showSideBar() {
        sideBar.resize(boardSize.stepX);
        sideBar.setZIndex(1000);
        sideBar.setPosition(barX, barY + (boardSize.stepY - sideBar.getHeight()) / 2);
    }

    protected void setSideBarText(String str) {
        sideBar.setCounterText(str);
    }

    /**
     * The flag stops the badge from being added or removed twice.
     */
    protected void setSideBarVisible(boolean visible) {
        if (visible) {
            if (!sideBarVisible) {
                stage.addActor(sideBar);
                sideBarVisible = true;
            }
        } else {
            if (sideBarVisible) {
                stage.getRoot().removeActor(sideBar);
                sideBarVisible = false;
            }
        }
    }

    private void declineOffer() {
        offerPanel.playIntro(() -> resumeFromOffer());
    }

    /**
     * Hook for the showcase cancel and for the back key while the showcase is open; empty here.
     */
    protected void onHintAccepted() {
    }

    private void acceptOffer() {
        offerPanel.playIntro(() -> startNewFromOffer());
    }

    /**
     * Hook for the showcase confirm; empty here.
     */
    protected void beginGame() {
    }

    /**
     * Leaves for the menu without dealing, and state returns to NOT_BEGAN.
     */
    private void leaveLossPanel() {
        lossPanelShown = false;
        state = LoadState.NOT_BEGAN;
        SolitaireHelper.onGameFinished();
        stage.getRoot().removeActor(lossPanel);
        GameApp.getInstance().showMenuRefreshingSelected();
    }

    private void leaveWinPanel() {
        winPanelShown = false;
        state = LoadState.NOT_BEGAN;
        // When a rating request is pending, onRequestShown is called in place of onGameFinished.
        if (RateRequest.getInstance().isAskPending()) {
            RateRequest.getInstance().onRequestShown();
        } else {
            SolitaireHelper.onGameFinished();
        }
        stage.getRoot().removeActor(winPanel);
        GameApp.getInstance().showMenuRefreshingSelected();
    }

    /**
     * Recomputes layout for the current screen size. The background covers the whole screen and
     * the gaps are rebuilt with animation. Cards are resized only once a board exists.
     */
    private void loadBoardLayout() {
        boardActor.setRegion(RendererHolder.getInstance().backgroundFor(GameHub.getColorTheme()));
        boardActor.setSize(GameHub.screenWidth, GameHub.screenHeight);
        boardActor.setPosition(0, 0);
        resetScroll();
        updateBoardScale(true);
        if (board != null) {
            board.resizeCards();
            board.playPutSound();
        }
        boardView.relayout();
        if (pendingRefresh) {
            showSideBar();
        }
    }

    /**
     * Clears the stage down to the background, so the toolbar is gone until a game is loaded.
     * newGame chooses whether closing deals a new game or resumes, and the matching flag blocks
     * gestures meanwhile.
     */
    private void showSwipeOverlay(boolean newGame) {
        stage.getRoot().clearChildren();
        stage.addActor(boardActor);
        swipeOverlay = new HelpPanel() {
            @Override public void onClose() {
                if (newGame) {
                    leftSwipeDismiss();
                } else {
                    rightSwipeDismiss();
                }
            }
        };
        stage.addActor(swipeOverlay);
        if (newGame) {
            leftSwipeShown = true;
        } else {
            rightSwipeShown = true;
        }
        swipeOverlay.showFull(SolitaireHelper::markHelpShown);
    }

    /**
     * Resumes a stored game for level after putting back the background and the toolbar.
     */
    public void restoreLevel(ActionCounter level) {
        stage.getRoot().clearChildren();
        stage.addActor(boardActor);
        stage.addActor(boardView);

        this.level = level;
        createPiles();
    }

    private void resumeLevel() {
        loadLevel(level);
    }

    private void hideEndPanel() {
        endPanel.showAnimated(() -> closeEndPanel());
    }

    /**
     * During play, accumulateTime is called and endPanel asks first; otherwise a new game is dealt
     * at once.
     */
    private void onBoardReleased() {
        if (state.equals(LoadState.IN_PROCESS)) {
            board.accumulateTime();
            stage.addActor(endPanel);
            endPanelShown = true;
            endPanel.refresh();
        } else {
            resumeLevel();
        }
    }

    /**
     * Calls accumulateTime before switching to the menu, as onBoardReleased does.
     */
    private void showMenu() {
        board.accumulateTime();
        GameApp.getInstance().showMenuRefreshingSelected();
    }

    private void showRules() {
        GameApp.getInstance().showRules(level);
    }

    private void openRules() {
        showRules();
    }

    private void onHintStarted() {
        board.refreshView();
    }

    /**
     * The toolbar hint button first considers the swipe-to-hint tip, then calls
     * board.onPlayerMove, as a left swipe does.
     */
    private void requestHint() {
        disableHintTip();
        board.onPlayerMove();
    }

    private void undoMove() {
        disableUndoTip();
        board.undo();
    }

    private void resetScroll() {
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Resume path. On first launch the help overlay comes first. Otherwise the stage is rebuilt,
     * the board resumes with state IN_PROCESS, and resize lays everything out at the current
     * screen size.
     */
    private void createPiles() {
        try {
            if (SolitaireHelper.isFirstLaunch()) {
                showSwipeOverlay(false);
                return;
            }

            GameHub.applyScreenSize(GameHub.screenWidth, GameHub.screenHeight);
            setLevelListener(levelListener);
            resizeCards();
            board.resumeGame();
            state = LoadState.IN_PROCESS;
            board.hideAllCards();
            resize(GameHub.screenWidth, GameHub.screenHeight);
            GameHub.closeMenu();
            resetPassIndex();
        } catch (Exception e) {
            GameHub.enableEvent(GameHub.getString("LOAD_FROM_HISTORY_ERROR") + ": " + e.getMessage());
            loadLevel(level);
            if (e.getMessage() != null) {
                String compilerMessage = e.getMessage();
                if (compilerMessage.indexOf("Attempt to invoke virtual") == 0) {
                    GameHub.logAnalyticsIfPresent(DialogId.CONT_ERROR, level.listener + ". " + compilerMessage);
                } else {
                    GameHub.report(PromptId.cont_game, level.listener + ". " + compilerMessage);
                }
            }
        }
    }

    /**
     * Created once. showOffer and resizeCards both call it, so the panel exists whichever of them
     * runs first.
     */
    private void createOfferPanel() {
        if (offerPanel == null) {
            offerPanel = gameServices.createOtherConfirmDialog(new ClickHandler() {
                @Override public void onConfirm() {
                    acceptOffer();
                }
                @Override public void onCancel() {
                    declineOffer();
                }
            });
        }
    }

    /**
     * The offset is half the surplus of the horizontal gap over the smaller gap, times gapCount.
     * For example, boardWidth 40 and boardHeight 10 give (40 - 10) * 1 / 2 = 15 for one gap, and 0
     * whenever width is at most height.
     */
    protected float horizontalOffset(int gapCount) {
        return (boardWidth - smallerGap()) * gapCount / 2;
    }

    /**
     * The smaller of the two gaps; horizontalOffset and verticalOffset measure the surplus over
     * it.
     */
    protected float smallerGap() {
        return Math.min(boardHeight, boardWidth);
    }

    /**
     * Mirror of horizontalOffset: boardHeight 40, boardWidth 10 and gapCount 2 give (40 - 10) * 2
     * / 2 = 30, and the result is zero when height is at most width.
     */
    protected float verticalOffset(int gapCount) {
        return (boardHeight - smallerGap()) * gapCount / 2;
    }

    /**
     * Subclasses receive levelListener here each time a game is dealt or resumed.
     */
    protected abstract void setLevelListener(GameCallback listener);

    /**
     * Shows the continue prompt over the background and toolbar. Yes leads through startNewFromOffer to
     * loadLevel, which starts a new game. No leads through resumeFromOffer to createPiles, which
     * resumes.
     */
    public void showOffer(ActionCounter level) {
        stage.getRoot().clearChildren();
        stage.addActor(boardActor);
        stage.addActor(boardView);

        createOfferPanel();
        this.level = level;
        stage.addActor(offerPanel);
        offerShown = true;
        offerPanel.showMessage(GameHub.getString("OFFER_TO_CONTINUE_GAME"));
    }

    /**
     * Calls markStartTime and closes the menu when play returns to the board.
     */
    public void exitBoard() {
        board.markStartTime();
        GameHub.closeMenu();
    }

    protected void positionLeftPanel(int index) {
        positionPanel(index, 0);
    }

    @Override
    public void dispose() {
    }

    /**
     * Centers the toolbar handle in landscape only. Left orientation counts down from
     * GameHub.boardHeight and right counts up from GameHub.boardWidth. Each index adds stepX +
     * boardWidth, less half a gap after the first. On the right with boardWidth 10, stepX 60, base
     * 100 and diff 0, index 0 gives 110 and index 1 gives 100 + 10 + 70 - 5 = 175.
     */
    protected void positionPanel(int index, float diff) {
        if (!SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                boardView.setHandleCenter(GameHub.boardHeight - boardWidth - index * (boardSize.stepX + boardWidth)
                        + (index != 0 ? boardWidth / 2 : 0) - diff
                );
            } else {
                boardView.setHandleCenter(GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth)
                        - (index != 0 ? boardWidth / 2 : 0) + diff
                );
            }
        } else {
            boardView.resetHandleCenter();
        }
    }

    protected void positionHorizontal(int squares) {
        positionHorizontalOffset(squares, 0);
    }

    @Override
    public void resize(int width, int height) {
        // The viewport, with camera centering, and GameHub get the new size first. Then the board
        // is laid out and each open panel is relaid out.
        stage.getViewport().update(width, height, true);
        GameHub.applyScreenSize(width, height);
        loadBoardLayout();
        if (winPanelShown) {
            winPanel.relayout();
        }
        if (lossPanelShown) {
            lossPanel.relayout();
        }
        if (endPanelShown) {
            endPanel.layoutComponents();
        }
        if (offerShown) {
            offerPanel.layoutDialog();
        }
        if (showcaseShown) {
            showcasePanel.layoutDialog();
        }
        if (leftSwipeShown || rightSwipeShown) {
            if (swipeOverlay != null) {
                swipeOverlay.layout();
            }
        }
        initBoardView();
        GameHub.updateMenu();
    }

    /**
     * Places the handle at the middle of column squares, where stepX * (2 * squares + 1) / 2 is
     * that column's center plus one gap per column and the leading gap. On the right with base
     * 100, boardWidth 10, stepX 60, squares 1 and diff 0: 100 + 10 + 90 + 10 = 210.
     */
    protected void positionHorizontalOffset(int squares, float diff) {
        if (!SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                boardView.setHandleCenter(GameHub.boardHeight - boardWidth - boardWidth * squares
                        - (float) boardSize.stepX * (squares * 2 + 1) / 2.0F - diff
                );
            } else {
                boardView.setHandleCenter(GameHub.boardWidth + boardWidth + (float) boardSize.stepX * (squares * 2 + 1) / 2.0F
                        + boardWidth * squares + diff
                );
            }
        } else {
            boardView.resetHandleCenter();
        }
    }

    /**
     * Overridable placement of the handle when the top panel is hidden; here it resets to the
     * default center.
     */
    protected void fitBoard() {
        boardView.resetHandleCenter();
    }

    @Override public void hide() {
    }

    /**
     * Deals a new game for level, unless first launch routes it through the help overlay first.
     * State becomes READY rather than IN_PROCESS, so onBoardReleased deals again without asking
     * until the first move.
     */
    public void loadLevel(ActionCounter level) {
        this.level = level;
        if (SolitaireHelper.isFirstLaunch()) {
            showSwipeOverlay(true);
            return;
        }

        GameHub.applyScreenSize(GameHub.screenWidth, GameHub.screenHeight);
        setLevelListener(levelListener);
        resizeCards();
        board.startNewGame();
        state = LoadState.READY;
        board.hideAllCards();
        GameHub.closeMenu();
        board.clearSession();
        resetPassIndex();
    }

    @Override public void render(float delta) {
        // 16384 = GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);

        stage.act(delta);
        stage.draw();
        GameHub.logFps("Game");
    }

    @Override public void pause() {
    }

    /**
     * Each open overlay is set to z-index 1000, which scene2d clamps to the top. The last one
     * raised here ends uppermost, so the swipe overlay sits over the showcase, which sits over the
     * offer, and so on.
     */
    protected void bringOverlaysToFront() {
        if (pendingRefresh) {
            sideBar.setZIndex(1000);
        }
        if (winPanelShown && winPanel != null) {
            winPanel.setZIndex(1000);
        }
        if (lossPanelShown && lossPanel != null) {
            lossPanel.setZIndex(1000);
        }
        if (endPanelShown && endPanel != null) {
            endPanel.setZIndex(1000);
        }
        if (offerShown && offerPanel != null) {
            offerPanel.setZIndex(1000);
        }
        if (showcaseShown && showcasePanel != null) {
            showcasePanel.setZIndex(1000);
        }
        if ((leftSwipeShown || rightSwipeShown) && swipeOverlay != null) {
            swipeOverlay.setZIndex(1000);
        }
    }

    @Override public void resume() {
    }

    @Override public void show() {
        // Feeds gestures and the stage. The back key closes the first open panel in the order
        // below and otherwise opens the menu.
        Gdx.input.setInputProcessor(new StageInputProcessor(gestureListener, stage) {
            @Override public void handleKey(int keyId) {
                // 4 = back key
                if (keyId == 4) {
                    if (lossPanelShown) {
                        leaveLossPanel();
                    } else if (winPanelShown) {
                        leaveWinPanel();
                    } else if (endPanelShown) {
                        hideEndPanel();
                    } else if (leftSwipeShown) {
                        leftSwipeDismiss();
                    } else if (rightSwipeShown) {
                        rightSwipeDismiss();
                    } else if (offerShown) {
                        declineOffer();
                    } else if (showcaseShown) {
                        onHintAccepted();
                    } else {
                        showMenu();
                    }
                }
            }
        });
    }

    /**
     * Lays out the cards for the viewport size and the truncated scroll, then stores the resulting
     * horizontal and vertical gaps.
     */
    protected void updateBoardScale(boolean animate) {
        SolitaireHelper.layoutCards(viewportWidth, viewportHeight, boardSize,
                (int) scrollX, (int) scrollY, animate
        );
        boardWidth = SolitaireHelper.computeHorizontalGap(boardSize, viewportWidth, scrollX);
        boardHeight = SolitaireHelper.computeVerticalGap(boardSize, viewportHeight, scrollY);
    }
}
