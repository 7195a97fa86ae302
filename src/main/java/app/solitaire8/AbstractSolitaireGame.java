/*
 * Runs a solitaire variant with four tableau columns, four suit foundations, four court-card piles
 * and a face-down stock. Tapping the stock either deals one face-up card onto each column, or,
 * once the stock is down to its first element and recycles remain, gathers the columns back into
 * it. Tapping a movable column top sends jacks, queens and kings to the court pile of their suit
 * and other ranks to their suit's foundation. The stock is filled on the first layoutTable call,
 * through drawCard. The hint, won and lost checks all share the rules in isMovable.
 */
package app.solitaire8;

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

public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {
    public AbstractSolitaireGame(ActionCounter limit, CardSpacing size, GameCallback callback) {
        super(limit, size, callback);
    }

    /**
     * Only the top card of a tableau column can move. Jacks and aces can always move, queens and
     * kings are gated on the court piles' minimum count, and any other rank must be one above the
     * top of the first foundation whose top shares its suit.
     */
    private boolean isMovable(Card card) {
        if (card == null) {
            return false;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return false;
        }
        // Cards in the stock, foundations or court piles are never movable, which also stops a
        // tapped foundation card from moving again.
        if (!layout.columnList.contains(pile)) {
            return false;
        }
        if (!card.equals(pile.getTop())) {
            return false;
        }
        if (CardHelper.hasRank(card, Rank.RANK_J)) {
            return true;
        }
        // Queens and kings follow once the court piles hold the previous ranks
        if (CardHelper.hasRank(card, Rank.RANK_Q)) {
            return SolitaireHelper.minCardCount(layout.rowSlots) == 2;
        }
        if (CardHelper.hasRank(card, Rank.RANK_K)) {
            return SolitaireHelper.minCardCount(layout.rowSlots) == 3;
        }
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return true;
        }
        int index = 0;
        Card top = null;

        // Other ranks build up by one on the foundation of the same suit
        while (true) {
            if (index < layout.rowList.size()) {
                if (CardHelper.hasSameSuit(layout.rowList.get(index).getTop(), card)) {
                    top = layout.rowList.get(index).getTop();
                    break;
                }
                index++;
            } else {
                top = null;
                break;
            }
        }
        // For example, a 5 is movable when that foundation shows a 4. If no foundation top matches
        // the suit, top stays null and the card cannot move.
        return top != null && card.getRankValue() == top.getRankValue() + 1;
    }

    /**
     * Maps each suit to a fixed foundation index, 0 to 3. SUIT_4 and any other value fall through
     * to index 3.
     */
    private CardPile getFoundationPile(Suit suit) {
        switch (suit) {
            case SUIT_1:
                return layout.rowList.get(0);
            case SUIT_2:
                return layout.rowList.get(1);
            case SUIT_3:
                return layout.rowList.get(2);
            case SUIT_4:
            default:
                return layout.rowList.get(3);
        }
    }

    /**
     * Same fixed suit-to-index mapping as getFoundationPile, but over the court-card piles.
     */
    private CardPile getSideFoundationPile(Suit suit) {
        switch (suit) {
            case SUIT_1:
                return layout.rowSlots.get(0);
            case SUIT_2:
                return layout.rowSlots.get(1);
            case SUIT_3:
                return layout.rowSlots.get(2);
            case SUIT_4:
            default:
                return layout.rowSlots.get(3);
        }
    }

    /**
     * Callers check isMovable first, so the card is a column top. Court cards go to their side
     * pile and empty the rest of their column back into the stock. Other ranks go onto their
     * suit's foundation.
     */
    private void moveToFoundation(Card card) {
        completeTurn();
        if (CardHelper.hasRank(card, Rank.RANK_J) || CardHelper.hasRank(card, Rank.RANK_Q) || CardHelper.hasRank(card, Rank.RANK_K)) {
            CardPile target = getSideFoundationPile(card.getSuit());
            CardPile source = findOwnerPile(card);
            if (target != null && source != null) {
                source.removeCard(card);
                target.addCard(card);
                // The rest of the column goes back into the stock
                for (int index = source.size() - 1; index > 0; index--) {
                    Card top2 = source.removeLast();
                    top2.turnFaceDown();
                    // Inserting at 1 keeps the stock's first element at the bottom. The column's
                    // lowest card goes in last and lands deepest, so these cards come out last
                    // when removeLast deals from the stock.
                    layout.gridCells.insertAt(1, top2);
                }
                playMoveSound();
                GameHub.playSlideSound();
            }
            return;
        }
        CardPile target2 = getFoundationPile(card.getSuit());
        CardPile source2 = findOwnerPile(card);
        if (target2 != null && source2 != null) {
            source2.removeCard(card);
            target2.addCard(card);
            playMoveSound();
            GameHub.playSlideSound();
        }
    }

    /**
     * Runs when the stock is tapped. If the stock holds only its first element, the columns are
     * gathered back into it, using up one recycle. Otherwise one face-up card is dealt onto each
     * column.
     */
    private void redealPile() {
        completeTurn();
        int columnCount = layout.gridCells.size();
        if (columnCount == 1) {
            // With no recycles left and the stock empty, a tap does nothing, and isLost can then
            // decide the game.
            if (recycleCount == 0) {
                return;
            }
            refreshView();

            boolean loop = true;
            while (loop) {
                loop = false;
                // Each pass takes the card just above index 0 from every column that has one, so
                // cards are interleaved across the columns. Passes repeat until every column is
                // back to one element.
                for (int pileIndex = 0; pileIndex < layout.columnList.size(); pileIndex++) {
                    CardPile cardPile = layout.columnList.get(pileIndex);
                    if (cardPile.size() > 1) {
                        Card cardAt = cardPile.cardAt(1);
                        cardAt.turnFaceDown();
                        layout.gridCells.insertAt(1, cardAt);
                        cardPile.removeCard(cardAt);
                        if (cardPile.size() > 1) {
                            loop = true;
                        }
                    }
                }
            }

            // recycleCount starts at 2 in setupPiles, so the columns can be gathered back at most
            // twice per game.
            recycleCount--;
        } else {
            for (int pileIdx = 0; pileIdx < layout.columnList.size(); pileIdx++) {
                if (layout.gridCells.size() > 1) {
                    // Columns only receive a card while the stock still has more than its first
                    // element. A short stock leaves the later columns without a new card.
                    layout.columnList.get(pileIdx).addFaceUp(layout.gridCells.removeLast());
                }
            }
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * hintIndex counts the calls here, and only the first call takes the 52 cards into the stock
     * face down and sets restored. Later calls only play the put sound.
     */
    private void drawCard() {
        if (isAnimating()) {
            return;
        }
        int step = hintIndex + 1;
        hintIndex = step;
        if (step == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(52));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Hint search that resumes after the last column checked, through passIndex. It shows the
     * first movable column top against its target pile. If nothing moves and the stock still has
     * cards or recycles, the stock top pulses instead.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int index = this.passIndex + 1;
        while (true) {
            if (index >= passLimit) {
                break;
            }
            this.passIndex = index;
            // Only indexes 0 to 3 map to columns, and a column needs more than its first element
            // to have a candidate card.
            if (index > -1 && index < 4 && layout.columnList.get(index).size() > 1) {
                Card moved = layout.columnList.get(index).getTop();
                if (isMovable(moved)) {
                    if (CardHelper.hasRank(moved, Rank.RANK_J) || CardHelper.hasRank(moved, Rank.RANK_Q) || CardHelper.hasRank(moved, Rank.RANK_K)) {
                        CardPile target = getSideFoundationPile(moved.getSuit());
                        if (target != null) {
                            alignCardTo(moved, target.getTop());
                            passEnded = true;
                            break;
                        }
                    } else {
                        CardPile target2 = getFoundationPile(moved.getSuit());
                        if (target2 != null) {
                            alignCardTo(moved, target2.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // The next index comes from adjustPassIndex, so the scan order depends on it rather
            // than on a plain increment.
            index = adjustPassIndex(index) + 1;
        }
        // passEnded is set only when a hint was shown in this search, so the pulse is the fallback
        // when no column card can move.
        if (!passEnded && (layout.gridCells.size() > 1 || recycleCount > 0)) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        recycleCount = 2;
    }

    @Override
    public int getPassCount() {
        return 4;
    }

    /**
     * The game is lost only when the stock is empty, no recycles remain and no column top passes
     * isMovable. A game that is still animating is never reported as lost.
     */
    @Override
    public boolean isLost() {
        if (isAnimating()) {
            return false;
        }
        if (recycleCount > 0) {
            return false;
        }
        if (layout.gridCells.size() > 1) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (isMovable(layout.columnList.get(i).getTop())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is offered only while the columns hold more than 30 cards, as counted by
        // SolitaireHelper.
        return SolitaireHelper.countCards(layout.columnList) > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // Every foundation must reach size 11, counted by allPilesHaveSize over all four.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 11);
    }

    /**
     * Until restored is set, each layout pass only runs drawCard, which fills the stock once. The
     * side bar, audio, auto-restart and end-of-game checks run only after that.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            drawCard();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        checkGameEnd();
    }

    @Override
    public void onCardPressed(Card releasedCard) {
    }

    @Override
    public void onCardReleased(Card releasedCard) {
        if (isAnimating()) {
            return;
        }
        // A tap anywhere on the stock redeals, so the tapped stock card itself is never moved. Any
        // other card moves only if isMovable allows it.
        if (layout.gridCells.containsCard(releasedCard)) {
            redealPile();
        } else if (isMovable(releasedCard)) {
            moveToFoundation(releasedCard);
        }
    }

    @Override
    public void refreshView() {
    }

    /**
     * The order of the add calls fixes the indexes that getFoundationPile, getSideFoundationPile
     * and the stage's layout code rely on. Each pile, including the stock, gets addEmptySlot.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i2 = 0; i2 < 4; i2++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i2));
        }
        for (int i3 = 0; i3 < 4; i3++) {
            layout.rowSlots.add(new CardPile());
            addEmptySlot(layout.rowSlots.get(i3));
        }
        addEmptySlot(layout.gridCells);
    }
}
