/*
 * Implements the rules of a two-deck game in which eight row piles are built upward one rank at a
 * time, with suits ignored. Cards come from the tops of twelve column piles and six row slots.
 * Dealing is staged: while restored is false, each layoutTable call runs dealOne, which advances
 * hintIndex through 68 steps that place the aces, fill the row slots and sort every other card
 * into the column for its rank. After that, layoutTable runs the play checks. Moves happen when a
 * card is released or through the automatic move, and onMoveMade walks the same piles to find a
 * hinted move.
 */
package app.solitaire33;

import app.cards.Rank;
import app.cards.Suit;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Source pile for the staged deal; it is created on step 1 of dealOne and drained by the later
     * steps.
     */
    private CardPile stock = null;
    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * Deals two batches of 52 cards, giving the 104 cards that the eight 13-card row piles hold
     * when the game is won.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Moves at most one card per call: the top of the first column, in list order, that has a
     * target. It does nothing while any row slot still holds cards, during animation, or when auto
     * processing is off. Because layoutTable calls it each time, repeated calls keep moving cards
     * one at a time.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        if (SolitaireHelper.countCards(layout.rowSlots) > 0) {
            return;
        }

        for (CardPile pile : layout.columnList) {
            // Check the top card of each card list
            if (findTarget(pile.getTop()) != null) {
                moveTo(pile.getTop());
                break;
            }
        }
    }

    /**
     * Only rank values are compared, so suit never matters; for example, a card of value 5 goes on
     * a top of value 4. A null card, or an empty target pile with a null top, never matches.
     */
    private boolean canStackOn(Card card, Card target) {
        if (card == null) {
            return false;
        }
        if (target == null) {
            return false;
        }
        return target.getRankValue() == card.getRankValue() - 1;
    }

    /**
     * Returns the first row pile, in list order, whose top accepts the card, so the lower index
     * wins when several piles match. Null means there is no legal move.
     */
    private CardPile findTarget(Card card) {
        for (CardPile pile : layout.rowList) {
            if (canStackOn(card, pile.getTop())) {
                return pile;
            }
        }

        return null;
    }

    /**
     * Looks up the source and target itself, so callers may pass any card; it does nothing if
     * either lookup fails.
     */
    private void moveTo(Card card) {
        if (card == null) {
            return;
        }
        CardPile source = findOwnerPile(card);
        if (source == null) {
            return;
        }
        CardPile target = findTarget(card);
        if (target == null) {
            return;
        }

        // completeTurn runs before the card changes piles.
        completeTurn();

        source.removeCard(card);
        target.addCard(card);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Performs one deal step per call, chosen by the incremented hintIndex, and plays the put
     * sound on every call; layoutTable calls it repeatedly while restored is false.
     */
    private void dealOne() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        // Step 1 also builds the stock. Steps 1 to 8 send two aces of each suit, in suit order, to
        // row piles 0 to 7.
        if (hintIndex == 1) {
            stock = new CardPile(board2);
            layout.rowList.get(0).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 5) {
            layout.rowList.get(4).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 6) {
            layout.rowList.get(5).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 7) {
            layout.rowList.get(6).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 8) {
            layout.rowList.get(7).addCard(stock.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 9) {
            // Steps 9 to 56 move the stock's first card into a row slot, eight cards per slot:
            // steps 9-16 fill slot 0, 17-24 fill slot 1, and so on up to 49-56 for slot 5, 48
            // cards in all.
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 10) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 11) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 12) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 13) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 14) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 15) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 16) {
            layout.rowSlots.get(0).addCard(stock.removeFirst());
        } else if (hintIndex == 17) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 18) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 19) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 20) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 21) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 22) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 23) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 24) {
            layout.rowSlots.get(1).addCard(stock.removeFirst());
        } else if (hintIndex == 25) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 26) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 27) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 28) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 29) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 30) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 31) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 32) {
            layout.rowSlots.get(2).addCard(stock.removeFirst());
        } else if (hintIndex == 33) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 34) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 35) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 36) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 37) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 38) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 39) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 40) {
            layout.rowSlots.get(3).addCard(stock.removeFirst());
        } else if (hintIndex == 41) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 42) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 43) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 44) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 45) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 46) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 47) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 48) {
            layout.rowSlots.get(4).addCard(stock.removeFirst());
        } else if (hintIndex == 49) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 50) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 51) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 52) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 53) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 54) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 55) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 56) {
            layout.rowSlots.get(5).addCard(stock.removeFirst());
        } else if (hintIndex == 57) {
            // Steps 57 to 68 move every remaining card of one rank into one column: rank 2 goes to
            // column 0, up through king to column 11, so column c holds rank c+2.
            layout.columnList.get(0).addAll(stock.removeAllMatching(Rank.RANK_2));
        } else if (hintIndex == 58) {
            layout.columnList.get(1).addAll(stock.removeAllMatching(Rank.RANK_3));
        } else if (hintIndex == 59) {
            layout.columnList.get(2).addAll(stock.removeAllMatching(Rank.RANK_4));
        } else if (hintIndex == 60) {
            layout.columnList.get(3).addAll(stock.removeAllMatching(Rank.RANK_5));
        } else if (hintIndex == 61) {
            layout.columnList.get(4).addAll(stock.removeAllMatching(Rank.RANK_6));
        } else if (hintIndex == 62) {
            layout.columnList.get(5).addAll(stock.removeAllMatching(Rank.RANK_7));
        } else if (hintIndex == 63) {
            layout.columnList.get(6).addAll(stock.removeAllMatching(Rank.RANK_8));
        } else if (hintIndex == 64) {
            layout.columnList.get(7).addAll(stock.removeAllMatching(Rank.RANK_9));
        } else if (hintIndex == 65) {
            layout.columnList.get(8).addAll(stock.removeAllMatching(Rank.RANK_10));
        } else if (hintIndex == 66) {
            layout.columnList.get(9).addAll(stock.removeAllMatching(Rank.RANK_J));
        } else if (hintIndex == 67) {
            layout.columnList.get(10).addAll(stock.removeAllMatching(Rank.RANK_Q));
        } else if (hintIndex == 68) {
            layout.columnList.get(11).addAll(stock.removeAllMatching(Rank.RANK_K));
            // Setting restored ends the deal; from the next layoutTable call on, the play checks
            // run instead of dealOne.
            restored = true;
        }

        playPutSound();
    }

    @Override
    public int getPassCount() {
        // 18 equals the six row slots plus the twelve columns.
        return 18;
    }

    /**
     * Searches for a hint move and resumes after the last step examined. passIndex keeps its value
     * between calls, so each call reports the next candidate.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        initPasses();

        // Steps 0-5 examine row slots and steps 4-15 examine columns (column = step - 4), so steps
        // 4 and 5 check a row slot and then column 0 or 1. The first card with a target is aligned
        // to that target's top, and the search stops there.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;

            // Row slot tops
            if (passIndex > -1 && passIndex < 6 && layout.rowSlots.get(passIndex).size() > 0) {
                Card card = layout.rowSlots.get(passIndex).getTop();
                CardPile target = findTarget(card);
                if (target != null) {
                    alignCardTo(card, target.getTop());
                    return;
                }
            }

            if (passIndex > 3 && passIndex < 16) {
                // Card list tops
                int pos = passIndex - 4;
                if (layout.columnList.get(pos).size() > 0) {
                    Card card = layout.columnList.get(pos).getTop();
                    CardPile target = findTarget(card);
                    if (target != null) {
                        alignCardTo(card, target.getTop());
                        return;
                    }
                }
            }

            // adjustPassIndex may change the loop counter before it is incremented.
            i = adjustPassIndex(i);
        }
    }

    @Override
    public boolean isLost() {
        // The game is lost when no row slot top and no column top can go on any row pile; an empty
        // pile has a null top, which never has a target.
        for (CardPile pile : layout.rowSlots) {
            // Check the top card of each row pile
            if (findTarget(pile.getTop()) != null) {
                return false;
            }
        }

        for (CardPile pile : layout.columnList) {
            // Check the top card of each card list
            if (findTarget(pile.getTop()) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once the row piles hold more than 80 of the 104 cards.
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public void layoutTable() {
        // Until the staged deal finishes, each call advances it by one step. Afterwards the play
        // checks run in a fixed order, with the automatic move before the end-of-game check.
        if (!restored) {
            dealOne();
        }
        else {
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // Eight piles of 13 cards account for all 104 cards; the animation guard stops a move that
        // is still in flight from counting.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public boolean isDealComplete(CardPile deck) {
        // Accepts the deck only if no rank from 2 to king appears more than six times in leftover.
        // If the deck holds eight of each rank, as two 52-card decks do, this leaves at least two
        // of every rank outside leftover.
        CardPile leftover = deck.takeNonMatching(0, 48, Rank.RANK_A);

        boolean ok = true;
        if (leftover.countMatching(Rank.RANK_2) > 6 ||
                leftover.countMatching(Rank.RANK_3) > 6 ||
                leftover.countMatching(Rank.RANK_4) > 6 ||
                leftover.countMatching(Rank.RANK_5) > 6 ||
                leftover.countMatching(Rank.RANK_6) > 6 ||
                leftover.countMatching(Rank.RANK_7) > 6 ||
                leftover.countMatching(Rank.RANK_8) > 6 ||
                leftover.countMatching(Rank.RANK_9) > 6 ||
                leftover.countMatching(Rank.RANK_10) > 6 ||
                leftover.countMatching(Rank.RANK_J) > 6 ||
                leftover.countMatching(Rank.RANK_Q) > 6 ||
                leftover.countMatching(Rank.RANK_K) > 6) {
            ok = false;
            // A rejected deal is logged with a timestamp.
            DebugFlags.logRestart("Case 1: restart + " + new java.util.Date());
        }
        return ok;
    }

    @Override
    public void onCardPressed(Card card) {
    }

    /**
     * Releasing a card tries the same placement as moveTo. Releases are ignored during animation,
     * for cards with no owning pile, and for cards already on a row pile.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile source = findOwnerPile(card);
        if (source == null) {
            return;
        }
        if (layout.rowList.contains(source)) {
            return;
        }
        if (findTarget(card) != null) {
            moveTo(card);
        }
    }

    @Override
    public void refreshView() {
    }

    /**
     * Creates the 8 row piles, 12 columns and 6 row slots whose indices dealOne, onMoveMade and
     * isWon rely on.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
        }
        for (int i = 0; i < 12; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 6; i++) {
            layout.rowSlots.add(new CardPile());
        }
    }
}
