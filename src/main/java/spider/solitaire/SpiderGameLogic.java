/*
 * Runs a two-suit Spider game on ten tableau columns, a face-down stock and a foundation that
 * collects finished runs. Every column starts with an empty slot card at index 0, so a column of
 * size 1 counts as bare. layoutTable first deals the deck one step per call through playDemoStep.
 * After that, each call flips an exposed card, moves any King-to-Ace suit run to the foundation
 * and checks the game end. Taps arrive in onCardReleased: one tap fills the shared selection pile
 * and a later tap moves it. onMoveMade walks numbered candidate moves and carries out the first
 * one that passes its checks.
 */
package spider.solitaire;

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

/**
 * SpiderGameScreen creates this class as an anonymous subclass that adds refreshOverlays,
 * updateSideBar and layoutPiles.
 */
public abstract class SpiderGameLogic extends SolitaireBase implements GameListener2 {

    /**
     * Holds the cards picked by the player's last tap, lowest index first, so cardAt(0) is the
     * card that must fit on a destination. refreshView empties it, and moveSelectedCards receives
     * this very pile as the cards to move.
     */
    private final CardPile selection = new CardPile();

    public SpiderGameLogic(ActionCounter level, CardSpacing cardSpacing, GameCallback callback) {
        super(level, cardSpacing, callback);
    }

    // Can this card be moved as the head of a same-suit descending run?
    private boolean isSuitedRunFrom(Card topCard) {
        // Returns true only if every card from topCard up to the column's top shares its suit and
        // drops by one rank each step, as in 9♠ 8♠ 7♠. If no owning pile is found, sliceFrom gives
        // null and the method returns true.
        if (topCard.isAnimating() || topCard.isEmpty() || topCard.isFaceDown()) {
            return false;
        }

        // The cards from here to the top must be of the same suit and in descending order
        CardPile pile = findOwnerPile(topCard);
        CardPile cardPile = sliceFrom(pile, topCard);
        if (cardPile != null) {
            for (int i = 1; i < cardPile.size(); i++) {
                if (!CardHelper.hasSameSuit(cardPile.cardAt(i), topCard)) {
                    return false;
                }
            }
            return isSameSuitDescending(cardPile);
        }
        return true;
    }

    // Can card1 be placed on card2?
    private boolean canStackOn(Card card1, Card card2) {
        // Suit is ignored here, and callers that need a suit rule test hasSameSuit themselves. A 7
        // fits on an 8 because 7 == 8 - 1, and any non-empty card fits on the empty slot at the
        // base of a bare column.
        if (card1 == null || card2 == null) {
            return false;
        }

        if (card1.isEmpty()) {
            return false;
        }

        // Fits on an empty slot, or on a card one rank higher
        return card2.isEmpty() || card1.getRankValue() == card2.getRankValue() - 1;
    }

    // Given a card in the middle of a Pile, return a new Pile from that card to the last
    private CardPile sliceFrom(CardPile pile, Card startCard) {
        // The slice runs from startCard through the top card, in pile order. A null pile gives
        // null rather than an empty pile, and isSuitedRunFrom and the move helpers test for that
        // null.
        CardPile result = new CardPile();
        if (pile == null) {
            return null;
        }
        for (int index = pile.indexOfCard(startCard); index < pile.size(); index++) {
            result.addCard(pile.cardAt(index));
        }
        return result;
    }

    // Return the longest run of same-suit, descending cards at the top of the pile
    private CardPile getTailRun(CardPile pile) {
        // Walks down from the top, prepending each face-up card that shares the suit of the card
        // above it and is exactly one rank higher, and stops at the first break. The top card is
        // always taken. Example: slot, 9♠ face-down, 8♥, 7♠, 6♠ gives 7♠ 6♠, because 6♠ is taken,
        // 7♠ is a spade equal to 6+1, and 8♥ is a heart. cardAt(0) of the result is its highest
        // card.
        CardPile runPile = new CardPile();
        // A column holding only its empty slot has no run.
        if (pile.size() == 1) {
            return runPile;
        }
        for (int index = pile.size() - 1; index > -1; index--) {
            if (index == pile.size() - 1) {
                runPile.addCard(pile.getTop());
            } else {
                Card card1 = pile.cardAt(index + 1);
                Card card2 = pile.cardAt(index);
                if (card2 != null && !card2.isFaceDown()) {
                    if (CardHelper.hasSameSuit(card2, card1) && card2.getRankValue() == card1.getRankValue() + 1) {
                        runPile.insertAt(0, card2);
                    } else {
                        return runPile;
                    }
                } else {
                    return runPile;
                }
            }
        }
        return runPile;
    }

