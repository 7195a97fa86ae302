/*
 * Runs a two-deck solitaire on eight columns, eight reserve slots, eight foundation rows and a
 * face-down stock. Setup plays out one step per layoutTable call through dealNextCard until
 * restored is set. After that, layoutTable only completes rows and checks whether the game has
 * ended. A column's top card moves onto a row whose top is one rank lower, and a king takes an
 * ace, so rows wrap around. Moves come from a press (automatic move), from a second release on a
 * target after a first release selected a card, or as a hint from onMoveMade. selectedCard is
 * shared by selection, moving and refreshView, which clears it.
 */
package freecell;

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

public abstract class FreeCellGame extends SolitaireBase implements GameListener2 {

	/**
	 * The dimmed column top waiting for a target, or null when nothing is selected; refreshView
	 * resets it before each new selection and after each move.
	 */
	private Card selectedCard = null;


	public FreeCellGame(ActionCounter score, CardSpacing boardSize, GameCallback listener) {
		super(score, boardSize, listener);
	}

	/**
	 * cardTop is the card to move and cardBottom is the target. The target must be the top of a
	 * foundation row holding fewer than 13 cards, and the mover must sit in a column. For example,
	 * a 7 on a row accepts an 8, and a king accepts an ace.
	 */
	private boolean isValidMove(Card cardTop, Card cardBottom) {
		boolean isValid = false;

		if (cardTop != null && cardBottom != null) {
			if (cardTop.isEmpty()) return false;
			CardPile pile1 = findOwnerPile(cardBottom);
			CardPile pile2 = findOwnerPile(cardTop);
			if (!layout.rowList.contains(pile1)) return false;
			if (!cardBottom.equals(pile1.getTop())) return false;
			if (!layout.columnList.contains(pile2)) return false;
			if (pile1 != null && pile1.size() >= 13) return false;
			isValid = cardBottom.getRankValue() + 1 == cardTop.getRankValue()
					|| (CardHelper.hasRank(cardBottom, Rank.RANK_K) && CardHelper.hasRank(cardTop, Rank.RANK_A));
		}
		return isValid;
	}

