/*
 * Runs a one-deck solitaire with four foundations that start on the aces, twelve columns, a
 * reserve and a 35-card stock, all kept in SolitaireBase's layout piles. layoutTable drives it.
 * Until restored is set, each call does one deal step through dealInitialCards. After that, each
 * call refills an empty reserve from the stock, makes at most one automatic foundation move and
 * checks for the end of the game. Clicks go through onCardReleased and onCardPressed, which select
 * and dim a pile's top card in selectedCard and later move it with moveCardsOnto. refreshView
 * clears that selection and every move calls it. canStackOnto holds the rules for building down in
 * suit on columns and up in suit on foundations, and findTargetPile, isLost and the onMoveMade
 * hint search all rely on it.
 */
package game.solitaire2;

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

public abstract class SolitaireGame extends SolitaireBase implements GameListener2
{
    /**
     * Deck used only by dealInitialCards: it is built from board2 at step 1 and drawn from at each
     * later step.
     */
    private CardPile dealDeck;
    /**
     * Top card of a column or the reserve picked by the first click, or null when nothing is
     * selected; it stays dimmed until refreshView undims it and clears this field.
     */
    private Card selectedCard = null;

    public SolitaireGame(ActionCounter numberGenerator, CardSpacing boardSize, GameCallback listener)
    {
        super(numberGenerator, boardSize, listener);
    }

