/*
 * Runs a one-row card game in which a card merges onto a card one to three places before it when
 * the two share rank or suit; isWon reports a win when a single card remains. setupPiles passes 36
 * to dealCards, and layoutTable then adds cards to chipList one per call through addPieceStep
 * until the 36th sets restored; after that each call runs the end-of-board checks. Taps go through
 * onCardReleased, which selects a card and merges it when isMergeable allows, and mergeInto moves
 * the covered card to tileList. onMoveMade, isLost and getPassCount share this neighbour rule of
 * up to three places back.
 */
package game.board;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;

public abstract class BoardGame extends SolitaireBase {
    /**
     * The card the player has picked and dimmed, or null when nothing is picked; refreshView
     * undims it and clears it.
     */
    private Card selected = null;

    public BoardGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        // The tile list starts with an empty slot, and mergeInto later adds each covered card to
        // it.
        addEmptySlot(this.layout.tileList);
    }

    @Override
    protected void setupPiles() {
        dealCards(36);
    }

    // Two cards merge when they share rank or suit and the first lies one to three places after the second.
    private boolean isMergeable(Card card, Card card2) {
        // A null or empty first card, or a pair with neither rank nor suit in common, is rejected
        // before any index lookup.
        if (card == null || card2 == null || card.isEmpty() || (!CardHelper.hasSameRank(card, card2) && !CardHelper.hasSameSuit(card, card2))) {
            return false;
        }
        if (!this.layout.chipList.containsCard(card) || !this.layout.chipList.containsCard(card2)) {
            return false;
        }
        // Difference of positions in chipList: card at index 7 and card2 at index 4 give 3, which
        // is accepted, while 4 or any negative difference is rejected, so the order of the
        // arguments matters.
        int indexOfCard = this.layout.chipList.indexOfCard(card) - this.layout.chipList.indexOfCard(card2);
        if (indexOfCard == 1 || indexOfCard == 2 || indexOfCard == 3) {
            return true;
        }
        return false;
    }

    private void mergeInto(Card card, Card card2) {
        if (card != null && card2 != null) {
            // completeTurn runs before the pile is changed.
            completeTurn();
            // The covered card's position is read before it is removed, because after removal it
            // has no index in chipList; the moving card then takes that position.
            int indexOfCard = this.layout.chipList.indexOfCard(card2);
            this.layout.chipList.removeCard(card2);
            this.layout.chipList.moveTo(card, indexOfCard);
            // The covered card is kept in tileList rather than dropped.
            this.layout.tileList.addCard(card2);
            playMoveSound();
            GameHub.playSlideSound();
        }
    }

    private void select(Card card) {
        // Any earlier selection is undimmed and cleared first, so at most one card is dimmed.
        refreshView();
        this.selected = card;
        CardHelper.dimCard(card);
    }

    private void addPieceStep() {
        // While an animation runs nothing is dealt and the counter does not move.
        if (!isAnimating()) {
            // hintIndex serves here as a deal counter: each call advances it by one and deals one
            // card, and step 36 deals the last card and sets restored, which makes layoutTable
            // stop dealing. A step outside 1 to 36 deals nothing, yet the put sound still plays.
            int step = this.hintIndex + 1;
            this.hintIndex = step;
            switch (step) {
                case 1:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 2:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 3:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 4:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 5:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 6:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 7:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 8:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 9:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 10:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 11:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 12:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 13:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 14:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 15:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 16:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 17:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 18:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 19:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 20:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 21:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 22:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 23:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 24:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 25:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 26:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 27:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 28:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 29:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 30:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 31:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 32:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 33:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 34:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 35:
                    this.layout.chipList.addCard(board2.dealNext());
                    break;
                case 36:
                    this.layout.chipList.addCard(board2.dealNext());
                    this.restored = true;
                    break;
            }
            playPutSound();
        }
    }

    @Override
    protected void layoutTable() {
        // Until the 36th card is dealt each call adds one card; afterwards it signals the board is
        // ready, pauses audio and checks for auto restart and game end.
        if (!this.restored) {
            addPieceStep();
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
        // Releases during an animation and on cards outside chipList are ignored.
        if (!isAnimating()) {
            if (this.layout.chipList.containsCard(card)) {
                Card card2 = this.selected;
                if (card2 == null) {
                    select(card);
                } else if (card.equals(card2)) {
                    refreshView();
                } else if (isMergeable(this.selected, card)) {
                    // The selected card is the one that moves, so it must lie one to three places
                    // after the released card.
                    mergeInto(this.selected, card);
                } else {
                    // A card that cannot take the selected card becomes the new selection.
                    select(card);
                }
            }
        }
    }

    // Continues the hint search from the last pass and shows the next mergeable pair.
    @Override
    public void onMoveMade() {
        Card cardAt;
        Card cardAt2;
        if (!isAnimating()) {
            initPasses();
            // The search resumes after passIndex. Pass i takes the card i/3 places from the end
            // and compares it with the card 1, 2 or 3 places before it, as chosen by i%3: with 10
            // cards, i=4 gives nCards 8 and i2 6. A negative i2 means that neighbour would lie
            // before the start of the pile.
            for (int i = this.passIndex + 1; i < this.passLimit; i++) {
                this.passIndex = i;
                int nCards = (this.layout.chipList.size() - (i / 3)) - 1;
                int i2 = nCards - ((i % 3) + 1);
                if (i2 > -1 && (cardAt = this.layout.chipList.cardAt(nCards)) != null && (cardAt2 = this.layout.chipList.cardAt(i2)) != null && isMergeable(cardAt, cardAt2)) {
                    // The first mergeable pair is shown, and passIndex keeps this pass so the next
                    // call continues after it.
                    alignCardTo(cardAt, cardAt2);
                    return;
                }
                // The loop index is replaced by adjustPassIndex's result before the next
                // increment.
                i = adjustPassIndex(i);
            }
        }
    }

    @Override
    public void refreshView() {
        Card card = this.selected;
        if (card != null) {
            CardHelper.undimCard(card);
            this.selected = null;
        }
    }

    @Override
    public int getPassCount() {
        // Three passes per card, one for each neighbour distance from 1 to 3, matching the pass
        // arithmetic in onMoveMade; 10 cards give 30 passes.
        return this.layout.chipList.size() * 3;
    }

    @Override
    public boolean canRestart() {
        // Restarting is allowed only while fewer than five cards remain in the pile.
        return this.layout.chipList.size() < 5;
    }

    @Override
    public boolean isWon() {
        // A win needs exactly one card left and no running animation.
        if (isAnimating() || this.layout.chipList.size() != 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isLost() {
        // Scans from the last card down and checks its neighbours 3, 2 and 1 places back; any
        // mergeable pair means a move remains. An empty pile or a single card has no pair to
        // check, so either returns true.
        for (int size = this.layout.chipList.size() - 1; size > -1; size--) {
            Card cardAt = this.layout.chipList.cardAt(size);
            if (size > 2 && isMergeable(cardAt, this.layout.chipList.cardAt(size - 3))) {
                return false;
            }
            if (size > 1 && isMergeable(cardAt, this.layout.chipList.cardAt(size - 2))) {
                return false;
            }
            if (size > 0 && isMergeable(cardAt, this.layout.chipList.cardAt(size - 1))) {
                return false;
            }
        }
        return true;
    }
}
