/*
 * Runs a solitaire game on a 4x4 grid of sixteen tableau piles and four foundation piles.
 * createPiles builds the piles, then each layoutTable call deals one step until dealCard marks the
 * table restored. Player input goes through onCardPressed and onCardReleased, which select a
 * column's top card and then move it to a foundation, stack it on another column's top, or swap
 * two tops. canStackOnCard and canMoveWithinTableau decide these moves, mostly by whether the two
 * piles share a quadrant, grid row or grid column. onMoveMade and isLost reuse the same rules to
 * find the next automatic move or to show that none is left.
 */
package fan;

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

abstract public class SpiderGame extends SolitaireBase implements GameListener2 {
    /**
     * Built on the first deal step from board2 and drawn from by the later steps; only dealCard
     * reads or writes it.
     */
    private CardPile deck = null;

    /**
     * Top card the player has picked, dimmed while held; null when nothing is selected, and set
     * back to null by refreshView.
     */
    private Card selected = null;

    public SpiderGame(ActionCounter blockCounter, CardSpacing scale, GameCallback gameListener) {
        super(blockCounter, scale, gameListener);
    }

    /**
     * Allows swapping two tableau top cards of the same suit when their piles share a quadrant,
     * grid row or grid column. Both cards must be the tops of two different column piles. Example:
     * piles 1 and 13 share grid column 1, so same-suit tops on them qualify.
     */
    private boolean canMoveWithinTableau(Card selected, Card target) {
        if (selected == null) return false;
        if (target == null) return false;
        if (target.equals(selected)) return false;

        CardPile destPile = findOwnerPile(target);
        CardPile srcPile = findOwnerPile(selected);
        if (srcPile == null) return false;
        if (destPile == null) return false;
        if (!layout.columnList.contains(destPile)) return false;
        if (!layout.columnList.contains(srcPile)) return false;
        if (!selected.equals(srcPile.getTop())) return false;
        if (!target.equals(destPile.getTop()))
            return false;

        return CardHelper.hasSameSuit(selected, target)
                && (getSuitGroup(selected) == getSuitGroup(target)
                || getColumnIndex(selected) == getColumnIndex(target)
                || getRowIndex(selected) == getRowIndex(target));
    }

    /**
     * Decides whether the selected tableau top may go onto target. The rule depends on the
     * destination: a foundation, an empty-slot card in a column, or an ordinary column top.
     */
    private boolean canStackOnCard(Card selected, Card target) {
        if (selected == null) return false;
        if (target == null) return false;
        if (target.equals(selected)) return false;

        CardPile destPile = findOwnerPile(target);
        CardPile srcPile = findOwnerPile(selected);
        if (srcPile == null) return false;
        if (destPile == null) return false;
        if (!layout.rowList.contains(destPile)
                && !layout.columnList.contains(destPile)) return false;
        if (!layout.columnList.contains(srcPile)) return false;

        if (layout.rowList.contains(destPile)) {
            // Onto a foundation, the source pile's quadrant must equal the foundation's index, and
            // selected must share its suit and be one rank higher. Example: a two from a pile in
            // quadrant 2 may go only onto foundation 2, on that suit's ace.
            return getSuitGroup(selected) == layout.rowList.indexOf(destPile)
                    && selected.getRankValue() - 1 == target.getRankValue()
                    && CardHelper.hasSameSuit(selected, target);
        } else if (target.isEmpty()) {
            // Onto an empty-slot card, any rank or suit fits, as long as the two piles share a
            // quadrant, grid row or grid column.
            return getSuitGroup(selected) == getSuitGroup(target)
                    || getColumnIndex(selected) == getColumnIndex(target)
                    || getRowIndex(selected) == getRowIndex(target);
        } else {
            // Onto a column top, the suits must differ, selected must be exactly one rank below
            // target, and the same grid relation must hold.
            return !CardHelper.hasSameSuit(selected, target)
                    && (getSuitGroup(selected) == getSuitGroup(target)
                    || getColumnIndex(selected) == getColumnIndex(target)
                    || getRowIndex(selected) == getRowIndex(target))
                    && selected.getRankValue() + 1 == target.getRankValue();
        }
    }