    /**
     * Moves at most one card per call, scanning columns in order before the reserve and taking the
     * first top card that findTargetPile accepts and isBlockingPile does not hold back.
     */
    private void tryAutoMoveToFoundation()
    {
        if (isAnimating()) return;

        if (SolitaireHelper.isAutoProcessOff())
        {
            return;
        }

        CardPile foundationPile = null;
        CardPile sourcePile = null;
        Card topCard = null;

        for (int i = 0; i < layout.columnList.size(); i++)
        {
            sourcePile = layout.columnList.get(i);

            // The code treats a column of size one as empty, holding only the slot that
            // createPiles adds with addEmptySlot, so only larger columns offer a card.
            if (sourcePile.size() > 1)
            {
                topCard = sourcePile.getTop();
                foundationPile = findTargetPile(topCard);

                // For a 5 with another foundation topped by a 3, 3 < 5 - 1, so the move is held
                // back; with a 4 there instead, it goes ahead.
                if (isBlockingPile(topCard, foundationPile))
                {
                    foundationPile = null;
                }

                if (foundationPile != null)
                {
                    break;
                }
            }
        }

        // Then try the cell pile
        if (foundationPile == null && layout.cellList.size() > 0)
        {
            sourcePile = layout.cellList;
            topCard = sourcePile.getTop();

            foundationPile = findTargetPile(topCard);

            if (foundationPile != null && isBlockingPile(topCard, foundationPile))
            {
                foundationPile = null;
            }
        }

        if (foundationPile != null && topCard != null)
        {
            // The card is added to the foundation before it is removed from its source, and
            // refreshView then drops any selection.
            finishMove();
            foundationPile.addCard(topCard);
            sourcePile.removeCard(topCard);
            refreshView();
            CardHelper.undimCard(topCard);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Acts only when the reserve is empty and the stock is not, moving the stock's last card face
     * up onto the reserve; layoutTable calls it on every call after the deal.
     */
    private void refillEmptyReserve()
    {
        if (isAnimating()) return;
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0)
        {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            playMoveSound();
        }
    }

    /**
     * Checks whether card may go onto target's pile. The card must not be empty, must come from a
     * column or the reserve, and the two piles must differ. On a column the target must be that
     * column's top card, and either an empty slot card or the same suit one rank higher, e.g. a 7
     * onto an 8 of its suit. On a foundation the card must be the same suit one rank higher than
     * the target, or an ace on a pile of size one. Any other target pile, or a card with no owner
     * pile, gives false.
     */
    private boolean canStackOnto(Card card, Card target)
    {
        if (card.isEmpty()) return false;

        CardPile targetPile = findOwnerPile(target);
        CardPile cardPile = findOwnerPile(card);

        if (cardPile == null || targetPile == null)
            return false;

        if (cardPile.equals(targetPile))
            return false;

        if (!(layout.columnList.contains(cardPile) || layout.cellList.equals(cardPile)))
        {
            return false;
        }

        if (layout.columnList.contains(targetPile))
        {
            if (target != targetPile.getTop()) return false;
            return target.isEmpty() ||
                    CardHelper.hasSameSuit(card, target) && ((card.getRankValue()) == (target.getRankValue() - 1));
        }

        if (layout.rowList.contains(targetPile))
        {
            return (CardHelper.hasRank(card, Rank.RANK_A) && targetPile.size() == 1)
                    || (CardHelper.hasSameSuit(card, target) && ((card.getRankValue()) == (target.getRankValue() + 1)));
        }

        return false;
    }

    /**
     * Returns true when a foundation other than rootPile has a top card ranked more than one below
     * card. Aces are never held back, and a null top is skipped.
     */
    private boolean isBlockingPile(Card card, CardPile rootPile)
    {
        if (CardHelper.hasRank(card, Rank.RANK_A)) return false;

        CardPile tempPile;
        Card tempCard;
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            tempPile = layout.rowList.get(i);

            if (tempPile.equals(rootPile)) continue;

            tempCard = tempPile.getTop();

            if ((tempCard != null) && (tempCard.getRankValue() < (card.getRankValue() - 1)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first foundation in rowList order whose top card accepts card through
     * canStackOnto, or null. Foundations of size zero are skipped, so a foundation takes cards
     * only after its ace has been dealt.
     */
    private CardPile findTargetPile(Card card)
    {
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            if (layout.rowList.get(i).size() > 0)
            {
                if (canStackOnto(card, layout.rowList.get(i).getTop()))
                {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Moves a single card, not a run. The rules are not checked here: onCardReleased checks
     * canStackOnto first and onCardPressed uses findTargetPile.
     */
    private void moveCardsOnto(Card card, Card target)
    {
        if (card == null || target == null) return;

        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(target);
        if (sourcePile == null || targetPile == null) return;

        completeTurn();

        targetPile.addCard(card);
        sourcePile.removeCard(card);

        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Deals the last stock card face up onto the reserve on top of what it holds. Unlike
     * refillEmptyReserve, it does not wait for the reserve to be empty.
     */
    private void dealStockToReserve()
    {
        completeTurn();
        refreshView();

        // Only reached from onCardReleased when the released card belongs to the stock, so the
        // stock has a card to remove here.
        layout.cellList.addFaceUp(layout.gridCells.removeLast());

        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Clears any earlier selection first, then selects the top card of the clicked card's pile,
     * whichever card in it was clicked. Foundations, the stock and empty slot cards can't be
     * selected, so a click on them only clears the selection.
     */
    private void selectCard(Card card)
    {
        CardPile sourcePile;

        refreshView();

        if (card.isEmpty()) return;

        sourcePile = findOwnerPile(card);

        if (sourcePile == null) return;

        if (layout.rowList.contains(sourcePile)) return;
        if (layout.gridCells.equals(sourcePile)) return;

        selectedCard = sourcePile.getTop();
        if (selectedCard != null)
            CardHelper.dimCard(selectedCard);
    }

    // Performs one dealing step per call
    private void dealInitialCards()
    {
        if (isAnimating()) return;

        // Steps 1-4 put each suit's ace on foundations 0-3. Step 5 moves 35 cards to the stock,
        // step 6 puts one face up on the reserve, and steps 7-18 put one face up on each of
        // the 12 columns.
        hintIndex++;

        if (hintIndex == 1)
        {
            // The deal uses 4 aces + 35 stock + 1 reserve + 12 columns = 52 cards.
            dealDeck = new CardPile(board2);
            layout.rowList.get(0).addCard(dealDeck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        }
        else if (hintIndex == 2)
        {
            layout.rowList.get(1).addCard(dealDeck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        }
        else if (hintIndex == 3)
        {
            layout.rowList.get(2).addCard(dealDeck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        }
        else if (hintIndex == 4)
        {
            layout.rowList.get(3).addCard(dealDeck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        }
        else if (hintIndex == 5)
        {
            layout.gridCells.addAll(dealDeck.takeCards(35));
            updateSideBar();
        }
        else if (hintIndex == 6)
        {
            layout.cellList.addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 7)
        {
            layout.columnList.get(0).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 8)
        {
            layout.columnList.get(1).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 9)
        {
            layout.columnList.get(2).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 10)
        {
            layout.columnList.get(3).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 11)
        {
            layout.columnList.get(4).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 12)
        {
            layout.columnList.get(5).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 13)
        {
            layout.columnList.get(6).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 14)
        {
            layout.columnList.get(7).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 15)
        {
            layout.columnList.get(8).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 16)
        {
            layout.columnList.get(9).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 17)
        {
            layout.columnList.get(10).addFaceUp(dealDeck.dealNext());
        }
        else if (hintIndex == 18)
        {
            layout.columnList.get(11).addFaceUp(dealDeck.dealNext());

            // Setting restored ends the deal: layoutTable stops calling this method and runs its
            // upkeep steps instead.
            restored = true;
        }

        playPutSound();
    }

    /**
     * Searches for one hint, starting from passIndex. Passes 0-11 try each column top on a
     * foundation and pass 12 tries the reserve. Passes 13-24 try each column top on another
     * non-empty column, and pass 25 tries the reserve there. Passes 26-37 try a column top on the
     * card SolitaireHelper.findSingleTopCard picks, and pass 38 tries the reserve on it. The first
     * move found is shown with alignCardTo, sets passEnded and leaves its pass in passIndex.
     */
    @Override
    public void onMoveMade()
    {
        if (isAnimating()) return;

        initPasses();

        // passIndex is set to index + 1 at the top of each pass and the next index comes from
        // adjustPassIndex, so index runs one behind the pass being checked.
        L1: for (int index = passIndex; index + 1 < passLimit; index = adjustPassIndex(passIndex))
        {
            passIndex = index + 1;

            Card card, other;

            if (passIndex > -1 && passIndex < 12)
            {
                if (layout.columnList.get(passIndex).size() > 1)
                {
                    card = layout.columnList.get(passIndex).getTop();

                    CardPile targetPile = findTargetPile(card);
                    if (targetPile != null)
                    {
                        alignCardTo(card, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 11 && passIndex < 13)
            {
                if (layout.cellList.size() > 0)
                {
                    card = layout.cellList.getTop();

                    CardPile targetPile = findTargetPile(card);
                    if (targetPile != null)
                    {
                        alignCardTo(card, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 12 && passIndex < 25)
            {
                // Pass 13 checks column 0 and pass 24 checks column 11.
                if (layout.columnList.get(passIndex - 13).size() > 1)
                {
                    card = layout.columnList.get(passIndex - 13).getTop();

                    if (card != null)
                    {
                        for (int i = 0; i < layout.columnList.size(); i++)
                        {
                            if (i != passIndex - 13)
                            {
                                if (layout.columnList.get(i).size() > 1)
                                {
                                    other = layout.columnList.get(i).getTop();
                                    if (canStackOnto(card, other))
                                    {
                                        alignCardTo(card, other);
                                        passEnded = true;
                                        break L1;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (passIndex > 24 && passIndex < 26)
            {
                if (layout.cellList.size() > 0)
                {
                    card = layout.cellList.getTop();

                    if (card != null)
                    {
                        for (int i = 0; i < layout.columnList.size(); i++)
                        {
                            if (layout.columnList.get(i).size() > 1)
                            {
                                other = layout.columnList.get(i).getTop();
                                if (canStackOnto(card, other))
                                {
                                    alignCardTo(card, other);
                                    passEnded = true;
                                    break L1;
                                }
                            }
                        }
                    }
                }
            }

            if (passIndex > 25 && passIndex < 38)
            {
                // Size above two means at least two cards above the slot, so moving the top card
                // leaves a card behind; pass 30, for example, checks column 4.
                if (layout.columnList.get(passIndex - 26).size() > 2)
                {
                    card = layout.columnList.get(passIndex - 26).getTop();
                    other = SolitaireHelper.findSingleTopCard(layout.columnList);

                    if (other != null)
                    {
                        alignCardTo(card, other);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 37 && passIndex < 39)
            {
                if (layout.cellList.size() > 0)
                {
                    card = layout.cellList.getTop();
                    other = SolitaireHelper.findSingleTopCard(layout.columnList);

                    if (other != null)
                    {
                        alignCardTo(card, other);
                        passEnded = true;
                        break;
                    }
                }
            }
        }

        // With no hint found, the stock's top card is pulsed instead.
        if (!passEnded)
        {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles()
    {
        // Deals 52 cards, the same total isWon requires on the foundations.
        dealCards(52);
    }

    @Override
    public int getPassCount()
    {
        // One per hint pass in onMoveMade: 12 + 1 + 12 + 1 + 12 + 1 = 39.
        return 39;
    }

    /**
     * The game counts as lost only when the stock is empty and no move remains. That means no move
     * of the reserve top to a foundation or onto any column top (an empty slot accepts any card),
     * no move of a column top to a foundation or onto another column, and no move of a covered
     * card into a column of size one.
     */
    @Override
    public boolean isLost()
    {
        if (layout.gridCells.size() > 0)
            return false;

        Card card;

        if (layout.cellList.size() > 0)
        {
            card = layout.cellList.getTop();

            if (card != null)
            {
                if (findTargetPile(card) != null)
                    return false;

                for (int o = 0; o < layout.columnList.size(); o++)
                {
                    if (canStackOnto(card, layout.columnList.get(o).getTop()))
                    {
                        return false;
                    }
                }
            }
        }

        for (int i = 0; i < layout.columnList.size(); i++)
        {
            if (layout.columnList.size() > 1)
            {
                card = layout.columnList.get(i).getTop();

                if (card != null)
                {
                    if (findTargetPile(card) != null)
                        return false;

                    {
                        for (int o = 0; o < layout.columnList.size(); o++)
                        {
                            if (i != o)
                            {
                                // A column of size one counts as empty, and only a source column
                                // with at least two real cards counts as having a useful move into
                                // it, matching passes 26-37 of onMoveMade.
                                if (layout.columnList.get(o).size() == 1)
                                {
                                    if (layout.columnList.get(i).size() > 2)
                                    {
                                        return false;
                                    }
                                }
                                else if (canStackOnto(card, layout.columnList.get(o).getTop()))
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart()
    {
        // True once more than 30 of the 52 cards are on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon()
    {
        // Waits until no animation runs, then requires all 52 cards on the foundations.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 52);
    }

    @Override
    public void layoutTable()
    {
        // Called repeatedly. Before restored, each call does one deal step; after that it runs the
        // upkeep in order, with checkGameEnd last so it sees any card the automatic steps moved.
        if (!restored)
        {
            dealInitialCards();
        }
        else
        {
            updateSideBar();
            pauseAudio();

            checkAutoRestart();
            refillEmptyReserve();
            tryAutoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A release on the stock deals a card to the reserve. With no selection, the clicked pile's
     * top card is selected. With a selection, the card moves onto the clicked card if canStackOnto
     * allows; otherwise the clicked pile's top card becomes the selection.
     */
    @Override
    public void onCardReleased(Card card)
    {
        if (isAnimating()) return;

        CardPile sourcePile = findOwnerPile(card);

        if (sourcePile == null) return;

        // Releasing on the stock always draws a card. dealStockToReserve also drops any selection
        // through refreshView.
        if (layout.gridCells.equals(sourcePile))
        {
            dealStockToReserve();
            return;
        }

        if (selectedCard == null)
        {
            selectCard(card);
            return;
        }

        if (canStackOnto(selectedCard, card))
        {
            moveCardsOnto(selectedCard, card);
            return;
        }

        selectCard(card);
    }

    /**
     * Acts on the top card of the pressed pile, not the pressed card. Presses on the stock or a
     * foundation only clear the selection, since canStackOnto refuses those sources and selectCard
     * refuses those piles.
     */
    @Override
    public void onCardPressed(Card card)
    {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null) return;

        Card topCard = sourcePile.getTop();
        if (topCard == null) return;

        // Move straight to a foundation pile if possible
        CardPile targetPile = findTargetPile(topCard);
        if (targetPile != null)
        {
            moveCardsOnto(topCard, targetPile.getTop());
            return;
        }

        selectCard(topCard);
    }

    /**
     * Moves, deals and selectCard all call this, so a selection never outlives the next action.
     */
    @Override
    public void refreshView()
    {
        if (selectedCard != null)
        {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Builds a fresh LevelData with 12 columns, each given an empty slot, and 4 foundations that
     * the deal fills later.
     */
    @Override
    protected void createPiles()
    {
        layout = new LevelData();

        for (int i = 0; i < 12; i++)
        {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++)
        {
            layout.rowList.add(new CardPile());
        }
    }
}
