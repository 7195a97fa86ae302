/*
 * Runs a card game in which each call to layoutTable deals one step into a face-down stock
 * (gridCells), a discard pile (tileList) and 22 overlapping slots (stateArray), and then plays
 * once dealing is done. After the deal, releasing a slot card moves it to the discard pile if its
 * rank is one above or below the top card there, with King and Ace wrapping around. Releasing the
 * stock moves the stock's top card instead. isSlotOpen holds the overlap rule used by both the
 * play check and the flip step, and a slot is set to null once its card leaves. The game is won
 * when every slot is null, and lost when the stock is empty and no slot card can be played.
 */
package solitaire24;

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

public abstract class GameLogic extends SolitaireBase implements GameListener2 {

    /**
     * Accepts a card only if it sits in one of the 22 slots, is face up and uncovered, and fits
     * the top of tileList. Stock cards never pass here, because the slot search leaves index at -1
     * for them.
     */
    private boolean isPlayable(Card candidate) {
        if (candidate == null) return false;
        if (candidate.isEmpty()) return false;
        int index = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].equals(candidate)) {
                index = i;
                break;
            }
        }
        if (index == -1) return false;
        if (candidate.isFaceDown()) return false;
        if (!isSlotOpen(candidate)) return false;

        // An empty discard pile allows no play. King and Ace wrap: on a King an Ace or a Queen
        // fits, and on an Ace a 2 or a King fits. Otherwise the rank values must differ by exactly
        // one, so on a 7 only a 6 or an 8 is accepted.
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

    // A slot is open when the slots that overlap it are empty.
    private boolean isSlotOpen(Card candidate) {
        // Maps each covered slot to the slots lying over it; for example, slot 12 opens only once
        // slots 17 and 18 are both null. Slots 2, 3, 4, 7, 8 and 17 to 21 have no entry and count
        // as open at all times, and so does a card not found in the array, since index stays -1.
        int index = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].equals(candidate)) {
                index = i;
                break;
            }
        }
        if (index == 0) return (layout.stateArray[7] == null && layout.stateArray[9] == null);
        if (index == 1) return (layout.stateArray[7] == null && layout.stateArray[9] == null);
        if (index == 5) return (layout.stateArray[8] == null && layout.stateArray[10] == null);
        if (index == 6) return (layout.stateArray[8] == null && layout.stateArray[10] == null);
        if (index == 9) return (layout.stateArray[11] == null);
        if (index == 10) return (layout.stateArray[16] == null);
        if (index == 11) return (layout.stateArray[17] == null);
        if (index == 12) return (layout.stateArray[17] == null && layout.stateArray[18] == null);
        if (index == 13) return (layout.stateArray[18] == null && layout.stateArray[19] == null);
        if (index == 14) return (layout.stateArray[19] == null && layout.stateArray[20] == null);
        if (index == 15) return (layout.stateArray[20] == null && layout.stateArray[21] == null);
        if (index == 16) return (layout.stateArray[21] == null);
        return true;
    }

    /**
     * Moves a played card to the discard pile from wherever it is. If the stock holds it, the card
     * is taken out of gridCells; otherwise its slot is set to null, so isWon, isSlotOpen and the
     * renderer see the slot as empty.
     */
    private void removeCard(Card card) {
        if (card == null) return;
        completeTurn();
        if (layout.gridCells.containsCard(card)) {
            layout.gridCells.removeCard(card);
        } else {
            for (int i = 0; i < layout.stateArray.length; i++) {
                if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
                    layout.stateArray[i] = null;
                    break;
                }
            }
        }
        // Stock cards are dealt face down, so the card is turned up before it becomes the top card
        // that isPlayable compares against.
        card.turnFaceUp();
        layout.tileList.addCard(card);
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Turns over at most one card per call: the first face-down slot, in index order, whose
     * covering slots are all null. layoutTable calls this after each settled layout, so when
     * several cards are uncovered at once they flip over on successive calls.
     */
    private void flipCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].isFaceDown() &&
                    isSlotOpen(layout.stateArray[i])) {
                CardHelper.flipCard(layout.stateArray[i]);
                break;
            }
        }
    }

    // Deals one step of the initial layout per call.
    private void dealNextCard() {
        // Returns early while a card is still moving, so each deal step waits for the previous
        // one; hintIndex counts the steps taken so far.
        if (isAnimating()) {
            return;
        }
        // Step 1 puts the part of board2 before index 29 face down into the stock, and step 2
        // starts the discard pile with card 29. Steps 3 to 24 fill slots 0 to 21 with cards 30 to
        // 51, so slot n gets card n + 30. Slots 0, 1, 5, 6 and 9 to 16, which isSlotOpen treats as
        // covered, are turned face down; the others stay face up.
        if (++hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.subPile(0, 29));
        } else if (hintIndex == 2) {
            layout.tileList.addCard(board2.cardAt(29));
        } else if (hintIndex == 3) {
            layout.stateArray[0] = board2.cardAt(30);
            CardHelper.turnFaceDown(layout.stateArray[0]);
        } else if (hintIndex == 4) {
            layout.stateArray[1] = board2.cardAt(31);
            CardHelper.turnFaceDown(layout.stateArray[1]);
        } else if (hintIndex == 5) {
            layout.stateArray[2] = board2.cardAt(32);
        } else if (hintIndex == 6) {
            layout.stateArray[3] = board2.cardAt(33);
        } else if (hintIndex == 7) {
            layout.stateArray[4] = board2.cardAt(34);
        } else if (hintIndex == 8) {
            layout.stateArray[5] = board2.cardAt(35);
            CardHelper.turnFaceDown(layout.stateArray[5]);
        } else if (hintIndex == 9) {
            layout.stateArray[6] = board2.cardAt(36);
            CardHelper.turnFaceDown(layout.stateArray[6]);
        } else if (hintIndex == 10) {
            layout.stateArray[7] = board2.cardAt(37);
        } else if (hintIndex == 11) {
            layout.stateArray[8] = board2.cardAt(38);
        } else if (hintIndex == 12) {
            layout.stateArray[9] = board2.cardAt(39);
            CardHelper.turnFaceDown(layout.stateArray[9]);
        } else if (hintIndex == 13) {
            layout.stateArray[10] = board2.cardAt(40);
            CardHelper.turnFaceDown(layout.stateArray[10]);
        } else if (hintIndex == 14) {
            layout.stateArray[11] = board2.cardAt(41);
            CardHelper.turnFaceDown(layout.stateArray[11]);
        } else if (hintIndex == 15) {
            layout.stateArray[12] = board2.cardAt(42);
            CardHelper.turnFaceDown(layout.stateArray[12]);
        } else if (hintIndex == 16) {
            layout.stateArray[13] = board2.cardAt(43);
            CardHelper.turnFaceDown(layout.stateArray[13]);
        } else if (hintIndex == 17) {
            layout.stateArray[14] = board2.cardAt(44);
            CardHelper.turnFaceDown(layout.stateArray[14]);
        } else if (hintIndex == 18) {
            layout.stateArray[15] = board2.cardAt(45);
            CardHelper.turnFaceDown(layout.stateArray[15]);
        } else if (hintIndex == 19) {
            layout.stateArray[16] = board2.cardAt(46);
            CardHelper.turnFaceDown(layout.stateArray[16]);
        } else if (hintIndex == 20) {
            layout.stateArray[17] = board2.cardAt(47);
        } else if (hintIndex == 21) {
            layout.stateArray[18] = board2.cardAt(48);
        } else if (hintIndex == 22) {
            layout.stateArray[19] = board2.cardAt(49);
        } else if (hintIndex == 23) {
            layout.stateArray[20] = board2.cardAt(50);
        } else if (hintIndex == 24) {
            layout.stateArray[21] = board2.cardAt(51);
            // The last slot is filled, so from now on layoutTable runs normal play instead of
            // dealing.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Hint search: starts from the slot after passIndex and stops at the first slot whose card
     * isPlayable accepts, lining that card up with the discard pile's card at index 0. If
     * passEnded is still unset after the loop, the stock's top card is pulsed instead.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            if (layout.stateArray[i] != null && isPlayable(layout.stateArray[i])) {
                alignCardTo(layout.stateArray[i], layout.tileList.cardAt(0));
                passEnded = true;
                break;
            }
            i = adjustPassIndex(i);
        }
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Asks for 52 cards, the range that dealNextCard indexes through (0 to 51).
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One pass per slot, 22 in all, matching the array size set in createPiles.
        return layout.stateArray.length;
    }

    @Override
    public boolean isLost() {
        // While the stock has cards the game is not lost. Once the stock is empty, only a slot
        // card that isPlayable accepts keeps the game going; empty slots are null and fail that
        // check.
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
        // Restart is offered only once more than 45 cards lie on the discard pile.
        return layout.tileList.size() > 45;
    }

    @Override
    public boolean isWon() {
        // Reports false while a card is moving, so a last move finishes before the win is counted.
        // Cards still in the stock do not block a win; only the 22 slots must be null.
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
        // Until the last deal step sets restored, each layout call deals one more step. After
        // that, each call refreshes the counter, may flip one uncovered card, and then checks
        // whether the game has ended.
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
        // A release anywhere on the stock draws the stock's top card, not necessarily the released
        // card. A slot card moves only if isPlayable accepts it.
        CardPile pile = findOwnerPile(candidate);
        if (layout.rowSlots != null && layout.gridCells.equals(pile)) {
            removeCard(layout.gridCells.getTop());
        } else if (isPlayable(candidate)) {
            removeCard(candidate);
        }
    }

    @Override
    protected void createPiles() {
        // Slot array of 22, indexed the way isSlotOpen, dealNextCard and drawTableau expect.
        layout = new LevelData();
        layout.stateArray = new Card[22];
    }

    public GameLogic(ActionCounter counter, CardSpacing spacing, GameCallback listener) {
        super(counter, spacing, listener);
    }
}
