/*
 * Runs a two-deck solitaire with eight columns: it deals, checks and performs moves, auto-plays to
 * the foundations, finds hints and decides win or loss. createPiles gives the columns, foundations
 * and stock an empty slot card at index 0. Most size checks treat a size of 1 on these piles, and
 * on the discard, as empty. Presses and releases fill the shared held pile, then call moveRun to
 * carry it out. layoutTable runs the deal one step per call until restored, then does automatic
 * moves and end-of-game checks. canStack holds the stacking rules that moves, hints and isLost all
 * share.
 */
package game.solitaire12;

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

public abstract class SolitaireLogic extends SolitaireBase implements GameListener2 {
    /**
     * Cards the player has selected, in pile order; pickUpRun, dropHeld and onCardPressed fill it,
     * and refreshView returns the cards to their places and empties it.
     */
    private final CardPile held = new CardPile();

    public SolitaireLogic(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * Moves at most one card per call, from a column top or else the discard top, to the first
     * foundation that accepts it; layoutTable calls this on every layout pass after dealing, so
     * cards keep moving until none qualifies.
     */
    private void autoMoveRun() {
        //Cancel when animating.
        if (isAnimating()) return;

        //Cancel when off.
        if (SolitaireHelper.isAutoProcessOff()) return;

        Card test = null;
        CardPile pile = null;
        CardPile base = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            base = layout.columnList.get(i);
            // A size of 1 is only the slot card, so empty columns are skipped.
            if (base.size() > 1) {
                test = base.getTop();
                pile = findTargetPile(test);
                // A card is not auto-moved while another foundation is more than one rank behind
                // it.
                if (wouldBlockAce(test, pile)) pile = null;
                if (pile != null) break;
            }
        }
        if (pile == null && layout.markList.size() > 1) {
            base = layout.markList;
            test = base.getTop();
            pile = findTargetPile(test);
            if (wouldBlockAce(test, pile)) pile = null;
        }
        if (pile == null || test == null) return;

        finishMove();
        pile.addCard(test);
        base.removeCard(test);
        refreshView();
        CardHelper.undimCard(test);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * A card starts a movable run when it and every card above it step down by exactly one rank
     * and no adjacent pair satisfies isValidPair; e.g. 9,8,7 qualifies if none of its pairs match,
     * while 9,7 fails the rank step.
     */
    private boolean isMovableRun(Card c) {
        //Not movable while animating, empty or selected.
        if (c.isAnimating() || c.isEmpty() || c.isFaceDown()) return false;

        CardPile pile = getRunFrom(c);
        for (int i = 0; i < pile.size() - 1; i++) {
            if (isValidPair(pile.cardAt(i), pile.cardAt(i + 1))) {
                return false;
            }
        }
        return isDescendingRun(pile);
    }

    /**
     * Reports whether c2 may be placed on c. Only cards owned by a column or the discard can move.
     * On a column, a King may fill an empty slot; otherwise c2 must be one rank lower and not an
     * isValidPair match, e.g. 6 on 7. On a foundation, an Ace opens an empty pile; otherwise c2
     * must be the same suit and one rank higher, e.g. 5 on 4. On the discard, any card fits while
     * it holds just one card.
     */
    private boolean canStack(Card c2, Card c) {
        // A null card or an empty c2 is rejected before any owner lookup.
        if (c2 == null || c == null || c2.isEmpty()) return false;
        CardPile base = findOwnerPile(c);
        CardPile test = findOwnerPile(c2);
        if (base == null || test == null) return false;

        if (layout.columnList.contains(test) || layout.markList.equals(test)) {
            if (layout.columnList.contains(base)) {
                if (c.isEmpty() && CardHelper.hasRank(c2, Rank.RANK_K)) return true;

                return !isValidPair(c2, c) && c2.getRankValue() == c.getRankValue() - 1;
            }

            if (layout.rowList.contains(base)) {
                if (CardHelper.hasRank(c2, Rank.RANK_A) && base.size() == 1)
                    return true;

                return CardHelper.hasSameSuit(c2, c) && c2.getRankValue() == c.getRankValue() + 1;
            }

            if (layout.markList.equals(base) && base.size() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only once the stock is down to one card: that card goes to the discard and the stock is
     * cleared to size 0, so the step does not repeat.
     */
    private void moveStockToWaste() {
        //Cancel when animating.
        if (isAnimating()) return;

        if (layout.gridCells.size() == 1) {
            layout.markList.addCard(layout.gridCells.getTop());
            layout.gridCells.clear();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * True when a foundation other than exclude has a top rank more than one below test. E.g. test
     * 6 against a foundation top of 4 gives 4 < 5, so the 6 is held back. An Ace is never blocked.
     */
    private boolean wouldBlockAce(Card test, CardPile exclude) {
        if (CardHelper.hasRank(test, Rank.RANK_A)) return false;
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(exclude)) {
                Card c = layout.rowList.get(i).getTop();
                if (c != null && c.getRankValue() < test.getRankValue() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Foundations are tried in list order, so the first one that accepts the card wins.
     */
    private CardPile findTargetPile(Card c) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStack(c, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Collects c and every card above it in its owner pile into a new pile without removing them;
     * a card with no owner yields an empty pile.
     */
    private CardPile getRunFrom(Card c) {
        CardPile pile = new CardPile();
        CardPile base = findOwnerPile(c);
        if (base == null) return pile;

        for (int i = base.indexOfCard(c); i < base.size(); i++) {
            pile.addCard(base.cardAt(i));
        }
        return pile;
    }

    private CardPile getMovableRun(CardPile base) {
        // Returns the run starting at the first card of the pile that begins a movable run.
        for (int i = 0; i < base.size(); i++) {
            Card c = base.cardAt(i);
            // Scanning up from index 0 returns the longest movable run; the slot card is skipped
            // as empty.
            if (c != null && !c.isFaceDown() && !c.isEmpty()) {
                if (isMovableRun(c)) {
                    return getRunFrom(c);
                }
            }
        }
        // No movable run gives an empty pile, which callers test with size() > 0.
        return new CardPile();
    }

    /**
     * Every card must be exactly one rank below the card before it; a null card anywhere makes the
     * run invalid.
     */
    private boolean isDescendingRun(CardPile pile) {
        Card pre = pile.cardAt(0);
        if (pre == null) return false;

        for (int i = 1; i < pile.size(); i++) {
            Card c = pile.cardAt(i);
            if (c == null) return false;

            if (c.getRankValue() != pre.getRankValue() - 1)
                return false;

            pre = c;
        }
        return true;
    }

    /**
     * Deals one face-up card from the end of the stock to each column in turn, but never takes the
     * stock's last card. E.g. with 4 cards left, only columns 0 to 2 get one.
     */
    private void dealNext() {
        // refreshView empties held first, so a selection does not survive the deal.
        completeTurn();
        refreshView();
        if (layout.gridCells.size() != 1) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() == 1) continue;
                layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Moves run from the owner of its first card onto pile. refreshView must come after addAll,
     * because run is often held itself and refreshView empties it.
     */
    private void moveRun(CardPile run, CardPile pile) {
        if (run == null || pile == null) return;
        CardPile base = findOwnerPile(run.cardAt(0));
        if (base == null) return;
        completeTurn();
        base.removeAll(run);
        pile.addAll(run);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Selects cards into held. On a column it acts only when c lies in the movable run, taking c
     * and every card above it and dimming them. On the discard it takes only the top card, and
     * only when the pile holds more than one card. Any earlier selection is cleared first.
     */
    private void dropHeld(Card c) {
        CardPile pile = findOwnerPile(c);
        if (pile == null) return;

        if (layout.columnList.contains(pile)) {
            if (!getMovableRun(pile).containsCard(c)) return;
            refreshView();
            for (int i = pile.indexOfCard(c); i < pile.size(); i++) {
                Card card = pile.cardAt(i);
                if (card == null || card.isEmpty()) continue;

                CardHelper.dimCard(card);
                held.addCard(card);
            }
        } else if (layout.markList.size() > 1 && layout.markList.containsCard(c)) {
            Card test = layout.markList.getTop();
            if (test != null) {
                refreshView();
                CardHelper.dimCard(test);
                held.addCard(test);
            }
        }
    }

    /**
     * Selects the longest movable run of c's pile, whichever card of that pile was touched.
     */
    private void pickUpRun(Card c) {
        refreshView();
        CardPile pile = findOwnerPile(c);
        if (pile == null) return;
        CardPile run = getMovableRun(pile);
        run.updateAll();
        held.addAll(run);
    }

    /**
     * Does one deal step per call, driven by layoutTable. Step 1 puts 96 cards face down in the
     * stock, and steps 2 to 9 give columns 0 to 7 one takeCard each. Step 9 sets restored, which
     * ends dealing.
     */
    private void dealStep() {
        //Cancel on animating.
        if (isAnimating()) return;

        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(96));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(7).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for the next hint, starting after passIndex. Each index i is one check: 0-7 column top
     * to foundation; 8 discard top to foundation; 9-72 run to a non-empty column; 73-80 discard to
     * column i-73; 81-88 run to the empty discard; 89-96 run to an empty column; 97 discard to an
     * empty column; 98-161 part of a run to a non-empty column. The first match shows its hint and
     * stops the search.
     */
    @Override
    public void onMoveMade() {
        //Cancel when animating.
        if (isAnimating()) return;

        Card card, dest;
        CardPile run, base, column;
        initPasses();
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            //Tableau to foundation.
            if (i > -1 && i < 8) {
                card = layout.columnList.get(i).getTop();
                base = findTargetPile(card);
                if (base != null) {
                    alignCardTo(card, base.getTop());
                    passEnded = true;
                    break;
                }
            }

            //Discard to foundation.
            if (i > 7 && i < 9 && layout.markList.size() > 1) {
                card = layout.markList.getTop();
                base = findTargetPile(card);
                if (base != null) {
                    alignCardTo(card, base.getTop());
                    passEnded = true;
                    break;
                }
            }

            //Tableau run to tableau.
            if (i > 8 && i < 73) {
                // The destination changes every 8 passes; e.g. i = 19 gives from 2, to 1, while i
                // = 18 gives 1 and 1 and is skipped.
                int from = (i - 9) % 8;
                int to = (i - 9) / 8;
                if (from == to) continue;
                run = getMovableRun(layout.columnList.get(from));
                column = layout.columnList.get(to);
                card = column.getTop();
                // column.size() != 1 leaves moves into empty columns to passes 89-96.
                if (run.size() > 0 && column.size() != 1 && canStack(run.cardAt(0), card)) {
                    stackOnPile(run, card);
                    passEnded = true;
                    break;
                }
            }

            //Discard to tableau.
            if (i > 72 && i < 81 && layout.markList.size() > 0) {
                card = layout.markList.getTop();
                dest = layout.columnList.get(i - 73).getTop();
                if (dest != null && !dest.isEmpty() && canStack(card, dest)) {
                    placeBelow(card, dest);
                    passEnded = true;
                    break;
                }
            }

            //Tableau run to an empty discard pile.
            if (i > 80 && i < 89) {
                run = getMovableRun(layout.columnList.get(i - 81));
                if (run.size() > 0 && layout.markList.size() == 1) {
                    fanOnPile(run, layout.markList.getTop());
                    passEnded = true;
                    break;
                }
            }

            //Tableau run to another column.
            if (i > 88 && i < 97) {
                run = getMovableRun(layout.columnList.get(i - 89));
                // A run that starts at index 1 already fills its whole column, so moving it to an
                // empty column would gain nothing.
                if (run.size() > 0 && !run.cardAt(0).equals(layout.columnList.get(i - 89).cardAt(1))) {
                    card = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card != null && canStack(run.cardAt(0), card)) {
                        fanOnPile(run, card);
                        passEnded = true;
                        break;
                    }
                }
            }

            //Discard to tableau.
            if (i > 96 && i < 98 && layout.markList.size() > 1) {
                card = layout.markList.getTop();
                dest = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (dest != null && canStack(card, dest)) {
                    alignCardTo(card, dest);
                    passEnded = true;
                    break;
                }
            }

            //Tableau run to tableau, sub-run.
            if (i > 97 && i < 162) {
                // Here the source changes every 8 passes instead; e.g. i = 107 gives from 1, to 1
                // and is skipped.
                int from = (i - 98) / 8;
                int to = (i - 98) % 8;
                if (from == to) continue;
                column = layout.columnList.get(to);
                if (column.size() != 1) {
                    card = column.getTop();
                    run = getMovableRun(layout.columnList.get(from));
                    CardPile sub = null;
                    // Starting at j = 1 skips the whole run, which passes 9-72 already tried, and
                    // takes the first and so the longest tail that fits.
                    for (int j = 1; j < run.size(); j++) {
                        if (canStack(run.cardAt(j), card)) {
                            sub = new CardPile(run.subPile(j, run.size() - j));
                            break;
                        }
                    }
                    if (sub != null && sub.size() > 0) {
                        stackOnPile(sub, card);
                        passEnded = true;
                        break;
                    }
                }
            }
        }

        // When no check matched, the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card decks, which dealStep later lays out.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One pass for each check index that onMoveMade uses, 0 to 161.
        return 162;
    }

    /**
     * A game is lost only when the stock is down to one card and the discard holds cards, and also
     * no column top fits a foundation, no movable run fits another column's top, and the discard
     * top fits neither.
     */
    @Override
    public boolean isLost() {
        //Not lost while the stock or the discard pile can still be used.
        if (layout.gridCells.size() > 1 || layout.markList.size() == 1) {
            return false;
        }

        Card tableau, discard;
        CardPile source = null;
        Card run = null;
        CardPile llist = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            tableau = layout.columnList.get(i).getTop();
            if (tableau == null || !tableau.isEmpty()) {
                if (findTargetPile(tableau) != null) {
                    return false;
                }
            }
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            source = layout.columnList.get(i);
            for (int j = 0; j < source.size(); j++) {
                run = source.cardAt(j);
                if (isMovableRun(run)) {
                    for (int k = 0; k < layout.columnList.size(); k++) {
                        if (k == i) continue;
                        llist = layout.columnList.get(k);
                        tableau = llist.getTop();
                        // j == 1 means the run fills its whole column, so placing it on another
                        // empty slot is skipped.
                        if (tableau == null || (tableau.isEmpty() && j == 1))
                            continue;

                        if (canStack(run, tableau)) return false;
                    }
                }
            }
        }
        if (layout.markList.size() > 1) {
            discard = layout.markList.getTop();
            if (findTargetPile(discard) != null) {
                return false;
            }
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStack(discard, layout.columnList.get(i).getTop()))
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is offered once countCards over the foundations exceeds 30.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Each of the 8 foundations must reach 14 cards: its slot card plus Ace through King.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until restored, each layout pass deals one more step. After that it refreshes the side bar
     * and runs the auto-move before the stock flush and the end-of-game check.
     */
    @Override
    public void layoutTable() {
        // Deal animation.
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            autoMoveRun();
            moveStockToWaste();
            checkGameEnd();
        }
    }

    /**
     * Call when released.
     */
    @Override
    public void onCardReleased(Card c) {
        //Cancel when animating.
        if (isAnimating()) return;

        // On a column, a release selects a run when nothing is held, or reselects when it lands in
        // the held run's own pile. It moves the held run when its first card fits the top, and
        // otherwise selects a new run. A foundation takes only a single held card. The stock
        // deals. The discard takes the held run when canStack allows, and otherwise selects its
        // own top.
        CardPile pile = findOwnerPile(c);
        if (pile == null) return;

        if (layout.columnList.contains(pile)) {
            if (held.size() == 0) {
                pickUpRun(c);
            } else {
                CardPile base = findOwnerPile(held.cardAt(0));
                if (pile.equals(base)) {
                    dropHeld(c);
                } else if (canStack(held.cardAt(0), pile.getTop())) {
                    moveRun(held, pile);
                } else {
                    pickUpRun(c);
                }
            }
        } else if (layout.rowList.contains(pile)) {
            if (held.size() == 1 && canStack(held.getTop(), pile.getTop())) {
                moveRun(held, pile);
            }
        } else if (layout.gridCells.equals(pile)) {
            dealNext();
        } else if (layout.markList.equals(pile)) {
            if (held.size() == 0) {
                dropHeld(layout.markList.getTop());
            } else if (canStack(held.cardAt(0), pile.getTop())) {
                moveRun(held, pile);
            } else {
                dropHeld(layout.markList.getTop());
            }
        }
    }

    /**
     * Call when pressed.
     */
    @Override
    public void onCardPressed(Card c) {
        //Cancel when animating.
        if (isAnimating() || SolitaireHelper.isDoubleClickOff())
            return;

        // A pressed card goes straight to a foundation when one accepts it; otherwise a column's
        // longest movable run, or the discard top, is selected.
        CardPile pile = findOwnerPile(c);
        if (pile == null) return;

        // Only the top card of a pile reacts to a press.
        if (!c.equals(pile.getTop())) return;
        CardPile run;
        CardPile dest = findTargetPile(c);
        if (dest != null) {
            run = new CardPile(c);
            moveRun(run, dest);
        } else if (layout.columnList.contains(pile)) {
            refreshView();
            run = getMovableRun(pile);
            if (run.size() > 0) {
                run.updateAll();
                held.addAll(run);
            }
        } else if (layout.markList.equals(pile) && layout.markList.size() > 1) {
            refreshView();
            held.addCard(layout.markList.getTop());
            CardHelper.dimCard(layout.markList.getTop());
        }
    }

    /**
     * This method sets held cards to original position.
     */
    @Override
    public void refreshView() {
        if (held.size() > 0) {
            held.refreshAll();
            held.clear();
        }
    }

    @Override
    protected void createPiles() {
        // Columns and foundations get 8 piles each, each starting with an empty slot card, which
        // is why an empty pile has size 1.
        layout = new LevelData();

        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        //Add one empty slot.
        addEmptySlot(layout.gridCells);
    }
}
