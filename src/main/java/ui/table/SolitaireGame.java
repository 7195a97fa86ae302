/*
 * Plays a one-deck patience with ten columns, four foundations and a stock, on top of the
 * SolitaireBase game loop. Each layoutTable call advances the deal by one card until restored is
 * set. After that, each call does the per-turn upkeep, including at most one automatic foundation
 * move. Touches arrive through onCardReleased and onCardPressed: a first touch fills dragPile with
 * a column's longest same-suit run, and a second touch drops it through canStackOn and moveRun.
 * refreshView empties dragPile after every change. onMoveMade walks numbered passes to show hints,
 * and isLost checks the same kinds of move.
 */
package ui.table;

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
 * Rules for the TableScreen board: 10 fanned columns (columnList), 4 foundations (rowSlots) and a
 * stock (gridCells) with no waste. Modeled on the 10-column, 4-foundation sibling
 * game.spider.SpiderGameLogic, without its cell: the deal puts four face-up cards on each column
 * and the other 12 in the stock, and a tap on the stock deals one card face up onto each column
 * from the left while it lasts. Columns build down in suit and same-suit runs move together; an
 * empty column takes any card or run. Foundations build up in suit from the ace. Won when the four
 * foundations hold all 52 cards.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Holds the cards the player has picked up. refreshView empties it.
     */
    private final CardPile dragPile = new CardPile();

    /**
     * Only forwards to SolitaireBase; the sole state of this class is the empty dragPile.
     */
    public SolitaireGame(ActionCounter counter, CardSpacing specs, GameCallback listener) {
        super(counter, specs, listener);
    }

    /**
     * Moves at most one column top per call to a foundation, scanning columns left to right.
     */
    private void autoMoveSequence() {
        // Skipped while anything animates; the next layoutTable call tries again, so the move is
        // only deferred.
        if (isAnimating())
            return;

        // The player's auto-move setting turns this off entirely.
        if (SolitaireHelper.isAutoProcessOff())
            return;

        // Scans left to right, so the leftmost eligible column moves first; the return after one
        // move leaves the next one for a later call.
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile sourcePile = layout.columnList.get(i);
            Card card = sourcePile.getTop();
            // A column showing only its empty slot card has nothing to send.
            if (card == null || card.isEmpty())
                continue;
            CardPile pile = findTargetPile(card);
            if (pile != null) {
                // finishMove runs first, then the card is added before it is removed; refreshView
                // afterwards drops any picked-up run, which may have held the moved card.
                finishMove();
                pile.addCard(card);
                sourcePile.removeCard(card);
                refreshView();
                CardHelper.undimCard(card);
                GameHub.playSlideSound();
                playMoveSound();
                return;
            }
        }
    }

    /**
     * True when the card is free to pick up and it, together with every card above it, forms one
     * same-suit run descending by one.
     */
    private boolean isMovableRun(Card card) {
        // Animating, slot and face-down cards can't start a run.
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown())
            return false;

        return isValidRun(collectRunFrom(card));
    }

    /**
     * Only a column may be the source. Onto a column, an empty slot takes any card; otherwise the
     * card must be the same suit and one rank lower. Onto a foundation, an ace takes the empty
     * slot; otherwise the card must be the same suit and one rank higher.
     */
    private boolean canStackOn(Card card, Card target) {
        // Null tops, as from a pile without a slot card, are refused, and so is a slot card as the
        // mover.
        if (card == null || target == null || card.isEmpty())
            return false;

        CardPile targetPile = findOwnerPile(target);
        CardPile sourcePile = findOwnerPile(card);
        if (targetPile == null || sourcePile == null)
            return false;

        // Foundations never give cards back and the stock only deals, so only column cards pass.
        if (!layout.columnList.contains(sourcePile))
            return false;

        if (layout.columnList.contains(targetPile)) {
            // An empty column shows its slot card, so any card may go there.
            if (target.isEmpty())
                return true;
            // Example: a six of hearts onto a seven of hearts passes; a six of hearts onto a seven
            // of spades, or a five of hearts onto a seven of hearts, fails.
            return CardHelper.hasSameSuit(card, target) &&
                    card.getRankValue() == (target.getRankValue() - 1);
        }

        if (layout.rowSlots.contains(targetPile)) {
            // An empty foundation's top is its slot card, so only an ace can open it.
            if (target.isEmpty())
                return CardHelper.hasRank(card, Rank.RANK_A);
            // After the ace, each card continues the suit one rank up, for example a four of clubs
            // onto a three of clubs.
            return CardHelper.hasSameSuit(card, target) &&
                    card.getRankValue() == (target.getRankValue() + 1);
        }

        // Any other target pile, such as the stock, is refused.
        return false;
    }

    /**
     * Returns the first foundation, in order, that accepts card, or null if none does.
     */
    private CardPile findTargetPile(Card card) {
        // canStackOn gets each foundation's top, which is its slot card while the foundation is
        // empty; the first match wins, so an ace goes to the leftmost empty foundation.
        for (int i = 0; i < layout.rowSlots.size(); i++)
            if (canStackOn(card, layout.rowSlots.get(i).getTop()))
                return layout.rowSlots.get(i);
        return null;
    }

    /**
     * Copies card and every card above it in its pile.
     */
    private CardPile collectRunFrom(Card card) {
        // A card found in no pile yields an empty run.
        CardPile run = new CardPile();
        CardPile owner = findOwnerPile(card);
        if (owner != null) {
            // Copies from the card's own index to the top in pile order, so the run's first card
            // is the one given.
            int index = owner.indexOfCard(card);
            for (int i = index; i < owner.size(); i++)
                run.addCard(owner.cardAt(i));
        }
        return run;
    }

    /**
     * Returns the longest movable run ending at the pile's top, or an empty pile.
     */
    private CardPile findMovableRun(CardPile pile) {
        // Scans bottom up, and the first card that starts a valid run gives the longest one.
        // Example: a column of slot, nine of spades, eight of hearts, seven of hearts yields the
        // eight and seven of hearts. A lone top card always qualifies unless it is face down or
        // animating, so the result is empty only for an empty column or such a top.
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null || card.isFaceDown() || card.isEmpty())
                continue;
            if (isMovableRun(card))
                return collectRunFrom(card);
        }
        return new CardPile();
    }

    /**
     * Checks each neighbouring pair: the upper card must share the suit and be one rank lower. A
     * single card passes. Example: eight, seven, five of hearts fails at the five.
     */
    private boolean isValidRun(CardPile run) {
        Card prev = run.cardAt(0);
        for (int i = 1; i < run.size(); i++) {
            Card next = run.cardAt(i);
            if (CardHelper.hasSameSuit(prev, next) && next.getRankValue() == (prev.getRankValue() - 1))
                prev = next;
            else
                return false;
        }
        return true;
    }

    /**
     * Deals one stock card face up onto each column from the left, as far as the stock lasts.
     */
    private void dealStock() {
        // completeTurn runs before the piles change, and refreshView drops any picked-up run
        // because the columns grow under it.
        completeTurn();
        refreshView();
        // removeLast takes the stock's top card. With 12 stock cards, the first tap feeds all ten
        // columns and the second tap only columns 0 and 1.
        for (int i = 0; i < layout.columnList.size() && layout.gridCells.size() > 0; i++)
            layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        // The side bar shows the stock count, so it is refreshed after the deal.
        updateSideBar();
        playMoveSound();
    }

    /**
     * Removes fromPile's cards from the pile that holds its first card, then appends them to
     * toPile in the same order.
     */
    private void moveRun(CardPile fromPile, CardPile toPile) {
        // With nothing to move or no destination, no turn is recorded.
        if (fromPile == null || toPile == null || fromPile.size() == 0)
            return;

        // The source is found from the run's first card, so every card of fromPile must sit in
        // that one pile.
        CardPile source = findOwnerPile(fromPile.cardAt(0));
        if (source == null)
            return;

        completeTurn();
        // Removing and adding must come before refreshView: fromPile is often dragPile itself,
        // which refreshView clears, and clearing it first would move nothing.
        source.removeAll(fromPile);
        toPile.addAll(fromPile);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Picks up the longest movable run of the touched card's column; anything else only clears
     * the selection.
     */
    private void selectCard(Card card) {
        // Any earlier selection is dropped first, so each touch starts a fresh pick-up.
        refreshView();
        if (card.isEmpty())
            return;

        CardPile owner = findOwnerPile(card);
        // A null owner is not in columnList either, so unknown cards stop here.
        if (!layout.columnList.contains(owner))
            return;

        // The run comes from the column, not from the touched card, so touching any card of a
        // column picks up its longest movable run.
        CardPile run = findMovableRun(owner);
        run.updateAll();
        dragPile.addAll(run);
    }

    /**
     * One deal step per layoutTable call while restored is false, counted in hintIndex. Steps
     * 1-40 put one face-up card on column (step - 1) / 4; step 41 sends the other 12 cards face
     * down to the stock and ends the deal.
     */
    private void dealNextCard() {
        // Waits for the previous card's animation, so the deal lands one card at a time.
        if (isAnimating())
            return;

        hintIndex++;
        if (hintIndex <= 40) {
            // Example: step 5 puts board2 card 4 on column 1, and step 40 puts card 39 on column
            // 9.
            layout.columnList.get((hintIndex - 1) / 4).addFaceUp(board2.cardAt(hintIndex - 1));
        } else {
            // Cards 40 to 51 form the 12-card stock; setting restored switches layoutTable over to
            // play.
            layout.gridCells.appendAllTurnedDown(board2.subPile(40, 12));
            restored = true;
        }

        playPutSound();
    }

    /**
     * Resumes after the last pass shown. Passes 0-9 column top to a foundation, 10-19 run onto
     * another column, 20-29 run onto an empty column. When no hint is found, the stock top is
     * highlighted.
     */
    @Override
    public void onMoveMade() {
        // No hint is shown while cards move.
        if (isAnimating())
            return;

        initPasses();
        boolean hintFound = false;

        // Starts after the pass stored last time, so repeated hint requests cycle through
        // different moves.
        int step = passIndex;
        while (true) {
            int i = step + 1;
            // Past passLimit the search stops, and the stock pulse below handles the no-hint case.
            if (i >= passLimit)
                break;
            // The pass is stored before it is tested, so the next call resumes after it even when
            // it shows a hint.
            passIndex = i;

            if (i < 10) {
                // An empty column's top is its slot card, which findTargetPile rejects.
                Card card = layout.columnList.get(i).getTop();
                CardPile pile = findTargetPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    hintFound = true;
                    break;
                }
            }

            if (i > 9 && i < 20) {
                // Pass 10 + c tries column c's longest run on the other columns. Its own column
                // never matches, because its top is lower than the run's first card.
                CardPile run = findMovableRun(layout.columnList.get(i - 10));
                if (run.size() > 0) {
                    Card target = null;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        // Empty columns have their own passes.
                        if (layout.columnList.get(j).size() > 1
                                && canStackOn(run.cardAt(0), layout.columnList.get(j).getTop())) {
                            target = layout.columnList.get(j).getTop();
                            break;
                        }
                    }
                    if (target != null) {
                        stackOnPile(run, target);
                        hintFound = true;
                        break;
                    }
                }
            }

            // run onto an empty column, unless the run already fills its column
            if (i > 19 && i < 30) {
                CardPile column = layout.columnList.get(i - 20);
                // Size 1 is just the slot, so an empty column has nothing to offer here.
                if (column.size() > 1) {
                    CardPile run = findMovableRun(column);
                    Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    // A target from findSingleTopCard is required, and the run must not start
                    // right on the slot; otherwise the move would only relocate the whole column.
                    if (target != null && run.size() > 0 && !run.cardAt(0).equals(column.cardAt(1))) {
                        fanOnPile(run, target);
                        hintFound = true;
                        break;
                    }
                }
            }

            // adjustPassIndex picks where the search continues, and the loop then adds one.
            step = adjustPassIndex(i);
        }

        // With no hint, the stock's top is pulsed to point at a deal; an empty stock has no top,
        // so nothing happens.
        if (!hintFound && layout.gridCells.getTop() != null)
            CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles() {
        // One 52-card deck: 40 cards to the columns and 12 to the stock.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Ten columns times the three kinds of pass that onMoveMade tests.
        return 30;
    }

    /**
     * Never lost while the stock has cards. Otherwise lost when no column top can go to a
     * foundation and no run can move onto another column.
     */
    @Override
    public boolean isLost() {
        // A deal is always possible while the stock has cards.
        if (layout.gridCells.size() > 0)
            return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile column = layout.columnList.get(i);
            CardPile run = findMovableRun(column);
            // Columns whose top can't move are skipped.
            if (run.size() == 0)
                continue;

            // A foundation move for the column's top keeps the game alive.
            if (findTargetPile(column.getTop()) != null)
                return false;

            // Only the first card of the longest run is tried on other columns; the shorter tails
            // of that run are not tested.
            Card card = run.cardAt(0);
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i == j)
                    continue;
                Card top = layout.columnList.get(j).getTop();
                // A null top, as for a pile without a slot card, can't receive anything.
                if (top == null)
                    continue;
                if (top.isEmpty()) {
                    // An empty column counts as a move unless the run already fills its column.
                    if (!card.equals(column.cardAt(1)))
                        return false;
                } else if (canStackOn(card, top))
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Compares the card count over the four foundations with 40.
        return SolitaireHelper.countCards(layout.rowSlots) > 40;
    }

    /**
     * Each foundation starts with its empty slot, so 14 means thirteen cards.
     */
    @Override
    public boolean isWon() {
        // No win is reported while a card still animates, so the last move finishes first.
        if (isAnimating())
            return false;

        return SolitaireHelper.allPilesHaveSize(layout.rowSlots, 14);
    }

    @Override
    public void layoutTable() {
        // Dealing phase: one card per call.
        if (!restored)
            dealNextCard();
        else {
            // Play phase. autoMoveSequence runs before checkGameEnd, so the end check sees the
            // piles after the automatic move.
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            autoMoveSequence();
            checkGameEnd();
        }
    }

    /**
     * A tap on the stock deals; with nothing picked up a tap picks up. Dropping on a foundation
     * moves only the last picked card; dropping on a column moves the whole picked run.
     */
    @Override
    public void onCardReleased(Card card) {
        // Touches are ignored while cards move.
        if (isAnimating())
            return;

        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;

        // A stock tap deals whatever is selected; dealStock drops the selection.
        if (layout.gridCells.equals(pile))
            dealStock();
        else if (dragPile.size() == 0)
            selectCard(card);
        else if (layout.rowSlots.contains(pile)) {
            // Foundations take one card at a time, so only the last picked card is tested and
            // moved. Example: with the five, four and three of clubs picked up and the two of
            // clubs on a foundation, only the three moves.
            if (canStackOn(dragPile.getTop(), pile.getTop()))
                moveRun(dragPile.copyFrom(dragPile.size() - 1), pile);
            else
                selectCard(card);
        } else {
            // Columns take the whole run, judged by its first card; a drop on the run's own column
            // fails here and re-selects.
            if (canStackOn(dragPile.cardAt(0), pile.getTop()))
                moveRun(dragPile, pile);
            else
                selectCard(card);
        }
    }

    /**
     * Does nothing when double-click is off. Otherwise it sends the tapped column's top card to a
     * foundation that accepts it, or else picks up.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating())
            return;

        // This setting turns presses into no-ops, while releases still work.
        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;

        // Whichever card of the pile was pressed, the pile's top is used.
        Card top = pile.getTop();
        if (top == null)
            return;

        // A foundation move wins over picking up; otherwise selectCard picks up the column's
        // longest run, not just the top.
        CardPile targetPile = findTargetPile(top);
        if (targetPile != null) {
            moveRun(new CardPile(top), targetPile);
            playMoveSound();
        } else
            selectCard(top);
    }

    @Override
    public void refreshView() {
        // Nothing happens when nothing is picked; otherwise refreshAll runs on the picked cards
        // before the pile is emptied.
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Columns and foundations each get an empty slot; the stock gets none, so the screen's side
     * bar hides once it is empty.
     */
    @Override
    protected void createPiles() {
        // A fresh LevelData replaces any earlier layout, so no piles carry over between calls.
        layout = new LevelData();

        // Ten columns, matching the (hintIndex - 1) / 4 deal and the ten-pass groups of
        // onMoveMade.
        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        // Four foundations, each of which isWon expects to reach 14 cards.
        for (int i = 0; i < 4; i++) {
            layout.rowSlots.add(new CardPile());
            addEmptySlot(layout.rowSlots.get(i));
        }
    }
}
