/*
 * Runs the rules of a solitaire game in which cards move from the tableau columns (columnList) and
 * the waste (cellList) onto the foundations (rowList), building up by suit from the ace. The waste
 * can also move onto a column of size 1, which the code treats as holding no playable card. The
 * stock (gridCells) feeds the waste one card at a time. Dealing takes two layoutTable calls
 * counted by hintIndex; once restored is set, each layoutTable call refills the waste, tries one
 * automatic foundation move and checks for a game end. onMoveMade walks 16 hint passes, one for
 * the waste and one per column.
 */
package solitaire.table;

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

    public SolitaireTable(ActionCounter c, CardSpacing s, GameCallback g) {
        super(c,s,g);
    }

    /**
     * Acts only when nothing animates, auto play is on, and both stock and waste are empty; it
     * moves at most one card, the top of the first column in order that has more than one card and
     * fits a foundation.
     */
    private void autoMoveToFoundation() {

        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        if (layout.gridCells.size() > 0) {
            return;
        }

        if (layout.cellList.size() > 0) {
            return;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {

            CardPile column = layout.columnList.get(i);
            if (column.size() > 1) {

                CardPile pile = findTargetPile(column.getTop());
                Card card = column.getTop();

                if (pile != null && card != null) {

                    finishMove();

                    pile.addCard(card);
                    column.removeCard(card);
                    CardHelper.undimCard(card);

                    GameHub.playSlideSound();
                    playMoveSound();

                    break;
                }
            }
        }
    }

    /**
     * Moves the stock's last card face up to the waste only while the waste is empty, one card per
     * call.
     */
    private void refillWaste() {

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
     * Only a card owned by a tableau column or the waste can move: it needs a foundation that
     * accepts it, or, for the waste only, a column of size 1.
     */
    private boolean isMovable(Card draggedCard) {

        if (draggedCard == null) {
            return false;
        }

        if (draggedCard.isEmpty()) {
            return false;
        }

        CardPile pile = findOwnerPile(draggedCard);
        if (layout.columnList.contains(pile)
                || layout.cellList.equals(pile)) {
            if (findTargetPile(draggedCard) != null) {
                return true;
            }
            else if (layout.cellList.equals(pile) && findSingleCardPile() != null) {
                return true;
            }
        }

        return false;
    }

    private CardPile findSingleCardPile() {

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 1) {
                return layout.columnList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first foundation, in rowList order, whose top is an empty slot when the card is
     * an ace, or whose top has the same suit and a rank exactly one lower, so a 6 of hearts fits
     * on a 5 of hearts.
     */
    private CardPile findTargetPile(Card card) {

        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            Card topCard = pile.getTop();

            if (topCard != null &&
                    ((topCard.isEmpty() && CardHelper.hasRank(card, Rank.RANK_A))
                            || (CardHelper.hasSameSuit(topCard, card) &&
                            card.getRankValue() == topCard.getRankValue() + 1))) {
                return pile;
            }
        }
        return null;
    }

    /**
     * The foundation is tried first, then the first column of size 1; if either end is missing
     * nothing moves and no sound plays.
     */
    private void moveCard(Card draggedCard) {

        if (draggedCard == null) {
            return;
        }

        completeTurn();

        CardPile source = findOwnerPile(draggedCard);
        CardPile destination = findTargetPile(draggedCard);

        if (destination == null) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() == 1) {
                    destination = layout.columnList.get(i);
                    break;
                }
            }
        }

        if (destination != null && source != null) {
            source.removeCard(draggedCard);
            destination.addCard(draggedCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Unlike refillWaste, this draws even when the waste already holds cards; an empty or null
     * stock top stops it before any card moves.
     */
    private void drawFromStock() {

        completeTurn();
        refreshView();

        Card topCard = layout.gridCells.getTop();
        if (topCard == null || topCard.isEmpty()) {
            return;
        }

        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Each call advances hintIndex: the first call puts 51 of the 52 dealt cards face down into
     * the stock, the second puts the remaining one in the waste and sets restored so layoutTable
     * stops dealing.
     */
    private void dealInitialCards() {

        if (isAnimating()) {
            return;
        }

        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(51));
        }
        else if (hintIndex == 2) {
            layout.cellList.addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    // searches for the next available move, pulsing the stock if there is none

    @Override
    public void onMoveMade() {

        if (isAnimating()) {
            return;
        }

        // The loop starts just after the stored passIndex and stops at the first hint found, which
        // sets passEnded.
        initPasses();

        for (int i = passIndex + 1; i < passLimit; i++) {

            passIndex = i;

            // Only pass 0 matches; it hints the waste top onto a foundation, or else onto the top
            // of a single-card column found by findSingleTopCard.
            if (i > -1 && i < 1 && layout.cellList.size() > 0) {

                Card card = layout.cellList.getTop();
                CardPile pile = findTargetPile(card);

                Card dest = pile == null ?
                        SolitaireHelper.findSingleTopCard(layout.columnList) : pile.getTop();

                if (dest != null) {
                    alignCardTo(card, dest);
                    passEnded = true;
                    break;
                }
            }

            // Passes 1 to 15 map to columns 0 to 14, matching the 15 columns created in
            // createPiles and the 16 reported by getPassCount.
            if (i > 0 && i < 16 && layout.columnList.get(i-1).size() > 1) {

                Card card = layout.columnList.get(i-1).getTop();
                CardPile pile = findTargetPile(card);

                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }

            i = adjustPassIndex(i);
        }

        // With no hint found, the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 16;
    }

    @Override
    public boolean isLost() {

        // A non-empty stock is never a loss; otherwise the game is lost only when neither the
        // waste top nor any column top with more than one card can move.
        if (layout.gridCells.size() > 0) {
            return false;
        }

        if (layout.cellList.size() > 0 && isMovable(layout.cellList.getTop())) {
            return false;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1
                    && isMovable(layout.columnList.get(i).getTop())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is allowed once SolitaireHelper.countCards over the foundations reports more
        // than 30.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Won when nothing animates and every foundation pile has size 14.
        return !isAnimating() &&
                SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {

        if (!restored) {
            dealInitialCards();
        }
        else {

            updateSideBar();
            pauseAudio();
            checkAutoRestart();

            // refillWaste runs before autoMoveToFoundation, which only acts once both stock and
            // waste are empty.
            refillWaste();
            autoMoveToFoundation();

            checkGameEnd();
        }
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onCardPressed(Card card) {

    }

    @Override
    public void onCardReleased(Card draggedCard) {

        if (isAnimating()) {
            return;
        }

        CardPile pile = findOwnerPile(draggedCard);
        if (pile == null) {
            return;
        }

        // Releases on a card in tileList are ignored.
        if (layout.tileList.equals(pile)) {
            return;
        }

        // Any release on a stock card draws, whichever stock card it was; other cards move only if
        // isMovable allows it.
        if (layout.gridCells.equals(pile)) {
            drawFromStock();
        }
        else if (isMovable(draggedCard)) {
            moveCard(draggedCard);
        }
    }

    @Override
    protected void createPiles() {

        // Builds a fresh LevelData with 15 tableau columns and 4 foundations, each given a slot by
        // addEmptySlot.
        layout = new LevelData();

        for (int i = 0; i < 15; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
