/*
 * Plays a solitaire variant on 16 columns, 8 foundation rows, a face-down stock (gridCells) and a
 * waste pile (cellList). layoutTable drives the game: until restored is set it deals one pile per
 * call, and afterwards it runs the automatic moves in a fixed order and then checks for game end.
 * Rows 0 to 3 take a same-suit king and queen, and rows 4 to 7 take a same-suit ace and jack and
 * then build down in suit. Player input comes through onCardReleased and onCardPressed, which
 * share heldCard as the card picked up for a two-step move. Every action returns early while
 * isAnimating is true.
 */
package game.calvenex;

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

/**
 * Rules and automatic moves of this solitaire variant.
 */
public abstract class CalvenexGame extends SolitaireBase implements GameListener2 {

    /**
     * Card picked up by pickUpCard and shown dimmed; onCardReleased uses it as the move source,
     * and refreshView undims and clears it.
     */
    private Card heldCard = null;

    public CalvenexGame(
            ActionCounter layout, CardSpacing spacing,
            GameCallback callback) {
        super(layout, spacing, callback);
    }

    /**
     * Only exposed cards count: the waste top and the column tops, as gathered by collectRank.
     */
    private void pairAceAndJack() {
        if (isAnimating()) return;
        CardPile aceList = collectRank(Rank.RANK_A);
        CardPile jackList = collectRank(Rank.RANK_J);
        Card aceCard = null;
        Card jackCard = null;
        for (int i = 0; i < aceList.size(); i++) {
            aceCard = aceList.cardAt(i);
            for (int j = 0; j < jackList.size(); j++) {
                if (CardHelper.hasSameSuit(jackList.cardAt(j), aceCard)) {
                    jackCard = jackList.cardAt(j);
                    break;
                }
            }
            // Stops at the first ace that has a same-suit jack; if none matches, jackCard stays
            // null and the method returns below.
            if (jackCard != null) break;
        }
        if (aceCard == null) return;
        if (jackCard == null) return;
        CardPile targetList = null;
        // A row holding exactly one item holds only the empty slot added in createPiles, so this
        // picks the first unused foundation from row 4 up.
        for (int i = 4; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() == 1) {
                targetList = layout.rowList.get(i);
                break;
            }
        }
        if (targetList == null) return;
        // Any pending move is finished before the piles change.
        finishMove();
        CardPile sourceList = findOwnerPile(aceCard);
        CardPile ownerList = findOwnerPile(jackCard);
        if (sourceList == null || ownerList == null) return;
        sourceList.removeCard(aceCard);
        targetList.addCard(aceCard);
        ownerList.removeCard(jackCard);
        targetList.addCard(jackCard);
        playMoveSound();
    }

    /**
     * Fills only the first empty column, one card per layoutTable call.
     */
    private void moveWasteToEmptyColumn() {
        if (isAnimating()) return;
        if (layout.cellList.size() <= 0) return;
        CardPile targetList = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 0) {
                targetList = layout.columnList.get(i);
                break;
            }
        }
        Card card = layout.cellList.getTop();
        CardPile sourceList = findOwnerPile(card);
        // Runs when the waste has a card; the method exits without moving if no column is empty.
        if (targetList == null) return;
        if (sourceList == null) return;
        sourceList.removeCard(card);
        targetList.addCard(card);
        playMoveSound();
    }

    private void dealFromStock() {
        if (isAnimating()) return;
        if (layout.cellList.size() != 0) return;
        // A stock of size 1 holds only its empty slot, so a card is drawn only when the waste is
        // empty and a real stock card remains.
        if (layout.gridCells.size() <= 1) return;
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void pairKingAndQueen() {
        if (isAnimating()) return;
        CardPile kingList = collectRank(Rank.RANK_K);
        CardPile queenList = collectRank(Rank.RANK_Q);
        Card kingCard = null;
        Card queenCard = null;
        for (int i = 0; i < kingList.size(); i++) {
            kingCard = kingList.cardAt(i);
            for (int j = 0; j < queenList.size(); j++) {
                if (CardHelper.hasSameSuit(queenList.cardAt(j), kingCard)) {
                    queenCard = queenList.cardAt(j);
                    break;
                }
            }
            if (queenCard != null) break;
        }
        if (kingCard == null) return;
        if (queenCard == null) return;
        CardPile targetList = null;
        // Unlike the ace and jack pairing, only rows 0 to 3 are searched, so kings and queens
        // never land on the build-down rows.
        for (int i = 0; i < 4; i++) {
            if (layout.rowList.get(i).size() == 1) {
                targetList = layout.rowList.get(i);
                break;
            }
        }
        if (targetList == null) return;
        finishMove();
        CardPile sourceList = findOwnerPile(kingCard);
        CardPile ownerList = findOwnerPile(queenCard);
        if (sourceList == null || ownerList == null) return;
        sourceList.removeCard(kingCard);
        targetList.addCard(kingCard);
        ownerList.removeCard(queenCard);
        targetList.addCard(queenCard);
        playMoveSound();
    }

    /**
     * Checks whether cardA may go onto cardB. Aces and face cards are refused as movers because
     * only the automatic pairings place them. The target must be a different pile, must be row 4
     * or higher, must share the suit, and cardB's rank value must be exactly one above cardA's.
     */
    private boolean canStack(Card cardA, Card cardB) {
        if (cardA == null || cardB == null) return false;
        if (cardA.isEmpty()) return false;
        if (CardHelper.hasRank(cardA, Rank.RANK_A)) return false;
        if (CardHelper.hasRank(cardA, Rank.RANK_K)) return false;
        if (CardHelper.hasRank(cardA, Rank.RANK_Q)) return false;
        if (CardHelper.hasRank(cardA, Rank.RANK_J)) return false;
        CardPile targetList = findOwnerPile(cardB);
        CardPile listA = findOwnerPile(cardA);
        if (listA == null || targetList == null) return false;
        if (targetList.equals(listA)) return false;
        if (!layout.rowList.contains(targetList)) return false;
        if (layout.rowList.indexOf(targetList) < 4) return false;
        if (!CardHelper.hasSameSuit(cardA, cardB)) return false;
        if (cardA.getRankValue() != cardB.getRankValue() - 1) return false;
        return true;
    }

    /**
     * Gathers the waste top and every non-empty column top of the given rank; buried cards are
     * never included.
     */
    private CardPile collectRank(Rank rank) {
        CardPile rankList = new CardPile();
        if (layout.cellList.size() > 0) {
            if (CardHelper.hasRank(layout.cellList.getTop(), rank)) {
                rankList.addCard(layout.cellList.getTop());
            }
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                if (CardHelper.hasRank(layout.columnList.get(i).getTop(), rank)) {
                    rankList.addCard(layout.columnList.get(i).getTop());
                }
            }
        }
        return rankList;
    }

    /**
     * Returns the first row, in index order, whose top accepts the card; rows 0 to 3 always fail
     * canStack, so only rows 4 to 7 can be returned.
     */
    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 0) {
                if (canStack(card, layout.rowList.get(i).getTop())) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    private void moveCard(Card sourceCard, Card targetCard) {
        CardPile sourceList = findOwnerPile(sourceCard);
        CardPile targetList = findOwnerPile(targetCard);
        if (sourceList == null || targetList == null) {
            return;
        }
        // The turn is completed before the piles change, and refreshView afterwards drops any held
        // card.
        completeTurn();
        sourceList.removeCard(sourceCard);
        targetList.addCard(sourceCard);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Draws one stock card to the waste, or turns the waste back into the stock if no real card is
     * left and a recycle remains. The empty slot at the stock bottom reports isEmpty, so an
     * exhausted stock takes the recycle branch.
     */
    private void drawOrRecycle() {
        completeTurn();
        refreshView();
        Card card = layout.gridCells.getTop();
        if (card != null && !card.isEmpty()) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        } else if (recycleCount != 0) {
            // Cards are added from the waste top down, so the first card drawn before becomes the
            // new stock top and draws repeat in the same order.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount--;
        } else return;
        updateSideBar();
        playMoveSound();
    }

    /**
     * Picks up the top of the touched card's pile, not necessarily the touched card; row piles and
     * empty slots cannot be picked up.
     */
    private void pickUpCard(Card card) {
        CardPile sourceList = findOwnerPile(card);
        if (sourceList == null) return;
        refreshView();
        Card targetCard = sourceList.getTop();
        if (targetCard == null) return;
        if (targetCard.isEmpty()) return;
        if (layout.rowList.contains(sourceList)) return;
        heldCard = targetCard;
        CardHelper.dimCard(heldCard);
    }

    private void dealStep() {
        if (isAnimating()) return;
        // hintIndex counts deal steps here: steps 1 to 16 give one take to columns 0 to 15, step
        // 17 to the waste, and step 18 puts 35 cards face down in the stock.
        hintIndex++;
        if (hintIndex == 1) layout.columnList.get(0).addAll(board2.takeCard());
        else if (hintIndex == 2) layout.columnList.get(1).addAll(board2.takeCard());
        else if (hintIndex == 3) layout.columnList.get(2).addAll(board2.takeCard());
        else if (hintIndex == 4) layout.columnList.get(3).addAll(board2.takeCard());
        else if (hintIndex == 5) layout.columnList.get(4).addAll(board2.takeCard());
        else if (hintIndex == 6) layout.columnList.get(5).addAll(board2.takeCard());
        else if (hintIndex == 7) layout.columnList.get(6).addAll(board2.takeCard());
        else if (hintIndex == 8) layout.columnList.get(7).addAll(board2.takeCard());
        else if (hintIndex == 9) layout.columnList.get(8).addAll(board2.takeCard());
        else if (hintIndex == 10) layout.columnList.get(9).addAll(board2.takeCard());
        else if (hintIndex == 11) layout.columnList.get(10).addAll(board2.takeCard());
        else if (hintIndex == 12) layout.columnList.get(11).addAll(board2.takeCard());
        else if (hintIndex == 13) layout.columnList.get(12).addAll(board2.takeCard());
        else if (hintIndex == 14) layout.columnList.get(13).addAll(board2.takeCard());
        else if (hintIndex == 15) layout.columnList.get(14).addAll(board2.takeCard());
        else if (hintIndex == 16) layout.columnList.get(15).addAll(board2.takeCard());
        else if (hintIndex == 17) layout.cellList.addAll(board2.takeCard());
        else if (hintIndex == 18) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(35));
            // With 16 column cards, 1 waste card and 35 stock cards, this uses all 52 cards from
            // setupPiles, and it switches layoutTable to automatic play.
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // Pass 0 checks the waste top and passes 1 to 16 check columns 0 to 15, which matches the
        // pass count of 17.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            if (passIndex == 0) {
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    CardPile targetList = findTargetPile(card);
                    if (targetList != null) {
                        // The hint marks the first card found with a legal target, and the scan
                        // stops there.
                        alignCardTo(card, targetList.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 0 && passIndex < 17) {
                if (layout.columnList.get(passIndex - 1).size() > 0) {
                    Card card = layout.columnList.get(passIndex - 1).getTop();
                    CardPile targetList = findTargetPile(card);
                    if (targetList != null) {
                        alignCardTo(card, targetList.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            i = adjustPassIndex(i);
        }
        if (!passEnded) {
            // No stock pulse is shown when the stock holds only its slot and the waste cannot be
            // recycled, because drawing would then do nothing.
            if (layout.gridCells.size() <= 1 && (layout.cellList.size() <= 0 || recycleCount <= 0)) {
                return;
            }
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 17;
    }

    @Override
    public boolean isLost() {
        // The game can still go on while stock cards remain, or while a non-empty waste can still
        // be recycled.
        if (layout.gridCells.size() > 1) {
            return false;
        }
        if (layout.cellList.size() > 0 && recycleCount > 0) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 0) continue;
            if (findTargetPile(layout.columnList.get(i).getTop()) != null) {
                return false;
            }
        }
        if (layout.cellList.size() > 0) {
            // With stock and recycles used up, the game is lost only if no column top and no waste
            // top has a target row.
            return findTargetPile(layout.cellList.getTop()) == null;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Rows 0 to 3 reach 3 items as slot, king and queen. Rows 4 to 7 reach 12 as slot, ace,
        // jack and nine more cards, each one rank value below the last.
        return layout.rowList.get(0).size() == 3
                && layout.rowList.get(1).size() == 3
                && layout.rowList.get(2).size() == 3
                && layout.rowList.get(3).size() == 3
                && layout.rowList.get(4).size() == 12
                && layout.rowList.get(5).size() == 12
                && layout.rowList.get(6).size() == 12
                && layout.rowList.get(7).size() == 12;
    }

    @Override
    public void layoutTable() {
        // Each call before the deal is done adds one more dealt pile, so dealing spreads over 18
        // calls.
        if (!restored) dealStep();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // The stock is drawn from first so the waste can take part in the pairings and the
            // empty-column fill that follow.
            dealFromStock();
            pairKingAndQueen();
            pairAceAndJack();
            moveWasteToEmptyColumn();
            refreshView();
            // The game end is checked only after all automatic moves of this call.
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        if (layout.markList.containsCard(card)) return;
        // A release on the stock draws or recycles; otherwise the held card moves onto the
        // released card if it can stack, and if not, the released card's pile top is picked up.
        if (layout.gridCells.containsCard(card)) drawOrRecycle();
        else if (canStack(heldCard, card)) moveCard(heldCard, card);
        else pickUpCard(card);
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile sourceList = findOwnerPile(card);
        if (sourceList == null) return;
        // Only the top card of a column or of the waste can be moved in one step; a row card or a
        // buried card is ignored.
        if (layout.columnList.contains(sourceList) || layout.cellList.equals(sourceList)) {
            if (sourceList.getTop() == null || card.equals(sourceList.getTop())) {
                CardPile targetList = findTargetPile(card);
                if (targetList != null) {
                    moveCard(card, targetList.getTop());
                } else pickUpCard(card);
            }
        }
    }

    @Override
    public void refreshView() {
        // While animating, the held card stays dimmed and selected.
        if (isAnimating()) return;
        if (heldCard != null) {
            CardHelper.undimCard(heldCard);
            heldCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Creates 16 columns, then 8 rows each seeded with an empty slot; that slot is why size 1
        // means an unused row.
        for (int i = 0; i < 16; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        addEmptySlot(layout.gridCells);
        // Allows exactly one turn of the waste back into the stock.
        recycleCount = 1;
    }
}
