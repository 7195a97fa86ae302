/*
 * Runs the shared state and flow of a solitaire-style card game, leaving the rules to subclasses
 * through abstract and overridable hooks. startNewGame and resumeGame rebuild the counters,
 * history and the board2 card list, then call setupPiles, fillBoard and createPiles before binding
 * each card. Each card's completion callback runs onLayoutChanged, which restacks z-order and,
 * once no card is animating, lays out the table and saves. completeTurn pushes a Snapshot of the
 * layout piles, and undo and restart copy a snapshot back into those same piles. The layout field
 * must be assigned before any of these paths run, because they dereference it directly.
 */
package app.core2;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.cards.DialogId;
import app.cards.MoveMode;
import app.cards.PrefKey;
import app.cards.Rank;
import app.cards.Suit;
import app.core.GameApp;
import ui.CardTouchListener;
import ui.BoardListener;
import ui.CardListener;
import ui.Completion;
import ui.GameCallback;
import ui.GameListener2;

import java.util.ArrayList;

public abstract class SolitaireBase implements GameListener2 {
    /**
     * Each pile restarts its numbering from this base and pre-increments it, so the first card of
     * a pile gets 17, the next 18, and so on.
     */
    private final int zIndexBase = 16;

    public LevelData layout = null;                 // all pile layout
    /**
     * Snapshots store one face-down flag per board2 index, and undo and restart read those flags
     * back by the same index. The order of board2 must therefore stay fixed once snapshots exist.
     */
    protected CardPile board2 = null;               // all cards on the board
    /**
     * Raised by addPoint from finishMove, completeTurn and undo, reported by getScore, and
     * persisted as TextEntry.x.
     */
    int points = 0;                                 // points
    protected int moves = 0;                        // game moves
    private int undoCount = 0;                      // game undos
    /**
     * Seconds from earlier sessions; startTime marks where the running session began, and
     * secondsSinceStart adds the two.
     */
    private int elapsedSeconds = 0;                 // time
    private long startTime = 0;                     // time marker for the running session
    boolean gameStarted = false; 					// set once the game start has been logged
    private boolean statsRecorded = false;          // flag to remember to record game stats
    protected ActionCounter settings;
    /**
     * Index 0 is the state restart returns to, and the last entry is the one undo applies and then
     * removes.
     */
    protected ArrayList<Snapshot> history;          // undo history
    private BoardListener listener = null;
    protected final CardSpacing dimensions;
    protected boolean restored = false;
    protected int recycleCount;
    protected int hintIndex = 0;
    /**
     * A value of -1 means no pass is in progress; resetPassIndex sets it and adjustPassIndex may
     * return it.
     */
    protected int passIndex = -1;
    protected int passLimit = 0;
    protected boolean passEnded = false;
    private final Completion updateCallback;          // set as completion on every card
    /**
     * Re-armed by resetPass and consumed by adjustPassIndex, so the wrap on the last pass happens
     * once per arming.
     */
    private boolean pendingReset = true;           // lets the last pass restart the pass index once

    /**
     * history and board2 stay null until resetState runs inside startNewGame or resumeGame.
     * Calling undo, restart or the touch helpers before then dereferences null.
     */
    public SolitaireBase(final ActionCounter gameSettings, final CardSpacing dims, final GameCallback host) {
        this.uiHost = host;
        this.settings = gameSettings;
        this.dimensions = dims;
        // Held in a method reference so every card shares one callback that calls onLayoutChanged.
        updateCallback = this::onLayoutChanged;
    }

    // -------------------------------------------------------------------------
    // HELPERS FOR SOLITAIRE FUNCTIONS
    // -------------------------------------------------------------------------

