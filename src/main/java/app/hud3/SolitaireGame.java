/*
 * Runs a card game in which face-up cards whose rank values add to 13 are removed in pairs and
 * kings are removed on their own, all moving to the discard pile held in layout.tileList.
 * Twenty-eight table cards sit in layout.stateArray, where a card becomes free only once the slots
 * covering it are empty; layout.gridCells is the stock and layout.cellList the waste. The deal
 * runs one step per layoutTable call until the last table slot is filled and restored is set.
 * After that, each layoutTable call reveals free cards, refills an empty waste, discards one free
 * king and checks for the end of the game. Player input arrives through onCardReleased, which
 * keeps a two-click selection in the selected field, and onMoveMade scans every candidate pair to
 * point out a hint.
 */
package app.hud3;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    // == fields ==
    private Card selected = null;

    // == constructors ==
    public SolitaireGame(ActionCounter counter,
                         CardSpacing spacing,
                         GameCallback callback) {
        super(counter, spacing, callback);
    }

    // == private methods (executors) ==
    private void autoMoveToFoundation() {
        // Discards at most one king per call, taking the king on top of the waste before any king
        // on the table.
        if (isAnimating()) return;

        // A king on top of the waste pile is discarded on its own
        Card kingInWasteCell = null;
        if (layout.cellList.size() > 0) {
            if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                kingInWasteCell = layout.cellList.getTop();
            }
        } else {
            kingInWasteCell = null;
        }
        // Otherwise look for an accessible king on the tableau
        Card kingOnBoard = null;
        if (kingInWasteCell == null) {
            // Scans slots in index order, so the lowest-indexed free king is picked when several
            // are free.
            for (int i = 0; i < layout.stateArray.length; i++) {
                if (layout.stateArray[i] != null &&
                        CardHelper.hasRank(layout.stateArray[i], Rank.RANK_K)) {
                    if (isAccessible(layout.stateArray[i])) {
                        kingOnBoard = layout.stateArray[i];
                        break;
                    }
                }
            }
        }

        Card foundationMovable = null;
        if (kingInWasteCell != null) {
            foundationMovable = kingInWasteCell;
        } else if (kingOnBoard != null) {
            foundationMovable = kingOnBoard;
        }
        if (foundationMovable != null) {
            pauseAudio();

            // A king from the waste leaves the waste pile; one from the table leaves a null in its
            // slot.
            if (layout.cellList.containsCard(foundationMovable)) {
                layout.cellList.removeCard(foundationMovable);
            } else {
                removeFromTableau(foundationMovable);
            }
            layout.tileList.addCard(foundationMovable);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    private void dealFromStock() {
        if (isAnimating()) return;

        // A stock size of one counts as empty here, since createPiles puts an empty slot into this
        // pile first.
        if (layout.gridCells.size() > 1) {
            // Draws only when the waste is empty, so a new game or a cleared waste gets a card
            // turned up on its own; otherwise it returns before any sound plays.
            if (layout.cellList.size() == 0) {
                layout.cellList.addFaceUp(layout.gridCells.removeLast());
            } else {
                return;
            }
        } else {
            return;
        }

        GameHub.playSlideSound();
        playMoveSound();
    }

    private boolean isPairSumThirteen(Card first, Card second) {
        // Compares only rank values, so the same card passed twice can never match, because no
        // integer doubled gives 13.
        return first.getRankValue() + second.getRankValue() == 13;
    }

    private boolean isAccessible(Card c) {
        // The top waste card always counts as free, whatever the table holds.
        if (layout.cellList.size() > 0) {
            if (c.equals(layout.cellList.getTop()))
                return true;
        }

        // search for c in stateArray
        int index = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null &&
                    layout.stateArray[i].equals(c)) {
                index = i;
                break;
            }
        }

        // Each slot lists the one or two slots that cover it. For example, slot 8 is free only
        // when slots 13 and 14 are both null, and slot 27 is never covered. A card found neither
        // on top of the waste nor on the table, such as a stock card, gives false.
        if (index != -1) {
            // a card is free once every card covering it has been removed
            if (index == 0 && layout.stateArray[7] == null) return true;
            if (index == 1 && layout.stateArray[7] == null && layout.stateArray[8] == null) return true;
            if (index == 2 && layout.stateArray[8] == null && layout.stateArray[9] == null) return true;
            if (index == 3 && layout.stateArray[9] == null && layout.stateArray[10] == null) return true;
            if (index == 4 && layout.stateArray[10] == null && layout.stateArray[11] == null) return true;
            if (index == 5 && layout.stateArray[11] == null && layout.stateArray[12] == null) return true;
            if (index == 6 && layout.stateArray[12] == null) return true;
            if (index == 7 && layout.stateArray[13] == null) return true;
            if (index == 8 && layout.stateArray[13] == null && layout.stateArray[14] == null) return true;
            if (index == 9 && layout.stateArray[14] == null && layout.stateArray[15] == null) return true;
            if (index == 10 && layout.stateArray[15] == null && layout.stateArray[16] == null) return true;
            if (index == 11 && layout.stateArray[16] == null && layout.stateArray[17] == null) return true;
            if (index == 12 && layout.stateArray[17] == null) return true;
            if (index == 13 && layout.stateArray[18] == null) return true;
            if (index == 14 && layout.stateArray[18] == null&& layout.stateArray[19] == null) return true;
            if (index == 15 && layout.stateArray[19] == null && layout.stateArray[20] == null) return true;
            if (index == 16 && layout.stateArray[20] == null && layout.stateArray[21] == null) return true;
            if (index == 17 && layout.stateArray[21] == null) return true;
            if (index == 18 && layout.stateArray[22] == null) return true;
            if (index == 19 && layout.stateArray[22] == null && layout.stateArray[23] == null) return true;
            if (index == 20 && layout.stateArray[23] == null && layout.stateArray[24] == null) return true;
            if (index == 21 && layout.stateArray[24] == null) return true;
            if (index == 22 && layout.stateArray[25] == null) return true;
            if (index == 23 && layout.stateArray[25] == null && layout.stateArray[26] == null) return true;
            if (index == 24 && layout.stateArray[26] == null) return true;
            if (index == 25 && layout.stateArray[27] == null) return true;
            if (index == 26 && layout.stateArray[27] == null) return true;
            if (index == 27) return true;
        }

        return false;
    }

    // True when the pile holds at least three cards of the rank that pairs with this card
    private boolean isRankBlocked(CardPile pile, Card card) {
        // Each rank is checked against the rank it pairs with to make 13 (A with Q, 2 with J, up
        // to 7 with 6). For example, a 5 with three or more 8s in the pile gives true. A king has
        // no partner, so it always gives false.
        if (CardHelper.hasRank(card, Rank.RANK_A) &&
                pile.countMatching(Rank.RANK_Q) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_2) &&
                pile.countMatching(Rank.RANK_J) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_3) &&
                pile.countMatching(Rank.RANK_10) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_4) &&
                pile.countMatching(Rank.RANK_9) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_5) &&
                pile.countMatching(Rank.RANK_8) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_6) &&
                pile.countMatching(Rank.RANK_7) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_7) &&
                pile.countMatching(Rank.RANK_6) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_8) &&
                pile.countMatching(Rank.RANK_5) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_9) &&
                pile.countMatching(Rank.RANK_4) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_10) &&
                pile.countMatching(Rank.RANK_3) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_J) &&
                pile.countMatching(Rank.RANK_2) >= 3)
            return true;
        if (CardHelper.hasRank(card, Rank.RANK_Q) &&
                pile.countMatching(Rank.RANK_A) >= 3)
            return true;

        return false;
    }

    private void removePair(Card card1, Card card2) {
        // A null card makes the call do nothing, with no turn completed.
        if (card1 == null || card2 == null) return;

        // completeTurn runs before any card moves, so it sees the board as it was before the pair
        // is removed.
        completeTurn();

        // Each card leaves whichever pile holds it, either the waste or a table slot, and both go
        // onto the discard pile, card1 first.
        if (layout.cellList.containsCard(card1)) {
            layout.cellList.removeCard(card1);
        } else {
            removeFromTableau(card1);
        }
        layout.tileList.addCard(card1);
        if (layout.cellList.containsCard(card2)) {
            layout.cellList.removeCard(card2);
        } else {
            removeFromTableau(card2);
        }
        layout.tileList.addCard(card2);

        GameHub.playSlideSound();
        playMoveSound();
    }

    private void recycleWaste() {
        // Clicking the stock while it still holds a card draws one onto the waste and uses no
        // recycle.
        if (layout.gridCells.size() > 1) {
            // Can draw from grid

            completeTurn();

            layout.cellList.addFaceUp(layout.gridCells.removeLast());
        }
        else {
            // Grid empty, flip waste back to grid and decrement recycleCount
            if (recycleCount == 0) return;

            completeTurn();

            // Move the waste pile back to the draw pile
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();

            // Cards put back in the stock are turned face down, and one recycle is used;
            // setupPiles allows two.
            layout.gridCells.turnDownAll();
            recycleCount--;
        }

        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    private void revealAccessible() {
        if (isAnimating()) return;

        // Turns up every free face-down table card in one pass, including those freed by removals
        // since the last layout.
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && isAccessible(layout.stateArray[i]) &&
                    layout.stateArray[i].isFaceDown()) {
                CardHelper.flipCard(layout.stateArray[i]);
            }
        }
    }

    private void removeFromTableau(Card card) {
        int i = 0;
        // Looks the card up with equals; if it is not found on the table, nothing changes.
        while (i < layout.stateArray.length) {
            if (layout.stateArray[i] != null &&
                    layout.stateArray[i].equals(card)) {
                break;
            }
            i++;
        }
        if (i >= layout.stateArray.length) return;
        layout.stateArray[i] = null;
    }

    private void dealTableauCard() {
        if (isAnimating()) return;

        // hintIndex counts deal steps here. Step 1 puts 24 cards into the stock face down, and
        // step n from 2 to 29 fills slot n-2. For example, step 9 fills slot 7.
        hintIndex++;

        // Each call deals one step: the stock first, then one tableau slot
        if (hintIndex == 1) {
            // The stock is filled before the table, so its 24 cards come off board2 first.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        }
        else  if (hintIndex == 2) {
            layout.stateArray[0] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[0]);
        }
        else if (hintIndex == 3) {
            layout.stateArray[1] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[1]);
        }
        else if (hintIndex == 4) {
            layout.stateArray[2] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[2]);
        }
        else if (hintIndex == 5) {
            layout.stateArray[3] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[3]);
        }
        else if (hintIndex == 6) {
            layout.stateArray[4] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[4]);
        }
        else if (hintIndex == 7) {
            layout.stateArray[5] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[5]);
        }
        else if (hintIndex == 8) {
            layout.stateArray[6] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[6]);
        }
        else if (hintIndex == 9) {
            layout.stateArray[7] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[7]);
        }
        else if (hintIndex == 10) {
            layout.stateArray[8] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[8]);
        }
        else if (hintIndex == 11) {
            layout.stateArray[9] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[9]);
        }
        else if (hintIndex == 12) {
            layout.stateArray[10] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[10]);
        }
        else if (hintIndex == 13) {
            layout.stateArray[11] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[11]);
        }
        else if (hintIndex == 14) {
            layout.stateArray[12] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[12]);
        }
        else if (hintIndex == 15) {
            layout.stateArray[13] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[13]);
        }
        else if (hintIndex == 16) {
            layout.stateArray[14] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[14]);
        }
        else if (hintIndex == 17) {
            layout.stateArray[15] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[15]);
        }
        else if (hintIndex == 18) {
            layout.stateArray[16] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[16]);
        }
        else if (hintIndex == 19) {
            layout.stateArray[17] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[17]);
        }
        else if (hintIndex == 20) {
            layout.stateArray[18] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[18]);
        }
        else if (hintIndex == 21) {
            layout.stateArray[19] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[19]);
        }
        else if (hintIndex == 22) {
            layout.stateArray[20] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[20]);
        }
        else if (hintIndex == 23) {
            layout.stateArray[21] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[21]);
        }
        else if (hintIndex == 24) {
            layout.stateArray[22] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[22]);
        }
        else if (hintIndex == 25) {
            layout.stateArray[23] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[23]);
        }
        else if (hintIndex == 26) {
            layout.stateArray[24] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[24]);
        }
        else if (hintIndex == 27) {
            layout.stateArray[25] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[25]);
        }
        else if (hintIndex == 28) {
            layout.stateArray[26] = board2.dealNext();
            CardHelper.turnFaceDown(layout.stateArray[26]);
        }
        else if (hintIndex == 29) {
            // The last slot is the only one not turned face down. Setting restored ends the deal,
            // so the next layoutTable call runs the full turn instead.
            layout.stateArray[27] = board2.dealNext();
            restored = true;
        }

        playPutSound();
    }

    // == overridden methods ==
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        // initPasses sets the pass state; the scan carries on from passIndex + 1, so repeated
        // hints go on from the last pair found instead of starting over.
        initPasses();

        Card referenceCard = layout.tileList.getTop();

        // Each pass number stands for a candidate move; getPassCount gives 812 in all.
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            // Pass numbers below 784 stand for two table slots: first is i / 28 and second is i %
            // 28. For example, i = 59 gives slots 2 and 3. Pairs with first >= second are skipped,
            // so each pair is tested once.
            if (i > -1 && i < 28 * 28) {
                int first = i / 28;
                int second = i % 28;
                if (first < second) {
                    if (layout.stateArray[first] != null &&
                            layout.stateArray[second] != null) {
                        if (isAccessible(layout.stateArray[first]) &&
                                isAccessible(layout.stateArray[second])) {
                            if (isPairSumThirteen(
                                    layout.stateArray[first],
                                    layout.stateArray[second])
                            ) {
                                // The hint is shown by aligning both cards to the top card of the
                                // discard pile, which may be null when nothing has been discarded.
                                alignCardTo(layout.stateArray[first], referenceCard);
                                alignCardTo(layout.stateArray[second], referenceCard);

                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Pass numbers from 784 to 811 pair the top waste card with table slot i - 784. For
            // example, i = 790 tests slot 6.
            if (i > 28 * 28 - 1 && i < 28 * 28 + 28) {
                int pos = i - 28 * 28;
                if (layout.cellList.size() > 0) {
                    Card cellCard = layout.cellList.getTop();
                    if (cellCard != null) {
                        if (layout.stateArray[pos] != null &&
                                isAccessible(layout.stateArray[pos])) {
                            if (isPairSumThirteen(cellCard, layout.stateArray[pos])) {
                                alignCardTo(cellCard, referenceCard);
                                alignCardTo(layout.stateArray[pos], referenceCard);

                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // When no pair turns up, the hint falls back to pulsing the stock, but only if a draw or a
        // recycle is still possible.
        if (!passEnded) {
            // Point at the stock pile if it can still be drawn from or recycled
            if (layout.gridCells.size() > 1 ||
                    (layout.cellList.size() > 0 && recycleCount > 0)
            ) {
                CardHelper.pulseCard(
                        layout.gridCells.getTop()
                );
            }
        }
    }

    @Override
    public boolean isDealComplete(CardPile besides) {
        // Rejects a deal when one of ten cards in this sub-pile meets three or more cards of its
        // partner rank in the stretch of the sub-pile taken ahead of it. A false result is logged
        // and asks for a new deal.
        CardPile subPile = besides.subPile(24, 28);

        if (isRankBlocked(subPile.subPile(0, 27), subPile.cardAt(27)) ||
                isRankBlocked(subPile.subPile(0, 25), subPile.cardAt(26)) ||
                isRankBlocked(subPile.subPile(0, 25), subPile.cardAt(25)) ||
                isRankBlocked(subPile.subPile(0, 22), subPile.cardAt(24)) ||
                isRankBlocked(subPile.subPile(0, 22), subPile.cardAt(23)) ||
                isRankBlocked(subPile.subPile(0, 19), subPile.cardAt(22)) ||
                isRankBlocked(subPile.subPile(0, 18), subPile.cardAt(21)) ||
                isRankBlocked(subPile.subPile(0, 17), subPile.cardAt(20)) ||
                isRankBlocked(subPile.subPile(0, 16), subPile.cardAt(19)) ||
                isRankBlocked(subPile.subPile(0, 14), subPile.cardAt(18))
        ) {
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }

        return true;
    }

    @Override
    protected void setupPiles() {
        // The full 52 cards are dealt here. recycleCount then allows the waste to go back into the
        // stock twice.
        dealCards(52);

        recycleCount = 2;
    }

    @Override
    public int getPassCount() {
        // 784 table-pair passes (28 * 28) plus 28 passes pairing the waste with each table slot.
        return 28 * 28 + 28;
    }

    @Override
    public boolean isLost() {
        // There are moves from the grid
        if (layout.gridCells.size() > 1) return false;

        // There are moves from the waste and recycles available
        if (layout.cellList.size() > 0 && recycleCount > 0) return false;

        // There are moves between cellList and stateArray
        if (layout.cellList.size() > 0) {
            Card wasteCard = layout.cellList.getTop();
            if (wasteCard != null) {
                // The top waste card can still pair with any free table card even when no recycles
                // are left.
                for (int i = 0; i < layout.stateArray.length; i++) {
                    if (layout.stateArray[i] != null &&
                            isAccessible(layout.stateArray[i]) &&
                            isPairSumThirteen(wasteCard, layout.stateArray[i])) {
                        return false;
                    }
                }
            }
        }

        // There are moves from the stateArray
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && isAccessible(layout.stateArray[i])) {
                Card card1 = layout.stateArray[i];
                // Both orders of each pair are tested, and the i != j check stops a card from
                // pairing with itself.
                for (int j = 0; j < layout.stateArray.length; j++) {
                    if (i != j &&
                            layout.stateArray[j] != null &&
                            isAccessible(layout.stateArray[j])) {
                        Card card2 = layout.stateArray[j];
                        if (isPairSumThirteen(card1, card2)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is offered only after more than 30 cards are on the discard pile, a count that
        // includes its empty slot.
        return layout.tileList.size() > 30;
    }

    @Override
    public boolean isWon() {
        // A win is never reported while an animation runs, so the last removal finishes first.
        if (isAnimating()) {
            return false;
        }
        // Only the table must be empty; cards left in the stock or waste do not stop a win.
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void layoutTable() {
        // Until the deal ends, each call deals one step and returns, so the steps below wait for a
        // full table.
        if (!restored) {
            dealTableauCard();
            return;
        } else {
            updateSideBar();
        }

        pauseAudio();
        checkAutoRestart();
        // Free cards are turned up before the king check, so autoMoveToFoundation sees the current
        // set of free cards; a king only just freed still counts.
        revealAccessible();
        dealFromStock();
        autoMoveToFoundation();
        refreshView();
        checkGameEnd();
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        // A click on the stock first clears any pending selection and then draws or recycles.
        if (layout.gridCells.containsCard(card)) {
            refreshView();
            recycleWaste();
        } else if (isAccessible(card)) {
            // The first free card clicked is held and dimmed. A second card that makes 13 with it
            // removes both. Any other card replaces the selection; clicking the held card again
            // just undims and dims it, since a card never pairs with itself.
            if (selected == null) {
                selected = card;
                CardHelper.dimCard(card);
            } else {
                if (isPairSumThirteen(selected, card)) {
                    removePair(selected, card);
                    refreshView();
                } else {
                    refreshView();
                    selected = card;
                    CardHelper.dimCard(card);
                }
            }
        }
    }

    /**
     * Presses have no effect; all selection is handled when the card is released.
     */
    @Override
    public void onCardPressed(Card card) {

    }

    @Override
    public void refreshView() {
        // While an animation runs, the selection is kept and stays dimmed.
        if (isAnimating()) return;

        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Twenty-eight slots hold the table, matching the cover table in isAccessible and the deal
        // steps in dealTableauCard.
        layout.stateArray = new Card[28];
        addEmptySlot(
                layout.gridCells
        );
        addEmptySlot(
                layout.tileList
        );
    }
}
