/*
 * Runs a patience game over seven tableau columns, four foundations, a stock and a waste pile, all
 * held in the inherited layout. Dealing happens one step per layoutTable call until restored is
 * set; after that, each layout pass refills the waste, auto-moves one card to a foundation and
 * checks for the end. Player input goes through onCardPressed and onCardReleased, which fill
 * dragPile with a held run that moveStack later moves. canStack holds every placement rule and is
 * reused by the hint search in onMoveMade, the loss test in isLost and foundation lookup.
 */
package app.solitaire12;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class BaseSolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has selected, in pile order from the selected card upward; refreshView
     * releases and empties it, and both pickUpStack and moveStack call it, so a selection never
     * outlives the next move or selection.
     */
    private final CardPile dragPile = new CardPile();

    public BaseSolitaireGame(ActionCounter level, CardSpacing cardSpacing, GameCallback listener) {
        super(level, cardSpacing, listener);
    }

    /**
     * Moves at most one card per call: the first column top, scanning left to right, that a
     * foundation accepts, or else the waste top. Because layoutTable calls this on every pass
     * after dealing, repeated passes send cards up one at a time.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;

        // Search for foundation

        Card destCard = null;
        CardPile destPile = null;
        CardPile foundationPile = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            destCard = layout.columnList.get(i).getTop();
            if (destCard != null) {
                destPile = layout.columnList.get(i);
                if (!destCard.isEmpty()) {
                    foundationPile = findFoundationFor(destCard);

                    if (foundationPile != null) {
                        break;
                    }
                }
            }
        }

        // Only reached when no column top fits; destCard and destPile are switched to the waste so
        // the move below takes its top.
        if (foundationPile == null && layout.cellList.size() > 0) {
            destCard = layout.cellList.getTop();
            destPile = layout.cellList;

            if (destCard != null && !destCard.isEmpty()) {
                foundationPile = findFoundationFor(destCard);
            }
        }

        // The card is added to the foundation before it is removed from its source, then
        // refreshView drops any held selection and undimCard clears dimming left by an earlier
        // pickUpStack.
        if (foundationPile != null) {
            finishMove();
            foundationPile.addCard(destCard);
            destPile.removeCard(destCard);
            refreshView();
            CardHelper.undimCard(destCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * When the waste is empty and the stock is not, the stock top is flipped face up and moved to
     * the waste. layoutTable runs this before autoMoveToFoundation, so that card can be auto-moved
     * in the same pass.
     */
    private void recycleStock() {
        // turn the stock's top card onto an empty waste

        if (isAnimating()) return;
        if (layout.gridCells.getTop() != null && layout.cellList.size() == 0) {
            Card card = layout.gridCells.getTop();
            card.turnFaceUp();
            layout.cellList.addCard(card);
            layout.gridCells.removeCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * The moving card must be non-empty, sit in a column or the waste, and belong to a different
     * pile than the target. On a column, a king may go onto the empty slot, or any card onto the
     * same suit one rank higher, e.g. 6 of hearts onto 7 of hearts (6 == 7 - 1). On a foundation,
     * an ace fits only while the pile holds just its slot (size 1); otherwise the card must be the
     * same suit one rank above the top, e.g. 3 onto 2.
     */
    private boolean canStack(Card checkCard, Card destCard) {
        if (checkCard == null || destCard == null)
            return false;
        if (checkCard.isEmpty())
            return false;

        CardPile destPile = findOwnerPile(destCard);
        CardPile srcPile = findOwnerPile(checkCard);
        if (destPile == null || srcPile == null)
            return false;
        if (destPile == srcPile) return false;

        // A card owned by a foundation or the stock always fails here.
        if (!layout.columnList.contains(srcPile) && !layout.cellList.equals(srcPile))
            return false;

        if (layout.columnList.contains(destPile)) {
            // king AND empty slot
            if (destCard.isEmpty() && CardHelper.hasRank(checkCard, Rank.RANK_K)) {
                return true;
            }
            // same suit AND next normal ordering
            else if (CardHelper.hasSameSuit(checkCard, destCard) && checkCard.getRankValue() == destCard.getRankValue() - 1) {
                return true;
            }
        }
        else if (layout.rowList.contains(destPile)) {
            // same suit AND next normal ordering
            // ace AND empty slot
            if ((CardHelper.hasRank(checkCard, Rank.RANK_A) && destPile.size() == 1)
                    ||
                    (CardHelper.hasSameSuit(checkCard, destCard) && checkCard.getRankValue() == destCard.getRankValue() + 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index-th non-empty card, counting column by column and within a column from
     * index 0 upward; face-down cards count too. Past the last card it returns null. With columns
     * holding 2 and 3 counted cards, index 3 is the second counted card of the second column.
     */
    private Card getCardAt(int index) {
        // go right, go down

        int counter = 0;
        for (CardPile pile : layout.columnList) {
            for (int x = 0; x < pile.size(); x++) {
                Card card = pile.cardAt(x);
                if (card != null && !card.isEmpty()) {
                    if (counter == index) {
                        return card;
                    }
                    counter++;
                }
            }
        }

        return null;
    }

    /**
     * Counts exactly the cards getCardAt walks, so its valid indices run from 0 to this result
     * minus 1.
     */
    private int countCards() {
        int counter = 0;
        for (CardPile pile : layout.columnList) {
            for (int x = 0; x < pile.size(); x++) {
                Card card = pile.cardAt(x);
                if (card != null && !card.isEmpty())
                    counter++;
            }
        }

        return counter;
    }

    /**
     * Foundations are tried in list order and the first that accepts wins; a null card yields null
     * because canStack rejects it.
     */
    private CardPile findFoundationFor(Card checkCard) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card destCard = layout.rowList.get(i).getTop();
            if (canStack(checkCard, destCard)) {
                return layout.rowList.get(i);
            }
        }

        return null;
    }

    /**
     * Looks for three cards of one suit where the top card's rank lies between the two below it:
     * the card two below is one higher, the card directly below one lower. For example 6, 4, 5 of
     * hearts from bottom to top matches (5 == 6 - 1 and 5 == 4 + 1). The scan stops at index 2 so
     * both lower cards exist, and an ace or king is never taken as the top card.
     */
    private boolean containsRunCheck(CardPile table) {
        for (int x = table.size() - 1; x > 1; x--) {
            Card card = table.cardAt(x);
            if (card != null && !card.hasRank(Rank.RANK_A) && !card.hasRank(Rank.RANK_K)) {
                Card checkA = table.cardAt(x - 2);
                Card checkC = table.cardAt(x - 1);

                if (CardHelper.hasSameSuit(checkA, checkC) &&
                        CardHelper.hasSameSuit(checkA, card) &&
                        card.getRankValue() == checkA.getRankValue() - 1 &&
                        card.getRankValue() == checkC.getRankValue() + 1)
                    return true;
            }
        }

        return false;
    }

    /**
     * refreshView runs before the waste changes so any held selection is dropped first; with an
     * empty stock only completeTurn and that release happen.
     */
    private void drawFromStock() {
        completeTurn();
        // draw 1 from stock to waste

        refreshView();
        Card card = layout.gridCells.getTop();
        if (card != null) {
            layout.cellList.addCard(card);
            card.turnFaceUp();
            layout.gridCells.removeCard(card);
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Moves every card of srcPile, either dragPile or a fresh one-card pile, from the owner of its
     * first card onto destPile. refreshView must follow addAll because it clears dragPile; called
     * earlier, it would leave nothing to move.
     */
    private void moveStack(CardPile srcPile, CardPile destPile) {
        completeTurn();
        CardPile ownerPile = findOwnerPile(srcPile.cardAt(0));
        if (ownerPile != null) {
            ownerPile.removeAll(srcPile);
            destPile.addAll(srcPile);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Replaces the selection with the face-up, non-empty cards from pressedCard to the top of its
     * pile, dimming each one. Given a column's index 0 card, as onCardPressed passes, it selects
     * every face-up card in that column.
     */
    private void pickUpStack(Card pressedCard) {
        refreshView();
        CardPile tablePile = findOwnerPile(pressedCard);
        if (tablePile == null)
            return;

        for (int x = tablePile.indexOfCard(pressedCard); x < tablePile.size(); x++) {
            Card card = tablePile.cardAt(x);
            if (card != null &&
                    (card.isFaceDown() || card.isEmpty()))
                continue;

            CardHelper.dimCard(card);
            dragPile.addCard(card);
        }
    }

    // deals one step per call; the last step marks the deal as done
    private void dealNextCard() {
        // hintIndex serves as the deal step counter: step 1 sends 24 cards face down to the stock,
        // and steps 2 to 29 give single cards four at a time to each column (2-5 column 0, 6-9
        // column 1, up to 26-29 column 6), 52 in all. The isAnimating check makes each step wait
        // for the previous card.
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).addAll(board2.takeCard());

            // From here on, layoutTable runs normal play instead of dealing.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Finds one hint per call and resumes after the previous one, because passIndex keeps the pass
     * where the last search stopped. Passes map to hint kinds: 0 waste to foundation, 1 to 7 each
     * column top to foundation, 8 waste onto a column, 9 to usedCards + 8 each tableau card,
     * usedCards + 9 a waste king, and usedCards + 10 to + 13 the first to fourth tableau king.
     * With usedCards 20 that is passes 0 to 33, the 34 from getPassCountFor.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        int usedCards = countCards();
        initPassesWith(usedCards);

        for (int passValue = passIndex + 1; passValue < passLimit; passValue++) {
            passIndex = passValue;

            Card topStockCard = null;
            Card foundationCard = null;
            Card destCard = null;
            Card sourceCard = null;

            if (passValue > -1 && passValue < 1) {
                // waste to foundation

                if (layout.cellList.size() > 0) {
                    topStockCard = layout.cellList.getTop();
                    CardPile foundationPile = findFoundationFor(topStockCard);
                    if (foundationPile != null) {
                        foundationCard = foundationPile.getTop();
                        destCard = topStockCard;

                        alignCardTo(destCard, foundationCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (passValue > 0 && passValue < 8) {
                // tableau to foundation

                topStockCard = layout.columnList.get(passValue - 1).getTop();
                CardPile foundationPile = findFoundationFor(topStockCard);
                if (foundationPile != null) {
                    foundationCard = foundationPile.getTop();
                    destCard = topStockCard;

                    alignCardTo(destCard, foundationCard);
                    passEnded = true;
                    break;
                }
            }

            if (passValue > 7 && passValue < 9) {
                // waste to tableau

                if (layout.cellList.size() > 0) {
                    topStockCard = layout.cellList.getTop();
                    // Empty-slot tops are skipped here, so a waste king is left for the waste king
                    // pass.
                    for (int ni = 0; ni < layout.columnList.size(); ni++) {
                        destCard = layout.columnList.get(ni).getTop();
                        if (destCard == null || destCard.isEmpty() || layout.cellList.getTop() == null)
                            continue;

                        if (canStack(layout.cellList.getTop(), destCard)) {
                            sourceCard = layout.columnList.get(ni).getTop();
                            break;
                        }
                    }

                    if (sourceCard != null) {
                        placeBelow(layout.cellList.getTop(), sourceCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Hint 4: move a tableau run onto another column

            if (passValue > 8 && passValue < 9 + usedCards) {
                int subValue = passValue - 9;
                topStockCard = getCardAt(subValue);
                if (topStockCard != null) {
                    CardPile ownerPile = findOwnerPile(topStockCard);
                    if (ownerPile != null) {
                        CardPile srcSelCards = ownerPile.copyFrom(ownerPile.indexOfCard(topStockCard));
                        CardPile destPile = null;
                        // Columns of size 1 or less are skipped, so runs are suggested only onto
                        // real cards; kings onto empty columns are left to the king passes.
                        for (CardPile p : layout.columnList) {
                            if (p.size() <= 1)
                                continue;

                            Card checkCard = p.getTop();
                            if (canStack(topStockCard, checkCard)) {
                                destPile = p;
                                break;
                            }
                        }

                        if (destPile != null) {
                            stackOnPile(srcSelCards, destPile.getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // Hint 5: place the waste king
            if (passValue > (usedCards + 8) && passValue < (usedCards + 10)) {
                if (layout.cellList.getTop() != null && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                    destCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (destCard != null) {
                        sourceCard = layout.cellList.getTop();
                        alignCardTo(sourceCard, destCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Hint 6: move a tableau king
            if (passValue > (usedCards + 9) && passValue < (usedCards + 14)) {
                // newIndex 0 to 3 picks which king to report, counting kings column by column from
                // index 1 upward; counter starts at -1, so the first king found makes it 0. A king
                // at index 1 gives no hint, the same case isLost skips.
                int newIndex = passValue - (usedCards + 10);
                Card kingCard = null;
                int counter = -1;
                for (int x = 0; x < layout.columnList.size(); x++) {
                    Card card1 = null;
                    for (int y = 1; y < layout.columnList.get(x).size(); y++) {
                        card1 = layout.columnList.get(x).cardAt(y);
                        if (CardHelper.hasRank(card1, Rank.RANK_K)) {
                            counter++;
                        }

                        if (counter == newIndex) {
                            if (y > 1)
                                kingCard = card1;
                            break;
                        }
                    }
                }

                // The king is offered only when face up, and it goes with every card above it onto
                // the column findSingleTopCard returns.
                if (kingCard != null && !kingCard.isEmpty() && !kingCard.isFaceDown()) {
                    CardPile ownerPile = findOwnerPile(kingCard);
                    if (ownerPile != null) {
                        CardPile srcSelCards = ownerPile.copyFrom(ownerPile.indexOfCard(kingCard));

                        Card checkCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (checkCard != null) {
                            fanOnPile(srcSelCards, checkCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            passValue = adjustPassIndex(passValue);
        }

        // With no hint found, the stock top is pulsed instead.
        if (!passEnded) {
            Card topCard = layout.gridCells.getTop();
            CardHelper.pulseCard(topCard);
        }
    }

    /**
     * Rejects a deal when any of seven 4-card windows of restorePile, starting at 24, 28 and so on
     * up to 48, holds the pattern containsRunCheck looks for. The windows cover positions 24 to
     * 51, matching in size the 24 stock cards and four per column that dealNextCard hands out.
     */
    @Override
    public boolean isDealComplete(CardPile restorePile) {
        // if there are these cards, avoid starting the game
        if (containsRunCheck(restorePile.subPile(24, 4))
                || containsRunCheck(restorePile.subPile(28, 4))
                || containsRunCheck(restorePile.subPile(32, 4))
                || containsRunCheck(restorePile.subPile(36, 4))
                || containsRunCheck(restorePile.subPile(40, 4))
                || containsRunCheck(restorePile.subPile(44, 4))
                || containsRunCheck(restorePile.subPile(48, 4))) {

            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }

        return true;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * One pass per tableau card plus the 14 fixed passes of onMoveMade: nine for 0 to 8, one waste
     * king and four tableau kings.
     */
    @Override
    public int getPassCountFor(int usedCards) {
        return 14 + usedCards;
    }

    /**
     * A loss needs an empty stock and no remaining move: no column top fits a foundation, no card
     * at index 1 or above fits another column's top, and the waste top fits neither a foundation
     * nor a column. A king at index 1 that could only reach an empty column is not counted as a
     * move.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0)
            return false;

        // Check column tops to foundations and cards between columns

        Card sourceCard;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (findFoundationFor(layout.columnList.get(i).getTop()) != null) {
                return false;
            }

            for (int u = 0; u < layout.columnList.size(); u++) {
                if (i == u)
                    continue;

                sourceCard = layout.columnList.get(u).getTop();
                if (sourceCard != null) {
                    for (int h = 1; h < layout.columnList.get(i).size(); h++) {
                        if (canStack(layout.columnList.get(i).cardAt(h), sourceCard)) {
                            if (h == 1 &&
                                    CardHelper.hasRank(layout.columnList.get(i).cardAt(h), Rank.RANK_K)
                                    && CardHelper.hasRank(sourceCard, Rank.RANK_EMPTY))
                                continue;

                            return false;
                        }
                    }
                }
            }

        }

        // Check waste to foundation and tableau
        if (layout.cellList.size() > 0) {
            if (findFoundationFor(layout.cellList.getTop()) != null)
                return false;

            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.cellList.getTop() == null)
                    continue;

                if (canStack(layout.cellList.getTop(), layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Allowed only once the foundations hold more than 40 cards, as SolitaireHelper.countCards
     * counts them.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    /**
     * A foundation reaches 14 with its empty slot plus 13 cards; the isAnimating check keeps the
     * win from firing while the last card still moves.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until restored is set, each call performs one deal step. After that the order matters:
     * recycleStock refills the waste before autoMoveToFoundation inspects it, and checkGameEnd
     * runs last so it sees the board after the automatic move.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            recycleStock();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * Releasing on the stock draws a card. On a column, the held run moves there when its first
     * card fits the top; otherwise, including when nothing is held or the run came from this
     * column, selection restarts from the released card. On the waste its top becomes the held
     * card; on a foundation a move needs exactly one held card that fits.
     */
    @Override
    public void onCardReleased(Card releasedCard) {
        if (isAnimating()) return;

        CardPile pile = findOwnerPile(releasedCard);
        if (pile == null)
            return;

        if (layout.gridCells.equals(pile)) {
            drawFromStock();
        }
        else if (layout.columnList.contains(pile)) {
            if (dragPile.size() == 0) {
                pickUpStack(releasedCard);
            }
            else {
                if (pile.equals(findOwnerPile(dragPile.cardAt(0)))) {
                    pickUpStack(releasedCard);
                }
                else if (canStack(dragPile.cardAt(0), pile.getTop())) {
                    moveStack(dragPile, pile);
                }
                else {
                    pickUpStack(releasedCard);
                }
            }
        }
        else if (layout.cellList.equals(pile)) {
            refreshView();
            if (layout.cellList.getTop() != null) {
                dragPile.addCard(layout.cellList.getTop());
                CardHelper.dimCard(layout.cellList.getTop());
            }
        }
        else if (layout.rowList.contains(pile)) {
            if (dragPile.size() == 1 && canStack(dragPile.cardAt(0), pile.getTop())) {
                moveStack(dragPile, pile);
            }
        }

    }

    /**
     * Quick moves on press, skipped when the double-click setting is off. A press on the waste top
     * or a column top sends that card to an accepting foundation; otherwise the waste top, or
     * every face-up card of that column, is selected. Other presses do nothing.
     */
    @Override
    public void onCardPressed(Card pressedCard) {

        if (isAnimating()) return;

        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile pile = findOwnerPile(pressedCard);
        if (pile == null)
            return;

        if (layout.rowList.contains(pile)) {
            // ignore
        }
        else if (layout.gridCells.equals(pile)) {
            // ignore
        }
        else if (layout.cellList.equals(pile)) {
            if (pressedCard.equals(layout.cellList.getTop())) {
                CardPile destPile = findFoundationFor(pressedCard);
                if (destPile != null) {
                    moveStack(new CardPile(pressedCard), destPile);
                }
                else {
                    pickUpStack(layout.cellList.getTop());
                }
            }
        }
        else if (pressedCard.equals(pile.getTop())) {
            CardPile destPile = findFoundationFor(pressedCard);
            if (destPile != null) {
                moveStack(new CardPile(pressedCard), destPile);
            }
            else {
                pickUpStack(pile.cardAt(0));
            }
        }

    }

    /**
     * With nothing held this does nothing.
     */
    @Override
    public void refreshView() {
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Each column and foundation starts with an empty slot, which is why a bare foundation has
     * size 1 and a full one 14, and why a king can go onto an empty column.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        // tableau
        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        // foundations
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
