/*
 * Runs a patience game with six columns, foundation piles, and a row of sixteen single-card slots,
 * and handles its deal, player moves, hints, auto-moves and end-of-game checks. canStackOnto holds
 * the placement rules, and findTargetStack, isLost, the hint search and the click handlers all use
 * it. findMovableRun and collectRunFrom pick out the descending run at the top of a column. A
 * click selects cards into the shared buttonRow pile, and a later release on another pile moves
 * them. refreshView empties that selection, so each completed move drops it.
 */
package solitaire11;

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

public abstract class SolitaireGame extends SolitaireBase
		implements GameListener2 {

	/**
	 * Holds the cards currently selected by a click, in pile order. It is filled by
	 * handleSingleCard and its helpers, read by onCardReleased, and emptied by refreshView.
	 */
	private final CardPile buttonRow = new CardPile();

	public SolitaireGame(ActionCounter level, CardSpacing boardSize,
			GameCallback listener) {
		super(level, boardSize, listener);
	}

	/**
	 * Hint search that resumes at passIndex + 1, so repeated calls step to the next candidate
	 * move. The first candidate that applies is shown, and the call returns.
	 */
	@Override
	public void onMoveMade() {
		if (isAnimating()) return;

		int cardCount = countMovableCards();
		initPassesWith(cardCount);

		// Each pass index stands for one candidate move; the index ranges select the kind of move.
		for (int p = passIndex + 1; p < passLimit; p = adjustPassIndex(p) + 1) {
			passIndex = p;

			// Passes 0–5: the top card of column p goes to a foundation. The size > 1 test skips a
			// column that holds only the slot added by addEmptySlot.
			if (p > -1 && p < 6) {
				if (layout.columnList.get(p).size() > 1) {
					Card cardToMove = layout.columnList.get(p).getTop();
					CardPile stackFound = findTargetStack(cardToMove);
					if (stackFound != null) {
						alignCardTo(cardToMove, stackFound.getTop());
						return;
					}
				}
			}

			// Passes 6–21: the top card of slot p - 6 goes to a foundation.
			if (p > 5 && p < 22) {
				int a = p - 6;
				if (layout.rowSlots.get(a).size() > 0) {
					Card cardToMove = layout.rowSlots.get(a).getTop();
					CardPile stackFound = findTargetStack(cardToMove);
					if (stackFound != null) {
						alignCardTo(cardToMove, stackFound.getTop());
						return;
					}
				}
			}

			// Passes 22–27: the whole movable run of column p - 22 goes onto the first other
			// column whose top card accepts the run's lowest card.
			if (p > 21 && p < 28) {
				int a = p - 22;
				if (layout.columnList.get(a).size() > 1) {
					CardPile runToStack = findMovableRun(layout.columnList.get(a));
					Card cardFound = null;
					for (int j = 0; j < layout.columnList.size(); j++) {
						if (a != j && layout.columnList.get(j).size() != 1) {
							Card lowerCard = runToStack.cardAt(0);
							Card upperCard = layout.columnList.get(j).getTop();
							if (canStackOnto(lowerCard, upperCard)) {
								cardFound = layout.columnList.get(j).getTop();
								break;
							}
						}
					}
					if (cardFound != null) {
						stackOnPile(runToStack, cardFound);
						return;
					}
				}
			}

			// Passes 28–123 cover 16 slots × 6 columns. For example, p = 45 gives i = 17, so slot
			// x = 1 is tried onto column y = 1.
			if (p > 27 && p < 124) {
				int i = p - 28;
				int x = i % 16;
				int y = i / 16;
				if (layout.rowSlots.get(x).size() > 0) {
					if (layout.columnList.get(y).size() > 1) {
						Card upperCard = layout.rowSlots.get(x).getTop();
						Card lowerCard = layout.columnList.get(y).getTop();
						if (canStackOnto(upperCard, lowerCard)) {
							placeBelow(upperCard, lowerCard);
							return;
						}
					}
				}
			}

			// Passes 124–129 move a column's run to the card that findSingleTopCard picks. This is
			// only done when the run does not begin at index 1, because otherwise the move would
			// only relocate the whole column.
			if (p > 123 && p < 130) {
				int i = p - 124;
				if (layout.columnList.get(i).size() > 1) {
					CardPile runToFan = findMovableRun(layout.columnList.get(i));
					Card bottomCardPS = runToFan.cardAt(0);
					Card bottomCardP = layout.columnList.get(i).cardAt(1);
					if (!bottomCardPS.equals(bottomCardP)) {
						Card preferredCard = SolitaireHelper.findSingleTopCard(layout.columnList);
						if (preferredCard != null) {
							fanOnPile(runToFan, preferredCard);
							return;
						}
					}
				}
			}

			// Passes 130–145: the top card of slot p - 130 goes to the card that findSingleTopCard
			// picks.
			if (p > 129 && p < 146) {
				int x = p - 130;
				if (layout.rowSlots.get(x).size() > 0) {
					Card cardToMove = layout.rowSlots.get(x).getTop();
					Card cardTarget = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (cardTarget != null) {
						alignCardTo(cardToMove, cardTarget);
						return;
					}
				}
			}

			// The last countMovableCards passes list every partial run, meaning each run suffix
			// that starts at run index 1 or higher, column by column. The i-th such suffix is
			// tried onto another column.
			if (p > 145 && p < (146 + cardCount)) {
				int i = p - 146;
				CardPile cardsToStack = null;
				int count = 0;
				for (int cp = 0; cp < layout.columnList.size(); cp++) {
					CardPile runInStack = findMovableRun(layout.columnList.get(cp));
					for (int rsl = 1; rsl < runInStack.size(); rsl++) {
						if (count == i) {
							cardsToStack = new CardPile(runInStack.copyFrom(rsl));
							break;
						}
						count++;
					}
					if (cardsToStack != null) {
						break;
					}
				}

				if (cardsToStack != null) {
					Card topCard = cardsToStack.getTop();
					CardPile ownerPile = findOwnerPile(topCard);
					Card cardFound = null;
					int stackIndex = layout.columnList.indexOf(ownerPile);
					for (int o = 0; o < layout.columnList.size(); o++) {
						if (o != stackIndex && layout.columnList.get(o).size() != 1) {
							Card lowerCard = cardsToStack.cardAt(0);
							Card upperCard = layout.columnList.get(o).getTop();
							if (canStackOnto(lowerCard, upperCard)) {
								cardFound = layout.columnList.get(o).getTop();
								break;
							}
						}
					}
					if (cardFound != null) {
						stackOnPile(cardsToStack, cardFound);
						return;
					}
				}
			}
		}
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	/**
	 * Must match the pass ranges in onMoveMade: 146 fixed passes plus one pass per partial run
	 * counted by countMovableCards.
	 */
	@Override
	public int getPassCountFor(int cardCount) {
		return 146 + cardCount;
	}

	/**
	 * Returns false as soon as any move exists. That means a slot card that fits a foundation or a
	 * column, a column top that fits a foundation, or a card of a column's movable run that fits
	 * another column's top. Only when none is found does it report a loss.
	 */
	@Override
	public boolean isLost() {
		for (int i = 0; i < layout.rowSlots.size(); i++) {
			if (layout.rowSlots.get(i).size() > 0) {
				Card slotCard = layout.rowSlots.get(i).getTop();
				CardPile target = findTargetStack(slotCard);
				if (target != null) {
					return false;
				}

				for (int j = 0; j < layout.columnList.size(); j++) {
					if (canStackOnto(slotCard, layout.columnList.get(j).getTop())) {
						return false;
					}
				}
			}
		}

		for (int a = 0; a < layout.columnList.size(); a++) {
			Card topCard = layout.columnList.get(a).getTop();
			CardPile target = findTargetStack(topCard);
			if (target != null) {
				return false;
			}

			for (int b = 0; b < layout.columnList.size(); b++) {
				if (a != b) {
					Card slotCard = layout.columnList.get(b).getTop();
					// When the other column shows only its empty slot, a move counts only if
					// column a has more than two cards. A column with a single real card would
					// just move across and change nothing.
					if (slotCard != null && slotCard.isEmpty()) {
						if (layout.columnList.get(a).size() > 2) {
							return false;
						}
						continue;
					}

					CardPile runToCheck =
							findMovableRun(layout.columnList.get(a));
					for (int r = 0; r < runToCheck.size(); r++) {
						Card cardToCheck = runToCheck.cardAt(r);
						if (canStackOnto(cardToCheck, slotCard)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() {
		return SolitaireHelper.countCards(layout.rowList) > 100;
	}

	/**
	 * A foundation counts as complete at 14 cards: 13 cards plus its slot. No win is reported
	 * during animation.
	 */
	@Override
	public boolean isWon() {
		if (isAnimating()) return false;

		return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
	}

	/**
	 * Until restored is set, each call deals one more card. After the 52nd card, the usual
	 * refresh, auto-move and end-of-game checks run instead.
	 */
	@Override
	public void layoutTable() {
		if (!restored) {
			dealNextCard();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			refreshView();
			applyAutoMove();
			checkGameEnd();
		}
	}

	/**
	 * When a selection taken from another pile is dropped here, the move depends on the target. A
	 * foundation accepts only the selection's last card, while a column or slot must accept the
	 * selection's first card. Any other release is treated as a fresh click on the released card.
	 */
	@Override
	public void onCardReleased(Card release) {
		if (isAnimating()) return;

		CardPile stackReleased = findOwnerPile(release);
		if (stackReleased == null) {
			return;
		}

		if (buttonRow.size() != 0 && !stackReleased.equals(findOwnerPile(buttonRow.cardAt(0)))) {
			if (layout.rowList.contains(stackReleased)) {
				Card lowerCard = buttonRow.getTop();
				Card upperCard = stackReleased.getTop();
				if (canStackOnto(lowerCard, upperCard)) {
					// copyFrom(size - 1) gives a pile holding just the last selected card, because
					// a foundation takes one card at a time.
					CardPile selection = buttonRow.copyFrom(buttonRow.size() - 1);
					moveDragPileOnto(selection, stackReleased);
				} else handleSingleCard(release);
			} else {
				Card lowerCard = buttonRow.cardAt(0);
				Card upperCard = stackReleased.getTop();
				if (canStackOnto(lowerCard, upperCard)) {
					moveDragPileOnto(buttonRow, stackReleased);
				} else handleSingleCard(release);
			}
		} else handleSingleCard(release);
	}

	/**
	 * Double-click action: the top card of a column or slot goes straight to a fitting foundation.
	 * If no foundation fits, the click acts as a selection.
	 */
	@Override
	public void onCardPressed(Card release) {
		if (isAnimating()) return;

		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}

		CardPile stackReleased = findOwnerPile(release);
		if (stackReleased == null) {
			return;
		}

		if (layout.columnList.contains(stackReleased) ||
				layout.rowSlots.contains(stackReleased)) {
			Card topCard = stackReleased.getTop();
			if (topCard == null) return;
			CardPile foundStack = findTargetStack(topCard);
			if (foundStack != null) {
				moveRunOnto(topCard, foundStack.getTop());
			} else handleSingleCard(topCard);
		}
	}

	/**
	 * Ends any selection by calling refreshAll on the selected cards and then emptying buttonRow.
	 * Move methods call this, so no selection outlives a move.
	 */
	@Override
	public void refreshView() {
		if (buttonRow.size() > 0) {
			buttonRow.refreshAll();
			buttonRow.clear();
		}
	}

	/**
	 * Columns and foundations each start with an addEmptySlot entry, while the sixteen slots start
	 * bare. This is why size checks use > 1 for columns and > 0 for slots.
	 */
	@Override
	protected void createPiles() {
		layout = new LevelData();

		for (int i = 0; i < 6; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}

		for (int i = 0; i < 4; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}

		for (int i = 0; i < 16; i++) {
			layout.rowSlots.add(new CardPile());
		}
	}

	/**
	 * Moves at most one card per call. It checks column tops first and then slot tops, and takes
	 * the first one that fits a foundation without being held back by wouldStrandCard.
	 */
	private void applyAutoMove() {
		if (isAnimating()) return;

		if (SolitaireHelper.isAutoProcessOff()) {
			return;
		}

		Card upperCard = null;
		CardPile targetPile = null;
		CardPile sourcePile = null;
		for (int s = 0; s < layout.columnList.size(); s++) {
			sourcePile = layout.columnList.get(s);
			if (sourcePile.size() > 1) {
				upperCard = sourcePile.getTop();
				targetPile = findTargetStack(upperCard);
				if (wouldStrandCard(upperCard, targetPile)) targetPile = null;
				if (targetPile != null) {
					break;
				}
			}
		}

		if (targetPile == null) {
			for (int s = 0; s < layout.rowSlots.size(); s++) {
				sourcePile = layout.rowSlots.get(s);
				if (sourcePile.size() > 0) {
					upperCard = sourcePile.getTop();
					targetPile = findTargetStack(upperCard);
					if (wouldStrandCard(upperCard, targetPile)) targetPile = null;
					if (targetPile != null) {
						break;
					}
				}
			}
		}

		if (targetPile != null && upperCard != null) {
			finishMove();
			targetPile.addCard(upperCard);
			sourcePile.removeCard(upperCard);
			refreshView();

			CardHelper.undimCard(upperCard);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * A card starts a movable run only if it is settled, real and face up, and the cards from it
	 * to the pile top fall by one rank each, in any suits.
	 */
	private boolean isMovableRun(Card lowerCard) {
		if (lowerCard.isAnimating()) {
			return false;
		} else if (lowerCard.isEmpty()) {
			return false;
		} else if (lowerCard.isFaceDown()) {
			return false;
		} else {
			CardPile cardOrder = collectRunFrom(lowerCard);
			return isDescendingRun(cardOrder);
		}
	}

	/**
	 * lowerCard is the card being placed, but the test is made against the top of the pile that
	 * owns upperCard. Foundations with index below 4 build up in suit from an ace, and the others
	 * build down in suit from a king. Columns take any card one rank lower, for example a 7 on any
	 * 8, and they also accept any card on their empty slot.
	 */
	private boolean canStackOnto(Card lowerCard, Card upperCard) {
		if (lowerCard == null) return false;

		if (upperCard == null) return false;

		if (lowerCard.isEmpty()) return false;

		if (upperCard.equals(lowerCard)) return false;

		CardPile stackA = findOwnerPile(upperCard);
		CardPile stackB = findOwnerPile(lowerCard);
		if (stackB == null || stackA == null) return false;

		boolean isInStackAType1 = layout.columnList.contains(stackA);
		boolean isInStackAType2 = layout.rowList.contains(stackA);
		if (!isInStackAType1 && !isInStackAType2) return false;

		boolean isInStackBType1 = layout.columnList.contains(stackB);
		boolean isInStackBType2 = layout.rowSlots.contains(stackB);
		boolean isInStackBType3 = layout.rowList.contains(stackB);
		if (!isInStackBType1 && !isInStackBType2 && !isInStackBType3) return false;

		Card targetCard = stackA.getTop();
		if (targetCard == null) return false;

		if (layout.rowList.contains(stackA)) {
			boolean isTopHalf = layout.rowList.indexOf(stackA) < 4;
			if (isTopHalf) {
				if (CardHelper.hasSameSuit(lowerCard, targetCard) &&
						lowerCard.getRankValue() == targetCard.getRankValue() + 1) {
					return true;
				} else if (CardHelper.hasRank(lowerCard, Rank.RANK_A) &&
						targetCard.isEmpty()) {
					// An ace may only open a foundation when its suit is not already showing on
					// one of foundations 0–3, so each suit gets at most one ascending pile.
					if (isSuitInFirstFourStacks(lowerCard.getSuit())) {
						return false;
					} else return true;
				} else return false;
			} else {
				if (CardHelper.hasSameSuit(lowerCard, targetCard) &&
						lowerCard.getRankValue() == targetCard.getRankValue() - 1) {
					return true;
				} else if (CardHelper.hasRank(lowerCard, Rank.RANK_K) &&
						targetCard.isEmpty()) {
					if (isSuitInLastFourStacks(lowerCard.getSuit())) {
						return false;
					} else return true;
				} else return false;
			}
		} else {
			return lowerCard.getRankValue() == targetCard.getRankValue() - 1 ||
					targetCard.isEmpty();
		}
	}

	/**
	 * Holds a card back from auto-move while some other foundation's top is more than one rank
	 * below the card. For example, a 5 waits while another foundation shows a 2, because 2 < 4.
	 * Aces are never held back.
	 */
	private boolean wouldStrandCard(Card cardToMove, CardPile targetPile) {
		if (CardHelper.hasRank(cardToMove, Rank.RANK_A)) return false;

		for (int r = 0; r < layout.rowList.size(); r++) {
			if (!layout.rowList.get(r).equals(targetPile)) {
				Card topCard = layout.rowList.get(r).getTop();
				if (topCard != null && topCard.getRankValue() < cardToMove.getRankValue()-1) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isSuitInFirstFourStacks(Suit suit) {
		for (int s = 0; s < 4; s++) {
			Card topCard = layout.rowList.get(s).getTop();
			if (CardHelper.hasSuit(topCard, suit)) {
				return true;
			}
		}

		return false;
	}

	private boolean isSuitInLastFourStacks(Suit suit) {
		for (int s = 4; s < 8; s++) {
			Card topCard = layout.rowList.get(s).getTop();
			if (CardHelper.hasSuit(topCard, suit)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sums run size minus one over all columns, which counts the partial runs the last pass range
	 * enumerates. For example, runs of 3 and 1 give 2.
	 */
	private int countMovableCards() {
		int count = 0;
		CardPile cardsFound;
		for (int s = 0; s < layout.columnList.size(); s++) {
			cardsFound = findMovableRun(layout.columnList.get(s));
			if (cardsFound.size() > 1) {
				count += cardsFound.size() - 1;
			}
		}
		return count;
	}

	private CardPile findTargetStack(Card floatCard) {
		for (int s = 0; s < layout.rowList.size(); s++) {
			Card topCard = layout.rowList.get(s).getTop();
			if (canStackOnto(floatCard, topCard)) {
				return layout.rowList.get(s);
			}
		}
		return null;
	}

	private CardPile collectRunFrom(Card lowerCard) {
		CardPile cardsFound = new CardPile();
		CardPile stackFound = findOwnerPile(lowerCard);
		if (stackFound != null) {
			for (int i = stackFound.indexOfCard(lowerCard); i < stackFound.size(); i++) {
				cardsFound.addCard(stackFound.cardAt(i));
			}
		}
		return cardsFound;
	}

	/**
	 * Scans from the pile bottom, so the first card that starts a descending run to the top gives
	 * the longest movable run. For example, with 9, 7, 6, 5 above the slot, the 9 fails and 7, 6,
	 * 5 is returned. It returns an empty pile when no card qualifies.
	 */
	private CardPile findMovableRun(CardPile stack) {
		for (int c = 0; c < stack.size(); c++) {
			Card lowerCard = stack.cardAt(c);
			if (lowerCard == null) {
				continue;
			}

			if (!lowerCard.isFaceDown()) {
				if (!lowerCard.isEmpty()) {
					if (isMovableRun(lowerCard)) {
						return collectRunFrom(lowerCard);
					}
				}
			}
		}

		return new CardPile();
	}

	/**
	 * Each card must be exactly one rank below the one before it. An empty pile fails the test.
	 */
	private boolean isDescendingRun(CardPile cards) {
		Card prevCard = cards.cardAt(0);
		if (prevCard == null) return false;

		for (int a = 1; a < cards.size(); a++) {
			Card currCard = cards.cardAt(a);
			if (currCard != null && currCard.getRankValue() != prevCard.getRankValue()-1) {
				return false;
			}

			prevCard = currCard;
		}
		return true;
	}

	/**
	 * Moves the single card lowerCard from its own pile onto the pile holding upperCard.
	 * completeTurn runs before the piles change.
	 */
	private void moveRunOnto(Card lowerCard, Card upperCard) {
		if (lowerCard == null) return;

		if (upperCard == null) return;

		CardPile fromStack = findOwnerPile(lowerCard);
		CardPile toStack = findOwnerPile(upperCard);
		if (fromStack == null || toStack == null) return;

		completeTurn();
		fromStack.removeCard(lowerCard);
		toStack.addCard(lowerCard);

		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Moves every card of dragPile from the pile that owns its first card onto stack, then ends
	 * the selection.
	 */
	private void moveDragPileOnto(CardPile dragPile, CardPile stack) {
		CardPile fromStack = findOwnerPile(dragPile.cardAt(0));
		if (fromStack == null) return;

		completeTurn();
		fromStack.removeAll(dragPile);
		stack.addAll(dragPile);

		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/**
	 * Click-selection logic. A slot click selects only that slot's top card, replacing any earlier
	 * selection. A column click selects the column's whole movable run, unless the selection
	 * already comes from this column. In that case the selection is narrowed to start at the
	 * clicked card.
	 */
	private void handleSingleCard(Card lowerCard) {
		if (lowerCard.isEmpty()) {
			refreshView();
			return;
		}

		CardPile ownerPile = findOwnerPile(lowerCard);
		if (ownerPile == null) return;

		boolean isInStackBType1 = layout.columnList.contains(ownerPile);
		boolean isInStackBType2 = layout.rowSlots.contains(ownerPile);
		if (!isInStackBType1 && !isInStackBType2) {
			refreshView();
			return;
		}

		if (layout.rowSlots.contains(ownerPile)) {
			refreshView();
			buttonRow.addCard(ownerPile.getTop());
			buttonRow.updateAll();
		} else {
			if (buttonRow.size() == 0 ||
					!ownerPile.equals(findOwnerPile(buttonRow.getTop()))) {
				pickUpRun(lowerCard);
			} else {
				moveSelectedRunToDrag(lowerCard);
			}
		}
	}

	/**
	 * Does nothing when the clicked card is outside the column's movable run, and the earlier
	 * selection stays. Otherwise it reselects from the clicked card to the top, dimming each
	 * selected card.
	 */
	private void moveSelectedRunToDrag(Card releaseLower) {
		CardPile ownerPile = findOwnerPile(releaseLower);
		if (ownerPile == null) return;

		CardPile cardsToMove = findMovableRun(ownerPile);
		if (!cardsToMove.containsCard(releaseLower)) return;

		refreshView();

		for (int i = ownerPile.indexOfCard(releaseLower); i < ownerPile.size(); i++) {
			Card cardToMove = ownerPile.cardAt(i);
			if (cardToMove == null) continue;
			if (cardToMove.isEmpty()) continue;

			CardHelper.dimCard(cardToMove);
			buttonRow.addCard(cardToMove);
		}
	}

	/**
	 * Clears any selection and selects the owner's whole movable run. Foundations are never a
	 * source.
	 */
	private void pickUpRun(Card cardToMove) {
		refreshView();
		CardPile ownerPile = findOwnerPile(cardToMove);
		if (ownerPile == null) return;

		if (layout.rowList.contains(ownerPile)) return;

		CardPile cardsToMove = findMovableRun(ownerPile);
		cardsToMove.updateAll();
		buttonRow.addAll(cardsToMove);
	}

	/**
	 * Each call deals one card, chosen by the running count hintIndex. Calls 1–36 fill columns 0–5
	 * with six cards each, so call 20 lands in column (20 - 1) / 6 = 3. Calls 37–52 put one card
	 * into each of slots 0–15, and the 52nd call sets restored. No card is dealt during animation.
	 */
	private void dealNextCard() {
		if (isAnimating()) return;

		hintIndex++;
		int hi = hintIndex;

		if (hi == 1) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 2) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 3) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 4) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 5) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 6) {
			layout.columnList.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 7) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 8) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 9) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 10) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 11) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 12) {
			layout.columnList.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 13) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 14) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 15) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 16) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 17) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 18) {
			layout.columnList.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 19) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 20) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 21) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 22) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 23) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 24) {
			layout.columnList.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 25) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 26) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 27) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 28) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 29) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 30) {
			layout.columnList.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 31) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 32) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 33) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 34) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 35) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 36) {
			layout.columnList.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 37) {
			layout.rowSlots.get(0).addFaceUp(board2.dealNext());
		} else if (hi == 38) {
			layout.rowSlots.get(1).addFaceUp(board2.dealNext());
		} else if (hi == 39) {
			layout.rowSlots.get(2).addFaceUp(board2.dealNext());
		} else if (hi == 40) {
			layout.rowSlots.get(3).addFaceUp(board2.dealNext());
		} else if (hi == 41) {
			layout.rowSlots.get(4).addFaceUp(board2.dealNext());
		} else if (hi == 42) {
			layout.rowSlots.get(5).addFaceUp(board2.dealNext());
		} else if (hi == 43) {
			layout.rowSlots.get(6).addFaceUp(board2.dealNext());
		} else if (hi == 44) {
			layout.rowSlots.get(7).addFaceUp(board2.dealNext());
		} else if (hi == 45) {
			layout.rowSlots.get(8).addFaceUp(board2.dealNext());
		} else if (hi == 46) {
			layout.rowSlots.get(9).addFaceUp(board2.dealNext());
		} else if (hi == 47) {
			layout.rowSlots.get(10).addFaceUp(board2.dealNext());
		} else if (hi == 48) {
			layout.rowSlots.get(11).addFaceUp(board2.dealNext());
		} else if (hi == 49) {
			layout.rowSlots.get(12).addFaceUp(board2.dealNext());
		} else if (hi == 50) {
			layout.rowSlots.get(13).addFaceUp(board2.dealNext());
		} else if (hi == 51) {
			layout.rowSlots.get(14).addFaceUp(board2.dealNext());
		} else if (hi == 52) {
			layout.rowSlots.get(15).addFaceUp(board2.dealNext());
			restored = true;
		}

		playPutSound();
	}
}
