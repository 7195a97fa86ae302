/*
 * Runs a two-deck patience game with eight tableau columns, eight foundation rows, a face-down
 * stock and a face-up waste. setupPiles asks for two 52-card deals. layoutTable then calls
 * dealStep once per call until the deal sets restored; after that it refreshes the view, turns up
 * a stock card when the waste is empty and checks for the end of the game. Every move, whether
 * from a release, a press or a hint, is tested by canStack, which holds the building rules. The
 * selected field carries a picked-up card from one release to the next.
 */
package app.game3;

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
 * Left abstract: updateSideBar and other methods it calls are not defined in this class. Rows 0-3
 * build down in suit from a King, rows 4-7 build up in suit from an Ace, and columns build in suit
 * one rank either way.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2{
    /**
     * The card picked up by the last release, shown dimmed, or null when nothing is held. canStack
     * returns false for null, so a release with nothing held falls through to pickUp.
     */
    private Card selected = null;

    public SolitaireGame(ActionCounter stepsCounter, CardSpacing numberOfCardsOnBoard, GameCallback listener) {
        super(stepsCounter, numberOfCardsOnBoard, listener);
    }

    /**
     * Runs on each settled layout. When the waste is empty and the stock still has a real card
     * (size above 1, because index 0 is the empty slot), it turns the stock's last card face up
     * onto the waste. The waste has no empty slot, so its empty test is size 0.
     */
    private void recycleStock() {
        if (isAnimating()) return;
        if (this.layout.gridCells.size() > 1 && this.layout.cellList.size() == 0) {
            this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Tells whether cardToMove may go onto onCard's pile. The mover must be the top of a column,
     * the waste or a row, and the target must be a column or a row. Rows 0-3 take the same suit
     * one rank lower, or a King on the empty slot. Rows 4-7 take the same suit one rank higher, or
     * an Ace on the empty slot. Columns take the same suit one rank either way, or any card when
     * only the slot is left. Example: a 7 fits on its suit's 8 in row 2, on its 6 in row 5, and on
     * either in a column.
     */
    private boolean canStack(Card cardToMove, Card onCard) {
        if (cardToMove == null || onCard == null) return false;
        if (cardToMove.isEmpty()) return false;
        if (onCard.equals(cardToMove)) return false;
        CardPile targetPile = findOwnerPile(onCard);
        CardPile ownerPile = findOwnerPile(cardToMove);
        if (targetPile != null && ownerPile != null) {
            // The stock is neither a column nor a row, so nothing can be played onto it.
            if (!this.layout.columnList.contains(targetPile) && !this.layout.rowList.contains(targetPile))
                return false;
            if (!this.layout.columnList.contains(ownerPile)
                    && !this.layout.cellList.equals(ownerPile)
                    && !this.layout.rowList.contains(ownerPile))
                return false;
            Card topCard = targetPile.getTop();
            if (topCard == null) return false;
            // Only a pile's top card may move, so a buried card is refused even when its rank
            // would fit.
            if (!cardToMove.equals(ownerPile.getTop())) return false;
            if (this.layout.rowList.contains(targetPile)) {
                // The King and Ace branches also need isSafeToMove, so two rows cannot begin with
                // an identical card.
                if (this.layout.rowList.indexOf(targetPile) < 4) {
                    return (CardHelper.hasSameSuit(cardToMove, topCard)
                            && cardToMove.getRankValue() == topCard.getRankValue() - 1) ||
                            (CardHelper.hasRank(cardToMove, Rank.RANK_K) && topCard.isEmpty() && isSafeToMove(cardToMove));
                } else {
                    return (CardHelper.hasSameSuit(cardToMove, topCard)
                            && cardToMove.getRankValue() == topCard.getRankValue() + 1) ||
                            (CardHelper.hasRank(cardToMove, Rank.RANK_A) && topCard.isEmpty() && isSafeToMove(cardToMove));
                }
            } else
                return (CardHelper.hasSameSuit(cardToMove, topCard)
                        && (cardToMove.getRankValue() == topCard.getRankValue() + 1 ||
                        cardToMove.getRankValue() == topCard.getRankValue() - 1)) || topCard.isEmpty();
        }
        return false;
    }

    /**
     * Returns the first row that accepts the card, scanning in index order, so a fitting
     * descending row 0-3 wins over any ascending row. Returns null when no row fits. Used by
     * onCardPressed and isLost.
     */
    private CardPile findTarget(Card cardToMove) {
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (canStack(cardToMove, this.layout.rowList.get(i).getTop())) {
                return this.layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves one card to the pile that owns targetCard; targetCard serves only to find that pile.
     * completeTurn runs before the piles change, and the later refreshView drops the dimmed
     * selection. Callers test canStack first.
     */
    private void moveCard(Card cardToMove, Card targetCard) {
        if (cardToMove == null || targetCard == null) return;
        CardPile sourcePile = findOwnerPile(cardToMove);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) return;
        completeTurn();
        sourcePile.removeCard(cardToMove);
        targetPile.addCard(cardToMove);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * A release on the stock. Deals its last card face up to the waste or, when only the empty
     * slot is left, spends a recycle to turn the waste back into the stock.
     */
    private void dealStock() {
        completeTurn();
        refreshView();
        Card top = this.layout.gridCells.getTop();
        if (top == null || top.isEmpty()) {
            // With no recycles left, a tap on the empty stock does nothing and updateSideBar is not
            // reached.
            if (recycleCount == 0) return;
            // Adding the waste from its last card to its first reverses it, so the stock deals
            // again in the old order. Example: waste A, B, C with C on top becomes stock slot, C,
            // B, A with A on top.
            for (int i = this.layout.cellList.size() - 1; i > -1; i--) {
                this.layout.gridCells.addCard(this.layout.cellList.cardAt(i));
            }
            this.layout.cellList.clear();
            this.layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            // setupPiles sets this to 1, so one redeal is allowed per game.
            recycleCount--;
        } else {
            GameHub.playSlideSound();
            this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Holds the released card if it is the top of a column, the waste or a row. refreshView runs
     * first and undims any earlier held card, so at most one card is dimmed at a time.
     */
    private void pickUp(Card cardToMove) {
        CardPile ownerPile = findOwnerPile(cardToMove);
        if (ownerPile == null) return;
        if (cardToMove.isEmpty()) return;
        if (!this.layout.columnList.contains(ownerPile) && !this.layout.cellList.equals(ownerPile) && !this.layout.rowList.contains(ownerPile))
            return;
        if (!cardToMove.equals(ownerPile.getTop()))
            return;
        refreshView();
        if (!cardToMove.isEmpty()) {
            this.selected = cardToMove;
            CardHelper.dimCard(cardToMove);
        }
    }

    /**
     * Deals one step of the opening layout per call, counting steps in hintIndex. Step 1 moves 67
     * cards face down to the stock and step 2 puts one card on the waste. Steps 3-38 give columns
     * 0 to 7 eight, seven, six, five, four, three, two and one cards. That is 67 + 1 + 36 = 104
     * cards, the two deals from setupPiles.
     */
    private void dealStep() {
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(67));
        } else if (hintIndex == 2) {
            this.layout.cellList.addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 10) {
            this.layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 11) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 12) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 13) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 14) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 15) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 16) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 17) {
            this.layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 18) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 19) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 20) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 21) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 22) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 23) {
            this.layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 24) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 25) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 26) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 27) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 28) {
            this.layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 29) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 30) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 31) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 32) {
            this.layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 33) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 34) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 35) {
            this.layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 36) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 37) {
            this.layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 38) {
            this.layout.columnList.get(7).addCard(board2.dealNext());
            // Last card of the deal; from now on layoutTable takes its refresh path instead of
            // dealing.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Refuses the card when any row already has a real card at index 1, the first one above the
     * empty slot, with the same rank and suit. With two decks this stops two rows from starting on
     * the same King or Ace.
     */
    private boolean isSafeToMove(Card card) {
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (this.layout.rowList.get(i).size() > 1) {
                Card cardAt = this.layout.rowList.get(i).cardAt(1);
                if (CardHelper.hasSameRank(cardAt, card) && CardHelper.hasSameSuit(cardAt, card)) return false;
            }
        }
        return true;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // each pass index stands for one candidate move between two piles
        int passIndex = this.passIndex;
        // The field is written before each candidate is tried, so after a hit it holds the index
        // of the move being shown.
        while (passIndex + 1 < passLimit) {
            passIndex++;
            this.passIndex = passIndex;
            if (passIndex > -1 && passIndex < 64) {
                // Example: pass 13 tries the top of column 1 on the top of row 5.
                int columnIndex = passIndex / 8;
                int rowIndex = passIndex % 8;
                if (this.layout.columnList.get(columnIndex).size() > 1 && this.layout.rowList.get(rowIndex).size() > 1) {
                    Card cardToMove = this.layout.columnList.get(columnIndex).getTop();
                    Card targetCard = this.layout.rowList.get(rowIndex).getTop();
                    if (canStack(cardToMove, targetCard)) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 64-71 try the top of column (pass - 64) on the first empty row (size 1, slot
            // only) that accepts it.
            if (passIndex > 63 && passIndex < 72) {
                int columnIndex = passIndex - 64;
                if (this.layout.columnList.get(columnIndex).size() > 1) {
                    Card cardToMove = this.layout.columnList.get(columnIndex).getTop();
                    Card targetCard = null;
                    for (int i = 0; i < this.layout.rowList.size(); i++) {
                        if (this.layout.rowList.get(i).size() == 1 && canStack(cardToMove, this.layout.rowList.get(i).getTop())) {
                            targetCard = this.layout.rowList.get(i).getTop();
                            break;
                        }
                    }
                    if (targetCard != null) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 72-79 try the waste's top on non-empty row (pass - 72).
            if (passIndex > 71 && passIndex < 80) {
                if (this.layout.cellList.size() > 0) {
                    int rowIndex = passIndex - 72;
                    if (this.layout.rowList.get(rowIndex).size() > 1) {
                        Card cardToMove = this.layout.cellList.getTop();
                        Card targetCard = this.layout.rowList.get(rowIndex).getTop();
                        if (canStack(cardToMove, targetCard)) {
                            alignCardTo(cardToMove, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Pass 80 alone tries the waste's top on the first empty row that accepts it.
            if (passIndex > 79 && passIndex < 81) {
                if (this.layout.cellList.size() > 0) {
                    Card cardToMove = this.layout.cellList.getTop();
                    Card targetCard = null;
                    for (int i = 0; i < this.layout.rowList.size(); i++) {
                        if (this.layout.rowList.get(i).size() == 1 && canStack(cardToMove, this.layout.rowList.get(i).getTop())) {
                            targetCard = this.layout.rowList.get(i).getTop();
                            break;
                        }
                    }
                    if (targetCard != null) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Example: pass 100 gives x = 19 and tries column 2's top on column 3's top. When both
            // indexes match, canStack refuses, because a card never stacks on itself.
            if (passIndex > 80 && passIndex < 145) {
                int x = passIndex - 81;
                int columnIndex = x / 8;
                int rowIndex = x % 8;
                if (this.layout.columnList.get(columnIndex).size() > 1 && this.layout.columnList.get(rowIndex).size() > 1) {
                    Card cardToMove = this.layout.columnList.get(columnIndex).getTop();
                    Card targetCard = this.layout.columnList.get(rowIndex).getTop();
                    if (canStack(cardToMove, targetCard)) {
                        placeBelow(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 145-152 try the waste's top on non-empty column (pass - 145).
            if (passIndex > 144 && passIndex < 153) {
                int columnIndex = passIndex - 145;
                if (this.layout.cellList.size() > 0 && this.layout.columnList.get(columnIndex).size() > 1) {
                    Card cardToMove = this.layout.cellList.getTop();
                    Card targetCard = this.layout.columnList.get(columnIndex).getTop();
                    if (canStack(cardToMove, targetCard)) {
                        placeBelow(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 153-160 need at least two real cards in the column, so moving its top still
            // leaves a card behind.
            if (passIndex > 152 && passIndex < 161) {
                int columnIndex = passIndex - 153;
                if (this.layout.columnList.get(columnIndex).size() > 2) {
                    Card cardToMove = this.layout.columnList.get(columnIndex).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (targetCard != null && canStack(cardToMove, targetCard)) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Pass 161 tries the waste's top on the card returned by
            // SolitaireHelper.findSingleTopCard.
            if (passIndex > 160 && passIndex < 162) {
                if (this.layout.cellList.size() > 0) {
                    Card cardToMove = this.layout.cellList.getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (targetCard != null && canStack(cardToMove, targetCard)) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 162-225 try the top of row x / 8 on the top of column x % 8.
            if (passIndex > 161 && passIndex < 226) {
                int x = passIndex - 162;
                int considerRowIndex = x / 8;
                int columnIndex = x % 8;
                if (this.layout.rowList.get(considerRowIndex).size() > 1 && this.layout.columnList.get(columnIndex).size() > 1) {
                    Card cardToMove = this.layout.rowList.get(considerRowIndex).getTop();
                    Card targetCard = this.layout.columnList.get(columnIndex).getTop();
                    if (canStack(cardToMove, targetCard)) {
                        placeBelow(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 226-233 try the top of row (pass - 226) on the card from findSingleTopCard.
            if (passIndex > 225 && passIndex < 234) {
                int rowIndex = passIndex - 226;
                if (this.layout.rowList.get(rowIndex).size() > 1) {
                    Card cardToMove = this.layout.rowList.get(rowIndex).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (targetCard != null && canStack(cardToMove, targetCard)) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 234-297 try one row's top on another row's top; a row paired with itself
            // fails canStack.
            if (passIndex > 233 && passIndex < 298) {
                int x = passIndex - 234;
                int considerRowIndex = x / 8;
                int rowIndex = x % 8;
                if (this.layout.rowList.get(considerRowIndex).size() > 1 && this.layout.rowList.get(rowIndex).size() > 1) {
                    Card cardToMove = this.layout.rowList.get(considerRowIndex).getTop();
                    Card targetCard = this.layout.rowList.get(rowIndex).getTop();
                    if (canStack(cardToMove, targetCard)) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 298-305 try only rows with two or more real cards against empty rows, so a
            // lone King or Ace is never suggested moving to an empty row.
            if (passIndex > 297 && passIndex < 306) {
                int rowIndex = passIndex - 298;
                if (this.layout.rowList.get(rowIndex).size() > 2) {
                    Card cardToMove = this.layout.rowList.get(rowIndex).getTop();
                    Card targetCard = null;
                    for (int i = 0; i < this.layout.rowList.size(); i++) {
                        if (this.layout.rowList.get(i).size() == 1 && canStack(cardToMove, this.layout.rowList.get(i).getTop())) {
                            targetCard = this.layout.rowList.get(i).getTop();
                            break;
                        }
                    }
                    if (targetCard != null) {
                        alignCardTo(cardToMove, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            passIndex = adjustPassIndex(passIndex);
        }
        // When no move was found, the stock top is pulsed if dealing or a recycle is still
        // possible; this is the same test isLost starts with.
        if (!passEnded) {
            if (this.layout.gridCells.size() > 1 || (this.layout.cellList.size() > 0 && recycleCount > 0)) {
                Card cardToPulse = this.layout.gridCells.getTop();
                CardHelper.pulseCard(cardToPulse);
            }
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        return 306;
    }

    @Override
    public boolean isLost() {
        if (this.layout.gridCells.size() > 1) {
            return false;
        }
        if (this.layout.cellList.size() > 0 && recycleCount > 0) {
            return false;
        }

        for (int i = 0; i < this.layout.columnList.size(); i++) {
            if (this.layout.columnList.get(i).size() > 1) {
                Card cardToMove = this.layout.columnList.get(i).getTop();
                if (findTarget(cardToMove) != null) {
                    return false;
                }
                for (int j = 0; j < this.layout.columnList.size(); j++) {
                    if (i == j) continue;
                    if (this.layout.columnList.get(j).size() > 1 && canStack(cardToMove, this.layout.columnList.get(j).getTop())) {
                        return false;
                    } else if (this.layout.columnList.get(i).size() > 2 && this.layout.columnList.get(j).size() == 1) {
                        return false;
                    }
                }
            }
        }

        if (this.layout.cellList.size() > 0) {
            Card cardToMove = this.layout.cellList.getTop();
            if (findTarget(cardToMove) != null) return false;
            for (int i = 0; i < this.layout.columnList.size(); i++) {
                if (this.layout.columnList.get(i).size() > 1) {
                    if (canStack(cardToMove, this.layout.columnList.get(i).getTop()))
                        return false;
                } else {
                    // an empty column accepts the card
                    return false;
                }
            }
        }

        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (this.layout.rowList.get(i).size() > 1) {
                Card cardToMove = this.layout.rowList.get(i).getTop();
                for (int j = 0; j < this.layout.columnList.size(); j++) {
                    if (this.layout.columnList.get(j).size() > 1) {
                        if (canStack(cardToMove, this.layout.columnList.get(j).getTop()))
                            return false;
                    } else {
                        // an empty column accepts the card
                        return false;
                    }
                }
                for (int j = 0; j < this.layout.rowList.size(); j++) {
                    if (i == j) continue;
                    if (this.layout.rowList.get(j).size() > 1) {
                        if (canStack(cardToMove, this.layout.rowList.get(j).getTop()))
                            return false;
                    } else if (this.layout.rowList.get(i).size() > 2) {
                        if (canStack(cardToMove, this.layout.rowList.get(j).getTop()))
                            return false;
                    }
                }
            }

        }
        return true;
    }

    @Override
    public boolean canRestart() {
        int count = SolitaireHelper.countCards(this.layout.rowList);
        return count > 90;
    }

    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            recycleStock();
            checkGameEnd();
        }

    }


    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        if (this.layout.gridCells.containsCard(card)) {
            dealStock();
        } else if (canStack(this.selected, card)) {
            moveCard(this.selected, card);
        } else {
            pickUp(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) return;
        if (!this.layout.columnList.contains(ownerPile) && !this.layout.cellList.equals(ownerPile) && !this.layout.rowList.contains(ownerPile))
            return;
        if (!card.equals(ownerPile.getTop())) return;
        CardPile targetPile = findTarget(card);
        if (targetPile != null) {
            moveCard(card, targetPile.getTop());
        } else {
            pickUp(card);
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) return;
        if (this.selected != null) {
            CardHelper.undimCard(this.selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();

        for (int i = 0; i < 8; i++) {
            this.layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(i));
        }

        for (int i = 0; i < 8; i++) {
            this.layout.rowList.add(new CardPile());
            addEmptySlot(this.layout.rowList.get(i));
        }
        addEmptySlot(this.layout.gridCells);
    }

}
