/*
 * Plays a pyramid game where cards are removed in pairs whose rank values sum to thirteen and
 * kings are removed on their own. The 28 pyramid slots live in layout.stateArray, with row r
 * starting at index r(r+1)/2. The stock is gridCells, the waste is cellList and removed cards go
 * to tileList. layoutTable first deals one card per call through dealNext until restored is set,
 * then on each later call runs the automatic steps. Taps arrive in onCardReleased, which keeps a
 * single selected card in x and removes a pair once a second matching card is tapped.
 */
package app.solitaire4;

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

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
	/**
	 * The card chosen by the first tap, shown dimmed; null when nothing is selected. refreshView
	 * undims it and clears it.
	 */
	private Card x = null;

	public SolitaireGame(ActionCounter ac, CardSpacing cs, GameCallback cb) {
		super(ac, cs, cb);
	}

	@Override
	protected void createPiles() {
		// Slot 0 is the pyramid apex and slots 21 to 27 are the bottom row, which nothing covers.
		layout = new LevelData();
		layout.stateArray = new Card[28];
		addEmptySlot(layout.gridCells);
		addEmptySlot(layout.tileList);
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
		// The waste can be turned back into the stock at most this many times; redeal decrements
		// it.
		recycleCount = 2;
	}

	@Override
	public boolean isDealComplete(CardPile p) {
		// Checks pyramid cards at positions 10 to 27 of t against shrinking prefixes of t. If any
		// checked card has three or more cards of its complementary rank in its prefix, the deal
		// is logged and rejected with false.
		CardPile t = p.subPile(24, 28);
		// Case 1
		if(isBlockedRank(t.subPile(0, 21), t.cardAt(27))
				||
				isBlockedRank(t.subPile(0, 20), t.cardAt(26))
				||
				isBlockedRank(t.subPile(0, 19), t.cardAt(25))
				||
				isBlockedRank(t.subPile(0, 18), t.cardAt(24))
				||
				isBlockedRank(t.subPile(0, 17), t.cardAt(23))
				||
				isBlockedRank(t.subPile(0, 16), t.cardAt(22))

				||
				isBlockedRank(t.subPile(0, 16), t.cardAt(21))
				||
				isBlockedRank(t.subPile(0, 15), t.cardAt(20))
				||
				isBlockedRank(t.subPile(0, 14), t.cardAt(19))
				||
				isBlockedRank(t.subPile(0, 13), t.cardAt(18))
				||
				isBlockedRank(t.subPile(0, 12), t.cardAt(17))
				||
				isBlockedRank(t.subPile(0, 11), t.cardAt(16))

				||
				isBlockedRank(t.subPile(0, 11), t.cardAt(15))
				||
				isBlockedRank(t.subPile(0, 10), t.cardAt(14))
				||
				isBlockedRank(t.subPile(0, 9), t.cardAt(13))
				||
				isBlockedRank(t.subPile(0, 8), t.cardAt(12))
				||
				isBlockedRank(t.subPile(0, 7), t.cardAt(11))
				||
				isBlockedRank(t.subPile(0, 7), t.cardAt(10))
				) {
			DebugFlags.logRestart("Case 1: restart + " + new Date());
			return false;
		}
		return true;
	}

	@Override
	public int getPassCount() {
		// One index for each ordered pair of the 28 slots (28 × 28 = 784), plus one index pairing
		// the waste top with each slot (28), for 812 indexes.
		return 784+28;
	}

	@Override
	public void onMoveMade() {
		if(isAnimating())
			return;
		initPasses();
		Card recentCard = layout.tileList.getTop();
		// Starts just after the index where the last search stopped, so repeated calls step
		// through successive hints rather than showing the first one again.
		int i2 = passIndex;
		// indexes below 784 pair two tableau slots (i2/28, i2%28),
		// the next 28 pair the top waste card with one tableau slot
		while(++i2 < passLimit) {
			passIndex = i2;
			if(i2 > -1 && i2 < 784) {
				int l1 = i2/28;
				int r1 = i2%28;
				// Keeps each unordered pair only once and skips a slot paired with itself: i2 = 30
				// gives slots 1 and 2, while i2 = 29 gives 1 and 1 and i2 = 58 gives 2 and 1, and
				// both are skipped.
				if(l1 < r1) {
					if(layout.stateArray[l1] != null && layout.stateArray[r1] != null ) {
						if(isAvailable(layout.stateArray[l1])&&isAvailable(layout.stateArray[r1])) {
							if(sumsToThirteen(layout.stateArray[l1], layout.stateArray[r1])) {
								alignCardTo(layout.stateArray[l1],recentCard);
								alignCardTo(layout.stateArray[r1],recentCard);
								// passIndex already holds i2, so the next call resumes after this
								// pair.
								passEnded = true;
								return;
							}
						}
					}
				}
			}
			if(i2 > 783 && i2 < 812) {
				// For example, i2 = 790 pairs the waste top with slot 6.
				int l1 = i2-784;
				if(layout.cellList.size() > 0) {							
					Card cd1 = layout.cellList.getTop();
					if(cd1 != null) {
						if(layout.stateArray[l1] != null ) {
							if(isAvailable(layout.stateArray[l1])) {
								if(sumsToThirteen(cd1, layout.stateArray[l1])) {
									alignCardTo(cd1,recentCard);
									alignCardTo(layout.stateArray[l1],recentCard);
									passEnded = true;
									return;
								}
							}
						}
					}
				}
			}
			i2 = adjustPassIndex(i2);
		}
		if(passEnded==true) {
			return;
		}
		// Nothing pairs, so the stock is pulsed when a draw is still possible. The stock counts as
		// having cards to draw only when its size is above one, and the waste counts only while
		// recycles remain.
		if(layout.gridCells.size() > 1||(layout.cellList.size() > 0 && recycleCount > 0)) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}

	@Override
	public boolean isWon() {
		if(isAnimating())
			return false;
		for(int j1 = 0;j1 < layout.stateArray.length;j1++) {
			if(layout.stateArray[j1] != null) {
				return false;
			}
		}		
		return true;
	}

	@Override
	public void onCardPressed(Card e) {		
	}

	@Override
	public void onCardReleased(Card e) {
		if(isAnimating())
			return;
		// A tap on the stock draws or recycles; any other tap only counts if the card is
		// uncovered.
		if(layout.gridCells.containsCard(e)) {
			redeal();		
		}else {
			if(isAvailable(e)) {
				if(x == null) {
					x = e;
					CardHelper.dimCard(e);
				}else {
					// When the second card does not pair, the old selection is undimmed and the
					// new card becomes the selection. Kings never reach a sum of thirteen this
					// way; playKing removes them.
					if(sumsToThirteen(x,e)) {
						removePair(x,e);
						refreshView();
					}else {
						refreshView();
						x = e;
						CardHelper.dimCard(e);
					}
				}
			}
		}
	}

	@Override
	public void refreshView() {
		if(isAnimating())
			return;
		if(x != null) {
			CardHelper.undimCard(x);
			x = null;
		}
	}

	@Override
	public void layoutTable() {
		// Until dealNext sets restored on its last step, each call deals one more card. After
		// that, the automatic steps run in order: face-down cards that are now uncovered are
		// flipped before a king is looked for.
		if(restored==false) {
			dealNext();
		}else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			autoFoundation();
			recycleWaste();
			playKing();
			refreshView();
			checkGameEnd();
		}
	}

	@Override
	public boolean canRestart() {
		// Allows a restart only once the removed-card pile holds more than 30 entries.
		if((layout.tileList.size() > 30)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLost() {
		// The game is not lost while a draw, a recycle, a waste-and-slot pair or a slot-and-slot
		// pair is still available. Only when none remains does it return true.
		if(layout.gridCells.size() > 1) {
			return false;
		}
		if(layout.cellList.size() > 0 && recycleCount > 0) {
			return false;
		}
		if(layout.cellList.size() > 0) {
			Card cd1 = layout.cellList.getTop();
			if(cd1 != null) {
				for(int j1 = 0;j1 < layout.stateArray.length;j1++) {
					if(layout.stateArray[j1] != null ) {
						if(isAvailable(layout.stateArray[j1])) {
							if(sumsToThirteen(cd1, layout.stateArray[j1])) {
								return false;
							}
						}
					}
				}
			}
		}
		for(int j1 = 0;j1 < layout.stateArray.length;j1++) {
			if(layout.stateArray[j1] != null ) {
				if(isAvailable(layout.stateArray[j1])) {
					Card cd1 = layout.stateArray[j1];
					for(int k1 = 0;k1 < layout.stateArray.length;k1++) {
						// Skips pairing a slot with itself; each unordered pair is tested twice,
						// once from each side.
						if(j1 == k1) {
							continue;
						}
						if(layout.stateArray[k1] != null ) {
							if(isAvailable(layout.stateArray[k1])) {
								if(sumsToThirteen(cd1, layout.stateArray[k1])) {
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	// Private Methods

	private void playKing() {
		if(isAnimating())
			return;
		Card cd1 = null;
		// A king on top of the waste is taken first. Otherwise the first uncovered king in slot
		// order is used, and each call removes at most one king.
		if(layout.cellList.size() > 0 
				&& CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
			cd1 = layout.cellList.getTop();
		}
		if(cd1 == null) {
			for(int i1 = 0;i1 < layout.stateArray.length;i1++) {
				if(layout.stateArray[i1] != null 
						&& CardHelper.hasRank(layout.stateArray[i1], Rank.RANK_K)
						&& isAvailable(layout.stateArray[i1])) {
					cd1 = layout.stateArray[i1];
					break;
				}
			}
		}
		if(cd1 != null) {
			finishMove();
			if(layout.cellList.containsCard(cd1)) {
				layout.cellList.removeCard(cd1);
			}else {
				removeFromTableau(cd1);
			}
			layout.tileList.addCard(cd1);			
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	private void recycleWaste() {
		if(isAnimating())
			return;
		// Refills an empty waste with one card while the stock still has a card to draw.
		if(layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	private boolean sumsToThirteen(Card w, Card v) {
		// For example, cards with rank values 5 and 8 pair, and so do 6 and 7.
		return ((w.getRankValue()+v.getRankValue()) == 13) ? true : false;
	}

	// A card is free when it is the top waste card or both tableau cards covering it are gone
	private boolean isAvailable(Card c) {
		// The top waste card is always free; other cards are judged only by their pyramid slot.
		if(layout.cellList.size() > 0) {
			if(c.equals(layout.cellList.getTop())) {
				return true;
			}
		}
		int k1 = -1;
		for(int j1 = 0;j1 < layout.stateArray.length;j1++) {
			if(layout.stateArray[j1] != null) {
				if(layout.stateArray[j1].equals(c)) {
					k1 = j1;
					break;
				}
			}
		}
		if(k1 != -1) {
			// Each row shifts the offsets of the two covering slots by one. Slot 4 in row 2 is
			// covered by slots 7 and 8, which are k1+3 and k1+4.
			if(k1 == 0) {
				if(layout.stateArray[1] == null 
						&& layout.stateArray[2] == null) {
					return true;
				}
			}
			if(k1 >= 1 && k1 <= 2) {
				if(layout.stateArray[k1+2] == null 
						&& layout.stateArray[k1+3] == null) {
					return true;
				}
			}
			if(k1 >= 3 && k1 <= 5) {
				if(layout.stateArray[k1+3] == null 
						&& layout.stateArray[k1+4] == null) {
					return true;
				}
			}
			if(k1 >= 6 && k1 <= 9) {
				if(layout.stateArray[k1+4] == null 
						&& layout.stateArray[k1+5] == null) {
					return true;
				}
			}
			if(k1 >= 10 && k1 <= 14) {
				if(layout.stateArray[k1+5] == null 
						&& layout.stateArray[k1+6] == null) {
					return true;
				}
			}
			if(k1 >= 15 && k1 <= 20) {
				if(layout.stateArray[k1+6] == null 
						&& layout.stateArray[k1+7] == null) {
					return true;
				}
			}
			if(k1 >= 21 && k1 <= 27) {
				return true;
			}
		}
		return false;
	}

	private boolean isBlockedRank(CardPile q, Card w) {
		// Pairs w's rank with the rank that sums to thirteen with it, from ace and queen to jack
		// and two; kings have no partner here.
		if((CardHelper.hasRank(w, Rank.RANK_A) && q.countMatching(Rank.RANK_Q) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_2) && q.countMatching(Rank.RANK_J) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_3) && q.countMatching(Rank.RANK_10) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_4) && q.countMatching(Rank.RANK_9) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_5) && q.countMatching(Rank.RANK_8) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_6) && q.countMatching(Rank.RANK_7) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_7) && q.countMatching(Rank.RANK_6) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_8) && q.countMatching(Rank.RANK_5) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_9) && q.countMatching(Rank.RANK_4) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_10) && q.countMatching(Rank.RANK_3) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_J) && q.countMatching(Rank.RANK_2) >= 3)
				||(CardHelper.hasRank(w, Rank.RANK_Q) && q.countMatching(Rank.RANK_A) >= 3)
				) {
			return true;
		}
		return false;
	}
	
	private void removePair(Card w, Card v) {
		if(w == null || v == null) return;
		// Runs before either card moves. Each card leaves the waste if it is there, or otherwise
		// its pyramid slot, and is added to the removed pile.
		completeTurn();
		if(layout.cellList.containsCard(w)) {
			layout.cellList.removeCard(w);
		}else {
			removeFromTableau(w);
		}
		layout.tileList.addCard(w);
		if(layout.cellList.containsCard(v)) {
			layout.cellList.removeCard(v);
		}else {
			removeFromTableau(v);
		}
		layout.tileList.addCard(v);
		GameHub.playSlideSound();
		playMoveSound();		
	}

	private void redeal() {
		// A stock of size one is treated as empty, so the waste is recycled instead of drawn from.
		if(layout.gridCells.size() > 1) {
			completeTurn();
			layout.cellList.addFaceUp(layout
					.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}else {			
			if(recycleCount == 0) {
				return;
			}
			completeTurn();						
			// Copies the waste back from its highest index down to 0, so the stock receives it in
			// reverse index order. The waste is cleared, the stock turned face down and one
			// recycle used up; with no recycles left the tap does nothing.
			for(int i2 = layout.cellList.size() - 1; i2 > -1; i2--)
				layout.gridCells.addCard(layout.cellList.cardAt(i2));
			layout.cellList.clear();
			layout.gridCells.turnDownAll();
			recycleCount--;
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	private void autoFoundation() {
		if(isAnimating())
			return;
		for(int i2 = 0;i2 < layout.stateArray.length;i2++) {
			if(layout.stateArray[i2] != null) {
				// Turns face up any pyramid card that has become uncovered.
				if(isAvailable(layout.stateArray[i2])&&
						layout.stateArray[i2].isFaceDown()) {
					CardHelper.flipCard(layout.stateArray[i2]);
				}
			}
		}
	}

	private void removeFromTableau(Card cd1) {	
		int k1 = -1;
		for(int j1 = 0;j1 < layout.stateArray.length;j1++) {
			if(layout.stateArray[j1] != null) {
				if(layout.stateArray[j1].equals(cd1)) {
					k1 = j1;
					break;
				}
			}
		}
		// A card not found in the pyramid leaves the slots unchanged.
		if(k1 == -1) {
			return;
		}
		layout.stateArray[k1] = null;
	}

	private void dealNext() {
		if(isAnimating())
			return;
		// Each call advances one step. Step 1 puts board2's first 24 cards face down in the stock,
		// and steps 2 to 29 place board2 cards 24 to 51 into slots 0 to 27.
		hintIndex++;
		if(hintIndex == 1) {
			layout.gridCells.appendAllTurnedDown(board2.subPile(0, 24));
		}
		else if(hintIndex == 2) {
			layout.stateArray[0] = board2.cardAt(24);
			CardHelper.turnFaceDown(board2.cardAt(24));
		}
		else if(hintIndex == 3) {
			layout.stateArray[1] = board2.cardAt(25);
			CardHelper.turnFaceDown(board2.cardAt(25));
		}
		else if(hintIndex == 4) {
			layout.stateArray[2] = board2.cardAt(26);
			CardHelper.turnFaceDown(board2.cardAt(26));
		}
		else if(hintIndex == 5) {
			layout.stateArray[3] = board2.cardAt(27);
			CardHelper.turnFaceDown(board2.cardAt(27));
		}
		else if(hintIndex == 6) {
			layout.stateArray[4] = board2.cardAt(28);
			CardHelper.turnFaceDown(board2.cardAt(28));
		}
		else if(hintIndex == 7) {
			layout.stateArray[5] = board2.cardAt(29);
			CardHelper.turnFaceDown(board2.cardAt(29));
		}
		else if(hintIndex == 8) {
			layout.stateArray[6] = board2.cardAt(30);
			CardHelper.turnFaceDown(board2.cardAt(30));
		}
		else if(hintIndex == 9) {
			layout.stateArray[7] = board2.cardAt(31);
			CardHelper.turnFaceDown(board2.cardAt(31));
		}
		else if(hintIndex == 10) {
			layout.stateArray[8] = board2.cardAt(32);
			CardHelper.turnFaceDown(board2.cardAt(32));
		}
		else if(hintIndex == 11) {
			layout.stateArray[9] = board2.cardAt(33);
			CardHelper.turnFaceDown(board2.cardAt(33));
		}
		else if(hintIndex == 12) {
			layout.stateArray[10] = board2.cardAt(34);
			CardHelper.turnFaceDown(board2.cardAt(34));
		}
		else if(hintIndex == 13) {
			layout.stateArray[11] = board2.cardAt(35);
			CardHelper.turnFaceDown(board2.cardAt(35));
		}
		else if(hintIndex == 14) {
			layout.stateArray[12] = board2.cardAt(36);
			CardHelper.turnFaceDown(board2.cardAt(36));
		}
		else if(hintIndex == 15) {
			layout.stateArray[13] = board2.cardAt(37);
			CardHelper.turnFaceDown(board2.cardAt(37));
		}
		else if(hintIndex == 16) {
			layout.stateArray[14] = board2.cardAt(38);
			CardHelper.turnFaceDown(board2.cardAt(38));
		}
		else if(hintIndex == 17) {
			layout.stateArray[15] = board2.cardAt(39);
			CardHelper.turnFaceDown(board2.cardAt(39));
		}
		else if(hintIndex == 18) {
			layout.stateArray[16] = board2.cardAt(40);
			CardHelper.turnFaceDown(board2.cardAt(40));
		}
		else if(hintIndex == 19) {
			layout.stateArray[17] = board2.cardAt(41);
			CardHelper.turnFaceDown(board2.cardAt(41));
		}
		else if(hintIndex == 20) {
			layout.stateArray[18] = board2.cardAt(42);
			CardHelper.turnFaceDown(board2.cardAt(42));
		}
		else if(hintIndex == 21) {
			layout.stateArray[19] = board2.cardAt(43);
			CardHelper.turnFaceDown(board2.cardAt(43));
		}
		else if(hintIndex == 22) {
			layout.stateArray[20] = board2.cardAt(44);
			CardHelper.turnFaceDown(board2.cardAt(44));
		}
		else if(hintIndex == 23) {
			// The bottom row, slots 21 to 27, is not turned face down, unlike slots 0 to 20 above
			// it.
			layout.stateArray[21] = board2.cardAt(45);
		}
		else if(hintIndex == 24) {
			layout.stateArray[22] = board2.cardAt(46);
		}
		else if(hintIndex == 25) {
			layout.stateArray[23] = board2.cardAt(47);
		}
		else if(hintIndex == 26) {
			layout.stateArray[24] = board2.cardAt(48);
		}
		else if(hintIndex == 27) {
			layout.stateArray[25] = board2.cardAt(49);
		}
		else if(hintIndex == 28) {
			layout.stateArray[26] = board2.cardAt(50);
		}
		else if(hintIndex == 29) {
			layout.stateArray[27] = board2.cardAt(51);
			// The last slot is filled, so later layoutTable calls run the automatic steps instead
			// of dealing.
			restored = true;			
		}		
		playPutSound();
	}
}
