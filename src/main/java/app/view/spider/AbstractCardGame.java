/*
 * Plays a four-column solitaire in which four foundations, each seeded with an ace, build downward
 * (ace, then king, queen and on to two) while tableau columns build upward one rank at a time.
 * layoutTable drives the game: until the deal is restored it calls dealNext once per call, and
 * afterwards it runs the auto-move, restart and end checks. Card presses and releases select a top
 * card (cardMoving), move it with canStackOnPile and moveBetweenPiles, or redeal the stock.
 * Columns and the stock each keep an empty slot card at index 0, so "size() > 1" means the pile
 * holds real cards.
 */
package app.view.spider;

import app.cards.Rank;
import app.cards.Suit;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.CardHelper;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

public abstract class AbstractCardGame extends SolitaireBase implements GameListener2 {

    /**
     * Filled from board2 on the first dealNext step and drawn down by the later steps.
     */
    private CardPile deck = null;

    /**
     * Set only by selectCard and cleared by refreshView; while it is non-null, the next release on
     * another card is treated as a move target.
     */
    private Card cardMoving = null; // card currently selected

    public AbstractCardGame(ActionCounter level, CardSpacing spacing, GameCallback listener) {
        super(level, spacing, listener);
    }

    /**
     * Sends at most one card to a foundation per call, preferring the first column that qualifies
     * and using the reserve (cellList) only when no column card does.
     */
    private void autoPlayMove() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        Card c = null;
        CardPile pile = null;
        CardPile target = null;

        // look for the first column whose top card fits on a foundation
        for (int i = 0; i < layout.columnList.size(); i++) {

            pile = layout.columnList.get(i);

            if (pile.size() > 1) {
                c = pile.getTop();

                target = findTargetPile(c);
                // A card that fits is still held back while some other foundation is shorter, so
                // the foundations grow evenly.
                if ((null != target) && hasOtherPileLower(c, target)) {
                    // another foundation is shorter, skip this move
                    target = null;
                }

                if (null != target) {
                    break;
                }
            }
        }
        if ((null == target) && (layout.cellList.size() > 0)) {
            pile = layout.cellList;
            c = pile.getTop();
            // This branch is reached only when target is null, so restoring bak drops the reserve
            // move.
            CardPile bak = target;
            target = findTargetPile(c);

            if (hasOtherPileLower(c, target)) {
                target = bak;
            }
        }

