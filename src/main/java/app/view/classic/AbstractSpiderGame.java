/*
 * Runs a patience game on ten columns, eight foundations, a face-down stock and one face-up cell
 * pile that the stock feeds. layoutTable drives play: until restored is set it deals the opening
 * one card per call through runScriptStep, and afterwards each call refills an empty cell from the
 * stock, auto-plays at most one card to a foundation and checks for the end of the game. Clicks
 * arrive through onCardReleased, which selects a top card and moves it on a later click, and
 * onCardPressed, which sends a top card to a foundation. canStack holds the placement rules that
 * moves, hints and the loss test all share.
 */
package app.view.classic;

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

public abstract class AbstractSpiderGame extends SolitaireBase implements
        GameListener2 {

    /**
     * Card chosen by the first click of a two-click move; it is dimmed while held, and refreshView
     * undims it and resets it to null, so any move or new selection drops the old one first.
     */
    private Card selected = null;

    public AbstractSpiderGame(ActionCounter counter, CardSpacing stacking,
            GameCallback guiTween) {
        super(counter, stacking, guiTween);
    }

    /**
     * Plays at most one card per call onto a foundation. Column tops are tried first, in column
     * order, and the cell's top card only if no column yielded a target. A candidate is held back
     * while isSafeToPlace reports true for it, that is while an identical card (same rank and
     * suit) shows on another column top or on the cell, unless it is an ace or the foundations
     * already hold more than 80 cards.
     */
    private void autoMove() {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile pile2 = null;
        CardPile owner1 = null;
        CardPile owner2 = null;

        Card card1 = null;

        // When the loop ends without a break, card1 and owner1 keep the last column's values, but
        // pile2 is then null, so the branch below either replaces them with the cell's card or
        // leaves owner2 null.
        for (int i = 0; i < layout.columnList.size(); i++) {
            card1 = layout.columnList.get(i).getTop();
            owner1 = layout.columnList.get(i);

            // no card
            if (card1 == null) {
                continue;
            }
            // empty cell
            if (card1.isEmpty()) {
                continue;
            }

            pile2 = findPileFor(card1);

            // A found target is discarded here rather than ending the scan, so the loop goes on to
            // the next column.
            if (isSafeToPlace(card1)) {
                pile2 = null;
            }

            if (pile2 != null) {
                break;
            }
        }

        // The cell is consulted only when no column card found a foundation; the else branch
        // carries the column result into owner2.
        if (pile2 == null && layout.cellList.size() > 0) {
            card1 = layout.cellList.getTop();
            owner1 = layout.cellList;

            if (card1 != null) {
                if (!card1.isEmpty()) {
                    pile2 = findPileFor(card1);
                }
            }

            // Same hold-back rule as for columns, written the other way round: the target is kept
            // only when isSafeToPlace is false.
            if (!isSafeToPlace(card1)) {
                owner2 = pile2;
            }
        } else {
            owner2 = pile2;
        }

        if (owner2 != null) {
            // The card is added to its target before it is removed from its source, and
            // refreshView then clears any selection that might still point at it.
            finishMove();
            owner2.addCard(card1);
            owner1.removeCard(card1);

            refreshView();
            CardHelper.undimCard(card1);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Keeps the cell pile filled: when it is empty and the stock still has cards, the stock's last
     * card is turned face up onto it. It runs on each layoutTable call after the opening deal,
     * moving at most one card per call.
     */
    private void dealFromStock() {
        if (isAnimating()) {
            return;
        }

        if (layout.gridCells.size() > 0) {
            Card card1;

            if (layout.cellList.size() == 0) {
                card1 = layout.gridCells.removeLast();
                layout.cellList.addFaceUp(card1);

                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Decides whether card1 may move onto card2, the top of the target pile. Both must be the tops
     * of two different piles, card1 must come from a column or the cell, and card1 must not be an
     * empty marker card. On a column card1 must be one rank below card2 in any suit, e.g. a 6 onto
     * a 7, or card2 must be the empty marker of a bare column. On a foundation the rules below
     * apply.
     */
    private boolean canStack(Card card1, Card card2) {
        if (card1 == null || card2 == null) {
            return false;
        }

        if (card1.isEmpty()) {
            return false;
        }

        CardPile owner2 = findOwnerPile(card2);
        CardPile owner1 = findOwnerPile(card1);

        if (owner2 == null || owner1 == null) {
            return false;
        }
        // Moving a card onto its own pile is refused.
        if (owner2.equals(owner1)) {
            return false;
        }

        // Only top cards move, one at a time; a card buried in a column can't be taken even if its
        // rank fits.
        if (!card1.equals(owner1.getTop()) ) {
            return false;
        }
        if (!card2.equals(owner2.getTop()) ) {
            return false;
        }

        // Foundation cards are never sources, so nothing goes back from a foundation to a column.
        boolean is1 = layout.columnList.contains(owner1) || layout.cellList.equals(owner1);
        if (!is1) {
            return false;
        }
        boolean dest1 = layout.columnList.contains(owner2);
        if (dest1) {
            // onto an empty column or onto the card one rank higher
            return card2.isEmpty() || card1.getRankValue() == card2.getRankValue() - 1;
        }
        if (layout.rowList.contains(owner2)) {
            // an ace starts an empty foundation, other cards follow the next lower card of their suit
            boolean rank1 = CardHelper.hasRank(card1, Rank.RANK_A);

            // An ace is accepted only while the foundation holds exactly one entry, whatever card2
            // is; past that the suit-and-rank rule decides, e.g. a 5 onto the 4 of the same suit.
            if (rank1 && owner2.size() == 1) {
                return true;
            }
            if (CardHelper.hasSameSuit(card1, card2) && card1.getRankValue() == card2.getRankValue() + 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when card has an identical twin (same rank and same suit) on top of another
     * column or of the cell, and false otherwise. It returns false outright for aces and once the
     * foundations hold more than 80 cards, so autoMove stops holding cards back in those cases.
     * The card itself is skipped by equals, so its own position never counts as a twin.
     */
    private boolean isSafeToPlace(Card card) {
        if (SolitaireHelper.countCards(layout.rowList) > 80) {
            return false;
        }
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }

        boolean canPlace = true;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card2 = layout.columnList.get(i).getTop();

            if (card2 != null && card2.equals(card)) {
                continue;
            }
            if (card2 != null && CardHelper.hasSameRank(card2, card)) {
                if (CardHelper.hasSameSuit(card2, card)) {
                    canPlace = false;
                    break;
                }
            }
        }
        // the top card of the cell pile counts as well
        if (canPlace && layout.cellList.size() > 0) {
            Card cellCard = layout.cellList.getTop();
            if (cellCard != null && !cellCard.equals(card)) {
                if (CardHelper.hasSameRank(cellCard, card)) {
                    if (CardHelper.hasSameSuit(cellCard, card)) {
                        canPlace = false;
                    }
                }
            }
        }
        // canPlace is false exactly when a twin was found, so the inverted result is true in that
        // case.
        return !canPlace;
    }

    /**
     * Returns the first foundation in rowList order that canStack accepts for card1, or null; a
     * null card1 yields null because canStack rejects it.
     */
    private CardPile findPileFor(Card card1) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStack(card1, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }

        return null;
    }

    /**
     * Moves card1 onto the pile owning card2 without checking legality; both callers confirm the
     * move with canStack first. Nothing happens if either card is null or has no owner pile.
     */
    private void moveOnto(Card card1, Card card2) {
        if (card1 == null || card2 == null) {
            return;
        }
        CardPile pile1 = findOwnerPile(card1);
        CardPile pile2 = findOwnerPile(card2);
        if (pile1 == null || pile2 == null) {
            return;
        }

        completeTurn();

        pile2.addCard(card1);
        pile1.removeCard(card1);

        refreshView();

        GameHub.playSlideSound();

        playMoveSound();
    }

    /**
     * Turns the stock's last card face up onto the cell even when the cell already has cards,
     * unlike dealFromStock, which only fills an empty cell. It is reached only from onCardReleased
     * when the released card belongs to the stock.
     */
    private void dealStock() {
        completeTurn();

        refreshView();

        Card card = layout.gridCells.removeLast();

        layout.cellList.addFaceUp(card);
        GameHub.playSlideSound();

        updateSideBar();

        playMoveSound();
    }

    /**
     * Holds card as the pending source of a two-click move. The previous selection is cleared
     * first by refreshView, so a rejected card leaves nothing selected. Only a non-marker card
     * that is the current top of its pile is accepted.
     */
    private void selectCard(Card card) {
        refreshView();

        if (card == null) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (card.isEmpty()) {
            return;
        }
        Card card2 = pile.getTop();
        if (!card.equals(card2)) {
            return;
        }

        selected = card;

        CardHelper.dimCard(selected);
    }

    // deals the opening layout, one step per call
    private void runScriptStep() {
        // While an animation runs no step is taken and hintIndex stays put, so no card is skipped.
        if (isAnimating()) {
            return;
        }

        // hintIndex counts deal steps: step 1 puts 64 cards face down in the stock, and steps 2 to
        // 41 give each of the ten columns four cards in turn, step n going to column (n - 2) / 4,
        // e.g. step 17 to column 3. That is 104 cards, the same count as the two dealCards(52)
        // calls in setupPiles.
        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(64));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(
                    board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(
                    board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(
                    board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(
                    board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(
                    board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(
                    board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(
                    board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addAll(
                    board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(
                    board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(
                    board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(
                    board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(
                    board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addAll(
                    board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addAll(
                    board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(
                    board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addAll(
                    board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addAll(
                    board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addAll(
                    board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(4).addAll(
                    board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addAll(
                    board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addAll(
                    board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addAll(
                    board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(5).addAll(
                    board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(5).addAll(
                    board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addAll(
                    board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addAll(
                    board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addAll(
                    board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).addAll(
                    board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).addAll(
                    board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).addAll(
                    board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).addAll(
                    board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(7).addAll(
                    board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(8).addAll(
                    board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(8).addAll(
                    board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(8).addAll(
                    board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(8).addAll(
                    board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(9).addAll(
                    board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(9).addAll(
                    board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(9).addAll(
                    board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(9).addAll(
                    board2.takeCard());
            // Setting restored ends the opening deal: layoutTable stops calling this method and
            // begins normal play on its next call.
            restored = true;
        }

        playPutSound();
    }

    /**
     * Searches for one hint, resuming just after the last pass tried. Each index i is a single
     * check and passIndex records it, so a later call continues from there; the first check that
     * finds a move marks it with alignCardTo or placeBelow, sets passEnded and stops.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();

        // Pass indices: 0 is cell to foundation; 1 to 10 column tops to foundations; 11 to 110
        // column to column in the same suit; 111 to 120 cell to column in the same suit; 121 to
        // 220 column to column in another suit; 221 to 230 cell to column in another suit; 231
        // cell to the findSingleTopCard result; 232 to 241 column tops to that card; 242 to 341
        // moves of a card already on its suit run.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            // This test admits only i == 0.
            if (i > -1 && i < 1) {
                if (layout.cellList.size() > 0) {
                    CardPile dest1 = findPileFor(layout.cellList.getTop());
                    if (dest1 != null) {
                        alignCardTo(layout.cellList.getTop(), dest1.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 0 && i < 11) {
                CardPile pile = layout.columnList.get(i - 1);
                Card top = pile.getTop();
                CardPile dest = findPileFor(top);
                if (dest != null) {
                    alignCardTo(top, dest.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i > 10 && i < 111) {
                //  column to different column
                int a = i - 11;
                // a = i - 11 runs from 0 to 99 and splits into source column a / 10 and
                // destination column a % 10, covering every ordered pair of the ten columns; e.g.
                // i = 34 gives a = 23, source 2, destination 3. Pairs naming one column twice are
                // skipped below.
                int column1 = a / 10;
                int column2 = a % 10;

                CardPile source = layout.columnList.get(column1);
                CardPile dest = layout.columnList.get(column2);

                if (column1 != column2) {
                    if (source.size() > 1 && dest.size() > 1) {
                        Card card1 = source.getTop();
                        Card card3 = dest.getTop();

                        if (card1 != null) {
                            boolean stacked = false;
                            // stacked is true when the source top already lies on the next higher
                            // card of its own suit, e.g. a 5 on a 6 of that suit; such a card is
                            // offered only by the passes from 242 on.
                            if (source.size() > 2) {
                                Card card2 = source.cardAt(source.size() - 2);
                                if (card2 != null && !card2.isEmpty()) {
                                    if (CardHelper.hasSameSuit(card2, card1)) {
                                        if (card2.getRankValue() == card1.getRankValue() + 1) {
                                            stacked = true;
                                        }
                                    }
                                }
                            }
                            if (!stacked) {
                                if (canStack(card1, card3)) {
                                    // Only same-suit targets are hinted in this range; other-suit
                                    // targets come in passes 121 to 220, so same-suit moves are
                                    // found earlier in the scan.
                                    if (CardHelper.hasSameSuit(card1, card3)) {
                                        placeBelow(card1, card3);
                                        passEnded = true;
                                        break;
                                              
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // i - 111 picks the target column 0 to 9; the cell top must land on a non-marker top
            // card of the same suit.
            if (i > 110 && i < 121) {
                if (layout.cellList.size() > 0) {
                    Card card1 = layout.cellList.getTop();
                    Card card3 = layout.columnList.get(i - 111).getTop();
                    if (card3 != null && !card3.isEmpty()) {
                        if (canStack(card1, card3)) {
                            if (CardHelper.hasSameSuit(card1, card3)) {
                                placeBelow(card1, card3);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (i > 120 && i < 221) {
                //  column to different column
                int a = i - 121;
                int column1 = a / 10;
                int column2 = a % 10;

                CardPile source = layout.columnList.get(column1);
                CardPile dest = layout.columnList.get(column2);

                if (column1 != column2) {
                    if (source.size() > 1 && dest.size() > 1) {
                        Card card1 = source.getTop();
                        Card card3 = dest.getTop();

                        if (card1 != null) {
                            boolean stacked = false;
                            if (source.size() > 2) {
                                Card card2 = source.cardAt(source.size() - 2);
                                if (card2 != null && !card2.isEmpty()) {
                                    if (CardHelper.hasSameSuit(card2, card1)) {
                                        if (card2.getRankValue() == card1.getRankValue() + 1) {
                                            stacked = true;
                                        }
                                    }
                                }
                            }
                            if (!stacked) {
                                if (canStack(card1, card3)) {
                                    if (!CardHelper.hasSameSuit(card1, card3)) {
                                        placeBelow(card1, card3);
                                        passEnded = true;
                                        break;
                                       
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (i > 220 && i < 231) {
                if (layout.cellList.size() > 0) {
                    Card card1 = layout.cellList.getTop();
                    Card card3 = layout.columnList.get(i - 221).getTop();
                    if (card3 != null && !card3.isEmpty()) {
                        if (canStack(card1, card3)) {
                            if (!CardHelper.hasSameSuit(card1, card3)) {
                                placeBelow(card1, card3);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Only i == 231: the cell top is aligned with whatever card
            // SolitaireHelper.findSingleTopCard returns for the columns, if any.
            if (i > 230 && i < 232) {
                if (layout.cellList.size() > 0) {
                    Card card1 = layout.cellList.getTop();
                    Card card2=SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card2!=null) {
                        alignCardTo(card1, card2);
                        passEnded = true;
                        break;
                    }
                }
            }
            // i - 232 picks the source column 0 to 9, which needs more than two entries; its top
            // is hinted toward the findSingleTopCard result.
            if (i > 231 && i < 242) {
                CardPile pile3 = layout.columnList.get(i-232);
                if(pile3.size()>2) {
                    Card card1 = layout.columnList.get(i-232).getTop();
                    if(card1!=null&&!card1.isEmpty()) {
                        Card card2=SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (card2!=null) {
                            alignCardTo(card1, card2);
                            passEnded = true;
                            break;
                        }
                   }
                }
            }
            if (i > 241 && i < 342) {
                // Same encoding, e.g. i = 341 gives a = 99, column 9 to itself, which is skipped.
                // Here stacked must be true: only a card already on its suit run is hinted, onto
                // any target canStack allows.
                int a = i - 242;
                int column1 = a / 10;
                int column2 = a % 10;

                CardPile source = layout.columnList.get(column1);
                CardPile dest = layout.columnList.get(column2);

                if (column1 != column2) {
                    if (source.size() > 1 && dest.size() > 1) {
                        Card card1 = source.getTop();
                        Card card3 = dest.getTop();

                        if (card1 != null) {
                            boolean stacked = false;
                            if (source.size() > 2) {
                                Card card2 = source.cardAt(source.size() - 2);
                                if (card2 != null && !card2.isEmpty()) {
                                    if (CardHelper.hasSameSuit(card2, card1)) {
                                        if (card2.getRankValue() == card1.getRankValue() + 1) {
                                            stacked = true;
                                        }
                                    }
                                }
                            }
                            if (stacked) {
                                if (canStack(card1, card3)) {
                                    placeBelow(card1, card3);
                                              
                                    passEnded = true;
                                    break;
                                           
                                }
                            }
                        }
                    }
                }
            }

            // The next index tried is adjustPassIndex(i) + 1, not necessarily i + 1.
            i = adjustPassIndex(i);
        }

        // Without a hint, attention goes to the stock's top card instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two deals of 52 give 104 cards, the count runScriptStep spreads as 64 in the stock and
        // 40 in the columns.
        dealCards(52);
        
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One more than the highest pass index onMoveMade checks, 341.
        return 342;
    }

    @Override
    public boolean isLost() {
        // The game counts as lost only when no move remains: the stock is empty, findSingleTopCard
        // finds nothing in the columns, no column top fits a foundation or another column's top,
        // and the cell's top, if any, fits neither. The first possible move found returns false.
        if (layout.gridCells.size() > 0) {
            return false;
        }
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
            return false;
        }
        
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile1 = findPileFor(layout.columnList.get(i).getTop());
            if (pile1 != null) {
                return false;
            }
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j) {
                    if (canStack(layout.columnList.get(i).getTop(), layout
                            .columnList.get(j).getTop())) {
                        return false;
                    }
                }
            }
        }
        
        if (layout.cellList.size() > 0) {
            CardPile pile1 = findPileFor(layout.cellList.getTop());
            if (pile1 != null) {
                return false;
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStack(layout.cellList.getTop(), layout.columnList
                        .get(i).getTop())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restarting is offered only once the foundations hold more than 70 cards.
        return SolitaireHelper.countCards(layout.rowList) > 70;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // Won when every foundation holds 14 entries, written 13+1; no win is reported while a
        // card is animating.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13+1);
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call performs one opening deal step and nothing else. After
        // that the order matters: dealFromStock refills an empty cell before autoMove looks at it,
        // so a freshly turned card can be auto-played in the same call, and checkGameEnd runs last
        // to see the board after that move.
        if (!restored) {
            runScriptStep();
        } else {
            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            dealFromStock();

            autoMove();

            checkGameEnd();
        }
    }

    /**
     * Sends the pressed card straight to the first foundation that accepts it; ignored while
     * animating or when SolitaireHelper.isDoubleClickOff() is true.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if(SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        final CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        // A card that is not its pile's top is ignored; when the top is null the card passes here,
        // but canStack then rejects it.
        if(pile.getTop()!=null) {
            if (!card.equals(pile.getTop())) {
                return;
            }
        }
        // Only the first accepting foundation is used; the break prevents a second move.
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile pile2 = layout.rowList.get(i);
            Card card2 = pile2.getTop();
            if (canStack(card, card2)) {
                moveOnto(card, card2);

                break;
            }
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        final CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        // A release on the stock deals its last card onto the cell; releases on the cell, a column
        // or a foundation run the two-click select-and-move logic below, and releases on any other
        // pile do nothing.
        if (layout.gridCells.equals(pile)) {
            dealStock();
        } else if (layout.cellList.equals(pile)
                || layout.columnList.contains(pile)
                || layout.rowList.contains(pile)) {

            // With nothing selected, the card becomes the selection if it is in the cell or is a
            // column's top; foundation cards are never selected.
            if (selected == null) {
                if (layout.cellList.equals(pile)) {
                    selectCard(card);
                } else if (layout.columnList.contains(pile)) {
                    if (card.equals(pile.getTop())) {
                        selectCard(card);
                    }
                }
            } else if (canStack(selected, card)) {
                // A second release on a pile top that canStack accepts completes the move, whether
                // the target is a column or a foundation.
                moveOnto(selected, card);
            } else {
                // Otherwise the released card replaces the selection under the same rules; a
                // release on a foundation that can't take the selected card leaves the selection
                // as it was.
                if (layout.cellList.equals(pile)) {
                    selectCard(card);
                } else if (layout.columnList.contains(pile)) {
                    if (card.equals(pile.getTop())) {
                        selectCard(card);
                    }
                }
            }
        }
    }

    @Override
    public void refreshView() {
        // Runs before each move and each new selection, so at most one card is dimmed at a time.
        if (selected != null) {
            CardHelper.undimCard(selected);

            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Ten columns match the deal steps in runScriptStep and the a / 10, a % 10 pair encoding
        // in onMoveMade; eight foundations of 13 cards make the 104 cards that isWon expects.
        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
