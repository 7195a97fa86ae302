package app.solitaire16;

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
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

/**
 * Game logic of the solitaire variant.
 *
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    // Cards currently selected for a move.
    private final CardPile staged;


    /** Instantiates a new game.
     *
     * @param level the level data.
     * @param boardSize the card spacing.
     * @param callback the callback handler.
     */
    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        // The base constructor runs before this line, so any override it calls sees staged still
        // null.
        super(level, boardSize, callback);

        // Initialize the select pile.
        staged = new CardPile();
    }

    /** Checks if a card dealt before the given card blocks it.
     *
     * @param pile the pile holding the card to check.
     * @param row the cards dealt before it.
     * @return true if a blocking pair is found, false otherwise.
     */
    private boolean hasHiddenMove(CardPile pile, CardPile row) {

        // Validate the top card.
        Card top = pile.cardAt(0);
        // An empty pile has no top card, so nothing can be blocked.
        if (top == null)
            return false;

        // No alternative if sequence starts with king.
        if (CardHelper.hasRank(top, Rank.RANK_K))
            return false;

        // Compare each card to the top card.
        for (int i = 0; i < row.size() - 1; i++) {

            // Validate the card.
            Card card = row.cardAt(i);
            // A missing card ends the whole check as not blocked; it is not skipped.
            if (card == null)
                return false;

            // Check if card is higher than top card.
            float delta = card.getRankValue() - top.getRankValue();
            // Only cards of higher rank than the top card can block it.
            if (delta > 0) {
                // Check for opposite move sequence.
                float remainder = delta % 2;

                // An even rank gap needs isValidPair to be true and an odd gap needs it to be
                // false. For example, a 9 over a 7 gives a gap of 2 and remainder 0.
                if ((remainder == 0 && isValidPair(card, top)) ||
                    (remainder == 1 && !isValidPair(card, top))) {

                    // Check if duplicate card on cells.
                    for (int j = i + 1; j < row.size(); j++) {
                        Card next = row.cardAt(j);
                        // A later card in the row with the same rank as the higher card, paired
                        // validly with it, completes the blocking pattern.
                        if (CardHelper.hasSameRank(card, next) &&
                            isValidPair(card, next)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /** Checks if the first card of the given sequence can be stacked on the given card.
     *
     * @param sequence the card sequence.
     * @param pile the top card of the destination pile.
     * @return true if the first card can be stacked to the pile, false otherwise.
     */
    private boolean canStack(Card sequence, Card pile) {

        // Verify cards.
        if (sequence == null || pile == null)
            return false;

        // Reject empty card.
        if (sequence.isEmpty())
            return false;

        // Get destination pile.
        CardPile target = findOwnerPile(pile);

        // Get source pile.
        CardPile source = findOwnerPile(sequence);

        // Verify piles.
        if (target == null || source == null)
            return false;

        // Accept only from valid source.
        if (!layout.columnList.contains(source) && !layout.cellList.equals(source))
            return false;

        // Check if dropping on tableau.
        if (layout.columnList.contains(target))
            return (pile.isEmpty() && CardHelper.hasRank(sequence, Rank.RANK_K)) ||
                    !isValidPair(sequence, pile) && sequence.getRankValue() == pile.getRankValue() - 1;

        // Check if dropping on foundation.
        if (layout.rowList.contains(target))
            return CardHelper.hasRank(sequence, Rank.RANK_A) && target.size() == 1 ||
                    CardHelper.hasSameSuit(sequence, pile) && sequence.getRankValue() == pile.getRankValue() + 1;

        // Targets that are neither tableau nor foundation piles, such as the stock or the waste,
        // never accept cards.
        return false;
    }

    /** Returns the pile to which the given sequence can be placed.
     *
     * @param sequence the card sequence.
     * @return the processed pile.
     */
    private CardPile findDestination(Card sequence) {

        // Try to place on foundation.
        for (int i = 0; i < layout.rowList.size(); i++)
            if (canStack(sequence, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);

        // No suitable destination found.
        return null;
    }

    /** Returns the cards from the given card to the top of its pile.
     *
     * @param card the starting card.
     * @return the sequence.
     */
    private CardPile sequenceFrom(Card card) {

        // Create a new pile.
        CardPile sequence = new CardPile();

        // Find original pile.
        CardPile owner = findOwnerPile(card);

        // Populate the sequence.
        if (owner != null)
            for (int i = owner.indexOfCard(card); i < owner.size(); i++)
                sequence.addCard(owner.cardAt(i));

        // Return the sequence.
        return sequence;
    }

    /** Returns the first movable run in the pile.
     *
     * @param pile the stack pile.
     * @return the sequence.
     */
    private CardPile firstMovableRun(CardPile pile) {

        // Iterate in order.
        for (int i = 0; i < pile.size(); i++) {

            // Validate the card.
            Card card = pile.cardAt(i);
            // Scanning from index 0 returns the run that starts lowest in the pile, which is the
            // longest one ending at the top. Selected and placeholder cards are never run starts.
            if (card == null || card.isFaceDown() || card.isEmpty())
                continue;

            // Add the sequence.
            if (isMovableRun(card))
                return sequenceFrom(card);

        }

        // Return empty pile.
        return new CardPile();
    }

    /** Checks if each card is one rank below the previous one.
     *
     * @param pile the sequence pile.
     * @return true if the pile is a descending run, false otherwise.
     */
    private boolean isDescendingRun(CardPile pile) {

        // Get the first card.
        Card card = pile.cardAt(0);
        // An empty pile is not a run.
        if (card == null)
            return false;

        // Compare each card.
        for (int i = 1; i < pile.size(); i++) {

            // Validate the card.
            Card next = pile.cardAt(i);
            if (next == null)
                return false;

            // Check for descending rank.
            if (next.getRankValue() != card.getRankValue() - 1)
                return false;

            // Update previous card.
            card = next;
        }

        // Accept the run.
        return true;
    }

    /** Counts the cards below the first card of each tableau run. */
    private int countSequenceSlots() {
        // A run of n cards has n - 1 places where it can be split. Runs of 3, 1 and 4 cards give 2
        // + 0 + 3 = 5. This total sizes the last pass group in onMoveMade.
        int total = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile run = firstMovableRun(layout.columnList.get(i));
            // A column with no movable run adds nothing, and it cannot go negative.
            if (run.size() > 0)
                total += run.size() - 1;
        }
        return total;
    }

    /** Checks if the cards from the given card up form a movable run.
     *
     * @param sequence the first card of the run.
     * @return true if the run can be moved, false otherwise.
     */
    private boolean isMovableRun(Card sequence) {

        // Verify card.
        if (sequence == null || sequence.isAnimating() || sequence.isEmpty() || sequence.isFaceDown())
            return false;

        // Get the cards from this card up.
        CardPile pile = sequenceFrom(sequence);

        // Check for invalid sequence.
        for (int i = 0; i < pile.size() - 1; i++)
            if (isValidPair(pile.cardAt(i), pile.cardAt(i + 1)))
                return false;

        // Accept sequence.
        return isDescendingRun(pile);
    }

    /** Turns the top stock card over onto the waste. */
    private void moveTalonToWaste() {

        // Save the current state.
        completeTurn();

        // Release the selection.
        refreshView();

        // Verify the deck.
        if (layout.gridCells.size() > 0) {

            // Check for except card.
            Card card = layout.gridCells.getTop();
            // A placeholder card on top of the stock stays in place. The sounds and side bar
            // update below still run.
            if (card != null && !card.isEmpty())
                layout.cellList.addFaceUp(layout.gridCells.removeLast());

            // Play sound effect.
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /** Moves a pile of cards from their original position to the given pile.
     *
     * @param select the selected cards.
     * @param pile the destination pile.
     */
    private void moveRunTo(CardPile select, CardPile pile) {

        // Verify the piles.
        if (select == null || pile == null)
            return;

        // Get the selected piles of the cards.
        CardPile selectPile = findOwnerPile(select.cardAt(0));
        // The source pile is taken from the first selected card, so every card in select must
        // share that pile.
        if (selectPile == null)
            return;

        // Add action to the undo stack.
        completeTurn();

        // Move the selected cards to the destination pile.
        selectPile.removeAll(select);
        // Cards leave the source before they join the destination, so no card is ever in two
        // piles.
        pile.addAll(select);
        // select may be the staged pile itself. refreshView empties it, so this call must follow
        // addAll or nothing would be moved.
        refreshView();

        // Play sound effect.
        GameHub.playSlideSound();
        playMoveSound();
    }

    /** Flips the first selected top card of the tableau. */
    private void revealHiddenCard() {

        // Abort this operation.
        if (isAnimating())
            return;

        // Search in each pile.
        for (int i = 0; i < layout.columnList.size(); i++) {
            // Only top cards are checked, and only the first selected one is flipped on each
            // layout pass.
            Card next = layout.columnList.get(i).getTop();
            if (next != null && next.isFaceDown()) {
                CardHelper.flipCard(next);
                break;
            }
        }
    }

    /** Moves the card and its dependent cards to the select pile.
     *
     * @param card the starting card.
     */
    private void stageRunFromPile(Card card) {

        // Find the main pile.
        CardPile pile = findOwnerPile(card);
        // Cards that belong to no pile cannot start a selection.
        if (pile == null)
            return;

        // Ignore card is not a run.
        if (!firstMovableRun(pile).containsCard(card))
            return;

        // Release previous cards.
        refreshView();

        // Get the card index.
        int index = pile.indexOfCard(card);

        // Get the list if cards.
        for (int i = index; i < pile.size(); i++) {

            // Select each card.
            Card next = pile.cardAt(i);
            // Placeholder cards are never staged. Every staged card is dimmed so that refreshView
            // can restore it.
            if (next != null && !next.isEmpty()) {
                CardHelper.dimCard(next);
                staged.addCard(next);
            }
        }
    }

    /** Moves the first movable run of the card's pile to the select pile.
     *
     * @param card the starting card.
     */
    private void stageSingleCard(Card card) {

        // Release previous cards.
        refreshView();

        // Find the main pile.
        CardPile pile = findOwnerPile(card);
        // Foundation cards can never be picked up.
        if (pile == null)
            return;

        // Ignore foundation cards.
        if (layout.rowList.contains(pile))
            return;

        // Take in one step the needed cards.
        CardPile list = firstMovableRun(pile);
        // The whole first movable run is staged, not just the pressed card.
        list.updateAll();

        // Add the card to the select pile.
        staged.addAll(list);
    }

    /** Deals the cards. */
    @Override
    protected void setupPiles() {

        // Deal cards to pile.
        dealCards(52);
    }

    /** Deals the next step of the opening layout. */
    private void dealNextStep() {

        // Abort this operation.
        if (isAnimating())
            return;

        // Advance the deal step.
        hintIndex++;

        // Load cards.
        if (hintIndex == 1)
            layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        else if (hintIndex == 2)
            layout.columnList.get(0).addAll(board2.takeCard());

        else if (hintIndex == 3)
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 4)
            layout.columnList.get(1).addAll(board2.takeCard());

        else if (hintIndex == 5)
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 6)
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 7)
            layout.columnList.get(2).addAll(board2.takeCard());

        else if (hintIndex == 8)
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 9)
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 10)
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 11)
            layout.columnList.get(3).addAll(board2.takeCard());

        else if (hintIndex == 12)
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 13)
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 14)
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 15)
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 16)
            layout.columnList.get(4).addAll(board2.takeCard());

        else if (hintIndex == 17)
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 18)
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 19)
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 20)
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 21)
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 22)
            layout.columnList.get(5).addAll(board2.takeCard());

        else if (hintIndex == 23)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 24)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 25)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 26)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 27)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 28)
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 29) {
            // This is the last of the 28 column steps. Column n gets n turned-down additions and
            // then one face-up addition. Setting restored makes layoutTable switch from dealing to
            // play. Each layoutTable call deals exactly one step.
            layout.columnList.get(6).addAll(board2.takeCard());

            // Dealing is complete.
            restored = true;
        }

        // Play the deal sound.
        playPutSound();
    }

    /** Moves a safe top card to the foundation. */
    private void autoMoveToFoundation() {

        // Abort this operation.
        if (isAnimating())
            return;

        // Validate auto-move preference.
        if (SolitaireHelper.isAutoProcessOff())
            return;

        // Find destination also for single card from the tableau.
        CardPile pile = null, index = null;
        // card and index keep the values from the last column tried, so the move below uses the
        // pair that was found.
        Card card = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            index = layout.columnList.get(i);
            // Columns holding only one card are never auto-moved from.
            if (index.size() > 1) {
                card = index.getTop();
                pile = findDestination(card);

                // Reject if pile causes hidden sequence.
                if (wouldBlockLowerCards(card, pile))
                    pile = null;
                // The first column in order with a safe foundation move wins.
                if (pile != null)
                    break;
            }
        }

        // Search from the cell pile.
        if (pile == null)
            if (layout.cellList.size() > 0) {
                // The waste is tried only when no tableau card could move.
                index = layout.cellList;
                card = index.getTop();
                // If the move would block lower cards, pile stays null and nothing moves.
                CardPile last = findDestination(card);

                // Reject if pile causes hidden sequence.
                if (!wouldBlockLowerCards(card, last))
                    pile = last;
            }

        // Do nothing if no auto move.
        if (pile != null && card != null) {

            // Save the state for undo/redo.
            finishMove();

            // Move the card to foundation.
            pile.addCard(card);
            // The card is added before it is removed from its pile, so it always stays in some
            // pile.
            index.removeCard(card);

            // Refresh view.
            refreshView();

            // Undim card and add movement effect.
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /** Returns true if another foundation is more than one rank below the card. */
    private boolean wouldBlockLowerCards(Card card, CardPile pile) {

        // Always accept first card.
        if (CardHelper.hasRank(card, Rank.RANK_A))
            return false;

        // Compare with the other foundations.
        for (int i = 0; i < layout.rowList.size(); i++) {
            // The destination foundation itself is left out of the comparison.
            if (!layout.rowList.get(i).equals(pile)) {
                Card foundation = layout.rowList.get(i).getTop();
                // A card of rank 6 is held back while another foundation tops at 4 or lower, since
                // 4 < 6 - 1. A top of 5 allows it.
                if (foundation != null && foundation.getRankValue() < card.getRankValue() - 1)
                    return true;
            }
        }

        // Cards are safe to move.
        return false;
    }

    /**
     * Each check pairs one card with the cards dealt just before it. The start plus the length
     * gives the single card: 27 + 2 = 29, 30 + 3 = 33, 34 + 4 = 38, 39 + 5 = 44, 45 + 6 = 51.
     * Returning false rejects the deal.
     */
    @Override
    public boolean isDealComplete(CardPile pile) {

        // Check each dealt column for a blocked card.
        if (hasHiddenMove(pile.subPile(29, 1), pile.subPile(27, 2)) ||
            hasHiddenMove(pile.subPile(33, 1), pile.subPile(30, 3)) ||
            hasHiddenMove(pile.subPile(38, 1), pile.subPile(34, 4))||
            hasHiddenMove(pile.subPile(44, 1), pile.subPile(39, 5)) ||
            hasHiddenMove(pile.subPile(51, 1), pile.subPile(45, 6))) {

            // Log debug message.
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            // A rejected deal is logged with the time before the caller acts on it.
            return false;
        }
        return true;
    }

    /** Returns true if no move is left. */
    @Override
    public boolean isLost() {

        // Verify the piles to determine if still lost.
        if (layout.gridCells.size() > 0)
            return false;

        // Search the moves of the cell card.
        if (layout.cellList.size() > 0) {
            // The game is never lost while the stock still has cards, so only the waste top needs
            // checking here.
            Card selected = layout.cellList.getTop();
            if (findDestination(selected) != null)
                return false;

            // Check if the cell card fits a tableau pile.
            for (int i = 0; i < layout.columnList.size(); i++)
                if (canStack(selected, layout.columnList.get(i).getTop()))
                    return false;
        }

        // Search the top cards of the tableau.
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            // A null top goes through to findDestination. canStack rejects null, so it never
            // counts as a move.
            if ((card == null || !card.isEmpty()) && findDestination(card) != null)
                return false;
        }

        // Check tableau for available moves.
        for (int i = 0; i < layout.columnList.size(); i++) {

            // Compare top card(s).
            CardPile list = layout.columnList.get(i);
            for (int j = 0; j < list.size(); j++) {

                // Check for available move.
                Card top = list.cardAt(j);
                if (isMovableRun(top)) {

                    // Compare with the other piles.
                    for (int k = 0; k < layout.columnList.size(); k++)
                        if (k != i) {

                            // Check if card can be added.
                            Card pileNext = layout.columnList.get(k).getTop();
                            if (pileNext != null) {
                                // A run that starts at index 1 is not counted as a move onto a
                                // placeholder top.
                                if (!pileNext.isEmpty() || j != 1)
                                    if (canStack(top, pileNext))
                                        return false;
                            }
                        }
                }
            }
        }

        // No more move for foundation.
        return true;
    }

    /** Performs a move if a card (or dependent card) is selected.
     *
     * @param card the released card.
     */
    @Override
    public void onCardReleased(Card card) {

        // Abort this operation.
        if (isAnimating())
            return;

        // Get the selected detail.
        CardPile index = findOwnerPile(card);
        if (index == null)
            return;

        // Flip event on the deck.
        if (layout.gridCells.equals(index)) {
            // A release on the stock always turns one card and never selects.
            moveTalonToWaste();
            return;
        }

        // Add waste cards to the select pile.
        if (layout.cellList.equals(index)) {
            // Any earlier selection is dropped before the waste top is staged.
            refreshView();
            staged.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
            return;
        }

        // Select the first card.
        if (staged.size() == 0) {
            // With nothing staged, the release only makes a selection.
            stageSingleCard(card);
        }
        else {
            // Check if the cards are in the same pile.
            CardPile src = findOwnerPile(staged.cardAt(0));
            // A second release on the same pile restarts the selection from the released card.
            if (index.equals(src))
                stageRunFromPile(card);
            else if (layout.rowList.contains(index)) {
                // Only the top staged card can go to a foundation. copyFrom(size - 1) takes just
                // that card.
                if (canStack(staged.getTop(), index.getTop()))
                    moveRunTo(staged.copyFrom(staged.size() - 1), index);
                else
                    stageSingleCard(card);
            }
            else if (canStack(staged.cardAt(0), index.getTop()))
                moveRunTo(staged, index);
            else
                stageSingleCard(card);
        }
    }

    /** Finds the destination pile of the card and performs the move.
     *
     * @param card the pressed card.
     */
    @Override
    public void onCardPressed(Card card) {

        // Abort this operation.
        if (isAnimating())
            return;

        // Ignore double click event.
        if (SolitaireHelper.isDoubleClickOff())
            return;

        // Get the selected detail.
        CardPile index = findOwnerPile(card);
        // Cards that belong to no pile are ignored.
        if (index == null)
            return;

        // Ignore foundation and stock.
        if (layout.rowList.contains(index) || layout.gridCells.equals(index))
            return;

        // Confirm card availability.
        if (layout.columnList.contains(index)) {
            // Only the top card of a column or of the waste can be sent by a press.
            if (!card.equals(index.getTop()))
                return;
        }
        else if (layout.cellList.equals(index))
            if (!card.equals(layout.cellList.getTop()))
                return;

        // Find possible destination.
        CardPile dest = findDestination(card);
        // The move sound plays even when no destination is found.
        if (dest != null)
            moveRunTo(new CardPile(card), dest);

        // Play sound effect.
        playMoveSound();
    }

    /** Releases cards from the select pile and refreshes.*/
    @Override
    public void refreshView() {

        // Remove all cards from previous selection.
        if (staged.size() > 0) {
            // Cards are restored before the list is cleared, while they are still reachable.
            staged.refreshAll();
            staged.clear();
        }
    }

    @Override
    public int getPassCountFor(int pile) {
        // Passes 0 to 65 are fixed, and each split slot adds one pass per column. With 3 slots the
        // count is 7 * 3 + 66 = 87, matching the bound of the last pass group in onMoveMade.
        return 7 * pile + 66;
    }

    @Override
    public boolean isWon() {

        // No movement in progress.
        if (isAnimating())
            return false;

        // Verify total card count.
        return SolitaireHelper.totalCardsEquals(layout.rowList, 56);
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once more than 30 cards sit on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * The order matters. checkGameEnd runs last so it sees the moves made earlier in the same
     * pass. Each automatic step moves at most one card per call.
     */
    @Override
    public void layoutTable() {

        // Initial dealing.
        if (!restored)
            dealNextStep();

        else {

            // Update the side bar.
            updateSideBar();

            // Pause audio.
            pauseAudio();

            // Restart automatically if stuck.
            checkAutoRestart();

            // Reveal a hidden card.
            revealHiddenCard();

            // Refill the waste.
            refillWaste();

            // Move a safe card to the foundation.
            autoMoveToFoundation();

            // Check for win/loss.
            checkGameEnd();
        }
    }

    /** Moves the top stock card to the empty waste.*/
    private void refillWaste() {

        // Abort this operation.
        if (isAnimating())
            return;

        // Verify the deck.
        if (layout.gridCells.size() > 0)
            if (layout.cellList.size() == 0) {
                // The waste is refilled only when it is empty, and only from a non-empty stock.
                layout.cellList.addFaceUp(layout.gridCells.removeLast());

                // Play sound effect.
                GameHub.playSlideSound();
                playMoveSound();
            }
    }

    /** Searches the passes for the next possible move. */
    @Override
    public void onMoveMade() {

        // Abort this operation.
        if (isAnimating())
            return;

        // Calculate the pass count.
        int total = countSequenceSlots();

        // Initialize the passes with the total count.
        initPassesWith(total);

        // Try each pass in turn.
        for (int i = passIndex + 1;
             i < passLimit; i = adjustPassIndex(i) + 1) {

            // Update the pass count for re-entrant.
            passIndex = i;

            // Pass 0: if cell card can be stacked on foundation.
            if (i > -1 && i < 1 && layout.cellList.size() > 0) {

                // Check if there is pass movement.
                CardPile pile = findDestination(layout.cellList.getTop());
                // The pass loop resumes after passIndex, so repeated hints step through moves
                // instead of always showing the first one.
                if (pile != null) {

                    // Find card to be aligned.
                    alignCardTo(layout.cellList.getTop(), pile.getTop());

                    // Sub-task has been completed.
                    passEnded = true;
                    // Only one hint is shown per call.
                    break;
                }
            }

            // Passes 1-7: if a top card can be stacked on foundation.
            if (i > 0 && i < 8) {

                // Check if there are pass movements.
                Card select = layout.columnList.get(i - 1).getTop();
                // Pass i checks column i - 1, so passes 1 to 7 cover columns 0 to 6.
                CardPile pile = findDestination(select);
                if (pile != null) {

                    // Find card to be aligned.
                    alignCardTo(select, pile.getTop());

                    // Sub-task has been completed.
                    passEnded = true;
                    break;
                }
            }

            // Pass 8: if the cell card can be stacked on a tableau pile.
            if (i > 7 && i < 9 && layout.cellList.size() > 0) {
                Card card = null;
                for (int j = 0; j < layout.columnList.size(); j++) {
                    Card next = layout.columnList.get(j).getTop();
                    // Placeholder tops are skipped, so this pass never targets an empty column.
                    if (next != null && !next.isEmpty())
                        if (canStack(layout.cellList.getTop(), next)) {
                            card = next;
                            break;
                        }
                }

                // Check if there is pass movement.
                if (card != null) {
                    // Find card to be aligned.
                    placeBelow(layout.cellList.getTop(), card);

                    // Sub-task has been completed.
                    passEnded = true;
                    break;

                }
            }

            // Passes 9-57: move a run from one tableau pile to another.
            if (i > 8 && i < 58) {
                // From-column is idx / 7 and to-column is idx % 7. For example, i = 20 gives idx
                // 11, which moves from column 1 to column 4. The 49 index pairs less the 7
                // same-column pairs leave 42 real moves.
                int idx = i - 9;

                // #1-#1, #2-#2, #3-#3, #4-#4, #5-#5, #6-#6, #7-#7 aren't valid moves.
                if (idx / 7 != idx % 7) {

                    // Find a move from pile to another.
                    CardPile pile = firstMovableRun(layout.columnList.get(idx / 7));
                    if (pile.size() > 0) {
                        CardPile list = layout.columnList.get((idx % 7));
                        // Target columns holding a single card are not used here.
                        if (list.size() > 1) {
                            Card source = pile.cardAt(0);
                            Card target = list.getTop();

                            // Check if there is pass movement.
                            if (canStack(source, target)) {
                                stackOnPile(pile, target);

                                // Sub-task has been completed.
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Pass 58: if the cell card is a king.
            if (i > 57 && i < 59) {
                // A king in the waste is offered only when a single top card target is found.
                if (layout.cellList.size() > 0)
                    if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                        Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (card != null) {

                            // Find card to be aligned
                            alignCardTo(layout.cellList.getTop(), card);

                            // Sub-task has been completed.
                            passEnded = true;
                            break;
                        }
                    }
            }

            // Passes 59-65: move a run starting with a king.
            if (i > 58 && i < 66) {

                // Index of the king, if any.
                int start = -1;

                // Get the pile.
                CardPile pile = layout.columnList.get(i - 59);

                // Check if there is a pass movement.
                for (int index = 2; index < pile.size(); index++) {
                    // The scan starts at index 2, so kings at index 0 or 1 are never offered.
                    Card card = pile.cardAt(index);
                    if (card != null && !card.isFaceDown()) {
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            start = index;
                            break;
                        }
                    }
                }

                if (start != -1) {
                    // Get the first card for the pile.
                    Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card != null) {
                        // Find card to be aligned.
                        fanOnPile(new CardPile(pile.copyFrom(start)), card);

                        // Sub-task has been completed.
                        passEnded = true;
                        break;
                    }
                }
            }

            // Remaining passes: move part of a run onto a tableau pile.
            if (i > 65 && i < 66 + total * 7) {

                // The part of the run to move.
                CardPile pile = null;

                // Prepare the passes for each card.
                int idx = i - 66, listIndex = idx % total;

                // Find the cards route in each interval.
                int counter = 0, index = idx / total;
                // idx % total selects the split slot and idx / total selects the target column.
                // For example, total = 3 and i = 73 give idx 7, slot 1 and column 2. When total is
                // 0 the range test above is false, so the modulo never runs with a zero divisor.
                if (layout.columnList.get(index).size() > 1) {
                    for (int j = 0; j < layout.columnList.size(); j++) {

                        // Check if there is a pass movement.
                        CardPile next = firstMovableRun(layout.columnList.get(j));
                        for (int k = 1; k < next.size(); k++) {
                            // Slots are counted across the columns' runs in column order, from
                            // index 1 up. Every slot from 0 to total - 1 is reached exactly once.
                            if (counter == listIndex) {
                                pile = new CardPile(next.copyFrom(k));
                                break;
                            }
                            counter++;
                        }
                        if (pile != null)
                            break;
                    }

                    if (pile != null && pile.size() > 0) {
                        Card card = layout.columnList.get(index).getTop();

                        // Check if there is pass movement.
                        Card source = pile.cardAt(0);
                        // Only the cut part of the run is tested against the target's top card.
                        if (canStack(source, card)) {
                            stackOnPile(pile, card);

                            // Sub-task has been completed.
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
        }

        // Animate the deck if nothing found.
        if (!passEnded)
            CardHelper.pulseCard(layout.gridCells.getTop());

    }

    /** Creates the tableau and foundation piles. */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        // i is declared outside the loop. It is used only for the foundation loop and starts it at
        // 0.
        int i = 0;

        // Create the tableau piles.
        for (int column = 0; column < 7; column++) {
            // The 7 columns match the column indices used by dealNextStep and by the pass ranges
            // in onMoveMade.
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(column));
        }

        // Create the foundation piles.
        for (; i < 4; i++) {
            // Four foundations are created here. isWon counts cards across all of them.
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
