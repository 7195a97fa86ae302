/*
 * Runs a solitaire game with eight columns, four foundations, a stock and a one-card waste. While
 * restored is false, each layoutTable call runs one dealNextCard step to lay out the four aces,
 * one waste card and the 47-card stock. Once restored is set, each call turns stock to waste,
 * plays column tops to foundations and checks for the end. Player taps arrive in onCardReleased,
 * which tests moves with canStackOn and applies them with moveCards. selectCard and refreshView
 * share selectedCard to dim and undim the chosen card.
 */
package app.solitaire26;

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

public abstract class SolitaireBaseScreen extends SolitaireBase implements GameListener2
{
	/**
	 * The card currently shown dimmed as chosen; selectCard sets it only from the waste top, and
	 * refreshView clears it.
	 */
	private Card selectedCard;
	/**
	 * Source of the deal, built on the first deal step; every later step draws from it, so steps 2
	 * to 6 depend on step 1 having run.
	 */
	private CardPile deck;

	public SolitaireBaseScreen(ActionCounter counter , CardSpacing data , GameCallback callback)
	{
		super(counter, data , callback);
		selectedCard = null;
		deck = null;
	}

	//MARK: - Logic


	private void autoMoveToFoundation()
	{
		// Moves at most one column top to a foundation per call, scanning the columns left to
		// right; later cards follow on later layoutTable calls. canStackOn accepts foundation
		// moves only while the waste is empty.
		if (isAnimating()) return;
		for (int i = 0; i < layout.columnList.size(); i++)
		{
			Card cardLeft = layout.columnList.get(i).getTop();
			CardPile target = findTargetPile(cardLeft);

			if (target != null)
			{
				CardPile owner = findOwnerPile(cardLeft);
				if (owner != null)
				{
					// The card joins the foundation before it leaves its column, the same
					// add-then-remove order moveCards uses.
					target.addCard(cardLeft);
					owner.removeCard(cardLeft);
					refreshView();
					GameHub.playSlideSound();
					playMoveSound();
					return;
				}
			}
		}
	}

