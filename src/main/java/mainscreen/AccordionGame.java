/*
 * Plays accordion by tap. onCardReleased first selects and dims a card, then merges it onto a
 * tapped card when isMergeable allows, and mergeInto makes the move. layoutTable deals one card
 * per call until restored is set, then runs the end-of-deal checks. onMoveMade searches the line
 * from the right for a merge, and isLost runs the same test over every card.
 */
package mainscreen;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;

/**
 * Accordion with the whole deck: the 52 cards lie in one line (chipList). A card goes onto the card
 * next to it on the left, or onto the third card to its left, when the two share suit or rank; it
 * takes that card's place and the card it covers leaves the line (tileList). The game is won when
 * one pile is left.
 */
public abstract class AccordionGame extends SolitaireBase {
    /**
     * The card tapped first and dimmed, or null when nothing is selected; refreshView clears it.
     */
    private Card selected = null;

    public AccordionGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        // Only the pile of removed cards gets a slot card, so the line holds just the dealt cards
        // and its size is the number of piles left.
        addEmptySlot(this.layout.tileList);
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    // card may go onto card2 when card2 lies one or three places to its left and they share rank or suit.
    private boolean isMergeable(Card card, Card card2) {
        if (card == null || card2 == null || card.isEmpty() || (!CardHelper.hasSameRank(card, card2) && !CardHelper.hasSameSuit(card, card2))) {
            return false;
        }
        if (!this.layout.chipList.containsCard(card) || !this.layout.chipList.containsCard(card2)) {
            return false;
        }
        // distance is the selected card's index minus the other card's index, so a positive 1 or 3
        // means the target lies to the left; e.g. the card at index 5 may go onto index 4 or 2.
        int distance = this.layout.chipList.indexOfCard(card) - this.layout.chipList.indexOfCard(card2);
        return distance == 1 || distance == 3;
    }

    private void mergeInto(Card card, Card card2) {
        if (card != null && card2 != null) {
            completeTurn();
            // The index is read before card2 is removed, so card lands in card2's place.
            int indexOfCard = this.layout.chipList.indexOfCard(card2);
            this.layout.chipList.removeCard(card2);
            // Example: card at 5, card2 at 2. Removing card2 shifts card to 4, then moveTo puts it
            // at 2, and the cards that were at 3 and 4 stay where they were.
            this.layout.chipList.moveTo(card, indexOfCard);
            this.layout.tileList.addCard(card2);
            playMoveSound();
            GameHub.playSlideSound();
        }
    }

    private void select(Card card) {
        refreshView();
        this.selected = card;
        CardHelper.dimCard(card);
    }

    private void dealStep() {
        if (!isAnimating()) {
            // One card per step; the 52nd ends the deal.
            this.hintIndex++;
            this.layout.chipList.addCard(board2.dealNext());
            if (this.hintIndex == 52) {
                this.restored = true;
            }
            playPutSound();
        }
    }

    @Override
    protected void layoutTable() {
        if (!this.restored) {
            dealStep();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        if (!isAnimating() && this.layout.chipList.containsCard(card)) {
            // A second tap on a card that cannot take the selection makes that card the new
            // selection.
            if (this.selected == null) {
                select(card);
            } else if (card.equals(this.selected)) {
                refreshView();
            } else if (isMergeable(this.selected, card)) {
                mergeInto(this.selected, card);
            } else {
                select(card);
            }
        }
    }

    // Two passes per card, counted back from the last one: first the neighbour, then the third card to the left.
    @Override
    public void onMoveMade() {
        if (!isAnimating()) {
            initPasses();
            for (int i = this.passIndex + 1; i < this.passLimit; i++) {
                this.passIndex = i;
                // i / 2 counts cards back from the right end and i % 2 picks the gap: with 10
                // cards, i = 0 tests 9 onto 8, i = 1 tests 9 onto 6 and i = 2 tests 8 onto 7.
                int n = this.layout.chipList.size() - 1 - i / 2;
                int m = n - (i % 2 == 0 ? 1 : 3);
                // A negative m means the third card to the left would fall off the start of the
                // line, so that pass is skipped.
                if (m > -1 && isMergeable(this.layout.chipList.cardAt(n), this.layout.chipList.cardAt(m))) {
                    // The search stops at the first merge found and leaves passIndex at this pass.
                    alignCardTo(this.layout.chipList.cardAt(n), this.layout.chipList.cardAt(m));
                    return;
                }
                i = adjustPassIndex(i);
            }
        }
    }

    @Override
    public void refreshView() {
        if (this.selected != null) {
            CardHelper.undimCard(this.selected);
            this.selected = null;
        }
    }

    @Override
    public int getPassCount() {
        // Two passes per card, one for each distance.
        return this.layout.chipList.size() * 2;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once fewer than five piles are left.
        return this.layout.chipList.size() < 5;
    }

    @Override
    public boolean isWon() {
        return !isAnimating() && this.layout.chipList.size() == 1;
    }

    @Override
    public boolean isLost() {
        // Any card with a merge one or three places to its left keeps the game going; the i > 2
        // check keeps index i - 3 from going below 0.
        for (int i = this.layout.chipList.size() - 1; i > 0; i--) {
            Card card = this.layout.chipList.cardAt(i);
            if (isMergeable(card, this.layout.chipList.cardAt(i - 1))) return false;
            if (i > 2 && isMergeable(card, this.layout.chipList.cardAt(i - 3))) return false;
        }
        return true;
    }
}