    // Is this whole Pile in descending, same-suit order, top to bottom?
    private boolean isSameSuitDescending(CardPile cardPile) {
        // Each card is compared with the one before it, so cardAt(0) must hold the highest rank.
        // 5♥ 4♥ 3♥ passes, 5♥ 3♥ fails on rank and 5♥ 4♠ fails on suit. A single card passes.
        Card card1, card2;
        card2 = cardPile.cardAt(0);
        for (int index = 1; index < cardPile.size(); index++) {
            card1 = cardPile.cardAt(index);
            if (!CardHelper.hasSameSuit(card1, card2)) {
                return false;
            }
            if (card1.getRankValue() != card2.getRankValue() - 1) {
                return false;
            }
            card2 = card1;
        }
        return true;
    }

    // Move part of a tail run, starting at this card, onto a card of the same suit
    private boolean moveRunToPile(int fromPile, int startIndex, int toPile) {
        // startIndex counts from the column base, where index 0 is the empty slot. The card must
        // lie inside the column's tail run but must not be its first card, so only the upper part
        // of a run is split off. That part goes onto a same-suit card one rank higher. Example:
        // from tail run 9♥ 8♥ 7♥, picking 8♥ moves 8♥ 7♥ onto a column topped by 9♥.
        Card targetCard = layout.columnList.get(fromPile).cardAt(startIndex);

        if (targetCard.isFaceDown() || targetCard.isEmpty()) {
            return false;
        }

        CardPile cardPile = getTailRun(layout.columnList.get(fromPile));
        if (cardPile.size() == 0) {
            return false;
        }
        if (!cardPile.containsCard(targetCard)) {
            return false;
        }

        // Only part of the run is moved here
        if (cardPile.cardAt(0).equals(targetCard)) {
            return false;
        }

        // Top of the other pile must be the same suit
        if (!CardHelper.hasSameSuit(layout.columnList.get(toPile).getTop(), targetCard)) {
            return false;
        }

        // If toPile equals fromPile, the top there is the run's own lowest card, which ranks below
        // targetCard, so canStackOn fails and nothing moves.
        if (canStackOn(targetCard, layout.columnList.get(toPile).getTop())) {
            // Move the part of the run starting at the target card
            CardPile removedPile = sliceFrom(cardPile, targetCard);
            if (removedPile != null) {
                stackOnPile(removedPile, layout.columnList.get(toPile).getTop());
            }
            return true;
        }

        return false;
    }

    // Same as above but onto a card of another suit
    private boolean moveRunToPileOrEmpty(int fromPile, int startIndex, int toPile) {
        // Works like moveRunToPile but with the suit test inverted: the split-off part goes only
        // onto a card of another suit that is one rank higher. A destination showing just its
        // empty slot is refused at the isEmpty check below, so this helper never fills a bare
        // column.
        Card targetCard = layout.columnList.get(fromPile).cardAt(startIndex);

        if (targetCard.isFaceDown() || targetCard.isEmpty()) {
            return false;
        }

        CardPile cardPile = getTailRun(layout.columnList.get(fromPile));
        if (cardPile.size() == 0) {
            return false;
        }
        if (!cardPile.containsCard(targetCard)) {
            return false;
        }

        if (cardPile.cardAt(0).equals(targetCard)) {
            return false;
        }

        Card topCard = layout.columnList.get(toPile).getTop();
        if (topCard != null && topCard.isEmpty()) {
            return false;
        }
        if (CardHelper.hasSameSuit(topCard, targetCard)) {
            // can't stack same-suit
            return false;
        }
        if (canStackOn(targetCard, topCard)) {
            CardPile removedPile = sliceFrom(cardPile, targetCard);
            if (removedPile != null) {
                stackOnPile(removedPile, topCard);
            }
            return true;
        }

        return false;
    }

