/*
 * Runs the rules of a two-deck game. The eight rowList piles are built up from an ace one rank at
 * a time, and the twelve columnList piles are built down one rank at a time or onto an empty card.
 * gridCells holds the face-down remainder, and cellList holds the face-up card turned from it.
 * layoutTable drives play: before restored is set, each call deals one card through runDemoStep.
 * After that, each call may refill cellList, auto-move one card to a rowList pile and place the
 * cellList card by findSingleTopCard. Taps go through onCardPressed and onCardReleased, which
 * share pendingCard as a dimmed selection that refreshView clears.
 */
package app.solitaire14;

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
 * Abstract because drawing is left to subclasses; SolitaireScreen supplies refreshOverlays,
 * updateSideBar and layoutPiles in an anonymous subclass.
 */
public abstract class SolitaireLogic extends SolitaireBase implements GameListener2 {

    /**
     * Card chosen by a tap and dimmed while it waits for a target tap; null when nothing is
     * selected. Only selectCard sets it, and refreshView clears it.
     */
    private Card pendingCard = null;

    public SolitaireLogic(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * Moves at most one card per call to a rowList pile. It first tries the top of the first
     * column, in index order, that has more than one card and a target; otherwise it tries the
     * cellList top. A found target is dropped when hasBlockingCard reports another rowList pile
     * lagging behind.
     */
    private void tryAutoMove() {
        if(isAnimating()) return;
        if(SolitaireHelper.isAutoProcessOff()) return;

        CardPile idlePile = null;
        Card topCard = null;
        CardPile foundPile = null;

        for(int i = 0; i < layout.columnList.size(); i++) {
            idlePile = layout.columnList.get(i);
            if(idlePile.size() > 1) {
                topCard = idlePile.getTop();
                if(topCard != null) {
                    foundPile = findTargetPile(topCard);
                    // When foundPile is already null, hasBlockingCard checks every rowList pile,
                    // and its answer changes nothing.
                    if(hasBlockingCard(topCard, foundPile)) {
                        foundPile = null;
                    }
                    if(foundPile != null) break;
                }
            }
        }

        // Reached only when no column card qualified; idlePile and topCard are overwritten, so the
        // move below takes the cellList card.
        if(foundPile == null && layout.cellList.size() > 0) {
            idlePile = layout.cellList;
            topCard = idlePile.getTop();

            foundPile = findTargetPile(topCard);
            if(hasBlockingCard(topCard, foundPile)) {
                foundPile = null;
            }
        }

        if(foundPile != null && topCard != null) {
            // finishMove runs before the piles change, and topCard is undimmed only after
            // refreshView has cleared any selection.
            finishMove();
            foundPile.addCard(topCard);
            idlePile.removeCard(topCard);

            refreshView();
            CardHelper.undimCard(topCard);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * When cellList has cards and findSingleTopCard returns a column card, the last cellList card
     * goes onto that card's pile with no rank check. If no owner pile is found, nothing changes.
     */
    private void tryMoveStockCard() {
        if(isAnimating()) return;
        if(layout.cellList.size() == 0) return;

        Card singleCard = SolitaireHelper.findSingleTopCard(layout.columnList);
        if(singleCard == null) return;

        CardPile targetPile = findOwnerPile(singleCard);
        if(targetPile == null) return;

        Card topCard = layout.cellList.removeLast();
        targetPile.addCard(topCard);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns the last gridCells card face up into cellList, but only while cellList is empty, so a
     * new card is drawn only after the previous one has been played.
     */
    private void tryRefillEmptyPile() {
        if(isAnimating()) return;

        if(layout.gridCells.size() > 0
                && layout.cellList.size() == 0) {

            Card topCard = layout.gridCells.removeLast();
            layout.cellList.addFaceUp(topCard);

            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether topCard may go on bottomCard. The source pile must be cellList or a column
     * and must differ from the destination, which must be a rowList pile or a column. On a rowList
     * pile, an ace may go on an empty card, and any card may go on one rank below it, e.g. a 7 on
     * a 6. On a column, the card must be one rank lower, e.g. a 6 on a 7, or any card may go on an
     * empty card. Only getRankValue is compared.
     */
    private boolean canStackOn(Card topCard, Card bottomCard) {
        if(topCard == null || bottomCard == null) return false;

        CardPile destCard = findOwnerPile(bottomCard);
        CardPile sourceCard = findOwnerPile(topCard);

        if(sourceCard == destCard) return false;

        boolean isTopFree = layout.cellList.equals(sourceCard)
                || layout.columnList.contains(sourceCard);

        if(!isTopFree) return false;

        boolean isNotBottomFree = layout.rowList.contains(destCard)
                || layout.columnList.contains(destCard);

        if(!isNotBottomFree) return false;

        if(layout.rowList.contains(destCard)) {
            // Read as (empty and ace) or the rank test, because && binds tighter than ||.
            return bottomCard.isEmpty() && CardHelper.hasRank(topCard, Rank.RANK_A)
                    || (bottomCard.getRankValue() == topCard.getRankValue() - 1);
        }

        return bottomCard.getRankValue() == topCard.getRankValue() + 1
                || bottomCard.isEmpty();
    }

    /**
     * Holds an auto-move back while another rowList pile lags. With topCard a 5, needRank is 4, so
     * any pile other than toIgnore whose top rank is below 4 blocks the move, while a pile topped
     * by a 4 or higher does not. Aces are never blocked, and piles whose getTop is null are
     * skipped.
     */
    private boolean hasBlockingCard(Card topCard, CardPile toIgnore) {
        if(CardHelper.hasRank(topCard, Rank.RANK_A)) {
            return false;
        }

        for(int i = 0; i < layout.rowList.size(); i++) {
            if(!layout.rowList.get(i).equals(toIgnore)) {
                Card additionalTopCard = layout.rowList.get(i).getTop();
                if(additionalTopCard != null) {
                    int needRank = topCard.getRankValue() - 1;
                    if(additionalTopCard.getRankValue() < needRank) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first rowList pile, in index order, whose top accepts topCard under canStackOn,
     * or null. A null topCard always gives null because canStackOn rejects it.
     */
    private CardPile findTargetPile(Card topCard) {
        for(int i = 0; i < layout.rowList.size(); i++) {
            Card bottomCard = layout.rowList.get(i).getTop();
            if(canStackOn(topCard, bottomCard)) {
                return layout.rowList.get(i);
            }
        }

        return null;
    }

    /**
     * Applies no rules of its own; both callers check canStackOn or findTargetPile first.
     * completeTurn and refreshView run before the piles change, so any selection is cleared before
     * the card moves.
     */
    private void moveCards(Card topCard, Card bottomCard) {
        if(topCard != null && bottomCard != null) {
            CardPile topPile = findOwnerPile(topCard);
            CardPile bottomPile = findOwnerPile(bottomCard);

            if(topPile != null && bottomPile != null) {
                completeTurn();

                refreshView();

                topPile.removeCard(topCard);
                bottomPile.addCard(topCard);

                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Always clears the previous selection first. It then selects and dims card only if it is a
     * non-empty card outside the rowList piles and gridCells, so those piles never act as a move
     * source.
     */
    private void selectCard(Card card) {
        refreshView();

        if(card != null && !card.isEmpty()) {
            CardPile pile = findOwnerPile(card);
            if(!layout.rowList.contains(pile)) {
                if(!layout.gridCells.equals(pile)) {
                    pendingCard = card;
                    CardHelper.dimCard(card);
                }
            }
        }
    }

    // Deals three cards into each of the twelve columns, then fills the stock and the reserve.
    private void runDemoStep() {
        if(isAnimating()) return;
        // hintIndex serves as the deal step counter here, and each call deals a single card, so
        // the deal plays out over successive layoutTable calls.
        hintIndex += 1;

        // Steps 1 to 36 fill column (hintIndex - 1) / 3, so step 10 goes to column 3.
        if(hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(10).addCard(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(10).addCard(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(10).addCard(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(11).addCard(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(11).addCard(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(11).addCard(board2.dealNext());
        } else if (hintIndex == 37) {
            // The 36 column cards, these 67 cards and the one cellList card make 104, the same
            // total as the two 52-card calls in setupPiles.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(67));
        } else if (hintIndex == 38) {
            layout.cellList.addCard(board2.dealNext());
            // Ends the deal: from now on, layoutTable runs the play steps instead of runDemoStep.
            restored = true;
        }

        playPutSound();
    }

    // Hint passes: column to foundation, reserve to foundation, column to column,
    // reserve to column, then a column top onto the card found by findSingleTopCard.
    @Override
    public void onMoveMade() {
        if(isAnimating()) return;

        // initPasses runs first. The loop then resumes after passIndex, and passIndex is stored
        // before each pass, so the next call continues after the pass that gave the last hint.
        initPasses();

        for(int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;

            // Passes 0 to 11 try column i's top card on a rowList pile.
            if(i > -1 && i < 0 + 12) {
                if(layout.columnList.get(i).size() > 0) {
                    Card topCard = layout.columnList.get(i).getTop();

                    CardPile foundPile = findTargetPile(topCard);
                    if(foundPile != null) {
                        alignCardTo(topCard, foundPile.getTop());
                        return;
                    }
                }
            }

            // Pass 12 is the only index for the cellList top.
            if(i > 0 + 11 && i < 0 + 13) {
                if(layout.cellList.size() > 0) {
                    Card cardTop = layout.cellList.getTop();

                    CardPile foundPile = findTargetPile(cardTop);
                    if(foundPile != null) {
                        alignCardTo(cardTop, foundPile.getTop());

                        return;
                    }
                }
            }

            if(i > 0 + 12 && i < 125 + 32) {
                // Passes 13 to 156 cover 12 by 12 source and target pairs. For i = 40, (40 - 13) /
                // 12 = 2 and 27 % 12 = 3, so the pass tries column 2 onto column 3; pairs with
                // equal indexes are skipped.
                int sourcePile = (i - (0 + 13)) / 12;
                int targetPile = (i - (0 + 13)) % 12;

                if(sourcePile != targetPile) {
                    if(layout.columnList.get(sourcePile).size() > 1 && layout.columnList.get(targetPile).size() > 1) {

                        Card topCard = layout.columnList.get(sourcePile).getTop();
                        Card bottomCard = layout.columnList.get(targetPile).getTop();

                        if(canStackOn(topCard, bottomCard)) {
                            placeBelow(topCard, bottomCard);

                            return;
                        }
                    }
                }
            }

            // Passes 157 to 168 try the cellList top on column i - 157.
            if(i > 125 + 31 && i < 125 + 32 + 12) {

                int col = i - (125 + 32);
                if(layout.cellList.size() > 0) {
                    if(layout.columnList.get(col).size() > 1) {
                        Card topCard = layout.cellList.getTop();
                        Card bottomCard = layout.columnList.get(col).getTop();

                        if(canStackOn(topCard, bottomCard)) {
                            placeBelow(topCard, bottomCard);

                            return;
                        }
                    }
                }
            }

            // Passes 169 to 180 take the top of a column holding more than two cards and align it
            // to the card findSingleTopCard returns.
            if(i > 125 + 32 + 11 && i < 125 + 32 + 12 + 12) {
                if(layout.columnList.get(i - (125 + 32 + 12)).size() > 2) {
                    Card topCard = layout.columnList.get(i - (125 + 32 + 12)).getTop();
                    Card loseCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                    if(loseCard != null) {
                        alignCardTo(topCard, loseCard);
                        return;
                    }
                }
            }

            // The value adjustPassIndex returns replaces i before the loop's increment.
            i = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card calls give 104 cards, the total that runDemoStep hands out.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // 181 passes, indexes 0 to 180, as split up in onMoveMade.
        return 125 + 32 + 12 + 12;
    }

    @Override
    public boolean isLost() {
        // The game counts as lost only when none of these exists: a card from findSingleTopCard, a
        // rowList or column target for the cellList top, or a rowList target or another column for
        // any column top. Cards left in gridCells do not enter the test.
        Card cardOne = SolitaireHelper.findSingleTopCard(layout.columnList);
        if(cardOne != null) return false;

        if(layout.cellList.size() > 0) {
            Card tableCard = layout.cellList.getTop();
            if(findTargetPile(tableCard) != null) {
                return false;
            }

            for(int i = 0; i < layout.columnList.size(); i++) {
                Card bottom = layout.columnList.get(i).getTop();
                if(canStackOn(tableCard, bottom)) {
                    return false;
                }
            }
        }

        for(int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();
            if(findTargetPile(topCard) != null) {
                return false;
            }

            for(int j = 0; j < layout.columnList.size(); j++) {
                if(j != i) {
                    Card bottomCard = layout.columnList.get(j).getTop();
                    if(canStackOn(topCard, bottomCard)){
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // True once the rowList piles together hold more than 60 cards.
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        if(isAnimating()) return false;
        // Won when every rowList pile has 14 entries; never reported while an animation runs.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Until runDemoStep sets restored, each call deals one card. Afterwards the steps run in
        // this order, so a card that tryRefillEmptyPile turns up can be auto-moved or placed by
        // tryMoveStockCard in the same call, and checkGameEnd sees the result.
        if(!restored) {
            runDemoStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            tryRefillEmptyPile();
            tryAutoMove();
            tryMoveStockCard();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card hostView) {
        // Second tap of a tap-to-move: the top of the released card's pile is the target. If the
        // pending card stacks on it, the move is made; otherwise that top becomes the new
        // selection. With no pending card, canStackOn gets null and returns false, so a first tap
        // only selects.
        if(isAnimating()) return;
        CardPile pile = findOwnerPile(hostView);
        if(pile == null) return;

        Card pendingBottomCard = pile.getTop();
        if(pendingBottomCard == null) return;

        if(canStackOn(pendingCard, pendingBottomCard)) {
            moveCards(pendingCard, pendingBottomCard);
        } else {
            selectCard(pendingBottomCard);
        }
    }

    @Override
    public void onCardPressed(Card hostView) {
        if(isAnimating()) return;
        // Returns early when SolitaireHelper.isDoubleClickOff() is true. Presses on rowList piles
        // or gridCells are ignored; otherwise the pile's top goes to the first rowList pile that
        // accepts it, or becomes the selection.
        if(SolitaireHelper.isDoubleClickOff()) return;

        CardPile pile = findOwnerPile(hostView);
        if(pile == null) return;
        if(layout.rowList.contains(pile)) return;
        if(layout.gridCells.equals(pile)) return;

        Card topCard = pile.getTop();
        CardPile target = findTargetPile(topCard);
        if(target != null) {
            moveCards(topCard, target.getTop());
        } else {
            selectCard(topCard);
        }

        // Plays even when only a selection was made, and again after moveCards has already played
        // it.
        playMoveSound();
    }

    @Override
    public void refreshView() {
        // Undims and forgets the selection; moveCards and selectCard call this before they change
        // anything.
        if(pendingCard != null) {
            CardHelper.undimCard(pendingCard);
        }
        pendingCard = null;
    }

    @Override
    protected void createPiles() {
        // Builds 8 rowList piles and 12 columnList piles, passing each to addEmptySlot; gridCells
        // and cellList are used from LevelData and not created here.
        layout = new LevelData();

        for(int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        for(int j = 0; j < 12; j++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(j));
        }
    }
}
