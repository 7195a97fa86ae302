/*
 * Runs a two-deck pairing game with two fifteen-card columns, four single-card row slots, a
 * face-up waste fed one card at a time from a face-down stock, and a discard pile. Two top cards
 * from different playable piles whose ranks add up to 14 leave together for the discard pile: the
 * first tap selects, and the second pairs through canPair and pairCards. After the opening deal,
 * every layoutTable call refills at most one empty row slot and keeps the waste stocked, so the
 * table fills itself again as pairs leave. The game is won when all 104 cards are on the discard
 * pile.
 */
package app.layout;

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

public abstract class AbstractSpiderScene extends SolitaireBase implements GameListener2 {

    /**
     * Top card picked by the first tap, dimmed while selected; refreshView undims it and sets it
     * back to null.
     */
    private Card selectedCard;

    public AbstractSpiderScene(final ActionCounter level, final CardSpacing dims, final GameCallback inputListener) {
        super(level, dims, inputListener);
        this.selectedCard = null;
    }

    /**
     * Fills the first empty row slot (size 0, since row slots have no placeholder) with the
     * waste's last card if the waste has any, and otherwise with the stock's last card turned face
     * up. It returns after one card, so several empty slots fill over successive layout calls, and
     * columns are never refilled.
     */
    private void fillEmptyColumn() {
        if (this.isAnimating()) {
            return;
        }
        if (this.layout.cellList.size() > 0) {
            for (int i = 0; i < this.layout.rowSlots.size(); ++i) {
                if (this.layout.rowSlots.get(i).size() == 0) {
                    final Card dealt = this.layout.cellList.removeLast();
                    this.layout.rowSlots.get(i).addCard(dealt);
                    GameHub.playSlideSound();
                    this.playMoveSound();
                    return;
                }
            }
        }
        if (this.layout.gridCells.size() > 0) {
            for (int j = 0; j < this.layout.rowSlots.size(); ++j) {
                if (this.layout.rowSlots.get(j).size() == 0) {
                    final Card dealt = this.layout.gridCells.removeLast();
                    this.layout.rowSlots.get(j).addFaceUp(dealt);
                    GameHub.playSlideSound();
                    this.playMoveSound();
                    return;
                }
            }
        }
    }

    /**
     * When the waste is empty, turns one stock card face up onto it; layoutTable calls this after
     * fillEmptyColumn, so a waste card used to fill a slot is replaced in the same call.
     */
    private void recycleStock() {
        if (this.isAnimating()) {
            return;
        }
        if (this.layout.cellList.size() == 0) {
            if (this.layout.gridCells.size() > 0) {
                final Card dealt = this.layout.gridCells.removeLast();
                this.layout.cellList.addFaceUp(dealt);
                GameHub.playSlideSound();
                this.playMoveSound();
            }
        }
    }

