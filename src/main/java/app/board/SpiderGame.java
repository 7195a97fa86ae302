/*
 * Plays a card game in which cards from eight columns, or from other rows, are built onto eight
 * target rows by rank steps tied to each row's number. layoutTable drives it on every update: it
 * first lays out the opening deal one step per call, then, once restored is set, refreshes the
 * side bar, the per-row marker cards and the end checks. Clicks reach onCardReleased and
 * onCardPressed, which select cards, test them with isValidMove and relocate them with moveCard.
 * findDestination serves both the double-click path and isLost.
 */
package app.board;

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

public abstract class SpiderGame extends SolitaireBase implements GameListener2, Updatable {
	/**
	 * Source of the opening deal: built from board2 on the first dealInitialCards step and drained
	 * by the later steps.
	 */
	private CardPile dealPile;
	/**
	 * The dimmed card awaiting a second click, always a pile top; set only by selectCard and reset
	 * to null by refreshView.
	 */
	private Card selectedCard = null;
	public SpiderGame(ActionCounter a, CardSpacing c, GameCallback g){
		super(a,c,g);
	}

	/**
	 * Keeps each rowSlots marker card showing the rank its row needs next, as rankForPosition
	 * computes it. When a row is topped by a King the expected rank is RANK_EMPTY, so that row's
	 * marker is moved to gridCells instead. Rows whose marker pile is empty or already matches are
	 * left alone. The put sound plays at the end even when nothing changed.
	 */
	private void autoCollectSequences() {
		if (this.isAnimating()) {
			return;

		}
		LevelData layout = this.layout;
		Card c;
		Rank r;
		for (int p = 0; p < this.layout.rowList.size(); ++p) {
			r = this.rankForPosition(layout.rowList.get(p).getTop());
			if (this.layout.rowSlots.get(p).size() > 0 && !CardHelper.hasRank(this.layout.rowSlots.get(p).getTop(), r)) {
				if (r.equals(Rank.RANK_EMPTY)) {
					layout.gridCells.addCard(layout.rowSlots.get(p).removeLast());
					this.playPutSound();

				}
				else {
					c = this.layout.rowSlots.get(p).getTop();
					if (c != null) {
						c.setRank(r);

					}
				}
			}
		}
		this.playPutSound();

	}

