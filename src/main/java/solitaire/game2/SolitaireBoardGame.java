/*
 * Rules and automation for a two-deck solitaire played on nine columns, eight foundations, a deck
 * (gridCells) and one cell pile (cellList). layoutTable drives play. Until restored is set, each
 * call deals one more step of the opening layout through runDemoStep. After that, each call flips
 * a hidden column top, refills the cell from the deck and auto-plays a foundation move. Player
 * input arrives through onCardReleased and onCardPressed, which keep the current pick in
 * selectedCards and hand moves to moveRun; refreshView drops that pick. canStackOn is the legality
 * test shared by player moves, auto-play, the hint search in onMoveMade and the dead-end check in
 * isLost.
 */
package solitaire.game2;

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

public abstract class SolitaireBoardGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has picked up and dimmed, filled by startDrag, by pickUpCards or by a click
     * on the cell. The first card is the base that onCardReleased tries to move, and refreshView
     * restores and empties the pick.
     */
    private final CardPile selectedCards = new CardPile();

    public SolitaireBoardGame(ActionCounter actionCounter2, CardSpacing cardSpacing, GameCallback callback) {
        super(actionCounter2, cardSpacing, callback);
    }

    /**
     * Plays at most one card per call to a foundation. The first column, left to right, whose top
     * fits a foundation and is not held back wins, and the cell's top is tried only when no column
     * qualifies. Nothing happens while anything animates or when SolitaireHelper reports the auto
     * process off; layoutTable calls this again, so later calls can play the next card.
     */
    private void autoMoveRun() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile pileToMove = null, sourcePile = null;
        Card findCard = null;

        // Search through all columns
        for (int i = 0; i < layout.columnList.size(); i++) {
            // Look for any card pile that has more than one card
            sourcePile = layout.columnList.get(i);
            // The code treats index 0 of a column as the slot from addEmptySlot, so a size of 1
            // means there is no real card to move.
            if (sourcePile.size() > 1) {
                // Look for a destination for the top card in this pile
                findCard = sourcePile.getTop();
                pileToMove = findDestinationPile(findCard);
                // A card that fits is still held back when another foundation lags too far behind
                // it; see hasBlockingCard.
                if (hasBlockingCard(findCard, pileToMove)) {
                    pileToMove = null;
                }
                if (pileToMove != null) {
                    break;
                }
            }
        }

        // If there isn't a move, check for a card in cell that can be moved
        if ((pileToMove == null) && (layout.cellList.size() > 0)) {
            // The cell's top is a candidate only after every column came up empty. sourcePile is
            // reassigned so that the removal below takes the card from the cell.
            sourcePile = layout.cellList;
            findCard = sourcePile.getTop();
            pileToMove = findDestinationPile(findCard);
            if (hasBlockingCard(findCard, pileToMove)) {
                pileToMove = null;
            }
        }

        // Check if there is a destination
        if (pileToMove != null && findCard != null) {
            // Make the move
            finishMove();
            // finishMove runs before the card changes piles. The card is added to the foundation
            // first and then removed from its source, and refreshView drops any pick that might
            // still hold it.
            pileToMove.addCard(findCard);
            sourcePile.removeCard(findCard);
            refreshView();
            CardHelper.undimCard(findCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * When the deck holds dealt cards beyond its slot and the cell is empty, turns the deck's last
     * card face up into the cell. This is skipped while anything animates.
     */
    private void autoFillEmptyColumn() {
        if (isAnimating()) {
            return;
        }

        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            // Make the move
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * A run from card up to the top of its pile can move as a unit only if card is face up, not
     * animating and not a slot, no two neighbours satisfy SolitaireBase.isValidPair, and each rank
     * drops by exactly one. For example 9, 8, 7 passes the rank test, while 9, 7 fails it.
     */
    private boolean canMoveRun(Card card) {
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
            return false;
        }
        CardPile cardList = collectRunFrom(card);

        // First make sure no neighbouring cards in the run form a pair
        for (int i = 0; i < cardList.size() - 1; i++) {
            if (SolitaireBase.isValidPair(cardList.cardAt(i), cardList.cardAt(i + 1))) {
                return false;
            }
        }

        // Then make sure the ranks descend one by one
        return isDescendingRun(cardList);
    }

    /**
     * Legality test for putting sourceCard, the base of the moving cards, onto targetCard. Both
     * must exist and have an owning pile, and the source must come from a column, the deck or the
     * cell, so a card on a foundation is rejected as a source. Columns take a card one rank lower
     * that is not an isValidPair match, or a king on an empty slot. Foundations take an ace while
     * they hold only their slot, then the same suit one rank higher. Any other target returns
     * false.
     */
    private boolean canStackOn(Card sourceCard, Card targetCard) {
        if (sourceCard == null || targetCard == null) {
            return false;
        }

        if (sourceCard.isEmpty()) {
            return false;
        }
        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(sourceCard);

        if (targetPile == null || sourcePile == null) {
            return false;
        }

        // Only move cards coming from the columns, the deck or the cell
        if (!layout.columnList.contains(sourcePile) && !layout.gridCells.equals(sourcePile) && !layout.cellList.equals(sourcePile)) {
            return false;
        }
        // Example: a 7 may go on an 8 in a column, provided isValidPair(7, 8) is false.
        if (layout.columnList.contains(targetPile)) {
            // Check if a king can be placed in an empty column
            if (targetCard.isEmpty() && CardHelper.hasRank(sourceCard, Rank.RANK_K)) {
                return true;
            }

            // Make sure the card fits the target card (built down by one rank)
            return !SolitaireBase.isValidPair(sourceCard, targetCard) && sourceCard.getRankValue() == targetCard.getRankValue() - 1;
        } else if (layout.rowList.contains(targetPile)) {
            // Check if aces are placed in that foundation and build up by same suit
            return (CardHelper.hasRank(sourceCard, Rank.RANK_A) && targetPile.size() == 1) || (CardHelper.hasSameSuit(sourceCard, targetCard) && sourceCard.getRankValue() == targetCard.getRankValue() + 1);
        }
        return false;
    }

    /**
     * True when some foundation other than pile has a top more than one rank below card, which
     * keeps auto-play from running one foundation far ahead of the rest. Example: moving a 6 while
     * another foundation shows a 4 gives 4 < 6 - 1, so the move is blocked; a 5 there would not
     * block. Aces never block.
     */
    private boolean hasBlockingCard(Card card, CardPile pile) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }
        for (int m = 0; m < layout.rowList.size(); m++) {
            if (!layout.rowList.get(m).equals(pile)) {
                Card foundTooFarBack = layout.rowList.get(m).getTop();
                if (foundTooFarBack != null && foundTooFarBack.getRankValue() < card.getRankValue() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums, over all columns, the movable run's size minus one. That equals the number of sub-runs
     * that start above each run's base. onMoveMade uses the total to size its last hint range.
     * Example: runs of 3 and 1 cards give 2 + 0 = 2.
     */
    private int countSpareMoves() {
        // Track the total number of moves
        int spareMoves = 0;

        // Count runs from all the columns
        for (int x = 0; x < layout.columnList.size(); x++) {
            CardPile pile = findMovableRun(layout.columnList.get(x));
            if (pile.size() > 0) {
                spareMoves += pile.size() - 1;
            }
        }
        return spareMoves;
    }

    /**
     * Returns the first foundation, in rowList order, that accepts card under canStackOn, or null
     * when none does. A null card also yields null, because canStackOn rejects it.
     */
    private CardPile findDestinationPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Gathers card and every card above it in its owning pile into a new CardPile, in pile order.
     * An ownerless card gives an empty result.
     */
    private CardPile collectRunFrom(Card card) {
        CardPile cardList = new CardPile();
        CardPile pile = findOwnerPile(card);
        if (pile != null) {
            for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
                cardList.addCard(pile.cardAt(i));
            }
        }
        return cardList;
    }

    /**
     * Scans cardList from the bottom and returns the run from the first face-up, non-slot card
     * that passes canMoveRun. That is the longest movable run ending at the top. Returns an empty
     * pile when no card qualifies, for example in a column that holds only its slot.
     */
    private CardPile findMovableRun(CardPile cardList) {
        for (int i = 0; i < cardList.size(); i++) {
            Card faceUpCard = cardList.cardAt(i);
            if (faceUpCard != null && !faceUpCard.isFaceDown() && !faceUpCard.isEmpty()) {
                if (canMoveRun(faceUpCard)) {
                    return collectRunFrom(faceUpCard);
                }
            }
        }
        return new CardPile();
    }

    /**
     * Checks that each card is exactly one rank below the card before it. A one-card pile passes,
     * since the loop never runs.
     */
    private boolean isDescendingRun(CardPile pile) {
        Card last = pile.cardAt(0);
        for (int i = 1; i < pile.size(); i++) {
            Card next = pile.cardAt(i);
            if (next.getRankValue() != last.getRankValue() - 1) {
                return false;
            }
            last = next;
        }
        return true;
    }

    /**
     * Handles a click on the deck. With only the slot left, it turns the whole cell back into the
     * deck; otherwise it deals one card from the end of the deck face up onto the cell.
     * completeTurn and refreshView run first, so any pick is dropped before the piles change.
     */
    private void recycleWaste() {
        completeTurn();
        refreshView();
        CardHelper.undimCard(layout.cellList.getTop());

        if (layout.gridCells.size() == 1) {
            // Recycle the deck
            for (int c = layout.cellList.size() - 1; c > -1; c--) {
                // Walking the cell from its top down reverses it into the deck. Because dealing
                // takes the deck's last card, the next pass deals the cards in the order they
                // first reached the cell. Example: cell A, B, C becomes deck slot, C, B, A, and A
                // is dealt first.
                layout.gridCells.addCard(layout.cellList.cardAt(c));
                layout.cellList.removeCard(layout.cellList.cardAt(c));
            }
            layout.gridCells.turnDownAll();
            layout.gridCells.refreshAll();
            GameHub.playSlideSound();
        } else {
            // Deal the next card from the deck
            Card card = layout.gridCells.cardAt(layout.gridCells.size() - 1);
            // Keeps the slot itself from being dealt.
            if (!card.isEmpty()) {
                layout.cellList.addCard(card);
                layout.gridCells.removeCard(card);
            }
            layout.cellList.turnUpAll();
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves every card of pile from the pile that owns its first card onto toPile, removing the
     * cards before adding them. Null piles or an ownerless first card leave the board untouched
     * and skip completeTurn.
     */
    private void moveRun(CardPile pile, CardPile toPile) {
        if (pile == null || toPile == null) {
            return;
        }
        // Find the owner of the moving run
        CardPile sourcePile = findOwnerPile(pile.cardAt(0));
        if (sourcePile == null) {
            return;
        }
        completeTurn();
        sourcePile.removeAll(pile);
        toPile.addAll(pile);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns at most one card face up per call: the top of the first column, left to right, that is
     * face down. The next call from layoutTable handles the next such column.
     */
    private void flipHiddenCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card hiddenCard = layout.columnList.get(i).getTop();
            if (hiddenCard != null && hiddenCard.isFaceDown()) {
                CardHelper.flipCard(hiddenCard);
                return;
            }
        }
    }

    /**
     * Re-picks the selection from card when the player clicks again inside the pile of the current
     * pick. card must lie in that pile's movable run. refreshView then clears the old pick, and
     * the cards from card to the top, slots excepted, are dimmed and selected.
     */
    private void pickUpCards(Card card) {
        CardPile owner = findOwnerPile(card);
        if (owner == null) {
            return;
        }
        CardPile run = findMovableRun(owner);
        if (!run.containsCard(card)) {
            return;
        }
        refreshView();
        for (int i = owner.indexOfCard(card); i < owner.size(); i++) {
            Card r = owner.cardAt(i);
            if (!r.isEmpty()) {
                CardHelper.dimCard(r);
                selectedCards.addCard(r);
            }
        }
    }

    /**
     * Replaces the pick with the whole movable run of the clicked card's pile, whichever card in
     * that pile was clicked. Foundations are never picked. A pile with no movable run leaves the
     * selection empty, because refreshView has already cleared it.
     */
    private void startDrag(Card card) {
        refreshView();
        CardPile ownerGroup = findOwnerPile(card);
        if (ownerGroup == null) {
            return;
        }
        if (layout.rowList.contains(ownerGroup)) {
            return;
        }
        CardPile run = findMovableRun(ownerGroup);
        run.updateAll();
        selectedCards.addAll(run);
    }

    /**
     * Deals the opening layout one step per call, counted by hintIndex. Step 1 puts 59 cards face
     * down into the deck. Steps 2 to 46 give column k (0 to 8) k face-down cards and then one
     * face-up card, 45 cards in all. 59 + 45 = 104, the two 52-card deals from setupPiles.
     */
    private void runDemoStep() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;

        // Deal the cards one step at a time
        if (hintIndex == 1) {
            // Example: column 2 receives face-down cards at steps 5 and 6 and its face-up card at
            // step 7.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(59));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(8).addAll(board2.takeCard());
            // The last column is complete, so from its next call layoutTable switches from dealing
            // to normal play.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Searches for one hint by stepping passIndex through numbered passes, each testing one kind
     * of candidate move. The first pass that finds a move hands it to alignCardTo, stackOnPile,
     * placeBelow or fanOnPile, sets passEnded and breaks, leaving passIndex at that pass. Passes
     * are: 0 for cell to foundation, 1 to 9 for column tops to foundation, 10 to 90 for whole runs
     * between columns, 91 for cell to column, 92 to 100 for buried kings, 101 for a cell king,
     * then 9 per spare run for sub-run moves, matching getPassCountFor.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        int totalRuns = countSpareMoves();
        initPassesWith(totalRuns);
        // The pass index only advances while it stays below the limit
        for (int next = passIndex + 1; next < passLimit; next = adjustPassIndex(passIndex) + 1) {
            passIndex = next;

            // Highlight any top card in cell that could be moved
            if (passIndex > -1 && passIndex < 1 && layout.cellList.size() > 0) {
                // Pass 0 only: the cell's top onto a foundation.
                CardPile moveToPile = findDestinationPile(layout.cellList.getTop());
                if (moveToPile != null) {
                    // Make the move
                    alignCardTo(layout.cellList.getTop(), moveToPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            // Highlight any single card in columns that could be moved
            if (passIndex > 0 && passIndex < 10) {
                // Passes 1 to 9 map to columns 0 to 8, so pass 4 tests the top of column 3.
                Card cardToMove = layout.columnList.get(passIndex - 1).getTop();
                CardPile moveToPile = findDestinationPile(cardToMove);
                if (moveToPile != null) {
                    // Make the move
                    alignCardTo(cardToMove, moveToPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            // Highlight any correctly placed runs that can be moved
            if (passIndex > 9 && passIndex < 91) {
                // Passes 10 to 90 cover all 81 ordered column pairs. Pass 23 gives 13, so the
                // source is column 13 / 9 = 1 and the target is column 13 % 9 = 4. The nine
                // same-column pairs are skipped.
                int moveRun = passIndex - 10;
                int moveFrom = moveRun / 9;
                int moveTo = moveRun % 9;

                // Don't attempt the move if the piles are the same
                if (moveFrom == moveTo) {
                    continue;
                }

                // Check the pile to be moved from at every position for stacks
                CardPile sourcePile = findMovableRun(layout.columnList.get(moveFrom));

                // Obtain the possible move to pile
                if (sourcePile.size() > 0 && layout.columnList.get(moveTo).size() > 1) {
                    // Only targets holding more than their slot are tried here, and the run's base
                    // card is the one that must fit the target's top.
                    Card moveThisCard = sourcePile.cardAt(0);
                    Card moveToCard = layout.columnList.get(moveTo).getTop();
                    if (canStackOn(moveThisCard, moveToCard)) {
                        // Make the move
                        stackOnPile(sourcePile, moveToCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Move the top card in cell onto a column top card
            if (passIndex > 90 && passIndex < 92 && layout.cellList.size() > 0) {
                // Pass 91: finds the first column, left to right, whose real top card accepts the
                // cell's top. moveToCard is reset to null on each miss, so a failed search leaves
                // it null.
                Card moveToCard = null;
                for (int i = 0; i < layout.columnList.size(); i++) {
                    moveToCard = layout.columnList.get(i).getTop();
                    if (moveToCard != null && !moveToCard.isEmpty() && canStackOn(layout.cellList.getTop(), moveToCard)) {
                        break;
                    }
                    moveToCard = null;
                }
                // Place this card on the moveToCard
                if (moveToCard != null) {
                    placeBelow(layout.cellList.getTop(), moveToCard);
                    passEnded = true;
                    break;
                }
            }

            // Look for kings lying deeper in a column
            if (passIndex > 91 && passIndex < 101) {
                // Passes 92 to 100 take columns 0 to 8 and look for a face-up king above the
                // column's first card. Starting at index 2 skips the slot and the base card, since
                // a king already at the base gains nothing by moving.
                int cardPile = passIndex - 92;
                CardPile sourcePile = layout.columnList.get(cardPile);

                int p = -1;
                for (int x = 2; x < sourcePile.size(); x++) {
                    Card moveThisCard = sourcePile.cardAt(x);

                    if (!moveThisCard.isFaceDown() && CardHelper.hasRank(moveThisCard, Rank.RANK_K)) {
                        p = x;
                        break;
                    }
                }
                if (p != -1) {
                    // The king and every card above it, copied from index p, go to the card that
                    // SolitaireHelper.findSingleTopCard picks from the columns. No hint is shown
                    // when it returns null.
                    Card moveToCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (moveToCard != null) {
                        fanOnPile(new CardPile(sourcePile.copyFrom(p)), moveToCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Move a king on top of the cell
            if (passIndex > 100 && passIndex < 102) {
                // Pass 101: a king on top of the cell goes to the card that findSingleTopCard
                // returns, as in the buried-king passes.
                if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        // Place the card on this pile
                        alignCardTo(layout.cellList.getTop(), targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Highlight any correctly placed runs that can be moved
            if (passIndex > 101 && passIndex < 102 + (totalRuns * 9)) {
                // The last range has 9 passes per spare run from countSpareMoves, one for each
                // target column. With totalRuns 0 the range is empty, so the divisions below never
                // see zero.
                CardPile sourcePile = null;
                int runToMove = passIndex - 102;
                // Example with totalRuns 3: pass 110 gives runToMove 8, runIndex 8 % 3 = 2 and
                // target column 8 / 3 = 2. runToMove stays below totalRuns * 9, so moveTo stays
                // within 0 to 8.
                int runIndex = runToMove % totalRuns;
                int moveTo = runToMove / totalRuns;

                // The target column needs more than one card
                if (layout.columnList.get(moveTo).size() <= 1) {
                    continue;
                }

                // Fetch a movable run
                int z = 0;
                // Numbers the sub-runs in column order, with one sub-run for each start k from 1
                // in each column's movable run, and copies the one numbered runIndex. k starts at
                // 1 so the whole run, already tried in passes 10 to 90, is left out, and the count
                // matches countSpareMoves.
                for (int i = 0; i < layout.columnList.size(); i++) {
                    // Check the pile to be moved from
                    CardPile moveFromPile = findMovableRun(layout.columnList.get(i));
                    for (int k = 1; k < moveFromPile.size(); k++) {
                        if (z == runIndex) {
                            sourcePile = new CardPile();
                            sourcePile.addAll(moveFromPile.copyFrom(k));
                            break;
                        } else {
                            z++;
                        }
                    }
                    if (sourcePile != null) {
                        break;
                    }
                }

                // Obtain the possible move to pile
                if (sourcePile != null && sourcePile.size() > 0) {
                    Card moveToCard = layout.columnList.get(moveTo).getTop();
                    Card moveThisCard = sourcePile.cardAt(0);
                    if (canStackOn(moveThisCard, moveToCard)) {
                        // Skip the move if the card left behind has the same suit as the target card
                        CardPile srcPile = findOwnerPile(moveThisCard);
                        if (srcPile != null) {
                            // clearedCard is the card just below the sub-run in its pile, which
                            // becomes the source's top after the move. The move is hinted only
                            // when that card is a slot, is face down, or differs in suit from the
                            // target's top.
                            Card clearedCard = srcPile.cardAt(srcPile.indexOfCard(moveThisCard) - 1);
                            if (clearedCard.isEmpty() || clearedCard.isFaceDown() || !CardHelper.hasSameSuit(clearedCard, moveToCard)) {
                                // Make the move
                                stackOnPile(sourcePile, moveToCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Only show that a move can be made from cell or waste if a hint was not used
        if (!passEnded && (layout.gridCells.size() > 1 || layout.cellList.size() > 0)) {
            // When no hint was found and cards remain in the deck beyond its slot or in the cell,
            // the deck's top is pulsed to point the player at dealing.
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Two 52-card deals give the 104 cards that runDemoStep later takes: 59 for the deck and 45
     * for the columns.
     */
    @Override
    protected void setupPiles() {
        // Deal two decks of cards
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCountFor(int runs) {
        // 102 fixed passes (0 to 101) plus 9 target columns per spare run; with 2 spare runs the
        // limit is 120.
        return (runs * 9) + 102;
    }

    /**
     * Returns false at the first legal move found, and true only when no move remains. Every card
     * in the cell and the deck is tried, not just the tops, since the deck can still bring each of
     * them into play. The run loop tries the start of each movable run against every other
     * column's top.
     */
    @Override
    public boolean isLost() {
        // Check for any cell card move
        for (int index = 0; index < layout.cellList.size(); index++) {
            Card cellCard = layout.cellList.cardAt(index);
            // Check for a cell card foundation move
            if (findDestinationPile(cellCard) != null) {
                return false;
            }

            // Check for a cell card column move
            for (int z = 0; z < layout.columnList.size(); z++) {
                if (canStackOn(cellCard, layout.columnList.get(z).getTop())) {
                    return false;
                }
            }
        }

        // Check for any waste move
        for (int index = 0; index < layout.gridCells.size(); index++) {
            // The deck's slot is tried too, but canStackOn rejects slot cards as sources.
            Card wasteCard = layout.gridCells.cardAt(index);
            // Check for a waste card foundation move
            if (findDestinationPile(wasteCard) != null) {
                return false;
            }

            // Check for a waste card column move
            for (int z = 0; z < layout.columnList.size(); z++) {
                if (canStackOn(wasteCard, layout.columnList.get(z).getTop())) {
                    return false;
                }
            }
        }

        // Check for any column top card move
        for (int index = 0; index < layout.columnList.size(); index++) {
            Card topCard = layout.columnList.get(index).getTop();
            // Check for a card foundation move
            if (topCard == null || !topCard.isEmpty()) {
                // A null top reaches findDestinationPile, where canStackOn rejects it; slot tops
                // are skipped.
                if (findDestinationPile(topCard) != null) {
                    return false;
                }
            }
        }

        // Check for any card and run move
        for (int index = 0; index < layout.columnList.size(); index++) {
            CardPile cardList = layout.columnList.get(index);
            for (int runPos = 0; runPos < cardList.size(); runPos++) {
                Card seededCard = cardList.cardAt(runPos);
                if (canMoveRun(seededCard)) {
                    for (int z = 0; z < layout.columnList.size(); z++) {
                        if (z != index) {
                            Card passCard = layout.columnList.get(z).getTop();

                            // A run starting at position 1 is not moved to an empty column
                            if (passCard != null) {
                                // A run starting at index 1 already sits right above the slot, so
                                // moving it to an empty column changes nothing. Any other run may
                                // go to an empty slot when it starts with a king.
                                if (!passCard.isEmpty() || runPos != 1) {
                                    if (canStackOn(seededCard, passCard)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // No moves are left
        return true;
    }

    @Override
    public boolean canRestart() {
        // More than 60 cards have to be on the foundations
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        // Won when the foundations total 104 + 8: 104 is the card count from setupPiles, and 8 is
        // the number of foundations, each given a slot in createPiles.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 104 + 8);
    }

    /**
     * Before restored is set, this only advances the deal. Afterwards it runs the automatic steps
     * in this fixed order, and the flip, the cell refill and auto-play each do at most one action
     * per call. It finishes with checkGameEnd.
     */
    @Override
    public void layoutTable() {
        // Do not check for any moves until all the cards are dealt
        if (!restored) {
            runDemoStep();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        flipHiddenCard();
        autoFillEmptyColumn();
        autoMoveRun();
        checkGameEnd();
    }

    /**
     * Click-release handler. Clicking the deck deals or recycles, and clicking the cell picks its
     * top card. Otherwise: with nothing picked, the clicked pile's movable run is picked; a click
     * in the picked pile re-picks from that card; a foundation takes only the last picked card;
     * another column takes the whole pick if its base fits. A move that does not fit becomes a
     * fresh pick of the clicked pile.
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
        if (layout.gridCells.equals(pile)) {
            // Deal from the deck or recycle the waste
            recycleWaste();
        } else if (layout.cellList.equals(pile)) {
            refreshView();
            selectedCards.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        } else if (selectedCards.size() == 0) {
            // Select the card
            startDrag(card);
        } else if (pile.equals(findOwnerPile(selectedCards.cardAt(0)))) {
            pickUpCards(card);
        } else if (layout.rowList.contains(pile)) // Check if the top card is selected to move to foundation
        {
            if (canStackOn(selectedCards.getTop(), pile.getTop())) {
                // Only the last picked card is sent, as a one-card copy, because a foundation
                // grows one card at a time.
                moveRun(selectedCards.copyFrom(selectedCards.size() - 1), pile);
            } else // Otherwise select the card instead
            {
                startDrag(card);
            }
        } else // Check if the selected run can move to this column
        if (canStackOn(selectedCards.cardAt(0), pile.getTop())) {
            moveRun(selectedCards, pile);
        } else {
            startDrag(card);
        }
    }

    /**
     * Double-click shortcut. When it is enabled, the top card of a column or of the cell goes to
     * the first foundation that takes it. Clicks on lower cards, foundations or the deck do
     * nothing. The move sound plays even when no foundation fits.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        // Auto click the card to the foundation (force)
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        // Ignore clicks on the foundations and the deck
        if (layout.rowList.contains(pile) || layout.gridCells.equals(pile)) {
            return;
        }
        if (layout.columnList.contains(pile)) {
            if (!card.equals(pile.getTop())) {
                return;
            }
        } else if (layout.cellList.equals(pile)) {
            if (!card.equals(layout.cellList.getTop())) {
                return;
            }
        }

        // Click the card to the foundation
        CardPile findPile = findDestinationPile(card);
        if (findPile != null) {
            moveRun(new CardPile(card), findPile);
        }
        playMoveSound();
    }

    /**
     * Restores the look of every picked card through refreshAll and empties the pick. Most
     * handlers call this first, so an earlier pick does not carry into the next action.
     */
    @Override
    public void refreshView() {
        if (selectedCards.size() > 0) {
            selectedCards.refreshAll();
            selectedCards.clear();
        }
    }

    /**
     * Builds nine columns, eight foundations and the deck, each starting with an empty slot card.
     * The cell gets no slot, which is why cell checks test for size 0 while the other piles test
     * for size 1.
     */
    @Override
    protected void createPiles() {
        // Initialize player board
        layout = new LevelData();

        // Column list
        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        // Foundations
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        // Grid Cells
        addEmptySlot(layout.gridCells);
    }
}
