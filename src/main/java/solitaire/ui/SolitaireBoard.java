/*
 * Runs a solitaire over 32 slot cards in two tableaus. A card can go onto the tileList pile if no
 * card in the slots covering it remains and its rank is one above or below the tileList top, with
 * King and Ace counted as neighbours; any gridCells card skips both checks. layoutTable drives the
 * deal one dealStep per call until restored is set, then runs the end-of-game checks.
 * onCardReleased checks a released card with isPlayable and moves it with playCard, and onMoveMade
 * scans the slots for a hint. isAccessible, isLost, isWon and canRestart all read
 * layout.stateArray, where null marks a cleared slot.
 */
package solitaire.ui;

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

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    public SolitaireBoard(ActionCounter actionCounter, CardSpacing spacing, GameCallback callback) {
        super(actionCounter, spacing, callback);
    }

    // =====================================================
    // SECTION 1: CORE HELPERS
    // =====================================================
    private boolean isPlayable(Card c) {
        // Null or empty cards are never playable; this also keeps null away from findSlot, whose
        // c.equals call would throw on it.
        if (c == null) return false;
        if (c.isEmpty()) return false;

        CardPile owner = findOwnerPile(c);

        // Rule 1: cards from gridCells can always be played
        if (layout.gridCells.equals(owner)) return true;

        // Rule 2: एक्सेसिबिलिटी चेक
        if (!isAccessible(c)) return false;

        // Rule 3: टॉप कार्ड लो
        Card top = layout.tileList.getTop();
        // An empty tileList gives nothing to match, so no card outside gridCells can be played.
        if (top == null) return false;

        // Ranks wrap at the ends: on a King a Queen or an Ace fits, and on an Ace a 2 or a King.
        if (CardHelper.hasRank(top, Rank.RANK_K))
            return CardHelper.hasRank(c, Rank.RANK_Q) || CardHelper.hasRank(c, Rank.RANK_A);

        if (CardHelper.hasRank(top, Rank.RANK_A))
            return CardHelper.hasRank(c, Rank.RANK_2) || CardHelper.hasRank(c, Rank.RANK_K);

        // Otherwise rank values must differ by exactly one either way: with a top value of 7,
        // values 6 and 8 pass while 5 and 7 fail.
        return (c.getRankValue() - top.getRankValue() == 1) ||
                (c.getRankValue() - top.getRankValue() == -1);
    }
    /**
     * Each tableau alternates one slot and a pair of slots: a single slot is covered by the pair
     * after it, and each slot of a pair by the single slot after the pair. For example, slot 3
     * needs slots 4 and 5 empty, and slot 4 needs slot 6 empty. Slots 16 to 31 repeat the pattern
     * with an offset of 16.
     */
    private boolean isAccessible(Card c) {
        int slot = findSlot(c);
        // A card is accessible only when the slots covering it are empty
        if (slot == 0)  return layout.stateArray[1] == null && layout.stateArray[2] == null;
        if (slot == 1)  return layout.stateArray[3] == null;
        if (slot == 2)  return layout.stateArray[3] == null;
        if (slot == 3)  return layout.stateArray[4] == null && layout.stateArray[5] == null;

        if (slot == 4)  return layout.stateArray[6] == null;
        if (slot == 5)  return layout.stateArray[6] == null;
        if (slot == 6)  return layout.stateArray[7] == null && layout.stateArray[8] == null;

        if (slot == 7)  return layout.stateArray[9] == null;
        if (slot == 8)  return layout.stateArray[9] == null;
        if (slot == 9)  return layout.stateArray[10] == null && layout.stateArray[11] == null;

        if (slot == 10) return layout.stateArray[12] == null;
        if (slot == 11) return layout.stateArray[12] == null;
        if (slot == 12) return layout.stateArray[13] == null && layout.stateArray[14] == null;

        if (slot == 13) return layout.stateArray[15] == null;
        if (slot == 14) return layout.stateArray[15] == null;
        if (slot == 15) return true;

        // --- Tableau 2 (Columns 16-31) ---

        if (slot == 16) return layout.stateArray[17] == null && layout.stateArray[18] == null;
        if (slot == 17) return layout.stateArray[19] == null;
        if (slot == 18) return layout.stateArray[19] == null;
        if (slot == 19) return layout.stateArray[20] == null && layout.stateArray[21] == null;

        if (slot == 20) return layout.stateArray[22] == null;
        if (slot == 21) return layout.stateArray[22] == null;
        if (slot == 22) return layout.stateArray[23] == null && layout.stateArray[24] == null;

        if (slot == 23) return layout.stateArray[25] == null;
        if (slot == 24) return layout.stateArray[25] == null;
        if (slot == 25) return layout.stateArray[26] == null && layout.stateArray[27] == null;

        if (slot == 26) return layout.stateArray[28] == null;
        if (slot == 27) return layout.stateArray[28] == null;

        if (slot == 28) return layout.stateArray[29] == null && layout.stateArray[30] == null;

        if (slot == 29) return layout.stateArray[31] == null;
        if (slot == 30) return layout.stateArray[31] == null;

        // Slot 31, the last slot of the second tableau, reaches this line and counts as uncovered,
        // like slot 15.
        return true;
    }

    /**
     * Matches with equals and returns the first hit. A card not in stateArray also gives 0, so
     * callers pass only slot cards.
     */
    private int findSlot(Card c) {
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (c.equals(layout.stateArray[i])) return i;
        }
        return 0;
    }

    // =====================================================
    // SECTION 2: MOVES (मूव लॉजिक)
    // =====================================================
    private void playCard(Card c) {
        if (c == null) return;
        // completeTurn() is called before the card leaves its pile.
        completeTurn();

        // A gridCells card leaves that pile. Any other card is treated as a slot card, and its
        // slot is set to null, which isAccessible, isWon and isLost read as cleared.
        if (layout.gridCells.containsCard(c)) layout.gridCells.removeCard(c);
        else {
            int slot = findSlot(c);
            layout.stateArray[slot] = null;
        }

        // The played card becomes the new tileList top that isPlayable compares against on the
        // next move.
        layout.tileList.addFaceUp(c);
        GameHub.playSlideSound();
        updateSideBar();

        playMoveSound();
    }

    @Override
    public void onCardReleased(Card c) {
        // Releases are ignored while cards are animating.
        if (isAnimating()) return;
        // Releasing any card of gridCells plays that pile's top card instead, so cards only ever
        // leave it from the top.
        if (layout.gridCells.containsCard(c)) c = layout.gridCells.getTop();
        else if (!containsSpecialCard(c)) return;
        // Cards outside gridCells get here only when containsSpecialCard accepts them.
        if (isPlayable(c)) playCard(c);
    }

    @Override public void onCardPressed(Card c) {}

    // =====================================================
    // SECTION 3: DEALING
    // =====================================================
    private void dealStep() {
        if (isAnimating()) return;

        // hintIndex counts the deal steps. Step 1 fills gridCells face down with 71 cards and step
        // 2 puts one card on tileList. Steps 3 to 18 fill slot k and slot k + 16 with k =
        // hintIndex - 3, so both tableaus fill in parallel.
        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(71));
        } else if(hintIndex == 2){
            layout.tileList.addCard(board2.dealNext());
        }  else if(hintIndex == 3){
            layout.stateArray[0] = board2.dealNext();
            layout.stateArray[16] = board2.dealNext();
        } else if(hintIndex == 4){
            layout.stateArray[1] = board2.dealNext();
            layout.stateArray[17] = board2.dealNext();
        } else if(hintIndex == 5){
            layout.stateArray[2] = board2.dealNext();
            layout.stateArray[18] = board2.dealNext();
        } else if(hintIndex == 6){
            layout.stateArray[3] = board2.dealNext();
            layout.stateArray[19] = board2.dealNext();
        } else if(hintIndex == 7){
            layout.stateArray[4] = board2.dealNext();
            layout.stateArray[20] = board2.dealNext();
        } else if(hintIndex == 8){
            layout.stateArray[5] = board2.dealNext();
            layout.stateArray[21] = board2.dealNext();
        } else if(hintIndex == 9){
            layout.stateArray[6] = board2.dealNext();
            layout.stateArray[22] = board2.dealNext();
        } else if(hintIndex == 10){
            layout.stateArray[7] = board2.dealNext();
            layout.stateArray[23] = board2.dealNext();
        } else if(hintIndex == 11){
            layout.stateArray[8] = board2.dealNext();
            layout.stateArray[24] = board2.dealNext();
        } else if(hintIndex == 12){
            layout.stateArray[9] = board2.dealNext();
            layout.stateArray[25] = board2.dealNext();
        } else if(hintIndex == 13){
            layout.stateArray[10] = board2.dealNext();
            layout.stateArray[26] = board2.dealNext();
        } else if(hintIndex == 14){
            layout.stateArray[11] = board2.dealNext();
            layout.stateArray[27] = board2.dealNext();
        } else if(hintIndex == 15){
            layout.stateArray[12] = board2.dealNext();
            layout.stateArray[28] = board2.dealNext();
        } else if(hintIndex == 16){
            layout.stateArray[13] = board2.dealNext();
            layout.stateArray[29] = board2.dealNext();
        } else if(hintIndex == 17){
            layout.stateArray[14] = board2.dealNext();
            layout.stateArray[30] = board2.dealNext();
        } else if(hintIndex == 18){
            layout.stateArray[15] = board2.dealNext();
            layout.stateArray[31] = board2.dealNext();
            // After step 18 each tableau holds 16 cards, and restored switches layoutTable from
            // dealing to the game checks.
            restored = true;
        }

        playPutSound();
    }

    @Override
    protected void setupPiles() {
        // The two dealCards(52) calls add up to 104, the same as the cards drawn over the deal (71
        // + 1 + 16 × 2).
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Equals the 32 slots created in createPiles.
        return 32;
    }

    @Override
    public boolean isLost() {
        // While gridCells holds cards the game is not lost, because isPlayable accepts any
        // gridCells card.
        if (layout.gridCells.size() > 0) return false;

        for (int i = 0; i < layout.stateArray.length; i++) {
            Card c = layout.stateArray[i];
            // The game is lost only when every remaining slot card fails isPlayable, either
            // because it is covered or because its rank does not fit.
            if (c != null && isPlayable(c)) return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        int s = 0;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null) s++;
        }
        // True when zero or one slot card is left.
        return s < 2;
    }

    @Override
    public boolean isWon() {
        // A win is never reported mid-animation. It needs all 32 slots null, whatever gridCells
        // and tileList still hold.
        if (isAnimating()) return false;

        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null) return false;
        }
        return true;
    }

    @Override
    public void layoutTable() {
        // Each call before the deal ends performs one dealStep, so dealing takes 18 calls that get
        // past the animation guard. After that, each call refreshes the side bar and runs the
        // restart and end checks.
        if(!restored)
            dealStep();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void refreshView() {

    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Slots 0-15 form the first tableau and 16-31 the second; all start null until dealStep
        // fills them.
        layout.stateArray = new Card[32];
    }

    @Override
    public void onMoveMade() {
        // Animation checks
        if (isAnimating()) return;

        initPasses();
        // Starting after passIndex and staying below passLimit, each slot is tested, with
        // adjustPassIndex choosing where to continue. The first playable slot card is aligned to
        // tileList's first card and sets passEnded.
        for (int i = passIndex; i + 1 < passLimit;) {
            passIndex = i + 1;
            Card c = layout.stateArray[passIndex];
            if (c != null && isPlayable(c)) {
                alignCardTo(c, layout.tileList.cardAt(0));
                passEnded = true;
                break;
            }
            i = adjustPassIndex(passIndex);
        }
        // If the scan found no playable slot card, the gridCells top card is pulsed instead.
        if (!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
    }
}
