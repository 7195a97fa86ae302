/*
 * Runs a solitaire of sixteen face-up piles fed from a 36-card face-down stock, gridCells. Play
 * consists of selecting column cards, and a selection of exactly four Kings, Queens, Jacks or
 * Tens, or of cards without those ranks whose values total 15, is moved to tileList. layoutTable
 * drives the game: until restored is set it deals one step per call through dealNext, and after
 * that it refills empty piles from the stock and checks for the end. The selection lives in hand,
 * and findSumCandidates with canReachFifteen serve both the hint passes in onMoveMade and isLost.
 */
package app.game;

import app.cards.Rank;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;
import ui.GameListener2;

public abstract class GinRummyTable extends SolitaireBase implements GameListener2 {
    /**
     * The current selection; its cards stay in their column piles and are only dimmed until
     * endRound moves them.
     */
    private final CardPile hand = new CardPile();

    public GinRummyTable(ActionCounter data, CardSpacing size, GameCallback callback) {
        super(data, size, callback);
    }

    /**
     * Looks only at the top card of each non-empty column.
     */
    private CardPile cardsOfRank(Rank targetRank) {
        CardPile v = new CardPile();
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0 && CardHelper.hasRank(layout.columnList.get(i).getTop(), targetRank)) {
                v.addCard(layout.columnList.get(i).getTop());
            }
        }
        return v;
    }

    /**
     * Tens and face cards are dropped because they count only in four-of-a-kind sets, and at most
     * one 9 and one 8 are kept, since two of either already exceed 15. The result is sorted by
     * value for the search.
     */
    private CardPile findSumCandidates() {
        CardPile v = new CardPile();
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                Card card = layout.columnList.get(i).getTop();
                if (!CardHelper.hasRank(card, Rank.RANK_10)
                        && !CardHelper.hasRank(card, Rank.RANK_K)
                        && !CardHelper.hasRank(card, Rank.RANK_Q)
                        && !CardHelper.hasRank(card, Rank.RANK_J)
                        && (!CardHelper.hasRank(card, Rank.RANK_9) || !v.anyMatches(Rank.RANK_9))
                        && (!CardHelper.hasRank(card, Rank.RANK_8) || !v.anyMatches(Rank.RANK_8))) {
                    v.addCard(card);
                }
            }
        }
        v.sortByValue();
        return v;
    }

    // The selection is complete when it is four cards of the same rank (J, Q, K or 10) or its values sum to 15.
    private boolean hasBigMeld() {
        boolean result = true;
        if (this.hand.anyMatches(Rank.RANK_J)) {
            // Any Jack in the selection requires exactly four cards that are all Jacks; a mixed
            // selection containing a Jack is therefore never complete, and the same holds for
            // Queens, Kings and Tens below.
            if (this.hand.size() != 4 || !CardHelper.hasRank(this.hand.cardAt(0), Rank.RANK_J) || !CardHelper.hasRank(this.hand.cardAt(1), Rank.RANK_J) || !CardHelper.hasRank(this.hand.cardAt(2), Rank.RANK_J) || !CardHelper.hasRank(this.hand.cardAt(3), Rank.RANK_J)) {
                result = false;
            }
            return result;
        }
        if (this.hand.anyMatches(Rank.RANK_Q)) {
            return this.hand.size() == 4 && CardHelper.hasRank(this.hand.cardAt(0), Rank.RANK_Q) && CardHelper.hasRank(this.hand.cardAt(1), Rank.RANK_Q) && CardHelper.hasRank(this.hand.cardAt(2), Rank.RANK_Q) && CardHelper.hasRank(this.hand.cardAt(3), Rank.RANK_Q);
        }
        if (this.hand.anyMatches(Rank.RANK_K)) {
            return this.hand.size() == 4 && CardHelper.hasRank(this.hand.cardAt(0), Rank.RANK_K) && CardHelper.hasRank(this.hand.cardAt(1), Rank.RANK_K) && CardHelper.hasRank(this.hand.cardAt(2), Rank.RANK_K) && CardHelper.hasRank(this.hand.cardAt(3), Rank.RANK_K);
        }
        if (this.hand.anyMatches(Rank.RANK_10)) {
            if (this.hand.size() != 4 || !CardHelper.hasRank(this.hand.cardAt(0), Rank.RANK_10) || !CardHelper.hasRank(this.hand.cardAt(1), Rank.RANK_10) || !CardHelper.hasRank(this.hand.cardAt(2), Rank.RANK_10) || !CardHelper.hasRank(this.hand.cardAt(3), Rank.RANK_10)) {
                result = false;
            }
            return result;
        }
        // Reached only when there is no 10, J, Q or K in the selection; an empty selection sums to
        // 0 and is incomplete.
        int sum = 0;
        for (int i = 0; i < this.hand.size(); i++) {
            Card card = this.hand.cardAt(i);
            if (card != null) {
                sum += card.getRankValue();
            }
        }
        if (sum != 15) {
            result = false;
        }
        return result;
    }

    /**
     * Fills empty columns in index order from the stock top, face up, until the stock runs out.
     * The side bar and sound are updated even when nothing moved.
     */
    private void dealToEmptyPiles() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (this.layout.gridCells.size() > 0 && layout.columnList.get(i).size() == 0) {
                Card card = this.layout.gridCells.getTop();
                if (card != null) {
                    layout.columnList.get(i).addCard(card);
                    layout.gridCells.removeCard(card);
                    card.turnFaceUp();
                }
            }
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Also runs endRound, because dropping a card can complete a sum: removing a 2 from 5, 4, 6, 2
     * leaves 15.
     */
    private void removeFromSelection(Card card) {
        this.hand.removeCard(card);
        CardHelper.undimCard(card);
        endRound();
    }

    // Searches cardHand from offset for cards that, added to buildPile, reach a total of 15;
    // on success buildPile is replaced by that combination.
    private boolean canReachFifteen(CardPile cardHand, int offset, CardPile buildPile) {
        boolean result = false;
        if (buildPile.size() == 15) {
            return true;
        }
        // The first pass is greedy: each card that keeps the sum at or below 15 is taken, and any
        // card that would overshoot is skipped. buildPile is changed only on success.
        CardPile tempHand = new CardPile(buildPile);
        for (int i = offset; i < cardHand.size(); i++) {
            Card targetCard = cardHand.cardAt(i);
            if (tempHand.sumValues() + targetCard.getRankValue() < 15) {
                tempHand.addCard(targetCard);
            } else if (tempHand.sumValues() + targetCard.getRankValue() == 15) {
                tempHand.addCard(targetCard);
                buildPile.clear();
                buildPile.addAll(tempHand);
                return true;
            }
        }
        // On failure the search retries starting at each later card. For hand 2, 3, 4, 6 and build
        // 5: 5+2+3+4 = 14 and 6 overshoots; from 3, 5+3+4 = 12; from 4, 5+4+6 = 15 succeeds, so
        // buildPile becomes 5, 4, 6.
        for (int i2 = offset + 1; i2 < cardHand.size(); i2++) {
            if (canReachFifteen(cardHand, i2, buildPile)) {
                return true;
            }
        }
        return result;
    }

    private void addToSelection(Card card) {
        this.hand.addCard(card);
        CardHelper.dimCard(card);
        endRound();
    }

    // Each call performs one step of the opening deal: the stock first, then one card per column.
    private void dealNext() {
        if (isAnimating()) {
            return;
        }
        // hintIndex counts the deal steps: step 1 moves 36 cards face down to the stock, and steps
        // 2 to 17 put one card on each of columns 0 to 15, accounting for the 52 cards dealt in
        // setupPiles.
        this.hintIndex++;
        if (this.hintIndex == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(36));
        } else if (this.hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (this.hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (this.hintIndex == 4) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (this.hintIndex == 5) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (this.hintIndex == 6) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (this.hintIndex == 7) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (this.hintIndex == 8) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (this.hintIndex == 9) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (this.hintIndex == 10) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (this.hintIndex == 11) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (this.hintIndex == 12) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (this.hintIndex == 13) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (this.hintIndex == 14) {
            layout.columnList.get(12).addAll(board2.takeCard());
        } else if (this.hintIndex == 15) {
            layout.columnList.get(13).addAll(board2.takeCard());
        } else if (this.hintIndex == 16) {
            layout.columnList.get(14).addAll(board2.takeCard());
        } else if (this.hintIndex == 17) {
            layout.columnList.get(15).addAll(board2.takeCard());
            // The deal is complete, so later layoutTable calls take the play branch.
            this.restored = true;
        }
        playPutSound();
    }

    /**
     * Each card is removed from its owning pile before the selection is added to tileList, so no
     * card is held by two piles. refreshView then clears the selection.
     */
    private void endRound() {
        if (hasBigMeld()) {
            completeTurn();
            this.hand.refreshAll();
            for (int i = 0; i < this.hand.size(); i++) {
                Card card = this.hand.cardAt(i);
                CardPile foundParent = findOwnerPile(card);
                if (foundParent != null) {
                    foundParent.removeCard(card);
                }
            }
            layout.tileList.addAll(this.hand);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // Hint search over passes 0 to 3 for four Kings, Queens, Jacks and Tens, then one pass per
        // sum candidate; getPassCountForPile sets this count as candidates + 4.
        CardPile pendingAdd = findSumCandidates();
        initPassesFor(pendingAdd);
        // The loop starts after the stored passIndex, which is written on every pass, so a call
        // that returns after a hint resumes at the following pass on the next call.
        for (int i = this.passIndex + 1; i < this.passLimit; i = adjustPassIndex(i) + 1) {
            this.passIndex = i;
            if (i > -1 && i < 1) {
                CardPile meldCards = cardsOfRank(Rank.RANK_K);
                if (meldCards.size() == 4) {
                    for (int j = 0; j < meldCards.size(); j++) {
                        alignCardTo(meldCards.cardAt(j), layout.tileList.getTop());
                    }
                    return;
                }
            }
            if (i > 0 && i < 2) {
                CardPile meldCards2 = cardsOfRank(Rank.RANK_Q);
                if (meldCards2.size() == 4) {
                    for (int j2 = 0; j2 < meldCards2.size(); j2++) {
                        alignCardTo(meldCards2.cardAt(j2), layout.tileList.getTop());
                    }
                    return;
                }
            }
            if (i > 1 && i < 3) {
                CardPile meldCards3 = cardsOfRank(Rank.RANK_J);
                if (meldCards3.size() == 4) {
                    for (int j3 = 0; j3 < meldCards3.size(); j3++) {
                        alignCardTo(meldCards3.cardAt(j3), layout.tileList.getTop());
                    }
                    return;
                }
            }
            if (i > 2 && i < 4) {
                CardPile meldCards4 = cardsOfRank(Rank.RANK_10);
                if (meldCards4.size() == 4) {
                    for (int j4 = 0; j4 < meldCards4.size(); j4++) {
                        alignCardTo(meldCards4.cardAt(j4), layout.tileList.getTop());
                    }
                    return;
                }
            }
            // Pass 4 + k tries candidate k as the first card and searches only among the
            // candidates after it.
            if (i > 3 && i < 4 + pendingAdd.size()) {
                CardPile foundPossible = new CardPile(pendingAdd);
                for (int j5 = 0; j5 < i - 4; j5++) {
                    foundPossible.removeCard(foundPossible.cardAt(0));
                }
                Card targetCard = foundPossible.cardAt(0);
                CardPile possible2 = new CardPile(targetCard);
                foundPossible.removeCard(targetCard);
                if (canReachFifteen(foundPossible, 0, possible2)) {
                    for (int j6 = 0; j6 < possible2.size(); j6++) {
                        alignCardTo(possible2.cardAt(j6), layout.tileList.getTop());
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCountForPile(CardPile cardPile) {
        return cardPile.size() + 4;
    }

    @Override
    public boolean isLost() {
        // The game is lost only when no four-of-a-rank set lies on the column tops and no
        // candidate can start a sum of 15 with the candidates after it.
        if (cardsOfRank(Rank.RANK_K).size() == 4) {
            return false;
        }
        if (cardsOfRank(Rank.RANK_Q).size() == 4) {
            return false;
        }
        if (cardsOfRank(Rank.RANK_J).size() == 4) {
            return false;
        }
        if (cardsOfRank(Rank.RANK_10).size() == 4) {
            return false;
        }
        CardPile catchPile = findSumCandidates();
        // Each iteration removes the first candidate, so the loop ends after at most one try per
        // candidate.
        while (catchPile.size() > 0) {
            Card topCard = catchPile.cardAt(0);
            CardPile newCatch = new CardPile(topCard);
            catchPile.removeCard(topCard);
            if (canReachFifteen(catchPile, 0, newCatch)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return this.layout.tileList.size() > 45;
    }

    @Override
    public boolean isWon() {
        return !isAnimating() && this.layout.tileList.size() == 53;
    }

    /**
     * Every call before restored is set advances the deal by exactly one step and does nothing
     * else.
     */
    @Override
    public void layoutTable() {
        if (!this.restored) {
            dealNext();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            dealToEmptyPiles();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile foundParent = findOwnerPile(card);
        if (foundParent == null) {
            return;
        }
        // Only cards owned by a column pile can be selected; releasing a selected card again
        // deselects it.
        if (layout.columnList.contains(foundParent)) {
            if (!this.hand.containsCard(card)) {
                addToSelection(card);
            } else {
                removeFromSelection(card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void refreshView() {
        // Skipped while cards are animating, so the selection survives until the moves finish.
        if (!isAnimating() && hand.size() > 0) {
            this.hand.refreshAll();
            this.hand.clear();
        }
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        for (int i = 0; i < 16; i++) {
            layout.columnList.add(new CardPile());
        }
        // tileList receives an empty slot, while the sixteen columns are plain new piles.
        addEmptySlot(this.layout.tileList);
    }
}
