package app.solver;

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

/** Card-engine subclass for Solitaire style games. */
public abstract class SolitaireSolver extends SolitaireBase implements GameListener2 {
	/** Tracks user selected cards. */
	private final CardPile selection = new CardPile();

	public SolitaireSolver(ActionCounter activities, CardSpacing pile, GameCallback modal) {
		super(activities, pile, modal);
	}

	/** Moves a top card to a foundation when no other foundation lags behind. */
	private void autoMoveRun() {
		if (isAnimating()) return;
		if (SolitaireHelper.isAutoProcessOff()) return;

		CardPile to = null;
		CardPile from = null;
		Card theCard = null;

		for (int i = 0; i < layout.columnList.size(); i++) {
			from = layout.columnList.get(i);
			// Only columns with a real card above their slot are tried. The first column found
			// wins, and the waste is tried only when no column has a move.
			if (from.size() > 1) {
				theCard = from.getTop();
				to = findPileAccepting(theCard);
				if (hasBlockingPile(theCard, to)) to = null;
				if (to != null) break;
			}
		}

		if (to == null && layout.cellList.size() > 0) {
			from = layout.cellList;
			theCard = from.getTop();
			to = findPileAccepting(theCard);
			if (hasBlockingPile(theCard, to)) to = null;
		}

		if (to != null && theCard != null) {
			finishMove();
			// The card is added to its destination before it leaves its source.
			to.addCard(theCard);
			from.removeCard(theCard);

			refreshView();
			CardHelper.undimCard(theCard);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/** Move a card from stock to an empty waste. */
	private void dealFromStock() {
		if (isAnimating()) return;

		// Deals only when the waste is empty and the stock holds a real card.
		if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());

			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/** Checks if the card run can be moved. */
	private boolean isMovableRun(Card root) {
		if (root == null || root.isAnimating() || root.isEmpty() || root.isFaceDown()) return false;

		CardPile run = getRunFrom(root);
		// A run is movable only if no adjacent pair satisfies isValidPair and ranks fall by
		// exactly one.
		for (int i = 0; i < run.size() - 1; i++)
			if (SolitaireBase.isValidPair(run.cardAt(i), run.cardAt(i + 1))) return false;

		return isSequentialRun(run);
	}

	/** Checks if card moves onto another card. */
	private boolean canStackOn(Card c1, Card c2) {
		// Can't stack with no card.
		if (c1 == null || c2 == null) return false;
		if (c1.isEmpty()) return false;

		CardPile destPile = findOwnerPile(c2);
		CardPile sourcePile = findOwnerPile(c1);

		// No matching piles.
		if (destPile == null || sourcePile == null) return false;

		// Can't move cards from outside zones.
		if (!layout.columnList.contains(sourcePile)
				&& !layout.gridCells.equals(sourcePile)
				&& !layout.cellList.equals(sourcePile)) return false;

		// Move card to head stack.
		if (layout.columnList.contains(destPile)) {
			// An empty slot accepts only a king; otherwise the card must be one rank lower and
			// fail isValidPair with the target.
			if ((c2.isEmpty() && CardHelper.hasRank(c1, Rank.RANK_K))
					|| (!isValidPair(c1, c2)
					&& c1.getRankValue() == c2.getRankValue() - 1)) return true;
		}

		// Move card to foundation stack.
		else if (layout.rowList.contains(destPile)) {
			// An ace needs a foundation holding only its slot; other cards need the same suit and
			// one rank higher.
			if ((CardHelper.hasRank(c1, Rank.RANK_A) && destPile.size() == 1)
					|| (CardHelper.hasSameSuit(c1, c2) && c1.getRankValue() == c2.getRankValue() + 1)) return true;
		}

		return false;
	}

	/** Checks if another foundation is more than one rank behind the card. */
	private boolean hasBlockingPile(Card card, CardPile cell) {
		// Aces are never held back.
		if (CardHelper.hasRank(card, Rank.RANK_A)) return false;

		for (int i = 0; i < layout.rowList.size(); i++) {
			if (!layout.rowList.get(i).equals(cell)) {
				Card top = layout.rowList.get(i).getTop();
				// For a card of rank 5, a foundation topped by rank 3 blocks it and one topped by
				// rank 4 does not. The target pile itself is ignored.
				if (top != null && top.getRankValue() < card.getRankValue() - 1) return true;
			}
		}

		return false;
	}

	/** Returns movable card count. */
	private int countMovableCards() {
		int stops = 0;

		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile run = findMovableRun(layout.columnList.get(i));
			// Counts the cards after the first card of each column's movable run.
			if (run.size() > 0) stops += run.size() - 1;
		}

		return stops;
	}

	/** Returns a matching foundation pile if one exists. */
	private CardPile findPileAccepting(Card card) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (canStackOn(card, layout.rowList.get(i).getTop())) return layout.rowList.get(i);
		}

