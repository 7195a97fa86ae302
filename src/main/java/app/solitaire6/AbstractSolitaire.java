/*
 * Implements the rules and input handling of a four-column solitaire on top of SolitaireBase,
 * using four foundation piles, a 13-card reserve (markList), a face-down stock (gridCells) and a
 * waste pile (cellList). layoutTable drives the game: while restored is false, each call deals one
 * step of the 52 cards. After the deal it refills the waste, tops up empty columns from the
 * reserve and checks for the end. Card presses and releases build a selection in dragPile and then
 * try to move it, with canPlaceOn deciding legality and findTargetPile choosing a foundation.
 * onMoveMade and isLost try the same kinds of moves, the first to show one hint per call and the
 * second to confirm that none is left.
 */
package app.solitaire6;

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

import java.util.Objects;

/**
 * Foundation 0 receives the base card during the deal, and every other foundation must be started
 * with a card of that same rank. Foundations then climb in one suit and wrap from K to A, while
 * columns descend in any suit and wrap from A to K.
 */
public abstract class AbstractSolitaire extends SolitaireBase implements GameListener2 {

    /**
     * Holds the current selection. Cards are added here without being taken from their piles, so
     * findOwnerPile on a selected card still returns the pile it came from; refreshView empties
     * it.
     */
    private final CardPile dragPile = new CardPile();

    public AbstractSolitaire(final ActionCounter actionCounter, final CardSpacing cardSpacing, final GameCallback gameController) {
        super(actionCounter, cardSpacing, gameController);
    }

