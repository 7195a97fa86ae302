/*
 * Runs a four-column solitaire where cards build down by one rank on columns and up by one rank on
 * a single foundation, with an ace allowed on a king. A new game is dealt through layoutTable,
 * which calls demoStep until fourteen steps have filled stock, waste and columns and set restored.
 * After that, each layoutTable call refills an empty waste, drops waste cards onto emptied columns
 * and checks for the end. Player taps flow through onCardPressed and onCardReleased, which share
 * selectedCard with selectCard and refreshView, and player moves are checked by canMoveOnto.
 * onMoveMade walks a numbered sequence of candidate moves and lines up the first one that applies.
 */
package app.solitaire11;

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

public abstract class SolitaireGameScreen extends SolitaireBase implements GameListener2 {

	public SolitaireGameScreen(ActionCounter counter, CardSpacing space, GameCallback listener) {
		super(counter, space, listener);
	}

	/**
	 * Equals the number of candidate steps, indices 0 through 28, that onMoveMade tests.
	 */
	@Override
	public int getPassCount() {
		return 29;
	}

	/**
	 * Card chosen for a two-tap move; it stays dimmed while set and is cleared by refreshView.
	 */
	private Card selectedCard = null;

	// SETUP
	@Override
	protected void createPiles() {
		// The four columns and the foundation each receive an empty slot; gridCells and cellList
		// get none here.
		layout = new LevelData();
		for (int i = 0; i < 4; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		addEmptySlot(layout.tileList);
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	@Override
	public boolean isDealComplete(CardPile pile) {
		// Only the first 26 cards of the proposed deal are checked. If any rank appears three
		// times among them, the deal is rejected and logged; for example, three sevens anywhere in
		// positions 0 to 25 return false.
		CardPile trial = pile.subPile(0, 26);
		if (hasThreeOfRank(trial, Rank.RANK_A)
			|| hasThreeOfRank(trial, Rank.RANK_2)
			|| hasThreeOfRank(trial, Rank.RANK_3)
			|| hasThreeOfRank(trial, Rank.RANK_4)
			|| hasThreeOfRank(trial, Rank.RANK_5)
			|| hasThreeOfRank(trial, Rank.RANK_6)
			|| hasThreeOfRank(trial, Rank.RANK_7)
			|| hasThreeOfRank(trial, Rank.RANK_8)
			|| hasThreeOfRank(trial, Rank.RANK_9)
			|| hasThreeOfRank(trial, Rank.RANK_10)
			|| hasThreeOfRank(trial, Rank.RANK_J)
			|| hasThreeOfRank(trial, Rank.RANK_Q)
			|| hasThreeOfRank(trial, Rank.RANK_K)) {
			DebugFlags.logRestart("Case 1: restart + " + new Date());
			return false;
		}
		return true;
	}

	// UI
	@Override
	public void refreshView() {
		// Every move, draw or new selection that calls refreshView also undims the previously
		// chosen card and drops it.
		if (selectedCard != null) {
			CardHelper.undimCard(selectedCard);
			selectedCard = null;
		}
	}

	// BEHAVIOR
	@Override
	public boolean canRestart() {
		// Restart is offered only once the foundation holds more than 46 entries.
		return layout.tileList.size() > 46;
	}

	@Override
	public boolean isWon() {
		// A win needs the foundation at exactly 53 entries and no animation running, so nothing is
		// reported mid-move.
		return !isAnimating() && layout.tileList.size() == 53;
	}

	@Override
	public boolean isLost() {
		// The game is not lost while the stock has cards, while the foundation holds a single
		// entry, or while findSingleTopCard finds a card. Otherwise the waste top and every column
		// top are tried against the foundation and the other columns.
		if (layout.gridCells.size() > 0) {
			return false;
		}
		if (layout.tileList.size() == 1) {
			return false;
		}
		if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
			return false;
		}
		// check available moves for possible moves
		Card card1, card2;
		// first waste -> foundation and waste -> tableau
		if (layout.cellList.size() > 0) {
			card1 = layout.cellList.getTop();
			if (canMoveOnto(card1, layout.tileList.getTop())) {
				return false;
			}
			for (int j = 0; j < layout.columnList.size(); j++) {
				if (canMoveOnto(card1, layout.columnList.get(j).getTop())) {
					return false;
				}
			}
		}
		// tableau -> foundation and tableau -> tableau
		for (int i = 0; i < layout.columnList.size(); i++) {
			// The i != j test keeps a column top from being matched against its own pile.
			card1 = layout.columnList.get(i).getTop();
			if (canMoveOnto(card1, layout.tileList.getTop())) {
				return false;
			}
			for (int j = 0; j < layout.columnList.size(); j++) {
				if (i != j) {
					if (canMoveOnto(card1, layout.columnList.get(j).getTop())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// EVENTS
	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}

		// The loop starts from passIndex as left by initPasses, stores each index back, and stops
		// at the first applicable step with passEnded set.
		initPasses();
		int i = passIndex;
		while (i + 1 < passLimit) {
			i++;
			passIndex = i;
			Card foundation = null, column = null, waste = null;

			// waste -> foundation
			if (i > -1 && i < 1) {
				foundation = layout.tileList.getTop();
				waste = null;
				if (layout.cellList.size() > 0) {
					waste = layout.cellList.getTop();
					if (canMoveOnto(waste, foundation)) {
						alignCardTo(waste, foundation);
						passEnded = true;
						break;
					}
				}
			}

			// pile -> foundation
			if (i > 0 && i < 5) {
				column = layout.columnList.get(i - 1).getTop();
				foundation = layout.tileList.getTop();
				if (canMoveOnto(column, foundation)) {
					alignCardTo(column, foundation);
					passEnded = true;
					break;
				}
			}

			// waste -> tableau
			if (i > 4 && i < 9) {
				if (layout.cellList.size() > 0) {
					waste = layout.cellList.getTop();
					column = layout.columnList.get(i - 5).getTop();
					if (canMoveOnto(waste, column)) {
						if (SolitaireHelper.isPortrait()) {
							placeBelow(waste, column);
						}
						else {
							waste.moveTo(column.getX() + dimensions.halfStepY * 2, column.getY());
						}
						passEnded = true;
						break;
					}
				}
			}

			// pile -> pile
			if (i > 8 && i < 25) {
				// Indices 9 to 24 enumerate all 16 column pairs. For example, i = 15 gives from 1
				// and to 2, while i = 14 gives from 1 and to 1 and is skipped by the from != to
				// test.
				int from = (i - 9) / 4;
				int to = (i - 9) % 4;
				Card target;
				if (from != to) {
					// Both columns must hold more than one entry before their tops are compared.
					if (layout.columnList.get(from).size() > 1
						&& layout.columnList.get(to).size() > 1) {
						column = layout.columnList.get(from).getTop();
						target = layout.columnList.get(to).getTop();
						if (canMoveOnto(column, target)) {
							if (SolitaireHelper.isPortrait()) {
								placeBelow(column, target);
							}
							else {
								column.moveTo(target.getX() + dimensions.halfStepY * 2, target.getY());
							}
							passEnded = true;
							break;
						}
					}
				}
			}

			// top card of a pile with more than two cards -> card found by findSingleTopCard
			if (i > 24 && i < 29) {
				// Indices 25 to 28 pick a column with more than two entries and line its top up
				// with the card returned by findSingleTopCard.
				int pile = i - 25;
				if (layout.columnList.get(pile).size() > 2) {
					column = layout.columnList.get(pile).getTop();
					if (column != null) {
						waste = SolitaireHelper.findSingleTopCard(layout.columnList);
						if (waste != null) {
							if (SolitaireHelper.isPortrait()) {
								alignCardTo(column, waste);
							}
							else {
								column.moveTo(waste.getX(), waste.getY());
							}
							passEnded = true;
							break;
						}
					}
				}
			}

			// The value returned by adjustPassIndex replaces i before the next i + 1 < passLimit
			// test.
			i = adjustPassIndex(i);
		}

		// When no step applied, the stock top is pulsed instead.
		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}

	/**
	 * The move happens only when both cards' owner piles are found; refreshView then clears any
	 * selection before the sounds play.
	 */
	private void moveCard(Card from, Card to) {
		CardPile src = findOwnerPile(from);
		CardPile dst = findOwnerPile(to);
		if (src != null && dst != null) {
			src.removeCard(from);
			dst.addCard(from);
			refreshView();
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	private void moveAndRecord(Card from, Card to) {
		// completeTurn is called ahead of the move, and nothing happens when either card is null.
		if (from != null && to != null) {
			completeTurn();
			moveCard(from, to);
		}
	}

	/**
	 * Only column or waste cards may move. On a column a card needs one rank lower, such as a 7
	 * onto an 8. On the foundation it needs one rank higher, such as a 9 onto an 8, or an ace onto
	 * a king. An empty target card accepts any card.
	 */
	private boolean canMoveOnto(Card from, Card to) {
		if (from == null || to == null)
			return false;

		// An empty-slot card can never be moved.
		if (from.isEmpty())
			return false;

		CardPile dst = findOwnerPile(to);
		CardPile src = findOwnerPile(from);

		if (!layout.columnList.contains(src) && !layout.cellList.equals(src)) {
			return false;
		}

		if (layout.columnList.contains(dst)) {
			if (to.isEmpty()
				|| from.getRankValue() == to.getRankValue() - 1) {
				return true;
			}
		}
		else if (layout.tileList.equals(dst)) {
			if (to.isEmpty()
				|| CardHelper.hasRank(from, Rank.RANK_A) && CardHelper.hasRank(to, Rank.RANK_K)
				|| from.getRankValue() == to.getRankValue() + 1) {
				return true;
			}
		}

		return false;
	}

	private boolean hasThreeOfRank(CardPile trial, Rank target) {
		int found = 0;
		for (Card card : trial) {
			if (CardHelper.hasRank(card, target)) {
				found++;
			}
			// Returns as soon as the third match is seen, so later cards of that rank are never
			// counted.
			if (found == 3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) {
			return;
		}

		CardPile column = findOwnerPile(card);
		// invalid column click
		if (column == null) {
			return;
		}

		// A tap on the stock draws. Any other pile either completes a pending move or selects the
		// tapped card.
		if (layout.gridCells.equals(column)) {
			drawFromStock();

		}
		else { // selected -> regular discard
			// The move test uses the pile's top, not the tapped card, so releasing anywhere on a
			// column targets its top.
			if (selectedCard == null || !canMoveOnto(selectedCard, column.getTop())) {
				selectCard(card);
			}
			else {
				moveAndRecord(selectedCard, column.getTop());
			}
		}
	}

	/**
	 * place one card into waste
	 */
	private void drawFromStock() {
		if (isAnimating()) {
			return;
		}

		// completeTurn runs before the draw, and refreshView clears any pending selection.
		completeTurn();
		refreshView();

		Card fromWaste = layout.gridCells.getTop();
		if (fromWaste != null) {
			// The card joins the waste face up before it leaves the stock; updateSideBar then
			// refreshes the stock count.
			layout.cellList.addCard(fromWaste);
			fromWaste.turnFaceUp();

			layout.gridCells.removeCard(fromWaste);
			GameHub.playSlideSound();
			updateSideBar();
			
			playMoveSound();
		}
	}

	// deals one step per call until all piles are filled
	private void demoStep(){
		if (isAnimating()) {
			return;
		}
		// Each call advances hintIndex by one. Step 1 moves 39 face-down cards to the stock, step
		// 2 deals one to the waste, and steps 3 to 14 give three cards each to columns 0 to 3, so
		// 39 + 1 + 12 = 52 cards are placed. Step 14 sets restored.
		hintIndex++;
		if (hintIndex == 1){
		layout.gridCells.appendAllTurnedDown(board2.takeCards(39));
		}else
			if (hintIndex == 2){
			layout.cellList.addCard(board2.dealNext());
			}else
		if (hintIndex == 3){
		layout.columnList.get(0).addCard(board2.dealNext());
		}else
			if (hintIndex == 4){
			layout.columnList.get(0).addCard(board2.dealNext());
			}else
				if (hintIndex == 5){
				layout.columnList.get(0).addCard(board2.dealNext());
				}else
					if (hintIndex == 6){
					layout.columnList.get(1).addCard(board2.dealNext());
					}else
						if (hintIndex == 7){
						layout.columnList.get(1).addCard(board2.dealNext());
						}else
							if (hintIndex == 8){
							layout.columnList.get(1).addCard(board2.dealNext());
							}else
								if (hintIndex == 9){
								layout.columnList.get(2).addCard(board2.dealNext());
								}else
									if (hintIndex == 10){
									layout.columnList.get(2).addCard(board2.dealNext());
									}else
										if (hintIndex == 11){
										layout.columnList.get(2).addCard(board2.dealNext());
										}else
											if (hintIndex == 12){
											layout.columnList.get(3).addCard(board2.dealNext());
											}else
												if (hintIndex == 13){
												layout.columnList.get(3).addCard(board2.dealNext());
												}else
													if (hintIndex == 14){
													layout.columnList.get(3).addCard(board2.dealNext());
													restored = true;}
		// The put sound plays on every call that passes the animation check.
		playPutSound();
	}
	
	@Override
	public void layoutTable() {
		// Until restored is set, each call only advances the deal by one step.
		if (!restored){
			demoStep();
		}else{
		updateSideBar();
		pauseAudio();

		checkAutoRestart();
		// drawWhenWasteEmpty runs before moveWasteToTableau, so a freshly drawn waste card can
		// fill an emptied column in the same call.
		drawWhenWasteEmpty();
		moveWasteToTableau();

		checkGameEnd();}
	}

	/**
	 * place one card into waste if the waste is empty
	 */
	private void drawWhenWasteEmpty() {
		if (isAnimating()) {
			return;
		}

		// Draws only when the waste is empty and the stock is not. Unlike drawFromStock, it
		// neither calls completeTurn nor updates the side bar.
		if (layout.cellList.size() == 0 && layout.gridCells.size() > 0) {
			refreshView();
			Card fromWaste = layout.gridCells.getTop();
			if (fromWaste != null) {
				layout.cellList.addCard(fromWaste);
				fromWaste.turnFaceUp();

				layout.gridCells.removeCard(fromWaste);
				GameHub.playSlideSound();
				
				playMoveSound();
			}
		}
	}

	private void moveWasteToTableau() {
		if (isAnimating()) {
			return;
		}
		for (int i = 0; i < layout.columnList.size(); i++) {
			// A column holding a single entry receives the waste top. The waste size is rechecked
			// for each column, so several columns can be filled in one pass.
			if (layout.columnList.get(i).size() == 1 && layout.cellList.size() > 0) {
				moveCard(layout.cellList.getTop(), layout.columnList.get(i).cardAt(0));
			}
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) {
			return;
		}
		
		// Presses are ignored entirely when isDoubleClickOff reports true.
		if (SolitaireHelper.isDoubleClickOff()){
			return;
		}

		CardPile column = findOwnerPile(card);
		// invalid column click
		if (column == null) {
			return;
		}

		Card top = column.getTop();
		// Only the top card of a pile reacts; an empty pile has no top and passes through.
		if (top != null) {
			if (!card.equals(top)) {
				return;
			}
		}

		// A press sends the card straight to the foundation when that is legal; otherwise the card
		// becomes the selection.
		if (canMoveOnto(card, layout.tileList.getTop())) {
			// 1. pre-regular and auto discard
			moveAndRecord(card, layout.tileList.getTop());
		}
		else { // 2. regular selection
			selectCard(card);
		}
	}

	/**
	 * Accepts only the non-empty top card of the waste or a column. refreshView undims the
	 * previous choice before the new one is dimmed.
	 */
	private void selectCard(Card card) {
		if (card == null) {
			return;
		}

		CardPile column = findOwnerPile(card);

		if (card.isEmpty())
			return;
		if (column == null)
			return;

		if (!layout.cellList.equals(column)) {
			if (!layout.columnList.contains(column)) {
				return;
			}
		}

		if (!card.equals(column.getTop())) {
			return;
		}

		refreshView();
		selectedCard = card;
		CardHelper.dimCard(selectedCard);
	}
}
