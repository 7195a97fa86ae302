/*
 * Runs a one-deck solitaire table of seven columns, a stock and a foundation, reacting to card
 * releases and stepping its own setup and cleanup from layoutTable. Until the 29-step setup sets
 * restored, each layoutTable call deals one card. After that, each call flips a face-down top
 * card, moves a finished King-to-Ace suit run to the foundation and checks for the end of the
 * game. Clicks go through onCardReleased, which deals from the stock, fills heldCards with a
 * selection or moves the held run to another column. getTopSequence, the same-suit descending run
 * at a column's top, underlies picking up, the loss check and the hint search in onMoveMade.
 */
package app.solitaire21;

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

/**
 * Calvenex-style table in which only same-suit descending runs move as a unit. Every column and
 * tileList starts with an empty slot card, so a column's real cards begin at index 1 and every
 * size check is one higher than the card count.
 */
public abstract class SolitaireTable extends SolitaireBase implements GameListener2 
{
	/**
	 * The player's current selection, a run taken from one column; refreshView un-highlights and
	 * empties it, and moveRunToPile receives it as the source pile.
	 */
	private final CardPile heldCards = new CardPile();
	
	public SolitaireTable(ActionCounter boss, CardSpacing boardSize, GameCallback listener)
	{
		super(boss, boardSize, listener);
	}
	
	@Override
	protected void setupPiles() 
	{
		dealCards(52);
	}

	@Override
	public int getPassCountFor(int level)
	{
		// Grows by seven per level, e.g. level 0 gives 21 and level 2 gives 35.
		return 7 * (3 + level);
	}
	
	@Override
	public boolean isLost() 
	{
		// While the stock still holds cards a deal is still available, so the game is not lost.
		if (layout.gridCells.size() > 0)
			return false;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile subPile = layout.columnList.get(i);
			for (int k = 0; k < subPile.size(); k++)
			{
				Card cWorking = subPile.cardAt(k);
				// Only cards inside their column's top run can move.
				if (!canPickUp(cWorking)) continue;
				
				for (int j = 0; j < layout.columnList.size(); j++)
				{
					if (j == i) continue;
					Card cOther = layout.columnList.get(j).getTop();
					
					// For an empty column the move counts only when cWorking is the first card of
					// the run and k > 1, so the run has cards beneath it; moving a whole column
					// into an empty one gains nothing.
					if (cOther != null && cOther.isEmpty())
					{
						CardPile runPile = getTopSequence(subPile);
						if (k > 1 && runPile.size() > 0)
						{
							Card firstCard = runPile.cardAt(0);
							if (cWorking.equals(firstCard))
								return false;
						}
					}
					else if (canStackOn(cWorking, cOther))
						return false;
				}
			}
		}
		
