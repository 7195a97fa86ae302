/*
 * Runs a one-deck game on thirteen piles, one per rank from ace to king, won when every pile holds
 * four cards of its own rank. layoutTable deals one card per call through dealNextCard, four to
 * each pile in turn, until the fifty-second sets restored; later calls check for the game's end
 * instead. A chosen face-up top card may go only to the pile whose index matches its rank; the
 * move puts it at index 0 of that pile, then turns up and chooses that pile's top, so play
 * continues from there. onMoveMade searches for one such move as a hint and isLost reports whether
 * none is left.
 */
package app.solitaire29;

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

public abstract class SolitaireTableGame extends SolitaireBase implements GameListener2 {
    /**
     * Top card currently chosen and dimmed, or null when none; selectCard sets it and refreshView
     * undims and clears it.
     */
    private Card draggedCard = null;

    public SolitaireTableGame(ActionCounter model, CardSpacing boardSize, GameCallback levelListener) {
        super(model, boardSize, levelListener);
    }

    /**
     * Allows card onto dest's pile only when both exist, card is not empty and that pile's index
     * in columnList equals the card's rank position, ace 0 through king 12. For example, a 5 may
     * go only to index 4; a pile not in columnList yields -1, which no rank matches.
     */
    private boolean canStackOn(Card card, Card dest) {
        if (card == null || dest == null || card.isEmpty())
            return false;

        CardPile pile = findOwnerPile(dest);
        // A card never moves onto the pile it is in.
        if (pile == findOwnerPile(card))
            return false;
        int pileIndex = layout.columnList.indexOf(pile);

        return (CardHelper.hasRank(card, Rank.RANK_A) && pileIndex == 0)
                || (CardHelper.hasRank(card, Rank.RANK_2) && pileIndex == 1)
                || (CardHelper.hasRank(card, Rank.RANK_3) && pileIndex == 2)
                || (CardHelper.hasRank(card, Rank.RANK_4) && pileIndex == 3)
                || (CardHelper.hasRank(card, Rank.RANK_5) && pileIndex == 4)
                || (CardHelper.hasRank(card, Rank.RANK_6) && pileIndex == 5)
                || (CardHelper.hasRank(card, Rank.RANK_7) && pileIndex == 6)
                || (CardHelper.hasRank(card, Rank.RANK_8) && pileIndex == 7)
                || (CardHelper.hasRank(card, Rank.RANK_9) && pileIndex == 8)
                || (CardHelper.hasRank(card, Rank.RANK_10) && pileIndex == 9)
                || (CardHelper.hasRank(card, Rank.RANK_J) && pileIndex == 10)
                || (CardHelper.hasRank(card, Rank.RANK_Q) && pileIndex == 11)
                || (CardHelper.hasRank(card, Rank.RANK_K) && pileIndex == 12);
    }

    /**
     * Scans deck positions start to end, both inclusive, for a card of the given rank; for example
     * (0, 3) checks four cards.
     */
    private boolean hasRankInRange(int start, int end, Rank rank) {
        for (int i = start; i < end + 1; i++) {
            Card c = board2.cardAt(i);
            if (CardHelper.hasRank(c, rank))
                return true;
        }
        return false;
    }

    /**
     * Each block of four deck positions is the run dealNextCard sends to one pile: 0 to 3 go to
     * the ace pile, 4 to 7 to the two pile, up to 48 to 51 for kings. True means at least one card
     * would be dealt onto its own rank's pile.
     */
    private boolean hasAnyRankMatch() {
        return hasRankInRange(0, 3, Rank.RANK_A)
                || hasRankInRange(4, 7, Rank.RANK_2)
                || hasRankInRange(8, 11, Rank.RANK_3)
                || hasRankInRange(12, 15, Rank.RANK_4)
                || hasRankInRange(16, 19, Rank.RANK_5)
                || hasRankInRange(20, 23, Rank.RANK_6)
                || hasRankInRange(24, 27, Rank.RANK_7)
                || hasRankInRange(28, 31, Rank.RANK_8)
                || hasRankInRange(32, 35, Rank.RANK_9)
                || hasRankInRange(36, 39, Rank.RANK_10)
                || hasRankInRange(40, 43, Rank.RANK_J)
                || hasRankInRange(44, 47, Rank.RANK_Q)
                || hasRankInRange(48, 51, Rank.RANK_K);
    }

