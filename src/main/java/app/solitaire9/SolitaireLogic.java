/*
 * Runs the rules of a solitaire game with four foundations, seven tableau columns, seven reserve
 * slots and a stock. The opening deal plays one card per layoutTable call until restored is set.
 * After that, each call flips exposed cards, makes at most one automatic foundation move and
 * checks for the game's end. Player clicks arrive through onCardReleased and onCardPressed, which
 * build a selection in heldCards and move it with moveRun. canStackOn is the legality test behind
 * moves, hints (onMoveMade) and the loss test (isLost). Foundations and columns get an
 * addEmptySlot entry when created, so the code treats index 1 as their first real card and size()
 * > 1 as non-empty.
 */
package app.solitaire9;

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
	 * The player's current selection. pickUpCard and pickUpRun call refreshView first, which
	 * empties it, so only one selection exists at a time.
	 */
	private final CardPile heldCards = new CardPile();

	public SolitaireLogic(ActionCounter pile, CardSpacing view, GameCallback bridge) {
		super(pile, view, bridge);
	}

	/**
	 * Moves at most one card per call onto a foundation. Column tops are tried before reserve-slot
	 * tops, and the first legal target wins. Columns need size() > 1 because index 0 is their
	 * empty-slot entry. A move is held back when wouldStrandCards reports it would run ahead of
	 * the other foundations.
	 */
	private void applyBestMove() {
		if (isAnimating()) return;
		if (SolitaireHelper.isAutoProcessOff()) return;
		CardPile from = null;
		CardPile to = null;
		Card card = null;
		for (int i = 0; i < layout.columnList.size(); i++) {
			from = layout.columnList.get(i);
			if (from.size() > 1) {
				card = from.getTop();
				to = findTargetPile(card);
				if (wouldStrandCards(card, to)) to = null;
				if (to != null) break;
			}
		}
		if (to == null) {
			for (int i = 0; i < layout.rowSlots.size(); i++) {
				if (layout.rowSlots.get(i).size() > 0) {
					from = layout.rowSlots.get(i);
					card = from.getTop();
					to = findTargetPile(card);
					if (wouldStrandCards(card, to)) to = null;
					if (to != null) break;
				}
			}
		}
		if (to != null && card != null) {
			finishMove();
			to.addCard(card);
			from.removeCard(card);
			refreshView();
			CardHelper.undimCard(card);
			GameHub.playSlideSound();
			playMoveSound();
		}
	}

	/**
	 * Decides whether card may go on target, the top of another pile. Column and reserve cards may
	 * go to columns or foundations, and foundation cards only back to columns. Foundations build
	 * up by suit from the base rank, with A allowed on K. Columns build down through isValidPair,
	 * with K allowed on A. For example, with a 7 as the base card, an empty foundation takes any 7
	 * and an empty column takes a 6.
	 */
	private boolean canStackOn(Card card, Card target) {
		boolean result = false;
		if (card != null) {
			if (target != null) {
				if (!card.isEmpty()) {
					CardPile dst = findOwnerPile(target);
					CardPile src = findOwnerPile(card);
					if (src == dst) return false;
					if (layout.columnList.contains(src)) {
						if (layout.columnList.contains(dst) || layout.rowList.contains(dst)) { } else {
							return false;
						}
					} else {
						if (layout.rowSlots.contains(src)) {
							if (layout.columnList.contains(dst) || layout.rowList.contains(dst)) { } else {
								return false;
							}
						} else {
							if (layout.rowList.contains(src)) {
								// The card at index 1 of foundation 0 is the base card that sets
								// the starting rank for every foundation, so it never leaves.
								if (layout.rowList.get(0).equals(src) && src.size() > 1 && card.equals(src.cardAt(1))) {
									return false;
								} else {
									if (!layout.columnList.contains(dst)) return false;
								}
							}
						}
					}
					if (layout.columnList.contains(dst)) {
						// For a column there are two ways in. Either target is the empty entry and
						// card ranks one below the base (K below an A base), or the pair passes
						// isValidPair and card ranks one below target, e.g. target 5 takes a 4 and
						// target A takes a K.
						if (target.isEmpty() && (layout.rowList.get(0).size() > 1) && (card.getRankValue() == layout.rowList.get(0).cardAt(1).getRankValue() - 1 || CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(layout.rowList.get(0).cardAt(1), Rank.RANK_A)) || isValidPair(target, card) && (card.getRankValue() == target.getRankValue() - 1 || CardHelper.hasRank(target, Rank.RANK_A) && CardHelper.hasRank(card, Rank.RANK_K))) result = true;
					} else {
						if (layout.rowList.contains(dst)) {
							// For a foundation, an empty one takes a card of the base rank.
							// Otherwise the card must match target's suit and rank one higher,
							// with A allowed on K.
							if (target.isEmpty() && (layout.rowList.get(0).size() > 1) && CardHelper.hasSameRank(card, layout.rowList.get(0).cardAt(1)) || CardHelper.hasSameSuit(target, card) && (card.getRankValue() == target.getRankValue() + 1 || CardHelper.hasRank(target, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A))) result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * True when moving card to slot would leave another foundation more than one rank behind. For
	 * example, a card of rank 9 with another foundation topped by a 6 gives 6 < 8, so the
	 * auto-move waits. Cards of the base rank always return false since they start a foundation.
	 */
	private boolean wouldStrandCards(Card card, CardPile slot) {
		if (CardHelper.hasSameRank(card, layout.rowList.get(0).cardAt(1))) return false;
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (!layout.rowList.get(i).equals(slot)) {
				Card top = layout.rowList.get(i).getTop();
				if (top != null) {
					if (top.getRankValue() < card.getRankValue() - 1) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts the possible start points of sub-runs inside every column's movable run, excluding
	 * each run's head, so a run of three contributes 2. onMoveMade's last pass range numbers
	 * exactly these positions, so the two must stay in step.
	 */
	private int countMovableCards() {
		int allowed = 0;
		for (int i = 0; i < layout.columnList.size(); i++) {
			CardPile pile = trimToRun(layout.columnList.get(i));
			if (pile.size() > 0) allowed += pile.size() - 1;
		}
		return allowed;
	}

	/**
	 * Returns the first foundation, in order, whose top accepts card, or null.
	 */
	private CardPile findTargetPile(Card card) {
		int i;
		for (i = 0; i < layout.rowList.size(); i++)
			if (canStackOn(card, layout.rowList.get(i).getTop())) return layout.rowList.get(i);
		return null;
	}

	/**
	 * Returns copyFrom at the bottom of the face-up descending run at the top of pile. The walk
	 * goes down from the top card and stops where a pair breaks isValidPair, breaks the one-rank
	 * step (K under A allowed) or meets a face-down card. For example, [empty, face-down, 9, 8]
	 * stops at index 2 and gives [9, 8]. Index 0 is never included, and a pile of size 1 or less
	 * gives an empty pile, never null.
	 */
	private CardPile trimToRun(CardPile pile) {
		Card card = null;
		Card other = null;
		for (int i = pile.size() - 1; i > 0; i--) {
			card = pile.cardAt(i);
			other = pile.cardAt(i - 1);
			if (card != null) {
				if (other != null) {
					if (!other.isFaceDown()) {
						if (isValidPair(other, card)) {
							if (card.getRankValue() == other.getRankValue() - 1 || CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(other, Rank.RANK_A)) {} else return pile.copyFrom(i);
						} else return pile.copyFrom(i);
					} else return pile.copyFrom(i);
				} else return pile.copyFrom(i);
			} else return pile.copyFrom(i);
		}
		if (pile.size() > 1) return pile.copyFrom(1);
		else return new CardPile();
	}

	/**
	 * Ends the selection, then deals one face-up card from the stock onto each reserve slot in
	 * order until the stock runs out. With the 16 stock cards of the opening deal, that is 7, then
	 * 7, then 2.
	 */
	private void dealFromStock() {
		completeTurn();
		refreshView();
		if (layout.gridCells.size() > 0) {
			Card card = null;
			for (int i = 0; i < layout.rowSlots.size(); i++) {
				if (layout.gridCells.size() > 0) {
					card = layout.gridCells.getTop();
					if (card != null) {
						layout.rowSlots.get(i).addCard(card);
						card.turnFaceUp();
						layout.gridCells.removeCard(card);
					}
				}
			}
			GameHub.playSlideSound();
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * Takes the pile owning run's first card as the source for every card in run, which holds for
	 * selections and single cards. Does nothing if that card has no owner.
	 */
	private void moveRun(CardPile run, CardPile target) {
		if (run != null) {
			if (target != null) {
				CardPile from = findOwnerPile(run.cardAt(0));
				if (from != null) {
					completeTurn();
					from.removeAll(run);
					target.addAll(run);
					refreshView();
					playMoveSound();
					GameHub.playSlideSound();
				}
			}
		}
	}

	/**
	 * Turns over at most one face-down column top per call. layoutTable calls it repeatedly, so
	 * several exposed cards flip over successive calls.
	 */
	private void flipExposedCard() {
		if (isAnimating()) return;
		Card card = null;
		for (int i = 0; i < layout.columnList.size(); i++) {
			card = layout.columnList.get(i).getTop();
			if (card != null) {
				if (card.isFaceDown()) {
					CardHelper.flipCard(card);
					break;
				}
			}
		}
	}

	/**
	 * Re-selects from card up to the top of its pile, used when the player clicks in the pile that
	 * already holds the selection. Only a card inside the pile's movable run can start the
	 * selection, empty entries are skipped and each selected card is dimmed.
	 */
	private void pickUpRun(Card from) {
		CardPile owner = findOwnerPile(from);
		if (owner == null) return;
		if (!trimToRun(owner).containsCard(from)) return;
		refreshView();
		Card card = null;
		for (int c = owner.indexOfCard(from); c < owner.size(); c++) {
			card = owner.cardAt(c);
			if (card != null && card.isEmpty()) continue;
			CardHelper.dimCard(card);
			heldCards.addCard(card);
		}
	}

	/**
	 * Replaces the selection from card's pile. A reserve slot gives only its top card and a column
	 * its whole movable run, whichever card was clicked. Foundations and empty entries give
	 * nothing.
	 */
	private void pickUpCard(Card card) {
		refreshView();
		if (card.isEmpty()) return;
		CardPile from = findOwnerPile(card);
		if (from == null) return;
		if (layout.rowList.contains(from)) return;
		if (layout.rowSlots.contains(from)) {
			heldCards.addCard(from.getTop());
		} else heldCards.addAll(trimToRun(from));
		heldCards.updateAll();
	}

	// Deals the opening layout one card per call, then fills the stock.
	private void playScriptedStep() {
		if (isAnimating()) return;
		// hintIndex counts calls. Step 1 puts the base card on foundation 0, and steps 2–8 give
		// each reserve slot one face-up card. Steps 9–36 give column k k face-down cards under one
		// face-up card, e.g. column 6 gets steps 30–35 face down and 36 face up. Those 36 cards
		// plus the 16 stock cards make the 52 from setupPiles.
		int steps = ++hintIndex;
		if (steps == 1) {
			layout.rowList.get(0).addCard(board2.dealNext());
		} else {
			if (steps == 2) layout.rowSlots.get(0).addFaceUp(board2.dealNext());
			else {
				if (steps == 3) layout.rowSlots.get(1).addFaceUp(board2.dealNext());
				else {
					if (steps == 4) layout.rowSlots.get(2).addFaceUp(board2.dealNext());
					else {
						if (steps == 5) layout.rowSlots.get(3).addFaceUp(board2.dealNext());
						else {
							if (steps == 6) layout.rowSlots.get(4).addFaceUp(board2.dealNext());
							else {
								if (steps == 7) layout.rowSlots.get(5).addFaceUp(board2.dealNext());
								else {
									if (steps == 8) layout.rowSlots.get(6).addFaceUp(board2.dealNext());
									else {
										if (steps == 9) layout.columnList.get(0).addFaceUp(board2.dealNext());
										else {
											if (steps == 10) layout.columnList.get(1).addFaceDown(board2.dealNext());
											else {
												if (steps == 11) layout.columnList.get(1).addFaceUp(board2.dealNext());
												else {
													if (steps == 12) layout.columnList.get(2).addFaceDown(board2.dealNext());
													else {
														if (steps == 13) layout.columnList.get(2).addFaceDown(board2.dealNext());
														else {
															if (steps == 14) layout.columnList.get(2).addFaceUp(board2.dealNext());
															else {
																if (steps == 15) layout.columnList.get(3).addFaceDown(board2.dealNext());
																else {
																	if (steps == 16) layout.columnList.get(3).addFaceDown(board2.dealNext());
																	else {
																		if (steps == 17) layout.columnList.get(3).addFaceDown(board2.dealNext());
																		else {
																			if (steps == 18) layout.columnList.get(3).addFaceUp(board2.dealNext());
																			else {
																				if (steps == 19) layout.columnList.get(4).addFaceDown(board2.dealNext());
																				else {
																					if (steps == 20) layout.columnList.get(4).addFaceDown(board2.dealNext());
																					else {
																						if (steps == 21) layout.columnList.get(4).addFaceDown(board2.dealNext());
																						else {
																							if (steps == 22) layout.columnList.get(4).addFaceDown(board2.dealNext());
																							else {
																								if (steps == 23) layout.columnList.get(4).addFaceUp(board2.dealNext());
																								else {
																									if (steps == 24) layout.columnList.get(5).addFaceDown(board2.dealNext());
																									else {
																										if (steps == 25) layout.columnList.get(5).addFaceDown(board2.dealNext());
																										else {
																											if (steps == 26) layout.columnList.get(5).addFaceDown(board2.dealNext());
																											else {
																												if (steps == 27) layout.columnList.get(5).addFaceDown(board2.dealNext());
																												else {
																													if (steps == 28) layout.columnList.get(5).addFaceDown(board2.dealNext());
																													else {
																														if (steps == 29) layout.columnList.get(5).addFaceUp(board2.dealNext());
																														else {
																															if (steps == 30) layout.columnList.get(6).addFaceDown(board2.dealNext());
																															else {
																																if (steps == 31) layout.columnList.get(6).addFaceDown(board2.dealNext());
																																else {
																																	if (steps == 32) layout.columnList.get(6).addFaceDown(board2.dealNext());
																																	else {
																																		if (steps == 33) layout.columnList.get(6).addFaceDown(board2.dealNext());
																																		else {
																																			if (steps == 34) layout.columnList.get(6).addFaceDown(board2.dealNext());
																																			else {
																																				if (steps == 35) layout.columnList.get(6).addFaceDown(board2.dealNext());
																																				else {
																																					if (steps == 36) layout.columnList.get(6).addFaceUp(board2.dealNext());
																																					else {
																																						// The call after step 36 fills the stock and sets
																																						// restored, which makes layoutTable stop calling
																																						// this method and start normal play.
																																						layout.gridCells.appendAllTurnedDown(board2.takeCards(16));
																																						restored = true;
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		playPutSound();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) return;
		CardPile run;
		Card card;
		CardPile to;
		Card target;
		int allowed = countMovableCards();
		initPassesWith(allowed);
		// Each pass index stands for one candidate move; the ranges below select its kind.
		int i = passIndex;
		while (++i < passLimit) {
			passIndex = i;
			// Passes 0–6 try a reserve slot's top onto a foundation, and passes 7–13 try a
			// column's top onto a foundation.
			if (i > -1 && i < 7) {
				if (layout.rowSlots.get(i).size() > 0) {
					card = layout.rowSlots.get(i).getTop();
					to = findTargetPile(card);
					if (to != null)
						if (to.getTop() != null) {
							alignCardTo(card, to.getTop());
							passEnded = true;
							break;
						}
				}
			}
			if (i > 6 && i < 14) {
				if (layout.columnList.get(i - 7).size() > 1) {
					card = layout.columnList.get(i - 7).getTop();
					to = findTargetPile(card);
					if (to != null)
						if (to.getTop() != null) {
							alignCardTo(card, to.getTop());
							passEnded = true;
							break;
						}
				}
			}
			// Passes 14–62 cover every ordered pair of columns, with col = (i − 14) / 7 and dst =
			// (i − 14) % 7. For example, i = 30 gives col 2 and dst 2 and is skipped, while i = 31
			// tries column 2's run onto column 3.
			if (i > 13 && i < 63) {
				int col = (i - 14) / 7;
				int dst = (i - 14) % 7;
				if (layout.columnList.get(col).size() > 1) if (layout.columnList.get(dst).size() > 1) if (col != dst) {
					run = trimToRun(layout.columnList.get(col));
					if (run != null)
						if (run.size() > 0) {
							target = layout.columnList.get(dst).getTop();
							card = run.cardAt(0);
							if (canStackOn(card, target)) {
								stackOnPile(run, target);
								passEnded = true;
								break;
							}
						}
				}
			}
			// Passes 63–111 try reserve slot (i − 63) / 7 onto column (i − 63) % 7, only when that
			// column has a real top card.
			if (i > 62 && i < 112) {
				int row = (i - 63) / 7;
				int col = (i - 63) % 7;
				if (layout.rowSlots.get(row).size() > 0) {
					if (layout.columnList.get(col).size() > 1) {
						card = layout.rowSlots.get(row).getTop();
						target = layout.columnList.get(col).getTop();
						if (canStackOn(card, target)) {
							placeBelow(card, target);
							passEnded = true;
							break;
						}
					}
				}
			}
			// Passes 112–118 try column col's run onto the card SolitaireHelper.findSingleTopCard
			// picks. A run whose head is the column's first real card (index 1) is not tried.
			if (i > 111 && i < 119) {
				int col = i - 112;
				if (layout.columnList.get(col).size() > 2) {
					target = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (target != null) {
						run = trimToRun(layout.columnList.get(col));
						if (run != null)
							if (run.size() > 0) {
								card = run.cardAt(0);
								if (card != null) if (!card.equals(layout.columnList.get(col).cardAt(1))) if (canStackOn(card, target)) {
									run.fanDown(target, dimensions);
									passEnded = true;
									break;
								}
							}
					}
				}
			}
			// Passes 119–125 try reserve slot dst onto that same findSingleTopCard target.
			if (i > 118 && i < 126) {
				int dst = i - 119;
				if (layout.rowSlots.get(dst).size() > 0) {
					target = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (target != null) {
						card = layout.rowSlots.get(dst).getTop();
						if (canStackOn(card, target)) {
							alignCardTo(card, target);
							passEnded = true;
							break;
						}
					}
				}
			}
			// The last allowed × 7 passes pair target column src = (i − 126) / allowed with
			// sub-run number dst = (i − 126) % allowed. With allowed = 3, i = 133 gives column 2
			// and sub-run 1. When allowed is 0 the range is empty, so the division never runs.
			if (i > 125 && i < 126 + allowed * 7) {
				int dst = (i - 126) % allowed;
				int src = (i - 126) / allowed;
				if (layout.columnList.get(src).size() > 1) {
					run = null;
					CardPile temp = null;
					int f = 0;
					// Numbers each run start from index 1 of every column's trimToRun result, in
					// column order, until number dst is reached; this matches countMovableCards.
					for (int col = 0; col < layout.columnList.size(); col++) {
						temp = trimToRun(layout.columnList.get(col));
						for (int j = 1; j < temp.size(); j++) {
							if (f == dst) {
								run = new CardPile(temp.copyFrom(j));
								break;
							}
							f++;
						}
						if (run != null) break;
					}
					if (run != null) {
						if (run.size() > 0) {
							target = layout.columnList.get(src).getTop();
							card = run.cardAt(0);
							if (canStackOn(card, target)) {
								stackOnPile(run, target);
								passEnded = true;
								break;
							}
						}
					}
				}
			}
			i = adjustPassIndex(i);
		}
		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
	}

	@Override
	public int getPassCountFor(int level) { return level * 7 + 126; }

	@Override
	public boolean isLost() {
		Card card = null;
		CardPile to = null;
		if (layout.gridCells.size() > 0) return false;
		for (int i = 0; i < layout.rowSlots.size(); i++) {
			if (layout.rowSlots.get(i).size() > 0) {
				card = layout.rowSlots.get(i).getTop();
				to = findTargetPile(card);
				if (to != null) return false;
				else {
					for (int col = 0; col < layout.columnList.size(); col++) {
						if (canStackOn(card, layout.columnList.get(col).getTop())) return false;
					}
				}
			}
		}
		CardPile run = null;
		for (int i = 0; i < layout.columnList.size(); i++) {
			if (layout.columnList.get(i).size() > 1) {
				to = findTargetPile(layout.columnList.get(i).getTop());
				if (to != null) {
					return false;
				}
				run = trimToRun(layout.columnList.get(i));
				if (run != null)
					if (run.size() > 0) {
						card = run.cardAt(0);
						if (card != null) {
							for (int col = 0; col < layout.columnList.size(); col++) {
								if (i != col) {
									if (layout.columnList.get(col).size() == 1) {
										if (!card.equals(layout.columnList.get(i).cardAt(1))) if (canStackOn(card, layout.columnList.get(col).getTop())) return false;
									} else {
										if (canStackOn(card, layout.columnList.get(col).getTop())) return false;
									}
								}
							}
							Card temp = null;
							for (int s = 1; s < run.size(); s++) {
								temp = run.cardAt(s);
								for (int col = 0; col < layout.columnList.size(); col++) {
									if (i != col) {
										if (canStackOn(temp, layout.columnList.get(col).getTop())) return false;
									}
								}
							}
						}
					}
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() { return SolitaireHelper.countCards(layout.rowList) > 30; }

	@Override
	public boolean isWon() { return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56); }

	@Override
	public void layoutTable() {
		if (!restored) {
			playScriptedStep();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			flipExposedCard();
			applyBestMove();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card card) {
		if (isAnimating()) return;
		CardPile from = findOwnerPile(card);
		if (from == null) return;
		if (layout.gridCells.equals(from)) dealFromStock();
		else {
			if (heldCards.size() == 0) pickUpCard(card);
			else {
				if (from.equals(findOwnerPile(heldCards.cardAt(0)))) pickUpRun(card);
				else {
					if (layout.rowList.contains(from)) {
						if (heldCards.getTop() != null && from.getTop() != null && canStackOn(heldCards.getTop(), from.getTop())) moveRun(heldCards.copyFrom(heldCards.size() - 1), from);
						else pickUpCard(card);
					} else {
						if (from.getTop() != null && canStackOn(heldCards.cardAt(0), from.getTop())) moveRun(heldCards, from);
						else pickUpCard(card);
					}
				}
			}
		}
	}

	@Override
	public void onCardPressed(Card card) {
		if (isAnimating()) return;
		if (SolitaireHelper.isDoubleClickOff()) return;
		CardPile from = findOwnerPile(card);
		if (from == null) return;
		if (layout.rowList.contains(from)) return;
		if (layout.gridCells.equals(from)) return;
		CardPile to = findTargetPile(card);
		if (to != null) moveRun(new CardPile(card), to);
		else pickUpCard(card);
		playMoveSound();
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
		layout = new LevelData();
		for (int i = 0; i < 4; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
		for (int i = 0; i < 7; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		for (int i = 0; i < 7; i++) layout.rowSlots.add(new CardPile());
	}

}
