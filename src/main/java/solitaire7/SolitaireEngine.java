/*
 * Runs a seven-column patience game where cards build down in one suit and only a king may go onto
 * an empty column. isWon reports a win when exactly four columns each hold a complete King-to-Ace
 * run. Each column keeps an empty slot at position 0, so real cards start at index 1 and a size
 * above 1 means the column holds cards. Until the 52nd card sets restored, each layoutTable call
 * deals one card through dealNext; after that it runs the turn checks. Player moves go through
 * dragPile: pickUpCards fills it, moveCards moves it to another column, and refreshView empties
 * it.
 */
package solitaire7;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireEngine extends SolitaireBase implements GameListener2 {

    /**
     * Cards the player has currently selected, from the picked card up to the top of its column.
     * pickUpCards fills it, onCardReleased reads its first card, moveCards transfers it, and
     * refreshView clears it, so one selection is shared by all of them.
     */
    private final CardPile dragPile = new CardPile();

    public SolitaireEngine(ActionCounter level, CardSpacing size, GameCallback listener) {
        super(level, size, listener);
    }

    /**
     * True when mobileCard may go onto anchorCard: either a king onto an empty slot, or a
     * same-suit card exactly one rank lower, such as a 6 of a suit onto the 7 of that suit. A null
     * on either side or an empty mobile card is never allowed.
     */
    private boolean canStackOn(Card mobileCard, Card anchorCard) {
        if ((mobileCard == null) || (anchorCard == null)) return false;
        if (mobileCard.isEmpty()) return false;
        if ((anchorCard.isEmpty() && CardHelper.hasRank(mobileCard, Rank.RANK_K)) ||
                (CardHelper.hasSameSuit(mobileCard, anchorCard) && (mobileCard.getRankValue() == (anchorCard.getRankValue() - 1)))) {
            return true;
        }
        return false;
    }


    /**
     * Maps a flat index onto the real cards of all columns in order, skipping each empty slot at
     * position 0. With columns of 3, 2 and 4 real cards, index 4 is the second real card of column
     * 1. An index past the last card gives null, which onMoveMade filters out.
     */
    private Card getCardByIndex(final int cardIndex) {
        int index = 0;
        for (int pileIndex = 0; pileIndex < layout.columnList.size(); pileIndex++) {
            CardPile pile = layout.columnList.get(pileIndex);
            for (int i = 1; i < pile.size(); i++) {
                if (cardIndex == index) {
                    return pile.cardAt(i);
                }
                index++;
            }
        }

        return null;
    }

    /**
     * Scans every window of three adjacent cards from the top down, needing i - 2 >= 0. It matches
     * when all three share a suit, the top card is one below the lowest card, and the top card is
     * one above the middle card, for example 9, 7, 8 of one suit.
     */
    private boolean hasSequenceOfThree(final CardPile inputPile) {
        for (int i = inputPile.size() - 1; i > 1; i--) {
            Card aCard = inputPile.cardAt(i);
            Card cCard = inputPile.cardAt(i - 2);
            Card bCard = inputPile.cardAt(i - 1);
            if (CardHelper.hasSameSuit(cCard, bCard)                && CardHelper.hasSameSuit(cCard, aCard)                && aCard.getRankValue() == (cCard.getRankValue() - 1)                && aCard.getRankValue() == (bCard.getRankValue() + 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the card at position 1 is the same suit and exactly one rank above the card at
     * position 0, for example a 5 lying on a 4 of its suit.
     */
    private boolean coversNextLowerCard(final CardPile currentPile) {
        Card currentCard = currentPile.cardAt(1);
        Card previousCard = currentPile.cardAt(0);
        if ((currentCard != null) && (previousCard != null)) {
            if (CardHelper.hasSameSuit(currentCard, previousCard)                    && ((currentCard.getRankValue() == (previousCard.getRankValue() + 1)))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A complete run needs exactly 14 entries: the empty slot plus 13 face-up cards of one suit.
     * The ranks must run from King at index 1 down to Ace at index 13.
     */
    private boolean isCompletedRun(final CardPile currentPile) {
        if (currentPile.size() != 14) {
            return false;
        }

        for (int i = 1; i < currentPile.size(); i++) {
            if (!CardHelper.hasSameSuit(currentPile.cardAt(1), currentPile.cardAt(i))) {
                return false;
            } else if (CardHelper.isFaceDown(currentPile.cardAt(i))) {
                return false;
            }
        }

        return CardHelper.hasRank(currentPile.cardAt(1), Rank.RANK_K) && CardHelper.hasRank(currentPile.cardAt(2), Rank.RANK_Q) && CardHelper.hasRank(currentPile.cardAt(3), Rank.RANK_J) && CardHelper.hasRank(currentPile.cardAt(4), Rank.RANK_10) && CardHelper.hasRank(currentPile.cardAt(5), Rank.RANK_9) && CardHelper.hasRank(currentPile.cardAt(6), Rank.RANK_8) && CardHelper.hasRank(currentPile.cardAt(7), Rank.RANK_7) && CardHelper.hasRank(currentPile.cardAt(8), Rank.RANK_6) && CardHelper.hasRank(currentPile.cardAt(9), Rank.RANK_5) && CardHelper.hasRank(currentPile.cardAt(10), Rank.RANK_4) && CardHelper.hasRank(currentPile.cardAt(11), Rank.RANK_3) && CardHelper.hasRank(currentPile.cardAt(12), Rank.RANK_2) && CardHelper.hasRank(currentPile.cardAt(13), Rank.RANK_A);
    }

    /**
     * Moves a held selection onto targetPile. The owning column is found through the selection's
     * first card, and nothing happens when no column owns it.
     */
    private void moveCards(CardPile sourcePile, CardPile targetPile) {
        if ((sourcePile == null) || (targetPile == null)) return;

        CardPile ownerPile = SolitaireEngine.this.findOwnerPile(sourcePile.cardAt(0));
        if (ownerPile == null) return;

        // The turn is closed before the piles change, so it runs against the layout as it was
        // before the move.
        completeTurn();

        // The cards leave their old column before joining the target, so no card is listed in two
        // piles at once.
        ownerPile.removeAll(sourcePile);
        targetPile.addAll(sourcePile);

        // refreshView empties dragPile, so it must come after addAll has copied the cards to the
        // target.
        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Flips at most one card per call: the first face-down top card in column order. It does
     * nothing while an animation runs.
     */
    private void revealTopCard() {
        if (isAnimating()) return;

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card currentCard = layout.columnList.get(i).getTop();
            if ((currentCard != null) && currentCard.isFaceDown()) {
                CardHelper.flipCard(currentCard);
                break;
            }
        }
    }

    /**
     * Selects currentCard and every card above it in its column, dimming each one. Face-down cards
     * and the empty slot are skipped, so a pick that starts at index 1 takes only the face-up
     * part.
     */
    private void pickUpCards(final Card currentCard) {
        // Releases any earlier selection first, so only the new pick is held.
        refreshView();

        CardPile tracePile = SolitaireEngine.this.findOwnerPile(currentCard);
        if ((tracePile == null)) return;

        for (int i = tracePile.indexOfCard(currentCard); i < tracePile.size(); i++) {
            Card newCard = tracePile.cardAt(i);
            if ((newCard != null) && !newCard.isFaceDown() && !newCard.isEmpty()) {
                CardHelper.dimCard(newCard);
                dragPile.addCard(newCard);
            }
        }
    }

    /**
     * Deals one card per call, chosen by the running hintIndex. Deals 1 to 24 put eight face-up
     * cards on each of columns 0 to 2. Deals 25 to 52 give each of columns 3 to 6 two face-down
     * cards followed by five face-up cards. An animation in progress postpones the deal.
     */
    private void dealNext() {
        if (isAnimating()) return;

        hintIndex++;

        if (hintIndex == 1) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 25) {
            // From column 3 on, the first two cards of each column go face down.
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 42) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 43) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 44) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 45) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 46) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 47) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 48) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 49) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 50) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 51) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 52) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
            // The 52nd card ends dealing, and layoutTable switches from dealing to turn handling.
            restored = true;
        }
        playPutSound();

    }

    @Override
    public void onMoveMade() {
        // Searches passes after passIndex for the first legal move, hands it to stackOnPile or
        // fanOnPile, and stops. adjustPassIndex chooses the next pass when the current one finds
        // nothing.
        if (isAnimating()) return;

        initPasses();

        // passes 0..363 try card-onto-column moves, passes 364..367 try moving a king
        int nextIndex = passIndex;
        // The loop runs while another pass remains below passLimit, and each round stores its pass
        // in passIndex.
        while (nextIndex < (passLimit - 1)) {
            passIndex = nextIndex + 1;

            if ((passIndex > -1) && (passIndex < 364)) {
                // A pass names a card and a target column together, so pass 110 tries card 6 (110
                // % 52) onto column 2 (110 / 52).
                int cardIndex = (passIndex % 52);
                int pileIndex = (passIndex / 52);

                Card selectedCard = getCardByIndex(cardIndex);
                CardPile sourcePile = findOwnerPile(selectedCard);
                CardPile targetPile = layout.columnList.get(pileIndex);

                // The target must already hold cards, so moves onto an empty column are left to
                // the king passes below. The card must be face up and in a different column.
                if ((sourcePile != null) && (selectedCard != null) && !selectedCard.isEmpty() && !selectedCard.isFaceDown() && !sourcePile.equals(targetPile) && (targetPile.size() > 1) && (canStackOn(selectedCard, targetPile.getTop()))) {
                    // The moved group is the selected card plus everything above it in its column.
                    CardPile cardsToMove = new CardPile(sourcePile.copyFrom(sourcePile.indexOfCard(selectedCard)));
                    stackOnPile(cardsToMove, targetPile.getTop());
                    break;
                }
            }

            if ((passIndex > 363) && (passIndex < 368)) {
                // take 0 to 3 picks the first to fourth king found across the columns in order.
                int take = passIndex - 364;

                int counter = -1;
                Card candidateCard = null;
                for (int i = 0; i < layout.columnList.size(); i++) {
                    for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                        Card lastCard = layout.columnList.get(i).cardAt(j);

                        if (CardHelper.hasRank(lastCard, Rank.RANK_K)) {
                            counter++;
                        }

                        if (counter == take) {
                            // A king at index 1 already sits at the bottom of its column, so it is
                            // not a candidate.
                            if (j > 1) {
                                candidateCard = lastCard;
                            }

                            break;
                        }
                    }
                }

                if ((candidateCard != null) && !candidateCard.isEmpty() && !candidateCard.isFaceDown()) {
                    CardPile sourcePile = findOwnerPile(candidateCard);

                    if (sourcePile != null) {
                        CardPile cardsToMove = sourcePile.copyFrom(sourcePile.indexOfCard(candidateCard));
                        // The king group is only moved when SolitaireHelper finds a destination
                        // card among the columns.
                        Card candidateAnchor = SolitaireHelper.findSingleTopCard(layout.columnList);

                        if (candidateAnchor != null) {
                            fanOnPile(cardsToMove, candidateAnchor);
                            return;
                        }
                    }
                }
            }

            nextIndex = adjustPassIndex(passIndex);
        }
    }

    /**
     * Checks a finished deal for patterns. The first test scans blocks of eight cards at offsets
     * 0, 8 and 16 and blocks of five at offsets 26, 33, 40 and 47. These sizes match dealNext's
     * eight-card columns and five face-up cards. If any block holds hasSequenceOfThree, or any
     * pair at offsets 25, 32, 39 and 46 has coversNextLowerCard, the method logs which case hit
     * and returns false.
     */
    @Override
    public boolean isDealComplete(CardPile table) {
        if (hasSequenceOfThree(table.subPile(0, 8)) || hasSequenceOfThree(table.subPile(8, 8)) || hasSequenceOfThree(table.subPile(16, 8)) || hasSequenceOfThree(table.subPile(26, 5)) || hasSequenceOfThree(table.subPile(33, 5)) || hasSequenceOfThree(table.subPile(40, 5)) || hasSequenceOfThree(table.subPile(47, 5))) {
            DebugFlags.logRestart("Case 1: restart + " + new java.util.Date());
        } else if (coversNextLowerCard(table.subPile(25, 2)) || coversNextLowerCard(table.subPile(32, 2)) || coversNextLowerCard(table.subPile(39, 2)) || coversNextLowerCard(table.subPile(46, 2))) {
            DebugFlags.logRestart("Case 2: restart + " + new java.util.Date());
        } else {
            return true;
        }

        return false;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * 368 passes is 7 columns × 52 card indices (364) plus 4 king passes, matching the ranges used
     * in onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 368;
    }

    /**
     * Tries every face-up card on every ordered pair of different columns. It returns false as
     * soon as one card can stack on another column's top, and true when no move exists.
     */
    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i == j) continue;

                for (int k = 1; k < layout.columnList.get(i).size(); k++) {
                    Card card = layout.columnList.get(i).cardAt(k);
                    if ((card != null) && !card.isFaceDown() && !card.isEmpty() && canStackOn(card, layout.columnList.get(j).getTop())) {
                        // Moving a king that already starts a column onto an empty column changes
                        // nothing, so it does not count as a move.
                        if ((k == 1) && CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_EMPTY))
                            continue;
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * True once more than two columns, that is three or more, hold a complete run.
     */
    @Override
    public boolean canRestart() {
        int pointCount = 0;

        if (isCompletedRun(layout.columnList.get(0))) pointCount++;
        if (isCompletedRun(layout.columnList.get(1))) pointCount++;
        if (isCompletedRun(layout.columnList.get(2))) pointCount++;
        if (isCompletedRun(layout.columnList.get(3))) pointCount++;
        if (isCompletedRun(layout.columnList.get(4))) pointCount++;
        if (isCompletedRun(layout.columnList.get(5))) pointCount++;
        if (isCompletedRun(layout.columnList.get(6))) pointCount++;

        return (pointCount > 2);
    }

    /**
     * Counts columns holding a complete run and reports a win only at exactly four. It reports no
     * win while an animation runs.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) return false;

        int pointCount = 0;

        if (isCompletedRun(layout.columnList.get(0))) pointCount++;
        if (isCompletedRun(layout.columnList.get(1))) pointCount++;
        if (isCompletedRun(layout.columnList.get(2))) pointCount++;
        if (isCompletedRun(layout.columnList.get(3))) pointCount++;
        if (isCompletedRun(layout.columnList.get(4))) pointCount++;
        if (isCompletedRun(layout.columnList.get(5))) pointCount++;
        if (isCompletedRun(layout.columnList.get(6))) pointCount++;

        return (pointCount == 4);
    }

    /**
     * Each call before dealing ends deals one more card. Once restored is set, each call runs the
     * turn checks in a fixed order and reveals at most one face-down top card.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNext();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            revealTopCard();
            checkGameEnd();
        }
    }

    /**
     * A release only acts on cards inside the seven columns. With nothing held, or on the column
     * that already owns the selection, it re-picks from the tapped card. When the held bottom card
     * fits the tapped column's top, it moves the selection there. Otherwise the tapped card
     * becomes the new selection.
     */
    @Override
    public void onCardReleased(Card tappedCard) {
        if (isAnimating()) return;

        CardPile targetPile = findOwnerPile(tappedCard);
        if ((targetPile == null)) return;
        if (!layout.columnList.contains(targetPile)) return;

        if (dragPile.size() == 0) {
            pickUpCards(tappedCard);
        } else if (targetPile.equals(findOwnerPile(dragPile.cardAt(0)))) {
            pickUpCards(tappedCard);
        } else if (canStackOn(dragPile.cardAt(0), targetPile.getTop())) {
            moveCards(dragPile, targetPile);
        } else {
            pickUpCards(tappedCard);
        }
    }

    /**
     * A press selects the whole face-up part of the column, starting the pick at index 1. It is
     * ignored when double-click is off or the column holds only its empty slot.
     */
    @Override
    public void onCardPressed(Card tappedCard) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile targetPile = findOwnerPile(tappedCard);
        if ((targetPile == null)) return;

        if (targetPile.size() > 1) {
            pickUpCards(targetPile.cardAt(1));
        }
    }

    /**
     * Calls refreshAll on the held cards before emptying the selection, and does nothing when
     * nothing is held.
     */
    @Override
    public void refreshView() {
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Builds seven columns, each beginning with an empty slot at position 0 that kings can be
     * placed on.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
