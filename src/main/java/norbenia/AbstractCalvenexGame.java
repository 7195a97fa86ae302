/*
 * Plays a two-deck solitaire in which eight row piles are built around a key rank taken from the
 * first card dealt to the mark pile, with four columns as working space, a stock, a waste pile and
 * one redeal. Taps arrive through onCardReleased and onCardPressed, which check a move with
 * isValidMove and then move one card with moveCard or draw with drawFromStock. layoutTable steps
 * through the two-stage deal until restored is set, and after that runs the automatic moves in a
 * fixed order before checking for the end of the game. onMoveMade searches for a hint across 48
 * numbered passes, and isLost runs the same kinds of checks to decide that no move is left.
 */
package norbenia;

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

public abstract class AbstractCalvenexGame extends SolitaireBase
		implements GameListener2 {

	/**
	 * The card dimmed by selectCard as the source of a two-tap move. refreshView undims it and
	 * sets it back to null, and isValidMove rejects a null source, so a tap with nothing selected
	 * never moves a card.
	 */
	private Card selectedCard = null;
	/**
	 * Key rank copied from the first mark card in startDeal. The mark pile takes only this rank,
	 * rows refuse it, and empty rows open one step above or below it.
	 */
	private Rank rank = Rank.RANK_EMPTY;

	public AbstractCalvenexGame(ActionCounter counter, CardSpacing spacing,
			GameCallback callback) {
		super(counter, spacing, callback);
	}

	// Moves a card onto a row pile only when it has exactly one target there
	private void autoMoveToRows() {
		if (isAnimating()) {
			return;
		} else if (SolitaireHelper.isAutoProcessOff()) {
			return;
		} else {
			Card cd = null;
			Card cd2 = null;
			Card cd3 = null;
			// Column tops are scanned first. A second valid row for the same card clears cd2, so
			// that card is skipped and the scan goes on with the next column. A valid empty row
			// reached before any second target stops the scan at once and is kept in cd. For
			// example, a top card that fits both row 2 and row 6 gives no move.
			for (int i = 0; i < layout.columnList.size(); i++) {
				CardPile coolection = layout.columnList.get(i);
				cd3 = coolection.getTop();
				for (int j = 0; j < layout.rowList.size(); j++) {
					if (isValidMove(cd3, layout.rowList.get(j).getTop())) {
						if (cd2 != null) {
							cd2 = null;
							break;
						}
						cd2 = layout.rowList.get(j).getTop();
						if (cd2 != null && cd2.isEmpty()) {
							cd = cd2;
							break;
						}
					}
				}

				if (cd2 != null) {
					break;
				}
			}

			// The waste top is tried only when no column card found a single target. cd3 is
			// reassigned here, so afterwards cd3 is always the card that belongs to the chosen
			// target.
			if (cd2 == null && layout.cellList.size() > 0) {
				cd3 = layout.cellList.getTop();
				for (int i = 0; i < layout.rowList.size(); i++) {
					if (isValidMove(cd3, layout.rowList.get(i).getTop())) {
						if (cd2 != null) {
							cd2 = null;
							break;
						}

						cd2 = layout.rowList.get(i).getTop();
						if (cd2 != null && cd2.isEmpty()) {
							cd = cd2;
							break;
						}
					}
				}
			}

			// cd holds an empty-row target if one was found; either way the target ends up in cd2
			// before the move.
			cd2 = cd != null ? cd : cd2;
			if (cd2 != null) {
				// One card moves per call. Both owner piles are looked up from the cards, and the
				// move is skipped if either card has no pile.
				finishMove();
				refreshView();
				CardPile coolection = findOwnerPile(cd3);
				CardPile coolection2 = findOwnerPile(cd2);
				if (coolection != null && coolection2 != null) {
					coolection.removeCard(cd3);
					coolection2.addCard(cd3);
					GameHub.playSlideSound();
					playMoveSound();
				}
			}

		}
	}

	/**
	 * Sends the first card that fits the mark pile to it, checking the waste top before the column
	 * tops in order. Unlike autoMoveToRows, it does not check the auto-process setting.
	 */
	private void autoMoveToMark() {
		if (isAnimating()) {
			return;
		} else {
			Card cd = null;
			if (layout.cellList.size() > 0
					&& isValidMove(layout.cellList.getTop(),
							layout.markList.getTop())) {
				cd = layout.cellList.getTop();
			}
			if (cd == null) {
				for (int i = 0; i < layout.columnList.size(); i++) {
					if (isValidMove(layout.columnList.get(i).getTop(),
							layout.markList.getTop())) {
						cd = layout.columnList.get(i).getTop();
						break;
					}
				}
			}

			if (cd != null) {
				finishMove();
				CardPile coolection = findOwnerPile(cd);
				CardPile coolection2 = findOwnerPile(layout.markList
						.getTop());
				if (coolection != null && coolection2 != null) {
					refreshView();
					coolection.removeCard(cd);
					coolection2.addCard(cd);
					GameHub.playSlideSound();
					playMoveSound();
				}
			}

		}
	}

	/**
	 * Turns one stock card face up onto the waste only when the waste is empty. The stock test is
	 * size() > 1 because its bottom entry is the empty slot from createPiles, while the waste has
	 * no slot and is empty at size 0.
	 */
	private void autoDrawFromStock() {
		if (isAnimating()) {
			return;
		} else {
			if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
				layout.cellList.addFaceUp(layout.gridCells.removeLast());
				GameHub.playSlideSound();
				playMoveSound();
			}

		}
	}

	/**
	 * Decides whether cd may go onto cd2, the top of the target pile. Both cards must be the tops
	 * of their own piles, the mark pile is never a source, and a row card never goes to a column.
	 * Waste and stock targets fall through to false.
	 */
	private boolean isValidMove(Card cd, Card cd2) {
		boolean bl = false;
		if (cd != null && cd2 != null) {
			if (cd.isEmpty())
				return false;
			else if (cd2.equals(cd))
				return false;
			else {
				CardPile coolection = findOwnerPile(cd2);
				if (coolection == null)
					return false;
				else {
					CardPile coolection2 = findOwnerPile(cd);
					if (coolection2 == null)
						return false;
					else if (layout.rowList.contains(coolection2)
							&& layout.columnList.contains(coolection))
						return false;
					else if (layout.markList.equals(coolection2))
						return false;
					else if (!cd2.equals(coolection.getTop()))
						return false;
					else if (!cd.equals(coolection2.getTop()))
						return false;
					else if (layout.markList.containsCard(cd2))
						return CardHelper.hasRank(cd, rank);
					else if (layout.rowList.contains(coolection)) {
						// Key-rank cards belong only on the mark pile, so no row takes them.
						if (rank.equals(cd.getRank()))
							return false;
						else if (hasBlockingCard(cd)
								&& cd2.isEmpty())
							return false;
						else if (layout.rowList.indexOf(coolection) < 4) {
							// Rows 0 to 3 build upward in one suit, wrapping from K to A, and open
							// one rank above the key. With key rank 5, an empty row takes a 6 and
							// grows 7, 8 ... K, A, 2, 3, 4, which is 12 cards, the count isWon
							// needs.
							if (cd2.isEmpty()) {
								if (rank.equals(Rank.RANK_K))
									return CardHelper.hasRank(cd, Rank.RANK_A);
								else
									return cd.getRankValue() - 1 == rankValue(rank);
							} else {
								return ((cd.getRankValue() - 1 == cd2
										.getRankValue()) || (CardHelper
										.hasRank(cd2, Rank.RANK_K) && CardHelper
										.hasRank(cd, Rank.RANK_A)))
										&& CardHelper.hasSameSuit(cd, cd2);
							}
						} else {
							// Rows 4 to 7 mirror this: they build downward, wrapping from A to K,
							// and open one rank below the key. With key 5 such a row runs 4, 3, 2,
							// A, K ... 6.
							if (cd2.isEmpty()) {
								if (rank.equals(Rank.RANK_A))
									return CardHelper.hasRank(cd, Rank.RANK_K);
								else
									return cd.getRankValue() + 1 == rankValue(rank);
							} else {
								return ((cd.getRankValue() + 1 == cd2
										.getRankValue()) || (CardHelper
										.hasRank(cd2, Rank.RANK_A) && CardHelper
										.hasRank(cd, Rank.RANK_K)))
										&& CardHelper.hasSameSuit(cd, cd2);
							}
						}
					} else if (layout.columnList.contains(coolection)) {
						// Any card may go to an empty column. Otherwise the card must share the
						// suit and be one rank above or below, with A and K counted as adjacent,
						// so columns build in either direction.
						if (cd2.isEmpty()) {
							bl = true;
						} else {
							if (!CardHelper.hasSameSuit(cd, cd2)) {
								return false;
							}

							if (cd.getRankValue() + 1 == cd2.getRankValue()
									|| cd.getRankValue() - 1 == cd2.getRankValue()) {
								bl = true;
							}
							if ((CardHelper.hasRank(cd, Rank.RANK_A) && CardHelper
									.hasRank(cd2, Rank.RANK_K))
									|| (CardHelper.hasRank(cd, Rank.RANK_K) && CardHelper
											.hasRank(cd2, Rank.RANK_A)))
								bl = true;
						}
					}

				}
			}
		}
		return bl;
	}

	/**
	 * Reports whether some row already starts with a different card of the same rank and suit as
	 * cd. cardAt(1) is a row's first real card because index 0 holds the empty slot. With two
	 * decks, this keeps both copies of one card from each opening a row.
	 */
	private boolean hasBlockingCard(Card cd) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			CardPile coolection = layout.rowList.get(i);
			if (coolection.size() > 1) {
				Card cd2 = coolection.cardAt(1);
				if (!cd.equals(cd2) && CardHelper.hasSameRank(cd2, cd)
						&& CardHelper.hasSameSuit(cd2, cd))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first row, in order 0 to 7, that accepts cd. Failing that, it returns the mark
	 * pile if it accepts cd, or null otherwise.
	 */
	private CardPile findTargetPile(Card cd) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (isValidMove(cd, layout.rowList.get(i).getTop())) {
				return layout.rowList.get(i);
			}
		}

		if (isValidMove(cd, layout.markList.getTop())) {
			return layout.markList;
		}
		return null;
	}

	/**
	 * Moves cd from its pile onto the pile that owns cd2, ending the turn and clearing the
	 * selection first. Nothing happens if either card is null or has no owner pile.
	 */
	private void moveCard(Card cd, Card cd2) {
		if (cd == null) {
			return;
		} else if (cd2 == null) {
			return;
		} else {
			CardPile coolection = findOwnerPile(cd);
			CardPile coolection2 = findOwnerPile(cd2);
			if (coolection != null && coolection2 != null) {
				completeTurn();
				refreshView();
				coolection.removeCard(cd);
				coolection2.addCard(cd);
				GameHub.playSlideSound();
				playMoveSound();
			}

		}
	}

	/**
	 * Draws one stock card face up onto the waste. Once the stock is empty it spends the single
	 * redeal from setupPiles; with no redeal left it returns before the side bar update and the
	 * sound.
	 */
	private void drawFromStock() {
		completeTurn();
		refreshView();
		if (layout.gridCells.size() > 1) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
		} else if (recycleCount == 0) {
			return;
		} else {
			// The waste is copied back from its top card down to its bottom. The old bottom card
			// therefore ends on top of the stock and is drawn first again, keeping the original
			// order.
			for (int i = layout.cellList.size() - 1; i > -1; i--) {
				layout.gridCells.addCard(layout.cellList.cardAt(i));
			}

			layout.cellList.clear();
			layout.gridCells.turnDownAll();
			GameHub.playSlideSound();
			recycleCount--;
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * Maps a rank to its number, with A as 1 and K as 13, and gives -1 for RANK_EMPTY or any other
	 * value. isValidMove compares it with getRankValue to find the opening rank of an empty row.
	 */
	private int rankValue(Rank rankB) {
		if (rankB.equals(Rank.RANK_EMPTY))
			return -1;
		else if (rankB.equals(Rank.RANK_2))
			return 2;
		else if (rankB.equals(Rank.RANK_3))
			return 3;
		else if (rankB.equals(Rank.RANK_4))
			return 4;
		else if (rankB.equals(Rank.RANK_5))
			return 5;
		else if (rankB.equals(Rank.RANK_6))
			return 6;
		else if (rankB.equals(Rank.RANK_7))
			return 7;
		else if (rankB.equals(Rank.RANK_8))
			return 8;
		else if (rankB.equals(Rank.RANK_9))
			return 9;
		else if (rankB.equals(Rank.RANK_10))
			return 10;
		else if (rankB.equals(Rank.RANK_J))
			return 11;
		else if (rankB.equals(Rank.RANK_Q))
			return 12;
		else if (rankB.equals(Rank.RANK_K))
			return 13;
		else
			return rankB.equals(Rank.RANK_A) ? 1 : -1;
	}

	/**
	 * Clears the old selection and selects cd only when it is a non-empty card on top of its pile,
	 * so tapping a buried card leaves nothing selected.
	 */
	private void selectCard(Card cd) {
		refreshView();
		if (!cd.isEmpty()) {
			CardPile coolection = findOwnerPile(cd);
			if (coolection != null && coolection.getTop() != null) {
				if (!cd.equals(coolection.getTop()))
					return;
				else {
					selectedCard = cd;
					CardHelper.dimCard(cd);
				}
			}
		}
	}

	/**
	 * Each call advances hintIndex by one deal step. The first call puts 103 cards face down in
	 * the stock. The second deals one card to the mark pile, takes the key rank from it and sets
	 * restored, so layoutTable stops dealing.
	 */
	private void startDeal() {
		if (isAnimating()) {
			return;
		}

		hintIndex += 1;
		if (hintIndex == 1) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(103));
		} else if (hintIndex == 2) {
			layout.markList.addFaceUp(board2.dealNext());
			// cardAt(1) is the dealt card, sitting above the mark pile's empty slot.
			setRank(layout.markList.cardAt(1).getRank());
			restored = true;
		}
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}

		// The search starts at passIndex plus one, and adjustPassIndex picks where each next pass
		// starts. The first pass that finds a move sets passEnded and stops the loop.
		initPasses();
		// each pass index tries one kind of hint move
		int index = passIndex;
		while (index + 1 < passLimit) {
			passIndex = index + 1;
			if (passIndex > -1 && passIndex < 1
					&& layout.cellList.size() > 0) {
				Card cd = layout.cellList.getTop();
				Card cd2 = layout.markList.getTop();
				if (isValidMove(cd, cd2)) {
					alignCardTo(cd, cd2);
					passEnded = true;
					break;
				}
			}

			// Passes 1 to 4 try the top of column passIndex - 1 on the mark pile. size() > 1 skips
			// columns holding only their empty slot.
			if (passIndex > 0 && passIndex < 5) {
				if (layout.columnList.get(passIndex - 1).size() > 1) {
					Card cd = layout.columnList.get(passIndex - 1).getTop();
					Card cd2 = layout.markList.getTop();
					if (isValidMove(cd, cd2)) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			// Passes 5 and 6 try the waste top on the first fitting row, among rows 0 to 3 and
			// rows 4 to 7 respectively.
			if (passIndex > 4 && passIndex < 6
					&& layout.cellList.size() > 0) {
				Card cd = layout.cellList.getTop();
				Card cd2 = null;
				for (int i = 0; i < 4; i++) {
					if (isValidMove(cd, layout.rowList.get(i).getTop())) {
						cd2 = layout.rowList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					alignCardTo(cd, cd2);
					passEnded = true;
					break;
				}
			}

			if (passIndex > 5 && passIndex < 7
					&& layout.cellList.size() > 0) {
				Card cd = layout.cellList.getTop();
				Card cd2 = null;
				for (int i = 4; i < 8; i++) {
					if (isValidMove(cd, layout.rowList.get(i).getTop())) {
						cd2 = layout.rowList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					alignCardTo(cd, cd2);
					passEnded = true;
					break;
				}
			}

			// Passes 7 to 14 try each column top first on rows 0 to 3, then on rows 4 to 7.
			if (passIndex > 6 && passIndex < 11) {
				if (layout.columnList.get(passIndex - 7).size() > 1) {
					Card cd = layout.columnList.get(passIndex - 7).getTop();
					Card cd2 = null;
					for (int i = 0; i < 4; i++) {
						if (isValidMove(cd, layout.rowList.get(i).getTop())) {
							cd2 = layout.rowList.get(i).getTop();
							break;
						}
					}

					if (cd2 != null) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			if (passIndex > 10 && passIndex < 15) {
				if (layout.columnList.get(passIndex - 11).size() > 1) {
					Card cd = layout.columnList.get(passIndex - 11).getTop();
					Card cd2 = null;
					for (int i = 4; i < 8; i++) {
						if (isValidMove(cd, layout.rowList.get(i).getTop())) {
							cd2 = layout.rowList.get(i).getTop();
							break;
						}
					}

					if (cd2 != null) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			if (passIndex > 14 && passIndex < 19
					&& layout.cellList.size() > 0) {
				Card cd = layout.cellList.getTop();
				if (layout.columnList.get(passIndex - 15).size() > 1) {
					Card cd2 = layout.columnList.get(passIndex - 15)
							.getTop();
					if (isValidMove(cd, cd2)) {
						placeBelow(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			// Passes 19 to 34 cover every ordered pair of columns. passIndex 25 gives i = 1 and j
			// = 2, trying column 1's top on column 2. Pairs where i equals j fail in isValidMove
			// because the card is the same.
			if (passIndex > 18 && passIndex < 35) {
				int i = (passIndex - 19) / 4;
				int j = (passIndex - 19) % 4;
				if (layout.columnList.get(i).size() > 1
						&& layout.columnList.get(j).size() > 1) {
					Card cd = layout.columnList.get(i).getTop();
					Card cd2 = layout.columnList.get(j).getTop();
					if (isValidMove(cd, cd2)) {
						placeBelow(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			// Passes 35 to 38 offer the card findSingleTopCard returns as a target, but only from
			// columns with at least two real cards; size() > 2 counts the empty slot.
			if (passIndex > 34 && passIndex < 39) {
				if (layout.columnList.get(passIndex - 35).size() > 2) {
					Card cd = layout.columnList.get(passIndex - 35).getTop();
					Card cd2 = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (cd2 != null) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			if (passIndex > 38 && passIndex < 40
					&& layout.cellList.size() > 0) {
				Card cd = layout.cellList.getTop();
				Card cd2 = SolitaireHelper.findSingleTopCard(layout.columnList);
				if (cd2 != null) {
					alignCardTo(cd, cd2);
					passEnded = true;
					break;
				}
			}

			// Passes 40 to 43 try the tops of rows 0 to 3 on rows 4 to 7, and passes 44 to 47 try
			// the reverse. In both ranges, passIndex - 40 is the source row.
			if (passIndex > 39 && passIndex < 44) {
				if (layout.rowList.get(passIndex - 40).size() > 1) {
					Card cd = layout.rowList.get(passIndex - 40).getTop();
					Card cd2 = null;
					for (int i = 4; i < 8; i++) {
						if (isValidMove(cd, layout.rowList.get(i).getTop())) {
							cd2 = layout.rowList.get(i).getTop();
							break;
						}
					}

					if (cd2 != null) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			if (passIndex > 43 && passIndex < 48) {
				if (layout.rowList.get(passIndex - 40).size() > 1) {
					Card cd = layout.rowList.get(passIndex - 40).getTop();
					Card cd2 = null;
					for (int i = 0; i < 4; i++) {
						if (isValidMove(cd, layout.rowList.get(i).getTop())) {
							cd2 = layout.rowList.get(i).getTop();
							break;
						}
					}

					if (cd2 != null) {
						alignCardTo(cd, cd2);
						passEnded = true;
						break;
					}
				}
			}

			index = adjustPassIndex(passIndex);
		}
		// When no hint is found, the stock top pulses if a draw or a redeal is still possible.
		if (!passEnded) {
			if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)) {
				CardHelper.pulseCard(layout.gridCells.getTop());
			}
		}
	}

	/**
	 * Deals two 52-card decks and allows one redeal of the waste.
	 */
	@Override
	protected void setupPiles() {
		dealCards(52);
		dealCards(52);
		recycleCount = 1;
	}

	/**
	 * Matches the hint passes 0 to 47 in onMoveMade.
	 */
	@Override
	public int getPassCount() {
		return 48;
	}

	/**
	 * Reports a loss only when no draw or redeal remains and no card can move. It tries the waste
	 * top, each non-empty column top and each row top against the same targets the hint passes
	 * use.
	 */
	@Override
	public boolean isLost() {
		if (layout.gridCells.size() > 1) {
			return false;
		} else if (layout.cellList.size() > 0
				&& recycleCount > 0) {
			return false;
		} else {
			boolean empty;
			Card cd;
			if (layout.cellList.size() > 0) {
				cd = layout.cellList.getTop();
				if (isValidMove(cd, layout.markList.getTop())) {
					return false;
				}
				Card cd2 = null;
				for (int i = 0; i < 4; i++) {
					if (isValidMove(cd, layout.rowList.get(i).getTop())) {
						cd2 = layout.rowList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					return false;
				}
				for (int i = 4; i < 8; i++) {
					if (isValidMove(cd, layout.rowList.get(i).getTop())) {
						cd2 = layout.rowList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					return false;
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					if (layout.columnList.get(i).size() > 1
							&& isValidMove(cd, layout.columnList.get(i).getTop())) {
						cd2 = layout.columnList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					return false;
				}
				// An empty column, holding only its slot, takes any card, so its presence alone
				// means the waste card can move.
				for (int i = 0; i < layout.columnList.size(); i++) {
					if (layout.columnList.get(i).size() == 1) {
						cd2 = layout.columnList.get(i).getTop();
						break;
					}
				}

				if (cd2 != null) {
					return false;
				}
			}
			for (int i = 0; i < layout.columnList.size(); i++) {
				if (layout.columnList.get(i).size() > 1) {
					cd = layout.columnList.get(i).getTop();
					Card cd3;
					if (isValidMove(cd, layout.markList.getTop())) {
						return false;
					}
					cd3 = null;
					for (int j = 0; j < 4; j++) {
						if (isValidMove(cd, layout.rowList.get(j).getTop())) {
							cd3 = layout.rowList.get(j).getTop();
							break;
						}
					}

					if (cd3 != null) {
						return false;
					}
					for (int j = 4; j < 8; j++) {
						if (isValidMove(cd, layout.rowList.get(j).getTop())) {
							cd3 = layout.rowList.get(j).getTop();
							break;
						}
					}

					if (cd3 != null) {
						return false;
					}
					// j != i skips the column's own top.
					for (int j = 0; j < layout.columnList.size(); j++) {
						if (j != i && layout.columnList.get(j).size() > 1
								&& isValidMove(cd, layout.columnList.get(j).getTop())) {
							return false;
						}
					}

					// Moving a column's only card to an empty column changes nothing, so this case
					// counts only for columns with two or more real cards.
					if (layout.columnList.get(i).size() > 2
							&& SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
						return false;
					}
				}
			}

			// Row tops can still move between the two halves: rows 0 to 3 onto rows 4 to 7, and
			// back.
			for (int i = 0; i < 4; i++) {
				if (layout.rowList.get(i).size() > 1) {
					cd = layout.rowList.get(i).getTop();
					empty = false;
					for (int j = 4; j < 8; j++) {
						if (isValidMove(cd, layout.rowList.get(j).getTop())) {
							empty = true;
							break;
						}
					}

					if (empty) {
						return false;
					}
				}
			}

			for (int i = 4; i < 8; i++) {
				if (layout.rowList.get(i).size() > 1) {
					cd = layout.rowList.get(i).getTop();
					empty = false;
					for (int j = 0; j < 4; j++) {
						if (isValidMove(cd, layout.rowList.get(j).getTop())) {
							empty = true;
							break;
						}
					}

					if (empty) {
						return false;
					}
				}
			}

		}
		return true;
	}

	@Override
	public boolean canRestart() {
		return SolitaireHelper.countCards(layout.rowList) > 90;
	}

	/**
	 * Each of the eight rows must hold its slot plus 12 cards, 96 cards in all.
	 */
	@Override
	public boolean isWon() {
		return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
	}

	void setRank(Rank rankB) {
		rank = rankB;
	}

	/**
	 * Until restored is set, each call performs the next deal step. After that, the auto draw runs
	 * first, so the card it turns up is already the waste top when the mark and row checks run.
	 */
	@Override
	public void layoutTable() {
		if (!restored) {
			startDeal();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			autoDrawFromStock();
			autoMoveToMark();
			autoMoveToRows();
			checkGameEnd();
		}
	}

	/**
	 * A tap on the stock draws. Otherwise the tapped card is a target for the selected card if
	 * that move is valid, and it becomes the new selection if not.
	 */
	@Override
	public void onCardReleased(Card cd) {
		if (isAnimating()) {
			return;
		}

		CardPile coolection = findOwnerPile(cd);
		if (coolection == null) {
			return;
		}

		if (layout.gridCells.equals(coolection)) {
			drawFromStock();
		} else if (isValidMove(selectedCard, cd)) {
			moveCard(selectedCard, cd);
		} else {
			selectCard(cd);
		}
	}

	/**
	 * On the double-click path, column cards below the top are ignored. A card moves straight to
	 * the first row or the mark pile that accepts it; if none does, it is selected unless it
	 * already sits on a row.
	 */
	@Override
	public void onCardPressed(Card cd) {
		if (isAnimating()) {
			return;
		} else if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}

		CardPile coolection = findOwnerPile(cd);
		if (coolection == null) {
			return;
		} else if (coolection.getTop() == null) {
			return;
		} else if (layout.columnList.contains(coolection)
				&& !cd.equals(coolection.getTop())) {
			return;
		}

		if (layout.gridCells.equals(coolection)) {
			drawFromStock();
		} else {
			CardPile coolection2 = findTargetPile(cd);
			if (coolection2 != null) {
				moveCard(cd, coolection2.getTop());
			} else if (!layout.rowList.contains(coolection)) {
				selectCard(cd);
			}
		}
	}

	@Override
	public void refreshView() {

		if (selectedCard != null) {
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}

	/**
	 * Each column, row, the stock and the mark pile start with an empty slot card at index 0. That
	 * is why their emptiness tests use size() > 1 and why getTop can return an empty card. The
	 * waste pile gets no slot.
	 */
	@Override
	protected void createPiles() {
		layout = new LevelData();
		for (int i = 0; i < 4; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}

		for (int i = 0; i < 8; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}

		addEmptySlot(layout.gridCells);
		addEmptySlot(layout.markList);
	}
}
