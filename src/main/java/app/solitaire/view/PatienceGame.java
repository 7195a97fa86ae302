/*
 * Runs a twelve-column patience game on top of SolitaireBase. A card may go, in the same suit,
 * onto another column's top one rank lower, or onto one of four rows seeded with aces one rank
 * higher. Until the base-class restored flag is set, each layoutTable call deals one more card
 * through dealNextCard. Presses and releases both funnel into canMoveOnto and moveCards, and a
 * release on the mark pile triggers redeal. onMoveMade runs a 156-step hint search, and
 * isReserveDealt allows only one redeal between moves or undos.
 */
package app.solitaire.view;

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

public abstract class PatienceGame extends SolitaireBase implements GameListener2 {
	/**
	 * Built from board2 on the first deal step, then drained by the later deal steps.
	 */
	private CardPile deck;
	/**
	 * Card dimmed by selectCard that waits for a destination. It is null when nothing is selected,
	 * which makes canMoveOnto return false.
	 */
	private Card selectedCard;
	/**
	 * Set by redeal and cleared by moveCards and undo, so the board can be redealt only once until
	 * a move or undo happens.
	 */
	private boolean isReserveDealt;

	public PatienceGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
		super(actionCounter, cardSpacing, gameCallback);
		this.selectedCard = null;
		this.isReserveDealt = false;
		this.deck = null;
	}

	/**
	 * Gets the legality of a single-card move from the two piles that own the cards. The source
	 * must be a column and differ from the target pile. For a column target the source is one rank
	 * below (a 5 onto a 6 of the same suit). For a row target it is one rank above the row's top.
	 */
	private boolean canMoveOnto(Card fromCard, Card toCard) {
		CardPile toPile;
		CardPile fromPile;

		if (fromCard != null && toCard != null) {
			// An empty card can never be moved.
			if (fromCard.isEmpty()) {
				return false;
			}

			toPile = findOwnerPile(toCard);
			fromPile = findOwnerPile(fromCard);

			if (toPile != null && fromPile != null) {
				if (toPile.equals(fromPile)) {
					return false;
				}

				if (!this.layout.columnList.contains(fromPile)) {
					return false;
				} else if (this.layout.columnList.contains(toPile)) {
					return CardHelper.hasSameSuit(fromCard, toCard) && fromCard.getRankValue() == toCard.getRankValue() - 1;
				} else if (this.layout.rowList.contains(toPile)) {
					return CardHelper.hasSameSuit(fromCard, toCard) && fromCard.getRankValue() == toCard.getRankValue() + 1;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first row, in row order, whose top accepts the card, or null. Empty rows are
	 * skipped because getTop has nothing to compare against.
	 */
	private CardPile findTargetPile(Card targetCard) {
		for (int i = 0; i < this.layout.rowList.size(); i++) {
			if (this.layout.rowList.get(i).size() != 0) {
				if (canMoveOnto(targetCard, this.layout.rowList.get(i).getTop())) {
					return this.layout.rowList.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * True when every column after pileIndex is empty; canAutoComplete uses it to allow one short
	 * trailing column.
	 */
	private boolean areLaterPilesEmpty(int pileIndex) {
		for (int i = pileIndex + 1; i < this.layout.columnList.size(); i++) {
			if (this.layout.columnList.get(i).size() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves a single card between the piles that own the two cards. The caller must already have
	 * checked canMoveOnto.
	 */
	private void moveCards(Card card, Card targetCard) {
		if (card != null && targetCard != null) {
			CardPile fromPile = findOwnerPile(card);
			CardPile toPile = findOwnerPile(targetCard);

			if ((fromPile != null && toPile != null)) {
				// completeTurn runs before the piles change, and refreshView clears the dim on the
				// previous selection.
				completeTurn();

				refreshView();
				fromPile.removeCard(card);
				toPile.addCard(card);

				// A real move makes a further redeal possible.
				this.isReserveDealt = false;

				GameHub.playSlideSound();
				playMoveSound();
			}
		}
	}

	/**
	 * Calling refreshView first undims any earlier selection, so at most one card stays dimmed.
	 */
	private void selectCard(Card card) {
		refreshView();
		this.selectedCard = card;
		CardHelper.dimCard(this.selectedCard);
	}

	/**
	 * Returns false when any column holds more than four cards, or when a column holds one to
	 * three cards and a later column is not empty. Columns of exactly four or zero cards are
	 * always accepted, so [4,4,2,0] passes and [4,2,4] fails.
	 */
	private boolean canAutoComplete() {
		for (int i = 0; i < this.layout.columnList.size(); i++) {
			if (this.layout.columnList.get(i).size() != 4) {
				if (this.layout.columnList.get(i).size() != 0) {
					if (this.layout.columnList.get(i).size() >= 4) {
						return false;
					} else if (areLaterPilesEmpty(i)) {
						continue;
					} else {
						return false;
					}
				}
			}
		}

		return true;
	}

	private void redeal() {
		CardPile pile;
		int p;
		int i;
		int j;

		// Only one redeal is allowed until moveCards or undo clears the flag.
		if (this.isReserveDealt) {
			return;
		}

		completeTurn();

		pile = new CardPile();
		p = 0;

		// Collects the cards column by column, bottom to top, into one temporary pile and empties
		// each column.
		for (i = 0; i < this.layout.columnList.size(); i++) {
			CardPile column = this.layout.columnList.get(i);

			for (j = 0; j < column.size(); j++) {
				pile.addCard(column.cardAt(j));
			}
			column.clear();
		}

		// lay the gathered cards out again, four per column
		for (i = 0; i < pile.size(); i++) {
			// p advances at i = 0, 4, 8 and so on, so ten gathered cards land as 4 in column 0, 4
			// in column 1 and 2 in column 2. At most 48 cards fit in 12 columns.
			if (i % 4 == 0) {
				p += 1;
			}
			this.layout.columnList.get(p - 1).addCard(pile.cardAt(i));
		}

		this.isReserveDealt = true;
		GameHub.playSlideSound();
		playMoveSound();

		checkGameEnd();
	}

	/**
	 * Performs one deal step for each call and keeps the step count in hintIndex. Steps 1 to 4
	 * each pull the ace of one suit into rows 0 to 3. Steps 5 to 52 put one card per step into a
	 * column, filling column (step - 5) / 4, so step 21 fills column 4.
	 */
	private void dealNextCard() {
		if (isAnimating()) {
			return;
		}

		this.hintIndex += 1;

		if (this.hintIndex == 1) {
			// The deck is created here, so every later step depends on step 1 having run first.
			this.deck = new CardPile(this.board2);
			this.layout.rowList.get(0).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
		} else if (this.hintIndex == 2) {
			this.layout.rowList.get(1).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
		} else if (this.hintIndex == 3) {
			this.layout.rowList.get(2).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
		} else if (this.hintIndex == 4) {
			this.layout.rowList.get(3).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
		} else if (this.hintIndex == 5) {
			this.layout.columnList.get(0).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 6) {
			this.layout.columnList.get(0).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 7) {
			this.layout.columnList.get(0).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 8) {
			this.layout.columnList.get(0).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 9) {
			this.layout.columnList.get(1).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 10) {
			this.layout.columnList.get(1).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 11) {
			this.layout.columnList.get(1).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 12) {
			this.layout.columnList.get(1).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 13) {
			this.layout.columnList.get(2).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 14) {
			this.layout.columnList.get(2).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 15) {
			this.layout.columnList.get(2).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 16) {
			this.layout.columnList.get(2).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 17) {
			this.layout.columnList.get(3).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 18) {
			this.layout.columnList.get(3).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 19) {
			this.layout.columnList.get(3).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 20) {
			this.layout.columnList.get(3).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 21) {
			this.layout.columnList.get(4).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 22) {
			this.layout.columnList.get(4).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 23) {
			this.layout.columnList.get(4).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 24) {
			this.layout.columnList.get(4).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 25) {
			this.layout.columnList.get(5).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 26) {
			this.layout.columnList.get(5).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 27) {
			this.layout.columnList.get(5).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 28) {
			this.layout.columnList.get(5).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 29) {
			this.layout.columnList.get(6).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 30) {
			this.layout.columnList.get(6).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 31) {
			this.layout.columnList.get(6).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 32) {
			this.layout.columnList.get(6).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 33) {
			this.layout.columnList.get(7).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 34) {
			this.layout.columnList.get(7).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 35) {
			this.layout.columnList.get(7).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 36) {
			this.layout.columnList.get(7).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 37) {
			this.layout.columnList.get(8).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 38) {
			this.layout.columnList.get(8).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 39) {
			this.layout.columnList.get(8).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 40) {
			this.layout.columnList.get(8).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 41) {
			this.layout.columnList.get(9).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 42) {
			this.layout.columnList.get(9).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 43) {
			this.layout.columnList.get(9).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 44) {
			this.layout.columnList.get(9).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 45) {
			this.layout.columnList.get(10).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 46) {
			this.layout.columnList.get(10).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 47) {
			this.layout.columnList.get(10).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 48) {
			this.layout.columnList.get(10).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 49) {
			this.layout.columnList.get(11).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 50) {
			this.layout.columnList.get(11).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 51) {
			this.layout.columnList.get(11).addAllTurnedUp(this.deck.takeCard());
		} else if (this.hintIndex == 52) {
			this.layout.columnList.get(11).addAllTurnedUp(this.deck.takeCard());
			// After the 52nd card (4 aces plus 48 column cards), layoutTable switches to finishing
			// the setup.
			restored = true;
		}

		playPutSound();
	}

	@Override
	public void onMoveMade() {
		CardPile targetPile;
		int index;
		int i;
		Card fromCard;
		int i2;

		if (isAnimating()) {
			return;
		}

		initPasses();

		// The search resumes after the stored passIndex and records each index it tries. Indices 0
		// to 11 test a column top against the rows, and 12 to 155 test column pairs. A hit is
		// shown with alignCardTo and stops the search through passEnded.
		for (index = this.passIndex + 1; index < this.passLimit; index = this.adjustPassIndex(index) + 1) {
			this.passIndex = index;

			if (index > -1 && index < 12) {
				if (this.layout.columnList.get(index).size() > 0) {
					fromCard = this.layout.columnList.get(index).getTop();

					targetPile = findTargetPile(fromCard);

					if (targetPile != null) {
						Card targetCard2 = targetPile.getTop();
						this.alignCardTo(fromCard, targetCard2);
						this.passEnded = true;
						break;
					}
				}
			}

			// passes 12..155 try every ordered pair of columns
			if (index > 11 && index < 156) {
				// Index 26 gives i = 14, so the source is column 14 % 12 = 2 and the target is
				// column 14 / 12 = 1. Pairs where both are the same column are skipped.
				i = index - 12;
				i2 = i % 12;
				int i3 = i / 12;

				if (i2 != i3) {
					CardPile fromColumn = this.layout.columnList.get(i2);
					CardPile toColumn = this.layout.columnList.get(i3);

					if (fromColumn.size() > 0) {
						if (toColumn.size() > 0) {
							fromCard = fromColumn.getTop();
							Card targetCard3 = toColumn.getTop();

							if (this.canMoveOnto(fromCard, targetCard3)) {
								this.alignCardTo(fromCard, targetCard3);
								this.passEnded = true;
								break;
							}
						}
					}
				}
			}
		}

		// When no move is found and the board is still unfinished, pulsing the mark pile's top
		// points the player to a redeal.
		if (!this.passEnded) {
			if (this.layout.markList.size() > 0) {
				if (!canAutoComplete()) {
					Card targetCard5 = this.layout.markList.getTop();
					CardHelper.pulseCard(targetCard5);
				}
			}
		}
	}

	@Override
	protected void setupPiles() {
		// 52 is the full deck that dealNextCard lays out step by step.
		dealCards(52);
	}

	@Override
	protected void createPiles() {
		this.layout = new LevelData();

		// The 12 columns and 4 rows here match the 0..11 pass range and the four ace steps in
		// dealNextCard.
		for (int i = 0; i < 12; i++) this.layout.columnList.add(new CardPile());

		for (int i = 0; i < 4; i++) this.layout.rowList.add(new CardPile());

		CardPile markPile = this.layout.markList;
		this.addSpecialSlot(markPile);
	}

	@Override
	public int getPassCount() {
		// 12 single-column passes plus 12 × 12 ordered column pairs gives 156.
		return 156;
	}

	@Override
	public void undo() {
		super.undo();

		this.isReserveDealt = false;
	}

	@Override
	public boolean isLost() {
		CardPile targetPile;
		int i;
		int j;

		// The game cannot be lost before a redeal has been used, unless the columns already pass
		// canAutoComplete.
		if (!this.isReserveDealt && !canAutoComplete()) {
			return false;
		}

		// Otherwise it is lost only if no column top fits on a row or on another column's top.
		for (i = 0; i < this.layout.columnList.size(); i++) {
			CardPile column = this.layout.columnList.get(i);

			if (column.size() != 0) {
				Card topCard = column.getTop();

				targetPile = findTargetPile(topCard);
				if (targetPile != null) {
					return false;
				}
				for (j = 0; j < this.layout.columnList.size(); j++) {
					if (i != j) {
						CardPile otherColumn = this.layout.columnList.get(j);
						if (otherColumn.size() != 0) {
							Card otherTop = otherColumn.getTop();
							if (this.canMoveOnto(topCard, otherTop)) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() {
		// Restart is allowed once the rows hold more than 30 cards in total.
		return SolitaireHelper.countCards(this.layout.rowList) > 30;
	}

	@Override
	public boolean isWon() {
		if (isAnimating()) {
			return false;
		}
		// Won when all four rows hold 13 cards, and never reported while an animation runs.
		return SolitaireHelper.allPilesHaveSize(this.layout.rowList, 13);
	}

	@Override
	public void layoutTable() {
		if (!restored) {
			dealNextCard();
		} else {
			// Runs only after dealNextCard has set restored. It finishes setup, then checks for an
			// automatic restart and for the end of the game.
			onBoardReady();

			pauseAudio();

			checkAutoRestart();
			refreshView();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card) {
		CardPile pile;

		if (isAnimating()) {
			return;
		}

		pile = findOwnerPile(card);

		if (pile == null) {
			return;
		}

		// A release on the mark pile asks for a redeal instead of a move.
		if (this.layout.markList.containsCard(card)) {
			redeal();
			return;
		}

		if (this.layout.columnList.contains(pile)) {
			// A column top either receives the selected card or becomes the new selection. Cards
			// below the top are ignored.
			if (card.equals(pile.getTop()) && this.canMoveOnto(this.selectedCard, card)) {
				moveCards(this.selectedCard, card);
				return;
			} else if (card.equals(pile.getTop())) {
				selectCard(card);
				return;
			}
		}
		else if (this.layout.rowList.contains(pile)) {
			// A row only ever receives the selected card. A release on a row never selects.
			if (canMoveOnto(this.selectedCard, card)) {
				moveCards(this.selectedCard, card);
			}

			return;
		}
	}

	@Override
	public void onCardPressed(Card selected) {
		if (isAnimating()) {
			return;
		}

		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}

		// Mark pile presses are handled on release, not here.
		if (this.layout.markList.containsCard(selected)) {
			return;
		}

		CardPile pile = findOwnerPile(selected);

		if (pile == null) {
			return;
		}

		if (!this.layout.columnList.contains(pile)) {
			return;
		}

		if (!selected.equals(pile.getTop())) {
			return;
		}

		// Pressing a column top sends it straight to a matching row. If no row accepts it, the
		// card is selected instead.
		CardPile targetPile = findTargetPile(selected);

		if (targetPile != null) {
			moveCards(selected, targetPile.getTop());
			return;
		}

		selectCard(selected);
	}

	@Override
	public void refreshView() {
		// While an animation runs the selection is kept, so selectCard can leave a previous card
		// dimmed during that time.
		if (isAnimating()) {
			return;
		}

		if (this.selectedCard != null) {
			CardHelper.undimCard(this.selectedCard);
			this.selectedCard = null;
		}
	}
}
