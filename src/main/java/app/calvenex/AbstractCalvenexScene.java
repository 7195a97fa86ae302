/*
 * Runs the rules of a one-deck game played on four columns, a discard pile and a face-down stock.
 * A column's top card can be discarded when another column shows a higher card or an ace of its
 * suit, or moved into an empty column, and each stock tap deals one card onto every column. Taps
 * arrive in onCardReleased: the first selects a top card, and the second checks canStack and calls
 * moveCard, while stock taps go to dealRow. The shared selectedCard stays dimmed until refreshView
 * clears it, which moves, deals and new selections all call. The game is won when each column
 * holds only an ace above its placeholder.
 */
package app.calvenex;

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

public abstract class AbstractCalvenexScene extends SolitaireBase implements GameListener2 {

    /**
     * Card picked by the first tap and shown dimmed, or null when nothing is selected; refreshView
     * undims it and resets it to null.
     */
    private Card selectedCard;

    public AbstractCalvenexScene(final ActionCounter level, final CardSpacing dims, final GameCallback inputListener) {
        super(level, dims, inputListener);
        this.selectedCard = null;
    }

    // A column card may go to an empty column, or be discarded when another column shows
    // an ace or a higher card of the same suit.
    private boolean canStack(final Card card, final Card tapped) {
        if (card.isEmpty()) {
            return false;
        }
        final CardPile tapPile = findOwnerPile(tapped);
        final CardPile cardPile = findOwnerPile(card);
        if (cardPile == null || tapPile == null) {
            return false;
        }
        // The moving card must come from a column or the discard pile, so a stock card is always
        // rejected here.
        if (!this.layout.columnList.contains(cardPile) && !this.layout.tileList.equals(cardPile)) {
            return false;
        }
        // Columns keep their placeholder slot at the bottom, so an empty tapped card in a column
        // holding only that slot means the column is empty.
        if (this.layout.columnList.contains(tapPile)) {
            return tapped.isEmpty() && tapPile.size() == 1;
        }
        // Discarding: aces never leave the columns. Example: a 5 of hearts may go when another
        // column's top is the 9 of hearts or the ace of hearts, but not when it is the 9 of
        // spades; the card itself is skipped so that it cannot justify its own discard.
        if (this.layout.tileList.equals(tapPile)) {
            if (CardHelper.hasRank(card, Rank.RANK_A)) {
                return false;
            }
            for (final CardPile columnArea : this.layout.columnList) {
                final Card above = columnArea.getTop();
                if (above != null && !above.equals(card) && CardHelper.hasSameSuit(above, card) && (CardHelper.hasRank(above, Rank.RANK_A) || above.getRankValue() > card.getRankValue())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns before doing anything on a null card or target, but completeTurn runs before the
     * owner piles are looked up, so it has already run even when a pile turns out to be missing.
     */
    private void moveCard(final Card card, final Card target) {
        if (card == null || target == null) {
            return;
        }
        this.completeTurn();
        final CardPile from = findOwnerPile(card);
        final CardPile to = findOwnerPile(target);
        if (from == null || to == null) {
            return;
        }
        from.removeCard(card);
        to.addCard(card);
        this.refreshView();
        this.playMoveSound();
        GameHub.playSlideSound();
    }

    /**
     * Takes cards from the end of the stock and turns them face up, one per column from left to
     * right; the inner size check stops mid-row, so with 3 cards left columns 0 to 2 get one each
     * and column 3 gets none.
     */
    private void dealRow() {
        this.completeTurn();
        this.refreshView();
        if (this.layout.gridCells.size() > 0) {
            for (final CardPile columnArea : this.layout.columnList) {
                if (this.layout.gridCells.size() > 0) {
                    final Card card = this.layout.gridCells.removeLast();
                    if (card != null) {
                        columnArea.addFaceUp(card);
                    }
                }
            }
            GameHub.playSlideSound();
        }
        this.updateSideBar();
        this.playMoveSound();
    }

    /**
     * Only the top, non-placeholder card of a pile can be selected; any other tap returns before
     * refreshView, so the earlier selection stays as it was.
     */
    private void selectCard(final Card card) {
        final CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (!card.equals(pile.getTop())) {
            return;
        }
        if (card.isEmpty()) {
            return;
        }
        this.refreshView();
        this.selectedCard = card;
        CardHelper.dimCard(card);
    }

    /**
     * Advances the opening deal by one step per call from layoutTable: step 1 stocks 48 face-down
     * cards, steps 2 to 5 give columns 0 to 3 one card each (48 + 4 = 52), and step 5 sets
     * restored so layoutTable stops calling here. A call made during animation leaves the step
     * unchanged.
     */
    private void runIntro() {
        if (this.isAnimating()) {
            return;
        }
        this.hintIndex++;
        if (this.hintIndex == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(48));
        } else if (this.hintIndex == 2) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (this.hintIndex == 3) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (this.hintIndex == 4) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (this.hintIndex == 5) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
            this.restored = true;
        }
        this.playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (this.isAnimating()) {
            return;
        }
        this.initPasses();
        // Each pass index stands for one candidate move; the scan resumes after the last one shown.
        for (int pass = this.passIndex + 1; pass < this.passLimit; pass = adjustPassIndex(pass) + 1) {
            this.passIndex = pass;
            // Passes 0 to 3 check whether column pass's top card can be discarded; the hint aligns
            // it with the discard pile's top.
            if (pass > -1 && pass < 4) {
                final Card moveCard = this.layout.columnList.get(pass).getTop();
                final Card sourceCard = this.layout.tileList.getTop();
                if (moveCard != null && sourceCard != null && canStack(moveCard, sourceCard)) {
                    this.alignCardTo(moveCard, sourceCard);
                    return;
                }
            }
            // Passes 4 to 7 offer the top of a column with at least two real cards above its
            // placeholder (size over 2) to the card SolitaireHelper.findSingleTopCard returns from
            // the columns; like isLost, this skips a column whose only card would just move to an
            // empty one.
            if (pass > 3 && pass < 8) {
                final int columnOffset = pass - 4;
                if (this.layout.columnList.get(columnOffset).size() > 2) {
                    final Card moveCard = this.layout.columnList.get(columnOffset).getTop();
                    final Card sourceCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (sourceCard != null) {
                        this.alignCardTo(moveCard, sourceCard);
                        return;
                    }
                }
            }
        }
        // Reached only when no pass produced a hint, so the stock's top card is pulsed to suggest
        // dealing.
        CardHelper.pulseCard(this.layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles() {
        // One 52-card deck, which runIntro splits into 48 stock cards and one card per column.
        this.dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Eight passes: the four discard checks and the four column-to-column checks scanned in
        // onMoveMade.
        return 8;
    }

    @Override
    public boolean isLost() {
        // Never lost while the stock can still deal. Otherwise each column's real top card is
        // tried as a discard and, if its column holds more than that one card, as a move to
        // another column; the game is lost only when every attempt fails.
        if (this.layout.gridCells.size() > 0) {
            return false;
        }
        for (final CardPile column : this.layout.columnList) {
            final Card top = column.getTop();
            if (top == null || top.isEmpty()) {
                continue;
            }
            final Card target = this.layout.tileList.getTop();
            if (this.canStack(top, target)) {
                return false;
            }
            if (column.size() == 2) {
                continue;
            }
            for (final CardPile other : this.layout.columnList) {
                if (column == other) {
                    continue;
                }
                final Card otherTop = other.getTop();
                if (this.canStack(top, otherTop)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // The size includes the placeholder slot, so this holds once at least 46 cards have been
        // discarded.
        return this.layout.tileList.size() > 46;
    }

    @Override
    public boolean isWon() {
        if (this.isAnimating()) {
            return false;
        }
        if (this.layout.gridCells.size() != 0) {
            return false;
        }
        if (!SolitaireHelper.allPilesHaveSize(this.layout.columnList, 2)) {
            return false;
        }
        final Card column1 = this.layout.columnList.get(0).cardAt(1);
        if (!CardHelper.hasRank(column1, Rank.RANK_A)) {
            return false;
        }
        final Card column2 = this.layout.columnList.get(1).cardAt(1);
        if (!CardHelper.hasRank(column2, Rank.RANK_A)) {
            return false;
        }
        final Card column3 = this.layout.columnList.get(2).cardAt(1);
        if (!CardHelper.hasRank(column3, Rank.RANK_A)) {
            return false;
        }
        final Card column4 = this.layout.columnList.get(3).cardAt(1);
        return CardHelper.hasRank(column4, Rank.RANK_A);
    }

    @Override
    public void layoutTable() {
        if (!this.restored) {
            this.runIntro();
        } else {
            this.updateSideBar();
            this.pauseAudio();
            this.checkAutoRestart();
            this.checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(final Card card) {
        if (this.isAnimating()) {
            return;
        }
        final CardPile sourceArea = findOwnerPile(card);
        if (sourceArea == null) {
            return;
        }
        if (this.layout.columnList.contains(sourceArea) || this.layout.tileList.equals(sourceArea)) {
            if (this.selectedCard == null) {
                this.selectCard(card);
            } else if (this.canStack(this.selectedCard, card)) {
                this.moveCard(this.selectedCard, card);
            } else {
                this.selectCard(card);
            }
        } else {
            if (this.layout.gridCells.equals(sourceArea)) {
                this.dealRow();
            }
        }
    }

    @Override
    public void onCardPressed(final Card card) {
        if (this.isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        final CardPile sourceArea = findOwnerPile(card);
        if (sourceArea == null) {
            return;
        }
        if (!this.layout.columnList.contains(sourceArea)) {
            return;
        }
        if (!card.equals(sourceArea.getTop())) {
            return;
        }
        if (this.canStack(card, this.layout.tileList.getTop())) {
            this.moveCard(card, this.layout.tileList.getTop());
        }
    }

    @Override
    public void refreshView() {
        if (this.selectedCard != null) {
            CardHelper.undimCard(this.selectedCard);
            this.selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        for (int column = 0; column < 4; ++column) {
            this.layout.columnList.add(new CardPile());
            this.addEmptySlot(this.layout.columnList.get(column));
        }
        this.addEmptySlot(this.layout.tileList);
    }
}
