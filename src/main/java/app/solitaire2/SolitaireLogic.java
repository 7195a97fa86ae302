/*
 * Runs a two-deck solitaire in which cards from eight columns are placed onto twenty-four row
 * piles, and each row climbs in rank steps of three from a 2, 3 or 4. Play starts with a
 * step-by-step deal: layoutTable calls dealNextCard once per call until the restored flag is set.
 * After that, taps and double clicks from the UI arrive in onCardReleased and onCardPressed, which
 * test moves with canStackOnto and carry them out through moveCard. The selection is held in
 * selectedCard, and refreshView clears it before each new selection or move. The hint search, the
 * loss check and the win check all reuse the same stacking rule.
 */
package app.solitaire2;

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

public abstract class SolitaireLogic extends SolitaireBase implements GameListener2 {
    /**
     * The card picked by the first tap, kept dimmed until refreshView undims and clears it; null
     * means nothing is selected.
     */
    private Card selectedCard = null;

    public SolitaireLogic(ActionCounter c, CardSpacing s, GameCallback l) {
        super(c, s, l);
    }

    // Rows build in steps of three: 2, 3 or 4 start on an empty slot.
    private boolean canStackOnto(Card movingCard, Card onCard) {
        // An empty slot card can be a target but never the card being moved, so a bare slot is
        // never picked up.
        if (movingCard.isEmpty())
            return false;

        CardPile onPile = findOwnerPile(onCard);
        CardPile movePile = findOwnerPile(movingCard);
        if (null == movePile || null == onPile)
            return false;

        // Only the top card of its pile may move. The position of onCard is not checked here, so
        // callers pass a pile top, or, as the hint search does, the card under a top to test the
        // rank rule alone.
        if (movePile.getTop() != movingCard)
            return false;

        // Sources can be columns or rows, but targets must be rows, so a card never goes back onto
        // a column or the stock.
        if (!layout.columnList.contains(movePile)
                && !layout.rowList.contains(movePile))
            return false;

        if (!layout.rowList.contains(onPile))
            return false;

        // Because && binds tighter than ||, each line is one pair. The resulting chains are
        // 2-5-8-J-A, 3-6-9-Q and 4-7-10-K, with J followed by A. For example, a 9 passes onto a
        // row whose top is a 6, while an A, Q or K on top accepts nothing.
        if (onCard.isEmpty() && CardHelper.hasRank(movingCard, Rank.RANK_2)
                || onCard.isEmpty() && CardHelper.hasRank(movingCard, Rank.RANK_3)
                || onCard.isEmpty() && CardHelper.hasRank(movingCard, Rank.RANK_4)
                || CardHelper.hasRank(onCard, Rank.RANK_2) && CardHelper.hasRank(movingCard, Rank.RANK_5)
                || CardHelper.hasRank(onCard, Rank.RANK_5) && CardHelper.hasRank(movingCard, Rank.RANK_8)
                || CardHelper.hasRank(onCard, Rank.RANK_8) && CardHelper.hasRank(movingCard, Rank.RANK_J)
                || CardHelper.hasRank(onCard, Rank.RANK_J) && CardHelper.hasRank(movingCard, Rank.RANK_A)
                || CardHelper.hasRank(onCard, Rank.RANK_3) && CardHelper.hasRank(movingCard, Rank.RANK_6)
                || CardHelper.hasRank(onCard, Rank.RANK_6) && CardHelper.hasRank(movingCard, Rank.RANK_9)
                || CardHelper.hasRank(onCard, Rank.RANK_9) && CardHelper.hasRank(movingCard, Rank.RANK_Q)
                || CardHelper.hasRank(onCard, Rank.RANK_4) && CardHelper.hasRank(movingCard, Rank.RANK_7)
                || CardHelper.hasRank(onCard, Rank.RANK_7) && CardHelper.hasRank(movingCard, Rank.RANK_10)
                || CardHelper.hasRank(onCard, Rank.RANK_10) && CardHelper.hasRank(movingCard, Rank.RANK_K))
            return true;

        return false;
    }

