/*
 * Runs a solitaire game where 48 table cards sit in three groups of 16 slots, and each is cleared
 * by moving it onto the top of tileList when its rank is one above or one below that top card,
 * with K and A linking. The table is dealt piece by piece: each layoutTable call runs one dealStep
 * until the restored flag is set. After that, play flows from onCardReleased through isPlayable
 * (cover test plus rank rule) into removeCard. The shared state is layout.stateArray, where null
 * marks a cleared slot; onMoveMade, isLost, isWon and canRestart all read it.
 */
package app.solitaire.tableau;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import ui.GameCallback;
import ui.GameListener2;

public abstract class TableauGame extends SolitaireBase implements GameListener2 {

	public TableauGame(ActionCounter counter, CardSpacing spacing,
			GameCallback callback) {
		super(counter, spacing, callback);
	}

	/**
	 * Pressing does nothing; the move happens in onCardReleased.
	 */
	@Override
	public void onCardPressed(Card card) {
	}
	
	/**
	 * Decides whether a card may go onto tileList now: it must be non-null and not empty, then
	 * either sit in gridCells or be uncovered and one rank away from the tileList top.
	 */
	private boolean isPlayable(Card card) {
		if (card == null) {
			return false;
		}
		if (card.isEmpty()) {
			return false;			
		}
		// Any card in gridCells counts as playable without the cover or rank test, so the pile can
		// always be drawn from; onCardReleased swaps in its top card first.
		CardPile pile = findOwnerPile(card);
		if (layout.gridCells.equals(pile)) {
			return true;
		}
		if (!isUncovered(card)) {
			return false;
		}
		// The current top of tileList is the card every move is matched against; with no top card,
		// nothing from the table can be played.
		Card overlap = layout.tileList.getTop();
		if (overlap == null) {
			return false;
		}
		// ranks wrap around: K connects to Q and A, A connects to 2 and K
		if (CardHelper.hasRank(overlap, Rank.RANK_K)) {
			if (CardHelper.hasRank(card, Rank.RANK_Q) 
			|| CardHelper.hasRank(card, Rank.RANK_A)) {
				return true;
			}
			return false;
		}
		if (CardHelper.hasRank(overlap, Rank.RANK_A)) {
			if (CardHelper.hasRank(card, Rank.RANK_2) 
			|| CardHelper.hasRank(card, Rank.RANK_K)) {
				return true;
			}
			return false;			
		}		
		// Example: with a 7 on top, an 8 gives 8 - 7 = 1 and a 6 gives 6 - 7 = -1, so both are
		// playable; a 9 or another 7 is not.
		if (card.getRankValue() - overlap.getRankValue() == 1) {
			return true;
		}
		if (card.getRankValue() - overlap.getRankValue() == -1) {
			return true;
		}
		return false;		
	}
	
