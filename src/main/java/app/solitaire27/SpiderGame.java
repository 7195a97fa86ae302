package app.solitaire27;

import app.cards.Rank;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;
import ui.GameListener2;

/**
 * Collect-the-deck game of 20 slots dealt by index, for the PileLayoutView screen: a pyramid of
 * 1, 2, 3 and 4 cards (0-9, each row over the one above it) and two groups of five on its sides
 * (10-14 and 15-19), whose middle card (10, 15) lies under the four around it. Same rules as the
 * sibling 22-slot game of solitaire24: a slot card moves to the waste (tileList) when it is open,
 * face up and one rank away from the waste top, with wraparound between King and Ace. The stock
 * (gridCells) can always be turned onto the waste. Won when all slots are empty.
 */
public abstract class SpiderGame extends SolitaireBase implements GameListener2 {

    /**
     * For each slot, the later slots that PileLayoutView draws over it (stateArray z-order follows
     * the index). A slot is open once all of them are empty; slots with blockers are dealt face
     * down and turned by flipCard when they open.
     */
    private static final int[][] BLOCKERS = {
            {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {8, 9},
            {}, {}, {}, {},
            {11, 12, 13, 14}, {}, {}, {}, {},
            {16, 17, 18, 19}, {}, {}, {}, {}
    };

    /**
     * A card must sit in a slot, face up and open, and be one rank from the waste top.
     */
    private boolean isPlayable(Card candidate) {
        if (candidate == null || candidate.isEmpty()) return false;
        int index = indexOfSpecial(candidate);
        if (index == -1) return false;
        if (candidate.isFaceDown()) return false;
        if (!isSlotOpen(index)) return false;

        Card top = layout.tileList.getTop();
        if (top == null) {
            return false;
        } else if (CardHelper.hasRank(top, Rank.RANK_K)) {
            return CardHelper.hasRank(candidate, Rank.RANK_A) ||
                    CardHelper.hasRank(candidate, Rank.RANK_Q);
        } else if (CardHelper.hasRank(top, Rank.RANK_A)) {
            return CardHelper.hasRank(candidate, Rank.RANK_2) ||
                    CardHelper.hasRank(candidate, Rank.RANK_K);
        } else {
            return (candidate.getRankValue() - top.getRankValue() == 1) ||
                    (candidate.getRankValue() - top.getRankValue() == -1);
        }
    }

    /**
     * The blocking table of this layout; a game for another layout of slots returns its own, and
     * its length is the number of slots.
     */
    protected int[][] blockers() {
        return BLOCKERS;
    }

    private boolean isSlotOpen(int index) {
        for (int blocker : blockers()[index]) {
            if (layout.stateArray[blocker] != null) return false;
        }
        return true;
    }

    /**
     * Moves a slot or stock card onto the waste.
     */
    private void moveToWaste(Card card) {
        if (card == null) return;
        completeTurn();
        if (layout.gridCells.containsCard(card)) {
            layout.gridCells.removeCard(card);
        } else {
            int index = indexOfSpecial(card);
            if (index != -1) layout.stateArray[index] = null;
        }
        card.turnFaceUp();
        layout.tileList.addCard(card);
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Turns at most one face-down slot card per call, the first in slot order that has opened.
     */
    private void flipCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].isFaceDown() && isSlotOpen(i)) {
                CardHelper.flipCard(layout.stateArray[i]);
                break;
            }
        }
    }

    /**
     * One deal step per call: step 1 fills the stock, step 2 puts one card on the waste, the next
     * steps fill the slots in order from the rest of the deck (slots 0-19 here).
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        int stockSize = board2.size() - 1 - layout.stateArray.length;
        if (++hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.subPile(0, stockSize));
        } else if (hintIndex == 2) {
            layout.tileList.addCard(board2.cardAt(stockSize));
        } else {
            int slot = hintIndex - 3;
            layout.stateArray[slot] = board2.cardAt(stockSize + 1 + slot);
            if (blockers()[slot].length > 0) {
                CardHelper.turnFaceDown(layout.stateArray[slot]);
            }
            if (slot == layout.stateArray.length - 1) {
                // The last slot is filled, so layoutTable stops dealing from here on.
                restored = true;
            }
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            if (layout.stateArray[i] != null && isPlayable(layout.stateArray[i])) {
                alignCardTo(layout.stateArray[i], layout.tileList.getTop());
                passEnded = true;
                break;
            }
            i = adjustPassIndex(i);
        }
        // No playable slot, so the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return layout.stateArray.length;
    }

    @Override
    public boolean isLost() {
        // A stock turn is always available while the stock holds cards.
        if (layout.gridCells.size() > 0) return false;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (isPlayable(layout.stateArray[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return layout.tileList.size() > 45;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            flipCard();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {}

    @Override
    public void onCardReleased(Card candidate) {
        if (isAnimating()) {
            return;
        }
        CardPile pile = findOwnerPile(candidate);
        // A tap on the stock turns its top card onto the waste whatever its rank.
        if (layout.gridCells.equals(pile)) {
            moveToWaste(layout.gridCells.getTop());
        } else if (isPlayable(candidate)) {
            moveToWaste(candidate);
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Indices are shared by blockers(), dealNextCard and the screen's layout (here 0-19, for
        // PileLayoutView.layoutCardColumns).
        layout.stateArray = new Card[blockers().length];
    }

    public SpiderGame(ActionCounter counter, CardSpacing spacing, GameCallback listener) {
        super(counter, spacing, listener);
    }
}
