/*
 * Runs the rules of a ten-column solitaire on top of SolitaireBase. createPiles builds the ten
 * columns. layoutTable then calls dealCards once per call, placing 52 cards in columns of 8, 8, 8,
 * 7, 6, 5, 4, 3, 2 and 1, and after that it runs side-bar and end-of-game checks instead. Player
 * input goes through onCardReleased, which fills the shared selection pile through selectRun or
 * pickUpRunFrom and hands it to moveRun; refreshView empties that pile before each new selection.
 * onMoveMade searches numbered passes for one automatic move, and isWon, canRestart and isLost all
 * judge the board by the same-suit runs that getRunFromTop finds at each column's top.
 */
package game.spider2;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameListener2;
import ui.GameCallback;

import java.util.Date;

public abstract class SpiderGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has picked up, always taken from the top run of one column. onCardReleased
     * passes this pile to moveRun, and refreshView clears it, so each new selection starts empty.
     */
    private final CardPile selection = new CardPile();


    public SpiderGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * True when the card belongs to a column and lies inside the same-suit run that getRunFromTop
     * finds at that column's top, so any card of that run may lead a move; a card with no owning
     * pile, or one that reports isEmpty, gives false.
     */
    private boolean canMove(Card card) {
        CardPile parentCardPile = findOwnerPile(card);
        if (parentCardPile == null) {
            return false;
        }
        return !card.isEmpty() && getRunFromTop(parentCardPile).containsCard(card);
    }

    /**
     * Whether cardA may go on cardB: cardA must be a real card, and cardB must either report
     * isEmpty, which accepts any rank, or be exactly one rank higher, such as a 7 on an 8. Suits
     * are not compared here, so callers that need matching suits test them separately.
     */
    private boolean canStackOn(Card cardA, Card cardB) {
        return cardA != null && cardB != null && !cardA.isEmpty() &&
                (cardB.isEmpty() || cardA.getRankValue() == cardB.getRankValue() - 1);
    }

    /**
     * Counts every position inside a column's top run where the run could be split below its first
     * card: a run of length n adds n - 1, so runs of 4 and 2 give 3 + 1 = 4. onMoveMade uses this
     * as maxRunCt, and its k loop visits exactly these positions in the same column order.
     */
    private int countMovableRuns() {
        int runCt = 0;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile run = getRunFromTop(this.layout.columnList.get(i));
            if (run.size() > 0) {
                runCt += run.size() - 1;
            }
        }
        return runCt;
    }

    /**
     * Walks down from the top card while each lower card has the same suit and is exactly one rank
     * above the card resting on it, inserting at the front so the result reads from highest to
     * lowest. For 9 of spades, 7, 6 and 5 of hearts it returns the three hearts, stopping at the
     * spade where the suit changes. Piles of size 0 or 1 give an empty result, and any larger pile
     * yields at least its top card.
     */
    private CardPile getRunFromTop(CardPile sourcePile) {
        CardPile tempSlot = new CardPile();
        if (sourcePile.size() == 1) {
            return tempSlot;
        }
        for (int i = sourcePile.size() - 1; i > -1; i--) {
            if (i == sourcePile.size() - 1) {
                tempSlot.addCard(sourcePile.getTop());
            } else {
                Card higherCard = sourcePile.cardAt(i + 1);
                Card lowerCard = sourcePile.cardAt(i);
                if (!CardHelper.hasSameSuit(lowerCard, higherCard) || lowerCard.getRankValue() != higherCard.getRankValue() + 1) {
                    return tempSlot;
                } else {
                    tempSlot.insertAt(0, lowerCard);
                }
            }
        }
        return tempSlot;
    }

    /**
     * Looks for three consecutive cards of one suit where the card on top has the middle rank and
     * the card one rank lower sits between, as 8, 6, 7 of spades from bottom to top. Aces and
     * kings are never taken as the top card. The loop stops at i = 2 so cardAt(i - 2) stays in
     * range, and a pile of fewer than three cards never matches.
     */
    private boolean hasInterleavedRun(CardPile cardPile) {
        for (int i = cardPile.size() - 1; i > 1; i--) {
            Card topCard = cardPile.cardAt(i);
            if (topCard == null || topCard.hasRank(Rank.RANK_A) || topCard.hasRank(Rank.RANK_K)) {
                continue;
            }
            Card prevCard = cardPile.cardAt(i - 2);
            Card checkCard = cardPile.cardAt(i - 1);
            if (CardHelper.hasSameSuit(prevCard, checkCard)
                    && CardHelper.hasSameSuit(prevCard, topCard)
                    && topCard.getRankValue() == prevCard.getRankValue() - 1
                    && topCard.getRankValue() == checkCard.getRankValue() + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A completed suit: exactly 14 cards, where index 0 is not examined and indices 1 to 13 hold
     * one suit from king down to ace. Any other size, such as 13 or 15, returns false at once.
     */
    private boolean isFullRun(CardPile runPile) {
        if (runPile.size() != 14) {
            return false;
        }
        for (int i = 1; i < runPile.size(); i++) {
            if (!CardHelper.hasSameSuit(runPile.cardAt(1), runPile.cardAt(i))) {
                return false;
            }
        }

        return CardHelper.hasRank(runPile.cardAt(1), Rank.RANK_K)
                && CardHelper.hasRank(runPile.cardAt(2), Rank.RANK_Q)
                && CardHelper.hasRank(runPile.cardAt(3), Rank.RANK_J)
                && CardHelper.hasRank(runPile.cardAt(4), Rank.RANK_10)
                && CardHelper.hasRank(runPile.cardAt(5), Rank.RANK_9)
                && CardHelper.hasRank(runPile.cardAt(6), Rank.RANK_8)
                && CardHelper.hasRank(runPile.cardAt(7), Rank.RANK_7)
                && CardHelper.hasRank(runPile.cardAt(8), Rank.RANK_6)
                && CardHelper.hasRank(runPile.cardAt(9), Rank.RANK_5)
                && CardHelper.hasRank(runPile.cardAt(10), Rank.RANK_4)
                && CardHelper.hasRank(runPile.cardAt(11), Rank.RANK_3)
                && CardHelper.hasRank(runPile.cardAt(12), Rank.RANK_2)
                && CardHelper.hasRank(runPile.cardAt(13), Rank.RANK_A);
    }

    /**
     * Moves the given cards off whichever pile owns the first one and onto destination, ending a
     * turn first. When called from onCardReleased, tempSlot is the selection itself, so removeAll
     * and addAll must run before refreshView, which clears that pile; in the other order nothing
     * would move.
     */
    private void moveRun(CardPile tempSlot, CardPile destination) {
        if (tempSlot == null || destination == null) {
            return;
        }
        CardPile parentCardPile = findOwnerPile(tempSlot.cardAt(0));
        if (parentCardPile == null) {
            return;
        }
        this.completeTurn();
        parentCardPile.removeAll(tempSlot);
        destination.addAll(tempSlot);
        this.refreshView();
        GameHub.playSlideSound();
        this.playMoveSound();
    }

    /**
     * Narrows the selection to startCard and every card above it, but only when startCard lies in
     * its column's top run; on the early returns the previous selection is kept, because
     * refreshView runs only after both checks pass. Each picked card is dimmed, whereas selectRun
     * calls updateAll on the run instead.
     */
    private void pickUpRunFrom(Card startCard) {
        CardPile sourcePile = this.findOwnerPile(startCard);
        if (sourcePile == null) {
            return;
        }
        CardPile potentialRun = getRunFromTop(sourcePile);
        if (!potentialRun.containsCard(startCard)) {
            return;
        }
        // clean up selection slot
        this.refreshView();
        // select child cards from source slot
        for (int i = sourcePile.indexOfCard(startCard); i < sourcePile.size(); i++) {
            Card card = sourcePile.cardAt(i);
            if (card != null && !card.isEmpty()) {
                CardHelper.dimCard(card);
                this.selection.addCard(card);
            }
        }
    }

    /**
     * Selects the whole top run of the card's column, whichever card of it was released. The
     * previous selection is cleared first, even when the card has no owning pile, and a column
     * with no run leaves the selection empty.
     */
    private void selectRun(Card card) {
        // clean up selection slot
        this.refreshView();
        // select cards from source slot
        CardPile sourcePile = this.findOwnerPile(card);
        if (sourcePile == null) {
            return;
        }
        CardPile run = getRunFromTop(sourcePile);
        run.updateAll();
        this.selection.addAll(run);
    }

    /**
     * Deals one card per call, keyed by hintIndex, which is incremented before use so steps count
     * from 1: steps 1 to 8 go to column 0, 9 to 16 to column 1, 17 to 24 to column 2, then 7, 6,
     * 5, 4, 3, 2 and 1 cards go to columns 3 through 9. Step 52 sets restored, and layoutTable
     * then stops calling this method.
     */
    private void dealCards() {
        // Nothing advances while animating, so the same step is dealt on a later call.
        if (this.isAnimating()) {
            return;
        }
        int n = ++this.hintIndex;
        if (n == 1) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 2) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 3) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 4) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 5) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 6) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 7) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 8) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (n == 9) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 10) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 11) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 12) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 13) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 14) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 15) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 16) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (n == 17) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 18) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 19) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 20) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 21) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 22) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 23) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 24) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (n == 25) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 26) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 27) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 28) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 29) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 30) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 31) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (n == 32) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 33) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 34) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 35) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 36) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 37) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (n == 38) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (n == 39) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (n == 40) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (n == 41) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (n == 42) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (n == 43) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (n == 44) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (n == 45) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (n == 46) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (n == 47) {
            this.layout.columnList.get(7).addCard(board2.dealNext());
        } else if (n == 48) {
            this.layout.columnList.get(7).addCard(board2.dealNext());
        } else if (n == 49) {
            this.layout.columnList.get(7).addCard(board2.dealNext());
        } else if (n == 50) {
            this.layout.columnList.get(8).addCard(board2.dealNext());
        } else if (n == 51) {
            this.layout.columnList.get(8).addCard(board2.dealNext());
        } else if (n == 52) {
            this.layout.columnList.get(9).addCard(board2.dealNext());
            this.restored = true;
        }
        // Played on every call that gets past the animation check.
        this.playPutSound();
    }

    /**
     * Finds and performs at most one automatic move, resuming after passIndex. Passes 0 to 9 move
     * column i's top run onto a same-suit card one rank higher, 10 to 19 do the same onto a
     * different suit, 20 to 29 fan a run that has cards beneath it onto the card from
     * findSingleTopCard, and 30 onward move split runs onto each column. passIndex is stored
     * before each try, so after a success the next call starts at the following pass, and the loop
     * ends once i reaches passLimit.
     */
    @Override
    public void onMoveMade() {

        if (this.isAnimating()) {
            return;
        }
        int maxRunCt = this.countMovableRuns();
        // maxRunCt is computed before the search because it sets how many passes the last group
        // spans, as getPassCountFor shows.
        this.initPassesWith(maxRunCt);

        int i = this.passIndex;
        while (true) {
            if (++i >= this.passLimit) {
                return;
            }
            Card destCard;
            CardPile tempSlot;
            this.passIndex = i;
            if (i > -1 && i < 10) {
                // move a column's run onto a top card of the same suit
                tempSlot = this.getRunFromTop(this.layout.columnList.get(i));
                if (tempSlot.size() > 0) {
                    destCard = null;
                    for (int j = 0; j < this.layout.columnList.size(); j++) {
                        // Columns of size 1 are skipped as destinations, so these passes never
                        // move a run into an empty column. A column never matches its own top,
                        // since a run's first card is never one rank below the run's last card.
                        if (this.layout.columnList.get(j).size() <= 1) {
                            continue;
                        }
                        Card top = this.layout.columnList.get(j).getTop();
                        if (top != null && canStackOn(tempSlot.cardAt(0), top) && CardHelper.hasSameSuit(tempSlot.cardAt(0), top)) {
                            destCard = top;
                            break;
                        }
                    }
                    if (destCard != null) {
                        this.stackOnPile(tempSlot, destCard);
                        return;
                    }
                }
            }
            if (i > 9 && i < 20) {
                // move a column's run onto a top card of another suit
                tempSlot = this.getRunFromTop(this.layout.columnList.get(i - 10));
                if (tempSlot.size() > 0) {
                    destCard = null;
                    for (int j = 0; j < this.layout.columnList.size(); j++) {
                        if (this.layout.columnList.get(j).size() <= 1) {
                            continue;
                        }
                        Card top = this.layout.columnList.get(j).getTop();
                        if (top != null && canStackOn(tempSlot.cardAt(0), top) && !CardHelper.hasSameSuit(tempSlot.cardAt(0), top)) {
                            destCard = top;
                            break;
                        }
                    }
                    if (destCard != null) {
                        this.stackOnPile(tempSlot, destCard);
                        return;
                    }
                }
            }
            if (i > 19 && i < 30) {
                // move a column's run that does not start the column onto the single top card
                CardPile runSlot = this.getRunFromTop(this.layout.columnList.get(i - 20));
                if (runSlot.size() > 0) {
                    // first card of the run
                    Card runCard = runSlot.cardAt(0);
                    // Only runs that don't begin at cardAt(1), the lowest card the code treats as
                    // part of a column, qualify, so the move uncovers a card beneath the run.
                    if (runCard != null && !runCard.equals(this.layout.columnList.get(i - 20).cardAt(1))) {
                        Card topCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                        if (topCard != null) {
                            this.fanOnPile(runSlot, topCard);
                            return;
                        }
                    }
                }
            }
            // Pass i in this group maps to destination column (i - 30) / maxRunCt and split
            // position (i - 30) % maxRunCt; with maxRunCt 3, pass 35 tries the third split
            // position onto column 1. When maxRunCt is 0 the range is empty, so the modulo never
            // divides by zero.
            if (i > 29 && i < 30 + maxRunCt * 10) {
                int posInGrp = (i - 30) % maxRunCt;
                int grpIndex = (i - 30) / maxRunCt;
                if (this.layout.columnList.get(grpIndex).size() > 1) {
                    tempSlot = null;
                    int q = 0;
                    // Counts split positions across columns in the same order as countMovableRuns
                    // until q reaches posInGrp, then copies that run from index k upward, which
                    // always leaves out at least the run's first card.
                    for (int j = 0; j < this.layout.columnList.size(); j++) {
                        CardPile pile = this.getRunFromTop(this.layout.columnList.get(j));
                        if (pile.size() > 0) {
                            for (int k = 1; k < pile.size(); k++) {
                                if (q == posInGrp) {
                                    tempSlot = new CardPile(pile.copyFrom(k));
                                    break;
                                }
                                q++;
                            }
                        }
                        if (tempSlot != null) {
                            break;
                        }
                    }
                    if (tempSlot != null && tempSlot.size() > 0) {
                        destCard = this.layout.columnList.get(grpIndex).getTop();
                        // The destination column holds more than one card here, and only rank is
                        // compared; this group does not check suits.
                        if (canStackOn(tempSlot.cardAt(0), destCard)) {
                            this.stackOnPile(tempSlot, destCard);
                            return;
                        }
                    }
                }
            }
            i = this.adjustPassIndex(i);
        }
    }

    /**
     * Accepts a dealt order only if none of the first eight columns, cut at the offsets and sizes
     * dealCards fills (8, 8, 8, 7, 6, 5, 4, 3 starting at 0, 8, 16, 24, 31, 37, 42, 46), contains
     * the pattern hasInterleavedRun detects. Columns 8 and 9 get two cards and one card, too few
     * for that pattern, so they are not checked. A rejected deal is logged and returns false.
     */
    @Override
    public boolean isDealComplete(CardPile dealtCards) {
        if (!this.hasInterleavedRun(dealtCards.subPile(0, 8))
                && !this.hasInterleavedRun(dealtCards.subPile(8, 8))
                && !this.hasInterleavedRun(dealtCards.subPile(16, 8))
                && !this.hasInterleavedRun(dealtCards.subPile(24, 7))
                && !this.hasInterleavedRun(dealtCards.subPile(31, 6))
                && !this.hasInterleavedRun(dealtCards.subPile(37, 5))
                && !this.hasInterleavedRun(dealtCards.subPile(42, 4))
                && !this.hasInterleavedRun(dealtCards.subPile(46, 3))) {
            return true;
        }
        DebugFlags.logRestart("Case 1: restart + " + new Date());
        return false;
    }

    /**
     * Passes 52, the same card count that the no-argument dealCards spreads over the ten columns.
     */
    @Override
    protected void setupPiles() {
        // Spider specific
        this.dealCards(52);
    }

    /**
     * 30 covers the three fixed groups of ten column passes, and the last group adds maxRunCt
     * passes for each of the ten destination columns, so maxRunCt 4 gives 70, the bound onMoveMade
     * tests.
     */
    @Override
    public int getPassCountFor(int maxRunCt) {
        return 30 + maxRunCt * 10;
    }

    /**
     * Reports a loss only when no card in any column's top run can go anywhere. Such a card may go
     * to another column whose top reports isEmpty only when its own column has more than two
     * cards, and otherwise onto any other top exactly one rank higher, whatever the suit.
     */
    @Override
    public boolean isLost() {
        // loop through tableau
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile tSlot = this.layout.columnList.get(i);
            for (int j = 0; j < tSlot.size(); j++) {
                Card card = tSlot.cardAt(j);
                if (canMove(card)) // check if valid run
                {
                    // check if legal move exists
                    for (int k = 0; k < this.layout.columnList.size(); k++) {
                        if (k != i) {
                            Card topCard = this.layout.columnList.get(k).getTop();
                            if (topCard != null && topCard.isEmpty()) {
                                // A column of size 2 holds a single card above index 0, so moving
                                // that lone card into an empty column is not counted as an
                                // available move.
                                if (tSlot.size() > 2) {
                                    return false;
                                }
                            } else if (canStackOn(card, topCard)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True once three or more columns each hold a completed suit as isFullRun defines it, while
     * isWon needs exactly four.
     */
    @Override
    public boolean canRestart() {
        int runCt = 0;
        if (this.isFullRun(this.layout.columnList.get(0))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(1))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(2))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(3))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(4))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(5))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(6))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(7))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(8))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(9))) {
            runCt++;
        }
        return runCt > 2;
    }

    /**
     * Not judged during an animation. The game is won when exactly four columns hold a completed
     * king-to-ace suit, which with 52 dealt cards takes every card.
     */
    @Override
    public boolean isWon() {
        if (this.isAnimating()) {
            return false;
        }
        int runCt = 0;
        if (this.isFullRun(this.layout.columnList.get(0))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(1))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(2))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(3))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(4))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(5))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(6))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(7))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(8))) {
            runCt++;
        }
        if (this.isFullRun(this.layout.columnList.get(9))) {
            runCt++;
        }
        return runCt == 4;
    }

    /**
     * Called repeatedly during the deal, and each call deals one more card. Once the deal is
     * finished, it updates the side bar, audio and end-of-game checks instead.
     */
    @Override
    public void layoutTable() {

        if (!this.restored) {
            this.dealCards();
        } else {
            this.updateSideBar();
            this.pauseAudio();
            this.checkAutoRestart();
            this.checkGameEnd();
        }
    }

    /**
     * A target whose top reports isEmpty accepts any selection through canStackOn, and suits are
     * never compared, so a run may land on any other column's card that is one rank higher.
     * Nothing happens while animating or when the released card has no owning pile.
     */
    @Override
    public void onCardReleased(Card card) {
        if (this.isAnimating()) {
            return;
        }

        CardPile targetPile = this.findOwnerPile(card);
        if (targetPile == null) {
            return;
        }
        if (this.selection.size() == 0) {
            // no cards are selected and are in source slot waiting
            // card selected is either dropped or moved 
            this.selectRun(card);
        } else if (targetPile.equals(this.findOwnerPile(this.selection.cardAt(0)))) {
            // cards selected dropped in original source cell
            // run of cards
            this.pickUpRunFrom(card);
        } else if (canStackOn(this.selection.cardAt(0), targetPile.getTop())) {
            // cards are moved to valid destination cell
            // move selected runs to destination
            this.moveRun(this.selection, targetPile);
        } else {
            // cards are moved to invalid destination cell
            // cards selected dropped in a different cell
            this.selectRun(card);
        }
    }

    @Override
    public void onCardPressed(Card pressedCard) {

    }

    /**
     * Runs refreshAll on the selected cards before emptying the pile. Every selection change calls
     * this first and every move calls it last, so cards never linger in the selection.
     */
    @Override
    public void refreshView() {
        if (this.selection.size() > 0) {
            this.selection.refreshAll();
            this.selection.clear();
        }
    }

    /**
     * Ten columns are created, each given a slot by addEmptySlot; dealCards, canRestart and isWon
     * index columns 0 to 9 directly, so the count must stay 10.
     */
    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        for (int i = 0; i < 10; i++) {
            this.layout.columnList.add(new CardPile());
            this.addEmptySlot(this.layout.columnList.get(i));
        }
    }
}
