/*
 * Runs the rules of a patience game played on twelve tableau columns laid out as a grid, one
 * foundation, a stock and a waste pile, all held in `layout`. Before play, `layoutTable` deals the
 * two decks in thirteen steps. After that, presses and releases on cards drive moves:
 * `onCardPressed` and `onCardReleased` pick a card into `heldCard` or move it, always going
 * through `isLegalMove` and then `transferCard`. `onMoveMade` reuses the same legality test to
 * search, one numbered pass at a time, for a move to show as a hint, and `isLost` uses it to
 * decide that no move is left.
 */
package game.spider4;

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

public abstract class SolitaireLogic extends SolitaireBase implements GameListener2 {
	/**
	 * Card picked by the last press or release, shown dimmed. The next released top card is tested
	 * as its destination, and `refreshView` clears it after each move.
	 */
	private  Card heldCard = null;

	public SolitaireLogic(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
		super(counter, spacing, callback);
	}

	/**
	 * Keeps the waste from sitting empty while the stock still has cards, moving one stock card
	 * face up onto it. It does nothing while an animation runs.
	 */
	private void refillEmptyWaste() {
		if (this.isAnimating()) {
			return;
		}

		// The stock counts as non-empty only above size 1, because `createPiles` gives it an empty
		// slot first; the waste has no such slot, so 0 means empty.
		if (this.layout.gridCells.size() > 1 && this.layout.cellList.size() == 0) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			this.playMoveSound();
		}
	}

	/**
	 * Checks where the card may go, then whether the ranks fit. Any null card, or a placeholder
	 * card being moved, is refused. Destinations other than a tableau column or the foundation are
	 * refused as well.
	 */
	private boolean isLegalMove(Card card, Card target) {
		if (card == null || target == null || card.isEmpty()) {
			return false;
		}

		CardPile targetPile = this.findOwnerPile(target);
		CardPile sourcePile = this.findOwnerPile(card);

		// Columns may only trade with their neighbours in the grid drawn by SpiderScreen: 0 on the
		// top row, 1–3, 4–7, 8–10, and 11 on the bottom row.
		if (!this.layout.columnList.contains(targetPile) && !this.layout.tileList.equals(targetPile)) {
			return false;
		} else if (this.layout.columnList.contains(sourcePile)) {
			int sourceIndex = this.layout.columnList.indexOf(sourcePile);

			if (this.layout.tileList.equals(targetPile)) {
				// The foundation sits in the centre of the grid, so only the eight columns around
				// it (1, 2, 3, 5, 6, 8, 9, 10) can feed it; columns 0, 4, 7 and 11 cannot.
				if (!(sourceIndex == 1 || sourceIndex == 2 || sourceIndex == 3 || sourceIndex == 5 || sourceIndex == 6 || sourceIndex == 8 || sourceIndex == 9 || sourceIndex == 10)) {
					return false;
				}
			} else {
				// `targetIndex` here is always a column index, because the foundation case was
				// handled in the branch above.
				int targetIndex = this.layout.columnList.indexOf(targetPile);

				// a column only accepts cards from its neighbours in the grid
				if (sourceIndex == 0) {
					if (targetIndex != 1 && targetIndex != 2 && targetIndex != 3) {
						return false;
					}
				} else if (sourceIndex == 1) {
					if (targetIndex != 0 && targetIndex != 2 && targetIndex != 5 && targetIndex != 4) {
						return false;
					}
				} else if (sourceIndex == 2) {
					if (targetIndex != 0 && targetIndex != 1 && targetIndex != 5 && targetIndex != 3 && targetIndex != 6) {
						return false;
					}
				} else if (sourceIndex == 3) {
					if (targetIndex != 0 && targetIndex != 2 && targetIndex != 6 && targetIndex != 7) {
						return false;
					}
				} else if (sourceIndex == 4) {
					if (targetIndex != 1 && targetIndex != 5 && targetIndex != 8) {
						return false;
					}
				} else if (sourceIndex == 5) {
					if (targetIndex != 1 && targetIndex != 2 && targetIndex != 4 && targetIndex != 8 && targetIndex != 9) {
						return false;
					}
				} else if (sourceIndex == 6) {
					if (targetIndex != 2 && targetIndex != 3 && targetIndex != 7 && targetIndex != 9 && targetIndex != 10) {
						return false;
					}
				} else if (sourceIndex == 7) {
					if (targetIndex != 3 && targetIndex != 6 && targetIndex != 10) {
						return false;
					}
				} else if (sourceIndex == 8) {
					if (targetIndex != 4 && targetIndex != 5 && targetIndex != 9 && targetIndex != 11) {
						return false;
					}
				} else if (sourceIndex == 9) {
					if (targetIndex != 5 && targetIndex != 8 && targetIndex != 6 && targetIndex != 10 && targetIndex != 11) {
						return false;
					}
				} else if (sourceIndex == 10) {
					if (targetIndex != 6 && targetIndex != 7 && targetIndex != 9 && targetIndex != 11) {
						return false;
					}
				} else if (sourceIndex == 11) {
					if (targetIndex != 8 && targetIndex != 9 && targetIndex != 10) {
						return false;
					}
				}
			}
		} else if (this.layout.tileList.equals(sourcePile)) {
			// A foundation card may go back only to one of the eight columns around it. A waste
			// card falls through every branch here, so it may go to any column, and to the
			// foundation from any position.
			int targetIndex = this.layout.columnList.indexOf(targetPile);

			if (!(targetIndex == 1 || targetIndex == 2 || targetIndex == 3 || targetIndex == 5 || targetIndex == 6 || targetIndex == 8 || targetIndex == 9 || targetIndex == 10)) {
				return false;
			}
		}

		// On a column, ranks must differ by exactly one in either direction, with King and Ace
		// also counting as neighbours. For example, a 7 goes on a 6 or an 8, and an Ace goes on a
		// King. A placeholder target in an empty column accepts any rank.
		if (this.layout.columnList.contains(targetPile)) {
			if (!(target.isEmpty()) && card.getRankValue() != target.getRankValue() - 1 && card.getRankValue() != target.getRankValue() + 1) {

				if (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_K)) {
					return true;
				} else {
					return CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(target, Rank.RANK_A);
				}
			} else {
				return true;
			}
		} else if (this.layout.tileList.equals(targetPile)) {
			// The foundation only builds upward by one, for example a 5 on a 4, and it wraps from
			// King to Ace. An empty foundation accepts any rank.
			if (!target.isEmpty() && card.getRankValue() != target.getRankValue() + 1) {
				return (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_K));
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * The card is added to the destination before it is removed from its source. `refreshView`
	 * then undims and drops the held card. If either owner pile cannot be found, nothing happens
	 * and no sound plays.
	 */
	private void transferCard(Card card, Card target) {
		if (card != null && target != null) {
			CardPile sourcePile = this.findOwnerPile(card);
			CardPile targetPile = this.findOwnerPile(target);

			if (sourcePile != null && targetPile != null) {
				this.completeTurn();
				targetPile.addCard(card);
				sourcePile.removeCard(card);
				this.refreshView();

				GameHub.playSlideSound();
				this.playMoveSound();
			}
		}
	}

	/**
	 * Deals one stock card face up to the waste. Once the stock is down to its slot, it instead
	 * turns the whole waste back into the stock, which uses up one recycle.
	 */
	private void redealStock() {
		this.completeTurn();
		this.refreshView();

		if (this.layout.gridCells.size() > 1) {
			Card top = this.layout.gridCells.getTop();
			if (top != null) {
				this.layout.cellList.addFaceUp(top);
				top.turnFaceUp();
				this.layout.gridCells.removeCard(top);
				GameHub.playSlideSound();
			}
		} else {
			// With no recycles left, the only effect is the `completeTurn`/`refreshView` call
			// above; no card moves and the side bar is not updated.
			if (recycleCount == 0) return;

			// Walks the waste from its last index down to 0, then clears it and turns every stock
			// card face down.
			for (int i = this.layout.cellList.size() - 1; i > -1; --i) {
				this.layout.gridCells.addCard(this.layout.cellList.cardAt(i));
			}

			this.layout.cellList.clear();
			this.layout.gridCells.turnDownAll();
			GameHub.playSlideSound();
			--recycleCount;
		}

		this.updateSideBar();
		this.playMoveSound();
	}

	/**
	 * Undims the old selection first. A null or placeholder card leaves the field as it was.
	 */
	private void setHeldCard(Card card) {
		Card previous = this.heldCard;

		if (previous != null) {
			CardHelper.undimCard(previous);
		}

		if (card != null && !card.isEmpty()) {
			this.heldCard = card;
			CardHelper.dimCard(card);
		}
	}

	/**
	 * Each call deals one step of the opening layout, and `layoutTable` keeps calling it until
	 * `restored` becomes true. Steps 1–12 put 7 cards into columns 0–11, and step 13 puts the last
	 * 20 face down into the stock. 12 × 7 + 20 = 104, which matches the two 52-card decks dealt in
	 * `setupPiles`.
	 */
	private void dealStockStep() {
		if (this.isAnimating()) return;

		hintIndex++;

		if (hintIndex == 1) {
			layout.columnList.get(0).addAll(board2.takeCards(7));
		} else if (hintIndex == 2) {
			layout.columnList.get(1).addAll(board2.takeCards(7));
		} else if (hintIndex == 3) {
			layout.columnList.get(2).addAll(board2.takeCards(7));
		} else if (hintIndex == 4) {
			layout.columnList.get(3).addAll(board2.takeCards(7));
		} else if (hintIndex == 5) {
			layout.columnList.get(4).addAll(board2.takeCards(7));
		} else if (hintIndex == 6) {
			layout.columnList.get(5).addAll(board2.takeCards(7));
		} else if (hintIndex == 7) {
			layout.columnList.get(6).addAll(board2.takeCards(7));
		} else if (hintIndex == 8) {
			layout.columnList.get(7).addAll(board2.takeCards(7));
		} else if (hintIndex == 9) {
			layout.columnList.get(8).addAll(board2.takeCards(7));
		} else if (hintIndex == 10) {
			layout.columnList.get(9).addAll(board2.takeCards(7));
		} else if (hintIndex == 11) {
			layout.columnList.get(10).addAll(board2.takeCards(7));
		} else if (hintIndex == 12) {
			layout.columnList.get(11).addAll(board2.takeCards(7));
		} else if (hintIndex == 13) {
			layout.gridCells.appendAllTurnedDown(board2.takeCards(20));
			restored = true;
		}
		playPutSound();
	}

	/**
	 * Searches for one legal move to show as a hint. Each pass index maps to one pile pair, and
	 * `passIndex` stores where the next call resumes. If nothing is found, it pulses the stock
	 * instead when drawing or recycling is still possible.
	 */
	@Override
	public void onMoveMade() {
		if (!this.isAnimating()) {
			this.initPasses();
			Card card = null;
			Card target = null;

			// each pass index stands for one candidate move between two piles
			for (int pass = this.passIndex; pass + 1 < this.passLimit; pass = this.adjustPassIndex(pass)) {
				// The index is advanced before it is tested, so a call first looks at the pass
				// after the stored one. When it breaks on a match, the stored index is the move
				// just shown.
				this.passIndex = pass + 1;
				pass = this.passIndex;

				int offset;
				int toColumn;
				if (pass > -1 && pass < 12) {
					card = this.layout.columnList.get(pass).getTop();
					if (card != null && !card.isEmpty()) {
						Card destination = this.layout.tileList.getTop();
						if (this.isLegalMove(card, destination)) {
							this.alignCardTo(card, destination);
							this.passEnded = true;
							break;
						}
					}
				}

				// Passes 12–155 cover 12 × 12 column pairs to non-empty columns. For example, pass
				// 40 gives offset 28, which is from column 2 to column 4. Pairs where from equals
				// to are skipped.
				if (pass > 11 && pass < 156) {
					offset = pass - 12;
					int fromColumn = offset / 12;
					toColumn = offset % 12;
					if (fromColumn != toColumn && this.layout.columnList.get(toColumn).size() > 1) {
						card = this.layout.columnList.get(fromColumn).getTop();
						Card destination = this.layout.columnList.get(toColumn).getTop();
						if (card != null && destination != null && !card.isEmpty() && !destination.isEmpty()) {
							if (this.isLegalMove(card, destination)) {
								this.alignCardTo(card, destination);
								this.passEnded = true;
								break;
							}
						}
					}
				}

				if (pass == 156 && this.layout.cellList.size() > 0) {
					card = this.layout.cellList.getTop();
					Card destination = this.layout.tileList.getTop();
					if (this.isLegalMove(card, destination)) {
						this.alignCardTo(card, destination);
						this.passEnded = true;
						break;
					}
				}

				if (pass > 156 && pass < 169 && this.layout.cellList.size() > 0 && this.layout.columnList.get(pass - 157).size() > 1) {
					card = this.layout.cellList.getTop();
					Card destination = this.layout.columnList.get(pass - 157).getTop();
					if (this.isLegalMove(card, destination)) {
						this.alignCardTo(card, destination);
						this.passEnded = true;
						break;
					}
				}

				// Moving the waste card to an empty column (size 1, only its slot) is shown
				// without calling `isLegalMove`, because a placeholder target accepts any rank
				// there.
				if (pass > 168 && pass < 181 && this.layout.cellList.size() > 0 && this.layout.columnList.get(pass - 169).size() == 1) {
					this.alignCardTo(this.layout.cellList.getTop(), this.layout.columnList.get(pass - 169).getTop());
					this.passEnded = true;
					break;
				}

				// Passes 181–324 use the same from/to split as 12–155, but only toward empty
				// columns, where the grid-neighbour rule still applies.
				if (pass > 180 && pass < 325) {
					offset = pass - 181;
					int fromColumn = offset / 12;
					toColumn = offset % 12;
					if (fromColumn != toColumn && this.layout.columnList.get(toColumn).size() == 1) {
						card = this.layout.columnList.get(fromColumn).getTop();
						Card destination = this.layout.columnList.get(toColumn).getTop();
						if (this.isLegalMove(card, destination)) {
							this.alignCardTo(card, destination);
							this.passEnded = true;
							break;
						}
					}
				}

				// The last 12 passes, 325–336, try the foundation's top card back onto each
				// non-empty column.
				if (pass > 324 && pass < 337 && this.layout.tileList.size() > 1) {
					card = this.layout.tileList.getTop();
					target = this.layout.columnList.get(pass - 325).getTop();
					if (target != null && !target.isEmpty() && this.isLegalMove(card, target)) {
						this.alignCardTo(card, target);
						this.passEnded = true;
						break;
					}
				}
			}

			if (!this.passEnded && (this.layout.gridCells.size() > 1 || this.layout.cellList.size() > 0 && recycleCount > 0)) {
				CardHelper.pulseCard(this.layout.gridCells.getTop());
			}
		}
	}

	@Override
	protected void createPiles() {
		// Builds 12 columns, then the foundation and the stock, each starting with an empty slot.
		// The waste gets no slot, which is why its emptiness test is size 0 while the others use
		// size 1.
		this.layout = new LevelData();

		for (int x = 0; x < 12; ++x) {
			this.layout.columnList.add(new CardPile());
			this.addEmptySlot(this.layout.columnList.get(x));
		}

		this.addEmptySlot(this.layout.tileList);
		this.addEmptySlot(this.layout.gridCells);
	}

	@Override
	protected void setupPiles() {
		// The two decks are handed out later by `dealStockStep`. `recycleCount` = 1 allows one
		// pass of the waste back into the stock.
		this.dealCards(52);
		this.dealCards(52);
		recycleCount = 1;
	}

	@Override
	public int getPassCount() {
		// 337 is the last hint range's upper bound: 325 + 12.
		return 337;
	}

	@Override
	public boolean isLost() {
		if (this.layout.gridCells.size() > 1) return false;
		if (this.layout.cellList.size() > 0 && recycleCount > 0) {
			return false;
		}
		else if (this.layout.cellList.size() > 0) {
			// can place waste card
			Card card = this.layout.cellList.getTop();
			if (isLegalMove(card, layout.tileList.getTop())) return false;
			for (int b = 0; b < this.layout.columnList.size(); b++) {
				if (isLegalMove(card, layout.columnList.get(b).getTop())) return false;
			}
		}
		for (int a = 0; a < this.layout.columnList.size(); a++) {
			Card card = this.layout.columnList.get(a).getTop();
			// Empty columns are skipped as sources; their placeholder top would be refused by
			// `isLegalMove` anyway.
			if (card != null && card.isEmpty()) continue;
			// can place to foundation
			if (isLegalMove(card, layout.tileList.getTop())) return false;
			// can place to any column
			for (int b = 0; b < this.layout.columnList.size(); b++) {
				if (a == b) continue;
				if (isLegalMove(card, layout.columnList.get(b).getTop())) return false;
			}
		}
		if (this.layout.tileList.size() > 1) {
			// can place to column
			Card card = this.layout.tileList.getTop();
			for (int b = 0; b < this.layout.columnList.size(); b++) {
				if (isLegalMove(card, layout.columnList.get(b).getTop())) return false;
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() {
		// The foundation holds 104 cards plus its slot when complete, so restarting is offered
		// once more than 100 entries are on it.
		return layout.tileList.size() > 100;
	}

	@Override
	public boolean isWon() {
		// 105 is all 104 cards plus the foundation's empty slot, and no animation may be running.
		return !isAnimating() && this.layout.tileList.size() == 105;
	}

	@Override
	public void layoutTable() {
		// Until the deal finishes, each layout pass only deals the next step. After that, every
		// pass refreshes the side bar, refills the waste and checks for a restart or the end of
		// the game.
		if (!restored) {
			dealStockStep();
		}
		else
		{
			this.updateSideBar();
		this.pauseAudio();
		
		this.checkAutoRestart();
		this.refillEmptyWaste();
		
		this.checkGameEnd();
		}
	}

	@Override
	public void onCardPressed(Card card) {
		// With double-click enabled, pressing a waste or column top card sends it straight to the
		// foundation when legal, and otherwise only selects it.
		if (!this.isAnimating() && !SolitaireHelper.isDoubleClickOff()) {
			CardPile pile = findOwnerPile(card);
			if (pile != null && card.equals(pile.getTop())) {

				if (this.layout.cellList.equals(pile) || this.layout.columnList.contains(pile)) {
					if (isLegalMove(card, this.layout.tileList.getTop())) {
						this.transferCard(card, this.layout.tileList.getTop());
					} else {
						this.setHeldCard(card);
					}
				}
			}
		}
	}

	@Override
	public void onCardReleased(Card card) {
		if (this.isAnimating()) return;
		CardPile pile = findOwnerPile(card);
		if (pile == null) return;

		// A release on any stock card deals or recycles. On another pile's top card, the held card
		// moves there if legal; otherwise the released card becomes the new selection. With
		// nothing held, `isLegalMove` gets null and returns false.
		if (this.layout.gridCells.equals(pile)) {
			this.redealStock();
		} else if (card.equals(pile.getTop()) && isLegalMove(heldCard, card)) {
			this.transferCard(heldCard, card);
		} else if (card.equals(pile.getTop())) {
			this.setHeldCard(card);
		}
	}

	@Override
	public void refreshView() {
		// Also runs after every transfer and redeal, so a selection never outlives a move.
		if (this.heldCard != null) {
			CardHelper.undimCard(heldCard);
			this.heldCard = null;
		}
	}
}
