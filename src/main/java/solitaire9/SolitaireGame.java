/*
 * Runs the rules of a thirteen-column solitaire with four foundations and a one-card reserve on
 * top of SolitaireBase. createPiles builds the piles, then each layoutTable call deals one card
 * through dealNextCard until all 52 are out and restored is set; after that the board is checked
 * for auto-restart and game end. Player input arrives through onCardPressed and onCardReleased,
 * which share selectedCard, and every player move is tested by canPlaceOn and carried out by
 * moveCard. onMoveMade walks numbered passes to find a hint, and isLost repeats the same move
 * checks to decide whether any move is left.
 */
package solitaire9;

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
 * Logic for Solitaire (9) level.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * The top card picked by the first click of a two-click move, dimmed while held, or null when
     * nothing is selected; refreshView clears it, and both moveCard and selectCard call
     * refreshView.
     */
    private Card              selectedCard = null;

    public SolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * Decides whether currentCard may go onto targetCard, where targetCard is the top of the
     * destination pile (its empty-slot card when a foundation or the reserve is empty). Both cards
     * must be the tops of their own piles, the moving card must not be an empty slot, and the kind
     * of pile that owns the target picks the rule; a card found in no pile, or a buried card,
     * gives false.
     */
    private boolean canPlaceOn(Card currentCard, Card targetCard) {
        if (currentCard == null || targetCard == null) {
            return false;
        }

        if (currentCard.isEmpty()) {
            return false;
        }

        if (targetCard.equals(currentCard)) {
            return false;
        }

        CardPile targetOwner = findOwnerPile(targetCard);
        if (targetOwner != null && targetCard.equals(targetOwner.getTop())) {
            CardPile currentOwner = findOwnerPile(currentCard);
            if (currentOwner != null && currentCard.equals(currentOwner.getTop())) {
                // foundations
                if (layout.rowList.contains(targetOwner)) {
                    // Foundations build up by suit from the Ace: an Ace goes on the empty slot,
                    // and a 5 goes on the 4 of the same suit because 4 == 5 - 1.
                    if ((targetCard.isEmpty() && CardHelper.hasRank(currentCard, Rank.RANK_A)) ||
                            (CardHelper.hasSameSuit(targetCard, currentCard) &&
                                    targetCard.getRankValue() == currentCard.getRankValue() - 1)) {
                        return true;
                    }
                    // columns
                } else if (layout.columnList.contains(targetOwner)) {
                    // Columns build down regardless of suit: a 7 goes on any 8 since 8 == 7 + 1,
                    // and a King may also wrap onto an Ace.
                    if (targetCard.getRankValue() == currentCard.getRankValue() + 1 ||
                            (CardHelper.hasRank(currentCard, Rank.RANK_K) &&
                                    CardHelper.hasRank(targetCard, Rank.RANK_A))) {
                        return true;
                    }
                    // reserve
                } else if (layout.gridCells.equals(targetOwner) && layout.gridCells.size() == 1) {
                    // The reserve takes any top card, but only while it holds nothing but its
                    // empty slot, so moves checked here never put a second card there.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first foundation, scanning in order, whose top accepts currentCard, or null when
     * none does; for an Ace this is the first foundation still showing its empty slot.
     */
    private CardPile findFoundationFor(Card currentCard) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canPlaceOn(currentCard, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves a single top card onto the pile that owns destinationCard. completeTurn runs before
     * the piles change, the card is added to the destination before it leaves the source, and then
     * the selection is cleared and the sounds play. If either card is found in no pile, nothing
     * changes.
     */
    private void moveCard(Card sourceCard, Card destinationCard) {
        if (sourceCard == null || destinationCard == null) {
            return;
        }

        CardPile destinationPile = findOwnerPile(destinationCard);
        CardPile sourcePile = findOwnerPile(sourceCard);

        if (destinationPile != null && sourcePile != null) {
            completeTurn();

            destinationPile.addCard(sourceCard);
            sourcePile.removeCard(sourceCard);

            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Clears any earlier selection first, then selects currentCard only if it is a real card on
     * top of its pile, so clicking an empty slot or a buried card just deselects.
     */
    private void selectCard(Card currentCard) {
        refreshView();
        if (currentCard.isEmpty()) {
            return;
        }
        CardPile ownerPile = findOwnerPile(currentCard);
        if (ownerPile != null && currentCard.equals(ownerPile.getTop())) {
            selectedCard = currentCard;
            CardHelper.dimCard(currentCard);
        }
    }

    /**
     * Deals one card per call. hintIndex counts the cards dealt so far and picks column (hintIndex
     * - 1) / 4, so each of the 13 columns gets four cards in turn; for example, the 30th card goes
     * to column (30 - 1) / 4 = 7. A call made during an animation returns before hintIndex
     * advances, so no card is skipped. Past 52 no card is dealt, but the put sound still plays.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 4) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 5) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 6) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 7) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 8) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 9) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 13) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 14) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 15) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 16) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 17) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 18) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 19) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 20) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 21) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 22) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 23) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 24) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 25) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 26) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 27) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 28) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 29) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 30) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 31) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 32) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 33) {
            layout.columnList.get(8).addCard(board2.dealNext());
        }
        else if (hintIndex == 34) {
            layout.columnList.get(8).addCard(board2.dealNext());
        }
        else if (hintIndex == 35) {
            layout.columnList.get(8).addCard(board2.dealNext());
        }
        else if (hintIndex == 36) {
            layout.columnList.get(8).addCard(board2.dealNext());
        }
        else if (hintIndex == 37) {
            layout.columnList.get(9).addCard(board2.dealNext());
        }
        else if (hintIndex == 38) {
            layout.columnList.get(9).addCard(board2.dealNext());
        }
        else if (hintIndex == 39) {
            layout.columnList.get(9).addCard(board2.dealNext());
        }
        else if (hintIndex == 40) {
            layout.columnList.get(9).addCard(board2.dealNext());
        }
        else if (hintIndex == 41) {
            layout.columnList.get(10).addCard(board2.dealNext());
        }
        else if (hintIndex == 42) {
            layout.columnList.get(10).addCard(board2.dealNext());
        }
        else if (hintIndex == 43) {
            layout.columnList.get(10).addCard(board2.dealNext());
        }
        else if (hintIndex == 44) {
            layout.columnList.get(10).addCard(board2.dealNext());
        }
        else if (hintIndex == 45) {
            layout.columnList.get(11).addCard(board2.dealNext());
        }
        else if (hintIndex == 46) {
            layout.columnList.get(11).addCard(board2.dealNext());
        }
        else if (hintIndex == 47) {
            layout.columnList.get(11).addCard(board2.dealNext());
        }
        else if (hintIndex == 48) {
            layout.columnList.get(11).addCard(board2.dealNext());
        }
        else if (hintIndex == 49) {
            layout.columnList.get(12).addCard(board2.dealNext());
        }
        else if (hintIndex == 50) {
            layout.columnList.get(12).addCard(board2.dealNext());
        }
        else if (hintIndex == 51) {
            layout.columnList.get(12).addCard(board2.dealNext());
        }
        else if (hintIndex == 52) {
            layout.columnList.get(12).addCard(board2.dealNext());
            // The 52nd card ends the dealing, so the next layoutTable call finishes setup instead
            // of dealing.
            restored = true;
        }

        playPutSound();
    }

    /**
     * Finds the next hint by scanning numbered passes after passIndex and stopping at the first
     * one that yields a move. passIndex is stored at each step, so the next call resumes after the
     * pass just found. Passes 0-12 try each column onto a foundation, 13 the reserve onto a
     * foundation, 14-182 and 183-351 column pairs, 222-234 a column into the reserve, 235-247 the
     * reserve onto a column, and 248-299 a foundation onto a column; where ranges overlap, the
     * blocks are tried in that order within one pass.
     */
    @Override
    public void onMoveMade() {
        // Do not execute while animating
        if (isAnimating()) {
            return;
        }

        initPasses();

        // Search the passes for the next possible move
        for (int a = passIndex + 1; a < passLimit; a++) {
            passIndex = a;

            // Tableau -> foundation
            if (a > -1 && a < 13) {
                // Here the pass number is the column index, so pass 5 tries the top card of column
                // 5.
                if (layout.columnList.get(a).size() > 0) {
                    Card moveCard = layout.columnList.get(a).getTop();
                    CardPile destPile = findFoundationFor(moveCard);
                    if (destPile != null) {
                        alignCardTo(moveCard, destPile.getTop());
                        return;
                    }
                }
            }

            // Reserve -> foundation
            if (a > 12 && a < 14) {
                // A size above one means a real card sits over the reserve's empty slot.
                if (layout.gridCells.size() > 1) {
                    Card moveCard = layout.gridCells.getTop();
                    CardPile destPile = findFoundationFor(moveCard);
                    if (destPile != null) {
                        alignCardTo(moveCard, destPile.getTop());
                        return;
                    }
                }
            }

            // Tableau -> tableau
            if (a > 13 && a < 183) {
                // These 169 passes cover every source and destination column pair: pass 40 gives
                // mod 26, source 26 / 13 = 2 and destination 26 % 13 = 0. Same-column pairs fail
                // in canPlaceOn because the card equals its target.
                int mod = a - 14;
                int srcIdx = mod / 13;
                int dstIdx = mod % 13;
                if (layout.columnList.get(srcIdx).size() > 0 && layout.columnList.get(dstIdx).size() > 0) {
                    CardPile fromPile = layout.columnList.get(srcIdx);
                    Card moveCard = fromPile.getTop();
                    if (moveCard != null) {
                        Card targetCard = layout.columnList.get(dstIdx).getTop();
                        // restCard is the card under the moving one, or null when the moving card
                        // is alone in its column.
                        Card restCard = (fromPile.size() > 1) ? fromPile.cardAt(fromPile.size() - 2) : null;

                        // This round offers only cards that are alone or not resting on the next
                        // higher rank; cards resting on it are left for the passes from 183 on.
                        if (canPlaceOn(moveCard, targetCard) && (restCard == null ||
                                restCard.getRankValue() != moveCard.getRankValue() + 1)) {
                            placeBelow(moveCard, targetCard);
                            return;
                        }
                    }
                }
            }

            // Tableau -> tableau (card resting on the next higher rank)
            if (a > 182 && a < 352) {
                // Same pair mapping offset by 183: pass 200 gives mod 17, source 1 and destination
                // 4. This round offers only cards that do rest on the next higher rank.
                int mod = a - 183;
                int srcIdx = mod / 13;
                int dstIdx = mod % 13;
                if (layout.columnList.get(srcIdx).size() > 0 && layout.columnList.get(dstIdx).size() > 0) {
                    CardPile fromPile = layout.columnList.get(srcIdx);
                    Card moveCard = fromPile.getTop();
                    if (moveCard != null) {
                        Card targetCard = layout.columnList.get(dstIdx).getTop();
                        Card restCard = null;
                        if (fromPile.size() > 1) {
                            restCard = fromPile.cardAt(fromPile.size() - 2);
                        }

                        if (canPlaceOn(moveCard, targetCard) && restCard != null &&
                                restCard.getRankValue() == moveCard.getRankValue() + 1) {
                            placeBelow(moveCard, targetCard);
                            return;
                        }
                    }
                }
            }

            // Tableau -> grid cell
            if (a > 221 && a < 235) {
                // The column is a - 222; its top card is hinted into the reserve while the reserve
                // holds only its empty slot.
                int dstIdx = a - 222;
                if (layout.gridCells.size() == 1 && layout.columnList.get(dstIdx).size() > 0) {
                    alignCardTo(layout.columnList.get(dstIdx).getTop(), layout.gridCells.getTop());
                    return;
                }
            }

            // Grid cell -> tableau
            if (a > 234 && a < 248) {
                int dstIdx = a - 235;
                // Size two means exactly one real card above the reserve's empty slot, and it is
                // offered to column a - 235.
                if (layout.gridCells.size() == 2 && layout.columnList.get(dstIdx).size() > 0) {
                    Card moveCard = layout.gridCells.getTop();
                    if (moveCard != null) {
                        Card targetCard = layout.columnList.get(dstIdx).getTop();
                        if (canPlaceOn(moveCard, targetCard)) {
                            placeBelow(moveCard, targetCard);
                            return;
                        }
                    }
                }
            }

            // Foundation -> tableau
            if (a > 247 && a < 300) {
                // These 52 passes pair each of the 4 foundations with each of the 13 columns: pass
                // 270 gives mod 22, foundation 1 and column 9. Aces are never hinted off a
                // foundation.
                int mod = a - 248;
                int srcIdx = mod / 13;
                int dstIdx = mod % 13;
                if (layout.columnList.get(dstIdx).size() > 0) {
                    // An empty foundation's top is its slot card, which canPlaceOn rejects.
                    Card moveCard = layout.rowList.get(srcIdx).getTop();
                    if (moveCard != null) {
                        Card targetCard = layout.columnList.get(dstIdx).getTop();
                        if (!CardHelper.hasRank(moveCard, Rank.RANK_A) && canPlaceOn(moveCard, targetCard)) {
                            placeBelow(moveCard, targetCard);
                            return;
                        }
                    }
                }
            }

            // Every pass, whether or not it matched a block, goes through adjustPassIndex before
            // the loop advances.
            a = adjustPassIndex(a);
        }
    }

    @Override
    protected void setupPiles() {
        // The full 52-card deck matches the 13 columns of four cards that dealNextCard fills.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 430;
    }

    /**
     * Reports a loss only when no move is left: the reserve is occupied, no column top fits a
     * foundation or another column, no foundation top fits a column, and the reserve card fits
     * nowhere. Moving a card into the reserve needs no separate check, because a free reserve
     * already returns false.
     */
    @Override
    public boolean isLost() {
        // The reserve cell is free

        if (layout.gridCells.size() == 1) {
            return false;
        }

        for (int a = 0; a < layout.columnList.size(); a++) {
            if (layout.columnList.get(a).size() > 0) {
                Card moveCard = layout.columnList.get(a).getTop();
                if (moveCard != null) {
                    // Place on foundation
                    CardPile destPile = findFoundationFor(moveCard);
                    if (destPile != null) {
                        return false;
                    }
                    // Place between columns
                    for (int b = 0; b < layout.columnList.size(); b++) {
                        if (a != b && layout.columnList.get(b).size() > 0) {
                            if (canPlaceOn(moveCard, layout.columnList.get(b).getTop())) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Foundation tops count as moves back onto columns; an empty foundation offers only its
        // slot card, which canPlaceOn rejects.
        for (int a = 0; a < layout.rowList.size(); a++) {
            Card moveCard = layout.rowList.get(a).getTop();
            if (moveCard != null) {
                // Place between columns
                for (int b = 0; b < layout.columnList.size(); b++) {
                    if (layout.columnList.get(b).size() > 0) {
                        if (canPlaceOn(moveCard, layout.columnList.get(b).getTop())) {
                            return false;
                        }
                    }
                }
            }
        }

        // Check reserve slot for available moves
        if (layout.gridCells.size() > 0) {
            // The reserve size is not one at this point, so its top is the real card above the
            // empty slot.
            Card moveCard = layout.gridCells.getTop();
            if (moveCard != null) {
                // Place on foundation
                CardPile destPile = findFoundationFor(moveCard);
                if (destPile != null) {
                    return false;
                }
                // Place between available columns
                for (int a = 0; a < layout.columnList.size(); a++) {
                    if (layout.columnList.get(a).size() > 0 && canPlaceOn(moveCard, layout.columnList.get(a).getTop())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is offered once the foundations hold more than 30 cards, as counted by
        // SolitaireHelper.countCards.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Each foundation must reach 14 cards, its empty slot plus Ace to King, and no win is
        // reported during an animation.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Each call deals one more card until the 52nd card sets restored; later calls finish setup
     * and then test for auto-restart and game end instead.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        }

        // Dealing cards is completed
        else {
            onBoardReady();
            pauseAudio();

            checkAutoRestart();

            // Check player status
            checkGameEnd();
        }
    }

    /**
     * Handles the two-click move. The first release selects a top card; the next release either
     * moves the selection onto the released card when canPlaceOn allows it, or makes the released
     * card the new selection.
     */
    @Override
    public void onCardReleased(Card actor) {
        // Escape the stack when animating
        if (isAnimating()) {
            return;
        }
        if (selectedCard == null) {
            selectCard(actor);
        } else {
            if (canPlaceOn(selectedCard, actor)) {
                moveCard(selectedCard, actor);
            } else {
                selectCard(actor);
            }
        }
    }

    /**
     * A press on a top card sends it straight to the first foundation that accepts it, and
     * otherwise selects it. Nothing happens during an animation, when
     * SolitaireHelper.isDoubleClickOff reports true, or for a card outside any pile or below the
     * top. The move sound plays after either branch, on top of the sounds played inside moveCard.
     */
    @Override
    public void onCardPressed(final Card actor) {
        // Escape the stack when animating
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        final CardPile ownerPile = findOwnerPile(actor);
        if (ownerPile == null) {
            return;
        }

        // Ignore middle card selection
        if (!actor.equals(ownerPile.getTop())) {
            return;
        }

        CardPile destPile = findFoundationFor(actor);
        if (destPile != null) {
            moveCard(actor, destPile.getTop());
        } else {
            selectCard(actor);
        }
        playMoveSound();
    }

    /**
     * Undims and forgets the selected card; because selectCard calls it before dimming, at most
     * one card is dimmed at a time.
     */
    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Builds 13 tableau columns, 4 foundations and the reserve. The foundations and the reserve
     * each get an empty-slot card, which the size checks of one (empty) and fourteen (complete)
     * rely on. The columns get none, so an emptied column offers no card to drop onto.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Tableau
        for (int a = 0; a < 13; a++) {
            layout.columnList.add(new CardPile());
        }

        // Foundations
        for (int a = 0; a < 4; a++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(a));
        }
        // Reserve cell
        addEmptySlot(layout.gridCells);
    }
}
