/*
 * Implements the rules of a two-deck patience game with eight column piles and eight row piles,
 * each starting with an empty slot card, plus a stock, a waste pile and a face-down reserve that
 * hold the other cards. While restored is false, each layoutTable call deals one more step of the
 * opening layout through dealNextCard. Once restored, each call runs the automatic steps (waste
 * refill, empty-column refill from the reserve, auto-play onto a row) and then checks for the end
 * of the game. Player input arrives through onCardPressed and onCardReleased, which share
 * dragPile: a release with nothing held picks cards up into it, and the next release either moves
 * them with moveSequence or picks up again. canMoveOnto holds the placement rules that moves,
 * hints and the loss test all consult.
 */
package app.model.game;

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

public abstract class GameLogic extends SolitaireBase implements GameListener2 {
    /**
     * Cards currently held by the player. It has no empty slot, so cardAt(0) is the lowest held
     * card. refreshView empties it, so it only lasts from a pick-up until the next move or
     * pick-up.
     */
    private final CardPile dragPile = new CardPile();

    public GameLogic(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * Auto-plays at most one card onto a row pile per call. It picks the top card of the first
     * column with real cards (size above 1, since index 0 is the slot) that some row accepts, and
     * otherwise the waste top. The target is chosen before any pile changes, and the card is added
     * to the target before it is removed from its source.
     */
    private void moveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile tp = null, fromPile = null;
        Card card = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1) {
                tp = findReservePileFor(layout.columnList.get(i).getTop());
                if (tp != null) {
                    fromPile = layout.columnList.get(i);
                    card = layout.columnList.get(i).getTop();
                    break;
                }
            }
        }
        // The waste has no slot card, so any card in it counts. It is tried only when no column
        // card could be played.
        if (tp == null) {
            if (layout.cellList.size() > 0) {
                tp = findReservePileFor(layout.cellList.getTop());
                if (tp != null) {
                    fromPile = layout.cellList;
                    card = fromPile.getTop();
                    tp = findReservePileFor(card);
                }
            }
        }
        if (tp != null) {
            if (card != null) {
                finishMove();
                tp.addCard(card);
                fromPile.removeCard(card);
                refreshView();
                CardHelper.undimCard(card);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Puts the last reserve card face up on the first column that holds only its slot. At most one
     * column is refilled per call, so further layoutTable calls fill the remaining empty columns
     * one at a time. With an empty reserve, empty columns stay empty.
     */
    private void refillFromReserve() {
        if (isAnimating()) {
            return;
        }
        if (layout.tileList.size() > 0) {
            CardPile cp;
            for (int i = 0; i < layout.columnList.size(); i++) {
                cp = layout.columnList.get(i);
                if (cp.size() == 1) {
                    cp.addFaceUp(layout.tileList.removeLast());
                    GameHub.playSlideSound();
                    playMoveSound();
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Turns one card from the stock onto the waste, only when the waste is empty and the stock
     * holds a card above its slot (size above 1). This refills the waste from the stock on each
     * layout pass.
     */
    private void dealToWaste() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether src may be placed on the pile that owns dst. dst only selects that pile; the
     * test always uses the pile's top card, whichever of its cards was passed. Sources are limited
     * to the waste and the columns, and targets to rows and columns. A column takes any card on
     * its empty slot, otherwise a card of the same suit one rank lower, such as the 8 of clubs on
     * the 9 of clubs. A row starts only with a king on its slot, then builds up in suit and wraps
     * from king to ace, giving K, A, 2 … Q.
     */
    private boolean canMoveOnto(Card src, Card dst) {
        if (src == null || dst == null) return false;
        // A slot card can never be the moving card.
        if (src.isEmpty()) return false;

        CardPile dstCP = findOwnerPile(dst);
        CardPile srcCP = findOwnerPile(src);
        if (dstCP == null || srcCP == null) {
            return false;
        }
        if (layout.rowList.contains(dstCP) || layout.columnList.contains(dstCP)) {
            if (layout.cellList.equals(srcCP) || layout.columnList.contains(srcCP)) {
                Card top = dstCP.getTop();
                if (top == null) return false;
                if (layout.columnList.contains(dstCP)) {
                    // && binds tighter than ||, so this reads: the slot is showing, or same suit
                    // and exactly one rank lower.
                    return (top.isEmpty() || CardHelper.hasSameSuit(top, src) && top.getRankValue() == src.getRankValue() + 1);
                } else if (layout.rowList.contains(dstCP)) {
                    if (top.isEmpty()) {
                        return (CardHelper.hasRank(src, Rank.RANK_K));
                    } else {
                        if (CardHelper.hasSameSuit(top, src)) {
                            // The king-to-ace wrap lets a row continue after its starting king.
                            if (CardHelper.hasRank(top, Rank.RANK_K) && CardHelper.hasRank(src, Rank.RANK_A))
                                return true;
                            else {
                                // A king is refused on a non-empty row, so it can only start one.
                                // Otherwise the row rises by one, e.g. on a 5 of hearts only the 6
                                // of hearts fits. A full row is its slot plus 13 cards, the size
                                // 14 that isWon tests.
                                if (!CardHelper.hasRank(src, Rank.RANK_K)) {
                                    return (top.getRankValue() == src.getRankValue() - 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first row pile in list order that accepts card, or null when none does. The
     * row's top card is passed so that canMoveOnto resolves that row as the target.
     */
    private CardPile findReservePileFor(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canMoveOnto(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Handles a tap on the stock. With only the slot left (size 1), the waste is turned back into
     * the stock if recycles remain, using one up. Otherwise the stock's top card goes face up onto
     * the waste.
     */
    private void flipStock() {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() == 1) {
            // With no recycles left the tap does nothing; this return also skips the side bar
            // update and the sound below.
            if (recycleCount == 0) return;
            // Walking from the waste top downward puts the waste top at the bottom of the stock
            // and the first card dealt to the waste on top. The next pass therefore deals the
            // cards in the same order. Removing the highest index each time keeps the lower
            // indices valid.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
                layout.cellList.removeCard(layout.cellList.cardAt(i));
            }
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount -= 1;
        } else {
            Card card = layout.gridCells.getTop();
            if (card != null && !card.isEmpty()) {
                layout.cellList.addFaceUp(layout.gridCells.removeLast());
                GameHub.playSlideSound();
            }
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves every card of cp from the pile that owns cp's first card onto dst. cp may be dragPile
     * or a new one-card pile, so the source is looked up rather than passed in. completeTurn runs
     * before the piles change. refreshView runs only after addAll, because when cp is dragPile,
     * clearing it first would leave nothing to add.
     */
    private void moveSequence(CardPile cp, CardPile dst) {
        if (cp == null || dst == null) return;
        CardPile from = findOwnerPile(cp.cardAt(0));
        if (from == null) return;

        completeTurn();
        from.removeAll(cp);
        dst.addAll(cp);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Replaces dragPile with a new pick-up. refreshView empties it first. It then takes the waste
     * top alone, or from a column every card above the slot (copyFrom(1)), whichever card of that
     * column was touched. Cards from any other pile are not picked up, which leaves dragPile
     * empty.
     */
    private void pickUpCard(Card card) {
        refreshView();
        CardPile cp = findOwnerPile(card);
        if (cp == null) return;
        if (layout.cellList.equals(cp)) {
            dragPile.addCard(layout.cellList.getTop());
        } else if (layout.columnList.contains(cp)) {
            dragPile.addAll(cp.copyFrom(1));
        }
        if (dragPile != null) dragPile.updateAll();
    }

    /**
     * Asks for 52 cards twice, 104 in all, which matches the 8 + 1 + 44 + 51 cards that
     * dealNextCard hands out. It also allows two redeals of the waste.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        recycleCount = 2;
    }

    /**
     * onMoveMade handles pass indices 0 to 18, nineteen in all.
     */
    @Override
    public int getPassCount() {
        return 19;
    }

    /**
     * Deals one step of the opening layout per call by advancing hintIndex. Steps 1 to 8 put one
     * card on columns 0 to 7, step 9 one on the waste, step 10 44 face-down cards into the
     * reserve, and step 11 the remaining 51 into the stock. After step 11, restored switches
     * layoutTable over to play. Example: hintIndex 3 becomes 4 and deals to column 3.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex += 1;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.cellList.addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.tileList.appendAllTurnedDown(board2.takeCards(44));
        } else if (hintIndex == 11) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(51));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for one hint, trying passes in order from the index after passIndex and stopping at
     * the first that finds a move; passEnded records success. Pass 0 tries the waste top on a row
     * and passes 1 to 8 each column top on a row. Pass 9 tries the waste top on a non-empty
     * column, passes 10 to 17 a whole column onto another, and pass 18 the waste top on the card
     * from findSingleTopCard.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        // the adjusted index only drives the loop; the field keeps the last pass tried
        int nextIndex = passIndex;
        passLoop:
        while ((nextIndex + 1) < passLimit) {
            passIndex = nextIndex + 1;
            if (passIndex > -1 && passIndex < 1) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    CardPile tp = findReservePileFor(card);
                    if (tp != null) {
                        alignCardTo(card, tp.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            // passIndex 1 to 8 map to columns 0 to 7; e.g. passIndex 3 checks column 2.
            if (passIndex > 0 && passIndex < 9) {
                if (layout.columnList.get(passIndex - 1).size() > 1) {
                    Card card = layout.columnList.get(passIndex - 1).getTop();
                    CardPile tp = findReservePileFor(card);
                    if (tp != null) {
                        alignCardTo(card, tp.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            // Only non-empty columns are targets here. The labelled break is needed because a
            // plain break would leave only the inner for loop and the search would go on.
            if (passIndex > 8 && passIndex < 10) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        Card tp = null;
                        if (layout.columnList.get(i).size() > 1 && canMoveOnto(card, layout.columnList.get(i).getTop())) {
                            tp = layout.columnList.get(i).getTop();
                        }
                        if (tp != null) {
                            placeBelow(card, tp);
                            passEnded = true;
                            break passLoop;
                        }
                    }
                }
            }
            // For passIndex 10 to 17, the whole run above the slot of column passIndex - 10 is
            // offered, and its lowest card cardAt(1) must fit the target top. E.g. passIndex 12
            // tests column 2 against every other non-empty column.
            if (passIndex > 9 && passIndex < 18) {
                if (layout.columnList.get(passIndex - 10).size() > 1) {
                    int dex = passIndex - 10;
                    Card card = layout.columnList.get(dex).cardAt(1);
                    CardPile cp = layout.columnList.get(dex).copyFrom(1);
                    Card tp = null;
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        if (dex != i && layout.columnList.get(i).size() > 1 && canMoveOnto(card, layout.columnList.get(i).getTop())) {
                            tp = layout.columnList.get(i).getTop();
                            // This break only ends the target search; the break below ends the
                            // pass loop.
                            break;
                        }
                    }
                    if (tp != null) {
                        stackOnPile(cp, tp);
                        passEnded = true;
                        break;
                    }
                }

            }
            if (passIndex > 17 && passIndex < 19) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    Card tp = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (tp != null) {
                        alignCardTo(card, tp);
                        passEnded = true;
                        break;
                    }
                }
            }

            nextIndex = adjustPassIndex(passIndex);
        }

        // With no hint found, the stock top (its slot when empty) is pulsed whenever a stock tap
        // would still do something: cards remain in the stock, or the waste can be recycled.
        if (!passEnded) {
            if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)) {
                Card card = layout.gridCells.getTop();
                CardHelper.pulseCard(card);
            }
        }
    }

    /**
     * Reports a loss only when no move is left. The game goes on while the stock has cards or the
     * waste can still be recycled. Otherwise the waste top is tried on a row and on any column, an
     * empty one included. Then each non-empty column's top is tried on a row and its whole run on
     * another non-empty column. The first possible move returns false.
     */
    @Override
    public boolean isLost() {
        boolean res = false;

        if (layout.gridCells.size() > 1) {
            res = false;
        } else if (layout.cellList.size() > 0 && recycleCount > 0) {
            res = false;
        } else {
            if (layout.cellList.size() > 0) {
                Card card = layout.cellList.getTop();
                Card tp = null;
                CardPile cp = findReservePileFor(card);
                if (cp != null) {
                    tp = cp.getTop();
                    res = false;
                    return res;
                }
                if (tp == null) {
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        tp = null;
                        if (canMoveOnto(card, layout.columnList.get(i).getTop())) {
                            tp = layout.columnList.get(i).getTop();
                        }
                        if (tp != null) {
                            res = false;
                            return res;
                        }
                    }
                }
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                Card tp = null;
                if (layout.columnList.get(i).size() > 1) {
                    CardPile cp = findReservePileFor(layout.columnList.get(i).getTop());
                    if (cp != null) {
                        tp = cp.getTop();
                        res = false;
                        return res;
                    }
                }
                if (tp == null) {
                    if (layout.columnList.get(i).size() > 1) {
                        Card card = layout.columnList.get(i).cardAt(1);
                        for (int j = 0; j < layout.columnList.size(); j++) {
                            tp = null;
                            if (i != j && layout.columnList.get(j).size() > 1 && canMoveOnto(card, layout.columnList.get(j).getTop())) {
                                tp = layout.columnList.get(j).getTop();
                                res = false;
                                return res;
                            }
                        }
                    }
                }
            }
            res = true;
        }

        return res;
    }

    /**
     * Turns true once countCards reports more than 60 (4 * 15) cards in the row piles.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > (4 * 15);
    }

    /**
     * Won when allPilesHaveSize reports size 14 for the rows (slot plus K around to Q) and no
     * animation is running, so a card still in flight does not end the game.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Runs on each layout pass. Before restored, it deals one step. Afterwards it runs the
     * automatic steps in order, so the waste and column refills come before the auto-play that
     * checks those piles' tops, and checkGameEnd sees the result.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard(); // deals the next pile until the layout is complete
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            dealToWaste();
            refillFromReserve();
            moveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A release on the stock flips it. With nothing held, the released card's pile is picked up.
     * With cards held, a row target is checked against the held top card and receives
     * dragPile.topCardPile(), while any other target must accept the lowest held card and receives
     * the whole held run. An illegal drop picks up from the released pile instead.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile cp = findOwnerPile(card);
        if (cp == null) return;
        if (layout.gridCells.equals(cp)) {
            flipStock();
        } else if (dragPile.size() == 0) {
            pickUpCard(card);
        } else if (layout.rowList.contains(cp)) {
            if (canMoveOnto(dragPile.getTop(), card)) {
                moveSequence(dragPile.topCardPile(), cp);
            } else {
                pickUpCard(card);
            }
        } else {
            if (canMoveOnto(dragPile.cardAt(0), card)) {
                moveSequence(dragPile, cp);
            } else {
                pickUpCard(card);
            }
        }
    }

    /**
     * Double-click shortcut for the waste and columns. The pile's top card is sent to the first
     * accepting row, or picked up if none accepts it. The top card is used whichever card of the
     * pile was pressed.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile cp = findOwnerPile(card);
        if (cp == null) return;
        if (layout.cellList.equals(cp) || layout.columnList.contains(cp)) {
            Card tc = cp.getTop();
            cp = findReservePileFor(tc);
            if (cp != null) {
                // Wrapping tc in a new pile lets moveSequence find its source and move only that
                // one card.
                moveSequence(new CardPile(tc), cp);
            } else {
                pickUpCard(tc);
            }
        }
        playMoveSound();
    }

    /**
     * refreshAll is called on the held cards before dragPile is cleared. With nothing held it does
     * nothing.
     */
    @Override
    public void refreshView() {
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Each column and row gets a slot card at index 0, which is why their emptiness is tested as
     * size 1 elsewhere. The stock gets one too. The waste and reserve get none and are tested
     * against size 0.
     */
    @Override
    protected void createPiles() {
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