    /**
     * Runs completeTurn first, then puts a at index 0 of b's pile, removes it from its own pile,
     * and turns up and chooses b's pile's top. Nothing happens if either card has no owning pile.
     */
    private void moveCardToPile(Card a, Card b) {
        if (a == null || b == null)
            return;

        CardPile aPile = findOwnerPile(a);
        CardPile bPile = findOwnerPile(b);

        if (aPile != null && bPile != null) {
            completeTurn();
            bPile.insertAt(0, a);
            aPile.removeCard(a);
            // The new top may be face down; turning it up first lets selectCard accept it, since
            // selectCard ignores face-down cards.
            if (bPile.getTop() != null) {
                bPile.getTop().turnFaceUp();
                selectCard(bPile.getTop());
            }
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * True when every card has the rank; an empty pile also returns true, so isWon checks sizes
     * first.
     */
    private boolean isPileOfRank(CardPile pile, Rank rank) {
        for (int i = 0; i < pile.size(); i++) {
            if (!CardHelper.hasRank(pile.cardAt(i), rank))
                return false;
        }
        return true;
    }

    /**
     * Drops any earlier choice through refreshView, then chooses and dims the top card of tablet's
     * pile, which need not be tablet itself. Empty, face-down or unowned cards leave nothing
     * chosen.
     */
    private void selectCard(Card tablet) {
        refreshView();
        if (tablet.isEmpty())
            return;
        if (tablet.isFaceDown())
            return;

        CardPile tabletPile = findOwnerPile(tablet);
        if (tabletPile == null)
            return;

        draggedCard = tabletPile.getTop();
        CardHelper.dimCard(draggedCard);
    }

    // Deals one card per call; before the first card the deck is reshuffled
    // until no card would land on the pile of its own rank.
    private void dealNextCard() {
        // While animating, hintIndex does not advance, so this deal step waits for a later
        // layoutTable call.
        if (isAnimating())
            return;

        // hintIndex counts dealt cards: call n sends deck position n - 1 to pile (n - 1) / 4, so
        // call 10 deals position 9 to pile 2.
        hintIndex++;
        if (hintIndex == 1) {
            // Runs only on the first deal step and reshuffles until hasAnyRankMatch is false.
            while (hasAnyRankMatch())
                board2.shuffle();
            layout.columnList.get(0).appendAllTurnedDown(board2.subPile(0, 1));
        } else if (hintIndex == 2)
            layout.columnList.get(0).appendAllTurnedDown(board2.subPile(1, 1));
        else if (hintIndex == 3)
            layout.columnList.get(0).appendAllTurnedDown(board2.subPile(2, 1));
        else if (hintIndex == 4)
            layout.columnList.get(0).appendAllTurnedDown(board2.subPile(3, 1));
        else if (hintIndex == 5)
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(4, 1));
        else if (hintIndex == 6)
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(5, 1));
        else if (hintIndex == 7)
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(6, 1));
        else if (hintIndex == 8)
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(7, 1));
        else if (hintIndex == 9)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(8, 1));
        else if (hintIndex == 10)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(9, 1));
        else if (hintIndex == 11)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(10, 1));
        else if (hintIndex == 12)
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(11, 1));
        else if (hintIndex == 13)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(12, 1));
        else if (hintIndex == 14)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(13, 1));
        else if (hintIndex == 15)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(14, 1));
        else if (hintIndex == 16)
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(15, 1));
        else if (hintIndex == 17)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(16, 1));
        else if (hintIndex == 18)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(17, 1));
        else if (hintIndex == 19)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(18, 1));
        else if (hintIndex == 20)
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(19, 1));
        else if (hintIndex == 21)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(20, 1));
        else if (hintIndex == 22)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(21, 1));
        else if (hintIndex == 23)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(22, 1));
        else if (hintIndex == 24)
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(23, 1));
        else if (hintIndex == 25)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(24, 1));
        else if (hintIndex == 26)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(25, 1));
        else if (hintIndex == 27)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(26, 1));
        else if (hintIndex == 28)
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(27, 1));
        else if (hintIndex == 29)
            layout.columnList.get(7).appendAllTurnedDown(board2.subPile(28, 1));
        else if (hintIndex == 30)
            layout.columnList.get(7).appendAllTurnedDown(board2.subPile(29, 1));
        else if (hintIndex == 31)
            layout.columnList.get(7).appendAllTurnedDown(board2.subPile(30, 1));
        else if (hintIndex == 32)
            layout.columnList.get(7).appendAllTurnedDown(board2.subPile(31, 1));
        else if (hintIndex == 33)
            layout.columnList.get(8).appendAllTurnedDown(board2.subPile(32, 1));
        else if (hintIndex == 34)
            layout.columnList.get(8).appendAllTurnedDown(board2.subPile(33, 1));
        else if (hintIndex == 35)
            layout.columnList.get(8).appendAllTurnedDown(board2.subPile(34, 1));
        else if (hintIndex == 36)
            layout.columnList.get(8).appendAllTurnedDown(board2.subPile(35, 1));
        else if (hintIndex == 37)
            layout.columnList.get(9).appendAllTurnedDown(board2.subPile(36, 1));
        else if (hintIndex == 38)
            layout.columnList.get(9).appendAllTurnedDown(board2.subPile(37, 1));
        else if (hintIndex == 39)
            layout.columnList.get(9).appendAllTurnedDown(board2.subPile(38, 1));
        else if (hintIndex == 40)
            layout.columnList.get(9).appendAllTurnedDown(board2.subPile(39, 1));
        else if (hintIndex == 41)
            layout.columnList.get(10).appendAllTurnedDown(board2.subPile(40, 1));
        else if (hintIndex == 42)
            layout.columnList.get(10).appendAllTurnedDown(board2.subPile(41, 1));
        else if (hintIndex == 43)
            layout.columnList.get(10).appendAllTurnedDown(board2.subPile(42, 1));
        else if (hintIndex == 44)
            layout.columnList.get(10).appendAllTurnedDown(board2.subPile(43, 1));
        else if (hintIndex == 45)
            layout.columnList.get(11).appendAllTurnedDown(board2.subPile(44, 1));
        else if (hintIndex == 46)
            layout.columnList.get(11).appendAllTurnedDown(board2.subPile(45, 1));
        else if (hintIndex == 47)
            layout.columnList.get(11).appendAllTurnedDown(board2.subPile(46, 1));
        else if (hintIndex == 48)
            layout.columnList.get(11).appendAllTurnedDown(board2.subPile(47, 1));
        else if (hintIndex == 49)
            layout.columnList.get(12).appendAllTurnedDown(board2.subPile(48, 1));
        else if (hintIndex == 50)
            layout.columnList.get(12).appendAllTurnedDown(board2.subPile(49, 1));
        else if (hintIndex == 51)
            layout.columnList.get(12).appendAllTurnedDown(board2.subPile(50, 1));
        else if (hintIndex == 52) {
            // The last card goes in through addAll rather than appendAllTurnedDown, and restored
            // is set so layoutTable stops dealing.
            layout.columnList.get(12).addAll(board2.subPile(51, 1));
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;

        // passIndex and passLimit are inherited state prepared by initPasses and advanced by
        // adjustPassIndex.
        initPasses();
        int index = passIndex;
        while (true) {
            int next = index + 1;
            if (next >= passLimit)
                return;
            passIndex = next;
            // Holds only for next == 0, so only pass 0 searches; other values go straight to
            // adjustPassIndex.
            if (next > -1 && next < 1) {
                for (int k = 0; k < layout.columnList.size(); k++) {
                    Card firstCard = layout.columnList.get(k).getTop();
                    // Try the top card of each column whose top exists and is not selected.
                    if (firstCard == null || firstCard.isFaceDown())
                        continue;
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        Card secondCard = layout.columnList.get(i).getTop();
                        // Skips the column itself by equality; a null top is rejected by
                        // canStackOn anyway.
                        if (firstCard.equals(secondCard))
                            continue;
                        if (canStackOn(firstCard, secondCard)) {
                            // Shows the first legal move found through alignCardTo and stops;
                            // later columns are not checked.
                            alignCardTo(firstCard, secondCard);
                            return;
                        }
                    }
                }
            }
            // The loop ends only by a found move or once next reaches passLimit.
            index = adjustPassIndex(next);
        }
    }

    @Override
    protected void setupPiles() {
        // Requests 52 cards, matching the 52 deck positions dealNextCard reads from board2.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One pass is reported; onMoveMade only searches on pass index 0.
        return 1;
    }

    @Override
    public boolean isLost() {
        // Looks for any non-face-down top card that can go onto another pile's top; the first one
        // found means the game is not lost. Empty piles and face-down tops are skipped, so a board
        // with only face-down tops counts as lost.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                Card firstCard = layout.columnList.get(i).getTop();
                if (firstCard == null || !firstCard.isFaceDown()) {
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (i == j)
                            continue;
                        Card secondCard = layout.columnList.get(j).getTop();
                        if (canStackOn(firstCard, secondCard))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return false;
    }

    @Override
    public boolean isWon() {
        // No win is reported mid-animation; otherwise every pile must hold exactly four cards and
        // each must pass isPileOfRank, ace pile at index 0 through king at index 12.
        if (isAnimating())
            return false;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() != 4)
                return false;
        }
        return isPileOfRank(layout.columnList.get(0), Rank.RANK_A)
                && isPileOfRank(layout.columnList.get(1), Rank.RANK_2)
                && isPileOfRank(layout.columnList.get(2), Rank.RANK_3)
                && isPileOfRank(layout.columnList.get(3), Rank.RANK_4)
                && isPileOfRank(layout.columnList.get(4), Rank.RANK_5)
                && isPileOfRank(layout.columnList.get(5), Rank.RANK_6)
                && isPileOfRank(layout.columnList.get(6), Rank.RANK_7)
                && isPileOfRank(layout.columnList.get(7), Rank.RANK_8)
                && isPileOfRank(layout.columnList.get(8), Rank.RANK_9)
                && isPileOfRank(layout.columnList.get(9), Rank.RANK_10)
                && isPileOfRank(layout.columnList.get(10), Rank.RANK_J)
                && isPileOfRank(layout.columnList.get(11), Rank.RANK_Q)
                && isPileOfRank(layout.columnList.get(12), Rank.RANK_K);
    }

    @Override
    public void layoutTable() {
        // restored is set only by the final deal step, so each call before it deals one more card
        // and each call after it runs the side bar, audio, restart and end checks.
        if (!restored)
            dealNextCard();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    /**
     * Pressing does nothing; choosing and moving happen on release.
     */
    @Override
    public void onCardPressed(Card tablet) {
    }

    @Override
    public void onCardReleased(Card tablet) {
        // With nothing chosen, or when the move is not allowed, the tapped card's pile top becomes
        // the choice; otherwise the chosen card moves to the tapped card's pile.
        if (isAnimating())
            return;
        if (draggedCard == null) {
            selectCard(tablet);
        } else if (canStackOn(draggedCard, tablet)) {
            moveCardToPile(draggedCard, tablet);
        } else {
            selectCard(tablet);
        }
    }

    @Override
    public void refreshView() {
        // Undims before clearing so the previously chosen card does not stay dimmed.
        if (draggedCard != null) {
            CardHelper.undimCard(draggedCard);
            draggedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Thirteen piles, one per rank; canStackOn, dealNextCard and isWon index them 0 to 12.
        layout = new LevelData();
        for (int i = 0; i < 13; i++)
            layout.columnList.add(new CardPile());
    }
}
