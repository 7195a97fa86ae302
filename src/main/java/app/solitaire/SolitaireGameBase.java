/*
 * Rules and play flow for a solitaire layout of seven tableau columns, four foundations and a
 * stock kept in gridCells. layoutTable runs a step-by-step deal through advanceSetupStep until
 * restored is set, then does one round of automatic play per call. Taps reach onCardReleased and
 * onCardPressed, which select runs into heldCards and move them with moveRunTo. canStackOn and
 * findMovableRun hold the stacking rules that auto-moves, the hint search in onMoveMade and isLost
 * all reuse. Each tableau and foundation pile starts with an empty slot card, so size 1 means no
 * real card.
 */
package app.solitaire;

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

public abstract class SolitaireGameBase extends SolitaireBase implements GameListener2 {
	/**
	 * Current selection: filled by selectRunFrom or selectMovableRun, emptied by refreshView, and
	 * passed to moveRunTo as the run to move.
	 */
	private final CardPile heldCards = new CardPile();

    public SolitaireGameBase(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        super(level, boardSize, callback);
    }

    /**
     * Moves at most one card per call: the top card of the first column that a foundation accepts
     * and that isBlockingOtherPile does not hold back. Does nothing while animating or when
     * auto-processing is off.
     */
    private void addCardToFoundation() {
    	if (isAnimating()) return;
    	if (SolitaireHelper.isAutoProcessOff()) return;

    	//
    	// find foundation in tableau
		Card card = null;
		CardPile founds = null;
		CardPile tabs = null;

    	for (int i = 0; i < layout.columnList.size(); i++) {
    		tabs = layout.columnList.get(i);
    		// Size 1 means only the empty slot is left, so such columns are skipped.
    		if (tabs.size() > 1) {
    			card = tabs.getTop();
        		founds = findFoundationFor(card);
        		if (isBlockingOtherPile(card, founds)) founds = null;
    			if (founds != null) break;
    		}
    	}
    	// card and tabs keep the last column examined even when no foundation matched, so founds
    	// alone decides whether a move happens.
    	if (founds == null || card == null) return;

    	//
    	// add card to foundation
    	finishMove();
    	founds.addCard(card);
    	tabs.removeCard(card);
    	refreshView();
    	CardHelper.undimCard(card);

    	GameHub.playSlideSound();
    	playMoveSound();
    }

	/**
	 * A run from card to the top is movable only if each card could be stacked on the one below
	 * under canStackOn's tableau rule: no adjacent pair passes isValidPair and ranks fall by
	 * exactly one.
	 */
	private boolean isMovableSequence(Card card) {
		if (card.isAnimating()) return false;
		if (card.isFaceDown()) return false;

		// has overlapped interval?
		CardPile canInsert = copyRunFrom(card);
		for (int i = 0; i < canInsert.size() - 1; i++) {
			Card c1 = canInsert.cardAt(i);      // last card over
			Card c2 = canInsert.cardAt(i + 1);  // bottom to check
			if (SolitaireBase.isValidPair(c1, c2)) return false;
		}
		// in descending sequence?
		return isDescendingRun(canInsert);
	}

	/**
	 * between is the card being moved and on the card it would land on, so toPile is the mover's
	 * pile and fromPile the target's; the mover must come from a tableau column. On a column, a
	 * king may go onto the empty slot, otherwise the pair must fail isValidPair with the mover one
	 * rank lower, e.g. a 6 onto a 7. On a foundation, an ace goes onto a pile holding only its
	 * slot, or a same-suit card one rank higher, e.g. a 4 onto a 3.
	 */
	private boolean canStackOn(Card between, Card on) {
		if (between == null || on == null) return false;
		if (between.isEmpty()) return false;
		
		CardPile fromPile = findOwnerPile(on);
		CardPile toPile = findOwnerPile(between);
		if (fromPile == null || toPile == null) return false;
		if (!layout.columnList.contains(toPile)) return false;

		if (layout.columnList.contains(fromPile)) {
			if (on.isEmpty() && CardHelper.hasRank(between, Rank.RANK_K)) return true;
			
			return !SolitaireBase.isValidPair(between, on)
							&& (between.getRankValue() == on.getRankValue() - 1);
		}
		if (layout.rowList.contains(fromPile)) {
			return (CardHelper.hasRank(between, Rank.RANK_A) && fromPile.size() == 1)
							|| (CardHelper.hasSameSuit(between, on)
								&& (between.getRankValue() == on.getRankValue() + 1));
		}
		return false;
	}