    // Two cards from different playable piles pair off when their ranks add up to 14.
    private boolean canPair(final Card dragged, final Card targetCard) {
        if (dragged == null || targetCard == null) {
            return false;
        }
        if (dragged.equals(targetCard)) {
            return false;
        }
        final CardPile sourcePile = findOwnerPile(dragged);
        final CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) {
            return false;
        }
        if (sourcePile.equals(targetPile)) {
            return false;
        }
        // Both piles must be the waste, a column or a row slot, so the discard pile and the stock
        // never pair. Example: a 6 on the waste and an 8 topping a row slot add to 14 and pair,
        // and two 7s from different piles pair too.
        if (this.layout.cellList.equals(sourcePile) || this.layout.columnList.contains(sourcePile) || this.layout.rowSlots.contains(sourcePile)) {
            if (this.layout.cellList.equals(targetPile) || this.layout.columnList.contains(targetPile) || this.layout.rowSlots.contains(targetPile)) {
                return dragged.getRankValue() + targetCard.getRankValue() == 14;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs completeTurn, then moves both cards from their own piles onto the discard pile,
     * selected card first. It does not call canPair, so callers check that beforehand.
     */
    private void pairCards(final Card dragged, final Card targetCard) {
        if (dragged == null || targetCard == null) {
            return;
        }
        final CardPile sourcePile = findOwnerPile(dragged);
        final CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) {
            return;
        }
        this.completeTurn();
        sourcePile.removeCard(dragged);
        targetPile.removeCard(targetCard);
        this.layout.tileList.addCard(dragged);
        this.layout.tileList.addCard(targetCard);
        this.refreshView();
        GameHub.playSlideSound();
        this.playMoveSound();
    }

    /**
     * A stock tap turns one card face up onto the waste even when the waste already has cards;
     * with the stock empty it only clears the selection and refreshes the counter.
     */
    private void onStockPressed() {
        this.completeTurn();
        this.refreshView();
        if (this.layout.gridCells.size() > 0) {
            GameHub.playSlideSound();
            final Card dealt = this.layout.gridCells.removeLast();
            this.layout.cellList.addFaceUp(dealt);
        }
        this.updateSideBar();
        this.playMoveSound();
    }

    /**
     * Whichever card of a pile is tapped, that pile's top card is the one selected. The old
     * selection is cleared first, so a tap on the discard pile or an empty pile leaves nothing
     * selected.
     */
    private void selectCard(final Card card) {
        this.refreshView();
        final CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (this.layout.tileList.equals(pile)) {
            return;
        }
        final Card topCard = pile.getTop();
        if (topCard == null || topCard.isEmpty()) {
            return;
        }
        this.selectedCard = topCard;
        CardHelper.dimCard(topCard);
    }

    /**
     * Deals the opening one step per layoutTable call until restored is set: 70 cards face down to
     * the stock, 15 to each column, then one card to each of the four row slots (70 + 30 + 4 =
     * 104). A call made during animation leaves the step unchanged.
     */
    private void runIntro() {
        if (this.isAnimating()) {
            return;
        }
        this.hintIndex++;
        if (this.hintIndex == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(70));
        } else if (this.hintIndex == 2) {
            this.layout.columnList.get(0).addAll(board2.takeCards(15));
        } else if (this.hintIndex == 3) {
            this.layout.columnList.get(1).addAll(board2.takeCards(15));
        } else if (this.hintIndex == 4) {
            this.layout.rowSlots.get(0).addAll(board2.takeCard());
        } else if (this.hintIndex == 5) {
            this.layout.rowSlots.get(1).addAll(board2.takeCard());
        } else if (this.hintIndex == 6) {
            this.layout.rowSlots.get(2).addAll(board2.takeCard());
        } else if (this.hintIndex == 7) {
            this.layout.rowSlots.get(3).addAll(board2.takeCard());
            this.restored = true;
        }
        this.playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (this.isAnimating()) {
            return;
        }
        this.initPasses();
        // Each pass index stands for one pair of piles to check; the scan resumes after the last one shown.
        for (int pass = this.passIndex + 1; pass < this.passLimit; pass = adjustPassIndex(pass) + 1) {
            this.passIndex = pass;
            // Pass 0 tests the waste's top against each column top in turn and shows the first
            // column that pairs.
            if (pass > -1 && pass < 1) {
                if (this.layout.cellList.size() > 0) {
                    final Card dragged = this.layout.cellList.getTop();
                    Card targetCard = null;
                    for (int target = 0; target < this.layout.columnList.size(); ++target) {
                        if (!this.canPair(dragged, this.layout.columnList.get(target).getTop())) {
                            continue;
                        }
                        targetCard = this.layout.columnList.get(target).getTop();
                        break;
                    }
                    if (targetCard != null) {
                        // A hint aligns both cards with the discard pile's top and sets passEnded,
                        // so the stock pulse below is skipped.
                        this.alignCardTo(dragged, this.layout.tileList.getTop());
                        this.alignCardTo(targetCard, this.layout.tileList.getTop());
                        this.passEnded = true;
                        return;
                    }
                }
            }
            // Pass 1 tests the tops of the two columns against each other.
            if (pass > 0 && pass < 2) {
                if (this.layout.columnList.get(0).size() > 0 && this.layout.columnList.get(1).size() > 0) {
                    final Card dragged = this.layout.columnList.get(0).getTop();
                    final Card targetCard = this.layout.columnList.get(1).getTop();
                    if (this.canPair(dragged, targetCard)) {
                        this.alignCardTo(dragged, this.layout.tileList.getTop());
                        this.alignCardTo(targetCard, this.layout.tileList.getTop());
                        this.passEnded = true;
                        return;
                    }
                }
            }
            // Passes 2 to 9 cover every column with every row slot, using from = pass - 2, column
            // from / 4 and slot from % 4; pass 7 gives from 5, which is column 1 with slot 1.
            if (pass > 1 && pass < 10) {
                final int from = pass - 2;
                final int bottomOffset = from / 4;
                final int topOffset = from % 4;
                if (this.layout.columnList.get(bottomOffset).size() > 0 && this.layout.rowSlots.get(topOffset).size() > 0) {
                    final Card dragged = this.layout.columnList.get(bottomOffset).getTop();
                    final Card targetCard = this.layout.rowSlots.get(topOffset).getTop();
                    if (this.canPair(dragged, targetCard)) {
                        this.alignCardTo(dragged, this.layout.tileList.getTop());
                        this.alignCardTo(targetCard, this.layout.tileList.getTop());
                        this.passEnded = true;
                        return;
                    }
                }
            }
            // Passes 10 to 25 decode from = pass - 10 into two row slots the same way, and
            // bottomOffset < topOffset keeps only the six distinct pairs. Pass 17 gives from 7,
            // slots 1 and 3, while pass 14 (slots 1 and 0) is skipped.
            if (pass > 9 && pass < 26) {
                final int from = pass - 10;
                final int bottomOffset = from / 4;
                final int topOffset = from % 4;
                if (bottomOffset < topOffset && this.layout.rowSlots.get(bottomOffset).size() > 0 && this.layout.rowSlots.get(topOffset).size() > 0) {
                    final Card dragged = this.layout.rowSlots.get(bottomOffset).getTop();
                    final Card targetCard = this.layout.rowSlots.get(topOffset).getTop();
                    if (this.canPair(dragged, targetCard)) {
                        this.alignCardTo(dragged, this.layout.tileList.getTop());
                        this.alignCardTo(targetCard, this.layout.tileList.getTop());
                        this.passEnded = true;
                        return;
                    }
                }
            }
            // Pass 26 tests the waste's top against each non-empty row slot.
            if (pass > 25 && pass < 27) {
                if (this.layout.cellList.size() > 0) {
                    final Card dragged = this.layout.cellList.getTop();
                    Card targetCard = null;
                    for (int target = 0; target < this.layout.rowSlots.size(); ++target) {
                        if (this.layout.rowSlots.get(target).size() <= 0 || !this.canPair(dragged, this.layout.rowSlots.get(target).getTop())) {
                            continue;
                        }
                        targetCard = this.layout.rowSlots.get(target).getTop();
                        break;
                    }
                    if (targetCard != null) {
                        this.alignCardTo(dragged, this.layout.tileList.getTop());
                        this.alignCardTo(targetCard, this.layout.tileList.getTop());
                        this.passEnded = true;
                        return;
                    }
                }
            }
        }
        // No pair was shown, so the stock's top card is pulsed to suggest turning a card.
        if (!this.passEnded) {
            if (this.layout.gridCells.size() > 0) {
                final Card wasteTop = this.layout.gridCells.getTop();
                CardHelper.pulseCard(wasteTop);
            }
        }
    }

