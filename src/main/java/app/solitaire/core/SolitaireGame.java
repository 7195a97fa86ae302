/*
 * Runs a seven-column, four-foundation solitaire. createPiles builds the piles, and layoutTable
 * deals the 52 cards one per call through stepScriptedMove; after that, each call flips column
 * tops, moves at most one card to a foundation and checks for the end of the game. Player input
 * arrives through onCardReleased and onCardPressed, which share heldCards as the current
 * selection: pickUpFrom fills it, moveCards consumes it and refreshView empties it. canMoveOnto
 * holds the placement rules used by input, auto-move, the pass search in onMoveMade and isLost.
 */
package app.solitaire.core;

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

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards currently picked up, kept in pile order and dimmed as they are added; onCardReleased
     * compares the owner pile of the first one with the released pile.
     */
    private final CardPile heldCards;

    public SolitaireGame(ActionCounter ac, CardSpacing spacing, GameCallback callback) {
        super(ac, spacing, callback);

        heldCards = new CardPile();
    }

    // Runs through the columns' top cards and moves the first one a foundation accepts.
    // The whole column is not moved.
    private void autoMoveToFoundation() {
        if (isAnimating())
            return;

		if (SolitaireHelper.isAutoProcessOff())
			return;

        CardPile findPile = null;
        Card startCard = null;
		CardPile startPile = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            startCard = layout.columnList.get(i).getTop();
            startPile = layout.columnList.get(i);

            if (startCard == null || startCard.isEmpty()) {
                continue;
            }

            findPile = findFoundationFor(startCard);

            // A non-ace is held back when another foundation lags more than one rank behind it,
            // and the loop then goes on to the next column.
            if (wouldStrandOnFoundation(startCard, findPile)) {
                findPile = null;
            }

            if (findPile != null) {
                break;
            }
        }

        if (findPile != null) {
            // refreshView drops any selection, and undimCard restores the card in case pickUpFrom
            // dimmed it.
            finishMove();
            findPile.addCard(startCard);
            startPile.removeCard(startCard);
            refreshView();
            CardHelper.undimCard(startCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
	}

    /**
     * Only cards in a column can move. Column to column allows a king onto an empty column, or,
     * when isValidPair is false, a card exactly one rank below dest, such as a 6 onto a 7. Column
     * to foundation allows an ace when the foundation has size 1 (only its slot from createPiles),
     * or the same suit exactly one rank up. Everything else, including nulls and moves within one
     * pile, gives false.
     */
    private boolean canMoveOnto(Card source, Card dest) {
        if (source == null || dest == null) return false;
        if (source.isEmpty()) return false;

        CardPile destPile = findOwnerPile(dest);
        CardPile srcPile = findOwnerPile(source);

        if (srcPile == null || destPile == null) return false;

        if (destPile.equals(srcPile)) {
            return false;
        }

       // Compare cards based on rank and suit
     
        if (layout.columnList.contains(srcPile)) {
            if (layout.columnList.contains(destPile)) {

                // Column -> Column  place K onto the Empty Target Column.
                // Vice versa not allowed.

                if (dest.isEmpty() && CardHelper.hasRank(source, Rank.RANK_K)) {
                    return true;
                }

                if (!isValidPair(source, dest)) {
                    return source.getRankValue() == dest.getRankValue() - 1;
                }
            } else {
                // Column -> Foundation place A onto the Empty Foundation

                if (layout.rowList.contains(destPile)) {

                    if (CardHelper.hasRank(source, Rank.RANK_A) && destPile.size() == 1) {
                        return true;
                    }

                    if (CardHelper.hasSameSuit(source, dest)) {
                        return source.getRankValue() == dest.getRankValue() + 1;
                    }
                } else {
                    return false;
                }
            }
        } else {
	        return false;
        }
        
        return false;
    }

    /**
     * Tells whether card already rests on a card that satisfies the column rule of canMoveOnto.
     * Position 1, the lowest one scanned elsewhere, gives false. onMoveMade uses this to split
     * column moves into two pass blocks.
     */
    private boolean canLiftFromPile(Card card) {
        final CardPile pile = findOwnerPile(card);
        if (pile == null) return false;

        if (pile.indexOfCard(card) == 1) {
            return false;
        }

        final Card cardBelow = pile.cardAt(pile.indexOfCard(card) - 1);

        if (!isValidPair(card, cardBelow)) {
            return card.getRankValue() == cardBelow.getRankValue() - 1;
        }
        return false;
    }


    /**
     * Aces never wait. For any other card, each foundation except pile is checked. A 5 facing
     * another foundation topped by a 3 gives 3 < 4, so the result is true; a 4 there gives false.
     */
    private boolean wouldStrandOnFoundation(Card card, CardPile pile) {

        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(pile)) {
                Card topCard = layout.rowList.get(i).getTop();

                if (topCard != null) {
                    if (topCard.getRankValue() < card.getRankValue() - 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts face-up, non-empty cards across all columns. onMoveMade uses the count as the width
     * of each column's block of passes, and getNthFaceUpCard numbers the same cards in the same
     * order.
     */
    private int countMovableCards() {
        int count = 0;

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);

            for (int j = 0; j < pile.size(); j++) {
                Card card = pile.cardAt(j);

                if (card != null && !card.isFaceDown() && !card.isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    private CardPile findFoundationFor(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card top = layout.rowList.get(i).getTop();
            if (canMoveOnto(card, top)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Wraps the run from card to the top of its owner pile in a new CardPile; a card with no owner
     * gives an empty pile.
     */
    private CardPile takeCardsFrom(Card card) {
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) return new CardPile();

        return new CardPile(ownerPile.copyFrom(ownerPile.indexOfCard(card)));
    }


    /**
     * Zero-based lookup in the order countMovableCards uses: columns left to right, each bottom to
     * top, skipping face-down and empty cards. An index past the last face-up card gives null.
     */
    private Card getNthFaceUpCard(int faceUpIndex) {
        int count = 0;

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);

            for (int j = 0; j < pile.size(); j++) {
                if (pile.cardAt(j).isFaceDown() || pile.cardAt(j).isEmpty()) {
                    continue;
                }

                if (count == faceUpIndex) {
                    return pile.cardAt(j);
                }

                count++;
            }
        }
        return null;
    }

    /**
     * Cards leave their pile and reach destCards before refreshView clears heldCards. When
     * srcCards is heldCards, clearing it earlier would leave nothing to move.
     */
    private void moveCards(CardPile srcCards, CardPile destCards) {
        if (srcCards == null || destCards == null) return;

        CardPile srcPile = findOwnerPile(srcCards.cardAt(0));

        if (srcPile == null) return;

        completeTurn();
        srcPile.removeAll(srcCards);
        destCards.addAll(srcCards);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void autoFlipTops() {
        if (isAnimating())
            return;

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();

            if (topCard != null && !topCard.isEmpty() && topCard.isFaceDown()) {
                CardHelper.flipCard(topCard);
            }
        }
    }

    /**
     * refreshView first drops any earlier selection. Then every face-up, non-empty card from
     * card's position to the top is dimmed and held.
     */
    private void pickUpFrom(Card card) {
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) return;

        refreshView();

        for (int i = ownerPile.indexOfCard(card); i < ownerPile.size(); i++) {
            Card target = ownerPile.cardAt(i);
            if (!target.isFaceDown() && !target.isEmpty()) {
                CardHelper.dimCard(target);
                heldCards.addCard(target);
            }
        }
    }

    /**
     * Deals one card per call, keyed on hintIndex. Column 0 gets one face-up card. Column k (1 to
     * 6) gets k face-down cards through appendAllTurnedDown and then five face-up ones, so
     * 1+6+7+8+9+10+11 = 52. For example, steps 15 to 17 lay three face-down cards on column 3, and
     * steps 18 to 22 add five face-up. Step 52 sets restored, which stops the dealing in
     * layoutTable.
     */
    private void stepScriptedMove() {
        if (isAnimating())
            return;

        hintIndex++;

        if (hintIndex == 1) {
			layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
			layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(6).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Tries one candidate move per pass, starting after passIndex, and stops at the first that
     * succeeds, so the next call resumes there. With moves face-up cards, the passes form four
     * blocks. Passes 0 to 6 try a foundation for column passIndex. Passes 7 to 6+7·moves move
     * cards that don't yet rest on a fitting card. The next four try kings into empty columns. The
     * last 7·moves passes move cards that do rest on one. For moves = 3 the blocks are 0–6, 7–27,
     * 28–31 and 32–52.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        final int moves = countMovableCards();

        initPassesWith(moves);

        for (int nextPass = passIndex + 1; nextPass < passLimit; nextPass = adjustPassIndex(nextPass) + 1) {
            passIndex = nextPass;

			// Move a column's top card to the first foundation that accepts it.

            if (passIndex > -1 && passIndex < 7) {
				final Card topCard = layout.columnList.get(passIndex).getTop();

                CardPile findFree = findFoundationFor(topCard);

                if (findFree != null) {
					alignCardTo(topCard, findFree.getTop());
					break;
				}
			}

			// Placing columns in Columns...

            if (passIndex > 6 && passIndex < 7 + moves * 7) {
                // Each column gets moves passes, one per face-up card. With moves = 3, pass 12
                // gives column (12−7)/3 = 1 and face-up card (12−7)%3 = 2.
                int columnIndex = (passIndex - 7) / moves;
                int offset = (passIndex - 7) % moves;

                if (layout.columnList.get(columnIndex).size() > 1) {
                    final Card shiftedCard = getNthFaceUpCard(offset);
					final Card targetPile = layout.columnList.get(columnIndex).getTop();

                    if (canMoveOnto(shiftedCard, targetPile)) {
                        // Cards that already rest on a fitting card wait for the last block.
                        if (!canLiftFromPile(shiftedCard)) {
							stackOnPile(takeCardsFrom(shiftedCard), targetPile);
							break;
						}
					}
				}
			}

			// Placing K into Empty Columns

            if (passIndex > 6 + moves * 7 && passIndex < 11 + moves * 7) {
				// index 0 to 3 picks which king to try, counting kings in column order from
				// position 1 upward.
				int index = passIndex - 7 - moves* 7;
                Card kingCard = null;
                int mark = -1;

                for (int i = 0; i < layout.columnList.size(); i++) {
					for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                        final Card target = layout.columnList.get(i).cardAt(j);
                        if (CardHelper.hasRank(target, Rank.RANK_K)) {
							mark++;
						}
                        // When mark reaches index, the inner loop stops; a king at position 1
                        // already heads its column and leaves kingCard null. Later columns stop at
                        // their first position because mark stays equal to index.
                        if (mark == index) {
                            if (j > 1) {
								kingCard = target;
							}
							break;
						}
					}
				}

                if (kingCard != null && !kingCard.isEmpty() && !kingCard.isFaceDown()) {
                    final CardPile ownerPile = findOwnerPile(kingCard);
                    if (ownerPile != null) {
                        final CardPile srcCards = ownerPile.copyFrom(ownerPile.indexOfCard(kingCard));
						// Without a destination from SolitaireHelper.findSingleTopCard, nothing is
						// proposed and the search goes on.
						final Card firstTopCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (firstTopCard != null) {
                            fanOnPile(srcCards, firstTopCard);
                            break;
                        }
					}
				}
			}

			// Moving face up cards that already sit on a fitting card onto another column

            if (passIndex > 10 + moves * 7 && passIndex < 11 + moves * 7 + moves * 7) {
                final int columnIndex = (passIndex - 11 - moves * 7) / moves;
                final int offset = (passIndex - 11 - moves * 7) % moves;

                if (layout.columnList.get(columnIndex).size() > 1) {
					final Card shiftedCard = getNthFaceUpCard(offset);
					final Card targetPile = layout.columnList.get(columnIndex).getTop();

                    if (canMoveOnto(shiftedCard, targetPile)) {
                        if (canLiftFromPile(shiftedCard)) {
                            stackOnPile(takeCardsFrom(shiftedCard), targetPile);
                            break;
                        }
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
     * Matches the blocks in onMoveMade: 7 + 7·moves + 4 + 7·moves; moves = 3 gives 53.
     */
    @Override
    public int getPassCountFor(int moves) {
        return moves * 7 + 11 + moves * 7;
    }


    /**
     * The game counts as lost only when no column top fits a foundation and no face-up card at
     * position 1 or above fits another column's top. A king at position 1 moving onto a RANK_EMPTY
     * top is not counted as a move.
     */
    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (findFoundationFor(layout.columnList.get(i).getTop()) != null) {
                return false;
            }

            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i == j) {
					continue;
				}
                for (int k = 1; k < layout.columnList.get(i).size(); k++) {
                    final Card target = layout.columnList.get(i).cardAt(k);

                    if (target != null && !target.isFaceDown() && !target.isEmpty()) {
                        if (canMoveOnto(target, layout.columnList.get(j).getTop())) {
                            if (k != 1 || (!CardHelper.hasRank(target, Rank.RANK_K)
                                    || !CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_EMPTY))) {
                                return false;
                            }
						}
					}
				}
			}
		}
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        // An empty foundation has size 1, which the ace rule in canMoveOnto relies on, so size 14
        // everywhere means 13 cards on each.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until restored is set, each call deals one card instead of running game logic. autoFlipTops
     * runs before autoMoveToFoundation, which doesn't check face-down, so the tops it sees are
     * already turned up.
     */
    @Override
    public void layoutTable() {
		if (!restored) {
			stepScriptedMove();
		} else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            autoFlipTops();
            autoMoveToFoundation();
            checkGameEnd();
		}
    }

    /**
     * On a column, having nothing held or a selection from this same column restarts the selection
     * at card. A selection from another column moves if its first card fits this column's top;
     * otherwise the selection also restarts. On a foundation, only a single held card can move.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating())
            return;

        final CardPile pile = findOwnerPile(card);
        if (pile == null) return;

		if (layout.columnList.contains(pile)) {
            if (heldCards.size() == 0) {
                pickUpFrom(card);
            } else {
                final CardPile ownerPile = findOwnerPile(heldCards.cardAt(0));
				if (pile.equals(ownerPile)) {
					pickUpFrom(card);
				} else if (canMoveOnto(heldCards.cardAt(0), pile.getTop())) {
                    moveCards(heldCards, pile);
                } else {
                    pickUpFrom(card);
                }
			}
		} else if (layout.rowList.contains(pile)) {
            if (heldCards.size() == 1) {
                if (canMoveOnto(heldCards.getTop(), pile.getTop())) {
                    moveCards(heldCards, pile);
				}
			}
		}
    }

    /**
     * Only the top card of its pile reacts. It goes to the first foundation that accepts it;
     * otherwise pickUpFrom starts at position 0 and selects every face-up card in the pile.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff()) return;

        final CardPile pile = findOwnerPile(card);
        if (pile == null || !card.equals(pile.getTop())) {
            return;
        }
        final CardPile movedCards = findFoundationFor(card);
        if (movedCards != null) {
            moveCards(new CardPile(card), movedCards);
		} else {
			pickUpFrom(pile.cardAt(0));
		}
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

        for (int i = 0; i < 7; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		
        for (int i = 0; i < 4; i++) {
			layout.rowList.add(new CardPile());
			addEmptySlot(layout.rowList.get(i));
		}
    }
}
