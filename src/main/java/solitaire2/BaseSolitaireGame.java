/*
 * Runs a one-deck solitaire where cards build upward by suit on four foundation piles, with king
 * wrapping to ace, from eighteen columns dealt one card each and a face-down gridCells reserve.
 * Dealing advances one card per layoutTable call until the reserve is filled and restored is set.
 * After that, each layoutTable call refills at most one empty column from the reserve and, once
 * the reserve is empty, auto-plays at most one column card. Hint search, loss detection and player
 * releases all judge legality through findAcceptingPile and canStackOn.
 */
package solitaire2;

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

public abstract class BaseSolitaireGame extends SolitaireBase implements GameListener2 {
	public BaseSolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
		super(counter, spacing, callback);
	}

	/**
	 * Only one column is refilled per call, the first empty one in columnList order; nothing
	 * happens mid-animation or when gridCells is empty.
	 */
	private void placeStockCardOnEmpty() {
		if (isAnimating()) {
			return;
		}
		if (layout.gridCells.size() == 0) {
			return;
		}
		for (CardPile pile : layout.columnList) {
			if (pile.size() == 0) {
				Card card = layout.gridCells.removeLast();
				pile.addFaceUp(card);
				playMoveSound();
				break;
			}
		}
	}

	/**
	 * Auto-play runs only after gridCells is exhausted and moves the top of the first column that
	 * has a legal foundation target, one move per call.
	 */
	private void moveTableauToFoundation() {
		if (layout.gridCells.size() > 0) {
			return;
		}
		for (CardPile pile : layout.columnList) {
			if (pile.size() > 0) {
				Card card = pile.getTop();
				CardPile target = findAcceptingPile(card);
				if (target != null) {
					Card c = pile.removeLast();
					target.addCard(c);
					GameHub.playSlideSound();
					playMoveSound();
					break;
				}
			}
		}
	}

	/**
	 * Allows moves only from a column pile onto the top card of a foundation pile. A foundation
	 * top that reports isEmpty accepts any card whose suit has no started foundation, so each suit
	 * ends up on at most one foundation. Otherwise the suits must match and the foundation top
	 * must be one rank lower, or be a king under an ace: a 7 of hearts goes on a 6 of hearts, an
	 * ace of spades on a king of spades.
	 */
	private boolean canStackOn(Card card, Card onto) {
		if (card == null) {
			return false;
		}
		if (onto == null) {
			return false;
		}
		CardPile p1 = findOwnerPile(onto);
		CardPile p2 = findOwnerPile(card);
		if (p2 == null) {
			return false;
		}
		if (p1==null) {
			return false;
		}
		if (!layout.rowList.contains(p1)) {
			return false;
		}
		if (!layout.columnList.contains(p2)) {
			return false;
		}
		if (onto.isEmpty() && !hasRunInSuit(card.getSuit())) {
			return true;
		}
		if (CardHelper.hasSameSuit(onto, card)) {
			if ((onto.getRankValue() == card.getRankValue() - 1)
					|| (CardHelper.hasRank(onto, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Piles of size 1 are skipped as holding only their slot, so a match means this suit's
	 * foundation is already started.
	 */
	private boolean hasRunInSuit(Suit suit) {
		for (CardPile pile : layout.rowList) {
			if (pile.size() > 1) {
				if (CardHelper.hasSuit(pile.getTop(), suit)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first accepting foundation in rowList order, or null; a null card always yields
	 * null because canStackOn rejects it.
	 */
	private CardPile findAcceptingPile(Card card) {
		for (CardPile pile : layout.rowList) {
			if (canStackOn(card, pile.getTop())) {
				return pile;
			}
		}
		return null;
	}

	/**
	 * completeTurn runs before the piles change; the card needs both an owner pile and an
	 * accepting foundation.
	 */
	private void moveCards(Card card) {
		if (card == null) {
			return;
		}
		CardPile p1 = findOwnerPile(card);
		if (p1 == null) {
			return;
		}
		CardPile p2 = findAcceptingPile(card);
		if (p2 == null) {
			return;
		}
		completeTurn();
		p1.removeCard(card);
		p2.addCard(card);
		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}

	/**
	 * hintIndex doubles as the deal step counter: calls 1 to 18 each put one card on columns 0 to
	 * 17, and call 19 moves 34 cards face down into gridCells (18 + 34 = the 52 dealt in
	 * setupPiles), then sets restored so layoutTable switches to play.
	 */
	private void dealNextStep() {
		if (isAnimating()) {
			return;
		}
		hintIndex++;
		if (hintIndex == 1) {
			Card card = board2.dealNext();
			layout.columnList.get(0).addCard(card);
		} else if (hintIndex == 2) {
			Card card = board2.dealNext();
			layout.columnList.get(1).addCard(card);
		} else if (hintIndex == 3) {
			Card card = board2.dealNext();
			layout.columnList.get(2).addCard(card);
		} else if (hintIndex == 4) {
			Card card = board2.dealNext();
			layout.columnList.get(3).addCard(card);
		} else if (hintIndex == 5) {
			Card card = board2.dealNext();
			layout.columnList.get(4).addCard(card);
		} else if (hintIndex == 6) {
			Card card = board2.dealNext();
			layout.columnList.get(5).addCard(card);
		} else if (hintIndex == 7) {
			Card card = board2.dealNext();
			layout.columnList.get(6).addCard(card);
		} else if (hintIndex == 8) {
			Card card = board2.dealNext();
			layout.columnList.get(7).addCard(card);
		} else if (hintIndex == 9) {
			Card card = board2.dealNext();
			layout.columnList.get(8).addCard(card);
		} else if (hintIndex == 10) {
			Card card = board2.dealNext();
			layout.columnList.get(9).addCard(card);
		} else if (hintIndex == 11) {
			Card card = board2.dealNext();
			layout.columnList.get(10).addCard(card);
		} else if (hintIndex == 12) {
			Card card = board2.dealNext();
			layout.columnList.get(11).addCard(card);
		} else if (hintIndex == 13) {
			Card card = board2.dealNext();
			layout.columnList.get(12).addCard(card);
		} else if (hintIndex == 14) {
			Card card = board2.dealNext();
			layout.columnList.get(13).addCard(card);
		} else if (hintIndex == 15) {
			Card card = board2.dealNext();
			layout.columnList.get(14).addCard(card);
		} else if (hintIndex == 16) {
			Card card = board2.dealNext();
			layout.columnList.get(15).addCard(card);
		} else if (hintIndex == 17) {
			Card card = board2.dealNext();
			layout.columnList.get(16).addCard(card);
		} else if (hintIndex == 18) {
			Card card = board2.dealNext();
			layout.columnList.get(17).addCard(card);
		} else if (hintIndex == 19) {
			CardPile card = board2.takeCards(34);
			layout.gridCells.appendAllTurnedDown(card);
			restored = true;
		}
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}
		initPasses();
		for (int n = passIndex + 1; n < passLimit; n++) {
			passIndex = n;
			if (n > -1) {
				if (n < 18) {
					if (layout.columnList.get(n).size() > 0) {
						Card from = layout.columnList.get(n).getTop();
						CardPile pile = findAcceptingPile(from);
						if (pile != null) {
							if (pile.size() > 1) {
								alignCardTo(from, pile.getTop());
								break;
							}
						}
					}
				}
			}
			if (n > 17) {
				if (n < 36) {
					if (layout.columnList.get(n - 18).size() > 0) {
						Card from = layout.columnList.get(n - 18).getTop();
						CardPile pile = findAcceptingPile(from);
						if (pile != null) {
							if (pile.size() == 1) {
								alignCardTo(from, pile.getTop());
								break;
							}
						}
					}
				}
			}
			n = adjustPassIndex(n);
		}
	}

	@Override
	public int getPassCount() {
		// Two passes for each of 18 columns: 52 − 16 = 36, the two ranges scanned in onMoveMade.
		return 52 - 16;
	}

	@Override
	public boolean isLost() {
		boolean hasMoves = false;
		for (CardPile pile : layout.columnList) {
			Card card = pile.getTop();
			CardPile target = findAcceptingPile(card);
			if (target != null) {
				hasMoves = true;
				break;
			}
		}
		return !hasMoves;
	}

	@Override
	public boolean canRestart() {
		// True once countCards over the foundation piles exceeds 40.
		return SolitaireHelper.countCards(layout.rowList) > 40;
	}

	@Override
	public boolean isWon() {
		if (isAnimating()) {
			return false;
		}
		// A size of 14 per foundation is the slot from createPiles plus 13 cards.
		return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
	}

	@Override
	public void onCardPressed(Card card) {
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) {
			return;
		}
		CardPile p1 = findOwnerPile(card);
		if (p1 == null) {
			return;
		}
		if (layout.rowList.contains(p1)) {
			return;
		}
		CardPile p2 = findAcceptingPile(card);
		if (p2 != null) {
			moveCards(card);
		}
	}

	@Override
	public void refreshView() {
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	@Override
	protected void createPiles() {
		layout = new LevelData();
		for (int n = 0; n < 4; n++) {
			layout.rowList.add(new CardPile());
			CardPile p = layout.rowList.get(n);
			addEmptySlot(p);
		}
		for (int n = 0; n < 18; n++) {
			layout.columnList.add(new CardPile());
		}
	}

	@Override
	public void layoutTable() {
		if (!restored) {
			dealNextStep();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			placeStockCardOnEmpty();
			moveTableauToFoundation();
			checkGameEnd();
		}
	}
}
