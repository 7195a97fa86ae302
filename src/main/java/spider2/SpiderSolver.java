/*
 * Holds the rules and move search for a solitaire with eight columns, eight build piles (rowList),
 * six side piles (rowSlots) and a stock (gridCells). layoutTable runs advanceDeal once per call
 * until the deal is done, then refreshes and checks for an end. Player input arrives through
 * onCardReleased and onCardPressed, which test moves with canMoveOnto and apply them with
 * moveSequence, tracking one selected card that refreshView clears. onMoveMade walks numbered
 * passes to find one hint, and isLost and isWon judge the board from pile tops and sizes.
 */
package spider2;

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

public abstract class SpiderSolver extends SolitaireBase
	implements GameListener2 {

	// 用户当前选中的牌
	private Card selected = null;

	public SpiderSolver(ActionCounter level16, CardSpacing newSize, GameCallback newListener) {
		super(level16, newSize, newListener);
	}

	/**
	 * 判断拿住的牌能否放到目标牌上
	 * @param planet 目标牌
	 * @param held 拿住的牌
	 * @return 能否移动
	 */
	private boolean canMoveOnto(Card planet, Card held) {
		// Only the target pile's top is compared, so planet serves only to find the pile. For
		// example, a held 5 of spades may go onto a column whose top is the 4 or the 6 of spades,
		// or onto a column whose top is its empty slot.
		boolean canMove = false;
		if (held != null && planet != null) {
			if (held.isEmpty()) {
				// 空位牌不能移动
			} else if (planet.equals(held)) {
				// 不能放到自身上
			} else {
				CardPile deck = findOwnerPile(planet);
				CardPile asteroid = findOwnerPile(held);
				if (asteroid == null || deck == null) {
					// 找不到所在的牌堆
				} else if (!layout.columnList.contains(deck) && !layout.rowList.contains(deck)) {
					// 目标只能在列或收牌堆上
				} else if (!layout.columnList.contains(asteroid) && !layout.rowSlots.contains(asteroid) && !layout.rowList.contains(asteroid)) {
					// 拿住的牌只能来自列、备用格或收牌堆
				} else {
					Card cgc = deck.getTop();
					if (cgc == null) {
						// 目标牌堆没有牌
					} else if (!held.equals(asteroid.getTop())) {
						// 只能移动最上面的牌
					} else {
						// An A or K may start an empty pile only if no pile in its own group of
						// four already shows that suit on top. This keeps a suit from opening a
						// second pile in a group while another pile there still shows it.
						if (layout.rowList.contains(deck)) {
							// 目标是收牌堆
							if (layout.rowList.indexOf(deck) < 4) {
								// 前四个收牌堆：从 A 起同花色升序
								if (CardHelper.hasSameSuit(held, cgc) && held.getRankValue() == cgc.getRankValue() + 1) {
									canMove = true;
								} else if (CardHelper.hasRank(held, Rank.RANK_A) && cgc.isEmpty() && !hasSuitInFirstFour(held.getSuit())) {
									canMove = true;
								}
							} else {
								// 后四个收牌堆：从 K 起同花色降序
								if (CardHelper.hasSameSuit(held, cgc) && held.getRankValue() == cgc.getRankValue() - 1) {
									canMove = true;
								} else if (CardHelper.hasRank(held, Rank.RANK_K) && cgc.isEmpty() && !hasSuitInLastFour(held.getSuit())) {
									canMove = true;
								}
							}
						} else {
							// 目标是列：同花色相差一点，或放到空位上
							if (CardHelper.hasSameSuit(held, cgc) && (held.getRankValue() == cgc.getRankValue() +
								1 || held.getRankValue() == cgc.getRankValue() - 1)) {
								canMove = true;
							} else if (cgc.isEmpty()) {
								canMove = true;
							}
						}
					}
				}
			}
		}
		return canMove;
	}

	/**
	 * 判断前四个收牌堆的顶牌中是否已有该花色
	 * @param hadSuit 花色
	 * @return 是否已有
	 */
	private boolean hasSuitInFirstFour(Suit hadSuit) {
		// Only pile tops are checked, and rowList must hold at least eight piles, as createPiles
		// provides, for this and hasSuitInLastFour.
		boolean hasSuit = false;
		for (int i = 0; i < 4; i++) {
			if (CardHelper.hasSuit(layout.rowList.get(i).getTop(), hadSuit)) {
				hasSuit = true;
				break;
			}
		}
		return hasSuit;
	}

	/**
	 * 判断后四个收牌堆的顶牌中是否已有该花色
	 * @param hadSuit 花色
	 * @return 是否已有
	 */
	private boolean hasSuitInLastFour(Suit hadSuit) {
		boolean hasSuit = false;
		for (int i = 4; i < 8; i++) {
			if (CardHelper.hasSuit(layout.rowList.get(i).getTop(), hadSuit)) {
				hasSuit = true;
				break;
			}
		}
		return hasSuit;
	}

	/**
	 * 寻找能接收指定牌的收牌堆
	 * @param asteroid 指定的牌
	 * @return 能接收的收牌堆，没有则为 null
	 */
	private CardPile findPileAccepting(Card asteroid) {
		// Scans rowList in index order and returns the first pile whose top accepts the card, so
		// piles 0–3 are tried before piles 4–7.
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (canMoveOnto(layout.rowList.get(i).getTop(), asteroid)) {
				return layout.rowList.get(i);
			}
		}
		return null;
	}

	/**
	 * 把一张牌移到另一张牌所在的牌堆
	 * @param asteroid 要移动的牌
	 * @param star 目标牌
	 */
	private void moveSequence(Card asteroid, Card star) {
		if (asteroid == null || star == null) {
			// 缺少牌，不移动
		} else {
			CardPile asteroidZone = findOwnerPile(asteroid);
			CardPile starSystem = findOwnerPile(star);
			if (asteroidZone == null || starSystem == null) {
				// 找不到所在的牌堆
			} else {
				// completeTurn runs before the piles change, and the later refreshView drops the
				// selection of the card just moved; only one card moves, because canMoveOnto
				// allows only pile tops.
				completeTurn();
				asteroidZone.removeCard(asteroid);
				starSystem.addCard(asteroid);
				refreshView();
				GameHub.playSlideSound();
				playMoveSound();
			}
		}
	}

	/**
	 * 从牌堆发牌：牌多时给每个备用格发两张，否则给每列发一张
	 */
	private void dealStock() {
		// Any selected card is released before cards are dealt.
		completeTurn();
		refreshView();
		// With more than 8 cards left, each of the six rowSlots gets two face-up cards; otherwise
		// each column gets one while cards remain. From the 56 cards advanceDeal puts in the
		// stock, four deals of 12 leave 8, and the fifth deal gives one card to each of the eight
		// columns.
		if (layout.gridCells.size() > 8) {
			for (int i = 0; i < 6; i++) {
				if (layout.gridCells.size() > 0) {
					Card dealt = layout.gridCells.getTop();
					if (dealt != null) {
						layout.gridCells.removeCard(dealt);
						dealt.turnFaceUp();
						layout.rowSlots.get(i).addCard(dealt);
						Card dealt2 = layout.gridCells.getTop();
						layout.gridCells.removeCard(dealt2);
						dealt2.turnFaceUp();
						layout.rowSlots.get(i).addCard(dealt2);
					}
				}
			}
			GameHub.playSlideSound();
		} else {
			for (int i = 0; i < 8; i++) {
				Card dealt = layout.gridCells.getTop();
				if (dealt != null) {
					layout.gridCells.removeCard(dealt);
					dealt.turnFaceUp();
					layout.columnList.get(i).addCard(dealt);
				}
			}
			GameHub.playSlideSound();
		}
		updateSideBar();
		playMoveSound();
	}

	/**
	 * 选中一张牌，只有列、备用格或收牌堆的顶牌可选
	 * @param star 要选中的牌
	 */
	private void selectCard(Card star) {
		// Only the top card of a column, rowSlots pile or rowList pile can be selected, and
		// refreshView undims any earlier selection first, so at most one card is dimmed.
		Card celestial = star;
		CardPile solarSystem = findOwnerPile(celestial);
		if (solarSystem == null) {
			return;
		}
		if (celestial.isEmpty()) {
			return;
		}
		if (!layout.columnList.contains(solarSystem) && !layout.rowSlots.contains(solarSystem) && !layout.rowList.contains(solarSystem)) {
			return;
		}
		if (!celestial.equals(solarSystem.getTop())) {
			return;
		}
		refreshView();
		if (!celestial.isEmpty()) {
			selected = celestial;
			CardHelper.dimCard(selected);
		}
	}

	/**
	 * 开局发牌：每次调用发出一组牌，全部发完后标记结束
	 */
	private void advanceDeal() {
		// Each call runs one of 19 steps, none while animating: step 1 fills the stock, steps 2–13
		// give columns 0–3 two stacks and 4–7 one, steps 14–19 give each rowSlot six cards, then
		// restored is set.
		if (isAnimating())
			return;

		hintIndex++;

		if (hintIndex == 1) {
			// Step 1 moves 52 + 4 = 56 cards face down into the stock, the count that dealStock's
			// two-per-side-pile rounds work through.
			layout.gridCells.appendAllTurnedDown(board2.takeCards(52 + 4));
		} else if (hintIndex == 2) {
			layout.columnList.get(0).addAll(board2.takeCard());
		} else if (hintIndex == 3) {
			layout.columnList.get(1).addAll(board2.takeCard());
		} else if (hintIndex == 4) {
			layout.columnList.get(2).addAll(board2.takeCard());
		} else if (hintIndex == 5) {
			layout.columnList.get(3).addAll(board2.takeCard());
		} else if (hintIndex == 6) {
			layout.columnList.get(4).addAll(board2.takeCard());
		} else if (hintIndex == 7) {
			layout.columnList.get(5).addAll(board2.takeCard());
		} else if (hintIndex == 8) {
			layout.columnList.get(6).addAll(board2.takeCard());
		} else if (hintIndex == 9) {
			layout.columnList.get(7).addAll(board2.takeCard());
		} else if (hintIndex == 10) {
			layout.columnList.get(0).addAll(board2.takeCard());
		} else if (hintIndex == 11) {
			layout.columnList.get(1).addAll(board2.takeCard());
		} else if (hintIndex == 12) {
			layout.columnList.get(2).addAll(board2.takeCard());
		} else if (hintIndex == 13) {
			layout.columnList.get(3).addAll(board2.takeCard());
		} else if (hintIndex == 14) {
			layout.rowSlots.get(0).addAll(board2.takeCards(6));
		} else if (hintIndex == 15) {
			layout.rowSlots.get(1).addAll(board2.takeCards(6));
		} else if (hintIndex == 16) {
			layout.rowSlots.get(2).addAll(board2.takeCards(6));
		} else if (hintIndex == 17) {
			layout.rowSlots.get(3).addAll(board2.takeCards(6));
		} else if (hintIndex == 18) {
			layout.rowSlots.get(4).addAll(board2.takeCards(6));
		} else if (hintIndex == 19) {
			layout.rowSlots.get(5).addAll(board2.takeCards(6));
			// Setting restored ends the deal, and from the next layoutTable call on the normal
			// refresh path runs instead.
			restored = true;
		}
		playPutSound();
	}

	/**
	 * 按编号依次检查各类可行移动，找到一步即停止；都不可行时提示牌堆
	 */
	@Override
	public void onMoveMade() {

		if (isAnimating())
			return;

		initPasses();

		// Pass numbers map to candidate moves as follows: 0–5 are rowSlots to piles 0–3, 6–13 are
		// columns to piles 0–3, 14–19 are rowSlots to piles 4–7, and 20–27 are columns to piles
		// 4–7. Then 28–91 are column to column, 92–139 are rowSlot to column, 140–145 are rowSlot
		// to an empty column, 146–153 are column to an empty column, and 154–217 are rowList to
		// column. The 218 in getPassCount is the end of the last range.
		int pass = passIndex;
		while (pass + 1 < passLimit) {
			// passIndex is set before each check, so after a break it holds the pass that found
			// the hint, and passEnded is true.
			passIndex = pass + 1;
			pass = passIndex;

			if (pass > -1 && pass < 6) {
				// 备用格 -> 前四个收牌堆
				if (layout.rowSlots.get(passIndex).size() > 0) {
					Card goToSpace = layout.rowSlots.get(passIndex).getTop();
					if (goToSpace != null) {
						Card landZone = null;
						for (int i = 0; i < 4; i++) {
							if (layout.rowList.get(i).getTop() != null && canMoveOnto(layout.rowList.get(i).getTop(), goToSpace)) {
								landZone = layout.rowList.get(i).getTop();
								break;
							}
						}
						if (landZone != null) {
							alignCardTo(goToSpace, landZone);
							passEnded = true;
							break;
						}
					}
				}
			}

			if (pass > 5 && pass < 14) {
				// 列 -> 前四个收牌堆
				int column = pass - 6;
				// size() > 1 skips a column that has no card above its addEmptySlot entry.
				if (layout.columnList.get(column).size() > 1) {
					Card goToSpace = layout.columnList.get(column).getTop();
					if (goToSpace != null) {
						Card landZone = null;
						for (int i = 0; i < 4; i++) {
							if (layout.rowList.get(i).getTop() != null && canMoveOnto(layout.rowList.get(i).getTop(), goToSpace)) {
								landZone = layout.rowList.get(i).getTop();
								break;
							}
						}
						if (landZone != null) {
							alignCardTo(goToSpace, landZone);
							passEnded = true;
							break;
						}
					}
				}
			}

			if (pass > 13 && pass < 20) {
				// 备用格 -> 后四个收牌堆
				int tube = pass - 14;
				if (layout.rowSlots.get(tube).size() > 0) {
					Card goToSpace = layout.rowSlots.get(tube).getTop();
					if (goToSpace != null) {
						Card landZone = null;
						for (int i = 4; i < 8; i++) {
							if (layout.rowList.get(i).getTop() != null && canMoveOnto(layout.rowList.get(i).getTop(), goToSpace)) {
								landZone = layout.rowList.get(i).getTop();
								break;
							}
						}
						if (landZone != null) {
							alignCardTo(goToSpace, landZone);
							passEnded = true;
							break;
						}
					}
				}
			}

			if (pass > 19 && pass < 28) {
				// 列 -> 后四个收牌堆
				int column = pass - 20;
				if (layout.columnList.get(column).size() > 1) {
					Card goToSpace = layout.columnList.get(column).getTop();
					if (goToSpace != null) {
						Card landZone = null;
						for (int i = 4; i < 8; i++) {
							if (layout.rowList.get(i).getTop() != null && canMoveOnto(layout.rowList.get(i).getTop(), goToSpace)) {
								landZone = layout.rowList.get(i).getTop();
								break;
							}
						}
						if (landZone != null) {
							alignCardTo(goToSpace, landZone);
							passEnded = true;
							break;
						}
					}
				}
			}

			if (pass > 27 && pass < 92) {
				// 列 -> 另一列
				int toColumn = (pass - 28) % 8;
				int fromColumn = (pass - 28) / 8;
				if (fromColumn == toColumn) {
					// 同一列，跳过
				} else if (layout.columnList.get(fromColumn).size() > 1 && layout.columnList.get(toColumn).size() > 1) {
					Card dragged = layout.columnList.get(fromColumn).getTop();
					Card target = layout.columnList.get(toColumn).getTop();
					if (canMoveOnto(target, dragged)) {
						placeBelow(dragged, target);
						passEnded = true;
						break;
					}
				}
			}
			if (pass > 91 && pass < 140) {
				// 备用格 -> 列
				int toColumn = (pass - 92) % 8;
				int fromColumn = (pass - 92) / 8;
				if (layout.rowSlots.get(fromColumn).size() > 0 && layout.columnList.get(toColumn).size() > 1) {
					Card dragged = layout.rowSlots.get(fromColumn).getTop();
					Card target = layout.columnList.get(toColumn).getTop();
					if (canMoveOnto(target, dragged)) {
						placeBelow(dragged, target);
						passEnded = true;
						break;
					}
				}
			}

			if (pass > 139 && pass < 146) {
				// 备用格 -> 列中的空位
				int column = pass - 140;
				if (layout.rowSlots.get(column).size() > 0) {
					Card dragged = layout.rowSlots.get(column).getTop();
					Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (target != null) {
						alignCardTo(dragged, target);
						passEnded = true;
						break;
					}
				}
			}
			if (pass > 145 && pass < 154) {
				// 列 -> 列中的空位
				int column = pass - 146;
				// Two cards above the slot are required, so a column's last card is never
				// suggested for moving into another empty column.
				if (layout.columnList.get(column).size() > 2) {
					Card dragged = layout.columnList.get(column).getTop();
					Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
					if (target != null) {
						alignCardTo(dragged, target);
						passEnded = true;
						break;
					}
				}
			}

			if (pass > 153 && pass < 218) {
				// 收牌堆 -> 列
				int toColumn = (pass - 154) % 8;
				int fromColumn = (pass - 154) / 8;
				// The 64 passes cover eight rowList piles times eight columns, decoded from pass -
				// 154 the same way as the column pairs.
				if (layout.rowList.get(fromColumn).size() > 1 && layout.columnList.get(toColumn).size() > 1) {
					Card dragged = layout.rowList.get(fromColumn).getTop();
					Card target = layout.columnList.get(toColumn).getTop();
					if (canMoveOnto(target, dragged)) {
						placeBelow(dragged, target);
						passEnded = true;
						break;
					}
				}
			}

			pass = adjustPassIndex(pass);
		}

		// When no pass found a move, the stock's top card is pulsed as the suggestion.
		if (!passEnded) {
			Card alive = layout.gridCells.getTop();
			CardHelper.pulseCard(alive);
		}
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
		dealCards(52);
	}

	@Override
	public int getPassCount() {
		return 218;
	}

	@Override
	public boolean isLost() {
		// The game is not lost while the stock has cards, because dealStock can still change the
		// board. After that it is lost only when no rowSlot top or column top can move onto a
		// rowList pile or a column.
		if (layout.gridCells.size() > 0) {
			// 牌堆还有牌
			return false;
		} else {
			for (int i = 0; i < layout.rowSlots.size(); i++) {
				if (layout.rowSlots.get(i).size() > 0) {
					// 备用格顶牌能否移到收牌堆或列上
					Card emptyPair = layout.rowSlots.get(i).getTop();
					if (findPileAccepting(emptyPair) != null) {
						return false;
					}
					for (int c = 0; c < layout.columnList.size(); c++) {
						if (canMoveOnto(layout.columnList.get(c).getTop(), emptyPair)) {
							return false;
						}
					}
				}
			}
			for (int i = 0; i < layout.columnList.size(); i++) {
				Card current = layout.columnList.get(i).getTop();
				if (current == null) {
					continue;
				}
				if (findPileAccepting(current) != null) {
					return false;
				}

				for (int j = 0; j < layout.columnList.size(); j++) {
					Card candidate = layout.columnList.get(j).getTop();
					if (candidate == null) {
						continue;
					}

					// An empty column counts as a move only when column i has two or more cards
					// above its slot, so shifting a lone card between empty columns is not
					// counted.
					if (candidate.isEmpty()) {
						// 有空列，且当前列还有可移动的牌
						if (layout.columnList.get(i).size() > 2) {
							return false;
						}
					} else {
						if (canMoveOnto(candidate, current)) {
							return false;
						}
					}
				}
			}

			return true;
		}
	}

	@Override
	public boolean canRestart() {
		return SolitaireHelper.countCards(layout.rowList) > 100;
	}

	@Override
	public boolean isWon() {
		// Every rowList pile needs 14 entries: a full run of 13 ranks plus the slot added in
		// createPiles.
		return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
	}

	@Override
	public void layoutTable() {

		// Each call made before restored is set runs one advanceDeal step, so the opening deal
		// advances once per layout pass.
		if (!restored) {
			advanceDeal();
		} else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			refreshView();
			checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card pierceCard) {

		if (isAnimating())
			return;

		// A release on the stock deals cards. Otherwise a held selection moves onto the released
		// card's pile if canMoveOnto allows it, and any other release selects the card instead.
		if (layout.gridCells.containsCard(pierceCard)) {
			dealStock();
		} else if (canMoveOnto(pierceCard, selected)) {
			moveSequence(selected, pierceCard);
		} else {
			selectCard(pierceCard);
		}
	}

	@Override
	public void onCardPressed(Card swipeCard) {

		if (isAnimating())
			return;

		if (SolitaireHelper.isDoubleClickOff())
			return;

		// The quick move applies only to the top card of a column or rowSlot; it sends the card to
		// the first accepting rowList pile, or selects the card if no pile accepts it.
		CardPile garageCar = findOwnerPile(swipeCard);
		if (garageCar == null) {
			return;
		}

		if (!layout.columnList.contains(garageCar) && !layout.rowSlots.contains(garageCar)) {
			return;
		}

		if (garageCar.getTop() != null && !swipeCard.equals(garageCar.getTop())) {
			return;
		}

		CardPile acceptor = findPileAccepting(swipeCard);
		if (acceptor != null) {
			moveSequence(swipeCard, acceptor.getTop());
		} else {
			selectCard(swipeCard);
		}
	}

	@Override
	public void refreshView() {

		// This is skipped during animation, so a selection survives until the first refresh after
		// animations end.
		if (isAnimating())
			return;

		if (selected != null) {
			CardHelper.undimCard(selected);
			selected = null;
		}
	}

	@Override
	protected void createPiles() {
		layout = new LevelData();
		// Columns and rowList piles each get an addEmptySlot entry that acts as the target when
		// they are empty, which is why sizes elsewhere are compared with 1, 2 and 14; the six
		// rowSlots get none.
		for (int i = 0; i < 8; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		for (int i = 0; i < 8; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
		for (int i = 0; i < 6; i++) {
			layout.rowSlots.add(new CardPile());
		}
	}
}