    // Is this Pile a complete same-suit run from King down to Ace?
    private boolean isCompletedSuitRun(CardPile cardPile) {
        // Only a slice of exactly 13 cards can qualify. collectCompletedRuns passes in many slices
        // of a column, and those of any other length stop here.
        if (cardPile.size() != 13) {
            return false;
        }

        for (int i = 0; i < cardPile.size(); i++) {
            Card theCard = cardPile.cardAt(i);

            if (theCard == null) {
                return false;
            }

            // Must be same suit
            if (!CardHelper.hasSameSuit(cardPile.cardAt(0), theCard)) {
                return false;
            }

            // Cannot have a selected card buried in there
            if (theCard.isFaceDown()) {
                return false;
            }
        }

        // Ranks are matched position by position, so cardAt(0) must be the King and cardAt(12) the
        // Ace, matching a run as it lies in a column from base to top.
        return CardHelper.hasRank(cardPile.cardAt(0), Rank.RANK_K) &&
                CardHelper.hasRank(cardPile.cardAt(1), Rank.RANK_Q) &&
                CardHelper.hasRank(cardPile.cardAt(2), Rank.RANK_J) &&
                CardHelper.hasRank(cardPile.cardAt(3), Rank.RANK_10) &&
                CardHelper.hasRank(cardPile.cardAt(4), Rank.RANK_9) &&
                CardHelper.hasRank(cardPile.cardAt(5), Rank.RANK_8) &&
                CardHelper.hasRank(cardPile.cardAt(6), Rank.RANK_7) &&
                CardHelper.hasRank(cardPile.cardAt(7), Rank.RANK_6) &&
                CardHelper.hasRank(cardPile.cardAt(8), Rank.RANK_5) &&
                CardHelper.hasRank(cardPile.cardAt(9), Rank.RANK_4) &&
                CardHelper.hasRank(cardPile.cardAt(10), Rank.RANK_3) &&
                CardHelper.hasRank(cardPile.cardAt(11), Rank.RANK_2) &&
                CardHelper.hasRank(cardPile.cardAt(12), Rank.RANK_A);
    }

    // Deal one card from the stock onto each column, while cards remain
    private void dealFromStock() {
        // completeTurn and refreshView run even when the stock is empty, so tapping the stock
        // always drops the current selection.
        completeTurn();

        refreshView();

        if (layout.gridCells.size() > 0) {
            // Columns are fed left to right, each taking one card from the stock's end and turning
            // it face up. The 50 stock cards make five rounds of ten. If fewer than ten cards
            // remain, only the leftmost columns get one.
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0) {
                    CardPile dest = layout.columnList.get(i);
                    Card tmpCard = layout.gridCells.removeLast();
                    tmpCard.turnFaceUp();
                    dest.addCard(tmpCard);
                }
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    // Block-move from column to column
    private void moveSelectedCards(CardPile from, CardPile fromStartPile) {
        // from is the selection pile, and fromStartPile is the column the player released on. A
        // null for either makes the call do nothing.
        if (from == null || fromStartPile == null) {
            return;
        }

        // Find which pile the selected cards come from
        CardPile cardPile = findOwnerPile(from.cardAt(0));
        if (cardPile == null) {
            return;
        }

        completeTurn();

        // The cards are removed and appended before refreshView runs. refreshView clears the
        // selection pile, which is the same pile being moved, so in the other order nothing would
        // be copied.
        cardPile.removeAll(from);
        fromStartPile.addAll(from);

        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    // Flip the first column top card that needs turning
    private void turnOverTopCards() {
        // Flips at most one card per call: the face-down top of the lowest-numbered column that
        // has one. Nothing happens while a card is animating.
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card != null && card.isFaceDown()) {
                CardHelper.flipCard(card);
                break;
            }
        }
    }

