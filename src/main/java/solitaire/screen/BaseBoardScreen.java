/*
 * Implements the rules and input handling for a ten-column solitaire board with four foundation
 * piles, leaving drawing to subclasses. Every pile starts with a placeholder card from
 * addEmptySlot at index 0, so a size of 1 means the pile has no real cards. canStack is the single
 * legality test, and getMovableRun finds the same-suit run at the foot of a column. Taps, double
 * taps, hint search (onMoveMade) and the loss check are all built from these two methods. The deal
 * is spread over calls to layoutTable, one card per call, until the restored flag is set.
 */
package solitaire.screen;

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

public abstract class BaseBoardScreen extends SolitaireBase implements GameListener2 {

    /**
     * Cards currently selected by the player, bottom card first; refreshView empties it, so each
     * new selection starts from nothing.
     */
    private final CardPile heldCards = new CardPile();

    public BaseBoardScreen(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Decides whether card1 (the moving card) may go onto the pile that owns card2, judged against
     * that pile's real top rather than card2 itself. Null cards, a placeholder as the mover, or
     * the same card on both sides all give false.
     */
    private boolean canStack(Card card1, Card card2) {
        boolean below = false;
        if (card1 != null && card2 != null) {
            if (card1.isEmpty()) {
                return false;
            }
            if (card2.equals(card1)) {
                return false;
            }
            CardPile pile1 = super.findOwnerPile(card2);
            CardPile pile2 = super.findOwnerPile(card1);
            if (pile1 != null && pile2 != null) {
                // A foundation only accepts the top card of its source pile, so a card buried in a
                // column or another foundation is refused.
                if (layout.rowList.contains(pile1) && !card1.equals(pile2.getTop())) {
                    return false;
                }

                // Moving directly from one foundation to another is never allowed.
                if (layout.rowList.contains(pile2) && layout.rowList.contains(pile1)) {
                    return false;
                }
                Card top = pile1.getTop();
                if (top == null) {
                    return false;
                }
                // Foundation rule: an empty foundation takes a card of the starting rank, and
                // otherwise the same suit one rank higher, wrapping so an ace follows a king.
                if (layout.rowList.contains(pile1)) {
                    boolean b = top.isEmpty() && matchesFirstRun(card1);
                    if (!b) {
                        b = CardHelper.hasSameSuit(card1, top) && (card1.getRankValue() == top.getRankValue() + 1 || (CardHelper.hasRank(card1, Rank.RANK_A) && CardHelper.hasRank(top, Rank.RANK_K)));
                    }

                    return b;
                }

                // Column rule: an empty column takes any card, and otherwise the same suit one
                // rank above or below the top (a 7 goes on a 6 or an 8 of its suit); other cases
                // leave below false.
                if (top.isEmpty()) {
                    below = true;
                } else {
                    if (CardHelper.hasSameSuit(card1, top)) {
                        int intRank1 = card1.getRankValue();
                        int intRank2 = top.getRankValue();
                        below = intRank1 == intRank2 + 1 || intRank1 == intRank2 - 1;
                    }

                }

            }

        }
        return below;
    }

    /**
     * Finds the first foundation holding a real card and requires card to share the rank of that
     * foundation's base card at index 1, so all foundations start on one rank; with no foundation
     * started, any rank is accepted.
     */
    private boolean matchesFirstRun(Card card) {
        for (int index = 0; index < layout.rowList.size(); index++) {
            if (layout.rowList.get(index).size() > 1) {
                return CardHelper.hasSameRank(layout.rowList.get(index).cardAt(1), card);
            }
        }
        return true;
    }

    /**
     * Returns the first foundation, in rowList order, that can take movingCard, or null when none
     * can.
     */
    private CardPile findPileAccepting(Card movingCard) {
        for (int index = 0; index < layout.rowList.size(); index++) {
            if (canStack(movingCard, layout.rowList.get(index).getTop())) {
                return layout.rowList.get(index);
            }
        }
        return null;
    }

    /**
     * Collects the run at the foot of a pile, walking down from the top while each card is the
     * same suit as the card above and one rank away in either direction. Example: slot, 9♠, 4♥,
     * 5♥, 6♥ gives 4♥, 5♥, 6♥, stopping at 9♠.
     */
    private CardPile getMovableRun(CardPile pile) {
        CardPile movable = new CardPile();

        // A pile holding only its placeholder yields an empty run.
        if (pile.size() == 1) {
            return movable;
        }

        for (int index = pile.size() - 1; index > -1; index--) {
            if (index == pile.size() - 1) {
                movable.addCard(pile.getTop());
                continue;
            }
            Card currentCard = pile.cardAt(index + 1);
            Card previousCard = pile.cardAt(index);

            boolean ascendingRun = CardHelper.hasSameSuit(previousCard, currentCard) && previousCard.getRankValue() == currentCard.getRankValue() + 1;
            boolean descendingRun = CardHelper.hasSameSuit(previousCard, currentCard) && previousCard.getRankValue() == currentCard.getRankValue() - 1;

            // The direction may change from step to step, so the run only needs each adjacent pair
            // to differ by one.
            if (!ascendingRun && !descendingRun) {
                return movable;
            }

            movable.insertAt(0, previousCard);
        }

        return movable;
    }

    /**
     * Moves every held card from the pile that owns the first one onto targetPile; nothing happens
     * if that owner cannot be found.
     */
    private void moveCards(CardPile heldCards, CardPile targetPile) {
        if (heldCards == null || targetPile == null) {
            return;
        }

        CardPile owner = super.findOwnerPile(heldCards.cardAt(0));
        if (owner == null) {
            return;
        }

        // The turn is completed before any pile changes, so it is recorded against the position
        // before the move.
        super.completeTurn();
        owner.removeAll(heldCards);
        targetPile.addAll(heldCards);
        // refreshView clears the held pile, so it must run after addAll, or no cards would reach
        // the target.
        refreshView();
        GameHub.playSlideSound();
        super.playMoveSound();
    }

    /**
     * Replaces the selection with cards from card's pile: in a column, the run from card up to the
     * top, or the whole movable run if card lies below it; in a foundation, only its real top
     * card, which is dimmed.
     */
    private void pickUpCards(Card card) {
        CardPile pile = super.findOwnerPile(card);

        if (pile == null) {
            return;
        }

        // Drops any earlier selection first, so a new pick never adds to cards already held.
        refreshView();

        if (layout.columnList.contains(pile)) {
            CardPile movableRun = getMovableRun(pile);

            if (movableRun.containsCard(card)) {
                heldCards.addAll(movableRun.copyFrom(movableRun.indexOfCard(card)));
                heldCards.updateAll();
            } else {
                heldCards.addAll(movableRun);
                heldCards.updateAll();
            }

        } else if (!card.isEmpty() && card.equals(pile.getTop())) {
            heldCards.addCard(card);
            CardHelper.dimCard(card);
        }


    }

    /**
     * Clears the selection, then holds the whole movable run of card's pile, whichever card in it
     * was pressed.
     */
    private void releaseCards(Card card) {
        refreshView();

        CardPile pile = super.findOwnerPile(card);

        if (pile == null) {
            return;
        }
        CardPile movableRun = getMovableRun(pile);
        movableRun.updateAll();
        heldCards.addAll(movableRun);
    }

    /**
     * Deals one card per call, with hintIndex counting cards dealt: columns 0 and 1 get six each
     * (calls 1–12), columns 2 to 9 get five each (13–52), 52 in all.
     */
    private void dealNextRow() {
        if (super.isAnimating()) {
            return;
        }

        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 42) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 43) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 44) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 45) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 46) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 47) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 48) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 49) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 50) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 51) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 52) {
            layout.columnList.get(9).addCard(board2.dealNext());
            // The deal is complete, so layoutTable stops calling this method.
            restored = true;
        }
        // The sound plays on every call that passes the animation check, even once hintIndex is
        // past 52.
        playPutSound();
    }

    /**
     * Searches for the next possible move, starting from the saved pass index, and shows the first
     * one found. Each index in 0–173 stands for one candidate move, and the loop returns as soon
     * as one succeeds.
     */
    @Override
    public void onMoveMade() {
        if (super.isAnimating()) {
            return;
        }

        super.initPasses();

        int passIdx = super.passIndex;

        while (passIdx + 1 < super.passLimit) {
            super.passIndex = passIdx + 1;
            passIdx = super.passIndex;

            // 0..9: column top card onto a foundation
            if (passIdx > -1 && passIdx < 10 && layout.columnList.get(passIdx).size() > 1) {
                Card movingCard = layout.columnList.get(passIdx).getTop();
                CardPile destinationPile = this.findPileAccepting(movingCard);
                if (destinationPile != null) {
                    super.alignCardTo(movingCard, destinationPile.getTop());
                    return;
                }
            }

            // 10..109: run from one column onto another column
            if (passIdx > 9 && passIdx < 110) {
                // Index 10 + 10·from + to pairs two columns; for example 37 gives diff 27, so from
                // column 2 to column 7. The run's bottom card must fit on the other column's top.
                int diff = passIdx - 10;
                int fromIndex = diff / 10;
                int toIndex = diff % 10;
                if (fromIndex != toIndex) {
                    CardPile movableRun = this.getMovableRun(layout.columnList.get(fromIndex));
                    if (movableRun.size() > 0 && layout.columnList.get(toIndex).size() > 1) {
                        Card movingCard = layout.columnList.get(toIndex).getTop();
                        if (canStack(movableRun.cardAt(0), movingCard)) {
                            super.stackOnPile(movableRun, movingCard);
                            return;
                        }
                    }
                }
            }

            // 110..149: foundation top card back onto a column
            if (passIdx > 109 && passIdx < 150) {
                // Here from is a foundation (0–3) and to is a column; for example 125 gives diff
                // 15, so from foundation 1 to column 5. A foundation holding only its placeholder
                // fails canStack.
                int diff = passIdx - 110;
                int fromIndex = diff / 10;
                int toIndex = diff % 10;
                if (layout.columnList.get(toIndex).size() > 1) {
                    Card movingCard = layout.rowList.get(fromIndex).getTop();
                    Card destinationCard = layout.columnList.get(toIndex).getTop();
                    if (this.canStack(movingCard, destinationCard)) {
                        super.placeBelow(movingCard, destinationCard);
                        return;
                    }
                }
            }

            // 150..169: column run into an empty column
            if (passIdx > 149 && passIdx < 160) {
                int fromIndex = passIdx - 150;
                if (layout.columnList.get(fromIndex).size() > 2) {
                    CardPile movableRun = this.getMovableRun(layout.columnList.get(fromIndex));
                    Card movingCard = movableRun.cardAt(0);
                    // Skips runs that already start at the column's first real card, since moving
                    // the whole column into an empty one would change nothing.
                    if (movingCard != null && !movingCard.equals(layout.columnList.get(fromIndex).cardAt(1))) {
                        Card destinationCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (destinationCard != null) {
                            super.fanOnPile(movableRun, destinationCard);
                            return;
                        }
                    }
                }
            }

            // Indices 160–169 move only the top card of a run of two or more onto the destination
            // SolitaireHelper.findSingleTopCard picks.
            if (passIdx > 159 && passIdx < 170) {
                int fromIndex = passIdx - 160;
                if (layout.columnList.get(fromIndex).size() > 2) {
                    CardPile movableRun = this.getMovableRun(layout.columnList.get(fromIndex));
                    if (movableRun.size() > 1) {
                        Card movingCard = movableRun.getTop();
                        Card destinationCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (destinationCard != null) {
                            super.alignCardTo(movingCard, destinationCard);
                            return;
                        }
                    }
                }
            }

            // 170..173: foundation top card into an empty column
            if (passIdx > 169 && passIdx < 174) {
                int fromIndex = passIdx - 170;
                if (layout.rowList.get(fromIndex).size() > 1) {
                    Card movingCard = layout.rowList.get(fromIndex).getTop();
                    Card destinationCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (destinationCard != null) {
                        super.alignCardTo(movingCard, destinationCard);
                        return;
                    }
                }
            }

            // Lets the base class advance or reset the index before the next pass; the loop ends
            // once passIdx + 1 reaches passLimit.
            passIdx = super.adjustPassIndex(passIdx);
        }

    }

    @Override
    protected void setupPiles(){
        super.dealCards(52);
    }

    /**
     * 10 foundation passes + 100 column pairs + 40 foundation-to-column + 10 + 10 empty-column
     * passes + 4 foundation passes = 174.
     */
    @Override
    public int getPassCount() {
        return 174;
    }

    /**
     * The game is lost only when no column top can reach a foundation, no run card fits on another
     * column, no non-empty column (of two or more real cards) could move into an empty column, and
     * no foundation top can return to a column.
     */
    @Override
    public boolean isLost() {
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (layout.columnList.get(index).size() != 1) {
                if (this.findPileAccepting(layout.columnList.get(index).getTop()) != null) {
                    return false;
                }

                CardPile move = getMovableRun(layout.columnList.get(index));

                for (int toIndex = 0; toIndex < layout.columnList.size(); toIndex++) {
                    if (index == toIndex) {
                        continue;
                    }
                    Card destinationCard = layout.columnList.get(toIndex).getTop();
                    // An empty column counts as a move only if the source has at least two real
                    // cards; moving a lone card into it gains nothing.
                    if (destinationCard != null && destinationCard.isEmpty()) {
                        if (layout.columnList.get(index).size() > 2) {
                            return false;
                        }
                        continue;
                    }
                    for (int i1 = 0; i1 < move.size(); i1++) {
                        if (canStack(move.cardAt(i1), destinationCard)) {
                            return false;
                        }
                    }
                }
            }
        }

        // Any foundation with a real top card can go back to an empty column or onto a fitting
        // column top.
        for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++) {
            Card topCard = layout.rowList.get(rowIndex).getTop();
            if (topCard != null && !topCard.isEmpty()) {
                for (int colIndex = 0; colIndex < layout.columnList.size(); colIndex++) {
                    if (layout.columnList.get(colIndex).size() == 1) {
                        return false;
                    }
                    if (canStack(topCard, layout.columnList.get(colIndex).getTop())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once the foundations together hold more than 36, as
        // SolitaireHelper.countCards counts them.
        return SolitaireHelper.countCards(layout.rowList) > 36;
    }

    @Override
    public boolean isWon() {
        // Each foundation needs 14 entries, its placeholder plus 13 cards, so four full
        // foundations hold all 52 dealt cards.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until the deal finishes, each call deals one card; after that it refreshes the side bar,
     * audio, auto-restart, selection and end-of-game state in that order.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextRow();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            checkGameEnd();
        }
    }

    /**
     * A tap either selects cards or, if cards are held and fit, moves them onto the tapped pile.
     * Tapping the pile the held cards came from, or a pile they don't fit, selects afresh.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }

        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }
        if (layout.columnList.contains(ownerPile)) {
            if (heldCards.size() == 0) {
                pickUpCards(card);
            } else if (ownerPile.equals(findOwnerPile(heldCards.cardAt(0)))) {
                pickUpCards(card);
            } else if (canStack(heldCards.cardAt(0), ownerPile.getTop())) {
                moveCards(heldCards, ownerPile);
            } else {
                pickUpCards(card);
            }
        } else if (layout.rowList.contains(ownerPile)) {

            // On a foundation, held cards move only when their bottom card fits; otherwise the tap
            // tries to select the foundation's top.
            if (heldCards.size() > 0 && canStack(heldCards.cardAt(0), ownerPile.getTop())) {
                moveCards(heldCards, ownerPile);
            } else {
                pickUpCards(card);
            }
        }

    }

    /**
     * Double-tap handling, only for column cards and only when double-click is enabled. A top card
     * goes straight to the first foundation that accepts it, and otherwise the column's run is
     * selected.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile ownerPile = super.findOwnerPile(card);

        if (ownerPile == null) {
            return;
        }


        if (!layout.columnList.contains(ownerPile)) {
            return;
        }

        if (card.equals(ownerPile.getTop())) {
            CardPile cardPile = findPileAccepting(card);
            if (cardPile != null) {
                moveCards(new CardPile(card), cardPile);
            } else {
                releaseCards(card);
            }

        } else {
            releaseCards(card);
        }
    }

    /**
     * Calls refreshAll on the held cards, then empties the selection.
     */
    @Override
    public void refreshView() {
        if (heldCards.size() > 0) {
            heldCards.refreshAll();
            heldCards.clear();
        }
    }

    /**
     * Builds ten columns and four foundations, each seeded with its placeholder card.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int index = 0; index < 10; index++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(index));
        }

        for (int index = 0; index < 4; index++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(index));
        }
    }


}
