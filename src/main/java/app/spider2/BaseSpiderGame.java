/*
 * Runs a pairs-matching game on eight four-card columns: the player removes two column top cards
 * of the same rank, and both go to a shared tile pile. The base deals 32 cards, and isDealComplete
 * rejects any layout where one four-card group holds more than two of certain ranks. layoutTable
 * deals one column per call through dealRow until all eight are filled, then finishes board setup.
 * Clicks go through onCardReleased, which either selects a card (dimming it) or, on a rank match,
 * moves both cards out through exchangeCards. onMoveMade searches column pairs for a hint, and
 * isLost and isWon judge the board.
 */
package app.spider2;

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

public abstract class BaseSpiderGame extends SolitaireBase implements GameListener2 {

    /**
     * The card chosen by the first click of a pair, shown dimmed; refreshView clears it back to
     * null.
     */
    private Card selectedCard = null;

    public BaseSpiderGame(ActionCounter counter, CardSpacing sep, GameCallback cb) {
        super(counter, sep, cb);
    }

    /**
     * Two distinct, non-empty cards of the same rank form a pair. A null argument, such as no
     * selection yet, or the same card twice gives false.
     */
    private boolean canStack(Card a, Card b) {
        boolean res = false;
        if (a != null && b != null) {
            if (a.equals(b)) return false;
            if (!a.isEmpty() && CardHelper.hasSameRank(a, b)) res = true;
        }
        return res;
    }

    /**
     * True when more than two cards of any listed rank sit in the pile. Ranks not listed are never
     * checked.
     */
    private boolean hasOverfilledRank(CardPile pile) {
        return pile.countMatching(Rank.RANK_A) > 2 ||
               pile.countMatching(Rank.RANK_7) > 2 ||
               pile.countMatching(Rank.RANK_8) > 2 ||
               pile.countMatching(Rank.RANK_9) > 2 ||
               pile.countMatching(Rank.RANK_10) > 2 ||
               pile.countMatching(Rank.RANK_J) > 2 ||
               pile.countMatching(Rank.RANK_Q) > 2 ||
               pile.countMatching(Rank.RANK_K) > 2;
    }