    private void moveCard(Card movingCard, Card toCard) {
        // If either card has no known pile, nothing changes and completeTurn is not called.
        if (null == movingCard || null == toCard)
            return;

        CardPile movePile = findOwnerPile(movingCard);
        CardPile onPile = findOwnerPile(toCard);
        if (null == movePile || null == onPile)
            return;

        // completeTurn runs before the piles change, while the card is still on its old pile.
        completeTurn();

        movePile.removeCard(movingCard);
        onPile.addCard(movingCard);
        // Clears the dimmed selection left by the first tap.
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void drawFromStock() {
        // completeTurn and refreshView run even when the stock is empty, in which case no card
        // moves.
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            // Cards come off the end of the stock, one per column from left to right. The inner
            // size check stops mid-round if the stock runs out; the 72 cards loaded at the deal
            // give exactly nine rounds of eight.
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0)
                    layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
            }
            GameHub.playSlideSound();
            // Keeps the stock count in the side bar in step with the shrinking stock.
            updateSideBar();
            playMoveSound();
        }

    }

    private void selectCard(Card c) {
        // Any earlier selection is undimmed first, even when the new tap lands on an empty slot
        // and nothing gets selected.
        refreshView();
        if (c.isEmpty())
            return;

        selectedCard = c;
        CardHelper.dimCard(c);
    }

    // Deals one card per call; the deal ends with the last row.
    private void dealNextCard() {
        // The step counter does not advance while an animation runs.
        if (isAnimating())
            return;

        // hintIndex serves as the deal step counter here. Step 1 loads the stock, steps 2-9 give
        // one card to each column, and steps 10-33 give one card to each row.
        hintIndex++;
        if (hintIndex == 1) {
            // The two 52-card decks from setupPiles make 104 cards: 72 go face down to the stock,
            // leaving 8 for the columns and 24 for the rows.
            CardPile card = board2.takeCards(72);
            layout.gridCells.appendAllTurnedDown(card);
        } else if (hintIndex == 2) {
            Card card = board2.dealNext();
            layout.columnList.get(0).addFaceUp(card);
        } else if (hintIndex == 3) {
            Card card = board2.dealNext();
            layout.columnList.get(1).addFaceUp(card);
        } else if (hintIndex == 4) {
            Card card = board2.dealNext();
            layout.columnList.get(2).addFaceUp(card);
        } else if (hintIndex == 5) {
            Card card = board2.dealNext();
            layout.columnList.get(3).addFaceUp(card);
        } else if (hintIndex == 6) {
            Card card = board2.dealNext();
            layout.columnList.get(4).addFaceUp(card);
        } else if (hintIndex == 7) {
            Card card = board2.dealNext();
            layout.columnList.get(5).addFaceUp(card);
        } else if (hintIndex == 8) {
            Card card = board2.dealNext();
            layout.columnList.get(6).addFaceUp(card);
        } else if (hintIndex == 9) {
            Card card = board2.dealNext();
            layout.columnList.get(7).addFaceUp(card);
        } else if (hintIndex == 10) {
            Card card = board2.dealNext();
            layout.rowList.get(0).addFaceUp(card);
        } else if (hintIndex == 11) {
            Card card = board2.dealNext();
            layout.rowList.get(1).addFaceUp(card);
        } else if (hintIndex == 12) {
            Card card = board2.dealNext();
            layout.rowList.get(2).addFaceUp(card);
        } else if (hintIndex == 13) {
            Card card = board2.dealNext();
            layout.rowList.get(3).addFaceUp(card);
        } else if (hintIndex == 14) {
            Card card = board2.dealNext();
            layout.rowList.get(4).addFaceUp(card);
        } else if (hintIndex == 15) {
            Card card = board2.dealNext();
            layout.rowList.get(5).addFaceUp(card);
        } else if (hintIndex == 16) {
            Card card = board2.dealNext();
            layout.rowList.get(6).addFaceUp(card);
        } else if (hintIndex == 17) {
            Card card = board2.dealNext();
            layout.rowList.get(7).addFaceUp(card);
        } else if (hintIndex == 18) {
            Card card = board2.dealNext();
            layout.rowList.get(8).addFaceUp(card);
        } else if (hintIndex == 19) {
            Card card = board2.dealNext();
            layout.rowList.get(9).addFaceUp(card);
        } else if (hintIndex == 20) {
            Card card = board2.dealNext();
            layout.rowList.get(10).addFaceUp(card);
        } else if (hintIndex == 21) {
            Card card = board2.dealNext();
            layout.rowList.get(11).addFaceUp(card);
        } else if (hintIndex == 22) {
            Card card = board2.dealNext();
            layout.rowList.get(12).addFaceUp(card);
        } else if (hintIndex == 23) {
            Card card = board2.dealNext();
            layout.rowList.get(13).addFaceUp(card);
        } else if (hintIndex == 24) {
            Card card = board2.dealNext();
            layout.rowList.get(14).addFaceUp(card);
        } else if (hintIndex == 25) {
            Card card = board2.dealNext();
            layout.rowList.get(15).addFaceUp(card);
        } else if (hintIndex == 26) {
            Card card = board2.dealNext();
            layout.rowList.get(16).addFaceUp(card);
        } else if (hintIndex == 27) {
            Card card = board2.dealNext();
            layout.rowList.get(17).addFaceUp(card);
        } else if (hintIndex == 28) {
            Card card = board2.dealNext();
            layout.rowList.get(18).addFaceUp(card);
        } else if (hintIndex == 29) {
            Card card = board2.dealNext();
            layout.rowList.get(19).addFaceUp(card);
        } else if (hintIndex == 30) {
            Card card = board2.dealNext();
            layout.rowList.get(20).addFaceUp(card);
        } else if (hintIndex == 31) {
            Card card = board2.dealNext();
            layout.rowList.get(21).addFaceUp(card);
        } else if (hintIndex == 32) {
            Card card = board2.dealNext();
            layout.rowList.get(22).addFaceUp(card);
        } else if (hintIndex == 33) {
            Card card = board2.dealNext();
            layout.rowList.get(23).addFaceUp(card);
            // Setting restored makes layoutTable switch from dealing to the end-of-turn checks.
            restored = true;
        }

        // The put sound plays on every call, including calls past step 33 that deal nothing.
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;
        // The search starts after the current passIndex and continues while the next index is
        // below passLimit. Indices 0-23 stand for rows and 24-31 for columns, and adjustPassIndex
        // supplies the index for the next round.
        initPasses();
        int index = passIndex;
        while (index + 1 < passLimit) {
            passIndex = index + 1;
            // Only rows of size above 1 are searched for a card to move.
            if (passIndex > -1 && passIndex < 24 && layout.rowList.get(passIndex).size() > 1) {
                Card sourceCard = layout.rowList.get(passIndex).getTop();
                if (null != sourceCard) {
                    Card sourceCard2 = layout.rowList.get(passIndex).cardAt(layout.rowList.get(passIndex).size() - 2);
                    Card destinationCard = null;
                    // A top card that already follows the card below it by the rank rule is left
                    // in place, so the hint never suggests breaking a correct chain; the empty
                    // branch skips the target search.
                    if (sourceCard2 != null && !sourceCard2.isEmpty()
                            && canStackOnto(sourceCard, sourceCard2)) {
                    } else {
                        // Only rows of size above 1 are tried as targets, so a row card is not
                        // hinted onto an empty slot.
                        for (int i = 0; i < layout.rowList.size(); i++) {
                            if (layout.rowList.get(i).size() > 1
                                    && canStackOnto(sourceCard, layout.rowList.get(i).getTop())) {
                                destinationCard = layout.rowList.get(i).getTop();
                                break;
                            }
                        }
                    }

                    if (null != destinationCard) {
                        // The first match is shown by aligning the source card with its target,
                        // and passEnded stops the loop, so one hint is given per call.
                        alignCardTo(sourceCard, destinationCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 23 && passIndex < 32) {
                // Pass index 24 maps to column 0 and 31 to column 7. Unlike the row case, any row
                // top, including an empty slot, is tried as a target.
                Card sourceCard = layout.columnList.get(passIndex - 24).getTop();
                if (null != sourceCard) {
                    Card destinationCard = null;
                    for (int i = 0; i < layout.rowList.size(); i++) {
                        if (canStackOnto(sourceCard, layout.rowList.get(i).getTop())) {
                            destinationCard = layout.rowList.get(i).getTop();
                            break;
                        }
                    }
                    if (null != destinationCard) {
                        alignCardTo(sourceCard, destinationCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            index = adjustPassIndex(passIndex);
        }
        if (!passEnded) {
            // When no move is found, the stock's top card pulses to point the player at drawing.
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two full decks give the 104 cards that dealNextCard spreads out.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 56;
    }

    @Override
    public boolean isLost() {
        // While the stock holds cards a draw is still possible, so the game is not lost.
        if (layout.gridCells.size() > 0)
            return false;

        // Any column top that fits on some row top counts as a move left.
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (layout.columnList.get(index).size() > 0) {
                Card sourceCard = layout.columnList.get(index).getTop();
                if (null != sourceCard) {
                    for (int i = 0; i < layout.rowList.size(); i++) {
                        if (canStackOnto(sourceCard, layout.rowList.get(i).getTop())) {
                            return false;
                        }
                    }
                }
            }
        }
        for (int index = 0; index < layout.rowList.size(); index++) {
            Card sourceCard = layout.rowList.get(index).getTop();
            if (null != sourceCard) {
                // A 2, 3 or 4 alone in a size-2 row is skipped, since moving it onto another slot
                // changes nothing.
                if ((CardHelper.hasRank(sourceCard, Rank.RANK_2) || CardHelper.hasRank(sourceCard, Rank.RANK_3) || CardHelper.hasRank(sourceCard, Rank.RANK_4))
                        && layout.rowList.get(index).size() == 2) {
                } else {
                    Card destinationCard, sourceCard2 = null;
                    if (layout.rowList.get(index).size() > 1) {
                        // sourceCard2 is the card directly under the top; it stays null for a row
                        // of size 1 or less.
                        sourceCard2 = layout.rowList.get(index).cardAt(layout.rowList.get(index).indexOfCard(sourceCard) - 1);
                    }
                    for (int i = 0; i < layout.rowList.size(); i++) {
                        if (index != i) {
                            destinationCard = layout.rowList.get(i).getTop();
                            // A target whose top has the same rank as the card the source already
                            // sits on gives an equal position. For example, moving an 8 off a 5
                            // onto another 5 does not count as a move.
                            if (null != destinationCard
                                    && !CardHelper.hasSameRank(sourceCard2, destinationCard)) {
                                if (canStackOnto(sourceCard, destinationCard)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when the stock is empty and neither a column move nor a useful row move
        // exists.
        return true;
    }

    @Override
    public boolean canRestart() {
        return (SolitaireHelper.countCards(layout.rowList) > 96);
    }

    @Override
    public boolean isWon() {
        if (isAnimating())
            return false;
        if (layout.gridCells.size() > 0)
            return false;
        // Cards only leave columns for rows, so an empty stock and empty columns mean every card
        // now lies on the rows.
        return SolitaireHelper.allPilesHaveSize(layout.columnList, 0);
    }

    @Override
    public void layoutTable() {
        // Until the deal finishes, each layout call deals exactly one more card.
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card c) {
        if (isAnimating())
            return;

        CardPile p = findOwnerPile(c);
        if (null == p)
            return;
        // A tap on a column or row card selects or moves. A tap on any other pile, such as the
        // stock, draws a new round.
        if (layout.columnList.contains(p) || layout.rowList.contains(p)) {
            if (null == selectedCard) {
                selectCard(c);
            } else {
                // The second tap must land on a pile's top card that accepts the selection.
                // Otherwise the tapped card becomes the new selection, so tapping the same card
                // again does not deselect it.
                if (p.getTop() == c && canStackOnto(selectedCard, c)) {
                    moveCard(selectedCard, c);
                } else {
                    selectCard(c);
                }
            }
        } else {
            drawFromStock();
        }
    }

    @Override
    public void onCardPressed(Card c) {
        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile p = findOwnerPile(c);
        if (null == p)
            return;
        // A double click on a column card sends it to the first row, scanning from row 0, whose
        // top accepts it. Double clicks on row cards do nothing.
        if (layout.columnList.contains(p)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (canStackOnto(c, layout.rowList.get(i).getTop())) {
                    moveCard(c, layout.rowList.get(i).getTop());
                    break;
                }
            }
        }
    }

    @Override
    public void refreshView() {
        if (null != selectedCard) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Each of the 24 rows gets an empty slot card as its base, which the rank rule treats as
        // the place for a 2, 3 or 4.
        for (int i = 0; i < 24; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        // The 8 columns get no slot card, so an empty column has nothing to tap.
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
        }
    }
}