	// A move is valid when the card's rank is the target top's rank plus the target row's number (wrapping at 13)
	private boolean isValidMove(Card from, Card to) {
		boolean r = false;
		if (from == null || to == null) {
			return r;

		}
		if (from.isEmpty()) {
			return r;

		}
		CardPile t = this.findOwnerPile(to);
		CardPile f = this.findOwnerPile(from);
		if (t == null || f == null) {
			return r;

		}
		// Cards outside gridCells are judged by the top of their pile, so a buried card stands in
		// for the card that would actually move.
		if (!f.equals(this.layout.gridCells)) {
			from = f.getTop();
		}
		to = t.getTop();
		if (from == null || to == null) {
			return r;

		}
		if (f.equals(t)) {
			return r;

		}
		if (from.equals(to)) {
			return r;

		}
		if (!this.layout.rowList.contains(t)) {
			return r;

		}
		if (t.size() == 13) {
			return r;

		}
		// A King on a row is never moved off it; rankForPosition treats a King top as the end of
		// that row.
		if (CardHelper.hasRank(from, Rank.RANK_K) && this.layout.rowList.contains(f)) {
			return r;

		}
		int rowNumber = this.layout.rowList.indexOf(t) + 1;
		// An empty top means the row is unstarted, and each row accepts only its own starting
		// rank, the same table rankForPosition uses.
		if (to.isEmpty()) {
			if (CardHelper.hasRank(from, Rank.RANK_2) && rowNumber == 1) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_4) && rowNumber == 2) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_6) && rowNumber == 3) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_8) && rowNumber == 4) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_10) && rowNumber == 5) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_Q) && rowNumber == 6) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_A) && rowNumber == 7) {
				return !false;

			}
			else if (CardHelper.hasRank(from, Rank.RANK_3) && rowNumber == 8) {
				return !false;

			}
			return r;

		}
		// Example: row 3 with top value 5 accepts value 8, since 8 - 5 = 3; row 4 with top value
		// 11 accepts value 2, which counts as 15, and 15 - 11 = 4. Equal values give 0 and never
		// match.
		int cr = from.getRankValue() < to.getRankValue() ? from.getRankValue() + 13 : from.getRankValue();
		if (cr - to.getRankValue() == rowNumber) {
			return !false;

		}
		return r;

	}

	/**
	 * Spends one of eight deals: takes the next non-empty column after those already used and
	 * redeals its cards top first, round-robin from that same column, wrapping from the last
	 * column to the first. Example: if column 2 is chosen with five cards, they go to columns 2,
	 * 3, 4, 5 and 6.
	 */
	private void dealRow() {
		if (this.isAnimating()) {
			return;

		}
		if (this.recycleCount == 8) {
			return;

		}
		this.completeTurn();
		this.refreshView();
		++this.recycleCount;
		while (this.layout.columnList.get(this.recycleCount - 1).size() == 0) {
			// The search stops at the eighth column even if it is empty; the redeal then has no
			// cards and only the counter advances.
			if (this.recycleCount >= 8) {
				break;

			}
			++this.recycleCount;
		}
		CardPile aa = new CardPile(this.layout.columnList.get(this.recycleCount - 1));
		this.layout.columnList.get(this.recycleCount - 1).clear();
		int xi = this.recycleCount - 1;
		while (aa.size() > 0) {
			this.layout.columnList.get(xi).addCard(aa.removeLast());
			if (xi == this.layout.columnList.size() - 1) {
				xi = 0;
			}
			else {
				++xi;
			}
		}
		this.playMoveSound();

	}

	/**
	 * Returns the first row, in row order, that accepts the card, or null if none does.
	 */
	private CardPile findDestination(Card card) {
		for (int p = 0; p < this.layout.rowList.size(); ++p) {
			if (this.isValidMove(card, this.layout.rowList.get(p).getTop())) {
				return this.layout.rowList.get(p);

			}
		}
		return null;

	}

	/**
	 * Works out the rank a row needs next from its top card. A King gives RANK_EMPTY and an empty
	 * card gives the row's starting rank. Otherwise the row number plus the card's rank value is
	 * taken modulo 13, with 0 meaning King and 1 Ace. Example: row 2 topped by value 9 gives (2 +
	 * 9) % 13 = 11, a Jack.
	 */
	private Rank rankForPosition(Card card) {
		if (CardHelper.hasRank(card, Rank.RANK_K)) {
			return Rank.RANK_EMPTY;

		}
		CardPile c = this.findOwnerPile(card);
		int r = this.layout.rowList.indexOf(c) + 1;
		if (card.isEmpty()) {
			if (r == 1) {
				return Rank.RANK_2;

			}
			if (r == 2) {
				return Rank.RANK_4;

			}
			if (r == 3) {
				return Rank.RANK_6;

			}
			if (r == 4) {
				return Rank.RANK_8;

			}
			if (r == 5) {
				return Rank.RANK_10;

			}
			if (r == 6) {
				return Rank.RANK_Q;

			}
			if (r == 7) {
				return Rank.RANK_A;

			}
			if (r == 8) {
				return Rank.RANK_3;

			}

		}
		else {
			r = (r + card.getRankValue()) % 13;
			if (r == 2) {
				return Rank.RANK_2;

			}
			if (r == 3) {
				return Rank.RANK_3;

			}
			if (r == 4) {
				return Rank.RANK_4;

			}
			if (r == 5) {
				return Rank.RANK_5;

			}
			if (r == 6) {
				return Rank.RANK_6;

			}
			if (r == 7) {
				return Rank.RANK_7;

			}
			if (r == 8) {
				return Rank.RANK_8;

			}
			if (r == 9) {
				return Rank.RANK_9;

			}
			if (r == 10) {
				return Rank.RANK_10;

			}
			if (r == 11) {
				return Rank.RANK_J;

			}
			if (r == 12) {
				return Rank.RANK_Q;

			}
			if (r == 0) {
				return Rank.RANK_K;

			}
			if (r == 1) {
				return Rank.RANK_A;

			}
		}
		return Rank.RANK_EMPTY;

	}

	/**
	 * Appends eight extra cards, all of suitOf(0), to board2 after the two dealCards calls in
	 * setupPiles.
	 */
	private void fillStockCards(){
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(12), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(10), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(8), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(6), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(4), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(2), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(0), this.dimensions.stepX));
		this.board2.addCard(new Card(SolitaireBase.suitOf(0), SolitaireBase.rankOf(11), this.dimensions.stepX));

	}

	/**
	 * Moves the given card itself onto the pile that owns to, then clears the selection through
	 * refreshView and plays both sounds. If either card is null or has no pile, it returns without
	 * doing anything.
	 */
	private void moveCard(Card from, Card to) {
		if (from == null || to == null) {
			return;

		}
		CardPile f = this.findOwnerPile(from);
		CardPile t = this.findOwnerPile(to);
		if (f == null || t == null) {
			return;

		}
		this.completeTurn();
		t.addCard(from);
		f.removeCard(from);
		this.refreshView();
		GameHub.playSlideSound();
		this.playMoveSound();

	}

	private void endTurnUpdate() {
		if (this.isAnimating()) {
			return;

		}
		this.recordMove();

	}

	/**
	 * Clears any earlier selection, then dims the clicked pile's top card. Empty cards and
	 * rowSlots markers select nothing.
	 */
	private void selectCard(Card card) {
		this.refreshView();
		if (card.isEmpty()) {
			return;

		}
		CardPile c = this.findOwnerPile(card);
		if (c == null) {
			return;

		}
		if (this.layout.rowSlots.contains(c)) {
			return;

		}
		this.selectedCard = c.getTop();
		CardHelper.dimCard(this.selectedCard);

	}

	/**
	 * Each call is one step of the opening deal, counted by hintIndex. Steps 1 to 8 put one SUIT_1
	 * starting card on each of rowSlots 0 to 7, and steps 9 to 16 move twelve cards into each
	 * column. Step 16 sets restored, which switches layoutTable to its normal update.
	 */
	private void dealInitialCards(){
		if (this.isAnimating()) {
			return;

		}
		++this.hintIndex;
		if (this.hintIndex == 1) {
			this.dealPile = new CardPile(this.board2);
			this.layout.rowSlots.get(0).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_2));

		}
		else if (this.hintIndex == 2) {
			this.layout.rowSlots.get(1).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_4));

		}
		else if (this.hintIndex == 3) {
			this.layout.rowSlots.get(2).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_6));

		}
		else if (this.hintIndex == 4) {
			this.layout.rowSlots.get(3).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_8));

		}
		else if (this.hintIndex == 5) {
			this.layout.rowSlots.get(4).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_10));

		}
		else if (this.hintIndex == 6) {
			this.layout.rowSlots.get(5).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_Q));

		}
		else if (this.hintIndex == 7) {
			this.layout.rowSlots.get(6).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));

		}
		else if (this.hintIndex == 8) {
			this.layout.rowSlots.get(7).addCard(this.dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_3));

		}
		else if (this.hintIndex == 9) {
			this.layout.columnList.get(0).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 10) {
			this.layout.columnList.get(1).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 11) {
			this.layout.columnList.get(2).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 12) {
			this.layout.columnList.get(3).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 13) {
			this.layout.columnList.get(4).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 14) {
			this.layout.columnList.get(5).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 15) {
			this.layout.columnList.get(6).addAll(this.dealPile.takeCards(12));

		}
		else if (this.hintIndex == 16) {
			this.layout.columnList.get(7).addAll(this.dealPile.takeCards(12));
			this.restored = !false;

		}
		this.playPutSound();

	}

	/**
	 * Hint search from just after the stored passIndex. Passes 0 to 63 pair column p / 8 with row
	 * p % 8. Passes 64 to 127 pair row (p - 64) / 8 with row (p - 64) % 8, skipping a row paired
	 * with itself or holding one card. Example: pass 19 tries column 2 onto row 3. If no pair is
	 * found, the markList deal card is pulsed.
	 */
	@Override
	public void onMoveMade() {
		if (this.isAnimating()) {
			return;

		}
		this.initPasses();
		for (int p = this.passIndex + 1; p < this.passLimit; ++p) {
			this.passIndex = p;
			Card from;
			Card to;
			if (p > -1 && p < 64) {
				int xi = p / 8;
				int m = p % 8;
				if (this.layout.columnList.get(xi).size() > 0) {
					from = this.layout.columnList.get(xi).getTop();
					to = this.layout.rowList.get(m).getTop();
					if (this.isValidMove(from, to)) {
						this.alignCardTo(from, to);
						this.passEnded = !false;
						break;

					}
				}
			}
			if (p > 63 && p < 128) {
				int a = p - 64;
				int n = a / 8;
				int m = a % 8;
				if (n != m && this.layout.rowList.get(n).size() > 1) {
					from = this.layout.rowList.get(n).getTop();
					to = this.layout.rowList.get(m).getTop();
					if (this.isValidMove(from, to)) {
						this.alignCardTo(from, to);
						this.passEnded = !false;
						break;

					}
				}
			}
			p = this.adjustPassIndex(p);
		}
		if (!this.passEnded) {
			CardHelper.pulseCard(this.layout.markList.getTop());
		}
	}

	/**
	 * Fills board2 with two 52-card deals plus fillStockCards, resets the deal counter, then
	 * removes the first SUIT_4 Ace through 8.
	 */
	@Override
	protected void setupPiles() {
		this.dealCards(52);
		this.dealCards(52);
		this.fillStockCards();
		this.recycleCount = 0;
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_2);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_3);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_4);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_5);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_6);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_7);
		this.board2.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_8);

	}

	/**
	 * 64 column-to-row passes plus 64 row-to-row passes, as onMoveMade scans them.
	 */
	@Override
	public int getPassCount() {
		return 128;

	}

	/**
	 * Lost only after all eight deals, and only when no column top and no row with more than one
	 * card has a destination.
	 */
	@Override
	public boolean isLost() {
		if (this.recycleCount < 8) {
			return false;

		}
		for (int p = 0; p < this.layout.columnList.size(); ++p) {
			if (this.layout.columnList.get(p).size() == 0) {
				continue;

			}
			if (this.findDestination(this.layout.columnList.get(p).getTop()) != null) {
				return false;

			}
		}
		for (int p = 0; p < this.layout.rowList.size(); ++p) {
			if (this.layout.rowList.get(p).size() == 1) {
				continue;

			}
			if (this.findDestination(this.layout.rowList.get(p).getTop()) != null) {
				return false;

			}
		}
		return !false;

	}

	@Override
	public boolean canRestart() {
		return SolitaireHelper.countCards(this.layout.rowList) > 30;

	}

	@Override
	public boolean isWon() {
		return !this.isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 13);

	}

	/**
	 * Until restored is set, this only advances the opening deal. After that it runs the side bar,
	 * audio, restart, marker, record and end checks in that order.
	 */
	@Override
	public void layoutTable() {
		if (!this.restored) {
			this.dealInitialCards();

		}
		else {
			this.updateSideBar();
			this.pauseAudio();
			this.checkAutoRestart();
			this.autoCollectSequences();
			this.endTurnUpdate();
			this.checkGameEnd();

		}
	}

	/**
	 * Releasing the markList top card deals a row. A second release on another card moves the
	 * selection there if it is valid, or selects the new card instead.
	 */
	@Override
	public void onCardReleased(Card card) {
		if (this.isAnimating()) {
			return;

		}
		if (card.equals(this.layout.markList.getTop())) {
			this.dealRow();

		}
		else {
			if (this.selectedCard == null) {
				this.selectCard(card);

			}
			else if (this.isValidMove(this.selectedCard, card)) {
				this.moveCard(this.selectedCard, card);

			}
			else {
				this.selectCard(card);

			}
		}
	}

	/**
	 * Double-click shortcut for column and row cards: moves the pile top to the first accepting
	 * row, or selects it. The move sound plays either way.
	 */
	@Override
	public void onCardPressed(Card card) {
		if (this.isAnimating()) {
			return;

		}
		if (SolitaireHelper.isDoubleClickOff()) {
			return;

		}
		CardPile c = this.findOwnerPile(card);
		if (c == null) {
			return;

		}
		if (!this.layout.columnList.contains(c) && !this.layout.rowList.contains(c)) {
			return;

		}
		card = c.getTop();
		if (card == null) {
			return;

		}
		c = this.findDestination(card);
		if (c != null) {
			this.moveCard(card, c.getTop());

		}
		else {
			this.selectCard(card);

		}
		this.playMoveSound();

	}

	@Override
	public void refreshView() {
		if (this.selectedCard != null) {
			CardHelper.undimCard(this.selectedCard);
			this.selectedCard = null;

		}
	}

	@Override
	protected void createPiles(){
		this.layout = new LevelData();
		for (int p = 0; p < 8; ++p) {
			this.layout.rowSlots.add(new CardPile());
		}
		for (int p = 0; p < 8; ++p) {
			this.layout.rowList.add(new CardPile());
			this.addEmptySlot(this.layout.rowList.get(p));
		}
		for (int p = 0; p < 8; ++p) {
			this.layout.columnList.add(new CardPile());
		}
		this.addSpecialSlot(this.layout.markList);

	}
}