		return null;
	}

	/** Transfer from card to card run end. */
	private CardPile getRunFrom(Card card) {
		final CardPile run = new CardPile();
		final CardPile ref = findOwnerPile(card);

		// A card with no owner pile gives an empty run.
		if (ref != null) {
			for (int i = ref.indexOfCard(card); i < ref.size(); i++) {
				run.addCard(ref.cardAt(i));
			}
		}

		return run;
	}

	/** Returns a card pile movable run. */
	private CardPile findMovableRun(CardPile root) {
		// Index 0 is the slot and is skipped by the isEmpty test. The first card whose run
		// qualifies yields the longest movable run; no match gives an empty pile.
		for (int i = 0; i < root.size(); i++) {
			Card top = root.cardAt(i);
			if (top != null && !top.isFaceDown() && !top.isEmpty()) {
				if (isMovableRun(top)) return getRunFrom(top);
			}
		}

		return new CardPile();
	}

	/** Checks if card run has sequential values. */
	private boolean isSequentialRun(CardPile arr) {
		Card last, current = arr.cardAt(0);
		// A run whose first card is missing is not sequential.
		if (current == null) return false;

		for (int i = 1; i < arr.size(); i++) {
			last = current;
			current = arr.cardAt(i);
			if (current == null) return false;
			if (current.getRankValue() != last.getRankValue() - 1) return false;
		}

		return true;
	}

	/** Tells if a partial-stack has playable cards. */
	private boolean hasUsefulMove(CardPile keyStack, CardPile search) {
		final Card root = keyStack.cardAt(0);
		if (root == null) return false;

		// This card cannot be used at all.
		if (CardHelper.hasRank(root, Rank.RANK_K)) return false;

		// Look for stack that accepts root card.
		for (int i = 0; i < search.size() - 1; i++) {
			Card key = search.cardAt(i);
			if (key == null) return false;

			// Diff is positive here, so cut is 0 or 1. For a key rank 9 and root rank 6, diff is 3
			// and cut is 1, which requires isValidPair(key, root) to be false.
			float diff = (float) key.getRankValue() - root.getRankValue();
			if (diff > 0) {
				float cut = diff % 2;

				// Special condition, root can reach search card in future move.
				if ((cut == 0 && isValidPair(key, root))
						|| (cut == 1 && !isValidPair(key, root))) {
					// Look for a root card entry point in other stack.
					for (int j = i + 1; j < search.size(); j++) {
						Card end = search.cardAt(j);
						if (CardHelper.hasSameRank(key, end) && isValidPair(key, end)) return true;
					}
				}
			}
		}

		return false;
	}

	/** Deals the next stock card, or returns the waste to the stock. */
	private void recycleWaste() {
		completeTurn();
		refreshView();

		// Stock holds only its empty slot.
		if (layout.gridCells.size() == 1) {
			// Play only if there are waste cards.
			if (layout.cellList.size() > 0) GameHub.playSlideSound();

			// Moving from the top of the waste down puts the bottom waste card on top of the
			// stock. Each card is added before it is removed.
			for (int i = layout.cellList.size() - 1; i > -1; i--) {
				// Restore order by replacing backwards.
				layout.gridCells.addCard(layout.cellList.cardAt(i));
				layout.cellList.removeCard(layout.cellList.cardAt(i));
			}

			layout.gridCells.turnDownAll();
			layout.gridCells.refreshAll();
		}

		// Attempt to deal a card from slot.
		else {
			CardPile from = layout.gridCells;
			Card theCard = from.cardAt(from.size() - 1);

			// Check card existence.
			if (theCard != null && !theCard.isEmpty()) {
				layout.cellList.addCard(theCard);
				layout.gridCells.removeCard(theCard);

				GameHub.playSlideSound();
			}

			layout.cellList.turnUpAll();
		}

		updateSideBar();
		playMoveSound();
	}

	/** Transfer cards to target pile. */
	private void moveRunTo(CardPile from, CardPile to) {
		if (from == null || to == null) return;
		CardPile owner = findOwnerPile(from.cardAt(0));
		if (owner == null) return;

		completeTurn();
		owner.removeAll(from);
		to.addAll(from);

		refreshView();
		GameHub.playSlideSound();
		playMoveSound();
	}

	/** Flips the selected head stack card. */
	private void revealHiddenCard() {
		if (isAnimating()) return;

		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile pile = layout.columnList.get(i);
			Card top = pile.getTop();

			if (top != null && top.isFaceDown()) {
				CardHelper.flipCard(top);
				break;
			}
		}
	}

	/** Puts card run in selection pile. */
	private void pickUpRun(Card card) {
		final CardPile from = findOwnerPile(card);
		if (from == null) return;

		// Card must be part of the pile's movable run.
		if (!findMovableRun(from).containsCard(card)) return;

		refreshView();
		// Empty slot cards are never selected.
		for (int i = from.indexOfCard(card); i < from.size(); i++) {
			Card c = from.cardAt(i);
			if (c != null && !c.isEmpty()) {
				CardHelper.dimCard(c);
				selection.addCard(c);
			}
		}
	}

	/** Selects the movable run of the card's pile. */
	private void selectSingleCard(Card card) {
		refreshView();
		final CardPile owner = findOwnerPile(card);
		if (owner == null) return;
		if (layout.rowList.contains(owner)) return;

		final CardPile run = findMovableRun(owner);
		run.updateAll();
		selection.addAll(run);
	}

	/** Handler for intro dealing animation. */
	private void runDealStep() {
		if (isAnimating()) return;

		// hintIndex serves as the deal step counter. Step 1 fills the stock with 24 cards, and
		// column k then gets k face-down cards and one face-up card, so 24 + 28 = 52 cards are
		// dealt by step 29.
		int step = ++hintIndex;

		if (step == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(24));

		else if (step == 2) layout.columnList.get(0).addAll(board2.takeCard());

		else if (step == 3) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
		else if (step == 4) layout.columnList.get(1).addAll(board2.takeCard());

		else if (step == 5) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		else if (step == 6) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
		else if (step == 7) layout.columnList.get(2).addAll(board2.takeCard());

		else if (step == 8) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (step == 9) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (step == 10) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
		else if (step == 11) layout.columnList.get(3).addAll(board2.takeCard());

		else if (step == 12) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (step == 13) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (step == 14) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (step == 15) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
		else if (step == 16) layout.columnList.get(4).addAll(board2.takeCard());

		else if (step == 17) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (step == 18) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (step == 19) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (step == 20) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (step == 21) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
		else if (step == 22) layout.columnList.get(5).addAll(board2.takeCard());

		else if (step == 23) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 24) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 25) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 26) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 27) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 28) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
		else if (step == 29) layout.columnList.get(6).addAll(board2.takeCard());

		if (step == 29) {
			restored = true;
		}

		playPutSound();
	}

	/** Engine specific game start deal actions. */
	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	/** Iteration count for available card moves. */
	@Override
	public int getPassCountFor(int movable) {
		// Passes 0 to 65 are fixed: 0 waste to foundation, 1 to 7 columns to foundation, 8 waste
		// to column, 9 to 57 every column pair, 58 king to empty column, 59 to 65 partial stacks;
		// each movable card then adds one pass per column. With movable = 3 this gives 66 + 21 =
		// 87.
		return movable * 7 + 66;
	}

	/** Engine specific level-lost tests. */
	@Override
	public boolean isLost() {
		for (int i = 0; i < layout.cellList.size(); i++) {
			Card card = layout.cellList.cardAt(i);

			// A waste card can move.
			if (findPileAccepting(card) != null) return false;

			// A waste card can be placed.
			for (int k = 0; k < layout.columnList.size(); k++)
				if (canStackOn(card, layout.columnList.get(k).getTop())) return false;
		}

		for (int i = 0; i < layout.gridCells.size(); i++) {
			Card card = layout.gridCells.cardAt(i);

			// A stock card can move.
			if (findPileAccepting(card) != null) return false;

			// A stock card can be placed.
			for (int k = 0; k < layout.columnList.size(); k++)
				if (canStackOn(card, layout.columnList.get(k).getTop())) return false;
		}

		for (int i = 0; i < layout.columnList.size(); i++) {
			// A head stack can move any card.
			Card card = layout.columnList.get(i).getTop();
			// A null top reaches findPileAccepting, where canStackOn returns false for it.
			if (card == null || !card.isEmpty()) {
				if (findPileAccepting(card) != null) return false;
			}
		}

		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile pile = layout.columnList.get(i);

			for (int j = 0; j < pile.size(); j++) {
				Card card = pile.cardAt(j);
				if (isMovableRun(card)) {
					for (int k = 0; k < layout.columnList.size(); k++) {
						// Don't check the same stack
						if (k == i) continue;

						Card c2 = layout.columnList.get(k).getTop();
						if (c2 != null) {
							// An empty stack only counts if the run does not start at the bottom.
							if (!c2.isEmpty() || j != 1) {
								// Some card can be moved
								if (canStackOn(card, c2)) return false;
							}
						}
					}
				}
			}
		}

		return true;
	}

	/** Engine specific restart counter. */
	@Override
	public boolean canRestart() {
		return SolitaireHelper.countCards(layout.rowList) > 30;
	}

	/** Engine specific level-won tests. */
	@Override
	public boolean isWon() {
		// 56 is the 52 dealt cards plus the empty slot each of the four foundations holds.
		return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56);
	}

	/** Runs the intro deal, then the regular update steps. */
	@Override
	public void layoutTable() {
		// The deal advances one step per update until step 29 sets dealFinished.
		if (!restored) {
			runDealStep();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			revealHiddenCard();
			dealFromStock();
			autoMoveRun();
			checkGameEnd();
		}
	}

	/** Play automated moves after game move. */
	@Override
	public void onMoveMade() {
		if (isAnimating()) return;

		int stops = countMovableCards();
		initPassesWith(stops);
		int pass = passIndex;

		// Each pass tries one kind of move, and the loop stops after the first move found.
		while (++pass < passLimit) {
			passIndex = pass;

			// Waste card to foundation.
			if (pass > -1 && pass < 1) {
				if (layout.cellList.size() > 0) {
					CardPile to = findPileAccepting(layout.cellList.getTop());
					if (to != null) {
						alignCardTo(layout.cellList.getTop(), to.getTop());
						passEnded = true;
						break;
					}
				}
			}

			// Head stack to foundation.
			if (pass > 0 && pass < 8) {
				Card card = layout.columnList.get(pass - 1).getTop();

				CardPile pile = findPileAccepting(card);
				if (pile != null) {
					alignCardTo(card, pile.getTop());
					passEnded = true;
					break;
				}
			}

			// Waste card to non-foundation.
			if (pass > 7 && pass < 9) {
				if (layout.cellList.size() > 0) {
					Card dest = null;

					for (int i = 0; i < layout.columnList.size(); i++) {
						Card top = layout.columnList.get(i).getTop();
						if (top != null && !top.isEmpty()) {
							if (canStackOn(layout.cellList.getTop(), top)) {
								dest = top;
								break;
							}
						}
					}

					if (dest != null) {
						placeBelow(layout.cellList.getTop(), dest);
						passEnded = true;
						break;
					}
				}
			}

			// Card run to other card run.
			if (pass > 8 && pass < 58) {
				// The 49 passes cover every source and destination column pair. Pass 18 gives i =
				// 9, source 1, dest 2; pairs with source equal to dest are skipped.
				int i = pass - 9;
				int source = i / 7;
				int dest = i % 7;

				// Ignore duplicate stacks
				if (source != dest) {
					// Find first movable.
					CardPile run = findMovableRun(layout.columnList.get(source));
					if (run.size() > 0) {
						// Destination must hold a card.
						if (layout.columnList.get(dest).size() > 1) {
							Card key = run.cardAt(0);
							Card open = layout.columnList.get(dest).getTop();

							if (canStackOn(key, open)) {
								stackOnPile(run, open);
								passEnded = true;
								break;
							}
						}
					}
				}
			}

			// King card to empty stack.
			if (pass > 57 && pass < 59) {
				if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
					Card dest = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (dest != null) {
						alignCardTo(layout.cellList.getTop(), dest);
						passEnded = true;
						break;
					}
				}
			}

			// Partial-stack to empty stack.
			if (pass > 58 && pass < 66) {
				CardPile stack = layout.columnList.get(pass - 59);

				int index = -1;
				// Starting at 2 skips a king already at the bottom of its column, where moving it
				// gains nothing.
				for (int i = 2; i < stack.size(); i++) {
					// Look for a King card top.
					Card top = stack.cardAt(i);
					if (top == null) continue;

					// Select cards from the King on.
					if (!top.isFaceDown() && CardHelper.hasRank(top, Rank.RANK_K)) {
						index = i;
						break;
					}
				}

				// Attempt move.
				if (index != -1) {
					Card dest = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (dest != null) {
						CardPile copy = new CardPile(stack.copyFrom(index));
						fanOnPile(copy, dest);

						passEnded = true;
						break;
					}
				}
			}

			// Card run to card run + another empty stack.
			if (pass > 65 && pass < (66 + stops * 7)) {
				// Each movable card is tried against all seven columns. With stops = 3, pass 70
				// gives i = 4, index 1, dest 1. When stops is 0 this range is empty, so the modulo
				// never divides by zero.
				int i = pass - 66;
				int index = i % stops;
				int dest = i / stops;

				if (layout.columnList.get(dest).size() > 1) {
					CardPile[] selects = { null };
					int count = 0;

					for (int k = 0; k < layout.columnList.size(); k++) {
						CardPile run = findMovableRun(layout.columnList.get(k));

						// Count matching runs.
						for (int j = 1; j < run.size(); j++) {
							if (count == index) {
								selects[0] = new CardPile();
								selects[0].addAll(run.copyFrom(j));
								break;
							}

							count++;
						}

						if (selects[0] != null) {
							break;
						}
					}

					// Answer present
					CardPile select = selects[0];
					if (select != null && select.size() > 0) {
						Card top = layout.columnList.get(dest).getTop();

						// Card stack has same value.
						if (canStackOn(select.cardAt(0), top)) {
							stackOnPile(select, top);
							passEnded = true;
							break;
						}
					}
				}
			}

			pass = adjustPassIndex(pass);
		}

		// Manual movement still available.
		if (!passEnded) {
			// The stock is pulsed only when no pass made a move and the stock or waste still has
			// cards.
			if (layout.gridCells.size() > 1 || layout.cellList.size() > 0) {
				CardHelper.pulseCard(layout.gridCells.getTop());
			}
		}
	}

	/** Engine specific dealt cards check. */
	@Override
	public boolean isDealComplete(CardPile cards) {
		// Each call pairs one card with the cards just before it in the deal. The deal is accepted
		// only when none of the five pairs has a useful move; otherwise it is logged and rejected.
		if (!hasUsefulMove(cards.subPile(29, 1), cards.subPile(27, 2))
				&& !hasUsefulMove(cards.subPile(33, 1), cards.subPile(30, 3))
				&& !hasUsefulMove(cards.subPile(38, 1), cards.subPile(34, 4))
				&& !hasUsefulMove(cards.subPile(44, 1), cards.subPile(39, 5))
				&& !hasUsefulMove(cards.subPile(51, 1), cards.subPile(45, 6))) return true;

		DebugFlags.logRestart("Case 1: restart + " + new Date());
		return false;
	}

	/** Double click move for first foundation option. */
	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) return;

		// Double-tap moves can be switched off.
		if (SolitaireHelper.isDoubleClickOff()) return;

		// Look for card in all the piles.
		final CardPile owner = findOwnerPile(card);
		if (owner == null) return;

		// Foundation and stock cards are not moved.
		if (layout.rowList.contains(owner) || layout.gridCells.equals(owner)) return;

		// Head or waste (only top card).
		if (layout.columnList.contains(owner)) {
			if (!card.equals(owner.getTop())) return;
		} else if (layout.cellList.equals(owner)) {
			if (!card.equals(layout.cellList.getTop())) return;
		}

		// Scan foundation for matching pile.
		CardPile to = findPileAccepting(card);
		if (to != null) moveRunTo(new CardPile(card), to);

		// This sound plays even when no foundation accepts the card.
		playMoveSound();
	}

	/** Selects, moves or deals cards on a tap. */
	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) return;

		final CardPile pile = findOwnerPile(card);
		// Origin card area is invalid.
		if (pile == null) return;

		// Check for rebuild stack.
		if (layout.gridCells.equals(pile)) {
			recycleWaste();
		}

		// Waste pile card.
		else if (layout.cellList.equals(pile)) {
			refreshView();
			this.selection.addCard(layout.cellList.getTop());
			CardHelper.dimCard(layout.cellList.getTop());
		}

		// Select run to move.
		else if (selection.size() == 0) {
			selectSingleCard(card);
		}

		// Return run to same stack.
		else if (pile.equals(findOwnerPile(selection.cardAt(0)))) {
			pickUpRun(card);
		}

		// Complete selected moved.
		else {
			// Check partial movement.
			if (layout.rowList.contains(pile)) {
				if (canStackOn(selection.getTop(), pile.getTop())) {
					// Only the last selected card goes to a foundation.
					moveRunTo(selection.copyFrom(selection.size() - 1), pile);
				} else {
					selectSingleCard(card);
				}
			}

			// Check entire run movement.
			else {
				if (canStackOn(selection.cardAt(0), pile.getTop())) {
					moveRunTo(selection, pile);
				} else {
					selectSingleCard(card);
				}
			}
		}
	}

	/** Clears the selection and redraws its cards. */
	@Override
	public void refreshView() {
		// Handlers call this first, so any earlier selection is dropped before a new one is made.
		if (selection.size() > 0) {
			selection.refreshAll();
			selection.clear();
		}
	}

	/** Prepares engine for level setup. */
	@Override
	protected void createPiles() {
		layout = new LevelData();

		// Create head card stacks.
		for (int i = 0; i < 7; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}

		// Foundation card stacks.
		for (int i = 0; i < 4; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}

		// Stock slot.
		addEmptySlot(layout.gridCells);
	}
}
