/*
 * Runs a two-deck solitaire on nine column piles, eight row piles, a stock (gridCells), a cell
 * pile and a mark pile, all held in the shared layout. layoutTable drives the game: until restored
 * is set it deals one step per call through autoPlayStep, and after that each call refills the
 * cell from the stock, drops the cell card into a single-card column and makes at most one
 * automatic move to a row. Player input arrives through onCardPressed and onCardReleased, which
 * share selectedCard through selectCard and refreshView. canStack holds the stacking rules used by
 * player moves, automatic moves, the hint search in onMoveMade and the dead-end test in isLost.
 */
package app.ui.layout;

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
 * Solitaire layout, game rules and card operations.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Reference to the currently selected card.
     */
    private Card selectedCard = null;

    public SolitaireGame(ActionCounter indicator, CardSpacing spacing, GameCallback callback) {
        super(indicator, spacing, callback);
    }

    /**
     * Moves a top card to a row pile automatically, when allowed.
     */
    private void tryAutoMoveCards() {
        // Makes at most one move per call. layoutTable calls it on every pass, so a chain of
        // automatic moves goes one card per pass and never starts while a card is animating.
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        // Top cards of columns holding more than one card
        Card vaultCard = null;
        CardPile vaultPile = null;
        CardPile destPile = null;
        // Columns are tried first, then the cell pile, then the mark pile. The first source whose
        // top card finds an accepting row and is not held back wins.
        for (int i = 0; i < layout.columnList.size(); i++) {
            vaultPile = layout.columnList.get(i);
            if (vaultPile.size() > 1) {
                vaultCard = vaultPile.getTop();
                destPile = findDestinationPile(vaultCard);

                if (canSplitStack(vaultCard, destPile)) {
                    destPile = null;
                }

                // isCardStuck runs after canSplitStack, and either one can clear destPile. The
                // loop then goes on to the next column instead of breaking.
                if (isCardStuck(vaultCard)) {
                    destPile = null;
                }

                if (destPile != null) {
                    break;
                }
            }
        }

        // Top card of the cell pile
        if (destPile == null) {
            // The cell and mark piles are tried only when no column card found a row. Each offers
            // just its top card, under the same two hold checks as the columns.
            if (layout.cellList.size() > 0) {
                vaultPile = layout.cellList;
                vaultCard = vaultPile.getTop();
                destPile = findDestinationPile(vaultCard);

                if (canSplitStack(vaultCard, destPile)) {
                    destPile = null;
                }

                if (isCardStuck(vaultCard)) {
                    destPile = null;
                }
            }
        }

        // Top card of the mark pile
        if (destPile == null) {
            if (layout.markList.size() > 0) {
                vaultPile = layout.markList;
                vaultCard = vaultPile.getTop();
                destPile = findDestinationPile(vaultCard);

                if (canSplitStack(vaultCard, destPile)) {
                    destPile = null;
                }

                if (isCardStuck(vaultCard)) {
                    destPile = null;
                }
            }
        }

        // destPile is only non-null together with the vaultPile and vaultCard that produced it, so
        // the later overwrites in the loop do no harm. The card joins the row before it leaves its
        // source. refreshView then drops any selection, and undimCard clears any dimming left on
        // the moved card.
        if (destPile != null) {
            finishMove();
            destPile.addCard(vaultCard);
            vaultPile.removeCard(vaultCard);
            refreshView();
            CardHelper.undimCard(vaultCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Moves the top cell card onto a column holding a single card.
     */
    private void moveWasteToTableau() {
        if (isAnimating()) {
            return;
        }
        if (layout.cellList.size() == 0) {
            return;
        }
        // Only the first column of size one receives the cell top, and only one card moves per
        // call. When no column has size one, the cell card stays where it is.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 1) {
                Card card = layout.cellList.getTop();
                layout.columnList.get(i).addCard(card);
                layout.cellList.removeCard(card);
                GameHub.playSlideSound();
                playMoveSound();
                break;
            }
        }
    }

    /**
     * Moves the top stock card to the cell pile, when that pile is empty.
     */
    private void dealStockToWaste() {
        if (isAnimating()) {
            return;
        }
        // Runs before moveWasteToTableau in layoutTable, so a stock card dealt here can reach a
        // single-card column in the same pass. The card is turned face up before it joins the
        // cell.
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            Card card = layout.gridCells.getTop();
            if (card != null) {
                card.turnFaceUp();
                layout.cellList.addCard(card);
                layout.gridCells.removeCard(card);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Checks whether the source card may be stacked on the destination card.
     *
     * @param sourceCard the top card to be dropped
     * @param destinationCard the top card to be dropped on
     */
    private boolean canStack(Card sourceCard, Card destinationCard) {
        // A null side covers the case where nothing is selected yet, because onCardReleased passes
        // selectedCard straight in.
        if (sourceCard == null || destinationCard == null) {
            return false;
        }
        if (sourceCard.isEmpty()) {
            return false;
        }
        // The owner piles decide the rules. A source must sit in a column, the cell or the mark
        // pile. Mark cards may go only to rows, and every target must be a column or a row.
        CardPile pile2 = findOwnerPile(destinationCard);
        CardPile pile3 = findOwnerPile(sourceCard);

        if (!layout.columnList.contains(pile3) &&
                !layout.cellList.equals(pile3) &&
                !layout.markList.equals(pile3)) {
            return false;
        }

        if (layout.markList.equals(pile3) && !layout.rowList.contains(pile2)) {
            return false;
        }

        if (!layout.columnList.contains(pile2) &&
                !layout.rowList.contains(pile2)) {
            return false;
        }

        // Row piles build upward from the rank of rowList.get(0).cardAt(1), wrapping from King to
        // Ace. While row 0 has size one or less, no row accepts anything. Example: a 7 goes on a 6
        // and an Ace on a King, provided the card does not share that starting rank and
        // isValidPair is false for the pair.
        if (layout.rowList.contains(pile2)) {
            // An empty row slot accepts only a card of the row-starting rank.
            if (destinationCard.isEmpty() && layout.rowList.get(0).size() > 1) {
                if (CardHelper.hasSameRank(sourceCard, layout.rowList.get(0).cardAt(1))) {
                    return true;
                }
            }
            if (layout.rowList.get(0).size() > 1) {
                if (!CardHelper.hasSameRank(sourceCard, layout.rowList.get(0).cardAt(1))) {
                    if (destinationCard.getRankValue() + 1 == sourceCard.getRankValue() ||
                            (CardHelper.hasRank(destinationCard, Rank.RANK_K) &&
                                    CardHelper.hasRank(sourceCard, Rank.RANK_A))) {
                        if (!SolitaireBase.isValidPair(sourceCard, destinationCard)) {
                            return true;
                        }
                    }
                }
            }
        }
        else if (layout.columnList.contains(pile2)) {
            // Columns build downward, wrapping from Ace to King. An empty destination card accepts
            // any source. Otherwise the source must be one rank lower (a 6 on a 7) or a King on an
            // Ace, with isValidPair false. Because && binds tighter, the isValidPair test applies
            // only to the rank case, not to the empty case.
            if (destinationCard.isEmpty() || (destinationCard.getRankValue() - 1 == sourceCard.getRankValue()
                    || CardHelper.hasRank(sourceCard, Rank.RANK_K) && CardHelper.hasRank(destinationCard, Rank.RANK_A))
                    && !SolitaireBase.isValidPair(sourceCard, destinationCard))
                return true;
        }

        return false;
    }

    /**
     * Checks whether the card should be kept back from an automatic move to a row pile.
     *
     * @param vaultCard the top card
     * @return true to keep the card back
     */
    private boolean isCardStuck(Card vaultCard) {
        // A null card is always kept back.
        if (vaultCard == null) {
            return true;
        }
        // isBusy starts true and turns false once a reason to hold the card is found. The method
        // returns its negation.
        boolean isBusy = true;
        // Another visible top card of the same rank, for which isValidPair holds, makes the card
        // wait. The card itself is skipped through equals.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                Card peekCard = layout.columnList.get(i).getTop();
                if (!vaultCard.equals(peekCard) && CardHelper.hasSameRank(peekCard, vaultCard)) {
                    if (SolitaireBase.isValidPair(peekCard, vaultCard)) {
                        isBusy = false;
                        break;
                    }
                }
            }
        }
        if (isBusy && layout.cellList.size() > 0) {
            Card peekCard = layout.cellList.getTop();
            if (!vaultCard.equals(peekCard) && CardHelper.hasSameRank(peekCard, vaultCard)) {
                if (SolitaireBase.isValidPair(peekCard, vaultCard)) {
                    isBusy = false;
                }
            }
        }

        if (isBusy && layout.markList.size() > 0) {
            Card peekCard = layout.markList.getTop();
            // Mark tops count only when face up, unlike column and cell tops.
            if (peekCard != null && !peekCard.isFaceDown()) {
                if (!peekCard.equals(vaultCard) && CardHelper.hasSameRank(peekCard, vaultCard)) {
                    if (SolitaireBase.isValidPair(peekCard, vaultCard)) {
                        isBusy = false;
                    }
                }
            }
        }

        // Count the row piles that would accept the card
        if (isBusy) {
            int counter = 0;
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() > 0) {
                    Card peekCard = layout.rowList.get(i).getTop();
                    if (peekCard != null && !peekCard.isEmpty()) {
                        if (canStack(vaultCard, peekCard)) {
                            counter++;
                        }
                    }
                }
            }

            // Two or more accepting rows leave the choice open, so the card is kept back. Example:
            // with two rows topped by a 5, a 6 gives counter 2 and stays put, while with only one
            // such row it may move.
            if (counter > 1) {
                isBusy = false;
            }
        }
        return !isBusy;
    }

    /**
     * Checks whether an automatic move of the card to a row pile should be held back.
     *
     * @param c the vault card
     * @param men the destination pile
     * @return true to hold the move back
     */
    private boolean canSplitStack(Card c, CardPile men) {

        // Returns true, so the move is held back, while row 0 has size one or less. A card of the
        // row-starting rank always returns false.
        if (layout.rowList.get(0).size() > 1) {
            if (CardHelper.hasSameRank(c, layout.rowList.get(0).cardAt(1))) {
                return false;
            }
            // Otherwise the move is held back if any row other than the target men has a non-Ace
            // top more than one rank below the card. Example: for a 7, another row topped by a 4
            // (4 < 6) holds it back, while a top of 6 does not.
            for (int i = 0; i < layout.rowList.size(); i++) {
                CardPile pile = layout.rowList.get(i);
                if (pile.getTop() != null && !pile.equals(men)) {
                    if (pile.getTop().getRankValue() < c.getRankValue() - 1) {
                        if (!CardHelper.hasRank(pile.getTop(), Rank.RANK_A)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Finds a row pile the card can be stacked on.
     *
     * @return pile reference, or null
     */
    private CardPile findDestinationPile(Card vaultCard) {
        // Rows are tried in index order, so with several accepting rows the lowest index wins. A
        // null card returns null, since canStack rejects it.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStack(vaultCard, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Performs the move logic between two cards on the table.
     *
     * @param sourceCard the top card to be dropped
     * @param destinationCard the top card to be dropped on
     */
    private void moveCards(Card sourceCard, Card destinationCard) {
        if (sourceCard == null || destinationCard == null) {
            return;
        }
        CardPile sourcePile = findOwnerPile(sourceCard);
        CardPile destinationPile = findOwnerPile(destinationCard);
        if (sourcePile == null || destinationPile == null) {
            return;
        }
        // completeTurn and refreshView run before the piles change. refreshView clears
        // selectedCard, but sourceCard still refers to the card being moved. Unlike
        // tryAutoMoveCards, the card leaves its source before it joins the target.
        completeTurn();
        refreshView();
        sourcePile.removeCard(sourceCard);
        destinationPile.addCard(sourceCard);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns the top stock card face up onto the cell pile.
     */
    private void recycleStock() {

        // Reached when the player releases on any card owned by the stock. refreshView drops any
        // selection first, whatever the stock holds.
        completeTurn();
        refreshView();
        Card bottomCard = this.layout.gridCells.getTop();
        // With a null or empty stock top nothing moves, but updateSideBar and the move sound still
        // run.
        if (bottomCard != null && !bottomCard.isEmpty()) {
            LevelData layoutData = this.layout;
            layoutData.cellList.addFaceUp(layoutData.gridCells.removeLast());
            GameHub.playSlideSound();
        }

        updateSideBar();
        playMoveSound();
    }

    /**
     * Select a card that can be moved.
     *
     * @param c the card to select
     */
    private void selectCard(Card c) {
        // Each call first clears the previous selection, so a rejected card leaves nothing
        // selected.
        refreshView();

        if (c.isEmpty()) {
            return;
        }
        CardPile pile = findOwnerPile(c);
        // Only the top card of its pile can be selected, and cards in row piles never can.
        if (pile != null && !c.equals(pile.getTop())) {
            return;
        }

        if (layout.rowList.contains(pile)) {
            return;
        }
        this.selectedCard = c;
        CardHelper.dimCard(this.selectedCard);
    }

    /**
     * Deals the cards step by step.
     */
    private void autoPlayStep() {
        if (isAnimating()) {
            return;
        }

        // hintIndex doubles as the deal-step counter, and each layoutTable call made before
        // restored deals one step.
        hintIndex++;
        if (hintIndex == 1) {
            // Deal totals: 83 to the stock face down, 1 to the cell, 10 to the mark pile, 1 to
            // each of the 9 columns and 1 to row 0. That makes 104 cards, the two 52-card decks
            // from setupPiles.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(83));
        }
        else if (hintIndex == 2) {
            layout.cellList.addAll(board2.takeCard());
        }
        else if (hintIndex == 3) {
            layout.markList.addAll(board2.takeCards(10));
        }
        else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(board2.takeCard());
        }
        else if (hintIndex == 5) {
            layout.columnList.get(1).addAll(board2.takeCard());
        }
        else if (hintIndex == 6) {
            layout.columnList.get(2).addAll(board2.takeCard());
        }
        else if (hintIndex == 7) {
            layout.columnList.get(3).addAll(board2.takeCard());
        }
        else if (hintIndex == 8) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 9) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 13) {
            // Last step: dealing is done
            layout.rowList.get(0).addAll(board2.takeCard());
            // Setting restored switches layoutTable to the play pass. Row 0 is filled only at this
            // step, and canStack and canSplitStack reject every row move until row 0 has size
            // above one.
            this.restored = true;
        }

        playPutSound();
    }

    /**
     * Searches for the next possible move, starting after the last one found.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // Each call resumes after the saved passIndex and stops at the first candidate move, so
        // repeated calls step through different hints. The index ranges 0-71, 72-79, 80-87,
        // 88-168, 169-177, 178-186 and 187 each select one kind of move.
        this.initPasses();

        int i = this.passIndex;
        while (i + 1 < this.passLimit) {
            i += 1;
            this.passIndex = i;
            // Column to row
            if (i > -1 && i < 72) {
                // Source column 0-8
                int vaultColumn = i / 8;
                // Destination row 0-7
                int destRow = i % 8;
                // Example: i = 19 gives source column 19 / 8 = 2 and row 19 % 8 = 3. Nine columns
                // times eight rows fill indices 0-71, and only columns of size above one offer a
                // card.
                if (layout.columnList.get(vaultColumn).size() > 1) {
                    Card vaultCard = layout.columnList.get(vaultColumn).getTop();
                    Card roadCard = layout.rowList.get(destRow).getTop();
                    if (canStack(vaultCard, roadCard)) {
                        alignCardTo(vaultCard, roadCard);
                        this.passEnded = true;
                        break;
                    }
                }
            }
            // Mark pile to row
            if (i > 71 && i < 80) {
                // Destination row 0-7
                int destRow = i - 72;
                // Indices 72-79 try the mark top on rows 0-7, and 80-87 try the cell top on the
                // same rows, one row per index.
                if (layout.markList.size() > 0) {
                    Card vaultCard = layout.markList.getTop();
                    Card roadCard = layout.rowList.get(destRow).getTop();
                    if (canStack(vaultCard, roadCard)) {
                        alignCardTo(vaultCard, roadCard);
                        this.passEnded = true;
                        break;
                    }
                }
            }
            // Cell pile to row
            if (i > 79 && i < 88) {
                // Destination row 0-7
                int destRow = i - 80;
                if (layout.cellList.size() > 0) {
                    Card vaultCard = layout.cellList.getTop();
                    Card roadCard = layout.rowList.get(destRow).getTop();
                    if (canStack(vaultCard, roadCard)) {
                        alignCardTo(vaultCard, roadCard);
                        this.passEnded = true;
                        break;
                    }
                }
            }
            // Column to column
            if (i > 87 && i < 169) {
                // Source column 0-8
                int vaultColumn = (i - 88) / 9;
                // Destination column 0-8
                int destRow = (i - 88) % 9;
                // Example: i = 100 gives (100 - 88) / 9 = 1 and 12 % 9 = 3, which is column 1 onto
                // column 3. The 81 indices 88-168 cover all 9 × 9 pairs, and pairs of the same
                // column are skipped.
                if (vaultColumn != destRow) {
                    if (layout.columnList.get(vaultColumn).size() > 1
                            && layout.columnList.get(destRow).size() > 1) {
                        CardPile pile1 = layout.columnList.get(vaultColumn);
                        Card vaultCard = pile1.getTop();
                        Card roadCard = layout.columnList.get(destRow).getTop();
                        // Card beneath the moved one
                        Card keptCard = pile1.cardAt(pile1.size() - 2);
                        boolean okay = keptCard != null;
                        // Beyond canStack, the hint is offered only if the card left beneath is
                        // empty, the step is not an exact one-lower or King-on-Ace step, or
                        // isValidPair holds. isLost applies the same test.
                        if (okay && canStack(vaultCard, roadCard) && (keptCard.isEmpty()
                                || roadCard.getRankValue() - 1 != vaultCard.getRankValue()
                                && (!CardHelper.hasRank(vaultCard, Rank.RANK_K)
                                || !CardHelper.hasRank(roadCard, Rank.RANK_A))
                                || SolitaireBase.isValidPair(vaultCard, roadCard))) {
                            placeBelow(vaultCard, roadCard);
                            this.passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Cell pile to column
            if (i > 168 && i < 178) {
                // Destination column 0-8
                int destRow = i - 169;
                if (layout.cellList.size() > 0) {
                    if (layout.columnList.get(destRow).size() > 1) {
                        Card vaultCard = layout.cellList.getTop();
                        Card roadCard = layout.columnList.get(destRow).getTop();
                        if (canStack(vaultCard, roadCard)) {
                            placeBelow(vaultCard, roadCard);
                            this.passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Column to a column holding a single card
            if (i > 177 && i < 187) {
                // Source column 0-8
                int vaultColumn = i - 178;
                if (layout.columnList.get(vaultColumn).size() > 2) {
                    Card vaultCard = layout.columnList.get(vaultColumn).getTop();
                    // The target comes from findSingleTopCard, not from i. All nine indices
                    // therefore share one target and differ only in the source column, which must
                    // have size above two.
                    Card roadCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (roadCard != null) {
                        alignCardTo(vaultCard, roadCard);
                        this.passEnded = true;
                        break;
                    }
                }
            }
            // Cell pile to a column holding a single card
            if (i > 186 && i < 188) {
                // Index 187 is the only slot for moving the cell top onto a single-card column.
                if (layout.cellList.size() > 0) {
                    Card vaultCard = layout.cellList.getTop();
                    Card roadCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (roadCard != null) {
                        alignCardTo(vaultCard, roadCard);
                        this.passEnded = true;
                        break;
                    }
                }
            }
            i = this.adjustPassIndex(i);
        }
        // When no index produced a candidate, the stock top card is pulsed instead of showing any
        // move.
        if (!this.passEnded) {
            Card peekCard = layout.gridCells.getTop();
            CardHelper.pulseCard(peekCard);
        }
    }

    /**
     * Deals two decks of 52 cards.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One index per candidate slot scanned in onMoveMade: 72 + 8 + 8 + 81 + 9 + 9 + 1 = 188.
        return 188;
    }

    /**
     * Checks whether no move is left.
     *
     * @return true, if the game has been lost and not all cards have been connected.
     */
    @Override
    public boolean isLost() {
        // A non-empty stock always leaves a move.
        if (layout.gridCells.size() > 0) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile vaultPile = layout.columnList.get(i);
            // Mirrors onMoveMade. The game goes on if a column card fits a row, if a column of
            // size above two can reach a single-card column, or if a column-to-column move passes
            // the same extra test.
            if (vaultPile.size() > 1) {
                Card vaultCard = vaultPile.getTop();
                if (findDestinationPile(vaultCard) != null) {
                    return false;
                }
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i != j) {
                        if (layout.columnList.get(j).size() == 1) {
                            if (vaultPile.size() > 2) {
                                return false;
                            }
                        }
                        else {
                            Card roadCard = layout.columnList.get(j).getTop();
                            Card keptCard = vaultPile.cardAt(vaultPile.size() - 2);
                            if (roadCard != null && keptCard != null) {
                                if (canStack(vaultCard, roadCard)) {
                                    if (keptCard.isEmpty()
                                            || roadCard.getRankValue() - 1 != vaultCard.getRankValue()
                                            && (!CardHelper.hasRank(vaultCard, Rank.RANK_K)
                                            || !CardHelper.hasRank(roadCard, Rank.RANK_A))
                                            || SolitaireBase.isValidPair(vaultCard, roadCard)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The mark top is checked only against rows, because canStack lets mark cards go nowhere
        // else.
        if (layout.markList.size() > 0
                && findDestinationPile(layout.markList.getTop()) != null) {
            return false;
        }
        // Any column of size one accepts the cell card, and so does any column whose top passes
        // canStack.
        if (layout.cellList.size() > 0) {
            Card cellCard = layout.cellList.getTop();
            if (findDestinationPile(cellCard) != null) {
                return false;
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() == 1) {
                    return false;
                }
                else {
                    if (canStack(cellCard, layout.columnList.get(i).getTop())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks whether the row piles hold more than 80 cards.
     *
     * @return true, if the row piles hold more than 80 cards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // Returns false while a card is animating. Otherwise it requires each of the eight row
        // piles to have size 14.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }


    @Override
    public void layoutTable() {
        // Deal step by step until all cards are out
        if (!restored) {
            autoPlayStep();
        }
        else {
            updateSideBar();
            pauseAudio();

            // Order matters: the stock refills an empty cell before moveWasteToTableau looks at
            // the cell, the automatic row move comes after both, and checkGameEnd runs last.
            checkAutoRestart();
            dealStockToWaste();
            moveWasteToTableau();
            tryAutoMoveCards();

            checkGameEnd();
        }
    }

    /**
     * Move the selected card onto the released card, or select the released card.
     *
     * @param stopCard the card released on
     */
    @Override
    public void onCardReleased(Card stopCard) {
        if (isAnimating()) {
            return;
        }

        CardPile pile = findOwnerPile(stopCard);
        if (pile == null) {
            return;
        }
        // Releasing on any stock card turns the next stock card onto the cell, whatever is
        // selected.
        if (layout.gridCells.equals(pile)) {
            recycleStock();
            return;
        }
        // Only a pile's top card can be a target. With nothing selected, canStack gets null and
        // returns false, so the release falls through to selecting stopCard.
        if (stopCard.equals(pile.getTop()) && canStack(this.selectedCard, stopCard)) {
            moveCards(this.selectedCard, stopCard);
            return;
        }
        selectCard(stopCard);
    }

    /**
     * Automatically move the pressed card to a row pile, or select it.
     *
     * @param vaultCard the card to deal with
     */
    @Override
    public void onCardPressed(Card vaultCard) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        if (vaultCard.isEmpty()) {
            return;
        }
        CardPile vaultPile = findOwnerPile(vaultCard);
        if (vaultPile == null) {
            return;
        }
        // Stock and row cards never move on a press, and mark and column cards must be the top of
        // their pile.
        if (layout.gridCells.equals(vaultPile)) {
            return;
        }
        if (layout.rowList.contains(vaultPile)) {
            return;
        }
        if (layout.markList.containsCard(vaultCard)) {
            if (!vaultCard.equals(layout.markList.getTop())) {
                return;
            }
        }
        if (layout.columnList.contains(vaultPile)) {
            // Only the top card of a column may be moved
            if (!vaultCard.equals(vaultPile.getTop())) {
                return;
            }
        }
        // The first accepting row, by index, gets the card. With none, the card is only selected,
        // and playMoveSound runs in both cases.
        CardPile destPile = findDestinationPile(vaultCard);
        if (destPile != null) {
            moveCards(vaultCard, destPile.getTop());
        }
        else {
            selectCard(vaultCard);
        }
        playMoveSound();
    }

    @Override
    public void refreshView() {
        // Undims and clears the selection. moveCards, selectCard, recycleStock and
        // tryAutoMoveCards all call it.
        if (this.selectedCard != null) {
            CardHelper.undimCard(this.selectedCard);
            this.selectedCard = null;
        }
    }

    /**
     * Creates the layout with its column and row piles.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Add 9 column piles
        for (int i = 0; i < 9; i++) {
            // The 9 columns and 8 rows fix the index math in onMoveMade (i / 8 and (i - 88) / 9)
            // and the column indices 0-8 used by autoPlayStep.
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        // Add 8 row piles
        for (int row = 0; row < 8; row++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(row));
        }
    }
}