    private void notifyLoss(int bestMoves, int bestTime) {
        if (listener != null) {
            listener.onGameLost(bestMoves, bestTime);
        }
    }
    private void notifyWin(int bestMoves, int bestTime, int bestScore) {
        if (listener != null) {
            listener.onGameWon(bestMoves, bestTime, bestScore);
        }
    }
    /**
     * Saves the snapshot in memory and also persists the counters and the serialized snapshot
     * text. The stored history therefore grows together with the in-memory list.
     */
    protected void pushHistory() {
        Snapshot state = snapshotState();
        history.add(state);
        GameHub.setGameState(settings.listener, createProgress());
        GameHub.setGameText(settings.listener, SolitaireHelper.serializeGameState(state));
    }
    private void bindCards() {
        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            // Cards made later through addEmptySlot, addSpecialSlot or addEmptyCard set this
            // callback themselves.
            if (c != null) c.setCompletion(updateCallback);
        }
        notifyPileChanged(board2);
    }

    // Compute elapsed time in seconds for the current game.
    private int secondsSinceStart() {
        // Integer division drops partial seconds: with 30 stored seconds and a start 12.5 s ago,
        // this returns 30 + 12 = 42.
        return elapsedSeconds + (int)((System.currentTimeMillis() - startTime) / 1000);
    }

    // Reset the timer baseline.
    private void resetTimer() {
        elapsedSeconds = 0;
        startTime = System.currentTimeMillis();
    }

    // Increment the score counter.
    private void addPoint() {
        points++;
    }

    // Assign z-index to cards in a pile to keep rendering order stable.
    private void assignZIndex(CardPile pile) {
        int z = zIndexBase;
        for (int i = 0; i < pile.size(); i++) {
            Card c = pile.cardAt(i);
            // Cards that are animating are skipped and keep their current z-index. Numbering is
            // per pile, so z values are only ordered inside one pile.
            if (c != null && !c.isAnimating()) {
                c.setZIndex(++z);
            }
        }
    }

    // Assign z on lists of piles.
    private void assignZIndexAll(ArrayList<CardPile> arrays) {
        for (int i = 0; i < arrays.size(); i++) {
            assignZIndex(arrays.get(i));
        }
    }

    // ui only: assign indexes to pile
    private void assignZIndexArray(Card[] pile) {
        if (pile == null) return;
        int zIndex = zIndexBase;
        for (Card c : pile) {
            if (c != null && !c.isAnimating()) {
                c.setZIndex(++zIndex);
            }
        }
    }

    // Record stats for this game mode once per session.
    private void recordStats() {
        if (statsRecorded) return;
        GameHub.startGame(settings);
        statsRecorded = true;
    }

    // Log the game start once per new game.
    private void beginGame() {
        if (gameStarted) return;
        if (listener != null) listener.onGameStarted();
        GameHub.logAnalytics(DialogId.start1, settings.listener.toString());
        GameHub.updateGame(settings);
        markGameStarted();
        gameStarted = true;
    }

    // Reset pass counter using the engine's configured pass limit.
    private void resetPass() {
        pendingReset = true;
        // Example with passLimit 3: if passIndex is 2, it goes back to -1. With the default limit
        // of 0 the test is -1 == -1, which still just sets -1.
        if (passIndex == passLimit - 1) {
            resetPassIndex();
        }
        passEnded = false;
    }

    /**
     * Leaves the timer, statsRecorded, recycleCount and layout untouched; callers pair it with
     * resetTimer and the pile setup hooks.
     */
    private void resetState(final ActionCounter gameSettings) {
        points = 0;
        undoCount = 0;
        moves = 0;
        history = new ArrayList<>();
        gameStarted = false;
        settings = gameSettings;
        board2 = new CardPile();
    }

    /**
     * Maps 0 to ace, then descends from king (1) down to two (12). Any other index gives
     * RANK_EMPTY, so callers asking for more than 13 ranks get empty-ranked cards.
     */
    protected static Rank rankOf(int index) {
        switch (index) {
            case 0: return Rank.RANK_A;
            case 1: return Rank.RANK_K;
            case 2: return Rank.RANK_Q;
            case 3: return Rank.RANK_J;
            case 4: return Rank.RANK_10;
            case 5: return Rank.RANK_9;
            case 6: return Rank.RANK_8;
            case 7: return Rank.RANK_7;
            case 8: return Rank.RANK_6;
            case 9: return Rank.RANK_5;
            case 10: return Rank.RANK_4;
            case 11: return Rank.RANK_3;
            case 12: return Rank.RANK_2;
            default: return Rank.RANK_EMPTY;
        }
    }

    protected static Suit suitOf(int index) {
        switch (index) {
            case 0: return Suit.SUIT_1;
            case 1: return Suit.SUIT_2;
            case 2: return Suit.SUIT_3;
            case 3: return Suit.SUIT_4;
            default: return Suit.SUIT_EMPTY;
        }
    }

    // False when the two cards belong to different suit groups (1-2 against 3-4).
    protected static boolean isValidPair(Card first, Card second) {
        // The checks only cover suits 1 to 4, so any pair involving another suit, such as an empty
        // or special card, returns true.
        if ((CardHelper.hasSuit(first, Suit.SUIT_1) || CardHelper.hasSuit(first, Suit.SUIT_2)) && (CardHelper.hasSuit(second, Suit.SUIT_3) || CardHelper.hasSuit(second, Suit.SUIT_4))) {
            return false;
        }
        if ((CardHelper.hasSuit(first, Suit.SUIT_3) || CardHelper.hasSuit(first, Suit.SUIT_4)) && (CardHelper.hasSuit(second, Suit.SUIT_1) || CardHelper.hasSuit(second, Suit.SUIT_2))) {
            return false;
        }
        return true;
    }

    private final GameCallback uiHost;
    /**
     * Runs whenever any card finishes its action. The table layout and save wait until no card is
     * animating, so when several cards move, the last one to finish triggers them. Saving happens
     * only after beginGame or resumeGame has set gameStarted.
     */
    private void onLayoutChanged() {
        assignZIndexAll(layout.columnList);
        assignZIndexAll(layout.rowList);
        assignZIndex(layout.tileList);
        assignZIndex(layout.chipList);
        assignZIndex(layout.gridCells);
        assignZIndex(layout.cellList);
        assignZIndexArray(layout.stateArray);
        assignZIndexAll(layout.rowSlots);
        assignZIndex(layout.markList);
        refreshOverlays();
        if (!isAnimating()) {
            layoutTable();
            if (gameStarted) {
                saveGame();
            }
        }
    }

    // Load persisted state.
    private void restoreState() {
        // Reads TextEntry with the same field mapping createProgress writes: x for points, width
        // for undos, height for moves, y for seconds. Parsing resolves records against board2, so
        // board2 must already hold the dealt cards.
        TextEntry textEntry = GameHub.getGameData(settings.listener);
        if (textEntry != null) {
            points = textEntry.x;
            undoCount = textEntry.width;
            moves = textEntry.height;
            elapsedSeconds = textEntry.y;
            for (String record : textEntry.lines) {
                history.add(SolitaireHelper.parseGameState(record, board2));
            }
            Snapshot state = SolitaireHelper.parseGameState(textEntry.text, board2);
            // Indexes the parsed state by the current layout's pile counts, so the saved state
            // needs at least as many piles of each kind.
            for (int i = 0; i < layout.columnList.size(); i++) {
                layout.columnList.get(i).clear();
                layout.columnList.get(i).addAll(state.state.columnList.get(i));
            }
            for (int i = 0; i < layout.rowList.size(); i++) {
                layout.rowList.get(i).clear();
                layout.rowList.get(i).addAll(state.state.rowList.get(i));
            }
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                layout.rowSlots.get(i).clear();
                layout.rowSlots.get(i).addAll(state.state.rowSlots.get(i));
            }
            if (layout.stateArray != null) {
                System.arraycopy(state.state.stateArray, 0, layout.stateArray, 0, layout.stateArray.length);
            }
            layout.chipList.clear();
            layout.chipList.addAll(state.state.chipList);
            layout.tileList.clear();
            layout.tileList.addAll(state.state.tileList);
            layout.gridCells.clear();
            layout.gridCells.addAll(state.state.gridCells);
            layout.cellList.clear();
            layout.cellList.addAll(state.state.cellList);
            layout.markList.clear();
            layout.markList.addAll(state.state.markList);
            // The restored layout is applied to the actors through refreshView and the mmPut
            // layout pass that follow.
            recycleCount = state.count;

            refreshView();
            playPutSound();
            history.remove(state);
        }
    }

    // Register gesture listeners for interactive cards.
    private void attachListeners() {
        for (int i = 0; i < board2.size(); i++) {
            final Actor c = board2.cardAt(i);
            if (c != null) {
                // Both handlers call uiHost.run before passing the card to the subclass handler,
                // so the host always sees a touch before the game reacts to it.
                c.addListener(new CardTouchListener(new CardListener() {
                    @Override
                    public void onPressed(Card card) {
                        uiHost.run();
                        onCardPressed(card);
                    }

                    @Override
                    public void onReleased(Card card) {
                        uiHost.run();
                        onCardReleased(card);
                    }
                }));
            }
        }
    }
    private void notifyPileChanged(CardPile cards) {
        if (listener != null) {
            listener.onPileChanged(cards);
        }
    }
    private void saveGame() {
        // Stores only the current snapshot as the game string, without the counters or the history
        // list.
        Snapshot state = snapshotState();
        GameHub.setGameString(settings.listener, SolitaireHelper.serializeGameState(state));
    }
    private void saveProgress() {
        GameHub.setGameState(settings.listener, createProgress());
    }

    private TextEntry createProgress() {
        // createProgress carries only counters; the seconds include the running session through
        // secondsSinceStart.
        TextEntry gameState = new TextEntry();
        gameState.y = secondsSinceStart();
        gameState.x = points;
        gameState.width = undoCount;
        gameState.height = moves;
        return gameState;
    }
    private Card createSpecialCard() {
        return new Card(Suit.SUIT_SPECIAL, Rank.RANK_SPECIAL, dimensions.stepX);
    }

    private Snapshot snapshotState() {
        // The loops below index state.state by the layout's pile counts, relying on the Snapshot
        // built from layout having matching pile lists.
        Snapshot state = new Snapshot(layout);
        for (int i = 0; i < layout.columnList.size(); i++) {
            state.state.columnList.get(i).addAll(layout.columnList.get(i));
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            state.state.rowList.get(i).addAll(layout.rowList.get(i));
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            state.state.rowSlots.get(i).addAll(layout.rowSlots.get(i));
        }
        state.state.chipList.addAll(layout.chipList);
        state.state.markList.addAll(layout.markList);
        state.state.tileList.addAll(layout.tileList);
        state.state.gridCells.addAll(layout.gridCells);
        state.state.cellList.addAll(layout.cellList);
        if (layout.stateArray != null) {
            System.arraycopy(layout.stateArray, 0, state.state.stateArray, 0, layout.stateArray.length);
        }
        // Records card.isFaceDown for every board2 index, including null entries handed to
        // CardHelper. This keeps flags aligned one to one with board2.
        for (int i = 0; i < board2.size(); i++) {
            Card card = board2.cardAt(i);
            state.flags.add(CardHelper.isFaceDown(card));
        }
        state.count = recycleCount;
        return state;
    }
    private void clearSavedGame() {
        GameHub.markGameStarted(settings.listener);
    }

    // -------------------------------------------------------------------------
    // TABLE/STACK APPEARANCE
    // -------------------------------------------------------------------------

    // On the last pass, restart the pass index once.
    protected int adjustPassIndex(int passIndex) {
        // Example with passLimit 3 and pendingReset set: passIndex 2 becomes -1 and the flag
        // clears. A second call with 2 then returns 2 unchanged until resetPass re-arms the flag.
        if (passIndex == passLimit - 1 && pendingReset) {
            pendingReset = false;
            passIndex = -1;
        }
        return passIndex;
    }

    // Apply current dimensions to every card actor.
    public void resizeCards() {
        for (int i = 0; i < board2.size(); i++) {
            Card card = board2.cardAt(i);
            if (card != null) {
                card.setIndex(dimensions.stepX);
                card.setSize(dimensions.stepX, dimensions.stepY);
                // Centres the origin, which libGDX uses as the pivot for rotation and scale.
                card.setOrigin(dimensions.stepX / 2, dimensions.stepY / 2);
                card.refreshRegion();
            }
        }
    }

    // add all ranks of given suit to board2
    protected void addRankSuit(Suit suit) {
        // Adds 13 cards in rankOf order, ace through two.
        for (int i = 0; i < 13; i++) {
            Card card = new Card(suit, rankOf(i), dimensions.stepX);
            board2.addCard(card);
        }
    }

    // Configure pass counting using the engine's pass count.
    protected void initPasses() {
        passLimit = getPassCount();
        resetPass();
    }

    protected void initPassesWith(int i) {
        passLimit = getPassCountFor(i);
        resetPass();
    }
    // Configure pass counting by delegating to a helper based on a pile.
    protected void initPassesFor(CardPile pile) {
        passLimit = getPassCountForPile(pile);
        resetPass();
    }

    /**
     * i is the total card count, and each of the four suits gets the first i/4 ranks from rankOf.
     * For i = 24 that is ace to nine in each suit. For i = 26 it is still 6 per suit, so 24 cards
     * are made and the remainder is dropped.
     */
    protected void dealCards(int i) {
        int n = 0;
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < i / 4; k++) {
                if (n < i) {
                    Card card = new Card(suitOf(j), rankOf(k), dimensions.stepX);
                    board2.addCard(card);
                }
                n++;
            }
        }
    }

    protected void addJokers(int count) {
        for (int i = 0; i < count; i++) {
            Card card = new Card(Suit.SUIT_SPECIAL, Rank.RANK_JOKER, dimensions.stepX);
            board2.addCard(card);
        }
    }

    // ui check: is animation running in any pile
    public boolean isAnimating() {
        // board2 is null until the first start, so this returns false instead of throwing.
        if (board2 == null) return false;

        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            if (c != null && c.isAnimating()) return true;
        }
        return false;
    }

    protected void fanOnPile(CardPile pile, Card master) {
        pile.fanDownInverted(master, dimensions);
    }

    // -------------------------------------------------------------------------
    // CARDS MOVE FUNCTIONS
    // -------------------------------------------------------------------------

    // Create an empty card we can hold in a pile
    protected void addEmptySlot(CardPile pile) {
        // Inserted at index 0 so it sits at the bottom of the pile. It is also registered in
        // board2 so snapshots and the z-order passes include it.
        Card card = createEmptyCard();
        card.setCompletion(updateCallback);
        board2.addCard(card);
        pile.insertAt(0, card);
    }

    // Fan cards in pile.
    protected void stackOnPile(CardPile pile, Card master) {
        pile.fanDown(master, dimensions);
    }

    // Move a card to another card's position.
    protected void alignCardTo(Card master, Card target) {
        if (master == null || target == null) return;
        master.moveTo(target.getX(), target.getY());
    }

    // Create a special card we can hold in a pile
    protected void addSpecialSlot(CardPile pile) {
        Card card = createSpecialCard();
        card.setCompletion(updateCallback);
        board2.addCard(card);
        pile.insertAt(0, card);
    }

    protected void placeBelow(Card master, Card anchor) {
        // Offsets by halfStepY downward, since libGDX y grows upward.
        master.moveTo(anchor.getX(), anchor.getY() - dimensions.halfStepY);
    }

    protected boolean containsSpecialCard(Card card) {
        if (layout.stateArray == null) return false;
        // Matching uses equals, and indexOfSpecial below scans the same array for the slot number.
        for (int i = 0; i < layout.stateArray.length; i++) {
            Card c = layout.stateArray[i];
            if (c != null && c.equals(card)) {
                return true;
            }
        }
        return false;
    }

    protected void placeAt(Card master, Card target) {
        master.moveToAndBack(target.getX(), target.getY());
    }

    // -------------------------------------------------------------------------
    // GAME FLOW
    // -------------------------------------------------------------------------

    protected void playMoveSound() {
        // Delegates to layoutPiles with MoveMode.mmMove; playPutSound uses MoveMode.mmPut.
        layoutPiles(MoveMode.mmMove);
    }

    public void playPutSound() {
        layoutPiles(MoveMode.mmPut);
    }

    // Count the move and reset the pass index.
    protected void finishMove() {
        // Counts a point without pushing history or starting the game, unlike completeTurn.
        addPoint();
        resetPassIndex();
    }

    // Return whether autoplay is enabled for this engine settings.
    public boolean isAutoplayOn() {
        return settings.enabled;
    }

    protected void completeTurn() {
        // The point is added before pushHistory, so the persisted progress already includes it.
        // beginGame acts only on the first completed turn of a game.
        addPoint();
        pushHistory();
        beginGame();
        resetPassIndex();
    }

    // Handle a player move by updating counters and saving progress.
    public void onPlayerMove() {
        // When hints are disabled the move counter, saved progress and onMoveMade are all skipped.
        if (!SolitaireHelper.isHintsEnabled()) return;

        moves++;
        saveProgress();
        onMoveMade();
    }

    protected void checkGameEnd() {
        // Waits until nothing is animating. The best values are read before any new result is
        // written, so the listener gets the previous records.
        if (isAnimating()) return;

        int bestMoves = GameHub.getBestMoves(settings.listener);
        int bestTime = GameHub.getBestTime(settings.listener);
        int bestScore = GameHub.getBestScore(settings.listener);
        if (isWon()) {
            // Folds the running session into elapsedSeconds before it is stored and used for the
            // score.
            accumulateTime();
            int score = SolitaireHelper.computeScore(this);
            GameHub.removeGame(settings.listener);
            // game counter
            GameHub.setGameCounter(settings.listener, points);
            GameHub.setGameInt(settings.listener, elapsedSeconds);
            GameHub.setCounter(settings.listener, score);
            recordStats();
            clearSession();
            GameHub.logAnalytics(DialogId.win1, settings.listener.toString());
            notifyWin(bestMoves, bestTime, bestScore);
        } else if (isLost()) {
            accumulateTime();
            notifyLoss(bestMoves, bestTime);
            clearSession();
        }
    }

    protected void checkAutoRestart() {
        if (canRestart()) {
            GameHub.refreshMenu();
        }
    }

    public void resumeGame() {
        // Follows startNewGame's build order but marks the game as restored and started before
        // binding. Card completions therefore save at once. restoreState then overwrites the
        // shuffled layout with the persisted one.
        resetTimer();
        resetState(settings);
        setupPiles();
        fillBoard();
        createPiles();
        restored = true;
        gameStarted = true;
        resetPassIndex();
        bindCards();
        attachListeners();
        resizeCards();
        playMoveSound();
        restoreState();
        saveGame();
        markGameStarted();
    }

    protected Card addEmptyCard() {
        Card card = createEmptyCard();
        card.setCompletion(updateCallback);
        board2.addCard(card);
        return card;
    }

    protected Card createEmptyCard() {
        return new Card(Suit.SUIT_EMPTY, Rank.RANK_EMPTY, dimensions.stepX);
    }

    public void clearSession() {
        // Clears both settings that markGameStarted fills with the game id and "1".
        GameHub.setSetting(PrefKey.GAME_STARTED, "");
        GameHub.setRawSetting(PrefKey.GAME_ + settings.listener.toString(), "");
    }

    public void markGameStarted() {
        GameHub.setSetting(PrefKey.GAME_STARTED, settings.listener.toString());
        GameHub.setRawSetting(PrefKey.GAME_ + settings.listener.toString(), "1");
    }

    public void disableAllTouch() {
        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            if (c != null) c.disableTouch();
        }
    }

    /**
     * Called from onPlayerMove after the move counter and progress are saved.
     */
    protected abstract void onMoveMade();

    protected abstract void setupPiles();

    /**
     * isLost and isWon are consulted by checkGameEnd; isWon also blocks undo.
     */
    protected abstract boolean isLost();

    /**
     * Checked by checkAutoRestart before refreshing the menu.
     */
    protected abstract boolean canRestart();

    protected abstract boolean isWon();

    /**
     * Called at the end of onLayoutChanged when nothing animates, and once directly by
     * startNewGame.
     */
    protected abstract void layoutTable();

    // Handle card release events.
    protected abstract void onCardReleased(Card card);

    // Handle card press events.
    protected abstract void onCardPressed(Card card);

    /**
     * Called after a snapshot is copied back by undo, restart or restoreState.
     */
    public abstract void refreshView();

    protected abstract void createPiles();

    // -------------------------------------------------------------------------
    // UNDO / STEP-BACK
    // -------------------------------------------------------------------------

    // Undo the most recent move and restore state from history.
    public void undo() {
        // Example: with three snapshots, index 2 is applied and removed, leaving two for further
        // undos.
        if (isWon()) return;
        if (isAnimating()) return;
        if (history.isEmpty()) return;

        Snapshot state = history.get(history.size() - 1);
        if (state == null) return;
        undoCount++;
        for (int i = 0; i < layout.columnList.size(); i++) {
            layout.columnList.get(i).clear();
            layout.columnList.get(i).addAll(state.state.columnList.get(i));
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            layout.rowList.get(i).clear();
            layout.rowList.get(i).addAll(state.state.rowList.get(i));
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            layout.rowSlots.get(i).clear();
            layout.rowSlots.get(i).addAll(state.state.rowSlots.get(i));
        }
        if (layout.stateArray != null) {
            System.arraycopy(state.state.stateArray, 0, layout.stateArray, 0, layout.stateArray.length);
        }
        layout.chipList.clear();
        layout.chipList.addAll(state.state.chipList);
        layout.tileList.clear();
        layout.tileList.addAll(state.state.tileList);
        layout.gridCells.clear();
        layout.gridCells.addAll(state.state.gridCells);
        layout.cellList.clear();
        layout.cellList.addAll(state.state.cellList);
        layout.markList.clear();
        layout.markList.addAll(state.state.markList);
        // Flags are read by board2 index, matching how snapshotState wrote them.
        for (int i = 0; i < board2.size(); i++) {
            Card card = board2.cardAt(i);
            if (card != null) {
                card.setFaceDown(state.flags.get(i));
            }
        }
        recycleCount = state.count;
        refreshView();
        playMoveSound();
        history.remove(state);
        // Undo also raises points, so the score counts undos as well as moves.
        addPoint();
        saveProgress();
        // Calls GameHub.markGameStarted for this game's listener.
        clearSavedGame();
        GameHub.playSlideSound();
    }

    public int getUndoCount() {
        return undoCount;
    }

    // -------------------------------------------------------------------------
    // PUBLIC API, LISTENERS
    // -------------------------------------------------------------------------

    // Reset the game to the initial snapshot state.
    public void restart() {
        // Applies the first snapshot and then clears the history. Undo and restart do nothing
        // after this until the next pushHistory.
        if (isAnimating()) return;
        if (history.isEmpty()) return;

        Snapshot state = history.get(0);
        if (state == null) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            layout.columnList.get(i).clear();
            layout.columnList.get(i).addAll(state.state.columnList.get(i));
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            layout.rowList.get(i).clear();
            layout.rowList.get(i).addAll(state.state.rowList.get(i));
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            layout.rowSlots.get(i).clear();
            layout.rowSlots.get(i).addAll(state.state.rowSlots.get(i));
        }
        if (layout.stateArray != null) {
            System.arraycopy(state.state.stateArray, 0, layout.stateArray, 0, layout.stateArray.length);
        }
        layout.chipList.clear();
        layout.chipList.addAll(state.state.chipList);
        layout.tileList.clear();
        layout.tileList.addAll(state.state.tileList);
        layout.gridCells.clear();
        layout.gridCells.addAll(state.state.gridCells);
        layout.cellList.clear();
        layout.cellList.addAll(state.state.cellList);
        layout.markList.clear();
        layout.markList.addAll(state.state.markList);
        for (int i = 0; i < board2.size(); i++) {
            Card card = board2.cardAt(i);
            if (card != null) {
                card.setFaceDown(state.flags.get(i));
            }
        }
        recycleCount = state.count;
        refreshView();
        playPutSound();
        GameHub.removeGame(settings.listener);
        history.clear();
        undoCount = 0;
        moves = 0;
        elapsedSeconds = 0;
        points = 0;
        resetTimer();
        saveProgress();
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    // -------------------------------------------------------------------------
    // Layout Construction
    // -------------------------------------------------------------------------

    protected CardPile findOwnerPile(Card card) {
        // Checks columns, rows, row slots and then the single lists, returning the first pile that
        // matches. A card held only in stateArray, or in no pile, gives null.
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.containsCard(card)) return pile;
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            if (pile.containsCard(card)) return pile;
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            CardPile pile = layout.rowSlots.get(i);
            if (pile.containsCard(card)) return pile;
        }
        if (layout.chipList.containsCard(card)) return layout.chipList;
        if (layout.tileList.containsCard(card)) return layout.tileList;
        if (layout.gridCells.containsCard(card)) return layout.gridCells;
        if (layout.markList.containsCard(card)) return layout.markList;
        if (layout.cellList.containsCard(card)) return layout.cellList;
        return null;
    }

    // Shuffle until the deal is accepted.
    protected void fillBoard() {
        // With the default isDealComplete this shuffles once. An override that never accepts a
        // deal would loop forever.
        board2.shuffle();
        while (!isDealComplete(board2)) {
            board2.shuffle();
        }
    }

    public int getMoveCount() {
        return moves;
    }

    /**
     * Subclasses can reject a shuffled deal here to make fillBoard shuffle again.
     */
    protected boolean isDealComplete(CardPile pile) {
        return true; // default is true
    }
    protected int indexOfSpecial(Card card) {
        if (layout.stateArray != null) {
            for (int i = 0; i < layout.stateArray.length; i++) {
                Card c = layout.stateArray[i];
                if (c != null && c.equals(card)) {
                    return i;
                }
            }
        }
        // Returns -1 both when stateArray is null and when the card is absent.
        return -1;
    }

    // -------------------------------------------------------------------------
    // Dealing
    // -------------------------------------------------------------------------

    // Return the number of passes allowed by the current engine rules.
    protected int getPassCount() {
        // With the default of 0, passLimit - 1 is -1, which matches the reset value of passIndex.
        return 0;
    }

    protected int getPassCountFor(int i) {
        return 0;
    }

    protected int getPassCountForPile(CardPile pile) {
        return 0;
    }

    // Instantiate card actors, register listeners, position them, and update UI.
    public void startNewGame() {
        // No snapshot is pushed here, and gameStarted stays false. Completions do not save until
        // completeTurn calls beginGame, although saveGame stores the fresh deal once below.
        GameHub.removeGame(settings.listener);
        resetTimer();
        resetState(settings);
        setupPiles();
        fillBoard();
        createPiles();
        resetPassIndex();
        bindCards();
        layoutTable();
        attachListeners();
        resizeCards();
        playMoveSound();
        saveGame();
        onBoardReady();
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }
    public int getSeconds() {
        return elapsedSeconds;
    }
    public void accumulateTime() {
        // Adds the whole seconds since startTime without moving startTime: a start 90.7 s ago adds
        // 90.
        elapsedSeconds += (int) ((System.currentTimeMillis() - startTime) / 1000);
    }
    public int getScore() {
        return points;
    }

    protected final void resetPassIndex() {
        // -1 marks that no pass is in progress.
        passIndex = -1;
    }

    public void showAllCards() {
        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            if (c != null) c.unhide();
        }
    }

    protected void pauseAudio() {
        GameApp gameApp = GameApp.getInstance();
        // Does nothing when no GameApp instance exists.
        if (gameApp != null) {
            gameApp.showMenuAfterDelay();
        }
    }

    public void enableAllTouch() {
        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            if (c != null) c.enableTouch();
        }
    }

    public void hideAllCards() {
        for (int i = 0; i < board2.size(); i++) {
            Card c = board2.cardAt(i);
            if (c != null) c.hide();
        }
    }
}
