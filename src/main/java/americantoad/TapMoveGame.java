/*
 * Runs the input, deal and hint loop shared by several solitaire variants; a subclass answers the
 * rule questions and this class does the moving. layoutTable is called again and again. Before
 * restored is set it takes one deal step per call; afterwards it refreshes the side bar, lets
 * fillSpaces take one step and checks the end. Taps go through onCardReleased, which turns the
 * stock, moves the selected card or selects a new one. selectedCard stays dimmed until refreshView
 * clears it, and every move and every new selection calls refreshView first.
 */
package americantoad;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * The play that American Toad, Eagle Wing, Diplomat, Light and Shade and the games of LineGame
 * share. A tap on a playable card selects it, a tap then on a pile that takes it moves it there with
 * the cards on it; a press sends a card to a foundation (rowList) that takes it. A tap on the stock
 * (gridCells), in the games that have one, turns its top card onto the waste (cellList), or the
 * waste back onto the stock while a redeal remains (recycleCount). Hints try getPassCount() passes,
 * each pairing a source card with a target pile. Each game supplies its rules, its passes, its deal
 * and its piles.
 */
public abstract class TapMoveGame extends SolitaireBase implements GameListener2 {
    private Card selectedCard = null;

    protected TapMoveGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /** Whether a tap may select the card to move it. */
    protected abstract boolean isPlayable(Card card);

    /** Whether the rules let the card (with the cards on it) go onto the target pile. */
    protected abstract boolean canMoveTo(Card card, CardPile target);

    /** Whether an allowed move changes the position, so that hints offer it; by default every one. */
    protected boolean isUsefulMove(Card card, CardPile target) {
        return canMoveTo(card, target);
    }

    /** The source card of hint pass p. */
    protected abstract Card sourceOf(int p);

    /** The target pile of hint pass p. */
    protected abstract CardPile targetOf(int p);

    /** Deals the card or cards of deal step hintIndex (counted from 1) and sets restored at the last step. */
    protected abstract void dealCard();

    /** One step of the game's own moves once dealt (spaces filled from a reserve...); none by default. */
    protected void fillSpaces() {}

    /** Whether some hint pass gives a useful move. */
    protected boolean hasUsefulMove() {
        for (int p = 0; p < getPassCount(); p++) {
            // Unlike onMoveMade, this scans every pass from 0; AmericanToadGame's isLost relies on
            // it to judge the whole position.
            if (isUsefulMove(sourceOf(p), targetOf(p))) return true;
        }
        return false;
    }

    // The stock's cards lie on an empty slot card in some games, so its top is then that slot.
    private boolean stockHasCard() {
        Card top = layout.gridCells.getTop();
        return top != null && !top.isEmpty();
    }

    /** Whether a tap on the stock turns a card or the waste. */
    protected boolean canTurnStock() {
        // && binds before ||, so the stock turns when it has a card, or when a redeal remains and
        // the waste has cards to send back.
        return stockHasCard() || recycleCount > 0 && layout.cellList.size() > 0;
    }

    private CardPile findFoundation(Card card) {
        for (CardPile pile : layout.rowList) {
            // The first foundation that canMoveTo accepts wins, so when several take the card the
            // lowest index is used.
            if (canMoveTo(card, pile)) return pile;
        }
        return null;
    }

    private void moveCards(Card card, CardPile target) {
        CardPile source = findOwnerPile(card);
        if (source == null || target == null) return;
        // cards holds the card and everything above it, so a tap on a lower card carries its whole
        // stack. completeTurn runs before either pile changes.
        CardPile cards = source.copyFrom(source.indexOfCard(card));
        completeTurn();
        source.removeAll(cards);
        target.addAll(cards);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    // Turns one stock card onto the waste, or the waste back onto the stock while a redeal remains.
    private void turnStock() {
        if (!canTurnStock()) return;
        completeTurn();
        if (stockHasCard()) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
        } else {
            // Walking from the waste top down to index 0 stacks the waste in reverse, so the card
            // turned first comes back on top. Example: waste a, b, c with c on top becomes stock
            // c, b, a with a on top.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addFaceDown(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            // Lowered only here, so once the last redeal is used and the stock runs out,
            // canTurnStock stays false.
            recycleCount--;
        }
        refreshView();
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    private void selectCard(Card card) {
        refreshView();
        // refreshView has already dropped the old selection, so a tap on an unplayable card just
        // clears it.
        if (!isPlayable(card)) return;
        selectedCard = card;
        CardHelper.dimCard(card);
    }

    private void dealStep() {
        if (isAnimating()) return;
        // hintIndex counts deal steps during the deal, so dealCard sees 1 on the first call.
        hintIndex++;
        dealCard();
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // Starting at passIndex + 1 and storing each pass tried lets repeated hint requests walk
        // on to the next move instead of showing the same one again.
        for (int p = passIndex + 1; p < passLimit; p++) {
            passIndex = p;
            Card card = sourceOf(p);
            CardPile target = targetOf(p);
            if (isUsefulMove(card, target)) {
                alignCardTo(card, target.getTop());
                return;
            }
            p = adjustPassIndex(p);
        }
        // When no move is found, the stock top pulses if it still has a card or a redeal remains.
        if (stockHasCard() || recycleCount > 0) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // fillSpaces takes at most one step here, so filling several spaces spreads over
            // several layout calls.
            fillSpaces();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        // The stock is checked first, so a tap there always turns it and never selects a card or
        // completes a move.
        if (layout.gridCells.equals(pile)) {
            turnStock();
        } else if (selectedCard != null && canMoveTo(selectedCard, pile)) {
            moveCards(selectedCard, pile);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        // canMoveTo decides here, so a press moves only what the game's rules let onto a
        // foundation.
        CardPile target = findFoundation(card);
        if (target != null) moveCards(card, target);
    }

    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }
}