	/**
	 * Scans rows from index 0 and returns the first whose top accepts the card, or null when none
	 * does; a row whose getTop gives null never matches, since isValidMove needs both cards.
	 */
	private CardPile findDestinationPile(Card card) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			Card lastCard = layout.rowList.get(i).getTop();
			if (isValidMove(card, lastCard)) {
				return layout.rowList.get(i);
			}
		}
		return null;
	}

	/**
	 * Callers check isValidMove first; the card joins the target's pile before it leaves its own,
	 * and refreshView then drops the selection.
	 */
	private void moveCard(Card src, Card dest) {
		if (src != null && dest != null) {
			completeTurn();
			CardPile destPile = findOwnerPile(dest);
			CardPile srcPile = findOwnerPile(src);
			if (srcPile != null && destPile != null) {
				destPile.addCard(src);
				srcPile.removeCard(src);
				refreshView();
				GameHub.playSlideSound();
				playMoveSound();
			}
		}
	}


	/**
	 * Deals one face-up card from the top of the stock to each column in index order, stopping
	 * early once the stock is empty; the loop bound is the reserve count, which createPiles makes
	 * equal to the column count.
	 */
	private void dealStockToColumns() {
		completeTurn();
		refreshView();
		if (layout.gridCells.size() > 0) {
			for (int i = 0; i < layout.rowSlots.size(); i++) {
				if (layout.gridCells.size() > 0) {
					Card card = layout.gridCells.getTop();
					if (card != null) {
						layout.columnList.get(i).addCard(card);
						card.turnFaceUp();
						layout.gridCells.removeCard(card);
					}
				}
			}
			GameHub.playSlideSound();
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * A row with 12 cards lacks only its reserve card: a row seeded above a reserve 5 runs 6
	 * through king and ace through 4, and the 5 from the slot makes 13. The break completes at
	 * most one row per call.
	 */
	private void completeRowPile() {
		for (int i = 0; i < layout.rowSlots.size(); i++) {
			if (layout.rowSlots.get(i).size() > 0 && layout.rowList.get(i).size() == 12) {
				layout.rowList.get(i).addCard(layout.rowSlots.get(i).removeLast());
				playMoveSound();
				GameHub.playSlideSound();
				break;
			}
		}
	}

	/**
	 * Only a column can be the source, so rows, reserves and the stock are ignored; the selection
	 * is the column's top card, whichever card of that column was clicked.
	 */
	private void selectCard(Card card) {
		refreshView();
		if (card.isEmpty()) return;
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		if (layout.rowList.contains(pile)) return;
		if (layout.rowSlots.contains(pile)) return;
		if (layout.gridCells.equals(pile)) return;
		selectedCard = pile.getTop();
		CardHelper.dimCard(selectedCard);
	}

	/**
	 * Each call plays one deal step, counted in hintIndex. Steps 1 to 8 put one card into each
	 * reserve slot, and step 9 puts the next 96 face down into the stock. With the 8 reserve
	 * cards, that accounts for all 104 cards from setupPiles. Later steps seed rows until every
	 * row has a card or the stock is empty.
	 */
	private void dealNextCard() {
		if (isAnimating()) return;

		hintIndex++;
		if (hintIndex == 1) {   //card 1
			layout.rowSlots.get(0).addAll(board2.subPile(0, 1));
		} else if (hintIndex == 2) {  //card 2

			layout.rowSlots.get(1).addAll(board2.subPile(1, 1));

		} else if (hintIndex == 3) { //card 3

			layout.rowSlots.get(2).addAll(board2.subPile(2, 1));

		} else if (hintIndex == 4) { //card 4


			layout.rowSlots.get(3).addAll(board2.subPile(3, 1));

		} else if (hintIndex == 5) {

			layout.rowSlots.get(4).addAll(board2.subPile(4, 1));

		} else if (hintIndex == 6) {

			layout.rowSlots.get(5).addAll(board2.subPile(5, 1));

		} else if (hintIndex == 7) {

			layout.rowSlots.get(6).addAll(board2.subPile(6, 1));

		} else if (hintIndex == 8) {

			layout.rowSlots.get(7).addAll(board2.subPile(7, 1));

		} else if (hintIndex == 9) {

			layout.gridCells.appendAllTurnedDown(board2.subPile(8, 96));
		} else {

			// Counts rows that already have a base card; once all eight do, dealing is over.
			int count = 0;

			for (int i = 0; i < layout.rowList.size(); i++) {
				if (layout.rowList.get(i).size() > 0) {
					count++;
				}
			}
			if (count == layout.rowList.size()) {
				restored = true;
			} else {
				//columns -> empty rows
				boolean isMoved = false;
				// Seeds the first empty row whose reserve holds a card with a column top one rank
				// above that reserve card (an ace above a king); at most one card moves per step.
				for (int i = 0; i < layout.rowList.size(); i++) {
					if (layout.rowList.get(i).size() == 0) {
						Card srcCard = layout.rowSlots.get(i).getTop();
						if (srcCard != null) {
							for (int k = 0; k < layout.columnList.size(); k++) {
								if (layout.columnList.get(k).size() != 0) {
									Card destCard = layout.columnList.get(k).getTop();
									if (destCard != null) {
										if (srcCard.getRankValue() + 1
												== destCard.getRankValue() ||
												(CardHelper.hasRank(srcCard, Rank.RANK_K) &&
														CardHelper.hasRank(destCard, Rank.RANK_A))) {
											layout.columnList.get(k).removeLast();
											layout.rowList.get(i)
													.addCard(destCard);
											isMoved = true;
											break;
										}
									}
								}
							}
						}
					}
					if (isMoved) break;
				}

				if (!isMoved && layout.gridCells.size() == 0) {
					// Nothing is left to deal, so dealing ends here.
					restored = true;
				} else if (!isMoved) {
					// No column top could seed a row, so one card goes face up on each of the
					// eight columns, taking eight cards from the stock.
					layout.columnList.get(0).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(1).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(2).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(3).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(4).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(5).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(6).addFaceUp(layout.gridCells.removeLast());
					layout.columnList.get(7).addFaceUp(layout.gridCells.removeLast());
					updateSideBar();
				}
				playMoveSound();
			}
		}
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) return;

		initPasses();
		boolean hintFound = false;

		// each pass pairs a column (i / 8) with a foundation row (i % 8)
		for (int i = passIndex + 1; i < passLimit; i++) {
			passIndex = i;
			if (i > -1 && i < 8 * 8) {
				// For example, pass 19 checks the top of column 2 against row 3.
				int colIndex = i / 8;
				if (layout.columnList.get(colIndex).size() > 0) {
					Card srcCard = layout.columnList.get(i / 8).getTop();
					Card destCard = layout.rowList.get(i % 8).getTop();

					if (isValidMove(srcCard, destCard)) {
						alignCardTo(srcCard, destCard);
						hintFound = true;
						break;
					}
				}
			}
			i = adjustPassIndex(i);
		}

		// With no legal pair, the stock's top card pulses instead.
		if (!hintFound) CardHelper.pulseCard(layout.gridCells.getTop());
	}

	@Override
	protected void setupPiles() {
		// Two 52-card decks, 104 cards in all, which dealNextCard spreads over the reserves and
		// the stock.
		dealCards(52);
		dealCards(52);
	}

	@Override
	public int getPassCount() {
		// One pass per column and row pair: 8 columns times 8 rows.
		return 8 * 8;
	}



	@Override
	public boolean isLost() {
		// While the stock has cards a deal is still possible, so the game is not lost; after that
		// it is lost once no column top fits any row.
		if (layout.gridCells.size() > 0) return false;
		for (int i = 0; i < layout.columnList.size(); i++) {
			if (layout.columnList.get(i).size() > 0) {
				Card topCard = layout.columnList.get(i).getTop();
				if (findDestinationPile(topCard) != null) return false;
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() {
		// True only when the rows together hold more than 30 cards.
		return SolitaireHelper.countCards(layout.rowList) > 30;
	}

	@Override
	public boolean isWon() {
		// Eight rows of 13 cards use all 104 cards.
		return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
	}

	@Override
	public void layoutTable() {
		// Until restored is set, each layout pass plays one deal step; after that it completes a
		// row when possible and checks for a win or loss.
		if (!restored) {
			dealNextCard();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			completeRowPile();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) return;
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		// Releasing on the stock deals. Elsewhere, the first release selects a card, and the
		// second moves the selected card when the released card is a legal target; otherwise it
		// selects again.
		if (layout.gridCells.equals(pile)) {
			dealStockToColumns();
		} else {
			if (selectedCard == null) {
				selectCard(card);
			} else {
				if (isValidMove(selectedCard, card)) {
					moveCard(selectedCard, card);
				} else {
					selectCard(card);
				}
			}
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) return;
		// A press tries an automatic move of its pile's top card to the first accepting row,
		// falling back to selecting that card.
		if (SolitaireHelper.isDoubleClickOff()) return;
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		Card src = pile.getTop();
		if (src == null) return;
		CardPile destPile = findDestinationPile(src);
		if (destPile != null) {
			Card dest = destPile.getTop();
			moveCard(src, dest);
		} else {
			selectCard(src);
		}
	}

	@Override
	public void refreshView() {
		// Undims before clearing so the card does not stay dimmed.
		if (selectedCard != null) {
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}

	@Override
	protected void createPiles() {
		// Builds eight empty piles of each kind: columns, reserve slots and foundation rows; index
		// i ties reserve i to row i.
		layout = new LevelData();
		for (int i = 0; i < 8; i++) {
			layout.columnList.add(new CardPile());
		}
		for (int i = 0; i < 8; i++) {
			layout.rowSlots.add(new CardPile());
		}
		for (int i = 0; i < 8; i++) {
			layout.rowList.add(new CardPile());
		}
	}
}