		// The stock is empty and no column offers a useful move.
		return true;
	}
	
	@Override
	public boolean canRestart() 
	{
		// 53 is the empty slot plus all 52 cards, i.e. four complete suit runs have reached the
		// foundation.
		return layout.tileList.size() == 53;
	}
	
	@Override
	public boolean isWon() 
	{
		// A win is reported only after running animations finish.
		if (isAnimating()) 
			return false;
		return layout.tileList.size() == 53;
	}

	@Override
	public void layoutTable()
	{
		// Until setup finishes, each call deals one more card; afterwards each call runs the
		// post-move housekeeping in this order.
		if (!restored)
			dealSetupStep();
		else
		{
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			// Each of these two steps changes at most one column per call, so repeated layoutTable
			// calls finish the work.
			flipFaceDownCard();
			moveCompleteRunToFoundation();
			checkGameEnd();
		}
	}
	
	@Override
	public void onCardReleased(Card sender) 
	{
		if (isAnimating()) 
			return;

		CardPile subPile = findOwnerPile(sender);
		if (subPile == null) return;

		// Clicking a stock card deals a row instead of selecting anything.
		if (layout.gridCells.equals(subPile))
		{
			dealFromStock();
			return;
		}

		// With nothing held, the click selects the clicked column's top run.
		if (heldCards.size() == 0)
		{
			dragTopSequence(sender);
		}
		else
		{
			CardPile selPile = findOwnerPile(heldCards.cardAt(0));
			// A second click in the selected column re-selects from the clicked card up, letting
			// the player take only part of the run.
			if (subPile.equals(selPile)) 
				dragCardsFromIndex(sender);
			else
			{
				// The held run may go onto any column but the foundation when its first card is
				// one rank below that column's top or the top is an empty slot; otherwise the
				// click starts a new selection there.
				boolean check = !subPile.equals(layout.tileList) && canStackOn(heldCards.cardAt(0), subPile.getTop());
				if (check) 
					moveRunToPile(heldCards, subPile);
				else 
					dragTopSequence(sender);
			}
		}
	}
	
	@Override
	public void onCardPressed(Card sender) {}
	
	@Override
	public void refreshView() 
	{
		// Un-highlights the held cards before forgetting them; nothing is removed from the
		// columns.
		if (heldCards.size() > 0)
		{
			heldCards.refreshAll();
			heldCards.clear();
		}
	}

	/**
	 * True only for a real card (not the empty slot) that lies inside its column's top run.
	 */
	private boolean canPickUp(Card sender)
	{
		boolean result = false;
		CardPile subPile = findOwnerPile(sender);
		if (subPile == null) return false;
		if (!sender.isEmpty())
		{
			CardPile runPile = getTopSequence(subPile);
			if (runPile.containsCard(sender))
				result = true;
		}
		return result;
	}
	
	private boolean canStackOn(Card moving, Card stationary) 
	{
		// Suit is ignored here: a 7 fits on any 8, and any real card fits on an empty slot; a null
		// on either side gives false.
		return (moving != null && stationary != null) 
			&& (!moving.isEmpty()) && (stationary.isEmpty() 
			|| moving.getRankValue() == stationary.getRankValue() - 1);
	}
	
	/**
	 * Sums, per column, the top run length minus one, the number of places where a shorter sub-run
	 * can be split off; pickFaceUpCard numbers exactly these places. Runs of 3, 1 and 2 cards give
	 * 2 + 0 + 1 = 3.
	 */
	private int countFaceDownCards()
	{
		int count = 0;
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile runPile = getTopSequence(layout.columnList.get(i));
			if (runPile.size() > 0)
				count += runPile.size() - 1;
		}
		return count;
	}
	
	/**
	 * Returns a copy of the sub-run at the target-th split point, counted column by column and
	 * skipping each run's first card. With runs [8,7,6] in column 0 and [Q,J] in column 2, target
	 * 0 gives [7,6], 1 gives [6] and 2 gives [J]; a target past the end returns an empty pile.
	 */
	private CardPile pickFaceUpCard(int target)
	{
		int index = 0;
		CardPile result = new CardPile();
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile runPile = getTopSequence(layout.columnList.get(i));
			if (runPile.size() > 0)
			{
				for (int j = 1; j < runPile.size(); j++)
				{
					if (index == target)
					{
						CardPile temp = runPile.copyFrom(j);
						result.addAll(temp);
						return result;
					}
					index++;
				}
			}
		}
		
		return result;
	}
	
	private CardPile getTopSequence(CardPile subPile)
	{
		CardPile result = new CardPile();
		// Size 1 means the column holds only its empty slot, so there is no run.
		if (subPile.size() == 1) 
			return result;

		// Walks down from the top, taking each lower card while it is face up, of the same suit
		// and one rank higher than the card above; 9♥ 8♥ 7♥ resting on 5♣ gives [9♥, 8♥, 7♥],
		// ordered bottom to top by insertAt(0).
		for (int i = subPile.size() - 1; i > -1; i--)
		{
			if (i == subPile.size() - 1)
				result.addCard(subPile.getTop());
			else
			{
				Card cNearest = subPile.cardAt(i + 1);
				Card cOther = subPile.cardAt(i);
				if (cOther == null || cOther.isFaceDown()) break;
				
				if (CardHelper.hasSameSuit(cOther, cNearest) &&
					cOther.getRankValue() == cNearest.getRankValue() + 1)
				{
					result.insertAt(0, cOther);
				}
				else
					break;
			}
		}
		
		return result;
	}
	
	private boolean isCompleteSuitRun(CardPile tilePile)
	{
		// Requires exactly 13 face-up cards in the first card's suit, ordered King at index 0 down
		// to Ace at index 12.
		if (tilePile.size() != 13) return false;

		for (int i = 0; i < tilePile.size(); i++)
		{
			if (!CardHelper.hasSameSuit(tilePile.cardAt(0), tilePile.cardAt(i)))
				return false;
			if (tilePile.cardAt(i).isFaceDown())
				return false;
		}
		if (!CardHelper.hasRank(tilePile.cardAt(0), Rank.RANK_K)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(1), Rank.RANK_Q)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(2), Rank.RANK_J)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(3), Rank.RANK_10)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(4), Rank.RANK_9)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(5), Rank.RANK_8)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(6), Rank.RANK_7)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(7), Rank.RANK_6)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(8), Rank.RANK_5)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(9), Rank.RANK_4)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(10), Rank.RANK_3)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(11), Rank.RANK_2)) return false;
		if (!CardHelper.hasRank(tilePile.cardAt(12), Rank.RANK_A)) return false;

		return true;
	}
	
	private void dealFromStock() 
	{
		completeTurn();
		// Drops any selection before the columns change under it.
		refreshView();
		
		if (layout.gridCells.size() > 0)
		{
			// Gives one face-up card to each column in turn from the end of the stock, stopping
			// once the stock is empty, e.g. 3 cards left fill columns 0 to 2 only.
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
	
	private void moveRunToPile(CardPile fromPile, CardPile toPile)
	{
		if (fromPile == null || toPile == null) return;
		
		Card cShared = fromPile.cardAt(0);
		CardPile ownerPile = findOwnerPile(cShared);
		if (ownerPile == null) return;
		completeTurn();
		// The only caller passes heldCards as fromPile, so the cards must be moved before
		// refreshView clears heldCards, or nothing would reach toPile.
		ownerPile.removeAll(fromPile);
		toPile.addAll(fromPile);
		
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}
	
	private void flipFaceDownCard()
	{
		if (isAnimating()) return;
		
		// Flips just the first face-down top card found and stops; later layoutTable calls flip
		// any others.
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile subPile = layout.columnList.get(i);
			if (subPile.size() > 1)
			{
				Card cWorking = subPile.getTop();
				if (cWorking != null && cWorking.isFaceDown())
				{
					CardHelper.flipCard(cWorking);
					break;
				}
			}
		}
		
		playMoveSound();
	}
	
	private void moveCompleteRunToFoundation() 
	{
		if (isAnimating()) return;
		
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			CardPile sequencePile, colPile = layout.columnList.get(i);
			// 14 is the empty slot plus 13 cards, the shortest column that can hold a full run.
			if (colPile.size() >= 14)
			{
				// Tries every start index, but only the one leaving exactly 13 cards above it can
				// pass isCompleteSuitRun; a 16-card column can succeed only at j = 3.
				for (int j = 1; j < colPile.size(); j++)
				{
					sequencePile = new CardPile(colPile.copyFrom(j));
					if (isCompleteSuitRun(sequencePile))
					{
						layout.tileList.addAll(sequencePile);
						colPile.removeAll(sequencePile);
						GameHub.playSlideSound();
						playMoveSound();
						// At most one run moves per call.
						return;
					}
				}
			}
		}
		
		playMoveSound();
	}
	
	/** Holds the cards from the given card up to
	 * the top of its pile, if the card is part of
	 * the pile's top run. */
	private void dragCardsFromIndex(Card target)
	{
		CardPile ownerPile = findOwnerPile(target);
		if (ownerPile == null) return;
		CardPile runPile = getTopSequence(ownerPile);
		// A click outside the top run is ignored and the current selection kept.
		if (!runPile.containsCard(target)) return;
		
		refreshView();
		int targetIndex = ownerPile.indexOfCard(target);
		for (int i = targetIndex; i < ownerPile.size(); i++)
		{
			Card curWorking = ownerPile.cardAt(i);
			// Skips the empty slot at the column's base.
			if (curWorking == null || curWorking.isEmpty())
				continue;

			CardHelper.dimCard(curWorking);
			heldCards.addCard(curWorking);
		}
	}

	/** Captures a group of sequential cards
	 * and holds it until interaction is
	 * finished. */
	private void dragTopSequence(Card target)
	{
		refreshView();
		CardPile ownerPile = findOwnerPile(target);
		if (ownerPile == null) return;
		// Foundation cards cannot be picked up; any previous selection was already dropped by
		// refreshView.
		if (ownerPile.equals(layout.tileList)) return;
		
		CardPile topSequence = getTopSequence(ownerPile);
		topSequence.updateAll();
		heldCards.addAll(topSequence);
	}
	
	private void dealSetupStep()
	{
		if (isAnimating()) return;
		
		// hintIndex counts setup steps here: step 1 moves 24 cards face down to the stock, and
		// steps 2 to 29 deal 28 cards so column c gets c face-down cards under one face-up card,
		// 52 in all.
		hintIndex++;
		
		if (hintIndex == 1)
		{
			layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
		}
		else if (hintIndex == 2)
		{
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 3)
		{
			layout.columnList.get(1).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 4)
		{
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 5)
		{
			layout.columnList.get(2).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 6)
		{
			layout.columnList.get(2).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 7)
		{
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 8)
		{
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 9)
		{
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 10)
		{
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 11)
		{
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 12)
		{
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 13)
		{
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 14)
		{
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 15)
		{
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 16)
		{
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 17)
		{
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 18)
		{
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 19)
		{
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 20)
		{
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 21)
		{
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 22)
		{
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		}
		else if (hintIndex == 23)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 24)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 25)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 26)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 27)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 28)
		{
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		}
		else if (hintIndex == 29)
		{
			layout.columnList.get(6).addFaceUp(board2.dealNext());
			// Setting restored switches layoutTable from dealing to the play path.
			restored = true;
		}
		
		playPutSound();
	}

	@Override
	public void onMoveMade()
	{
		if (isAnimating()) return;
		Card match;
		
		// faceDown sets how many positions the last search group spans.
		int faceDown = countFaceDownCards();
		initPassesWith(faceDown);
		int index = passIndex;
		
		// Positions run from just past passIndex in four groups: 0–6 same-suit stacks, 7–13
		// other-suit stacks, 14–20 fanning, then 21 onward sub-run placements. The first hit sets
		// passEnded and stops, and passIndex is written before each check so the position found
		// stays stored.
		while(index + 1 < passLimit)
		{
			passIndex = ++index;
			match = null;
			
			if (index > -1 && index < 7) // STACK A RUN ON A SAME-SUIT CARD FIRST
			{
				CardPile runPile = getTopSequence(layout.columnList.get(index));
				if (runPile.size() > 0)
				{
					for (int j = 0; j < layout.columnList.size(); j++)
					{
						// Size > 1 skips empty columns.
						if (layout.columnList.get(j).size() > 1)
						{
							Card cTarget = layout.columnList.get(j).getTop();
							if (cTarget != null)
							{
								if (canStackOn(runPile.cardAt(0), cTarget) &&
									CardHelper.hasSameSuit(runPile.cardAt(0), cTarget))
								{
									match = cTarget;
									break;
								}
							}
						}
					}
					if (match != null)
					{
						stackOnPile(runPile, match);
						passEnded = true;
						break;
					}
				}
			}
			
			if (index > 6 && index < 14) // STACK A RUN ON A CARD OF ANOTHER SUIT SECOND
			{
				CardPile runPile = getTopSequence(layout.columnList.get(index - 7));
				if (runPile.size() > 0)
				{
					for (int j = 0; j < layout.columnList.size(); j++)
					{
						if (layout.columnList.get(j).size() > 1)
						{
							Card cTarget = layout.columnList.get(j).getTop();
							if (cTarget != null)
							{
								if (canStackOn(runPile.cardAt(0), cTarget) &&
									!CardHelper.hasSameSuit(runPile.cardAt(0), cTarget))
								{
									match = cTarget;
									break;
								}
							}
						}
					}
					if (match != null)
					{
						stackOnPile(runPile, match);
						passEnded = true;
						break;
					}
				}
			}
			
			if (index > 13 && index < 21) // FAN A RUN THAT DOES NOT START AT THE SECOND CARD THIRD
			{
				int targetIndex = index - 14;
				CardPile runPile = getTopSequence(layout.columnList.get(targetIndex));
				if (runPile.size() > 0 &&
					!runPile.cardAt(0).equals(layout.columnList.get(targetIndex).cardAt(1)))
				{
					Card cTarget = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (cTarget != null)
					{
						fanOnPile(runPile, cTarget);
						passEnded = true;
						break;
					}
				}
			}

			// Spans 7 × faceDown positions; when faceDown is 0 the range is empty, so the modulo
			// and division below never see zero.
			if (index > 20 && index < 21 + (faceDown * 7)) // STACK A RUN ON A FACEUP CARD
			{
				// E.g. with faceDown 3, index 26 gives match2 5, so column 1 and sub-run 2.
				int match2 = index - 21;
				int faceUpIndex = match2 % faceDown;
				int column = match2 / faceDown;
				if (layout.columnList.get(column).size() > 1)
				{
					CardPile runPile = pickFaceUpCard(faceUpIndex);
					if (runPile.size() > 0)
					{
						Card cTarget = layout.columnList.get(column).getTop();
						if (canStackOn(runPile.cardAt(0), cTarget))
						{
							stackOnPile(runPile, cTarget);
							passEnded = true;
							break;
						}
					}
				}
			}
			
			index = adjustPassIndex(index);
		}
		
		if (!passEnded)
		{
			// No move was found, so the stock's top card is pulsed.
			Card cTop = layout.gridCells.getTop();
			CardHelper.pulseCard(cTop);
		}
	}
	
	@Override
	protected void createPiles() 
	{
		layout = new LevelData();
		// Every column and the foundation start with an empty slot card; the stock gets none, so
		// its size is the count of real stock cards.
		for (int i = 0; i < 7; i++) 
		{
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		addEmptySlot(layout.tileList);
	}
}