    @Override
    protected void setupPiles() {
        // Two full decks, 104 cards, which runIntro then distributes.
        this.dealCards(52);
        this.dealCards(52);
    }

    @Override
    public int getPassCount() {
        // 27 = 1 + 1 + 8 + 16 + 1, matching the pass ranges scanned in onMoveMade.
        return 27;
    }

    @Override
    public boolean isLost() {
        if (this.layout.gridCells.size() > 0) {
            return false;
        }
        if (this.layout.cellList.size() > 0) {
            final Card dragged = this.layout.cellList.getTop();
            for (int i = 0; i < this.layout.columnList.size(); ++i) {
                if (this.layout.columnList.get(i).size() > 0 && this.canPair(dragged, this.layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
            for (int i = 0; i < this.layout.rowSlots.size(); ++i) {
                if (this.layout.rowSlots.get(i).size() > 0 && this.canPair(dragged, this.layout.rowSlots.get(i).getTop())) {
                    return false;
                }
            }
        }
        for (int i = 0; i < this.layout.columnList.size(); ++i) {
            if (this.layout.columnList.get(i).size() > 0) {
                final Card dragged = this.layout.columnList.get(i).getTop();
                for (int j = 0; j < this.layout.columnList.size(); ++j) {
                    if (this.layout.columnList.get(j).size() > 0 && this.canPair(dragged, this.layout.columnList.get(j).getTop())) {
                        return false;
                    }
                }
                for (int j = 0; j < this.layout.rowSlots.size(); ++j) {
                    if (this.layout.rowSlots.get(j).size() > 0 && this.canPair(dragged, this.layout.rowSlots.get(j).getTop())) {
                        return false;
                    }
                }
            }
        }
        for (int i = 0; i < this.layout.rowSlots.size(); ++i) {
            if (this.layout.rowSlots.get(i).size() > 0) {
                final Card dragged = this.layout.rowSlots.get(i).getTop();
                for (int j = 0; j < this.layout.rowSlots.size(); ++j) {
                    if (this.layout.rowSlots.get(j).size() > 0 && this.canPair(dragged, this.layout.rowSlots.get(j).getTop())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Allowed only while more than 30 cards are counted across layout.rowList.
        final int tableCount = SolitaireHelper.countCards(this.layout.rowList);
        return tableCount > 30;
    }

    @Override
    public boolean isWon() {
        if (this.isAnimating()) {
            return false;
        }
        final int tileCount = this.layout.tileList.size();
        if (tileCount != 105) {
            return false;
        }
        return true;
    }

    @Override
    public void layoutTable() {
        if (!this.restored) {
            this.runIntro();
        } else {
            this.updateSideBar();
            this.pauseAudio();
            this.checkAutoRestart();
            this.fillEmptyColumn();
            this.recycleStock();
            this.checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(final Card card) {
        if (this.isAnimating()) {
            return;
        }
        final CardPile sourceArea = findOwnerPile(card);
        if (sourceArea == null) {
            return;
        }
        if (!this.layout.gridCells.equals(sourceArea)) {
            if (this.selectedCard == null) {
                this.selectCard(card);
            } else if (card.equals(sourceArea.getTop()) && this.canPair(this.selectedCard, card)) {
                this.pairCards(this.selectedCard, card);
            } else {
                this.selectCard(card);
            }
        } else {
            this.onStockPressed();
        }
    }

    @Override
    public void onCardPressed(final Card card) {
    }

    @Override
    public void refreshView() {
        if (this.selectedCard != null) {
            CardHelper.undimCard(this.selectedCard);
            this.selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        for (int column = 0; column < 2; ++column) {
            this.layout.columnList.add(new CardPile());
        }
        for (int row = 0; row < 4; ++row) {
            this.layout.rowSlots.add(new CardPile());
        }
        this.addEmptySlot(this.layout.tileList);
    }
}
