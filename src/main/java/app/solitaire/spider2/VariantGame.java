/*
 * Runs a 52-card game in which four rows are built upward by suit from the ace. The rows are fed
 * from twelve columns and from a waste pile that draws single cards from the stock. Every column
 * and row gets a slot entry from addEmptySlot, so a size of one means empty and a row with
 * fourteen entries is complete. The deal takes two layoutTable calls. After it, each call refills
 * an empty waste from the stock and, once stock and waste are both empty and auto moves are on,
 * sends one column top to a row. A release on the stock draws a card; other releases go through
 * canMoveCard and moveCardToPile.
 */
package app.solitaire.spider2;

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

public abstract class VariantGame extends SolitaireBase implements GameListener2 {

    public VariantGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback callback) {
        super(actionCounter, cardSpacing, callback);

    }

    @Override
    public int getPassCount() {
        // One pass for the waste top plus one per column, thirteen in all.
        return 13;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        initPasses();

        for (int passNumber = passIndex + 1; passNumber < passLimit; passNumber++) {
            passIndex = passNumber;

//            leaf
            if (passNumber > -1 && passNumber < 1) {
                // Pass 0 checks the waste top. Unlike column cards, it may also go to an empty
                // column.
                if (layout.cellList.size() > 0) {
                    Card sourceCard = layout.cellList.getTop();
                    CardPile targetPile = findTargetPile(sourceCard);
                    if (targetPile == null) {
                        targetPile = findEmptyColumn();
                    }
                    if (targetPile != null) {
                        Card destCard = targetPile.getTop();

                        alignCardTo(sourceCard, destCard);

                        passEnded = true;
                        break;
                    }
                }
            }
//            columns
            if (passNumber > 0 && passNumber < 13) {
                // Passes 1 to 12 map to columns 0 to 11. A size above one means the column holds a
                // card beyond its slot entry.
                if (layout.columnList.get(passNumber - 1).size() > 1) {
                    Card sourceCard = layout.columnList.get(passNumber - 1).getTop();
                    CardPile targetPile = findTargetPile(sourceCard);
                    if (targetPile != null) {
                        Card destCard = targetPile.getTop();

                        alignCardTo(sourceCard, destCard);

                        passEnded = true;
                        break;
                    }
                }
            }

            passNumber = adjustPassIndex(passNumber);
        }

        if (!passEnded) {
            // When no hint is found, the stock top is pulsed.
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // One 52-card deal, which dealInitial splits into 51 stock cards and 1 waste card.
        dealCards(52);
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Fourteen is the slot entry plus ace to king, so all four rows must be complete.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * The stock gets no slot entry in createPiles, so any stock entry means a card can still be
     * drawn.
     */
    @Override
    public boolean isLost() {
//		stock has cards
        if (layout.gridCells.size() > 0) return false;
//		wast has cards
        if (layout.cellList.size() > 0) {
            if (canMoveCard(layout.cellList.getTop())) return false;
        }
//		check columns against applicable rows
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1) {
                if (canMoveCard(layout.columnList.get(i).getTop())) return false;
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once the rows hold more than 30 entries.
        return (SolitaireHelper.countCards(layout.rowList) > 30);
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            // Build the piles card by card
            dealInitial();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // Refilling first means the auto move below waits while any card is left in the waste
            // or the stock.
            refillFromStock();
            moveToFoundation();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        CardPile cardPile = findOwnerPile(card);

// object falls outside any pile, do nothing
        if (cardPile == null) return;

        // Entries in tileList never react to a release.
        if (layout.tileList.equals(cardPile)) return;
        // item dropped onto stock
        if (layout.gridCells.equals(cardPile)) {
            tapStock();
        } else {

            // Only legal moves are made. A release on a card that cannot move does nothing.
            if (canMoveCard(card)) {
                moveCardToPile(card);
            }

        }
    }

    @Override
    public void refreshView() {
    }

    private void moveToFoundation() {
        if (isAnimating()) return;

        if (SolitaireHelper.isAutoProcessOff()) return;

//		stock has cards
        if (layout.gridCells.size() > 0) return;

        // Together with the stock check above, this makes auto moves wait until stock and waste
        // are both empty. The loop then makes at most one move per call.
        if (layout.cellList.size() > 0) return;
//		check columns against applicable rows
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.size() > 1) {
                CardPile destPile = findTargetPile(pile.getTop());
                Card moveCard = pile.getTop();
                if (destPile != null && moveCard != null) {

                    // The card is added to its row before it leaves the column, and any dim left
                    // on it is cleared.
                    finishMove();

                    destPile.addCard(moveCard);
                    pile.removeCard(moveCard);

                    CardHelper.undimCard(moveCard);

                    GameHub.playSlideSound();
                    playMoveSound();
                    break;
                }
            }

        }
    }

    private void refillFromStock() {
        if (isAnimating()) return;

//		leaf
        if (layout.gridCells.size() == 0) return;
        // A waste that still holds a card is left as it is.
        if (layout.cellList.size() > 0) return;

//		select card from slot
        layout.cellList.addFaceUp(layout.gridCells.removeLast());

        GameHub.playSlideSound();
        playMoveSound();
    }

