/*
 * Runs a pairing patience on sixteen piles laid out as a four-wide grid: two cards of one suit,
 * neither an ace, can be removed when their piles share a row or a column, and removed cards go to
 * tileList. A fresh game is dealt one step per layoutTable call until restored is set. After that
 * each layoutTable call refills an empty pile from the face-down gridCells, packs filled piles to
 * the front once gridCells is empty, clears the selection and checks for the end. Play is by two
 * taps in onCardReleased, with selected holding the first card, while onMoveMade searches the top
 * cards for a couple to hint at.
 */
package app.solitaire25;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireTableScreen extends SolitaireBase implements GameListener2 {
    /**
     * First tapped card, dimmed while selected; null when nothing is selected, and refreshView
     * undims and clears it.
     */
    private Card selected = null;

    public SolitaireTableScreen(ActionCounter mode, CardSpacing settings, GameCallback listener) {
        super(mode, settings, listener);
    }

    /**
     * Rejects empty cards, aces, the same card twice and mixed suits before looking up piles; a
     * card whose pile is not one of the columnList piles is rejected too.
     */
    private boolean canPair(Card a, Card b) {
        if (a.isEmpty()) {
            return false;
        }
        if (b.isEmpty()) {
            return false;
        }
        if (CardHelper.hasRank(a, Rank.RANK_A)) {
            return false;
        }
        if (CardHelper.hasRank(b, Rank.RANK_A)) {
            return false;
        }
        if (a.equals(b)) {
            return false;
        }
        if (!CardHelper.hasSameSuit(a, b)) {
            return false;
        }
        CardPile pa = findOwnerPile(a);
        CardPile pb = findOwnerPile(b);
        if (!layout.columnList.contains(pa)) {
            return false;
        }
        if (!layout.columnList.contains(pb)) {
            return false;
        }
        // Piles form a grid four wide; a pair must share a row or a column.
        int i1 = layout.columnList.indexOf(pa);
        int i2 = layout.columnList.indexOf(pb);
        // e.g. indices 1 and 9 share column 1 and pair; 5 and 6 share row 1; 3 and 4 are column 3
        // row 0 against column 0 row 1 and do not.
        int col1 = i1 % 4;
        int col2 = i2 % 4;
        int row1 = i1 / 4;
        int row2 = i2 / 4;
        return col1 == col2 || row1 == row2;
    }

    /**
     * onMoveMade scans only indices below this count. It sees every filled pile only
     * while the filled piles sit at the front.
     */
    private int countFilledPiles() {
        int count = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Packs filled piles toward index 0; skipped while animating or while gridCells holds any
     * card.
     */
    private void compactPiles() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 0) {
            return;
        }
        boolean moved = false;
        // Walks from the end; for an empty pile at i every later pile moves one place forward.
        // E.g. with piles 3 and 5 empty, i = 5 shifts piles 6 to 15 down, then i = 3 shifts piles
        // 4 to 15, leaving piles 14 and 15 empty.
        for (int i = layout.columnList.size() - 1; i >= 0; i--) {
            if (layout.columnList.get(i).size() == 0) {
                for (int j = i + 1; j < layout.columnList.size(); j++) {
                    CardPile from = layout.columnList.get(j - 1);
                    CardPile to = layout.columnList.get(j);
                    // At each step from is the slot emptied by the step before, so addAll always
                    // fills an empty pile.
                    from.addAll(to);
                    to.clear();
                    moved = true;
                }
            }
        }
        if (moved) {
            GameHub.playSlideSound();
        }
        // The move sound plays on every call that gets past the guards, even when nothing shifted.
        playMoveSound();
    }

    /**
     * Does nothing when either card or its pile is missing; otherwise completeTurn runs before
     * both cards leave their piles and are stacked on tileList, a first, then b.
     */
    private void placePair(Card a, Card b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }
        CardPile pa = findOwnerPile(a);
        CardPile pb = findOwnerPile(b);
        if (pa == null) {
            return;
        }
        if (pb == null) {
            return;
        }
        completeTurn();
        pa.removeCard(a);
        pb.removeCard(b);
        layout.tileList.addCard(a);
        layout.tileList.addCard(b);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Moves at most one card per call: the last card of gridCells goes face up onto the
     * lowest-index empty pile. With no empty pile or an empty gridCells nothing moves, but the
     * side bar count and the move sound are still updated.
     */
    private void dealFromStock() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.gridCells.size() > 0) {
                CardPile p = layout.columnList.get(i);
                if (p.size() == 0) {
                    p.addFaceUp(layout.gridCells.removeLast());
                    GameHub.playSlideSound();
                    break;
                }
            }
        }
        updateSideBar();
        playMoveSound();
    }

    private void selectCard(Card c) {
        // Undims any earlier selection first, so only the new card is left dimmed.
        refreshView();
        selected = c;
        CardHelper.dimCard(c);
    }

    // Deals one step per call: first the stock, then one card to each of the 16 piles.
    private void dealStep() {
        if (isAnimating()) {
            return;
        }
        // hintIndex is the step counter: 1 moves 36 cards face down into gridCells, k from 2 to 17
        // feeds pile k - 2, and 17 also sets restored. Calls past 17 only play the put sound. 36
        // plus 16 single cards is 52, the count setupPiles passes to dealCards.
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(36));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(12).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(13).addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(14).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(15).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        int size = countFilledPiles();
        initPassesWith(size);
        // Resumes after passIndex, so repeated calls continue the search; passLimit and
        // adjustPassIndex are inherited.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            // i maps to the pile pair n1 = size-1 - i/size, n2 = size-1 - i%size, and only n1 < n2
            // is tried, so each unordered pair comes up once, highest indices first; e.g. with
            // size 3, i = 3 gives (1,2), 6 gives (0,2) and 7 gives (0,1).
            int n1 = (size - 1) - i / size;
            int n2 = (size - 1) - i % size;
            if (n1 < n2) {
                Card c1 = layout.columnList.get(n1).getTop();
                Card c2 = layout.columnList.get(n2).getTop();
                if (c1 == null) {
                    i = adjustPassIndex(i);
                    continue;
                }
                if (c2 == null) {
                    i = adjustPassIndex(i);
                    continue;
                }
                if (canPair(c1, c2)) {
                    // A pairable couple is marked by aligning both cards to the top card of
                    // tileList, and the search stops there.
                    alignCardTo(c1, layout.tileList.getTop());
                    alignCardTo(c2, layout.tileList.getTop());
                    break;
                }
            }
            i = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCountFor(int size) {
        // size * size is the number of i values the pair mapping in onMoveMade and isLost steps
        // through.
        return size * size;
    }

    /**
     * Lost when no two top cards among all piles can pair. With fewer than two filled
     * piles, it always returns true. The stock is not consulted.
     */
    @Override
    public boolean isLost() {
        int size = layout.columnList.size();
        // Uses every columnList pile with the same mapping as onMoveMade: for the 16 piles made in
        // createPiles, 256 values of i, of which the 120 with n1 < n2 are real pairs.
        for (int i = 0; i < size * size; i++) {
            int n1 = (size - 1) - i / size;
            int n2 = (size - 1) - i % size;
            if (n1 < n2) {
                Card c1 = layout.columnList.get(n1).getTop();
                Card c2 = layout.columnList.get(n2).getTop();
                if (c1 == null) {
                    continue;
                }
                if (c2 == null) {
                    continue;
                }
                if (canPair(c1, c2)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once tileList holds 45 or more cards.
        return layout.tileList.size() > 44;
    }

    @Override
    public boolean isWon() {
        // Won at exactly 49 cards in tileList, and never while a move is animating.
        if (isAnimating()) {
            return false;
        }
        if (layout.tileList.size() == 49) {
            return true;
        }
        return false;
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call deals a single step and does nothing else.
        if (!restored) {
            dealStep();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        // dealFromStock runs before compactPiles: compaction is skipped while gridCells has cards,
        // so gaps are refilled from it first and piles are packed forward only once it is empty.
        dealFromStock();
        compactPiles();
        refreshView();
        checkGameEnd();
    }

    @Override
    public void onCardReleased(Card c) {
        if (isAnimating()) {
            return;
        }
        // Cards outside any pile, or in gridCells or tileList, are ignored.
        CardPile p = findOwnerPile(c);
        if (p == null) {
            return;
        }
        if (layout.gridCells.equals(p) || layout.tileList.equals(p)) {
            return;
        }
        if (selected == null) {
            selectCard(c);
            return;
        }
        // A second tap removes the pair when canPair allows it; otherwise, including a tap on the
        // selected card itself, the tapped card becomes the new selection.
        if (canPair(selected, c)) {
            placePair(selected, c);
            return;
        }
        selectCard(c);
    }

    @Override
    public void onCardPressed(Card c) {
    }

    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        // Makes a fresh LevelData with 16 empty columnList piles, the grid that canPair and the
        // layout rely on, and registers tileList as an empty slot.
        layout = new LevelData();
        for (int i = 0; i < 16; i++) {
            layout.columnList.add(new CardPile());
        }
        addEmptySlot(layout.tileList);
    }
}