    /**
     * Forcibly refills the waste pile when it's empty.
     */
    private void refillWaste() {
        // Runs on every layout pass after the deal, so an emptied waste is topped up without any
        // player action, but never while cards are moving.
        if (isAnimating()) return;
        // Only the stock's last card is moved, face up, and only when the waste is completely
        // empty.
        if ((layout.gridCells.size() > 0) && (layout.cellList.size() == 0)) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Determines whether the specified card is a valid movable run.
     *
     * @param card the card
     * @return true, if is run movable
     */
    private boolean isRunMovable(final Card card) {
        // A run is every card from this one up to the top of its pile. It is movable only if each
        // card steps down from the one before it, as isStepDown defines.
        if (card.isAnimating()) return false;
        if (card.isFaceDown()) return false;
        final CardPile subPile = subPileFrom(card);
        return isValidSequence(subPile);
    }

    /**
     * Decides whether oneCard may be put on anotherCard, which must be the top of its pile, and
     * the reserve never accepts cards. An empty column accepts any card coming from a foundation,
     * column, the reserve or the waste. Otherwise the card must be one rank lower than the target,
     * or a K placed on an A.
     */
    private boolean canPlaceOn(final Card oneCard, final Card anotherCard) {
        if (Objects.isNull(oneCard) || Objects.isNull(anotherCard)) return false;
        if (oneCard.isEmpty()) return false;
        if (anotherCard.equals(oneCard)) return false;
        final CardPile targetCardPile = findOwnerPile(anotherCard);
        final CardPile sourceCardPile = findOwnerPile(oneCard);
        if (Objects.isNull(sourceCardPile) || Objects.isNull(targetCardPile)) return false;
        // Only the top card of the target pile can receive a card, so a buried card passed here is
        // rejected.
        if (!anotherCard.equals(targetCardPile.getTop())) return false;
        if (layout.markList.equals(targetCardPile)) return false;
        // Foundation rules need the empty slot or the same suit. Example with a 7 as base card:
        // any 7 starts an empty foundation, a 9 of hearts goes on an 8 of hearts, and an A of
        // hearts goes on a K of hearts.
        if (layout.rowList.contains(targetCardPile)) {
            if ((anotherCard.isEmpty()) || (CardHelper.hasSameSuit(anotherCard, oneCard))) {
                // The base card sits at index 1 of foundation 0, just above its slot entry, so a
                // size above 1 means it has already been dealt.
                if ((layout.rowList.get(0).size() > 1) && anotherCard.isEmpty() && CardHelper.hasSameRank(oneCard, layout.rowList.get(0).cardAt(1))) return true;
                else if (oneCard.getRankValue() == anotherCard.getRankValue() + 1) return true;
                else if (CardHelper.hasRank(oneCard, Rank.RANK_A)) return CardHelper.hasRank(anotherCard, Rank.RANK_K);
                else return false;
            } else return false;
        } else if (layout.columnList.contains(targetCardPile) && (layout.rowList.contains(sourceCardPile) || layout.columnList.contains(sourceCardPile)
                || sourceCardPile.equals(layout.markList) || sourceCardPile.equals(layout.cellList)) && anotherCard.isEmpty()) return true;
        else if (CardHelper.hasRank(oneCard, Rank.RANK_K)) return CardHelper.hasRank(anotherCard, Rank.RANK_A);
        else return oneCard.getRankValue() == anotherCard.getRankValue() - 1;
    }

    /**
     * Counts, over all columns, the places where a movable run can be split below its first card:
     * a run of n cards gives n - 1. Runs of 3, 1, 0 and 2 cards give 2 + 0 + 0 + 1 = 3. onMoveMade
     * uses this count to size its partial-run passes.
     */
    private int countBuriedCards() {
        int buriedCards = 0;
        for (int index = 0; index < layout.columnList.size(); index++) {
            final CardPile cardsToMove = getMovableRun(layout.columnList.get(index));
            if (cardsToMove.size() > 0) buriedCards += cardsToMove.size() - 1;
        }
        return buriedCards;
    }

    // find a foundation pile that accepts the card
    private CardPile findTargetPile(final Card card) {
        final CardPile targetPile;
        // Size 1 means foundation 0 holds only its slot and the base card is not dealt yet, so no
        // foundation can take anything.
        if (layout.rowList.get(0).size() == 1) {
            return null;
        }
        // A card of the base rank can only start a pile. It goes to the first of foundations 1 to
        // 3 that still holds only its slot, and the result is null once all of them are started.
        if ((layout.rowList.get(0).size() > 1) && CardHelper.hasSameRank(card, layout.rowList.get(0).cardAt(1))) {
            for (int index = 1; index < layout.rowList.size(); index++)
                if (layout.rowList.get(index).size() == 1) {
                    targetPile = layout.rowList.get(index);
                    return targetPile;
                }
        } else {
            // Other cards need a foundation whose top has the same suit and is one rank lower, or
            // a K under an A, and the first match in pile order wins. With tops 5 of spades and K
            // of hearts, a 6 of spades goes to the first and an A of hearts to the second.
            for (int index = 0; index < layout.rowList.size(); index++) {
                final Card pileCard = layout.rowList.get(index).getTop();
                if (CardHelper.hasSameSuit(pileCard, card)) {
                    if (CardHelper.hasRank(pileCard, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A)) {
                        targetPile = layout.rowList.get(index);
                        return targetPile;
                    }
                    else if (pileCard.getRankValue() == card.getRankValue() - 1) {
                        targetPile = layout.rowList.get(index);
                        return targetPile;
                    }
                }
            }
        }
        return null;
    }

    private CardPile subPileFrom(final Card card) {
        final CardPile result = new CardPile();
        final CardPile cardPile = findOwnerPile(card);
        // Copies from the index of card up to the top, in order. The result
        // is empty when the card belongs to no pile.
        if (Objects.nonNull(cardPile)) for (int index = cardPile.indexOfCard(card); index < cardPile.size(); index++) {
            result.addCard(cardPile.cardAt(index));
        }
        return result;
    }

    /**
     * Scans from the bottom of the column, so the first face-up card whose run to the top is valid
     * gives the longest movable run that ends at the top card. Face-down cards and the slot entry
     * are passed over. A column with no such card gives an empty pile, which callers check by
     * size.
     */
    private CardPile getMovableRun(final CardPile column) {
        for (int i = 0; i < column.size(); i++) {
            final Card card = column.cardAt(i);
            if (Objects.nonNull(card) && !card.isFaceDown()) {
                if (!card.isEmpty() && isRunMovable(card)) return subPileFrom(card);
            }
        }
        return new CardPile();
    }

    // Checks that each card ranks below the previous one, with K allowed after A
    private boolean isValidSequence(final CardPile sequence) {
        Card previousCard = sequence.cardAt(0);
        // A single card is always a valid sequence, since this loop then never runs.
        for (int index = 1; index < sequence.size(); index++) {
            final Card currentCard = sequence.cardAt(index);
            // Any lower rank passes, not only the next one: 9 then 5 is accepted, and so is A then
            // K.
            if (isStepDown(currentCard, previousCard)) {
                previousCard = currentCard;
            } else return false;
        }
        return true;
    }

    // Whether aCard may follow anotherCard in a movable run
    private boolean isStepDown(final Card aCard, final Card anotherCard) {
        // The wrap goes one way only: K may follow A, but A may not follow K. The next line rules
        // that case out before the plain rank comparison could accept it.
        if (CardHelper.hasRank(aCard, Rank.RANK_K) && CardHelper.hasRank(anotherCard, Rank.RANK_A)) return true;
        if (CardHelper.hasRank(aCard, Rank.RANK_A) && CardHelper.hasRank(anotherCard, Rank.RANK_K)) return false;
        else return aCard.getRankValue() < anotherCard.getRankValue();
    }

    // find the current pile of the card, remove it from there and transfer it to the target pile
    private void moveCardTo(final Card card, final CardPile targetPile) {
        // Called before any pile changes, as drawStock and moveRun also do.
        completeTurn();
        // The target always comes from findTargetPile and is a foundation, so the column loop
        // below cannot remove the card from where it has just been placed.
        targetPile.addCard(card);
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (layout.columnList.get(index).containsCard(card)) {
                layout.columnList.get(index).removeCard(card);
                break;
            }
        }
        if (layout.markList.containsCard(card)) layout.markList.removeCard(card);
        if (layout.cellList.containsCard(card)) layout.cellList.removeCard(card);
        // Clears the selection; the card is then undimmed in case it had been selected.
        refreshView();
        CardHelper.undimCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Moves the top stock card to the waste pile.
     */
    private void drawStock() {
        // Unlike refillWaste, this counts as a turn and clears any selection first. An empty stock
        // leaves the piles unchanged.
        completeTurn();
        refreshView();
        if ((layout.gridCells.size() > 0)) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    private void moveRun(final CardPile sourcePile, final CardPile targetPile) {
        if (Objects.isNull(sourcePile) || Objects.isNull(targetPile)) return;
        // The owner is looked up from the run's first card before anything moves. Removing from
        // the origin first and then appending keeps the run's order on the target.
        final CardPile originPile = findOwnerPile(sourcePile.cardAt(0));
        if (Objects.isNull(originPile)) return;
        completeTurn();
        originPile.removeAll(sourcePile);
        targetPile.addAll(sourcePile);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Select a series of cards to be placed on top of other cards.
     * @param card the first card of the selection
     */
    private void selectTableauRun(final Card card) {
        // Each call starts a fresh selection.
        refreshView();
        if (card.isEmpty()) return;
        final CardPile destinationPile = findOwnerPile(card);
        if (Objects.isNull(destinationPile)) return;
        // From the reserve only its top card is taken, whatever card was hit.
        if (layout.markList.equals(destinationPile)) {
            dragPile.addCard(destinationPile.getTop());
            dragPile.updateAll();
        } else if (layout.rowList.contains(destinationPile)) {
            // A foundation gives up its top card, except foundation 0 while it holds only its slot
            // and the base card (size 2), so the base card never leaves.
            if (!layout.rowList.get(0).equals(destinationPile) || (layout.rowList.get(0).size() != 2)) {
                dragPile.addCard(destinationPile.getTop());
                dragPile.updateAll();
            }
        } else {
            final CardPile originPile = findOwnerPile(card);
            if (Objects.nonNull(originPile)) {
                // In a column the card must lie inside the movable run. That card and every card
                // above it are then selected and dimmed, skipping the slot entry.
                if (!getMovableRun(originPile).containsCard(card)) return;
                for (int index = destinationPile.indexOfCard(card); index < destinationPile.size(); index++) {
                    final Card currentCard = destinationPile.cardAt(index);
                    if (Objects.isNull(currentCard) || !currentCard.isEmpty()) {
                        CardHelper.dimCard(currentCard);
                        dragPile.addCard(currentCard);
                    }
                }
            }
        }
    }

    /**
     * Selects all movable cards.
     * @param card the card of the pile to select from
     */
    private void selectMovableRun(final Card card) {
        // Behaves like selectTableauRun for the reserve, the waste and the foundations. In a
        // column, however, the whole movable run is taken no matter which of its cards was hit.
        refreshView();
        if (card.isEmpty()) return;
        final CardPile originPile = findOwnerPile(card);
        if (Objects.isNull(originPile)) return;
        if (layout.markList.equals(originPile) || layout.cellList.equals(originPile)) {
            dragPile.addCard(originPile.getTop());
            dragPile.updateAll();
        }
        else if (layout.rowList.contains(originPile)) {
            if (!layout.rowList.get(0).equals(originPile) || (layout.rowList.get(0).size() != 2)) {
                dragPile.addCard(originPile.getTop());
                dragPile.updateAll();
            }
        } else {
            final CardPile cardPile = getMovableRun(originPile);
            dragPile.addAll(cardPile);
            dragPile.updateAll();
        }
    }

    /**
     * Deals the initial layout, one step per call.
     */
    private void dealNextStep() {
        // hintIndex serves as the step counter here. Each call deals one step and returns, so the
        // deal takes eight layoutTable calls made while nothing is animating.
        if (isAnimating()) return;
        hintIndex++;
        // The steps add up to 33 + 1 + 4 × 1 + 1 + 13 = 52, matching dealCards(52) in setupPiles.
        // The card dealt to foundation 0 at step 7 becomes the base card that the foundation rules
        // compare against.
        if (hintIndex == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(33));
        else if (hintIndex == 2) layout.cellList.addAll(board2.takeCard());
        else if (hintIndex == 3) layout.columnList.get(0).addAll(board2.takeCard());
        else if (hintIndex == 4) layout.columnList.get(1).addAll(board2.takeCard());
        else if (hintIndex == 5) layout.columnList.get(2).addAll(board2.takeCard());
        else if (hintIndex == 6) layout.columnList.get(3).addAll(board2.takeCard());
        else if (hintIndex == 7) layout.rowList.get(0).addAll(board2.takeCard());
        else if (hintIndex == 8) {
            // The last step fills the reserve with 13 cards and sets restored, which switches
            // layoutTable to its in-game branch.
            layout.markList.addAll(board2.takeCards(13));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Each column holding only its slot takes the last card of the reserve, one card per empty
     * column per call, until the reserve runs out.
     */
    private void fillEmptyPiles() {
        if (isAnimating()) return;
        for (int index = 0; index < layout.columnList.size(); index++) {
            final CardPile column = layout.columnList.get(index);
            if ((column.size() == 1) && (layout.markList.size() != 0)) {
                column.addCard(layout.markList.removeLast());
                GameHub.playSlideSound();
            }
        }
        // The move sound plays even when no column was filled.
        playMoveSound();
    }

    /**
     * Searches for the next possible move, continuing from the last pass index.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        // The split count fixes how many passes exist: getPassCountFor(nE) gives 4 × nE + 51, one
        // more than the last pass index used below.
        final int nE = countBuriedCards();
        initPassesWith(nE);
        // Resumes after the stored passIndex, so repeated hint requests step through different
        // moves instead of repeating the first one found.
        int passCount = passIndex;
        while ((passCount = (passCount + 1)) < passLimit) {
            passIndex = passCount;
            // Pass 0: the reserve's top card to a foundation.
            if (passIndex > -1) {
                if (passIndex < 1) {
                    if (layout.markList.size() > 0) {
                        final Card originCard = layout.markList.getTop();
                        final CardPile targetPile = findTargetPile(originCard);
                        if (Objects.nonNull(targetPile)) {
                            alignCardTo(originCard, targetPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Passes 1 to 4: the top of column passIndex - 1 to a foundation.
            if (passIndex > 0) {
                if (passIndex < 5) {
                    if (layout.columnList.get(passIndex - 1).size() > 1) {
                        final Card originCard = layout.columnList.get(passIndex - 1).getTop();
                        final CardPile targetPile = findTargetPile(originCard);
                        if (Objects.nonNull(targetPile)) {
                            alignCardTo(originCard, targetPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Pass 5: the waste's top card to a foundation.
            if (passIndex > 4) {
                if (passIndex < 6) {
                    if (layout.cellList.size() > 0) {
                        final Card originCard = layout.cellList.getTop();
                        final CardPile targetPile = findTargetPile(originCard);
                        if (Objects.nonNull(targetPile)) {
                            alignCardTo(originCard, targetPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Passes 6 to 9: the reserve's top card onto column passIndex - 6.
            if (passIndex > 5) {
                if (passIndex < 10) {
                    if (layout.markList.size() > 0) {
                        final Card originCard = layout.markList.getTop();
                        if (layout.columnList.get(passIndex - 6).size() > 1) {
                            final Card targetCard = layout.columnList.get(passIndex - 6).getTop();
                            if (canPlaceOn(originCard, targetCard)) {
                                placeBelow(originCard, targetCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Passes 10 to 25 pair every source column with every target column: pass 17 gives si
            // = 1 and ti = 3. The whole movable run of si is tried, and pairs where si equals ti
            // are skipped.
            if ((passIndex > 9) && (passIndex < 26)) {
                final int si = (passIndex - 10) / 4;
                final int ti = (passIndex - 10) % 4;
                if ((si != ti) && (layout.columnList.get(si).size() > 1)
                        && (layout.columnList.get(ti).size() > 1)) {
                    final CardPile cardPile = getMovableRun(layout.columnList.get(si));
                    final Card originCard = cardPile.cardAt(0);
                    final Card targetCard = layout.columnList.get(ti).getTop();
                    if (canPlaceOn(originCard, targetCard)) {
                        stackOnPile(cardPile, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Passes 26 to 29: the waste's top card onto column passIndex - 26.
            if ((passIndex > 25) && (passIndex < 30) && (layout.cellList.size() > 0)) {
                final int ci = passIndex - 26;
                if (layout.columnList.get(ci).size() > 1) {
                    final Card originCard = layout.cellList.getTop();
                    final Card targetCard = layout.columnList.get(ci).getTop();
                    if (canPlaceOn(originCard, targetCard)) {
                        placeBelow(originCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // Partial runs: with nE split points, the next 4 × nE passes pair each split point cc
            // with each target column ct. For nE = 3, pass 34 gives cc = 1 and ct = 1. When nE is
            // 0 this range is empty, so the modulo by nE is never reached.
            if ((passIndex > 29) && (passIndex < (30 + (nE * 4)))) {
                final int cc = (passIndex - 30) % nE;
                final int ct = (passIndex - 30) / nE;
                if ((layout.columnList.get(ct).size() > 1)) {
                    CardPile col2 = null;
                    // trackCounter numbers the split points across all columns in column order, as
                    // countBuriedCards counts them. The tail from the cc-th point is copied unless
                    // it lies in the target column itself, in which case the pass finds nothing.
                    int trackCounter = 0;
                    for (int x = 0; x < layout.columnList.size(); x++) {
                        final CardPile cardPile = getMovableRun(layout.columnList.get(x));
                        for (int y = 1; y < cardPile.size(); y++) {
                            if (trackCounter == cc) {
                                if (x != ct) {
                                    col2 = new CardPile(cardPile.copyFrom(y));
                                    break;
                                }
                            }
                            trackCounter++;
                        }
                        if (Objects.nonNull(col2)) break;
                    }
                    if (Objects.nonNull(col2)) {
                        if (col2.size() > 0) {
                            final Card clickedCard = col2.cardAt(0);
                            final Card targetCard = layout.columnList.get(ct).getTop();
                            if (canPlaceOn(clickedCard, targetCard)) {
                                stackOnPile(col2, targetCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The single pass after that moves the waste's top card onto the card that
            // SolitaireHelper.findSingleTopCard picks among the columns.
            if ((passIndex > (29 + (nE * 4))) && (passIndex < (31 + (nE * 4)))) {
                if (layout.cellList.size() > 0) {
                    final Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (Objects.nonNull(targetCard)) {
                        final Card clickedCard = layout.cellList.getTop();
                        alignCardTo(clickedCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // The next 16 passes put the top of foundation fi back onto column ti. Foundation 0
            // needs more than two entries, so its base card is never offered.
            if ((passIndex > (30 + (nE * 4))) && (passIndex < (47 + (nE * 4)))) {
                final int fi = (passIndex - (31 + (nE * 4))) / 4;
                final int ti = (passIndex - (31 + (nE * 4))) % 4;
                if (((fi == 0) && (layout.rowList.get(fi).size() > 2))
                        || ((fi != 0) && (layout.rowList.get(fi).size() > 1))) {
                    if (layout.columnList.get(ti).size() > 1) {
                        final Card originCard = layout.rowList.get(fi).getTop();
                        final Card targetCard = layout.columnList.get(ti).getTop();
                        if (canPlaceOn(originCard, targetCard)) {
                            placeBelow(originCard, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // The last 4 passes move a foundation's top card onto the card that findSingleTopCard
            // picks.
            if ((passIndex > (46 + (nE * 4))) && (passIndex < (51 + (nE * 4)))) {
                final int fi = (passIndex - (47 + (nE * 4)));
                if (((fi == 0) && (layout.rowList.get(fi).size() > 2))
                        || ((fi != 0) && (layout.rowList.get(fi).size() > 1))) {
                    final Card originCard = layout.rowList.get(fi).getTop();
                    final Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (Objects.nonNull(targetCard)) {
                        alignCardTo(originCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            passCount = adjustPassIndex(passCount);
        }
        // When every remaining pass failed, the stock's top card pulses as the hint.
        if (!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * Max pass count for finding a move.
     */
    @Override
    public int getPassCountFor(int nEquity) {
        // The passes in onMoveMade run from 0 to 50 + 4 × nEquity, so this value is one past the
        // last pass.
        return (nEquity * 4) + 51;
    }

    /**
     * Examines whether moves are possible.
     */
    @Override
    public boolean isLost() {
        // Not lost while the stock still has cards, since drawing is then still possible.
        if (layout.gridCells.size() > 0) return false;
        final Card tailCard = SolitaireHelper.findSingleTopCard(layout.columnList);
        if (Objects.nonNull(tailCard)) return false;
        // Each later block returns false as soon as one legal move is found, checking the same
        // kinds of moves as onMoveMade: reserve, column tops and runs, waste, and foundation tops
        // back to columns.
        if (layout.markList.size() > 0) {
            final Card originCard = layout.markList.getTop();
            final CardPile targetPile = findTargetPile(originCard);
            if (Objects.nonNull(targetPile)) return false;
            for (int index = 0; index < layout.columnList.size(); index++) {
                if (canPlaceOn(originCard, layout.columnList.get(index).getTop())) return false;
            }
        }
        for (int x = 0; x < layout.columnList.size(); x++) {
            if (layout.columnList.get(x).size() > 1) {
                final Card lowestCard = layout.columnList.get(x).getTop();
                final CardPile lowestTarget = findTargetPile(lowestCard);
                if (Objects.nonNull(lowestTarget)) return false;
                final CardPile cardPile = getMovableRun(layout.columnList.get(x));
                // Every card of the movable run is tried, which covers partial runs as well as the
                // whole run.
                for (int y = 0; y < cardPile.size(); y++) {
                    final Card card = cardPile.cardAt(y);
                    for (int z = 0; z < layout.columnList.size(); z++) {
                        if (x != z) {
                            if (canPlaceOn(card, layout.columnList.get(z).getTop())) return false;
                        }
                    }
                }
            }
        }
        if (layout.cellList.size() > 0) {
            final Card originCard = layout.cellList.getTop();
            final CardPile targetPile = findTargetPile(originCard);
            if (Objects.nonNull(targetPile)) return false;
            for (int index = 0; index < layout.columnList.size(); index++) {
                if (canPlaceOn(originCard, layout.columnList.get(index).getTop())) return false;
            }
        }
        for (int x = 0; x < layout.rowList.size(); x++) {
            // As in the hint passes, foundation 0's base card is not counted as movable.
            final boolean ce = (x == 0) && (layout.rowList.get(x).size() > 2);
            if (ce || (x != 0) && (layout.rowList.get(x).size() > 1)) {
                final Card originCard = layout.rowList.get(x).getTop();
                for (int index = 0; index < layout.columnList.size(); index++) {
                    if (canPlaceOn(originCard, layout.columnList.get(index).getTop())) return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether more than 30 cards lie on the foundation piles.
     */
    @Override
    public boolean canRestart() {
        int siz = SolitaireHelper.countCards(layout.rowList);
        return siz > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Won when each foundation holds 14 entries, its slot plus 13 cards, so all 4 × 13 = 52
        // cards are up.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Refreshes the UI.
     */
    @Override
    public void layoutTable() {
        // Until the deal sets restored, each layout pass deals one more step instead of running
        // the in-game checks.
        if (!restored) dealNextStep();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // Runs after every move, so an empty waste or column is refilled before checkGameEnd
            // looks at the result.
            refillWaste();
            fillEmptyPiles();
            checkGameEnd();
        }
    }

    /**
     * Called when a card is released.
     *
     * @param card the card.
     */
    @Override
    public void onCardReleased(final Card card) {
        if (isAnimating()) return;
        // The pile holding the released card decides the action, and a card in no pile is ignored.
        final CardPile destinationPile = findOwnerPile(card);
        if (Objects.isNull(destinationPile)) return;
        if (layout.gridCells.equals(destinationPile)) {
            // A new card from the initial pile goes to the waste pile.
            drawStock();
        } else if (layout.cellList.equals(destinationPile)) {
            // Selects the top card of the waste pile.
            refreshView();
            // refreshView has just dropped any earlier selection, so the waste card is selected
            // alone.
            dragPile.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        } else if (dragPile.size() == 0) {
            selectTableauRun(card);
        } else if (destinationPile.equals(findOwnerPile(dragPile.cardAt(0)))) {
            selectTableauRun(card);
        } else if (layout.rowList.contains(destinationPile)) {
            // Transfers a card from the tableau piles to the foundation piles if possible
            // and if not, selects it again.
            if (canPlaceOn(dragPile.getTop(), destinationPile.getTop())) {
                // Only one card at a time goes to a foundation: copyFrom(size - 1) gives a pile
                // holding just the last selected card, which is the card canPlaceOn tested.
                moveRun(dragPile.copyFrom(dragPile.size() - 1), destinationPile);
            } else selectMovableRun(card);
        } else {
            // Stacks all available cards if possible and if not, selects them again.
            if (canPlaceOn(dragPile.cardAt(0), destinationPile.getTop()))
                moveRun(dragPile, destinationPile);
            else selectMovableRun(card);
        }
    }

    /**
     * Called when a card is pressed.
     *
     * @param card the card clicked.
     */
    @Override
    public void onCardPressed(final Card card) {
        if (isAnimating()) return;
        // Nothing happens when the helper reports double-click moves off. Otherwise only the top
        // card of a column, the reserve or the waste is handled.
        if (SolitaireHelper.isDoubleClickOff()) return;
        final CardPile cardPile = findOwnerPile(card);
        if (Objects.isNull(cardPile)) return;
        if (layout.rowList.contains(cardPile)) return;
        if (layout.gridCells.equals(cardPile)) return;
        if (!card.equals(cardPile.getTop())) return;
        final CardPile destinationPile = findTargetPile(card);
        // The card goes straight to a foundation when findTargetPile finds one; otherwise it
        // becomes the selection.
        if (Objects.nonNull(destinationPile)) moveCardTo(card, destinationPile);
        else selectMovableRun(card);
        playMoveSound();
    }

    /**
     * Resets the current selection.
     */
    @Override
    public void refreshView() {
        // refreshAll is called before clear, so it still reaches the cards that were selected.
        dragPile.refreshAll();
        dragPile.clear();
    }

    @Override
    protected void createPiles() {
        // A new LevelData replaces the old layout. Each column and foundation starts with one slot
        // entry, which is why the rest of the class treats size 1 as empty and size above 1 as
        // holding cards.
        layout = new LevelData();
        for (int index = 0; index < 4; index++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(index));
        }
        for (int index = 0; index < 4; index++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(index));
        }
    }
}
