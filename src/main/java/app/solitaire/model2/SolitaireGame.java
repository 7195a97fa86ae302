/*
 * Runs a solitaire game with thirteen tableau piles (columnList), four foundations (rowList) and
 * two free cells (rowSlots). createPiles puts an empty slot into every foundation and free cell,
 * so the code treats a free cell of size 1 as empty, one of size 2 as holding a card, and a
 * foundation of size 14 as full. Until restored is set, each layoutTable call deals one card
 * through dealNextCard; after the 52nd card, layoutTable instead runs the automatic foundation
 * move and the end checks. Player input arrives through onCardReleased and onCardPressed, which
 * share the selected field with selectCard and refreshView. canStack decides legality for player
 * moves, the automatic move, isLost and most hint checks.
 */
package app.solitaire.model2;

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
import ui.GameListener2;

// -------------------------------------------------------------------------

/**
 * Game model with thirteen tableau piles, four foundation piles and two
 * free cells.
 */
public abstract class SolitaireGame
    extends SolitaireBase
    implements GameListener2
{
    /**
     * Card picked by the first of two releases. It stays dimmed while held and is cleared and
     * undimmed by refreshView, which selectCard also calls first.
     */
    private Card selected = null;
    /**
     * Source of the deal, built on the first dealNextCard call and drained one card per later
     * call.
     */
    private CardPile dealPile = null;


    public SolitaireGame(ActionCounter counter, CardSpacing spacing,
            ui.GameCallback eventHandler)
    {
        super(counter, spacing, eventHandler);
    }


    /**
     * Automatic move. It finds the first top card, looking at tableau piles before free cells,
     * that has a foundation to go to and is not held back by hasLowerCardInFoundation, then moves
     * it. Returns without any change while cards animate or when the auto-process setting is off.
     */
    private void moveToFoundation()
    {
        if (isAnimating())
        {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff())
        {
            return;
        }
        CardPile column = null;
        Card selectedCard = null;
        Card testCard;
        CardPile foundationPile = null;

        // foundationPile is cleared whenever a candidate is held back, so after the loop it is
        // non-null only for the chosen card.
        for (int i = 0; i < layout.columnList.size(); i++)
        {
            column = layout.columnList.get(i);

            // If column's not empty...
            if (column.size() > 0)
            {
                // Get the last card
                testCard = column.getTop();

                // Get the 'correct' foundation pile
                foundationPile = findFoundationPile(testCard);

                // If we should NOT use that foundation pile...
                if (hasLowerCardInFoundation(testCard, foundationPile))
                {
                    foundationPile = null;
                }

                // Got it?
                if (foundationPile != null)
                {
                    // Select from this pile
                    selectedCard = testCard;
                    break;
                }
            }
        }

        // Free cells are searched only when no tableau card qualified; size > 1 means the cell
        // holds a card above its slot.
        if (foundationPile == null)
        {
            CardPile cellPile;

            for (int i = 0; i < layout.rowSlots.size(); i++)
            {
                cellPile = layout.rowSlots.get(i);

                // If the FreeCell pile is not empty...
                if (cellPile.size() > 1)
                {
                    // Get the last card
                    testCard = cellPile.getTop();

                    // Get the 'correct' foundation pile
                    foundationPile = findFoundationPile(testCard);

                    // If we should NOT use that foundation pile...
                    if (hasLowerCardInFoundation(testCard, foundationPile))
                    {
                        foundationPile = null;
                    }

                    // Got it?
                    if (foundationPile != null)
                    {
                        // Select from this pile
                        column = layout.rowSlots.get(i);
                        selectedCard = testCard;
                        break;
                    }
                }
            }
        }

        // The card is added to the foundation before it is removed from its source pile.
        // refreshView then clears any selection, and the moved card is undimmed.
        if (foundationPile != null && selectedCard != null)
        {
            finishMove();
            foundationPile.addCard(selectedCard);
            column.removeCard(selectedCard);

            refreshView();
            CardHelper.undimCard(selectedCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }


    /**
     * Decides whether card, the one moving, may go onto selected, the top card of the target pile;
     * this parameter hides the field of the same name. Both must be top cards of their piles,
     * foundations never give up cards, and the kind of target pile picks the rule.
     */
    private boolean canStack(Card card, Card selected)
    {
        boolean canStack = false;

        // Both cards are needed to decide
        if (card != null && selected != null)
        {
            if (card.isEmpty())
            {
                // An empty card can't be moved
            }
            else if (selected.equals(card))
            {
                // A card can't go onto itself
            }
            else
            {
                CardPile targetPile = findOwnerPile(selected);
                CardPile source = findOwnerPile(card);
                if (source == null || targetPile == null)
                {
                    // One of the cards is in no pile
                }
                else if (!selected.equals(targetPile.getTop()))
                {
                    // The target card isn't on top of its pile
                }
                else if (!card.equals(source.getTop()))
                {
                    // The moving card isn't on top of its pile
                }
                else if (layout.rowList.contains(source))
                {
                    // Cards never leave the foundation piles
                }
                else if (layout.rowList.contains(targetPile))
                {
                    // Foundation rule: an ace goes onto an empty slot, otherwise the card must be
                    // the same suit and one rank up. A 5 may go onto a foundation whose top is the
                    // 4 of its suit, since 4 == 5 - 1.
                    if (selected.isEmpty()
                        && CardHelper.hasRank(card, Rank.RANK_A))
                    { // An ace goes onto an empty foundation pile
                        canStack = true;
                    }
                    else
                    {
                        if (CardHelper.hasSameSuit(selected, card) && selected
                            .getRankValue() == (card.getRankValue() - 1))
                        { // Same suit, one rank higher
                            canStack = true;
                        }
                    }
                }
                else if (layout.columnList.contains(targetPile))
                {
                    // Tableau rule: the target must be exactly one rank higher, such as a 7 onto
                    // an 8, and isValidPair must return false for the pair.
                    if (selected.getRankValue() == (card.getRankValue()
                        + 1))
                    { // One rank lower on a tableau pile
                        if (!isValidPair(card, selected))
                        {
                            canStack = true;
                        }
                    }
                }
                else if (layout.rowSlots.contains(targetPile))
                { // A free cell takes a card only while it holds one
                    // A free cell accepts a card only while its size is 1, holding nothing above
                    // its slot.
                    if (targetPile.size() == 1)
                    {
                        canStack = true;
                    }
                }
            }
        }
        return canStack;
    }


    /**
     * True when some other foundation's top rank is more than one below the card's rank, which
     * keeps the card out of the automatic move. For example, a 6 is held back when another
     * foundation shows a 4, since 4 < 6 - 1. The pile passed in is skipped, and only
     * moveToFoundation uses the result.
     */
    private boolean hasLowerCardInFoundation(Card card, CardPile pile)
    {
        boolean better = false;
        if (CardHelper.hasRank(card, Rank.RANK_A))
        { // Aces are never held back
        }
        else
        {
            CardPile foundationPile;
            Card top;

            // For each other foundation pile...
            for (int i = 0; i < layout.rowList.size(); i++)
            {
                if (!layout.rowList.get(i).equals(pile))
                {
                    foundationPile = layout.rowList.get(i);
                    top = foundationPile.getTop();
                    if (top != null)
                    {
                        // If it's more than one lower...
                        if (top.getRankValue() < card.getRankValue() - 1)
                        {
                            better = true;
                        }
                    }
                }
            }
        }
        return better;
    }


    /**
     * Returns the first foundation in rowList order whose top card canStack accepts this card on,
     * or null when none does.
     */
    private CardPile findFoundationPile(Card card)
    {
        // For each foundation pile...
        for (int i = 0; i < layout.rowList.size(); i++)
        {
            if (canStack(card, layout.rowList.get(i).getTop()))
            {
                return layout.rowList.get(i);
            }
        }
        return null;
    }


    /**
     * Moves card from its own pile onto the pile that owns selected, without checking canStack;
     * every caller checks first. The card is added before it is removed, and then the selection is
     * cleared.
     */
    private void moveCards(Card card, Card selected)
    {
        if (card != null && selected != null)
        {
            CardPile cardPile = findOwnerPile(card);
            CardPile source = findOwnerPile(selected);

            // Nothing happens when either card belongs to no pile.
            if (cardPile != null && source != null)
            {
                completeTurn();
                source.addCard(card);
                cardPile.removeCard(card);
                refreshView();
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }


    private void selectCard(Card card)
    {
        // Clears any earlier selection first, so at most one card is dimmed at a time and a
        // refused selection leaves none.
        refreshView();
        if (card.isEmpty())
        { // An empty card can't be selected
        }
        else
        {
            CardPile cards = findOwnerPile(card);
            if (cards == null)
            { // The card is in no pile
            }
            else if (!card.equals(cards.getTop()))
            { // Only the top card can be selected
            }
            else
            {
                selected = card;
                CardHelper.dimCard(selected);
            }
        }
    }


    /**
     * Deals one card per call and counts the calls in hintIndex; while cards animate the call does
     * nothing. Call n puts one card on tableau pile (n - 1) / 4, so calls 1-4 fill pile 0, calls
     * 13-16 fill pile 3 and calls 49-52 fill pile 12, four cards each.
     */
    private void dealNextCard()
    {
        if (isAnimating())
        {
            return;
        }
        hintIndex++;
        if (hintIndex == 1)
        {
        	// Only on the first call: builds dealPile from board2, pulls out the king of each suit
        	// and reinserts them at positions 0, 4, 8 and 12, four apart to match the four cards
        	// dealt to each pile.
        	this.dealPile = new CardPile(board2);
        	Card c1 = this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_K);
        	Card c2 = this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_K);
        	Card c3 = this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_K);
        	Card c4 = this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_K);
        	
        	this.dealPile.insertAt(0, c1);
        	this.dealPile.insertAt(4, c2);
        	this.dealPile.insertAt(8, c3);
        	this.dealPile.insertAt(12, c4);
        	
        	this.layout.columnList.get(0).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 2)
        {
        	this.layout.columnList.get(0).addAll(this.dealPile.takeCard());
        	
        }
        else if (hintIndex == 3)
        {
        	this.layout.columnList.get(0).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 4)
        {
        	this.layout.columnList.get(0).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 5)
        {
        	this.layout.columnList.get(1).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 6)
        {
        	this.layout.columnList.get(1).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 7)
        {
        	this.layout.columnList.get(1).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 8)
        {
        	this.layout.columnList.get(1).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 9)
        {
        	this.layout.columnList.get(2).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 10)
        {
        	this.layout.columnList.get(2).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 11)
        {
        	this.layout.columnList.get(2).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 12)
        {
        	this.layout.columnList.get(2).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 13)
        {
        	this.layout.columnList.get(3).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 14)
        {
        	this.layout.columnList.get(3).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 15)
        {
        	this.layout.columnList.get(3).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 16)
        {
        	this.layout.columnList.get(3).addAll(this.dealPile.takeCard());
        }
        
        else if (hintIndex == 17)
        {
        	this.layout.columnList.get(4).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 18)
        {
        	this.layout.columnList.get(4).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 19)
        {
        	this.layout.columnList.get(4).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 20)
        {
        	this.layout.columnList.get(4).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 21)
        {
        	this.layout.columnList.get(5).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 22)
        {
        	this.layout.columnList.get(5).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 23)
        {
        	this.layout.columnList.get(5).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 24)
        {
        	this.layout.columnList.get(5).addAll(this.dealPile.takeCard());
        }
        
        else if (hintIndex == 25)
        {
        	this.layout.columnList.get(6).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 26)
        {
        	this.layout.columnList.get(6).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 27)
        {
        	this.layout.columnList.get(6).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 28)
        {
        	this.layout.columnList.get(6).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 29)
        {
        	this.layout.columnList.get(7).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 30)
        {
        	this.layout.columnList.get(7).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 31)
        {
        	this.layout.columnList.get(7).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 32)
        {
        	this.layout.columnList.get(7).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 33)
        {
        	this.layout.columnList.get(8).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 34)
        {
        	this.layout.columnList.get(8).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 35)
        {
        	this.layout.columnList.get(8).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 36)
        {
        	this.layout.columnList.get(8).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 37)
        {
        	this.layout.columnList.get(9).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 38)
        {
        	this.layout.columnList.get(9).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 39)
        {
        	this.layout.columnList.get(9).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 40)
        {
        	this.layout.columnList.get(9).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 41)
        {
        	this.layout.columnList.get(10).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 42)
        {
        	this.layout.columnList.get(10).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 43)
        {
        	this.layout.columnList.get(10).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 44)
        {
        	this.layout.columnList.get(10).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 45)
        {
        	this.layout.columnList.get(11).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 46)
        {
        	this.layout.columnList.get(11).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 47)
        {
        	this.layout.columnList.get(11).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 48)
        {
        	this.layout.columnList.get(11).addAll(this.dealPile.takeCard());
        }
        
        
        else if (hintIndex == 49)
        {
        	this.layout.columnList.get(12).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 50)
        {
        	this.layout.columnList.get(12).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 51)
        {
        	this.layout.columnList.get(12).addAll(this.dealPile.takeCard());
        }
        else if (hintIndex == 52)
        {
        	this.layout.columnList.get(12).addAll(this.dealPile.takeCard());
        
        	// After the 52nd card the deal is over, and layoutTable switches to play handling from
        	// its next call.
        	restored = true;
        }
        // A put sound plays for each dealt card.
        playPutSound();
    }


    /**
     * Hint search. After initPasses it resumes at passIndex + 1 and stores each index it tries in
     * passIndex, so the next call continues after the last hint. It returns on the first move
     * found, which is shown through alignCardTo, or when the index reaches passLimit. Each index
     * maps to one source and target pair through the ranges below.
     */
    @Override
    public void onMoveMade()
    {
        if (isAnimating())
        {
            return;
        }
        
        initPasses();
        Card selected;
        boolean success;
        CardPile taken;
        int index = this.passIndex;
      
        // For the hint, go through all combos for all piles
        while (true)
        {
            int i = index + 1;
            if (i >= passLimit)
            {
                return;
            }
            this.passIndex = i;
            // TABLEAU PILES TO FOUNDATION PILES
            if (i > -1 && i < 13 && layout.columnList.get(i).size() > 0)
            {
                // Indices 0-12 test the top card of tableau pile i against the foundations.
                selected = layout.columnList.get(i).getTop();
                taken = findFoundationPile(selected);
                if (taken != null)
                {
                    alignCardTo(selected, taken.getTop());
                    return;
                }
            }
            // FREECELL PILES TO FOUNDATION PILES
            if (i > 12 && i < 15)
            {
            	// If the pile is big enough...
            	int cellPileIndex = i - 13;
            	// Indices 13 and 14 map to free cells 0 and 1; size > 1 means the cell holds a
            	// card.
            	if ( layout.rowSlots.get(cellPileIndex).size() >1)
            	{
            		selected = layout.rowSlots.get(cellPileIndex).getTop();
                    taken = findFoundationPile(selected);
                    if (taken != null)
                    {
                        alignCardTo(selected, taken.getTop());
                        return;
                    }
            	}
            }
            // TABLEAU PILES TO TABLEAU PILES
            if (i > 14 && i < 184)
            {
            	// Indices 15-183 cover all 169 ordered pairs, with source (i - 15) / 13 and target
            	// (i - 15) % 13; i = 42 gives 27, so pile 2 onto pile 1. A pile paired with itself
            	// fails canStack, because a card can't go onto itself.
            	int tableauPileStart = (i - 15) / 13;
            	int tableauPileEnd = (i - 15) % 13;
                // If the piles are big enough...
                if ( layout.columnList.get(tableauPileStart).size() >0 && layout.columnList.get(tableauPileEnd).size() > 0)
                {
                	int prevIndex;
                	CardPile cardPile = layout.columnList.get(tableauPileStart);
                	Card card = cardPile.getTop();
                	Card final_card = layout.columnList.get(tableauPileEnd).getTop();
                	Card prev;
                	// prev is the card under the top card. When prev is one rank higher, the top
                	// already sits in a run, and this pass leaves such moves out.
                	if ( cardPile.size() > 1)
            		{
                		prevIndex = cardPile.size() - 2;
                		prev = cardPile.cardAt(prevIndex);
            		}
                	else
                	{
                		prev = null;
                	}
                    
                    // Skip moves that would break up a sequence
                    success = (canStack(card, final_card) && (prev == null || prev.getRankValue() != card.getRankValue() + 1));
                            
                    if (success)
                    {
                        alignCardTo(card, final_card);
                        return;
                    }
                }
            }
            
            // TABLEAU PILES TO TABLEAU PILES SEQUENCE
            if (i > 183 && i < 353)
            {
            	// Indices 184-352 repeat the same 169 pairs with i - 184 and take only tops that
            	// sit on a card one rank higher, so moves that break a run come at higher indices
            	// than plain ones.
            	int tableauPileStart = (i - 184) / 13;
            	int tableauPileEnd = (i - 184) % 13;
                // If the piles are big enough...
                if ( layout.columnList.get(tableauPileStart).size() >0 && layout.columnList.get(tableauPileEnd).size() > 0)
                {
                	int prevIndex;
                	CardPile cardPile = layout.columnList.get(tableauPileStart);
                	Card card = cardPile.getTop();
                	Card final_card = layout.columnList.get(tableauPileEnd).getTop();
                	Card prev;
                	if ( cardPile.size() > 1)
            		{
                		prevIndex = cardPile.size() - 2;
                		prev = cardPile.cardAt(prevIndex);
            		}
                	else
                	{
                		prev = null;
                	}
                    
                    // Only moves that take a card off a sequence
                    success = (canStack(card, final_card) && prev != null && prev.getRankValue() == card.getRankValue() + 1 );
                            
                    if (success)
                    {
                        alignCardTo(card, final_card);
                        return;
                    }
                }
            }
            
            // TABLEAU PILES TO FREECELL PILES
            if (i > 222 && i < 236)
            {
            	// Indices 223-235 also lie inside the previous range, so for each such i this
            	// block runs after it. If findSingleTopCard returns a card from rowSlots, the top
            	// of tableau pile i - 223 is hinted onto it without a canStack check.
            	Card top = SolitaireHelper.findSingleTopCard(layout.rowSlots);
            	if( top != null)
            	{
            		int tableauPile = i - 223;
            		if( layout.columnList.get(tableauPile).size() > 0)
            		{
            			selected = layout.columnList.get(tableauPile).getTop();
            			alignCardTo(selected, top);
            			return;
            		}
            		
            	}
            }
            
            // FREECELL PILES TO TABLEAU PILES
            if (i > 235 && i < 262)
            {
            	// Indices 236-261 pair free cell (i - 236) / 13 with tableau pile (i - 236) % 13,
            	// 26 combinations; i = 250 gives 14, so cell 1 onto pile 1. A cell size of 2 means
            	// the cell holds a card.
            	int cellPile = (i - 236) / 13;
            	int tableauPile = (i - 236) % 13;
                // If the piles are big enough...
                if (layout.rowSlots.get(cellPile).size() ==2 && layout.columnList.get(tableauPile).size() > 0)
                {
                	CardPile cardPile = layout.rowSlots.get(cellPile);
                    selected = cardPile.getTop();
                    Card target = layout.columnList.get(tableauPile).getTop();
                        
                    success = canStack(selected, target);
                    if (success)
                    {
                        alignCardTo(selected, target);
                        return;
                    }
                }
            }
            // adjustPassIndex sets where the next turn of the loop starts; the loop ends only by
            // returning.
            index = adjustPassIndex(i);
        }
    }
    @Override
    protected void setupPiles()
    {
    	 int cardCount = 52;
         dealCards(cardCount);
         
    }
    
    @Override
    public int getPassCount()
    {
        return 392;
    }
    /**
     * Reports a loss only when no move is left. An empty free cell returns false at once, since
     * any tableau card could move into it, and so does any tableau top that fits a foundation or
     * another tableau top.
     */
    @Override
    public boolean isLost()
    {
    	CardPile tempCardPile;
        Card card;
        CardPile maybe;
        
        //If the first free cell holds only one card...
        if( layout.rowSlots.get(0).size() == 1)
        {
            return false;
        }
        
        //If the second free cell holds only one card...
        if( layout.rowSlots.get(1).size() == 1)
        {
            return false;
        }
        
        // Each non-empty tableau top is tried against the foundations first, then against every
        // other non-empty tableau top.
        for(int i=0; i< layout.columnList.size(); i++ )
        {
        	//If the cardPile is not empty...
        	if(layout.columnList.get(i).size() > 0)
        	{
            	card = layout.columnList.get(i).getTop();
            	
            	//If the card can go to a foundation pile...
        		maybe = findFoundationPile(card);
    			if (maybe != null)
    			{
    				return false;
    			}
    			
    			//For each other tableau pile...
            	for( int j=0; j < layout.columnList.size(); j++)
            	{
            		if(i != j)
            		{
            			//If the cardPile is big enough
            			if(layout.columnList.get(j).size() > 0)
            			{
            				tempCardPile = layout.columnList.get(j);
            				
            				//If you can stack this card on top of the next card...
            				if( canStack( card, tempCardPile.getTop()))
            				{
            					return false;
            				}
            			}
            		}
            	}
        	}
        }
        
        //For each free cell...
        for(int i=0; i< layout.rowSlots.size(); i++ )
        {
        	//If cardPile is not empty...
        	tempCardPile = layout.rowSlots.get(i);
        	// By this point neither cell has size 1, so a non-empty cell holds a card above its
        	// slot, and that card is tried against the foundations and then every tableau top.
        	if(tempCardPile.size() > 0)
        	{
        		card = tempCardPile.getTop();

            	//If the card can go to a foundation pile...
        		maybe = findFoundationPile(card);
    			if (maybe != null)
    			{
    				return false;
    			}
    			else
    			{
    				//For each tableau pile...
                	for( int j=0; j < layout.columnList.size(); j++)
                	{
                		//If the cardPile is not empty...
                		if( layout.columnList.get(j).size() > 0)
                		{
                			tempCardPile = layout.columnList.get(j);
                			
                			//If you can stack this card on top of the next card...
    	            		if( canStack( card, tempCardPile.getTop()))
    	            		{
    	            			return false;
    	            		}
                		}
                	}
    			}
        	}
        }
        
        //No move is left
        return true;
    }
    @Override
    public boolean canRestart()
    {
        // A restart is offered once countCards over the foundations exceeds 30.
        return SolitaireHelper.countCards( layout.rowList) > 30;
    }
    @Override
    public boolean isWon()
    {
        // Won when no animation runs and every foundation has 14 entries: its slot plus the 13
        // ranks of one suit.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }
    @Override
    public void layoutTable()
    {
        // While the deal is unfinished, each layout pass deals one more card. Afterwards the steps
        // run in this order, with the automatic foundation move before checkGameEnd.
        if( !restored)
        {
            dealNextCard();
        }
        else
        {
            onBoardChanged();
            updateSideBar();
            pauseAudio();
            moveToFoundation();
            checkGameEnd();
        }
    }
    @Override
    public void onCardReleased(Card card)
    {
    	if (isAnimating())
        {
            return;
        }
        
        // Two-step move: the first release selects a top card. The second release moves the
        // selected card onto the released one when canStack allows, and otherwise makes the
        // released card the new selection.
        if (selected == null)
        {
            selectCard(card);
        }
        else
        {
            if (canStack(selected, card))
            {
                moveCards(selected, card);
            }
            else
            {
                selectCard(card);
            }
        }
    }



    @Override
    public void onCardPressed(Card card)
    {
        if (isAnimating())
        { // No input while cards move
        }
        else
        {
        	if( SolitaireHelper.isDoubleClickOff())
        	{
        		return;
        	}
        	CardPile cardPile = findOwnerPile(card);
            if (cardPile == null)
            { // The card is in no pile
            }
            else if (cardPile.getTop() != null && !card.equals(cardPile.getTop()))
            { // Only the top card can be pressed
            }
            else
            {
            	// The first foundation that accepts the pressed card takes it at once; otherwise
            	// the card is selected. playMoveSound runs in both cases.
            	CardPile temp = findFoundationPile(card);
            	if(temp != null)
            	{
            		moveCards(card, temp.getTop());
            	}
            	else
            	{
            		selectCard(card);
            	}
                playMoveSound();
            }
        }
    }



    @Override
    public void refreshView()
    {
        // Undims and forgets the selected card; selectCard and every move call this, so no stale
        // selection survives a board change.
        if (selected != null)
        {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }
    @Override
    protected void createPiles()
    {
    	// Rebuilds the layout with 13 empty tableau piles, then 4 foundations and 2 free cells
    	// that each get an empty slot, which is why the empty and full sizes used elsewhere are
    	// one higher than the card count.
    	layout = new LevelData();

        for (int i = 0; i < 13; i++)
        {
        	layout.columnList.add(new CardPile());
        }
        
        for (int i = 0; i < 4; i++)
        {
            layout.rowList.add(new CardPile());
            addEmptySlot( layout.rowList.get( i));
        }
        
        for (int i = 0; i < 2; i++)
        {
        	layout.rowSlots.add(new CardPile());
        	addEmptySlot( layout.rowSlots.get( i));
        }
    }
}