    // Look for a completed suit run to remove from the ten piles
    private void collectCompletedRuns() {
        // A column needs at least 14 cards, its empty slot plus 13, to hold a full run. The method
        // returns right after moving one run to tileList, so each call collects at most one.
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile cardPile = layout.columnList.get(i);
            // Slices start at index 1, which skips the empty slot at index 0.
            if (cardPile.size() >= 14) {
                // First card is a dummy normally
                for (int idx = 1; idx < (cardPile.size()); idx++) {
                    CardPile suitPile = new CardPile(cardPile.copyFrom(idx));
                    if (isCompletedSuitRun(suitPile)) {
                        // Found one
                        layout.tileList.addAll(suitPile);
                        cardPile.removeAll(suitPile);
                        GameHub.playSlideSound();
                        playMoveSound();
                        return;
                    }
                }
            }
        }

        // This line is reached only when no run was collected. The move sound plays either way.
        playMoveSound();
    }

    // User wants a run (or single card)
    private void selectRun(Card sourceCard) {
        // Runs when the player taps the column that already holds the selection. The tapped card
        // must be in that column's tail run. refreshView drops the old selection, and the new one
        // runs from the tapped card to the top, each card dimmed. Example: in tail run 9♣ 8♣ 7♣,
        // tapping 8♣ selects 8♣ 7♣.
        CardPile cardPile = findOwnerPile(sourceCard);
        if (cardPile == null) {
            return;
        }
        if (!getTailRun(cardPile).containsCard(sourceCard)) {
            return;
        }
        refreshView();
        int idx = cardPile.indexOfCard(sourceCard);
        for (int i = idx; i < cardPile.size(); i++) {
            Card card = cardPile.cardAt(i);
            // An empty card is never added to the selection.
            if (!card.isEmpty()) {
                CardHelper.dimCard(card);
                selection.addCard(card);
            }
        }
    }

    // User requests a tail run (or single card) from a pile
    private void selectTailRun(Card sourceCard) {
        // Selects the whole tail run of the tapped card's column, whichever card in that column
        // was tapped. A bare column gives an empty run and leaves nothing selected. These cards go
        // through updateAll rather than dimCard.
        refreshView();
        // Find its pile
        CardPile pile = findOwnerPile(sourceCard);
        if (pile == null) {
            return;
        }
        // Can't start a run from a tile/foundation
        if (pile.equals(layout.tileList)) {
            return;
        }
        // A tap on the foundation has already returned above, so only columns and the stock get
        // this far.
        CardPile cardPile = getTailRun(pile);
        cardPile.updateAll();
        selection.addAll(cardPile);
    }

    // Deal one step of the initial layout: the stock first, then the columns
    private void playDemoStep() {
        if (isAnimating()) {
            return;
        }

        // hintIndex counts the setup steps. A call made while cards animate returns above without
        // advancing it.
        hintIndex++;

        // Step 1 moves 50 cards face down into the stock. Steps 2 to 55 deal one card each.
        // Columns 0 to 3 get five turned-down cards and then one more, and columns 4 to 9 get four
        // and then one. That puts 24 + 30 = 54 cards on the tableau, and 50 + 54 = 104.
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(50));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 7) {
            // The last card of each column goes in with addAll rather than appendAllTurnedDown.
            layout.columnList.get(0).addAll(board2.takeCard());

        } else if (hintIndex == 8) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addAll(board2.takeCard());

        } else if (hintIndex == 14) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addAll(board2.takeCard());

        } else if (hintIndex == 20) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(3).addAll(board2.takeCard());

        } else if (hintIndex == 26) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addAll(board2.takeCard());

        } else if (hintIndex == 31) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).addAll(board2.takeCard());

        } else if (hintIndex == 36) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(6).addAll(board2.takeCard());

        } else if (hintIndex == 41) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(7).addAll(board2.takeCard());

        } else if (hintIndex == 46) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(8).addAll(board2.takeCard());

        } else if (hintIndex == 51) {
            layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 53) {
            layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 54) {
            layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 55) {
            layout.columnList.get(9).addAll(board2.takeCard());
            // After the final column card, restored switches layoutTable from dealing to normal
            // play.
            restored = true;
        }

        // The put sound plays on every call that gets past the animation check, including calls
        // made after step 55.
        playPutSound();
    }

    // Look for the next possible move, going on from the last pass index
    @Override
    public void onMoveMade() {
        // Returns at once while cards animate, so the scan never reads piles in the middle of a
        // move.
        if (isAnimating()) {
            return;
        }

        initPasses();

        boolean done;

        // Scanning starts one past the stored passIndex, and passIndex is updated to each index as
        // it is tried.
        int i = passIndex;
        while (true) {
            i++;
            if (i >= passLimit) {
                break;
            }
            passIndex = i;

            // Whole tail run onto a card of the same suit
            if (i > -1 && i < 100) {
                int x, y;
                x = i / 10;
                y = i % 10;

                CardPile cardPile = getTailRun(layout.columnList.get(x));
                // A target showing only its empty slot is skipped. When x equals y, the target top
                // is the run's own lowest card, which canStackOn always rejects.
                if (cardPile.size() != 0 && layout.columnList.get(y).size() != 1) {
                    if (CardHelper.hasSameSuit(layout.columnList.get(y).getTop(), cardPile.cardAt(0))) {
                        if (canStackOn(cardPile.cardAt(0), layout.columnList.get(y).getTop())) {
                            stackOnPile(cardPile, layout.columnList.get(y).getTop());
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // Tail run that breaks a sequence, onto a card of another suit
            if (i > 99 && i < 200) {
                int x, y;
                x = (i - 100) / 10;
                y = (i - 100) % 10;

                CardPile cardPile = getTailRun(layout.columnList.get(x));
                if (cardPile.size() != 0) {
                    Card checkCard = cardPile.cardAt(0);
                    Card prior = layout.columnList.get(x).previousOf(checkCard);
                    // Applies only when the card under the run is a real card whose rank is not
                    // one above the run's first card. Example: a run headed by 6♦ lying on a Q♣.
                    if (checkCard != null && prior != null && !prior.isEmpty() && checkCard.getRankValue() != prior.getRankValue() - 1) {
                        if (layout.columnList.get(y).size() != 1) {
                            if (!CardHelper.hasSameSuit(layout.columnList.get(y).getTop(), checkCard)) {
                                if (canStackOn(checkCard, layout.columnList.get(y).getTop())) {
                                    stackOnPile(cardPile, layout.columnList.get(y).getTop());
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Tail run on the column base or in sequence, onto a card of another suit
            if (i > 199 && i < 300) {
                int x, y;
                x = (i - 200) / 10;
                y = (i - 200) % 10;

                CardPile cardPile = getTailRun(layout.columnList.get(x));
                if (cardPile.size() != 0) {
                    Card checkCard = cardPile.cardAt(0);
                    Card prior = layout.columnList.get(x).previousOf(checkCard);
                    if (checkCard != null && prior != null) {
                        // This is the complement of the band above: the run sits on the empty
                        // slot, or on a card exactly one rank higher, such as 6♦ on 7♣.
                        if (prior.isEmpty() || checkCard.getRankValue() == prior.getRankValue() - 1) {
                            if (layout.columnList.get(y).size() != 1) {
                                if (!CardHelper.hasSameSuit(layout.columnList.get(y).getTop(), checkCard)) {
                                    if (canStackOn(checkCard, layout.columnList.get(y).getTop())) {
                                        stackOnPile(cardPile, layout.columnList.get(y).getTop());
                                        passEnded = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // pass0Ceil marks where the per-card bands begin. Each loop below adds ten indices per
            // card of each column, so the moveRunToPileOrEmpty band starts where the moveRunToPile
            // band ends.
            int pass0Ceil = 310, pass1Ceil;

            // Tail run that is not the whole column, onto the card from findSingleTopCard
            if (i > 299 && i < 310) {
                // i = 304 looks at column 4. A size above 2 means the slot plus at least two
                // cards.
                CardPile pile = layout.columnList.get(i - 300);

                if (pile.size() > 2) {
                    CardPile cardPile = getTailRun(pile);
                    if (cardPile.size() != 0) {
                        // The run already starts right after the base
                        if (cardPile.cardAt(0).equals(pile.cardAt(1))) {
                            // continue skips the remaining bands and adjustPassIndex and moves on
                            // to the next index.
                            continue;
                        }

                        Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (topCard != null) {
                            fanOnPile(cardPile, topCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // Part of a tail run onto a card of the same suit
            done = false;
            // Example with the opening deal, where columns 0 to 3 hold 7 cards. Column 0 covers
            // 310-379 and column 1 covers 380-449. So i = 412 gives z = 32, which tries the card
            // at index 3 of column 1 onto column 2.
            int j, jlen;
            for (j = 0; j < 10; j++) {
                jlen = layout.columnList.get(j).size();
                pass1Ceil = pass0Ceil + jlen * 10;
                if (i > pass0Ceil - 1 && i < pass1Ceil) {
                    int z = i - pass0Ceil;
                    // Card index in column j, target column 0-9
                    if (moveRunToPile(j, z / 10, z % 10)) {
                        passEnded = true;
                        done = true;
                        break;
                    }
                }
                // pass0Ceil keeps growing past the matching column. After a full loop it equals
                // 310 plus ten times the total card count, which is where the next loop's band
                // starts.
                pass0Ceil += jlen * 10;
            }

            if (done) {
                break;
            }

            // Part of a tail run onto a card of another suit
            for (j = 0; j < 10; j++) {
                jlen = layout.columnList.get(j).size();
                pass1Ceil = pass0Ceil + jlen * 10;
                if (i > pass0Ceil - 1 && i < pass1Ceil) {
                    int z = i - pass0Ceil;
                    // Card index in column j, target column 0-9
                    if (moveRunToPileOrEmpty(j, z / 10, z % 10)) {
                        passEnded = true;
                        done = true;
                        break;
                    }
                }
                pass0Ceil += jlen * 10;
            }

            if (done) {
                break;
            }

            i = adjustPassIndex(i);
        }

        // Nothing found: point at the stock
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    // Two suits, four sets of each
    @Override
    protected void setupPiles() {
        // Four calls for each of two suits. playDemoStep deals the resulting 104 cards, and isWon
        // counts the same 104.
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_1);
        addRankSuit(Suit.SUIT_4);
        addRankSuit(Suit.SUIT_4);
        addRankSuit(Suit.SUIT_4);
        addRankSuit(Suit.SUIT_4);
    }

    ///////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////

    // Dynamic loop size
    @Override
    public int getPassCount() {
        // Returns 210 plus ten indices per card for each of the two per-card bands in onMoveMade,
        // which is why each column's size appears twice. With the opening deal, sizes
        // 7,7,7,7,6,6,6,6,6,6 sum to 64, giving 210 + 20 × 64 = 1490.
        return 10 * layout.columnList.get(0).size() + 210 +
                10 * layout.columnList.get(1).size() +
                10 * layout.columnList.get(2).size() +
                10 * layout.columnList.get(3).size() +
                10 * layout.columnList.get(4).size() +
                10 * layout.columnList.get(5).size() +
                10 * layout.columnList.get(6).size() +
                10 * layout.columnList.get(7).size() +
                10 * layout.columnList.get(8).size() +
                10 * layout.columnList.get(9).size() +
                10 * layout.columnList.get(0).size() +
                10 * layout.columnList.get(1).size() +
                10 * layout.columnList.get(2).size() +
                10 * layout.columnList.get(3).size() +
                10 * layout.columnList.get(4).size() +
                10 * layout.columnList.get(5).size() +
                10 * layout.columnList.get(6).size() +
                10 * layout.columnList.get(7).size() +
                10 * layout.columnList.get(8).size() +
                10 * layout.columnList.get(9).size();
    }

    // Lost when the stock is empty and no run can move anywhere
    @Override
    public boolean isLost() {
        Card checkCard;

        // Cannot lose while the stock isn't empty
        if (layout.gridCells.size() > 0) {
            return false;
        }

        // A non-null result from findSingleTopCard is enough to keep the game going.
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
            return false;
        }

        // If any card in any pile can move at all
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile cardPile = layout.columnList.get(i);
            for (int k = 0; k < cardPile.size(); k++) {
                checkCard = cardPile.cardAt(k);
                if (checkCard != null) {
                    if (isSuitedRunFrom(checkCard)) {
                        for (int ii = 0; ii < layout.columnList.size(); ii++) {
                            if (ii != i) {
                                if (canStackOn(cardPile.cardAt(k), layout.columnList.get(ii).getTop())) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Runs reach tileList 13 cards at a time, so more than 70 means at least six runs are
        // done. Six runs make 78 cards, while five make only 65.
        return layout.tileList.size() > 70;
    }

    // Won when all 104 cards are on the foundation
    @Override
    public boolean isWon() {
        // 104 cards means all eight runs are on the foundation. The isAnimating check holds the
        // win back while cards are still moving.
        return !isAnimating() && layout.tileList.size() == 104;
    }

    // Deal the next step while setting up, else finish the turn
    @Override
    public void layoutTable() {
        // Until restored is set, each call deals one setup step and does nothing more. After that,
        // each call flips at most one top card and collects at most one run before checkGameEnd
        // runs.
        if (!restored) {
            playDemoStep();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();

        // Flip now visible card, collect any completed runs, and check score etc.
        turnOverTopCards();
        collectCompletedRuns();

        checkGameEnd();
    }

    // Nothing happens on press; moves are handled on release
    @Override
    public void onCardPressed(Card card) {
    }

    // Could be selection, stock and a final move
    @Override
    public void onCardReleased(Card fromCard) {
        // A release on the stock deals. With nothing selected, it selects. On the selected column,
        // it narrows the selection. Anywhere else, it either moves the selection there or starts a
        // new one.
        if (isAnimating()) {
            return;
        }

        // Find which pile the card comes from
        CardPile fromPile = findOwnerPile(fromCard);
        if (fromPile == null) {
            return;
        }

        if (layout.gridCells.equals(fromPile)) {
            dealFromStock();
            return;
        }

        // Nothing selected
        if (selection.size() == 0) {
            selectTailRun(fromCard);
            return;
        }

        // Reselect same cardPile
        CardPile selCardPile = findOwnerPile(selection.cardAt(0));
        // Example: with 9♠ 8♠ 7♠ selected, releasing on 8♠ in the same column narrows the
        // selection to 8♠ 7♠.
        if (fromPile.equals(selCardPile)) {
            selectRun(fromCard);
            return;
        }

        // Are we able to stack the top selected card?
        Card selCard = selection.cardAt(0);
        // Only rank is checked, so a selection may land on any suit or on the empty slot of a bare
        // column. Example: a selection headed by 5♥ moves onto a column topped by any 6.
        boolean canMove = canStackOn(selCard, fromPile.getTop());
        if (selCard != null && canMove) {
            moveSelectedCards(selection, fromPile);
        } else {
            // Tried to stack, promote a new card selection
            selectTailRun(fromCard);
        }
    }

    // Clear the selection Pile and its cards' states
    @Override
    public void refreshView() {
        // refreshAll runs before clear, so the cards are refreshed while the pile still lists
        // them.
        if (selection.size() > 0) {
            selection.refreshAll();
            selection.clear();
        }
    }

    // Ten empty tableau columns
    @Override
    protected void createPiles() {
        // Each column gets its empty slot card first. The rest of the class relies on this: it
        // treats size 1 as a bare column, starts scans at index 1, and needs 14 cards for a full
        // run.
        layout = new LevelData();

        for (int idx = 0; idx < 10; idx++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(idx));
        }
    }
}