    /**
     * Swaps the top cards of two piles: selected takes target's place and target lands on
     * selected's old pile. completeTurn runs before the piles change, and refreshView afterwards
     * undims and clears the selection.
     */
    private void moveRun(Card selected, Card target) {
        if (isAnimating()) return;

        if (selected == null) return;
        if (target == null) return;

        CardPile srcPile = findOwnerPile(selected);
        CardPile destPile = findOwnerPile(target);

        if (srcPile == null) return;
        if (destPile == null) return;

        completeTurn();
        destPile.removeCard(target);
        srcPile.removeCard(selected);
        destPile.addCard(selected);
        srcPile.addCard(target);
        refreshView();

        GameHub.playSlideSound();

        playMoveSound();
    }

    /**
     * Returns the first foundation in index order whose top accepts card, or null. A foundation
     * only accepts cards from the quadrant matching its index, so at most one foundation can match
     * a given card.
     */
    private CardPile findStockTarget(Card card) {
        for (CardPile destPile : layout.rowList) {
            if (canStackOnCard(card, destPile.getTop())) {
                return destPile;
            }
        }
        return null;
    }

    // quadrant of the 4x4 tableau that holds the card's pile
    private int getSuitGroup(Card card) {
        // Column index i sits at row i/4 and column i%4 of the grid. Example: index 6 is row 1,
        // column 2, which gives quadrant 1. The default branch covers 0, 1, 4 and 5, and also -1
        // for a card outside any column.
        int i = layout.columnList.indexOf(findOwnerPile(card));
        switch (i) {
            default:
                return 0;
            case 2:
            case 3:
            case 6:
            case 7:
                return 1;
            case 8:
            case 9:
            case 12:
            case 13:
                return 2;
            case 10:
            case 11:
            case 14:
            case 15:
                return 3;
        }
    }

    private int getRowIndex(Card card) {
        // indexOf gives -1 for a pile outside the columns, and Java integer division truncates
        // toward zero, so such a card reports row 0.
        int i = layout.columnList.indexOf(findOwnerPile(card));
        return i / 4;
    }

    private int getColumnIndex(Card card) {
        // For a pile outside the columns this is -1 % 4, which is -1 in Java, a value no real
        // column has.
        int i = layout.columnList.indexOf(findOwnerPile(card));
        return i % 4;
    }

    /**
     * Moves selected from the top of its pile onto target's pile; it is used for foundation moves
     * and stacking. refreshView runs first, so the selection is undimmed and cleared while the
     * selected parameter still holds the card.
     */
    private void movePile(Card selected, Card target) {
        if (isAnimating()) return;

        refreshView();
        if (selected == null) return;
        if (target == null) return;

        CardPile srcPile = findOwnerPile(selected);
        CardPile destPile = findOwnerPile(target);

        if (srcPile == null) return;
        if (destPile == null) return;
        // Both cards must still be pile tops; otherwise nothing changes.
        if (!selected.equals(srcPile.getTop())) return;
        if (!target.equals(destPile.getTop())) return;

        completeTurn();
        srcPile.removeCard(selected);
        destPile.addCard(selected);
        GameHub.playSlideSound();

        playMoveSound();
    }

    @Override
    protected void setupPiles() {
        // 52 equals the cards dealCard places: four aces plus sixteen piles of three.
        dealCards(52);
    }

    /**
     * Drops any earlier selection first. It then selects card only if it is a non-empty card on
     * top of a tableau pile, so foundation cards and empty-slot cards are never selectable.
     */
    private void selectCard(Card card) {
        refreshView();
        if (card.isEmpty()) return;
        CardPile srcPile = findOwnerPile(card);
        if (srcPile == null) return;
        if (layout.rowList.contains(srcPile)) return;
        if (!card.equals(srcPile.getTop())) return;
        CardHelper.dimCard(card);
        selected = card;
    }

