/*
 * Implements a seven-column solitaire on top of SolitaireBase, where layoutTable deals one card
 * per call until all 52 are placed and then runs the post-deal checks. Each column starts with an
 * empty slot card at index 0, so real cards sit from index 1. canStack allows a move onto an empty
 * card or onto a same-suit card one rank higher. Clicks fill heldCards with the face-up cards from
 * the clicked card upward, and a release on another column moves them with moveStack. onMoveMade
 * searches numbered passes for a helper move, and isFullSuit counts complete king-to-ace columns
 * for the win and restart decisions.
 */
package calvenex;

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
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {

	/**
	 * Current selection: references to cards that still sit in their column piles; refreshView
	 * empties it and moveStack moves from it.
	 */
	private final CardPile heldCards = new CardPile();

	public AbstractSolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
		super(counter, spacing, callback);
	}

	/**
	 * Rejects a null or empty source, cards with no owning pile, and moves within one pile.
	 * Example: a 6 may go onto the 7 of its own suit or onto an empty card, but not onto an 8 or a
	 * 7 of another suit.
	 */
	private boolean canStack(Card source, Card destination) {
		var retval = false;
		if (source != null && destination != null) {
			if (source.isEmpty())
				return false;
			var sourcePile = findOwnerPile(source);
			var destinationPile = findOwnerPile(destination);
			if (sourcePile == null)
				return false;
			if (destinationPile == null)
				return false;
			if (sourcePile == destinationPile)
				return false;
			if (destination.isEmpty()
					|| (CardHelper.hasSameSuit(source, destination) && source.getRankValue() == destination.getRankValue() - 1))
				retval = true;
		}
		return retval;
	}

	/**
	 * Counts cards across the columns in order, skipping each slot at index 0, and returns the
	 * card at that zero-based position, or null past the end. With column 0 holding eight cards,
	 * value 8 gives column 1 index 1.
	 */
	private Card cardAt(int value) {
		var sum = 0;
		for (var i = 0; i < layout.columnList.size(); i++) {
			var column = layout.columnList.get(i);
			for (var j = 1; j < column.size(); j++) {
				if (value == sum)
					return column.cardAt(j);
				sum++;
			}
		}
		return null;
	}

	/**
	 * Checks each window of three neighbouring cards, from the top down. It matches when all three
	 * share a suit and their ranks read r+1, r-1, r from bottom to top, e.g. 9, 7, 8. A pile of
	 * fewer than three cards never enters the loop.
	 */
	private boolean hasRun(CardPile cards) {
		for (var i = cards.size() - 1; i > 1; i--) {
			var card1 = cards.cardAt(i);
			var card2 = cards.cardAt(i - 2);
			var card3 = cards.cardAt(i - 1);
			if (CardHelper.hasSameSuit(card2, card3) && CardHelper.hasSameSuit(card2, card1)
					&& card1.getRankValue() == card2.getRankValue() - 1 && card1.getRankValue() == card3.getRankValue() + 1)
				return true;
		}
		return false;
	}

	/**
	 * Size 14 is the slot plus 13 cards. The card at index 1 sets the suit, every card must be
	 * face up, and the ranks must run from king at index 1 down to ace at index 13.
	 */
	private boolean isFullSuit(CardPile cards) {
		if (cards.size() != 14)
			return false;
		for (var i = 1; i < cards.size(); i++) {
			var card = cards.cardAt(i);
			if (card == null)
				return false;
			if (!CardHelper.hasSameSuit(cards.cardAt(1), card))
				return false;
			if (card.isFaceDown())
				return false;
		}
		if (!CardHelper.hasRank(cards.cardAt(1), Rank.RANK_K) || !CardHelper.hasRank(cards.cardAt(2), Rank.RANK_Q)
				|| !CardHelper.hasRank(cards.cardAt(3), Rank.RANK_J) || !CardHelper.hasRank(cards.cardAt(4), Rank.RANK_10)
				|| !CardHelper.hasRank(cards.cardAt(5), Rank.RANK_9) || !CardHelper.hasRank(cards.cardAt(6), Rank.RANK_8)
				|| !CardHelper.hasRank(cards.cardAt(7), Rank.RANK_7) || !CardHelper.hasRank(cards.cardAt(8), Rank.RANK_6)
				|| !CardHelper.hasRank(cards.cardAt(9), Rank.RANK_5) || !CardHelper.hasRank(cards.cardAt(10), Rank.RANK_4)
				|| !CardHelper.hasRank(cards.cardAt(11), Rank.RANK_3) || !CardHelper.hasRank(cards.cardAt(12), Rank.RANK_2)
				|| !CardHelper.hasRank(cards.cardAt(13), Rank.RANK_A))
			return false;
		return true;
	}

	/**
	 * completeTurn runs before the cards move. The cards are added to target before refreshView,
	 * because when source is heldCards, refreshView clears it. removeAll takes source from the
	 * pile that holds its first card.
	 */
	private void moveStack(CardPile source, CardPile target) {
		if (source == null || target == null)
			return;
		var owner = findOwnerPile(source.cardAt(0));
		if (owner == null)
			return;
		completeTurn();
		owner.removeAll(source);
		target.addAll(source);
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Flips at most one card per call: the top card of the first column, left to right, whose top
	 * is face down.
	 */
	private void revealTopCard() {
		if (isAnimating())
			return;
		for (var i = 0; i < layout.columnList.size(); i++) {
			var card = layout.columnList.get(i).getTop();
			if (card != null && card.isFaceDown()) {
				CardHelper.flipCard(card);
				break;
			}
		}
	}

	/**
	 * refreshView first drops any earlier selection. Then every face-up, non-empty card from the
	 * clicked one to the top of its pile is dimmed and added; face-down cards in that range are
	 * skipped.
	 */
	private void pickUpFrom(Card card) {
		refreshView();
		var pile = findOwnerPile(card);
		if (pile == null)
			return;
		var index = pile.indexOfCard(card);
		for (var i = index; i < pile.size(); i++) {
			var entry = pile.cardAt(i);
			if (entry == null || entry.isFaceDown() || entry.isEmpty())
				continue;
			CardHelper.dimCard(entry);
			heldCards.addCard(entry);
		}
	}

	/**
	 * Each call deals one card, placed by the 1-based hintIndex. Deals 1–8 go to column 0, 9–16 to
	 * column 1 and 17–24 to column 2, all face up. Columns 3–6 each get three face-down cards and
	 * then four face-up ones, e.g. deals 25–27 face down and 28–31 face up on column 3. The 52nd
	 * deal sets restored.
	 */
	private void dealNextCard() {
		if (isAnimating())
			return;
		hintIndex++;
		if (hintIndex == 1)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 2)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 3)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 4)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 5)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 6)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 7)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 8)
			layout.columnList.get(0).addCard(board2.dealNext());
		else if (hintIndex == 9)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 10)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 11)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 12)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 13)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 14)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 15)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 16)
			layout.columnList.get(1).addCard(board2.dealNext());
		else if (hintIndex == 17)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 18)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 19)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 20)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 21)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 22)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 23)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 24)
			layout.columnList.get(2).addCard(board2.dealNext());
		else if (hintIndex == 25)
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		else if (hintIndex == 26)
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		else if (hintIndex == 27)
			layout.columnList.get(3).addFaceDown(board2.dealNext());
		else if (hintIndex == 28)
			layout.columnList.get(3).addCard(board2.dealNext());
		else if (hintIndex == 29)
			layout.columnList.get(3).addCard(board2.dealNext());
		else if (hintIndex == 30)
			layout.columnList.get(3).addCard(board2.dealNext());
		else if (hintIndex == 31)
			layout.columnList.get(3).addCard(board2.dealNext());
		else if (hintIndex == 32)
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		else if (hintIndex == 33)
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		else if (hintIndex == 34)
			layout.columnList.get(4).addFaceDown(board2.dealNext());
		else if (hintIndex == 35)
			layout.columnList.get(4).addCard(board2.dealNext());
		else if (hintIndex == 36)
			layout.columnList.get(4).addCard(board2.dealNext());
		else if (hintIndex == 37)
			layout.columnList.get(4).addCard(board2.dealNext());
		else if (hintIndex == 38)
			layout.columnList.get(4).addCard(board2.dealNext());
		else if (hintIndex == 39)
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		else if (hintIndex == 40)
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		else if (hintIndex == 41)
			layout.columnList.get(5).addFaceDown(board2.dealNext());
		else if (hintIndex == 42)
			layout.columnList.get(5).addCard(board2.dealNext());
		else if (hintIndex == 43)
			layout.columnList.get(5).addCard(board2.dealNext());
		else if (hintIndex == 44)
			layout.columnList.get(5).addCard(board2.dealNext());
		else if (hintIndex == 45)
			layout.columnList.get(5).addCard(board2.dealNext());
		else if (hintIndex == 46)
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		else if (hintIndex == 47)
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		else if (hintIndex == 48)
			layout.columnList.get(6).addFaceDown(board2.dealNext());
		else if (hintIndex == 49)
			layout.columnList.get(6).addCard(board2.dealNext());
		else if (hintIndex == 50)
			layout.columnList.get(6).addCard(board2.dealNext());
		else if (hintIndex == 51)
			layout.columnList.get(6).addCard(board2.dealNext());
		else if (hintIndex == 52) {
			layout.columnList.get(6).addCard(board2.dealNext());
			restored = true;
		}
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating())
			return;
		initPasses();
		// passes 0..363 try stacking a card onto another column, passes 364..415 try moving onto the found top card
		for (var i = passIndex + 1; i < passLimit; i++) {
			// passIndex is kept between calls, so the next call resumes after the pass that
			// produced the last move.
			passIndex = i;
			if (i > -1 && i < 364) {
				// Pass i tries card position i % 52 against column i / 52; e.g. pass 60 tries
				// position 8 on column 1.
				var index = i % 52;
				var cardIndex = i / 52;
				var card = cardAt(index);
				var owner = findOwnerPile(card);
				var destinationPile = layout.columnList.get(cardIndex);
				if (owner != null && card != null && !card.isEmpty() && !card.isFaceDown() && !owner.equals(destinationPile)
						&& destinationPile.size() > 1 && canStack(card, destinationPile.getTop())) {
					// The chosen card moves together with every card above it in its pile.
					var movePile = new CardPile(owner.copyFrom(owner.indexOfCard(card)));
					stackOnPile(movePile, destinationPile.getTop());
					return;
				}
			}
			if (i > 363 && i < 416) {
				var topCard = SolitaireHelper.findSingleTopCard(layout.columnList);
				if (topCard != null) {
					// Position i - 364 makes passes 364..415 visit each of the 52 positions once,
					// which gives the 416 total that getPassCount returns.
					var sourceCard = cardAt(i - 364);
					var sourcePile = findOwnerPile(sourceCard);
					if (sourcePile != null) {
						var prevCard = sourcePile.cardAt(sourcePile.indexOfCard(sourceCard) - 1);
						// A card moves only when the card below it is face down, or is not its
						// same-suit, one-rank-higher neighbour. A card at index 1 has the empty
						// slot below it and is skipped.
						if (prevCard != null && !prevCard.isEmpty() && sourceCard != null && !sourceCard.isEmpty() && !sourceCard.isFaceDown()
								&& (CardHelper.isFaceDown(prevCard)
										|| !CardHelper.hasSameSuit(sourceCard, prevCard) || sourceCard.getRankValue() != prevCard.getRankValue() - 1)) {
							var foundPile = new CardPile(sourcePile.copyFrom(sourcePile.indexOfCard(sourceCard)));
							fanOnPile(foundPile, topCard);
							return;
						}
					}
				}
			}
			// adjustPassIndex may shift the counter; the loop continues from its result plus one.
			i = adjustPassIndex(i);
		}
	}

	@Override
	public boolean isDealComplete(CardPile allCards) {
		// Rejects a deal when the face-up cards of any column contain the pattern that hasRun
		// finds. Read as start and count, each slice is one column's face-up deals, e.g. (27, 4)
		// is deals 28–31 on column 3. Face-down deals are not checked.
		if (hasRun(allCards.subPile(0, 8)) || hasRun(allCards.subPile(8, 8)) || hasRun(allCards.subPile(16, 8))
				|| hasRun(allCards.subPile(27, 4)) || hasRun(allCards.subPile(34, 4)) || hasRun(allCards.subPile(41, 4))
				|| hasRun(allCards.subPile(48, 4))) {
			DebugFlags.log("Case 1: restart + " + new Date());
			return false;
		}
		return true;
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	@Override
	public int getPassCount() {
		return 416;
	}

	@Override
	public boolean isLost() {
		if (SolitaireHelper.findSingleTopCard(layout.columnList) != null)
			return false;
		// Otherwise the game goes on when any face-up card can stack onto another column's top, an
		// empty top included.
		for (var i = 0; i < layout.columnList.size(); i++)
			for (var j = 0; j < layout.columnList.size(); j++) {
				if (i == j)
					continue;
				for (var k = 1; k < layout.columnList.get(i).size(); k++) {
					var card = layout.columnList.get(i).cardAt(k);
					if (card == null || card.isFaceDown() || card.isEmpty())
						continue;
					if (canStack(card, layout.columnList.get(j).getTop()))
						return false;
				}
			}
		return true;
	}

	@Override
	public boolean canRestart() {
		var count = 0;
		if (isFullSuit(layout.columnList.get(0)))
			count++;
		if (isFullSuit(layout.columnList.get(1)))
			count++;
		if (isFullSuit(layout.columnList.get(2)))
			count++;
		if (isFullSuit(layout.columnList.get(3)))
			count++;
		if (isFullSuit(layout.columnList.get(4)))
			count++;
		if (isFullSuit(layout.columnList.get(5)))
			count++;
		if (isFullSuit(layout.columnList.get(6)))
			count++;
		// True once three or more columns each hold a complete suit.
		return count > 2;
	}

	@Override
	public boolean isWon() {
		if (isAnimating())
			return false;
		var count = 0;
		if (isFullSuit(layout.columnList.get(0)))
			count++;
		if (isFullSuit(layout.columnList.get(1)))
			count++;
		if (isFullSuit(layout.columnList.get(2)))
			count++;
		if (isFullSuit(layout.columnList.get(3)))
			count++;
		if (isFullSuit(layout.columnList.get(4)))
			count++;
		if (isFullSuit(layout.columnList.get(5)))
			count++;
		if (isFullSuit(layout.columnList.get(6)))
			count++;
		// Four complete columns use all 52 cards, so the count cannot exceed four.
		return count == 4;
	}

	@Override
	public void layoutTable() {
		// While restored is false, each call deals one more card. Once the 52nd deal sets
		// restored, later calls run the post-deal steps in this order.
		if (!restored) {
			dealNextCard();
		} else {
			onBoardReady();
			pauseAudio();
			checkAutoRestart();
			revealTopCard();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating())
			return;
		var owner = findOwnerPile(card);
		if (owner == null)
			return;
		// Only the seven columns respond to releases.
		if (!layout.columnList.contains(owner))
			return;
		// With nothing held, or with a release on the pile the selection came from, the selection
		// is rebuilt from the released card. Otherwise the held cards move when their bottom card
		// stacks on this column's top; if they cannot, the selection is replaced.
		if (heldCards.size() == 0) {
			pickUpFrom(card);
		} else if (owner.equals(findOwnerPile(heldCards.cardAt(0)))) {
			pickUpFrom(card);
		} else if (canStack(heldCards.cardAt(0), owner.getTop())) {
			moveStack(heldCards, owner);
		} else {
			pickUpFrom(card);
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating())
			return;
		// Presses do nothing while the double-click option is off.
		if (SolitaireHelper.isDoubleClickOff())
			return;
		var owner = findOwnerPile(card);
		if (owner == null)
			return;
		// Selecting from index 1 picks up the whole face-up part of the column. A column holding
		// only its slot is ignored.
		if (owner.size() > 1)
			pickUpFrom(owner.cardAt(1));
	}

	@Override
	public void refreshView() {
		// refreshAll runs on the held cards before the list is emptied; the cards stay in their
		// columns.
		if (heldCards.size() > 0) {
			heldCards.refreshAll();
			heldCards.clear();
		}
	}

	@Override
	protected void createPiles() {
		// The slot added at index 0 is why the scans start at 1 and why canStack can target an
		// empty column.
		layout = new LevelData();
		for (var i = 0; i < 7; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
	}

}