	// A card is free when the cards of the next row that cover it are gone.
	private boolean isUncovered(Card card) {
		// Each group of 16 slots follows one pattern: slot 3k is covered by slots 3k+1 and 3k+2,
		// and both of those are covered by slot 3k+3. For example, slot 3 waits for 4 and 5, while
		// 4 and 5 both wait for 6. Groups start at 0, 16 and 32.
		int cardIndex = indexOfCard(card);
		if (cardIndex == 0) {
			if ((layout.stateArray[1] == null)
			&&  (layout.stateArray[2] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 1) {
			if (layout.stateArray[3] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 2) {
			if (layout.stateArray[3] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 3) {
			if ((layout.stateArray[4] == null)
			&&  (layout.stateArray[5] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 4) {
			if (layout.stateArray[6] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 5) {
			if (layout.stateArray[6] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 6) {
			if ((layout.stateArray[7] == null)
			&&  (layout.stateArray[8] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 7) {
			if (layout.stateArray[9] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 8) {
			if (layout.stateArray[9] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 9) {
			if ((layout.stateArray[10] == null)
			&&  (layout.stateArray[11] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 10) {
			if (layout.stateArray[12] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 11) {
			if (layout.stateArray[12] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 12) {
			if ((layout.stateArray[13] == null)
			&&  (layout.stateArray[14] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 13) {
			if (layout.stateArray[15] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 14) {
			if (layout.stateArray[15] == null) {
				return true;
			}
			return false;
		}
		// Slot 15, the last of the first group, has nothing covering it, and slot 31 below is the
		// same; slot 47 gets the same result from the final return.
		if (cardIndex == 15) {
			return true;
		}			
		if (cardIndex == 16) {
			if ((layout.stateArray[17] == null)
			&&  (layout.stateArray[18] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 17) {
			if (layout.stateArray[19] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 18) {
			if (layout.stateArray[19] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 19) {
			if ((layout.stateArray[20] == null)
			&&  (layout.stateArray[21] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 20) {
			if (layout.stateArray[22] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 21) {
			if (layout.stateArray[22] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 22) {
			if ((layout.stateArray[23] == null)
			&&  (layout.stateArray[24] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 23) {
			if (layout.stateArray[25] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 24) {
			if (layout.stateArray[25] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 25) {
			if ((layout.stateArray[26] == null)
			&&  (layout.stateArray[27] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 26) {
			if (layout.stateArray[28] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 27) {
			if (layout.stateArray[28] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 28) {
			if ((layout.stateArray[29] == null)
			&&  (layout.stateArray[30] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 29) {
			if (layout.stateArray[31] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 30) {
			if (layout.stateArray[31] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 31) {
			return true;
		}			
		if (cardIndex == 32) {
			if ((layout.stateArray[33] == null)
			&&  (layout.stateArray[34] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 33) {
			if (layout.stateArray[35] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 34) {
			if (layout.stateArray[35] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 35) {
			if ((layout.stateArray[36] == null)
			&&  (layout.stateArray[37] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 36) {
			if (layout.stateArray[38] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 37) {
			if (layout.stateArray[38] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 38) {
			if ((layout.stateArray[39] == null)
			&&  (layout.stateArray[40] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 39) {
			if (layout.stateArray[41] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 40) {
			if (layout.stateArray[41] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 41) {
			if ((layout.stateArray[42] == null)
			&&  (layout.stateArray[43] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 42) {
			if (layout.stateArray[44] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 43) {
			if (layout.stateArray[44] == null) {
				return true;
			}
			return false;
		}
		if (cardIndex == 44) {
			if ((layout.stateArray[45] == null)
			&&  (layout.stateArray[46] == null)) {
				return true;
			}		
			return false;
		}			
		if (cardIndex == 45) {
			if (layout.stateArray[47] == null) {
				return true;
			}
			return false;
		}		
		if (cardIndex == 46) {
			if (layout.stateArray[47] == null) {
				return true;
			}
			return false;
		}
		// Slot 47 and any index past the listed cases count as free.
		return true;
	}
	
	/**
	 * Finds a card's slot by equals comparison. A card not in the array gives 0, the same result
	 * as a card in slot 0.
	 */
	private int indexOfCard(Card card) {
		int result = 0;
		for (int index = 0; index < layout.stateArray.length; index++) {
			if (card.equals(layout.stateArray[index])) {
				return index;
			}
		}		
		return result;		
	}		
	
	/**
	 * Moves a playable card face up onto tileList, taking it from gridCells or clearing its table
	 * slot, then refreshes the side bar and plays the sounds.
	 */
	private void removeCard(Card card) {
		if (card == null) {
			return;
		}
		completeTurn();
		CardPile pile = null;
		if (layout.gridCells.containsCard(card)) {
			pile = layout.gridCells;
			pile.removeCard(card);
		} else {
			// Setting the slot to null is what frees the cards it covered in isUncovered and what
			// isWon and canRestart count.
			layout.stateArray[indexOfCard(card)] = null;
		}
		pile = layout.tileList;
		pile.addFaceUp(card);
		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) {
			return;
		}
		// Releasing any card of gridCells plays that pile's top card instead of the card that was
		// touched.
		if (layout.gridCells.containsCard(card)) {
			card = layout.gridCells.getTop();
		}
		if (!isPlayable(card)) {
			return;
		}
		removeCard(card);
	}
			
	/**
	 * Performs one deal stage per call, counted by hintIndex; while an animation runs the call
	 * returns before counting, so no stage is skipped.
	 */
	private void dealStep() {
		if (isAnimating()) {			
			return;
		}
		hintIndex++;
		if (hintIndex == 1) {
			// Stage 1 moves 55 face-down cards into gridCells and stage 2 puts one card on
			// tileList. Stages 3 to 18 then fill 3 × 16 = 48 slots, for 55 + 1 + 48 = 104 cards,
			// which equals the two 52-card calls in setupPiles.
			layout.gridCells.appendAllTurnedDown(board2.takeCards(55));
		}
		else if (hintIndex == 2) {
			layout.tileList.addCard(board2.dealNext());
		}
		else if (hintIndex == 3) {
			// Each stage fills the same position in all three groups, slot n, n+16 and n+32, so
			// the peaks build up side by side.
			layout.stateArray[0] = board2.dealNext();
			layout.stateArray[16] = board2.dealNext();
			layout.stateArray[32] = board2.dealNext();
		}
		else if (hintIndex == 4) {
			layout.stateArray[1] = board2.dealNext();
			layout.stateArray[17] = board2.dealNext();
			layout.stateArray[33] = board2.dealNext();
		}
		else if (hintIndex == 5) {
			layout.stateArray[2] = board2.dealNext();
			layout.stateArray[18] = board2.dealNext();
			layout.stateArray[34] = board2.dealNext();
		}
		else if (hintIndex == 6) {
			layout.stateArray[3] = board2.dealNext();
			layout.stateArray[19] = board2.dealNext();
			layout.stateArray[35] = board2.dealNext();
		}
		else if (hintIndex == 7) {
			layout.stateArray[4] = board2.dealNext();
			layout.stateArray[20] = board2.dealNext();
			layout.stateArray[36] = board2.dealNext();
		}
		else if (hintIndex == 8) {
			layout.stateArray[5] = board2.dealNext();
			layout.stateArray[21] = board2.dealNext();
			layout.stateArray[37] = board2.dealNext();
		}
		else if (hintIndex == 9) {
			layout.stateArray[6] = board2.dealNext();
			layout.stateArray[22] = board2.dealNext();
			layout.stateArray[38] = board2.dealNext();
		}
		else if (hintIndex == 10) {
			layout.stateArray[7] = board2.dealNext();
			layout.stateArray[23] = board2.dealNext();
			layout.stateArray[39] = board2.dealNext();
		}
		else if (hintIndex == 11) {
			layout.stateArray[8] = board2.dealNext();
			layout.stateArray[24] = board2.dealNext();
			layout.stateArray[40] = board2.dealNext();
		}
		else if (hintIndex == 12) {
			layout.stateArray[9] = board2.dealNext();
			layout.stateArray[25] = board2.dealNext();
			layout.stateArray[41] = board2.dealNext();
		}
		else if (hintIndex == 13) {
			layout.stateArray[10] = board2.dealNext();
			layout.stateArray[26] = board2.dealNext();
			layout.stateArray[42] = board2.dealNext();
		}
		else if (hintIndex == 14) {
			layout.stateArray[11] = board2.dealNext();
			layout.stateArray[27] = board2.dealNext();
			layout.stateArray[43] = board2.dealNext();
		}
		else if (hintIndex == 15) {
			layout.stateArray[12] = board2.dealNext();
			layout.stateArray[28] = board2.dealNext();
			layout.stateArray[44] = board2.dealNext();
		}
		else if (hintIndex == 16) {
			layout.stateArray[13] = board2.dealNext();
			layout.stateArray[29] = board2.dealNext();
			layout.stateArray[45] = board2.dealNext();
		}
		else if (hintIndex == 17) {
			layout.stateArray[14] = board2.dealNext();
			layout.stateArray[30] = board2.dealNext();
			layout.stateArray[46] = board2.dealNext();
		}
		else if (hintIndex == 18) {
			layout.stateArray[15] = board2.dealNext();
			layout.stateArray[31] = board2.dealNext();
			layout.stateArray[47] = board2.dealNext();
			// The last slots are filled here, so layoutTable stops calling dealStep from now on.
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
		// Searches for a hint starting after the last slot checked, so repeated calls walk on
		// through the table. The first playable slot card is aligned against tileList.cardAt(0)
		// and ends the search; adjustPassIndex may change where the loop goes next.
		for (int index = passIndex + 1; index < passLimit; index++) {
			passIndex = index;
			Card card = layout.stateArray[index];
			if (card != null) {
				if (isPlayable(card)) {
					Card target = layout.tileList.cardAt(0);					
					alignCardTo(card, target);
					passEnded = true;
					break;
				}				
			}
			index = adjustPassIndex(index);
		}
		// If no table card can be played, the top of gridCells is pulsed as the hint instead.
		if (!passEnded) {
			Card card = layout.gridCells.getTop();
			CardHelper.pulseCard(card);
		}
	}
	
	@Override
	public void refreshView() {
	}

	@Override
	protected void createPiles() {
		// Creates fresh level data with 48 empty slots; dealStep fills them later.
		layout = new LevelData();
		layout.stateArray = new Card[48];				
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
		dealCards(52);
	}

	@Override
	public int getPassCount() {
		// Equals the number of slots in stateArray, which the hint search in onMoveMade walks
		// through.
		return 48;
	}

	@Override
	public boolean isLost() {
		// The game is not lost while gridCells still has cards to draw; once it is empty, the game
		// is lost only if no remaining slot card is playable.
		if (layout.gridCells.size() > 0) {
			return false;
		}
		for (int index = 0; index < layout.stateArray.length; index++) {
			Card card = layout.stateArray[index];
			if (card != null) {
				if (isPlayable(card)) {
					return false;
				}				
			}			
		}
		return true;
	}
	
	@Override
	public boolean canRestart() {
		int count = 0;
		for (int index = 0; index < layout.stateArray.length; index++) {
			Card card = layout.stateArray[index];
			if (card != null) {
				count++;
			}
		}
		// A restart is offered once at most one table card remains, that is, 0 or 1 non-null
		// slots.
		if (count < 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isWon() {
		// Only a table with every slot cleared counts as won, and never while an animation is
		// running; cards left in gridCells do not matter.
		if (isAnimating()) {
			return false;
		}
		for (int index = 0; index < layout.stateArray.length; index++) {
			Card card = layout.stateArray[index];
			if (card != null) {
				return false;
			}
		}
		return true;
	}
		
	@Override
	public void layoutTable() {
		// Until the deal completes, each layout pass advances it one stage; afterwards the same
		// pass updates the side bar and runs the restart and end-of-game checks.
		if (!restored) {
			dealStep();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			checkGameEnd();
		}
	}
}
