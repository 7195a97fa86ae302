/*
 * Runs a pair-matching game on 24 single-card columns. createPiles builds the empty columns and
 * turns board2 face down, and setupPiles adds two suits through addRankSuit and takes one ace of
 * each out of board2. Each layoutTable call deals one card into the next column until the 24th
 * deal sets restored. After that, every call runs the auto-restart check, tryPairMove and the end
 * check. Releasing a face-down card flips it, and tryPairMove either moves a face-up same-rank
 * pair into tileList or flips both cards over, so the game is won when tileList reaches 24 cards.
 */
package app.layout.compact;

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
import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Only assigned while null, so the first released face-down card is stored and flipped here,
     * and every later one takes the flipAndHold branch instead.
     */
    private Card heldCard = null;

    public SolitaireGame(ActionCounter actions, CardSpacing size, GameCallback gameCallback) {
        super(actions, size, gameCallback);
    }

    /**
     * Reads the top card of every column and keeps the first face-up one and the last face-up one
     * after it; for example, face-up tops in columns 3, 7 and 12 give firstWasteTile from column 3
     * and secondWasteTile from column 12.
     */
    private void tryPairMove() {
        if (isAnimating()) {
            return;
        }

        Card firstWasteTile = null;
        Card secondWasteTile = null;

        // Populate card fields for comparison.
        for (int i = 0; i < layout.columnList.size(); ++i) {
            // Empty columns are skipped before cardAt(0) is read.
            if (layout.columnList.get(i).size() > 0) {
                Card tile = layout.columnList.get(i).cardAt(0);

                if (tile != null && !tile.isFaceDown()) {
                    if (firstWasteTile == null) {
                        firstWasteTile = tile;
                    } else {
                        secondWasteTile = tile;
                    }
                }
            }
        }

        // Fewer than two face-up tops means there is nothing to compare yet.
        if (firstWasteTile == null || secondWasteTile == null) {
            return;
        }

        // A same-rank pair goes to tileList and is taken out of its columns, and tileList's size
        // is what isWon counts.
        if (CardHelper.hasSameRank(firstWasteTile, secondWasteTile)) {
            layout.tileList.addCard(firstWasteTile);
            layout.tileList.addCard(secondWasteTile);

            CardPile firstWasteTilePile = findOwnerPile(firstWasteTile);
            CardPile secondWasteTilePile = findOwnerPile(secondWasteTile);

            if (firstWasteTilePile == null || secondWasteTilePile == null) {
                return;
            }

            firstWasteTilePile.removeCard(firstWasteTile);
            secondWasteTilePile.removeCard(secondWasteTile);

            GameHub.playSlideSound();

            playMoveSound();
        } else {
            // Different ranks: both face-up cards are turned over with CardHelper.flipCard.
            GameHub.playSlideSound();

            CardHelper.flipCard(firstWasteTile);
            CardHelper.flipCard(secondWasteTile);
        }
    }

    /**
     * Deals at most one card per call: hintIndex is raised, and when it is k in 1 to 24,
     * board2.takeCard() goes to column k - 1, so the third call fills column 2. A call during an
     * animation returns without advancing hintIndex.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }


        // Deal next card.
        hintIndex++;

            if (hintIndex == 1) {

                layout.columnList.get(0).addAll(board2.takeCard());

        }

            if (hintIndex == 2) {

               layout.columnList.get(1).addAll(board2.takeCard());

        }

            if (hintIndex == 3) {

                layout.columnList.get(2).addAll(board2.takeCard());

        }
            if (hintIndex == 4) {

                layout.columnList.get(3).addAll(board2.takeCard());

        }
            if (hintIndex == 5) {

                layout.columnList.get(4).addAll(board2.takeCard());

        }
            if (hintIndex == 6) {

                layout.columnList.get(5).addAll(board2.takeCard());

        }
            if (hintIndex == 7) {

                layout.columnList.get(6).addAll(board2.takeCard());

        }
            if (hintIndex == 8) {

                layout.columnList.get(7).addAll(board2.takeCard());

        }

            if (hintIndex == 9) {

                layout.columnList.get(8).addAll(board2.takeCard());

        }

            if (hintIndex == 10) {

                layout.columnList.get(9).addAll(board2.takeCard());

        }
            if (hintIndex == 11) {

                layout.columnList.get(10).addAll(board2.takeCard());

        }

            if (hintIndex == 12) {

                layout.columnList.get(11).addAll(board2.takeCard());

        }

            if (hintIndex == 13) {

                layout.columnList.get(12).addAll(board2.takeCard());

        }

            if (hintIndex == 14) {

                layout.columnList.get(13).addAll(board2.takeCard());

        }
            if (hintIndex == 15) {

                layout.columnList.get(14).addAll(board2.takeCard());

        }
            if (hintIndex == 16) {

                layout.columnList.get(15).addAll(board2.takeCard());

        }
            if (hintIndex == 17) {

                layout.columnList.get(16).addAll(board2.takeCard());

        }
            if (hintIndex == 18) {

                layout.columnList.get(17).addAll(board2.takeCard());

        }
            if (hintIndex == 19) {

                layout.columnList.get(18).addAll(board2.takeCard());

        }
            if (hintIndex == 20) {

                layout.columnList.get(19).addAll(board2.takeCard());

        }
            if (hintIndex == 21) {

                layout.columnList.get(20).addAll(board2.takeCard());

        }
            if (hintIndex == 22) {

                layout.columnList.get(21).addAll(board2.takeCard());

        }
            if (hintIndex == 23) {

                layout.columnList.get(22).addAll(board2.takeCard());

        }
            if (hintIndex == 24) {

                layout.columnList.get(23).addAll(board2.takeCard());
                // The 24th deal sets restored, which switches layoutTable from dealing to play.
                restored = true;
        }


        // Plays on every call that passes the animation check, whatever hintIndex is.
        playPutSound();
    }

    @Override
    public void onMoveMade() {
    }

    @Override
    protected void setupPiles() {

        Suit suit1 = Suit.SUIT_1;
        addRankSuit(suit1);
        Suit suit2 = Suit.SUIT_4;
        addRankSuit(suit2);


        // Remove both aces from the deck.
        Card aces = board2.findFirstWithSuit(suit1, Rank.RANK_A);
        board2.removeCard(aces);
        aces = board2.findFirstWithSuit(suit2, Rank.RANK_A);
        board2.removeCard(aces);
    }

    @Override
    public boolean isLost() {
        // A loss is never reported.
        return false;
    }

    @Override
    public boolean canRestart() {
        // Counts columns whose top card is face up and returns true only when that count exceeds
        // 10, so 11 gives true and 10 gives false.
        boolean filled = false;
        int n = 0;

        // Count the columns whose top card is not selected.
        for (int i = 0; i < layout.columnList.size(); ++i) {
            if (layout.columnList.get(i).size() > 0) {
                Card tile = layout.columnList.get(i).cardAt(0);

                if (tile != null && !tile.isFaceDown()) {
                    n++;
                }
            }
        }

        if (n <= 10) {
            filled = false;

        }else{
           filled = true;
        }
        return filled;
    }

    @Override
    public boolean isWon() {

        // 24 matches the column count from createPiles, so every column's card must have reached
        // tileList, and a running animation delays the win.
        return !isAnimating() &&
                layout.tileList.size()==24;
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each layout pass deals one more card instead of playing.
        if (!restored) {
            dealNextCard();
        } else {
            onBoardChanged();

            pauseAudio();


            // checkGameEnd runs after tryPairMove, so it sees any pair moved in this same pass.
            checkAutoRestart();
            tryPairMove();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }

        // Only face-down cards react to a release.
        if (!card.isFaceDown()) {
            return;
        }

            // completeTurn runs before the flip for every accepted release.
            completeTurn();

            if (heldCard == null) {
                heldCard = card;

                GameHub.playSlideSound();

                heldCard.flip();
            } else {
                // Both branches flip with flipAndHold and play the same sound; the matching itself
                // is done by tryPairMove.
                if (CardHelper.hasSameRank(card, heldCard)) {
                    GameHub.playSlideSound();

                    card.flipAndHold();
                } else {
                    GameHub.playSlideSound();

                    card.flipAndHold();
                }
            }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void refreshView() {
    }


    @Override
    protected void createPiles() {
        // A fresh LevelData gets 24 empty columns: one per deal step in dealNextCard and one per
        // card that isWon expects in tileList.
        layout = new LevelData();

        for (int i = 0; i < 24; ++i) {
            layout.columnList.add(new CardPile());
        }

        board2.turnDownAll();
    }


}
