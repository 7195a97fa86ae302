package solitaire12;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Class SolitaireGame is a derived class of Solitaire base.
 * 
 */
public abstract class SolitaireGame extends SolitaireBase
        implements GameListener2
{
    /**
     * Holds the cards picked up for a drag. The owning pile keeps them until moveStack removes
     * them from it. refreshView empties this pile.
     */
    private final CardPile selection = new CardPile();

    /**
     * Constructor SolitaireGame passes its arguments to the base class.
     * @param data (ActionCounter)
     * @param boardSize (CardSpacing)
     * @param listener (GameCallback object)
     */
    public SolitaireGame(ActionCounter data,
                         CardSpacing boardSize,
                         GameCallback listener)
    {
        super(data,                   
              boardSize,
              listener);
    }

    /**
     * Method autoMoveKingsQueensJacks moves a king, queen or jack
     * from the top of a tableau pile or the cell pile to a
     * foundation pile that accepts it.
     */
    private void autoMoveKingsQueensJacks()
    {
        if (isAnimating())
        {
return;
        }
// Return to calling method if auto process is turned off.
        if (SolitaireHelper.isAutoProcessOff())
        {
            return;
        }

        // At most one card moves per call. Tableau piles are scanned left to right before the cell
        // pile, and the first foundation that accepts the card wins.
        Card card = null;
        CardPile destPile = null;
        CardPile sourcePile = null;

// Find a possible move from the top cards in the tableau piles
        for (int i = 0; i < layout.columnList.size(); i++)
        {
// Empty piles not considered
            if (layout.columnList.get(i).size() > 1)
            {
                // Tableau, foundation and stock piles each start with an empty slot from
                // createPiles, so a size above 1 means the pile holds a real card.
                card = layout.columnList.get(i).getTop();

                if (CardHelper.hasRank(card, Rank.RANK_J) ||
                        CardHelper.hasRank(card, Rank.RANK_K) ||
                           CardHelper.hasRank(card, Rank.RANK_Q))
                {
                    destPile = findStackFor(card);

                    if (destPile != null)
                    {
                        sourcePile = layout.columnList.get(i);
                        break;
                    }
                }
            }
        }

// Find a possible move from the cell pile
        if (destPile == null && layout.cellList.size() > 0)
        {
            // The cell pile gets no empty slot, so any size above 0 means it holds a card.
            card = layout.cellList.getTop();

            if (CardHelper.hasRank(card, Rank.RANK_J) ||
                    CardHelper.hasRank(card, Rank.RANK_K) ||
                       CardHelper.hasRank(card, Rank.RANK_Q))
            {
                destPile = findStackFor(card);

                if (destPile != null)
                {
                    sourcePile = layout.cellList;
                }
            }
        }

        // sourcePile is set in the same place as destPile, so it is never null here.
        if (destPile != null)
        {
            finishMove();
            destPile.addCard(card);
            sourcePile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.refreshMenu();
            playMoveSound();
        }
    }

    /**
     * Method autoMoveWaste picks up the waste card if a tableau pile
     * becomes empty and places it there.
     */
    private void autoMoveWaste()
    {
        if (isAnimating())
        {
return;
        }

        // Fills at most one empty tableau pile per call, the leftmost one, using the top card of
        // the cell pile. A size of 1 means the pile holds only its slot.
        if (layout.cellList.size() > 0)
        {
            for (int i = 0; i < layout.columnList.size(); i++)
            {
                CardPile pile = layout.columnList.get(i);

                if (pile.size() == 1)
                {
                    pile.addFaceUp(layout.cellList.removeLast());
                    GameHub.refreshMenu();
                    playMoveSound();
                    return;
                }
            }
        }
    }

    /**
     * Method dealFromStock checks the stock pile for
     * more than one card and the waste pile for none. It then
     * places one card from the top of the stock pile to the
     * waste pile.
     */
    private void dealFromStock()
    {
        if (isAnimating())
        {
return;
        }
// If the stock is not empty, and the waste has no cards,
// move a card from the stock pile to the waste.
        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0)
        {
            // A stock size of 1 means only its slot is left. Automatic dealing only ever deals
            // onto an empty cell pile.
            layout.cellList.addFaceUp(
                    layout.gridCells.removeLast());
            GameHub.refreshMenu();
            playMoveSound();
        }
    }

    /**
     * Method canStackOn checks if a card from a pile can be stacked 
     * beneath the top card of the specified pile.
     * @param card (Card object)
     * @param dest (Card object)
     * @return boolean
     */
    private boolean canStackOn(Card card, Card dest)
    {
// Check input parameters
        if (card == null || dest == null)
        {
            return false;
        }
// Card at end of drag is empty
        if (card.isEmpty())
        {
            return false;
        }

// Find piles to which the cards belongs
        CardPile pile = findOwnerPile(dest);
        // Both piles must be found before the drop can be judged, since the rules depend on which
        // kind of pile each card sits in.
        CardPile startPile = findOwnerPile(card);

// Check if destination pile or start pile is null
        if (pile == null || startPile == null)
        {
            return false;
        }

// Check if card drop is not on a destination pile
        if (!layout.rowList.contains(pile) &&
                !layout.columnList.contains(pile))
        {
            return false;
        }

// Check if card drop source is not from a permitted stack
        if (!layout.cellList.equals(startPile) && !layout.columnList.contains(startPile))
        {
            return false;
        }

// Retrieve destination cards top card
        dest = pile.getTop();

// Check if destination cards top card is null
        if (dest == null)
        {
            return false;
        }

// If destination pile is a tableau pile, check for empty pile or
// last card in previous pile
        if (layout.columnList.contains(pile))
        {
          // Tableau piles build upward in one suit. The moved card must be exactly one rank above
          // the top card, e.g. a 6 onto a 5 of the same suit. A pile showing only its slot takes
          // any card.
          return (dest.isEmpty() ||
                 (CardHelper.hasSameSuit(dest, card)
                    && dest.getRankValue() == card.getRankValue() - 1));
        }

// If destination pile is a foundation pile, check for same rank and suit
        else if (layout.rowList.contains(pile))
        {
            // The 24 foundations form three rows of 8. Piles 0-7 take kings, 8-15 take a jack-down
            // sequence, and 16-23 take queens. Pile i in the first row and pile i + 16 in the last
            // row both pair with pile i + 8 in the middle row.
            int index = layout.rowList.indexOf(pile);

            if (index < 8)
            {
                // A king may only go on an empty first-row pile once its paired middle pile (index
                // + 8) holds cards, and the king must match that pile's suit. Example: pile 3
                // pairs with pile 11.
                Card nextCard = layout.rowList.get(index + 8).getTop();

                return (nextCard != null &&
                           dest.isEmpty() &&
                              CardHelper.hasRank(card, Rank.RANK_K) &&
                                 layout.rowList.get(index + 8).size() > 1 &&
                                    CardHelper.hasSameSuit(card, nextCard));
             }
            else if (index < 16)
            {
                // A middle-row pile starts with a jack on an empty pile and then builds down in
                // suit, e.g. a 10 onto a jack. isWon expects 12 entries here: the slot plus eleven
                // cards.
                return (dest.isEmpty() &&
                           CardHelper.hasRank(card, Rank.RANK_J)) ||
                               (dest.getRankValue() == card.getRankValue() + 1
                               && CardHelper.hasSameSuit(dest, card));
            }
            else
            {
                // The third row mirrors the first for queens, pairing with index - 8, e.g. pile 19
                // with pile 11.
                Card nextCard = layout.rowList.get(index - 8).getTop();

                return (nextCard != null &&
                           dest.isEmpty() &&
                              CardHelper.hasRank(card, Rank.RANK_Q) &&
                                 layout.rowList.get(index - 8).size() > 1 &&
                                    CardHelper.hasSameSuit(card, nextCard));
            }
        }
        return false;
    }

    /**
     * Method findStackFor tests a card against the top cards of the
     * foundation piles to find a possible destination pile for the
     * card. The pile is returned to the calling method.
     * @param card (Card object)
     * @return pile (CardPile)
     */
    private CardPile findStackFor(Card card)
    {
        // Returns the first accepting foundation by index, so a king or queen goes to the
        // lowest-numbered matching pile.
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            if (canStackOn(card, layout.rowList.get(i).getTop()))
            {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Method recycleWaste transfers the cards from the waste pile back
     * to the stock pile once the stock pile is dealt out and a recycle
     * is still left. Otherwise the next stock card is moved to the
     * waste pile.
     */
    private void recycleWaste()
    {
// Save move for undo
        pushHistory();
        refreshView();

// If the stock is dealt out, don't recycle it if recycle count == 0
        if (layout.gridCells.size() == 1)
        {
            // With no recycles left, the call ends here and no cards move.
            if (recycleCount == 0)
            {
                return;
            }
            // Walking from the waste top downward puts the waste's top card into the stock first,
            // so the stock returns in the order it was dealt. A waste of c,b,a (a on top) becomes
            // a stock of a,b,c with c on top again.
            for (int i = layout.cellList.size() - 1; i > -1; i--)
            {
// Transfer all the cards from the waste pile back
// to the stock pile.
                layout.gridCells.addCard(layout.cellList.cardAt(i));
                layout.cellList.removeCard(layout.cellList.cardAt(i));
            }
            layout.gridCells.turnDownAll();
            GameHub.refreshMenu();
            recycleCount--;
        }
        else
        {
            // Deals the stock's top card even if the cell pile already holds cards. The isEmpty
            // check keeps the slot from being dealt.
            Card stockCard = layout.gridCells.cardAt(
                    layout.gridCells.size() - 1);

            if (stockCard != null && !stockCard.isEmpty())
            {
                layout.cellList.addFaceUp(stockCard);
                layout.gridCells.removeCard(stockCard);
                GameHub.refreshMenu();
            }
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Method moveStack moves a stack of cards to a destination pile.
     * @param startPile (CardPile)
     * @param endPile (CardPile)
     */
    private void moveStack(CardPile startPile, CardPile endPile)
    {
// Check input parameters
        if (startPile == null || endPile == null)
        {
            return;
        }

        // startPile may be the drag selection or a new pile wrapping one card, so the real source
        // pile is found from its first card.
        CardPile pile = findOwnerPile(startPile.cardAt(0));

        if (pile == null)
        {
            return;
        }

// Save move for undo
        pushHistory();
// Transfer the selected cards from the start pile to end pile
        pile.removeAll(startPile);
        // The cards leave the owner pile before they are added to the end pile. refreshView then
        // clears the selection.
        endPile.addAll(startPile);
        refreshView();
        GameHub.refreshMenu();
        playMoveSound();
    }

    /**
     * Method pickUpCard selects one or more cards for a drag move.
     * @param card (Card object)
     */
    private void pickUpCard(Card card)
    {
// Move back any cards that have already been
// dragged by user to another pile
        refreshView();
// Find the pile that the card belongs to
        CardPile startPile = findOwnerPile(card);

        if (startPile == null)
        {
            return;
        }

// Ignore if target is a foundation
        if (layout.rowList.contains(startPile))
        {
            return;
        }

// Cards selected are taken from start pile and placed in the
// selection pile ready for user to drag to a new location.
// Tableau pile
        if (layout.columnList.contains(startPile))
        {
            // A tableau pick-up always takes the whole pile above its slot, whichever card was
            // pressed, so tableau piles only ever move as one stack.
            selection.addAll(startPile.copyFrom(1));
        }
// Any other pile
        else
        {
            // Only the top card is picked up from any other pile.
            selection.addAll(startPile.topCardPile());
        }
        selection.updateAll();
    }

    /**
     * Method dealInitialCard deals a card from the deck in
     * the factory to the next tableau pile.
     */
    private void dealInitialCard()
    {
        if (isAnimating())
        {
return;
        }
        // Deals one card per call, paced by layoutTable. Steps 1-6 deal to tableau piles 0-5 and
        // step 7 to the cell pile. Step 8 fills the stock and sets restored, so layoutTable stops
        // calling here.
        hintIndex++;

        if (hintIndex == 1)
        {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 2)
        {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 3)
        {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 4)
        {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 5)
        {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 6)
        {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 7)
        {
            layout.cellList.addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 8)
        {
// Last deal step: fill the stock and end the dealing phase.
             layout.gridCells.appendAllTurnedDown(board2.takeCards(97));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Method onMoveMade runs through the various piles looking for a
     * possible move.
     */
    @Override
    public void onMoveMade()
    {
        if (isAnimating())
        {
return;
        }
        // The search resumes after the last pass that found a move (passIndex), so repeated calls
        // step through different moves. Passes 0-5 try tableau to foundation, 6 tries cell to
        // foundation, 7-42 try tableau to tableau, and 43-48 try cell to tableau.
        initPasses();

// Run through the various piles looking for a possible move.
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1)
        {
// Results of the play passes are stored in the passIndex field.
            passIndex = i;

// Play a card from a tableau pile
            if (i > -1 && i < 6)
            {
                if (layout.columnList.get(i).size() > 1)
                {
                    Card card = layout.columnList.get(i).getTop();
                    CardPile rowPile = findStackFor(card);

                    if (rowPile != null)
                    {
                        alignCardTo(card, rowPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

// Play a card from the cell (holding) pile
            if (i > 5 && i < 7)
            {
                if (layout.cellList.size() > 0)
                {
                    Card card = layout.cellList.getTop();
                    CardPile rowPile = findStackFor(card);

                    if (rowPile != null)
                    {
                        alignCardTo(card, rowPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

// Reorganize the tableau piles
            if (i > 6 && i < 43)
            {
                // The 36 passes cover every ordered pair of the 6 tableau piles. Pass 20 gives
                // number 13, which is start pile 2 and end pile 1. Pairs with equal indices are
                // skipped.
                int number = i - 7;
                int startPileIndex = number / 6;
                int endPileIndex = number % 6;

                if (layout.columnList.get(startPileIndex).size() > 1 &&
                       layout.columnList.get(endPileIndex).size() > 1 &&
                          startPileIndex != endPileIndex)

                {
                    // The whole pile above its slot is tried as one stack, matching what
                    // pickUpCard lifts.
                    CardPile startPile =
                            layout.columnList.get(
                                    startPileIndex).copyFrom(1);

                    Card targetCard =
                            layout.columnList.get(endPileIndex).getTop();

                    if (canStackOn(startPile.cardAt(0), targetCard))
                    {
                        stackOnPile(startPile, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

// Redistribute tableau piles with cell (holding) pile cards
            if (i > 42 && i < 49)
            {
                if (layout.cellList.size() > 0)
                {
                    Card cellCard = layout.cellList.getTop();

                    // Pass 43 targets tableau pile 0 and pass 48 targets pile 5.
                    int endPileIndex = i - 43;

                    if (layout.columnList.get(endPileIndex).size() > 1)
                    {
                        Card targetCard =
                                layout.columnList.get(endPileIndex).getTop();

                        if (canStackOn(cellCard, targetCard))
                        {
                            placeBelow(cellCard, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
        }
// If no move has been made, show that the stock pile can be dealt out.
        if (!passEnded && (layout.gridCells.size() > 1 ||
                  (layout.cellList.size() > 0 && recycleCount > 0)))
        {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Method setupPiles sets up 104 cards to be
     * dealt out in the tableau.
     */
    @Override
    protected void setupPiles()
    {
// Put 2 sets of playing cards in the deck.
// Allow one recycle of the stock
        dealCards(52);
        dealCards(52);
        // Two 52-card decks give the 104 cards isWon expects on the foundations. recycleCount
        // allows recycleWaste one pass back through the stock.
        recycleCount = 1;
    }

    /**
     * Method getPassCount gets the pass count for the task performed
     * in method onMoveMade.
     * @return 49 (int)
     */
    @Override
    public int getPassCount()
    {
        // Covers passes 0-48 in onMoveMade.
        return 49;
    }

    /**
     * Method isLost tests if a player can continue playing based upon
     * possible moves left.
     * @return true (boolean) if no moves left
     */
    @Override
    public boolean isLost()
    {
        // Cards left in the stock, or a recycle still available with cards in the cell pile,
        // always leave a move.
        if (layout.gridCells.size() > 1)
        {
            return false;
        }
        else if (layout.cellList.size() > 0 && recycleCount > 0)
        {
            return false;
        }

// If a card in cell (holding) pile can be fitted to a foundation...
        if (layout.cellList.size() > 0)
        {
            Card holdingCard = layout.cellList.getTop();
            CardPile rowPile = findStackFor(holdingCard);

            if (rowPile != null)
            {
                return false;
            }
// ...or tableau piles
            for (int i = 0; i < layout.columnList.size(); i++)
            {
                if (canStackOn(holdingCard, layout.columnList.get(i).getTop()))
                {
                    return false;
                }
            }
        }

// If a card in tableau can be fitted to foundation pile...
        for (int i = 0; i < layout.columnList.size(); i++)
        {
// Ignore empty piles
            if (layout.columnList.get(i).size() > 1)
            {
                Card tableauCard = layout.columnList.get(i).getTop();
                CardPile rowPile = findStackFor(tableauCard);

                if (rowPile != null)
                {
                    return false;
                }
// ...or rearranged within the tableau piles
                Card fieldCard = layout.columnList.get(i).cardAt(1);

                // cardAt(1) is the bottom card above the slot. Whole tableau piles move as one
                // stack, so only that card's fit decides a tableau-to-tableau move.
                for (int j = 0; j < layout.columnList.size(); j++)
                {
                    if (i != j && layout.columnList.get(j).size() > 1)
                    {
                        if (canStackOn(fieldCard, layout.columnList.get(j).getTop()))
                        {
                            return false;
                        }
                    }
                }
            }
        }

// No more moves left
        return true;
    }

    /**
     * Method canRestart tests if more than 60 cards are
     * on the foundation piles.
     * @return boolean
     */
    @Override
    public boolean canRestart()
    {
        int cardTotal = 0;

        for (int i = 0; i < layout.rowList.size(); i++)
        {
            cardTotal += layout.rowList.get(i).size();
        }
        // The sizes include the 24 slots, so more than 60 means at least 37 cards have reached the
        // foundations.
        return cardTotal > 60;
    }


    /**
     * Method isWon tests if a player has won the game. It
     * checks the number of cards held by each of the foundation piles.
     * @return true (boolean) if game has been won
     */
    @Override
    public boolean isWon()
    {
        // The sizes include each pile's slot: 8 x 2 + 8 x 12 + 8 x 2 = 128 entries, which is 104
        // cards, every card of both decks.
        return (!isAnimating() &&
                layout.rowList.get(0).size() == 2 &&
                layout.rowList.get(1).size() == 2 &&
                layout.rowList.get(2).size() == 2 &&
                layout.rowList.get(3).size() == 2 &&
                layout.rowList.get(4).size() == 2 &&
                layout.rowList.get(5).size() == 2 &&
                layout.rowList.get(6).size() == 2 &&
                layout.rowList.get(7).size() == 2 &&

                layout.rowList.get(8).size() == 12 &&
                layout.rowList.get(9).size() == 12 &&               
                layout.rowList.get(10).size() == 12 &&
                layout.rowList.get(11).size() == 12 &&
                layout.rowList.get(12).size() == 12 &&
                layout.rowList.get(13).size() == 12 &&
                layout.rowList.get(14).size() == 12 &&
                layout.rowList.get(15).size() == 12 &&

                layout.rowList.get(16).size() == 2 &&
                layout.rowList.get(17).size() == 2 &&
                layout.rowList.get(18).size() == 2 &&
                layout.rowList.get(19).size() == 2 &&
                layout.rowList.get(20).size() == 2 &&
                layout.rowList.get(21).size() == 2 &&
                layout.rowList.get(22).size() == 2 &&
                layout.rowList.get(23).size() == 2);
    }

    /**
     * Method layoutTable deals the next card while the initial deal
     * is still in progress, otherwise it carries out the main loop
     * processes for the game.
     */
    @Override
    public void layoutTable()
    {

// Set once the initial deal has finished.
        if (!restored)
        {
// Still dealing cards!
            dealInitialCard();
        }
        else
        {
            // Each automatic process takes at most one step per tick. dealFromStock runs before
            // autoMoveWaste, so a freshly dealt card can fill an empty tableau pile in the same
            // tick.
            updateSideBar();
            pauseAudio();
            checkAutoRestart();         
            dealFromStock();
            autoMoveWaste();
            autoMoveKingsQueensJacks();
            checkGameEnd();
        }
    }

    /**
     * Method onCardReleased determines what process needs to take place
     * for one or more cards that have been dragged by a user mouse move
     * or finger swipe and released over the top of a card.
     * @param topCard (Card object)
     */
    @Override
    public void onCardReleased(Card topCard)
    {
        if (isAnimating()) {
            return;
        }
// The card the cursor is released upon
        Card targetCard = topCard;

// Find the pile that the card belongs to
        CardPile targetPile = findOwnerPile(targetCard);

        if (targetPile == null) {
            return;
        }
// Recycle the stock if the stock is released upon
        if (layout.gridCells.equals(targetPile))
        {
            // This is checked before the selection, so a release on the stock always deals or
            // recycles.
            recycleWaste();
        }
// Try and pick up one or more cards
        else if (selection.size() == 0)
        {
            pickUpCard(targetCard);
        }
// If the card the cursor is over is a foundation card
// check that it can accept the card being dragged
        else if (layout.rowList.contains(targetPile)) {
            // Foundations take one card at a time, so only the selection's top card is tested and
            // moved.
            if (canStackOn(selection.getTop(), targetCard)) {
                moveStack(selection.topCardPile(), targetPile);
            } else {
                pickUpCard(targetCard);
           }
        }
// Try to place the cards being dragged in the pile required
        else if (canStackOn(selection.cardAt(0), targetCard)) {
            // Elsewhere the selection's bottom card must fit, and the whole selection moves.
            moveStack(selection, targetPile);
        } else {
            // A failed drop starts a new pick-up at the target, which first clears the old
            // selection.
            pickUpCard(targetCard);
        }
    }

    /**
     * Method onCardPressed determines what process needs to take place
     * for a cards that has been double clicked.
     * Transfers a single card to a foundation pile if a move
     * is a valid one.
     * @param topCard (Card object)
     */
    @Override
    public void onCardPressed(Card topCard)
    {
        if (isAnimating())
        {
return;
        }
// Ignore if double click is turned off.
        if (SolitaireHelper.isDoubleClickOff())
        {
            return;
        }

// The card that has been double clicked
        Card targetCard = topCard;

// Find the pile that the card belongs to
        CardPile pile = findOwnerPile(targetCard);
        if (pile == null) {
            return;
        }
// Handle double click on the cell (holding)
// pile or tableau piles only
        if (layout.cellList.equals(pile) ||
                layout.columnList.contains(pile))
        {
            // Acts on the pile's top card rather than the pressed card, so pressing anywhere in a
            // tableau pile uses its top.
            Card topCell = pile.getTop();
            CardPile piles = findStackFor(topCell);

            if (piles != null)
            {
                moveStack(new CardPile(topCell), piles);
            }
            else
            {
                // With no foundation match the top card is picked up instead. For a tableau pile
                // that selects the whole pile.
                pickUpCard(topCell);
            }
        }
        playMoveSound();
    }

    /**
     * Method refreshView is called when the board needs refreshing.
     */
    @Override
    public void refreshView()
    {
        if (selection.size() > 0)
        {
            // Returns the dragged cards to their piles before the selection is forgotten.
            selection.refreshAll();
            selection.clear();
        }
    }

    /**
     * Method createPiles creates the piles required for the game.
     */
    @Override
    protected void createPiles()
    {
// Create the LevelData object for this level.
        layout = new LevelData();

// Six tableau piles
        for (int i = 0; i < 6; i++)
        {
// Create a tableau pile.
            layout.columnList.add(new CardPile());
            // Each tableau pile, each foundation and the stock get an empty slot as their bottom
            // entry. The cell pile gets none, which is why it alone is tested with size() > 0.
            addEmptySlot(layout.columnList.get(i));
        }
        // 24 foundations in three rows of 8; the row rules are in canStackOn.
        for(int i = 0; i < 24; i++) {
            // Create a foundation pile.
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
// The stock pile
        addEmptySlot(layout.gridCells);
    }
}
