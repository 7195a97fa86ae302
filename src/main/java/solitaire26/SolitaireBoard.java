/*
 * Runs a one-deck solitaire board with ten tableau columns, four foundation piles and four free
 * cells. Each pile starts with a slot card, so an empty pile has size one and a non-null top.
 * layoutTable deals one card per call until restored is set, then on each later call runs the play
 * checks, including one automatic foundation move. A release selects a card by dimming it, and a
 * second release on a legal destination moves it there, while a press sends a top card straight to
 * its foundation. canStackOnto and findFoundationTarget hold the move rules shared by player
 * moves, the hint passes in onMoveMade and the dead-end test in isLost.
 */
package solitaire26;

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

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    /**
     * Card picked by the last release and shown dimmed while it waits for a destination; null when
     * nothing is selected, and refreshView resets it to null.
     */
    private Card selectedCard = null;

    public SolitaireBoard(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * Moves at most one card per call to a foundation, checking column tops first and then free
     * cells, and taking the first card findFoundationTarget accepts. card and originPile are
     * overwritten on each pass, so they describe the chosen card only because the loops break as
     * soon as a target is found. Nothing happens during animation or when the auto-process setting
     * is off.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile targetPile = null;
        CardPile originPile = null;
        Card card = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            originPile = layout.columnList.get(i);
            if ((card != null) && (!card.isEmpty())) {
                targetPile = findFoundationTarget(card);
                if (targetPile != null) {
                    break;
                }
            }
        }
        if (targetPile == null) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                card = layout.rowSlots.get(i).getTop();
                originPile = layout.rowSlots.get(i);
                if ((card != null) && (!card.isEmpty())) {
                    targetPile = findFoundationTarget(card);
                    if (targetPile != null) {
                        break;
                    }
                }
            }
        }
        // The card is added to the foundation before it leaves its origin; refreshView then drops
        // any selection, and the moved card is undimmed in case it was the selected one.
        if (targetPile != null) {
            finishMove();
            targetPile.addCard(card);
            originPile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether defender, the top of some pile, may move onto the pile whose top is
     * attacker; callers pass the destination first and the moving card second. A free cell accepts
     * a card only when it is empty (size one, just its slot) and only from outside the free cells.
     * A column accepts a King when it is empty, and otherwise only a same-suit card one rank
     * lower. A foundation accepts a card exactly when findFoundationTarget picks that pile. A card
     * already on a foundation can never move.
     */
    private boolean canStackOnto(Card attacker, Card defender) {
        if (attacker == null || defender == null) {
            return false;
        }
        if (defender.isEmpty()) {
            return false;
        }
        if (attacker.equals(defender)) {
            return false;
        }
        CardPile attackerOwner = findOwnerPile(attacker);
        if (attackerOwner == null) {
            return false;
        }
        CardPile defenderOwner = findOwnerPile(defender);
        if (defenderOwner == null) {
            return false;
        }
        if (!attacker.equals(attackerOwner.getTop())) {
            return false;
        }
        if (!defender.equals(defenderOwner.getTop())) {
            return false;
        }
        if (layout.rowList.contains(defenderOwner)) {
            return false;
        }
        if (layout.rowSlots.contains(attackerOwner)) {
            if (layout.rowSlots.contains(defenderOwner)) {
                return false;
            }
            return (attackerOwner.size() == 1);
        }
        if (layout.columnList.contains(attackerOwner)) {
            Card pileTop = attackerOwner.getTop();
            // An empty column shows its slot card as top. Example: a column topped by a rank-9
            // card accepts a same-suit rank-8 card, but not a rank-8 card of another suit and not
            // a same-suit rank-7 card.
            if (pileTop.isEmpty() && CardHelper.hasRank(defender, Rank.RANK_K)) {
                return true;
            }
            if (defender.getRankValue() == pileTop.getRankValue() - 1) {
                return CardHelper.hasSameSuit(pileTop, defender);
            }
            return false;
        }
        if (layout.rowList.contains(attackerOwner)) {
            CardPile pile = findFoundationTarget(defender);
            if (pile != null) {
                return pile.equals(attackerOwner);
            }
        }
        return false;
    }

    /**
     * Returns the foundation that would take card next, or null. An Ace goes to the first
     * foundation that holds only its slot. Any other card needs a foundation whose top shares its
     * suit and has a rank value exactly one less: a rank-5 card needs a same-suit rank-4 top.
     */
    private CardPile findFoundationTarget(Card card) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                CardPile pile = layout.rowList.get(i);
                if (pile.size() == 1) {
                    return pile;
                }
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                CardPile pile = layout.rowList.get(i);
                Card goal = pile.getTop();
                if (CardHelper.hasSameSuit(goal, card)) {
                    if (goal.getRankValue() == card.getRankValue() - 1) {
                        return pile;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the top of column indexA can go onto the top of column indexB and, if so,
     * marks that move with placeBelow and returns true. Both tops must be real cards, so moves
     * into an empty column are left to other hint passes. The arguments are swapped in the
     * canStackOnto call because that method takes the destination first.
     */
    private boolean tryMoveWithinTableau(int indexA, int indexB) {
        if (indexA == indexB) {
            return false;
        }
        Card attacker = layout.columnList.get(indexA).getTop();
        Card defender = layout.columnList.get(indexB).getTop();
        if (attacker != null && defender != null) {
            if ((attacker.isEmpty()) || (defender.isEmpty())) {
                return false;
            }
            if (canStackOnto(defender, attacker)) {
                placeBelow(attacker, defender);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves card from whichever pile holds it onto targetPile after completeTurn; a card with no
     * owner pile is ignored.
     */
    private void moveCardToPile(CardPile targetPile, Card card) {
        CardPile origin = findOwnerPile(card);
        if (origin == null) {
            return;
        }
        completeTurn();
        origin.removeCard(card);
        targetPile.addCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Puts card on the given foundation, then removes it from the first column or free cell that
     * holds it. The caller already rejects foundation cards, so only those two kinds of pile are
     * searched.
     */
    private void moveCardToFoundation(Card card, CardPile pile) {
        completeTurn();
        pile.addCard(card);
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).containsCard(card)) {
                layout.columnList.get(i).removeCard(card);
                break;
            }
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).containsCard(card)) {
                layout.rowSlots.get(i).removeCard(card);
                break;
            }
        }
        refreshView();
        CardHelper.undimCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Clears any earlier selection through refreshView before recording the new one, so at most
     * one card is dimmed; slot cards are never selected.
     */
    private void selectCard(Card card) {
        refreshView();
        if (!card.isEmpty()) {
            selectedCard = card;
            CardHelper.dimCard(selectedCard);
        }
    }

    // Deals one card per call: five to each column, then one each to two free cells.
    private void dealNextStep() {
        // Nothing is dealt and hintIndex is not advanced during an animation, so the same step is
        // retried on the next call.
        if (isAnimating()) {
            return;
        }
        // Step n deals board2 entry n-1. Steps 1 to 50 fill columns 0 to 9 five at a time: for
        // example, step 23 puts entry 22 on column 4. Steps 51 and 52 go to free cells 1 and 2,
        // leaving free cells 0 and 3 empty. Setting restored on step 52 makes layoutTable stop
        // dealing.
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.subPile(0, 1));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.subPile(1, 1));
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(board2.subPile(2, 1));
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(board2.subPile(3, 1));
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(board2.subPile(4, 1));
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.subPile(5, 1));
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.subPile(6, 1));
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(board2.subPile(7, 1));
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addAll(board2.subPile(8, 1));
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(board2.subPile(9, 1));
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.subPile(10, 1));
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.subPile(11, 1));
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(board2.subPile(12, 1));
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addAll(board2.subPile(13, 1));
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addAll(board2.subPile(14, 1));
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(board2.subPile(15, 1));
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addAll(board2.subPile(16, 1));
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addAll(board2.subPile(17, 1));
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addAll(board2.subPile(18, 1));
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addAll(board2.subPile(19, 1));
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addAll(board2.subPile(20, 1));
        } else if (hintIndex == 22) {
            layout.columnList.get(4).addAll(board2.subPile(21, 1));
        } else if (hintIndex == 23) {
            layout.columnList.get(4).addAll(board2.subPile(22, 1));
        } else if (hintIndex == 24) {
            layout.columnList.get(4).addAll(board2.subPile(23, 1));
        } else if (hintIndex == 25) {
            layout.columnList.get(4).addAll(board2.subPile(24, 1));
        } else if (hintIndex == 26) {
            layout.columnList.get(5).addAll(board2.subPile(25, 1));
        } else if (hintIndex == 27) {
            layout.columnList.get(5).addAll(board2.subPile(26, 1));
        } else if (hintIndex == 28) {
            layout.columnList.get(5).addAll(board2.subPile(27, 1));
        } else if (hintIndex == 29) {
            layout.columnList.get(5).addAll(board2.subPile(28, 1));
        } else if (hintIndex == 30) {
            layout.columnList.get(5).addAll(board2.subPile(29, 1));
        } else if (hintIndex == 31) {
            layout.columnList.get(6).addAll(board2.subPile(30, 1));
        } else if (hintIndex == 32) {
            layout.columnList.get(6).addAll(board2.subPile(31, 1));
        } else if (hintIndex == 33) {
            layout.columnList.get(6).addAll(board2.subPile(32, 1));
        } else if (hintIndex == 34) {
            layout.columnList.get(6).addAll(board2.subPile(33, 1));
        } else if (hintIndex == 35) {
            layout.columnList.get(6).addAll(board2.subPile(34, 1));
        } else if (hintIndex == 36) {
            layout.columnList.get(7).addAll(board2.subPile(35, 1));
        } else if (hintIndex == 37) {
            layout.columnList.get(7).addAll(board2.subPile(36, 1));
        } else if (hintIndex == 38) {
            layout.columnList.get(7).addAll(board2.subPile(37, 1));
        } else if (hintIndex == 39) {
            layout.columnList.get(7).addAll(board2.subPile(38, 1));
        } else if (hintIndex == 40) {
            layout.columnList.get(7).addAll(board2.subPile(39, 1));
        } else if (hintIndex == 41) {
            layout.columnList.get(8).addAll(board2.subPile(40, 1));
        } else if (hintIndex == 42) {
            layout.columnList.get(8).addAll(board2.subPile(41, 1));
        } else if (hintIndex == 43) {
            layout.columnList.get(8).addAll(board2.subPile(42, 1));
        } else if (hintIndex == 44) {
            layout.columnList.get(8).addAll(board2.subPile(43, 1));
        } else if (hintIndex == 45) {
            layout.columnList.get(8).addAll(board2.subPile(44, 1));
        } else if (hintIndex == 46) {
            layout.columnList.get(9).addAll(board2.subPile(45, 1));
        } else if (hintIndex == 47) {
            layout.columnList.get(9).addAll(board2.subPile(46, 1));
        } else if (hintIndex == 48) {
            layout.columnList.get(9).addAll(board2.subPile(47, 1));
        } else if (hintIndex == 49) {
            layout.columnList.get(9).addAll(board2.subPile(48, 1));
        } else if (hintIndex == 50) {
            layout.columnList.get(9).addAll(board2.subPile(49, 1));
        } else if (hintIndex == 51) {
            layout.rowSlots.get(1).addAll(board2.subPile(50, 1));
        } else if (hintIndex == 52) {
            layout.rowSlots.get(2).addAll(board2.subPile(51, 1));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Moves defender, the selected card, onto the pile topped by attacker when the rules allow,
     * then undims it and clears the selection; attackerOwner is the destination handed to
     * moveCardToPile.
     */
    private void dropCardOnto(Card attacker, Card defender) {
        if ((attacker != null) && (defender != null)) {
            CardPile attackerOwner = findOwnerPile(attacker);
            if (attackerOwner != null) {
                if (canStackOnto(attacker, defender)) {
                    moveCardToPile(attackerOwner, defender);
                    CardHelper.undimCard(defender);
                    selectedCard = null;
                }
            }
        }
    }

    /**
     * Finds the next move hint, scanning passes after the stored passIndex. Passes 0-3 try free
     * cell to foundation, 4-13 column to foundation, 14-17 free cell onto a column, 18-117 column
     * onto column, 118-121 a free-cell King to an empty column, 122-131 a column King to an empty
     * column, and 132-141 a column card to an empty free cell. passIndex is written before each
     * pass, so a hit leaves it on the pass that produced the hint.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int i = passIndex;
        // Each range of pass indices checks one kind of move to suggest.
        while (++i < passLimit) {
            passIndex = i;
            if ((i > -1) && (i < 4)) {
                Card attacker = layout.rowSlots.get(i).getTop();
                CardPile pile = findFoundationTarget(attacker);
                if (pile != null) {
                    alignCardTo(attacker, pile.getTop());
                    return;
                }
            }
            if ((i > 3) && (i < 14)) {
                Card attacker = layout.columnList.get(i - 4).getTop();
                CardPile pile = findFoundationTarget(attacker);
                if (pile != null) {
                    alignCardTo(attacker, pile.getTop());
                    return;
                }
            }
            if ((i > 13) && (i < 18)) {
                Card attacker = layout.rowSlots.get(i - 14).getTop();
                // Only real column tops are tried here, so a free-cell King is never hinted into
                // an empty column by these passes; passes 118-121 cover that case.
                Card candidate = null;
                for (int index = 0; index < layout.columnList.size(); index++) {
                    Card top = layout.columnList.get(index).getTop();
                    if ((top != null) && (!top.isEmpty())) {
                        if (canStackOnto(top, attacker)) {
                            candidate = top;
                            break;
                        }
                    }
                }
                if (candidate != null) {
                    placeBelow(attacker, candidate);
                    return;
                }
            }
            // For a pass i in 18-117, exactly one column index matches, with ddd = 18 + 10*index.
            // Pass 47 matches index 2 (ddd 38) and tries the top of column 9 onto column 2. After
            // the loop ddd is 118, the start of the free-cell King passes.
            int ddd = 18;
            for (int index = 0; index < layout.columnList.size(); index++) {
                if ((i > ddd - 1) && (i < ddd + 10)) {
                    if (tryMoveWithinTableau(i - ddd, index)) {
                        return;
                    }
                }
                ddd += 10;
            }
            if ((i > (ddd - 1)) && (i < (ddd + 4))) {
                Card attacker = layout.rowSlots.get(i - ddd).getTop();
                if (CardHelper.hasRank(attacker, Rank.RANK_K)) {
                    Card defender = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (defender != null) {
                        alignCardTo(attacker, defender);
                        return;
                    }
                }
            }
            ddd += 4;
            if ((i > (ddd - 1)) && (i < (ddd + 10))) {
                CardPile attackerOwner = layout.columnList.get(i - ddd);
                Card attacker = attackerOwner.getTop();
                if (CardHelper.hasRank(attacker, Rank.RANK_K)) {
                    // A size greater than two means the King has at least one real card under it,
                    // so a King already alone in its column is not hinted into another empty
                    // column.
                    if (attackerOwner.size() > 2) {
                        Card defender = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (defender != null) {
                            alignCardTo(attacker, defender);
                            return;
                        }
                    }
                }
            }
            ddd += 10;
            if ((i > ddd - 1) && (i < (ddd + 10))) {
                CardPile attackerOwner = layout.columnList.get(i - ddd);
                Card attacker = attackerOwner.getTop();
                // Only columns holding at least two real cards are hinted into a free cell, and
                // the target free cell must hold just its slot (size one).
                if (attackerOwner.size() > 2) {
                    Card defender = null;
                    for (int index = 0; index < layout.rowSlots.size(); index++) {
                        if (layout.rowSlots.get(index).size() == 1) {
                            defender = layout.rowSlots.get(index).getTop();
                            break;
                        }
                    }
                    if (defender != null) {
                        alignCardTo(attacker, defender);
                        return;
                    }
                }
            }
            i = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        // Asks for the 52 cards that dealNextStep then places one per call.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Matches the pass ranges in onMoveMade: 4 + 10 + 4 + 100 + 4 + 10 + 10 = 142.
        return 142;
    }

    /**
     * Reports a dead end only when no column top or free-cell top can go to a foundation, no
     * column top fits another column or a free cell, and no free-cell top fits a column. Free cell
     * to free cell is not checked, because canStackOnto refuses it anyway.
     */
    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            CardPile pile = findFoundationTarget(card);
            if (pile != null) {
                return false;
            }
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (j != i) {
                    Card pileTop = layout.columnList.get(j).getTop();
                    // Moving a lone card into an empty column gains nothing.
                    if (pileTop != null && pileTop.isEmpty() && layout.columnList.get(i).size() == 2) {
                        continue;
                    }
                    else if (canStackOnto(pileTop, card)) {
                        return false;
                    }
                }
            }
            for (int j = 0; j < layout.rowSlots.size(); j++) {
                if (canStackOnto(layout.rowSlots.get(j).getTop(), card)) {
                    return false;
                }
            }
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            Card card = layout.rowSlots.get(i).getTop();
            CardPile pile = findFoundationTarget(card);
            if (pile != null) {
                return false;
            }
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (canStackOnto(layout.columnList.get(j).getTop(), card)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Allows a restart once the foundation piles, as counted by countCards, hold more than 30
     * cards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * Never reports a win during an animation. A size of 14 per foundation fits
     * findFoundationTarget treating size one as empty: the slot plus thirteen cards.
     */
    @Override
    public boolean isWon() {
        if (!isAnimating()) {
            return SolitaireHelper.allPilesHaveSize(layout.rowList,  14);
        }
        return false;
    }

    /**
     * Until the deal finishes, each call deals one more card. After that, each call runs the play
     * checks in a fixed order, with the automatic foundation move placed before checkGameEnd so
     * the end check sees the board after that move.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextStep();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * If a card is already selected and the released card's pile can take it, the selection moves
     * there: for example, a selected card goes onto a released same-suit column top one rank
     * higher. Otherwise the released card becomes the selection if it sits in a free cell or is a
     * column top. Foundation cards are never selected, and the old selection stays only when the
     * released card is not selectable.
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
        if (selectedCard != null) {
            if (canStackOnto(card, selectedCard)) {
                dropCardOnto(card, selectedCard);
                return;
            }
        }
        if ((layout.rowSlots.contains(owner)) || (layout.columnList.contains(owner) && card.equals(owner.getTop()))) {
            selectCard(card);
        }
    }

    /**
     * A press sends a column top or free-cell top straight to its foundation when
     * findFoundationTarget finds one. Presses are ignored during animation, when the double-click
     * setting is off, on covered cards and on foundation cards.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile owner = findOwnerPile(card);
        if (owner == null) {
            return;
        }
        if ((owner.getTop() != null) && (!card.equals(owner.getTop()))) {
            return;
        }
        if (layout.rowList.contains(findOwnerPile(card))) {
            return;
        }
        CardPile pile = findFoundationTarget(card);
        if (pile != null) {
            moveCardToFoundation(card, pile);
        }
    }

    /**
     * Undims and forgets the selected card; selectCard and autoMoveToFoundation call it to drop a
     * stale selection.
     */
    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * The pile order fixes the indices used elsewhere: columns 0-9, foundations 0-3 and free cells
     * 0-3. addEmptySlot gives each pile its slot card, so an empty pile has size one.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowSlots.add(new CardPile());
            addEmptySlot(layout.rowSlots.get(i));
        }
    }
}
