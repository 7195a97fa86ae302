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

/**
 * Board with 32 tableau slots in stateArray: slots 0-15 form the first tableau and 16-31 the
 * second. A card leaves play onto tileList, either from a slot or from the top of gridCells.
 */
public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    public SolitaireBoard(ActionCounter actionCounter, CardSpacing spacing, GameCallback callback) {
        super(actionCounter, spacing, callback);
    }

    // =====================================================
    // SECTION 1: CORE HELPERS
    // =====================================================
    private boolean isPlayable(Card c) {
        if (c == null) return false;
        if (c.isEmpty()) return false;

        // Cards held by gridCells skip the accessibility check below, so a gridCells card is
        // limited only by the rank rule.
        CardPile owner = findOwnerPile(c);

        // Rule 1: cards from gridCells can always be played
        if (level.gridCells.equals(owner)) return true;

        // Rule 2: एक्सेसिबिलिटी चेक
        if (!isAccessible(c)) return false;

        // Rule 3: टॉप कार्ड लो
        Card top = level.tileList.getTop();
        if (top == null) return false;

        // Ranks wrap around: a King accepts a Queen or an Ace, and an Ace accepts a Two or a King.
        if (CardHelper.hasRank(top, Rank.RANK_K))
            return CardHelper.hasRank(c, Rank.RANK_Q) || CardHelper.hasRank(c, Rank.RANK_A);

        if (CardHelper.hasRank(top, Rank.RANK_A))
            return CardHelper.hasRank(c, Rank.RANK_2) || CardHelper.hasRank(c, Rank.RANK_K);

        // Otherwise the ranks must differ by exactly one in either direction; for example, a top
        // card of 7 accepts a 6 or an 8.
        return (c.getRankValue() - top.getRankValue() == 1) ||
                (c.getRankValue() - top.getRankValue() == -1);
    }
    /**
     * Each slot is covered by the slot or slots named here, and it frees up once those are null.
     * Slots 15 and 31 have nothing covering them, so they are always accessible. So is any slot
     * past 31.
     */
    private boolean isAccessible(Card c) {
        int slot = findSlot(c);
        // A card is accessible only when the slots covering it are empty
        if (slot == 0)  return level.stateArray[1] == null && level.stateArray[2] == null;
        if (slot == 1)  return level.stateArray[3] == null;
        if (slot == 2)  return level.stateArray[3] == null;
        if (slot == 3)  return level.stateArray[4] == null && level.stateArray[5] == null;

        if (slot == 4)  return level.stateArray[6] == null;
        if (slot == 5)  return level.stateArray[6] == null;
        if (slot == 6)  return level.stateArray[7] == null && level.stateArray[8] == null;

        if (slot == 7)  return level.stateArray[9] == null;
        if (slot == 8)  return level.stateArray[9] == null;
        if (slot == 9)  return level.stateArray[10] == null && level.stateArray[11] == null;

        if (slot == 10) return level.stateArray[12] == null;
        if (slot == 11) return level.stateArray[12] == null;
        if (slot == 12) return level.stateArray[13] == null && level.stateArray[14] == null;

        if (slot == 13) return level.stateArray[15] == null;
        if (slot == 14) return level.stateArray[15] == null;
        if (slot == 15) return true;

        // --- Tableau 2 (Columns 16-31) ---

        if (slot == 16) return level.stateArray[17] == null && level.stateArray[18] == null;
        if (slot == 17) return level.stateArray[19] == null;
        if (slot == 18) return level.stateArray[19] == null;
        if (slot == 19) return level.stateArray[20] == null && level.stateArray[21] == null;

        if (slot == 20) return level.stateArray[22] == null;
        if (slot == 21) return level.stateArray[22] == null;
        if (slot == 22) return level.stateArray[23] == null && level.stateArray[24] == null;

        if (slot == 23) return level.stateArray[25] == null;
        if (slot == 24) return level.stateArray[25] == null;
        if (slot == 25) return level.stateArray[26] == null && level.stateArray[27] == null;

        if (slot == 26) return level.stateArray[28] == null;
        if (slot == 27) return level.stateArray[28] == null;

        if (slot == 28) return level.stateArray[29] == null && level.stateArray[30] == null;

        if (slot == 29) return level.stateArray[31] == null;
        if (slot == 30) return level.stateArray[31] == null;

        return true;
    }

    /**
     * Matches with equals and returns the first hit. A card not in stateArray also gives 0, so it
     * is checked as slot 0.
     */
    private int findSlot(Card c) {
        for (int i = 0; i < level.stateArray.length; i++) {
            if (c.equals(level.stateArray[i])) return i;
        }
        return 0;
    }

    // =====================================================
    // SECTION 2: MOVES (मूव लॉजिक)
    // =====================================================
    private void playCard(Card c) {
        if (c == null) return;
        // completeTurn runs before the card is taken from its pile.
        completeTurn();

        if (level.gridCells.containsCard(c)) level.gridCells.removeCard(c);
        else {
            int slot = findSlot(c);
            // The emptied slot stays null. isAccessible and isWon read that null as a cleared
            // slot.
            level.stateArray[slot] = null;
        }

        level.tileList.addFaceUp(c);
        GameHub.playSlideSound();
        onUpdateSideBar();

        playMoveSound();
    }

    @Override
    public void onCardReleased(Card c) {
        if (isAnimating()) return;
        // A release on any gridCells card acts on that pile's top card.
        if (level.gridCells.containsCard(c)) c = level.gridCells.getTop();
        if (isPlayable(c)) playCard(c);
    }

    @Override public void onCardPressed(Card c) {}

    // =====================================================
    // SECTION 3: DEALING
    // =====================================================
    private void dealStep() {
        // Returning here does not advance hintIndex, so no step is skipped while a card is still
        // moving.
        if (isAnimating()) return;

        hintIndex++;

        if (hintIndex == 1) {
            level.gridCells.appendAllTurnedDown(CardFactory.drawCards(71));
        } else if(hintIndex == 2){
            level.tileList.addCard(CardFactory.drawCard());
        }  else if(hintIndex == 3){
            level.stateArray[0] = CardFactory.drawCard();
            level.stateArray[16] = CardFactory.drawCard();
        } else if(hintIndex == 4){
            level.stateArray[1] = CardFactory.drawCard();
            level.stateArray[17] = CardFactory.drawCard();
        } else if(hintIndex == 5){
            level.stateArray[2] = CardFactory.drawCard();
            level.stateArray[18] = CardFactory.drawCard();
        } else if(hintIndex == 6){
            level.stateArray[3] = CardFactory.drawCard();
            level.stateArray[19] = CardFactory.drawCard();
        } else if(hintIndex == 7){
            level.stateArray[4] = CardFactory.drawCard();
            level.stateArray[20] = CardFactory.drawCard();
        } else if(hintIndex == 8){
            level.stateArray[5] = CardFactory.drawCard();
            level.stateArray[21] = CardFactory.drawCard();
        } else if(hintIndex == 9){
            level.stateArray[6] = CardFactory.drawCard();
            level.stateArray[22] = CardFactory.drawCard();
        } else if(hintIndex == 10){
            level.stateArray[7] = CardFactory.drawCard();
            level.stateArray[23] = CardFactory.drawCard();
        } else if(hintIndex == 11){
            level.stateArray[8] = CardFactory.drawCard();
            level.stateArray[24] = CardFactory.drawCard();
        } else if(hintIndex == 12){
            level.stateArray[9] = CardFactory.drawCard();
            level.stateArray[25] = CardFactory.drawCard();
        } else if(hintIndex == 13){
            level.stateArray[10] = CardFactory.drawCard();
            level.stateArray[26] = CardFactory.drawCard();
        } else if(hintIndex == 14){
            level.stateArray[11] = CardFactory.drawCard();
            level.stateArray[27] = CardFactory.drawCard();
        } else if(hintIndex == 15){
            level.stateArray[12] = CardFactory.drawCard();
            level.stateArray[28] = CardFactory.drawCard();
        } else if(hintIndex == 16){
            level.stateArray[13] = CardFactory.drawCard();
            level.stateArray[29] = CardFactory.drawCard();
        } else if(hintIndex == 17){
            level.stateArray[14] = CardFactory.drawCard();
            level.stateArray[30] = CardFactory.drawCard();
        } else if(hintIndex == 18){
            level.stateArray[15] = CardFactory.drawCard();
            level.stateArray[31] = CardFactory.drawCard();
            // After the last pair is dealt, layoutTable stops dealing and runs the end checks
            // instead.
            restored = true;
        }

        playPutSound();
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One pass per slot in stateArray.
        return 32;
    }

    @Override
    public boolean isLost() {
        // The game cannot be lost while gridCells still holds cards. After that, it is lost when
        // no remaining slot card is playable.
        if (level.gridCells.size() > 0) return false;

        for (int i = 0; i < level.stateArray.length; i++) {
            Card c = level.stateArray[i];
            if (c != null && isPlayable(c)) return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        int s = 0;
        for (int i = 0; i < level.stateArray.length; i++) {
            if (level.stateArray[i] != null) s++;
        }
        // Restart is offered only when at most one slot card is left.
        return s < 2;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;

        // Winning needs only the 32 slots to be empty; gridCells may still hold cards.
        for (int i = 0; i < level.stateArray.length; i++) {
            if (level.stateArray[i] != null) return false;
        }
        return true;
    }

    @Override
    public void layoutTable() {
        // Each call deals one more step until restored is set.
        if(!restored)
            dealStep();
        else {
            onUpdateSideBar();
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
        level = new LevelData();
        // 32 slots cover both 16-slot tableaus.
        level.stateArray = new Card[32];
    }

    @Override
    public void onMoveMade() {
        // Animation checks
        if (isAnimating()) return;

        initPasses();
        // Scans from the slot after passIndex for the first playable card. adjustPassIndex sets
        // where the next step starts.
        for (int i = passIndex; i + 1 < passLimit;) {
            passIndex = i + 1;
            Card c = level.stateArray[passIndex];
            if (c != null && isPlayable(c)) {
                // A hint found this way moves the card over tileList's bottom card.
                alignCardTo(c, level.tileList.cardAt(0));
                passEnded = true;
                break;
            }
            i = adjustPassIndex(passIndex);
        }
        // If no slot card is playable, the hint falls back to pulsing the gridCells top card.
        if (!passEnded) CardHelper.pulseCard(level.gridCells.getTop());
    }
}