//    true non-empty column pile or waste pile with correct row target
    private boolean canMoveCard(Card card) {
        if (card == null) return false;
        if (card.isEmpty()) return false;

        // A null owner fails both pile tests below and returns false before getTop is reached. The
        // top test compares by identity.
        CardPile ownerPile = findOwnerPile(card);
//        not in column pile or waste pile
        if (!layout.columnList.contains(ownerPile)
                && !layout.cellList.equals(ownerPile)) {
            return false;
        }
//        only the top card of its pile can move
        if (ownerPile.getTop() != card) return false;
//        check target pile
        if (findTargetPile(card) != null) {
            return true;
        }
//        look for an empty column
        if (layout.cellList.equals(ownerPile)) {
            // Only the waste top may fall back to an empty column. Column tops need a row.
            if (findEmptyColumn() != null) return true;
        }

        return false;
    }

    private CardPile findEmptyColumn() {
        // Size one means only the slot entry is left. The first such column in list order is
        // returned.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 1)
                return layout.columnList.get(i);
        }
        return null;
    }

    //    look for A match in rows
    private CardPile findTargetPile(Card card) {
        // && binds tighter than ||. A row showing only its slot entry takes any ace, and any row
        // takes the same suit one rank above its top, e.g. a row topped by a two takes that suit's
        // three.
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            Card lastCard = pile.getTop();
            // no card already dealt, try to deal A
            if (lastCard != null && lastCard.isEmpty() && CardHelper.hasRank(card, Rank.RANK_A) ||
                    // next matching suit card detected
                    CardHelper.hasSameSuit(lastCard, card) && card.getRankValue() == lastCard.getRankValue() + 1) {
                return pile;
            }
        }
        return null;
    }

    /**
     * Reached from onCardReleased only after canMoveCard, so the empty-column fallback below is
     * reached only for the waste top.
     */
    private void moveCardToPile(Card card) {
        if (card == null) return;

        completeTurn();

        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findTargetPile(card);

        // source card not found
        if (sourcePile == null) return;
        // cant target any row
        if (targetPile == null) {
            //            check for an empty column
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() == 1) {
                    targetPile = layout.columnList.get(i);
                    break;
                }
            }
        }
        // no place to put card
        if (targetPile == null) return;

        sourcePile.removeCard(card);
        targetPile.addCard(card);

        GameHub.playSlideSound();
        playMoveSound();
    }

    private void tapStock() {
        completeTurn();
        refreshView();

        Card stockCard = layout.gridCells.getTop();
        // Nothing is drawn when the stock is empty or its top is a slot entry.
        if (stockCard != null && !stockCard.isEmpty()) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());

            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    private void dealInitial() {
        if (isAnimating()) return;

        // Two deal steps: step 1 puts 51 face-down cards in the stock, and step 2 turns one card
        // up on the waste and ends the deal.
        hintIndex++;
// deal facedowns
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(51));
// deal one face up
        } else if (hintIndex == 2) {
            layout.cellList.addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Each pile gets its slot entry first, and the size checks count it as the only entry of
        // an empty pile.
        for (int i = 0; i < 12; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
