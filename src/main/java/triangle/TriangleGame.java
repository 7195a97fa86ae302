/*
 * Runs the Triangle rules on SolitaireBase. layoutTable deals one step per call until restored is
 * set, and after that it checks the game each time it runs. Taps come in through onCardReleased:
 * it sends stock taps to recycleWaste, removes a king at once, and pairs a free card with the one
 * held in selected. removeCards and recycleWaste both call completeTurn before they change any
 * pile. freeCard numbers the 28 triangle slots and the waste top 0 to 28, and onMoveMade and
 * isLost both search that range.
 */
package triangle;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Triangle: 28 cards face up in an upside-down pyramid (stateArray), rows of 7, 6, 5, 4, 3, 2 and
 * 1 card, each row overlapping the one above. A card is free once no card of the next row covers
 * it; the single card at the bottom is free from the start. Two free cards whose ranks add up to
 * 13 go to the discard pile (tileList), a king goes alone. The other 24 cards form the stock
 * (gridCells), turned one at a time onto the waste (cellList), whose top card is free; the waste
 * may be turned back twice. The game is won when the triangle is cleared.
 */
public abstract class TriangleGame extends SolitaireBase implements GameListener2 {
    /** First slot of each row, and the end of the last one. */
    private static final int[] ROW_START = {0, 7, 13, 18, 22, 25, 27, 28};

    /**
     * The first card of a pair, dimmed while it is held. refreshView undims it and sets it back to
     * null.
     */
    private Card selected = null;

    public TriangleGame(ActionCounter counter, CardSpacing pileSpacing, GameCallback callback) {
        super(counter, pileSpacing, callback);
    }

