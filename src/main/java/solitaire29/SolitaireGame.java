/*
 * Runs a two-deck solitaire round of eight tableau columns and eight foundations built down by
 * rank, plus two extra piles, cellList and gridCells. layoutTable drives it: until restored is set
 * it deals one card per call through dealNextCard; afterwards each call refreshes the view, runs
 * the automatic king, empty-column and refill moves in a fixed order, then checks for the end of
 * the game. Player moves arrive through onCardReleased, which either turns a card from gridCells
 * onto cellList or sends a movable top card to the foundation chosen by findTargetPile. isMovable,
 * isLost and onMoveMade's hint scan all rely on findTargetPile too, so a change to its placement
 * rules changes all of them.
 */
package solitaire29;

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

/**
 * Abstract: the screen supplies refreshOverlays, updateSideBar and layoutPiles. Play uses eight
 * tableau columns (columnList), eight foundations (rowList), plus cellList and gridCells.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Only refreshView reads this: it undims the card and clears the field.
     */
    private Card selectedCard = null;

    public SolitaireGame(ActionCounter moveCounter, CardSpacing cellSize, GameCallback gameEventListener) {
        super(moveCounter, cellSize, gameEventListener);
    }

    /**
     * Moves one king onto a foundation holding a single card, trying the cellList top first and
     * then the first column, by index, whose top is a king. It does nothing while animating or
     * when no foundation has exactly one card.
     */
    private void moveKingFromWaste() {
        if (isAnimating()) return;

        Card sourceCard = null;
        CardPile sourceCard2;

        if (layout.cellList.size() > 0 && CardHelper.hasRank(sourceCard = layout.cellList.getTop(), Rank.RANK_K)) {
            sourceCard2 = layout.cellList;
        } else {
            // The condition above assigns cellList's top before testing its rank, so a non-king
            // top has to be cleared here or it would be moved.
            sourceCard = null;
            sourceCard2 = null;
        }

        if (sourceCard == null) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                CardPile c = layout.columnList.get(i);
                if (c != null && c.size() > 0 && CardHelper.hasRank(c.getTop(), Rank.RANK_K)) {
                    sourceCard = c.getTop();
                    sourceCard2 = c;
                    break;
                }
            }
        }

        if (sourceCard != null) {
            CardPile destPile = findTargetPile(sourceCard);
            if (destPile != null) {
                sourceCard2.removeCard(sourceCard);
                destPile.addCard(sourceCard);
                GameHub.playSlideSound();
                {
                    playMoveSound();
                }
            }
        }
    }

    /**
     * Moves the top of cellList, or the top of gridCells if cellList is empty, face up onto the
     * lowest-indexed empty column. Nothing moves when both piles are empty or no column is empty.
     */
    private void moveToEmptyColumn() {
        if (isAnimating()) return;

        Card card = null;
        CardPile pile = null;

        if (layout.cellList.size() > 0) {
            card = layout.cellList.getTop();
            pile = layout.cellList;
        } else {
            card = null;
            pile = null;
        }

        if (card == null) {
            if (layout.gridCells.size() > 0) {
                card = layout.gridCells.getTop();
                pile = layout.gridCells;
            }
        }

        if (card != null) {
            CardPile targetPile = null;
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() == 0) {
                    targetPile = layout.columnList.get(i);
                    break;
                }
            }

            if (targetPile != null) {
                targetPile.addFaceUp(pile.removeLast());
                GameHub.playSlideSound();
                {
                    playMoveSound();
                }
            }
        }
    }

    /**
     * Turns one card from gridCells face up onto cellList, but only when cellList is empty, so
     * cellList is refilled without growing past one card here.
     */
    private void refillWasteFromStock() {
        if (isAnimating()) return;

        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            {
                playMoveSound();
            }
        }

    }

    /**
     * A card is movable only if it is the top of its owner pile, that pile is cellList or a
     * tableau column, and some foundation accepts it. Cards on gridCells or on a foundation are
     * never movable.
     */
    private boolean isMovable(Card card) {
        if (card == null) return false;

        CardPile pile = findOwnerPile(card);

        if (pile == null) {
            return false;
        }

        if (!card.equals(pile.getTop())) {
            return false;
        }

        if (layout.cellList.equals(pile) ||
                layout.columnList.contains(pile)) {
            return findTargetPile(card) != null;
        }

        return false;
    }

    // Kings go to a foundation holding a single card; other cards go onto a top card one rank higher.
    private CardPile findTargetPile(Card card) {
        if (CardHelper.hasRank(card, Rank.RANK_K)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() == 1) {
                    return layout.rowList.get(i);
                }
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                Card topCard = layout.rowList.get(i).getTop();
                if (topCard != null &&
                        card.getRankValue() == topCard.getRankValue() - 1) {
                    return layout.rowList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * completeTurn runs before the checks, so it still runs when the card turns out to have no
     * owner or no target and nothing moves.
     */
    private void moveCardToTarget(Card card) {
        if (card == null) return;

        completeTurn();
        CardPile sourceCard = findOwnerPile(card);
        CardPile destinationCard = findTargetPile(card);

        if (sourceCard == null) return;
        if (destinationCard == null) return;

        sourceCard.removeCard(card);
        destinationCard.addCard(card);
        GameHub.playSlideSound();
        {
            playMoveSound();
        }
    }

    /**
     * Unlike refillWasteFromStock, this puts a card on cellList even when cellList already holds
     * cards, and then updates the side bar so its count drops by one.
     */
    private void recycleWaste() {
        completeTurn();
        refreshView();

        if (layout.gridCells.size() > 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            updateSideBar();
            {
                playMoveSound();
            }
        }
    }

    // Deals one card per call; the tenth call fills the stock and ends the deal.
    private void dealNextCard() {
        if (isAnimating()) return;

        // Counts deal steps: values 1 to 8 deal to columns 0 to 7, and 9 deals to cellList. A call
        // made during an animation returns before this increment, so no step is skipped.
        hintIndex++;
        if (hintIndex == 1)
            layout.columnList.get(0).addCard(board2.dealNext()); // T0
        else if (hintIndex == 2)
            layout.columnList.get(1).addCard(board2.dealNext()); // T1
        else if (hintIndex == 3)
            layout.columnList.get(2).addCard(board2.dealNext()); // T2
        else if (hintIndex == 4)
            layout.columnList.get(3).addCard(board2.dealNext()); // T3
        else if (hintIndex == 5)
            layout.columnList.get(4).addCard(board2.dealNext()); // T4
        else if (hintIndex == 6)
            layout.columnList.get(5).addCard(board2.dealNext()); // T5
        else if (hintIndex == 7)
            layout.columnList.get(6).addCard(board2.dealNext()); // T6
        else if (hintIndex == 8)
            layout.columnList.get(7).addCard(board2.dealNext()); // T7
        else if (hintIndex == 9)
            layout.cellList.addCard(board2.dealNext()); // Waste
        else if (hintIndex == 10) {
            // 8 + 1 + 95 = 104 cards, the same total as the two dealCards(52) calls in setupPiles.
            // Setting restored switches layoutTable from dealing to play.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(95));
            restored = true;
        }

        playPutSound();
    }

    // Looks for the next pile whose top card fits a foundation and marks it; otherwise pulses the stock.
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        int index = passIndex;
        // Scan indices 0 to 7 stand for the tableau columns and 8 for cellList, nine in all, the
        // count getPassCount returns.
        while (true) {
            int next = index + 1;
            if (next >= passLimit) {
                break;
            }
            // Saving the index on every step lets the next call resume after the pile just hinted,
            // instead of hinting the same card again.
            passIndex = next;
            if (next > -1 && next < 8)
                if (layout.columnList.get(next).size() > 0) {
                    Card card = layout.columnList.get(next).getTop();
                    CardPile targetCard = findTargetPile(card);
                    if (card != null && targetCard != null && targetCard.getTop() != null) {
                        alignCardTo(card, targetCard.getTop());
                        passEnded = true;
                        break;
                    }
                }

            if (next > 7 && next < 9)
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    CardPile targetCard = findTargetPile(card);
                    if (card != null && targetCard != null && targetCard.getTop() != null) {
                        alignCardTo(card, targetCard.getTop());
                        passEnded = true;
                        break;
                    }
                }
            index = adjustPassIndex(next);
        }

        if (!passEnded) {
            // When no pile has a card that can go to a foundation, the hint falls back to pulsing
            // the top of gridCells.
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card decks feed the 104 cards that dealNextCard hands out.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 9;
    }

    @Override
    public boolean isLost() {
        // The game is never lost while gridCells still has cards. Otherwise, any movable column
        // top keeps it alive, then cellList's top decides, and with every one of these piles empty
        // the result is true.
        if (layout.gridCells.size() > 0) {
            return false;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0 && isMovable(layout.columnList.get(i).getTop())) {
                return false;
            }
        }

        if (layout.cellList.size() > 0) {
            return !isMovable(layout.cellList.getTop());
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart depends on the eight foundations holding exactly 80 cards in total.
        return SolitaireHelper.totalCardsEquals(layout.rowList, 80);
    }

    @Override
    public boolean isWon() {
        // Win requires every foundation to hold 14 cards, and it is not reported while an
        // animation runs.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Each layout pass deals a single card until restored is set, so the deal animates one
        // card at a time.
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            // Kings leave cellList first, so moveToEmptyColumn cannot park a king in an empty
            // column. The refill then runs once cellList may have been emptied, and checkGameEnd
            // sees the board after all three automatic moves.
            moveKingFromWaste();
            moveToEmptyColumn();
            refillWasteFromStock();
            checkGameEnd();
        }
    }

    @Override
    public boolean isAutoplayOn() {
        return false;
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;


        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        // Releasing any card on gridCells turns one card over, whichever card in that pile was
        // touched.
        if (layout.gridCells.containsCard(card)) {
            recycleWaste();
            return;
        }

        if (isMovable(card)) {
            moveCardToTarget(card);
        }
    }

    /**
     * Presses are ignored; all play happens on release.
     */
    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void refreshView() {
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Each foundation gets an empty slot from addEmptySlot, but the tableau columns do not.
        layout = new LevelData();
        // Create 8 tableau columns (T0..T7)
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
        }

        // Create 8 foundation pile placeholders
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
