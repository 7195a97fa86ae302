/*
 * Implements the rules of a solitaire variant on a board of eight columns, four foundations, three
 * reserve piles and a stock, all held in the layout built by createPiles. layoutTable drives both
 * dealing and play: until restored is set it runs the deal, and afterward it does the housekeeping
 * that follows each move. Player input arrives through onCardPressed and onCardReleased, which
 * share the selectedCard field and pass legal moves through canMove and moveCard. onMoveMade walks
 * numbered hint passes, as many as getPassCount reports, to point out one possible move.
 */
package app.solitaire20;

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

import java.util.ArrayList;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    public SolitaireGame(ActionCounter gameLevel, CardSpacing boardSize, GameCallback listener) {
        super(gameLevel, boardSize, listener);
    }

    /**
     * One pass per index tried in onMoveMade, whose ranges end at 173, so this count and those
     * ranges go together.
     */
    @Override
    public int getPassCount() {
        return 174;
    }

    /**
     * Reports a loss only when the stock is empty and no move is left. Column tops are tried
     * against foundations and other columns, reserve tops against foundations and columns, and
     * foundation tops against columns, since canMove also accepts a foundation as source. The
     * first legal move found returns false.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card from = layout.columnList.get(i).getTop();
            if (from != null) {
                if (findTargetPile(from) != null) {
                    return false;
                }
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i != j) {
                        Card to = layout.columnList.get(j).getTop();
                        if (canMove(from, to)) {
                            return false;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).size() > 0) {
                Card from = layout.rowSlots.get(i).getTop();
                if (from != null) {
                    if (findTargetPile(from) != null) {
                        return false;
                    }
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        Card to = layout.columnList.get(j).getTop();
                        if (canMove(from, to)) {
                            return false;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card from = layout.rowList.get(i).getTop();
            if (from != null) {
                for (int j = 0; j < layout.columnList.size(); j++) {
                    Card to = layout.columnList.get(j).getTop();
                    if (canMove(from, to)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once SolitaireHelper.countCards reports more than 40 cards over
        // the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override
    protected void setupPiles() {
        // The 52 matches what advanceTutorial hands out: 25 to the stock, 3 to each of the 8
        // columns and 1 to each of the 3 reserves.
        dealCards(52);
    }

    @Override
    public boolean isWon() {
        // Foundations get an empty slot in createPiles, so a size of 14 is that slot plus 13
        // cards; waiting for animations keeps a win from being reported mid-move.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Once restored is set by the last deal step, each call refreshes the side bar and restart
        // state, flips at most one column top and auto-plays at most one card before checkGameEnd
        // sees the result.
        if (!restored) {
            advanceTutorial();
        }
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            flipFaceDownCards();
            autoMoveCards();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card to) {
        // With nothing selected, canMove with a null source is false, so a first release on a top
        // card only selects it; a later release on another top either completes the move or moves
        // the selection there. Releases on cards below a top are ignored.
        if (isAnimating()) return;
        CardPile targetStack = findOwnerPile(to);
        if (targetStack == null) return;
        if (layout.gridCells.equals(targetStack)) {
            dealStock();
            return;
        }
        if (to.equals(targetStack.getTop()) && canMove(selectedCard, to)) {
            moveCard(selectedCard, to);
            return;
        }
        if (to.equals(targetStack.getTop())) {
            setSelectedCard(to);
        }
    }

    @Override
    public void onCardPressed(Card from) {
        // Sends a tapped card straight to a foundation: only the top card of a reserve or column
        // qualifies, and it goes to the first foundation, in list order, that accepts it.
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile myStack = findOwnerPile(from);
        if (myStack == null) return;
        if (!from.equals(myStack.getTop())) return;
        // Foundation and stock cards are excluded here.
        if (!layout.rowSlots.contains(myStack)) {
            if (!layout.columnList.contains(myStack)) {
                return;
            }
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            Card to = pile.getTop();
            if (canMove(from, to)) {
                moveCard(from, to);
                break;
            }
        }
    }

    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        int cols = 8;
        for (int i = 0; i < cols; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        int rows = 4;
        for (int i = 0; i < rows; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        int freecells = 3;
        for (int i = 0; i < freecells; i++) {
            layout.rowSlots.add(new CardPile());
        }
    }

    /**
     * Plays at most one card per call to a foundation, scanning columns first and reserves second,
     * and stopping at the first card that has a target and is not held back by hasBlockingPile.
     * The card is added to its new pile before being removed from the old one, the same order
     * moveCard uses.
     */
    private void autoMoveCards() {
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;
        Card from = null;
        CardPile pile = null;
        CardPile myStack = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            from = layout.columnList.get(i).getTop();
            myStack = layout.columnList.get(i);
            // Tops for which isEmpty is true are never auto-played.
            if (from != null && !from.isEmpty()) {
                pile = findTargetPile(from);
                if (hasBlockingPile(from, pile)) {
                    pile = null;
                }
                if (pile != null) break;
            }
        }
        if (pile == null) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                if (layout.rowSlots.get(i).size() > 0) {
                    from = layout.rowSlots.get(i).getTop();
                    myStack = layout.rowSlots.get(i);
                    if (from != null && !from.isEmpty()) {
                        pile = findTargetPile(from);
                        if (hasBlockingPile(from, pile)) {
                            pile = null;
                        }
                        if (pile != null) break;
                    }
                }
            }
        }
        if (pile != null) {
            finishMove();
            pile.addCard(from);
            myStack.removeCard(from);
            refreshView();
            CardHelper.undimCard(from);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * completeTurn runs before the piles change; if either owner pile can't be found, the move is
     * dropped after that call.
     */
    private void moveCard(Card from, Card to) {
        if (from == null || to == null) return;
        completeTurn();
        CardPile targetStack = findOwnerPile(to);
        CardPile myStack = findOwnerPile(from);
        if (myStack == null || targetStack == null) {
            return;
        }
        targetStack.addCard(from);
        myStack.removeCard(from);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Decides legality from the owner piles of both cards; the source must be a column, foundation
     * or reserve and differ from the target. Onto a column, a king may take an empty slot, or any
     * card may go on one rank higher regardless of suit, such as a 6 on a 7. Onto a foundation, an
     * ace needs a pile holding only its slot (size 1); otherwise the card must share the suit and
     * be one rank higher, such as a 4 on a 3 of that suit.
     */
    private boolean canMove(Card from, Card to) {
        if (from == null || to == null) return false;
        if (from.isEmpty()) return false;
        CardPile targetPile = findOwnerPile(to);
        CardPile myPile = findOwnerPile(from);
        if (targetPile == null || myPile == null) return false;
        if (targetPile.equals(myPile)) return false;
        if (!layout.columnList.contains(myPile)) {
            if (!layout.rowList.contains(myPile)) {
                if (!layout.rowSlots.contains(myPile)) return false;
            }
        }
        if (layout.columnList.contains(targetPile)) {
            if (to.isEmpty() && CardHelper.hasRank(from, Rank.RANK_K)) {
                return true;
            } else if (from.getRankValue() == to.getRankValue() - 1) {
                return true;
            }
        }
        else if (layout.rowList.contains(targetPile)) {
            if (CardHelper.hasRank(from, Rank.RANK_A) && targetPile.size() == 1) {
                return true;
            } else if (CardHelper.hasSameSuit(from, to)) {
                if (from.getRankValue() == to.getRankValue() + 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first foundation, in list order, whose top accepts from, or null; a null from
     * gives null because canMove rejects it.
     */
    private CardPile findTargetPile(Card from) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            if (canMove(from, pile.getTop())) {
                return pile;
            }
        }
        return null;
    }

    /**
     * Holds back an auto-move while another foundation lags: for a 5, any other foundation topped
     * by a rank below 4 blocks it. Aces are never held back, and the target pile itself is not
     * compared.
     */
    private boolean hasBlockingPile(Card from, CardPile targetPile) {
        if (CardHelper.hasRank(from, Rank.RANK_A)) return false;
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(targetPile)) {
                Card card = layout.rowList.get(i).getTop();
                if (card != null) {
                    if (card.getRankValue() < from.getRankValue() - 1) return true;
                }
            }
        }
        return false;
    }

    /**
     * Deals one face-up card from the stock onto each reserve in order, stopping when the stock
     * runs out; with the 25 stock cards from the deal that is eight rounds of three and a last
     * round of one. The turn is completed and the selection cleared even when the stock is already
     * empty.
     */
    private void dealStock() {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                if (layout.gridCells.size() > 0) {
                    Card card = layout.gridCells.getTop();
                    if (card != null) {
                        layout.rowSlots.get(i).addCard(card);
                        card.turnFaceUp();
                        layout.gridCells.removeCard(card);
                    }
                }
            }
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Turns up only the first face-down column top found, so several such tops take several
     * layoutTable calls.
     */
    private void flipFaceDownCards() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card from = layout.columnList.get(i).getTop();
            if (from != null && from.isFaceDown()) {
                CardHelper.flipCard(layout.columnList.get(i).getTop());
                break;
            }
        }
    }

    /**
     * Performs one deal step per call, keyed on hintIndex: step 1 puts 25 face-down cards in the
     * stock, steps 2 to 25 give three cards to each column in turn (column k gets steps 3k+2 to
     * 3k+4, so column 7 gets 23 to 25), and steps 26 to 28 put one card on each reserve. Step 28
     * sets restored, which ends the deal; a running animation postpones the step.
     */
    private void advanceTutorial() {
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(25));
        }
        else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 4) {
            layout.columnList.get(0).addCard(board2.dealNext());

        }
        else if (hintIndex == 5) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 6) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 7) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 8) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 9) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 13) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }
        else if (hintIndex == 14) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 15) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 16) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }
        else if (hintIndex == 17) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 18) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 19) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }
        else if (hintIndex == 20) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 21) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 22) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }
        else if (hintIndex == 23) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 24) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 25) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }
        else if (hintIndex == 26) {
            layout.rowSlots.get(0).addCard(board2.dealNext());
        }
        else if (hintIndex == 27) {
            layout.rowSlots.get(1).addCard(board2.dealNext());
        }
        else if (hintIndex == 28) {
            layout.rowSlots.get(2).addCard(board2.dealNext());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Undims the previous selection before dimming the new one, so one card at most is shown
     * dimmed; null and empty cards are not selected.
     */
    private void setSelectedCard(Card card) {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
        }
        if (card == null) return;
        if (card.isEmpty()) return;
        selectedCard = card;
        CardHelper.dimCard(selectedCard);
    }

    /**
     * Cleared by refreshView, which moveCard, autoMoveCards and dealStock all call, so a selection
     * never outlives a move.
     */
    private Card selectedCard = null;

    /**
     * Resumes the search just after the last pass index and stops at the first pass that finds a
     * move, so repeated calls step through successive hints. Passes 0-7 try a column top to a
     * foundation, 8-10 a reserve top to a foundation, 11-74 column to column, 75-98 reserve to
     * column, 99-106 a column king to an empty column, 107-109 a reserve king to an empty column,
     * and 110-173 column cards already in sequence.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        int i = passIndex + 1;
        while (i < passLimit) {
            passIndex = i;
            if (i > -1 && i < 8) {
                Card card = layout.columnList.get(i).getTop();
                CardPile pile = findTargetPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i > 7 && i < 11) {
                Card card = layout.rowSlots.get(i - 8).getTop();
                if (card != null) {
                    CardPile pile = findTargetPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 10 && i < 75) {
                // These 64 indices form an 8 by 8 grid of column pairs: i = 30 gives j = 19, from
                // = 2, to = 3. A pair with from equal to to is rejected by canMove.
                int j = i - 11;
                int from = j / 8;
                int to = j % 8;
                if (layout.columnList.get(to).size() > 1) {
                    CardPile stack = layout.columnList.get(from);
                    Card card = stack.getTop();
                    Card target = layout.columnList.get(to).getTop();
                    if (card != null && target != null) {
                        // cards already resting on the next higher rank are left in place
                        boolean inSequence = false;
                        // Only piles of size above 2 are checked, so a lone card over the slot is
                        // never treated as in sequence.
                        if (stack.size() > 2) {
                            Card under = stack.cardAt(stack.size() - 2);
                            if (under != null && !under.isEmpty()) {
                                inSequence = card.getRankValue() == under.getRankValue() - 1;
                            }
                        }
                        if (!inSequence && canMove(card, target)) {
                            placeBelow(card, target);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (i > 74 && i < 99) {
                // Three reserves times eight columns gives 24 indices: i = 83 gives j = 8, reserve
                // 1 to column 0.
                int j = i - 75;
                int from = j / 8;
                int to = j % 8;
                if (layout.columnList.get(to).size() > 1) {
                    Card card = layout.rowSlots.get(from).getTop();
                    if (card != null) {
                        Card target = layout.columnList.get(to).getTop();
                        if (canMove(card, target)) {
                            placeBelow(card, target);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (i > 98 && i < 107) {
                ArrayList<CardPile> sourcePiles = layout.columnList;
                int from = i - 99;
                Card card = sourcePiles.get(from).getTop();
                if (card != null) {
                    // Size above 2 keeps a king that sits alone over its slot from being sent to
                    // another empty column.
                    if (layout.columnList.get(from).size() > 2) {
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                            if (target != null) {
                                alignCardTo(card, target);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (i > 106 && i < 110) {
                Card card = layout.rowSlots.get(i - 107).getTop();
                if (CardHelper.hasRank(card, Rank.RANK_K)) {
                    Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (target != null) {
                        alignCardTo(card, target);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 109 && i < 174) {
                // Second sweep over the same 8 by 8 grid as passes 11-74 with the opposite filter:
                // only a top already resting on the next higher rank is offered, so breaking up a
                // sequence is hinted last.
                int j = i - 110;
                int from = j / 8;
                int to = j % 8;
                if (layout.columnList.get(to).size() > 1) {
                    CardPile stack = layout.columnList.get(from);
                    Card card = stack.getTop();
                    Card target = layout.columnList.get(to).getTop();
                    if (card != null && target != null) {
                        if (stack.size() > 2) {
                            Card under = stack.cardAt(stack.size() - 2);
                            if (under != null && !under.isEmpty()
                                    && card.getRankValue() == under.getRankValue() - 1) {
                                if (canMove(card, target)) {
                                    placeBelow(card, target);
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            i = adjustPassIndex(i) + 1;
        }
        // Reached when no pass found a move; the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }
}
