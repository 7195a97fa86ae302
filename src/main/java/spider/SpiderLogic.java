package spider;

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

/**
 * Game logic of Spider solitaire: ten tableau columns, four foundation piles,
 * a stock and a waste pile.
 */
public abstract class SpiderLogic extends SolitaireBase implements GameListener2 {
	/**
	 * The cards currently held (selected) by the user.
	 */
	private final CardPile heldCards = new CardPile();

	/**
	 * Constructor
	 * 
	 * @param level the level counter
	 */
	public SpiderLogic(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
		super(level, boardSize, callback);
	}

	/**
	 * Automatic card play: moves the top card of a tableau column holding more
	 * than one card, or else the top waste card, onto a foundation pile.
	 */
	private void autoMoveRun() {	
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		if (SolitaireHelper.isAutoProcessOff()) {
			return;
		}
		
		CardPile pileFrom1 = null;
		CardPile pileTo1 = null;
		CardPile pileFrom2 = null;
		CardPile pileTo2 = null;

		Card moveTest = null;

		for (int rank = 0; rank < layout.columnList.size(); rank++) {
			pileFrom1 = layout.columnList.get(rank);
			// Columns holding a single card are skipped, as getMovableRun treats them as having no
			// movable run.
			if (pileFrom1.size() > 1) {
				moveTest = pileFrom1.getTop();
				pileTo1 = findStackTarget(moveTest);
				// Declined when another foundation lags too far behind, so automatic play keeps
				// the foundations close in rank.
				if (blocksReserve(moveTest, pileTo1)) {
					pileTo1 = null;
				}
				if (pileTo1 != null) {
					break;
				}
			}
		}
		// The waste card is tried only when no column card can move up.
		if (pileTo1 == null) {
			if (layout.cellList.size() > 0) {
				pileFrom2 = layout.cellList;
				moveTest = pileFrom2.getTop();
				pileTo2 = findStackTarget(moveTest);
				if (blocksReserve(moveTest, pileTo2)) {
					pileTo2 = null;
				}
			}
		} else {
			pileFrom2 = pileFrom1;
			pileTo2 = pileTo1;
		}
		if (pileTo2 != null && moveTest != null) {
			finishMove();
			pileTo2.addCard(moveTest);
			pileFrom2.removeCard(moveTest);
			refreshView();
			CardHelper.undimCard(moveTest);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * Deal the top stock card to the waste pile when the waste pile is empty.
	 */
	private void dealWaste() {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		// Refills the waste only once it is empty and the stock still has cards.
		if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * @param card to get a movable stack starting from
	 * @return true if card is not empty, as well as the all cards on the pile
	 *         above it in descending rank order. Note
	 *         empty neighbors fail validation.
	 */
	private boolean canMoveRun(Card card) {
		if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
			return false;
		}
		CardPile pile = getRunFrom(card);
		// Any adjacent pair passing isValidPair breaks the run, the same test getMovableRun stops
		// at.
		for (int i = 0; i < pile.size() - 1; i++) {
			if (isValidPair(pile.cardAt(i), pile.cardAt(i + 1))) {
				return false;
			}
		}
		// Each card must be exactly one rank below the one beneath it; 9, 8, 7 passes, 9, 7 fails.
		return isDescendingRun(pile);
	}
	
	private boolean canStack(Card cardA, Card cardB) {
		// allow a stack to be created?
		if (cardA == null || cardB == null) {
			return false;
		}
		if (cardA.isEmpty()) {
	 		return false;
	 	}
		CardPile pileB = findOwnerPile(cardB);
		CardPile pileA = findOwnerPile(cardA);
		if (pileB == null || pileA == null) {
			return false;
		}
		// cards move only from the tableau, the stock or the waste
		if (layout.columnList.contains(pileA) || layout.gridCells.equals(pileA) || layout.cellList.equals(pileA)) {
		} else {
			return false;
		}
		if (layout.columnList.contains(pileB)) {
			// The && binds before ||, so an empty target takes any card; otherwise the moving card
			// must be one rank lower and fail isValidPair, e.g. a 7 onto an 8.
			return cardB.isEmpty() || !isValidPair(cardA, cardB) && cardA.getRankValue() == cardB.getRankValue()-1;
		}
		else if (layout.rowList.contains(pileB)) {
			// An ace goes only onto a foundation still holding a single card; any other card needs
			// the same suit and one rank higher, e.g. a 4 onto a 3.
			if (CardHelper.hasRank(cardA, Rank.RANK_A) && pileB.size() == 1 || CardHelper.hasSameSuit(cardA, cardB) && cardA.getRankValue() == cardB.getRankValue()+1) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * @return true if another foundation pile's top card is more than one rank
	 *         below the card, so the card should not be moved up automatically
	 */
	private boolean blocksReserve(Card moveTest, CardPile stackTo) {
		// Aces never block, so empty foundations always start.
		if (CardHelper.hasRank(moveTest, Rank.RANK_A)) {
			return false;
		}
		for (int i = 0; i < layout.rowList.size(); i++) {
			// The target foundation itself is left out of the comparison.
			if (!layout.rowList.get(i).equals(stackTo)) {
	 			Card lookFor = layout.rowList.get(i).getTop();
	 			// Moving a 6 is blocked while another foundation shows a 4 or lower, since 4 < 6 -
	 			// 1; a 5 there does not block.
	 			if (lookFor != null && lookFor.getRankValue() < moveTest.getRankValue() - 1) {
	 				return true;
	 			}
	 		}
		}
		return false;
	}
	
	private int countMovableCards() {
		int count = 0;
		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile movableStack = getMovableRun(layout.columnList.get(i));
			// A run of n cards adds n - 1, one for each sub-run starting above its bottom card; a
			// run 9, 8, 7 adds 2.
			if (movableStack.size() > 0) count += movableStack.size()-1;
		}
		return count;
	}

	/**
	 * @param card to test
	 * @return a foundation pile for stacking, provided card is:
	 * 
	 * <ul>
	 * <li>typed the same and differs by rank +1
	 * </ul>
	 */
	private CardPile findStackTarget(Card card) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (canStack(card, layout.rowList.get(i).getTop())) {
				return layout.rowList.get(i);
			}
		}
		return null;
	}

	/**
	 * Copy the card and any cards above it in its owner pile.
	 * 
	 * @param card
	 *            to copy 'from'
	 * 
	 * @return a new CardPile with the copied cards
	 */
	private CardPile getRunFrom(Card card) {
		CardPile old = new CardPile();
		CardPile pile = findOwnerPile(card);
		if (pile != null) {
			for (int k = pile.indexOfCard(card); k < pile.size(); k++) {
				old.addCard(pile.cardAt(k));
			}
		}
		return old;
	}

	/**
	 * @param pile to get a run from
	 * @return a stack of movable descending cards
	 */
	private CardPile getMovableRun(CardPile pile) {
		CardPile pileNew = new CardPile();
		if (pile.size() == 1) return pileNew; // typically return empty list
		// Walks down from the top card, which is always included; stops at a null or selected
		// card, a pair passing isValidPair, or a rank that is not exactly one higher. Cards are
		// inserted at the front so the run keeps pile order.
		for (int k = pile.size()-1; k > -1; k--) {
			if (k == pile.size() - 1) {
				pileNew.addCard(pile.getTop());
			} else {
				Card nextUp = pile.cardAt(k + 1);
				Card currentCardAtK = pile.cardAt(k);
				if (currentCardAtK == null || currentCardAtK.isFaceDown() || nextUp == null || isValidPair(currentCardAtK, nextUp)) {
					break;
				}
				if (currentCardAtK.getRankValue() == nextUp.getRankValue()+1) {
					pileNew.insertAt(0, currentCardAtK);
				} else {
					break;
				}
			}
		}
		return pileNew;
	}
	
	private boolean isDescendingRun(CardPile pile) {
		Card cardLast = pile.cardAt(0);
		for (int i = 1; i < pile.size(); i++) {
			Card nextUp = pile.cardAt(i);
			if (nextUp.getRankValue() == cardLast.getRankValue()-1) {
				cardLast = nextUp;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Deals the top stock card to the waste pile.
	 */
	private void moveToFoundation() {
		completeTurn();
		refreshView();
		Card toFoundations = layout.gridCells.getTop();
		// A missing or empty stock top deals nothing.
		if (toFoundations != null && !toFoundations.isEmpty()) {
			GameHub.playSlideSound();
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * Moves the cards of pileFrom from their owner pile onto pileTo.
	 * 
	 * @param pileFrom contains the cards to move
	 * @param pileTo is where the moves will be stacked.
	 */
	private void moveRun(CardPile pileFrom, CardPile pileTo) {
		if (pileFrom == null || pileTo == null) {
			return;
		}
		// The whole run is taken from the owner of its first card.
		CardPile pileOldOwner = findOwnerPile(pileFrom.cardAt(0));
		if (pileOldOwner == null) {
			return;
		}
		// The turn is completed before any pile changes.
		completeTurn();
		pileOldOwner.removeAll(pileFrom);
		pileTo.addAll(pileFrom);
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}
	
	private void revealFaceDown() {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		for (int r = 0; r < layout.columnList.size(); r++) {
			Card c = layout.columnList.get(r).getTop();
			if (c != null && c.isFaceDown()) {
				CardHelper.flipCard(layout.columnList.get(r).getTop());
				// At most one column is flipped per call.
				break;
			}
		}
	}

	/**
	 * Clears the held cards, then holds and dims the card and the cards above
	 * it, if the card is part of the movable run of a non-foundation pile.
	 * 
	 * @param card
	 *            the first card to hold
	 */
	private void returnRunToOrigin(Card card) {
		// Releases any previously held cards before holding new ones.
		refreshView();
		CardPile pileFrom = findOwnerPile(card);
		if (pileFrom == null) {
			return;
		}
		if (layout.rowList.contains(pileFrom)) {
			return;
		}
		CardPile cardsMovable = getMovableRun(pileFrom);
		// Only cards inside the movable run may be held.
		if (!cardsMovable.containsCard(card)) return;
		for (int j = pileFrom.indexOfCard(card); j < pileFrom.size(); j++) {
			Card cardLocal = pileFrom.cardAt(j);
			if (cardLocal != null && !cardLocal.isEmpty()) {
				CardHelper.dimCard(cardLocal);
				heldCards.addCard(cardLocal);
			}
		}
	}

	/**
	 * Clears the held cards, then holds the movable run of the card's pile.
	 * 
	 * @param card
	 */
	private void returnHeldCards(Card card) {
		refreshView();
		CardPile pileFrom = findOwnerPile(card);
		if (pileFrom == null) {
			return;
		}
		if (layout.rowList.contains(pileFrom)) {
			return;
		}
		CardPile cardsMovable = getMovableRun(pileFrom);
		cardsMovable.updateAll();
		heldCards.addAll(cardsMovable);
	}

	/**
	 * Deals the opening layout, one step per call: cards to the waste pile,
	 * 21 cards to the stock, then three steps for each of the ten tableau
	 * columns.
	 */
	private void dealNextCard() {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		// One step per call; layoutTable keeps calling until restored is set. 1 waste card, 21
		// stock cards and 3 cards for each of 10 columns make the 52 of setupPiles.
		hintIndex++;
		if (hintIndex == 1) {
			layout.cellList.addAll(board2.takeCard());
		} else if (hintIndex == 2) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(21));
			updateSideBar();
		} else if (hintIndex == 3) {
			layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 4) {
			layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 5) {
			layout.columnList.get(0).addAll(board2.takeCard());
		} else if (hintIndex == 6) {
			layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 7) {
			layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 8) {
			layout.columnList.get(1).addAll(board2.takeCard());
		} else if (hintIndex == 9) {
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 10) {
			layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 11) {
			layout.columnList.get(2).addAll(board2.takeCard());
		} else if (hintIndex == 12) {
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 13) {
			layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 14) {
			layout.columnList.get(3).addAll(board2.takeCard());
		} else if (hintIndex == 15) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 16) {
			layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 17) {
			layout.columnList.get(4).addAll(board2.takeCard());
		} else if (hintIndex == 18) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 19) {
			layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 20) {
			layout.columnList.get(5).addAll(board2.takeCard());
		} else if (hintIndex == 21) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 22) {
			layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 23) {
			layout.columnList.get(6).addAll(board2.takeCard());
		} else if (hintIndex == 24) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 25) {
			layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 26) {
			layout.columnList.get(7).addAll(board2.takeCard());
		} else if (hintIndex == 27) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 28) {
			layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 29) {
			layout.columnList.get(8).addAll(board2.takeCard());
		} else if (hintIndex == 30) {
			layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 31) {
			layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
		} else if (hintIndex == 32) {
			layout.columnList.get(9).addAll(board2.takeCard());
			// Ends the deal; layoutTable then runs the automatic steps instead.
			restored = true;
		}
		playPutSound();
	}

	@Override
	/**
	 * Looks for the next hint, continuing after the last tried index. Each index
	 * stands for one candidate move: waste to foundation, column to foundation,
	 * waste to column, column to column and runs onto other columns. If no move
	 * is found, the stock is pulsed.
	 */
	public void onMoveMade() {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		int moves = countMovableCards();
		initPassesWith(moves);
		CardPile pileFrom = null;
		Card cardFrom = null;
		CardPile pileTo = null;
		Card cardTo = null;
		// Resumes one index after the last tried hint, so repeated calls step through different
		// hints.
		for (int i = this.passIndex+1; i < this.passLimit; i = adjustPassIndex(i) + 1) {
			this.passIndex = i;
			// Index 0 only: waste top onto a foundation.
			if (i > -1 && i < 1 && layout.cellList.size() > 0) {
				pileTo = findStackTarget(layout.cellList.getTop());
				if (pileTo != null) {
					cardTo = pileTo.getTop();
					alignCardTo(layout.cellList.getTop(), cardTo);
					passEnded = true; 
					break;
				}
			}
			if (i > 0 && i < 11) { // col to stack
				cardFrom = layout.columnList.get(i-1).getTop();
				pileTo = findStackTarget(cardFrom);
				if (pileTo != null) {
					alignCardTo(cardFrom, pileTo.getTop());
					passEnded = true; 
					break; 
				}
			}
			if (i > 10 && i < 12 && layout.cellList.size() > 0) { // put cell to a pile
				for (int k = 0; k < layout.columnList.size(); k++) {
					cardTo = layout.columnList.get(k).getTop();
					if (cardTo != null && !cardTo.isEmpty() && canStack(layout.cellList.getTop(), cardTo)) {
						break;
					} else {
						cardTo = null;
					}
				}
				if (cardTo != null) {
					placeBelow(layout.cellList.getTop(), cardTo);
					passEnded = true; 
					break; 
				}
			}
			// Indexes 12 to 111 try every column pair, source p2 = (i - 12) / 10 and target p3 =
			// (i - 12) % 10; for example i = 35 tries column 2 onto column 3.
			if (i > 11 && i < 112) { // col to col
				// cannot move to self!
				int p1 = i - 12;
				int p2 = p1 / 10;
				int p3 = p1 % 10;
				if (p2 != p3) {
					// take the movable run of the source column
					pileFrom = getMovableRun(layout.columnList.get(p2));
					if (pileFrom.size() > 0) {
						// The target column must hold more than its single bottom card.
						if (layout.columnList.get(p3).size() > 1) {
							cardFrom = pileFrom.cardAt(0);
							cardTo = layout.columnList.get(p3).getTop();
							if (canStack(cardFrom, cardTo)) {
								stackOnPile(pileFrom, cardTo);
								passEnded = true; 
								break; 
							}
						}
					}
				}
			}
			if (i > 111 && i < 113 && layout.cellList.size() > 0) { // cell to col
				cardFrom = SolitaireHelper.findSingleTopCard(layout.columnList);
				if (cardFrom != null) {
					alignCardTo(layout.cellList.getTop(), cardFrom);
					passEnded = true; 
					break; 
				}
			}
			if (i > 112 && i < 123) { // stack to empty col
				pileFrom = layout.columnList.get(i-113);
				pileTo = getMovableRun(pileFrom);
				if (pileTo.size() > 0
					&& !pileFrom.cardAt(pileFrom.indexOfCard(pileTo.cardAt(0))-1).isEmpty()) {
					cardTo = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (cardTo != null) {
						fanOnPile(pileTo, cardTo);
						passEnded = true; 
						break; 
					}
				}
			}
			// moves must stack cards (not move to empty places)
			if (i > 122 && i < 123+moves*10) {
				pileFrom = null;
				int p1 = i-123;
				int p2 = p1%moves;
				int p3 = p1/moves;
				if (layout.columnList.get(p3).size() > 1) {
	
					// Sub-runs are counted in the same order and from the same start index 1 as
					// countMovableCards, so a p2 below moves always finds one.
					int count = 0;
					for (int j = 0; j < layout.columnList.size(); j++) {
						CardPile freeCards = getMovableRun(layout.columnList.get(j));
						CardPile moveStack = null;
						for (int k = 1; k < freeCards.size(); k++) {
							if (count == p2) {
								moveStack = new CardPile(freeCards.copyFrom(k));
								break;
							} else {
								count++;
							}
						}
						if (moveStack != null) {
							pileFrom = moveStack;
							break;
						}
					}
					if (pileFrom != null && pileFrom.size() > 0) {
						cardTo = layout.columnList.get(p3).getTop();
						if (canStack(pileFrom.cardAt(0), cardTo)) {
							stackOnPile(pileFrom, cardTo);
							passEnded = true; 
							break; 
						}
					}
				}
			}
		}
		// no move found: point at the stock
		if (!passEnded) {
			// No hint left, so the stock is pulsed instead.
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}

	@Override
	/**
	 * Setup piles with a ONE deck
	 */
	protected void setupPiles() {
		dealCards(52);
	}

	/**
	 * 123 fixed hint indexes plus 10 target columns per movable sub-run; with 3 sub-runs that is
	 * 153, matching the last range in onMoveMade.
	 */
	@Override
	public int getPassCountFor(int stackable) {
		return stackable*10 + 123;
	}

	@Override
	/**
	 * @return true when the stock is empty and no card in the game can move
	 *         within its game rules.
	 */
	public boolean isLost() {
		// stock cards are special!
		if (layout.gridCells.size() > 0) return false;
		if (layout.cellList.size() > 0) {
			Card check = layout.cellList.getTop();
			if (findStackTarget(check) != null) return false;
			for (int k = 0; k < layout.columnList.size(); k++) {
				if (canStack(check, layout.columnList.get(k).getTop())) return false;
			}
		}
		// simple test - looking for a move of any tableau top card onto a foundation
		for (int i = 0; i < layout.columnList.size(); i++) {
			Card card = layout.columnList.get(i).getTop();
			if (card != null && !card.isEmpty()) {
				if (findStackTarget(card) != null) {
					return false;
				}
			}
		}
		// look for movable tableau stacks compared against tableau alignments
		for (int rowFrom = 0; rowFrom < layout.columnList.size(); rowFrom++) {
			CardPile pile = layout.columnList.get(rowFrom);
			for (int i = 0; i < pile.size(); i++) {
				Card stackFrom = pile.cardAt(i);
				if (canMoveRun(stackFrom)) {
					for (int rowTo = 0; rowTo < layout.columnList.size(); rowTo++) {
						if (rowTo == rowFrom) continue;
						Card dropOn = layout.columnList.get(rowTo).getTop();
						if (dropOn == null) continue;
						if (dropOn.isEmpty()) {
							// A run starting at index 1 is the column's whole run above its bottom
							// card, so moving it onto an empty column does not count.
							if (i == 1) continue;
						}
						if (canStack(stackFrom, dropOn)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	/**
	 * @return true when the foundation piles hold more than 30 cards.
	 */
	public boolean canRestart() {
		// More than 30 cards on the foundations allows a restart.
		return SolitaireHelper.countCards(layout.rowList) > 30;
	}

	@Override
	/**
	 * @return true when no card animates and the foundation piles hold 56 cards
	 */
	public boolean isWon() {
		if (isAnimating()) {
			return false;
		}
		return SolitaireHelper.totalCardsEquals(layout.rowList, 56);
	}

	/**
	 * Deals the next opening card until the deal is done, then runs the
	 * automatic game steps.
	 */
	@Override
	public void layoutTable() {
		// Automatic steps run only after the deal. Those that return while cards animate just wait
		// for a later call.
		if (!restored) dealNextCard();
		else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			revealFaceDown();
			dealWaste();
			autoMoveRun();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		else if (layout.gridCells.equals(pile)) {
			moveToFoundation();
		} else if (layout.cellList.equals(pile)) {
			refreshView();
			heldCards.addCard(layout.cellList.getTop());
			CardHelper.dimCard(layout.cellList.getTop());
		} else if (heldCards.size() == 0) {
			returnHeldCards(card);
		} else if (!pile.equals(findOwnerPile(heldCards.cardAt(0)))) {
			// Onto a foundation only the top held card moves.
			if (layout.rowList.contains(pile)) {
				if (canStack(heldCards.getTop(), pile.getTop())) {
					moveRun(heldCards.copyFrom(heldCards.size()-1), pile);
				} else {
					returnRunToOrigin(card);
				}
			} else {
				if (canStack(heldCards.cardAt(0), pile.getTop())) {
					if (!layout.rowList.contains(pile) || heldCards.size() == 1) {
						moveRun(heldCards, pile);
					}
				} else {
					returnHeldCards(card);
				}
			}
		} else {
			returnRunToOrigin(card);
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) {
			return; // while cards animate to display new values...
		}
		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}
		CardPile pile = findOwnerPile(card);
		if (pile == null) {
			return;
		} else if (layout.rowList.contains(pile)) {
			return;
		} else if (layout.columnList.contains(pile)) {
			Card check = pile.getTop();
			// Only a column's top card moves up by double press.
			if (!card.equals(check)) {
				return;
			}
		} else if (layout.cellList.equals(pile)) {
			Card check = layout.cellList.getTop();
			if (!card.equals(check)) {
				return;
			}
		}
		CardPile pileTo = findStackTarget(card);
		if (pileTo != null) {
			// A single card moves to the first foundation that accepts it.
			moveRun(new CardPile(card), pileTo);
		} else {
			returnHeldCards(card);
		}
		playMoveSound();
	}

	@Override
	/**
	 * Refresh view - restore the held cards and stop holding them.
	 */
	public void refreshView() {
		if (heldCards.size() > 0) {
			// Held cards are restored before the list is cleared, so none stay dimmed.
			heldCards.refreshAll();
			heldCards.clear();
		}
	}

	@Override
	/**
	 * Level layout creation.
	 */
	protected void createPiles() {
		this.layout = new LevelData();
		// Ten columns and four foundations, each starting with a slot from addEmptySlot, so a size
		// of 1 counts as no dealt cards elsewhere.
		for (int k = 0; k < 10; k++) {
			this.layout.columnList.add(new CardPile());
			addEmptySlot(this.layout.columnList.get(k));
		}
		for (int k = 0; k < 4; k++) {
			this.layout.rowList.add(new CardPile());
			addEmptySlot(this.layout.rowList.get(k));
		}
	}
}
