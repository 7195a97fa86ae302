/*
 * Implements the rules of a solitaire variant with four tableau columns, four foundations, a
 * stock, a waste and a reserve, all kept in the layout inherited from SolitaireBase. Until
 * restored is set, each layoutTable call deals one step of the layout. After that, each call runs
 * the automatic steps and then checks for the end of the game. Player input arrives through
 * onCardReleased and onCardPressed, which use the selection pile and canPlaceOn to decide moves,
 * and onMoveMade walks numbered passes to show one hint. Columns, foundations and the stock start
 * with an empty slot card, so the code treats size 1 as empty there, while the waste and reserve
 * use size 0.
 */
package app.solitaire23;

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

/**
 * Left abstract; SolitaireView supplies updateSideBar, refreshOverlays and layoutPiles through an
 * anonymous subclass.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Cards the player has picked up. refreshView clears it, so every move or new selection starts
     * from an empty pile.
     */
    private CardPile selection = new CardPile();

    public SolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * Moves at most one card per call to a foundation, taking the first candidate from the
     * columns, then the waste, then the reserve. A destination rejected by hasShorterPile counts
     * as no move, so automatic play keeps the foundations level. The waste branch always assigns
     * temp2 and target2, leaving target2 null when its card has no destination, which lets the
     * reserve branch run.
     */
    private void autoMoveCards() {
        CardPile pile;
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile target2 = null;
        CardPile temp2 = null;
        Card card = null;
        CardPile column;
        int index = 0;

        // Look through all columns first
        while (index < layout.columnList.size()) {
            column = layout.columnList.get(index);
            // Size 1 is only the empty slot, so such a column has no card to move.
            if (column.size() > 1) {
                card = column.getTop();
                CardPile dest = findTargetPile(card);
                if (hasShorterPile(dest)) {
                    dest = null;
                }
                if (dest != null) {
                    temp2 = column;
                    target2 = dest;
                    break;
                }
            }
            index++;
        }

        // If no column move found, check cells
        if (target2 == null && layout.cellList.size() > 0) {
            column = layout.cellList;
            card = column.getTop();
            CardPile dest = findTargetPile(card);
            if (hasShorterPile(dest)) {
                dest = null;
            }
            temp2 = column;
            target2 = dest;
        }

        // If no move found, check marks
        if (target2 == null && layout.markList.size() > 0) {
            column = layout.markList;
            card = column.getTop();
            CardPile dest = findTargetPile(card);
            if (hasShorterPile(dest)) {
                dest = null;
            }
            temp2 = column;
            target2 = dest;
        }

        // If found target pile and card, perform move
        pile = target2;
        if (pile == null) {
            return;
        }
        column = temp2;
        if (column == null) {
            return;
        }
        if (card == null) {
            return;
        }

        finishMove();
        pile.addCard(card);
        column.removeCard(card);
        refreshView();
        CardHelper.undimCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * When the waste is empty and the stock holds at least one card past its slot, the stock's
     * last card goes face up onto the waste.
     */
    private void refillEmptyWaste() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            LevelData data2 = layout;

            Card card = data2.gridCells.removeLast();

            layout.cellList.addFaceUp(card);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * A run can be lifted only when its first card is still and face up, no adjacent pair passes
     * SolitaireBase.isValidPair, and isOrderedRun accepts the whole run.
     */
    private boolean canPickUpSequence(Card card) {
        if (card.isAnimating()) {
            return false;
        }
        if (card.isFaceDown()) {
            return false;
        }
        CardPile pile = copySequenceFrom(card);
        for (int i2 = 0; i2 < pile.size() - 1; i2++) {
            if (SolitaireBase.isValidPair(pile.cardAt(i2), pile.cardAt(i2 + 1))) {
                return false;
            }
        }
        return isOrderedRun(pile);
    }

    /**
     * Decides whether from may be dropped on to, which must be the top of its pile; cards are
     * never taken off a foundation. On a foundation, the card must share the suit and be one rank
     * higher, with an ace allowed on a king. Example: a 9 of clubs goes on an 8 of clubs.
     */
    private boolean canPlaceOn(Card from, Card to) {
        CardPile pile2;
        boolean z = false;
        if (from == null || to == null) {
            return false;
        }
        if (from.isEmpty()) {
            return false;
        }
        if (to.equals(from)) {
            return false;
        }
        CardPile pile = findOwnerPile(to);
        if (pile == null || (pile2 = findOwnerPile(from)) == null) {
            return false;
        }
        if (!to.equals(pile.getTop())) {
            return false;
        }
        if (layout.rowList.contains(pile2)) {
            return false;
        }
        if (layout.rowList.contains(pile)) {
            // An empty foundation takes only a card of the same rank as the base card at cardAt(1)
            // of foundation 0, and nothing at all while foundation 0 has no base card.
            if (to.isEmpty()) {
                if (layout.rowList.get(0).size() > 1) {
                    return CardHelper.hasSameRank(from, layout.rowList.get(0).cardAt(1));
                }
                return false;
            }
            if (!CardHelper.hasSameSuit(to, from)) {
                return false;
            }
            if (CardHelper.hasRank(from, Rank.RANK_A)) {
                return CardHelper.hasRank(to, Rank.RANK_K);
            }
            if (from.getRankValue() == to.getRankValue() + 1) {
                z = true;
            }
            return z;
        } else {
            // Off the foundations, the card goes one rank lower, with a king allowed on an ace,
            // when isValidPair(to, from) is false; for example, a 5 goes on a 6. Failing that, an
            // empty column accepts a card from a column, the reserve or the waste.
            if (!SolitaireBase.isValidPair(to, from)) {
                if (CardHelper.hasRank(from, Rank.RANK_K)) {
                    if (CardHelper.hasRank(to, Rank.RANK_A)) {
                        return true;
                    }
                } else if (from.getRankValue() == to.getRankValue() - 1) {
                    return true;
                }
            }
            if (layout.columnList.contains(pile) && (layout.columnList.contains(pile2) || pile2.equals(layout.markList) || pile2.equals(layout.cellList))) {
                return to.isEmpty();
            }
            return false;
        }
    }

    /**
     * Returns true when some other foundation has fewer cards than dest, and also for a null dest,
     * so callers treat both as no move. Example: with sizes 3, 4, 4, 4 and dest at size 4 the
     * result is true; once all four have size 4 it is false.
     */
    private boolean hasShorterPile(CardPile dest) {
        if (dest == null) {
            return true;
        }
        for (int i2 = 0; i2 < layout.rowList.size(); i2++) {
            CardPile pile = layout.rowList.get(i2);
            if (!pile.equals(dest) && layout.rowList.get(i2).size() < dest.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the foundation that accepts card. Nothing is found until foundation 0 holds its base
     * card. A card of the base rank goes to the first empty foundation among indexes 1 to 3. Any
     * other card needs a foundation whose top shares its suit and is one rank lower, or is a king
     * when the card is an ace.
     */
    private CardPile findTargetPile(Card card) {
        if (layout.rowList.get(0).size() == 1) {
            return null;
        }
        if (layout.rowList.get(0).size() > 1 && CardHelper.hasSameRank(card, layout.rowList.get(0).cardAt(1))) {
            for (int i2 = 1; i2 < layout.rowList.size(); i2++) {
                if (layout.rowList.get(i2).size() == 1) {
                    return layout.rowList.get(i2);
                }
            }
            return null;
        }
        for (int i3 = 0; i3 < layout.rowList.size(); i3++) {
            Card top = layout.rowList.get(i3).getTop();
            if (CardHelper.hasSameSuit(top, card)) {
                if (CardHelper.hasRank(top, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A)) {
                    return layout.rowList.get(i3);
                }
                if (top.getRankValue() == card.getRankValue() - 1) {
                    return layout.rowList.get(i3);
                }
            }
        }
        return null;
    }

    /**
     * Copies card and every card above it in its owner pile into a new pile; a card with no owner
     * gives an empty pile.
     */
    private CardPile copySequenceFrom(Card card) {
        CardPile pile = new CardPile();
        CardPile source = findOwnerPile(card);
        if (source != null) {
            int startIndex = source.indexOfCard(card);
            for (int i2 = startIndex; i2 < source.size(); i2++) {
                pile.addCard(source.cardAt(i2));
            }
        }
        return pile;
    }

    /**
     * Each card must step down from the one before it as isStepDown decides, and gaps are allowed,
     * so 9, 7, 2 passes. A one-card pile always passes.
     */
    private boolean isOrderedRun(CardPile pile) {
        Card previous = pile.cardAt(0);
        for (int i2 = 1; i2 < pile.size(); i2++) {
            Card card = pile.cardAt(i2);
            if (!isStepDown(card, previous)) {
                return false;
            }
            previous = card;
        }
        return true;
    }

    /**
     * Rank order wraps here: a king may follow an ace, an ace may never follow a king, and
     * otherwise the later card needs a strictly lower rank value.
     */
    private boolean isStepDown(Card card, Card previous) {
        if (CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(previous, Rank.RANK_A)) {
            return true;
        }
        if (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(previous, Rank.RANK_K)) {
            return false;
        }
        return card.getRankValue() < previous.getRankValue();
    }

    /**
     * Draws the stock's top card face up onto the waste. When the stock holds only its slot, the
     * waste is turned back instead. Walking the waste from top to bottom puts its top card into
     * the stock first, so the waste's bottom card ends on top and later draws come in the same
     * order as before.
     */
    private void drawCard() {
        Card card;
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 1) {
            card = layout.gridCells.getTop();
            if (card != null) {
                card.turnFaceUp();
                layout.cellList.addCard(card);
                layout.gridCells.removeCard(card);
                GameHub.playSlideSound();
            }
        } else {
            for (int i2 = layout.cellList.size() - 1; i2 > -1; i2--) {
                card = layout.cellList.cardAt(i2);
                layout.gridCells.addFaceDown(card);
            }
            layout.cellList.clear();
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves the cards from the pile that owns pile's first card to dest. completeTurn runs before
     * the change, and refreshView, which clears the selection, runs after it.
     */
    private void moveSequence(CardPile pile, CardPile dest) {
        if (pile == null || dest == null) {
            return;
        }
        CardPile source = findOwnerPile(pile.cardAt(0));
        if (source == null) {
            return;
        }
        completeTurn();
        source.removeAll(pile);
        dest.addAll(pile);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Replaces any earlier selection with this single card.
     */
    private void selectCard(Card card) {
        refreshView();
        selection.addCard(card);
        selection.updateAll();
    }

    /**
     * Foundations are never selected. For other piles, cardAt(1) is the lowest real card, so a
     * selection is always the whole column, and only when canPickUpSequence accepts it.
     */
    private void selectPile(CardPile pile) {
        Card top;
        refreshView();
        if (layout.rowList.contains(pile)) {
            return;
        }
        if (pile.size() != 0 && pile.size() != 1 && (top = pile.cardAt(1)) != null && canPickUpSequence(top)) {
            selection = copySequenceFrom(top);
            selection.updateAll();
        }
    }

    // Deals one part of the layout per call until the last foundation is filled
    private void dealNext() {
        if (isAnimating()) {
            return;
        }
        // hintIndex doubles as the deal step counter. Step 1 fills the stock with 33 face-down
        // cards, step 2 puts one card on the waste, and steps 3 to 15 put 13 cards on the reserve.
        // Steps 16 to 19 put one card on each column, and step 20 puts the base card on foundation
        // 0. That is 33 + 1 + 13 + 4 + 1 = 52 cards, matching the count passed to dealCards.
        int i2 = hintIndex + 1;

        hintIndex = i2;

        if (i2 == 1) {
            CardPile gridCells = layout.gridCells;

            CardPile pile = board2.takeCards(33);

            gridCells.appendAllTurnedDown(pile);
        } else if (i2 == 2) {
            CardPile cellList = layout.cellList;

            CardPile pile = board2.takeCard();

            cellList.addAll(pile);
        } else if (i2 == 3) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 4) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 5) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 6) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 7) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 8) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 9) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 10) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 11) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 12) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 13) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 14) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 15) {
            CardPile markList = layout.markList;

            CardPile pile = board2.takeCard();

            markList.addAll(pile);
        } else if (i2 == 16) {
            CardPile cellList = layout.columnList.get(0);

            CardPile pile = board2.takeCard();

            cellList.addAll(pile);
        } else if (i2 == 17) {
            CardPile cellList = layout.columnList.get(1);

            CardPile pile = board2.takeCard();

            cellList.addAll(pile);
        } else if (i2 == 18) {
            CardPile cellList2 = layout.columnList.get(2);

            CardPile pile2 = board2.takeCard();

            cellList2.addAll(pile2);
        } else if (i2 == 19) {
            CardPile cellList2 = layout.columnList.get(3);

            CardPile pile2 = board2.takeCard();

            cellList2.addAll(pile2);
        } else if (i2 == 20) {
            CardPile rowList = layout.rowList.get(0);

            CardPile pile3 = board2.takeCard();

            rowList.addAll(pile3);
            // Ends dealing; from the next call on, layoutTable runs the normal play steps.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Moves the reserve's last card into the first empty column, one card per call.
     */
    private void fillFromReserve() {
        if (isAnimating()) {
            return;
        }
        for (int i2 = 0; i2 < layout.columnList.size(); i2++) {
            CardPile column = layout.columnList.get(i2);
            // An empty column is one holding only its slot, and nothing happens while the reserve
            // is empty.
            if (column.size() == 1 && layout.markList.size() != 0) {
                Card card = layout.markList.removeLast();
                column.addCard(card);
                GameHub.playSlideSound();
                playMoveSound();
                break;
            }
        }
    }

    /**
     * Pass 0 tests the waste top and pass 1 the reserve top against the foundations, and passes 2
     * to 5 test each column top. Passes 6 to 9 try the waste top and 10 to 13 the reserve top on
     * each column, and passes 14 to 29 try whole columns onto other columns.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        // Each pass index stands for one kind of move; stop at the first one that is possible
        int index = passIndex;
        while (true) {
            int next = index + 1;
            // Pass numbers from 30 up to passLimit match no branch below and only advance the
            // loop.
            if (next >= passLimit) {
                break;
            }
            passIndex = next;
            if (passIndex == 0) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();

                    CardPile pile = findTargetPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 0 && passIndex < 2) {
                if (layout.markList.size() > 0) {
                    Card card = layout.markList.getTop();

                    CardPile pile = findTargetPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 1 && passIndex < 6) {
                CardPile cellList = layout.columnList.get(passIndex - 2);
                if (cellList.size() > 1) {
                    Card card = cellList.getTop();

                    CardPile pile = findTargetPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 5 && passIndex < 10) {
                CardPile cellList2 = layout.columnList.get(passIndex - 6);
                if (cellList2.size() > 1 && layout.cellList.size() > 0) {
                    Card card2 = layout.cellList.getTop();

                    Card topCard = layout.columnList.get(passIndex - 6).getTop();

                    if (canPlaceOn(card2, topCard)) {
                        placeBelow(card2, topCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 9 && passIndex < 14 && layout.markList.size() > 0) {
                Card card3 = layout.markList.getTop();

                Card topCard2 = layout.columnList.get(passIndex - 10).getTop();

                if (canPlaceOn(card3, topCard2)) {
                    placeBelow(card3, topCard2);
                    passEnded = true;
                    break;
                }
            }
            if (passIndex > 13 && passIndex < 30) {
                // The source column index1 and the target column index2 come from the pass number.
                // Example: pass 20 gives 6 / 4 = 1 and 6 % 4 = 2, so column 1 is tried onto column
                // 2. Passes where both are equal, such as 19 (1 and 1), are skipped.
                int index1 = (passIndex - 14) / 4;
                int index2 = (passIndex - 14) % 4;
                if (index1 != index2) {
                    CardPile cellList3 = layout.columnList.get(index1);
                    if (cellList3.size() > 1) {
                        CardPile cellList4 = layout.columnList.get(index2);
                        if (cellList4.size() > 1) {
                            Card firstCard = cellList3.cardAt(1);

                            Card topCard = cellList4.getTop();

                            if (canPlaceOn(firstCard, topCard)) {
                                // The whole column above its slot moves, matching how selectPile
                                // lifts only whole columns.
                                stackOnPile(new CardPile(cellList3.copyFrom(1)), topCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Pass 29 also tries the waste top against the card that findSingleTopCard returns for
            // the columns.
            if (passIndex == 29 && layout.cellList.size() > 0) {
                Card card5 = layout.cellList.getTop();

                Card singleTop = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (singleTop != null) {
                    alignCardTo(card5, singleTop);
                    passEnded = true;
                    break;
                }
            }
            index = adjustPassIndex(next);
        }
        // When no hint is found, the stock top pulses as long as the stock or the waste still
        // holds cards.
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

    @Override
    public int getPassCount() {
        return 31;
    }

    /**
     * Not lost while the stock or the waste holds cards. After that, only column tops, whole
     * columns and the reserve top can still move.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 1 || layout.cellList.size() > 0) {
            return false;
        }
        // Only the top of each non-empty column is tested, for a foundation move or as a target
        // for another whole column; empty columns are skipped as targets here.
        for (int i2 = 0; i2 < layout.columnList.size(); i2++) {
            CardPile column = layout.columnList.get(i2);
            if (column.size() != 1) {
                Card card = column.getTop();

                if (findTargetPile(card) != null) {
                    return false;
                }
                // Checks whether another column's lowest card could be dropped onto this column's top.
                for (int j1 = 0; j1 < layout.columnList.size(); j1++) {
                    if (j1 != i2 && layout.columnList.get(j1).size() > 1 && canPlaceOn(layout.columnList.get(j1).cardAt(1), card)) {
                        return false;
                    }
                }
            }
        }
        // The reserve top may still go to a foundation or onto any column top, and canPlaceOn lets
        // it fill an empty column.
        if (layout.markList.size() > 0) {
            Card mark = layout.markList.getTop();

            if (mark != null) {
                Card markCard = mark;
                if (findTargetPile(markCard) != null) {
                    return false;
                }
                for (int i3 = 0; i3 < layout.columnList.size(); i3++) {
                    Card card4 = layout.columnList.get(i3).getTop();

                    if ((markCard.equals(card4)) ? false : canPlaceOn(markCard, card4)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Size 14 is the slot plus all 13 ranks, so every foundation must be full and no animation
        // may be running.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Until dealing ends, each call deals one step and skips the play steps.
        if (!restored) {
            dealNext();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        // Each automatic step moves at most one card per call, in this order: refill the waste,
        // make a foundation move, fill an empty column from the reserve.
        refillEmptyWaste();
        autoMoveCards();
        fillFromReserve();
        checkGameEnd();
    }

    /**
     * Releasing on the stock draws a card, and releasing on the waste or reserve selects its top
     * card. Other piles either start a selection or receive the current one. A foundation receives
     * only the selection's top card, while other piles take the whole selection, judged by its
     * lowest card. A refused target becomes a new selection attempt through selectPile.
     */
    @Override
    public void onCardReleased(Card card) {
        CardPile pile;
        if (isAnimating()) {
            return;
        }
        pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (layout.gridCells.equals(pile)) {
            drawCard();
            return;
        }
        if (layout.cellList.equals(pile)) {
            Card card2 = layout.cellList.getTop();

            selectCard(card2);
            return;
        }
        if (layout.markList.equals(pile)) {
            Card card3 = layout.markList.getTop();

            selectCard(card3);
            return;
        }
        if (selection.size() == 0) {
            selectPile(pile);
            return;
        }
        if (pile.equals(selection)) {
            return;
        }
        if (layout.rowList.contains(pile)) {
            Card card4 = selection.getTop();

            Card card5 = card4;
            Card card6 = pile.getTop();

            if (canPlaceOn(card5, card6)) {
                moveSequence(selection.copyFrom(selection.size() - 1), pile);
                return;
            } else {
                selectPile(pile);
                return;
            }
        }
        if (!canPlaceOn(selection.cardAt(0), pile.getTop())) {
            selectPile(pile);
        } else {
            moveSequence(selection, pile);
        }
    }

    /**
     * Double-click shortcut that sends the top card of a column, the waste or the reserve straight
     * to its foundation. The move sound plays even when no foundation accepts the card.
     */
    @Override
    public void onCardPressed(Card card) {
        CardPile pile;
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (layout.rowList.contains(pile)) {
            return;
        }
        if (layout.gridCells.equals(pile)) {
            return;
        }
        if (!card.equals(pile.getTop())) {
            return;
        }
        CardPile dest = findTargetPile(card);
        if (dest != null) {
            moveSequence(pile.copyFrom(pile.size() - 1), dest);
        }
        playMoveSound();
    }

    /**
     * Selected cards redraw through refreshAll before the selection is emptied, so any later move
     * starts with nothing selected.
     */
    @Override
    public void refreshView() {
        CardPile selectionCopy = selection;
        selectionCopy.refreshAll();
        selectionCopy.clear();
    }

    /**
     * The four columns, the four foundations and the stock get an empty slot card. The waste and
     * reserve get none, which is why their checks use size 0.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        int i2 = 0;
        for (int i3 = 0; i3 < 4; i3++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i3));
        }
        while (i2 < 4) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i2));
            i2++;
        }
        addEmptySlot(layout.gridCells);
    }
}