        if ((null != target) && (null != c)) {
            // The card is added to the target before it is removed from its source, and
            // refreshView then clears any selection made by the player.
            finishMove();
            target.addCard(c);
            pile.removeCard(c);

            refreshView();
            CardHelper.undimCard(c);
            GameHub.playSlideSound();
            playMoveSound();
        } // else: no auto move
    }

    /**
     * A move is legal only onto the top card of another owned pile, and never onto markList. On a
     * foundation the moving card must be one rank lower, or a king on an ace; elsewhere the target
     * must be the empty slot or exactly one rank lower, so 7 on 6 is legal.
     */
    private boolean canStackOnPile(Card moving, Card card) {
        if ((null == moving) || (null == card)) {
            return false;
        }
        if (moving.isEmpty()) {
            return false;
        }

        if (card.equals(moving)) {
            return false; // cannot stack onto the same card
        }

        CardPile pile2 = findOwnerPile(card);
        CardPile pile1 = findOwnerPile(moving);
        if ((null == pile1) || (null == pile2)) {
            return false;
        }
        if (!card.equals(pile2.getTop())) {
            return false; // only onto the top card
        }

        if (layout.markList.equals(pile2)) {
            return false;
        } else if (layout.rowList.contains(pile2)) {
            return moving.getRankValue() == (card.getRankValue() - 1)
                    || (CardHelper.hasRank(moving, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A));
        } else if (card.isEmpty() || (moving.getRankValue() == (card.getRankValue() + 1))) {
            // allowed: empty column or plain inner move
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kings are never held back. Otherwise this returns true when any other foundation has fewer
     * cards; with foundation sizes 3 and 1, a move onto the 3-card pile waits.
     */
    private boolean hasOtherPileLower(Card moving, CardPile pile) {
        if (CardHelper.hasRank(moving, Rank.RANK_K)) {
            return false;
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile2 = layout.rowList.get(i);
            if (!pile2.equals(pile) && (pile2.size() < pile.size())) {
                return true;
            }
        }
        return false; // no lower pile exists
    }

    /**
     * Returns the first non-empty foundation whose top card accepts the moving card, or null; a 5
     * matches a foundation topped by a 6.
     */
    private CardPile findTargetPile(Card moving) {
        CardPile target = null;
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile = layout.rowList.get(i);
            if (pile.size() > 0) {
                Card base = pile.getTop();
                if (base == null) {
                    continue;
                }
                // a king goes on an ace, otherwise the next lower rank
                if (CardHelper.hasRank(base, Rank.RANK_A) && CardHelper.hasRank(moving, Rank.RANK_K)) {
                    return layout.rowList.get(i);
                } else if (base.getRankValue() == (moving.getRankValue() + 1)) {
                    return layout.rowList.get(i);
                }
            } // empty piles are ignored
        }
        return target;
    }

    private void moveBetweenPiles(Card moving, Card card) {
        if ((null == moving) || (null == card)) {
            return;
        }
        // The move is dropped unless both cards belong to known piles.
        CardPile pile1 = findOwnerPile(moving);
        CardPile pile2 = findOwnerPile(card);
        if ((null == pile1) || (null == pile2)) {
            return;
        }

        completeTurn();
        pile2.addCard(moving);
        pile1.removeCard(moving);
        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * While the stock holds real cards, this deals one face-up card to each column in order. Once
     * only the slot is left, it spends one recycle to gather the column cards back into the stock,
     * shuffled and face down.
     */
    private void redealStock() {
        completeTurn();
        refreshView();

        boolean dealt = false;
        if (1 < layout.gridCells.size()) {
            for (int i = 0; i < 4; i++) {
                // The size is checked again for each column, so with two real cards left only
                // columns 0 and 1 receive one.
                if (1 < layout.gridCells.size()) {
                    Card c = layout.gridCells.removeLast();
                    layout.columnList.get(i).addFaceUp(c);
                    dealt = true;
                }
            }

            if (dealt) {
                GameHub.playSlideSound();
            }
        } else {
            if (0 == recycleCount) {
                // With no recycles left, nothing changes and the side bar is not refreshed.
                return;
            }
            // keep the first stock card aside
            Card first = layout.gridCells.cardAt(0);
            layout.gridCells.removeCard(first);

            // move all but the bottom card of each column back to the stock
            CardPile column = null;
            for (int i = 0; i < layout.columnList.size(); i++) {
                column = layout.columnList.get(i);
                // Stopping at j > 0 leaves index 0, the slot added by createPiles, in every
                // column.
                for (int j = column.size() - 1; j > 0; j--) {
                    Card c = column.cardAt(j);
                    layout.gridCells.addCard(c);
                    column.removeCard(c);
                }
            }

            // reshuffle
            layout.gridCells.shuffle();
            // Index 0 is reinserted after the shuffle so the card set aside stays at the bottom of
            // the stock.
            layout.gridCells.insertAt(0, first);

            layout.gridCells.turnDownAll();

            GameHub.playSlideSound();
            recycleCount--;
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Any earlier selection is cleared first. Foundation cards and empty slots are never selected,
     * and the pile's top card is chosen even when a lower card was clicked.
     */
    private void selectCard(Card card) {
        refreshView();
        if (card.isEmpty()) {
            return;
        }

        CardPile pile = findOwnerPile(card);
        if (null == pile) {
            return;
        }

        if (layout.rowList.contains(pile)) {
            return;
        }

        card = pile.getTop();
        cardMoving = card;
        CardHelper.dimCard(card);
    }

    // deals one step of the opening layout per call
    private void dealNext() {
        if (isAnimating()) {
            return;
        }

        // Steps 1–4 place one ace of each suit on the foundations, steps 5–8 give each column one
        // card, and step 9 fills the stock, which ends the deal.
        hintIndex++;
        if (1 == hintIndex) {
            deck = new CardPile(board2);
            layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (2 == hintIndex) {
            layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (3 == hintIndex) {
            layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (4 == hintIndex) {
            layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (5 == hintIndex) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (6 == hintIndex) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (7 == hintIndex) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (8 == hintIndex) {
            layout.columnList.get(3).addAll(deck.takeCard());
        } else if (9 == hintIndex) {
            // 4 aces + 4 column cards + 44 stock cards account for all 52 cards.
            layout.gridCells.appendAllTurnedDown(deck.takeCards(44));
            restored = true;
        }

        playPutSound();
    }

    /**
     * Searches for a hint, resuming after passIndex and trying the 24 pass indices in order. Once
     * a move is found it stops there, so the next call continues from the following pass.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int pass = passIndex;
        while (true) {
            int index = pass + 1;
            if (index >= passLimit) {
                break;
            }
            passIndex = index;

            // Passes 0–3 test whether the top card of column 0–3 can go to a foundation.
            if ((index > -1) && (index < 4)) { // column top card to base
                if (layout.columnList.get(index).size() > 1) {
                    Card c = layout.columnList.get(index).getTop();
                    CardPile p = findTargetPile(c);
                    if (null != p) {
                        alignCardTo(c, p.getTop()); // auto drop
                        passEnded = true;
                        break;
                    }
                }
            }
            if (index > 3 && index < 20) { // top column card to column
                // Passes 4–19 map to source/target pairs: pass 10 gives 6, so source 1 and target
                // 2; equal pairs such as pass 9 (1,1) are skipped.
                index = index - 4;
                int src = index / 4;
                int dst = index % 4;
                if (src != dst) {
                    if (layout.columnList.get(src).size() > 1) {
                        if (layout.columnList.get(dst).size() > 1) {
                            Card c = layout.columnList.get(src).getTop();
                            Card d = layout.columnList.get(dst).getTop();
                            if (canStackOnPile(c, d)) {
                                placeBelow(c, d);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Passes 20–23 need at least two real cards in column 0–3 before pointing at the card
            // returned by findSingleTopCard.
            if ((index > 19 && index < 24)) { // top column card to store
                index = index - 20;
                if (layout.columnList.get(index).size() > 2) {
                    Card c = layout.columnList.get(index).getTop();
                    Card e = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (null != e) {
                        alignCardTo(c, e);
                        passEnded = true;
                        break;
                    }
                }
            }
            pass = this.adjustPassIndex(passIndex);
        }
        // When no move is found, the stock top pulses as the hint, but only if a deal or a recycle
        // is still possible.
        if (!passEnded) {
            if ((layout.gridCells.size() > 1) || (recycleCount > 0)) {
                Card c = layout.gridCells.getTop();
                CardHelper.pulseCard(c);
            }
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        // One recycle of the columns back into the stock is allowed per game.
        recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        // Matches the 4 + 16 + 4 pass indices handled in onMoveMade.
        return 24;
    }

    /**
     * Reports a loss only when the stock and recycles are used up and no column top can reach a
     * foundation, stack on another column, or move to an empty column.
     */
    @Override
    public boolean isLost() {
        Card c = null;
        Card d = null;

        // not lost while stock cards or recycles remain
        if ((layout.gridCells.size() > 1) || (recycleCount > 0)) {
            return false; // still got reserves
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1) {
                c = layout.columnList.get(i).getTop();
                CardPile e = findTargetPile(c);
                if (null != e) {
                    return false; // can be sent up
                }

                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i != j) {
                        d = layout.columnList.get(j).getTop();
                        if (layout.columnList.get(j).size() > 1) {
                            if (canStackOnPile(c, d)) {
                                return false; // can move
                            }
                        } else if (layout.columnList.get(i).size() > 2) {
                            return false; // can store
                        }
                    }
                }
            }
        }
        return true; // all reserve, column and foundation checks done, cant move
    }

    @Override
    public boolean canRestart() {
        // A restart is offered once more than 30 cards sit on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // The game is won when every foundation holds its full 13 cards and no animation is
        // running.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    /**
     * Called repeatedly; the deal is animated one dealNext step per call until restored is set.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNext();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            autoPlayMove();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }

        // Releasing any stock card redeals, even while another card is selected.
        if (layout.gridCells.containsCard(card)) {
            redealStock();
        } else if (null == cardMoving) {
            selectCard(card);
        } else {
            boolean moved = canStackOnPile(cardMoving, card);
            if (moved) {
                moveBetweenPiles(cardMoving, card);
            }
            else {
                selectCard(card);
            }
        }
    }

    /**
     * Stock cards, foundation cards and cards below the top are ignored. The top card goes to the
     * first matching foundation; otherwise it is only selected.
     */
    @Override
    public void onCardPressed(Card card) { // double click moves the card to a foundation
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile pile = findOwnerPile(card);
        if (null == pile) {
            return;
        }

        if (layout.gridCells.containsCard(card)) {
            return;
        } else if (layout.rowList.contains(pile)) {
            return;
        } else if (!card.equals(pile.getTop())) { // only the top card
            return;
        }

        pile = findTargetPile(card);
        if (null != pile) {
            moveBetweenPiles(card, pile.getTop());
        } else {
            selectCard(card);
        }
        playMoveSound();
    }

    @Override
    public void refreshView() {
        if (null != cardMoving) {
            CardHelper.undimCard(cardMoving);
            cardMoving = null;
        }
    }

    @Override
    protected void createPiles() {
        // Each call builds a fresh LevelData and so discards every earlier pile.
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            // tableau columns
            layout.columnList.add(new CardPile());
            // Columns get an empty slot but foundations do not, which is why foundation sizes
            // count real cards directly, as in isWon.
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            // foundation piles
            layout.rowList.add(new CardPile());
        }
        addEmptySlot(layout.gridCells);
    }
}