	/**
	 * Turns the last stock card face up onto the waste, and only when the waste is empty, so this
	 * path keeps the waste at one card.
	 */
	private void recycleStock()
	{
		if (isAnimating()) return;
		if ((layout.gridCells.size() > 0) && (layout.cellList.size() == 0))
		{
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * cardLeft is the card to move and cardRight is the top card it would land on; pileLeft holds
	 * cardRight's owner and pileRight holds cardLeft's. While the waste holds a card, the only
	 * legal move is that waste card onto any column, with no rank or suit test. Otherwise the
	 * target must be a foundation and the source a column, in the same suit and exactly one rank
	 * higher, e.g. a 5 onto the 4 of its suit.
	 */
	private boolean canStackOn(Card cardLeft , Card cardRight)
	{
		if ((cardLeft == null) || (cardRight == null)) return false;
		// Empty placeholder cards are never movable.
		if (cardLeft.isEmpty()) return false;

		CardPile pileLeft = findOwnerPile(cardRight);
		CardPile pileRight = findOwnerPile(cardLeft);

		if (layout.cellList.size() > 0)
		{
			return ((layout.cellList.equals(pileRight) && (layout.columnList.contains(pileLeft))));
		}

		if (!layout.rowList.contains(pileLeft)) return false;
		if (!layout.columnList.contains(pileRight)) return false;
		if (!CardHelper.hasSameSuit(cardLeft, cardRight)) return false;

		return (cardLeft.getRankValue() == cardRight.getRankValue() + 1);
	}

	/**
	 * Returns the first of the foundations, in order, whose top accepts the card, or null when
	 * none does.
	 */
	private CardPile findTargetPile(Card cardLeft)
	{
		for (int i = 0; i < layout.rowList.size(); i++)
		{
			if (canStackOn(cardLeft, layout.rowList.get(i).getTop()))
				return layout.rowList.get(i);
		}
		return null;

	}

	/**
	 * Moves only the single card cardLeft onto the pile that owns cardRight, calling completeTurn
	 * before the piles change; refreshView then drops any selection.
	 */
	private void moveCards(Card cardLeft , Card cardRight)
	{
		if ((cardLeft == null) || (cardRight == null)) return;

		CardPile pileLeft = findOwnerPile(cardLeft);
		CardPile pileRight = findOwnerPile(cardRight);
		if ((pileLeft == null) || (pileRight == null)) return;

		completeTurn();
		pileRight.addCard(cardLeft);
		pileLeft.removeCard(cardLeft);
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Drops any earlier selection first, then selects the waste top only if the tapped card lies
	 * in the waste; a tap elsewhere just clears the selection.
	 */
	private void selectCard(Card card)
	{
		refreshView();
		if (layout.cellList.containsCard(card))
		{
			selectedCard = layout.cellList.getTop();
			CardHelper.dimCard(card);
		}
	}

	private void dealNextCard()
	{
		if (isAnimating()) return;

		// hintIndex counts deal steps across calls. Steps 1 to 4 each put one suit's ace on
		// foundations 0 to 3. Step 5 deals one waste card. Step 6 sends the remaining 47 face down
		// to the stock (4 + 1 + 47 = 52) and sets restored, so layoutTable stops dealing.
		hintIndex++;
		if (hintIndex == 1)
		{
			// The deck is built from board2 on step 1 only.
			deck = new CardPile(board2);
			layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
		}
		else if (hintIndex == 2)
			layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
		else if (hintIndex == 3)
			layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
		else if (hintIndex == 4)
			layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
		else if (hintIndex == 5)
			layout.cellList.addCard(deck.dealNext());
		else if (hintIndex == 6)
		{
				layout.gridCells.appendAllTurnedDown(deck.takeCards(47));
				restored = true;
		}
		playPutSound();
	}

	@Override
	public void onMoveMade()
	{
		if (isAnimating()) return;

		// Each call moves passIndex to the next column and lines the waste top up with that
		// column. It aligns the card onto an empty placeholder, or places it below the column's
		// top card otherwise. Indices outside 0..7 go through adjustPassIndex and the loop
		// continues.
		initPasses();
		// Advance to the next index that lies among the eight columns
		for (int i = passIndex + 1; i < passLimit; i++)
		{
			passIndex = i;
			if ((passIndex > -1) && (passIndex < 8))
			{
				Card cardLeft= layout.cellList.getTop();
				Card cardRight = layout.columnList.get(i).getTop();
				if ((cardRight != null) && (cardRight.isEmpty()))
				{
					alignCardTo(cardLeft, cardRight);
					return;
				}
				placeBelow(cardLeft, cardRight);
				return;
			}
			i = adjustPassIndex(i);
		}
	}

	@Override
	protected void setupPiles()
	{
		dealCards(52);
	}

	@Override
	public int getPassCount()
	{
		return 8;
	}

	@Override
	public boolean isLost()
	{
		// A loss is judged only once stock and waste are both empty; any column then holding more
		// than one card counts as lost.
		if (isAnimating()) return false;

		if ((layout.gridCells.size() > 0) || (layout.cellList.size() > 0))
				return false;

			for (int i = 0; i < layout.columnList.size(); i++)
			{
				if (layout.columnList.get(i).size() > 1)
					return true;
			}
			return false;
	}

	@Override
	public boolean canRestart()
	{
		// Restart is offered only once the foundations hold more than 40 of the 52 cards.
		return (SolitaireHelper.countCards(layout.rowList) > 40);
	}

	@Override
	public boolean isWon()
	{
		if (isAnimating()) return false;

		// Won when every foundation holds 13 cards, a full suit each.
		if ( !SolitaireHelper.allPilesHaveSize(layout.rowList, 13))
				return false;
		return true;
	}

	@Override
	public void layoutTable()
	{
		// recycleStock runs before autoMoveToFoundation, so a card it puts on the waste blocks
		// foundation moves for the rest of that call.
		if (!restored)
			dealNextCard();
		else
		{
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			recycleStock();
			autoMoveToFoundation();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card)
	{
		if (isAnimating()) return;
		CardPile owner = findOwnerPile(card);
		if (owner == null) return;

		// While the waste holds a card, a tap on a column card tries to play the waste top onto
		// it; if that fails, the tap only clears the selection.
		if (layout.columnList.contains(owner) && layout.cellList.size() > 0)
		{
			if (canStackOn(layout.cellList.getTop(), card))
				moveCards(layout.cellList.getTop(), card);
			else
				selectCard(card);
			return;
		}

		// With the waste empty, a first tap selects and a later tap tries to move the selected
		// card onto the tapped one, reselecting when the move is refused.
		if (selectedCard == null)
			selectCard(card);
		else
		{
			if (canStackOn(selectedCard, card))
				moveCards(selectedCard, card);
			else
				selectCard(card);
		}
	}

	@Override
	public void onCardPressed(Card card) {

	}

	@Override
	public void refreshView( )
	{
		// Undims and forgets the selected card; selectCard and moveCards call this to drop an
		// earlier selection.
		if (selectedCard != null)
		{
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}

	@Override
	protected void createPiles()
	{
		// Each column starts with an empty placeholder slot, and the four foundations start empty
		// until dealing puts the aces on them.
		layout = new LevelData();
		for (int i = 0; i < 8; i++)
		{
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}

		for (int i = 0; i < 4; i++)
			layout.rowList.add(new CardPile());
	}
}
