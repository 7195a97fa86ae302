package solitaire6;

import app.cards.Rank;

import app.core2.CardHelper;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Abstract game with 8 columns, 4 foundations and 4 cells, played by tapping: the first tap picks
 * a card up and the second puts it down. Every pile keeps a placeholder card at its bottom, so an
 * empty pile has size 1 and its top is that placeholder.
 */
public abstract class SolitaireGame extends app.core2.SolitaireBase implements GameListener2 {

    /**
     * Card chosen by the first tap, shown dimmed; null while nothing is picked. refreshView clears
     * it.
     */
    private app.core2.Card pickedCard = null;

    public SolitaireGame(app.core2.ActionCounter actionCounter, app.core2.CardSpacing cardSpacing, GameCallback listener) {
        super(actionCounter, cardSpacing, listener);
    }

    ///////////////////////////////////////////////////////////////
    ///////// private helpers

    private boolean canStackOn(app.core2.Card a, app.core2.Card b) {
        //checks whether card 'a' may be moved onto card 'b'.
        if (a == null || b == null)
            return false;

        //an empty placeholder can't be moved.
        if (a.isEmpty())
            return false;

        // A card can't be stacked on itself.
        if (b.equals(a))
            return false;

        //find pile that 'b' is in.
        app.core2.CardPile pileB = findOwnerPile(b);
        if (pileB == null)
            return false;

        //find pile that 'a' is in.
        app.core2.CardPile pileA = findOwnerPile(a);
        if (pileA == null)
            return false;

        //'b' must be the top card of it's field.
        if (!b.equals(pileB.getTop()))
            return false;

        //'a' must be the top card of it's field.
        if (!a.equals(pileA.getTop()))
            return false;

        ///////////////////////////

        //cards on a foundation can't be moved.
        if (layout.rowList.contains(pileA))
            return false;

        ///////////////////////////

        //move to a cell only if it is empty.
        if (layout.rowSlots.contains(pileB))
            return pileB.size() == 1;

        ///////////////////////////

        //move to an empty column, or one rank below its top card.
        if (layout.columnList.contains(pileB)) {
            // An empty column's top is its placeholder, which takes any card.
            app.core2.Card bTop = pileB.getTop();
            if (bTop.isEmpty())
                return true;
            // 'a' must be exactly one rank lower, e.g. a 6 onto a 7, and isValidPair must reject
            // the pair.
            return a.getRankValue() == bTop.getRankValue() - 1 &&
                    !isValidPair(bTop, a);
        }

        ///////////////////////////

        //move to a foundation: an Ace on an empty one,
        //otherwise the next rank of the same suit.
        if (layout.rowList.contains(pileB)) {
            // 'b' is already known to be the foundation's top. For example, a 5 goes only onto the
            // 4 of its own suit.
            return (CardHelper.hasRank(a, Rank.RANK_A) && b.isEmpty()) ||
                    (CardHelper.hasSameSuit(a, b) &&
                            b.getRankValue() == a.getRankValue() - 1);
        }

        ///////////////////////////

        return false;
    }