	/**
	 * True when the card rests on a real face-up card it could legally be stacked on, using
	 * canStackOn's tableau rule; the card beneath it is at index minus 1.
	 */
	private boolean isStackedInPile(Card card) {
		CardPile pile = findOwnerPile(card);
		if (pile == null || pile.size() <= 1) return false;
		
    	Card nextCard = pile.cardAt(pile.indexOfCard(card) - 1);
    	if (nextCard.isEmpty() || nextCard.isFaceDown()) return false;

		return !SolitaireBase.isValidPair(card, nextCard)
        && (card.getRankValue() == nextCard.getRankValue() - 1);
	}

	/**
	 * Holds a card back while any other foundation's top is more than one rank below it; aces are
	 * never held back. For example a 5 waits while another foundation shows 3 (3 < 4) and goes
	 * once all others show at least 4.
	 */
	private boolean isBlockingOtherPile(Card aCard, CardPile pile) {
		if (CardHelper.hasRank(aCard, Rank.RANK_A)) return false;
		
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (!(layout.rowList.get(i).equals(pile))) {
				Card foundation = layout.rowList.get(i).getTop();
				if (foundation != null
						&& (foundation.getRankValue() < aCard.getRankValue() - 1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first accepting foundation in rowList order, or null; a null card or one outside
	 * the tableau always gives null through canStackOn.
	 */
	private CardPile findFoundationFor(Card card) {
		for (int k = 0; k < layout.rowList.size(); k++) {
			if (canStackOn(card, layout.rowList.get(k).getTop())) {
				return layout.rowList.get(k);
			}
		}
		return null;
	}
	
	/**
	 * Copies the card and every card above it into a new pile without changing the owner; a card
	 * with no owner gives an empty pile.
	 */
	private CardPile copyRunFrom(Card card) {
		CardPile run = new CardPile();
		
		CardPile pile = findOwnerPile(card);
		if (pile == null) return run;
		
		for (int i = pile.indexOfCard(card); i < pile.size(); i ++) {
			run.addCard(pile.cardAt(i));
		}
		return run;
	}

	/**
	 * Get the n-th face up card
	 * @param index offset within all face up cards
	 * @return card at offset
	 */
	private Card getFaceUpCardAt(int index) {
		// Counts real face-up cards column by column, bottom to top, with the same test as
		// countFaceUpCards, so each index from 0 to that count minus 1 maps to one card and higher
		// indices give null.
		int count = 0;
		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile pile = layout.columnList.get(i);
			for (int j = 0; j < pile.size(); j++) {
				if (!pile.cardAt(j).isFaceDown()
								&& !pile.cardAt(j).isEmpty()) {
					if (count == index) return pile.cardAt(j);
					count++;
				}
			}
		}
		return null;
	}

	/**
	 * Its result sizes the last step range of onMoveMade, where it is also the divisor.
	 */
	private int countFaceUpCards() {
		int count = 0;
		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile pile = layout.columnList.get(i);
			for (int j = 0; j < pile.size(); j++) {
				if (!pile.cardAt(j).isFaceDown()
								&& !pile.cardAt(j).isEmpty()) count++;
			}
		}
		return count;
	}

    /**
     * Get movable card sequence in pile.
     * @param pile the pile
     * @return move-able card sequence
     */
    private CardPile findMovableRun(CardPile pile) {
		// Scans from the bottom, so the first card that starts a movable run gives the longest
		// movable run ending at the top; a lone face-up top card always qualifies unless it is
		// animating. Returns an empty pile when nothing qualifies.
		for (int i = 0; i < pile.size(); i++) {
			Card card = pile.cardAt(i);
			if (card == null) continue;
			if (card.isFaceDown()) continue;
			if (card.isEmpty()) continue;
			if (isMovableSequence(card)) {
				return copyRunFrom(card);
			}
		}
		return new CardPile();
	}

	/**
	 * Check if card sequence is in descending order without checking color.
	 *
	 * @param pile the pile
	 * @return true if all cards follow the order, else false
	 */
	private boolean isDescendingRun(CardPile pile) {
		// Expects at least one card; a single card counts as descending, and longer runs must step
		// down by one each time, e.g. 9, 8, 7.
		Card top = pile.cardAt(0);
		for (int i = 1; i < pile.size(); i++) {
			Card bottom = pile.cardAt(i);
			if (bottom.getRankValue() != top.getRankValue() - 1) return false;
			top = bottom;
		}
		return true;
	}
    
    /**
     * Clears the selection, then deals one stock card face up onto each column from left to right
     * until the stock runs out; with 3 cards left only columns 0, 1 and 2 get one. Sounds and the
     * side bar update only when the stock was not empty.
     */
    private void dealStockToTableau() {
		completeTurn();
		refreshView();
    	
		if (layout.gridCells.size() > 0) {
			for (int i = 0; i < layout.columnList.size(); i++) {
				if (layout.gridCells.size() > 0) {
					Card top = layout.gridCells.getTop();
					if (top != null) {
						layout.columnList.get(i).addCard(top);
						top.turnFaceUp();
						layout.gridCells.removeCard(top);
					}
				}
			}
			GameHub.playSlideSound();
			updateSideBar();
			playMoveSound();
		}
    }

	/**
	 * Move a card pile to another pile
	 * @param run pile to move
	 * @param target target pile
	 */
	private void moveRunTo(CardPile run, CardPile target) {
		if (run == null || target == null) return;
		
		// The source is the pile owning the run's first card; without one nothing moves.
		CardPile source = findOwnerPile(run.cardAt(0));
		if (source == null) return;
		
		completeTurn();
		source.removeAll(run);
		target.addAll(run);
		
		// refreshView clears heldCards, so it must follow addAll: when the run passed in is
		// heldCards itself, clearing first would move nothing.
		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Turn first face down card by one.
	 */
	private void flipFaceDownCard() {
		// Flips at most one card per call: the face-down top of the lowest-numbered column that
		// has one.
		if (isAnimating()) return;
		
		for (int i = 0; i < layout.columnList.size(); i++) {
			Card aCard = layout.columnList.get(i).getTop();
			if (aCard != null) {
				if (aCard.isFaceDown()) {
					CardHelper.flipCard(aCard);
					return;
				}
			}
		}
	}

	/**
	 * Selects the tapped card and the real face-up cards above it, but only when the card lies
	 * inside the pile's movable run; otherwise the current selection stays.
	 */
	private void selectRunFrom(Card card) {
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;

		CardPile movablePile = findMovableRun(pile);
		if (!movablePile.containsCard(card)) return;

		// Drops the previous selection before the new cards are dimmed and held.
		refreshView();
		for (int i = pile.indexOfCard(card); i < pile.size(); i ++) {
			Card aCard = pile.cardAt(i);
			if (aCard == null) continue;
			if (aCard.isFaceDown()) continue;
			if (aCard.isEmpty()) continue;

			CardHelper.dimCard(aCard);
			heldCards.addCard(aCard);
		}
	}

	/**
	 * Replaces the selection with the pile's whole movable run, which may be empty.
	 */
	private void selectMovableRun(Card aCard) {
		refreshView();
		CardPile pile = findOwnerPile(aCard);
		if (pile == null) return;

		CardPile run = findMovableRun(pile);
		run.updateAll();
		heldCards.addAll(run);
	}

    @Override
	protected void setupPiles() {
    	dealCards(52);
    }
    
    @Override
	public int getPassCountFor(int passIndex) {
		return passIndex * 7 + 63;
	}
    
	@Override
	public boolean isLost() {
    	// Never lost while the stock still has cards.
    	if (layout.gridCells.size() > 0) return false;
		
    	// Lost only if no column top fits a foundation and no card of any column's movable run can
    	// be stacked on another column's top.
    	for (int j = 0; j < layout.columnList.size(); j ++) {
    		if (findFoundationFor(layout.columnList.get(j).getTop()) != null) return false;
			CardPile run = findMovableRun(layout.columnList.get(j));
			
			for (int k = 0; k < layout.columnList.size(); k++) {
				if (j != k) {
					for (int i = 0; i < run.size(); i ++) {
						if (run.cardAt(i).isFaceDown()) continue;
						if (run.cardAt(i).isEmpty()) continue;
						
						Card target = layout.columnList.get(k).getTop();
						boolean okay = true;
						// Moving a whole column onto an empty column does not count as a move; the
						// run covers the whole column when its first card is the one at index 1.
						if (target != null && target.isEmpty()) {
							if (layout.columnList.get(j).cardAt(1).equals(run.cardAt(0)))
								okay = false;
						}
						if (okay && canStackOn(run.cardAt(i), target) &&
												!(i == 1 && CardHelper.hasRank(run.cardAt(i), Rank.RANK_K)
																&& CardHelper.hasRank(target, Rank.RANK_EMPTY))) return false;
					}
				}
			}
    	}
    	return true;
	}
    
    @Override
    public boolean canRestart() {
    	return SolitaireHelper.countCards(layout.rowList) > 30;
    }

	@Override
	public boolean isWon() {
		if (isAnimating()) return false;
		// Size 14 is the slot plus 13 cards, so all four foundations must be full.
		return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
	}
	
	@Override
	public void layoutTable() {
		// Until the deal ends each call performs one deal step; afterwards each call runs upkeep
		// and automatic play, flipping at most one card and moving at most one card to a
		// foundation.
		if (!restored){
	    		advanceSetupStep();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			flipFaceDownCard();
			addCardToFoundation();
			checkGameEnd();
		}
	}
	
	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) return;
		
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		
		if (layout.columnList.contains(pile)) {
			//
			// pick item or move item
			//
			if (heldCards.size() == 0) {
				// Nothing held: select the tapped column's movable run.
				selectMovableRun(card);
			} else {
				// A tap on the held run's own column restarts the selection at the tapped card.
				if (pile.equals(findOwnerPile(heldCards.cardAt(0)))) {
					//
					// same position, repeat the selection
					//
					selectRunFrom(card);
				} else {
					// Another column: move the held run if its first card fits that column's top,
					// otherwise start a new selection there.
					if (canStackOn(heldCards.cardAt(0), pile.getTop())) {
						//
						// move the held run
						//
						moveRunTo(heldCards, pile);
					} else {
						//
						// new query
						//
						 selectMovableRun(card);
					}
				}
			}    		
		} else {
			if (layout.rowList.contains(pile)) {
				//
				// move to foundation
				//
				if (heldCards.size() == 1 && canStackOn(heldCards.getTop(), 
						pile.getTop())) {
					moveRunTo(heldCards, pile);
				}
			} else {
				if (layout.gridCells.equals(pile)) {
					dealStockToTableau();
				}
			}
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) return;
		if (SolitaireHelper.isDoubleClickOff()) return;
		
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;
		
		// Only the top card of a pile reacts to a press.
		if (!card.equals(pile.getTop())) return;
		
		//
		// advance one card to foundation
		//
		CardPile founds = findFoundationFor(card);
		if (founds != null) {
			moveRunTo(new CardPile(card), founds);
			return;
		}

		if (layout.columnList.contains(pile)) {
			if (pile.size() > 1) {
				// Index 1 is the column's first real card, so this selects the whole column, and
				// only when the whole column is one movable run.
				selectRunFrom(pile.cardAt(1));	// select sub-list only
			}
		}
	}
	
	@Override
	public void onMoveMade() {
		if (isAnimating()) return;

		// Hint search in which each step number is one candidate move, resuming after passIndex so
		// repeated calls show successive hints. Steps 0 to 6 test column tops against foundations,
		// 7 to 55 whole runs between columns, 56 to 62 kings onto empty columns, and 63 onward
		// each face-up card against each column.
		int faceUpCount = countFaceUpCards();
		initPassesWith(faceUpCount);
		
		int i = passIndex;
		while (++ i < passLimit) {
			passIndex = i;
			
			if ((i > -1) && (i < 7)) {
				//
				// card to foundation (7 cards)
				//
	    		Card card = layout.columnList.get(i).getTop();
	    		
	    		CardPile founds = findFoundationFor(card);
				if (founds != null) {
		    		alignCardTo(card, founds.getTop());
	    			passEnded = true;
	    			break;
				}
			}
			if ((i > 6) && (i < 56)) {
				//
				// card sequence to tableau (7 * 7 = 49 pairs)
				//
				int from = (i - 7) / 7;
				int to = (i - 7) % 7;
				if (from != to) {
					CardPile run = findMovableRun(layout.columnList.get(from));
					if (run.size() > 0) {
						// The target must hold a real card; empty columns are left to the king
						// steps.
						if (layout.columnList.get(to).size() > 1) {
							Card c1 = run.cardAt(0);
							Card c2 = layout.columnList.get(to).getTop();

							if (canStackOn(c1, c2)) {
					    		stackOnPile(run, c2);
				    			passEnded = true;
				    			break;
							}
						}
					}
				}
			}
			if ((i > 55) && (i < 63)) {
				//
				// king sequence to empty piles (7 cards)
				//
				CardPile run = layout.columnList.get(i - 56);
				
				int index = -1;
				// Starting at index 2 keeps a king already at the column's base from being moved
				// again.
				for (int j = 2; j < run.size(); j ++) {
					if (run.cardAt(j).isFaceDown()) {
						continue;
					}
					if (!isMovableSequence(run.cardAt(j))) {
						continue;
					}
					if (CardHelper.hasRank(run.cardAt(j), Rank.RANK_K)) {
						index = j;
						break;
					}
				}
				if (index != -1) {
					Card pile = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (pile != null) {
						fanOnPile(new CardPile(run.copyFrom(index)), pile);
			    		passEnded = true;
			    		break;
					}
				}
			}
			// With no face-up cards this range is empty, so the modulo below never divides by
			// zero.
			if ((i > 62) && (i < 63 + faceUpCount * 7)) {
				//
				// card steps to tableau (7 * face up cards)
				//
				int j = (i - 63) % faceUpCount;
				int k = (i - 63) / faceUpCount;

    			Card card = getFaceUpCardAt(j);
		    	CardPile pile = findOwnerPile(card);
		    	if (pile != null) {
					CardPile run = findMovableRun(pile);
					if (run.containsCard(card)) {
						if (!pile.equals(layout.columnList.get(k))) {
							// Only cards already resting on a valid parent are suggested, and the
							// part of the run from that card up is moved.
							if (isStackedInPile(card)) {
						    	Card on = layout.columnList.get(k).getTop();
						    	if (canStackOn(card, on)) {
						    		stackOnPile(copyRunFrom(card), on);
					    			passEnded = true;
					    			break;
					    		}			    	
							}
						}
					}
		    	}
			}
			
			i = adjustPassIndex(i);
		}
		// No candidate was found, so the stock's top card is pulsed as the hint.
		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}
	
	/**
	 * One deal step per call, waiting for animations: step 1 puts 31 cards face down in the stock,
	 * then steps 2 to 22 give each column two face-down cards and one from takeCard, so 31 + 21 =
	 * 52 cards are placed. Step 22 sets restored, which moves layoutTable into play mode.
	 */
	private void advanceSetupStep() {
		if (isAnimating()) return;
		
		hintIndex++;
		if (hintIndex == 1) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(31));
		} else
    	if (hintIndex == 2) {
    		layout.columnList.get(0).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 3) {
    		layout.columnList.get(0).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 4) {
    		layout.columnList.get(0).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 5) {
    		layout.columnList.get(1).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 6) {
    		layout.columnList.get(1).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 7) {
    		layout.columnList.get(1).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 8) {
    		layout.columnList.get(2).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 9) {
    		layout.columnList.get(2).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 10) {
    		layout.columnList.get(2).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 11) {
    		layout.columnList.get(3).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 12) {
    		layout.columnList.get(3).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 13) {
    		layout.columnList.get(3).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 14) {
    		layout.columnList.get(4).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 15) {
    		layout.columnList.get(4).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 16) {
    		layout.columnList.get(4).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 17) {
    		layout.columnList.get(5).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 18) {
    		layout.columnList.get(5).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 19) {
    		layout.columnList.get(5).addAll(board2.takeCard());
    	} else
    	if (hintIndex == 20) {
    		layout.columnList.get(6).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 21) {
    		layout.columnList.get(6).addFaceDown(board2.dealNext());
    	} else
    	if (hintIndex == 22) {
    		layout.columnList.get(6).addAll(board2.takeCard());
			restored = true;
    	}
		playPutSound();
	}
	
	@Override
	public void refreshView() {
		if (heldCards.size() > 0) {
			heldCards.refreshAll();
			heldCards.clear();
		}
	}

    @Override
    protected void createPiles() {
    	//
    	// create piles
    	//
		layout = new LevelData();
		
		//
		// tableau
		//
		for (int i = 0; i < 7; i ++) {
			// Each column and, below, each foundation starts with an empty slot card, which the
			// size and isEmpty checks above rely on.
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}

		//
		// foundation
		//
		for (int i = 0; i < 4; i ++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
    }
}
