package solitaire13;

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
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;
import java.util.Random;

/**
 * A solitaire game with eight columns, eight foundation rows, 21 reserve slots, a stock and a waste.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * The card highlighted for a two-step move, or null when nothing is selected. refreshView
     * clears it.
     */
    private Card selectedCard = null;
    /**
     * Holds the cards still to be dealt. It is rebuilt from board2 on the first deal step and
     * drained by the later steps.
     */
    private CardPile deck = null;

    /**
     * Instantiates a new game.
     *
     * @param actionCounter is a counter of moves
     * @param size          is size of a card
     * @param listener      is a listener of level events.
     */
    public SolitaireGame(ActionCounter actionCounter, CardSpacing size, GameCallback listener) {
        super(actionCounter, size, listener);
    }

    /**
     * Creates eight empty columns, eight empty foundation rows, the reserve slots and the stock.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Every column and foundation row starts with an empty-slot card, so a size of 1 means the
        // pile holds no real cards. The checks below use size() > 1 for that reason.
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        // Each reserve slot holds at most one card, and a null entry is an emptied slot. Slot i
        // (up to 17) is covered by slot i + 2; slots 18 and 19 are covered by slot 20.
        layout.stateArray = new Card[21];
        // The stock also gets an empty-slot card, so its real count is size() - 1. The waste gets
        // none and is empty at size 0.
        addEmptySlot(layout.gridCells);
    }

    /**
     * Moves the top stock card to the waste if the waste is empty.
     */
    private void autoMoveLastCard() {
        if (isAnimating()) return;

        // This runs on every layout pass after dealing, so the waste is refilled as soon as it
        // empties while the stock still has real cards.
        if (layout.gridCells.size() > 1) {
            if (layout.cellList.size() == 0) {
                Card card = layout.gridCells.getTop();
                if (card != null) {
                    card.turnFaceUp();
                    layout.cellList.addCard(card);
                    layout.gridCells.removeCard(card);
                    GameHub.playSlideSound();
                    playMoveSound();
                }
            }
        }
    }

    /**
     * Returns true if movedCard may be placed onto the pile topped by pileCard:
     * on a foundation row by same suit and next higher rank (or an ace on an empty row),
     * on a column by same suit and next lower rank (or on an empty column).
     *
     * @param pileCard is the top card of the target pile
     * @param movedCard is a card that should be placed on top of pile.
     */
    private boolean canMoveOnto(Card pileCard, Card movedCard) {
        // A null selection means nothing was chosen. Returning false here makes callers fall back
        // to selecting.
        if (movedCard == null || pileCard == null) return false;

        if (movedCard.isEmpty()) {
            return false;
        }

        // Dropping a card onto itself is not a move.
        if (pileCard.equals(movedCard)) {
            return false;
        }

        CardPile toPile = findOwnerPile(pileCard);
        CardPile fromPile = findOwnerPile(movedCard);

        if (toPile == null) {
            return false;
        }

        // Cards may leave a column, a foundation row, the waste or an uncovered reserve slot. The
        // stock is handled by drawFromStock instead.
        if (!layout.columnList.contains(fromPile) && !layout.rowList.contains(fromPile) && !layout.cellList.equals(fromPile) && !containsSpecialCard(movedCard)) {
            return false;
        } else if (containsSpecialCard(movedCard) && !canLiftFromSlot(movedCard)) {
            return false;
        }

        if (!layout.columnList.contains(toPile) && !layout.rowList.contains(toPile)) {
            return false;
        }

        Card pileCardTop = toPile.getTop();

        if (pileCardTop == null) {
            return false;
        }

        // Only the top card of a column or row can move; sequences are never carried.
        if (layout.columnList.contains(fromPile) || layout.rowList.contains(fromPile)) {
            if (fromPile != null && !movedCard.equals(fromPile.getTop())) {
                return false;
            }
        }

        // A reserve card never fills an empty column or row. Reserve slots are dealt without aces,
        // so no ace is kept off an empty row by this.
        if (containsSpecialCard(movedCard) && pileCardTop.isEmpty()) {
            return false;
        }

        // Foundation rows build up in suit from an ace, e.g. the 5 of hearts goes on the 4 of
        // hearts. Columns build down in suit, e.g. the 5 of hearts goes on the 6 of hearts, and an
        // empty column takes any card that is not from a reserve slot.
        if (layout.rowList.contains(toPile)) {
            if ((CardHelper.hasSameSuit(movedCard, pileCardTop) && (movedCard.getRankValue() == pileCardTop.getRankValue() + 1)) || (CardHelper.hasRank(movedCard, Rank.RANK_A) && pileCardTop.isEmpty())) {
                return true;
            }
        } else if ((CardHelper.hasSameSuit(movedCard, pileCardTop) && (movedCard.getRankValue() == pileCardTop.getRankValue() - 1)) || pileCardTop.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Returns first foundation row on which the card can be placed or null if no matching pile exists.
     */
    private CardPile findAcceptingPile(Card pileCard) {
        // Rows are scanned in order, so the first accepting row wins when two rows of the same
        // suit could take the card.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canMoveOnto(layout.rowList.get(i).getTop(), pileCard)) {
                return layout.rowList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns true if the card is in a reserve slot that is not covered by a following slot.
     */
    private boolean canLiftFromSlot(Card card) {
        if (!containsSpecialCard(card)) return false;

        int index = indexOfSpecial(card);

        // Slots form two columns of ten rows plus slot 20, so slot i + 2 lies below slot i and
        // covers it. Slot 20 sits under both 18 and 19 and is never covered. Example: slot 5 is
        // free only once slot 7 is empty.
        if (index <= 17) {
            return layout.stateArray[index + 2] == null;
        } else if (index == 18 || index == 19) {
            return layout.stateArray[20] == null;
        }

        return true;
    }

    /**
     * Moves a card onto the pile that holds pileCard.
     */
    private void moveCards(Card movedCard, Card pileCard) {
        completeTurn();

        // Reserve cards have no owner pile, so nulling the array entry is what removes them and
        // uncovers the slot above.
        if (containsSpecialCard(movedCard)) {  // Handle moving a reserved card
            int slotIndex = indexOfSpecial(movedCard);
            CardPile toPile = findOwnerPile(pileCard);
            if (toPile != null) {
                layout.stateArray[slotIndex] = null;
                toPile.addCard(movedCard);
                GameHub.playSlideSound();
            }
        } else {
            CardPile fromPile = findOwnerPile(movedCard);
            CardPile toPile = findOwnerPile(pileCard);
            if (toPile != null && fromPile != null) {
                fromPile.removeCard(movedCard);
                toPile.addCard(movedCard);
                GameHub.playSlideSound();
            }
        }
        refreshView();
        playMoveSound();
    }

    /**
     * Adds two packs of cards and allows one recycle of the waste.
     */
    @Override
    protected void setupPiles() {
        // Two packs make 104 cards: 21 for the reserve, 8 for the columns and 75 for the stock.
        dealCards(52);
        dealCards(52);
        // Only one turn of the waste back into the stock is allowed; drawFromStock counts it down.
        this.recycleCount = 1;
    }

    /**
     * Moves the top stock card to the waste, or turns the waste back into the stock if the stock is empty.
     */
    private void drawFromStock() {
        completeTurn();

        refreshView();

        // More than the empty-slot card means the stock still holds real cards.
        if (layout.gridCells.size() > 1) {
            Card card = layout.gridCells.getTop();
            if (card != null) {
                layout.cellList.addCard(card);
                card.turnFaceUp();
                layout.gridCells.removeCard(card);
                GameHub.playSlideSound();
            }

        } else if (this.recycleCount != 0) {
            // Walking the waste from its last index down reverses its order as it goes back into
            // the stock face down.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }

            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            this.recycleCount--;
        } else {
            // With no cards and no turns left, a click on the stock does nothing, not even a sound
            // or a status refresh.
            return;
        }

        this.updateSideBar();

        playMoveSound();
    }

    /**
     * Deals one step: a non-ace card to each of the 21 reserve slots, then one card
     * to each column, then the remaining 75 cards to the stock.
     */
    private void dealStep() {
        if (isAnimating()) return;

        // hintIndex counts deal steps. Each call deals one card so the deal can be animated, and
        // step 30 ends it.
        hintIndex++;

        if (hintIndex == 1) {
            deck = new CardPile(this.board2);  // Reset the deck
            dealToSlot(0);
        } else if (hintIndex == 2) {
            dealToSlot(1);
        } else if (hintIndex == 3) {
            dealToSlot(2);
        } else if (hintIndex == 4) {
            dealToSlot(3);
        } else if (hintIndex == 5) {
            dealToSlot(4);
        } else if (hintIndex == 6) {
            dealToSlot(5);
        } else if (hintIndex == 7) {
            dealToSlot(6);
        } else if (hintIndex == 8) {
            dealToSlot(7);
        } else if (hintIndex == 9) {
            dealToSlot(8);
        } else if (hintIndex == 10) {
            dealToSlot(9);
        } else if (hintIndex == 11) {
            dealToSlot(10);
        } else if (hintIndex == 12) {
            dealToSlot(11);
        } else if (hintIndex == 13) {
            dealToSlot(12);
        } else if (hintIndex == 14) {
            dealToSlot(13);
        } else if (hintIndex == 15) {
            dealToSlot(14);
        } else if (hintIndex == 16) {
            dealToSlot(15);
        } else if (hintIndex == 17) {
            dealToSlot(16);
        } else if (hintIndex == 18) {
            dealToSlot(17);
        } else if (hintIndex == 19) {
            dealToSlot(18);
        } else if (hintIndex == 20) {
            dealToSlot(19);
        } else if (hintIndex == 21) {
            dealToSlot(20);
        } else if (hintIndex == 22) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(3).addAll(deck.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).addAll(deck.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(5).addAll(deck.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addAll(deck.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(7).addAll(deck.takeCard());
        } else if (hintIndex == 30) {
            // 104 cards minus 21 reserve and 8 column cards leaves exactly 75.
            layout.gridCells.appendAllTurnedDown(deck.takeCards(75));
            // Setting restored hands later layoutTable calls over to normal play.
            restored = true;
        }

        playPutSound();
    }

    private void dealToSlot(int index) {
        // Reserve slots never receive an ace; the first non-ace in the deck is taken instead.
        Card card = deck.findFirstNotMatching(Rank.RANK_A);
        layout.stateArray[index] = card;
        deck.removeCard(card);
    }

    private void selectCard(Card card) {
        // Only the top card of a column, a row or the waste can be selected. Reserve cards have no
        // owner pile and must be uncovered instead. An empty-slot card only clears the old
        // selection.
        CardPile pile = findOwnerPile(card);

        if (pile != null) {
            if (!layout.columnList.contains(pile) && !layout.rowList.contains(pile) && !layout.cellList.equals(pile)) {
                return;
            } else if (!card.equals(pile.getTop())) {
                return;
            }
        }

        if (containsSpecialCard(card) && !canLiftFromSlot(card)) {
            return;
        }

        refreshView();

        if (!card.isEmpty()) {
            selectedCard = card;
            CardHelper.dimCard(card);
        }
    }

    /**
     * Looks for the next possible move after the last pass and shows it;
     * pulses the stock if no move was found and the stock can still be used.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        initPasses();
        int lastIndex = passIndex;
        // Pass ranges: 0 waste to row; 1-8 column to row; 9-29 reserve slot to row; 30-37 waste
        // onto a non-empty column; 38-101 column onto column; 102-122 reserve onto a column; 123
        // waste to findSingleTopCard; 124-131 column to the same; 132-139 row back to a column;
        // 140-147 started row to findSingleTopCard. The loop stops at the first hint found.
        while (lastIndex + 1 < passLimit) {
            passIndex = lastIndex + 1;
            // This range matches pass 0 only.
            if (passIndex > -1 && passIndex < 1) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    CardPile pile = findAcceptingPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 0 && passIndex < 9) {
                Card card = layout.columnList.get(passIndex - 1).getTop();
                CardPile pile = findAcceptingPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (passIndex > 8 && passIndex < 30) {
                Card card = layout.stateArray[passIndex - 9];
                if (card != null && canLiftFromSlot(card)) {
                    CardPile pile = findAcceptingPile(card);
                    if (pile != null) {
                        alignCardTo(card, pile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 29 && passIndex < 38) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    if (layout.columnList.get(passIndex - 30).size() > 1) {
                        Card dropCard = layout.columnList.get(passIndex - 30).getTop();
                        if (canMoveOnto(dropCard, card)) {
                            alignCardTo(card, dropCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // These are the 64 ordered column pairs. For example, passIndex 50 gives from column 1
            // to column 4.
            if (passIndex > 37 && passIndex < 102) {
                int fromIndex = (passIndex - 38) / 8;
                int toIndex = (passIndex - 38) % 8;
                if (fromIndex != toIndex) {
                    // Only columns with real cards are targets here; empty columns are handled
                    // from pass 123 on.
                    if (layout.columnList.get(toIndex).size() > 1) {
                        Card card = layout.columnList.get(fromIndex).getTop();
                        Card dropCard = layout.columnList.get(toIndex).getTop();
                        if (canMoveOnto(dropCard, card)) {
                            alignCardTo(card, dropCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (passIndex > 101 && passIndex < 123) {
                Card card = layout.stateArray[passIndex - 102];
                if (card != null && canLiftFromSlot(card)) {
                    Card dropCard = null;
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        if (canMoveOnto(layout.columnList.get(i).getTop(), card)) {
                            dropCard = layout.columnList.get(i).getTop();
                            break;
                        }
                    }
                    if (dropCard != null) {
                        alignCardTo(card, dropCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 122 && passIndex < 124) {
                if (layout.cellList.size() > 0) {
                    Card lastCard = layout.cellList.getTop();
                    Card dropCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (dropCard != null) {
                        alignCardTo(lastCard, dropCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 123 && passIndex < 132) {
                // size() > 2 means the column keeps a real card after the move, so a lone card is
                // not hinted from one empty column to another.
                if (layout.columnList.get(passIndex - 124).size() > 2) {
                    Card lastCard = layout.columnList.get(passIndex - 124).getTop();
                    Card dropCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (dropCard != null) {
                        alignCardTo(lastCard, dropCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 131 && passIndex < 140) {
                // An empty row offers its empty-slot card, which canMoveOnto rejects.
                Card card = layout.rowList.get(passIndex - 132).getTop();
                Card dropCard = null;
                for (int i = 0; i < layout.columnList.size(); i++) {
                    if (layout.columnList.get(i).size() > 1 && canMoveOnto(layout.columnList.get(i).getTop(), card)) {
                        dropCard = layout.columnList.get(i).getTop();
                        break;
                    }
                }
                if (dropCard != null) {
                    alignCardTo(card, dropCard);
                    passEnded = true;
                    break;
                }
            }
            if (passIndex > 139 && passIndex < 148) {
                if (layout.rowList.get(passIndex - 140).size() > 1) {
                    Card card = layout.rowList.get(passIndex - 140).getTop();
                    Card dropCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (dropCard != null) {
                        alignCardTo(card, dropCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            lastIndex = adjustPassIndex(passIndex);
        }

        // With no hint, the stock is pulsed when it has cards or the waste can still be turned.
        // The same two conditions keep isLost false.
        if (!passEnded) {
            if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    /**
     * Returns false if two cards of same rank and suit (other than aces, deuces and empty cards)
     * lie among the first 29 cards; otherwise moves the aces out of the first 21 positions and returns true.
     */
    @Override
    public boolean isDealComplete(CardPile stack) {
        // With fewer than 29 cards, both the duplicate check and the ace move are skipped.
        if (stack.size() < 29) return true;
        // The first 29 cards cover the 21 reserve slots and the 8 columns. A repeated card among
        // them that is not an ace or a deuce asks for a new deal by returning false.
        for (int i = 0; i < 29; i++) {
            Card card = stack.cardAt(i);
            if (!CardHelper.hasRank(card, Rank.RANK_A) && !CardHelper.hasRank(card, Rank.RANK_2)
                    && !CardHelper.hasRank(card, Rank.RANK_EMPTY)) {
                for (int j = i + 1; j < 29; j++) {
                    Card anotherCard = stack.cardAt(j);
                    if (anotherCard != null) {
                        if (CardHelper.hasSameRank(card, anotherCard) && CardHelper.hasSameSuit(card, anotherCard)) {
                            DebugFlags.logRestart("Should restart + " + new Date());
                            return false;
                        }
                    }
                }
            }
        }

        DebugFlags.logRestart("Should NOT restart");

        int aceSlot = stack.indexOfFace(Rank.RANK_A);
        Random random = new Random();

        // Each loop moves the first ace to a random spot; nextInt(83) + 21 gives a position from
        // 21 to 103, past the reserve part. This repeats until no ace is left in the first 21.
        while (aceSlot != -1 && aceSlot < 21) {
            Rank value = Rank.RANK_A;

            Card card = stack.findFirst(value);
            int newPos = random.nextInt(83) + 21;

            stack.removeCard(card);
            stack.insertAt(newPos, card);

            aceSlot = stack.indexOfFace(Rank.RANK_A);
        }

        return true;
    }

    /**
     * Returns true if the stock cannot be used any more and no card can be moved.
     */
    @Override
    public boolean isLost() {
        // Cards in the stock, or a remaining waste turn, always allow a move.
        if (layout.gridCells.size() > 1) {
            return false;
        }
        if (layout.cellList.size() > 0 && recycleCount > 0) {
            return false;
        }

        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
            return false;
        }

        if (layout.cellList.size() > 0) {
            Card topCard = layout.cellList.getTop();
            if (findAcceptingPile(topCard) != null) {
                return false;
            }
            // An empty column (size 1, only its empty-slot card) can take the waste card.
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() <= 1) {
                    return false;
                } else {
                    if (canMoveOnto(layout.columnList.get(i).getTop(), topCard)) {
                        return false;
                    }
                }
            }
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();

            if (findAcceptingPile(topCard) != null) {
                return false;
            }

            for (int n = 0; n < layout.columnList.size(); n++) { // Check all possible moves; compare all columns to all cards
                if (layout.columnList.get(n).size() > 1) {            // Target column holds cards
                    if (canMoveOnto(layout.columnList.get(n).getTop(), topCard)) {
                        return false;
                    }
                } else if (layout.columnList.get(i).size() > 2) {     // Target column is empty and the source
                    return false;                                    // column can give up a card
                }
            }
        }

        // Only uncovered reserve cards can move, so covered ones are skipped.
        for (int i = 0; i < layout.stateArray.length; i++) {
            Card card = layout.stateArray[i];
            if (card != null && canLiftFromSlot(card)) {
                if (findAcceptingPile(card) != null) {
                    return false;
                }
                for (int n = 0; n < layout.columnList.size(); n++) {
                    if (canMoveOnto(layout.columnList.get(n).getTop(), card)) {
                        return false;
                    }
                }
            }
        }

        for (int i = 0; i < layout.rowList.size(); i++) {  // A started row with an empty column left still allows a move
            Card topCard = layout.rowList.get(i).getTop();
            if (topCard == null || !topCard.isEmpty()) {
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (layout.columnList.get(j).size() == 1) {
                        return false;
                    } else if (canMoveOnto(layout.columnList.get(j).getTop(), topCard)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true if the foundation rows hold more than 100 cards.
     */
    @Override
    public boolean canRestart() {
        int totalCardCount = SolitaireHelper.countCards(layout.rowList);

        if (totalCardCount > 100) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if every foundation row holds 14 cards.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) return false;

        // Each row holds its empty-slot card plus 13 cards. Eight rows of 13 hold all 104 dealt
        // cards.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Deals the next step while dealing, otherwise refreshes the status and checks the game state.
     */
    @Override
    public void layoutTable() {
        // Until dealing sets restored, each layout call deals one more card.
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            // The waste is refilled before checkGameEnd, so the end check sees the card drawn
            // automatically.
            autoMoveLastCard();
            checkGameEnd();
        }
    }

    /**
     * Performs one of the following:
     * (1) draws from the stock if the released card is in the stock,
     * (2) moves the selected card onto the released card if allowed,
     * (3) selects the released card otherwise.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        // Any click on the stock, including its empty-slot card, draws or turns the waste.
        if (layout.gridCells.containsCard(card)) {
            drawFromStock();

        } else if (canMoveOnto(card, selectedCard)) {
            moveCards(selectedCard, card);

        } else {
            selectCard(card);
        }
    }

    /**
     * Moves the pressed card to a foundation row if possible, otherwise selects it.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile pile = findOwnerPile(card);

        // Presses on buried column cards are ignored.
        if (layout.columnList.contains(pile) && pile != null) {
            if (!card.equals(pile.getTop())) {
                return;
            }
        }

        if (containsSpecialCard(card) && !canLiftFromSlot(card)) {
            return;
        }

        CardPile foundPile = findAcceptingPile(card);

        if (foundPile != null) {
            moveCards(card, foundPile.getTop());
        } else {
            selectCard(card);
        }
    }

    /**
     * Un-dims and clears the selected card.
     */
    @Override
    public void refreshView() {
        if (isAnimating()) return;

        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    public int getPassCount() {
        // 148 passes, so the last range in onMoveMade ends at 147.
        return 148;
    }
}
