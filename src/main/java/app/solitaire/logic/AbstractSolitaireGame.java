/*
 * Runs a two-deck solitaire game with eight rows, eight columns, a stock (gridCells) and a waste
 * (cellList). The rows start from dealt aces in 0-3 and kings in 4-7, and the game is won once
 * they hold all 104 cards. layoutTable advances a stepwise deal through dealNextStep until
 * restored is set. After that, each call runs upkeep that refills the waste from the stock and
 * fills empty columns from the waste. Player input arrives through onCardReleased (two-click moves
 * using pickedCard) and onCardPressed (send a card straight to a row). onMoveMade walks 170
 * numbered hint passes and stops at the first move it finds.
 */
package app.solitaire.logic;

import app.cards.Rank;
import app.cards.Suit;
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

public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Card picked by a first click and dimmed while held; refreshView undims and clears it, and
     * onCardReleased uses it as the source of a two-click move.
     */
    private Card pickedCard;
    /**
     * Holds the cards drawn from board2 during the deal; it is built at step 1 and the last step
     * takes the remaining 87 cards from it.
     */
    private CardPile dealer;

    public AbstractSolitaireGame(ActionCounter actionCounter, CardSpacing boardSize, GameCallback gameListener) {
        super(actionCounter, boardSize, gameListener);
        pickedCard = null;
        dealer = null;
        // How many times the waste may still be turned back into the stock; resumeLevel decrements
        // it and isLost and onMoveMade read it.
        recycleCount = 2;
    }

    private void finishUndoPanel() {
        // Columns carry an empty slot, so size 1 means an empty column; each such column takes the
        // waste's top card, one card per column, while the waste lasts.
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 1 && layout.cellList.size() > 0) {
                layout.columnList.get(i).addCard(layout.cellList.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    private void leftSwipeDismiss() {
        if (isAnimating()) return;
        // When the waste is empty and the stock holds a card beyond its empty slot, one stock card
        // is turned face up onto the waste.
        if (layout.cellList.size() == 0 && layout.gridCells.size() > 1) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // Rows 0-3 build up by suit, rows 4-7 build down; columns take same suit one rank apart, wrapping K/A.
    private boolean canStackOn(Card sourceCard, Card destinationCard) {
        // A null or empty-slot source never moves, and a card may not move within its own pile.
        if (sourceCard == null || destinationCard == null) return false;
        if (sourceCard.isEmpty()) return false;
        CardPile localPile = findOwnerPile(destinationCard);
        CardPile boardPile = findOwnerPile(sourceCard);
        if (boardPile == null || localPile == null) return false;
        if (localPile.equals(boardPile)) return false;
        // A row of size 1 holds only its dealt ace or king, which must stay.
        if (layout.rowList.contains(boardPile) && boardPile.size() == 1) return false;
        if (layout.rowList.contains(localPile)) {
            // Example: on rows 0-3 a 5 goes on a 4 of its suit; on rows 4-7 a 5 goes on a 6.
            if (layout.rowList.indexOf(localPile) < 4) {
                return CardHelper.hasSameSuit(sourceCard, destinationCard) && sourceCard.getRankValue() == destinationCard.getRankValue() + 1;
            } else {
                return CardHelper.hasSameSuit(sourceCard, destinationCard) && sourceCard.getRankValue() == destinationCard.getRankValue() - 1;
            }
        } else if (layout.columnList.contains(localPile)) {
            // An empty column slot accepts any card.
            if (destinationCard.isEmpty()) return true;
            if (CardHelper.hasSameSuit(sourceCard, destinationCard)) {
                if (sourceCard.getRankValue() == destinationCard.getRankValue() - 1 || sourceCard.getRankValue() == destinationCard.getRankValue() + 1)
                    return true;
                // Ranks one apart in either direction fail for king and ace, so this covers the
                // wrap: a king on its suit's ace or an ace on its king.
                Rank king = Rank.RANK_K;
                Rank ace = Rank.RANK_A;
                return CardHelper.hasRank(sourceCard, king) && CardHelper.hasRank(destinationCard, ace) || CardHelper.hasRank(sourceCard, ace) && CardHelper.hasRank(destinationCard, king);
            }
        }
        return false;
    }

    private CardPile findPileFor(Card card) {
        // Rows are tried in index order, and the first whose top accepts the card is returned;
        // null when none does.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 0 && canStackOn(card, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);
        }
        return null;
    }

    private void moveCardTo(Card card, Card domTarget) {
        if (card == null || domTarget == null) return;
        CardPile sourcePile = findOwnerPile(card);
        CardPile targetList = findOwnerPile(domTarget);
        if (sourcePile == null || targetList == null) return;
        // completeTurn runs and the selection is cleared before the piles change; a null card or a
        // card outside any pile returns before either.
        completeTurn();
        refreshView();
        sourcePile.removeCard(card);
        targetList.addCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void resumeLevel() {
        completeTurn();
        refreshView();
        Card topCard = layout.gridCells.getTop();
        // The stock is spent when its top is missing or is its empty slot.
        if (topCard == null || topCard.isEmpty()) {
            // With no recycles left, a click on the spent stock does nothing.
            if (recycleCount == 0) return;
            // Reading the waste from its top down reverses it: a waste of A,B,C with C on top
            // becomes a stock with A on top, so the card drawn first is drawn first again.
            for (int i = layout.cellList.size() - 1; i > -1; i--)
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            // Cleared only after the loop, which reads the waste by index.
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount--;
        } else {
            // Otherwise one card moves face up from the stock to the waste.
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    private void selectCard(Card selectedCard) {
        CardPile boardPile = findOwnerPile(selectedCard);
        if (boardPile == null) return;
        // Only a pile's top, non-empty card can be picked, never a row's base card; refreshView
        // undims any earlier pick first.
        if (selectedCard.isEmpty()) return;
        if (!selectedCard.equals(boardPile.getTop())) return;
        if (layout.rowList.contains(boardPile) && boardPile.size() == 1) return;
        refreshView();
        pickedCard = selectedCard;
        CardHelper.dimCard(selectedCard);
    }

    // One step per call: aces and kings to the rows, one card to each column and the waste, then the stock.
    private void dealNextStep() {
        // hintIndex serves as the deal step counter here: steps 1-8 place four aces and four
        // kings, 9-16 one card per column, and 17 one card to the waste.
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            dealer = new CardPile(board2);
            layout.rowList.get(0).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) layout.rowList.get(1).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        else if (hintIndex == 3) layout.rowList.get(2).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        else if (hintIndex == 4) layout.rowList.get(3).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        else if (hintIndex == 5) layout.rowList.get(4).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_K));
        else if (hintIndex == 6) layout.rowList.get(5).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_K));
        else if (hintIndex == 7) layout.rowList.get(6).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_K));
        else if (hintIndex == 8) layout.rowList.get(7).addCard(dealer.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_K));
        else if (hintIndex == 9) layout.columnList.get(0).addAll(dealer.takeCard());
        else if (hintIndex == 10) layout.columnList.get(1).addAll(dealer.takeCard());
        else if (hintIndex == 11) layout.columnList.get(2).addAll(dealer.takeCard());
        else if (hintIndex == 12) layout.columnList.get(3).addAll(dealer.takeCard());
        else if (hintIndex == 13) layout.columnList.get(4).addAll(dealer.takeCard());
        else if (hintIndex == 14) layout.columnList.get(5).addAll(dealer.takeCard());
        else if (hintIndex == 15) layout.columnList.get(6).addAll(dealer.takeCard());
        else if (hintIndex == 16) layout.columnList.get(7).addAll(dealer.takeCard());
        else if (hintIndex == 17) layout.cellList.addAll(dealer.takeCard());
        else if (hintIndex == 18) {
            // 87 is what is left of 104 after 8 base cards, 8 column cards and 1 waste card;
            // setting restored switches layoutTable from dealing to upkeep.
            layout.gridCells.appendAllTurnedDown(dealer.takeCards(87));
            restored = true;
        }
        playPutSound();
    }

    // Each pass index stands for one candidate move; the ranges below pick which piles are tried.
    @Override
    public void onMoveMade() {
        // Resumes after passIndex, so repeated calls step through successive hints; a found move
        // sets passEnded and breaks out.
        if (isAnimating()) return;
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            // Pass 0: the waste top to a row.
            if (i > -1 && i < 1 && layout.cellList.size() > 0) {
                Card cardOne = layout.cellList.getTop();
                CardPile cardTwo = findPileFor(cardOne);
                if (cardTwo != null) {
                    alignCardTo(cardOne, cardTwo.getTop());
                    passEnded = true;
                    break;
                }
            }
            // Passes 1-8: the top of column i-1 to a row.
            if (i > 0 && i < 9) {
                if (layout.columnList.get(i - 1).size() > 0) {
                    Card cardOne = layout.columnList.get(i - 1).getTop();
                    CardPile cardTwo = findPileFor(cardOne);
                    if (cardTwo != null) {
                        alignCardTo(cardOne, cardTwo.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 9-16: the waste top onto column i-9, only when that column holds a card above
            // its slot.
            if (i > 8 && i < 17) {
                CardPile sideList = layout.columnList.get(i - 9);
                if (layout.cellList.size() > 0 && sideList.size() > 1) {
                    Card cardOne = layout.cellList.getTop();
                    Card cardTwo = sideList.getTop();
                    if (canStackOn(cardOne, cardTwo)) {
                        alignCardTo(cardOne, cardTwo);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 16 && i < 81) {
                // Passes 17-80 cover all 64 ordered column pairs: i=30 gives (30-17)/8=1 and
                // 13%8=5, so column 1 onto column 5; equal indices are skipped.
                int leftIndex = (i - 17) / 8;
                int rightIndex = (i - 17) % 8;
                if (leftIndex != rightIndex && layout.columnList.get(leftIndex).size() > 1 && layout.columnList.get(rightIndex).size() > 1) {
                    Card cardOne = layout.columnList.get(leftIndex).getTop();
                    Card cardTwo = layout.columnList.get(rightIndex).getTop();
                    if (canStackOn(cardOne, cardTwo)) {
                        alignCardTo(cardOne, cardTwo);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Pass 81: the waste top to the column returned by findSingleTopCard.
            if (i > 80 && i < 82 && layout.cellList.size() > 0) {
                Card cardOne = layout.cellList.getTop();
                Card cardTwo = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (cardTwo != null) {
                    alignCardTo(cardOne, cardTwo);
                    passEnded = true;
                    break;
                }
            }
            // Passes 82-89: size above 2 means at least two cards above the slot, and then that
            // column's top is offered to the findSingleTopCard column.
            if (i > 81 && i < 90 && layout.columnList.get(i - 82).size() > 2) {
                Card cardOne = layout.columnList.get(i - 82).getTop();
                Card cardTwo = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (cardTwo != null) {
                    alignCardTo(cardOne, cardTwo);
                    passEnded = true;
                    break;
                }
            }
            if (i > 89 && i < 154) {
                // Passes 90-153 pair row tops with column tops: i=100 gives row 10%8=2 and column
                // 10/8=1; the row needs more than its base card.
                int rowIndex = (i - 90) % 8;
                int colIndex = (i - 90) / 8;
                if (layout.rowList.get(rowIndex).size() > 1 && layout.columnList.get(colIndex).size() > 1) {
                    Card cardOne = layout.rowList.get(rowIndex).getTop();
                    Card cardTwo = layout.columnList.get(colIndex).getTop();
                    if (canStackOn(cardOne, cardTwo)) {
                        alignCardTo(cardOne, cardTwo);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 153 && i < 162) {
                // Passes 154-161: a row top onto another row's top, taking the first match in
                // index order.
                int x = i - 154;
                if (layout.rowList.get(x).size() > 1) {
                    Card boardCard = layout.rowList.get(x).getTop();
                    Card segmentCard = null;
                    for (int j = 0; j < layout.rowList.size(); j++) {
                        if (j != x && layout.rowList.get(j).size() > 0 && canStackOn(boardCard, layout.rowList.get(j).getTop())) {
                            segmentCard = layout.rowList.get(j).getTop();
                            break;
                        }
                    }
                    if (segmentCard != null) {
                        alignCardTo(boardCard, segmentCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 162-169: a row top to the findSingleTopCard column.
            if (i > 161 && i < 170 && layout.rowList.get(i - 162).size() > 1) {
                Card cardOne = layout.rowList.get(i - 162).getTop();
                Card cardTwo = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (cardTwo != null) {
                    alignCardTo(cardOne, cardTwo);
                    passEnded = true;
                    break;
                }
            }
            // The loop continues from whatever adjustPassIndex returns.
            i = adjustPassIndex(i);
        }
        // With no hint found, the stock top pulses if drawing or recycling is still possible.
        if (!passEnded && (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0))
            CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles() {
        // Two 52-card decks give the 104 cards that isWon counts.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Matches passes 0 to 169 in onMoveMade.
        return 170;
    }

    @Override
    public boolean isLost() {
        // The game is not lost while the stock has cards or the waste can still be recycled.
        if (layout.gridCells.size() > 1) return false;
        if (layout.cellList.size() > 0 && recycleCount > 0) return false;
        // The waste top is checked against the rows and every column top; any empty column (size
        // 1) counts as a move.
        if (layout.cellList.size() > 0) {
            Card selectedCard = layout.cellList.getTop();
            if (findPileFor(selectedCard) != null) return false;
            for (int i = 0; i < layout.columnList.size(); i++) {
                CardPile boardPile = layout.columnList.get(i);
                if (boardPile.size() > 1) {
                    if (canStackOn(selectedCard, boardPile.getTop())) return false;
                } else {
                    return false;
                }
            }
        }
        // Each column top gets the same checks against the rows and the other columns; an empty
        // column's top is its slot, which canStackOn rejects as a source.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                Card selectedCard = layout.columnList.get(i).getTop();
                if (findPileFor(selectedCard) != null) return false;
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (j != i) {
                        CardPile boardPile = layout.columnList.get(j);
                        if (boardPile.size() > 1) {
                            if (canStackOn(selectedCard, boardPile.getTop())) return false;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        // Row tops above the base card are checked against the columns and the other rows; the
        // game is lost only if no case finds a move.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 1) {
                Card selectedCard = layout.rowList.get(i).getTop();
                for (int j = 0; j < layout.columnList.size(); j++) {
                    CardPile boardPile = layout.columnList.get(j);
                    if (boardPile.size() > 1) {
                        if (canStackOn(selectedCard, boardPile.getTop())) return false;
                    } else {
                        return false;
                    }
                }
                for (int j = 0; j < layout.rowList.size(); j++) {
                    CardPile segmentList = layout.rowList.get(j);
                    if (i != j && segmentList.size() > 0) {
                        if (canStackOn(selectedCard, segmentList.getTop())) return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once the rows hold more than 80 of the 104 cards.
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon() {
        // Won when all 104 cards sit in the rows and no animation is running.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 104);
    }

    @Override
    public void layoutTable() {
        // Until the deal finishes, each call performs one deal step.
        if (!restored) dealNextStep();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // leftSwipeDismiss refills an empty waste before finishUndoPanel moves waste cards
            // into empty columns.
            leftSwipeDismiss();
            finishUndoPanel();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        // A click on markList is ignored, and a click on the stock draws or recycles. Otherwise a
        // picked card that fits the released card moves there; a null pickedCard never fits, so
        // the released card becomes the pick.
        if (layout.markList.containsCard(card)) return;
        if (layout.gridCells.containsCard(card)) resumeLevel();
        else if (canStackOn(pickedCard, card)) moveCardTo(pickedCard, card);
        else selectCard(card);
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        // Only the top card of a column, a row or the waste is sent, to the first accepting row;
        // if no row accepts it, the card is picked instead.
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null) return;
        if (!layout.columnList.contains(sourcePile) && !layout.rowList.contains(sourcePile) && !layout.cellList.equals(sourcePile))
            return;
        if (!card.equals(sourcePile.getTop())) return;
        CardPile destinationList = findPileFor(card);
        if (destinationList != null) moveCardTo(card, destinationList.getTop());
        else selectCard(card);
    }

    @Override
    public void refreshView() {
        // While an animation runs, the selection is left as it is.
        if (isAnimating()) return;
        if (pickedCard != null) {
            CardHelper.undimCard(pickedCard);
            pickedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Columns and the stock get an empty slot, so their sizes include it; rows get none, so a
        // row's size is its card count.
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) layout.rowList.add(new CardPile());
        addEmptySlot(layout.gridCells);
    }
}
