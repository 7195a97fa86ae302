/*
 * Runs a two-deck solitaire game with four jokers as wild cards: nine tableau columns, eight
 * foundations, a joker pile, a stock and a waste. Until restored is set, layoutTable deals one
 * card per call through playSetupStep. After that, each call flips, deals and auto-plays a little
 * before checkGameEnd runs. Player taps reach onCardReleased, which selects and drops runs using
 * heldCards as the shared selection, and onCardPressed, which sends one card to a foundation.
 * Legality checks go through canStackOnto, isValidSequence and findMovableSuffix, and onMoveMade
 * walks numbered passes to find one hint.
 */
package app.ui.board;

import app.cards.Rank;
import app.cards.Suit;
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
 * Holds the game rules here and leaves dealing, animation, sound and pass bookkeeping to
 * SolitaireBase. The code treats index 0 of each pile built in createPiles as its empty slot, so a
 * size of 1 means no real cards. The exception is cellList, which gets no slot and is empty at
 * size 0.
 */
public abstract class AbstractSolitaireSolver extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has selected by tapping, dimmed while held. refreshView refreshes and
     * empties this pile, so every method that starts a new selection or move calls refreshView
     * first.
     */
    private final CardPile heldCards = new CardPile();

    public AbstractSolitaireSolver(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Auto-plays at most one card to a foundation per call. It takes the first column top,
     * scanning left to right, that findAcceptingPile accepts and blockedByLowerPile allows;
     * failing that, it tries the waste top under the same tests. It does nothing during animation
     * or when auto play is switched off in SolitaireHelper.
     */
    private void moveRunToFoundation() {
        if (isAnimating() || SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        Card bottomCard = null;
        CardPile targetColumn = null;
        CardPile targetStack = null;
        for (int p = 0; p < layout.columnList.size(); p++) {
            targetStack = layout.columnList.get(p);

            // A column of size 1 holds only its slot, so it has nothing to move.
            if (targetStack.size() > 1) {
                bottomCard = targetStack.getTop();
                if (bottomCard != null) {
                    targetColumn = findAcceptingPile(bottomCard);
                    // A card that would run ahead of the other foundations is held back, and the
                    // search goes on to the next column.
                    if (blockedByLowerPile(bottomCard, targetColumn)) {
                        targetColumn = null;
                    }
                    if (targetColumn != null) {
                        break;
                    }
                }
            }
        }
        // The waste is tried only when no column card qualified. targetStack is reassigned here so
        // that the removal below takes the card from the waste.
        if (targetColumn == null && layout.cellList.size() > 0) {
            targetStack = layout.cellList;
            bottomCard = targetStack.getTop();
            if (bottomCard != null) {
                targetColumn = findAcceptingPile(bottomCard);
                if (blockedByLowerPile(bottomCard, targetColumn)) {
                    targetColumn = null;
                }
            }
        }
        if (targetColumn != null) {
            // finishMove runs before the card changes piles. The card is added to the foundation
            // before it is removed from its source, and refreshView then empties heldCards.
            finishMove();
            targetColumn.addCard(bottomCard);
            targetStack.removeCard(bottomCard);
            refreshView();
            CardHelper.undimCard(bottomCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /** Moves a joker to the joker pile once only jokers are left in the waste and the columns. */
    private void autoPlayToHome() {
        if (isAnimating()) {
            return;
        }

        // Any non-joker in the waste ends the check. The column scan below is skipped in that
        // case, since either finding alone blocks the move.
        boolean cellsHaveRealCards = false;
        if (layout.cellList.size() > 0) {
            for (int p = 0; p < layout.cellList.size(); p++) {
                if (!layout.cellList.cardAt(p).hasRank(Rank.RANK_JOKER)) {
                    cellsHaveRealCards = true;
                    break;
                }
            }
        }
        boolean columnsHaveRealCards = false;
        if (!cellsHaveRealCards) {
            for (int p = 0; p < layout.columnList.size() && !columnsHaveRealCards; p++) {
                Card column;
                CardPile pile = layout.columnList.get(p);
                for (int i = 0; i < pile.size() && !columnsHaveRealCards; i++) {
                    column = pile.cardAt(i);
                    // Slot cards are skipped so that an empty column does not count as holding a
                    // real card.
                    if (!column.isEmpty() && !column.hasRank(Rank.RANK_JOKER)) {
                        columnsHaveRealCards = true;
                    }
                }
            }
        }
        if (cellsHaveRealCards || columnsHaveRealCards) {
            return;
        }

        // The waste top is preferred. Otherwise the top of the first column holding real cards is
        // used, and at this point that card can only be a joker.
        Card endCard;
        if (layout.cellList.size() > 0) {
            endCard = layout.cellList.getTop();
        } else {
            endCard = null;
        }
        if (endCard == null) {
            for (int p = 0; p < layout.columnList.size(); p++) {
                if (layout.columnList.get(p).size() > 1) {
                    endCard = layout.columnList.get(p).getTop();
                    break;
                }
            }
        }
        if (endCard != null) {
            finishMove();
            layout.markList.addCard(endCard);
            CardPile ownerPile = findOwnerPile(endCard);
            if (ownerPile != null) {
                ownerPile.removeCard(endCard);
                refreshView();
                CardHelper.undimCard(endCard);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Refills an empty waste with up to three cards from the end of the stock, turned face up. It
     * needs a real card in the stock and nothing in the waste. If only two real cards are left in
     * the stock, the size check inside the loop stops after two.
     */
    private void dealThreeFromStock() {
        if (isAnimating()) {
            return;
        }
        if (this.layout.gridCells.size() <= 1 || this.layout.gridCells.size() <= 1 || this.layout.cellList.size() != 0) {
            return;
        }
        for (int p = 0; p < 3; p++) {
            if (this.layout.gridCells.size() > 1) {
                this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
            }
        }
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Decides whether the run from bottomCard to the top of its pile can be lifted as one unit.
     * The card must be still, real and face up. The run is rejected if any two adjacent non-jokers
     * pass isValidPair; otherwise it must form a sequence under isValidSequence. Jokers are left
     * out of the pair test.
     */
    private boolean canMoveAsUnit(Card bottomCard) {
        if (bottomCard.isAnimating() || bottomCard.isEmpty() || bottomCard.isFaceDown()) {
            return false;
        }
        CardPile group = copySuffix(bottomCard);
        for (int p = 0; p < group.size() - 1; p++) {
            Card Card1 = group.cardAt(p);
            Card Card2 = group.cardAt(p+1);
            if (!Card1.hasRank(Rank.RANK_JOKER) && !Card2.hasRank(Rank.RANK_JOKER) && isValidPair(Card1, Card2)) {
                return false;
            }
        }
        return isValidSequence(group);
    }

    /**
     * Tests whether movingCard, together with any cards above it in its pile, may be placed on the
     * card targetPile (a card, not a pile). Both cards need owning piles, and those piles must
     * differ. Only columns, the waste and the joker pile can be sources. The rule applied depends
     * on whether the target card sits in a column, a foundation or the joker pile; any other case
     * returns false.
     */
    private boolean canStackOnto(Card movingCard, Card targetPile) {
        if (movingCard == null || targetPile == null || movingCard.isEmpty()) {
            return false;
        }
        CardPile targetTable = findOwnerPile(targetPile);
        CardPile currentTable = findOwnerPile(movingCard);
        if (!(targetTable != null && currentTable != null)) {
            return false;
        }
        if (targetTable.equals(currentTable)) {
            return false;
        }
        if (layout.columnList.contains(currentTable) || layout.cellList.equals(currentTable) || layout.markList.equals(currentTable)) {
            if (layout.columnList.contains(targetTable)) {
                CardPile stackToCheck = new CardPile();
                // On a non-empty column, the run already movable there is put first, so the
                // combined stack is checked as one sequence. On an empty column the check starts
                // from the moving card.
                if (!targetPile.isEmpty()) {
                    stackToCheck.addAll(findMovableSuffix(targetTable));
                }
                // Only the single top card comes from the waste. From a column or the joker pile,
                // every card from movingCard upward moves with it.
                if (currentTable.equals(layout.cellList)) {
                    stackToCheck.addCard(movingCard);
                } else {
                    stackToCheck.addAll(currentTable.copyFrom(currentTable.indexOfCard(movingCard)));
                }
                // An empty column takes only a run that starts with a king, or with jokers
                // standing for the missing high ranks.
                if (targetTable.size() == 1) {
                    return isValidSequence(stackToCheck) && hasHighRankStart(stackToCheck);
                }
                // The same rule applies when the target's movable run starts at the column's first
                // real card with a joker. In that case the combined stack is the whole column led
                // by jokers.
                if (targetTable.cardAt(1).equals(stackToCheck.cardAt(0)) && stackToCheck.cardAt(0).hasRank(Rank.RANK_JOKER)) {
                    return isValidSequence(stackToCheck) && hasHighRankStart(stackToCheck);
                }
                return isValidSequence(stackToCheck);
            }
            if (layout.rowList.contains(targetTable)) {
                // An empty foundation takes only an ace. Otherwise the card must match suit and be
                // exactly one rank higher, for example a 5 onto a 4 of its suit.
                if (movingCard.hasRank(Rank.RANK_A) && targetTable.size() == 1) {
                    return true;
                }
                return CardHelper.hasSameSuit(movingCard, targetPile) && movingCard.getRankValue() == targetPile.getRankValue() + 1;
            }
            if (layout.markList.equals(targetTable)) {
                // The joker pile accepts jokers and nothing else.
                return movingCard.hasRank(Rank.RANK_JOKER);
            }
        }
        return false;
    }

    /**
     * Groups SUIT_3 and SUIT_4 as one colour; every other suit counts as the other colour for
     * alternation.
     */
    private boolean isRedCard(Card Card) {
        return Card.hasSuit(Suit.SUIT_3) || Card.hasSuit(Suit.SUIT_4);
    }

    /**
     * Accepts a run that could start an empty column: a king first, all jokers, or a card whose
     * position implies leading jokers fill the ranks above it. A card at index i must have rank 13
     * minus i. So [joker, joker, J] passes, with the jokers standing for K and Q, while [joker,
     * 10] fails. Callers pair this with isValidSequence, which checks the rest of the run.
     */
    private boolean hasHighRankStart(CardPile group) {
        if (group.cardAt(0).hasRank(Rank.RANK_K)) {
            return true;
        }
        if (group.allMatch(Rank.RANK_JOKER)) {
            return true;
        }
        if (group.size() > 1 && group.cardAt(1).hasRank(Rank.RANK_Q)) {
            return true;
        }
        if (group.size() > 2 && group.cardAt(2).hasRank(Rank.RANK_J)) {
            return true;
        }
        if (group.size() > 3 && group.cardAt(3).hasRank(Rank.RANK_10)) {
            return true;
        }
        return group.size() > 4 && group.cardAt(4).hasRank(Rank.RANK_9);
    }

    /**
     * Keeps the foundations close in height. A non-ace is blocked when any other foundation's top
     * ranks below the card's rank minus one. For a 7, another foundation topped by a 5 blocks it
     * (5 < 6), while one topped by a 6 does not. Aces are never blocked.
     */
    private boolean blockedByLowerPile(Card bottomCard, CardPile targetTable) {
        if (bottomCard.hasRank(Rank.RANK_A)) {
            return false;
        }
        for (int p = 0; p < layout.rowList.size(); p++) {
            Card otherColumn;
            if (!layout.rowList.get(p).equals(targetTable) && (otherColumn = layout.rowList.get(p).getTop()) != null && otherColumn.getRankValue() < bottomCard.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts, over all columns, the cards of each movable run other than its first card. Runs of 3
     * and 1 give 2 + 0 = 2. onMoveMade sizes its split-move passes by this number.
     */
    private int countSpareCards() {
        int spareCards = 0;
        for (int p = 0; p < layout.columnList.size(); p++) {
            CardPile group = findMovableSuffix(layout.columnList.get(p));
            if (group.size() > 0) {
                spareCards += group.size() - 1;
            }
        }
        return spareCards;
    }

    /**
     * Returns the first foundation, in rowList order, whose top card accepts bottomCard, or null.
     * A null card is rejected by canStackOnto, so it also gives null.
     */
    private CardPile findAcceptingPile(Card bottomCard) {
        for (int p = 0; p < layout.rowList.size(); p++) {
            if (canStackOnto(bottomCard, layout.rowList.get(p).getTop())) {
                return layout.rowList.get(p);
            }
        }
        return null;
    }

    /**
     * Copies the cards from bottomCard up to the top of its owning pile, in pile order, and leaves
     * the pile itself unchanged. A card with no owner gives an empty pile.
     */
    private CardPile copySuffix(Card bottomCard) {
        CardPile group = new CardPile();
        CardPile table = findOwnerPile(bottomCard);
        if (table != null) {
            for (int p = table.indexOfCard(bottomCard); p < table.size(); p++) {
                group.addCard(table.cardAt(p));
            }
        }
        return group;
    }

    /**
     * Scans the column from the bottom up and returns the run from the first face-up real card
     * that canMoveAsUnit accepts. The result is therefore the longest movable run ending at the
     * top. A column with no such card yields an empty pile, which callers test with size() > 0.
     */
    private CardPile findMovableSuffix(CardPile column) {
        for (int p = 0; p < column.size(); p++) {
            Card Card = column.cardAt(p);
            if (Card != null && !Card.isFaceDown() && !Card.isEmpty()) {
                if (canMoveAsUnit(Card)) {
                    return copySuffix(Card);
                }
            }
        }
        return new CardPile();
    }

    /**
     * Checks a non-empty group for ranks falling by one and colours alternating, with jokers as
     * wild cards. Each leading joker counts down from 13. The first real card may sit at or below
     * the rank that count has reached, and the count then restarts at its own rank. For example,
     * [joker, 9, joker, 7] passes when the 9 and 7 share a colour: the second joker fills the 8 in
     * the opposite colour.
     */
    private boolean isValidSequence(CardPile group) {
        boolean isRedSuit = false;
        boolean firstNormalCard = false;
        Card Card = group.cardAt(0);
        int expectedRank = 0;
        if (Card.hasRank(Rank.RANK_JOKER)) {
            expectedRank = 13;
            isRedSuit = false;
        } else {
            firstNormalCard = true;
            expectedRank = Card.getRankValue();
            isRedSuit = isRedCard(Card);
        }
        for (int p = 1; p < group.size(); p++) {
            expectedRank--;
            // A run cannot go below rank 1. A 2 followed by two more cards is rejected, and so is
            // a stack with more than 13 steps.
            if (expectedRank < 1) {
                return false;
            }
            Card = group.cardAt(p);
            // Before the first real card the colour is not yet fixed, so leading jokers leave it
            // alone. After it, each joker takes the colour opposite its predecessor.
            if (Card.hasRank(Rank.RANK_JOKER)) {
                isRedSuit = firstNormalCard ? !isRedSuit : isRedSuit;
                continue;
            }
            // Only this first real card after leading jokers may jump to a lower rank. Every later
            // card must match both the expected rank and the expected colour exactly.
            if (!firstNormalCard) {
                isRedSuit = isRedCard(Card);
                if (Card.getRankValue() > expectedRank) {
                    return false;
                }
                expectedRank = Card.getRankValue();
                firstNormalCard = true;
            } else {
                isRedSuit = !isRedSuit;
                if (Card.getRankValue() != expectedRank || isRedCard(Card) != isRedSuit) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles a tap on the stock. If the stock holds only its slot, the waste is turned back into
     * the stock face down. Otherwise up to three cards move from the stock's end onto the waste,
     * even if the waste already holds cards, and the waste is turned face up. completeTurn and
     * refreshView run first so no selection survives.
     */
    private void recycleWaste() {
        completeTurn();
        refreshView();
        if (layout.cellList.size() > 0) {
            CardHelper.undimCard(layout.cellList.getTop());
        }
        if (layout.gridCells.size() == 1) {
            if (layout.cellList.size() > 0) {
                GameHub.playSlideSound();
            }
            // Walking the waste from its top down reverses it. Waste [a, b, c] with c on top
            // becomes stock [slot, c, b, a], so a is dealt first again.
            int p = layout.cellList.size() - 1;
            while (p > -1) {
                layout.gridCells.addCard(layout.cellList.cardAt(p));
                layout.cellList.removeCard(layout.cellList.cardAt(p));
                p--;
            }
            layout.gridCells.turnDownAll();
            layout.gridCells.refreshAll();
        } else {
            for (int p = 0; p < 3; p++) {
                Card Card;
                // The isEmpty test keeps the stock's slot card from being dealt.
                if (layout.gridCells.size() > 1 && !(Card = layout.gridCells.cardAt(layout.gridCells.size() - 1)).isEmpty()) {
                    layout.cellList.addCard(Card);
                    layout.gridCells.removeCard(Card);
                }
            }
            layout.cellList.turnUpAll();
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves cardsToDrag, in one step, from the pile that owns its first card onto targetTable,
     * with no rule check, so callers test legality first. Null inputs or a first card with no
     * owner leave the board unchanged.
     */
    private void moveSuffixOnto(CardPile cardsToDrag, CardPile targetTable) {
        if (cardsToDrag == null || targetTable == null) {
            return;
        }
        CardPile currentTable = findOwnerPile(cardsToDrag.cardAt(0));
        if (currentTable == null) {
            return;
        }
        completeTurn();
        currentTable.removeAll(cardsToDrag);
        targetTable.addAll(cardsToDrag);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns up at most one face-down column top per call: the leftmost one found.
     */
    private void flipExposedCards() {
        if (isAnimating()) {
            return;
        }
        for (int p = 0; p < layout.columnList.size(); p++) {
            Card Card = layout.columnList.get(p).getTop();
            if (!(Card == null || !Card.isFaceDown())) {
                CardHelper.flipCard(Card);
                return;
            }
        }
    }

    /**
     * Selects the top card of the tapped card's pile, which need not be the tapped card itself,
     * after refreshView clears the previous selection. Slot cards are never selected.
     */
    private void pickUpTopCard(Card Card) {
        CardPile table = findOwnerPile(Card);
        if (table == null) {
            return;
        }
        refreshView();
        Card = table.getTop();
        if (Card != null && !Card.isEmpty()) {
            heldCards.addCard(Card);
            CardHelper.dimCard(Card);
        }
    }

    /**
     * Selects the tapped card and everything above it, but only when the tapped card lies inside
     * the pile's movable run. Otherwise it returns before refreshView, so the current selection is
     * kept.
     */
    private void pickUpSuffix(Card Card) {
        CardPile table = findOwnerPile(Card);
        if (table == null) {
            return;
        }
        if (!findMovableSuffix(table).containsCard(Card)) {
            return;
        }
        refreshView();
        for (int p = table.indexOfCard(Card); p < table.size(); p++) {
            Card = table.cardAt(p);
            if (!Card.isEmpty()) {
                CardHelper.dimCard(Card);
                heldCards.addCard(Card);
            }
        }
    }

    /**
     * Drops the current selection. For any pile but a foundation, it then selects that pile's
     * movable run; after a foundation tap, nothing stays selected. The run's cards are updated but
     * not dimmed.
     */
    private void returnHeldCards(Card Card) {
        refreshView();
        CardPile table = findOwnerPile(Card);
        if (table == null) {
            return;
        }
        if (layout.rowList.contains(table)) {
            return;
        }
        CardPile group = findMovableSuffix(table);
        group.updateAll();
        heldCards.addAll(group);
    }

    /**
     * Deals the opening layout one card per call, with hintIndex as the step counter. Step 1 puts
     * 60 cards face down in the stock and step 2 puts three into the waste. The remaining steps
     * give column k k face-down cards and one face-up card. That makes 1 + 2 + ... + 9 = 45 column
     * cards, and 60 + 3 + 45 = 108, the full deck from setupPiles.
     */
    private void playSetupStep() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(60));
        } else if (hintIndex == 2) {
            layout.cellList.addAll(board2.takeCards(3));
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 47) {
            // Step 47 places the last face-up card on column 8 and sets restored, so layoutTable
            // stops dealing and starts normal play.
            layout.columnList.get(8).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // The spare-card count is taken once. The split-move range below therefore uses the same
        // bound that initPassesWith was given.
        int spareCardCount = countSpareCards();
        initPassesWith(spareCardCount);
        boolean hintFound = false;
        int lastPassIndex = this.passIndex;
        // Each range of pass indices stands for one kind of move; the first move found ends the search.
        while (true) {
            int passIndex = lastPassIndex + 1;
            // passLimit ends the walk. this.passIndex keeps the pass being tried, so after a hint
            // it holds the pass that produced it.
            if (passIndex >= passLimit) {
                break;
            }
            this.passIndex = passIndex;
            // Pass 0: the waste top to a foundation.
            if (passIndex > -1 && passIndex < 1 && layout.cellList.size() > 0) {
                CardPile ColumnToMove = findAcceptingPile(layout.cellList.getTop());
                if (ColumnToMove != null) {
                    alignCardTo(layout.cellList.getTop(), ColumnToMove.getTop());
                    hintFound = true;
                    break;
                }
            }
            // Passes 1 to 9: the top of column passIndex minus 1 to a foundation.
            if (passIndex > 0 && passIndex < 10) {
                Card column = layout.columnList.get(passIndex - 1).getTop();
                CardPile targetPile = findAcceptingPile(column);
                if (targetPile != null) {
                    alignCardTo(column, targetPile.getTop());
                    hintFound = true;
                    break;
                }
            }
            // Pass 10: the waste top onto the first column whose top is a joker that accepts it.
            if (passIndex > 9 && passIndex < 11) {
                Card target;
                if (layout.cellList.size() <= 0) {
                    target = null;
                } else {
                    Card bottomCard = layout.cellList.getTop();
                    target = null;
                    for (int p = 0; p < layout.columnList.size(); p++) {
                        if (!(layout.columnList.get(p).size() <= 0
                                || !CardHelper.hasRank(layout.columnList.get(p).getTop(), Rank.RANK_JOKER)
                                || !canStackOnto(bottomCard, layout.columnList.get(p).getTop()))) {
                            target = layout.columnList.get(p).getTop();
                            break;
                        }
                    }
                }
                if (target != null) {
                    placeBelow(layout.cellList.getTop(), target);
                    hintFound = true;
                    break;
                }
            }
            if (passIndex > 10 && passIndex < 92) {
                // Passes 11 to 91 cover all 9 × 9 ordered column pairs. For pass 30, sourceIndex
                // is 19, so the movable run of column 2 is tried on column 1. A column paired with
                // itself is skipped, and so is an empty target column.
                int sourceIndex = passIndex - 11;
                int sourceGroup = sourceIndex / 9;
                int targetGroup = sourceIndex % 9;
                if (sourceGroup != targetGroup) {
                    CardPile group = findMovableSuffix(layout.columnList.get(sourceGroup));
                    if (group.size() > 0 && layout.columnList.get(targetGroup).size() > 1) {
                        Card cardToDrag = group.cardAt(0);
                        Card targetPileforGroup = layout.columnList.get(targetGroup).getTop();
                        if (canStackOnto(cardToDrag, targetPileforGroup)) {
                            stackOnPile(group, targetPileforGroup);
                            hintFound = true;
                            break;
                        }
                    }
                }
            }
            // Passes 92 to 100: the movable run of column passIndex minus 92 onto another column
            // topped by a joker.
            if (passIndex > 91 && passIndex < 101) {
                int sourceGroup = passIndex - 92;
                CardPile groupColumn = findMovableSuffix(layout.columnList.get(sourceGroup));
                if (groupColumn.size() > 0) {
                    Card targetPile = null;
                    for (int p = 0; p < layout.columnList.size(); p++) {
                        if (sourceGroup != p
                                && layout.columnList.get(p).size() > 0
                                && CardHelper.hasRank(layout.columnList.get(p).getTop(), Rank.RANK_JOKER)
                                && canStackOnto(groupColumn.cardAt(0), layout.columnList.get(p).getTop())) {
                            targetPile = layout.columnList.get(p).getTop();
                            break;
                        }
                    }
                    if (targetPile != null) {
                        stackOnPile(groupColumn, targetPile);
                        hintFound = true;
                        break;
                    }
                }
            }
            // Pass 101: the waste top onto the first non-empty column whose top is not a joker.
            if (passIndex > 100 && passIndex < 102 && layout.cellList.size() > 0) {
                Card target;
                Card bottomCard = layout.cellList.getTop();
                int p = 0;
                while (true) {
                    if (p >= layout.columnList.size()) {
                        target = null;
                        break;
                    }
                    target = layout.columnList.get(p).getTop();
                    if (target != null && !target.isEmpty() && canStackOnto(bottomCard, target)
                            && !target.hasRank(Rank.RANK_JOKER)) {
                        break;
                    }
                    ++p;
                }
                if (target != null) {
                    placeBelow(bottomCard, target);
                    hintFound = true;
                    break;
                }
            }
            // Passes 102 to 110: a face-up king at index 2 or higher, so with a real card beneath
            // it, moves with the cards above it onto the card findSingleTopCard picks. A king
            // already at index 1 stays put.
            if (passIndex > 101 && passIndex < 111) {
                CardPile kingColumn = layout.columnList.get(passIndex - 102);
                int p = 2;
                while (true) {
                    if (p >= kingColumn.size()) {
                        p = -1;
                        break;
                    }
                    if (!kingColumn.cardAt(p).isFaceDown() && kingColumn.cardAt(p).hasRank(Rank.RANK_K)) {
                        break;
                    }
                    ++p;
                }
                if (p != -1) {
                    Card emptyColumn = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (emptyColumn != null) {
                        fanOnPile(new CardPile(kingColumn.copyFrom(p)), emptyColumn);
                        hintFound = true;
                        break;
                    }
                }
            }
            // Pass 111: a king on top of the waste to the card findSingleTopCard picks.
            if (passIndex > 110 && passIndex < 112
                    && layout.cellList.size() > 0
                    && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                Card emptyColumn = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (emptyColumn != null) {
                    alignCardTo(layout.cellList.getTop(), emptyColumn);
                    hintFound = true;
                    break;
                }
            }
            // Pass 112: a joker on top of the waste to the joker pile.
            if (passIndex > 111 && passIndex < 113
                    && layout.cellList.size() > 0
                    && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_JOKER)) {
                alignCardTo(layout.cellList.getTop(), layout.markList.getTop());
                hintFound = true;
                break;
            }
            // Passes 113 to 121: a joker topping a non-empty column to the joker pile.
            if (passIndex > 112 && passIndex < 122) {
                int sourceGroup = passIndex - 113;
                if (layout.columnList.get(sourceGroup).size() > 1
                        && CardHelper.hasRank(layout.columnList.get(sourceGroup).getTop(), Rank.RANK_JOKER)) {
                    alignCardTo(layout.columnList.get(sourceGroup).getTop(), layout.markList.getTop());
                    hintFound = true;
                    break;
                }
            }
            // Passes 122 to 130: the joker pile's top onto the top of non-empty column passIndex
            // minus 122.
            if (passIndex > 121 && passIndex < 131) {
                int sourceColumn = passIndex - 122;
                if (layout.markList.size() > 1 && layout.columnList.get(sourceColumn).size() > 1) {
                    placeBelow(layout.markList.getTop(), layout.columnList.get(sourceColumn).getTop());
                    hintFound = true;
                    break;
                }
            }
            // Pass 131: the joker pile's top to the card findSingleTopCard picks.
            if (passIndex > 130 && passIndex < 132) {
                if (layout.markList.size() > 1) {
                    Card bottomCard = layout.markList.getTop();
                    Card emptyColumn = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (emptyColumn != null) {
                        alignCardTo(bottomCard, emptyColumn);
                        hintFound = true;
                        break;
                    }
                }
            }
            // Passes 132 to 140: a joker topping a column with at least two real cards to the card
            // findSingleTopCard picks.
            if (passIndex > 131 && passIndex < 141) {
                int jokerSourceIndex = passIndex - 132;
                if (CardHelper.hasRank(layout.columnList.get(jokerSourceIndex).getTop(), Rank.RANK_JOKER)
                        && layout.columnList.get(jokerSourceIndex).size() > 2) {
                    Card bottomCard = layout.columnList.get(jokerSourceIndex).getTop();
                    Card emptyColumn = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (emptyColumn != null) {
                        alignCardTo(bottomCard, emptyColumn);
                        hintFound = true;
                        break;
                    }
                }
            }
            // Split moves: part of a movable run goes onto another column's top. With
            // spareCardCount 0 this range is empty, so the divisions below never run with a zero
            // divisor.
            if (passIndex > 140 && passIndex < 141 + spareCardCount * 9) {
                CardPile Column;
                Card targetPile;
                CardPile targetPileForGroup = null;
                // sourceOffset picks the spare card, and sourceGroup is the column whose top is
                // the target. With 2 spare cards, pass 146 gives index 5, so spare card 1 is tried
                // on column 2.
                int sourceIndex = passIndex - 141;
                int sourceOffset = sourceIndex % spareCardCount;
                int sourceGroup = sourceIndex / spareCardCount;
                if (layout.columnList.get(sourceGroup).size() > 1) {
                    int columnId = 0;
                    // Numbers the spare cards in column order, each run from index 1 upward, the
                    // same way countSpareCards counts them. It then copies the part of the run
                    // starting at the chosen card.
                    for (int p = 0; p < layout.columnList.size() && targetPileForGroup == null; p++) {
                        Column = findMovableSuffix(layout.columnList.get(p));
                        for (int q = 1; q < Column.size() && targetPileForGroup == null; q++) {
                            if (columnId == sourceOffset) {
                                targetPileForGroup = new CardPile();
                                targetPileForGroup.addAll(Column.copyFrom(q));
                            }
                            ++columnId;
                        }
                    }
                    if (targetPileForGroup != null && targetPileForGroup.size() > 0) {
                        targetPile = layout.columnList.get(sourceGroup).getTop();
                        if (targetPile != null) {
                            // A part led by a joker fits when the target and the card after the
                            // joker pass isValidPair and differ by exactly two ranks. For example,
                            // a 9 on top, then the joker, then a 7.
                            if (targetPileForGroup.cardAt(0).hasRank(Rank.RANK_JOKER) && targetPileForGroup.size() > 1) {
                                Card card = targetPileForGroup.cardAt(1);
                                if (isValidPair(targetPile, card) && targetPile.getRankValue() == card.getRankValue() + 2) {
                                    stackOnPile(targetPileForGroup, targetPile);
                                    hintFound = true;
                                    break;
                                }
                            } else if (canStackOnto(targetPileForGroup.cardAt(0), targetPile)
                                    && !targetPile.hasRank(Rank.RANK_JOKER)) {
                                // Otherwise the part must pass canStackOnto onto a non-joker top.
                                // The card just beneath it in its source column must be the slot,
                                // be face down, or be of a different suit from the target.
                                Column = findOwnerPile(targetPileForGroup.cardAt(0));
                                if (Column != null) {
                                    Card pile = Column.cardAt(Column.indexOfCard(targetPileForGroup.cardAt(0)) - 1);
                                    if (pile != null && (pile.isEmpty() || pile.isFaceDown() || !CardHelper.hasSameSuit(pile, targetPile))) {
                                        stackOnPile(targetPileForGroup, targetPile);
                                        hintFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // adjustPassIndex chooses the pass to continue from, and the next iteration tries the
            // one after it.
            lastPassIndex = adjustPassIndex(passIndex);
        }
        // With no hint and cards still in the stock or waste, the stock's top card is pulsed to
        // point the player at drawing.
        if (!hintFound && (layout.gridCells.size() > 1 || layout.cellList.size() > 0)) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        addJokers(4);
    }

    @Override
    public int getPassCountFor(int spareCards) {
        return spareCards * 9 + 141;
    }

    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 1) {
            return false;
        }
        if (layout.cellList.size() > 0) {
            return false;
        }
        if (layout.markList.size() > 1) {
            return false;
        }
        for (int p = 0; p < layout.columnList.size(); p++) {
            Card Card = layout.columnList.get(p).getTop();
            // Slot cards are excluded. A null top reaches findAcceptingPile, which returns null
            // for it.
            if ((Card == null || !Card.isEmpty()) && findAcceptingPile(Card) != null) {
                return false;
            }
        }
        for (int p = 0; p < layout.columnList.size(); p++) {
            Card column;
            CardPile pile = layout.columnList.get(p);
            for (int i = 0; i < pile.size(); i++) {
                column = pile.cardAt(i);
                if (canMoveAsUnit(column)) {
                    for (int q = 0; q < layout.columnList.size(); q++) {
                        if (q != p) {
                            Card table = layout.columnList.get(q).getTop();
                            // A run that already starts at index 1 could only move onto another
                            // empty column. Such a move would just swap empty columns, so it does
                            // not count as a move left.
                            if (table != null && (!table.isEmpty() || i != 1) && canStackOnto(column, table)) {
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
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 112) && layout.markList.size() == 5;
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            playSetupStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            flipExposedCards();
            dealThreeFromStock();
            moveRunToFoundation();
            autoPlayToHome();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card Card) {
        if (isAnimating()) {
            return;
        }
        CardPile currentTable = findOwnerPile(Card);
        if (currentTable == null) {
            return;
        }
        // Taps on the stock deal or recycle, and taps on the waste select its top card.
        if (layout.gridCells.equals(currentTable)) {
            recycleWaste();
        } else if (layout.cellList.equals(currentTable)) {
            pickUpTopCard(Card);
        } else if (layout.markList.equals(currentTable)) {
            if (heldCards.size() == 0) {
                pickUpTopCard(Card);
            } else {
                if (canStackOnto(heldCards.getTop(), Card)) {
                    moveSuffixOnto(heldCards.copyFrom(heldCards.size() - 1), currentTable);
                } else {
                    pickUpTopCard(Card);
                }
            }
        } else if (heldCards.size() == 0) {
            // With nothing held, a tap on a column or foundation selects its movable run.
            returnHeldCards(Card);
        } else if (currentTable.equals(findOwnerPile(heldCards.cardAt(0)))) {
            // Tapping the pile the selection came from reselects from the tapped card upward.
            pickUpSuffix(Card);
        } else if (layout.rowList.contains(currentTable)) {
            // Only the held top card may go to a foundation; copyFrom of the last index moves it
            // alone.
            if (canStackOnto(heldCards.getTop(), currentTable.getTop())) {
                moveSuffixOnto(heldCards.copyFrom(heldCards.size() - 1), currentTable);
            } else {
                returnHeldCards(Card);
            }
        } else {
            // On a column, the whole held run moves if its first card fits. A failed drop
            // reselects at the tapped pile.
            if (canStackOnto(heldCards.cardAt(0), currentTable.getTop())) {
                moveSuffixOnto(heldCards, currentTable);
            } else {
                returnHeldCards(Card);
            }
        }
    }

    @Override
    public void onCardPressed(Card Card) {
        if (isAnimating() || SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile currentTable = findOwnerPile(Card);
        if (currentTable == null) {
            return;
        }
        if (layout.rowList.contains(currentTable) || layout.gridCells.equals(currentTable)) {
            return;
        }
        if (layout.columnList.contains(currentTable)) {
            if (!Card.equals(currentTable.getTop())) {
                return;
            }
        } else if (layout.cellList.equals(currentTable) && !Card.equals(layout.cellList.getTop())) {
            return;
        }
        CardPile targetPile = findAcceptingPile(Card);
        if (targetPile != null) {
            CardPile cardsToDrag = new CardPile(Card);
            moveSuffixOnto(cardsToDrag, targetPile);
        }
        playMoveSound();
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
        for (int p = 0; p < 9; p++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(p));
        }
        for (int p = 0; p < 8; p++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(p));
        }
        addEmptySlot(layout.markList);
        addEmptySlot(layout.gridCells);
    }
}
