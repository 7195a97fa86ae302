/*
 * Runs a 28-slot tableau game. An exposed face-up card goes to a single foundation when it is one
 * rank above or below the foundation's top card, and king and ace wrap around. layoutTable drives
 * play: until restored is set it deals one step per call through dealNextCard, and after that each
 * call refreshes the side bar, flips one newly exposed card and checks for the end. isExposed
 * treats slots 0-2, 3-8, 9-17 and 18-27 as the rows. onCardReleased, isLost and onMoveMade all
 * decide through isPlayable. The stock in gridCells feeds the foundation in tileList one top card
 * per tap.
 */
package app.solitaire28;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

/**
 * The screen supplies updateSideBar, refreshOverlays and layoutPiles in an anonymous subclass, so
 * those hooks reach back into its drawing code.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

	public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
		super(level, boardSize, listener);
	}

	/**
	 * Flips at most one card per call: the first face-down slot, in index order, whose two
	 * covering slots are empty. Any further uncovered cards turn on later layoutTable calls, and
	 * nothing happens while an animation runs.
	 */
	private void autoFlipCard() {
		if (isAnimating()) {
			return;
		}
		int i = 0;
		while (i < layout.stateArray.length) {
			if (layout.stateArray[i] != null && layout.stateArray[i].isFaceDown() && isExposed(layout.stateArray[i])) {
				break;
			}
			
			i++;
		}
		// No face-down card with both covering slots empty was found.
		if (i == layout.stateArray.length) {
			return;
		}

		CardHelper.flipCard(layout.stateArray[i]);
	}

	/**
	 * hintIndex values 1 to 30 each map to one step. Step 1 sends 23 cards face down to the stock,
	 * step 2 sends one card to the foundation, steps 3 to 20 fill slots 0 to 17 face down, and
	 * steps 21 to 30 fill slots 18 to 27. That accounts for 23 + 1 + 28 = 52 cards, the count
	 * dealt by setupPiles.
	 */
	private void dealNextCard() {
		if (isAnimating()) {
			return;
		}

		// Each call deals one step: stock, foundation, then the tableau slots one by one.
		hintIndex++;

		if (hintIndex == 1) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(23));
		} else if (hintIndex == 2) {
			layout.tileList.addAll(board2.takeCard());
		} else if (hintIndex == 3) {
			layout.stateArray[0] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[0]);
		} else if (hintIndex == 4) {
			layout.stateArray[1] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[1]);
		} else if (hintIndex == 5) {
			layout.stateArray[2] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[2]);
		} else if (hintIndex == 6) {
			layout.stateArray[3] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[3]);
		} else if (hintIndex == 7) {
			layout.stateArray[4] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[4]);
		} else if (hintIndex == 8) {
			layout.stateArray[5] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[5]);
		} else if (hintIndex == 9) {
			layout.stateArray[6] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[6]);
		} else if (hintIndex == 10) {
			layout.stateArray[7] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[7]);
		} else if (hintIndex == 11) {
			layout.stateArray[8] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[8]);
		} else if (hintIndex == 12) {
			layout.stateArray[9] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[9]);
		} else if (hintIndex == 13) {
			layout.stateArray[10] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[10]);
		} else if (hintIndex == 14) {
			layout.stateArray[11] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[11]);
		} else if (hintIndex == 15) {
			layout.stateArray[12] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[12]);
		} else if (hintIndex == 16) {
			layout.stateArray[13] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[13]);
		} else if (hintIndex == 17) {
			layout.stateArray[14] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[14]);
		} else if (hintIndex == 18) {
			layout.stateArray[15] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[15]);
		} else if (hintIndex == 19) {
			layout.stateArray[16] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[16]);
		} else if (hintIndex == 20) {
			layout.stateArray[17] = board2.dealNext();
			CardHelper.turnFaceDown(layout.stateArray[17]);
		} else if (hintIndex == 21) {
			// From here the bottom-row slots are not turned face down, so they are left as
			// dealNext returns them.
			layout.stateArray[18] = board2.dealNext();
		} else if (hintIndex == 22) {
			layout.stateArray[19] = board2.dealNext();
		} else if (hintIndex == 23) {
			layout.stateArray[20] = board2.dealNext();
		} else if (hintIndex == 24) {
			layout.stateArray[21] = board2.dealNext();
		} else if (hintIndex == 25) {
			layout.stateArray[22] = board2.dealNext();
		} else if (hintIndex == 26) {
			layout.stateArray[23] = board2.dealNext();
		} else if (hintIndex == 27) {
			layout.stateArray[24] = board2.dealNext();
		} else if (hintIndex == 28) {
			layout.stateArray[25] = board2.dealNext();
		} else if (hintIndex == 29) {
			layout.stateArray[26] = board2.dealNext();
		} else if (hintIndex == 30) {
			layout.stateArray[27] = board2.dealNext();
			// Only the last slot ends dealing. After this, layoutTable() runs play checks instead of
			// dealing.
			restored = true;
		}

		playPutSound();
	}

	@Override
	protected void createPiles() {
		// Only the tableau array is sized here. Its 28 slots must match both the row split used by
		// isExposed and the positions in the screen's layoutTableau.
		layout = new LevelData();
		layout.stateArray = new Card[28];
	}

	/**
	 * Finds the card's slot and returns true when both overlapping slots of the next row are null.
	 * For example, slot 4 is checked against 4 + 6 = 10 and 4 + 7 = 11. Bottom-row slots 18 to 27
	 * have nothing below them and fall through to true, and so does a card that is not found,
	 * since i then equals 28.
	 */
	private boolean isExposed(Card card) {
		int i = 0;
		while (i < layout.stateArray.length) {
			if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
				break;
			}

			i++;
		}

		// Both overlapping slots of the next row must be empty.
		if (i == 0) {
			return (layout.stateArray[i + 3] == null && layout.stateArray[i + 4] == null);
		} else if (i == 1) {
			return (layout.stateArray[i + 4] == null && layout.stateArray[i + 5] == null);
		} else if (i == 2) {
			return (layout.stateArray[i + 5] == null && layout.stateArray[i + 6] == null);
		} else if (i >= 3 && i <= 4) {
			return (layout.stateArray[i + 6] == null && layout.stateArray[i + 7] == null);
		} else if (i >= 5 && i <= 6) {
			return (layout.stateArray[i + 7] == null && layout.stateArray[i + 8] == null);
		} else if (i >= 7 && i <= 8) {
			return (layout.stateArray[i + 8] == null && layout.stateArray[i + 9] == null);
		} else if (i >= 9 && i <= 17) {
			return (layout.stateArray[i + 9] == null && layout.stateArray[i + 10] == null);
		}

		return true;
	}

	/**
	 * A card is playable only when it sits on the tableau, is face up, is not covered, and fits
	 * the foundation top. Null, empty, stock and foundation cards all give false.
	 */
	private boolean isPlayable(Card card) {
		if (card == null) {
			return false;
		} else if (card.isEmpty()) {
			return false;
		}

		int i = 0;
		while (i < layout.stateArray.length) {
			if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
				break;
			}

			i++;
		}
		// Not on the tableau.
		if (i == layout.stateArray.length) {
			return false;
		}

		if (card.isFaceDown()) {
			return false;
		} else if (!isExposed(card)) {
			return false;
		}

		Card topCard = layout.tileList.getTop();
		// An empty foundation allows no play.
		if (topCard == null) {
			return false;
		}

		// Ranks wrap: with a king on top an ace or queen fits, and with an ace on top a two or
		// king fits. Otherwise the difference must be exactly one, so a 7 on top accepts a 6 or an
		// 8.
		if (CardHelper.hasRank(topCard, Rank.RANK_K)) {
			if (CardHelper.hasRank(card, Rank.RANK_A) || CardHelper.hasRank(card, Rank.RANK_Q)) {
				return true;
			}
		} else if (CardHelper.hasRank(topCard, Rank.RANK_A)) {
			if (CardHelper.hasRank(card, Rank.RANK_2) || CardHelper.hasRank(card, Rank.RANK_K)) {
				return true;
			}
		} else if (card.getRankValue() - topCard.getRankValue() == 1 || card.getRankValue() - topCard.getRankValue() == -1) {
			return true;
		}

		return false;
	}

	/**
	 * Handles both sources. A card the stock does not hold is cleared from its tableau slot, and
	 * the null left behind is what isExposed and isWon read as empty. A stock card is removed from
	 * the stock instead. completeTurn runs before either pile changes, and the card is turned face
	 * up before it lands on the foundation.
	 */
	private void moveCardToFoundation(Card card) {
		if (card == null) {
			return;
		}

		completeTurn();

		if (!layout.gridCells.containsCard(card)) {
			int i = 0;
			while (i < layout.stateArray.length) {
				if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
					layout.stateArray[i] = null;
					break;
				}

				i++;
			}
		} else {
			layout.gridCells.removeCard(card);
		}
		card.turnFaceUp();

		layout.tileList.addCard(card);

		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}
	
	@Override
	public boolean canRestart() {
		// True once more than 48 cards are on the foundation, that is 49 or more of the 52.
		return layout.tileList.size() > 48;
	}
	
	@Override
	public int getPassCount() {
		return layout.stateArray.length;
	}
	
	@Override
	public boolean isLost() {
		// While the stock still has cards a foundation card can always be drawn, so the game
		// counts as lost only with an empty stock and no playable slot. Null slots count as not
		// playable.
		if (layout.gridCells.size() > 0) {
			return false;
		} else {
			for (int i = 0; i < layout.stateArray.length; i++) {
				if (isPlayable(layout.stateArray[i])) {
					return false;
				}
			}

			return true;
		}
	}

	@Override
	public boolean isWon() {
		// Needs every tableau slot to be null with no animation running; cards left in the stock
		// do not block a win.
		if (isAnimating()) {
			return false;
		}
		for (int i = 0; i < layout.stateArray.length; i++) {
			if (layout.stateArray[i] != null) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onCardPressed(Card card) { }
	
	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) {
			return;
		}

		// Releasing any stock card plays the stock's top card, not necessarily the one released. A
		// tableau card moves only if isPlayable allows it, and other taps do nothing.
		if (layout.gridCells.containsCard(card)) {
			moveCardToFoundation(layout.gridCells.getTop());
		} else {
			if (isPlayable(card)) {
				moveCardToFoundation(card);
			}
		}
	}

	/**
	 * Shows the next playable tableau card against the foundation; pulses the
	 * stock top when no card can be played.
	 */
	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}

		initPasses();
		// The scan starts after the slot stored in passIndex and writes back each slot it visits,
		// so passIndex keeps the last slot inspected. adjustPassIndex supplies the next index.
		for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
			passIndex = i;
			if (isPlayable(layout.stateArray[passIndex])) {
				alignCardTo(layout.stateArray[passIndex], layout.tileList.cardAt(0));
				passEnded = true;
				break;
			}
		}

		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}

	@Override
	protected void setupPiles() {
		// All 52 cards are later split by dealNextCard into 23 for the stock, 1 for the foundation
		// and 28 for the tableau.
		dealCards(52);
	}

	@Override
	public void refreshView() { }

	@Override
	public void layoutTable() {
		// During the deal, layoutTable must be called again and again, since each call moves
		// dealNextCard on by just one step. Once restored is set, the same call runs the play
		// checks, flipping a card before checkGameEnd.
		if (!restored) {
			dealNextCard();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			autoFlipCard();
			checkGameEnd();
		}
	}
	
}
