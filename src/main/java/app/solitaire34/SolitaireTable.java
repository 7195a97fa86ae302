/*
 * Plays a two-deck solitaire with eight foundations (rowList), eight tableau columns (columnList),
 * a stock (gridCells) and a waste pile (cellList). Before the deal is complete, each layoutTable
 * call deals one more stage. After that, each call turns a stock card onto an empty waste pile,
 * fills one emptied column from the waste and checks for a game end. Player input flows through
 * onCardPressed and onCardReleased into selectCard, moveCard and recycleStock, which all judge
 * legality with canStack; isLost and the onMoveMade hint search reuse the same rule. heldCard is
 * the only selection state, and refreshView clears it.
 */
package app.solitaire34;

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

public abstract class SolitaireTable extends SolitaireBase implements GameListener2 {
    /**
     * The selected card, dimmed while held; null when nothing is selected.
     */
    private Card heldCard = null;

    public SolitaireTable(ActionCounter impl, CardSpacing sizePoint, GameCallback callback) {
        super(impl, sizePoint, callback);
        // Allows one redeal of the waste back into the stock.
        recycleCount = 1;
    }

    @Override
    protected void setupPiles() {
        // Two full decks, 104 cards: dealInitialCards sends 95 to the stock, 1 to the waste and 1
        // to each of the 8 columns.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Size of the onMoveMade search: 1 waste-to-foundation pass, 8 column-to-foundation
        // passes, 8 waste-to-column passes, 64 column pairs, 1 waste single-card pass and 8 column
        // single-card passes, 90 in total.
        return 90;
    }

    @Override
    public boolean isLost() {
        // Every pile except the waste holds an empty slot card, so size 1 means empty; while the
        // stock has real cards, a draw is still possible.
        if (layout.gridCells.size() > 1) { return false; }

        // With waste cards on hand and a redeal left, recycling can still change the game.
        if (layout.cellList.size() > 0 && recycleCount > 0) { return false; }

        if (layout.cellList.size() > 0) {
            Card reserveCard = layout.cellList.getTop();
            if (findFoundationFor(reserveCard) != null) { return false; }

            for (int index = 0; index < layout.columnList.size(); index++) {
                CardPile column = layout.columnList.get(index);
                // A column that is down to its slot can always take the waste card.
                if (column.size() <= 1) { return false; }
                if (canStack(reserveCard, column.getTop())) { return false; }
            }
        }

        // The game counts as lost only if no column top fits a foundation or another column and no
        // other column is empty.
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (layout.columnList.get(index).size() > 0) {
                Card topCard = layout.columnList.get(index).getTop();
                if (findFoundationFor(topCard) != null) { return false; }

                for (int other = 0; other < layout.columnList.size(); other++) {
                    if (other != index) {
                        if (layout.columnList.get(other).size() <= 1) { return false; }
                        if (canStack(topCard, layout.columnList.get(other).getTop())) { return false; }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon() {
        // Each foundation holds its slot plus 13 cards (king, then ace up to queen); eight full
        // foundations hold all 104 cards.
        return !(isAnimating()) && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // restored stays false until dealInitialCards finishes its tenth stage, so each call
        // before that deals one more card.
        if (!(restored)) {
            dealInitialCards();
        } else {
            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            // Turning a card over first lets playReserveOntoColumn drop it into an empty column in
            // the same call.
            dealFromStock();

            playReserveOntoColumn();

            refreshView();

            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) { return; }

        if (SolitaireHelper.isDoubleClickOff()) { return; }

        CardPile pile = findOwnerPile(card);
        if (pile == null) { return; }

        // Only top cards of columns, foundations and the waste react. A foundation card never
        // reaches another foundation, because canStack refuses foundation sources, and selectCard
        // ignores it too.
        boolean sourcePileOk = layout.columnList.contains(pile) || layout.rowList.contains(pile)
            || layout.cellList.equals(pile);
        if (!(sourcePileOk)) { return; }

        if (!(card.equals(pile.getTop()))) { return; }

        CardPile foundation = findFoundationFor(card);
        if (foundation != null) {
            moveCard(card, foundation.getTop());
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) { return; }

        if (layout.markList.containsCard(card)) { return; }

        // Releasing any stock card draws or redeals instead of selecting.
        if (layout.gridCells.containsCard(card)) {
            recycleStock();
        } else if (canStack(heldCard, card)) {
            moveCard(heldCard, card);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) { return; }
        if (heldCard != null) {
            CardHelper.undimCard(heldCard);
            heldCard = null;
        }
    }

    // Turns a stock card onto the waste pile when the waste pile is empty.
    private void dealFromStock() {
        if (isAnimating()) { return; }

        if (layout.cellList.size() == 0 && layout.gridCells.size() > 1) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());

            GameHub.playSlideSound();

            playMoveSound();
        }
    }

    // Fills the first column that holds only its empty slot from the waste pile.
    private void playReserveOntoColumn() {
        if (isAnimating()) { return; }

        for (int index = 0; index < layout.columnList.size(); index++) {
            if (layout.columnList.get(index).size() == 1 && layout.cellList.size() > 0) {
                layout.columnList.get(index).addCard(layout.cellList.removeLast());

                GameHub.playSlideSound();

                playMoveSound();
                // Only one column is filled per call.
                break;
            }
        }
    }

    private void dealInitialCards() {
        if (isAnimating()) { return; }

        // hintIndex counts deal stages: stage 1 fills the stock face down, stage 2 gives the waste
        // its card, and stages 3 to 10 give one card each to columns 0 to 7.
        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(95));
        } else if (hintIndex == 2) {
            layout.cellList.addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(4).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(5).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(6).addCard(board2.dealNext());
        } else if (hintIndex == 10){
            layout.columnList.get(7).addCard(board2.dealNext());
            restored = true;
        }
        playPutSound();
    }

