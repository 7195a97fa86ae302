/*
 * Runs a two-deck solitaire with eight columns (columnList), eight foundations (rowList), a stock
 * (gridCells) and a waste (cellList). layoutTable drives the game: until restored is set it deals
 * one card step per call, and afterwards each call refills the waste, auto-plays at most one card
 * to a foundation and checks for the end of the game. Player input arrives through onCardReleased
 * (draw, select, or drop the selected card) and onCardPressed (send a top card straight to a
 * foundation), and both decide legality with canPlaceOn. onMoveMade searches for a hint in 18
 * numbered passes, and selectedCard is the shared selection that refreshView clears.
 */
package game.solitaire;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class AbstractSolitaire extends SolitaireBase implements GameListener2
{
    /**
     * The card picked by a click and dimmed while held, or null when nothing is selected; the next
     * legal click in onCardReleased moves it, and refreshView undims and clears it.
     */
    private Card selectedCard = null;

    public AbstractSolitaire(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback)
    {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Plays at most one card per call, so repeated layoutTable calls drain the safe moves one by
     * one. Nothing moves while animating or when auto-processing is off.
     */
    private void autoMove()
    {
        if (isAnimating())
            return;
        if (SolitaireHelper.isAutoProcessOff())
            return;
        CardPile targetPile = null;
        CardPile sourcePile = null;
        Card card = null;
        // Columns are scanned in order 0-7 and the first top card with an unblocked foundation
        // wins.
        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            sourcePile = layout.columnList.get(i);
            if (card == null || card.isEmpty())
                continue;
            targetPile = findTargetPile(card);
            if (isPileBlocked(card, targetPile))
                targetPile = null;
            if (targetPile != null)
                break;
        }
        // The waste top is tried only when no column top qualified, so column cards take priority.
        if (targetPile == null) {
            if (layout.cellList.size() > 0) {
                card = layout.cellList.getTop();
                sourcePile = layout.cellList;
            }
            if (card == null || card.isEmpty())
                targetPile = null;
            else {
                targetPile = findTargetPile(card);
                if (isPileBlocked(card, targetPile))
                    targetPile = null;
            }
        }
        // finishMove runs before the piles change; refreshView then drops any selection so a moved
        // card is not left selected.
        if (targetPile != null && sourcePile != null) {
            finishMove();
            targetPile.addCard(card);
            sourcePile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Turns one stock card face up onto the waste only while the waste is empty. The stock counts
     * as empty at size 1 or less, the same test used in isLost and onMoveMade.
     */
    private void refillEmptyWaste()
    {
        if (isAnimating())
            return;
        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Legality rule for every player, hint and auto move; a null or empty moving card, or a card
     * whose owner pile is not found, is never placeable.
     */
    private boolean canPlaceOn(Card card, Card targetCard)
    {
        if (card == null || targetCard == null || card.isEmpty())
            return false;

        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(card);
        if (targetPile == null || sourcePile == null)
            return false;

        // Onto a column, only the waste top may go, and only onto that column's top. It must rank
        // one below the target with isValidPair false for the pair, unless the target card is
        // empty. For example, a waste 6 onto a column 7 passes the rank test because 6 == 7 - 1.
        if (layout.columnList.contains(targetPile)) {
            if (!layout.cellList.equals(sourcePile) || !targetCard.equals(targetPile.getTop()))
                return false;

            return targetCard.isEmpty() || !isValidPair(targetCard, card) &&
                    card.getRankValue() == targetCard.getRankValue() - 1;
        }
        else if (layout.rowList.contains(targetPile)) {
            if (!(layout.columnList.contains(sourcePile) || layout.cellList.equals(sourcePile))
                    || !targetCard.equals(targetPile.getTop()))
                return false;
            return CardHelper.hasRank(card, Rank.RANK_A) && targetPile.size() == 1 ||
                    CardHelper.hasSameSuit(card, targetCard) && card.getRankValue() == targetCard.getRankValue() + 1;
        }
        return false;
    }

    /**
     * Used only by autoMove to keep foundations level. A non-ace is held back when any other
     * foundation's top is more than one rank below it. For a 5, another foundation topped by a 3
     * gives 3 < 5 - 1, so the move is blocked, while tops of 4 or higher let it through.
     */
    private boolean isPileBlocked(Card card, CardPile targetPile)
    {
        if (CardHelper.hasRank(card, Rank.RANK_A))
            return false;

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(targetPile)) {
                final Card targetCard = layout.rowList.get(i).getTop();
                if (targetCard != null && targetCard.getRankValue() < card.getRankValue() - 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first foundation in rowList order whose top accepts the card, or null. With two
     * decks several may qualify, and the lowest index wins.
     */
    private CardPile findTargetPile(Card card)
    {
        for (int i = 0; i < layout.rowList.size(); i++)
            if (canPlaceOn(card, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);
        return null;
    }

    /**
     * Callers check legality first. completeTurn runs before the piles change, and refreshView
     * afterwards clears the selection.
     */
    private void moveCardOnto(Card card, Card targetCard)
    {
        if (card == null || targetCard == null)
            return;

        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile != null && targetPile != null) {
            completeTurn();
            targetPile.addCard(card);
            sourcePile.removeCard(card);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Handles a click on the stock. It deals one card face up to the waste, or, when the stock is
     * empty and a redeal remains, sends the waste back to the stock.
     */
    private void drawOrRedeal()
    {
        completeTurn();
        refreshView();
        Card card = layout.gridCells.getTop();
        if (card != null && !card.isEmpty()) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }
        else {
            // With no redeals left, a click on the empty stock does nothing more.
            if (recycleCount == 0)
                return;
            // Adds the waste's cards to the stock from its last index down to 0. The waste is then
            // cleared and the stock turned face down before the next draw.
            for (int i = layout.cellList.size() - 1; i > -1; i--)
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            // setupPiles grants one redeal, so after this an empty-stock click returns early and
            // skips the sidebar update and move sound.
            recycleCount--;
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * refreshView first clears any earlier selection, so at most one card is dimmed. Clicking an
     * empty card simply leaves nothing selected.
     */
    private void selectCard(Card card)
    {
        refreshView();
        if (!card.isEmpty()) {
            selectedCard = card;
            CardHelper.dimCard(card);
        }
    }

    private void dealInitialCards()
    {
        if (isAnimating())
            return;

        // The deal runs one step per layoutTable call. Step 1 puts 95 cards face down on the
        // stock. setupPiles dealt 2 × 52 = 104 cards, which leaves 9 for steps 2-10: the waste,
        // then columns 0-7.
        if (++hintIndex == 1)
            layout.gridCells.appendAllTurnedDown(board2.takeCards(95));
        else if (hintIndex == 2)
            layout.cellList.addAll(board2.takeCard());
        else if (hintIndex == 3)
            layout.columnList.get(0).addAll(board2.takeCard());
        else if (hintIndex == 4)
            layout.columnList.get(1).addAll(board2.takeCard());
        else if (hintIndex == 5)
            layout.columnList.get(2).addAll(board2.takeCard());
        else if (hintIndex == 6)
            layout.columnList.get(3).addAll(board2.takeCard());
        else if (hintIndex == 7)
            layout.columnList.get(4).addAll(board2.takeCard());
        else if (hintIndex == 8)
            layout.columnList.get(5).addAll(board2.takeCard());
        else if (hintIndex == 9)
            layout.columnList.get(6).addAll(board2.takeCard());
        else if (hintIndex == 10) {
            layout.columnList.get(7).addAll(board2.takeCard());
            // Setting this ends the dealing phase, so layoutTable switches to play from then on.
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade()
    {
        if (isAnimating())
            return;
        // Each pass number is stored back into passIndex, and the loop starts one past it, so a
        // later call continues after the pass that produced the last hint.
        initPasses();
        // Passes 0-7: column tops to foundations; 8: cell to foundations;
        // 9-16: cell onto columns; 17: cell onto a single column top.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;

            if (i > -1 && i < 8) {
                Card tableauCard = layout.columnList.get(i).getTop();
                CardPile targetPile = findTargetPile(tableauCard);
                if (targetPile != null) {
                    alignCardTo(tableauCard, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i == 8 && layout.cellList.size() > 0) {
                Card cardCellCard = layout.cellList.getTop();
                CardPile targetPile = findTargetPile(cardCellCard);
                if (targetPile != null) {
                    alignCardTo(cardCellCard, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 8 && i < 17 && layout.cellList.size() > 0) {
                Card cardCellCard = layout.cellList.getTop();
                // Columns of size 1 or less are skipped in these passes; pass 17 uses
                // findSingleTopCard instead.
                if (layout.columnList.get(i-9).size() > 1) {
                    Card tableauCard = layout.columnList.get(i - 9).getTop();
                    if (canPlaceOn(cardCellCard, tableauCard)) {
                        // The hint here uses placeBelow on the column top, while the foundation
                        // passes use alignCardTo.
                        placeBelow(cardCellCard, tableauCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i == 17 && layout.cellList.size() > 0) {
                Card cardCellCard = layout.cellList.getTop();
                Card tableauCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (tableauCard != null && canPlaceOn(cardCellCard, tableauCard)) {
                    alignCardTo(cardCellCard, tableauCard);
                    passEnded = true;
                    break;
                }
            }
            // adjustPassIndex may move i, so the next pass tried is not necessarily i + 1.
            i = adjustPassIndex(i);
        }

        // With no hint found, the stock top is pulsed when a draw or a redeal is still possible;
        // the test matches the first two checks in isLost.
        if (!passEnded) {
            if (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0)
                CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles()
    {
        dealCards(52);
        dealCards(52);
        // Allows a single pass back through the stock in drawOrRedeal.
        recycleCount = 1;
    }

    @Override
    public int getPassCount()
    {
        // Matches passes 0-17 in onMoveMade.
        return 18;
    }

    @Override
    public boolean isLost()
    {
        // The game is not lost while any move remains: a stock draw, a redeal with cards in the
        // waste, a column top to a foundation, or the waste top to a foundation or onto a column.
        if (layout.gridCells.size() > 1)
            return false;

        if (layout.cellList.size() > 0 && recycleCount > 0)
            return false;

        for (int i = 0; i < layout.columnList.size(); i++)
            if (findTargetPile(layout.columnList.get(i).getTop()) != null)
                return false;

        if (layout.cellList.size() > 0) {
            Card cellCard = layout.cellList.getTop();
            if (findTargetPile(cellCard) != null)
                return false;

            for (int i = 0; i < layout.columnList.size(); i++)
                if (canPlaceOn(cellCard, layout.columnList.get(i).getTop()))
                    return false;
        }
        return true;
    }

    @Override
    public boolean canRestart()
    {
        // Restart is offered only once countCards over the foundations exceeds 80.
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon()
    {
        // Needs all eight foundations at size 14. That covers 104 cards as 13 per foundation, plus
        // the one entry that canPlaceOn treats as an empty foundation at size 1.
        return (!isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14));
    }

    @Override
    public void layoutTable()
    {
        if (!restored)
            dealInitialCards();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // The waste is refilled before autoMove so the new waste top can be auto-played in the
            // same call.
            refillEmptyWaste();
            autoMove();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card)
    {
        if (isAnimating())
            return;
        CardPile targetPile = findOwnerPile(card);
        if (targetPile == null) {
            return;
        }
        // A click on the stock draws or redeals. On the waste, a column or a foundation, it either
        // selects a card or completes a move.
        if (layout.gridCells.equals(targetPile))
            drawOrRedeal();
        else if (layout.cellList.equals(targetPile) ||
                layout.columnList.contains(targetPile) ||
                layout.rowList.contains(targetPile)) {
            // With nothing selected, only a waste or column top can be picked up; foundation cards
            // are never selected.
            if (selectedCard == null) {
                if ((layout.cellList.equals(targetPile) || layout.columnList.contains(targetPile)) &&
                        card.equals(targetPile.getTop())) {
                    selectCard(card);
                }
            }
            else if (canPlaceOn(selectedCard, card))
                moveCardOnto(selectedCard, card);
            else if (layout.cellList.equals(targetPile) && card.equals(targetPile.getTop()))
                selectCard(card);
            else if (layout.columnList.contains(targetPile) && card.equals(targetPile.getTop()))
                selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card)
    {
        // Sends a pressed top card to the first foundation that accepts it, unless double-click is
        // switched off. canPlaceOn further limits the source to the waste and the columns.
        if (isAnimating() || SolitaireHelper.isDoubleClickOff())
            return;
        CardPile targetPile = findOwnerPile(card);
        if (targetPile == null)
            return;
        if (card.equals(targetPile.getTop())) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                targetPile = layout.rowList.get(i);
                if (canPlaceOn(card, targetPile.getTop())) {
                    moveCardOnto(card, targetPile.getTop());
                    break;
                }
            }
        }
    }

    @Override
    public void refreshView()
    {
        // Undims and drops the selection. selectCard, moveCardOnto, drawOrRedeal and autoMove call
        // it for that purpose.
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles()
    {
        // Builds eight columns and eight foundations, each with an empty slot, and adds a slot to
        // the stock. The waste gets no slot, and elsewhere the waste counts as empty at size 0
        // while the stock does so at size 1 or less.
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        addEmptySlot(layout.gridCells);
    }
}