    private int slotOf(Card card) {
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) return i;
        }
        // Returns -1 when the card is not in the triangle, as for the waste top.
        return -1;
    }

    // Slot k of row r lies under slots k - 1 and k of row r + 1, where they exist.
    private boolean isUncovered(int slot) {
        // Row r is the last row whose start is at most slot. For example slot 9 gives r = 1 and k
        // = 2, so slots 14 and 15 of row 2 are checked.
        int r = 0;
        while (slot >= ROW_START[r + 1]) r++;
        // Row 6 is slot 27 alone, with nothing below it.
        if (r == 6) return true;
        int k = slot - ROW_START[r];
        int below = ROW_START[r + 1];
        int belowSize = ROW_START[r + 2] - below;
        if (k > 0 && layout.stateArray[below + k - 1] != null) return false;
        return !(k < belowSize && layout.stateArray[below + k] != null);
    }

    private boolean isFree(Card card) {
        if (card == null || card.isFaceDown()) return false;
        if (layout.cellList.size() > 0 && card.equals(layout.cellList.getTop())) return true;
        int slot = slotOf(card);
        // Any other card, such as a stock card, is free only while it sits in an uncovered
        // triangle slot.
        return slot != -1 && isUncovered(slot);
    }

    private boolean sumsToThirteen(Card a, Card b) {
        return a.getRankValue() + b.getRankValue() == 13;
    }

    private void discard(Card card) {
        // The card must be the waste's or in the triangle. The waste is checked first.
        if (layout.cellList.containsCard(card)) {
            layout.cellList.removeCard(card);
        } else {
            layout.stateArray[slotOf(card)] = null;
        }
        layout.tileList.addCard(card);
    }

    private void removeCards(Card a, Card b) {
        completeTurn();
        discard(a);
        if (b != null) discard(b);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    // Turns one stock card onto the waste, or the waste back onto the stock while turns remain.
    private void recycleWaste() {
        // Size 1 is the stock's slot card alone, so more than 1 means a card is left to turn.
        if (layout.gridCells.size() > 1) {
            completeTurn();
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
        } else {
            // With no redeals left or an empty waste nothing happens, and completeTurn is not
            // called.
            if (recycleCount == 0 || layout.cellList.size() == 0) return;
            completeTurn();
            // Walking from the waste's last index down to 0 puts cardAt(0) onto gridCells last, at
            // the end that removeLast takes from.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addFaceDown(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            recycleCount--;
        }
        refreshView();
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    // Free cards are the uncovered triangle cards and the waste top; slot 28 stands for the waste.
    private Card freeCard(int i) {
        // Slot 28 reads the waste top. isFree returns false for the null of an emptied triangle
        // slot.
        Card card = i < 28 ? layout.stateArray[i] : layout.cellList.getTop();
        return isFree(card) ? card : null;
    }

    private void dealStep() {
        if (isAnimating()) return;
        hintIndex++;
        // Step 1 fills the stock, steps 2 to 29 the triangle slots in order.
        if (hintIndex == 1) {
            // 24 of the 52 cards go to the stock face down, leaving 28 for the triangle.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        } else {
            // Step 2 fills slot 0 and step 29 fills slot 27. dealTriangleCard decides which face
            // shows.
            layout.stateArray[hintIndex - 2] = dealTriangleCard(board2.dealNext());
            if (hintIndex == 29) restored = true;
        }
        playPutSound();
    }

    // Turns up one uncovered face-down card per call; in this game every card is dealt face up.
    private void revealFreeCard() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.stateArray.length; i++) {
            Card card = layout.stateArray[i];
            if (card != null && card.isFaceDown() && isUncovered(i)) {
                CardHelper.flipCard(card);
                return;
            }
        }
    }

    /** The triangle's cards lie face up. */
    protected Card dealTriangleCard(Card card) {
        card.turnFaceUp();
        return card;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        // Two redeals: recycleWaste lowers this once each time it turns the waste back onto the
        // stock.
        recycleCount = 2;
    }

    @Override
    public int getPassCount() {
        // 29 free cards on their own (kings), then every pair of them.
        return 29 + 29 * 29;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // The search resumes after passIndex, so each call finds the next hint instead of the
        // first one again.
        for (int p = passIndex + 1; p < passLimit; p++) {
            passIndex = p;
            if (p < 29) {
                Card card = freeCard(p);
                if (card != null && CardHelper.hasRank(card, Rank.RANK_K)) {
                    alignCardTo(card, layout.tileList.getTop());
                    return;
                }
            } else {
                // For p = 29 + 29 * 3 + 5 = 121, a = 3 and b = 5. The test a < b skips each pair's
                // mirror and a card paired with itself.
                int a = (p - 29) / 29;
                int b = (p - 29) % 29;
                Card first = freeCard(a);
                Card second = freeCard(b);
                if (a < b && first != null && second != null && sumsToThirteen(first, second)) {
                    alignCardTo(first, layout.tileList.getTop());
                    alignCardTo(second, layout.tileList.getTop());
                    return;
                }
            }
            p = adjustPassIndex(p);
        }
        // When no removal is found, the stock top pulses while a card is left to turn or a redeal
        // remains.
        if (layout.gridCells.size() > 1 || recycleCount > 0) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    public boolean isLost() {
        if (isAnimating()) return false;
        // The game is not lost while the stock can still be turned or the waste redealt.
        if (layout.gridCells.size() > 1) return false;
        if (layout.cellList.size() > 0 && recycleCount > 0) return false;
        for (int a = 0; a < 29; a++) {
            Card first = freeCard(a);
            if (first == null) continue;
            if (CardHelper.hasRank(first, Rank.RANK_K)) return false;
            for (int b = a + 1; b < 29; b++) {
                Card second = freeCard(b);
                if (second != null && sumsToThirteen(first, second)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // tileList counts its slot card, so this holds once 30 cards are discarded.
        return layout.tileList.size() > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        for (Card card : layout.stateArray) {
            if (card != null) return false;
        }
        return true;
    }

    @Override
    public void layoutTable() {
        // Until restored, each call runs one deal step. After that it refreshes the bar, checks
        // for a restart, reveals at most one card and calls checkGameEnd.
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            revealFreeCard();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        // A tap on any stock card turns a card or redeals.
        if (layout.gridCells.containsCard(card)) {
            recycleWaste();
        } else if (isFree(card)) {
            if (CardHelper.hasRank(card, Rank.RANK_K)) {
                removeCards(card, null);
            } else if (selected != null && !selected.equals(card) && sumsToThirteen(selected, card)) {
                removeCards(selected, card);
            } else {
                // refreshView undims any earlier selection before the new one is dimmed.
                refreshView();
                selected = card;
                CardHelper.dimCard(selected);
            }
        }
    }

    @Override
    public void refreshView() {
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Only the stock and the discard pile get a slot card here.
        layout.stateArray = new Card[28];
        addEmptySlot(layout.gridCells);
        addEmptySlot(layout.tileList);
    }
}