    private void selectCard(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) { return; }

        // Empty slot cards cannot be held.
        if (card.isEmpty()) { return; }

        if (!(card.equals(pile.getTop()))) { return; }

        if (layout.rowList.contains(pile)) { return; }

        // Undims any earlier selection so that only one card is dimmed at a time.
        refreshView();

        heldCard = card;

        CardHelper.dimCard(card);
    }

    private void recycleStock() {
        completeTurn();

        refreshView();

        Card card = layout.gridCells.getTop();
        // Only the slot card remains in the stock, so the waste is fed back in.
        if (card == null || card.isEmpty()) {
            if (recycleCount == 0) { return; }

            // Walking the waste from top to bottom puts its bottom card on top of the stock, which
            // keeps the draw order. For example, waste A, B, C with C on top becomes stock C, B,
            // A, with A drawn next.
            for (int index = layout.cellList.size() - 1; index > -1; index--) {
                layout.gridCells.addCard(layout.cellList.cardAt(index));
            }
            // cardAt only reads, so the waste is emptied afterwards.
            layout.cellList.clear();

            layout.gridCells.turnDownAll();

            GameHub.playSlideSound();

            recycleCount -= 1;

        } else {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());

            GameHub.playSlideSound();
        }

        updateSideBar();

        playMoveSound();
    }

    private void moveCard(Card ownCard, Card otherCard) {
        if (ownCard == null || otherCard == null) { return; }

        CardPile ownPile = findOwnerPile(ownCard);
        CardPile otherPile = findOwnerPile(otherCard);
        if (ownPile == null || otherPile == null) { return; }

        completeTurn();

        refreshView();

        // The card leaves its own pile and joins the pile that holds otherCard, landing on top of
        // it.
        ownPile.removeCard(ownCard);
        otherPile.addCard(ownCard);

        GameHub.playSlideSound();

        playMoveSound();
    }

    // Foundations build up in suit, an ace going onto a king; columns build down in suit.
    private boolean canStack(Card ownCard, Card otherCard) {
        if (ownCard == null || otherCard == null) { return false; }
        if (ownCard.isEmpty()) { return false; }

        CardPile otherPile = findOwnerPile(otherCard);
        CardPile ownPile = findOwnerPile(ownCard);
        if (otherPile == null || ownPile == null) { return false; }

        if (otherPile.equals(ownPile)) { return false; }

        // Foundation cards never move.
        if (layout.rowList.contains(ownPile)) { return false; }

        if (layout.rowList.contains(otherPile)) {
            // A king only starts an empty foundation, and only an ace may follow a king; after
            // that ranks climb in suit, e.g. the 5 of hearts onto the 4 of hearts.
            if (CardHelper.hasRank(ownCard, Rank.RANK_K)) { return otherCard.isEmpty(); }
            return CardHelper.hasSameSuit(ownCard, otherCard)
                && (ownCard.getRankValue() == otherCard.getRankValue() + 1
                    || (CardHelper.hasRank(otherCard, Rank.RANK_K) && CardHelper.hasRank(ownCard, Rank.RANK_A)));
        } else if (layout.columnList.contains(otherPile)) {
            // Any card may fill an empty column.
            if (otherCard.isEmpty()) { return true; }
            return CardHelper.hasSameSuit(ownCard, otherCard) && ownCard.getRankValue() == otherCard.getRankValue() - 1;
        }

        return false;
    }

    private CardPile findFoundationFor(Card foundationCard) {
        // Returns the first foundation, in index order, that accepts the card; with two decks two
        // foundations can accept it, and the lower index wins.
        for (int index = 0; index < layout.rowList.size(); index++) {
            if (layout.rowList.get(index).size() > 0) {
                Card topCard = layout.rowList.get(index).getTop();
                if (canStack(foundationCard, topCard)) {
                    return layout.rowList.get(index);
                }
            }
        }
        return null;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) { return; }

        initPasses();

        // Resumes just after the last pass tried, so repeated calls step through different hints.
        for (int index = passIndex + 1; index < passLimit; index++) {
            // Stored before testing so that the next call starts after this pass.
            passIndex = index;

            if (index > -1 && index < 1) {  // Waste pile to foundation pile.
                if (layout.cellList.size() > 0) {
                    Card cardA = layout.cellList.getTop();
                    CardPile foundation = findFoundationFor(cardA);
                    if (foundation != null) {
                        alignCardTo(cardA, foundation.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (index > 0 && index < 9) {  // Tableau pile to foundation pile.
                if (layout.columnList.get(index - 1).size() > 0) {
                    Card cardA = layout.columnList.get(index - 1).getTop();
                    CardPile foundation = findFoundationFor(cardA);
                    if (foundation != null) {
                        alignCardTo(cardA, foundation.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (index > 8 && index < 17) {  // Waste pile to tableau pile.
                CardPile targetColumn = layout.columnList.get(index - 9);
                if (layout.cellList.size() > 0 && targetColumn.size() > 1) {
                    Card cardA = layout.cellList.getTop();
                    Card cardB = targetColumn.getTop();
                    if (canStack(cardA, cardB)) {
                        alignCardTo(cardA, cardB);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (index > 16 && index < 81) {  // Tableau pile to tableau pile.
                // Maps passes 17 to 80 onto the 8 by 8 column pairs: index 30 becomes 13, giving
                // source column 1 and target column 5. The index is restored below before
                // adjustPassIndex.
                index -= 17;
                int pileA = index / 8;
                int pileB = index % 8;
                if (pileA != pileB && layout.columnList.get(pileA).size() > 1
                    && layout.columnList.get(pileB).size() > 1) {
                    Card cardA = layout.columnList.get(pileA).getTop();
                    Card cardB = layout.columnList.get(pileB).getTop();
                    if (canStack(cardA, cardB)) {
                        alignCardTo(cardA, cardB);
                        passEnded = true;
                        break;
                    }
                }
                index += 17;
            }

            if (index > 80 && index < 82) {  // Waste pile to single card.
                if (layout.cellList.size() > 0) {
                    Card cardA = layout.cellList.getTop();
                    Card cardB = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (cardB != null) {
                        alignCardTo(cardA, cardB);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (index > 81 && index < 90) {  // Tableau pile to single card.
                // Requires at least two real cards above the slot.
                if (layout.columnList.get(index - 82).size() > 2) {
                    Card cardA = layout.columnList.get(index - 82).getTop();
                    Card cardB = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (cardB != null) {
                        alignCardTo(cardA, cardB);
                        passEnded = true;
                        break;
                    }
                }
            }

            index = adjustPassIndex(index);
        }

        // When no hint is found, pulses the stock top if a draw or a redeal is still available.
        if (!(passEnded)) {
            if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void createPiles() {
        // Each column, each foundation and the stock get an empty slot card at the bottom, which
        // the size > 1 and size() - 1 checks elsewhere rely on. The waste gets none, so its size 0
        // means empty.
        layout = new LevelData();

        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        addEmptySlot(layout.gridCells);
    }
}
