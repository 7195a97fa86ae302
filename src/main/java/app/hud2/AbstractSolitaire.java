package app.hud2;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.ui.GameCallback;
import app.ui.GameListener2;

public abstract class AbstractSolitaire extends SolitaireBase implements GameListener2 {

    public AbstractSolitaire(ActionCounter actionCounter, CardSpacing cardSpacing,
                             GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    @Override
    protected void createPiles() {
        levelData = new LevelData();
        // The 80 tableau slots follow the row layout that isAccessible and dealNextCard both
        // hard-code by index. Changing the size means changing all three.
        levelData.stateArray = new Card[80];
    }
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }
    @Override
    public void onMoveMade() {
        // No hint is given while an animation runs.
        if (isAnimating())
            return;
        initPasses();
        // This is the hint scan. It starts one past passIndex and writes each visited slot back
        // into passIndex, so a later call can continue past the last hint rather than repeat it.
        // Empty or unplayable slots leave the choice of the next index to adjustPassIndex.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            Card c = levelData.stateArray[i];
            if (c == null ||!isValidMove(c)) {
                i = adjustPassIndex(i);
                continue;
            }
            // The first playable card is lined up with tileList slot 0 as the hint, and the scan
            // stops there.
            alignCardTo(c, levelData.tileList.getSlot(0));
            passEnded = true;
            break;
        }
        // When no playable tableau card is found, the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(levelData.gridCells.getTopCard());
        }
    }

    @Override
    public int getPassCount() {
        // This is the slot count, 80.
        return levelData.stateArray.length;
    }

    private boolean isValidMove(Card card) {
        if (card == null)
            return false;
        if (card.isEmpty())
            return false;
        // The card must still sit in stateArray, so a card from gridCells or tileList is rejected
        // here.
        int foundIndex = -1;
        for (int i = 0; i < levelData.stateArray.length; i++) {
            if (levelData.stateArray[i] != null &&levelData.stateArray[i].equals(card)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1)
            return false;
        // dealNextCard selects every card in slots 0–73 and leaves 74–79 unselected, so at the
        // start only the last row can be played. A selected card stays unplayable until
        // revealNextCard flips it.
        if (card.isSelected())
            return false;
        if (!isAccessible(card))
            return false;
        Card topCard = levelData.tileList.getTopCard();
        if (topCard == null)
            return false;
        // The top card of tileList is the target. K and A are tested before the rank-difference
        // rule so that they accept each other: on a K only an A or a Q plays, and on an A only a 2
        // or a K.
        if (CardHelper.hasRank(topCard, Rank.RANK_K)) {
            if (CardHelper.hasRank(card, Rank.RANK_A) ||CardHelper.hasRank(card, Rank.RANK_Q))
                return true;
            return false;
        }
        if (CardHelper.hasRank(topCard, Rank.RANK_A)) {
            if (CardHelper.hasRank(card, Rank.RANK_2) ||CardHelper.hasRank(card, Rank.RANK_K))
                return true;
            return false;
        }
        // Any other top accepts a card one rank above or below it, with suits ignored: on a 7, a 6
        // or an 8 plays.
        return card.getRankValue() - topCard.getRankValue() == 1 || card
                .getRankValue() - topCard.getRankValue() == -1;
    }

    @Override
    public boolean isLost() {
        // The game is not lost while gridCells still holds cards to draw. Null slots are safe in
        // the loop below, because isValidMove returns false for them.
        if (levelData.gridCells.getCardCount() > 0)
            return false;
        for (int i = 0; i < levelData.stateArray.length; i++) {
            if (isValidMove(levelData.stateArray[i]))
                return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return levelData.tileList.getCardCount() > 90;
    }

    @Override
    public boolean isWon() {
        if (isAnimating())
            return false;
        // The game counts as won only when all 80 slots are null; the stock and tileList contents
        // are not checked.
        for (int i = 0; i < levelData.stateArray.length; i++) {
            if (levelData.stateArray[i] != null)
                return false;
        }
        return true;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void layoutTable() {
        // Until the deal finishes, each call deals exactly one more step. After that, each call
        // refreshes the board, reveals at most one covered card and checks for the end of the
        // game.
        if (!restored) {
            dealNextCard();
        } else {
            updateBoardState();
            pauseAudio();
            checkAutoRestart();
            revealNextCard();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        // Releases during an animation are ignored, so the board does not change in the middle of
        // a move.
        if (isAnimating())
            return;
        // A release on any stock card plays the stock's top card, which need not be the card
        // released. Stock cards skip isValidMove and always go to tileList.
        if (levelData.gridCells.contains(card)) {
            removeFromBoard(levelData.gridCells.getTopCard());
        } else if (isValidMove(card)) {
            removeFromBoard(card);
        }
    }

    // A slot is free once the slots overlapping it in the following row are empty.
    private boolean isAccessible(Card card) {
        // Slots are stored row by row: four rows of 9 (0–8, 9–17, 18–26, 27–35), three of 8
        // (36–43, 44–51, 52–59), two of 7 (60–66, 67–73) and one of 6 (74–79). Each slot waits on
        // the slots below-left and below-right of it in the rows that overlap it, and an end slot
        // has only one per row. For example, slot 10 waits on 36, 37, 44 and 45, slot 44 on 60 and
        // 67, and slot 27 only on 52.
        int foundIndex = -1;
        for (int i = 0; i < levelData.stateArray.length; i++) {
            if (levelData.stateArray[i] != null &&levelData.stateArray[i].equals(card)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == 0)
            return levelData.stateArray[36] == null;
        if (foundIndex == 1)
            return levelData.stateArray[36] == null && levelData.stateArray[37] == null;
        if (foundIndex == 2)
            return levelData.stateArray[37] == null && levelData.stateArray[38] == null;
        if (foundIndex == 3)
            return levelData.stateArray[38] == null && levelData.stateArray[39] == null;
        if (foundIndex == 4)
            return levelData.stateArray[39] == null && levelData.stateArray[40] == null;
        if (foundIndex == 5)
            return levelData.stateArray[40] == null && levelData.stateArray[41] == null;
        if (foundIndex == 6)
            return levelData.stateArray[41] == null && levelData.stateArray[42] == null;
        if (foundIndex == 7)
            return levelData.stateArray[42] == null && levelData.stateArray[43] == null;
        if (foundIndex == 8)
            return levelData.stateArray[43] == null;
        if (foundIndex == 9)
            return levelData.stateArray[36] == null && levelData.stateArray[44] == null;
        if (foundIndex == 10)
            return levelData.stateArray[36] == null && levelData.stateArray[37] == null && levelData.stateArray[44] == null && levelData.stateArray[45] == null;
        if (foundIndex == 11)
            return levelData.stateArray[37] == null && levelData.stateArray[38] == null && levelData.stateArray[45] == null && levelData.stateArray[46] == null;
        if (foundIndex == 12)
            return levelData.stateArray[38] == null && levelData.stateArray[39] == null && levelData.stateArray[46] == null && levelData.stateArray[47] == null;
        if (foundIndex == 13)
            return levelData.stateArray[39] == null && levelData.stateArray[40] == null && levelData.stateArray[47] == null && levelData.stateArray[48] == null;
        if (foundIndex == 14)
            return levelData.stateArray[40] == null && levelData.stateArray[41] == null && levelData.stateArray[48] == null && levelData.stateArray[49] == null;
        if (foundIndex == 15)
            return levelData.stateArray[41] == null && levelData.stateArray[42] == null && levelData.stateArray[49] == null && levelData.stateArray[50] == null;
        if (foundIndex == 16)
            return levelData.stateArray[42] == null && levelData.stateArray[43] == null && levelData.stateArray[50] == null && levelData.stateArray[51] == null;
        if (foundIndex == 17)
            return levelData.stateArray[43] == null && levelData.stateArray[51] == null;
        if (foundIndex == 18)
            return levelData.stateArray[44] == null && levelData.stateArray[52] == null;
        if (foundIndex == 19)
            return levelData.stateArray[44] == null && levelData.stateArray[45] == null && levelData.stateArray[52] == null && levelData.stateArray[53] == null;
        if (foundIndex == 20)
            return levelData.stateArray[45] == null && levelData.stateArray[46] == null && levelData.stateArray[53] == null && levelData.stateArray[54] == null;
        if (foundIndex == 21)
            return levelData.stateArray[46] == null && levelData.stateArray[47] == null && levelData.stateArray[54] == null && levelData.stateArray[55] == null;
        if (foundIndex == 22)
            return levelData.stateArray[47] == null && levelData.stateArray[48] == null && levelData.stateArray[55] == null && levelData.stateArray[56] == null;
        if (foundIndex == 23)
            return levelData.stateArray[48] == null && levelData.stateArray[49] == null && levelData.stateArray[56] == null && levelData.stateArray[57] == null;
        if (foundIndex == 24)
            return levelData.stateArray[49] == null && levelData.stateArray[50] == null && levelData.stateArray[57] == null && levelData.stateArray[58] == null;
        if (foundIndex == 25)
            return levelData.stateArray[50] == null && levelData.stateArray[51] == null && levelData.stateArray[58] == null && levelData.stateArray[59] == null;
        if (foundIndex == 26)
            return levelData.stateArray[51] == null && levelData.stateArray[59] == null;
        if (foundIndex == 27)
            return levelData.stateArray[52] == null;
        if (foundIndex == 28)
            return levelData.stateArray[52] == null && levelData.stateArray[53] == null;
        if (foundIndex == 29)
            return levelData.stateArray[53] == null && levelData.stateArray[54] == null;
        if (foundIndex == 30)
            return levelData.stateArray[54] == null && levelData.stateArray[55] == null;
        if (foundIndex == 31)
            return levelData.stateArray[55] == null && levelData.stateArray[56] == null;
        if (foundIndex == 32)
            return levelData.stateArray[56] == null && levelData.stateArray[57] == null;
        if (foundIndex == 33)
            return levelData.stateArray[57] == null && levelData.stateArray[58] == null;
        if (foundIndex == 34)
            return levelData.stateArray[58] == null && levelData.stateArray[59] == null;
        if (foundIndex == 35)
            return levelData.stateArray[59] == null;
        if (foundIndex == 36)
            return levelData.stateArray[60] == null;
        if (foundIndex == 37)
            return levelData.stateArray[60] == null && levelData.stateArray[61] == null;
        if (foundIndex == 38)
            return levelData.stateArray[61] == null && levelData.stateArray[62] == null;
        if (foundIndex == 39)
            return levelData.stateArray[62] == null && levelData.stateArray[63] == null;
        if (foundIndex == 40)
            return levelData.stateArray[63] == null && levelData.stateArray[64] == null;
        if (foundIndex == 41)
            return levelData.stateArray[64] == null && levelData.stateArray[65] == null;
        if (foundIndex == 42)
            return levelData.stateArray[65] == null && levelData.stateArray[66] == null;
        if (foundIndex == 43)
            return levelData.stateArray[66] == null;
        if (foundIndex == 44)
            return levelData.stateArray[60] == null && levelData.stateArray[67] == null;
        if (foundIndex == 45)
            return levelData.stateArray[60] == null && levelData.stateArray[61] == null && levelData.stateArray[67] == null && levelData.stateArray[68] == null;
        if (foundIndex == 46)
            return levelData.stateArray[61] == null && levelData.stateArray[62] == null && levelData.stateArray[68] == null && levelData.stateArray[69] == null;
        if (foundIndex == 47)
            return levelData.stateArray[62] == null && levelData.stateArray[63] == null && levelData.stateArray[69] == null && levelData.stateArray[70] == null;
        if (foundIndex == 48)
            return levelData.stateArray[63] == null && levelData.stateArray[64] == null && levelData.stateArray[70] == null && levelData.stateArray[71] == null;
        if (foundIndex == 49)
            return levelData.stateArray[64] == null && levelData.stateArray[65] == null && levelData.stateArray[71] == null && levelData.stateArray[72] == null;
        if (foundIndex == 50)
            return levelData.stateArray[65] == null && levelData.stateArray[66] == null && levelData.stateArray[72] == null && levelData.stateArray[73] == null;
        if (foundIndex == 51)
            return levelData.stateArray[66] == null && levelData.stateArray[73] == null;
        if (foundIndex == 52)
            return levelData.stateArray[67] == null;
        if (foundIndex == 53)
            return levelData.stateArray[67] == null && levelData.stateArray[68] == null;
        if (foundIndex == 54)
            return levelData.stateArray[68] == null && levelData.stateArray[69] == null;
        if (foundIndex == 55)
            return levelData.stateArray[69] == null && levelData.stateArray[70] == null;
        if (foundIndex == 56)
            return levelData.stateArray[70] == null && levelData.stateArray[71] == null;
        if (foundIndex == 57)
            return levelData.stateArray[71] == null && levelData.stateArray[72] == null;
        if (foundIndex == 58)
            return levelData.stateArray[72] == null && levelData.stateArray[73] == null;
        if (foundIndex == 59)
            return levelData.stateArray[73] == null;
        if (foundIndex == 60)
            return levelData.stateArray[74] == null;
        if (foundIndex == 61)
            return levelData.stateArray[74] == null && levelData.stateArray[75] == null;
        if (foundIndex == 62)
            return levelData.stateArray[75] == null && levelData.stateArray[76] == null;
        if (foundIndex == 63)
            return levelData.stateArray[76] == null && levelData.stateArray[77] == null;
        if (foundIndex == 64)
            return levelData.stateArray[77] == null && levelData.stateArray[78] == null;
        if (foundIndex == 65)
            return levelData.stateArray[78] == null && levelData.stateArray[79] == null;
        if (foundIndex == 66)
            return levelData.stateArray[79] == null;
        if (foundIndex == 67)
            return levelData.stateArray[74] == null;
        if (foundIndex == 68)
            return levelData.stateArray[74] == null && levelData.stateArray[75] == null;
        if (foundIndex == 69)
            return levelData.stateArray[75] == null && levelData.stateArray[76] == null;
        if (foundIndex == 70)
            return levelData.stateArray[76] == null && levelData.stateArray[77] == null;
        if (foundIndex == 71)
            return levelData.stateArray[77] == null && levelData.stateArray[78] == null;
        if (foundIndex == 72)
            return levelData.stateArray[78] == null && levelData.stateArray[79] == null;
        if (foundIndex == 73)
            return levelData.stateArray[79] == null;
        // Reached for slots 74–79, which nothing covers, and for foundIndex -1 when the card is
        // not in stateArray. isValidMove rejects a card that is not in stateArray before it calls
        // here.
        return true;
    }

    private void removeFromBoard(Card card) {

        // A null card changes nothing and plays no sound.
        if (card == null)
            return;
        completeTurn();
        // Only the first matching slot is cleared. The card then becomes the top of tileList and
        // the target for the next isValidMove check.
        if (!levelData.gridCells.contains(card)) {
            for (int i = 0; i < levelData.stateArray.length; i++) {
                if (levelData.stateArray[i] != null &&levelData.stateArray[i].equals(card)) {
                    levelData.stateArray[i] = null;
                    break;
                }
            }
        } else {
            levelData.gridCells.removeCard(card);
        }
        levelData.tileList.placeCard(card);
        GameHub.playSlideSound();
        updateBoardState();
        playMoveSound();
    }

    private void revealNextCard() {
        if (isAnimating()) {
            return;
        }
        int foundIndex = -1;
        for (int i = 0; i < levelData.stateArray.length; i++) {
            // Only the first covered card whose blockers are all gone is flipped per call. Because
            // the scan runs in ascending order, lower-indexed slots are revealed first.
            if (levelData.stateArray[i] != null &&levelData.stateArray[i].isSelected() &&isAccessible(levelData.stateArray[i])) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            return;
        }
        CardHelper.flipCard(levelData.stateArray[foundIndex]);
    }

    // Deals one step of the layout per call; the last step marks the deal as done.
    private void dealNextCard() {
        // Returning while animating leaves hintIndex unchanged, so no deal step is skipped.
        if (isAnimating())
            return;
        // hintIndex counts deal steps, one per call. Step 1 puts 23 cards into gridCells, step 2
        // puts one card onto tileList as the first target, and steps 3–82 fill
        // stateArray[hintIndex - 3]. That makes 23 + 1 + 80 = 104 cards, the same number as the
        // two dealCards(52) calls in setupPiles.
        hintIndex++;
        if (hintIndex == 1) {
            levelData.gridCells.addCards(CardFactory.drawCards(23));
        } else if (hintIndex == 2) {
            levelData.tileList.addCard(CardFactory.drawCard());
        } else if (hintIndex == 3) {
            levelData.stateArray[0] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[0]);
        } else if (hintIndex == 4) {
            levelData.stateArray[1] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[1]);
        } else if (hintIndex == 5) {
            levelData.stateArray[2] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[2]);
        } else if (hintIndex == 6) {
            levelData.stateArray[3] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[3]);
        } else if (hintIndex == 7) {
            levelData.stateArray[4] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[4]);
        } else if (hintIndex == 8) {
            levelData.stateArray[5] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[5]);
        } else if (hintIndex == 9) {
            levelData.stateArray[6] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[6]);
        } else if (hintIndex == 10) {
            levelData.stateArray[7] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[7]);
        } else if (hintIndex == 11) {
            levelData.stateArray[8] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[8]);
        } else if (hintIndex == 12) {
            levelData.stateArray[9] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[9]);
        } else if (hintIndex == 13) {
            levelData.stateArray[10] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[10]);
        } else if (hintIndex == 14) {
            levelData.stateArray[11] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[11]);
        } else if (hintIndex == 15) {
            levelData.stateArray[12] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[12]);
        } else if (hintIndex == 16) {
            levelData.stateArray[13] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[13]);
        } else if (hintIndex == 17) {
            levelData.stateArray[14] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[14]);
        } else if (hintIndex == 18) {
            levelData.stateArray[15] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[15]);
        } else if (hintIndex == 19) {
            levelData.stateArray[16] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[16]);
        } else if (hintIndex == 20) {
            levelData.stateArray[17] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[17]);
        } else if (hintIndex == 21) {
            levelData.stateArray[18] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[18]);
        } else if (hintIndex == 22) {
            levelData.stateArray[19] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[19]);
        } else if (hintIndex == 23) {
            levelData.stateArray[20] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[20]);
        } else if (hintIndex == 24) {
            levelData.stateArray[21] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[21]);
        } else if (hintIndex == 25) {
            levelData.stateArray[22] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[22]);
        } else if (hintIndex == 26) {
            levelData.stateArray[23] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[23]);
        } else if (hintIndex == 27) {
            levelData.stateArray[24] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[24]);
        } else if (hintIndex == 28) {
            levelData.stateArray[25] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[25]);
        } else if (hintIndex == 29) {
            levelData.stateArray[26] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[26]);
        } else if (hintIndex == 30) {
            levelData.stateArray[27] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[27]);
        } else if (hintIndex == 31) {
            levelData.stateArray[28] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[28]);
        } else if (hintIndex == 32) {
            levelData.stateArray[29] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[29]);
        } else if (hintIndex == 33) {
            levelData.stateArray[30] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[30]);
        } else if (hintIndex == 34) {
            levelData.stateArray[31] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[31]);
        } else if (hintIndex == 35) {
            levelData.stateArray[32] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[32]);
        } else if (hintIndex == 36) {
            levelData.stateArray[33] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[33]);
        } else if (hintIndex == 37) {
            levelData.stateArray[34] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[34]);
        } else if (hintIndex == 38) {
            levelData.stateArray[35] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[35]);
        } else if (hintIndex == 39) {
            levelData.stateArray[36] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[36]);
        } else if (hintIndex == 40) {
            levelData.stateArray[37] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[37]);
        } else if (hintIndex == 41) {
            levelData.stateArray[38] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[38]);
        } else if (hintIndex == 42) {
            levelData.stateArray[39] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[39]);
        } else if (hintIndex == 43) {
            levelData.stateArray[40] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[40]);
        } else if (hintIndex == 44) {
            levelData.stateArray[41] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[41]);
        } else if (hintIndex == 45) {
            levelData.stateArray[42] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[42]);
        } else if (hintIndex == 46) {
            levelData.stateArray[43] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[43]);
        } else if (hintIndex == 47) {
            levelData.stateArray[44] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[44]);
        } else if (hintIndex == 48) {
            levelData.stateArray[45] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[45]);
        } else if (hintIndex == 49) {
            levelData.stateArray[46] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[46]);
        } else if (hintIndex == 50) {
            levelData.stateArray[47] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[47]);
        } else if (hintIndex == 51) {
            levelData.stateArray[48] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[48]);
        } else if (hintIndex == 52) {
            levelData.stateArray[49] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[49]);
        } else if (hintIndex == 53) {
            levelData.stateArray[50] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[50]);
        } else if (hintIndex == 54) {
            levelData.stateArray[51] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[51]);
        } else if (hintIndex == 55) {
            levelData.stateArray[52] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[52]);
        } else if (hintIndex == 56) {
            levelData.stateArray[53] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[53]);
        } else if (hintIndex == 57) {
            levelData.stateArray[54] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[54]);
        } else if (hintIndex == 58) {
            levelData.stateArray[55] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[55]);
        } else if (hintIndex == 59) {
            levelData.stateArray[56] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[56]);
        } else if (hintIndex == 60) {
            levelData.stateArray[57] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[57]);
        } else if (hintIndex == 61) {
            levelData.stateArray[58] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[58]);
        } else if (hintIndex == 62) {
            levelData.stateArray[59] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[59]);
        } else if (hintIndex == 63) {
            levelData.stateArray[60] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[60]);
        } else if (hintIndex == 64) {
            levelData.stateArray[61] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[61]);
        } else if (hintIndex == 65) {
            levelData.stateArray[62] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[62]);
        } else if (hintIndex == 66) {
            levelData.stateArray[63] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[63]);
        } else if (hintIndex == 67) {
            levelData.stateArray[64] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[64]);
        } else if (hintIndex == 68) {
            levelData.stateArray[65] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[65]);
        } else if (hintIndex == 69) {
            levelData.stateArray[66] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[66]);
        } else if (hintIndex == 70) {
            levelData.stateArray[67] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[67]);
        } else if (hintIndex == 71) {
            levelData.stateArray[68] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[68]);
        } else if (hintIndex == 72) {
            levelData.stateArray[69] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[69]);
        } else if (hintIndex == 73) {
            levelData.stateArray[70] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[70]);
        } else if (hintIndex == 74) {
            levelData.stateArray[71] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[71]);
        } else if (hintIndex == 75) {
            levelData.stateArray[72] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[72]);
        } else if (hintIndex == 76) {
            levelData.stateArray[73] = CardFactory.drawTableauCard();
            CardHelper.selectCard(levelData.stateArray[73]);
        } else if (hintIndex == 77) {
            // Steps 77–82 fill the last row, 74–79, without selecting it, so these six cards start
            // face-up and playable.
            levelData.stateArray[74] = CardFactory.drawTableauCard();
        } else if (hintIndex == 78) {
            levelData.stateArray[75] = CardFactory.drawTableauCard();
        } else if (hintIndex == 79) {
            levelData.stateArray[76] = CardFactory.drawTableauCard();
        } else if (hintIndex == 80) {
            levelData.stateArray[77] = CardFactory.drawTableauCard();
        } else if (hintIndex == 81) {
            levelData.stateArray[78] = CardFactory.drawTableauCard();
        } else if (hintIndex == 82) {
            levelData.stateArray[79] = CardFactory.drawTableauCard();
            // Setting restored on the last step switches layoutTable from dealing to its refresh
            // branch, so later layoutTable calls no longer reach dealNextCard.
            restored = true;
        }
        updateDealState();
    }
}
