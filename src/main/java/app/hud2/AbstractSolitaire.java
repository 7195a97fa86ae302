/*
 * Runs a solitaire variant on an 80-slot tableau, a stock pile (gridCells) and a face-up waste
 * pile (tileList). The tableau is stacked in four groups: slots 0-35, 36-59, 60-73 and 74-79, and
 * each group is covered by the one after it. layoutTable drives the game. Before the deal is
 * marked done, each call deals one step through dealNextCard; after that, each call refreshes the
 * view, flips an uncovered face-down card and checks for the end. A tableau card can be moved onto
 * tileList when it is face up, uncovered, and one rank above or below the tileList top, with King
 * and Ace wrapping. Moves go through removeFromBoard, and isWon, isLost and the hint scan in
 * onMoveMade all read the same stateArray.
 */
package app.hud2;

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
 * Relies on state kept by SolitaireBase: layout, board2, hintIndex, restored, passIndex, passLimit
 * and passEnded. The deal and play branches of layoutTable switch on restored.
 */
public abstract class AbstractSolitaire extends SolitaireBase implements GameListener2 {

    public AbstractSolitaire(ActionCounter actionCounter, CardSpacing cardSpacing,
                             GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    @Override
    protected void createPiles() {
        // Replaces any earlier layout, so the piles and slots of a previous game are dropped.
        layout = new LevelData();
        // There are 80 slots because the groups hold 36 + 24 + 14 + 6 cards. getPassCount and
        // every scan in this class use this length, and the index table in isAccessible assumes
        // it.
        layout.stateArray = new Card[80];
    }
    @Override
    protected void setupPiles() {
        // Called twice with 52. The deal later takes 23 + 1 + 80 = 104 cards from board2, which
        // equals these two calls together.
        dealCards(52);
        dealCards(52);
    }
    @Override
    public void onMoveMade() {
        // No hint is searched while a card animation runs, so the board is not read mid-move.
        if (isAnimating())
            return;
        // The scan resumes just after the last hinted slot. Repeated calls therefore step through
        // the playable cards in turn instead of always showing the first one.
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i++) {
            // The current slot is stored before it is tested, so the next call starts after it.
            passIndex = i;
            Card c = layout.stateArray[i];
            if (c == null ||!isValidMove(c)) {
                // adjustPassIndex may reposition i. The for loop then adds one before the next
                // test.
                i = adjustPassIndex(i);
                continue;
            }
            // The first playable card found is aligned with the card at position 0 of tileList,
            // and the scan stops there.
            alignCardTo(c, layout.tileList.cardAt(0));
            passEnded = true;
            break;
        }
        // If the scan finds no playable tableau card, the top of the stock pile is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    public int getPassCount() {
        // Equals the slot count, which is 80.
        return layout.stateArray.length;
    }

