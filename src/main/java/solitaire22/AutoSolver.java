/*
 * Runs the rules and automatic play of a single-deck solitaire with three tableau piles
 * (columnList), four foundations (rowList), a stock (gridCells), a waste (cellList) and a reserve
 * (markList). createPiles builds the piles, and repeated layoutTable calls then deal the 52 cards
 * one step at a time; once restored is set, the same calls run the automatic steps after each
 * change. canStack is the one move rule shared by findPileForCard, the tap handlers, the hint
 * search in onMoveMade and isLost. Player input arrives through onCardReleased, which keeps the
 * current selection in the shared dragStack, and onCardPressed, which sends a card straight to a
 * foundation.
 */
package solitaire22;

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

public abstract class AutoSolver extends SolitaireBase implements GameListener2 {

    /**
     * Cards currently selected by a tap. refreshView empties it, so any move or new selection that
     * calls refreshView first drops the previous selection.
     */
    private final CardPile dragStack = new CardPile();

    public AutoSolver(ActionCounter counter, CardSpacing boardSize, GameCallback callback) {
        super(counter, boardSize, callback);
    }

    /**
     * Automatically plays one card to a foundation. It checks each tableau top in order, then the
     * waste top, then the reserve top, and takes the first card whose target foundation is no
     * longer than any other foundation. Tableau piles and foundations hold an empty slot at index
     * 0, so size() > 1 means at least one real card; the waste and reserve have no slot and are
     * tested with size() > 0.
     */
    private void moveBestStack() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        Card moveCard = null;
        CardPile sourcePile = null;
        CardPile destinationPile = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            sourcePile = layout.columnList.get(i);
            if (sourcePile.size() > 1) {
                moveCard = sourcePile.getTop();
                destinationPile = findPileForCard(moveCard);
                // hasShorterPile also returns true for a null destination, so this one test
                // rejects both "no target" and a target that would put one foundation ahead of the
                // others.
                if (hasShorterPile(destinationPile)) {
                    destinationPile = null;
                }
                if (destinationPile != null) {
                    break;
                }
            }
        }
        // Reached only when no tableau card qualified, so tableau cards take priority over the
        // waste, and the waste over the reserve.
        if (destinationPile == null) {
            if (layout.cellList.size() > 0) {
                sourcePile = layout.cellList;
                moveCard = sourcePile.getTop();
                destinationPile = findPileForCard(moveCard);
                if (hasShorterPile(destinationPile)) {
                    destinationPile = null;
                }
            }
        }
        if (destinationPile == null) {
            if (layout.markList.size() > 0) {
                sourcePile = layout.markList;
                moveCard = sourcePile.getTop();
                destinationPile = findPileForCard(moveCard);
                if (hasShorterPile(destinationPile)) {
                    destinationPile = null;
                }
            }
        }
        if (destinationPile != null && moveCard != null) {
            finishMove();
            destinationPile.addCard(moveCard);
            sourcePile.removeCard(moveCard);
            refreshView();
            CardHelper.undimCard(moveCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Refills an empty waste with the last stock card, face up, whenever the stock still holds a
     * card above its slot.
     */
    private void recycleStock() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 1) {
            if (layout.cellList.size() == 0) {
                layout.cellList.addFaceUp(layout.gridCells.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Turns the reserve's top card face up when it is face down, so the card exposed after the one
     * above it leaves becomes playable. An empty reserve is left alone.
     */
    private void autoMoveReserve() {
        if (isAnimating()) {
            return;
        }
        Card topReserveCard = layout.markList.getTop();
        if (topReserveCard == null) {
            return;
        }
        if (topReserveCard.isFaceDown()) {
            CardHelper.flipCard(layout.markList.getTop());
            playMoveSound();
        }
    }

    /**
     * Decides whether sourceCard may go on destinationCard, which must be the top of its pile. On
     * a foundation (a rowList pile) cards build upward in one suit, with an ace allowed on a king.
     * The first card on an empty foundation must match the base card of another started
     * foundation, or may be any rank when none is started. Elsewhere cards build downward
     * regardless of suit, and an ace accepts a king. On a tableau, a card from a tableau, the
     * reserve or the waste is also accepted when the destination card reports isEmpty().
     */
    private boolean canStack(Card sourceCard, Card destinationCard) {
        if (sourceCard == null) {
            return false;
        }
        if (destinationCard == null) {
            return false;
        }
        if (sourceCard.isEmpty()) {
            return false;
        }
        if (destinationCard.equals(sourceCard)) {
            return false;
        }
        CardPile testPile2 = findOwnerPile(destinationCard);
        if (testPile2 == null) {
            return false;
        }
        // Only the top card of a pile is a legal target; a card buried under others is rejected
        // here.
        if (!destinationCard.equals(testPile2.getTop())) {
            return false;
        }
        CardPile testPile1 = findOwnerPile(sourceCard);
        if (testPile1 == null) {
            return false;
        }
        // The first foundation's base card, dealt there at the start, must stay in place.
        // findPileForCard and the last rule of this method read rowList.get(0).cardAt(1) as the
        // base rank.
        if (layout.rowList.get(0).equals(testPile1) && testPile1.size() == 2) {
            return false;
        }
        if (!layout.rowList.contains(testPile2)) {
            // Downward build: a king goes only on an ace, and any other card goes on a card one
            // rank higher, e.g. a 6 on a 7 of any suit.
            if (CardHelper.hasRank(sourceCard, Rank.RANK_K)) {
                if (CardHelper.hasRank(destinationCard, Rank.RANK_A)) {
                    return true;
                }
            } else if (sourceCard.getRankValue() == destinationCard.getRankValue() - 1) {
                return true;
            }
            // Fallback for tableau destinations, reached only when the rank rule failed.
            if (layout.columnList.contains(testPile2)) {
                if (layout.columnList.contains(testPile1) || testPile1.equals(layout.markList) || testPile1.equals(layout.cellList)) {
                    return destinationCard.isEmpty();
                }
            }
            return false;
        }
        // Empty foundation (only its slot). The loop takes the base card at index 1 from the first
        // other foundation that has one. For example, if foundation 0 has a 5 as its base, an
        // empty foundation accepts only a 5.
        if (testPile2.size() == 1) {
            Card openTableauAceCard = null;
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).equals(testPile2)) {
                    continue;
                }
                if (layout.rowList.get(i).size() > 1) {
                    openTableauAceCard = layout.rowList.get(i).cardAt(1);
                    break;
                }
            }
            if (openTableauAceCard == null) {
                return true;
            }
            return CardHelper.hasSameRank(openTableauAceCard, sourceCard);
        }
        // Upward build in suit. An ace may go only on a king, so a foundation starting at a high
        // rank continues past the king: with a base of J the run goes J, Q, K and then an ace on
        // the king.
        if (CardHelper.hasSameSuit(destinationCard, sourceCard)) {
            if (CardHelper.hasRank(sourceCard, Rank.RANK_A)) {
                return CardHelper.hasRank(destinationCard, Rank.RANK_K);
            }
            if (sourceCard.getRankValue() == destinationCard.getRankValue() + 1) {
                return true;
            }
            if (destinationCard.isEmpty()) {
                if (CardHelper.hasSameRank(sourceCard, layout.rowList.get(0).cardAt(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the destination is null or some other foundation holds fewer cards. For
     * example, with sizes 5, 4, 4, 4 and the size-5 pile as destination it returns true, so
     * moveBestStack leaves that card for later and the foundations grow evenly.
     */
    private boolean hasShorterPile(CardPile destinationPile) {
        if (destinationPile == null) {
            return true;
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).equals(destinationPile)) {
                continue;
            }
            if (layout.rowList.get(i).size() < destinationPile.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first foundation in rowList order that can take topCard. An empty foundation is
     * returned only when foundation 0 already has its base card and topCard has the same rank, so
     * with all foundations empty this returns null. Started foundations are tested through
     * canStack.
     */
    private CardPile findPileForCard(Card topCard) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() == 1) {
                if (layout.rowList.get(0).size() > 1 && CardHelper.hasSameRank(layout.rowList.get(0).cardAt(1), topCard)) {
                    return layout.rowList.get(i);
                }
            } else if (layout.rowList.get(i).size() > 0 && canStack(topCard, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns copyFrom of the run at the top of mainPile whose cards share the top card's suit.
     * The scan starts at the second-highest card and stops before index 0, the slot. Example:
     * slot, 9♣, 7♥, 6♥, 5♥ (size 5) checks i = 3 (6♥), then 2 (7♥), then 1 (9♣ differs), giving
     * copyFrom(2): 7♥, 6♥, 5♥. When every real card shares the suit, or the pile holds one real
     * card, it copies from index 1.
     */
    private CardPile splitStack(CardPile mainPile) {
        CardPile movingPile = null;
        for (int i = mainPile.size() - 2; i > 0; i--) {
            if (!CardHelper.hasSameSuit(mainPile.getTop(), mainPile.cardAt(i))) {
                movingPile = mainPile.copyFrom(i + 1);
                break;
            }
        }
        if (movingPile == null) {
            movingPile = mainPile.copyFrom(1);
        }
        return movingPile;
    }

    /**
     * Moves the reserve's last card into the first tableau pile that holds only its slot; the
     * break limits this to one card per call. playMoveSound is called whether or not a card moved.
     */
    private void moveReserveToEmptyPile() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile chosenPile = layout.columnList.get(i);
            if (chosenPile.size() == 1) {
                if (layout.markList.size() != 0) {
                    chosenPile.addCard(layout.markList.removeLast());
                    GameHub.playSlideSound();
                    break;
                }
            }
        }
        playMoveSound();
    }

    /**
     * Puts topCard on destinationPile, then removes it from whichever source holds it: the first
     * tableau pile containing it, the reserve or the waste. Its caller, onCardPressed, never
     * passes a card from a foundation or the stock.
     */
    private void moveCardToPile(Card topCard, CardPile destinationPile) {
        completeTurn();
        destinationPile.addCard(topCard);
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).containsCard(topCard)) {
                layout.columnList.get(i).removeCard(topCard);
                break;
            }
        }
        if (layout.markList.containsCard(topCard)) {
            layout.markList.removeCard(topCard);
        }
        if (layout.cellList.containsCard(topCard)) {
            layout.cellList.removeCard(topCard);
        }
        refreshView();
        CardHelper.undimCard(topCard);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Handles a tap on the stock. If a real card remains above the slot, the top card moves face
     * up onto the waste; otherwise the stock is rebuilt from the waste.
     */
    private void drawOrRecycle() {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 1) {
            Card /*nullable*/ topCard = layout.gridCells.getTop();
            if (topCard != null) {
                layout.cellList.addCard(topCard);
                topCard.turnFaceUp();
                layout.gridCells.removeCard(topCard);
                GameHub.playSlideSound();
            }
        } else {
            // Walking the waste from its last index down to 0 reverses it. A waste of A, B, C with
            // C on top adds C, then B, then A to the stock, so A ends up last. The cards are then
            // emptied from the waste and turned face down.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
        }
        onBoardChanged();
        playMoveSound();
    }

    /**
     * Moves every card of fromPile out of the pile that owns fromPile's first card and onto
     * toPile. fromPile is a selection rather than a table pile, so its owner is found through the
     * card at index 0.
     */
    private void moveStackBetween(CardPile fromPile, CardPile toPile) {
        if (fromPile == null || toPile == null) {
            return;
        }
        CardPile ownerPile = findOwnerPile(fromPile.cardAt(0));
        if (ownerPile == null) {
            return;
        }
        completeTurn();
        ownerPile.removeAll(fromPile);
        toPile.addAll(fromPile);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Starts a selection with one card. refreshView first clears any previous selection, and the
     * card is then dimmed to mark it.
     */
    private void addToDragStack(Card topCard) {
        refreshView();
        dragStack.addCard(topCard);
        CardHelper.dimCard(topCard);
    }

    /**
     * On a tableau pile, selects the same-suit run from splitStack. On any other pile nothing new
     * is selected; refreshView only clears the earlier selection.
     */
    private void dropDragCard(Card playedCard) {
        refreshView();
        CardPile playedPile = findOwnerPile(playedCard);
        if (playedPile == null) {
            return;
        }
        if (layout.columnList.contains(playedPile)) {
            CardPile splitPile = splitStack(playedPile);
            dragStack.addAll(splitPile);
            dragStack.updateAll();
        }
    }

    /**
     * Deals one step from board2 per call. Step 1 puts one card on foundation 0 as its base, step
     * 2 puts 34 cards face down in the stock, and step 3 puts one on the waste. Steps 4 to 15 put
     * twelve face down on the reserve, step 16 puts one face up on the reserve, and steps 17 to 19
     * put one on each tableau pile: 52 cards in all. After step 19, restored is set and
     * layoutTable switches to the automatic steps.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.rowList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(34));
        } else if (hintIndex == 3) {
            layout.cellList.addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.markList.appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.markList.addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Finds one hint and shows it. The pass number selects the kind of move: 0 waste to
     * foundation, 1 reserve to foundation, 2 to 4 each tableau to foundation, 5 to 7 waste onto
     * each non-empty tableau, 8 reserve onto a same-suit tableau top, 9 to 11 reserve onto each
     * tableau top of another suit, 12 to 20 a run between two tableau piles, and 21 waste onto the
     * card from findSingleTopCard. The loop resumes after the pass held in passIndex and stops at
     * the first pass that finds a move. adjustPassIndex picks the following pass, and passLimit
     * bounds the search.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        Card sourceCard = null;
        Card destinationCard = null;
        CardPile destinationPile = null;
        CardPile movingPile = null;

        initPasses();

        int lastPass = passIndex;
        while (lastPass + 1 < passLimit) {
            passIndex = lastPass + 1;

            if (passIndex == 0) {
                if (layout.cellList.size() > 0) {
                    sourceCard = layout.cellList.getTop();
                    destinationPile = findPileForCard(sourceCard);
                    if (destinationPile != null) {
                        alignCardTo(sourceCard, destinationPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 0) {
                if (passIndex < 2) {
                    if (layout.markList.size() > 0) {
                        sourceCard = layout.markList.getTop();
                        destinationPile = findPileForCard(sourceCard);
                        if (destinationPile != null) {
                            alignCardTo(sourceCard, destinationPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (passIndex > 1) {
                if (passIndex < 5) {
                    if (layout.columnList.get(passIndex - 2).size() > 1) {
                        sourceCard = layout.columnList.get(passIndex - 2).getTop();
                        destinationPile = findPileForCard(sourceCard);
                        if (destinationPile != null) {
                            alignCardTo(sourceCard, destinationPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (passIndex > 4) {
                if (passIndex < 8) {
                    if (layout.cellList.size() > 0) {
                        if (layout.columnList.get(passIndex - 5).size() > 1) {
                            sourceCard = layout.cellList.getTop();
                            destinationCard = layout.columnList.get(passIndex - 5).getTop();
                            if (canStack(sourceCard, destinationCard)) {
                                placeBelow(sourceCard, destinationCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (passIndex > 7) {
                if (passIndex < 9) {
                    if (layout.markList.size() > 0) {
                        sourceCard = layout.markList.getTop();
                        for (int j = 0; j < layout.columnList.size(); j++) {
                            destinationCard = layout.columnList.get(j).getTop();
                            if (destinationCard != null) {
                                if (CardHelper.hasSameSuit(sourceCard, destinationCard)) {
                                    if (canStack(sourceCard, destinationCard)) {
                                        break;
                                    }
                                }
                            }
                            // Clearing destinationCard on every non-matching column means a
                            // non-null value after the loop is the column the reserve card can
                            // join.
                            destinationCard = null;
                        }
                        if (destinationCard != null) {
                            placeBelow(sourceCard, destinationCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (passIndex > 8) {
                if (passIndex < 12) {
                    if (layout.markList.size() > 0) {
                        sourceCard = layout.markList.getTop();
                        destinationCard = layout.columnList.get(passIndex - 9).getTop();
                        if (destinationCard != null) {
                            if (!CardHelper.hasSameSuit(sourceCard, destinationCard)) {
                                if (canStack(sourceCard, destinationCard)) {
                                    placeBelow(sourceCard, destinationCard);
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (passIndex > 11) {
                if (passIndex < 21) {
                    // Passes 12 to 20 cover each ordered pair of tableau indexes. For example,
                    // pass 17 gives fromIndex 5 / 3 = 1 and toIndex 5 % 3 = 2. The three passes
                    // where both are equal (12, 16, 20) are skipped.
                    int fromIndex = (passIndex - 12) / 3;
                    int toIndex = (passIndex - 12) % 3;
                    if (fromIndex != toIndex) {
                        if (layout.columnList.get(fromIndex).size() > 1) {
                            if (layout.columnList.get(toIndex).size() > 1) {
                                // The run is the same-suit top segment from splitStack, and its
                                // lowest card, cardAt(0), must fit on the target top.
                                movingPile = splitStack(layout.columnList.get(fromIndex));
                                sourceCard = movingPile.cardAt(0);
                                destinationCard = layout.columnList.get(toIndex).getTop();
                                if (canStack(sourceCard, destinationCard)) {
                                    stackOnPile(movingPile, destinationCard);
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (passIndex > 20) {
                if (passIndex < 22) {
                    if (layout.cellList.size() > 0) {
                        sourceCard = layout.cellList.getTop();
                        destinationCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (destinationCard != null) {
                            alignCardTo(sourceCard, destinationCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            lastPass = adjustPassIndex(passIndex);
        }

        // When no hint was found, the stock's top card is pulsed while drawing or redealing is
        // still possible.
        if (!passEnded) {
            if (layout.gridCells.size() > 1 || layout.cellList.size() > 0) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * One pass number for each kind of hint in onMoveMade, 0 through 21.
     */
    @Override
    public int getPassCount() {
        return 22;
    }

    /**
     * Reports a loss only when the stock has no card above its slot and the waste is empty. In
     * addition, no tableau top and no reserve top may be able to go to a foundation or onto
     * another tableau top. Tableau piles holding only their slot are not checked as targets in the
     * first loop, but they are for the reserve card.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 1) {
            return false;
        }
        if (layout.cellList.size() > 0) {
            return false;
        }
        CardPile chosenPile = null;
        for (int j = 0; j < layout.columnList.size(); j++) {
            chosenPile = layout.columnList.get(j);
            if (chosenPile.size() != 1) {
                Card topCard = chosenPile.getTop();
                if (findPileForCard(topCard) != null) {
                    return false;
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    if (i != j) {
                        Card waitingCard = layout.columnList.get(i).getTop();
                        if (canStack(waitingCard, topCard)) {
                            return false;
                        }
                    }
                }
            }
        }
        if (layout.markList.size() > 0) {
            Card reserveTopCard = layout.markList.getTop();
            if (reserveTopCard != null) {
                if (findPileForCard(reserveTopCard) != null) {
                    return false;
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    Card destinationCard = layout.columnList.get(i).getTop();
                    if (!reserveTopCard.equals(destinationCard)) {
                        if (canStack(reserveTopCard, destinationCard)) {
                            return false;
                        }
                    }
                }
            }
        }
        if (layout.cellList.size() > 0) {
            Card stockTopCard = layout.cellList.getTop();
            if (findPileForCard(stockTopCard) != null) {
                return false;
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStack(stockTopCard, layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Restart is offered once countCards reports more than 30 cards on the foundations.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * Won when each foundation holds 14 cards (the slot plus 13 dealt cards) and no animation is
     * running.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until the deal finishes, each call deals one more step. After that the automatic steps run
     * in a fixed order: flip the reserve top, refill the waste from the stock, play one card to a
     * foundation, fill an empty tableau from the reserve, then check for the end of the game. Each
     * move step returns early while an animation runs.
     */
    @Override
    public void layoutTable() {
        if (restored) {
            onBoardChanged();
            checkAutoRestart();
            updateSideBar();
            autoMoveReserve();
            recycleStock();
            moveBestStack();
            moveReserveToEmptyPile();
            checkGameEnd();
        } else {
            dealNextCard();
        }
    }

    /**
     * Handles a tap. A stock tap draws or redeals, and a waste or reserve tap selects that pile's
     * top card. On another pile, the tap selects a run when nothing is selected, or tries to move
     * the selection there. A foundation receives only the last selected card: a selection of 7♥,
     * 6♥, 5♥ tapped onto a foundation topped by 4♥ moves just 5♥. A tableau receives the whole
     * selection if its first card fits; otherwise the tapped pile's run is selected instead.
     */
    @Override
    public void onCardReleased(Card playedCard) {
        if (isAnimating()) {
            return;
        }
        CardPile playedPile = findOwnerPile(playedCard);
        if (playedPile == null) {
            return;
        }
        if (layout.gridCells.equals(playedPile)) {
            drawOrRecycle();
        } else if (layout.cellList.equals(playedPile)) {
            addToDragStack(layout.cellList.getTop());
        } else if (layout.markList.equals(playedPile)) {
            addToDragStack(layout.markList.getTop());
        } else {
            if (dragStack.size() == 0) {
                dropDragCard(playedCard);
            } else if (!playedPile.equals(dragStack)) {
                if (layout.rowList.contains(playedPile)) {
                    if (canStack(dragStack.getTop(), playedPile.getTop())) {
                        moveStackBetween(
                                dragStack.copyFrom(dragStack.size() - 1),
                                playedPile);
                    }
                } else if (canStack(dragStack.cardAt(0), playedPile.getTop())) {
                    moveStackBetween(dragStack, playedPile);
                } else {
                    dropDragCard(playedCard);
                }
            }
        }
    }

    /**
     * Sends a tapped top card from the waste, the reserve or a tableau pile to the foundation that
     * findPileForCard finds. Taps on foundations, the stock or buried cards are ignored, as are
     * all taps while double-click play is off.
     */
    @Override
    public void onCardPressed(Card playedCard) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile playedPile = findOwnerPile(playedCard);
        if (playedPile == null) {
            return;
        }
        if (layout.rowList.contains(playedPile)) {
            return;
        }
        if (layout.gridCells == playedPile) {
            return;
        }
        if (!playedCard.equals(playedPile.getTop())) {
            return;
        }
        CardPile destinationPile = findPileForCard(playedCard);

        if (destinationPile != null) {
            moveCardToPile(playedCard, destinationPile);
        }
        playMoveSound();
    }

    /**
     * Redraws the selected cards with refreshAll and then forgets them. Because most moves call
     * this first, any move ends the current selection.
     */
    @Override
    public void refreshView() {
        dragStack.refreshAll();
        dragStack.clear();
    }

    /**
     * addEmptySlot gives the tableau piles, the foundations and the stock a base entry at index 0,
     * which is why the rest of the class treats size 1 as empty for them. The waste and reserve
     * get none and are empty at size 0.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 3; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        addEmptySlot(layout.gridCells);
    }

}
