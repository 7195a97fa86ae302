/*
 * Plays pyramid solitaire on top of SolitaireBase. It uses 28 pyramid slots in layout.stateArray,
 * a stock in gridCells, a face-up hand in cellList and a pile of removed cards in tileList.
 * layoutTable first deals one card per call through dealInitialCard until restored is set, then on
 * each later call runs automatic steps such as flipping a stock card and discarding a king. Player
 * clicks arrive in onCardReleased, which holds one dimmed selectedCard until a second accessible
 * card completes a pair or replaces it. isAccessible is the shared rule for what can be played,
 * used by the selection logic, the win and loss checks and the hint scan in onMoveMade, while
 * isDealComplete vets a shuffled deck before play.
 */
package app.ui.hud;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class PyramidGame extends SolitaireBase implements GameListener2 
{
	/**
	 * First card of a pending pair, kept dimmed while held and cleared only by refreshView.
	 */
	private Card selectedCard = null;

	public PyramidGame(ActionCounter ab, CardSpacing sf, GameCallback gh) 
	{
		super(ab, sf, gh);
	}

	@Override
	protected void createPiles()
	{
		layout = new LevelData();
		// Rows of 1 to 7 cards are stored row by row, so row r starts at index r(r+1)/2; for
		// example, row 3 starts at slot 6 and the bottom row at slot 21.
		layout.stateArray = new Card[28];

		// Later checks treat this pile as having a card to deal only when size() > 1.
		addEmptySlot(layout.gridCells);// Deck
		addEmptySlot(layout.tileList);// Removed pairs

	}// createPiles

	@Override
	protected void setupPiles() 
	{
		// 52 cards are dealt by dealInitialCard, 24 to the stock and 28 to the pyramid.
		dealCards(52);
		// Number of times dealOrRedeal may turn the hand back into the stock.
		recycleCount = 2;
	}

	@Override
	public int getPassCount() 
	{
		// 812 = 28 * 28 slot pairs (784) plus 28 checks of the hand's top against each slot, the
		// two index ranges scanned in onMoveMade.
		return 812;
	}

	@Override
	public boolean isLost()
	{
		// Any possible move returns false early, so true is reached only with no stock card to
		// deal, no recycle usable on a nonempty hand and no accessible pair.
		if (layout.gridCells.size() > 1)
			return false;

		// A nonempty hand with a recycle left means the stock can still be rebuilt.
		if (layout.cellList.size() > 0 && recycleCount > 0)
			return false;

		if (layout.cellList.size() > 0)
		{
			Card card_hand = layout.cellList.getTop();
			if (card_hand != null)
				for (int p2 = 0; p2 < layout.stateArray.length; p2++)
				{
					if (layout.stateArray[p2] != null)
					{
						if (isAccessible(layout.stateArray[p2]))
						{
							if (makesThirteen(card_hand, layout.stateArray[p2]))
								return false;							
						}
					}
				}
		}// hand

		// Every ordered pair of distinct accessible slots is tried, so each unordered pair is
		// tested twice.
		for (int p1 = 0; p1 < layout.stateArray.length; p1++)
		{
			if (layout.stateArray[p1] != null)
			{
				Card after = layout.stateArray[p1];

				if (isAccessible(after))
				{
					Card before = layout.stateArray[p1];
					for (int p2 = 0; p2 < layout.stateArray.length; p2++)
					{
						if (p1 != p2)
							if (layout.stateArray[p2] != null)
								if (isAccessible(layout.stateArray[p2]))
								{
									if (makesThirteen(before, layout.stateArray[p2]))
										return false;
								}
					}// p2
				}// if card is accessible
			}
		}// p1

		return true;
	}

	@Override
	public boolean canRestart()
	{
		// Restart is offered once more than 30 cards sit in the removed pile.
		return layout.tileList.size() > 30;
	}

	@Override
	public boolean isWon()
	{
		// The result waits until cards stop moving.
		if (isAnimating())
			return false;

		for (int p1 = 0; p1 < layout.stateArray.length; p1++)
			if (layout.stateArray[p1] != null)
				return false;

		return true;
	}

	@Override
	public void layoutTable() 
	{
		// While restored is false, each call deals exactly one card; the final step in
		// dealInitialCard sets restored and switches this method to the play branch.
		if (restored == false)
		{
			dealInitialCard();
		}
		else
		{
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			// recycleStock runs before moveKingToEmpty, so a king just flipped onto the hand is
			// discarded in the same call.
			recycleStock();
			moveKingToEmpty();
			refreshView();
			checkGameEnd();
		}	
	}

	@Override
	public void onCardPressed(Card card) 
	{
	}

	@Override
	public void onCardReleased(Card card)
	{
		if (isAnimating())
			return;

		// Stock clicks never become selections.
		if (layout.gridCells.containsCard(card))
		{
			dealOrRedeal();
		}
		else if (!isAccessible(card))
		{

		}
		else if (selectedCard == null)
		{
			selectedCard = card;
			CardHelper.dimCard(card);
		}
		else
		{
			// Clicking the selected card again cannot match, since a doubled integer is even and
			// never 13, so it falls to the else branch and is simply reselected.
			if (makesThirteen(selectedCard, card))
			{
				removePair(selectedCard, card);
				// refreshView undims the first card of the removed pair and clears the selection.
				refreshView();
			}
			else
			{
				// The old selection is undimmed and cleared before the new card is dimmed.
				refreshView();
				selectedCard = card;
				CardHelper.dimCard(card);
			}
		}
	}

	@Override
	public void refreshView() 
	{
		// While animating, the selection is kept, so a pending pair survives.
		if (isAnimating())
			return;

		if (selectedCard != null)
		{
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}// refreshView

	private void moveKingToEmpty()
	{
		if (isAnimating())
			return;

		Card king = null;
		// The hand's top king takes precedence; otherwise the first accessible king in slot order
		// is used, and at most one king moves per call.
		if (layout.cellList.size() > 0)
		{
			if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K))
				king = layout.cellList.getTop();
		}

		if (king == null)
		{
			for (int p1 = 0; p1 < layout.stateArray.length; p1++)
			{
				if (layout.stateArray[p1] != null && CardHelper.hasRank(layout.stateArray[p1], Rank.RANK_K) && isAccessible(layout.stateArray[p1]))
				{
					king = layout.stateArray[p1];
					break;
				}
			}// p1
		}// if

		if (king != null)
		{
			// finishMove is called before any pile changes.
			finishMove();
			if (layout.cellList.containsCard(king))
				layout.cellList.removeCard(king);
			else
				removeFromSlots(king);
			
			layout.tileList.addCard(king);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	private void recycleStock()
	{
		if (isAnimating())
			return;

		// The auto-flip happens only when the hand is empty, so the hand is refilled whenever the
		// stock still has a card.
		if (layout.gridCells.size() > 1 && layout.cellList.size() == 0)
		{
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
	}// recycleStock

	/**
	 * Pair rule: two cards match when their rank values add to 13, for example values 4 and 9.
	 */
	private boolean makesThirteen(Card oneCard, Card twoCard)
	{
		int rv1 = oneCard.getRankValue();
		int rv2 = twoCard.getRankValue();

		return rv2 + rv1 == 13;
	}// true? makesThirteen

	/**
	 * The hand's top card is always playable. A pyramid card is found by scanning the slots, and a
	 * card in neither place, such as one in the stock or the removed pile, is never accessible.
	 */
	private boolean isAccessible(Card card)
	{
		if (layout.cellList.size() > 0)
		{
			if (card.equals(layout.cellList.getTop()))
				return true;
		}

		int index = -1;
		for (int p1 = 0; p1 < layout.stateArray.length; p1++)
		{
			if (layout.stateArray[p1] != null)
			{
				if (layout.stateArray[p1].equals(card))
				{
					index = p1;
					break;
				}
			}
		}// p1

		// A card is free when both cards covering it in the next row are gone
		if (index != -1)
		{
			// Slot i in row r is covered by slots i+r+1 and i+r+2; for example, slot 4 in row 2 is
			// covered by slots 7 and 8, which is the index+3 / index+4 case.
			if (index == 0 && (layout.stateArray[1] == null && layout.stateArray[2] == null))
				return true;

			if (index >= 1 && index <= 2 && (layout.stateArray[index + 2] == null && layout.stateArray[(index + 3)] == null))
				return true;

			if (index >= 3 && index <= 5 && (layout.stateArray[index + 3] == null && layout.stateArray[(index + 4)] == null))
				return true;

			if (index >= 6 && index <= 9 && (layout.stateArray[index + 4] == null && layout.stateArray[(index + 5)] == null))
				return true;

			if (index >= 10 && index <= 14 && (layout.stateArray[index + 5] == null && layout.stateArray[(index + 6)] == null))
				return true;

			if (index >= 15 && index <= 20 && (layout.stateArray[index + 6] == null && layout.stateArray[(index + 7)] == null))
				return true;

			// The bottom row has nothing below it, so its cards are free whenever present.
			if (index >= 21 && index <= 27)
				return true;
		}

		return false;
	}

	/**
	 * Returns true when the rank that pairs with addition to make 13 appears at least three times
	 * in cards, e.g. addition is a 7 and cards hold three 6s; the twelve tests cover A-Q through
	 * Q-A.
	 */
	private boolean hasRemovableRank(CardPile cards, Card addition)
	{
		if (CardHelper.hasRank(addition, Rank.RANK_A) && cards.countMatching(Rank.RANK_Q) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_2) && cards.countMatching(Rank.RANK_J) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_3) && cards.countMatching(Rank.RANK_10) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_4) && cards.countMatching(Rank.RANK_9) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_5) && cards.countMatching(Rank.RANK_8) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_6) && cards.countMatching(Rank.RANK_7) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_7) && cards.countMatching(Rank.RANK_6) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_8) && cards.countMatching(Rank.RANK_5) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_9) && cards.countMatching(Rank.RANK_4) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_10) && cards.countMatching(Rank.RANK_3) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_J) && cards.countMatching(Rank.RANK_2) >= 3)
			return true;

		if (CardHelper.hasRank(addition, Rank.RANK_Q) && cards.countMatching(Rank.RANK_A) >= 3)
			return true;

		return false;
	}// hasRemovableRank

	private void removePair(Card oneCard, Card twoCard)
	{
		if (oneCard == null || twoCard == null)
			return;

		// completeTurn is called before either card leaves its place.
		completeTurn();

		// Each card may be the hand's top or a pyramid card, so the hand is checked first and the
		// slots otherwise.
		if (layout.cellList.containsCard(oneCard))
			layout.cellList.removeCard(oneCard);
		else
			removeFromSlots(oneCard);

		layout.tileList.addCard(oneCard);

		if (layout.cellList.containsCard(twoCard))
			layout.cellList.removeCard(twoCard);
		else
			removeFromSlots(twoCard);
		
		layout.tileList.addCard(twoCard);
		GameHub.playSlideSound();
		playMoveSound();
	}

	private void dealOrRedeal() 
	{
		// DEAL (TURN)
		if (layout.gridCells.size() > 1)
		{
			// Deal branch: the stock's last card goes face up onto the hand.
			completeTurn();
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
		else
		{
			// RE-DEAL (RECYCLE DECK)
			if (recycleCount == 0)
				return;

			completeTurn();

			// The hand is copied into the stock from its highest index down to 0, reversing its
			// order, and only then cleared and turned face down.
			for (int p1 = layout.cellList.size() - 1; p1 > -1; p1--)
			{
				layout.gridCells.addCard(layout.cellList.cardAt(p1));
			}// p1

			layout.cellList.clear();
			layout.gridCells.turnDownAll();

			// Starting from 2 in setupPiles, the stock can be rebuilt twice.
			recycleCount--;
			GameHub.playSlideSound();
			playMoveSound();
		}
	}// dealOrRedeal

	private void removeFromSlots(Card card)
	{
		// Only the first matching slot is emptied; a null slot then uncovers the cards above it
		// for isAccessible.
		for (int p1 = 0; p1 < layout.stateArray.length; p1++)
		{
			if (layout.stateArray[p1] != null)
				if (layout.stateArray[p1].equals(card))
				{
					layout.stateArray[p1] = null;
					return;
				}
		}// p1
	}// removeFromSlots

	private void dealInitialCard() 
	{
		if (isAnimating())
			return;

		// hintIndex counts deal steps: step 1 moves 24 cards face down to the stock, and steps 2
		// to 29 each fill slot hintIndex - 2, so 29 calls deal all 52 cards.
		hintIndex++;

		if (hintIndex == 1)
			layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
		else if (hintIndex == 2)
			layout.stateArray[0] = board2.dealNext();
		else if (hintIndex == 3)
			layout.stateArray[1] = board2.dealNext();
		else if (hintIndex == 4)
			layout.stateArray[2] = board2.dealNext();
		else if (hintIndex == 5)
			layout.stateArray[3] = board2.dealNext();
		else if (hintIndex == 6)
			layout.stateArray[4] = board2.dealNext();
		else if (hintIndex == 7)
			layout.stateArray[5] = board2.dealNext();
		else if (hintIndex == 8)
			layout.stateArray[6] = board2.dealNext();
		else if (hintIndex == 9)
			layout.stateArray[7] = board2.dealNext();
		else if (hintIndex == 10)
			layout.stateArray[8] = board2.dealNext();
		else if (hintIndex == 11)
			layout.stateArray[9] = board2.dealNext();
		else if (hintIndex == 12)
			layout.stateArray[10] = board2.dealNext();
		else if (hintIndex == 13)
			layout.stateArray[11] = board2.dealNext();
		else if (hintIndex == 14)
			layout.stateArray[12] = board2.dealNext();
		else if (hintIndex == 15)
			layout.stateArray[13] = board2.dealNext();
		else if (hintIndex == 16)
			layout.stateArray[14] = board2.dealNext();
		else if (hintIndex == 17)
			layout.stateArray[15] = board2.dealNext();
		else if (hintIndex == 18)
			layout.stateArray[16] = board2.dealNext();
		else if (hintIndex == 19)
			layout.stateArray[17] = board2.dealNext();
		else if (hintIndex == 20)
			layout.stateArray[18] = board2.dealNext();
		else if (hintIndex == 21)
			layout.stateArray[19] = board2.dealNext();
		else if (hintIndex == 22)
			layout.stateArray[20] = board2.dealNext();
		else if (hintIndex == 23)
			layout.stateArray[21] = board2.dealNext();
		else if (hintIndex == 24)
			layout.stateArray[22] = board2.dealNext();
		else if (hintIndex == 25)
			layout.stateArray[23] = board2.dealNext();
		else if (hintIndex == 26)
			layout.stateArray[24] = board2.dealNext();
		else if (hintIndex == 27)
			layout.stateArray[25] = board2.dealNext();
		else if (hintIndex == 28)
			layout.stateArray[26] = board2.dealNext();
		else if (hintIndex == 29)
		{
			layout.stateArray[27] = board2.dealNext();
			// Setting restored makes layoutTable stop dealing and start the play steps.
			restored = true;
		}

		playPutSound();
	}

	@Override
	public void onMoveMade() 
	{

		if (isAnimating())
			return;

		initPasses();

		Card a_card = layout.tileList.getTop();

		int one = 0;
		int two = 0;

		// The scan resumes after passIndex, which is left at the index where a hint was found.
		for (int p1 = passIndex + 1; p1 < passLimit; p1++)
		{
			passIndex = p1;

			// 0..783: pairs of pyramid slots (28 x 28)
			if (p1 > -1 && p1 < 784)
			{
				// Decodes a slot pair: p1 = 30 gives slots 1 and 2, while p1 = 57 gives one = 2
				// and two = 1 and is skipped by one < two, so each pair is tested once.
				one = p1 / 28;
				two = p1 % 28;

				if (one < two)
					if (layout.stateArray[one] != null)
						if (layout.stateArray[two] != null)
							if (isAccessible(layout.stateArray[one]) && isAccessible(layout.stateArray[two]))
								if (makesThirteen(layout.stateArray[one], layout.stateArray[two]))
								{
									alignCardTo(layout.stateArray[one], a_card);
									alignCardTo(layout.stateArray[two], a_card);
									passEnded = true;
									break;
								}
			}

			// 784..811: top of the hand with each pyramid slot
			if (p1 > 783 && p1 < 812)
			{
				// For example, p1 = 790 tests slot 6 against the hand's top.
				two = p1 - 784;
				if (layout.cellList.size() > 0)
				{
					Card card_to_match = layout.cellList.getTop();

					if (card_to_match != null)
						if (layout.stateArray[two] != null)
							if (isAccessible(layout.stateArray[two]))
								if (makesThirteen(card_to_match, layout.stateArray[two]))
								{
									alignCardTo(card_to_match, a_card);
									alignCardTo(layout.stateArray[two], a_card);
									passEnded = true;
									break;
								}
				}
			}

			p1 = adjustPassIndex(p1);
		}// p1

		// With no pair found, the stock is pulsed only if a deal or a recycle is still possible.
		if (passEnded == false)
		{
			// CAN STILL DEAL?
			if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0))
			{
				CardHelper.pulseCard(layout.gridCells.getTop());
			}
		}// no hint found
	}

	@Override
	public boolean isDealComplete(CardPile shuffledDeck)
	{
		// The checks below read this pile at indexes 0 to 27.
		CardPile after_deal = shuffledDeck.subPile(24, 28);

		// Each check pairs one card, taken from index 27 down to 10, with a prefix of earlier
		// cards; for example, if card 27 is a 7 and the first 21 cards hold three 6s, b1 is true.
		boolean b1 = hasRemovableRank(after_deal.subPile(0, 21), after_deal.cardAt(27));
		boolean b2 = hasRemovableRank(after_deal.subPile(0, 20), after_deal.cardAt(26));
		boolean b3 = hasRemovableRank(after_deal.subPile(0, 19), after_deal.cardAt(25));
		boolean b4 = hasRemovableRank(after_deal.subPile(0, 18), after_deal.cardAt(24));
		boolean b5 = hasRemovableRank(after_deal.subPile(0, 17), after_deal.cardAt(23));
		boolean b6 = hasRemovableRank(after_deal.subPile(0, 16), after_deal.cardAt(22));
		boolean b7 = hasRemovableRank(after_deal.subPile(0, 16), after_deal.cardAt(21));
		boolean b8 = hasRemovableRank(after_deal.subPile(0, 15), after_deal.cardAt(20));
		boolean b9 = hasRemovableRank(after_deal.subPile(0, 14), after_deal.cardAt(19));
		boolean b10 = hasRemovableRank(after_deal.subPile(0, 13), after_deal.cardAt(18));
		boolean b11 = hasRemovableRank(after_deal.subPile(0, 12), after_deal.cardAt(17));
		boolean b12 = hasRemovableRank(after_deal.subPile(0, 11), after_deal.cardAt(16));
		boolean b13 = hasRemovableRank(after_deal.subPile(0, 11), after_deal.cardAt(15));
		boolean b14 = hasRemovableRank(after_deal.subPile(0, 10), after_deal.cardAt(14));
		boolean b15 = hasRemovableRank(after_deal.subPile(0, 9), after_deal.cardAt(13));
		boolean b16 = hasRemovableRank(after_deal.subPile(0, 8), after_deal.cardAt(12));
		boolean b17 = hasRemovableRank(after_deal.subPile(0, 7), after_deal.cardAt(11));
		boolean b18 = hasRemovableRank(after_deal.subPile(0, 7), after_deal.cardAt(10));

		if (b1 || b2 || b3 || b4 || b5 || b6 || b7 || b8 || b9 || b10 || b11 || b12 || b13 || b14 || b15 || b16 || b17 || b18)
		{
			// Any hit logs the case and returns false, which rejects this shuffle.
			DebugFlags.logRestart("Case 1: restart + " + new Date());
			return false;
		}
		else	
			return true;		
	}// isDealComplete

}// PyramidGame
