package app.solitaire31;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.GameHub;

import ui.GameCallback;
import ui.GameListener2;

import java.util.ArrayList;

/**
 * Six dealt columns (columnList), eight foundations (rowList: the first four build up from Ace,
 * the last four down from King, by suit), eight reserve cells (rowSlots) and a stock (gridCells),
 * dealt from two 52-card decks. Foundations, reserves and the stock each hold a slot card at index
 * 0, so their size is one more than their real cards. Columns hold no slot card.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2
{
private Card selectedCard = null;
	
	public SolitaireGame(ActionCounter c, CardSpacing s, GameCallback l)
	{
		super(c, s, l);
	}
	
	/**
	 * Auto-plays at most one card per call onto a foundation, checking column tops before reserve
	 * tops. A card is held back while its identical twin is also exposed. It is also held back
	 * unless it is an Ace or King, or its twin already lies in a foundation.
	 */
	private void moveBestCard()
	{
		if(isAnimating()) return;
		if(SolitaireHelper.isAutoProcessOff()) return;				// don't process
		
		Card from = null;														// declare source
		Card to = null;															// declare destination
		
		for(int r = 0; r < layout.columnList.size(); r++)				// for all row stacks
		{
			if(layout.columnList.get(r).size() > 0)							// if stack has cards
			{	
				from = layout.columnList.get(r).getTop();					// get top card as source
				CardPile p = findStackTarget(from);							// get pile that can accept source
				if(p != null && isSafeToRemove(from))							// if source can move
				if(isPlayableSomewhere(from))									// if source can be played
				{
					to = p.getTop();											// use pile top as destination
					break;														// break out of loop
				}
			}
		}
		
		// A reserve with only its slot card yields an empty card here, which canStack rejects.
		if(to == null)															// if destination not found
		for(int r = 0; r < layout.rowSlots.size(); r++)					// for all reserve cells
		{
			from = layout.rowSlots.get(r).getTop();						// get top card as source
			CardPile p = findStackTarget(from);								// get pile that can accept source
			if(p != null && isSafeToRemove(from))								// if source can move
			if(isPlayableSomewhere(from))									// if source can be played
			{
				to = p.getTop();											// use pile top as destination
				break;														// break out of loop
			}
		}
		
		// from keeps the last scanned card even when nothing qualified, so the test on to is what
		// decides.
		if(from == null || to == null) return;								// don't move cards if blank
		
		refreshView();															// deselect card
		finishMove();
		CardPile f = findOwnerPile(from);									// find pile that owns card
		CardPile t = findOwnerPile(to);										// find pile that owns destination
		
		if(f != null && t != null)												// if both are on the board
		{
			f.removeCard(from);													// remove card form source
			t.addCard(from);													// place card onto destination
			GameHub.playSlideSound();											// make sound
			playMoveSound();													// make sound
		}
	}
	
	/**
	 * Gives each empty column up to three face-up stock cards. The size > 1 test stops at the
	 * stock's slot card, so it is never dealt. Columns fill in index order, so a short stock
	 * reaches the lowest empty columns first.
	 */
	private void refillEmptyPiles()
	{
		if(isAnimating()) return;											// don't process
		
		boolean played = false;
		for(int r = 0; r < layout.columnList.size(); r++)					// for each pile
		{
			CardPile p = layout.columnList.get(r);							// get stack pile
			if(p.size() > 0) continue;										// don't fill others
			
			for(int i = 0; i < 3; i++)
			{
				if(layout.gridCells.size() > 1)
				{
					p.addFaceUp(layout.gridCells.removeLast());
					played = true;
				}
			}
		}
		
		if(played) GameHub.playSlideSound();
		playMoveSound();
	}
	
	/**
	 * False when another exposed top card, in a column or a reserve, has the same rank and suit as
	 * c. c itself is skipped by the equals test.
	 */
	private boolean isSafeToRemove(Card c)
	{
		boolean b = true;
		for(int i = 0; i < layout.columnList.size(); i++)
		{
			if(layout.columnList.get(i).size() > 0)
			{
				Card d = layout.columnList.get(i).getTop();
				if(d == null || d.equals(c)) continue;
				if(CardHelper.hasSameRank(d,c) && CardHelper.hasSameSuit(d,c)) b = false;
			}
		}
		
		for(int i = 0; i < layout.rowSlots.size(); i++)
		{
			Card d = layout.rowSlots.get(i).getTop();
			if(d == null || d.equals(c)) continue;
			if(CardHelper.hasSameRank(d,c) && CardHelper.hasSameSuit(d,c)) b = false;
		}
		
		return b;
	}
	
	/**
	 * card is the mover and stack is the target pile's top. An empty stack means the pile shows
	 * only its slot card.
	 */
	private boolean canStack(Card card, Card stack)
	{
		if(card == null || stack == null) return false;
		if(card.isEmpty()) return false;
		CardPile f = findOwnerPile(stack);
		CardPile t = findOwnerPile(card);
		if(f == null || t == null) return false;
		
		// if target is a pile location
		if(layout.rowList.contains(f))
		{
			// if source is not a card pile
			if(layout.columnList.contains(t) == false &&
				layout.rowSlots.contains(t) == false) return false;
			// A card may not start a foundation while its twin is the base of another one, so the
			// same rank and suit never bases two piles.
			if(isCardBlocked(card) && stack.isEmpty()) return false;
			int col = layout.rowList.indexOf(f);
			// foundation for low cards, Ace to King
			if(col < 4)
			{
				if(stack.isEmpty()) return CardHelper.hasRank(card, Rank.RANK_A);
				// Ascending, e.g. a 5 goes only onto the 4 of its suit. Descending piles mirror
				// this.
				if(card.getRankValue() - 1 != stack.getRankValue()) return false;
				return CardHelper.hasSameSuit(card, stack);
			}
			
			// foundation for high cards, King to Ace
			if(stack.isEmpty()) return CardHelper.hasRank(card, Rank.RANK_K);
			if(card.getRankValue() + 1 != stack.getRankValue()) return false;
			return CardHelper.hasSameSuit(card, stack);
		}
		
		// if target is a reserve location
		if(layout.rowSlots.contains(f))
		{
			// if source is not a card pile
			if(layout.columnList.contains(t) == false) return false;
			// only a reserve cell holding a single card accepts a card
			if(f.size() != 1) return false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Index 1 is the first real card above a foundation's slot card, i.e. its base. Returns true
	 * when that base is c's twin rather than c itself.
	 */
	private boolean isCardBlocked(Card c)
	{
		for(int i = 0; i < layout.rowList.size(); i++)
		{
			CardPile p = layout.rowList.get(i);
			if(p.size() > 1)
			{
				Card b = p.cardAt(1);
				if(c.equals(b) == false &&
					CardHelper.hasSameRank(b, c) &&
					CardHelper.hasSameSuit(b, c)
					) return true;
			}
		}
		return false;
	}
	
	/**
	 * Only foundations are searched. The first accepting pile in index order wins, so the
	 * ascending piles 0-3 are tried before the descending ones.
	 */
	private CardPile findStackTarget(Card c)
	{
		for(int i = 0; i < layout.rowList.size(); i++)
		{
			Card x = layout.rowList.get(i).getTop();
			if(canStack(c, x)) return layout.rowList.get(i);
		}
		return null;
	}
	
	/**
	 * Aces and Kings always count. Any other card counts only when a card of the same rank and
	 * suit already lies anywhere in a foundation.
	 */
	private boolean isPlayableSomewhere(Card c)
	{
		if(CardHelper.hasRank(c, Rank.RANK_K)) return true;
		if(CardHelper.hasRank(c, Rank.RANK_A)) return true;
		
		for(int i = 0; i < layout.rowList.size(); i++)
		{
			CardPile p = layout.rowList.get(i);
			for(int ii = 0; ii < p.size(); ii++)
			{
				Card x = p.cardAt(ii);
				if(CardHelper.hasSameRank(x, c) &&
					CardHelper.hasSameSuit(x, c)) return true;
			}
		}
		return false;
	}
	
	private void moveStack(Card card, Card stack)
	{
		if(card == null || stack == null) return;
		CardPile t = findOwnerPile(card);									// find owner card pile
		CardPile f = findOwnerPile(stack);									// find target pile
		if(t == null || f == null) return;					// if piles are not exist

		completeTurn();
		refreshView();
		t.removeCard(card);
		f.addCard(card);
		GameHub.playSlideSound();
		playMoveSound();
	}
	
	/**
	 * If the stock shows only its slot card, it recycles: every column goes back into it, last
	 * column and top card first, turned down, at the cost of one recycle. With no recycles left,
	 * nothing moves. Otherwise it deals.
	 */
	private void dealOrRecycleStock()
	{
		completeTurn();
		refreshView();
		Card c = layout.gridCells.getTop();
		if(c == null || c.isEmpty())
		{
			// completeTurn and refreshView have already run even when this returns.
			if(recycleCount == 0) return;
			
			for(int i = layout.columnList.size() - 1; i > -1; i--)			// for each row pile, last first
			{
				CardPile h = layout.columnList.get(i);
				for(int ii = h.size() - 1; ii > -1; ii--)					// move every card back to stock
				{
					Card x = h.getTop();
					layout.gridCells.addCard(x);
					h.removeCard(x);
				}
			}
			
			layout.gridCells.turnDownAll();									// turn all cards down
			GameHub.playSlideSound();										// make sound
			recycleCount--;													// reduce recycle count by 1
		}
		else
		{
			boolean played = false;
			// Deals round-robin, at most three cards per column. With 10 stock cards, columns 0-3
			// get two and columns 4-5 get one.
			for(int i = 0; i < layout.columnList.size() * 3; i++)
			{
				if(layout.gridCells.size() > 1)
				{
					ArrayList<CardPile> piles = layout.columnList;
					piles.get(i % piles.size()).addFaceUp(layout.gridCells.removeLast());
					played = true;
				}
			}
			if(played) GameHub.playSlideSound();							// make sound
		}
		
		updateSideBar();
		playMoveSound();													// make sound
	}
	
	/**
	 * Only a pile's top card can be selected. refreshView first undims any earlier selection, so
	 * at most one card is dimmed.
	 */
	private void selectCard(Card x)
	{
		refreshView();														// turn off actions
		if(x.isEmpty()) return;												// don't select blank card
		CardPile p = findOwnerPile(x);										// find owner pile
		if(p == null) return;												// don't select invalid card
		if(x.equals(p.getTop()) == false) return;							// select only top card
		selectedCard = x;
		CardHelper.dimCard(x);												// dim the card as selected
	}
	
	/**
	 * Controls the introduction to the game.
	 * It calls all the actions needed to set up the game
	 * for the player in a playable state.
	 */
	private void advanceTutorial()
	{
		if(isAnimating()) return;					// don't resume when animating
		// Each call runs one dealing step. Step 1 fills the stock, steps 2-9 give each reserve a
		// small deck, and steps 10-27 give each column three. Step 27 sets restored, so
		// layoutTable then switches to normal play.
		hintIndex++;
		
		if(hintIndex == 1) layout.gridCells.appendAllTurnedDown		// this will deal all cards
		(board2.takeCards(78));

		else if(hintIndex == 2) layout.rowSlots.get(0).addAll(board2.takeCard());
		else if(hintIndex == 3) layout.rowSlots.get(1).addAll(board2.takeCard());
		else if(hintIndex == 4) layout.rowSlots.get(2).addAll(board2.takeCard());
		else if(hintIndex == 5) layout.rowSlots.get(3).addAll(board2.takeCard());
		else if(hintIndex == 6) layout.rowSlots.get(4).addAll(board2.takeCard());
		else if(hintIndex == 7) layout.rowSlots.get(5).addAll(board2.takeCard());
		else if(hintIndex == 8) layout.rowSlots.get(6).addAll(board2.takeCard());
		else if(hintIndex == 9) layout.rowSlots.get(7).addAll(board2.takeCard());
		
		else if(hintIndex == 10) layout.columnList.get(0).addAll(board2.takeCard());
		else if(hintIndex == 11) layout.columnList.get(0).addAll(board2.takeCard());
		else if(hintIndex == 12) layout.columnList.get(0).addAll(board2.takeCard());
		else if(hintIndex == 13) layout.columnList.get(1).addAll(board2.takeCard());
		else if(hintIndex == 14) layout.columnList.get(1).addAll(board2.takeCard());
		else if(hintIndex == 15) layout.columnList.get(1).addAll(board2.takeCard());
		else if(hintIndex == 16) layout.columnList.get(2).addAll(board2.takeCard());
		else if(hintIndex == 17) layout.columnList.get(2).addAll(board2.takeCard());
		else if(hintIndex == 18) layout.columnList.get(2).addAll(board2.takeCard());
		else if(hintIndex == 19) layout.columnList.get(3).addAll(board2.takeCard());
		else if(hintIndex == 20) layout.columnList.get(3).addAll(board2.takeCard());
		else if(hintIndex == 21) layout.columnList.get(3).addAll(board2.takeCard());
		else if(hintIndex == 22) layout.columnList.get(4).addAll(board2.takeCard());
		else if(hintIndex == 23) layout.columnList.get(4).addAll(board2.takeCard());
		else if(hintIndex == 24) layout.columnList.get(4).addAll(board2.takeCard());
		else if(hintIndex == 25) layout.columnList.get(5).addAll(board2.takeCard());
		else if(hintIndex == 26) layout.columnList.get(5).addAll(board2.takeCard());
		else if(hintIndex == 27) {layout.columnList.get(5).addAll(board2.takeCard()); restored = true;}
		
		playPutSound();
	}
	
	@Override
	public void onMoveMade()
	{
		if(isAnimating()) return;
		showAllCards();
		
		// Resumes after the last hint's passIndex, so repeated calls cycle through hints. Indices
		// 0-47 pair column i % 6 with foundation i / 6. Indices 48-111 pair reserve (i-48) % 8
		// with foundation (i-48) / 8, e.g. i = 50 tests reserve 2 against foundation 0. Indices
		// 112-117 pair column i-112 with a reserve. These bounds match getPassCount and assume 6
		// columns and 8 reserves.
		for(int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1)
		{
			passIndex = i;
			// map the pass index to a source pile and a foundation
			if(i > -1 && i < 48)
			{
				int x = i % layout.columnList.size();
				int y = i / layout.columnList.size();
				CardPile c1 = layout.columnList.get(x);
				CardPile c2 = layout.rowList.get(y);
				if(c1.size() > 0)
				{
					Card card1 = c1.getTop();
					Card card2 = c2.getTop();
					if(canStack(card1,card2))
					{
						alignCardTo(card1,card2);
						passEnded = true;
						break;
					}
				}
			}
			
			if(i > 47 && i < 112)
			{
				int x = (i - 48) % layout.rowSlots.size();
				int y = (i - 48) / layout.rowSlots.size();
				CardPile c1 = layout.rowSlots.get(x);
				CardPile c2 = layout.rowList.get(y);
				// size > 1 skips reserves holding only their slot card.
				if(c1.size() > 1)
				{
					Card card1 = c1.getTop();
					Card card2 = c2.getTop();
					if(canStack(card1,card2))
					{
						alignCardTo(card1,card2);
						passEnded = true;
						break;
					}
				}
			}
			
			if(i > 111 && i < 118)
			{
				int y = i - 112;
				CardPile c1 = layout.columnList.get(y);
				if(c1.size() > 0)
				{
					Card card1 = c1.getTop();
					Card card2 = SolitaireHelper.findSingleTopCard(layout.rowSlots);
					if(card2 != null)
					{
						alignCardTo(card1,card2);
						passEnded = true;
						break;
					}
				}
			}
		}
		
		// Pulse the stock only when no hint was found and either a deal (real stock cards) or a
		// recycle (cards in columns and recycles left) is still possible.
		boolean b = layout.gridCells.size() > 1;									// check for stock pile
		if(layout.columnList.get(0).size() > 0 ||
		   layout.columnList.get(1).size() > 0 ||
		   layout.columnList.get(2).size() > 0 ||
		   layout.columnList.get(3).size() > 0 ||
		   layout.columnList.get(4).size() > 0 ||
		   layout.columnList.get(5).size() > 0) b = b || (recycleCount > 0);
		if(passEnded == false && b)
		CardHelper.pulseCard(layout.gridCells.getTop());
	}
	
	@Override
	protected void setupPiles()
	{
		// 104 cards exactly fill eight 13-card foundations. The stock may be recycled twice.
		dealCards(52);
		dealCards(52);
		recycleCount = 2;
	}
	
	@Override
	public int getPassCount()
	{
		// (6 x 8) + (8 x 8) + 6
		return 48 + 64 + 6;
	}
	
	@Override
	public boolean isLost()
	{
		// Not lost while the stock can deal, or while a recycle remains and the columns have cards
		// to gather. Otherwise it is lost only when no column or reserve top fits a foundation and
		// no column card can enter an empty reserve (size 1).
		if(layout.gridCells.size() > 1) return false;
		if(recycleCount > 0)
		{
			if(layout.columnList.get(0).size() > 0) return false;
			if(layout.columnList.get(1).size() > 0) return false;
			if(layout.columnList.get(2).size() > 0) return false;
			if(layout.columnList.get(3).size() > 0) return false;
			if(layout.columnList.get(4).size() > 0) return false;
			if(layout.columnList.get(5).size() > 0) return false;
		}
		
		for(int i = 0; i < layout.columnList.size(); i++)
		{
			if(layout.columnList.get(i).size() > 0)
			{
				if(findStackTarget(layout.columnList.get(i).getTop()) != null) return false;
				for(int ii = 0; ii < layout.rowSlots.size(); ii++)
				{
					if(layout.rowSlots.get(ii).size() == 1) return false;
				}
			}
		}
		for(int i = 0; i < layout.rowSlots.size(); i++)
		{
			if(layout.rowSlots.get(i).size() > 0)
			if(findStackTarget(layout.rowSlots.get(i).getTop()) != null) return false;
		}
		return true;
	}
	
	@Override
	public boolean canRestart()
	{
		return SolitaireHelper.countCards(layout.rowList) > 90;
	}
	
	@Override
	public boolean isWon()
	{
		if(isAnimating()) return false;
		// 14 is the slot card plus Ace through King, in each of the eight foundations.
		return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
	}
	
	@Override
	public void layoutTable()
	{
		// Until restored, each call performs one dealing step instead of play. checkGameEnd runs
		// after the automatic steps so it judges the board they leave.
		if(restored == false) advanceTutorial();	// continue dealing
		else
		{
			updateSideBar();						// update side bar
			pauseAudio();
			checkAutoRestart();
			refillEmptyPiles();
			moveBestCard();
			checkGameEnd();						// update winning or losing
		}
	}
	
	@Override
	public void onCardReleased(Card c)
	{
		if(isAnimating()) return;												// when animating, don't process
		CardPile p = findOwnerPile(c);											// get top pile to drop card
		if(p == null) return;													// don't process
		
		if(layout.gridCells.equals(p)) dealOrRecycleStock();					// deal or recycle stock
		if(layout.columnList.contains(p) || layout.rowSlots.contains(p))		// if pile is row stack
		{
			if(canStack(selectedCard, c)) moveStack(selectedCard, c);			// move stack on drop
			else
			{
				// if pile is not pile stack, select card 
				if(layout.rowSlots.contains(p) || c.equals(p.getTop()))
				selectCard(c);
			}
		}
		else if(layout.rowList.contains(p))										// if pile is stack pile
		{
			if(canStack(selectedCard, c)) moveStack(selectedCard, c);			// move stack on drop
		}
	}
	
	@Override
	public void onCardPressed(Card c)
	{
		if(isAnimating()) return;										// when animating, don't process
		if(SolitaireHelper.isDoubleClickOff()) return;				// click disabled
		CardPile a = findOwnerPile(c);								// get source card pile
		if(a == null) return;										// don't process
		// In a column only the top card responds to a press.
		if(layout.columnList.contains(a) && c.equals(a.getTop()) == false) return;	// disable fan drags
		
		if(layout.gridCells.equals(a)) dealOrRecycleStock();		// deal or recycle deck
		else
		{
			// Only foundations are searched, so a press never moves a card into a reserve.
			// Foundation cards are never selected.
			CardPile b = findStackTarget(c);						// find pile that can accept card
			if(b != null) moveStack(c, b.getTop());					// move stack onto target
			else
			{
				if(layout.rowList.contains(a) == false) selectCard(c);	// select cards not on a foundation
			}
		}
	}
	
	@Override
	public void refreshView()
	{
		if(selectedCard != null)
		{
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}
	
	@Override
	protected void createPiles()
	{
		layout = new LevelData();
		// The counts 6 and 8 are hard-wired into onMoveMade, getPassCount, isLost and the layout
		// code.
		for(int i = 0; i < 6; i++)
		layout.columnList.add(new CardPile());
		for(int i = 0; i < 8; i++)
		{
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
		for(int i = 0; i < 8; i++)
		{
			layout.rowSlots.add(new CardPile());
			addEmptySlot(layout.rowSlots.get(i));
		}
		addEmptySlot(layout.gridCells);
	}
}
