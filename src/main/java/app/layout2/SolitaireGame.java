/*
 * Runs a twelve-column solitaire with eight foundations, a face-down stock and a single face-up
 * cell, covering dealing, clicks, automatic foundation moves, hints and end checks. createPiles
 * builds the piles. Until restored is set, layoutTable deals one step per call through
 * dealNextCard. After that it refills the cell, auto-moves one safe card and checks for the end.
 * canStackOn decides every legal move and is reused by findStackTarget, isLost,
 * autoMoveToFoundation and onMoveMade. The input handlers share selectedCard with pickUpCard and
 * refreshView.
 */
package app.layout2;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import ui.GameCallback;
import ui.GameListener2;

import java.util.ArrayList;

/**
 * Two-deck variant with twelve columns and eight foundations.
 *
 * Columns build down in suit; foundations build up in suit starting from an Ace.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

	@Override
	public int getPassCount() {
		// 182 equals the hint slots onMoveMade walks: 12 column-to-foundation, 1
		// cell-to-foundation, 144 column pairs, 12 cell-to-column, 1 cell-to-found-card and 12
		// column-to-found-card checks.
		return 182;
	}

	/**
	 * Card picked up by pickUpCard and shown dimmed; null when nothing is selected. onCardReleased
	 * uses it as the move source, and refreshView undims and clears it.
	 */
	private Card selectedCard = null;

	public SolitaireGame(ActionCounter count, CardSpacing spacing, GameCallback call) {
		super(count, spacing, call);
	}

	/** Check if solitaire is lost */
	@Override
	public boolean isLost() {
		// While the stock holds cards a draw is still possible, so the game is not lost.
		if (layout.gridCells.size() > 0)
			return false;

		// A card returned here is the same target that onMoveMade's last hint slots use, so
		// finding one counts as a remaining move.
		if (SolitaireHelper.findSingleTopCard(layout.columnList) != null)
			return false;

		// Each column top is tried first against every foundation, then against every other column
		// top.
		for (int i = 0; i < layout.columnList.size(); i++) {
			Card srcCard = layout.columnList.get(i).getTop();
			if (findStackTarget(srcCard) != null)
				return false;

			for (int c = 0; c < layout.columnList.size(); c++) {
				if (i == c)
					continue;

				if (canStackOn(srcCard, layout.columnList.get(c).getTop()))
					return false;
			}
		}

		// With the stock empty, the cell top is the last source left; it is tested against
		// foundations and all columns.
		if (layout.cellList.size() > 0) {
			Card srcCard = layout.cellList.getTop();
			if (findStackTarget(srcCard) != null)
				return false;

			for (int c = 0; c < layout.columnList.size(); c++) {
				if (canStackOn(srcCard, layout.columnList.get(c).getTop()))
					return false;
			}
		}

		// Reached only when no draw and no stack move exists anywhere.
		return true;
	}

	@Override
	public boolean canRestart() {
		// Restart is offered only once the foundations hold more than 80 cards in total.
		return SolitaireHelper.countCards(layout.rowList) > 80;
	}

	@Override
	public boolean isWon() {
		// A win needs exactly 112 cards on the foundations and no running animation, so a win is
		// not reported mid-move.
		return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 112);
	}

	@Override
	public void layoutTable() {
		// restored stays false until dealNextCard finishes its last step, so each call before that
		// deals one more card instead of running the play cycle.
		if (!this.restored) {
			dealNextCard();
		} else {
			updateSideBar();

			pauseAudio();
			checkAutoRestart();

			// The empty cell is refilled first so that autoMoveToFoundation can see that card in
			// the same cycle, before refreshView and checkGameEnd run.
			refillWasteFromStock();
			autoMoveToFoundation();
			refreshView();

			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card c) {
		// Clicks are ignored during animation so a move never starts while cards are still moving.
		if (isAnimating()) {
			return;
		}

		if (layout.markList.containsCard(c)) {
			return;
		}

		// Clicking the stock always draws. Otherwise a pending selection moves onto the clicked
		// card if canStackOn allows, and any other click replaces the selection. Example: with the
		// 7 of spades selected, releasing on an 8 of spades column top moves it there.
		if (layout.gridCells.containsCard(c)) {
			drawFromStock();
		} else if (canStackOn(selectedCard, c)) {
			moveCard(selectedCard, c);
		} else {
			pickUpCard(c);
		}
	}

	@Override
	public void onCardPressed(Card c) {
		if (isAnimating()) {
			return;
		}

		// Returns at once when SolitaireHelper.isDoubleClickOff() is true, leaving all handling to
		// onCardReleased.
		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}

		// Only the top card of a column or of the cell qualifies; stock cards, foundation cards
		// and buried cards are ignored.
		CardPile pile = findOwnerPile(c);
		if (pile == null)
			return;
		else if (!(layout.columnList.contains(pile) || layout.cellList.equals(pile)))
			return;
		else if (!c.equals(pile.getTop()))
			return;

		// The card goes to the first foundation that accepts it; if none does, it is only
		// selected.
		CardPile stack = findStackTarget(c);
		if (stack != null) {
			moveCard(c, stack.getTop());
		} else {
			pickUpCard(c);
		}
	}

	@Override
	public void refreshView() {
		if (isAnimating()) {
			return;
		}

		// Clearing the selection here makes every move and every pickUpCard start with nothing
		// selected.
		if (this.selectedCard != null) {
			CardHelper.undimCard(this.selectedCard);
			this.selectedCard = null;
		}
	}

	@Override
	protected void setupPiles() {
		// Calls dealCards(52) twice, once per deck of the two-deck game.
		dealCards(52);
		dealCards(52);
	}

	@Override
	protected void createPiles() {
		// Each pile gets an empty slot from addEmptySlot. The index order set here is the order in
		// which findStackTarget, autoMoveToFoundation and onMoveMade scan the piles.
		this.layout = new LevelData();

		for (int i = 0; i < 12; i++) {
			this.layout.columnList.add(new CardPile());
			addEmptySlot(this.layout.columnList.get(i));
		}

		for (int i = 0; i < 8; i++) {
			this.layout.rowList.add(new CardPile());
			addEmptySlot(this.layout.rowList.get(i));
		}
	}

	/** Try to move a safe top card to a foundation automatically. */
	private void autoMoveToFoundation() {
		if (isAnimating()) {
			return;
		}

		// Moves at most one card per call. Columns are scanned in order, and the first top card
		// that has a foundation target and passes isSafeToFoundation wins. The cell is tried only
		// if no column qualified.
		if (SolitaireHelper.isAutoProcessOff()) {
			return;
		}

		Card cardToMove = null;
		Card cardToOffset = null;

		for (int i = 0; i < layout.columnList.size(); i++) {
			cardToMove = layout.columnList.get(i).getTop();

			CardPile stack = findStackTarget(cardToMove);
			if (stack != null) {
				if (isSafeToFoundation(cardToMove)) {
					cardToOffset = stack.getTop();
					break;
				}
			}
		}

		if (cardToOffset == null && layout.cellList.size() > 0) {
			cardToMove = layout.cellList.getTop();

			CardPile stack = findStackTarget(cardToMove);
			if (stack != null) {
				if (isSafeToFoundation(cardToMove)) {
					cardToOffset = stack.getTop();
				}
			}
		}

		// cardToMove may still hold the last column's top with no target, so the move happens only
		// when cardToOffset was also found.
		if (cardToMove != null && cardToOffset != null) {
			// The selection is cleared and finishMove runs before the piles change.
			refreshView();
			finishMove();

			CardPile ownerPile = findOwnerPile(cardToMove);
			CardPile anchorPile = findOwnerPile(cardToOffset);

			if (ownerPile != null && anchorPile != null) {
				ownerPile.removeCard(cardToMove);
				anchorPile.addCard(cardToMove);

				GameHub.playSlideSound();
				playMoveSound();
			}
		}
	}

	/** Move the next stock card onto the cell if the cell is empty */
	private void refillWasteFromStock() {
		if (isAnimating()) {
			return;
		}

		// Acts only when the stock has a card and the cell is empty, turning the stock's last card
		// face up into the cell.
		if (this.layout.gridCells.size() > 0 && this.layout.cellList.size() == 0) {
			this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());

			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/** Check that no other visible top card has the same rank and suit */
	private boolean isSafeToFoundation(Card c) {
		// An Ace is always safe. Any other card is held back while another visible top card, in a
		// column or the cell, has the same rank and suit. For example, two 5 of hearts tops block
		// each other until one moves.
		if (CardHelper.hasRank(c, Rank.RANK_A)) {
			return true;
		}

		boolean canSafe = true;

		for (int i = 0; i < layout.columnList.size(); i++) {
			Card topCard = layout.columnList.get(i).getTop();

			if (topCard != null && !topCard.equals(c) && CardHelper.hasSameRank(topCard, c)
					&& CardHelper.hasSameSuit(topCard, c)) {
				canSafe = false;
				break;
			}
		}

		if (canSafe && layout.cellList.size() > 0) {
			Card topCard = layout.cellList.getTop();

			if (topCard != null && !topCard.equals(c) && CardHelper.hasSameRank(topCard, c)
					&& CardHelper.hasSameSuit(topCard, c)) {
				canSafe = false;
			}
		}
		return canSafe;
	}

	/** Check if source card can be stacked in the same suit and order onto target card */
	private boolean canStackOn(Card src, Card dst) {
		// Rejects a null or empty source and a null target, which covers a missing selection.
		if (src == null || dst == null) {
			return false;
		} else if (src.isEmpty()) {
			return false;
		}

		CardPile dstPile = findOwnerPile(dst);
		CardPile srcOwner = findOwnerPile(src);

		// Both cards must sit in piles, and in different piles. The target must be its pile's top,
		// and no card may be taken off a foundation.
		if (srcOwner == null || dstPile == null)
			return false;
		else if (dstPile.equals(srcOwner))
			return false;
		else if (!dst.equals(dstPile.getTop()))
			return false;
		else if (layout.rowList.contains(srcOwner))
			return false;

		// Foundations build up in suit. An empty slot takes an Ace at once; otherwise the source
		// must be one rank above, e.g. 7 of hearts on 6 of hearts gives 7 == 6 + 1. A non-Ace on
		// an empty slot falls through to the suit test.
		if (layout.rowList.contains(dstPile)) {
			if (dst.isEmpty()) {
				if (CardHelper.hasRank(src, Rank.RANK_A)) {
					return true;
				}
			}
			if (CardHelper.hasSameSuit(src, dst)) {
				return src.getRankValue() == dst.getRankValue() + 1;
			} else {
				return false;
			}
		} else if (layout.columnList.contains(dstPile)) {
			if (CardHelper.hasSameSuit(src, dst)) {
				return src.getRankValue() == dst.getRankValue() - 1;
			} else {
				if (dst.isEmpty()) {
					return true;
				} else {
					return false;
				}
			}
		}
		// Targets that are neither columns nor foundations, such as the cell or the stock, never
		// accept a card.
		return false;
	}

	/** Try to find a foundation on which a card can be stacked */
	private CardPile findStackTarget(Card src) {
		// Foundations are scanned in creation order and the first one that accepts is returned;
		// null means none does. The size check guards getTop, and the top may be an empty slot,
		// which canStackOn accepts only for an Ace.
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (layout.rowList.get(i).size() > 0) {
				Card dst = layout.rowList.get(i).getTop();
				if (canStackOn(src, dst)) {
					return layout.rowList.get(i);
				}
			}
		}
		return null;
	}

	/** Move one card onto the pile of another */
	private void moveCard(Card src, Card dst) {
		if (src == null || dst == null) {
			return;
		}

		CardPile srcPile = findOwnerPile(src);
		CardPile dstPile = findOwnerPile(dst);

		if (srcPile != null && dstPile != null) {
			// completeTurn runs before the piles change, and refreshView clears the selection so
			// the moved card is not left dimmed.
			completeTurn();
			refreshView();

			srcPile.removeCard(src);
			dstPile.addCard(src);

			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/** Move the next stock card onto the cell */
	private void drawFromStock() {
		// Reached from onCardReleased only when the clicked card lies in the stock, so there is a
		// last card to turn face up onto the cell, above whatever the cell holds.
		completeTurn();
		refreshView();

		this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());

		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}

	private void pickUpCard(Card c) {
		// The old selection is always cleared first, even when the new card is then refused.
		refreshView();

		if (c.isEmpty()) {
			return;
		}

		// Only the top card of a pile other than a foundation can be selected; it stays dimmed
		// until refreshView clears it.
		CardPile pile = findOwnerPile(c);
		if (pile == null)
			return;
		else if (!c.equals(pile.getTop()))
			return;
		else if (layout.rowList.contains(pile))
			return;

		this.selectedCard = c;
		CardHelper.dimCard(c);
	}

	private void dealNextCard() {
		if (isAnimating()) {
			return;
		}

		// hintIndex counts deal steps. Step 1 moves a fixed batch face down into the stock and
		// step 2 deals one card to the cell. Steps 3 to 50 each deal one card to column (hintIndex
		// - 3) % 12, four rounds across twelve columns. Example: step 17 gives (17 - 3) % 12 = 2,
		// the third column.
		this.hintIndex++;

		if (this.hintIndex == 1) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(0x37));
		} else if (this.hintIndex == 2) {
			layout.cellList.addCard(board2.dealNext());
		} else if (this.hintIndex == 3) {
			layout.columnList.get(0).addCard(board2.dealNext());
		} else if (this.hintIndex == 4) {
			layout.columnList.get(1).addCard(board2.dealNext());
		} else if (this.hintIndex == 5) {
			layout.columnList.get(2).addCard(board2.dealNext());
		} else if (this.hintIndex == 6) {
			layout.columnList.get(3).addCard(board2.dealNext());
		} else if (this.hintIndex == 7) {
			layout.columnList.get(4).addCard(board2.dealNext());
		} else if (this.hintIndex == 8) {
			layout.columnList.get(5).addCard(board2.dealNext());
		} else if (this.hintIndex == 9) {
			layout.columnList.get(6).addCard(board2.dealNext());
		} else if (this.hintIndex == 10) {
			layout.columnList.get(7).addCard(board2.dealNext());
		} else if (this.hintIndex == 11) {
			layout.columnList.get(8).addCard(board2.dealNext());
		} else if (this.hintIndex == 12) {
			layout.columnList.get(9).addCard(board2.dealNext());
		} else if (this.hintIndex == 13) {
			layout.columnList.get(10).addCard(board2.dealNext());
		} else if (this.hintIndex == 14) {
			layout.columnList.get(11).addCard(board2.dealNext());
		} else if (this.hintIndex == 15) {
			layout.columnList.get(0).addCard(board2.dealNext());
		} else if (this.hintIndex == 16) {
			layout.columnList.get(1).addCard(board2.dealNext());
		} else if (this.hintIndex == 17) {
			layout.columnList.get(2).addCard(board2.dealNext());
		} else if (this.hintIndex == 18) {
			layout.columnList.get(3).addCard(board2.dealNext());
		} else if (this.hintIndex == 19) {
			layout.columnList.get(4).addCard(board2.dealNext());
		} else if (this.hintIndex == 20) {
			layout.columnList.get(5).addCard(board2.dealNext());
		} else if (this.hintIndex == 21) {
			layout.columnList.get(6).addCard(board2.dealNext());
		} else if (this.hintIndex == 22) {
			layout.columnList.get(7).addCard(board2.dealNext());
		} else if (this.hintIndex == 23) {
			layout.columnList.get(8).addCard(board2.dealNext());
		} else if (this.hintIndex == 24) {
			layout.columnList.get(9).addCard(board2.dealNext());
		} else if (this.hintIndex == 25) {
			layout.columnList.get(10).addCard(board2.dealNext());
		} else if (this.hintIndex == 26) {
			layout.columnList.get(11).addCard(board2.dealNext());
		} else if (this.hintIndex == 27) {
			layout.columnList.get(0).addCard(board2.dealNext());
		} else if (this.hintIndex == 28) {
			layout.columnList.get(1).addCard(board2.dealNext());
		} else if (this.hintIndex == 29) {
			layout.columnList.get(2).addCard(board2.dealNext());
		} else if (this.hintIndex == 30) {
			layout.columnList.get(3).addCard(board2.dealNext());
		} else if (this.hintIndex == 31) {
			layout.columnList.get(4).addCard(board2.dealNext());
		} else if (this.hintIndex == 32) {
			layout.columnList.get(5).addCard(board2.dealNext());
		} else if (this.hintIndex == 33) {
			layout.columnList.get(6).addCard(board2.dealNext());
		} else if (this.hintIndex == 34) {
			layout.columnList.get(7).addCard(board2.dealNext());
		} else if (this.hintIndex == 35) {
			layout.columnList.get(8).addCard(board2.dealNext());
		} else if (this.hintIndex == 36) {
			layout.columnList.get(9).addCard(board2.dealNext());
		} else if (this.hintIndex == 37) {
			layout.columnList.get(10).addCard(board2.dealNext());
		} else if (this.hintIndex == 38) {
			layout.columnList.get(11).addCard(board2.dealNext());
		} else if (this.hintIndex == 39) {
			layout.columnList.get(0).addCard(board2.dealNext());
		} else if (this.hintIndex == 40) {
			layout.columnList.get(1).addCard(board2.dealNext());
		} else if (this.hintIndex == 41) {
			layout.columnList.get(2).addCard(board2.dealNext());
		} else if (this.hintIndex == 42) {
			layout.columnList.get(3).addCard(board2.dealNext());
		} else if (this.hintIndex == 43) {
			layout.columnList.get(4).addCard(board2.dealNext());
		} else if (this.hintIndex == 44) {
			layout.columnList.get(5).addCard(board2.dealNext());
		} else if (this.hintIndex == 45) {
			layout.columnList.get(6).addCard(board2.dealNext());
		} else if (this.hintIndex == 46) {
			layout.columnList.get(7).addCard(board2.dealNext());
		} else if (this.hintIndex == 47) {
			layout.columnList.get(8).addCard(board2.dealNext());
		} else if (this.hintIndex == 48) {
			layout.columnList.get(9).addCard(board2.dealNext());
		} else if (this.hintIndex == 49) {
			layout.columnList.get(10).addCard(board2.dealNext());
		} else if (this.hintIndex == 50) {
			layout.columnList.get(11).addCard(board2.dealNext());
			// Setting restored after the last column card makes layoutTable switch from dealing to
			// the play cycle.
			this.restored = true;
		}
		// Plays once for every call that was not stopped by an animation.
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}

		// The loop resumes after passIndex, so each hint request continues from the slot after the
		// previous hint. adjustPassIndex may change the index between slots.
		initPasses();

		for (int i = this.passIndex + 1; i < this.passLimit; i = adjustPassIndex(i) + 1) {
			// Recording the slot before testing it lets the next request start after a hint just
			// shown.
			this.passIndex = i;

			// top of column to foundation
			if (i > -1 && i < 12) {
				// skip columns holding a single card
				if (layout.columnList.get(i).size() <= 1) {
					continue;
				}

				// Slots 0 to 11 test column i's top against the foundations; the target must have
				// a card to align to.
				Card cardToMove = layout.columnList.get(i).getTop();
				CardPile dst = findStackTarget(cardToMove);
				if (dst != null && dst.size() > 0) {
					alignCardTo(cardToMove, dst.getTop());
					this.passEnded = true;
					break;
				}
			}

			// top of cell to foundation
			if (i > 11 && i < 13) {
				// Slot 12 only: the cell top is tested against the foundations.
				if (this.layout.cellList.size() > 0) {
					Card cellCard = this.layout.cellList.getTop();
					CardPile cellTarget = findStackTarget(cellCard);
					if (cellTarget != null && cellTarget.size() > 0) {
						alignCardTo(cellCard, cellTarget.getTop());
						this.passEnded = true;
						break;
					}
				}
			}

			// cards between columns
			if (i > 12 && i < 157) {
				// Slots 13 to 156 cover every ordered column pair. For i = 27, row = 14 / 12 = 1
				// and col = 14 % 12 = 2, so column 1's top is tried on column 2's. A column is
				// never paired with itself.
				int row = (i - 13) / 12;
				int col = (i - 13) % 12;

				if (row == col) {
					continue;
				}

				// A column whose size is 1 or less is skipped, whether as source or as target.
				if (layout.columnList.get(row).size() <= 1 || layout.columnList.get(col).size() <= 1) {
					continue;
				}

				Card srcCard = layout.columnList.get(row).getTop();
				Card dstCard = layout.columnList.get(col).getTop();

				if (canStackOn(srcCard, dstCard)) {
					alignCardTo(srcCard, dstCard);
					this.passEnded = true;
					break;
				}
			}

			// cell to columns
			if (i > 156 && i < 169) {
				// Slots 157 to 168 try the cell top on column i - 157; e.g. slot 160 tests column
				// 3.
				if (this.layout.cellList.size() <= 0) {
					continue;
				}

				Card cellCard = this.layout.cellList.getTop();

				if (this.layout.columnList.get(i - 157).size() <= 1) {
					continue;
				}

				Card colCard = this.layout.columnList.get(i - 157).getTop();
				if (canStackOn(cellCard, colCard)) {
					alignCardTo(cellCard, colCard);
					this.passEnded = true;
					break;
				}
			}

			// Slot 169 points the cell top at the card findSingleTopCard returns, with no
			// canStackOn test.
			if (i == 169 && this.layout.cellList.size() > 0) {
				Card cellCard = this.layout.cellList.getTop();
				Card lastCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);

				if (lastCard != null) {
					alignCardTo(cellCard, lastCard);
					this.passEnded = true;
					break;
				}
			}

			// Slots 170 to 181 do the same for the top of column i - 170.
			if (i > 169 && i < 182) {
				if (this.layout.columnList.get(i - 170).size() <= 1) {
					continue;
				}

				Card colCard = this.layout.columnList.get(i - 170).getTop();
				Card lastCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);

				if (lastCard != null) {
					alignCardTo(colCard, lastCard);
					this.passEnded = true;
					break;
				}
			}
		}

		// passEnded is set only where a hint was aligned and the loop broke early.
		if (!passEnded) {
			// no move found: pulse the top stock card
			CardHelper.pulseCard(this.layout.gridCells.getTop());
		}
	}
}
