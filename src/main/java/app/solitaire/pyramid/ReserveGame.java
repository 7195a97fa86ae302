/*
 * Runs a 104-card solitaire in which eight row piles are built upward by suit, fed from eight
 * columns, a waste pile and a stock. The first calls to layoutTable deal the table one card per
 * call through dealNextCard, counting steps in hintIndex until restored is set. Later calls draw a
 * stock card into an empty waste and move the waste top into an empty column. Player input goes
 * through onCardPressed and onCardReleased, which share selectedCard with selectCard and
 * refreshView and only move a card onto a row top that canStackOnto accepts. onMoveMade and isLost
 * use the same findMovablePile search, one for hints and one to detect the end of play.
 */
package app.solitaire.pyramid;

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

public abstract class ReserveGame extends SolitaireBase implements GameListener2 {

    /**
     * Source pile for the staged deal. The first dealNextCard step creates it, and every later
     * step draws from it, so the steps must run in order from one.
     */
    private CardPile dealPile = null;

    public ReserveGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback callback) {
        super(actionCounter, cardSpacing, callback);
    }

    @Override
    public int getPassCount() {
        // One pass for the waste top plus one for each of the eight columns.
        return 9;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        initPasses();

        // The loop starts after the stored passIndex and writes each pass back to it, so a hint
        // ends the loop with passIndex on the pass that found it.
        for (int passNumber = passIndex + 1; passNumber < passLimit; passNumber++) {
            passIndex = passNumber;

//            leaf
            if (passNumber == 0) {
                // Pass 0 checks the waste top. alignCardTo always gets a real row top, because
                // findMovablePile skips empty rows.
                if (layout.cellList.size() > 0) {
                    Card sourceCard = layout.cellList.getTop();
                    CardPile targetPile = findMovablePile(sourceCard);
                    if (targetPile != null) {
                        Card destCard = targetPile.getTop();
                        alignCardTo(sourceCard, destCard);

                        passEnded = true;
                        break;
                    }
                }
            }
//            columns
            if (passNumber > 0 && passNumber < 9) {
                // Passes 1 to 8 map to columns 0 to 7, e.g. pass 3 checks the top of
                // columnList.get(2).
                if (layout.columnList.get(passNumber - 1).size() > 0) {
                    Card sourceCard = layout.columnList.get(passNumber - 1).getTop();
                    CardPile targetPile = findMovablePile(sourceCard);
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
            // && binds tighter than ||, so the stock is pulsed when it still holds real cards, or
            // when the waste has cards and a recycle is left. A size of 1 is only the slot entry
            // added in createPiles.
            if (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card deals match the 104 cards handed out by dealNextCard: 1 marked king, 8 row
        // starters, 8 column cards, 1 waste card and 86 stock cards.
        dealCards(52);
        dealCards(52);

        // Two recycles of the waste back into the stock are allowed. recycleWaste decrements this
        // count, and isLost and onMoveMade read it.
        recycleCount = 2;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // 103 is all 104 dealt cards except the king kept in markList, so the game is won only
        // when every other card sits on a row.
        return SolitaireHelper.totalCardsEquals(layout.rowList, 103);
    }

    /**
     * Not lost while the stock has real cards (a size above one, since the slot entry counts as
     * one), while the waste has cards and a recycle is left, or while any column top or the waste
     * top can reach a row.
     */
    @Override
    public boolean isLost() {
//		stock has cards
        if (layout.gridCells.size() > 1) return false;
//		has reserve cards
        if (layout.cellList.size() > 0) {
            // A non-empty waste only keeps the game alive while a recycle is left to bring its
            // cards back through the stock.
            if (recycleCount > 0) return false;
        }
//		check columns
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() != 0) {
                if (findMovablePile(layout.columnList.get(i).getTop()) != null) return false;
            }
        }
//		check leaf
        if (layout.cellList.size() > 0) return findMovablePile(layout.cellList.getTop()) == null;

        // Reached only when the waste is empty and no column top can move.
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once more than 80 cards have reached the rows.
        return (SolitaireHelper.countCards(layout.rowList) > 80);
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call deals just one card, so layoutTable must keep being
        // called. dealNextCard skips calls made while a card is still animating.
        if (!restored) {
            // Build the piles card by card
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // Filling the waste before the empty-column check lets a freshly drawn stock card go
            // straight into an empty column in the same call.
            fillWasteFromStock();
            fillEmptyFromWaste();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;

        // With double-click moves off, presses are ignored and only onCardReleased acts.
        if (SolitaireHelper.isDoubleClickOff()) return;


        CardPile cardPile = findOwnerPile(card);

// object falls outside any pile, do nothing
        if (cardPile == null) return;

        // Only the top of a column or of the waste may be played. Rows, the stock and markList
        // ignore presses.
        if (layout.columnList.contains(cardPile) || layout.cellList.equals(cardPile)) {
//            did not tap top card in pile
            if (!card.equals(cardPile.getTop())) return;
        } else {
//            did not tap column or waste
            return;
        }

        // A press moves the card straight to the first row that accepts it. Otherwise the card
        // becomes selectedCard for a later release.
        CardPile targetPile = findMovablePile(card);
        if (targetPile != null) {
            Card targetCard = targetPile.getTop();
            moveCard(card, targetCard);
        } else {
//            select non-moving card
            selectCard(card);
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        // The marked king is never picked or targeted.
        if (layout.markList.containsCard(card)) return;

        // item dropped onto stock
        if (layout.gridCells.containsCard(card)) {
            recycleWaste();
        } else {
            // selectedCard may be null here. canStackOnto then returns false, and the released
            // card becomes the new selection.
            if (canStackOnto(selectedCard, card)) {
                moveCard(selectedCard, card);
            } else {
                selectCard(card);
            }
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) return;

// undim one card
        if (selectedCard != null) {
            // selectCard dims one card at a time, so undimming selectedCard clears the only dim it
            // set.
            CardHelper.undimCard(selectedCard);
        }

        selectedCard = null;
    }

    private void fillWasteFromStock() {
        if (isAnimating()) return;

//		leaf
        if (layout.cellList.size() == 0) {
//			select card from slot
            if (layout.gridCells.size() > 1) {
                // removeLast takes the stock's last entry. The size check above leaves the slot
                // entry from createPiles in place.
                layout.cellList.addFaceUp(layout.gridCells.removeLast());

                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    private void fillEmptyFromWaste() {
        if (isAnimating()) return;

//        make sure reserve has cards
        if (layout.cellList.size() == 0) return;
//        check all columns for empty
        for (int i = 0; i < layout.columnList.size(); i++) {
//            place first empty column found with a reserve card
            if (layout.columnList.get(i).size() == 0) {
                // Only the first empty column in list order is filled per call. Any other empty
                // column waits for a later layoutTable call.
                layout.columnList.get(i).addFaceUp(layout.cellList.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
                break;
            }
        }
    }

    /**
     * Accepts a move only onto the top card of a different pile that is a row: same suit and one
     * rank higher, or an ace onto a king. For example, a row started by a king takes that suit's
     * ace, then its two, and so on upward.
     */
    private boolean canStackOnto(Card sourceCard, Card destCard) {
        // A null selection or a slot entry (isEmpty) can never move.
        if (sourceCard == null || destCard == null) return false;
        if (sourceCard.isEmpty()) return false;

        CardPile destinPile = findOwnerPile(destCard);
        CardPile sourcePile = findOwnerPile(sourceCard);
// origin or target card not found
        if (sourcePile == null || destinPile == null) return false;
// do nothing, same location
        if (destinPile.equals(sourcePile)) return false;
// find a foundation for moving card
        if (!layout.rowList.contains(destinPile)) return false;
// only the top card of a row accepts a card
        if (!destCard.equals(destinPile.getTop())) return false;

// destin and source card have different suits, ignore
        if (!CardHelper.hasSameSuit(sourceCard, destCard)) return false;
// destin card must be one less than source
        if (sourceCard.getRankValue() == destCard.getRankValue() + 1) return true;
// ace on king
        if (CardHelper.hasRank(destCard, Rank.RANK_K) && CardHelper.hasRank(sourceCard, Rank.RANK_A))
            return true;

        return false;
    }

    private CardPile findMovablePile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);

            // Empty rows are skipped, so a row takes cards only once it has a starter. The first
            // accepting row in list order is returned.
            if (pile.size() > 0) {

                if (canStackOnto(card, layout.rowList.get(i).getTop()))
                    return layout.rowList.get(i);
            }
        }
        return null;
    }

    private void moveCard(Card sourceCard, Card targetCard) {
        if (sourceCard == null || targetCard == null) return;

        CardPile sourcePile = findOwnerPile(sourceCard);

        CardPile destinPile = findOwnerPile(targetCard);
// origin or target card not found
        if (sourcePile == null || destinPile == null) return;

        // The turn is completed only after both owner piles are found, and before the piles
        // change.
        completeTurn();

        sourcePile.removeCard(sourceCard);
        destinPile.addCard(sourceCard);
        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    private void recycleWaste() {
        completeTurn();
        refreshView();

        // While the stock holds real cards, a drop on it just draws one. Only an exhausted stock
        // triggers a recycle.
        if (layout.gridCells.size() > 1) {
            // pick up stock card
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        } else if (recycleCount != 0) {
            // move waste >>> stock
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                // The loop runs from the last index down to zero, so the waste top is appended
                // first and index 0 last. Because draws use removeLast, the card that entered the
                // waste first comes out first again.
                Card card = layout.cellList.cardAt(i);
                layout.gridCells.addCard(card);
            }

            // make waste pile empty
            layout.cellList.clear();

            // recycle stockPile cards now
            layout.gridCells.turnDownAll();

            GameHub.playSlideSound();

            // After two recycles the else branch below returns without moving any cards.
            recycleCount--;
        } else {
            return;
        }

        // reposition recycled cards
        updateSideBar();

        playMoveSound();
    }

    private Card selectedCard = null;

    private void selectCard(Card card) {
        CardPile cardPile = findOwnerPile(card);
// object falls outside any pile, do nothing
        if (cardPile == null) return;

        // Only a top card is selected. refreshView first undims and forgets the previous
        // selection.
        if (card.equals(cardPile.getTop())) {
            refreshView();

            selectedCard = card;
            CardHelper.dimCard(card);
        }
    }

    private void dealNextCard() {
        if (isAnimating()) return;

        hintIndex++;
        // hintIndex counts deal steps. Step 1 creates dealPile from board2 and marks one SUIT_1
        // king. Steps 2 to 9 start rows 0 to 7, steps 10 to 17 give each column one card, step 18
        // feeds the waste and step 19 the stock.
        if (hintIndex == 1) {
            dealPile = new CardPile(board2);
            layout.markList.addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_K));
        } else if (hintIndex == 2) {
            layout.rowList.get(0).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_K));
        } else if (hintIndex == 3) {
            layout.rowList.get(1).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_K));
        } else if (hintIndex == 4) {
            layout.rowList.get(2).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_K));
        } else if (hintIndex == 5) {
            layout.rowList.get(3).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_K));
        } else if (hintIndex == 6) {
            layout.rowList.get(4).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_K));
        } else if (hintIndex == 7) {
            layout.rowList.get(5).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_K));
        } else if (hintIndex == 8) {
            layout.rowList.get(6).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_K));
        } else if (hintIndex == 9) {
            layout.rowList.get(7).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        }
// column piles
        else if (hintIndex == 10) {
            layout.columnList.get(0).addAll(dealPile.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addAll(dealPile.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(dealPile.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(3).addAll(dealPile.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(4).addAll(dealPile.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(5).addAll(dealPile.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(6).addAll(dealPile.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(7).addAll(dealPile.takeCard());
        } else if (hintIndex == 18) {
            layout.cellList.addAll(dealPile.takeCard());
        } else if (hintIndex == 19) {
            // 52 + 34 = 86 cards go face down to the stock. These are what remain of the 104 after
            // the 18 cards dealt above.
            layout.gridCells.appendAllTurnedDown(dealPile.takeCards(52 + 34));


            // Ends the deal, so later layoutTable calls take the restored branch.
            restored = true;
        }

        playPutSound();
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Eight columns and eight rows. dealNextCard fills rowList indices 0 to 7.
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
        }

// add stock spot
        addEmptySlot(layout.gridCells);
    }
}
