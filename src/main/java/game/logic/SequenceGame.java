/*
 * Plays a two-deck solitaire with nine columns. Before play starts, each layoutTable call deals
 * one step: 104 cards go to a stock, one waste card and columns of one to nine cards. After the
 * deal, each call flips a buried column top, refills an empty waste, plays one card to the eight
 * foundations and checks whether the game has ended. Clicks go through onCardReleased and
 * onCardPressed: they either move the selection held in heldPile or build a new one with
 * moveToHeld. canStackOnto holds the move rules shared by the auto-play, the hint search in
 * onMoveMade and isLost. Every column, every foundation and the stock start with an empty slot
 * card, so a size of 1 means no real card.
 */
package game.logic;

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

import ui.GameListener2;
import ui.GameCallback;

public abstract class SequenceGame extends SolitaireBase implements GameListener2 {

	/**
	 * Cards the player has selected, lowest card first; moveToHeld fills it, onCardReleased moves
	 * it with moveRun, and refreshView empties it.
	 */
	private final CardPile heldPile = new CardPile();

	/**
	 * Deal step counter of scriptedStep.
	 */
	private int dealStep = 0;

	public SequenceGame(ActionCounter services, CardSpacing spacing, GameCallback callback) {
		super(services, spacing, callback);
	}

	/**
	 * Plays at most one card per call to a foundation: the first column top that fits, or else the
	 * waste top, and only when hasBetterTarget does not hold it back.
	 */
	private void autoMoveToFoundation() {
		if (isAnimating()) {
			return;
		}
		if (SolitaireHelper.isAutoProcessOff()) {
			return;
		}
		Card card = null;
		CardPile target = null;
		CardPile pile = null;
		for (int i = 0; i < layout.columnList.size(); i++) {
			pile = layout.columnList.get(i);
			// A size above 1 means the column holds a real card over its empty slot.
			if (pile.size() > 1) {
				card = pile.getTop();
				if (card == null) {
					continue;
				}
				target = findDestination(card);
				if (hasBetterTarget(card, target)) {
					target = null;
				}
				if (target != null) {
					break;
				}
			}
		}
		// The waste is tried only when no column card found a target, and pile is reassigned so
		// the removal below takes the card from the waste.
		if (target == null) {
			if (layout.cellList.size() > 0) {
				pile = layout.cellList;
				card = pile.getTop();
				if (card != null) {
					target = findDestination(card);
					if (hasBetterTarget(card, target)) {
						target = null;
					}
				}
			}
		}
		if (target != null) {
			// The card joins the foundation before it leaves its source pile, and refreshView then
			// clears any selection.
			finishMove();
			target.addCard(card);
			pile.removeCard(card);
			refreshView();
			CardHelper.undimCard(card);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * Turns one stock card face up onto the waste whenever the waste is empty and the stock holds
	 * a real card beyond its slot.
	 */
	private void refillFromStock() {
		if (isAnimating()) {
			return;
		}
		if (layout.gridCells.size() > 1) {
			if (layout.cellList.size() == 0) {
				layout.cellList.addFaceUp(layout.gridCells.removeLast());
				GameHub.playSlideSound();
				playMoveSound();
			}
		}
	}

	/**
	 * The run from card up to the pile top is movable only when isValidPair is false for every
	 * adjacent pair and ranks fall by one at each step; 9, 8, 7 qualifies if both pairs fail
	 * isValidPair, while 9, 7 never does.
	 */
	private boolean canMoveSequence(Card card) {
		if (card.isAnimating()) {
			return false;
		}
		if (card.isEmpty()) {
			return false;
		}
		if (card.isFaceDown()) {
			return false;
		}
		CardPile moving = getSequenceFrom(card);
		for (int i = 0; i < moving.size() - 1; i++) {
			if (isValidPair(moving.cardAt(i), moving.cardAt(i + 1))) {
				return false;
			}
		}
		if (isDescendingRun(moving)) {
			return true;
		}
		return false;
	}

	/**
	 * The target must be the top of its pile, and the moving card must come from a column, the
	 * stock or the waste. On a column, a king goes onto an empty slot, or a card one rank lower
	 * goes on with isValidPair false, such as a 6 onto a 7. On a foundation, an ace goes on when
	 * only the slot is there (size 1), or a card of the same suit one rank higher, such as a 4
	 * onto a 3.
	 */
	private boolean canStackOnto(Card moving, Card target) {
		if (moving == null) {
			return false;
		}
		if (target == null) {
			return false;
		}
		if (moving.isEmpty()) {
			return false;
		}
		CardPile targetPile = findOwnerPile(target);
		CardPile movingPile = findOwnerPile(moving);
		if (targetPile == null) {
			return false;
		}
		if (!target.equals(targetPile.getTop())) {
			return false;
		}
		if (movingPile == null) {
			return false;
		}
		if (!layout.columnList.contains(movingPile)) {
			if (!layout.gridCells.equals(movingPile)) {
				if (!layout.cellList.equals(movingPile)) {
					return false;
				}
			}
		}
		if (layout.columnList.contains(targetPile)) {
			if (target.isEmpty() && moving.hasRank(Rank.RANK_K)) {
				return true;
			}
			if (!isValidPair(moving, target) && moving.getRankValue() == target.getRankValue() - 1) {
				return true;
			}
			return false;
		}
		if (layout.rowList.contains(targetPile)) {
			if (moving.hasRank(Rank.RANK_A) && targetPile.size() == 1) {
				return true;
			}
			if (CardHelper.hasSameSuit(moving, target) && moving.getRankValue() == target.getRankValue() + 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds back a non-ace auto-play while any other foundation top is more than one rank below
	 * the card's predecessor; a 6 waits while another foundation shows a 4, because 4 < 6 - 1, and
	 * may go once no other top is below 5.
	 */
	private boolean hasBetterTarget(Card moving, CardPile avoid) {
		if (moving.hasRank(Rank.RANK_A)) {
			return false;
		}
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (!layout.rowList.get(i).equals(avoid)) {
				Card foundationTop = layout.rowList.get(i).getTop();
				if (foundationTop != null) {
					if (foundationTop.getRankValue() < moving.getRankValue() - 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first foundation, in rowList order, that accepts the card, or null.
	 */
	private CardPile findDestination(Card moving) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			Card target = layout.rowList.get(i).getTop();
			if (canStackOnto(moving, target)) {
				return layout.rowList.get(i);
			}
		}
		return null;
	}

	/**
	 * Copies the cards from start up to its pile's top into a new pile; the result is empty when
	 * start belongs to no pile.
	 */
	private CardPile getSequenceFrom(Card start) {
		CardPile sequence = new CardPile();
		CardPile pile = findOwnerPile(start);
		if (pile != null) {
			for (int i = pile.indexOfCard(start); i < pile.size(); i++) {
				sequence.addCard(pile.cardAt(i));
			}
		}
		return sequence;
	}

	/**
	 * Scans from the bottom up, so the first face-up real card whose run is movable gives the
	 * longest movable run; returns an empty pile when there is none.
	 */
	private CardPile findMovableRun(CardPile pile) {
		for (int i = 0; i < pile.size(); i++) {
			Card card = pile.cardAt(i);
			if (!card.isFaceDown()) {
				if (!card.isEmpty()) {
					if (canMoveSequence(card)) {
						return getSequenceFrom(card);
					}
				}
			}
		}
		return new CardPile();
	}

	/**
	 * Needs at least one card, since cardAt(0) is read before the loop; a single card counts as a
	 * run.
	 */
	private boolean isDescendingRun(CardPile moving) {
		Card previous = moving.cardAt(0);
		for (int i = 1; i < moving.size(); i++) {
			Card card = moving.cardAt(i);
			if (card.getRankValue() != previous.getRankValue() - 1) {
				return false;
			}
			previous = card;
		}
		return true;
	}

	/**
	 * With a real stock card, one card goes face up onto the waste; with an empty stock and
	 * recycles left, the waste is turned back into the stock.
	 */
	private void drawFromStock() {
		completeTurn();
		refreshView();
		Card stock = layout.gridCells.getTop();
		if (stock != null && !stock.isEmpty()) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
		}
		else {
			// With no recycles left nothing changes, and neither the side bar update nor the move
			// sound follows.
			if (recycleCount == 0) {
				return;
			}
			// Recycle the waste back onto the stock
			for (int i = layout.cellList.size() - 1; i > -1; i--) {
				// Walking the waste from its top down puts its bottom card on top of the stock, so
				// the cards come out again in the order they were first drawn.
				layout.gridCells.addCard(layout.cellList.cardAt(i));
			}
			layout.cellList.clear();
			layout.gridCells.turnDownAll();
			GameHub.playSlideSound();
			// setupPiles starts this count at 3, which allows three recycles.
			recycleCount--;
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * Takes every card of moving out of the pile that holds its first card, then adds them to
	 * target; the refreshView that follows clears heldPile, including when heldPile is the run
	 * passed in.
	 */
	private void moveRun(CardPile moving, CardPile target) {
		if (moving == null) {
			return;
		}
		if (target == null) {
			return;
		}
		CardPile source = findOwnerPile(moving.cardAt(0));
		if (source == null) {
			return;
		}
		completeTurn();
		source.removeAll(moving);
		target.addAll(moving);
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Flips only the first face-down column top it finds, one per call.
	 */
	private void revealHiddenCard() {
		if (isAnimating()) {
			return;
		}
		for (int i = 0; i < layout.columnList.size(); i++) {
			Card top = layout.columnList.get(i).getTop();
			if (top != null) {
				if (top.isFaceDown()) {
					top.flip();
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the selection after a click: a waste card selects the waste top, a column card
	 * selects the column's movable run or its top card, and any other pile clears the selection.
	 * Each branch reads the old selection before calling refreshView, because refreshView clears
	 * it.
	 */
	private void moveToHeld(Card card) {
		CardPile pile = findOwnerPile(card);
		if (pile == null) {
			return;
		}
		if (layout.cellList.equals(pile)) {
			refreshView();
			card = layout.cellList.getTop();
			heldPile.addCard(card);
		}
		else if (layout.columnList.contains(pile)) {
			CardPile movable = findMovableRun(pile);
			if (movable.size() == 0) {
				refreshView();
			}
			else if (movable.cardAt(0).hasRank(Rank.RANK_K)) {
				// A king at index 1 sits directly on the column's slot, so only the top card is
				// taken.
				if (movable.cardAt(0).equals(pile.cardAt(1))) {
					refreshView();
					heldPile.addCard(movable.getTop());
				}
				else if (heldPile.size() > 0) {
					if (pile.containsCard(heldPile.cardAt(0))) {
						if (heldPile.cardAt(0).equals(movable.cardAt(0))) {
							refreshView();
							heldPile.addCard(movable.getTop());
						}
						else if (heldPile.size() == 1) {
							refreshView();
							heldPile.addAll(movable);
						}
					}
					else {
						refreshView();
						heldPile.addAll(movable);
					}
				}
				else {
					refreshView();
					heldPile.addAll(movable);
				}
			}
			else {
				// A run that a king does not lead selects only its top card.
				refreshView();
				heldPile.addCard(movable.getTop());
			}
		}
		else {
			refreshView();
		}
		heldPile.updateAll();
	}

	// Deals the opening layout, one pile step per call
	private void scriptedStep() {
		// Step 1 puts 58 cards face down in the stock and step 2 puts one card on the waste.
		// Columns 0 to 8 then receive 1 to 9 cards, all turned down except the last. That is 58 +
		// 1 + 45 = 104 cards, the two decks from setupPiles, dealt over 47 steps.
		if (isAnimating()) {
			return;
		}
		// dealStep keeps the count between calls; steps past 47 deal nothing but still play the
		// put sound.
		int step = dealStep + 1;
		dealStep = step;
		if (step == 1) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(58));
		}
		else if (step == 2) {
			layout.cellList.addAll(board2.takeCard());
		}
		else if (step == 3) {
			layout.columnList.get(0).addAll(board2.takeCard());
		}
		else if (step == 4) {
			layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 5) {
			layout.columnList.get(1).addAll(board2.takeCard());
		}
		else if (step == 6) {
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 7) {
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 8) {
			layout.columnList.get(2).addAll(board2.takeCard());
		}
		else if (step == 9) {
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 10) {
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 11) {
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 12) {
			layout.columnList.get(3).addAll(board2.takeCard());
		}
		else if (step == 13) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 14) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 15) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 16) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 17) {
			layout.columnList.get(4).addAll(board2.takeCard());
		}
		else if (step == 18) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 19) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 20) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 21) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 22) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 23) {
			layout.columnList.get(5).addAll(board2.takeCard());
		}
		else if (step == 24) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 25) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 26) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 27) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 28) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 29) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 30) {
			layout.columnList.get(6).addAll(board2.takeCard());
		}
		else if (step == 31) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 32) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 33) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 34) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 35) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 36) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 37) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 38) {
			layout.columnList.get(7).addAll(board2.takeCard());
		}
		else if (step == 39) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 40) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 41) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 42) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 43) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 44) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 45) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 46) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		}
		else if (step == 47) {
			layout.columnList.get(8).addAll(board2.takeCard());
			// After the last column card the game is set up, so layoutTable switches from dealing
			// to upkeep.
			restored = true;
		}
		playPutSound();
	}

	/**
	 * Hint search that resumes after passIndex, with one candidate move per pass from 0 to 109;
	 * the first move found is shown through alignCardTo, placeBelow or fanOnPile, and passEnded is
	 * set.
	 */
	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}
		int stepIndex;
		int source;
		int index;
		Card movingCard;
		Card targetCard;
		CardPile target;
		initPasses();
		int pass = passIndex;
		while (true) {
			int i = pass + 1;
			if (i >= passLimit) {
				break;
			}
			passIndex = i;
			// Pass 0: waste card to a foundation
			if (i > -1) {
				if (i < 1) {
					if (layout.cellList.size() > 0) {
						movingCard = layout.cellList.getTop();
						target = findDestination(movingCard);
						if (target != null) {
							alignCardTo(movingCard, target.getTop());
							passEnded = true;
							break;
						}
					}
				}
			}
			// Passes 1-9: column top to a foundation
			if (i > 0) {
				if (i < 10) {
					movingCard = layout.columnList.get(i - 1).getTop();
					target = findDestination(movingCard);
					if (target != null) {
						alignCardTo(movingCard, target.getTop());
						passEnded = true;
						break;
					}
				}
			}
			// Passes 10-90: column top onto another column
			if (i > 9) {
				if (i < 91) {
					// Passes 10 to 90 cover all 81 source and target column pairs. For pass 31,
					// stepIndex is 21, so source is 2 and index is 3; passes where both are equal,
					// such as 30, are skipped.
					stepIndex = i - 10;
					source = stepIndex / 9;
					index = stepIndex % 9;
					if (source != index) {
						if (layout.columnList.get(source).size() > 1) {
							if (layout.columnList.get(index).size() > 1) {
								movingCard = layout.columnList.get(source).getTop();
								targetCard = layout.columnList.get(index).getTop();
								if (canStackOnto(movingCard, targetCard)) {
									placeBelow(movingCard, targetCard);
									passEnded = true;
									break;
								}
							}
						}
					}
				}
			}
			// Passes 91-99: waste card onto a column
			if (i > 90) {
				if (i < 100) {
					index = i - 91;
					if (layout.cellList.size() > 0) {
						if (layout.columnList.get(index).size() > 1) {
							targetCard = layout.columnList.get(index).getTop();
							movingCard = layout.cellList.getTop();
							if (canStackOnto(movingCard, targetCard)) {
								placeBelow(movingCard, targetCard);
								passEnded = true;
								break;
							}
						}
					}
				}
			}
			// Passes 100-108: king-led run to an empty column
			if (i > 99) {
				if (i < 109) {
					index = i - 100;
					// A size above 2 means at least two real cards. A king at index 1 is skipped,
					// since moving it would only leave its own column empty.
					if (layout.columnList.get(index).size() > 2) {
						CardPile sequence = findMovableRun(layout.columnList.get(index));
						if (sequence.size() > 0) {
							if (sequence.cardAt(0).hasRank(Rank.RANK_K)) {
								if (!sequence.cardAt(0).equals(layout.columnList.get(index).cardAt(1))) {
									Card empty = SolitaireHelper.findSingleTopCard(layout.columnList);
									if (empty != null) {
										fanOnPile(sequence, empty);
										passEnded = true;
										break;
									}
								}
							}
						}
					}
				}
			}
			// Pass 109: waste king to an empty column
			if (i > 108) {
				if (i < 110) {
					if (layout.cellList.size() > 0) {
						if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
							Card empty = SolitaireHelper.findSingleTopCard(layout.columnList);
							if (empty != null) {
								alignCardTo(layout.cellList.getTop(), empty);
								passEnded = true;
								break;
							}
						}
					}
				}
			}
			pass = adjustPassIndex(i);
		}
		// When no move is found, the stock top pulses while the stock holds real cards; with an
		// empty stock, it pulses only when waste cards and a recycle remain.
		if (!passEnded) {
			if (layout.gridCells.size() > 1) {
				CardHelper.pulseCard(layout.gridCells.getTop());
			}
			else if (layout.cellList.size() > 0) {
				if (recycleCount > 0) {
					CardHelper.pulseCard(layout.gridCells.getTop());
				}
			}
		}
	}

	/**
	 * Two 52-card decks go into play, and the waste may be recycled three times.
	 */
	@Override
	protected void setupPiles() {
		dealCards(52);
		dealCards(52);
		recycleCount = 3;
	}

	/**
	 * Matches passes 0 to 109 in onMoveMade.
	 */
	@Override
	public int getPassCount() {
		return 110;
	}

	/**
	 * Returns true only when the stock has no real card, no recycle is possible and the waste top
	 * fits nowhere. In addition, no column top may go to a foundation, and no king-led run may go
	 * to an empty column. The check that a top card stacks on another column runs only for columns
	 * with a movable run.
	 */
	@Override
	public boolean isLost() {
		Card wasteCard;
		Card movingCard;
		CardPile target;
		if (layout.gridCells.size() > 1) {
			return false;
		}
		// Waste cards with a recycle left mean the stock can still be refilled.
		if (layout.cellList.size() > 0 && recycleCount > 0) {
			return false;
		}
		if (layout.cellList.size() > 0) {
			wasteCard = layout.cellList.getTop();
			target = findDestination(wasteCard);
			if (target != null) {
				return false;
			}
			for (int i = 0; i < layout.columnList.size(); i++) {
				if (canStackOnto(wasteCard, layout.columnList.get(i).getTop())) {
					return false;
				}
			}
		}
		for (int i = 0; i < layout.columnList.size(); i++) {
			if (layout.columnList.get(i).size() > 1) {
				movingCard = layout.columnList.get(i).getTop();
				target = findDestination(movingCard);
				if (target != null) {
					return false;
				}
				CardPile sequence = findMovableRun(layout.columnList.get(i));
				if (sequence.size() != 0) {
					if (sequence.cardAt(0).hasRank(Rank.RANK_K)) {
						if (!sequence.cardAt(0).equals(layout.columnList.get(i).cardAt(1))) {
							if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
								return false;
							}
						}
					}
					for (int j = 0; j < layout.columnList.size(); j++) {
						// A king's move to a space is judged above.
						if (i != j && !movingCard.hasRank(Rank.RANK_K)) {
							if (canStackOnto(movingCard, layout.columnList.get(j).getTop())) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Allows a restart once SolitaireHelper.countCards finds more than 60 cards across the
	 * foundations.
	 */
	@Override
	public boolean canRestart() {
		if (SolitaireHelper.countCards(layout.rowList) > 60) {
			return true;
		}
		return false;
	}

	/**
	 * Each foundation at size 14 is its slot plus 13 cards, so eight full foundations hold all 104
	 * cards.
	 */
	@Override
	public boolean isWon() {
		if (isAnimating()) {
			return false;
		}
		if (SolitaireHelper.allPilesHaveSize(layout.rowList, 14)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Until the deal finishes, each call deals one step. After that, each call runs one round of
	 * upkeep in this order: flip a buried top, refill the waste, play one card to a foundation,
	 * then check for the end.
	 */
	@Override
	public void layoutTable() {
		if (restored) {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			revealHiddenCard();
			refillFromStock();
			autoMoveToFoundation();
			checkGameEnd();
		}
		else {
			scriptedStep();
		}
	}

	/**
	 * A click on the stock draws a card. Otherwise, a held selection whose first card stacks onto
	 * the clicked card moves to that card's pile, and any other click starts a new selection.
	 */
	@Override
	public void onCardReleased(Card moved) {
		if (isAnimating()) {
			return;
		}
		CardPile sourcePile = findOwnerPile(moved);
		if (sourcePile == null) {
			return;
		}
		if (layout.gridCells.equals(sourcePile)) {
			drawFromStock();
			return;
		}
		if (heldPile.size() == 0) {
			moveToHeld(moved);
		}
		else {
			if (canStackOnto(heldPile.cardAt(0), moved)) {
				moveRun(heldPile, sourcePile);
			}
			else {
				moveToHeld(moved);
			}
		}
	}

	/**
	 * Foundations and the stock are ignored. The top card of the clicked pile, not necessarily the
	 * pressed card, goes to the first foundation that accepts it, or else becomes the selection.
	 */
	@Override
	public void onCardPressed(Card pressed) {
		if (isAnimating()) {
			return;
		}
		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}
		CardPile sourcePile = findOwnerPile(pressed);
		if (sourcePile == null) {
			return;
		}
		if (layout.rowList.contains(sourcePile)) {
			return;
		}
		if (layout.gridCells.equals(sourcePile)) {
			return;
		}
		Card card = sourcePile.getTop();
		CardPile target = findDestination(card);
		if (target != null) {
			moveRun(new CardPile(card), target);
		}
		else {
			moveToHeld(card);
		}
		playMoveSound();
	}

	/**
	 * Refreshes the selected cards, then empties the selection.
	 */
	@Override
	public void refreshView() {
		if (heldPile.size() > 0) {
			heldPile.refreshAll();
			heldPile.clear();
		}
	}

	/**
	 * Each of the nine columns, each of the eight foundations and the stock get an empty slot card
	 * before any card is dealt; the waste is not given one here.
	 */
	@Override
	protected void createPiles() {
		layout = new LevelData();
		for (int i = 0; i < 9; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		for (int i = 0; i < 8; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
		addEmptySlot(layout.gridCells);
	}

}
