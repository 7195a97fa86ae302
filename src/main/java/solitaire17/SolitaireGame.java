/*
 * Implements a seven-column card game in which same-suit descending runs move together and
 * complete King-to-Ace runs of one suit are collected into tileList. layoutTable is called
 * repeatedly: it first deals the opening layout one step per call, then on each later call flips,
 * collects and checks for the end of the game. Taps arrive through onCardReleased, which uses the
 * hand pile as the current selection, and onMoveMade runs a hint search over numbered passes sized
 * from countSplitPlaces. Each column and tileList begin with an empty slot card, so a size of 1
 * means no real cards.
 */
package solitaire17;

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
	 * Selected cards, filled by pickUpCard or pickUpRun and emptied by refreshView; moveRunTo
	 * moves them together as one run.
	 */
	private final CardPile hand;
	
	public SolitaireGame(ActionCounter level, CardSpacing spacing, GameCallback callback) 
	{
		super(level, spacing, callback);
		hand = new CardPile();
	}

	private boolean isInMovableRun(Card card)
	{
		CardPile srcPile = findOwnerPile(card);
		if (srcPile == null)
			return false;
		
		return !card.isEmpty() && getMovableRun(srcPile).containsCard(card);
	}
	
	/**
	 * An empty slot accepts any real card; otherwise the card must be exactly one rank below the
	 * target, e.g. a 7 on an 8. Suit is not checked here, so callers add suit tests where they
	 * need them.
	 */
	private boolean canStack(Card card, Card target)
	{
		if (card == null || target == null)
			return false;
		
		if (card.isEmpty())
			return false;
		
		return target.isEmpty() || card.getRankValue() == target.getRankValue() - 1;
	}
	
	/**
	 * Each column's movable run can be split in one fewer places than its length, so runs of 3 and
	 * 2 give 2 + 1 = 3; this count sizes the hint passes in onMoveMade.
	 */
	private int countSplitPlaces()
	{
		int count = 0;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile pile = getMovableRun(layout.columnList.get(i));
			
			if (pile.size() > 0)
				count += pile.size() - 1;
		}
		
		return count;
	}

	/**
	 * Walks the same split places as countSplitPlaces, in column order. For example, runs of 3 and
	 * 2 cards give indexes 0-1 and 2. An index past the end returns an empty pile.
	 */
	private CardPile takeCardFromPile(int handIndex)
	{
		CardPile cards = new CardPile();
		int handCount = 0;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile pile = getMovableRun(layout.columnList.get(i));
			
			if (pile.size() > 0)
				for (int s = 1; s < pile.size(); s++)
				{
					if (handCount == handIndex)
					{
						cards.addAll(pile.copyFrom(s));
						return cards;
					}
					
					handCount++;
				}
		}
		
		return cards;
	}

	/**
	 * Walks down from the top card and stops at the first card that is face down, of another suit
	 * or not one rank higher. insertAt(0) keeps column order, so cardAt(0) is the run's
	 * lowest-placed card. The top card is taken without checks, and a pile holding only its slot
	 * gives an empty run. Example: a 10, 9, 8 of one suit on a card of another suit give the run
	 * 10, 9, 8.
	 */
	private CardPile getMovableRun(CardPile pile)
	{
		CardPile cards = new CardPile();
		
		if (pile.size() == 1)
			return cards;
		
		for (int i = pile.size() - 1; i > -1; i--)
		{
			if (i == pile.size() - 1)
				cards.addCard(pile.getTop());
			else
			{
				Card lower = pile.cardAt(i + 1);
				Card upper = pile.cardAt(i);
				
				if (upper != null && !upper.isFaceDown() && CardHelper.hasSameSuit(upper, lower) && upper.getRankValue() == lower.getRankValue() + 1)
					cards.insertAt(0, upper);
				else
					return cards;
			}
		}
		
		return cards;
	}
	
	/**
	 * True only for exactly 13 face-up cards of one suit ordered King at index 0 down to Ace at
	 * index 12.
	 */
	private boolean isFullSuitRun(CardPile pile)
	{
		if (pile.size() != 13)
			return false;
		
		// Make sure all cards are from the same suit
		for (int i = 0; i < pile.size(); i++)
		{
			if (!CardHelper.hasSameSuit(pile.cardAt(0), pile.cardAt(i)))
				return false;
			
			if (pile.cardAt(i).isFaceDown())
				return false;
		}
		
		return CardHelper.hasRank(pile.cardAt(0), Rank.RANK_K)
			&& CardHelper.hasRank(pile.cardAt(1), Rank.RANK_Q)
			&& CardHelper.hasRank(pile.cardAt(2), Rank.RANK_J)
			&& CardHelper.hasRank(pile.cardAt(3), Rank.RANK_10)
			&& CardHelper.hasRank(pile.cardAt(4), Rank.RANK_9)
			&& CardHelper.hasRank(pile.cardAt(5), Rank.RANK_8)
			&& CardHelper.hasRank(pile.cardAt(6), Rank.RANK_7)
			&& CardHelper.hasRank(pile.cardAt(7), Rank.RANK_6)
			&& CardHelper.hasRank(pile.cardAt(8), Rank.RANK_5)
			&& CardHelper.hasRank(pile.cardAt(9), Rank.RANK_4)
			&& CardHelper.hasRank(pile.cardAt(10), Rank.RANK_3)
			&& CardHelper.hasRank(pile.cardAt(11), Rank.RANK_2)
			&& CardHelper.hasRank(pile.cardAt(12), Rank.RANK_A);
	}
	
	private void dealStock()
	{
		// Ends the turn and drops any selection, then gives each column one face-up card from the
		// end of gridCells in column order; with 3 cards left only columns 0 to 2 receive one.
		// Sounds and the side bar update only when gridCells had cards.
		completeTurn();
		refreshView();
		
		if (layout.gridCells.size() > 0)
		{
			for (int i = 0; i < layout.columnList.size(); i++)
			{
				if (layout.gridCells.size() > 0)
					layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
			}
			
			GameHub.playSlideSound();
			updateSideBar();
			playMoveSound();
		}
	}

	private void moveRunTo(CardPile srcPile, CardPile destPile)
	{
		if (srcPile == null || destPile == null)
			return;
		
		// The owner is found from the run's first card, and completeTurn is called before the run
		// is removed from it and added to destPile.
		CardPile owner = findOwnerPile(srcPile.cardAt(0));
		
		if (owner == null)
			return;
		
		completeTurn();
		owner.removeAll(srcPile);
		destPile.addAll(srcPile);
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}
	
	private void flipTopCard()
	{
		// Flips at most one face-down top card per call, in column order, so later layoutTable
		// calls turn the rest; columns holding only their slot are skipped.
		if (isAnimating())
			return;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile pile = layout.columnList.get(i);
			
			if (pile.size() > 1)
			{
				Card card = pile.getTop();
				
				if (card != null && card.isFaceDown())
				{
					CardHelper.flipCard(card);
					break;
				}
			}
		}
		
		playMoveSound();
	}
	
	private void collectCompletedRun()
	{
		if (isAnimating())
			return;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile pile = layout.columnList.get(i);
			
			// A column needs its slot plus 13 cards to hold a full run. Every suffix from index 1
			// is tested, but only the last 13 cards can pass the size check, and at most one run
			// moves to tileList per call.
			if (pile.size() >= 14)
				for (int s = 1; s < pile.size(); s++)
				{
					CardPile cards = new CardPile(pile.copyFrom(s));
				
					if (isFullSuitRun(cards))
					{
						layout.tileList.addAll(cards);
						pile.removeAll(cards);
						GameHub.playSlideSound();
						playMoveSound();
						return;
					}
				}
		}
		
		playMoveSound();
	}
	
	private void pickUpRun(Card card)
	{
		// Used when the hand already came from this pile: the old selection is dropped and the
		// cards from the tapped one to the top are selected and dimmed. Taps below the movable run
		// are ignored.
		CardPile pile = findOwnerPile(card);
		
		if (pile == null)
			return;
		
		if (!getMovableRun(pile).containsCard(card))
			return;
		
		refreshView();
		
		for (int i = pile.indexOfCard(card); i < pile.size(); i++)
		{
			Card c = pile.cardAt(i);
			
			if (!c.isEmpty())
			{
				CardHelper.dimCard(c);
				hand.addCard(c);
			}
		}
	}
	
	private void pickUpCard(Card card)
	{
		// Selects the whole movable run of the tapped card's pile, whichever card in it was
		// tapped; tileList cards are never selected.
		refreshView();
		
		CardPile srcPile = findOwnerPile(card);
		
		if (srcPile == null)
			return;
		
		if (srcPile.equals(layout.tileList))
			return;
		
		CardPile run = getMovableRun(srcPile);
		run.updateAll();
		
		hand.addAll(run);
	}

	private void dealInitialCards()
	{
		// One deal step per call, skipped while animating so no step is lost. Step 1 puts 24 cards
		// face down into gridCells; steps 2 to 29 give column n n face-down cards and then one
		// card added without turning it down, so column 0 gets one card and column 6 gets seven,
		// 28 in all. Step 29 sets restored, which switches layoutTable to play.
		if (isAnimating())
			return;
		
		hintIndex++;
		
		if (hintIndex == 1) 
			layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
		else if (hintIndex == 2) 
			layout.columnList.get(0).addAll(board2.takeCard());
		else if (hintIndex == 3) 
			layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 4) 
			layout.columnList.get(1).addAll(board2.takeCard());
		else if (hintIndex == 5) 
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 6) 
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 7) 
			layout.columnList.get(2).addAll(board2.takeCard());
		else if (hintIndex == 8) 
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 9) 
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 10) 
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 11) 
			layout.columnList.get(3).addAll(board2.takeCard());
		else if (hintIndex == 12) 
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 13) 
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 14) 
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 15) 
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 16) 
			layout.columnList.get(4).addAll(board2.takeCard());
		else if (hintIndex == 17) 
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 18) 
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 19) 
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 20) 
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 21) 
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 22) 
			layout.columnList.get(5).addAll(board2.takeCard());
		else if (hintIndex == 23) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 24) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 25) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 26) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 27) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 28) 
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (hintIndex == 29) 
		{
			layout.columnList.get(6).addAll(board2.takeCard());
			restored = true;
		}
		
		playPutSound();
	}
	
	@Override
	public void onMoveMade()
	{
		if (isAnimating())
			return;
		
		// Passes 0-6 try moving each column's run onto a same-suit top card one rank higher, 7-13
		// onto another suit, 14-20 fan a run onto findSingleTopCard's result, and the rest try
		// each split place on each column's top.
		int hiddenCount = countSplitPlaces();
		initPassesWith(hiddenCount);
		
		// Each pass resumes one after the index returned by adjustPassIndex
		for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1)
		{
			// Stored before the tests so the next hint resumes after this pass.
			passIndex = i;
			
			if (i > -1 && i < 7)
			{
				CardPile scrPile = getMovableRun(layout.columnList.get(i));
				
				if (scrPile.size() > 0)
				{
					Card target = null;
					
					for (int s = 0; s < layout.columnList.size(); s++)
					{
						// Columns holding only their slot are skipped, so every target here is a
						// real card.
						if (layout.columnList.get(s).size() > 1)
						{
							Card card = layout.columnList.get(s).getTop();
							
							if (card != null && canStack(scrPile.cardAt(0), card) && CardHelper.hasSameSuit(scrPile.cardAt(0), card))
							{
								target = card;
								break;
							}
						}
					}
					
					if (target != null)
					{
						stackOnPile(scrPile, target);
						passEnded = true;
						break;
					}
				}
			}
			
			if (i > 6 && i < 14)
			{
				CardPile scrPile = getMovableRun(layout.columnList.get(i - 7));
				
				if (scrPile.size() > 0)
				{
					Card target = null;
					
					for (int s = 0; s < layout.columnList.size(); s++)
					{
						if (layout.columnList.get(s).size() > 1)
						{
							Card card = layout.columnList.get(s).getTop();
							
							if (card != null && canStack(scrPile.cardAt(0), card) && !CardHelper.hasSameSuit(scrPile.cardAt(0), card))
							{
								target = card;
								break;
							}
						}
					}
					
					if (target != null)
					{
						stackOnPile(scrPile, target);
						passEnded = true;
						break;
					}
				}
			}
			
			if (i > 13 && i < 21)
			{
				CardPile scrPile = getMovableRun(layout.columnList.get(i - 14));
				
				if (scrPile.size() > 0)
				{
					// cardAt(1) is the first card above the slot, so a run that already fills the
					// whole column is not moved.
					if (!scrPile.cardAt(0).equals(layout.columnList.get(i - 14).cardAt(1)))
					{
						Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
						
						if (card != null)
						{
							fanOnPile(scrPile, card);
							passEnded = true;
							break;
						}
					}
				}
			}
			
			if (i > 20 && i < 21 + hiddenCount * 7)
			{
				// With hiddenCount 3, pass 26 gives moveIndex 2 and pileIndex 1. When hiddenCount
				// is 0 this range is empty, so the modulo never divides by zero.
				int moveIndex = (i - 21) % hiddenCount;
				int pileIndex = (i - 21) / hiddenCount;
				
				if (layout.columnList.get(pileIndex).size() > 1)
				{
					CardPile scrPile = takeCardFromPile(moveIndex);
					
					if (scrPile.size() > 0)
					{
						Card card = layout.columnList.get(pileIndex).getTop();
						
						if (canStack(scrPile.cardAt(0), card))
						{
							stackOnPile(scrPile, card);
							passEnded = true;
							break;
						}
					}
				}
			}
		}
		
		// If no pass found a move, the top of gridCells is pulsed to point to a deal.
		if (!passEnded)
			CardHelper.pulseCard(layout.gridCells.getTop());
	}
	
	@Override
	protected void setupPiles()
	{
		addRankSuit(Suit.SUIT_1);
		addRankSuit(Suit.SUIT_1);
		addRankSuit(Suit.SUIT_1);
		addRankSuit(Suit.SUIT_1);
	}
	
	@Override
	protected void createPiles()
	{
		layout = new LevelData();
		
		for (int i = 0; i < 7; i++)
		{
			layout.columnList.add(new CardPile());
			// The slot card gives each column an open target in canStack once its real cards are
			// gone.
			addEmptySlot(layout.columnList.get(i));
		}
			
		addEmptySlot(layout.tileList);
	}

	@Override
	public int getPassCountFor(int hiddenCards)
	{
		// Matches the pass ranges in onMoveMade: 21 fixed passes plus one per split place for each
		// of the seven columns, so 3 split places give 42.
		return hiddenCards * 7 + 21;
	}
	
	@Override
	public boolean isLost()
	{
		// The game is never lost while cards remain to deal.
		if (layout.gridCells.size() > 0)
			return false;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile srcPile = layout.columnList.get(i);
			
			for (int s = 0; s < srcPile.size(); s++)
			{
				Card card = srcPile.cardAt(s);
				
				if (isInMovableRun(card))
				{
					for (int d = 0; d < layout.columnList.size(); d++)
					{
						if (d == i)
							continue;
						
						Card target = layout.columnList.get(d).getTop();
						
						// Moving into an empty column counts only when the card is the run's base
						// and sits above index 1, so shifting a whole column into another empty
						// one is not a move.
						if (target != null && target.isEmpty())
						{
							CardPile movableRun = getMovableRun(srcPile);
							
							if (s <= 1 || movableRun.size() <= 0 || !card.equals(movableRun.cardAt(0)))
								continue;
							
							return false;
						}
						
						if (canStack(card, target))
							return false;
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean canRestart()
	{
		// tileList receives only 13-card runs on top of its slot, so 53 matches one slot card plus
		// four runs.
		return layout.tileList.size() == 53;
	}
	
	@Override
	public boolean isWon()
	{
		return !isAnimating() && layout.tileList.size() == 53;
	}
	
	@Override
	public void layoutTable()
	{
		// Before restored each call deals one step; afterwards each call does the upkeep below,
		// with collection before checkGameEnd so a run collected in this call already counts
		// toward isWon.
		if (!restored)
			dealInitialCards();
		else
		{
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			flipTopCard();
			collectCompletedRun();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card)
	{
		if (isAnimating())
			return;
		
		CardPile pile = findOwnerPile(card);
		
		if (pile == null)
			return;
		
		// Tapping gridCells deals; with no selection the tapped pile's run is selected; a tap in
		// the selected pile reselects from the tapped card; a tap on another pile whose top
		// accepts the hand's first card moves the hand there; anything else selects from the new
		// pile.
		if (layout.gridCells.equals(pile))
			dealStock();
		else if (hand.size() == 0)
			pickUpCard(card);
		else if (pile.equals(findOwnerPile(hand.cardAt(0))))
			pickUpRun(card);
		else if (!pile.equals(layout.tileList) && canStack(hand.cardAt(0), pile.getTop()))
			moveRunTo(hand, pile);
		else
			pickUpCard(card);
	}
	
	@Override
	public void onCardPressed(Card card)
	{}
	
	@Override
	public void refreshView()
	{
		// An empty hand is left as it is; otherwise every selected card is refreshed before the
		// selection is cleared.
		if (hand.size() > 0)
		{
			hand.refreshAll();
			hand.clear();
		}
	}

}
