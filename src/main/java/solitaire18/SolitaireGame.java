/*
 * Runs a seven-column solitaire in which the four aces start on the foundations, thirteen cards go
 * to a shared cell row and the rest are dealt five to a column. layoutTable drives the game: until
 * restored is set, each call performs one deal step; after that, autoPlay may move one card to a
 * foundation before the restart and game-end checks. A move takes two steps: a release selects a
 * card into heldCard, and a later release on a card that accepts it moves it. A press can instead
 * send a card straight to a foundation. canStack holds the move rules, which findTarget, isLost
 * and the hint search in onMoveMade reuse; getPassCount sizes that search.
 */
package solitaire18;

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
 * Calvenex-style board with seven columns, four foundations (rowList) and the cells (gridCells).
 * Each column keeps an empty slot card at its bottom, so a column holding only that slot has size
 * 1.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Card selected by pickUp and dimmed; null means nothing is selected. refreshView undims and
     * clears it, and onCardReleased moves it when the next released card accepts it.
     */
    private Card heldCard = null;

    /** Undealt cards. */
    private CardPile dealPile = null;

    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        super(level, boardSize, callback);
    }

    /**
     * Moves at most one card per call to a foundation. Column tops are tried first, in column
     * order, then every card of the cells; the first card whose foundation accepts it and is not
     * blocked wins. The source and target piles are kept so the final step can add to one and
     * remove from the other, with finishMove run before the piles change.
     */
    private void autoPlay() {
        /** If something is dragging or animating dont check. */
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        Card movingCard = null;
        CardPile sourcePile = null;
        CardPile targetPile = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            sourcePile = layout.columnList.get(i);
            // Size 1 means only the empty slot is left, so there is no card to move.
            if (sourcePile.size() > 1) {
                movingCard = sourcePile.getTop();
                targetPile = findTarget(movingCard);

                //Do not auto move a card while another foundation is more than one rank behind
                if (isBlocked(movingCard, targetPile)) {
                    // Example: a 6 waits while another foundation shows a 4, since 4 < 6 - 1; with
                    // a 5 there it may go.
                    targetPile = null;
                }

                if (targetPile != null) {
                    break;
                }
            }
        }

        if (targetPile == null) {
            // Any card in the cells may move, not only the last one, so each index is tried.
            for (int i = 0; i < layout.gridCells.size(); i++) {
                sourcePile = layout.gridCells;
                movingCard = sourcePile.cardAt(i);
                targetPile = findTarget(movingCard);

                //Do not auto move a card while another foundation is more than one rank behind
                if (isBlocked(movingCard, targetPile)) {
                    targetPile = null;
                }

                if (targetPile != null) {
                    break;
                }
            }
        }

        // refreshView then clears any held selection, and the moved card is undimmed in case it
        // had been picked up earlier.
        if (targetPile != null && movingCard != null) {
            finishMove();
            targetPile.addCard(movingCard);
            sourcePile.removeCard(movingCard);

            refreshView();
            CardHelper.undimCard(movingCard);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether handCard may go on the pile that owns baseCard. Any card of that pile counts
     * as the drop point, because the rank check uses the pile's top. Sources are limited to column
     * tops and any cell card; targets to columns and foundations. Example: a 5 goes on a column
     * whose top is a 6 of any suit, or on an empty slot; on a foundation it needs a 4 of its own
     * suit.
     */
    private boolean canStack(Card baseCard, Card handCard) {
        /** Nothing is dragging return false. */
        if (handCard == null) {
            return false;
        }

        /** If there is no base card return false. */
        if (baseCard == null) {
            return false;
        }

        /** An empty slot can not be moved. */
        if (handCard.isEmpty()) {
            return false;
        }

        /** If targeted on itself return false.*/
        if (baseCard.equals(handCard)) {
            return false;
        }

        CardPile sourcePile = null;
        CardPile targetPile = null;

        sourcePile = findOwnerPile(handCard);
        targetPile = findOwnerPile(baseCard);

        // A card that belongs to no pile cannot take part in a move.
        if (targetPile == null || sourcePile == null) {
            return false;
        } else {
            /** If targeted is onto itself return false. */
            if (sourcePile.equals(targetPile)) {
                return false;
            }

            /** If the moving card is not from a column or the cells return false. */
            if (!layout.columnList.contains(sourcePile) && !layout.gridCells.equals(sourcePile)) {
                return false;
            }

            /** If the target is not a column or a foundation return false. */
            if (!layout.columnList.contains(targetPile) && !layout.rowList.contains(targetPile)) {
                return false;
            }
        }

        /** Cards stack on the top card of the target pile. */
        if (layout.rowList.contains(targetPile) || layout.columnList.contains(targetPile)) {
            baseCard = targetPile.getTop();
        }

        /** A column card has to be the top card to move. */
        if (layout.columnList.contains(sourcePile) && !handCard.equals(sourcePile.getTop())) {
            return false;
        }

        /** If base card is empty return false. */
        if (baseCard == null) {
            return false;
        }

        if (layout.rowList.contains(targetPile)) {
            /** Foundation needs the same suit and 1 rank more. */
            if (!CardHelper.hasSameSuit(handCard, baseCard) || handCard.getRankValue() != (baseCard.getRankValue() + 1)) {
                return false;
            }
        } else {
            /** Column needs 1 rank less or an empty slot. */
            if (handCard.getRankValue() != (baseCard.getRankValue() - 1) && !baseCard.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when a foundation other than search is at least two ranks behind baseCard.
     * Example: for a 7, a foundation showing 5 blocks it (5 < 6), while one showing 6 does not.
     */
    private boolean isBlocked(Card baseCard, CardPile search) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile tossPile = layout.rowList.get(i);

            if (!tossPile.equals(search)) {
                Card tossCard = layout.rowList.get(i).getTop();

                // A foundation with no top card is skipped rather than counted as behind.
                if (tossCard != null) {
                    if (tossCard.getRankValue() < (baseCard.getRankValue() - 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** If card can stack on any base cards return the first. */
    private CardPile findTarget(Card handCard) {
        // Foundations are tried in list order, so if two piles accept the card, the lower index
        // wins.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStack(layout.rowList.get(i).getTop(), handCard)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves handCard onto the pile that owns baseCard without checking any rule itself; callers
     * first check with canStack or findTarget. completeTurn runs before the piles change, and
     * nothing happens if either card has no owning pile.
     */
    private void moveCard(Card handCard, Card baseCard) {
        if (handCard == null || baseCard == null) {
            return;
        }

        CardPile sourcePile = findOwnerPile(handCard);
        CardPile targetPile = findOwnerPile(baseCard);

        if (sourcePile != null && targetPile != null) {
            completeTurn();
            sourcePile.removeCard(handCard);
            targetPile.addCard(handCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Selects handCard for a later onCardReleased. Foundation cards and buried column cards are
     * ignored. Otherwise refreshView first undims the previous selection, and an empty slot only
     * clears it without becoming held.
     */
    private void pickUp(Card handCard) {
        CardPile sourcePile = findOwnerPile(handCard);
        if (sourcePile == null) {
            return;
        }

        if (layout.rowList.contains(sourcePile)) {
            return;
        }

        if (layout.columnList.contains(sourcePile) && !handCard.equals(sourcePile.getTop())) {
            return;
        }

        refreshView();

        if (!handCard.isEmpty()) {
            heldCard = handCard;
            CardHelper.dimCard(handCard);
        }
    }

    /**
     * Each call adds one to hintIndex and performs the deal step for the new value, which spreads
     * the deal over many layoutTable calls. Values 1 to 4 put one ace of each suit on its
     * foundation, 5 moves thirteen cards into the cells, and 6 to 40 give one card per call to
     * columns 0 to 6 in turn, five each. That makes 4 + 13 + 35 = 52, the count setupPiles passes
     * to dealCards.
     */
    private void dealStep() {
        if (isAnimating()) {
            return;
        }

        hintIndex++;
        if (hintIndex == 1) {
            // The deal pile is built from board2 on the first step only; every later step takes
            // from that same pile.
            dealPile = new CardPile(board2);
            layout.rowList.get(0).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 5) {
            layout.gridCells.addAll(dealPile.takeCards(13));
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(6).addAll(dealPile.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(6).addAll(dealPile.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(6).addAll(dealPile.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(6).addAll(dealPile.takeCard());
        } else if (hintIndex == 40) {
            // The last column card ends the deal: setting restored switches layoutTable from
            // dealing to play.
            layout.columnList.get(6).addAll(dealPile.takeCard());
// Finish
            restored = true;
        }
        // The put sound plays once for each deal step that was not skipped for animation.
        playPutSound();
    }

    /**
     * Looks for a possible move by walking one pass index through six ranges and stops at the
     * first hit, which it shows through alignCardTo or placeBelow. passIndex is set to each index
     * tried, so it holds the index of the move that ended the search. With n cells the ranges are
     * 0-6, 7 to 6+n, 7+n to 55+n (49 column pairs), 56+n to 55+8n, 56+8n to 62+8n and 63+8n to
     * 62+9n, together 63+9n.
     */
    @Override
    public void onMoveMade() {
        /** If something is dragging or animating dont check. */
        if (isAnimating()) {
            return;
        }

        initPasses();

        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            /** Column top card to foundation. */
            if (i > -1 && i < 7) {
                Card baseCard = layout.columnList.get(i).getTop();

                CardPile targetPile = findTarget(baseCard);
                if (targetPile != null) {
                    alignCardTo(baseCard, targetPile.getTop());
                    return;
                }
            }

            /** Cell card to foundation. */
            if (i > 6 && i < 7 + layout.gridCells.size()) {
                Card handCard = layout.gridCells.cardAt(i - 7);

                CardPile targetPile = findTarget(handCard);
                if (targetPile != null) {
                    alignCardTo(handCard, targetPile.getTop());
                    return;
                }
            }

            /** Column top card onto another column top card. */
            if (i > 6 + layout.gridCells.size() && i < 56 + layout.gridCells.size()) {
                // The offset within this range splits into a source column (quotient) and a target
                // column (remainder). Example with 13 cells: i = 30 gives offset 10, so the top of
                // column 1 is tried on column 3. canStack rejects a pair that names the same
                // column twice.
                int row = (i - 7 - layout.gridCells.size()) / 7;
                int column = (i - 7 - layout.gridCells.size()) % 7;

                // The target column must hold a real card above its slot; moves into empty columns
                // belong to the later ranges.
                if (layout.columnList.get(column).size() > 1) {
                    Card baseCard = layout.columnList.get(row).getTop();
                    Card handCard = layout.columnList.get(column).getTop();

                    // canStack takes the pile card first and the moving card second, so the target
                    // column's top is passed first here.
                    if (canStack(handCard, baseCard)) {
                        placeBelow(baseCard, handCard);
                        return;
                    }
                }
            }

            /** Cell card onto a column top card. */
            if (i > 55 + layout.gridCells.size() && i < 56 + layout.gridCells.size() + (7 * layout.gridCells.size())) {
                // Same split for the cells: the quotient picks the cell card and the remainder the
                // target column, giving seven entries per cell.
                int row = (i - 56 - layout.gridCells.size()) / 7;
                int column = (i - 56 - layout.gridCells.size()) % 7;

                if (layout.columnList.get(column).size() > 1) {
                    Card baseCard = layout.gridCells.cardAt(row);
                    Card handCard = layout.columnList.get(column).getTop();

                    if (canStack(handCard, baseCard)) {
                        placeBelow(baseCard, handCard);
                        return;
                    }
                }
            }

            /** Column top card to empty column. */
            if (i > 55 + layout.gridCells.size() + (7 * layout.gridCells.size()) && i < 63 + layout.gridCells.size() + (7 * layout.gridCells.size())) {
                int index = (i - 56 - layout.gridCells.size() - (7 * layout.gridCells.size()));
                // More than two means at least two real cards, so a column holding a single card
                // is not offered as a source.
                if (layout.columnList.get(index).size() > 2) {
                    Card movingCard = layout.columnList.get(index).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                    if (targetCard != null) {
                        alignCardTo(movingCard, targetCard);
                        return;
                    }
                }
            }

            /** Cell card to empty column. */
            if (i > 62 + layout.gridCells.size() + (7 * layout.gridCells.size()) && i < 63 + 2 * layout.gridCells.size() + (7 * layout.gridCells.size())) {
                // The last n indexes map directly to cell positions 0 to n-1.
                Card movingCard = layout.gridCells.cardAt(i - 63 - layout.gridCells.size() - (7 * layout.gridCells.size()));

                Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                if (targetCard != null) {
                    alignCardTo(movingCard, targetCard);
                    return;
                }
            }
        }
    }

    @Override
    protected void setupPiles() {
        // 52 matches the cards handed out by the forty deal steps.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // With n cells: 7 column-to-foundation passes, n cell-to-foundation, 49 column pairs, 7n
        // cell-to-column, 7 column-to-empty and n cell-to-empty, in total 63 + 9n, for example 180
        // with 13 cells.
        return layout.gridCells.size() + 56 + layout.gridCells.size() * 7 + 7 + layout.gridCells.size();
    }

    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card handCard = layout.columnList.get(i).getTop();

            if (findTarget(handCard) != null) {
                return false;
            }

            for (int j = 0; j < layout.columnList.size(); j++) {
                if (j != i) {
                    Card targetCard = layout.columnList.get(j).getTop();

                    if (targetCard != null) {
                        // Size 2 is the empty slot plus a single card.
                        if (targetCard.isEmpty() && layout.columnList.get(i).size() == 2) {
                            continue;
                        }

                        if (canStack(targetCard, handCard)) {
                            return false;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < layout.gridCells.size(); i++) {
            Card handCard = layout.gridCells.cardAt(i);

            if (findTarget(handCard) != null) {
                return false;
            }

            for (int j = 0; j < layout.columnList.size(); j++) {
                Card targetCard = layout.columnList.get(j).getTop();

                if (canStack(targetCard, handCard)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // With 52 cards in play, more than 46 on the foundations leaves at most five anywhere
        // else.
        return SolitaireHelper.countCards(layout.rowList) > 46;
    }

    @Override
    public boolean isWon() {
        // While an animation runs this returns false, so the win is reported only once nothing is
        // moving.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        // Until the deal is finished, each call performs one deal step. After that, autoPlay moves
        // at most one card before checkGameEnd runs.
        if (!restored) {
            dealStep();
        } else {
            onBoardChanged();
            pauseAudio();

            checkAutoRestart();
            autoPlay();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card baseCard) {
        /** If something is dragging or animating dont check. */
        if (isAnimating()) {
            return;
        }

        // A release on a card that accepts the held card completes the move; any other release
        // lets pickUp try to select the released card instead.
        if (heldCard != null && canStack(baseCard, heldCard)) {
            moveCard(heldCard, baseCard);
        } else {
            pickUp(baseCard);
        }
    }

    @Override
    public void onCardPressed(Card handCard) {
        /** If something is dragging or animating dont check. */
        if (isAnimating()) {
            return;
        }

        // This one-step route works only while the double-click option is on.
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile sourcePile = findOwnerPile(handCard);
        if (sourcePile == null) {
            return;
        }

        /** If clicked is not top of column card return. */
        if (layout.columnList.contains(sourcePile) && !handCard.equals(sourcePile.getTop())) {
            return;
        }

        // Only foundations are tried; a card that no foundation accepts is selected for a two-step
        // move instead.
        CardPile basePile = findTarget(handCard);

        if (basePile != null) {
            moveCard(handCard, basePile.getTop());
        } else {
            pickUp(handCard);
        }
    }

    @Override
    public void refreshView() {
        /** If something is dragging or animating dont check. */
        if (isAnimating()) {
            return;
        }

        // Undimming on clear keeps a card from still looking selected after its selection is
        // dropped.
        if (heldCard != null) {
            CardHelper.undimCard(heldCard);
            heldCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Each column gets its empty slot here, which keeps the rule that size 1 means empty;
        // foundations start empty and get their aces in dealStep.
        layout = new LevelData();

        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
        }
    }
}
