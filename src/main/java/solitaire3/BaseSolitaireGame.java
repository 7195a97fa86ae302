package solitaire3;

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

// Game rules for this solitaire: ten tableau piles, eight foundation piles, a stock and a waste pile.

public abstract class BaseSolitaireGame extends SolitaireBase implements
        GameListener2
{
    // Card selected by a touch, waiting for a target card.
    private Card selectedCard = null;

    // Constructor.
    public BaseSolitaireGame(ActionCounter level, CardSpacing boardSize,
            GameCallback listener)
    {
        super(level, boardSize, listener);
    }

    // Rules.
    // ********************************************************************************************

    // Moves a top card from the tableau or the waste onto a foundation pile automatically,
    // unless an identical card makes the move ambiguous.
    // Call from layoutTable().
    private void autoMoveToFoundation()
    {
        if (isAnimating())
        {
            return; // Do not auto-complete when previous move is still animating.
        }
        
        if (SolitaireHelper.isAutoProcessOff())
        {
            return; // Do not auto-complete when auto process is disabled.
        }

        // First store card and pile in local variables, then perform move at the end of the method.
        Card card = null;
        // card and pile are set together, so the move at the end takes the card from the pile it
        // was found on.
        CardPile pile = null;
        CardPile nextPile = null;

        // The first unblocked column top card that fits a foundation wins; the waste is tried only
        // if none does.
        for (int i = 0; i < layout.columnList.size(); i++) // Scan all tableau piles.
        {
            card = layout.columnList.get(i).getTop(); // The top card of the current tableau pile.
            pile = layout.columnList.get(i);
            if (card != null && !card.isEmpty())
            {
                // Scan all foundation piles.
                nextPile = findTargetPile(card);
                // A card with an identical twin on top of another pile is left for the player,
                // since moving either copy would be a choice.
                if (isBlockedCard(card))
                {
                    nextPile = null;
                }
                if (nextPile != null)
                {
                    break; // Found the correct foundation pile.
                }
            }
        }
        if (nextPile == null && layout.cellList.size() > 0) // If no card on the tableau, try the top waste card.
        {
            card = layout.cellList.getTop(); // The top card from the waste.
            pile = layout.cellList;
            if (card != null && !card.isEmpty())
            {
                nextPile = findTargetPile(card); // Scan all foundation piles.
            }
            if (isBlockedCard(card))
            {
                nextPile = null;
            }
        }
        if (nextPile != null) // Found the correct foundation pile.
        {
            // Put the card on the foundation pile, and remove the card from the tableau or waste.
            finishMove();
            nextPile.addCard(card);
            pile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // Checks if an identical card (same rank and suit) is the top card of another tableau pile
    // or of the waste pile. Aces are never blocked.
    // Call from autoMoveToFoundation().
    private boolean isBlockedCard(Card base)
    {
        if (CardHelper.hasRank(base, Rank.RANK_A))
        {
            return false;
        }

        // found stays true while no twin is seen, so the method returns true only when a twin was
        // found.
        boolean found = true;
        for (int i = 0; i < layout.columnList.size(); i++)
        {
            // Scan all tableau piles.
            Card card = layout.columnList.get(i).getTop(); // The top card from the tableau pile.
            // The equals check skips base itself, which is the top of its own pile.
            if (card != null && !card.equals(base)
                    && CardHelper.hasSameRank(card, base)
                    && CardHelper.hasSameSuit(card, base))
            {
                // An identical card is on the tableau.
                found = false;
                break;
            }
        }
        // Scan the top card on the waste pile.
        if (found && layout.cellList.size() > 0)
        {
            Card top = layout.cellList.getTop(); // The top card from the waste.
            if (top != null && !top.equals(base) && CardHelper.hasSameRank(top, base)
                    && CardHelper.hasSameSuit(top, base))
            {
                // An identical card is on the waste.
                found = false;
            }
        }
        return !found;
    }

    // Removes a card from the stock and puts it onto the waste pile.
    // Call from layoutTable().
    private void drawFromStock()
    {
        // The waste is refilled from the stock whenever it becomes empty, so the player never
        // draws onto an empty waste.
        if (isAnimating())
        {
            return; // Drawing new card is not allowed when the previous card is still animating.
        }

        // Draw from the stock pile if the waste is empty:
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0)
        {
            // Add the new card onto the waste pile, and remove the card from the stock.
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // Rules, used for both tableau and waste:
    // ********************************************************************************************

    // Returns the foundation pile that the selected card can be moved onto, or null.
    private CardPile findTargetPile(Card selectedCard)
    {
        // The first foundation that accepts the card is returned. With two decks two empty
        // foundations can both take an ace, and the lower index is taken.
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            Card targetCard = layout.rowList.get(i).getTop();
            if (canMoveOnto(selectedCard, targetCard))
            {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    // Checks if the cardToMove can be moved onto the targetCard.
    private boolean canMoveOnto(Card cardToMove, Card targetCard)
    {
        if (cardToMove == null || targetCard == null)
        {
            return false;
        }
        if (cardToMove.isEmpty())
        {
            return false;
        }

        // A card with no owner pile can be neither moved nor targeted.
        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(cardToMove);
        if (targetPile == null || sourcePile == null)
        {
            return false;
        }
        // A card can never be placed on its own pile.
        if (targetPile.equals(sourcePile))
        {
            return false;
        }

        // Verify that both cards are the top of their piles:

        if (!cardToMove.equals(sourcePile.getTop()))
        {
            return false;
        }
        if (!targetCard.equals(targetPile.getTop()))
        {
            return false;
        }
        // Only tableau and waste cards can be moved.
        if (!layout.columnList.contains(sourcePile))
        {
            if (!layout.cellList.equals(sourcePile))
            {
                return false;
            }
        }

        // Verify that the two cards can be stacked on each other:

        if (layout.columnList.contains(targetPile))
        {
            // Any card can be put on an empty tableau slot.
            if (targetCard.isEmpty())
            {
                return true;
            }
            // For example, a 7 may go on an 8 of the same suit, never on a 9 or on another suit.
            return CardHelper.hasSameSuit(cardToMove, targetCard) // The suit must be identical.
                    && cardToMove.getRankValue() == targetCard.getRankValue() - 1; // Rank descends.
        }

        // A foundation's size counts its empty slot, so size 1 means no card yet. After the ace
        // each card must be one rank higher in the same suit, for example a 2 on the ace. Any
        // other target pile gives false.
        return layout.rowList.contains(targetPile) ? // Foundation:
                ((CardHelper.hasRank(cardToMove, Rank.RANK_A) && targetPile.size() == 1) // Only an ace on an empty pile.
                        || (CardHelper.hasSameSuit(cardToMove, targetCard) // Correct suit and rank ascends.
                                && cardToMove.getRankValue() == targetCard.getRankValue() + 1))
                : false;
    }

    // Rules for tableau only:
    // ********************************************************************************************

    // Transfers a card from a tableau pile or the waste pile onto a tableau or foundation pile.
    // Call from onCardReleased() and onCardPressed().
    private void transferCard(Card selectedCard, Card targetCard)
    {
        // The move is not checked here; both callers check canMoveOnto first.
        if (selectedCard == null || targetCard == null)
        {
            return;
        }
        CardPile sourcePile = findOwnerPile(selectedCard);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null)
        {
            return;
        }

        // Move the card onto the target pile, and remove the card from the source pile:
        completeTurn();
        targetPile.addCard(selectedCard);
        sourcePile.removeCard(selectedCard);
        refreshView(); // Display the dimmed card as undimmed.
        GameHub.playSlideSound(); // Make a sound when the card is moved.
        playMoveSound();
    }

    // Moves the top card from the stock pile to the waste pile.
    // Call from onCardReleased().
    private void drawCard()
    {
        // Move the card onto the waste pile, and remove the card from the stock pile.
        completeTurn();
        refreshView(); // Display the dimmed card as undimmed.
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound(); // Make a sound when the card is moved.
        // updateState shows the stock count, so it must come after the card leaves the stock.
        updateSideBar();
        playMoveSound();
    }

    // Selects a card that can be moved.
    // Call from onCardReleased().
    private void selectCard(Card card)
    {
        // Undim the previous card if needed:
        refreshView();

        // If no card is touched, exit:
        if (card == null)
        {
            return;
        }

        CardPile cardsList = findOwnerPile(card);
        if (cardsList == null)
        {
            return;
        }

        // If an empty slot is touched, exit:
        if (card.isEmpty())
        {
            return;
        }

        // For card piles, check if the top card is touched:
        if (!card.equals(cardsList.getTop()))
        {
            return;
        }

        // The touched card is the top card on a pile, so we select and dim it:
        selectedCard = card;
        // The card stays dimmed as the mark of the selection until refreshView undims it.
        CardHelper.dimCard(card);
    }

    // Methods overridden from the GameListener2 class:
    // ********************************************************************************************

    // Searches the passes for the next possible move and shows it.
    // Pulses the top stock card when no move is found.
    @Override
    public void onMoveMade()
    {
        if (isAnimating())
        {
            return;
        }

        initPasses();

        // Passes are numbered in a fixed order: 0 waste to foundation, 1 to 10 each column to
        // foundation, 11 to 110 column to column, 111 to 120 waste onto a column, 121 waste to an
        // empty slot, 122 to 131 column to an empty slot, 132 to 231 column to column again.
        // Starting after passIndex lets a repeated call show the next hint instead of the same
        // one.
        for (int i = passIndex + 1; i < passLimit; i++)
        {
            passIndex = i;
            // This range holds only pass 0.
            if (passIndex > -1 && passIndex < 1)
            {
                if (layout.cellList.size() > 0) // Waste card to a foundation.
                {
                    CardPile cardsList = findTargetPile(layout.cellList.getTop());
                    if (cardsList != null)
                    {
                        alignCardTo(layout.cellList.getTop(), cardsList.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            // Pass 1 checks column 0 and pass 10 checks column 9.
            if (passIndex > 0 && passIndex < 11)
            {
                Card top = layout.columnList.get(passIndex - 1).getTop();
                CardPile cardsList = findTargetPile(top);
                if (cardsList != null)
                {
                    alignCardTo(top, cardsList.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (passIndex > 10 && passIndex < 111)
            {
                // Look for candidates to move between tableau piles:
                int index = passIndex - 11;
                // Each pass here is one ordered pair of columns. For example, pass 35 gives index
                // 24, so the move is from column 2 to column 4.
                int from = index / 10;
                int to = index % 10;
                CardPile fromPile = layout.columnList.get(from);
                CardPile toPile = layout.columnList.get(to);
                // A size of 1 means the pile holds only its empty slot, so empty piles are left to
                // the later empty-slot passes.
                if (from != to && fromPile.size() > 1 && toPile.size() > 1)
                {
                    Card cardToMove = fromPile.getTop();
                    Card targetCard = toPile.getTop();
                    if (cardToMove != null)
                    {
                        // Skip a card that already lies on the next higher card of its suit.
                        boolean inSequence = false;
                        // With more than two entries there is a real card under the top card to
                        // compare with.
                        if (fromPile.size() > 2)
                        {
                            Card next = fromPile.cardAt(fromPile.size() - 2);
                            inSequence = next != null && !next.isEmpty() && CardHelper.hasSameSuit(next, cardToMove)
                                    && next.getRankValue() == cardToMove.getRankValue() + 1;
                        }

                        // Check if the two cards can be moved on top of each other:
                        if (!inSequence && canMoveOnto(cardToMove, targetCard))
                        {
                            placeBelow(cardToMove, targetCard);
                            passEnded = true;
                            break; // If found, exit the loop.
                        }
                    }
                }
            }
            if (passIndex > 110 && passIndex < 121)
            {
                if (layout.cellList.size() > 0)
                {
                    Card cardToMove = layout.cellList.getTop();
                    // Pass 111 targets column 0 and pass 120 targets column 9.
                    Card targetCard = layout.columnList.get(passIndex - 111).getTop();
                    // Empty slots are skipped here; pass 121 handles them.
                    if (targetCard != null && !targetCard.isEmpty())
                    {
                        // Check if we can move the waste card to the tableau:
                        if (canMoveOnto(cardToMove, targetCard))
                        {
                            placeBelow(cardToMove, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (passIndex > 120 && passIndex < 122)
            {
                // Waste card to an empty tableau slot:
                if (layout.cellList.size() > 0)
                {
                    Card cardToMove = layout.cellList.getTop();
                    Card targetCard =
                            SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null)
                    {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break; // If found, exit the loop.
                    }
                }
            }
            if (passIndex > 121 && passIndex < 132)
            {
                // Tableau card to an empty tableau slot:
                if (layout.columnList.get(passIndex - 122).size() > 2)
                {
                    Card cardToMove = layout.columnList.get(passIndex - 122).getTop();
                    if (cardToMove != null && !cardToMove.isEmpty())
                    {
                        Card targetCard =
                                SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (targetCard != null)
                        {
                            alignCardTo(cardToMove, targetCard);
                            passEnded = true;
                            break; // If found, exit the loop.
                        }
                    }
                }
            }
            // This repeats the pair scan of passes 11 to 110, now only for the cards that scan
            // skipped because they already lie on their next higher card of the same suit. They
            // are offered only after every other kind of move.
            if (passIndex > 131 && passIndex < 232)
            {
                // Look for candidates to move between tableau piles:
                int index = passIndex - 132;
                int from = index / 10;
                int to = index % 10;
                CardPile fromPile = layout.columnList.get(from);
                CardPile toPile = layout.columnList.get(to);
                if (from != to && fromPile.size() > 1 && toPile.size() > 1)
                {
                    Card cardToMove = fromPile.getTop();
                    Card targetCard = toPile.getTop();
                    if (cardToMove != null && fromPile.size() > 2)
                    {
                        // Now only a card that lies on the next higher card of its suit.
                        Card next = fromPile.cardAt(fromPile.size() - 2);
                        if (next != null && !next.isEmpty() && CardHelper.hasSameSuit(next, cardToMove)
                                && next.getRankValue() == cardToMove.getRankValue() + 1)
                        {
                            // Check if the two cards can be moved on top of each other:
                            if (canMoveOnto(cardToMove, targetCard))
                            {
                                placeBelow(cardToMove, targetCard);
                                passEnded = true;
                                break; // If found, exit the loop.
                            }
                        }
                    }
                }
            }
            i = adjustPassIndex(i); // Skip ahead to the next set of indexes.
        }

        // No hint was found in any pass, so the stock is pointed at instead.
        if (!passEnded)
        {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    // Returns true when the stock is empty and no card can be moved anymore.
    @Override
    public boolean isLost()
    {
        // While the stock still holds cards the waste refills from it, so the game goes on.
        if (layout.gridCells.size() > 0)
        {
            return false;
        }
        // A result here is the empty-slot target the hints also use, so a move is still possible.
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null)
        {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) // Check if some card can be moved.
        {
            if (findTargetPile(layout.columnList.get(i).getTop()) != null)
            {
                return false; // A card can be moved to the foundation.
            }
            for (int j = 0; j < layout.columnList.size(); j++)
            {
                // canMoveOnto already rejects a move onto the same pile; i != j only skips that
                // case early.
                if (i != j && canMoveOnto(layout.columnList.get(i).getTop(), layout.columnList.get(j).getTop()))
                {
                    return false; // The top tableau card can be moved to another tableau.
                }
            }
        }
        if (layout.cellList.size() > 0)
        {
            if (findTargetPile(layout.cellList.getTop()) != null)
            {
                return false; // A card can be moved to the foundation.
            }
            for (int i = 0; i < layout.columnList.size(); i++)
            {
                if (canMoveOnto(layout.cellList.getTop(), layout.columnList.get(i).getTop()))
                {
                    return false; // A card can be moved to the tableau.
                }
            }
        }
        return true;
    }

    // Returns true when at least 71 cards are on the foundation.
    @Override
    public boolean canRestart()
    {
        return SolitaireHelper.countCards(layout.rowList) > 70;
    }

    // Returns true when all cards are on the foundation.
    @Override
    public boolean isWon()
    {
        if (isAnimating())
        {
            return false;
        }
        // Each foundation holds its empty slot plus ace to king, 14 entries, and eight such piles
        // take all 104 cards.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    // Procedures for level start, undo and restart:
    // ********************************************************************************************

    @Override
    protected void setupPiles()
    {
        // Two 52-card decks give 104 cards, thirteen for each of the eight foundations.
        dealCards(52);
        dealCards(52);
    }

    // Deals the cards one by one at the start, then runs the automatic moves.
    @Override
    public void layoutTable()
    {
        // restored stays false until the last deal step sets it, so each call during the deal adds
        // only one card.
        if (!restored) // New board
        {
            dealNextCard();
        }
        else if (restored)
        {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            drawFromStock();
            autoMoveToFoundation();

            // Checked after the automatic draw and foundation move, so a game they finish is
            // detected in the same call.
            checkGameEnd();
        }
    }

    // Touch methods:
    // ********************************************************************************************

    // Selects a card, or moves the selected card onto the touched card.
    @Override
    public void onCardReleased(Card card)
    {
        if (isAnimating()) // Prevent multiple touch events during animation.
        {
            return;
        }

        // Stop if no card was touched:
        CardPile cardsList = findOwnerPile(card);
        if (cardsList == null)
        {
            return;
        }

        // drawCard calls refreshView, so a pending selection is dropped when the stock is touched.
        if (layout.gridCells.equals(cardsList)) // If the stock is touched, draw a card:
        {
            drawCard();
            return;
        }

        if (layout.cellList.equals(cardsList) || layout.columnList.contains(cardsList) || layout.rowList.contains(cardsList))
        {
            if (selectedCard == null) // If we haven't already clicked on a card:
            {
                if (layout.cellList.equals(cardsList))
                {
                    selectCard(card); // Select the waste pile if the top card is touched.
                }
                else if (layout.columnList.contains(cardsList) && card.equals(cardsList.getTop()))
                {
                    selectCard(card); // Select the tableau pile if the top card is touched.
                }
            }
            else // Move the selected card if possible:
            {
                // If the move is not allowed, a touch on a waste or column top card moves the
                // selection there; any other touch keeps the old selection.
                if (canMoveOnto(selectedCard, card))
                {
                    transferCard(selectedCard, card);
                }
                else
                {
                    if (layout.cellList.equals(cardsList))
                    {
                        selectCard(card); // If a new card is touched, select it.
                    }
                    else if (layout.columnList.contains(cardsList) && card.equals(cardsList.getTop()))
                    {
                        selectCard(card); // If a new pile is touched, select it.
                    }
                }
            }
        }
    }

    // Moves the touched top card onto a foundation pile when possible.
    @Override
    public void onCardPressed(Card card)
    {
        if (isAnimating()) // Prevent multiple touch events during animation.
        {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff())
        {
            return;
        }

        // Stop if no card was touched:
        CardPile cardsList = findOwnerPile(card);
        if (cardsList == null)
        {
            return;
        }

        // Stop if touched card is not on top of a card pile:
        if (cardsList.getTop() != null && !card.equals(cardsList.getTop()))
        {
            return;
        }

        // Check if a foundation pile is ready to receive this card:
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            CardPile foundationPile = layout.rowList.get(i);
            // Passing the foundation's top card lets canMoveOnto find the foundation pile; the
            // first foundation that accepts the card is used.
            if (canMoveOnto(card, foundationPile.getTop()))
            {
                transferCard(card, foundationPile.getTop());
                break;
            }
        }
    }

    // Standard methods:
    // ********************************************************************************************

    // Clears the current selection and undims the selected card.
    @Override
    public void refreshView()
    {
        // Undim the selected card if needed:
        if (selectedCard != null)
        {
            // Clearing selectedCard here ends a selection after every move, draw and new touch.
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    // Creates board and table.
    @Override
    protected void createPiles()
    {
        // Initialize all lists of cards for the table.
        layout = new LevelData();

        // Create tableau slots.
        for (int i = 0; i < 10; i++)
        {
            layout.columnList.add(new CardPile());
            // Each pile starts with an empty slot entry, which is why pile sizes elsewhere count
            // one more than the real cards.
            addEmptySlot(layout.columnList.get(i));
        }

        // Create foundation slots.
        for (int i = 0; i < 8; i++)
        {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }

    // Deals one card per call: first the stock, then four cards to each tableau pile.
    // Call from layoutTable().
    private void dealNextCard()
    {
        if (isAnimating())
        {
            return; // Dealing new card is not allowed when the previous card is still animating.
        }

        // hintIndex counts deal steps. Step 1 fills the stock, and steps 2 to 41 give four cards
        // to each of the ten columns, to column (step - 2) / 4. For example, step 41 goes to
        // column 9.
        hintIndex++;
        if (hintIndex == 1)
        {
            // 64 stock cards plus 40 dealt tableau cards make the 104 cards of two decks.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(64));
        }
        else if (hintIndex == 2)
        {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 3)
        {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 4)
        {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 5)
        {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 6)
        {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 7)
        {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 8)
        {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 9)
        {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 10)
        {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 11)
        {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 12)
        {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 13)
        {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 14)
        {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 15)
        {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 16)
        {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 17)
        {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 18)
        {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 19)
        {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 20)
        {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 21)
        {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 22)
        {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 23)
        {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 24)
        {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 25)
        {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 26)
        {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 27)
        {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 28)
        {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 29)
        {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 30)
        {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 31)
        {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 32)
        {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 33)
        {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 34)
        {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 35)
        {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 36)
        {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 37)
        {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 38)
        {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 39)
        {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 40)
        {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        }
        else if (hintIndex == 41)
        {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
            // Setting restored here switches layoutTable from dealing to play.
            restored = true; // Card deal completed.
        }
        playPutSound();
    }
}