    /**
     * completeTurn runs before the owner piles are looked up, so it still runs when either card
     * has no owner and nothing moves.
     */
    private void exchangeCards(Card a, Card b) {
        if (a == null || b == null) return;
        completeTurn();
        CardPile ca = findOwnerPile(a);
        CardPile cb = findOwnerPile(b);
        if (ca != null && cb != null) {
            ca.removeCard(a);
            cb.removeCard(b);
            layout.tileList.addCard(a);
            layout.tileList.addCard(b);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * refreshView first undims any earlier selection, so at most one card is dimmed at a time.
     */
    private void selectCard(Card c) {
        refreshView();
        selectedCard = c;
        CardHelper.dimCard(selectedCard);
    }

    /**
     * Each call fills the next column with four cards: hintIndex 0 becomes 1 and fills column 0,
     * and so on. The eighth call fills column 7 and sets restored, which stops layoutTable from
     * dealing again.
     */
    private void dealRow() {
        if (isAnimating()) return;
        int index = hintIndex + 1;
        hintIndex = index;
        if (index == 1)
            layout.columnList.get(0).addAll(board2.takeCards(4));
        else if (index == 2)
            layout.columnList.get(1).addAll(board2.takeCards(4));
        else if (index == 3)
            layout.columnList.get(2).addAll(board2.takeCards(4));
        else if (index == 4)
            layout.columnList.get(3).addAll(board2.takeCards(4));
        else if (index == 5)
            layout.columnList.get(4).addAll(board2.takeCards(4));
        else if (index == 6)
            layout.columnList.get(5).addAll(board2.takeCards(4));
        else if (index == 7)
            layout.columnList.get(6).addAll(board2.takeCards(4));
        else if (index == 8) {
            layout.columnList.get(7).addAll(board2.takeCards(4));
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        // The search resumes after the last pass tried. Each hit returns at once, so repeated
        // calls walk through the pairs in order.
        initPasses();
        int pass = passIndex;
        while (true) {
            pass++;
            if (pass >= passLimit) return;
            passIndex = pass;
            // Each pass encodes a pair of columns: source = pass / 8, target = pass % 8.
            int src = pass / 8;
            int dst = pass % 8;
            // Only src < dst is tested, so each unordered pair is checked once. For example, pass
            // 11 tests columns 1 and 3, while pass 25 (3, 1) is skipped.
            if (src < dst) {
                Card c1 = layout.columnList.get(src).getTop();
                Card c2 = layout.columnList.get(dst).getTop();
                // A matching pair is hinted by moving both top cards over the tile pile's top
                // card.
                if (c2 != null && canStack(c1, c2)) {
                    alignCardTo(c1, layout.tileList.getTop());
                    alignCardTo(c2, layout.tileList.getTop());
                    return;
                }
            }
            pass = adjustPassIndex(pass);
        }
    }

    @Override
    public boolean isDealComplete(CardPile tp) {
        // Splits the 32 dealt cards into eight groups of four, one per column in deal order. A
        // single bad group rejects the whole deal.
        if (hasOverfilledRank(tp.subPile(0, 4)) ||
            hasOverfilledRank(tp.subPile(4, 4)) ||
            hasOverfilledRank(tp.subPile(8, 4)) ||
            hasOverfilledRank(tp.subPile(12, 4)) ||
            hasOverfilledRank(tp.subPile(16, 4)) ||
            hasOverfilledRank(tp.subPile(20, 4)) ||
            hasOverfilledRank(tp.subPile(24, 4)) ||
            hasOverfilledRank(tp.subPile(28, 4))
        ) {
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }
        return true;
    }

    @Override
    protected void setupPiles() {
        dealCards(32);
    }

    @Override
    public int getPassCount() {
        // With 8 columns this gives 64, one value for each src/dst pair that pass / 8 and pass % 8
        // decode in onMoveMade.
        return layout.columnList.size() * layout.columnList.size();
    }

    @Override
    public boolean isLost() {
        // The game is lost only when no two different non-empty columns have same-rank tops. Empty
        // columns are skipped on both sides.
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile c1 = layout.columnList.get(i);
            if (c1.size() <= 0) continue;
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i == j) continue;
                CardPile c2 = layout.columnList.get(j);
                if (c2.size() > 0 && canStack(c1.getTop(), c2.getTop())) return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return layout.tileList.size() > 26;
    }

    @Override
    public boolean isWon() {
        // Also waits for animations to end, so the final move finishes before a win is reported.
        return !isAnimating() && layout.tileList.size() == 33;
    }

    @Override
    public void layoutTable() {
        // Until all eight columns are dealt, each layout call deals one more column.
        if (!restored) dealRow();
        else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public boolean isAutoplayOn() {
        return false;
    }

    @Override
    public void onCardReleased(Card c) {
        if (isAnimating()) return;
        CardPile pile = findOwnerPile(c);
        if (pile == null) return;
        // Only the top card of a column reacts; cards beneath it and cards in the tile pile are
        // ignored.
        if (!c.equals(pile.getTop())) return;
        if (!layout.columnList.contains(pile)) return;
        // Releasing the selected card again fails canStack through equals, so it is simply
        // selected again.
        if (canStack(selectedCard, c)) exchangeCards(selectedCard, c);
        else selectCard(c);
    }

    @Override
    public void onCardPressed(Card c) {}

    @Override
    public void refreshView() {
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        int i = 0;
        while (i < 8) {
            layout.columnList.add(new CardPile());
            i++;
        }
        // The tile pile starts with an empty slot, and removed pairs are stacked onto it.
        addEmptySlot(layout.tileList);
    }
}