    /**
     * Keeps a card back while some other foundation's top is two or more ranks below it. For
     * example, a 6 is blocked while another foundation shows a 4 or lower, since 4 < 6 - 1. Aces
     * are never blocked. 'pileA' is the target foundation, which is skipped; if it is null, no
     * foundation is skipped.
     */
    private boolean isBlockedFromFoundation(app.core2.Card a, app.core2.CardPile pileA) {
        //blocked while another foundation is more than one rank below 'a'.
        if (CardHelper.hasRank(a, Rank.RANK_A))
            return false;
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).equals(pileA))
                continue;
            app.core2.Card temp = layout.rowList.get(i).getTop();
            if (temp != null &&
                    temp.getRankValue() < a.getRankValue() - 1)
                return true;
        }
        return false;
    }

    /**
     * Returns the first foundation that takes 'a', or null if none does. An Ace needs a foundation
     * holding only its placeholder; any other card needs the next lower rank of its suit on top,
     * e.g. a 7 needs that suit's 6.
     */
    private app.core2.CardPile findFoundationFor(app.core2.Card a) {
        if (CardHelper.hasRank(a, Rank.RANK_A)) {
            for (int i = 0; i < layout.rowList.size(); i++) {

                //an empty foundation holds only its placeholder.
                if (layout.rowList.get(i).size() == 1)
                    return layout.rowList.get(i);
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                app.core2.Card temp = layout.rowList.get(i).getTop();
                if (CardHelper.hasSameSuit(temp, a) &&
                        temp.getRankValue() == a.getRankValue() - 1) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Moves 'a' onto the pile holding 'b'. Both must be in a pile, or nothing changes.
     */
    private void moveCardOnto(app.core2.Card a, app.core2.Card b) {
        //'a' was already examined for 'pickedCard' as being valid.
        if (a == null || b == null)
            return;

        //find fields that 'a' and 'b' are part of.
        app.core2.CardPile pileA = findOwnerPile(a);
        app.core2.CardPile pileB = findOwnerPile(b);
        if (pileA == null || pileB == null)
            return;

        // Runs before either pile changes.
        completeTurn();

        //add 'a' card to field that 'b' is in.
        pileB.addCard(a);

        //remove card 'a' from the field it was in.
        pileA.removeCard(a);

        //////////////////    refresh & sound ///////////////////////

        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Moves 'a' to 'pileB' and removes it from whichever column or cell held it. Foundations are
     * not searched, since callers never move a card off one.
     */
    private void moveCardToPile(app.core2.Card a, app.core2.CardPile pileB) {
        completeTurn();

        //add 'a' card to the target pile.
        pileB.addCard(a);

        ///////////////////////////

        //loop through columns
        for (int i = 0; i < layout.columnList.size(); i++) {
            // Only the first pile holding 'a' loses it.
            if (layout.columnList.get(i).containsCard(a)) {
                layout.columnList.get(i).removeCard(a);
                break;
            }
        }

        //loop through cells
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).containsCard(a)) {
                layout.rowSlots.get(i).removeCard(a);
                break;
            }
        }

        //////////////////    refresh & sound ///////////////////////

        refreshView();

        // 'a' need not be the picked card, so it is undimmed here as well as by refreshView.
        CardHelper.undimCard(a);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * refreshView runs first, so the old pick is dropped and at most one card is dimmed. Tapping
     * any card in a pile picks that pile's top.
     */
    private void pickUpCard(app.core2.Card a) {
        refreshView();

        //find field with 'a' card.
        app.core2.CardPile pileA = findOwnerPile(a);
        if (pileA == null)
            return;

        //cards on a foundation can't be picked up.
        if (layout.rowList.contains(pileA))
            return;

        //only top card of any field can be picked up.
        a = pileA.getTop();
        // An empty pile offers only its placeholder, which can't be picked.
        if (a == null || a.isEmpty())
            return;

        //remember and mark the picked card.
        pickedCard = a;
        CardHelper.dimCard(a);
    }

    /**
     * Deals one card per call, with hintIndex counting the cards dealt so far. The first four
     * columns get 7 cards each and the last four get 6, giving 4 * 7 + 4 * 6 = 52. Nothing is
     * dealt while an animation runs.
     */
    private void dealStep() {
        if (isAnimating())
            return;

        hintIndex++;

        //deals one card per step: 7 cards to each of the first four columns,
        //6 cards to each of the other four.
        if (hintIndex == 1)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 2)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 3)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 4)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 5)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 6)
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        else if (hintIndex == 7)
            layout.columnList.get(0).addFaceDown(board2.dealNext());

        else if (hintIndex == 8)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 9)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 10)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 11)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 12)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 13)
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        else if (hintIndex == 14)
            layout.columnList.get(1).addFaceDown(board2.dealNext());

        else if (hintIndex == 15)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 16)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 17)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 18)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 19)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 20)
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 21)
            layout.columnList.get(2).addFaceDown(board2.dealNext());

        else if (hintIndex == 22)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 23)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 24)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 25)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 26)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 27)
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 28)
            layout.columnList.get(3).addFaceDown(board2.dealNext());

        else if (hintIndex == 29)
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 30)
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 31)
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 32)
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 33)
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 34)
            layout.columnList.get(4).addFaceDown(board2.dealNext());

        else if (hintIndex == 35)
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 36)
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 37)
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 38)
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 39)
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 40)
            layout.columnList.get(5).addFaceDown(board2.dealNext());

        else if (hintIndex == 41)
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 42)
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 43)
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 44)
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 45)
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 46)
            layout.columnList.get(6).addFaceDown(board2.dealNext());

        else if (hintIndex == 47)
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        else if (hintIndex == 48)
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        else if (hintIndex == 49)
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        else if (hintIndex == 50)
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        else if (hintIndex == 51)
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        else if (hintIndex == 52) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
            for (app.core2.CardPile pile : layout.columnList) pile.turnUpAll();
            // After the 52nd card, layoutTable stops calling dealStep and starts normal play.
            restored = true;
        }

        //////////////////    sound ///////////////////////

        playPutSound();
    }

    //////////////////////////////////////////////////////////////
    ///////// EVENTS

    @Override
    public void onCardReleased(app.core2.Card activeCard) {
        //move the picked card onto 'activeCard', or pick 'activeCard' up.
        if (isAnimating())
            return;

        //if no card is picked up, try active card.
        if (pickedCard == null)
            pickUpCard(activeCard);
        else if (canStackOn(pickedCard, activeCard))
            moveCardOnto(pickedCard, activeCard);
            //otherwise, the card being put down is treated as new pickup.
        else
            pickUpCard(activeCard);
    }

    /**
     * Sends the top card of the pressed pile to a foundation, if one takes it, whether or not
     * isBlockedFromFoundation would hold it back. Otherwise the card is picked up.
     */
    @Override
    public void onCardPressed(app.core2.Card activeCard) {
        //moves the pressed pile's top card to a foundation if possible,
        //otherwise picks it up.
        if (isAnimating())
            return;

        //double-click moves are turned off.
        if (SolitaireHelper.isDoubleClickOff())
            return;

        // A null card has no owner pile to look up.
        if (activeCard == null)
            return;

        //find field that 'activeCard' is in.
        app.core2.CardPile pileA = findOwnerPile(activeCard);
        if (pileA == null)
            return;

        //use the top card of that pile.
        activeCard = pileA.getTop();

        //cards on a foundation stay there.
        if (layout.rowList.contains(findOwnerPile(activeCard)))
            return;

        //move active Card 'activeCard' card to foundation pile.
        app.core2.CardPile pileB = findFoundationFor(activeCard);
        if (pileB != null)
            moveCardToPile(activeCard, pileB);
        else
            pickUpCard(activeCard);
    }

    ///////////////////////////////////////////////////////////////
    ///////// STATE

    @Override
    public boolean isLost() {

        //'true' means no more moves exist: a loss.

        //an empty cell means a move is still possible.
        if (SolitaireHelper.findSingleTopCard(layout.rowSlots) != null)
            return false;

        //check moves of each column's top card.
        for (int i = 0; i < layout.columnList.size(); i++) {
            // For an empty column this is its placeholder, which canStackOn always rejects.
            app.core2.Card a = layout.columnList.get(i).getTop();
            //the card can go to a foundation.
            if (findFoundationFor(a) != null)
                return false;
            //otherwise, cards possibly stacking on other columns.
            for (int ii = 0; ii < layout.columnList.size(); ii++) {
                // A column is not tested against itself.
                if (ii == i)
                    continue;
                app.core2.Card b = layout.columnList.get(ii).getTop();
                if (b == null)
                    continue;

                //don't count moving a lone card to an empty pile.
                if (b.isEmpty() &&
                        layout.columnList.get(i).size() == 2)
                    continue;

                //return false if stacking to 'b' is valid.
                if (canStackOn(a, b))
                    return false;
            }

            //cards possibly stacking on cells.
            for (int ii = 0; ii < layout.rowSlots.size(); ii++) {
                app.core2.Card b = layout.rowSlots.get(ii).getTop();
                if (b == null)
                    continue;

                //don't count moving a lone card to an empty pile.
                if (b.isEmpty() &&
                        layout.columnList.get(i).size() == 2)
                    continue;

                if (canStackOn(a, b))
                    return false;
            }
        }

        //check moves of each cell's top card.
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            // Every cell holds a card here, since an empty cell already returned false above.
            app.core2.Card a = layout.rowSlots.get(i).getTop();

            //the card can go to a foundation.
            if (findFoundationFor(a) != null)
                return false;

            //see if any match exists on top of a column.
            for (int ii = 0; ii < layout.columnList.size(); ii++) {
                app.core2.Card b = layout.columnList.get(ii).getTop();
                //return false if stacking to 'b' is valid.
                if (canStackOn(a, b))
                    return false;
            }
        }

        //no move is left.
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart becomes possible only once more than 30 cards are counted on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // No win is reported while cards are still moving.
        if (isAnimating())
            return false;

        //check foundation.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    ///////////////////////////////////////////////////////////////
    ///////// AutoRun/Menu Calls

    @Override
    public int getPassCount() {
        // One pass per possible move: 8 column-to-foundation + 4 cell-to-foundation + 64
        // column-to-column + 32 cell-to-column + 8 column-to-empty-column + 4 cell-to-empty-column
        // + 8 column-to-cell = 128.
        return 128;
    }

    /**
     * Looks for the next possible move, resuming after passIndex, and shows only the first one
     * found. passIndex keeps the position, so the next call continues from the following pass.
     * Pass ranges assume 8 columns and 4 cells.
     */
    @Override
    public void onMoveMade() {

        if (isAnimating())
            return;

        initPasses();

        for (int i = (passIndex + 1); i < passLimit;) {
            passIndex = i;

            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: moving top cards from columns to foundation.
            // continue if none found. (passes 0 to 7)
            if (i > -1 && i < layout.columnList.size()) {
                // Size 1 means only the placeholder is left.
                if (layout.columnList.get(i).size() > 1) {
                    //top card in chosen column.
                    app.core2.Card a = layout.columnList.get(i).getTop();
                    app.core2.CardPile pileB = findFoundationFor(a);
                    if (pileB != null) {
                        alignCardTo(a, pileB.getTop());
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: moving top cards from cells to foundation.
            // continue if none found. (passes 8 to 11)
            if (i > (layout.columnList.size() - 1) && i < layout.columnList.size() + layout.rowSlots.size()) {
                if (layout.rowSlots.get(i - layout.columnList.size()).size() > 1) {
                    //top card in chosen field.
                    app.core2.Card a = layout.rowSlots.get(i - layout.columnList.size()).getTop();
                    app.core2.CardPile pileB = findFoundationFor(a);
                    if (pileB != null) {
                        alignCardTo(a, pileB.getTop());
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: column top card onto another column.
            // continue if none found. (passes 12 to 75)
            if (i > (layout.columnList.size() + layout.rowSlots.size() - 1) &&
                    i < (layout.columnList.size() + layout.rowSlots.size() +
                            (layout.columnList.size() * layout.columnList.size()))) {
                // Splits the pass into a source column and a target column. For example, pass 23
                // gives an offset of 11, so the source is column 11 / 8 = 1 and the target is
                // column 11 - 8 = 3. The fixed 8 must equal the column count.
                int firstCardVal = (i - (layout.columnList.size() + layout.rowSlots.size())) / layout.columnList.size(); // 0 - 7
                int nextCardVal = (i - (layout.columnList.size() + layout.rowSlots.size()) - (firstCardVal * 8)); // 0 - 7

                //check fields for valid match.
                if (layout.columnList.get(firstCardVal).size() > 1 &&
                        layout.columnList.get(nextCardVal).size() > 1 &&
                        firstCardVal != nextCardVal) {
                    app.core2.Card a = layout.columnList.get(firstCardVal).getTop();
                    app.core2.Card b = layout.columnList.get(nextCardVal).getTop();
                    //jokers are skipped.
                    if (CardHelper.hasRank(a, Rank.RANK_JOKER) || CardHelper.hasRank(b, Rank.RANK_JOKER)){}
                    else if (canStackOn(a, b)) {
                        placeBelow(a, b);
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: cell top card onto a column.
            // continue if none found. (passes 76 to 107)
            if (i > (layout.columnList.size() + layout.rowSlots.size() + (layout.columnList.size() * layout.columnList.size()) - 1) &&
                    i < (layout.columnList.size() + layout.rowSlots.size() +
                            (layout.columnList.size() * layout.columnList.size()) +
                            (layout.rowSlots.size() * layout.columnList.size()))) {
                // Splits the pass into a source cell and a target column. For example, pass 90
                // gives an offset of 14, so the cell is 14 / 8 = 1 and the column is 14 - 8 = 6.
                int cellVal = (i - (layout.columnList.size() + layout.rowSlots.size() + (layout.columnList.size() * layout.columnList.size()))) / layout.columnList.size(); // 0 - 3
                int colVal = (i - (layout.columnList.size() + layout.rowSlots.size() + (layout.columnList.size() * layout.columnList.size())) - (cellVal * 8)); // 0 - 7

                //check fields for valid match.
                if (layout.rowSlots.get(cellVal).size() > 1 && layout.columnList.get(colVal).size() > 1) {
                    app.core2.Card a = layout.rowSlots.get(cellVal).getTop();
                    app.core2.Card b = layout.columnList.get(colVal).getTop();
                    //jokers are skipped.
                    if (CardHelper.hasRank(a, Rank.RANK_JOKER)) {}
                    else if (canStackOn(a, b)) {
                        placeBelow(a, b);
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: top card of a column with several cards to an empty column.
            // continue if none found. (passes 108 to 115)
            if (i > (layout.columnList.size() + layout.rowSlots.size() +
                    (layout.columnList.size() * layout.columnList.size()) +
                    (layout.rowSlots.size() * layout.columnList.size()) - 1) &&
                    i < (layout.columnList.size() + layout.rowSlots.size() +
                            (layout.columnList.size() * layout.columnList.size()) +
                            (layout.rowSlots.size() * layout.columnList.size()) +
                            layout.columnList.size())) {
                int colVal = i - (layout.columnList.size() + layout.rowSlots.size() +
                        (layout.columnList.size() * layout.columnList.size()) +
                        (layout.rowSlots.size() * layout.columnList.size()));

                //column must hold more than one card.
                if (layout.columnList.get(colVal).size() > 2) {
                    app.core2.Card a = layout.columnList.get(colVal).getTop();
                    app.core2.Card b = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (b != null) {
                        alignCardTo(a, b);
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: cell cards to an empty column.
            // continue if none found. (passes 116 to 119)
            if (i > (layout.columnList.size() + layout.rowSlots.size() +
                    (layout.columnList.size() * layout.columnList.size()) +
                    (layout.rowSlots.size() * layout.columnList.size()) +
                    layout.columnList.size() - 1) &&
                    i < (layout.columnList.size() + layout.rowSlots.size() +
                            (layout.columnList.size() * layout.columnList.size()) +
                            (layout.rowSlots.size() * layout.columnList.size()) +
                            layout.columnList.size() + layout.rowSlots.size())) {
                int cellVal = (i - (layout.columnList.size() + layout.rowSlots.size() +
                        (layout.columnList.size() * layout.columnList.size()) +
                        (layout.rowSlots.size() * layout.columnList.size()) +
                        layout.columnList.size()));

                //cell must hold a card.
                if (layout.rowSlots.get(cellVal).size() > 1) {
                    app.core2.Card a = layout.rowSlots.get(cellVal).getTop();
                    app.core2.Card b = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (b != null) {
                        alignCardTo(a, b);
                        return;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            // STRATEGY: column top card to an empty cell.
            // continue if none found. (passes 120 to 127)
            if (i > (layout.columnList.size() + layout.rowSlots.size() +
                    (layout.columnList.size() * layout.columnList.size()) +
                    (layout.rowSlots.size() * layout.columnList.size()) +
                    layout.columnList.size() + layout.rowSlots.size() - 1) &&
                    i < (layout.columnList.size() + layout.rowSlots.size() +
                            (layout.columnList.size() * layout.columnList.size()) +
                            (layout.rowSlots.size() * layout.columnList.size()) +
                            layout.columnList.size() + layout.rowSlots.size() + (layout.columnList.size()))) {
                int colVal = (i - (layout.columnList.size() + layout.rowSlots.size() +
                        (layout.columnList.size() * layout.columnList.size()) +
                        (layout.rowSlots.size() * layout.columnList.size()) +
                        layout.columnList.size() + layout.rowSlots.size()));

                //column must hold a card.
                if (layout.columnList.get(colVal).size() > 1) {
                    app.core2.Card a = layout.columnList.get(colVal).getTop();
                    //jokers are skipped.
                    if (CardHelper.hasRank(a, Rank.RANK_JOKER)) {}
                    else {
                        // The target is an empty cell.
                        app.core2.Card b = SolitaireHelper.findSingleTopCard(layout.rowSlots);
                        if (b != null) {
                            alignCardTo(a, b);
                            return;
                        }
                    }
                }
            }
            //move on to the next pass.
            i = adjustPassIndex(i) + 1;
        }

        ////////////////////////////////////////////////////////
    }

    ///////////////////////////////////////////////////////////////
    ////////// piles

    @Override
    protected void createPiles() {
        //8 columns, 4 foundations and 4 cells, each with an empty slot.

        layout = new LevelData();

        // Each pile starts with its placeholder, so all later size checks count it. Size 1 means
        // empty, and size 14 on a foundation means all 13 ranks.
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new app.core2.CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new app.core2.CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowSlots.add(new app.core2.CardPile());
            addEmptySlot(layout.rowSlots.get(i));
        }
    }

    /**
     * All 52 cards are dealt, one per layoutTable call, through dealStep.
     */
    @Override
    protected void setupPiles() {

        //////////////////////////////////////////////////////////////
        // DEAL ALL CARDS CODE //////////////////////////////////////
        dealCards(52);
        //////////////////////////////////////////////////////////////
    }

    @Override
    public void layoutTable() {
        // While dealing, each call adds one card. Once dealing is done, each call draws, checks
        // for auto-restart, makes at most one automatic foundation move, and checks for the game's
        // end.
        if (!restored)
            dealStep();
        else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    @Override
    public void refreshView() {

        //////////////////////////////////////////////////////////////
        //drop the current pick.
        if (pickedCard != null) {
            CardHelper.undimCard(pickedCard);
            pickedCard = null;
        }
    }

    /**
     * Makes at most one automatic move per call, searching columns first and then cells. Cards
     * held back by isBlockedFromFoundation are skipped.
     */
    private void autoMoveToFoundation() {
        if (isAnimating())
            return;

        //auto-completion turned off.
        if (SolitaireHelper.isAutoProcessOff())
            return;

        //find a valid, available foundation pile.
        app.core2.CardPile pileB = null;
        app.core2.Card a = null;
        app.core2.CardPile pileA = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            a = layout.columnList.get(i).getTop();
            pileA = layout.columnList.get(i);
            if (a == null || a.isEmpty())
                continue;
            pileB = findFoundationFor(a);
            // When no foundation takes 'a', 'pileB' is null and the result is discarded anyway.
            if (isBlockedFromFoundation(a, pileB))
                pileB = null;
            if (pileB != null)
                break;
        }

        // Cells are searched only when no column card can move.
        if (pileB == null)
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                a = layout.rowSlots.get(i).getTop();
                pileA = layout.rowSlots.get(i);
                if (a == null || a.isEmpty())
                    continue;
                pileB = findFoundationFor(a);
                if (isBlockedFromFoundation(a, pileB))
                    pileB = null;
                if (pileB != null)
                    break;
            }

        //only one card is moved per call.
        if (pileB != null) {
            // The move is recorded before the piles change.
            finishMove();

            //add 'a' card to field that 'pileB' is in.
            pileB.addCard(a);
            //remove card 'a' from the field it was in.
            pileA.removeCard(a);

            //////////////////    refresh & sound ///////////////////////

            refreshView();

            CardHelper.undimCard(a);

            ////////////////////////////////////////////////////////////

            GameHub.playSlideSound();
            playMoveSound();
        }

    }
}
