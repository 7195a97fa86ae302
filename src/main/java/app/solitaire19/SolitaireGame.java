/*
 * Runs a seven-column solitaire: the stepwise deal, stock deals, tap-driven selection and moves, a
 * search for the next move, automatic flips, removal of complete king-to-ace runs, and the win and
 * loss tests. Each column and the foundation hold an empty slot card at index 0, so real cards
 * start at index 1 and counts such as 53 include that slot. Taps reach onCardReleased, which works
 * through the shared selection pile, and exitBoard and moveRun call completeTurn before changing
 * any pile. Each layoutTable call deals one card until the 29th step sets restored; after that
 * each call flips at most one card and moves at most one complete run.
 */
package app.solitaire19;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Abstract: the screen supplies updateStatus, drawGame and onRestart. The board keeps seven
 * columns (layout.columnList), the stock (layout.gridCells) and the foundation (layout.tileList).
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    // cards currently picked up by the player
    private final CardPile selection = new CardPile();

    public SolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback cb) {
        super(counter, spacing, cb);
    }

    /**
     * A card can move only if it is a real card inside its column's movable run. A card no pile
     * owns, an empty slot or a buried card returns false; isLost uses this to pick candidates.
     */
    private boolean canMoveCard(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return false;
        return !card.isEmpty() && getMovableRun(pile).containsCard(card);
    }

    /**
     * Suit is ignored here: the moving card must be real and exactly one rank below the target, or
     * the target must be an empty slot, meaning an empty column. Null on either side returns
     * false.
     */
    private boolean canStackOn(Card movable, Card target) {
        return movable != null && target != null
                && !movable.isEmpty()
                && (target.isEmpty() || movable.getRankValue() == target.getRankValue() - 1);
    }

    /**
     * Counts split points: a movable run of n cards gives n - 1 places where a shorter tail could
     * be lifted off. Runs of 3, 2 and 1 cards give 2 + 1 + 0 = 3; onMoveMade uses this count to
     * size its last range.
     */
    private int rightSwipeDismiss() {
        int dismiss = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = getMovableRun(layout.columnList.get(i));
            if (pile.size() > 0)
                dismiss += pile.size() - 1;
        }
        return dismiss;
    }

    /**
     * Numbers the same split points in the same column order, with j counted from 1 inside each
     * run, and returns the run's tail from the chosen one. With runs of 3 and 2 cards, index 0 is
     * the first run from its second card, index 1 is the first run from its third, and index 2 is
     * the second run from its second card. Any index past the last split point yields an empty
     * pile.
     */
    private CardPile getRunCardAt(int index) {
        CardPile res = new CardPile();
        int counter = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = getMovableRun(layout.columnList.get(i));
            if (pile.size() > 0) {
                for (int j = 1; j < pile.size(); j++) {
                    if (counter == index) {
                        res.addAll(pile.copyFrom(j));
                        return res;
                    } else
                        counter++;
                }
            }
        }
        return res;
    }

    // same-suit descending run at the bottom of the pile
    private CardPile getMovableRun(CardPile pile) {
        // Works down from the top card and prepends each lower card while it is face up, shares
        // its upper neighbour's suit and is exactly one rank higher. The run therefore has its
        // highest card at index 0 and the pile's top card last. A pile holding only its slot, or
        // nothing, yields an empty run, and a lone face-up top card is a run of one.
        CardPile run = new CardPile();
        if (pile.size() == 1)
            return run;
        for (int i = pile.size() - 1; i > -1; i--) {
            if (i == pile.size() - 1)
                run.addCard(pile.getTop());
            else {
                Card top = pile.cardAt(i + 1);
                Card bot = pile.cardAt(i);
                if (bot == null || bot.isFaceDown() || !CardHelper.hasSameSuit(bot, top) || bot.getRankValue() != top.getRankValue() + 1)
                    return run;
                run.insertAt(0, bot);
            }
        }
        return run;
    }

    /**
     * Qualifies only with exactly 13 face-up cards of one suit, ordered from king at index 0 down
     * to ace at index 12.
     */
    private boolean isCompleteRun(CardPile run) {
        if (run.size() != 13)
            return false;

        for (int i = 0; i < run.size(); i++) {
            if (!CardHelper.hasSameSuit(run.cardAt(0), run.cardAt(i)))
                return false;
            if (run.cardAt(i).isFaceDown())
                return false;
        }

        return CardHelper.hasRank(run.cardAt(0), Rank.RANK_K) && CardHelper.hasRank(run.cardAt(1), Rank.RANK_Q) && CardHelper.hasRank(run.cardAt(2), Rank.RANK_J)
                && CardHelper.hasRank(run.cardAt(3), Rank.RANK_10) && CardHelper.hasRank(run.cardAt(4), Rank.RANK_9) && CardHelper.hasRank(run.cardAt(5), Rank.RANK_8)
                && CardHelper.hasRank(run.cardAt(6), Rank.RANK_7) && CardHelper.hasRank(run.cardAt(7), Rank.RANK_6) && CardHelper.hasRank(run.cardAt(8), Rank.RANK_5)
                && CardHelper.hasRank(run.cardAt(9), Rank.RANK_4) && CardHelper.hasRank(run.cardAt(10), Rank.RANK_3) && CardHelper.hasRank(run.cardAt(11), Rank.RANK_2)
                && CardHelper.hasRank(run.cardAt(12), Rank.RANK_A);
    }

    // deals one stock card face up onto each column
    private void exitBoard() {
        // completeTurn runs before anything changes, and refreshView drops any selection before
        // the deal.
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            // Stock cards come off its end, and column 0 gets the first one. The inner size check
            // stops the deal when fewer than seven remain, so with 3 left only columns 0 to 2 get
            // a card.
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0)
                    layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Moves the run off whichever pile owns its first card. A null argument, or a first card that
     * no pile owns, leaves the board unchanged and skips completeTurn.
     */
    private void moveRun(CardPile run, CardPile pile) {
        if (run == null || pile == null)
            return;
        CardPile source = findOwnerPile(run.cardAt(0));
        if (source == null)
            return;
        completeTurn();
        source.removeAll(run);
        pile.addAll(run);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Resumes after passIndex and applies the first move it finds through stackOnPile or
     * fanOnPile. Indices 0 to 6 move column i's run onto a same-suit top one rank higher, and 7 to
     * 13 onto a different-suit top. Indices 14 to 20 fan a run with cards beneath it onto the card
     * that findSingleTopCard returns. Indices from 21 on move a run's tail onto a column top.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;
        // dismiss must be known before the loop, since it sets the end of the last range, 21 + 7 ×
        // dismiss.
        int dismiss = rightSwipeDismiss();
        initPassesWith(dismiss);
        // each pass index stands for one candidate move
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            this.passIndex = i;
            CardPile cardPile1;
            Card target = null;
            if (i > -1 && i < 7) {
                cardPile1 = getMovableRun(layout.columnList.get(i));
                if (cardPile1.size() > 0) {
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        // Size 1 means the slot alone, so only columns holding a real card are
                        // targets, and the first match wins.
                        if (layout.columnList.get(j).size() > 1) {
                            Card top = layout.columnList.get(j).getTop();
                            if (top != null) {
                                if (canStackOn(cardPile1.cardAt(0), top) && CardHelper.hasSameSuit(cardPile1.cardAt(0), top)) {
                                    target = top;
                                    break;
                                }
                            }
                        }
                    }
                    if (target != null) {
                        stackOnPile(cardPile1, target);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 6 && i < 14) {
                cardPile1 = getMovableRun(layout.columnList.get(i - 7));
                if (cardPile1.size() > 0) {
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (layout.columnList.get(j).size() > 1) {
                            Card top = layout.columnList.get(j).getTop();
                            if (top != null) {
                                if (canStackOn(cardPile1.cardAt(0), top) && !CardHelper.hasSameSuit(cardPile1.cardAt(0), top)) {
                                    target = top;
                                    break;
                                }
                            }
                        }
                    }
                    if (target != null) {
                        stackOnPile(cardPile1, target);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 13 && i < 21) {
                cardPile1 = getMovableRun(layout.columnList.get(i - 14));
                // Skips a run that starts at cardAt(1), the column's lowest real card, because
                // nothing lies beneath it.
                if (cardPile1.size() > 0 && !cardPile1.cardAt(0).equals(layout.columnList.get(i - 14).cardAt(1))) {
                    target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (target != null) {
                        fanOnPile(cardPile1, target);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Each of the 7 target columns gets dismiss consecutive indices: index / dismiss picks
            // the column and index % dismiss the split point. With dismiss 3, i = 26 gives index
            // 5, which means target column 1 and the third split point. With dismiss 0 the range
            // is empty, so the modulo never divides by zero.
            if (i > 20 && i < 21 + dismiss * 7) {
                int index = i - 21;
                int remainder = index % dismiss;
                int quotient = index / dismiss;
                if (layout.columnList.get(quotient).size() > 1) {
                    cardPile1 = getRunCardAt(remainder);
                    if (cardPile1.size() > 0) {
                        target = layout.columnList.get(quotient).getTop();
                        if (canStackOn(cardPile1.cardAt(0), target)) {
                            stackOnPile(cardPile1, target);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
        }
        // When no move was found, the stock's top card is pulsed.
        if (!passEnded)
            CardHelper.pulseCard(layout.gridCells.getTop());
    }

    /**
     * Flips at most one face-down top card per call, in the lowest-numbered column that has one;
     * later layoutTable calls flip the rest.
     */
    private void flipTopCards() {
        if (isAnimating())
            return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.size() > 1) {
                Card card = pile.getTop();
                if (card != null && card.isFaceDown()) {
                    CardHelper.flipCard(card);
                    break;
                }
            }
        }
        playMoveSound();
    }

    /**
     * A column needs at least 14 cards, the slot plus 13, to hold a complete run. Every start j is
     * tried, but only the tail of exactly 13 cards can pass isCompleteRun. The first such tail
     * moves to the foundation and the method returns, so at most one run moves per call.
     */
    private void moveToFoundation() {
        if (isAnimating())
            return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.size() >= 14) {
                for (int j = 1; j < pile.size(); j++) {
                    CardPile run = new CardPile(pile.copyFrom(j));
                    if (isCompleteRun(run)) {
                        layout.tileList.addAll(run);
                        pile.removeAll(run);
                        GameHub.playSlideSound();
                        playMoveSound();
                        return;
                    }
                }
            }
        }
        playMoveSound();
    }

    /**
     * Resets the selection to the tapped card and every card above it, dimming each one. If the
     * tapped card is not in its column's movable run, the method returns before refreshView, so
     * the old selection stays.
     */
    private void pickUpRun(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;
        if (!getMovableRun(pile).containsCard(card))
            return;
        refreshView();
        for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
            Card c = pile.cardAt(i);
            if (!c.isEmpty()) {
                CardHelper.dimCard(c);
                selection.addCard(c);
            }
        }
    }

    /**
     * refreshView always clears the old selection first. A tap on the foundation then leaves
     * nothing selected; any other pile's whole movable run becomes the selection.
     */
    private void selectCard(Card card) {
        refreshView();
        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;
        if (pile.equals(layout.tileList))
            return;
        CardPile run = getMovableRun(pile);
        run.updateAll();
        selection.addAll(run);
    }

    // deals the initial layout one step per call
    private void dealInitialCard() {
        if (isAnimating())
            return;
        // hintIndex counts steps. Step 1 puts board2 cards 0 to 23 face down in the stock. After
        // that, one card per step, column c receives c face-down cards and then one face-up card,
        // using cards 24 to 51. Step 29 lays column 6's face-up card and sets restored, which ends
        // the deal in layoutTable.
        hintIndex++;
        if (hintIndex == 1)
            layout.gridCells.appendAllTurnedDown(board2.subPile(0, 24));
        else if (hintIndex == 2)
            layout.columnList.get(0).addAll(board2.subPile(24, 1));
        else if (hintIndex == 3)
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(25, 1));
        else if (hintIndex == 4)
            layout.columnList.get(1).addAll(board2.subPile(26, 1));
        else if (hintIndex == 5)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(27, 1));
        else if (hintIndex == 6)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(28, 1));
        else if (hintIndex == 7)
            layout.columnList.get(2).addAll(board2.subPile(29, 1));
        else if (hintIndex == 8)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(30, 1));
        else if (hintIndex == 9)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(31, 1));
        else if (hintIndex == 10)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(32, 1));
        else if (hintIndex == 11)
            layout.columnList.get(3).addAll(board2.subPile(33, 1));
        else if (hintIndex == 12)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(34, 1));
        else if (hintIndex == 13)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(35, 1));
        else if (hintIndex == 14)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(36, 1));
        else if (hintIndex == 15)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(37, 1));
        else if (hintIndex == 16)
            layout.columnList.get(4).addAll(board2.subPile(38, 1));
        else if (hintIndex == 17)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(39, 1));
        else if (hintIndex == 18)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(40, 1));
        else if (hintIndex == 19)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(41, 1));
        else if (hintIndex == 20)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(42, 1));
        else if (hintIndex == 21)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(43, 1));
        else if (hintIndex == 22)
            layout.columnList.get(5).addAll(board2.subPile(44, 1));
        else if (hintIndex == 23)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(45, 1));
        else if (hintIndex == 24)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(46, 1));
        else if (hintIndex == 25)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(47, 1));
        else if (hintIndex == 26)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(48, 1));
        else if (hintIndex == 27)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(49, 1));
        else if (hintIndex == 28)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(50, 1));
        else if (hintIndex == 29) {
            layout.columnList.get(6).addAll(board2.subPile(51, 1));
            restored = true;
        }
        playPutSound();
    }

    /**
     * 53 is the foundation slot plus four complete 13-card runs, and any animation must have
     * finished.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && (layout.tileList.size() == 53);
    }

    /**
     * The game is lost only when the stock is empty and no movable card can go to another column.
     * Moving onto an empty column counts only for a run's head with cards below it (j > 1),
     * because a run starting at cardAt(1) would just empty its own column. Any other target must
     * pass canStackOn.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0)
            return false;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            for (int j = 0; j < pile.size(); j++) {
                Card card = pile.cardAt(j);
                if (canMoveCard(card)) {
                    for (int k = 0; k < layout.columnList.size(); k++) {
                        if (k != i) {
                            Card target = layout.columnList.get(k).getTop();
                            if (target != null && target.isEmpty()) {
                                CardPile run = getMovableRun(pile);
                                if (j > 1 && run.size() > 0 && card.equals(run.cardAt(0)))
                                    return false;
                            } else if (canStackOn(card, target))
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Ends any selection, so the handlers that call this first always start from an empty one.
     */
    @Override
    public void refreshView() {
        if (selection.size() > 0) {
            selection.refreshAll();
            selection.clear();
        }
    }

    @Override
    public void onCardPressed(Card newCard) {

    }

    /**
     * A stock tap deals a row, and with nothing selected a tap selects the tapped pile's run. With
     * a selection, a tap in the same pile narrows it to the tapped card. A tap on another pile,
     * not the foundation, whose top accepts the selection's first card moves the selection there.
     * Any other tap selects afresh.
     */
    @Override
    public void onCardReleased(Card newCard) {
        if (isAnimating())
            return;
        CardPile pile = findOwnerPile(newCard);
        if (pile == null)
            return;
        if (layout.gridCells.equals(pile))
            exitBoard();
        else if (selection.size() == 0)
            selectCard(newCard);
        else {
            if (pile.equals(findOwnerPile(selection.cardAt(0))))
                pickUpRun(newCard);
            else if (!pile.equals(layout.tileList) && canStackOn(selection.cardAt(0), pile.getTop()))
                moveRun(selection, pile);
            else
                selectCard(newCard);
        }
    }

    /**
     * Once restored is set, checkGameEnd runs last, so it sees the board after this call's flip
     * and foundation move.
     */
    @Override
    public void layoutTable() {
        if (!restored)
            dealInitialCard();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            flipTopCards();
            moveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * Uses the same 53-card count as isWon, but without the animation check.
     */
    @Override
    public boolean canRestart() {
        return layout.tileList.size() == 53;
    }

    /**
     * Every column and the foundation get their slot card at index 0, which the class relies on:
     * size 1 means empty, and loops start at 1. The stock gets no slot, so its size is the real
     * card count.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        addEmptySlot(layout.tileList);
    }

    /**
     * Two sets of SUIT_1 and two of SUIT_4 form the deck, and the deal reads board2 indices 0 to
     * 51.
     */
    @Override
    protected void setupPiles() {
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_4);
        addRankSuit(Suit.SUIT_4);
    }

    /**
     * 21 fixed passes cover the three column-run ranges, plus 7 per split point, one for each
     * target column.
     */
    @Override
    public int getPassCountFor(int minus) {
        return minus * 7 + 21;
    }
}
