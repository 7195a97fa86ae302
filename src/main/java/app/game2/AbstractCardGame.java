package app.game2;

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
 * Two-deck game with 8 row piles and 12 tableau columns. Rows 0-3 are built down from kings, and
 * rows 4-7 are built up from aces.
 */
public abstract class AbstractCardGame extends SolitaireBase implements GameListener2, TurnListener {
    private Card selectedCard = null;
    private CardPile workPile = null;


    public AbstractCardGame(ActionCounter counter, CardSpacing spacing, GameCallback gameCallback) {
        super(counter, spacing, gameCallback);
    }


    /**
     * card is the one being moved and card2 the target. Returns false if either is null, if card2
     * is not the top of its pile, or if both cards share a pile.
     */
    private boolean canPlaceOn(final Card card, final Card card2) {
        boolean conditionMet = false;
        if (card != null && card2 != null) {
            if (card.isEmpty()) {
                return false;
            }

            if (card2.equals(card)) {
                return false; // can't select the same card
            }

            CardPile tileDiscards = findOwnerPile(card2);

            if (tileDiscards == null) {
                return false;
            }

            if (!card2.equals(tileDiscards.getTop())) {
                return false; // only the top card of the target pile counts
            }

            CardPile tileReserves  = findOwnerPile(card);

            if (tileReserves == null) {
                return false;
            }

            if (tileReserves.equals(tileDiscards)) {
                return false; // can't be moved to the original pile
            }

            // The first row pile always keeps at least one card.
            if (layout.rowList.get(0).equals(tileReserves) &&
                    tileReserves.size() == 1) {
                return false; // can't remove from the first row pile if there's just one card
            }

            if (layout.rowList.contains(tileDiscards)) {
                // targeted row pile
                int index = layout.rowList.indexOf(tileDiscards);
                // Rows 0-3 were started with kings, so they take the same suit one rank lower.
                // Rows 4-7 were started with aces, so they take the same suit one rank higher.
                if (index < 4) {
                    // can store card only inside a sequence of the same suit going down at the top
                    conditionMet = CardHelper.hasSameSuit(card, card2)
                            && card.getRankValue() == card2.getRankValue() - 1;
                } else {
                    // can store card only inside a sequence of the same suit going up at the top
                    conditionMet = CardHelper.hasSameSuit(card, card2)
                            && card.getRankValue() == card2.getRankValue() + 1;
                }
            } else {
                // Outside the rows, suit is ignored and ranks only need to differ by one, with K
                // and A also touching.
                if (
                    // open card can be placed on target if rank is higher or lower
                        card.getRankValue() == card2.getRankValue() - 1
                                || card.getRankValue() == card2.getRankValue() + 1
                )
                {
                    conditionMet = true;
                } else if (
                    // obey the rule of K - A
                              (CardHelper.hasRank(card, Rank.RANK_K) &&
                                        CardHelper.hasRank(card2, Rank.RANK_A))
                                        ||
                              (CardHelper.hasRank(card,Rank.RANK_A) &&
                                        CardHelper.hasRank(card2, Rank.RANK_K))
                ) {
                    conditionMet = true;
                }
            }
        }
        return conditionMet;
    }

    /**
     * Once no redeals remain, the reserve marker is emptied, so clicks on it can no longer trigger
     * redeal.
     */
    private void finishDealRound() {
        if (recycleCount == 0) {
            onTurnEnd();
            layout.markList.clear();
        }
    }

    /**
     * Only row piles are checked, in index order, so rows 0-3 win over rows 4-7. Empty rows are
     * never returned.
     */
    private CardPile findTargetPile(final Card card) {
        for (int j = 0; j < layout.rowList.size(); j++) {
            if (
                    layout.rowList.get(j).size() > 0 // at least one card in the pile
                            && canPlaceOn(card, layout.rowList.get(j).getTop())
            ) {
                // get the first valid solution from the rows
                return layout.rowList.get(j);
            }
        }

        return null;
    }