    @Override
    public int getPassCount() {
        // Matches onMoveMade's pass range: 16 foundation passes plus three blocks of 256 pile
        // pairs, 16 + 3 * 256 = 784.
        return 784;
    }

    @Override
    public boolean isLost() {
        // Never reports a loss while animating or when findSingleTopCard returns a card. Otherwise
        // every column not holding exactly one card is tried as a source. A foundation target, or
        // any stack or swap onto another column's top, means a move remains; the game is lost only
        // when all of them fail.
        if (isAnimating()) return false;

        Card first = SolitaireHelper.findSingleTopCard(layout.columnList);

        if (first != null) return false;

        for (CardPile srcPile : layout.columnList) {
            if (srcPile.size() == 1)
                continue;
            Card card = srcPile.getTop();
            CardPile destPile = findStockTarget(card);
            if (destPile != null) return false;
            for (CardPile other : layout.columnList) {
                if (srcPile.equals(other))
                    continue;
                card = srcPile.getTop();
                Card target = other.getTop();

                if (canStackOnCard(card, target)) {
                    return false;
                }

                if (canMoveWithinTableau(card, target)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once the foundations hold more than 40 of the 52 cards.
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Four foundations of 13 cards each account for all 52 cards.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        // restored stays false until dealCard's twentieth step, so each call during the deal
        // advances exactly one step. Later calls refresh the sidebar and check for auto-restart
        // and game end instead.
        if (!restored) {
            dealCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        // passIndex remembers where the search stopped. Each call resumes after the last pass that
        // produced a move, and it aligns at most one card before returning.
        initPasses();
        int j = passIndex;
        // passes: foundation moves, stacking between piles, swaps, moves onto single-card piles
        while (++j < passLimit) {
            passIndex = j;

            // Block 1, j from 0 to 15: column j's top goes to a foundation if one accepts it.
            if (j > -1 && j < 16) {
                if (layout.columnList.get(j).size() > 1) {
                    Card card = layout.columnList.get(j).getTop();
                    CardPile destPile = findStockTarget(card);
                    if (destPile != null) {
                        alignCardTo(card, destPile.getTop());
                        return;
                    }
                }
            }
            if (j > 15 && j < 272) {
                // Block 2 decodes j into a source column x and a destination y. Example: j = 51
                // gives n = 35, x = 2, y = 3, which tries column 2's top onto column 3's.
                int n = j - 16;
                int x = n / 16;
                int y = n % 16;
                if (x != y) {
                    if (layout.columnList.get(x).size() > 1 &&
                            layout.columnList.get(y).size() > 1) {
                        Card card = layout.columnList.get(x).getTop();
                        Card destCard = layout.columnList.get(y).getTop();
                        if (canStackOnCard(card, destCard)) {
                            alignCardTo(card, destCard);
                            return;
                        }
                    }
                }
            }
            if (j > 271 && j < 528) {
                // Block 3 tries swaps. A swap gives the same result in either direction, so the y
                // > x test visits each pair only once.
                int n = j - 272;
                int x = n / 16;
                int y = n % 16;
                if (x != y) {
                    if (layout.columnList.get(x).size() > 1
                            && layout.columnList.get(y).size() > 1
                            && y > x) {
                        Card card = layout.columnList.get(x).getTop();
                        Card destCard = layout.columnList.get(y).getTop();
                        if (canMoveWithinTableau(card, destCard)) {
                            alignCardTo(card, destCard);
                            return;
                        }
                    }
                }
            }

            if (j > 527 && j < 784) {
                // Block 4 moves a top from a column holding more than two cards onto one holding
                // exactly one, using the stacking rule.
                int n = j - 528;
                int x = n / 16;
                int y = n % 16;
                if (x != y) {
                    if (layout.columnList.get(x).size() > 2
                            && layout.columnList.get(y).size() == 1) {
                        Card card = layout.columnList.get(x).getTop();
                        Card destCard = layout.columnList.get(y).getTop();
                        if (canStackOnCard(card, destCard)) {
                            alignCardTo(card, destCard);
                            return;
                        }
                    }
                }
            }

            j = adjustPassIndex(j);
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        CardPile p = findOwnerPile(card);
        if (p == null)
            return;
        if (selected == null) {
            selectCard(card);
        } else {
            if (canStackOnCard(selected, card)) {
                movePile(this.selected, card);
            } else if (canMoveWithinTableau(this.selected, card)) {
                moveRun(this.selected, card);
            } else {
                selectCard(card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;

        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile p = findOwnerPile(card);
        if (p == null)
            return;
        if (!layout.columnList.contains(p))
            return;
        if (!card.equals(p.getTop()))
            return;

        CardPile destPile = findStockTarget(card);
        if (destPile != null) {
            movePile(card, destPile.getTop());
        } else {
            selectCard(card);
        }
        playMoveSound();
    }

    @Override
    public void refreshView() {
        // Skipped during animation, so a selection outlasts any animation in progress.
        if (isAnimating()) return;

        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    // one deal step per call: the four aces first, then three cards to each tableau pile
    private void dealCard() {
        if (isAnimating()) return;
        // hintIndex counts deal steps. Steps 1 to 4 put one ace on each foundation, and step n
        // from 5 to 20 gives column n - 5 three cards: 4 + 16 * 3 = 52 cards.
        hintIndex++;
        if (hintIndex == 1) {
            // The deck is created only on step 1 and later steps draw from it, so the steps must
            // run in order.
            deck = new CardPile(board2);
            layout.rowList.get(0).addCard(
                    deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(
                    deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(
                    deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(
                    deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(deck.takeCards(3));
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(deck.takeCards(3));
        } else if (hintIndex == 7) {
            layout.columnList.get(2).addAll(deck.takeCards(3));
        } else if (hintIndex == 8) {
            layout.columnList.get(3).addAll(deck.takeCards(3));
        } else if (hintIndex == 9) {
            layout.columnList.get(4).addAll(deck.takeCards(3));
        } else if (hintIndex == 10) {
            layout.columnList.get(5).addAll(deck.takeCards(3));
        } else if (hintIndex == 11) {
            layout.columnList.get(6).addAll(deck.takeCards(3));
        } else if (hintIndex == 12) {
            layout.columnList.get(7).addAll(deck.takeCards(3));
        } else if (hintIndex == 13) {
            layout.columnList.get(8).addAll(deck.takeCards(3));
        } else if (hintIndex == 14) {
            layout.columnList.get(9).addAll(deck.takeCards(3));
        } else if (hintIndex == 15) {
            layout.columnList.get(10).addAll(deck.takeCards(3));
        } else if (hintIndex == 16) {
            layout.columnList.get(11).addAll(deck.takeCards(3));
        } else if (hintIndex == 17) {
            layout.columnList.get(12).addAll(deck.takeCards(3));
        } else if (hintIndex == 18) {
            layout.columnList.get(13).addAll(deck.takeCards(3));
        } else if (hintIndex == 19) {
            layout.columnList.get(14).addAll(deck.takeCards(3));
        } else if (hintIndex == 20) {
            layout.columnList.get(15).addAll(deck.takeCards(3));
            // Ends the deal; from here on layoutTable takes its restored branch.
            restored = true;
        }
        // A put sound plays on every call that is not skipped for animation, including calls past
        // step 20 that deal nothing.
        playPutSound();

    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 4; i++)
            layout.rowList.add(new CardPile());

        for (int i = 0; i < 16; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }

}
