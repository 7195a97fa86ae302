/*
 * Runs a 104-card solitaire board with eight foundations built up by suit from ace and twelve
 * tableau columns built down by suit, fed from a stock in layout.gridCells. layoutTable drives the
 * opening deal one step per call until restored is set. After that, each call may move one card to
 * a foundation before checking for game end. Taps go through onCardReleased, which deals from the
 * stock, selects a run into dragPile, narrows that selection, or moves it; refreshView ends any
 * selection. onMoveMade walks a numbered space of 168 checks to show one hint at a time.
 */
package game.solitaire4;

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
     * Holds the cards selected by a tap; they stay in their own pile, and refreshView empties this
     * list after refreshing them.
     */
    private final CardPile dragPile = new CardPile();

    public SolitaireBoard(ActionCounter level, CardSpacing spacing, GameCallback listener) {
        super(level, spacing, listener);
    }

    /**
     * Moves at most one card per call. It takes the top of the first column, in column order, that
     * holds more than its bottom slot entry and fits a foundation. Repeated layout passes carry on
     * the chain, so a column ending three, two, ace of one suit can empty onto a foundation over
     * three calls.
     */
    private void moveRunToFoundation() {
        if (isAnimating()) return;

        if (SolitaireHelper.isAutoProcessOff()) return;

        CardPile otherPile = null;
        CardPile currentPile = null;
        Card sourceCard = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            currentPile = layout.columnList.get(i);
            if (currentPile.size() > 1) {
                sourceCard = currentPile.getTop();
                if (sourceCard != null) {
                    otherPile = findFoundationFor(sourceCard);
                    if (otherPile != null) {
                        break;
                    }
                }
            }
        }

        if (otherPile != null) {
            finishMove();

            // The card joins the foundation before it leaves the column, and the dim set when it
            // was selected is cleared after the refresh.
            otherPile.addCard(sourceCard);
            currentPile.removeCard(sourceCard);

            refreshView();
            CardHelper.undimCard(sourceCard);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Checks that the cards from this one up to the top of its pile form a same-suit descending run.
     */
    private boolean isMovableRun(Card card) {
        if (card == null) return false;

        if (card.isAnimating()) return false;
        if (card.isEmpty()) return false;
        if (card.isFaceDown()) return false;

        CardPile pile = findOwnerPile(card);
        if (pile == null) return false;

        // The sub-pile runs from the card to the top, e.g. nine, eight, seven of hearts for the
        // nine. Suits are checked pairwise here and ranks by isSequentialRun.
        CardPile subPile = pile.copyFrom(pile.indexOfCard(card));

        for (int i = 0; i < subPile.size() - 1; i++) {
            if (!CardHelper.hasSameSuit(subPile.cardAt(i), subPile.cardAt(i + 1))) {
                return false;
            }
        }

        return isSequentialRun(subPile);
    }

    /**
     * Decides whether topCard, the moved card, may go onto bottomCard, the top of the target pile.
     * The two must sit in different piles, the target must be a foundation or column, and the
     * source must not be a foundation. On a foundation the card must be an ace on the empty slot
     * or one rank above a same-suit top. On a column it must be one rank below a same-suit top, or
     * the column must be empty.
     */
    private boolean canStackOn(Card topCard, Card bottomCard) {
        if (topCard == null) return false;
        if (bottomCard == null) return false;

        CardPile otherPile = findOwnerPile(bottomCard);
        CardPile currentPile = findOwnerPile(topCard);
        if (currentPile == null || otherPile == null) return false;
        if (currentPile == otherPile) return false;

        if (!layout.rowList.contains(otherPile) && !layout.columnList.contains(otherPile))
            return false;

        if (layout.rowList.contains(currentPile)) return false;

        if (layout.rowList.contains(otherPile))
            return (bottomCard.isEmpty() && CardHelper.hasRank(topCard, Rank.RANK_A))
                    || (bottomCard.getRankValue() == topCard.getRankValue() - 1) && CardHelper.hasSameSuit(topCard, bottomCard);

        // Because && binds tighter than ||, this reads (one rank lower and same suit) or an empty
        // target: an eight of clubs fits a nine of clubs but never a nine of spades.
        return (bottomCard.getRankValue() == topCard.getRankValue() + 1) && CardHelper.hasSameSuit(topCard, bottomCard)
                || bottomCard.isEmpty();
    }

    /**
     * Returns the first foundation in row order whose top accepts the card, or null; with two
     * empty foundations an ace goes to the lower index.
     */
    private CardPile findFoundationFor(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Find a card that can be started moving
     */
    private CardPile findMovableRun(CardPile pile) {
        Card card;

        // Scanning from the bottom returns the longest run. For a column holding a five, then
        // nine, eight, seven of hearts, the nine is the first card to pass isMovableRun, so the
        // copy is nine, eight, seven.
        for (int i = 0; i < pile.size(); i++) {
            card = pile.cardAt(i);
            if (card != null && !card.isFaceDown() && !card.isEmpty()) {
                if (isMovableRun(card)) {
                    return pile.copyFrom(pile.indexOfCard(card));
                }
            }
        }

        // no card can be movable
        return new CardPile();
    }

    /**
     * Each card must be exactly one rank below the one before it, starting at index 0; a one-card
     * pile passes and a null first entry fails.
     */
    private boolean isSequentialRun(CardPile pile) {
        Card sourceCard = pile.cardAt(0);
        if (sourceCard == null) return false;

        Card targetCard = null;

        for (int i = 1; i < pile.size(); i++) {
            targetCard = pile.cardAt(i);
            if (targetCard == null) return false;

            if (targetCard.getRankValue() != sourceCard.getRankValue() - 1) return false;

            sourceCard = targetCard;
        }

        return true;
    }

    /**
     * Deals one face-up card from the end of the stock to each column in order until the stock
     * runs out; with 5 cards left only columns 0 to 4 get one. The selection is ended first so its
     * cards are refreshed before the deal.
     */
    private void dealFromStock() {
        completeTurn();
        refreshView();

        boolean isDealt = false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.gridCells.size() > 0) {
                layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
                isDealt = true;
            }
        }

        if (isDealt) GameHub.playSlideSound();

        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves every card of sourcePile from the pile owning its first card onto targetPile, keeping
     * their order. sourcePile may be dragPile itself, so removal and addition must happen before
     * refreshView clears it.
     */
    private void moveRun(CardPile sourcePile, CardPile targetPile) {
        if (sourcePile == null || targetPile == null) return;

        CardPile currentPile = findOwnerPile(sourcePile.cardAt(0));
        if (currentPile == null) return;

        completeTurn();

        currentPile.removeAll(sourcePile);
        targetPile.addAll(sourcePile);

        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Starts a new selection from the tapped card's pile: the old one is ended, foundations cannot
     * be picked from, and the pile's deepest movable run is selected whichever card was tapped. A
     * pile with no run leaves the selection empty.
     */
    private void pickUpCard(Card card) {
        refreshView();

        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null) return;

        if (layout.rowList.contains(sourcePile)) return;

        CardPile subPile = findMovableRun(sourcePile);
        subPile.updateAll();
        dragPile.addAll(subPile);
    }

    /**
     * Handles a second tap on the pile holding the selection. If the tapped card lies inside the
     * pile's movable run, the cards from it to the top are dimmed and added after the old
     * selection is cleared. A tap outside the run leaves the selection unchanged.
     */
    private void dropCards(Card card) {
        CardPile currentPile = findOwnerPile(card);
        if (currentPile == null) return;

        CardPile targetPile = findMovableRun(currentPile);
        if (!targetPile.containsCard(card)) return;

        refreshView();

        for (int i = currentPile.indexOfCard(card); i < currentPile.size(); i++) {
            Card nextCard = currentPile.cardAt(i);
            if (nextCard != null && !nextCard.isEmpty()) {
                CardHelper.dimCard(nextCard);
                dragPile.addCard(nextCard);
            }
        }
    }

    /**
     * Performs one step of the opening deal per call, with hintIndex as the step counter. Step 1
     * puts 92 cards face down into the stock, and steps 2 to 13 add what board2.takeCard() returns
     * to columns 0 to 11 in turn. Step 13 sets restored, after which layoutTable no longer calls
     * this.
     */
    private void autoDealStep() {
        if (isAnimating()) return;
        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(92));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(11).addAll(board2.takeCard());
            restored = true;
        }

        playPutSound();
    }

    /**
     * Finds the next hint after passIndex, so repeated calls step through different hints. Passes
     * 0 to 11 test each column top against the foundations. Passes 12 to 155 test the movable run
     * of column (i-12)/12 on the top of column (i-12)%12. Passes 156 to 167 work with column
     * i-156.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        initPasses();

        CardPile col, otherCol;
        Card sourceCard, targetCard;

        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;

            if (i > -1 && i < 12) {
                col = layout.columnList.get(i);

                if (col.size() > 0) {
                    sourceCard = col.getTop();
                    otherCol = findFoundationFor(sourceCard);
                    if (otherCol != null) {
                        alignCardTo(sourceCard, otherCol.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 11 && i < 156) {
                // For i = 75, a = 63/12 = 5 and b = 63%12 = 3, so column 5's run is tried on
                // column 3; pairs with a equal to b are skipped.
                int a = (i - 12) / 12;
                int b = (i - 12) % 12;
                if (a != b) {
                    col = findMovableRun(layout.columnList.get(a));
                    if (col.size() > 0) {
                        otherCol = layout.columnList.get(b);
                        // Only targets holding a card above the slot are suggested, so this pass
                        // never proposes a move into an empty column.
                        if (otherCol.size() > 1) {
                            sourceCard = col.cardAt(0);
                            targetCard = otherCol.getTop();
                            if (canStackOn(sourceCard, targetCard)) {
                                stackOnPile(col, targetCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (i > 155 && i < 168) {
                sourceCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (sourceCard != null) {
                    col = layout.columnList.get(i - 156);
                    otherCol = findMovableRun(col);
                    if (otherCol.size() > 0) {
                        targetCard = otherCol.cardAt(0);
                        // Skipped when the column's run begins at its first card above the slot,
                        // that is, when the run is the whole column.
                        if (targetCard != null && !targetCard.equals(col.cardAt(1))) {
                            fanOnPile(otherCol, sourceCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            i = adjustPassIndex(i);
        }

        // With no hint found and cards left in the stock, the stock's top card is pulsed to point
        // at dealing.
        if (!passEnded && layout.gridCells.size() > 0) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * 168 = 12 foundation checks + 144 column pairs + 12 per-column checks, matching the ranges in
     * onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 168;
    }

    /**
     * Lost only when the stock is empty, no column top fits a foundation, and no column's deepest
     * movable run fits another column's top. Only the first movable card of each column is tried,
     * the same run findMovableRun would select. A run starting at index 1 is a whole column, so
     * moving it onto an empty column is not counted.
     */
    @Override
    public boolean isLost() {
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false;
        if (layout.gridCells.size() > 0) return false;
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (findFoundationFor(layout.columnList.get(i).getTop()) != null) return false;
        }

        Card currentCard, otherCard;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile sourcePile = layout.columnList.get(i);

            for (int j = 0; j < sourcePile.size(); j++) {
                currentCard = sourcePile.cardAt(j);

                if (!isMovableRun(currentCard)) continue;

                for (int k = 0; k < layout.columnList.size(); k++) {
                    if (k == i) continue;

                    otherCard = layout.columnList.get(k).getTop();
                    if (otherCard == null) continue;

                    if (otherCard.isEmpty() && j == 1) continue;

                    if (canStackOn(currentCard, otherCard)) {
                        return false;
                    }
                }

                // we found a movable card, no need to look further
                break;
            }
        }

        return true;
    }

    /**
     * Restart is offered once more than 60 cards lie on the foundations.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    /**
     * Counting the slot entry from createPiles, a size of 14 means thirteen cards on each of the
     * eight foundations.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) return false;

        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until the deal finishes, each call advances it one step. Afterwards the order matters:
     * restart is checked first, then one card may go to a foundation, and the end check sees the
     * board after that move.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            autoDealStep();
        } else {
            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            moveRunToFoundation();

            checkGameEnd();
        }
    }

    /**
     * A stock tap deals, a tap with nothing selected selects, a tap on the selection's own pile
     * narrows it, and any other tap tries to move the selection there. When the move does not fit,
     * the tapped pile's run is selected instead.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        CardPile currentPile = findOwnerPile(card);
        if (currentPile == null) return;

        if (layout.gridCells.equals(currentPile)) {
            dealFromStock();
            return;
        }

        if (dragPile.size() == 0) {
            pickUpCard(card);
            return;
        }

        if (currentPile.equals(findOwnerPile(dragPile.cardAt(0)))) {
            dropCards(card);
            return;
        }

        // A foundation takes only the top card of the selection, copied as a one-card pile. A
        // column takes the whole selection, checked by its first and highest card.
        if (layout.rowList.contains(currentPile)) {
            if (canStackOn(dragPile.getTop(), currentPile.getTop())) {
                moveRun(dragPile.copyFrom(dragPile.size() - 1), currentPile);
            } else {
                pickUpCard(card);
            }
        } else {
            if (canStackOn(dragPile.cardAt(0), currentPile.getTop())) {
                moveRun(dragPile, currentPile);
            } else {
                pickUpCard(card);
            }
        }
    }

    /**
     * Moves a tapped column top straight to a fitting foundation; cards below the top, foundation
     * cards and stock cards are ignored. The move sound plays whether or not a foundation took the
     * card.
     */
    @Override
    public void onCardPressed(Card pressedCard) {
        if (isAnimating()) return;

        if (SolitaireHelper.isDoubleClickOff()) return;

        // get current pile
        CardPile pile = findOwnerPile(pressedCard);
        if (pile == null) return;

        if (layout.rowList.contains(pile)) return;
        if (layout.gridCells.equals(pile)) return;

        if (layout.columnList.contains(pile) && !pressedCard.equals(pile.getTop())) return;

        CardPile otherPile = findFoundationFor(pressedCard);
        if (otherPile != null) {
            moveRun(new CardPile(pressedCard), otherPile);
        }

        playMoveSound();
    }

    /**
     * Ends the selection by refreshing its cards and emptying the list. moveRun, dealFromStock and
     * pickUpCard all call this, so no selection outlives a move.
     */
    @Override
    public void refreshView() {
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Builds eight foundations and twelve columns, each starting with an empty slot entry. The
     * fixed column indices 0 to 11 in autoDealStep and onMoveMade rely on these counts.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        for (int i = 0; i < 12; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