    private void moveCard(final Card card, final Card card2) {
        if (card == null || card2 == null) {
            return;
        }

        completeTurn();
        refreshView();

        // remove the selected card from the source pile
        // add the selected card to the pile of the targeted card
        CardPile tileReserves  = findOwnerPile(card);
        CardPile tileDiscards = findOwnerPile(card2);

        if (tileReserves == null || tileDiscards == null) {
            return;
        }

        tileReserves.removeCard(card);
        tileDiscards.addCard(card);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * The card is added to the target before it is removed from its source. Only columns, markList
     * and cellList are searched as sources, because callers never pass a card from a row.
     */
    private void dropOnPile(final Card card, final CardPile pile) {
        completeTurn();

        // add the selected card at the top of the pile
        pile.addCard(card);

        // delete from the source pile

        for (int j = 0; j < layout.columnList.size(); j++) {
            if (layout.columnList.get(j).containsCard(card)) {
                layout.columnList.get(j).removeCard(card);
                break;
            }
        }
        if (layout.markList.containsCard(card)) {
            layout.markList.removeCard(card);
        }

        if (layout.cellList.containsCard(card)) {
            layout.cellList.removeCard(card);
        }

        // refresh display
        refreshView();

        // update view
        CardHelper.undimCard(card);

        GameHub.playSlideSound();
        playMoveSound();
    }

    private void selectCard(final Card card) {
        // Any previous selection is cleared first, even when this call ends up selecting nothing.
        refreshView();

        if (card == null || card.isEmpty()) {
            return;
        }

        // find the pile holding the card
        CardPile tileReserves = findOwnerPile(card);

        if (tileReserves == null) {
            return;
        }
        if (tileReserves.getTop() != null && !card.equals(tileReserves.getTop())) {
            return;
        }
        if (layout.rowList.contains(tileReserves)) {
            // A king in rows 0-3, or an ace in rows 4-7, is the base card of that row and must
            // stay.
            if (CardHelper.hasRank(card, Rank.RANK_K) && layout.rowList.indexOf(tileReserves) < 4) {
                // can't select from the first four rows if card is K
                return;
            }
            if (CardHelper.hasRank(card, Rank.RANK_A) && layout.rowList.indexOf(tileReserves) > 3) {
                // can't select from the last four rows if card is A
                return;
            }
        }
        // store the selected card
        selectedCard = card;
        // dim the selected card
        CardHelper.dimCard(selectedCard);
    }

    /**
     * Performs one deal step per call while restored is false. Steps 1-8 seat the four kings and
     * four aces. Steps 9-20 give each of the 12 columns 8 cards.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }

        hintIndex++;

        // start to complete the board

        if (hintIndex == 1) {
            // workPile is filled only on step 1, and every later step draws from it.
            workPile  = new CardPile();
            workPile.addAll(board2);
            // SUIT_1 suit
            layout.rowList.get(0).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_K));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_K));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_K));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_K));
        } else if (hintIndex == 5) {
            layout.rowList.get(4).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 6) {
            layout.rowList.get(5).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 7) {
            layout.rowList.get(6).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 8) {
            layout.rowList.get(7).addCard(workPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        }
        // create columns

        else if (hintIndex == 9) {
            // The deck has 104 cards. Removing 8 leaves 96, which is 12 columns of 8.
            layout.columnList.get(0).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 12) {
            layout.columnList.get(3).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 13) {
            layout.columnList.get(4).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 14) {
            layout.columnList.get(5).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 15) {
            layout.columnList.get(6).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 16) {
            layout.columnList.get(7).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 17) {
            layout.columnList.get(8).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 18) {
            layout.columnList.get(9).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 19) {
            layout.columnList.get(10).addAll(workPile.takeCards(8));
        }
        else if (hintIndex == 20) {
            layout.columnList.get(11).addAll(workPile.takeCards(8));
            // From here layoutTable switches to the normal end-of-turn checks.
            restored = true;
        }


        playPutSound();
    }

    /**
     * Hint search that resumes after the last passIndex, so repeated calls step through further
     * candidates.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        initPasses();
        int index = passIndex;

        while ((index + 1) < passLimit) {
            passIndex = index + 1;

            // Passes 0-95 cover 12 columns x 8 rows, with i the column and j the row. For example,
            // pass 13 tries column 1 onto row 5.
            if (passIndex > -1 && passIndex < 96) {
                int i = passIndex / 8;
                int j = passIndex % 8;

                if (layout.columnList.get(i).size() > 0 && layout.rowList.get(j).size() > 0) {
                    // check if the selected card can be moved to the target card
                    // if yes, we found a solution
                    Card card = layout.columnList.get(i).getTop();
                    Card card2 = layout.rowList.get(j).getTop();
                    if (canPlaceOn(card, card2)) {
                        alignCardTo(card, card2);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Passes 96-239 cover 12 x 12 column-to-column pairs. When i == j the pair is rejected
            // because the card is the same.
            if (passIndex > 95 && passIndex < 240) {
                int i = (passIndex - 96) / 12;
                int j = (passIndex - 96) % 12;

                if (layout.columnList.get(i).size() > 0 && layout.columnList.get(j).size() > 0) {
                    // check if the selected card can be moved to the target card
                    // if yes, we found a solution
                    Card card = layout.columnList.get(i).getTop();
                    Card card2 = layout.columnList.get(j).getTop();
                    if (canPlaceOn(card, card2)) {
                        alignCardTo(card, card2);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Passes 240-335 cover 8 rows x 12 columns. A row must hold more than its base card to
            // be a source.
            if (passIndex > 239 && passIndex < 336) {
                int i = (passIndex - 240) / 12;
                int j = (passIndex - 240) % 12;

                if (layout.rowList.get(i).size() > 1 && layout.columnList.get(j).size() > 0) {
                    // check if the selected card can be moved to the target card
                    // if yes, we found a solution
                    Card card = layout.rowList.get(i).getTop();
                    Card card2 = layout.columnList.get(j).getTop();
                    if (canPlaceOn(card, card2)) {
                        alignCardTo(card, card2);
                        passEnded = true;
                        break;
                    }
                }
            }

            index = adjustPassIndex(passIndex);
        }

        // When no hint was found and a redeal is still available, the reserve marker is pulsed
        // instead.
        if (!passEnded && recycleCount > 0) CardHelper.pulseCard(layout.markList.getTop());
    }




    @Override
    protected void setupPiles() {
        // Two 52-card decks, allowing 2 redeals.
        dealCards(52);
        dealCards(52);
        recycleCount = 2;
    }

    /**
     * 96 + 144 + 96 passes, matching the three ranges in onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 336;
    }

    /**
     * Collects every column card, shuffles, and deals them round-robin from column 0. For example,
     * 30 cards give columns 0-5 three cards each and the rest two. History is cleared, so undo
     * cannot reach back past a redeal.
     */
    void redeal() {
        refreshView();
        completeTurn();

        CardPile temp = new CardPile();

        temp.addAll(layout.columnList.get(0));
        temp.addAll(layout.columnList.get(1));
        temp.addAll(layout.columnList.get(2));
        temp.addAll(layout.columnList.get(3));
        temp.addAll(layout.columnList.get(4));
        temp.addAll(layout.columnList.get(5));
        temp.addAll(layout.columnList.get(6));
        temp.addAll(layout.columnList.get(7));
        temp.addAll(layout.columnList.get(8));
        temp.addAll(layout.columnList.get(9));
        temp.addAll(layout.columnList.get(10));
        temp.addAll(layout.columnList.get(11));

        layout.columnList.get(0).clear();
        layout.columnList.get(1).clear();
        layout.columnList.get(2).clear();
        layout.columnList.get(3).clear();
        layout.columnList.get(4).clear();
        layout.columnList.get(5).clear();
        layout.columnList.get(6).clear();
        layout.columnList.get(7).clear();
        layout.columnList.get(8).clear();
        layout.columnList.get(9).clear();
        layout.columnList.get(10).clear();
        layout.columnList.get(11).clear();

        temp.shuffle();

        int ptr = 0;

        while (temp.size() > 0) {
            layout.columnList.get(ptr).addCard(temp.cardAt(0));
            ptr++;
            if (ptr == layout.columnList.size()) ptr = 0;
            temp.removeAt(0);
        }

        playPutSound();
        history.clear();
        recycleCount--;
    }

    @Override
    public boolean isLost() {
        Card open;
        Card card;
        // A game is never lost while a redeal remains.
        if (recycleCount > 0) {
            return false;
        }

        for (int row = 0; row < layout.columnList.size(); row++) {
            if (layout.columnList.get(row).size() > 0) {
                open = layout.columnList.get(row).getTop();
                if (findTargetPile(open) != null) return false;
                // search for a solution on the open cards
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (row != j && layout.columnList.get(j).size() > 0
                            && canPlaceOn(open, layout.columnList.get(j).getTop()))
                        return false;
                }
            }
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 1) {
                card = layout.rowList.get(i).getTop();
                // search for a solution from the row piles
                for (int j = 0; j < layout.rowList.size(); j++) {
                    if (i != j && canPlaceOn(card, layout.rowList.get(j).getTop()))
                        return false;
                }
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (layout.columnList.get(j).size() > 0
                            && canPlaceOn(card, layout.columnList.get(j).getTop()))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Allowed only once the rows hold more than 30 cards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Won when all 8 rows hold 13 cards, which is all 104 cards.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            finishDealRound();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(final Card card) {
        if (isAnimating()) {
            return;
        }

        // The reserve marker acts as the redeal button. With no redeals left, the click does
        // nothing.
        if (layout.markList.containsCard(card)) {
            // reserves is clicked
            if (recycleCount > 0)
                // if cards are to be reused
                redeal();
        } else if (canPlaceOn(selectedCard, card)) {
            // check if selected card can be placed on the targeted card
            moveCard(selectedCard, card);
        } else {
            // try to select the targeted card
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(final Card card) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile tileReserves;

        if ((tileReserves = findOwnerPile(card)) == null) {
            return;
        }

        // if the pile is one of the rows, return
        if (layout.rowList.contains(tileReserves)) return;

        // only the top card of the pile can be moved out
        if (!card.equals(tileReserves.getTop())) {
            return;
        }

        // try to find a solution
        CardPile pileWithSolution = findTargetPile(card);

        if (pileWithSolution != null) {
            // if solution found - drop the top open card on its pile
            dropOnPile(card, pileWithSolution);
        } else {
            // no hint found
            // select the open card
            selectCard(card);
        }
        // move sound
        playMoveSound();
    }

    @Override
    public void refreshView() {
        // Skipped during animation, so the selection survives until animation ends.
        if (isAnimating()) {
            return;
        }

        // check if a card is selected for movement

        if (selectedCard != null) {
            // restore the look of the selected card
            CardHelper.undimCard(selectedCard);
            // set the selected card variable to null --
            // there is none selected
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Index order matters: rows 0-3 are the king rows and rows 4-7 the ace rows.
        for (int i = 0; i < 12; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
        }
        addSpecialSlot(layout.markList);
    }
}
