/*
 * Runs a pairs solitaire. Two exposed top cards from different piles whose rank values total 13
 * are removed together, and a king on top is removed alone; every removed card is added to
 * tileList. Play uses six columnList piles and four rowSlots piles, with the rest of the deck
 * waiting face down in gridCells. Until restored is set, each layoutTable call advances the
 * opening deal one step; after that it refreshes the side bar, auto-removes a top king and checks
 * for restart and game end. onCardReleased drives play through selection, pairing, king removal
 * and redealing. onMoveMade walks 86 numbered checks to show one hint at a time.
 */
package screen.game;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;
import java.util.Iterator;

public abstract class PairsGameLogic extends SolitaireBase implements GameListener2 {
    /**
     * Holds the first card of a pair and is dimmed while held. refreshView undims it and resets it
     * to null; the move methods call refreshView before adding cards to tileList or redealing.
     */
    private Card selectedCard = null;

    public PairsGameLogic(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * Moves at most one king per call, and does nothing while animating. Columns are searched
     * before row slots, and the first pile whose top is a king loses that card to tileList.
     */
    private void autoPlaceKing() {
        if (isAnimating()) {
            return;
        }
        Iterator<CardPile> iterator = layout.columnList.iterator();
        CardPile clusterPile = null;
        Card card = null;
        // Stops at the first non-empty column with a king on top. clusterPile keeps that pile so
        // the removal below knows where the card came from.
        while (true) {
            if (iterator.hasNext()) {
                clusterPile = iterator.next();
                if (clusterPile.size() != 0 && CardHelper.hasRank(clusterPile.getTop(), Rank.RANK_K)) {
                    card = clusterPile.getTop();
                    break;
                }
                continue;
            }
            break;
        }
        if (card == null) {
            iterator = layout.rowSlots.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                CardPile clusterPile2 = iterator.next();
                if (clusterPile2.size() != 0 && CardHelper.hasRank(clusterPile2.getTop(), Rank.RANK_K)) {
                    card = clusterPile2.getTop();
                    clusterPile = clusterPile2;
                    break;
                }
            }
        }
        // finishMove runs before the card leaves its pile. refreshView then clears any held
        // selection so no card stays dimmed after the king moves.
        if (card != null) {
            finishMove();
            clusterPile.removeCard(card);
            refreshView();
            layout.tileList.addCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Returns true only for two distinct cards in two different owning piles, each the top of its
     * pile, whose rank values sum to 13 (for example 6 and 7). Null input, the same card twice, an
     * unowned card, two cards in one pile or a covered card all give false.
     */
    private boolean canPairWithSum13(Card cardA, Card cardB) {
        boolean result = false;
        if (cardA != null && cardB != null && cardA != cardB) {
            CardPile pileA = findOwnerPile(cardA);
            CardPile pileB = findOwnerPile(cardB);
            if (pileA != null && pileB != null && pileA != pileB) {
                if (!cardA.equals(pileA.getTop())) {
                    return false;
                }
                if (!cardB.equals(pileB.getTop())) {
                    return false;
                }
                if (cardA.getRankValue() + cardB.getRankValue() == 13) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Removes one card alone, which callers use for kings. completeTurn still runs when the owner
     * pile is not found; a null card does nothing at all.
     */
    private void tryMoveSingle(Card card) {
        if (card == null) {
            return;
        }
        completeTurn();
        CardPile clusterPile = findOwnerPile(card);
        if (clusterPile == null) {
            return;
        }
        clusterPile.removeCard(card);
        refreshView();
        layout.tileList.addCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Both cards leave their piles before either is added, so tileList receives card1 and then
     * card2.
     */
    private void tryMovePair(Card card1, Card card2) {
        if (card1 == null || card2 == null) {
            return;
        }
        completeTurn();
        CardPile pileA = findOwnerPile(card1);
        CardPile pileB = findOwnerPile(card2);
        if (pileA == null || pileB == null) {
            return;
        }
        pileA.removeCard(card1);
        pileB.removeCard(card2);
        refreshView();
        layout.tileList.addCard(card1);
        layout.tileList.addCard(card2);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Deals one card from the end of gridCells face up onto each pile in turn. That means the four
     * row slots when gridCells holds exactly 4 cards, and the six columns otherwise. For example,
     * the 46 cards dealt into gridCells drop by 6 per redeal to 4 after seven redeals, and the
     * eighth fills the row slots.
     */
    private void redealStock() {
        completeTurn();
        refreshView();

        if (layout.gridCells.size() == 4) {
            Iterator<CardPile> iterator = layout.rowSlots.iterator();

            while(iterator.hasNext()) {
                CardPile clusterPile = iterator.next();
                clusterPile.addFaceUp(layout.gridCells.removeLast());
            }
        } else {
            Iterator<CardPile> iterator = layout.columnList.iterator();

            while(iterator.hasNext()) {
                CardPile clusterPile = iterator.next();
                clusterPile.addFaceUp(layout.gridCells.removeLast());
            }
        }

        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Only the top card of an owned pile can be selected, and only if isEmpty() is false.
     * refreshView first undims any earlier selection, so at most one card is dimmed at a time.
     */
    private void selectCard(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (!card.equals(pile.getTop())) {
            return;
        }
        if (card.isEmpty()) {
            return;
        }
        refreshView();
        selectedCard = card;
        CardHelper.dimCard(card);
    }

    /**
     * Each call advances hintIndex by one. Steps 1 to 6 put one dealt card on columns 0 to 5. Step
     * 7 moves 46 cards face down into gridCells and sets restored, which switches layoutTable to
     * normal play. Six plus 46 matches the 52 passed to dealCards in setupPiles.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(46));
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        boolean hintShown = false;
        Card target = layout.tileList.getTop();
        // Starts one past passIndex. Because the match index is stored before breaking, a repeated
        // hint request moves on to later checks.
        int position = passIndex;
        while (true) {
            int next = position + 1;
            if (next >= passLimit) {
                break;
            }
            passIndex = next;
            // 0..35: two column tops
            if (next > -1 && next < 36) {
                // For example, next 8 gives first 1 and second 2, so columns 1 and 2 are compared.
                // next 13 gives first 2 and second 1, which first < second skips so each pair is
                // tried once.
                int first = next / 6;
                int second = next % 6;
                if (first < second && layout.columnList.get(first).size() > 0 && layout.columnList.get(second).size() > 0) {
                    Card cardA = layout.columnList.get(first).getTop();
                    Card cardB = layout.columnList.get(second).getTop();
                    if (canPairWithSum13(cardA, cardB)) {
                        alignCardTo(cardA, target);
                        alignCardTo(cardB, target);
                        hintShown = true;
                        break;
                    }
                }
            }
            // 36..59: a column top with a row slot top
            if (next > 35 && next < 60) {
                // For example, next 45 gives offset 9, which is column 2 with row slot 1.
                int offset = next - 36;
                int column = offset / 4;
                int slot = offset % 4;
                if (layout.columnList.get(column).size() > 0 && layout.rowSlots.get(slot).size() > 0) {
                    Card cardA = layout.columnList.get(column).getTop();
                    Card cardB = layout.rowSlots.get(slot).getTop();
                    if (canPairWithSum13(cardA, cardB)) {
                        alignCardTo(cardA, target);
                        alignCardTo(cardB, target);
                        hintShown = true;
                        break;
                    }
                }
            }
            // 60..75: two row slot tops
            if (next > 59 && next < 76) {
                // Only first != second is required here, so every pair of row slots is tried in
                // both orders. For example, offset 6 compares slot 1 with slot 2, and offset 9
                // compares slot 2 with slot 1.
                int offset = next - 60;
                int first = offset / 4;
                int second = offset % 4;
                if (layout.rowSlots.get(first).size() > 0 && layout.rowSlots.get(second).size() > 0 && first != second) {
                    Card cardA = layout.rowSlots.get(first).getTop();
                    Card cardB = layout.rowSlots.get(second).getTop();
                    if (canPairWithSum13(cardA, cardB)) {
                        alignCardTo(cardA, target);
                        alignCardTo(cardB, target);
                        hintShown = true;
                        break;
                    }
                }
            }
            // 76..81: a king on top of a column
            if (next > 75 && next < 82) {
                int column = next - 76;
                if (layout.columnList.get(column).size() > 0) {
                    Card card = layout.columnList.get(column).getTop();
                    if (CardHelper.hasRank(card, Rank.RANK_K)) {
                        alignCardTo(card, target);
                        hintShown = true;
                        break;
                    }
                }
            }
            // 82..85: a king on top of a row slot
            if (next > 81 && next < 86) {
                int slot = next - 82;
                if (layout.rowSlots.get(slot).size() > 0) {
                    Card card = layout.rowSlots.get(slot).getTop();
                    if (CardHelper.hasRank(card, Rank.RANK_K)) {
                        alignCardTo(card, target);
                        hintShown = true;
                        break;
                    }
                }
            }
            position = adjustPassIndex(next);
        }
        // When no hint was found and gridCells still holds cards, the top of gridCells pulses
        // instead.
        if (!hintShown && layout.gridCells.size() > 0) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Accepts the deck only if no rank from ace to queen appears more than three times in its
     * first 26 cards or in the rest; kings are not counted. Otherwise the rejection is logged with
     * the current time and false is returned.
     */
    @Override
    public boolean isDealComplete(CardPile deck) {
        CardPile firstHalf = deck.subPile(0, 26);
        CardPile secondHalf = deck.copyFrom(26);

        if (firstHalf.countMatching(Rank.RANK_A) <= 3)
            if (firstHalf.countMatching(Rank.RANK_2) <= 3)
                if (firstHalf.countMatching(Rank.RANK_3) <= 3)
                    if (firstHalf.countMatching(Rank.RANK_4) <= 3)
                        if (firstHalf.countMatching(Rank.RANK_5) <= 3)
                            if (firstHalf.countMatching(Rank.RANK_6) <= 3)
                                if (firstHalf.countMatching(Rank.RANK_7) <= 3)
                                    if (firstHalf.countMatching(Rank.RANK_8) <= 3)
                                        if (firstHalf.countMatching(Rank.RANK_9) <= 3)
                                            if (firstHalf.countMatching(Rank.RANK_10) <= 3)
                                                if (firstHalf.countMatching(Rank.RANK_J) <= 3)
                                                    if (firstHalf.countMatching(Rank.RANK_Q) <= 3)
                                                        if (secondHalf.countMatching(Rank.RANK_A) <= 3)
                                                            if (secondHalf.countMatching(Rank.RANK_2) <= 3)
                                                                if (secondHalf.countMatching(Rank.RANK_3) <= 3)
                                                                    if (secondHalf.countMatching(Rank.RANK_4) <= 3)
                                                                        if (secondHalf.countMatching(Rank.RANK_5) <= 3)
                                                                            if (secondHalf.countMatching(Rank.RANK_6) <= 3)
                                                                                if (secondHalf.countMatching(Rank.RANK_7) <= 3)
                                                                                    if (secondHalf.countMatching(Rank.RANK_8) <= 3)
                                                                                        if (secondHalf.countMatching(Rank.RANK_9) <= 3)
                                                                                            if (secondHalf.countMatching(Rank.RANK_10) <= 3)
                                                                                                if (secondHalf.countMatching(Rank.RANK_J) <= 3)
                                                                                                    if (secondHalf.countMatching(Rank.RANK_Q) <= 3)
                                                                                                        return true;

        DebugFlags.logRestart("Case 1: restart + " + new Date());
        return false;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * The number of hint checks in onMoveMade, numbered 0 to 85: 36 column pairs, 24 column and
     * slot pairs, 16 slot pairs, 6 column kings and 4 slot kings.
     */
    @Override
    public int getPassCount() {
        return 86;
    }

    /**
     * Never lost while gridCells has cards. After that, the game is lost only when no column top
     * pairs to 13 with a column or row slot top and no two row slot tops pair. Kings are not
     * checked here, but layoutTable runs autoPlaceKing before checkGameEnd.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) {
            return false;
        }

        Iterator<CardPile> iterator = layout.columnList.iterator();
        while(iterator.hasNext()) {
            CardPile clusterPile = iterator.next();
            if (clusterPile.size() > 0) {
                Card card = clusterPile.getTop();
                Iterator<CardPile> pairIterator2 = layout.columnList.iterator();
                while (pairIterator2.hasNext()) {
                    CardPile columnPile = pairIterator2.next();
                    if (clusterPile.size() > 0 && canPairWithSum13(card, columnPile.getTop())) {
                        return false;
                    }
                }
                Iterator<CardPile> tilePairIterator = layout.rowSlots.iterator();
                while (tilePairIterator.hasNext()) {
                    CardPile tilePile = tilePairIterator.next();
                    if (tilePile.size() > 0 && canPairWithSum13(card, tilePile.getTop())) {
                        return false;
                    }
                }
            }

        }
        Iterator<CardPile> clusterIterator = layout.rowSlots.iterator();
        while (clusterIterator.hasNext()) {
            CardPile clusterPile2 = clusterIterator.next();
            if (clusterPile2.size() > 0) {
                Card card = clusterPile2.getTop();
                Iterator<CardPile> pairIterator2 = layout.rowSlots.iterator();
                while (pairIterator2.hasNext()) {
                    CardPile tilePile = pairIterator2.next();
                    if (tilePile.size() > 0 && canPairWithSum13(card, tilePile.getTop())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        return layout.tileList.size() > 40;
    }

    /**
     * Returns false while an animation runs, so a move still in flight cannot count toward the
     * win.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        return layout.tileList.size() == 53;
    }

    /**
     * The king removal comes before checkAutoRestart and checkGameEnd, so both checks see the
     * board after that king has gone.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            autoPlaceKing();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    /**
     * Ignored while animating or when the card has no owner pile. Tapping any card in gridCells
     * redeals. In a column or row slot, a tapped card pairs with the held selection when they
     * total 13, is removed alone when it is a king, and otherwise becomes the new selection.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (layout.gridCells.containsCard(card)) {
            redealStock();
        } else if (layout.columnList.contains(pile) || layout.rowSlots.contains(pile)) {
            if (selectedCard == null) {
                if (CardHelper.hasRank(card, Rank.RANK_K)) {
                    tryMoveSingle(card);
                } else {
                    selectCard(card);
                }
            } else if (canPairWithSum13(card, selectedCard)) {
                tryMovePair(card, selectedCard);
            } else if (CardHelper.hasRank(card, Rank.RANK_K)) {
                tryMoveSingle(card);
            } else {
                selectCard(card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Creates six columns and four row slots, the counts that dealNextCard, redealStock and the
     * hint numbering in onMoveMade index into. tileList is then passed to addEmptySlot.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int index = 0; index < 6; ++index) {
            layout.columnList.add(new CardPile());
        }

        for (int index = 0; index < 4; ++index) {
            layout.rowSlots.add(new CardPile());
        }
        addEmptySlot(layout.tileList);
    }
}
