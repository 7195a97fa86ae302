/*
 * Runs the rules of a two-deck solitaire with ten tableau columns (columnList), eight foundations
 * (rowList), a face-down stock (gridCells) and a face-up waste (cellList). layoutTable drives
 * play: until restored is set it deals one card per call through dealNextCard. After that, each
 * call flips a face-down column top, refills an empty waste from the stock and makes one automatic
 * foundation move. Player input arrives through onCardReleased (tap to select, tap again to move)
 * and onCardPressed (double-click to a foundation); both use canMoveOnto for legality and
 * moveStack to move the card. The selectedCard highlight is shared state that refreshView clears,
 * so most actions drop a pending selection first.
 */
package solitaire.calvenex;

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

public abstract class CalvenexLogic extends SolitaireBase implements GameListener2 {

    /**
     * The card the player tapped first, shown dimmed while it waits for a second tap naming its
     * destination; null when nothing is selected. Only selectCard sets it and only refreshView
     * clears it.
     */
    private Card selectedCard = null;

    public CalvenexLogic(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * Makes at most one automatic move per call. It takes the first column, scanning from index 0,
     * whose top card has a foundation that accepts it and is not held back by hasBlockingCard;
     * failing that, it tries the waste top under the same test. A column of size 1 holds only the
     * slot added by createPiles, so it is skipped. Nothing happens while animating or when
     * auto-processing is off; later layoutTable passes call it again, so cards flow up one at a
     * time.
     */
    private void tryAutoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile  targetPile = null;
        Card      cardToMove = null;
        CardPile moveFromPile = null;

        for (int col = 0; col < layout.columnList.size(); col++) {
            CardPile movingCardPile = layout.columnList.get(col);
            if (movingCardPile.size() > 1) {
                Card candidateToMove = movingCardPile.getTop();
                CardPile destinationPile = findTargetPile(candidateToMove);
                // Dropping the destination lets the loop go on to the next column instead of
                // stopping at a blocked card.
                if (hasBlockingCard(candidateToMove, destinationPile)) {
                    destinationPile = null;
                }
                if (destinationPile != null) {
                    targetPile = destinationPile;
                    cardToMove = candidateToMove;
                    moveFromPile = movingCardPile;
                    break;
                }
            }
        }

        if (targetPile == null && layout.cellList.size() > 0) {
            moveFromPile = layout.cellList;
            cardToMove = moveFromPile.getTop();
            CardPile destinationPile = findTargetPile(cardToMove);
            // If the waste top has no foundation, destinationPile is null, targetPile stays null
            // and nothing moves.
            if (!hasBlockingCard(cardToMove, destinationPile)) {
                targetPile = destinationPile;
            }
        }

        if (targetPile != null && cardToMove != null) {
            // The card is added to the target before it is removed from the source. refreshView
            // then clears any selection, and the moved card is undimmed in case it was the
            // selected one.
            finishMove();
            targetPile.addCard(cardToMove);
            moveFromPile.removeCard(cardToMove);
            refreshView();
            CardHelper.undimCard(cardToMove);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Keeps a card showing on the waste: once the waste has emptied and the stock still holds
     * cards, the stock's last card is turned face up onto it. layoutTable calls this on each play
     * pass.
     */
    private void recycleWaste() {
        if (isAnimating()) {
            return;
        }

        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether card spaceToFill may go onto card spaceToTake. Both must be the top cards of
     * different piles, the moving card cannot be an empty slot, and it must come from a column or
     * the waste. Onto a column, the move is allowed when the target is the column's empty slot, or
     * when isValidPair rejects the pair and the moving card ranks exactly one below, e.g. a 6 onto
     * a 7. Onto a foundation, an ace goes onto one that holds only its slot; any other card must
     * share the suit and rank one higher, e.g. a 4 onto a 3. Any other target returns false.
     */
    private boolean canMoveOnto(Card spaceToFill, Card spaceToTake) {
        boolean hasChanged = false;

        if (spaceToFill != null && spaceToTake != null) {
            if (spaceToFill.isEmpty()) {
                return false;
            }

            boolean moveTo = false;

            CardPile pileTo = findOwnerPile(spaceToTake);
            CardPile pileFrom = findOwnerPile(spaceToFill);

            if (pileTo != null && pileFrom != null) {
                if (pileTo.equals(pileFrom)) {
                    return false;
                }

                if (!spaceToFill.equals(pileFrom.getTop())) {
                    return false;
                }

                if (!spaceToTake.equals(pileTo.getTop())) {
                    return false;
                }

                // Foundations and the stock are never a source here, so a card cannot be taken
                // back off a foundation.
                if (!layout.columnList.contains(pileFrom) && !layout.cellList.equals(pileFrom)) {
                    return false;
                }

                if (layout.columnList.contains(pileTo)) {
                    moveTo = spaceToTake.isEmpty();
                    if (!moveTo && !SolitaireBase.isValidPair(spaceToFill, spaceToTake)) {
                        moveTo = (spaceToFill.getRankValue() == spaceToTake.getRankValue() - 1);
                    }
                    hasChanged = moveTo;
                }
                else if (layout.rowList.contains(pileTo)) {
                    if (CardHelper.hasRank(spaceToFill, Rank.RANK_A) && pileTo.size() == 1) {
                        hasChanged = true;
                    }
                    else {
                        if (CardHelper.hasSameSuit(spaceToFill, spaceToTake)) {
                            hasChanged = (spaceToFill.getRankValue() == spaceToTake.getRankValue() + 1);
                        }
                    }
                }
            }
        }
        return hasChanged;
    }

    /**
     * Reports whether sending spaceToFill to foundation spaceToTake would let it run ahead: any
     * other foundation whose top rank is below the moving card's rank minus one blocks the move.
     * For example, a 6 is blocked while another foundation shows a 4 (4 < 5), but not while it
     * shows a 5. Aces are never blocked. Only the automatic move uses this; player moves skip it.
     */
    private boolean hasBlockingCard(Card spaceToFill, CardPile spaceToTake) {

        if (CardHelper.hasRank(spaceToFill, Rank.RANK_A)) {
            return false;
        }

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(spaceToTake)) {

                Card cardToTake = layout.rowList.get(i).getTop();

                if (cardToTake != null) {
                    if (cardToTake.getRankValue() < spaceToFill.getRankValue() - 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first foundation, in index order, whose top card accepts cardToMove under
     * canMoveOnto, or null if none does. A null card yields null because canMoveOnto rejects it.
     */
    private CardPile findTargetPile(Card cardToMove) {
        Card cardToTake;

        for (int i = 0; i < layout.rowList.size(); i++) {
            cardToTake = layout.rowList.get(i).getTop();

            if (canMoveOnto(cardToMove, cardToTake)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves the single card spaceToFill onto the pile that owns spaceToTake and runs no legality
     * check of its own, so callers test canMoveOnto first. completeTurn runs before the card
     * moves.
     */
    private void moveStack(Card spaceToFill, Card spaceToTake) {
        if (spaceToFill == null || spaceToTake == null) {
            return;
        }

        CardPile pileFrom = findOwnerPile(spaceToFill);
        CardPile pileTo = findOwnerPile(spaceToTake);

        if (pileFrom != null && pileTo != null) {
            completeTurn();
            pileTo.addCard(spaceToFill);
            pileFrom.removeCard(spaceToFill);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Turns the stock's last card face up onto the waste. It is reached only from onCardReleased
     * on a card the stock owns, so the stock holds at least that card. refreshView drops any
     * selection, and updateSideBar lets the side bar reflect the smaller stock.
     */
    private void drawCard() {
        completeTurn();
        refreshView();
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Turns up at most one card per call: the face-down top of the lowest-index column that has
     * one. Repeated layoutTable passes expose the rest one at a time.
     */
    private void flipFaceDownCard() {
        if (isAnimating()) {
            return;
        }

        for (int col = 0; col < layout.columnList.size(); col++) {
            Card card = layout.columnList.get(col).getTop();
            if (card != null && card.isFaceDown()) {
                CardHelper.flipCard(card);
                break;
            }
        }
    }

    /**
     * Clears any existing selection through refreshView first. It then selects and dims card only
     * if it is a real, non-slot card on top of a known pile; otherwise the player ends up with
     * nothing selected.
     */
    private void selectCard(Card card) {
        refreshView();

        if (card == null) {
            return;
        }

        CardPile owner = findOwnerPile(card);
        if (owner == null) {
            return;
        }

        if (card.isEmpty()) {
            return;
        }

        if (!card.equals(owner.getTop())) {
            return;
        }

        selectedCard = card;
        CardHelper.dimCard(selectedCard);
    }

    /**
     * Deals the opening layout one step per call, with hintIndex as the step counter. Step 1 moves
     * 64 cards face down to the stock. Steps 2 to 41 give each of the ten columns four cards in
     * turn, three face down then one face up; for example, step 9 is column 1's face-up card. The
     * total is 104 cards, matching setupPiles' two 52-card deals. Step 41 sets restored, after
     * which layoutTable stops calling this and starts normal play.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }

        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(64));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(9).addFaceDown(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(9).addFaceDown(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(9).addFaceDown(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Searches for a hint by walking pass numbers from one past passIndex and stopping at the
     * first pass that finds a move. Pass 0 tries the waste top to a foundation; 1–10 each column
     * top to a foundation; 11–110 column-to-column pairs; 111–120 the waste top onto each column;
     * 121 the waste onto the card from findSingleTopCard; 122–131 each column top onto that card;
     * 132–231 column pairs again. A found move is shown with alignCardTo or placeBelow and sets
     * passEnded.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        Card cardToMove;
        Card spaceToTake;
        CardPile targetPile;
        CardPile startPile;
        CardPile endPile;

        initPasses();

        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;
            // check first card in waste pile if there is move available...
            if (passIndex > -1 && passIndex < 1) {
                if (layout.cellList.size() > 0) {
                    cardToMove = layout.cellList.getTop();

                    targetPile = findTargetPile(cardToMove);
                    if (targetPile != null) {
                        alignCardTo(cardToMove, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            // check top card on piles if they can be added to foundation
            if (passIndex > 0 + 1 - 1 && passIndex < 11) {
                cardToMove = layout.columnList.get(passIndex - 1).getTop();

                targetPile = findTargetPile(cardToMove);
                if (targetPile != null) {
                    alignCardTo(cardToMove, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            // check moving from pile to pile
            if (passIndex > 10 && passIndex < 111) {
                // Pass numbers 11–110 encode a source and a destination column. For pass 34,
                // (34-11)/10 = 2 and (34-11)%10 = 3, so column 2's top is tried onto column 3's.
                int colIndex = (passIndex - 11) / 10;
                int colPos = (passIndex - 11) % 10;

                startPile = layout.columnList.get(colIndex);
                endPile = layout.columnList.get(colPos);

                if (colIndex == colPos) {
                    continue;
                }

                // Both columns must hold a real card above their slot, so this pass never suggests
                // a move into an empty column.
                if (startPile.size() > 1 && endPile.size() > 1) {
                    cardToMove = startPile.getTop();
                    spaceToTake = endPile.getTop();

                    if (cardToMove != null) {
                        boolean valid = true;
                        // A top card resting on a card one rank higher that isValidPair rejects is
                        // left out here. That is the same relation canMoveOnto accepts for
                        // columns, and passes 132–231 consider only such cards.
                        if (startPile.size() > 2) {
                            Card cardBelowTop = startPile.cardAt(startPile.size() - 2);
                            Card cardAboveTop = cardToMove;

                            if (cardBelowTop != null && !cardBelowTop.isEmpty()) {
                                if (!SolitaireBase.isValidPair(cardBelowTop, cardAboveTop)) {
                                    if (cardBelowTop.getRankValue() == cardAboveTop.getRankValue() + 1) {
                                        valid = false;
                                    }
                                }
                            }
                        }
                        if (valid) {
                            if (canMoveOnto(cardToMove, spaceToTake)) {
                                placeBelow(cardToMove, spaceToTake);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            // check if first card in waste pile can be moved onto columns...
            if (passIndex > 110 && passIndex < 121) {
                if (layout.cellList.size() > 0) {
                    spaceToTake = layout.cellList.getTop();

                    // Here the waste card is the one moving; it is tested onto the column's top,
                    // and columns showing only their slot are skipped.
                    cardToMove = layout.columnList.get(passIndex - 111).getTop();
                    if (cardToMove != null && !cardToMove.isEmpty()) {
                        if (canMoveOnto(spaceToTake, cardToMove)) {
                            placeBelow(spaceToTake, cardToMove);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // check first card in waste pile if there is move available...
            if (passIndex > 120 && passIndex < 122) {
                if (layout.cellList.size() > 0) {
                    cardToMove = layout.cellList.getTop();

                    spaceToTake = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (spaceToTake != null) {
                        alignCardTo(cardToMove, spaceToTake);
                        passEnded = true;
                        break;
                    }
                }
            }

            // check if top card on column is available for move
            if (passIndex > 121 && passIndex < 132) {
                // Only columns with at least two real cards above the slot take part.
                if (layout.columnList.get(passIndex - 122).size() > 2) {
                    cardToMove = layout.columnList.get(passIndex - 122).getTop();

                    // check if it can be moved onto other columns
                    if (cardToMove != null && !cardToMove.isEmpty()) {
                        spaceToTake = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (spaceToTake != null) {
                            alignCardTo(cardToMove, spaceToTake);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // check moving from pile to pile (column to column)
            if (passIndex > 131 && passIndex < 232) {
                // Decoded the same way as passes 11–110 but offset by 132: pass 145 gives 13/10 =
                // 1 and 13%10 = 3.
                int colIndex = (passIndex - 132) / 10;
                int colPos = (passIndex - 132) % 10;

                startPile = layout.columnList.get(colIndex);
                endPile = layout.columnList.get(colPos);

                if (colIndex == colPos) {
                    continue;
                }

                if (startPile.size() > 1 && endPile.size() > 1) {
                    cardToMove = startPile.getTop();
                    spaceToTake = endPile.getTop();

                    if (cardToMove != null && startPile.size() > 2) {
                        Card cardBelowTop = startPile.cardAt(startPile.size() - 2);
                        Card cardAboveTop = cardToMove;

                        if (cardBelowTop != null && !cardBelowTop.isEmpty()) {
                            if (!SolitaireBase.isValidPair(cardBelowTop, cardAboveTop)) {
                                if (cardBelowTop.getRankValue() == cardAboveTop.getRankValue() + 1) {
                                    if (canMoveOnto(cardToMove, spaceToTake)) {
                                        placeBelow(cardToMove, spaceToTake);
                                        passEnded = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // No pass found a move, so the stock's top is pulsed to point the player at drawing.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card deals, the 104 cards that dealNextCard later spreads over the stock and
        // columns.
        dealCards(52);
        dealCards(52);
    }

    /**
     * One more than 231, the highest pass number onMoveMade handles.
     */
    @Override
    public int getPassCount() {
        return 232;
    }

    /**
     * Counts as lost only when the stock is empty, findSingleTopCard returns null, and no column
     * top or waste top can go to a foundation or onto another column top. Any one available move
     * returns false early.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) {
            return false;
        }

        Card cardToMove = SolitaireHelper.findSingleTopCard(layout.columnList);

        if (cardToMove != null) {
            return false;
        }

        CardPile spaceToTake;

        for (int i = 0; i < layout.columnList.size(); i++) {
            spaceToTake = findTargetPile(layout.columnList.get(i).getTop());

            if (spaceToTake != null) {
                return false;
            }

            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j) {
                    if (canMoveOnto(layout.columnList.get(i).getTop(), layout.columnList.get(j).getTop())) {
                        return false;
                    }
                }
            }
        }

        if (layout.cellList.size() > 0) {
            spaceToTake = findTargetPile(layout.cellList.getTop());

            if (spaceToTake != null) {
                return false;
            }

            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canMoveOnto(layout.cellList.getTop(), layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the total SolitaireHelper counts on the foundations against a fixed threshold of
     * 70.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 70;
    }

    /**
     * Each of the eight foundations at size 14 is its slot plus 13 cards, 104 in all. No win is
     * reported while a card is still animating.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * While dealing, each call places one card. Once restored is set, each call runs upkeep in a
     * fixed order: side bar and audio, the auto-restart check, one flip, a waste refill, one
     * automatic foundation move, and last the end check, so it sees the board after those moves.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        }
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            flipFaceDownCard();
            recycleWaste();
            tryAutoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A tap on the stock draws a card. On the waste, a column or a foundation with nothing
     * selected, the tapped waste card or column top becomes selected. With a selection, the
     * selected card moves onto the tapped card if canMoveOnto allows; otherwise the tap selects
     * the new card instead. Foundation cards can be destinations but are never selected.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }

        CardPile owner = findOwnerPile(card);
        if (owner == null) {
            return;
        }

        if (layout.gridCells.equals(owner)) {
            drawCard();
        }
        else {
            if (layout.cellList.equals(owner) || layout.columnList.contains(owner) || layout.rowList.contains(owner)) {
                if (selectedCard == null) {
                    if (layout.cellList.equals(owner)) {
                        selectCard(card);
                    }
                    else {
                        if (layout.columnList.contains(owner) && card.equals(owner.getTop())) {
                            selectCard(card);
                        }
                    }
                }
                else {
                    if (canMoveOnto(selectedCard, card)) {
                        moveStack(selectedCard, card);
                    }
                    else {
                        if (layout.cellList.equals(owner)) {
                            selectCard(card);
                        }
                        else {
                            if (layout.columnList.contains(owner) && card.equals(owner.getTop())) {
                                selectCard(card);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Double-click shortcut: sends the pressed card, if it is its pile's top, to the first
     * foundation that accepts it. It is ignored while animating or when double-click is switched
     * off.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        if (pile.getTop() != null) {
            if (!card.equals(pile.getTop())) {
                return;
            }
        }

        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pileTo = layout.rowList.get(i);

            if (canMoveOnto(card, pileTo.getTop())) {
                moveStack(card, pileTo.getTop());
                break;
            }
        }
    }

    /**
     * Besides clearing the highlight, this runs before moves and selections, so each of those
     * actions starts with no selected card.
     */
    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Every column and foundation starts with an empty slot, which is why other methods treat size
     * 1 as empty. The stock and waste are not created here; they come with the new LevelData.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
