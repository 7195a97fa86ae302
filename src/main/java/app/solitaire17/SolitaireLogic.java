/*
 * Runs the rules of a two-deck game with ten tableau columns, eight foundations, a stock
 * (gridCells) and a waste pile (cellList). While restored is false, each layoutTable call deals
 * one card through dealStep. After the deal, layoutTable runs the after-move sequence: auto-moves
 * to foundations, refilling the waste and end checks. Player input arrives through onCardReleased
 * and onCardPressed, which build a selection in carriedCards and move it with moveRun once
 * canStack accepts the target. refreshView drops that selection when not animating. onMoveMade
 * walks numbered hint passes that reuse the same move tests.
 */
package app.solitaire17;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

///
/// two-deck solitaire: ten columns, eight foundations, a stock and a waste pile
///
public abstract class SolitaireLogic extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has selected, in pile order from the deepest card. refreshView refreshes
     * and empties this list. onCardReleased moves its first card onto columns and its last card
     * onto foundations.
     */
    private final CardPile carriedCards = new CardPile();

    public SolitaireLogic(ActionCounter counter, CardSpacing boardSize, GameCallback callback) {
        super(counter, boardSize, callback);
    }

    /**
     * Plays at most one card to a foundation per call. It takes the top of the lowest-index column
     * whose target passes hasBlockingPile, otherwise the waste top. It does nothing while
     * animating or when auto-processing is off.
     */
    private void autoMoveSequence() {
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;
        CardPile finalPile = null;
        CardPile fromPile = null;
        CardPile sourcePile = null;
        Card sourceCard = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            fromPile = layout.columnList.get(i);
            // Columns of size 1 hold only the slot entry added in createPiles, so they are
            // skipped.
            if (fromPile.size() > 1) {
                sourceCard = fromPile.getTop();
                finalPile = findTargetPile(sourceCard);
                if (hasBlockingPile(sourceCard, finalPile)) finalPile = null;
                if (finalPile != null) break;
            }
        }
        // The waste is tried only when no column move was found. If the waste is also empty,
        // sourcePile ends as the last scanned column but finalPile stays null, so nothing moves.
        if (finalPile == null && layout.cellList.size() > 0) {
            sourcePile = layout.cellList;
            sourceCard = sourcePile.getTop();
            finalPile = findTargetPile(sourceCard);
            if (hasBlockingPile(sourceCard, finalPile)) finalPile = null;
        } else {
            sourcePile = fromPile;
        }
        if (finalPile != null && sourceCard != null) {
            // The card is added to the foundation before it is removed from its source. It is then
            // undimmed, since it may have been dimmed as part of a carried selection.
            finishMove();
            finalPile.addCard(sourceCard);
            sourcePile.removeCard(sourceCard);
            refreshView();
            CardHelper.undimCard(sourceCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Gives an empty waste the stock's last card, face up. layoutTable calls this after the
     * auto-move, so a waste emptied by that move is refilled at once.
     */
    private void moveWasteToEmpty() {
        if (isAnimating()) return;
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * True when the card is face up, not empty and not animating, and every card from it to the
     * pile end shares its suit and falls by exactly one rank. For example, 9♠ 8♠ 7♠ passes, while
     * 9♠ 8♥ and 9♠ 7♠ fail.
     */
    private boolean isMovableSequence(Card card) {
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) return false;
        CardPile line = copySequenceFrom(card);
        for (int index = 0; index < line.size() - 1; index++) {
            if (! CardHelper.hasSameSuit(line.cardAt(index), line.cardAt(index + 1))) return false;
        }
        return isDescendingRun(line);
    }

    /**
     * Decides whether movingCard may go onto the pile that owns targetCard. The source must be a
     * foundation, column, stock or waste pile, and must differ from the target. On a column, the
     * target must be the empty slot card or the same suit one rank higher (7♥ onto 8♥). On a
     * foundation, an ace needs a pile of size 1; any other card needs the same suit one rank lower
     * (7♥ onto 6♥). Any other target pile is rejected.
     */
    private boolean canStack(Card movingCard, Card targetCard) {
        if (movingCard == null || targetCard == null) return false;
        if (movingCard.isEmpty()) return false;
        CardPile toPile = findOwnerPile(targetCard);
        CardPile fromPile = findOwnerPile(movingCard);
        if (toPile == null || fromPile == null) return false;
        if (toPile == fromPile) return false;
        if (!layout.rowList.contains(fromPile) && !layout.columnList.contains(fromPile)
                && !layout.gridCells.equals(fromPile) && !layout.cellList.equals(fromPile)) {
            return false;
        } else if (layout.columnList.contains(toPile)) {
            // && binds tighter than ||, so an empty target accepts any card regardless of suit or
            // rank.
            return (targetCard.isEmpty() || CardHelper.hasSameSuit(movingCard, targetCard) && movingCard.getRankValue() == targetCard.getRankValue() - 1);
        } else if (layout.rowList.contains(toPile)) {
            return ((CardHelper.hasRank(movingCard, Rank.RANK_A) && (toPile.size() == 1)) || (CardHelper.hasSameSuit(movingCard, targetCard) && movingCard.getRankValue() == targetCard.getRankValue() + 1));
        }
        return false;
    }

    /**
     * Keeps auto-play from running one foundation ahead of the others. A non-ace is held back when
     * any other foundation's top ranks below the card's rank minus one. Example: a 6 is blocked if
     * another foundation shows a 3, since 3 < 6 - 1 = 5. Aces are never blocked.
     */
    private boolean hasBlockingPile(Card selectedCard, CardPile targetPile) {
        if (CardHelper.hasRank(selectedCard, Rank.RANK_A)) return false;
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(targetPile)) {
                Card cardInRow = layout.rowList.get(i).getTop();
                 // Foundations whose getTop is null are not compared.
                 if (cardInRow != null) if (cardInRow.getRankValue() < (selectedCard.getRankValue() - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first foundation that can take the card, otherwise null. For an ace this is the
     * first pile of size 1. For any other card it is the first pile whose top passes canStack.
     */
    private CardPile findTargetPile(Card selectedCard) {
        if (CardHelper.hasRank(selectedCard, Rank.RANK_A)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() == 1) {
                    return layout.rowList.get(i);
                }
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (canStack(selectedCard, layout.rowList.get(i).getTop())) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds a new CardPile holding the cards from firstCard up to the top of its owner pile; the
     * owner pile itself is not changed. The result is empty when the card has no owner.
     */
    private CardPile copySequenceFrom(Card firstCard) {
        CardPile line = new CardPile();
        CardPile fromPile = findOwnerPile(firstCard);
        if (fromPile != null) {
            int fromIndex = fromPile.indexOfCard(firstCard);
            for (int index = fromIndex; index < fromPile.size(); index++) {
                line.addCard(fromPile.cardAt(index));
            }
        }
        return line;
    }

    /**
     * Scans upward from index 0, so the first qualifying card gives the longest movable run that
     * ends at the pile top. A single face-up top card always counts as a run. The result is empty
     * when no card qualifies, e.g. a column holding only its slot entry.
     */
    private CardPile findMovableRun(CardPile sourcePile) {
        for (int i=0; i < sourcePile.size(); i++) {
            Card card = sourcePile.cardAt(i);
            if(card != null && !card.isFaceDown() && !card.isEmpty()) {
                if (isMovableSequence(card)) {
                    return copySequenceFrom(card);
                }
            }
        }
        return new CardPile();
    }

    /**
     * Checks only that ranks fall by exactly one from each card to the next (9, 8, 7 passes; 9, 7
     * fails). A null first or later card gives false.
     */
    private boolean isDescendingRun(CardPile cards) {
        Card lastCard = cards.cardAt(0);
        if (lastCard == null) return false;
        for (int index = 1; index < cards.size(); index++) {
            Card currentCard = cards.cardAt(index);
            if (currentCard == null) return false;
            if (currentCard.getRankValue() != lastCard.getRankValue() - 1) return false;
            lastCard = currentCard;
        }
        return true;
    }

    /**
     * Handles a tap on the stock: it finishes the turn and drops any selection. Then it turns the
     * stock's last card face up onto the waste and updates the side bar count. With an empty
     * stock, only the first two steps happen.
     */
    private void dealFromStock() {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Moves the given cards, in order, from the pile owning the first of them to targetPile.
     * Callers test the target with canStack or findTargetPile first. Nothing happens when either
     * argument is null or the first card has no owner.
     */
    private void moveRun(CardPile sequence, CardPile targetPile) {
        if (sequence == null || targetPile == null) return;
        CardPile fromPile = findOwnerPile(sequence.cardAt(0));
        if (fromPile == null) return;
        completeTurn();
        fromPile.removeAll(sequence);
        targetPile.addAll(sequence);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Re-selects within the pile already being carried. If fromCard lies inside the pile's movable
     * run, the old selection is dropped and the cards from fromCard to the top are dimmed and
     * carried. Clicking another card of the same run therefore changes how many cards move.
     */
    private void pickUpSequence(Card fromCard) {
        CardPile fromPile = findOwnerPile(fromCard);
        if (fromPile == null) return;
        CardPile movableCards = findMovableRun(fromPile);
        if (!movableCards.containsCard(fromCard)) return;
        refreshView();
        int cardIndex = fromPile.indexOfCard(fromCard);
        // add dimmed cards to carry list
        for (int index = cardIndex; index < fromPile.size(); index++) {
            Card selectedCard = fromPile.cardAt(index);
            if (selectedCard != null && !selectedCard.isEmpty()) {
                CardHelper.dimCard(selectedCard);
                carriedCards.addCard(selectedCard);
            }
        }
    }

    /**
     * Starts a new selection. From a foundation, only the top card is taken; from any other pile,
     * its whole movable run is taken, whichever card was clicked.
     */
    private void pickUpCard(Card fromCard) {
        refreshView();
        if (fromCard.isEmpty()) return;
        CardPile fromPile = findOwnerPile(fromCard);
        if (fromPile == null) return;
        if (layout.rowList.contains(fromPile)) {
            carriedCards.addCard(fromPile.getTop());
        } else {
            CardPile movableCards = findMovableRun(fromPile);
            carriedCards.addAll(movableCards);
        }
        carriedCards.updateAll();
    }

    /**
     * Deals one card per call, keyed on hintIndex after it is incremented. Values 1-40 give four
     * cards to each column in turn: value n goes to column (n - 1) / 4, so 9 lands in column 2.
     * Value 41 puts a card on the waste, and 42 moves the next 63 cards face down to the stock and
     * sets restored. 40 + 1 + 63 = 104.
     */
    private void dealStep() {
        if (isAnimating()) return;
        hintIndex ++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).addCard(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(8).addCard(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(9).addCard(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.cellList.addCard(board2.dealNext());
        } else if (hintIndex == 42) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(63));
            restored = true;
        }
        // The put sound plays on every call, including calls where hintIndex is past 42 and
        // nothing is dealt.
        playPutSound();
    }

    ///  steps through the candidate moves and shows the next one; pulses the stock when none is found

    @Override
    public void onMoveMade() {
        // Resumes from the stored passIndex, so each call continues after the last hint shown.
        // Pass numbers map to moves: 0 is waste to foundation, 1-10 a column top to a foundation,
        // 11-20 waste onto a column, and 21-120 a run between a pair of columns. 121 and 122-131
        // move the waste or a run to findSingleTopCard's card. 132-211 move a foundation top onto
        // a column, and 212-219 a foundation top to findSingleTopCard's card.
        if (isAnimating()) return;
        initPasses();
        int passIndex = this.passIndex;
        while (passIndex + 1 < passLimit) {
            passIndex++;
            // Stored before testing, so the next call starts after this pass even when the loop
            // breaks below.
            this.passIndex = passIndex;

            if (passIndex > -1 && passIndex < 1) { // waste top card to a foundation
                if (layout.cellList.size() > 0) {
                    Card sourceCard = layout.cellList.getTop();
                    CardPile targetPile = findTargetPile(sourceCard);
                    if (sourceCard != null && targetPile != null && targetPile.getTop() != null) {
                        alignCardTo(sourceCard, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 0 && passIndex < 11) { // column top card to a foundation
                // Pass p tests column p - 1, e.g. pass 4 tests column 3.
                if (layout.columnList.get(passIndex - 1).size() > 0) {
                    Card sourceCard = layout.columnList.get(passIndex - 1).getTop();
                    CardPile targetPile = findTargetPile(sourceCard);
                    if (sourceCard != null && targetPile != null && targetPile.getTop() != null) {
                        alignCardTo(sourceCard, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 10 && passIndex < 21) { // waste top card onto a column
                // Requiring size above 1 skips target columns that hold only their slot entry.
                if (layout.cellList.size() > 0 && layout.columnList.get(passIndex - 11).size() > 1) {
                    Card sourceCard = layout.cellList.getTop();
                    Card targetCard = layout.columnList.get(passIndex - 11).getTop();
                    if (canStack(sourceCard, targetCard)) {
                        placeBelow(sourceCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 20 && passIndex < 121) { // movable run from one column onto another
                // Offset k = passIndex - 21 encodes source column k / 10 and target column k % 10.
                // Pass 47 gives k = 26, a move from column 2 onto column 6; equal pairs such as k
                // = 33 are skipped.
                if ((passIndex - 21) / 10 != (passIndex - 21) % 10) {
                    if (layout.columnList.get((passIndex - 21) / 10).size() > 1 && layout.columnList.get((passIndex - 21) % 10).size() > 1) {
                        CardPile sourcePile = findMovableRun(layout.columnList.get((passIndex - 21) / 10));
                        Card targetCard = layout.columnList.get((passIndex - 21) % 10).getTop();
                        if (sourcePile.size() > 0 && canStack(sourcePile.cardAt(0), targetCard)) {
                            stackOnPile(sourcePile, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (passIndex > 120 && passIndex < 122) { // waste top card to the card found by findSingleTopCard
                if (layout.cellList.size() > 0) {
                    Card sourceCard = layout.cellList.getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        alignCardTo(sourceCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 121 && passIndex < 132) { // movable run to the card found by findSingleTopCard
                if (layout.columnList.get(passIndex - 122).size() > 1) {
                    CardPile sourcePile = findMovableRun(layout.columnList.get(passIndex - 122));
                    if (sourcePile.size() > 0) {
                        Card sourceCard = sourcePile.cardAt(0);
                        // Skips a run that starts at index 1, i.e. one that covers the whole
                        // column above index 0.
                        if (sourceCard != null && !sourceCard.equals(layout.columnList.get(passIndex - 122).cardAt(1))) {
                            Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                            if (targetCard != null) {
                                fanOnPile(sourcePile, targetCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (passIndex > 131 && passIndex < 212) { // foundation top card back onto a column
                // Offset k = passIndex - 132 picks foundation k / 10 (0 to 7) and column k % 10.
                // The foundation must have size above 2, so a pile of size 2 never offers its card
                // back.
                if (layout.rowList.get((passIndex - 132) / 10).size() > 2 && layout.columnList.get((passIndex - 132) % 10).size() > 1) {
                    Card sourceCard = layout.rowList.get((passIndex - 132) / 10).getTop();
                    Card targetCard = layout.columnList.get((passIndex - 132) % 10).getTop();
                    if (canStack(sourceCard, targetCard)) {
                        placeBelow(sourceCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passIndex > 211 && passIndex < 220) {  // foundation top card to the card found by findSingleTopCard
                // Pass p offers the top of foundation p - 212, with the same size-above-2 rule.
                if (layout.rowList.get(passIndex - 212).size() > 2) {
                    Card sourceCard = layout.rowList.get(passIndex - 212).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if(targetCard != null) {
                        alignCardTo(sourceCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            passIndex = adjustPassIndex(passIndex);
        }
        // When no pass matched, the stock's top card is pulsed.
        if(!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    /**
     * Requests two batches of 52 through dealCards, the 104 cards that dealStep's counts use up.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * One more than the last pass number, 219, that onMoveMade tests.
     */
    @Override
    public int getPassCount() {
        return 220;
    }

    /**
     * Reports a loss only when every check fails. The stock must be empty and findSingleTopCard
     * must find nothing. The waste top must fit no foundation and no column. No column top may fit
     * a foundation, and no column's movable run may fit on another column.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) return false;
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false;
        if (layout.cellList.size() > 0) {
            Card sourceCard = layout.cellList.getTop();
            CardPile targetPile = findTargetPile(sourceCard);
            if (targetPile != null) return false;
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStack(sourceCard, layout.columnList.get(i).getTop())) return false;
            }
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card sourceCard = layout.columnList.get(i).getTop();
            CardPile targetPile = findTargetPile(sourceCard);
            if (targetPile != null) return false;
            CardPile grabbedTurns = findMovableRun(layout.columnList.get(i));
            if (grabbedTurns.size() > 0) {
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i != j) {
                        Card targetCard = layout.columnList.get(j).getTop();
                        if(canStack(grabbedTurns.cardAt(0), targetCard)) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True exactly when SolitaireHelper counts 80 cards across the foundations.
     */
    @Override
    public boolean canRestart() {
        if (SolitaireHelper.totalCardsEquals(layout.rowList, 80)) return true;
        return false;
    }

    /**
     * Won once no animation runs and every foundation has size 14.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * While restored is false, each call deals just one card. After the deal, each call updates
     * the side bar, handles audio and auto restart, and drops any selection. It then auto-plays
     * one foundation card, refills the waste and checks for the end of the game.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            autoMoveSequence();
            moveWasteToEmpty();
            checkGameEnd();
        }
    }

    @Override
    public boolean isAutoplayOn() {
        return false;
    }

    /**
     * Release handler; cases are checked in order. The stock deals. The waste drops any selection
     * and carries its dimmed top. With nothing carried, the clicked pile's run is picked up.
     * Clicking the pile that owns the selection re-selects from that card. A foundation takes only
     * the last carried card. A column takes the whole selection when its first card fits.
     * Otherwise a new selection starts.
     */
    @Override
    public void onCardReleased(Card fromCard) {
        if (isAnimating()) return;
        CardPile cardPile = findOwnerPile(fromCard);
        if (cardPile == null) return;
        if (layout.gridCells.equals(cardPile)) {
            dealFromStock();
        } else if (layout.cellList.equals(cardPile)) {
            refreshView();
            carriedCards.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        } else if (carriedCards.size() == 0) {
            pickUpCard(fromCard);
        } else if (cardPile.equals(findOwnerPile(carriedCards.cardAt(0)))) { // release on carrying pile
            pickUpSequence(fromCard);
        } else if (layout.rowList.contains(cardPile) ) {
            if (canStack(carriedCards.getTop(), cardPile.getTop())) {
                moveRun(carriedCards.copyFrom(carriedCards.size() - 1), cardPile);
            } else {
                pickUpCard(fromCard);
            }
        } else if (canStack(carriedCards.cardAt(0), cardPile.getTop())) {
            moveRun(carriedCards, cardPile);
        } else {
            pickUpCard(fromCard);
        }
    }

    /**
     * Double-click shortcut, ignored for foundations and the stock. For a column or the waste,
     * only a click on the top card counts. That card goes to the first fitting foundation;
     * otherwise the click picks up its pile's movable run.
     */
    @Override
    public void onCardPressed(Card fromCard) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile fromPile = findOwnerPile(fromCard);
        if (fromPile == null) return;
        // skip foundations and stock
        if(layout.rowList.contains(fromPile)) {
            return;
        } else if(layout.gridCells.equals(fromPile)) {
            return;
        } else if(layout.columnList.contains(fromPile)) {
            if(!fromCard.equals(fromPile.getTop())) return;
        } else {
            if(layout.cellList.equals(fromPile)) {
                if(!fromCard.equals(layout.cellList.getTop())) return;
            }
        }

        CardPile targetPile = findTargetPile(fromCard);

        if (targetPile != null) {
            moveRun(new CardPile(fromCard), targetPile);
        } else {
            pickUpCard(fromCard);
        }

        // The move sound plays even when the click only picked cards up.
        playMoveSound();
    }

    /**
     * Drops the current selection by calling refreshAll on the carried cards and emptying the
     * list. While animating, the selection is kept until a later refresh.
     */
    @Override
    public void refreshView() {
        if (isAnimating()) return;
        if (carriedCards.size() > 0) {
            carriedCards.refreshAll();
            carriedCards.clear();
        }
    }

    /**
     * Builds a fresh LevelData with ten columns and eight foundations, each given an empty slot
     * through addEmptySlot. The stock and waste used elsewhere are the gridCells and cellList of
     * this LevelData.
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
