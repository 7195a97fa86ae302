/*
 * Runs a seven-column solitaire table on top of SolitaireBase. createPiles builds seven columns
 * and the markList pile, each starting with one placeholder card at index 0, and repeated
 * layoutTable calls then deal the 52 cards one step at a time. Player input arrives through
 * onCardReleased, which either lifts cards into the private hand pile or drops what the hand holds
 * onto a column or markList; tapping gridCells deals one card to each column. refreshView empties
 * the hand before a new pick and after each drop. onMoveMade walks numbered passes looking for the
 * next candidate move, and isWon counts columns that hold a full king-to-ace suit.
 */
package solitaire;

import app.cards.Rank;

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

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has currently lifted. Each one still belongs to a pile on the table, so
     * dropHandOn finds the source pile from the first held card.
     */
    private final CardPile hand = new CardPile();

    /**
     * Does nothing while animating or when the card belongs to no pile. On a column that already
     * has cards held, a release on the column the hand came from narrows the pick to the released
     * card and those above it. A column whose top can take the hand receives all of it. Any other
     * column replaces the hand with that column's run. If the released card lies outside the
     * movable run, pickUpCard returns early and the hand stays as it was.
     */
    @Override
    public void onCardReleased(Card c) {
        CardPile owner;
        if (!isAnimating() && (owner = findOwnerPile(c)) != null) {
            if (this.layout.gridCells.equals(owner)) {
                moveStockToBoard();
            } else if (this.layout.columnList.contains(owner)) {
                if (this.hand.size() == 0) {
                    pickUpColumn(c);
                } else if (owner.equals(findOwnerPile(this.hand.cardAt(0)))) {
                    pickUpCard(c);
                } else if (canStackOnto(this.hand.cardAt(0), owner.getTop())) {
                    dropHandOn(this.hand, owner);
                } else {
                    pickUpColumn(c);
                }
            } else if (this.layout.markList.equals(owner)) {
                if (this.hand.size() == 0) {
                    pickUpPile(c);
                } else {
                    // With cards held, a release on markList moves only the hand's top card there,
                    // and no rank or suit is checked.
                    dropCardBelow(this.hand.getTop(), owner.getTop());
                }
            }
        }
    }

    /**
     * Returns false for a null argument or when c2 is a placeholder. Any card may go onto
     * markList. On a column, slot must be the placeholder (an empty column) or exactly one rank
     * above c2: a 7 goes onto an 8 but not onto a 9. Suit is not tested here; onMoveMade adds its
     * own suit checks.
     */
    private boolean canStackOnto(Card c2, Card slot) {
        if (c2 == null || slot == null) {
            return false;
        }
        if (c2.isEmpty()) {
            return false;
        }
        CardPile owner = findOwnerPile(slot);
        if (this.layout.markList.equals(owner)) {
            return true;
        }
        return this.layout.columnList.contains(owner) && (slot.isEmpty() || c2.getRankValue() == slot.getRankValue() - 1);
    }

    public SolitaireBoard(ActionCounter l, CardSpacing arrangement, GameCallback callback) {
        super(l, arrangement, callback);
    }

    /**
     * Counts, over all columns, the cards in each movable run except the run's lowest card. A run
     * of 4 adds 3, and an empty column adds nothing. The total equals the number of sub-runs
     * getHintRun can return.
     */
    private int countMovableCards() {
        int posibilities = 0;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile colCards = getMovableRun(this.layout.columnList.get(i));
            if (colCards.size() > 0) {
                posibilities += colCards.size() - 1;
            }
        }
        return posibilities;
    }

    @Override
    public void onCardPressed(Card c) {
    }

    /**
     * Replaces the hand with the whole movable run of the pile holding c, wherever in that column
     * c lies.
     */
    private void pickUpColumn(Card c) {
        refreshView();
        CardPile owner = findOwnerPile(c);
        if (owner == null) {
            return;
        }
        CardPile run = getMovableRun(owner);
        run.updateAll();
        this.hand.addAll(run);
    }

    /**
     * Lifts c and every card above it, but only when c lies inside the column's movable run, so
     * the lifted cards always form one same-suit descending sequence. Placeholders are skipped,
     * and each lifted card is dimmed.
     */
    private void pickUpCard(Card c) {
        CardPile owner = findOwnerPile(c);
        if (owner == null) {
            return;
        }
        if (!getMovableRun(owner).containsCard(c)) {
            return;
        }
        refreshView();
        int removeFrom = owner.indexOfCard(c);
        for (int i = removeFrom; i < owner.size(); i++) {
            Card move = owner.cardAt(i);
            if (move == null || !move.isEmpty()) {
                CardHelper.dimCard(move);
                this.hand.addCard(move);
            }
        }
    }

    /**
     * A tap anywhere on markList lifts its top card. A tap on a placeholder only clears the hand.
     */
    private void pickUpPile(Card c) {
        refreshView();
        if (c.isEmpty()) {
            return;
        }
        if (this.layout.markList.equals(findOwnerPile(c))) {
            c = this.layout.markList.getTop();
        }
        CardHelper.dimCard(c);
        this.hand.addCard(c);
    }

    /**
     * Reads from the top down and keeps each lower card while it has the same suit and is one rank
     * above the card resting on it, stopping at the first break. For a column holding the
     * placeholder, 9 of spades, and 8, 7, 6 of hearts, the run is 8, 7, 6 of hearts. A pile
     * holding only its placeholder gives an empty run, and one real card gives a run of one.
     */
    private CardPile getMovableRun(CardPile stack) {
        CardPile movable = new CardPile();
        if (stack.size() == 1) {
            return movable;
        }
        for (int i = stack.size() - 1; i > -1; i--) {
            if (i == stack.size() - 1) {
                movable.addCard(stack.getTop());
            } else {
                Card top = stack.cardAt(i + 1);
                Card under = stack.cardAt(i);
                if (!CardHelper.hasSameSuit(under, top) || under.getRankValue() != top.getRankValue() + 1) {
                    return movable;
                }
                movable.insertAt(0, under);
            }
        }
        return movable;
    }

    @Override
    protected void setupPiles() {
        // Deals the full 52-card deck. moveColumnsFromDeck later splits it into 28 stock cards and
        // 24 column cards.
        dealCards(52);
    }

    @Override
    protected void createPiles() {
        // Each column and markList gets a placeholder first. As a result, size() == 1 means a pile
        // with no real cards, and real cards start at index 1.
        this.layout = new LevelData();
        for (int a = 0; a < 7; a++) {
            this.layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(a));
        }
        addEmptySlot(this.layout.markList);
    }

    @Override
    public int getPassCountFor(int i) {
        // Equals the number of pass indexes onMoveMade spans when i cards are movable. Five groups
        // of 7 (35), plus 7 per movable card, plus one markList pass, plus 7 final column passes
        // gives 35 + 7i + 1 + 7 = 7i + 43; for i = 2 that is 57.
        return (i * 7) + 43;
    }

    /**
     * Resumes after this.passIndex and stores each index it tries, so the next call continues from
     * there. The stack ranges are tested in this order: same-suit runs onto columns (0-6); the
     * markList top onto a same-suit column (7-13); the same two with differing suits (14-20,
     * 21-27); partial runs onto SolitaireHelper.findSingleTopCard (28-34); each getHintRun sub-run
     * onto each column; then markList and column tops against each other.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        int movable = countMovableCards();
        initPassesWith(movable);
        int index = this.passIndex;
        // Each pass index stands for one kind of move to try; the first one that applies ends the pass.
        while (true) {
            int stack = index + 1;
            if (stack >= this.passLimit) {
                break;
            }
            this.passIndex = stack;
            Card empty = null;
            if (stack > -1 && stack < 7) {
                CardPile tmp = getMovableRun(this.layout.columnList.get(stack));
                if (tmp.size() > 0) {
                    int i = 0;
                    while (true) {
                        if (i >= this.layout.columnList.size()) {
                            break;
                        } else if (this.layout.columnList.get(i).size() <= 1 || this.layout.columnList.get(i).getTop() == null || !canStackOnto(tmp.cardAt(0), this.layout.columnList.get(i).getTop()) || !CardHelper.hasSameSuit(tmp.cardAt(0), this.layout.columnList.get(i).getTop())) {
                            i++;
                        } else {
                            empty = this.layout.columnList.get(i).getTop();
                            break;
                        }
                    }
                    if (empty != null) {
                        stackOnPile(tmp, empty);
                        this.passEnded = true;
                        return;
                    }
                }
            }
            if (stack > 6 && stack < 14 && this.layout.markList.size() > 1) {
                Card empty2 = this.layout.markList.getTop();
                if (this.layout.columnList.get(stack - 7).size() > 1 && canStackOnto(empty2, this.layout.columnList.get(stack - 7).getTop()) && CardHelper.hasSameSuit(empty2, this.layout.columnList.get(stack - 7).getTop())) {
                    placeBelow(empty2, this.layout.columnList.get(stack - 7).getTop());
                    this.passEnded = true;
                    return;
                }
            }
            if (stack > 13 && stack < 21) {
                CardPile tmp2 = getMovableRun(this.layout.columnList.get(stack - 14));
                if (tmp2.size() > 0) {
                    for (int i2 = 0; i2 < this.layout.columnList.size(); i2++) {
                        if (this.layout.columnList.get(i2).size() > 1 && this.layout.columnList.get(i2).getTop() != null && canStackOnto(tmp2.cardAt(0), this.layout.columnList.get(i2).getTop()) && !CardHelper.hasSameSuit(tmp2.cardAt(0), this.layout.columnList.get(i2).getTop())) {
                            empty = this.layout.columnList.get(i2).getTop();
                            break;
                        }
                    }
                    if (empty != null) {
                        stackOnPile(tmp2, empty);
                        this.passEnded = true;
                        return;
                    }
                }
            }
            if (stack > 20 && stack < 28 && this.layout.markList.size() > 1) {
                Card empty3 = this.layout.markList.getTop();
                if (this.layout.columnList.get(stack - 21).size() > 1 && canStackOnto(empty3, this.layout.columnList.get(stack - 21).getTop()) && !CardHelper.hasSameSuit(empty3, this.layout.columnList.get(stack - 21).getTop())) {
                    placeBelow(empty3, this.layout.columnList.get(stack - 21).getTop());
                    this.passEnded = true;
                    return;
                }
            }
            if (stack > 27 && stack < 35) {
                CardPile tmp3 = getMovableRun(this.layout.columnList.get(stack - 28));
                // Skips a run starting at index 1, that is, one that already fills its whole
                // column.
                if (tmp3.size() > 0 && !tmp3.cardAt(0).equals(this.layout.columnList.get(stack - 28).cardAt(1))) {
                    Card empty4 = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (empty4 != null) {
                        fanOnPile(tmp3, empty4);
                        this.passEnded = true;
                        return;
                    }
                }
            }
            // Spans movable * 7 indexes, one for each pair of column and getHintRun position. With
            // movable = 3 and stack = 40, move = 5 % 3 = 2 and col = 5 / 3 = 1. When movable is 0
            // the range is empty, so the modulo never divides by zero.
            if (stack > 34 && stack < 35 + (movable * 7)) {
                int move = (stack - 35) % movable;
                int col = (stack - 35) / movable;
                if (this.layout.columnList.get(col).size() > 1) {
                    CardPile cards = getHintRun(move);
                    if (cards.size() > 0) {
                        Card empty5 = this.layout.columnList.get(col).getTop();
                        if (canStackOnto(cards.cardAt(0), empty5)) {
                            stackOnPile(cards, empty5);
                            this.passEnded = true;
                            return;
                        }
                    }
                }
            }
            // A single index, 7 * movable + 35.
            if (stack > (movable * 7) + 34 && stack < (movable * 7) + 36 && this.layout.markList.size() > 1) {
                Card empty6 = this.layout.markList.getTop();
                Card top = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                if (top != null) {
                    alignCardTo(empty6, top);
                    this.passEnded = true;
                    return;
                }
            }
            // The last seven indexes, one per column starting at 7 * movable + 36. The column's
            // top is paired with the markList top, and alignCardTo is used when that top is the
            // placeholder.
            if (stack > (movable * 7) + 35 && stack < (movable * 7) + 36 + 7) {
                if (this.layout.columnList.get(stack - ((movable * 7) + 36)).size() > 1) {
                    Card empty7 = this.layout.columnList.get(stack - ((movable * 7) + 36)).getTop();
                    Card top2 = this.layout.markList.getTop();
                    if (top2 == null || !top2.isEmpty()) {
                        placeBelow(empty7, top2);
                    } else {
                        alignCardTo(empty7, top2);
                    }
                    this.passEnded = true;
                    return;
                }
            }
            index = adjustPassIndex(stack);
        }
        // No candidate was found before passLimit, so the stock's top card is pulsed instead.
        if (!this.passEnded) {
            CardHelper.pulseCard(this.layout.gridCells.getTop());
        }
    }

    /**
     * Numbers every sub-run obtained by dropping one or more bottom cards from a movable run,
     * column by column, and returns a copy of the i-th one, or an empty pile when i is past the
     * end. With a 3-card run in column 0 and a 2-card run in column 1, index 0 is the last two
     * cards of the first run, index 1 its last card, and index 2 the top card of the second run.
     * The total, 3, equals countMovableCards.
     */
    private CardPile getHintRun(int i) {
        CardPile fromHint = new CardPile();
        int count = 0;
        for (int a = 0; a < this.layout.columnList.size(); a++) {
            CardPile movable = getMovableRun(this.layout.columnList.get(a));
            if (movable.size() > 0) {
                boolean added = false;
                int b = 1;
                while (true) {
                    if (b >= movable.size()) {
                        break;
                    } else if (count == i) {
                        fromHint.addAll(movable.copyFrom(b));
                        added = true;
                        break;
                    } else {
                        count++;
                        b++;
                    }
                }
                if (added) {
                    return fromHint;
                }
            }
        }
        return fromHint;
    }

    @Override
    public boolean isLost() {
        return false;
    }

    @Override
    public boolean canRestart() {
        // Allows a restart once more than two columns hold a complete suit.
        int won = 0;
        if (isCompletedSuit(this.layout.columnList.get(0))) {
            won = 0 + 1;
        }
        if (isCompletedSuit(this.layout.columnList.get(1))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(2))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(3))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(4))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(5))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(6))) {
            won++;
        }
        return won > 2;
    }

    /**
     * Counts as won only when nothing is animating and exactly four columns each hold a complete
     * suit.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        int won = 0;
        if (isCompletedSuit(this.layout.columnList.get(0))) {
            won = 0 + 1;
        }
        if (isCompletedSuit(this.layout.columnList.get(1))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(2))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(3))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(4))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(5))) {
            won++;
        }
        if (isCompletedSuit(this.layout.columnList.get(6))) {
            won++;
        }
        return won == 4;
    }

    /**
     * A complete suit is the placeholder plus 13 cards, all of the suit at index 1, ordered from
     * king at index 1 down to ace at index 13.
     */
    private boolean isCompletedSuit(CardPile stack) {
        if (stack.size() != 14) {
            return false;
        }
        for (int a = 1; a < stack.size(); a++) {
            if (!CardHelper.hasSameSuit(stack.cardAt(1), stack.cardAt(a))) {
                return false;
            }
        }
        return CardHelper.hasRank(stack.cardAt(1), Rank.RANK_K) && CardHelper.hasRank(stack.cardAt(2), Rank.RANK_Q) && CardHelper.hasRank(stack.cardAt(3), Rank.RANK_J) && CardHelper.hasRank(stack.cardAt(4), Rank.RANK_10) && CardHelper.hasRank(stack.cardAt(5), Rank.RANK_9) && CardHelper.hasRank(stack.cardAt(6), Rank.RANK_8) && CardHelper.hasRank(stack.cardAt(7), Rank.RANK_7) && CardHelper.hasRank(stack.cardAt(8), Rank.RANK_6) && CardHelper.hasRank(stack.cardAt(9), Rank.RANK_5) && CardHelper.hasRank(stack.cardAt(10), Rank.RANK_4) && CardHelper.hasRank(stack.cardAt(11), Rank.RANK_3) && CardHelper.hasRank(stack.cardAt(12), Rank.RANK_2) && CardHelper.hasRank(stack.cardAt(13), Rank.RANK_A);
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call performs one dealing step and returns. After that it
        // refreshes the side bar and runs the restart and end-of-game checks.
        if (!this.restored) {
            moveColumnsFromDeck();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        checkGameEnd();
    }

    @Override
    public void refreshView() {
        // Clearing the hand is how each pick-up discards the previous selection and how each drop
        // finishes.
        if (this.hand.size() > 0) {
            this.hand.refreshAll();
            this.hand.clear();
        }
    }

    /**
     * Moves the held cards from the pile that owns the first held card onto stack. completeTurn
     * runs before the piles change. The hand is cleared only at the end, because removeAll and
     * addAll still read it.
     */
    private void dropHandOn(CardPile hand, CardPile stack) {
        if (hand == null || stack == null) {
            return;
        }
        CardPile from = findOwnerPile(hand.cardAt(0));
        if (from == null) {
            return;
        }
        completeTurn();
        from.removeAll(hand);
        stack.addAll(hand);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Moves the single card c from its pile to the pile that owns slot, with no rank or suit
     * check.
     */
    private void dropCardBelow(Card c, Card slot) {
        CardPile to = findOwnerPile(slot);
        CardPile from = findOwnerPile(c);
        if (from == null || to == null) {
            return;
        }
        completeTurn();
        from.removeCard(c);
        to.addCard(c);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Deals one face-up card from the end of gridCells onto each column in order while cards
     * remain. With 3 cards left, only columns 0, 1 and 2 receive one.
     */
    private void moveStockToBoard() {
        completeTurn();
        refreshView();
        if (this.layout.gridCells.size() > 0) {
            for (int i = 0; i < this.layout.columnList.size(); i++) {
                if (this.layout.gridCells.size() > 0) {
                    this.layout.columnList.get(i).addFaceUp(this.layout.gridCells.removeLast());
                    GameHub.playSlideSound();
                }
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Advances one dealing step per call, counted in hintIndex, and skips the step while
     * animating. Step 1 lays 28 cards face down in gridCells. Steps 2 to 25 give one card at a
     * time to columns 0 through 6 in turn, so columns 0 to 2 end with 4 cards and columns 3 to 6
     * with 3, using all 52. Step 25 sets restored, which ends dealing in layoutTable.
     */
    private void moveColumnsFromDeck() {
        if (isAnimating()) {
            return;
        }
        int i = this.hintIndex + 1;
        this.hintIndex = i;
        if (i == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(28));
        } else if (i == 2) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 3) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 4) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (i == 5) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
        } else if (i == 6) {
            this.layout.columnList.get(4).addAll(board2.takeCard());
        } else if (i == 7) {
            this.layout.columnList.get(5).addAll(board2.takeCard());
        } else if (i == 8) {
            this.layout.columnList.get(6).addAll(board2.takeCard());
        } else if (i == 9) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 10) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 11) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (i == 12) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
        } else if (i == 13) {
            this.layout.columnList.get(4).addAll(board2.takeCard());
        } else if (i == 14) {
            this.layout.columnList.get(5).addAll(board2.takeCard());
        } else if (i == 15) {
            this.layout.columnList.get(6).addAll(board2.takeCard());
        } else if (i == 16) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 17) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 18) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (i == 19) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
        } else if (i == 20) {
            this.layout.columnList.get(4).addAll(board2.takeCard());
        } else if (i == 21) {
            this.layout.columnList.get(5).addAll(board2.takeCard());
        } else if (i == 22) {
            this.layout.columnList.get(6).addAll(board2.takeCard());
        } else if (i == 23) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 24) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 25) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
            this.restored = true;
        }
        playPutSound();
    }
}
