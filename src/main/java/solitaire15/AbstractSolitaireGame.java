/*
 * Runs the rules and the move search of a solitaire with nine columns, four foundations and a
 * seven-card stock, on top of SolitaireBase. createPiles puts an empty slot card at the bottom of
 * each column and foundation, so a pile of size 1 is empty and a column's bottom real card sits at
 * index 1. layoutTable deals one card per call until the deal sets restored, then runs the
 * automatic foundation move and the end checks. Releasing on a card selects a movable run into
 * dragPile, and a later release on another pile tries to move that selection. onMoveMade walks
 * numbered passes to find the next available move.
 */
package solitaire15;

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

public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * The current selection. Cards are dimmed as they are added, and refreshView refreshes and
     * then empties it, so each path that starts a new selection calls refreshView first.
     */
    private final CardPile dragPile = new CardPile();

    public AbstractSolitaireGame(ActionCounter level, CardSpacing pointConfig, GameCallback listener) {
        super(level, pointConfig, listener);
    }

    /**
     * Moves at most one card to a foundation per call, trying column tops in index order and then
     * each stock card, and passes over a card while isBlockedByLowerPile holds. Nothing happens
     * during an animation or while automatic processing is off.
     */
    private void autoMoveSelection() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        Card card = null;
        CardPile foundPile = null;
        CardPile movingPile = null;
        int i = 0;
        for (; i < layout.columnList.size(); i++) {
            movingPile = layout.columnList.get(i);
            // A size above 1 means the column holds a real card above its empty slot.
            if (movingPile.size() > 1) {
                card = movingPile.getTop();
                if (card == null) {
                    continue;
                }
                foundPile = findTargetPile(card);
                if (isBlockedByLowerPile(card, foundPile)) {
                    foundPile = null;
                }
                if (foundPile != null) {
                    break;
                }
            }
        }
        if (foundPile == null) {
            for (int j = 0; j < layout.gridCells.size(); j++) {
                // movingPile is set to the stock here because the column loop leaves it pointing
                // at the last column, and the removal below must take the card from the stock.
                movingPile = layout.gridCells;
                card = movingPile.cardAt(j);
                if (card != null) {
                    foundPile = findTargetPile(card);
                    if (isBlockedByLowerPile(card, foundPile)) {
                        foundPile = null;
                    }
                    if (foundPile != null) {
                        break;
                    }
                }
            }
        }
        if (foundPile != null) {
            // The card is added to the foundation before it leaves its source; refreshView drops
            // any selection, and the card is undimmed because selected cards are dimmed.
            finishMove();
            foundPile.addCard(card);
            movingPile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * A run from card to the top of its pile is movable when the card is face up, not empty and
     * not animating, no adjacent pair in the run satisfies isValidPair, and ranks fall by exactly
     * one. Example: 9, 8, 7 passes the rank test, while 9, 7 fails it.
     */
    private boolean isStackMovable(Card card) {
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
            return false;
        }
        CardPile cardSelectionPile = getCardStackFrom(card);
        for (int i = 0; i < cardSelectionPile.size() - 1; i++) {
            Card card1 = cardSelectionPile.cardAt(i);
            Card card2 = cardSelectionPile.cardAt(i + 1);
            if (isValidPair(card1, card2))
                return false;
        }
        return isDescendingSequence(cardSelectionPile);
    }

    /**
     * A move is only allowed from a column or the stock. Onto a column the target must be the
     * empty slot, or one rank higher without satisfying isValidPair with the card, so a 7 goes
     * onto an 8. Onto a foundation an ace needs a pile holding only its slot; any other card must
     * share the top's suit and be one rank higher, so a 6 follows a 5 of its suit.
     */
    private boolean canStackOnto(Card card, Card targetCard) {
        boolean result = false;
        if (card == null || targetCard == null) {
            return result;
        }
        if (card.isEmpty()) {
            return result;
        }
        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(card);
        if (targetPile == null || sourcePile == null) {
            return result;
        }
        // Cards in a foundation are never accepted as a source, so they cannot move back out.
        if (!layout.columnList.contains(sourcePile) &&
            !layout.gridCells.equals(sourcePile)) {
            return result;
        }
        if (layout.columnList.contains(targetPile)) {
            result = targetCard.isEmpty() ||
                !isValidPair(card, targetCard) && card.getRankValue() == targetCard.getRankValue() - 1;
        } else if (layout.rowList.contains(targetPile)) {
            result = card.hasRank(Rank.RANK_A) && targetPile.size() == 1 ||
                CardHelper.hasSameSuit(card, targetCard) && card.getRankValue() == targetCard.getRankValue() + 1;
        }
        return result;
    }

    /**
     * Keeps a non-ace out of a foundation while any other foundation's top is more than one rank
     * below it. Example: for a 5, another top of 3 blocks because 3 < 4, but a top of 4 does not.
     * The target pile itself is not compared, and aces are never blocked.
     */
    private boolean isBlockedByLowerPile(Card card, CardPile pile) {
        if (card.hasRank(Rank.RANK_A)) {
            return false;
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(pile)) {
                Card cardTmp = layout.rowList.get(i).getTop();
                if (cardTmp != null && cardTmp.getRankValue() < card.getRankValue() - 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Counts the split points of all movable runs: a run of n cards adds n - 1, one for each card
     * above its base. This is the totalCards that sizes the last pass range in onMoveMade, whose
     * enumeration visits the same positions k = 1 to n - 1.
     */
    private int countStackedCards() {
        int cardCount = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile stack = getMovableStack(layout.columnList.get(i));
            if (stack.size() > 0) {
                cardCount += stack.size() - 1;
            }
        }
        return cardCount;
    }

    /**
     * Returns the first foundation in order that accepts the card, or null.
     */
    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOnto(card, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);
        }
        return null;
    }

    /**
     * Copies the card and every card above it into a new pile; the pile is empty if the card has
     * no owner.
     */
    private CardPile getCardStackFrom(Card card) {
        CardPile cardPile = new CardPile();
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile != null) {
            for (int i = ownerPile.indexOfCard(card); i < ownerPile.size(); i++) {
                cardPile.addCard(ownerPile.cardAt(i));
            }
        }
        return cardPile;
    }

    /**
     * Scans from the bottom, so the first movable card found starts the longest movable run at the
     * top; the empty slot is skipped. Returns an empty pile when no run is movable.
     */
    private CardPile getMovableStack(CardPile pile) {
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null || card.isEmpty()) {
                continue;
            }
            if (isStackMovable(card)) {
                return getCardStackFrom(card);
            }
        }
        return new CardPile();
    }

    /**
     * Needs at least one card, since cardAt(0) is read first; a single card counts as descending.
     */
    private boolean isDescendingSequence(CardPile pile) {
        boolean result = true;
        Card _tmp = pile.cardAt(0);
        int i = 1;
        for (; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card.getRankValue() != _tmp.getRankValue() - 1) {
                result = false;
                break;
            }
            _tmp = card;
        }
        return result;
    }

    /**
     * The source is taken from the owner of the first card, so every card in pile must come from
     * that one pile. completeTurn runs before the transfer, and refreshView afterwards drops the
     * selection.
     */
    private void moveCards(CardPile pile, CardPile targetPile) {
        if (pile == null || targetPile == null) {
            return;
        }
        CardPile cardPile = findOwnerPile(pile.cardAt(0));
        if (cardPile == null) {
            return;
        }
        completeTurn();
        cardPile.removeAll(pile);
        targetPile.addAll(pile);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Selects from card upward only when card lies inside its pile's movable run; refreshView
     * first clears the old selection. Empty cards are skipped, so the slot never joins dragPile.
     */
    private void pickUpCards(Card card) {
        Card tmpCard;
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }
        CardPile stack = getMovableStack(ownerPile);
        if (!stack.containsCard(card)) {
            return;
        }
        refreshView();
        for (int i = ownerPile.indexOfCard(card); i < ownerPile.size(); i++) {
            tmpCard = ownerPile.cardAt(i);
            if (!tmpCard.isEmpty()) {
                CardHelper.dimCard(tmpCard);
                dragPile.addCard(tmpCard);
            }
        }
    }

    /**
     * Clears the selection, then for a column or the stock selects the whole movable run of the
     * card's pile; a card in a foundation leaves nothing selected.
     */
    private void returnDraggedCards(Card card) {
        refreshView();
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }
        if (layout.rowList.contains(ownerPile)) {
            return;
        }
        CardPile stack = getMovableStack(ownerPile);
        stack.updateAll();
        dragPile.addAll(stack);
    }

    /**
     * Each call raises hintIndex and deals one card: calls 1 to 9 go to column 0, 10 to 17 to
     * column 1, and so on down to call 45 for column 8, giving columns of 9, 8, 7, 6, 5, 4, 3, 2
     * and 1 cards. Call 46 moves 7 cards to the stock, so 45 + 7 = 52 cards.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 2) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 3) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 4) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 5) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 6) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 7) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 8) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 9) {
            layout.columnList.get(0).addCard(board2.dealNext());
        }else if (hintIndex == 10) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 11) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 12) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 13) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 14) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 15) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 16) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 17) {
            layout.columnList.get(1).addCard(board2.dealNext());
        }else if (hintIndex == 18) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 19) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 20) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 21) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 22) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 23) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 24) {
            layout.columnList.get(2).addCard(board2.dealNext());
        }else if (hintIndex == 25) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 26) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 27) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 28) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 29) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 30) {
            layout.columnList.get(3).addCard(board2.dealNext());
        }else if (hintIndex == 31) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }else if (hintIndex == 32) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }else if (hintIndex == 33) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }else if (hintIndex == 34) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }else if (hintIndex == 35) {
            layout.columnList.get(4).addCard(board2.dealNext());
        }else if (hintIndex == 36) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }else if (hintIndex == 37) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }else if (hintIndex == 38) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }else if (hintIndex == 39) {
            layout.columnList.get(5).addCard(board2.dealNext());
        }else if (hintIndex == 40) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }else if (hintIndex == 41) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }else if (hintIndex == 42) {
            layout.columnList.get(6).addCard(board2.dealNext());
        }else if (hintIndex == 43) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }else if (hintIndex == 44) {
            layout.columnList.get(7).addCard(board2.dealNext());
        }else if (hintIndex == 45) {
            layout.columnList.get(8).addCard(board2.dealNext());
        }else if (hintIndex == 46) {
            // Setting restored makes layoutTable stop dealing and switch to normal play.
            layout.gridCells.addAll(board2.takeCards(7));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Resumes after the last pass index that produced a move, so repeated calls cycle through
     * different moves. totalCards, the split-point count, goes to initPassesWith and also bounds
     * the last range. The first pass that matches hands its move to alignCardTo, stackOnPile,
     * placeBelow or fanOnPile and stops.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        int result = countStackedCards();
        int totalCards = result;
        initPassesWith(totalCards);
        CardPile pile;
        Card card;
        int index;
        // Each range of pass indices tries one kind of move.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            // Passes 0 to 6 try stock card i onto a foundation.
            if (i > -1 && i < 7 && layout.gridCells.size() > i) {
                card = layout.gridCells.cardAt(i);
                pile = findTargetPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    break;
                }
            }
            // Passes 7 to 15 try the top of column i - 7 onto a foundation.
            if (i > 6 && i < 16) {
                card = layout.columnList.get(i - 7).getTop();
                pile = findTargetPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    break;
                }
            }
            // Passes 16 to 96 cover all 81 ordered column pairs, and a pair of a column with
            // itself is skipped. Example: i = 30 gives index 14, source column 1, destination
            // column 5. The destination must hold a real card.
            if (i > 15 && i < 97) {
                index = i - 16;
                int sourceColumnIndex = index / 9;
                int destColumnIndex = index % 9;
                if (sourceColumnIndex != destColumnIndex) {
                    CardPile movableStack = getMovableStack(layout.columnList.get(sourceColumnIndex));
                    if (movableStack.size() > 0 &&
                        layout.columnList.get(destColumnIndex).size() > 1) {
                        Card movingCard = movableStack.cardAt(0);
                        Card targetCard = layout.columnList.get(destColumnIndex).getTop();
                        if (canStackOnto(movingCard, targetCard)) {
                            stackOnPile(movableStack, targetCard);
                            break;
                        }
                    }
                }
            }
            // Passes 97 to 159 pair each of 7 stock positions with each of 9 columns. Example: i =
            // 110 gives index 13, stock card 1, column 4.
            if (i > 96 && i < 160) {
                index = i - 97;
                int gridCellIndex = index / 9;
                int columnIndex = index % 9;
                if (layout.gridCells.size() > gridCellIndex &&
                    layout.columnList.get(columnIndex).size() > 1) {
                    Card movingCard = layout.gridCells.cardAt(gridCellIndex);
                    Card targetCard = layout.columnList.get(columnIndex).getTop();
                    if (canStackOnto(movingCard, targetCard)) {
                        placeBelow(movingCard, targetCard);
                        break;
                    }
                }
            }
            // Passes 160 to 168 need a column with at least two real cards whose run does not
            // start at index 1, so a run that already fills its column is not offered; the run
            // goes to the card from findSingleTopCard.
            if (i > 159 && i < 169) {
                index = i - 160;
                if (layout.columnList.get(index).size() > 2) {
                    CardPile movableStack = getMovableStack(layout.columnList.get(index));
                    if (movableStack.size() > 0 &&
                        !movableStack.cardAt(0).equals(layout.columnList.get(index).cardAt(1))) {
                        Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (targetCard != null) {
                            fanOnPile(movableStack, targetCard);
                            break;
                        }
                    }
                }
            }
            // Passes 169 to 175 offer stock card i - 169 to that same card.
            if (i > 168 && i < 176) {
                index = i - 169;
                if (layout.gridCells.size() > index) {
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        alignCardTo(layout.gridCells.cardAt(index), targetCard);
                        break;
                    }
                }
            }
            // The last totalCards * 9 passes pair each split point with each column. columnOffset
            // picks the split point counted across columns in order, and the tail of that run from
            // position k is tried on the column's top. Example: with totalCards = 3, i = 183 gives
            // index 7, split 1, column 2. When totalCards is 0 this range is empty, so the modulo
            // never divides by zero.
            if (i > 175 && i < 176 + totalCards * 9) {
                index = i - 176;
                int columnOffset = index % totalCards;
                int targetColumnIndex = index / totalCards;
                if (layout.columnList.get(targetColumnIndex).size() > 1) {
                    CardPile movingPile = null;
                    int skipCount = 0;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        CardPile movableStack = getMovableStack(layout.columnList.get(j));
                        for (int k = 1; k < movableStack.size(); k++) {
                            if (skipCount == columnOffset) {
                                movingPile = new CardPile();
                                movingPile.addAll(movableStack.copyFrom(k));
                                break;
                            }
                            skipCount++;
                        }
                        if (movingPile != null) {
                            break;
                        }
                    }
                    if (movingPile != null && movingPile.size() > 0) {
                        Card targetCard = layout.columnList.get(targetColumnIndex).getTop();
                        if (canStackOnto(movingPile.cardAt(0), targetCard)) {
                            stackOnPile(movingPile, targetCard);
                            break;
                        }
                    }
                }
            }

            // The loop index is replaced by the result of adjustPassIndex, so the next pass
            // examined is that value plus one.
            int newPassCount = adjustPassIndex(i);
            i = newPassCount;
        }
    }

    @Override
    protected void setupPiles() {
        // 52 matches the 45 column cards and 7 stock cards that dealNextCard places.
        dealCards(52);
    }

    @Override
    public int getPassCountFor(int cardCount) {
        // 176 fixed passes plus one pass for each pair of split point and column, matching the
        // ranges in onMoveMade. Example: 4 split points give 212 passes.
        return 176 + cardCount * 9;
    }

    /**
     * The game is not lost while findSingleTopCard finds a card, a stock card fits a foundation or
     * a column, a column top fits a foundation, or a movable run fits onto another column's top.
     */
    @Override
    public boolean isLost() {
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
            return false;
        }
        for (int gridIndex = 0; gridIndex < layout.gridCells.size(); gridIndex++) {
            Card gridCard = layout.gridCells.cardAt(gridIndex);
            CardPile targetPile = findTargetPile(gridCard);
            if (targetPile != null) {
                return false;
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStackOnto(gridCard, layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }
        for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++) {
            CardPile columnPile = layout.columnList.get(columnIndex);
            Card topCard = columnPile.getTop();
            // Columns whose top is the empty slot are skipped.
            if (topCard == null || !topCard.isEmpty()) {
                if (findTargetPile(topCard) != null) {
                    return false;
                }
                for (int cardIndex = 0; cardIndex < columnPile.size(); cardIndex++) {
                    Card card = columnPile.cardAt(cardIndex);
                    if (isStackMovable(card)) {
                        for (int targetIndex = 0; targetIndex < layout.columnList.size(); targetIndex++) {
                            if (targetIndex == columnIndex) {
                                continue;
                            }
                            Card targetTop = layout.columnList.get(targetIndex).getTop();
                            if (targetTop == null) {
                                continue;
                            }
                            // A run based at index 1 already fills its column, so moving it onto
                            // an empty column does not count as a way out.
                            if (targetTop.isEmpty() && cardIndex == 1) {
                                continue;
                            }
                            if (canStackOnto(card, targetTop)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Restarting is allowed once SolitaireHelper.countCards reports more than 30 cards in the
     * foundations.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * 56 equals the 52 cards plus the empty slot that createPiles puts in each of the four
     * foundations, and no animation may be running.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56);
    }

    /**
     * Before restored, each call deals one card. Afterwards the automatic move runs before
     * checkGameEnd, so the end check sees the board after that move.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        }
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            autoMoveSelection();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card targetCard) {
        if (isAnimating()) {
            return;
        }
        CardPile targetPile = findOwnerPile(targetCard);
        if (targetPile == null) {
            return;
        }
        // Releasing on a stock card replaces the selection with that single card.
        if (layout.gridCells.equals(targetPile)) {
            refreshView();
            dragPile.addCard(targetCard);
            CardHelper.dimCard(targetCard);
            return;
        }
        // With nothing selected, the release selects the movable run of the pile that was hit.
        if (dragPile.size() == 0) {
            returnDraggedCards(targetCard);
            return;
        }
        CardPile draggedPile = findOwnerPile(dragPile.cardAt(0));
        // Releasing on the selection's own pile reselects from the card that was hit.
        if (targetPile.equals(draggedPile)) {
            pickUpCards(targetCard);
            return;
        }
        if (layout.rowList.contains(targetPile)) {
            // Only the selection's last card can go to a foundation, so just that card moves.
            if (canStackOnto(dragPile.getTop(), targetPile.getTop())) {
                moveCards(dragPile.copyFrom(dragPile.size() - 1), targetPile);
            } else {
                returnDraggedCards(targetCard);
            }
        } else if (canStackOnto(dragPile.cardAt(0), targetPile.getTop())) {
            // Onto a column the first selected card decides, and the whole selection moves; a
            // failed placement below turns the release into a new selection.
            moveCards(dragPile, targetPile);
        } else {
            returnDraggedCards(targetCard);
        }
    }

    /**
     * Sends a column's top card or a stock card straight to the first foundation that accepts it;
     * foundation cards and cards under a column top are ignored. The move sound plays even when no
     * foundation accepts the card.
     */
    @Override
    public void onCardPressed(Card targetCard) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile cardPile = findOwnerPile(targetCard);
        if (cardPile == null) {
            return;
        }
        if (layout.rowList.contains(cardPile)) {
            return;
        }
        if (layout.columnList.contains(cardPile) && !targetCard.equals(cardPile.getTop())) {
            return;
        }
        CardPile targetPile = findTargetPile(targetCard);
        if (targetPile != null) {
            moveCards(new CardPile(targetCard), targetPile);
        }
        playMoveSound();
    }

    /**
     * Refreshes the selected cards and then empties the selection; each move and each new
     * selection passes through here.
     */
    @Override
    public void refreshView() {
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Each of the 9 columns and 4 foundations starts with an empty slot card, which is why a size
     * of 1 means an empty pile elsewhere.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int j = 0; j < 4; j++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(j));
        }
    }
}
