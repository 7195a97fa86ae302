/*
 * Runs a seven-column, four-foundation solitaire on top of SolitaireBase. createPiles gives every
 * pile a slot card at index 0, and layoutTable deals one card per call through dealNext until all
 * 52 are placed, then runs the regular update steps. Input uses a two-tap selection held in
 * dragStack: onCardReleased picks up a face-up run or drops the held run on a column or
 * foundation, and onCardPressed sends a top card straight to a foundation. isValidMove holds the
 * move rules shared by these handlers, the pass-by-pass hint search in onMoveMade and isLost.
 * getPassCount counts passes in the same layout that onMoveMade walks.
 */
package app.solitaire10;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    /**
     * Cards currently selected, in pile order from the touched card upward. refreshView empties
     * it, and it is called at the start of pickUpCards and inside moveStack.
     */
    private final CardPile dragStack;

    public SolitaireBoard(ActionCounter moveCounter, CardSpacing boardSize, GameCallback gameCallback) {
        super(moveCounter, boardSize, gameCallback);
        this.dragStack = new CardPile();
    }

    /**
     * targetCard is the card being moved and stackCard the card it would land on; the moving card
     * must be a real card in a column. On a column it may go onto a same-suit card one rank above
     * or below (a 7 onto a 6 or an 8), an ace onto a king of its suit, or a king onto an empty
     * slot. On a foundation it must be the same suit and one rank higher, or an ace when the
     * foundation holds only its slot.
     */
    private boolean isValidMove(Card targetCard, Card stackCard) {
        CardPile targetPile;
        CardPile stackPile;
        if ((targetCard == null) || (stackCard == null) || (targetCard.isEmpty()) || (stackPile = findOwnerPile(stackCard)) == null || (targetPile = findOwnerPile(targetCard)) == null) {
            return false;
        }
        if (!this.layout.columnList.contains(targetPile)) {
            return false;
        }
        if (this.layout.columnList.contains(stackPile)) {
            if (stackCard.isEmpty() && CardHelper.hasRank(targetCard, Rank.RANK_K)) {
                return true;
            }
            if (CardHelper.hasSameSuit(targetCard, stackCard)) {
                if (targetCard.getRankValue() == stackCard.getRankValue() - 1 || targetCard.getRankValue() == stackCard.getRankValue() + 1) {
                    return true;
                }
                if (CardHelper.hasRank(stackCard, Rank.RANK_K) && CardHelper.hasRank(targetCard, Rank.RANK_A)) {
                    return true;
                }
            }
        } else if (this.layout.rowList.contains(stackPile)) {
            return ((CardHelper.hasRank(targetCard, Rank.RANK_A) && stackPile.size() == 1) || (CardHelper.hasSameSuit(targetCard, stackCard) && targetCard.getRankValue() == stackCard.getRankValue() + 1));
        }
        return false;
    }

    /**
     * Returns the first foundation, in list order, that accepts the card, or null. A null card
     * also gives null because isValidMove rejects it.
     */
    private CardPile findTargetPile(Card anchorCard) {
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            CardPile cardPile = this.layout.rowList.get(i);
            if (isValidMove(anchorCard, cardPile.getTop())) {
                return cardPile;
            }
        }
        return null;
    }

    /**
     * The run is read from column targetIndex starting at offset and placed on the top of column
     * sourceIndex through stackOnPile. Returns true only when that hand-off happens; the same
     * column, a face-down or slot card, or an unacceptable top gives false.
     */
    private boolean tryAutoMove(int offset, int sourceIndex, int targetIndex) {
        Card card = this.layout.columnList.get(targetIndex).cardAt(offset);
        if (card == null || card.isFaceDown() || card.isEmpty()) {
            return false;
        }
        if (targetIndex != sourceIndex) {
            Card topCard = this.layout.columnList.get(sourceIndex).getTop();
            if (topCard != null && !topCard.isEmpty() && isValidMove(card, topCard)) {
                CardPile pile = new CardPile(this.layout.columnList.get(targetIndex).copyFrom(offset));
                stackOnPile(pile, topCard);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * completeTurn runs before the piles change. The cards leave the pile that owns the first card
     * and join targetPile before refreshView, because when pile is dragStack, refreshView clears
     * it and nothing would be left to move.
     */
    private void moveStack(CardPile pile, CardPile targetPile) {
        CardPile ownerPile;
        if (pile == null || targetPile == null) {
            return;
        }
        completeTurn();
        Card card = pile.cardAt(0);
        if (card != null && (ownerPile = findOwnerPile(card)) != null) {
            ownerPile.removeAll(pile);
            targetPile.addAll(pile);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Flips at most one face-down column top per call, the leftmost found; later layoutTable calls
     * turn the others.
     */
    private void flipHiddenCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            Card topCard = this.layout.columnList.get(i).getTop();
            if (topCard != null && topCard.isFaceDown()) {
                CardHelper.flipCard(topCard);
                return;
            }
        }
    }

    /**
     * refreshView first drops any earlier selection. Then each face-up real card from the touched
     * card to the pile top is dimmed and added, so face-down cards and the slot are skipped.
     */
    private void pickUpCards(Card touchedCard) {
        CardPile pile = findOwnerPile(touchedCard);
        if (pile == null) {
            return;
        }
        refreshView();
        for (int index = pile.indexOfCard(touchedCard); index < pile.size(); index++) {
            Card cardAt = pile.cardAt(index);
            if (cardAt != null && !cardAt.isFaceDown() && !cardAt.isEmpty()) {
                CardHelper.dimCard(cardAt);
                this.dragStack.addCard(cardAt);
            }
        }
    }

    /**
     * hintIndex serves as the deal counter, so call n deals the nth card. Column c gets c
     * face-down cards and then five face-up ones, except column 0, which gets one face-up card;
     * calls 8 to 14, for example, give column 2 two down and five up. The totals add to
     * 1+6+7+8+9+10+11 = 52, and the 52nd call sets restored so layoutTable stops dealing.
     */
    private void dealNext() {
        if (isAnimating()) {
            return;
        }
        int i = this.hintIndex + 1;
        this.hintIndex = i;
        if (i == 1) {
            this.layout.columnList.get(0).addAllTurnedUp(board2.takeCard());
        } else if (i == 2) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 3) {
            this.layout.columnList.get(1).addAllTurnedUp(board2.takeCard());
        } else if (i == 4) {
            this.layout.columnList.get(1).addAllTurnedUp(board2.takeCard());
        } else if (i == 5) {
            this.layout.columnList.get(1).addAllTurnedUp(board2.takeCard());
        } else if (i == 6) {
            this.layout.columnList.get(1).addAllTurnedUp(board2.takeCard());
        } else if (i == 7) {
            this.layout.columnList.get(1).addAllTurnedUp(board2.takeCard());
        } else if (i == 8) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 9) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 10) {
            this.layout.columnList.get(2).addAllTurnedUp(board2.takeCard());
        } else if (i == 11) {
            this.layout.columnList.get(2).addAllTurnedUp(board2.takeCard());
        } else if (i == 12) {
            this.layout.columnList.get(2).addAllTurnedUp(board2.takeCard());
        } else if (i == 13) {
            this.layout.columnList.get(2).addAllTurnedUp(board2.takeCard());
        } else if (i == 14) {
            this.layout.columnList.get(2).addAllTurnedUp(board2.takeCard());
        } else if (i == 15) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 16) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 17) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 18) {
            this.layout.columnList.get(3).addAllTurnedUp(board2.takeCard());
        } else if (i == 19) {
            this.layout.columnList.get(3).addAllTurnedUp(board2.takeCard());
        } else if (i == 20) {
            this.layout.columnList.get(3).addAllTurnedUp(board2.takeCard());
        } else if (i == 21) {
            this.layout.columnList.get(3).addAllTurnedUp(board2.takeCard());
        } else if (i == 22) {
            this.layout.columnList.get(3).addAllTurnedUp(board2.takeCard());
        } else if (i == 23) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 24) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 25) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 26) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 27) {
            this.layout.columnList.get(4).addAllTurnedUp(board2.takeCard());
        } else if (i == 28) {
            this.layout.columnList.get(4).addAllTurnedUp(board2.takeCard());
        } else if (i == 29) {
            this.layout.columnList.get(4).addAllTurnedUp(board2.takeCard());
        } else if (i == 30) {
            this.layout.columnList.get(4).addAllTurnedUp(board2.takeCard());
        } else if (i == 31) {
            this.layout.columnList.get(4).addAllTurnedUp(board2.takeCard());
        } else if (i == 32) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 33) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 34) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 35) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 36) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 37) {
            this.layout.columnList.get(5).addAllTurnedUp(board2.takeCard());
        } else if (i == 38) {
            this.layout.columnList.get(5).addAllTurnedUp(board2.takeCard());
        } else if (i == 39) {
            this.layout.columnList.get(5).addAllTurnedUp(board2.takeCard());
        } else if (i == 40) {
            this.layout.columnList.get(5).addAllTurnedUp(board2.takeCard());
        } else if (i == 41) {
            this.layout.columnList.get(5).addAllTurnedUp(board2.takeCard());
        } else if (i == 42) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 43) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 44) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 45) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 46) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 47) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 48) {
            this.layout.columnList.get(6).addAllTurnedUp(board2.takeCard());
        } else if (i == 49) {
            this.layout.columnList.get(6).addAllTurnedUp(board2.takeCard());
        } else if (i == 50) {
            this.layout.columnList.get(6).addAllTurnedUp(board2.takeCard());
        } else if (i == 51) {
            this.layout.columnList.get(6).addAllTurnedUp(board2.takeCard());
        } else if (i == 52) {
            this.layout.columnList.get(6).addAllTurnedUp(board2.takeCard());
            this.restored = true;
        }
        playPutSound();
    }

    /**
     * Resumes the pass search after passIndex, tries one candidate per pass number, and returns as
     * soon as one starts a move. adjustPassIndex picks the next pass number, and the search ends
     * without a move once that number reaches passLimit.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int lastPass = this.passIndex;
        while (true) {
            int i = lastPass + 1;
            if (i >= this.passLimit) {
                return;
            }
            this.passIndex = i;
            // Passes 0..6: a column's top card onto a foundation
            if (i > -1 && i < 7) {
                Card topCard = this.layout.columnList.get(i).getTop();
                CardPile targetPile = findTargetPile(topCard);
                if (targetPile != null) {
                    alignCardTo(topCard, targetPile.getTop());
                    return;
                }
            }
            // Then, column by column, each card position tried against each other column
            if (i > 6 && i < this.layout.columnList.get(0).size() * this.layout.columnList.size() + 7) {
                // In column c's block of size(c) × N passes, offset / N picks the card position
                // and offset % N the destination column. With N = 7 and column 0 holding 3 cards
                // including its slot, passes 7 to 27 belong to column 0; pass 17 gives offset 10,
                // position 1, destination column 3.
                int offset0 = i - 7;
                if (tryAutoMove(offset0 / this.layout.columnList.size(), offset0 % this.layout.columnList.size(), 0)) {
                    return;
                }
            }
            // Each block starts where the previous one ended, so the ranges are consecutive and at
            // most one block matches a pass number.
            int size = this.layout.columnList.get(0).size() * this.layout.columnList.size();
            int start1 = 7 + size;
            if (i > size + 6 && i < this.layout.columnList.get(1).size() * this.layout.columnList.size() + start1) {
                int offset1 = i - start1;
                if (tryAutoMove(offset1 / this.layout.columnList.size(), offset1 % this.layout.columnList.size(), 1)) {
                    return;
                }
            }
            int start2 = start1 + this.layout.columnList.get(1).size() * this.layout.columnList.size();
            if (i > start2 - 1 && i < this.layout.columnList.get(2).size() * this.layout.columnList.size() + start2) {
                int offset2 = i - start2;
                if (tryAutoMove(offset2 / this.layout.columnList.size(), offset2 % this.layout.columnList.size(), 2)) {
                    return;
                }
            }
            int start3 = start2 + this.layout.columnList.get(2).size() * this.layout.columnList.size();
            if (i > start3 - 1 && i < this.layout.columnList.get(3).size() * this.layout.columnList.size() + start3) {
                int offset3 = i - start3;
                if (tryAutoMove(offset3 / this.layout.columnList.size(), offset3 % this.layout.columnList.size(), 3)) {
                    return;
                }
            }
            int start4 = start3 + this.layout.columnList.get(3).size() * this.layout.columnList.size();
            if (i > start4 - 1 && i < this.layout.columnList.get(4).size() * this.layout.columnList.size() + start4) {
                int offset4 = i - start4;
                if (tryAutoMove(offset4 / this.layout.columnList.size(), offset4 % this.layout.columnList.size(), 4)) {
                    return;
                }
            }
            int start5 = start4 + this.layout.columnList.get(4).size() * this.layout.columnList.size();
            if (i > start5 - 1 && i < this.layout.columnList.get(5).size() * this.layout.columnList.size() + start5) {
                int offset5 = i - start5;
                if (tryAutoMove(offset5 / this.layout.columnList.size(), offset5 % this.layout.columnList.size(), 5)) {
                    return;
                }
            }
            int start6 = start5 + this.layout.columnList.get(5).size() * this.layout.columnList.size();
            if (i > start6 - 1 && i < this.layout.columnList.get(6).size() * this.layout.columnList.size() + start6) {
                int offset6 = i - start6;
                if (tryAutoMove(offset6 / this.layout.columnList.size(), offset6 % this.layout.columnList.size(), 6)) {
                    return;
                }
            }
            // Last four passes: move a buried king with its stack onto a free column
            int kingStart = start6 + this.layout.columnList.get(6).size() * this.layout.columnList.size();
            if (i > kingStart - 1 && i < kingStart + 4) {
                int kingIndex = i - kingStart;
                // Kings are counted from row 1 upward, column by column, to find the one numbered
                // kingIndex. A king at row 1 already rests on the slot, so it is never chosen.
                Card king = null;
                int kingCount = -1;
                for (int column = 0; column < this.layout.columnList.size(); column++) {
                    for (int row = 1; row < this.layout.columnList.get(column).size(); row++) {
                        Card card = this.layout.columnList.get(column).cardAt(row);
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            kingCount++;
                        }
                        if (kingCount == kingIndex) {
                            if (row > 1) {
                                king = card;
                            }
                            break;
                        }
                    }
                }
                if (king != null && !king.isEmpty() && !king.isFaceDown()) {
                    CardPile findOwnerPile = findOwnerPile(king);
                    if (findOwnerPile != null) {
                        // The king and every card above it are copied and fanned onto the card
                        // that SolitaireHelper.findSingleTopCard returns; when it returns null,
                        // the search moves on.
                        CardPile copyFrom = findOwnerPile.copyFrom(findOwnerPile.indexOfCard(king));
                        Card findSingleTopCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                        if (findSingleTopCard != null) {
                            copyFrom.fanDown(findSingleTopCard, this.dimensions);
                            return;
                        }
                    }
                }
            }
            // The value adjustPassIndex returns becomes the base for the next pass number.
            lastPass = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Adds 7 foundation passes, N passes per card of each column (slots included) and 4 king
        // passes. Right after the deal the column sizes are 2, 7, 8, 9, 10, 11 and 12, giving 7 +
        // 59 × 7 + 4 = 424.
        int size = 0 + 7 + this.layout.columnList.get(0).size() * this.layout.columnList.size() + this.layout.columnList.get(1).size() * this.layout.columnList.size() + this.layout.columnList.get(2).size() * this.layout.columnList.size() + this.layout.columnList.get(3).size() * this.layout.columnList.size() + this.layout.columnList.get(4).size() * this.layout.columnList.size() + this.layout.columnList.get(5).size() * this.layout.columnList.size() + this.layout.columnList.get(6).size() * this.layout.columnList.size();
        return size + 4;
    }

    @Override
    public boolean isLost() {
        // Reports a loss only when no column top fits a foundation and no face-up card in any
        // column may move onto another column's top. A king at row 1 moving onto an empty slot
        // does not count, since it only shifts a whole column to another empty one.
        for (int column = 0; column < this.layout.columnList.size(); column++) {
            if (findTargetPile(this.layout.columnList.get(column).getTop()) != null) {
                return false;
            }
            for (int otherColumn = 0; otherColumn < this.layout.columnList.size(); otherColumn++) {
                if (column != otherColumn) {
                    for (int row = 1; row < this.layout.columnList.get(column).size(); row++) {
                        Card cardAt = this.layout.columnList.get(column).cardAt(row);
                        if (cardAt != null && !cardAt.isFaceDown() && !cardAt.isEmpty()) {
                            Card topCard = this.layout.columnList.get(otherColumn).getTop();
                            if (topCard != null && isValidMove(cardAt, topCard) && (row != 1 || !CardHelper.hasRank(cardAt, Rank.RANK_K) || !CardHelper.hasRank(topCard, Rank.RANK_EMPTY))) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(this.layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        // Size 14 is the slot plus thirteen cards on each of the four foundations. The animation
        // check keeps a win from being reported mid-move.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Until the deal is complete, each call deals one more card and does nothing else. After
        // that, the sidebar, audio, auto-restart, face-down flip and end checks run in that order.
        if (!this.restored) {
            dealNext();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        flipHiddenCard();
        checkGameEnd();
    }

    @Override
    public void onCardReleased(Card pressedCard) {
        if (isAnimating()) {
            return;
        }
        // A tap on a column starts a selection when nothing is held. When a run from another
        // column is held and its first card fits this column's top, the run moves there; otherwise
        // the tapped card starts a new selection. A foundation accepts only a single held card.
        CardPile findOwnerPile = findOwnerPile(pressedCard);
        if (findOwnerPile == null) {
            return;
        }
        if (this.layout.columnList.contains(findOwnerPile)) {
            if (this.dragStack.size() == 0) {
                pickUpCards(pressedCard);
            } else if (!findOwnerPile.equals(findOwnerPile(this.dragStack.cardAt(0)))) {
                if (findOwnerPile.getTop() != null && isValidMove(this.dragStack.cardAt(0), findOwnerPile.getTop())) {
                    moveStack(this.dragStack, findOwnerPile);
                } else {
                    pickUpCards(pressedCard);
                }
            } else {
                pickUpCards(pressedCard);
            }
        } else if (this.layout.rowList.contains(findOwnerPile) && this.dragStack.size() == 1 && isValidMove(this.dragStack.getTop(), findOwnerPile.getTop())) {
            moveStack(this.dragStack, findOwnerPile);
        }
    }

    @Override
    public void onCardPressed(Card pressedCard) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile findOwnerPile = findOwnerPile(pressedCard);
        if (findOwnerPile == null) {
            return;
        }
        // Only a pile's top card reacts. It goes to the first foundation that accepts it;
        // otherwise selection starts from index 0, and pickUpCards then keeps only the face-up
        // cards.
        if (!pressedCard.equals(findOwnerPile.getTop())) {
            return;
        }
        CardPile findTargetPile = findTargetPile(pressedCard);
        if (findTargetPile != null) {
            moveStack(new CardPile(pressedCard), findTargetPile);
        } else {
            pickUpCards(findOwnerPile.cardAt(0));
        }
    }

    @Override
    public void refreshView() {
        // Calls refreshAll on the held cards before emptying the selection; an empty selection is
        // left alone.
        if (this.dragStack.size() > 0) {
            this.dragStack.refreshAll();
            this.dragStack.clear();
        }
    }

    @Override
    protected void createPiles() {
        // Seven columns and four foundations each receive their slot card first, so dealt cards
        // start at index 1.
        this.layout = new LevelData();
        for (int i = 0; i < 7; i++) {
            this.layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            this.layout.rowList.add(new CardPile());
            addEmptySlot(this.layout.rowList.get(i));
        }
    }
}
