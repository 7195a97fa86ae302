/*
 * Runs a two-deck patience game on eight queen columns and sixteen rows, with a face-down stock.
 * `layoutTable` is the driver: until `restored` is set, each call advances `performOpeningMove`
 * one step. After that, each call refreshes the side bar, checks for restart, tries one automatic
 * move and checks for the end of the game. Player input comes in through `onCardReleased` and
 * `onCardPressed`, and both use `canMoveOnto` and `findTargetPile` to validate moves.
 * `selectedCard` holds a pending two-click selection; `refreshView` clears it and `transferCards`
 * performs the move. `onMoveMade` searches for a hint in sixteen passes, using pass state kept by
 * the base class.
 */
package app.solitaire15;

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

    /**
     * Working pile that holds the freshly built card set between the two opening steps; it is only
     * assigned on step one.
     */
    private CardPile auxPile;
    /**
     * First card of a two-click move, kept dimmed until `refreshView` undims it and sets this back
     * to null.
     */
    private Card selectedCard = null;

    public AbstractSolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /** Automatic moves for cards. */
    private void tryAutoMoveToColumn() {
        // Skipping while cards are in flight keeps piles from changing under a running animation.
        if (isAnimating()) return;
        for (int c = 0; c < layout.columnList.size(); c++) {
            Card topCard = layout.columnList.get(c).getTop();
            // A 6 starts one of rows 0–7, the rows where `canMoveOnto` requires each later card to
            // be one rank higher.
            if (CardHelper.hasRank(topCard, Rank.RANK_6)) {
                for (int r = 0; r < 8; r++) {
                    if (layout.rowList.get(r).size() == 1
                            && layout.columnList.get(r).size() > 1) {
                        layout.rowList.get(r).addCard(layout.columnList.get(c).removeLast());
                        playMoveSound();
                        return;
                    }
                }
            } else if (CardHelper.hasRank(topCard, Rank.RANK_5)) {
                for (int r = 8; r < layout.rowList.size(); r++) {
                    if (layout.rowList.get(r).size() == 1
                            && layout.columnList.get(r - 8).size() > 1) {
                        layout.rowList.get(r).addCard(layout.columnList.get(c).removeLast());
                        playMoveSound();
                        return;
                    }
                }
            }
        }
    }

    /** Check if card can be stacked onto a different card. */
    private boolean canMoveOnto(Card card, Card target) {
        // invalid move
        if (card == null || target == null) return false;
        // Empty placeholder cards can never be moved.
        if (card.isEmpty()) return false;

        // Looks up the pile that owns each card, because the rules depend on where the card sits
        // rather than on the card alone.
        CardPile cardPile = findOwnerPile(target);
        CardPile cardList = findOwnerPile(card);
        if (cardPile == null || cardList == null) return false;
        // should be at top/column list
        if (!layout.columnList.contains(cardPile) && !layout.rowList.contains(cardPile)) {
            return false;
        }
        // expect column
        if (!layout.columnList.contains(cardList)) {
            return false;
        }
        // queen cannot move
        if (CardHelper.hasRank(card, Rank.RANK_Q)) {
            return false;
        }
        // base pile
        if (layout.columnList.contains(cardPile)) {
            // onto a column holding just its queen
            return cardPile.size() == 2 && CardHelper.hasRank(target, Rank.RANK_Q);
        } else {
            // Rows 0–7 take a card exactly one rank value above their top card, and rows 8–15 take
            // one exactly one below. For example, a 7 onto a 6 is accepted on row 3 but not on row
            // 11.
            int index = layout.rowList.indexOf(cardPile);
            // asc
            if (index < 8 && target.getRankValue() == (card.getRankValue() - 1)) {
                return true;
            }
            // desc
            if (index > 7 && target.getRankValue() == (card.getRankValue() + 1)) {
                return true;
            }
            // special K onto A
            if (CardHelper.hasRank(card, Rank.RANK_K)
                && CardHelper.hasRank(target, Rank.RANK_A)) {
                return true;
            }
        }
        // fail
        return false;
    }

    /**
     * Returns the first row, in index order, whose top accepts the card, so a card that fits both
     * an ascending and a descending row always goes to the lower-numbered row.
     */
    private CardPile findTargetPile(Card top) {
        // check all rows
        for (int r = 0; r < layout.rowList.size(); r++) {
            if (canMoveOnto(top, layout.rowList.get(r).getTop())) {
                return layout.rowList.get(r);
            }
        }
        // not found
        return null;
    }

    /**
     * Moves exactly one card between the owner piles of `card` and `target`; nothing happens if
     * either card is null or has no owner.
     */
    private void transferCards(Card card, Card target) {
        if (card != null && target != null) {
            CardPile pile = findOwnerPile(card);
            CardPile list = findOwnerPile(target);
            if (pile != null && list != null) {
                // Closes the turn and clears any dimmed selection before the piles change.
                completeTurn();
                refreshView();
                // move
                pile.removeCard(card);
                list.addCard(card);
                // sound effects
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Deals the top stock card face up. A queen goes to the first column that holds only its slot.
     * Any other card goes to the highest-numbered column that already has more than its slot. If
     * no column qualifies, the card stays in the stock.
     */
    private void playFromStock() {
        completeTurn();
        refreshView();
        if (CardHelper.hasRank(layout.gridCells.getTop(), Rank.RANK_Q)) {
            for (int c = 0; c < layout.columnList.size(); c++) {
                if (layout.columnList.get(c).size() == 1) {
                    layout.columnList.get(c).addFaceUp(layout.gridCells.removeLast());
                    GameHub.playSlideSound();
                    break;
                }
            }
        } else {
            for (int c = layout.columnList.size() - 1; c > -1; c--) {
                if (layout.columnList.get(c).size() > 1) {
                    layout.columnList.get(c).addFaceUp(layout.gridCells.removeLast());
                    GameHub.playSlideSound();
                    break;
                }
            }
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Selects the top card of a column for a later two-click move. Row cards, queens, placeholders
     * and non-top cards are ignored, and any earlier selection is cleared first.
     */
    private void selectCard(Card card) {
        // undim previous selection
        refreshView();
        // ignore empty packages
        if (card.isEmpty()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        // not in table
        if (layout.rowList.contains(pile)) return;
        // queen cannot move
        if (CardHelper.hasRank(card, Rank.RANK_Q)) {
            return;
        }
        // offer to user by dimming it
        if (card.equals(pile.getTop())) {
            selectedCard = card;
            CardHelper.dimCard(selectedCard);
        }
    }

    /** Play open pre-game moves. */
    private void performOpeningMove() {
        if (isAnimating()) return;
        // a queen for column
        hintIndex++;
        if (hintIndex == 1) {
            // fill in all cards
            auxPile = new CardPile(board2);
            // Q at top
            layout.columnList.get(0).addCard(auxPile.removeFirstWithSuitAndFace(
                Suit.SUIT_1, Rank.RANK_Q));
        } else if (hintIndex == 2) {
            layout.gridCells.appendAllTurnedDown(auxPile.takeCards(103));
            restored = true;
        }
        playPutSound();
    }

    /** Looks for the next suggested move and shows it. */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        // analyse the board every turn
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i++) {
            // t0-t7
            passIndex = i;
            if (passIndex > -1 && passIndex < 8) {
                // leave at least two cards
                if (layout.columnList.get(passIndex).size() > 2) {
                    Card card = layout.columnList.get(passIndex).getTop();
                    CardPile cardPile = findTargetPile(card);
                    if (cardPile != null) {
                        alignCardTo(card, cardPile.getTop());
                        passEnded = true; break;
                    }
                }
            }
            // t8-t15
            if (passIndex > 7 && passIndex < 16) {
                int trueIndex = passIndex - 8;
                // leave at least three cards
                if (layout.columnList.get(trueIndex).size() > 3) {
                    Card cardI = layout.columnList.get(trueIndex).getTop();
                    Card cardJ = null;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (trueIndex != j) {
                            if (canMoveOnto(cardI, layout.columnList.get(j).getTop())) {
                                cardJ = layout.columnList.get(j).getTop();
                                break;
                            }
                        }
                    }
                    if (cardJ != null) {
                        placeBelow(cardI, cardJ);
                        passEnded = true; break;
                    }
                }
            }
            // skip passes when they are not needed
            i = adjustPassIndex(i);
        }
        // wiggle the stock card when no move was found
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Deals two 52-card decks, giving the 104 cards that the opening splits into one queen and
        // 103 stock cards.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() { return 16; }

    /**
     * The game is only lost once the stock is empty and no column top can go to a row or onto
     * another column's top.
     */
    @Override
    public boolean isLost() {
        // stock still has cards
        if (layout.gridCells.size() > 0) return false;
        Card card, cardToStack;
        // can any card move?
        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            // a move is still possible
            if (findTargetPile(card) != null) {
                return false;
            }
            for (int j = 0; j < layout.columnList.size(); j++) {
                // self
                if (i == j) continue;
                cardToStack = layout.columnList.get(j).getTop();
                // a move is still possible
                if (canMoveOnto(card, cardToStack)) {
                    return false;
                }
            }
        }
        // cannot stack & no more cards
        return true;
    }

    /**
     * Counts row entries including each row's slot, since elsewhere a size of 1 means a row is
     * empty. The result is true only when the total passes 60.
     */
    @Override
    public boolean canRestart() {
        int count = 0;
        for (int i = 0; i < layout.rowList.size(); i++) {
            count += layout.rowList.get(i).size();
        }
        return count > 60;
    }

    @Override
    public boolean isWon() {
        // Each of the 16 rows must hold 7 entries, its slot plus six cards, and each of the 8
        // columns must hold 2, its slot plus its queen. That makes 112 + 16 = 128 entries: the 104
        // cards plus 24 slots.
        return !isAnimating()
                && layout.rowList.get(0).size() == 7  && layout.rowList.get(1).size() == 7
                && layout.rowList.get(2).size() == 7  && layout.rowList.get(3).size() == 7
                && layout.rowList.get(4).size() == 7  && layout.rowList.get(5).size() == 7
                && layout.rowList.get(6).size() == 7  && layout.rowList.get(7).size() == 7
                && layout.rowList.get(8).size() == 7  && layout.rowList.get(9).size() == 7
                && layout.rowList.get(10).size() == 7 && layout.rowList.get(11).size() == 7
                && layout.rowList.get(12).size() == 7 && layout.rowList.get(13).size() == 7
                && layout.rowList.get(14).size() == 7 && layout.rowList.get(15).size() == 7
                && layout.columnList.get(0).size() == 2
                && layout.columnList.get(1).size() == 2
                && layout.columnList.get(2).size() == 2
                && layout.columnList.get(3).size() == 2
                && layout.columnList.get(4).size() == 2
                && layout.columnList.get(5).size() == 2
                && layout.columnList.get(6).size() == 2
                && layout.columnList.get(7).size() == 2;
    }

    @Override
    public void layoutTable() {
        // Until the opening has finished, each layout pass only advances it by one step.
        if (!restored) {
            performOpeningMove();
        } else {
            updateSideBar();
            pauseAudio();
            // check auto spawn
            checkAutoRestart();
            // check auto output
            tryAutoMoveToColumn();
            // check key states
            checkGameEnd();
        }
    }

    /**
     * A release on the stock deals a card. Otherwise, with no selection the card is selected; with
     * a selection it is either moved there or becomes the new selection.
     */
    @Override
    public void onCardReleased(Card card) {
        // nothing to do
        if (isAnimating()) return;
        // proceed on stock
        if (layout.gridCells.containsCard(card)) {
            playFromStock();
        } else {
            if (selectedCard == null) {
                selectCard(card);
            } else {
                // move ok
                if (canMoveOnto(selectedCard, card)) {
                    transferCards(selectedCard, card);
                } else {
                    selectCard(card);
                }
            }
        }
    }

    /**
     * Press-driven quick move, skipped when the double-click option is off. Whichever card of a
     * non-stock pile is pressed, its pile's top card is tried: it goes to the first accepting row,
     * or is selected if none accepts it.
     */
    @Override
    public void onCardPressed(Card card) {
        // nothing to do
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        // filter
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        // not from stock
        if (!layout.gridCells.equals(pile)) {
            // go top
            card = pile.getTop();
            // no cards
            if (card == null) return;
            // find first to move
            CardPile topPile = findTargetPile(card);
            if (topPile != null) {
                transferCards(card, topPile.getTop());
            } else {
                selectCard(card);
            }
            playMoveSound();
        }
    }

    @Override
    public void refreshView() {
        // nothing to do
        if (isAnimating()) return;
        // undim back
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Creates 8 columns and 16 rows, each starting with an empty slot. Column i is paired with
     * ascending row i and descending row i + 8 by index.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        // attached columns
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        // attached rows
        for (int i = 0; i < 16; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