    /**
     * A tableau card can be played when it is a non-empty card held in stateArray, face up,
     * uncovered, and one rank from the current tileList top. A null card fails at once.
     */
    private boolean isValidMove(Card card) {
        if (card == null)
            return false;
        if (card.isEmpty())
            return false;
        // The slot is found by equals, first match wins. A card that sits in gridCells or tileList
        // is not in stateArray, so it is rejected here.
        int foundIndex = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null &&layout.stateArray[i].equals(card)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1)
            return false;
        if (card.isFaceDown())
            return false;
        if (!isAccessible(card))
            return false;
        // With an empty waste pile, no tableau card can be played.
        Card topCard = layout.tileList.getTop();
        if (topCard == null)
            return false;
        // Ranks wrap at the King. A King on top accepts a Queen (one below) or an Ace (wrapping
        // upward).
        if (CardHelper.hasRank(topCard, Rank.RANK_K)) {
            if (CardHelper.hasRank(card, Rank.RANK_A) ||CardHelper.hasRank(card, Rank.RANK_Q))
                return true;
            return false;
        }
        // An Ace on top accepts a 2 (one above) or a King (wrapping downward).
        if (CardHelper.hasRank(topCard, Rank.RANK_A)) {
            if (CardHelper.hasRank(card, Rank.RANK_2) ||CardHelper.hasRank(card, Rank.RANK_K))
                return true;
            return false;
        }
        // Otherwise the ranks must differ by exactly one. For example, a 7 on top accepts a 6 (6 -
        // 7 = -1) or an 8 (8 - 7 = 1), but not another 7 (difference 0).
        return card.getRankValue() - topCard.getRankValue() == 1 || card
                .getRankValue() - topCard.getRankValue() == -1;
    }

    @Override
    public boolean isLost() {
        // While the stock still holds cards, a new waste card can always be drawn, so the game is
        // not lost.
        if (layout.gridCells.size() > 0)
            return false;
        for (int i = 0; i < layout.stateArray.length; i++) {
            // Empty slots pass null, which isValidMove rejects, so only real cards can keep the
            // game alive.
            if (isValidMove(layout.stateArray[i]))
                return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once tileList holds more than 90 cards.
        return layout.tileList.size() > 90;
    }

    @Override
    public boolean isWon() {
        // During an animation the board may be between states, so no win is reported.
        if (isAnimating())
            return false;
        for (int i = 0; i < layout.stateArray.length; i++) {
            // Only the 80 tableau slots are checked. The game is won once every slot has been
            // cleared to null by removeFromBoard.
            if (layout.stateArray[i] != null)
                return false;
        }
        return true;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void layoutTable() {
        // restored is false until the last deal step sets it. Until then, each call deals exactly
        // one step, so 82 calls complete the layout.
        if (!restored) {
            dealNextCard();
        } else {
            // Play branch. revealNextCard runs before checkGameEnd, so the end check sees any card
            // that was just flipped.
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // Flips at most one card per call. Several newly uncovered cards are turned over
            // across successive calls.
            revealNextCard();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        // Input is ignored during an animation so that a move cannot start in the middle of
        // another.
        if (isAnimating())
            return;
        // Releasing on any stock card moves the stock's top card, not necessarily the card that
        // was released.
        if (layout.gridCells.containsCard(card)) {
            removeFromBoard(layout.gridCells.getTop());
        } else if (isValidMove(card)) {
            removeFromBoard(card);
        }
    }

    // A slot is free once the slots overlapping it in the following row are empty.
    private boolean isAccessible(Card card) {
        // Finds the first slot holding an equal card. If no slot matches, foundIndex stays -1, no
        // case below matches, and the method returns true.
        int foundIndex = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null &&layout.stateArray[i].equals(card)) {
                foundIndex = i;
                break;
            }
        }
        // Slots 0-8 are the first row of the bottom group. Each is covered by one or two slots of
        // 36-43. For example, slot 0 needs only slot 36 empty, while slot 1 needs slots 36 and 37.
        if (foundIndex == 0)
            return layout.stateArray[36] == null;
        if (foundIndex == 1)
            return layout.stateArray[36] == null && layout.stateArray[37] == null;
        if (foundIndex == 2)
            return layout.stateArray[37] == null && layout.stateArray[38] == null;
        if (foundIndex == 3)
            return layout.stateArray[38] == null && layout.stateArray[39] == null;
        if (foundIndex == 4)
            return layout.stateArray[39] == null && layout.stateArray[40] == null;
        if (foundIndex == 5)
            return layout.stateArray[40] == null && layout.stateArray[41] == null;
        if (foundIndex == 6)
            return layout.stateArray[41] == null && layout.stateArray[42] == null;
        if (foundIndex == 7)
            return layout.stateArray[42] == null && layout.stateArray[43] == null;
        if (foundIndex == 8)
            return layout.stateArray[43] == null;
        // Slots 9-17 sit under two rows of the next group. A middle slot needs four slots empty;
        // for example, slot 10 needs 36, 37, 44 and 45. The ends, 9 and 17, need only two.
        if (foundIndex == 9)
            return layout.stateArray[36] == null && layout.stateArray[44] == null;
        if (foundIndex == 10)
            return layout.stateArray[36] == null && layout.stateArray[37] == null && layout.stateArray[44] == null && layout.stateArray[45] == null;
        if (foundIndex == 11)
            return layout.stateArray[37] == null && layout.stateArray[38] == null && layout.stateArray[45] == null && layout.stateArray[46] == null;
        if (foundIndex == 12)
            return layout.stateArray[38] == null && layout.stateArray[39] == null && layout.stateArray[46] == null && layout.stateArray[47] == null;
        if (foundIndex == 13)
            return layout.stateArray[39] == null && layout.stateArray[40] == null && layout.stateArray[47] == null && layout.stateArray[48] == null;
        if (foundIndex == 14)
            return layout.stateArray[40] == null && layout.stateArray[41] == null && layout.stateArray[48] == null && layout.stateArray[49] == null;
        if (foundIndex == 15)
            return layout.stateArray[41] == null && layout.stateArray[42] == null && layout.stateArray[49] == null && layout.stateArray[50] == null;
        if (foundIndex == 16)
            return layout.stateArray[42] == null && layout.stateArray[43] == null && layout.stateArray[50] == null && layout.stateArray[51] == null;
        if (foundIndex == 17)
            return layout.stateArray[43] == null && layout.stateArray[51] == null;
        // Slots 18-26 are covered by slots 44-51 and 52-59 in the same pattern.
        if (foundIndex == 18)
            return layout.stateArray[44] == null && layout.stateArray[52] == null;
        if (foundIndex == 19)
            return layout.stateArray[44] == null && layout.stateArray[45] == null && layout.stateArray[52] == null && layout.stateArray[53] == null;
        if (foundIndex == 20)
            return layout.stateArray[45] == null && layout.stateArray[46] == null && layout.stateArray[53] == null && layout.stateArray[54] == null;
        if (foundIndex == 21)
            return layout.stateArray[46] == null && layout.stateArray[47] == null && layout.stateArray[54] == null && layout.stateArray[55] == null;
        if (foundIndex == 22)
            return layout.stateArray[47] == null && layout.stateArray[48] == null && layout.stateArray[55] == null && layout.stateArray[56] == null;
        if (foundIndex == 23)
            return layout.stateArray[48] == null && layout.stateArray[49] == null && layout.stateArray[56] == null && layout.stateArray[57] == null;
        if (foundIndex == 24)
            return layout.stateArray[49] == null && layout.stateArray[50] == null && layout.stateArray[57] == null && layout.stateArray[58] == null;
        if (foundIndex == 25)
            return layout.stateArray[50] == null && layout.stateArray[51] == null && layout.stateArray[58] == null && layout.stateArray[59] == null;
        if (foundIndex == 26)
            return layout.stateArray[51] == null && layout.stateArray[59] == null;
        // Slots 27-35 are the last bottom row and are covered only by slots 52-59.
        if (foundIndex == 27)
            return layout.stateArray[52] == null;
        if (foundIndex == 28)
            return layout.stateArray[52] == null && layout.stateArray[53] == null;
        if (foundIndex == 29)
            return layout.stateArray[53] == null && layout.stateArray[54] == null;
        if (foundIndex == 30)
            return layout.stateArray[54] == null && layout.stateArray[55] == null;
        if (foundIndex == 31)
            return layout.stateArray[55] == null && layout.stateArray[56] == null;
        if (foundIndex == 32)
            return layout.stateArray[56] == null && layout.stateArray[57] == null;
        if (foundIndex == 33)
            return layout.stateArray[57] == null && layout.stateArray[58] == null;
        if (foundIndex == 34)
            return layout.stateArray[58] == null && layout.stateArray[59] == null;
        if (foundIndex == 35)
            return layout.stateArray[59] == null;
        // Slots 36-43, the first row of the second group, are covered by slots 60-66.
        if (foundIndex == 36)
            return layout.stateArray[60] == null;
        if (foundIndex == 37)
            return layout.stateArray[60] == null && layout.stateArray[61] == null;
        if (foundIndex == 38)
            return layout.stateArray[61] == null && layout.stateArray[62] == null;
        if (foundIndex == 39)
            return layout.stateArray[62] == null && layout.stateArray[63] == null;
        if (foundIndex == 40)
            return layout.stateArray[63] == null && layout.stateArray[64] == null;
        if (foundIndex == 41)
            return layout.stateArray[64] == null && layout.stateArray[65] == null;
        if (foundIndex == 42)
            return layout.stateArray[65] == null && layout.stateArray[66] == null;
        if (foundIndex == 43)
            return layout.stateArray[66] == null;
        // Slots 44-51 are covered by both rows of the third group, 60-66 and 67-73.
        if (foundIndex == 44)
            return layout.stateArray[60] == null && layout.stateArray[67] == null;
        if (foundIndex == 45)
            return layout.stateArray[60] == null && layout.stateArray[61] == null && layout.stateArray[67] == null && layout.stateArray[68] == null;
        if (foundIndex == 46)
            return layout.stateArray[61] == null && layout.stateArray[62] == null && layout.stateArray[68] == null && layout.stateArray[69] == null;
        if (foundIndex == 47)
            return layout.stateArray[62] == null && layout.stateArray[63] == null && layout.stateArray[69] == null && layout.stateArray[70] == null;
        if (foundIndex == 48)
            return layout.stateArray[63] == null && layout.stateArray[64] == null && layout.stateArray[70] == null && layout.stateArray[71] == null;
        if (foundIndex == 49)
            return layout.stateArray[64] == null && layout.stateArray[65] == null && layout.stateArray[71] == null && layout.stateArray[72] == null;
        if (foundIndex == 50)
            return layout.stateArray[65] == null && layout.stateArray[66] == null && layout.stateArray[72] == null && layout.stateArray[73] == null;
        if (foundIndex == 51)
            return layout.stateArray[66] == null && layout.stateArray[73] == null;
        // Slots 52-59 are covered only by slots 67-73.
        if (foundIndex == 52)
            return layout.stateArray[67] == null;
        if (foundIndex == 53)
            return layout.stateArray[67] == null && layout.stateArray[68] == null;
        if (foundIndex == 54)
            return layout.stateArray[68] == null && layout.stateArray[69] == null;
        if (foundIndex == 55)
            return layout.stateArray[69] == null && layout.stateArray[70] == null;
        if (foundIndex == 56)
            return layout.stateArray[70] == null && layout.stateArray[71] == null;
        if (foundIndex == 57)
            return layout.stateArray[71] == null && layout.stateArray[72] == null;
        if (foundIndex == 58)
            return layout.stateArray[72] == null && layout.stateArray[73] == null;
        if (foundIndex == 59)
            return layout.stateArray[73] == null;
        // Slots 60-66 are covered by the top group, 74-79.
        if (foundIndex == 60)
            return layout.stateArray[74] == null;
        if (foundIndex == 61)
            return layout.stateArray[74] == null && layout.stateArray[75] == null;
        if (foundIndex == 62)
            return layout.stateArray[75] == null && layout.stateArray[76] == null;
        if (foundIndex == 63)
            return layout.stateArray[76] == null && layout.stateArray[77] == null;
        if (foundIndex == 64)
            return layout.stateArray[77] == null && layout.stateArray[78] == null;
        if (foundIndex == 65)
            return layout.stateArray[78] == null && layout.stateArray[79] == null;
        if (foundIndex == 66)
            return layout.stateArray[79] == null;
        // Slots 67-73 are also covered only by slots 74-79, using the same pairs as 60-66.
        if (foundIndex == 67)
            return layout.stateArray[74] == null;
        if (foundIndex == 68)
            return layout.stateArray[74] == null && layout.stateArray[75] == null;
        if (foundIndex == 69)
            return layout.stateArray[75] == null && layout.stateArray[76] == null;
        if (foundIndex == 70)
            return layout.stateArray[76] == null && layout.stateArray[77] == null;
        if (foundIndex == 71)
            return layout.stateArray[77] == null && layout.stateArray[78] == null;
        if (foundIndex == 72)
            return layout.stateArray[78] == null && layout.stateArray[79] == null;
        if (foundIndex == 73)
            return layout.stateArray[79] == null;
        // Slots 74-79 have no case, so the top group is never covered and always returns true.
        return true;
    }

    /**
     * Moves one card from the stock or the tableau onto the waste pile. A null card leaves
     * everything unchanged.
     */
    private void removeFromBoard(Card card) {

        if (card == null)
            return;
        // completeTurn runs before any pile is changed.
        completeTurn();
        // The source is chosen by membership. A card in the stock is removed from gridCells; any
        // other card is looked up in the tableau.
        if (!layout.gridCells.containsCard(card)) {
            for (int i = 0; i < layout.stateArray.length; i++) {
                if (layout.stateArray[i] != null &&layout.stateArray[i].equals(card)) {
                    // Only the first equal slot is cleared. A null slot is what isAccessible reads
                    // as uncovered and what isWon counts as cleared.
                    layout.stateArray[i] = null;
                    break;
                }
            }
        } else {
            layout.gridCells.removeCard(card);
        }
        // The card goes onto tileList face up and becomes the top that isValidMove compares
        // against next.
        layout.tileList.addFaceUp(card);
        GameHub.playSlideSound();
        // The side bar is refreshed after the piles change, so it shows the new counts.
        updateSideBar();
        playMoveSound();
    }

    /**
     * Turns over one face-down tableau card that is no longer covered. Nothing happens during an
     * animation.
     */
    private void revealNextCard() {
        if (isAnimating()) {
            return;
        }
        int foundIndex = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            // Slots are scanned from index 0 upward, so the lowest uncovered face-down slot is
            // flipped first.
            if (layout.stateArray[i] != null &&layout.stateArray[i].isFaceDown() &&isAccessible(layout.stateArray[i])) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            // If no face-down card is uncovered, nothing is flipped.
            return;
        }
        CardHelper.flipCard(layout.stateArray[foundIndex]);
    }

    // Deals one step of the layout per call; the last step marks the deal as done.
    private void dealNextCard() {
        if (isAnimating())
            return;
        // hintIndex counts deal steps starting from 1. Each step below runs once, in order.
        hintIndex++;
        if (hintIndex == 1) {
            // Step 1: 23 cards go into the stock face down.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(23));
        } else if (hintIndex == 2) {
            // Step 2: one card starts the waste pile, giving isValidMove a top card to match
            // against.
            layout.tileList.addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            // Steps 3 to 76 fill slots 0 to 73 face down, with slot = step - 3. For example, step
            // 3 fills slot 0 and step 76 fills slot 73.
            layout.stateArray[0] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[0]);
        } else if (hintIndex == 4) {
            layout.stateArray[1] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[1]);
        } else if (hintIndex == 5) {
            layout.stateArray[2] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[2]);
        } else if (hintIndex == 6) {
            layout.stateArray[3] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[3]);
        } else if (hintIndex == 7) {
            layout.stateArray[4] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[4]);
        } else if (hintIndex == 8) {
            layout.stateArray[5] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[5]);
        } else if (hintIndex == 9) {
            layout.stateArray[6] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[6]);
        } else if (hintIndex == 10) {
            layout.stateArray[7] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[7]);
        } else if (hintIndex == 11) {
            layout.stateArray[8] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[8]);
        } else if (hintIndex == 12) {
            layout.stateArray[9] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[9]);
        } else if (hintIndex == 13) {
            layout.stateArray[10] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[10]);
        } else if (hintIndex == 14) {
            layout.stateArray[11] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[11]);
        } else if (hintIndex == 15) {
            layout.stateArray[12] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[12]);
        } else if (hintIndex == 16) {
            layout.stateArray[13] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[13]);
        } else if (hintIndex == 17) {
            layout.stateArray[14] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[14]);
        } else if (hintIndex == 18) {
            layout.stateArray[15] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[15]);
        } else if (hintIndex == 19) {
            layout.stateArray[16] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[16]);
        } else if (hintIndex == 20) {
            layout.stateArray[17] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[17]);
        } else if (hintIndex == 21) {
            layout.stateArray[18] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[18]);
        } else if (hintIndex == 22) {
            layout.stateArray[19] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[19]);
        } else if (hintIndex == 23) {
            layout.stateArray[20] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[20]);
        } else if (hintIndex == 24) {
            layout.stateArray[21] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[21]);
        } else if (hintIndex == 25) {
            layout.stateArray[22] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[22]);
        } else if (hintIndex == 26) {
            layout.stateArray[23] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[23]);
        } else if (hintIndex == 27) {
            layout.stateArray[24] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[24]);
        } else if (hintIndex == 28) {
            layout.stateArray[25] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[25]);
        } else if (hintIndex == 29) {
            layout.stateArray[26] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[26]);
        } else if (hintIndex == 30) {
            layout.stateArray[27] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[27]);
        } else if (hintIndex == 31) {
            layout.stateArray[28] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[28]);
        } else if (hintIndex == 32) {
            layout.stateArray[29] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[29]);
        } else if (hintIndex == 33) {
            layout.stateArray[30] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[30]);
        } else if (hintIndex == 34) {
            layout.stateArray[31] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[31]);
        } else if (hintIndex == 35) {
            layout.stateArray[32] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[32]);
        } else if (hintIndex == 36) {
            layout.stateArray[33] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[33]);
        } else if (hintIndex == 37) {
            layout.stateArray[34] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[34]);
        } else if (hintIndex == 38) {
            layout.stateArray[35] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[35]);
        } else if (hintIndex == 39) {
            // Step 39 starts the second group at slot 36.
            layout.stateArray[36] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[36]);
        } else if (hintIndex == 40) {
            layout.stateArray[37] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[37]);
        } else if (hintIndex == 41) {
            layout.stateArray[38] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[38]);
        } else if (hintIndex == 42) {
            layout.stateArray[39] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[39]);
        } else if (hintIndex == 43) {
            layout.stateArray[40] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[40]);
        } else if (hintIndex == 44) {
            layout.stateArray[41] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[41]);
        } else if (hintIndex == 45) {
            layout.stateArray[42] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[42]);
        } else if (hintIndex == 46) {
            layout.stateArray[43] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[43]);
        } else if (hintIndex == 47) {
            layout.stateArray[44] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[44]);
        } else if (hintIndex == 48) {
            layout.stateArray[45] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[45]);
        } else if (hintIndex == 49) {
            layout.stateArray[46] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[46]);
        } else if (hintIndex == 50) {
            layout.stateArray[47] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[47]);
        } else if (hintIndex == 51) {
            layout.stateArray[48] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[48]);
        } else if (hintIndex == 52) {
            layout.stateArray[49] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[49]);
        } else if (hintIndex == 53) {
            layout.stateArray[50] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[50]);
        } else if (hintIndex == 54) {
            layout.stateArray[51] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[51]);
        } else if (hintIndex == 55) {
            layout.stateArray[52] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[52]);
        } else if (hintIndex == 56) {
            layout.stateArray[53] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[53]);
        } else if (hintIndex == 57) {
            layout.stateArray[54] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[54]);
        } else if (hintIndex == 58) {
            layout.stateArray[55] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[55]);
        } else if (hintIndex == 59) {
            layout.stateArray[56] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[56]);
        } else if (hintIndex == 60) {
            layout.stateArray[57] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[57]);
        } else if (hintIndex == 61) {
            layout.stateArray[58] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[58]);
        } else if (hintIndex == 62) {
            layout.stateArray[59] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[59]);
        } else if (hintIndex == 63) {
            // Step 63 starts the third group at slot 60.
            layout.stateArray[60] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[60]);
        } else if (hintIndex == 64) {
            layout.stateArray[61] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[61]);
        } else if (hintIndex == 65) {
            layout.stateArray[62] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[62]);
        } else if (hintIndex == 66) {
            layout.stateArray[63] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[63]);
        } else if (hintIndex == 67) {
            layout.stateArray[64] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[64]);
        } else if (hintIndex == 68) {
            layout.stateArray[65] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[65]);
        } else if (hintIndex == 69) {
            layout.stateArray[66] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[66]);
        } else if (hintIndex == 70) {
            layout.stateArray[67] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[67]);
        } else if (hintIndex == 71) {
            layout.stateArray[68] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[68]);
        } else if (hintIndex == 72) {
            layout.stateArray[69] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[69]);
        } else if (hintIndex == 73) {
            layout.stateArray[70] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[70]);
        } else if (hintIndex == 74) {
            layout.stateArray[71] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[71]);
        } else if (hintIndex == 75) {
            layout.stateArray[72] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[72]);
        } else if (hintIndex == 76) {
            layout.stateArray[73] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[73]);
        } else if (hintIndex == 77) {
            // Steps 77 to 82 fill the top group, slots 74-79, without turning the cards down.
            // These slots are never covered, so they are playable at once.
            layout.stateArray[74] = board2.dealNext();
        } else if (hintIndex == 78) {
            layout.stateArray[75] = board2.dealNext();
        } else if (hintIndex == 79) {
            layout.stateArray[76] = board2.dealNext();
        } else if (hintIndex == 80) {
            layout.stateArray[77] = board2.dealNext();
        } else if (hintIndex == 81) {
            layout.stateArray[78] = board2.dealNext();
        } else if (hintIndex == 82) {
            layout.stateArray[79] = board2.dealNext();
            // The final step sets restored, which switches layoutTable to its play branch. The
            // deal has now placed 23 + 1 + 80 = 104 cards.
            restored = true;
        }
        // The sound plays on every step, including the final one.
        playPutSound();
    }
}
