/*
 * Game rules for a solitaire variant whose deal fills gridCells (the free cells) and the first
 * seven of nine tableau columns, with four foundation piles in rowList. layoutTable drives play:
 * while restored is false each call deals one more step, and afterwards it refreshes the side bar,
 * auto-moves at most one eligible card to a foundation and checks for the end of the game. Player
 * input comes through onCardPressed and onCardReleased, which share the selectedCard field: a
 * press or an unsuccessful release selects and dims a card, and a later release onto a legal
 * target moves it. canStackOn holds the move rules and is reused by findTarget, the hint search in
 * onMoveMade and the dead-end test in isLost.
 */
package app.game.solitaire;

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
 * Solitaire specific logic/helpers
 */
public abstract class SolitaireScreen extends SolitaireBase implements GameListener2 {

    /**
     * Card picked by the last press or release, dimmed while held; refreshView undims and clears
     * it, so any refresh outside an animation also drops the selection. canStackOn returns false
     * while this is null, so a release cannot move anything until a card has been selected.
     */
    private Card selectedCard = null;

    public SolitaireScreen(ActionCounter level, CardSpacing size, GameCallback gameListener) {
        super(level, size, gameListener);
    }

    /**
     * Scans the tableau tops first, then each free cell card, and moves the first card that has a
     * foundation target and is not held back by hasBlockingCard. At most one card moves per call.
     */
    private void moveToFoundation() {
        if (isAnimating()) return;

        int size;
        size = layout.columnList.size();
        Card card = null;
        CardPile freePile = null;
        CardPile oldPile = null;
        // card and oldPile keep the values of the last entry examined; they are used below only
        // when freePile was found in that same iteration, because each loop breaks right after a
        // target is kept.
        for (int i = 0; i < size; i++) {
            card = layout.columnList.get(i).getTop();
            oldPile = layout.columnList.get(i);
            if (card == null || card.isEmpty()) continue;
            freePile = findTarget(card);

            // A card with a target is still held back when another foundation lags too far behind
            // it; clearing freePile lets the scan move on to the next pile.
            if (hasBlockingCard(card, freePile)) {
                freePile = null;
            }

            if (freePile != null) break;
        }
        //check freecell
        if (freePile == null) {
            int freeSize = layout.gridCells.size();
            for (int i = 0; i < freeSize; i++) {
                card = layout.gridCells.cardAt(i);
                oldPile = layout.gridCells;
                if (card == null || card.isEmpty()) continue;
                freePile = findTarget(card);

                if (hasBlockingCard(card, freePile)) {
                    freePile = null;
                }

                if (freePile != null) break;
            }
        }
        if (freePile != null) {
            // finishMove runs before the piles change, and the card is added to the foundation
            // before it is removed from its old pile; afterwards the selection is cleared and the
            // moved card undimmed in case it was the dimmed selection.
            finishMove();
            freePile.addCard(card);
            oldPile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * oldPile is the pile holding targetCard and targetPile the one holding draggedCard. The
     * dragged card must come from a tableau column or the free cells, and the accepted moves then
     * depend on whether the target sits in a tableau column or a foundation. A null card, an empty
     * dragged card, or a card with no owner pile gives false.
     */
    private boolean canStackOn(Card draggedCard, Card targetCard) {
        if (draggedCard == null || targetCard == null) return false;
        if (draggedCard.isEmpty()) return false;
        CardPile oldPile = findOwnerPile(targetCard);
        CardPile targetPile = findOwnerPile(draggedCard);
        if (oldPile == null || targetPile == null) return false;

        boolean draggedFromTableau = layout.columnList.contains(targetPile);
        boolean draggedFromFreecell = layout.gridCells.equals(targetPile);
        if (!draggedFromTableau && !draggedFromFreecell) return false;

        boolean stackOnTableau = layout.columnList.contains(oldPile);
        boolean stackOnFoundation = layout.rowList.contains(oldPile);

        //empty target slot, or a king onto an ace
        if (stackOnTableau && (targetCard.isEmpty() ||
            CardHelper.hasRank(draggedCard, Rank.RANK_K) && CardHelper.hasRank(targetCard, Rank.RANK_A))) return true;

        // Reached only for a non-empty target other than the king-on-ace case; e.g. a dragged rank
        // value 6 onto a 7 succeeds only when isValidPair(dragged, target) returns false.
        if (stackOnTableau) {
            //one rank lower, and the pair must not pass isValidPair
            boolean stackOnTableau2 = !isValidPair(draggedCard, targetCard)
                && draggedCard.getRankValue() == targetCard.getRankValue() - 1;
            if (stackOnTableau2) return true;
        }
        // && binds tighter than ||, so this reads (ace and foundation of size 1) or (same suit and
        // one rank higher); a same-suit 4 goes on a 3 whatever the pile size.
        if (stackOnFoundation) {
            //ace onto a pile holding one card, or same suit one rank higher
            boolean stackOnFoundation2 = CardHelper.hasRank(draggedCard, Rank.RANK_A)
                && oldPile.size() == 1 || CardHelper.hasSameSuit(draggedCard, targetCard)
                && draggedCard.getRankValue() == targetCard.getRankValue() + 1;
            if (stackOnFoundation2) return true;
        }
        return false;
    }

    /**
     * Returns true when a foundation other than excludePile has a top card whose rank value is
     * below the target's minus one; null tops are skipped. Example: for a 5, foundations topped by
     * a 4 or higher pass, one topped by a 3 blocks. With a null excludePile every foundation is
     * checked.
     */
    private boolean hasBlockingCard(Card targetCard, CardPile excludePile) {
        int freeSize = layout.rowList.size();
        for (int i = 0; i < freeSize; i++) {
            //check all piles except this one
            if (layout.rowList.get(i).equals(excludePile)) continue;
            Card emptyCard = layout.rowList.get(i).getTop();
            //another foundation lags more than one rank behind
            if (emptyCard == null || emptyCard.getRankValue() >= targetCard.getRankValue() - 1) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns the first foundation in rowList order whose top accepts the candidate under
     * canStackOn, or null; a null candidate is rejected there and so yields null.
     */
    private CardPile findTarget(Card candidate) {
        int row = layout.rowList.size();
        for (int i = 0; i < row; i++) {
            CardPile pile = layout.rowList.get(i);
            Card pilePeek = pile.getTop();
            if (canStackOn(candidate, pilePeek)) return pile;
        }
        return null;
    }

    /**
     * toDestination only selects the destination pile; fromSource always goes onto that pile's
     * top. completeTurn and refreshView run before the piles change, so an earlier selection is
     * undimmed first unless an animation is running.
     */
    private void moveCard(Card fromSource, Card toDestination) {
        if (fromSource == null || toDestination == null) return;
        CardPile sourcePile = findOwnerPile(fromSource);
        CardPile destinationPile = findOwnerPile(toDestination);
        if (sourcePile == null || destinationPile == null) return;

        completeTurn();

        refreshView();
        sourcePile.removeCard(fromSource);
        destinationPile.addCard(fromSource);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Clears any earlier selection first, so only one card is dimmed at a time; an empty slot card
     * leaves nothing selected.
     */
    private void selectCard(Card targetCard) {
        refreshView();
        if (targetCard.isEmpty()) return;
        selectedCard = targetCard;
        CardHelper.dimCard(targetCard);
    }

    /**
     * Advances the deal by one step per call, counted in hintIndex, each step adding one
     * board2.takeCard() result: steps 1-10 go to gridCells, 11-19 to column 0, 20-27 to column 1,
     * 28-34 to column 2, 35-40 to column 3, 41-45 to column 4, 46-49 to column 5 and 50-52 to
     * column 6. The put sound plays on every call not skipped for animation.
     */
    private void dealNextCard() {
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.gridCells.addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(6).addAll(board2.takeCard());
            // Last of the 10+9+8+7+6+5+4+3 = 52 steps; setting restored makes layoutTable switch
            // from dealing to play, and columns 7 and 8 start with nothing dealt.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for the next hint, resuming after the last checked pass.
     * Passes 0-9: freecell card to foundation; 10-18: tableau card to foundation;
     * 19-28: freecell card onto a tableau; 29-109: tableau card onto another tableau;
     * 110-119: freecell card onto a single top card; 120-128: tableau card onto a single top card.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // passIndex is updated before each pass is tried, so after a hint the next call resumes at
        // the pass after the one that produced it.
        int moveCounter = passIndex;
        while (true) {
            int pass = moveCounter + 1;
            if (pass >= passLimit) return;
            passIndex = pass;
            // The free cell index equals the pass number; the size check skips indexes beyond the
            // cards currently held.
            if (pass > -1 && pass < 10 && layout.gridCells.size() > pass) {
                //move it from plinth to foundation
                CardPile targetPile = findTarget(layout.gridCells.cardAt(pass));

                if (targetPile != null) {
                    alignCardTo(layout.gridCells.cardAt(pass), targetPile.getTop());
                    return;
                }
            }
            if (pass > 9 && pass < 19) {
                // Nine passes, one per tableau column; e.g. pass 14 checks column 4's top card.
                int targetColumn = pass - 10;
                Card selectedCard = layout.columnList.get(targetColumn).getTop();
                CardPile findPile = findTarget(selectedCard);

                if (findPile != null) {
                    alignCardTo(selectedCard, findPile.getTop());
                    return;
                }
            }
            // Only the first column whose non-empty top accepts the free cell card is offered,
            // through placeBelow.
            if (pass > 18 && pass < 29) {
                int plinthSize = layout.gridCells.size();
                int cardIndex = pass - 19;
                if (plinthSize > cardIndex) {
                    Card plinthCard2 = layout.gridCells.cardAt(cardIndex);
                    Card canSurviveInTableau = null;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        Card tableauSurvive = layout.columnList.get(j).getTop();
                        if (tableauSurvive == null || tableauSurvive.isEmpty()
                            || !canStackOn(plinthCard2, tableauSurvive)) continue;
                        canSurviveInTableau = tableauSurvive;
                        break;
                    }
                    if (canSurviveInTableau != null) {
                        placeBelow(plinthCard2, canSurviveInTableau);
                        return;
                    }
                }
            }
            if (pass > 28 && pass < 110) {
                // The 81 passes cover every ordered pair of the nine columns: combination / 9 is
                // the source and combination % 9 the target, e.g. pass 40 gives combination 11,
                // column 1 onto column 2. The target column must hold more than one entry.
                int combination = pass - 29;
                int fromColumn = combination / 9;
                int toColumn = combination % 9;
                if (layout.columnList.get(toColumn).size() > 1) {
                    Card selectedCard = layout.columnList.get(fromColumn).getTop();
                    Card targetCard = layout.columnList.get(toColumn).getTop();
                    if (canStackOn(selectedCard, targetCard)) {
                        placeBelow(selectedCard, targetCard);
                        return;
                    }
                }
            }
            // Pairs the free cell card at index pass - 110 with whatever findSingleTopCard picks
            // from the columns, without a canStackOn check.
            if (pass > 109 && pass < 120) {
                int plinthSize = layout.gridCells.size();
                int cardIndex = pass - 110;
                if (plinthSize > cardIndex) {
                    Card singleCard = layout.gridCells.cardAt(cardIndex);
                    Card selected = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (selected != null) {
                        alignCardTo(singleCard, selected);
                        return;
                    }
                }
            }
            // Column pass - 120 is offered only when it holds more than two entries; its top is
            // paired with the findSingleTopCard result, again without canStackOn.
            if (pass > 119 && pass < 129) {
                CardPile selected = layout.columnList.get(pass - 120);
                if (selected.size() > 2) {
                    Card top = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (top != null) {
                        alignCardTo(selected.getTop(), top);
                        return;
                    }
                }
            }
            // adjustPassIndex sets where the scan continues after a pass found nothing; the loop
            // ends only with a hint or once pass reaches passLimit.
            moveCounter = adjustPassIndex(pass);
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One more than the highest pass number 128 handled in onMoveMade.
        return 129;
    }

    @Override
    public boolean isLost() {
        // Returns false as soon as one move exists: a free cell card to a foundation or onto a
        // tableau top, a tableau top to a foundation or another column, or a column of more than
        // two entries when another column's top is an empty slot. Only when every check fails does
        // it return true.
        int size = layout.gridCells.size();
        for (int i = 0; i < size; i++) {
            Card freeSlotCard = layout.gridCells.cardAt(i);
            CardPile targetPile = findTarget(freeSlotCard);
            if (targetPile != null) return false;
            //also check moves onto the tableau
            for (int j = 0; j < layout.columnList.size(); j++) {
                Card tableauCard = layout.columnList.get(j).getTop();
                boolean canMove = canStackOn(freeSlotCard, tableauCard);
                if (canMove) return false;
            }
        }
        size = layout.columnList.size();
        for (int i = 0; i < size; i++) {
            Card plainthCard = layout.columnList.get(i).getTop();
            if (plainthCard == null) continue;
            CardPile targetPile = findTarget(plainthCard);
            if (targetPile != null) return false;
            //also check moves onto the other tableaus
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i == j) continue;
                Card tableauCard = layout.columnList.get(j).getTop();
                // An empty target column counts only when the source column has more than two
                // entries, so moving a column of at most two entries into an empty one is not
                // counted.
                if (tableauCard != null && tableauCard.isEmpty()) {
                    if (layout.columnList.get(i).size() > 2) return false;
                } else {
                    boolean canMoveCard = canStackOn(plainthCard, tableauCard);
                    if (canMoveCard) return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Offered once the foundations together hold more than 30 entries as counted by
        // countCards.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Needs size 14 on every foundation pile, and stays false while any animation is running.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Each call after the deal runs the full play sequence, including at most one automatic
        // foundation move through moveToFoundation.
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            moveToFoundation();
            refreshView();
            checkGameEnd();
        }
    }

    /**
     * Moves the selected card onto the given card when allowed, otherwise selects the given card.
     */
    @Override
    public void onCardReleased(Card releasedCard) {
        if (isAnimating()) return;

        // The pile owning the released card decides the rule: on a tableau column or the free
        // cells the selected card must fit that pile's top, on a foundation it must fit the
        // released card itself.
        CardPile targetPile = findOwnerPile(releasedCard);
        if (targetPile == null) return;
        if (layout.columnList.contains(targetPile) || layout.gridCells.equals(targetPile)) {
            if (canStackOn(selectedCard, targetPile.getTop())) {
                moveCard(selectedCard, releasedCard);
            } else if (layout.gridCells.equals(targetPile) || releasedCard.equals(targetPile.getTop())) {
                selectCard(releasedCard);
            }
        } else if (layout.rowList.contains(targetPile)) {
            if (canStackOn(selectedCard, releasedCard)) {
                moveCard(selectedCard, releasedCard);
            }
        }
    }

    /**
     * Sends the pressed card to a foundation when possible, otherwise selects it.
     */
    @Override
    public void onCardPressed(Card pressedCard) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile targetPile = findOwnerPile(pressedCard);
        if (targetPile == null) return;

        // Only column tops and free cell cards react to a press; covered tableau cards and
        // foundation cards are ignored.
        if (layout.columnList.contains(targetPile)
            && !pressedCard.equals(targetPile.getTop())) {
            return;
        } else if (layout.rowList.contains(targetPile)) {
            return;
        }

        //try to move card to foundation
        CardPile foundationPile = findTarget(pressedCard);
        if (foundationPile != null) {
            moveCard(pressedCard, foundationPile.getTop());
            return;
        } else {
            selectCard(pressedCard);
        }
    }

    @Override
    public void refreshView() {
        // While animating, the selection and its dimming stay in place.
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Builds nine tableau columns and four foundations, each given an empty slot card;
        // gridCells is not set up here.
        layout = new LevelData();

        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
            CardPile tableauPile = layout.columnList.get(i);
            addEmptySlot(tableauPile);
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            CardPile cellPile = layout.rowList.get(i);
            addEmptySlot(cellPile);
        }
    }
}
