/*
 * Runs an eight-column, two-deck solitaire with eight foundation rows, one single-card cell and a
 * face-down stock, on top of SolitaireBase. Each column, each foundation and the cell gets an
 * empty-slot placeholder at creation, so for those piles a size above one means real cards are
 * present; the stock has no placeholder. layoutTable drives the game: until restored is set it
 * deals one step per call, and afterwards it runs restart, auto-move and end checks. Clicks share
 * the heldCards selection: a release either selects a movable run or drops the selection on the
 * released pile, and refreshView clears it. onMoveMade searches indexed candidate moves for a
 * hint.
 */
package game.solitaire14;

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
 * Left abstract; board piles come from the inherited layout, and heldCards is the only field
 * declared here.
 */
public abstract class HintSolitaire extends SolitaireBase implements GameListener2 {
    //Variables
    ///<editor-fold desc="...">
    private final CardPile heldCards = new CardPile();
    ///</editor-fold>
    //Constructors
    ///<editor-fold desc="...">
    public HintSolitaire(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        super(level, boardSize, callback);
    }
    ///</editor-fold>
    //Methods
    ///<editor-fold desc="...">
    private void tryAutoMove() {
        // Moves at most one card to a foundation per call, trying column tops in column order and
        // then the cell. A card needs a foundation that accepts it, must not run ahead of another
        // foundation, and must pass isSafeForFoundation.
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;

        Card movingCard = null;
        Card targetCard = null;

        // Check tableau columns
        for (int i = 0; i < layout.columnList.size(); i++) {
            movingCard = layout.columnList.get(i).getTop();
            CardPile targetPile = findTargetPile(movingCard);
            // A card waits while another foundation's top is two or more ranks below it: a 5 is
            // held back if some other foundation shows a 3 or lower (3 < 5 - 1).
            if (isBlockedByLowerCard(movingCard, targetPile)) {
                targetPile = null;
            }

            // The first qualifying column wins; breaking here keeps movingCard paired with its
            // targetCard.
            if (targetPile != null && isSafeForFoundation(movingCard)) {
                targetCard = targetPile.getTop();
                break;
            }
        }

        // Check free cell
        if (targetCard == null && layout.cellList.size() > 1) {
            movingCard = layout.cellList.getTop();
            CardPile targetPile = findTargetPile(movingCard);
            if (isBlockedByLowerCard(movingCard, targetPile)) {
                targetPile = null;
            }

            if (targetPile != null && isSafeForFoundation(movingCard)) {
                targetCard = targetPile.getTop();
            }
        }

        // movingCard keeps the last scanned card even when nothing matched, so a null targetCard
        // is what stops the move.
        if (movingCard == null || targetCard == null) return;

        // Any held selection is dropped before cards change piles.
        refreshView();
        finishMove();

        // The loop's targetPile variables are block-local, so both piles are found again from the
        // cards; the destination is the foundation holding targetCard.
        CardPile sourcePile = findOwnerPile(movingCard);
        CardPile destinationPile = findOwnerPile(targetCard);

        if (sourcePile != null && destinationPile != null) {
            sourcePile.removeCard(movingCard);
            destinationPile.addCard(movingCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }
    /**
     * Aces always qualify, and so does any card once the foundations hold more than 80 cards.
     * Otherwise a card is held back while another column top has the same rank and suit. If the
     * cell's top has the same rank, that settles it: a different suit allows the move and the same
     * suit refuses it. A card with no such match qualifies.
     */
    private boolean isSafeForFoundation(Card card) {
        if (CardHelper.hasRank(card, Rank.RANK_A) || SolitaireHelper.countCards(layout.rowList) > 80) {
            return true;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();
            if (topCard != null && !topCard.equals(card) && CardHelper.hasSameRank(topCard, card)
                    && CardHelper.hasSameSuit(topCard, card)) {
                return false;
            }
        }

        // Only the cell's real top card is compared; the result returns at once and skips the
        // final default.
        if (layout.cellList.size() > 1) {
            Card topCard = layout.cellList.getTop();
            if (topCard != null && !topCard.equals(card) && CardHelper.hasSameRank(topCard, card)) {
                return !CardHelper.hasSameSuit(topCard, card);
            }
        }

        return true;
    }
    /**
     * A run is movable only if no adjacent pair satisfies isValidPair and ranks fall by exactly
     * one from bottom to top. Animating, face-down or empty-slot cards never start a run.
     */
    private boolean isMovableSequence(Card card) {
        if (card == null || card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
            return false;
        }

        CardPile sequence = getSequenceFrom(card);

        // Each adjacent pair from the starting card up to the pile top is tested.
        for (int i = 0; i < sequence.size() - 1; i++) {
            if (SolitaireBase.isValidPair(sequence.cardAt(i), sequence.cardAt(i + 1))) {
                return false;
            }
        }

        // A single top card counts as a run of one, since isDescendingRun's loop never runs for
        // it.
        return isDescendingRun(sequence);
    }
    /**
     * Legal-placement rule used by hints, auto-moves, clicks and isLost. A column accepts any card
     * on its empty placeholder, or a card exactly one rank lower that isValidPair rejects, such as
     * a 6 on a 7. A foundation accepts an ace while it holds only its placeholder, or a same-suit
     * card one rank higher, such as a 4 on a 3. The cell accepts any card while it is empty.
     */
    private boolean canStackOn(Card movingCard, Card targetCard) {
        if (movingCard == null || targetCard == null) return false;
        if (movingCard.isEmpty()) return false;

        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(movingCard);
        if (targetPile == null || sourcePile == null) return false;
        // Foundation and stock cards never move through here: the source must be a column or the
        // cell.
        if (!layout.columnList.contains(sourcePile) && !layout.cellList.equals(sourcePile)) return false;

        if (layout.columnList.contains(targetPile)) {
            // && binds tighter than ||, so an empty column slot accepts any card and both
            // remaining tests must hold otherwise.
            return targetCard.isEmpty()
                    || !SolitaireBase.isValidPair(movingCard, targetCard)
                    && movingCard.getRankValue() == targetCard.getRankValue() - 1;
        }

        if (layout.rowList.contains(targetPile)) {
            // size() == 1 means the foundation holds only its placeholder, so an ace can start it.
            return CardHelper.hasRank(movingCard, Rank.RANK_A) && targetPile.size() == 1
                    || CardHelper.hasSameSuit(movingCard, targetCard)
                    && movingCard.getRankValue() == targetCard.getRankValue() + 1;
        }

        if (layout.cellList.equals(targetPile) && layout.cellList.size() == 1) {
            return true;
        }

        return false;
    }
    /**
     * Aces are never blocked. Every other foundation except the target is checked, and foundations
     * whose top is null are skipped.
     */
    private boolean isBlockedByLowerCard(Card card, CardPile targetPile) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) return false;

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).equals(targetPile)) continue;

            Card topCard = layout.rowList.get(i).getTop();
            if (topCard == null) continue;

            if (topCard.getRankValue() < card.getRankValue() - 1) {
                return true;
            }
        }

        return false;
    }
    /**
     * Candidate indices map to moves: 0–7 move column i's top to a foundation; 8 moves the cell
     * card to a foundation; 9–72 try column-to-column run moves; 73–80 move the cell card onto
     * column i - 73; 81–88 fan column i - 81's run onto findSingleTopCard's card; 89–96 fan column
     * i - 89's run onto the empty cell; 97 moves the cell card to findSingleTopCard's card; and 98
     * upward try partial runs on each column.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        int movableCount = countMovableCards();
        initPassesWith(movableCount);

        // Each pass index stands for one candidate move; the first valid one is shown
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            if (i > -1 && i < 8 && layout.columnList.get(i).size() > 1) {
                Card card = layout.columnList.get(i).getTop();
                CardPile targetPile = findTargetPile(card);
                if (targetPile != null) {
                    alignCardTo(card, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 7 && i < 9 && layout.cellList.size() > 1) {
                Card card = layout.cellList.getTop();
                CardPile targetPile = findTargetPile(card);
                if (targetPile != null) {
                    alignCardTo(card, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 8 && i < 73) {
                // i - 9 encodes source and target in base 8: for i = 19, 10 / 8 gives source
                // column 1 and 10 % 8 gives target column 2; equal pairs such as i = 18 are
                // skipped.
                int previousColumn = (i - 9) / 8;
                int nextColumn = (i - 9) % 8;
                if (previousColumn != nextColumn
                        && layout.columnList.get(previousColumn).size() > 1
                        && layout.columnList.get(nextColumn).size() > 1) {
                    CardPile sequence = findMovableSequence(layout.columnList.get(previousColumn));
                    Card targetCard = layout.columnList.get(nextColumn).getTop();
                    if (canStackOn(sequence.cardAt(0), targetCard)) {
                        stackOnPile(sequence, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 72 && i < 81) {
                int column = i - 73;
                if (layout.cellList.size() > 1 && layout.columnList.get(column).size() > 1) {
                    Card movingCard = layout.cellList.getTop();
                    Card targetCard = layout.columnList.get(column).getTop();
                    if (canStackOn(movingCard, targetCard)) {
                        placeBelow(movingCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 80 && i < 89) {
                int column = i - 81;
                if (layout.columnList.get(column).size() > 1) {
                    CardPile sequence = findMovableSequence(layout.columnList.get(column));
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    Card rootCard = sequence.cardAt(0);
                    // Skipped when the run already starts at the column's first real card, index 1
                    // just above the placeholder.
                    if (targetCard != null && rootCard != null && !rootCard.equals(layout.columnList.get(column).cardAt(1))) {
                        fanOnPile(sequence, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 88 && i < 97) {
                int column = i - 89;
                // cellList.size() == 1 means the cell holds only its placeholder, so it is free.
                if (layout.columnList.get(column).size() > 1 && layout.cellList.size() == 1) {
                    fanOnPile(findMovableSequence(layout.columnList.get(column)), layout.cellList.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 96 && i < 98 && layout.cellList.size() > 1) {
                Card movingCard = layout.cellList.getTop();
                Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (targetCard != null && movingCard != null) {
                    alignCardTo(movingCard, targetCard);
                    passEnded = true;
                    break;
                }
            }

            if (i > 97 && i < 98 + movableCount * 8) {
                // i - 98 splits into a target column and a sub-run position: with movableCount 3
                // and i = 105, 7 / 3 gives column 2 and 7 % 3 gives position 1.
                int sequenceIndex = i - 98;
                int sequencePosition = sequenceIndex % movableCount;
                int targetColumn = sequenceIndex / movableCount;
                if (layout.columnList.get(targetColumn).size() > 1) {
                    CardPile matchedSequence = null;
                    int currentPos = 0;
                    // Positions count every suffix starting at k >= 1 of each column's movable
                    // run, in column order, matching countMovableCards; position 1 in the example
                    // is the second such suffix found.
                    for (int col = 0; col < layout.columnList.size(); col++) {
                        CardPile sequence = findMovableSequence(layout.columnList.get(col));
                        for (int k = 1; k < sequence.size(); k++) {
                            if (currentPos == sequencePosition) {
                                matchedSequence = new CardPile();
                                matchedSequence.addAll(sequence.copyFrom(k));
                                break;
                            }
                            currentPos++;
                        }
                        if (matchedSequence != null) break;
                    }

                    if (matchedSequence != null && matchedSequence.size() > 0) {
                        Card targetCard = layout.columnList.get(targetColumn).getTop();
                        if (canStackOn(matchedSequence.cardAt(0), targetCard)) {
                            stackOnPile(matchedSequence, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            i = adjustPassIndex(i);
        }

        // When no candidate applies, the stock's top card is pulsed instead, provided the stock is
        // not empty.
        if (!passEnded && layout.gridCells.size() > 0) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }
    /**
     * Adds each column's movable run size minus one, for example 3 for a run of four, which is the
     * number of partial runs the last candidate window tries per target column.
     */
    private int countMovableCards() {
        int movableCount = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile sequence = findMovableSequence(layout.columnList.get(i));
            if (sequence.size() > 0) {
                movableCount += sequence.size() - 1;
            }
        }
        return movableCount;
    }
    /**
     * 98 fixed candidates (indices 0–97) plus eight target columns per partial run; for example, 3
     * partial runs give 122.
     */
    @Override
    public int getPassCountFor(int cardCount) {
        return cardCount * 8 + 98;
    }
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Returns the first foundation in list order that canStackOn accepts, or null, which also
     * covers cards outside the columns and cell.
     */
    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }
    /**
     * Copies the card and every card above it in its pile; the result is empty when no pile owns
     * the card.
     */
    private CardPile getSequenceFrom(Card card) {
        CardPile sequence = new CardPile();
        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile != null) {
            for (int i = sourcePile.indexOfCard(card); i < sourcePile.size(); i++) {
                sequence.addCard(sourcePile.cardAt(i));
            }
        }
        return sequence;
    }
    /**
     * Scanning from the bottom returns the longest movable run ending at the pile top, skipping
     * face-down and placeholder cards; it returns an empty pile if none exists.
     */
    private CardPile findMovableSequence(CardPile pile) {
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null || card.isFaceDown() || card.isEmpty()) {
                continue;
            }
            if (isMovableSequence(card)) {
                return getSequenceFrom(card);
            }
        }
        return new CardPile();
    }
    /**
     * Each card must be exactly one rank below the one before it: 9, 8, 7 passes, but 9, 7 fails
     * at the second step.
     */
    private boolean isDescendingRun(CardPile pile) {
        Card previousCard = pile.cardAt(0);

        for (int i = 1; i < pile.size(); i++) {
            Card currentCard = pile.cardAt(i);
            if (currentCard.getRankValue() != previousCard.getRankValue() - 1) {
                return false;
            }
            previousCard = currentCard;
        }

        return true;
    }
    /**
     * Deals the stock's last card face up onto each column in order until the stock runs out; with
     * 3 cards left, only columns 0–2 get one. Sounds and the sidebar update only if the stock was
     * non-empty.
     */
    private void redealStock() {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0) {
                    layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
                }
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }
    private void moveSequence(CardPile sequence, CardPile targetPile) {
        // Returns without moving when the run and the target are the same pile.
        if (sequence == null || targetPile == null || sequence.equals(targetPile)) return;

        CardPile sourcePile = findOwnerPile(sequence.cardAt(0));
        if (sourcePile == null) return;

        completeTurn();
        sourcePile.removeAll(sequence);
        targetPile.addAll(sequence);
        // refreshView must come after addAll because the run passed in may be heldCards itself,
        // which refreshView empties.
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }
    /**
     * Selects the card and everything above it, but only when the card lies inside its pile's
     * movable run; the previous selection is cleared first.
     */
    private void pickUpRun(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        CardPile sequence = findMovableSequence(pile);
        if (!sequence.containsCard(card)) return;

        refreshView();
        for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
            Card sequenceCard = pile.cardAt(i);
            // Placeholder cards are neither dimmed nor held.
            if (sequenceCard == null || !sequenceCard.isEmpty()) {
                CardHelper.dimCard(sequenceCard);
                heldCards.addCard(sequenceCard);
            }
        }
    }
    /**
     * Replaces the selection with a fresh one: nothing from foundations, the single real card from
     * the cell, or a column's whole movable run whichever card was clicked.
     */
    private void holdMovableRun(Card card) {
        refreshView();
        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null) return;
        if (layout.rowList.contains(sourcePile)) return;

        if (layout.cellList.equals(sourcePile)) {
            if (layout.cellList.size() > 1) {
                heldCards.addCard(layout.cellList.getTop());
                heldCards.updateAll();
            }
        } else {
            CardPile sequence = findMovableSequence(sourcePile);
            heldCards.addAll(sequence);
            heldCards.updateAll();
        }
    }
    /**
     * Each call advances hintIndex by one: calls 1–8 deal to columns 0–7, and call 9 moves 96
     * cards face down into the stock and sets restored, which switches layoutTable to its upkeep
     * branch.
     */
    private void dealInitialCards() {
        if (isAnimating()) return;

        hintIndex++;

        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(96));
            restored = true;
        }
        playPutSound();
    }
    /**
     * Lost only when the stock is empty and the cell holds a card, and no listed move remains. The
     * listed moves are the cell card to a foundation or column, any column top to a foundation, or
     * any movable run onto another column's top.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) return false;
        // An empty cell counts as a remaining move.
        if (layout.cellList.size() <= 1) return false;

        Card movingCard = layout.cellList.getTop();
        if (findTargetPile(movingCard) != null) return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (canStackOn(movingCard, layout.columnList.get(i).getTop())) return false;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();
            if (topCard != null && !topCard.isEmpty()) {
                if (findTargetPile(topCard) != null) return false;
            }
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile sequence = layout.columnList.get(i);
            for (int j = 0; j < sequence.size(); j++) {
                Card card = sequence.cardAt(j);
                // Every card that starts a movable run is tried, so shorter runs within a column's
                // longest run are also checked.
                if (!isMovableSequence(card)) continue;

                for (int k = 0; k < layout.columnList.size(); k++) {
                    if (k == i) continue;
                    Card target = layout.columnList.get(k).getTop();
                    if (target != null && canStackOn(card, target)) return false;
                }
            }
        }

        return true;
    }
    /**
     * Restarting is allowed only once the foundations hold more than 60 cards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 112);
    }
    /**
     * In the upkeep branch, tryAutoMove runs before checkGameEnd, so the end check sees the board
     * after that call's auto-move.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealInitialCards();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            tryAutoMove();
            checkGameEnd();
        }
    }
    /**
     * A stock click redeals. With no selection, the click selects. A click on the selection's own
     * pile reselects from that card. A click on another pile tries to drop the selection there and
     * otherwise reselects at the released card.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        if (layout.gridCells.equals(pile)) {
            redealStock();
            return;
        }

        if (heldCards.size() == 0) {
            holdMovableRun(card);
            return;
        }

        if (pile.equals(findOwnerPile(heldCards.cardAt(0)))) {
            pickUpRun(card);
            return;
        }

        if (layout.rowList.contains(pile)) {
            if (canStackOn(heldCards.getTop(), pile.getTop())) {
                // A foundation takes one card at a time, so only the last held card is tested and
                // moved.
                moveSequence(heldCards.copyFrom(heldCards.size() - 1), pile);
                return;
            }
        } else if (canStackOn(heldCards.cardAt(0), pile.getTop())) {
            moveSequence(heldCards, pile);
            return;
        }

        holdMovableRun(card);
    }
    /**
     * Ignored on foundations and the stock. In a column or the cell, the pile's top card is used
     * whichever card was pressed. It goes to the first accepting foundation, or else is picked up
     * as a one-card selection.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        if (layout.rowList.contains(pile) || layout.gridCells.equals(pile)) {
            return;
        } else if (layout.columnList.contains(pile)) {
            if (!card.equals(pile.getTop())) {
                card = pile.getTop();
            }
        } else if (layout.cellList.equals(pile) && !card.equals(layout.cellList.getTop())) {
            card = layout.cellList.getTop();
        }

        CardPile targetPile = findTargetPile(card);
        if (targetPile != null) {
            moveSequence(new CardPile(card), targetPile);
        } else {
            pickUpRun(card);
        }

        playMoveSound();
    }
    /**
     * Calls refreshAll on the held cards and then empties the selection.
     */
    @Override
    public void refreshView() {
        if (heldCards.size() > 0) {
            heldCards.refreshAll();
            heldCards.clear();
        }
    }
    /**
     * Columns, foundations and the cell each start with an empty-slot placeholder, while the stock
     * gets none; that is why the stock is tested with size() > 0 and the others with size() > 1.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        addEmptySlot(layout.cellList);
    }
    ///</editor-fold>
}
