/*
 * Applies the rules of a ten-column patience game on SolitaireBase, with ten columns, eight
 * foundation piles in rowList and a stock in gridCells. Until restored is set, layoutTable deals
 * the opening layout one card per call through playDemoStep. After that, it flips exposed column
 * tops and checks for the end of the game. Player input arrives through onCardReleased, which
 * builds a selection in held with liftCard or liftRun and commits it with moveRun; refreshView
 * releases that selection. buildRun finds the same-suit descending run on top of a column and
 * underlies selection, the hint search in onMoveMade, isLost and countLinks, while canStack
 * decides most placements.
 */
package app.solitaire18;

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

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    /**
     * The player's current selection, lowest card first: filled by liftCard and liftRun, passed to
     * moveRun and emptied by refreshView.
     */
    private final CardPile held = new CardPile();

    public SolitaireBoard(ActionCounter c, CardSpacing t, GameCallback i) {
        super(c, t, i);
    }

    /**
     * Tells whether card from may go on card to, which must sit in a different pile; false if
     * either is null, from is a placeholder or either owner pile is not found. On a foundation
     * only a placeholder target is accepted, so a foundation takes a card only while empty. On a
     * column the target may be a placeholder or any card exactly one rank higher, whatever its
     * suit: a 6 goes on any 7.
     */
    private boolean canStack(Card from, Card to) {
        if (from == null || to == null) {
            return false;
        }
        if (from.isEmpty()) {
            return false;
        }
        CardPile toPile = findOwnerPile(to);
        CardPile fromPile = findOwnerPile(from);
        if (fromPile != null && toPile != null && !fromPile.equals(toPile)) {
            if (!this.layout.columnList.contains(toPile)) {
                if (!this.layout.rowList.contains(toPile)) {
                    return false;
                }
                boolean isEmpty = to.isEmpty();
                return isEmpty;
            }
            if (to.isEmpty() || from.getRankValue() == to.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the joints inside each column's top run: a run of n cards adds n - 1 and an empty run
     * adds nothing. Runs of 3, 1 and 4 cards give 2 + 0 + 3 = 5; onMoveMade uses this to size its
     * last hint range.
     */
    private int countLinks() {
        int count = 0;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile currentHand = buildRun(this.layout.columnList.get(i));
            if (currentHand.size() > 0) {
                count += currentHand.size() - 1;
            }
        }
        return count;
    }

    /**
     * Collects the run at the top of a pile by walking down from the top card while each lower
     * card is face up, of the same suit and exactly one rank higher than the card above it. Cards
     * are inserted at the front, so the result runs from the run's lowest card up to the top. A
     * pile of size 1, holding only its placeholder, gives an empty pile, as does a pile with no
     * entries.
     */
    private CardPile buildRun(CardPile pile) {
        CardPile overlapped = new CardPile();
        if (pile.size() == 1) {
            return overlapped;
        }
        for (int i = pile.size() - 1; i > -1; i--) {
            if (i == pile.size() - 1) {
                overlapped.addCard(pile.getTop());
            } else {
                Card recent = pile.cardAt(i + 1);
                Card below = pile.cardAt(i);
                // Example: 5, 6 and 7 of one suit from the top, then a face-down card: 6 and 7 are
                // taken, the face-down card stops the walk and the run is 7, 6, 5.
                if (below == null || below.isFaceDown() || !CardHelper.hasSameSuit(below, recent) || below.getRankValue() != recent.getRankValue() + 1) {
                    return overlapped;
                }
                overlapped.insertAt(0, below);
            }
        }
        return overlapped;
    }

    /**
     * True only for a pile of exactly five entries whose cards at indexes 1 to 4 share one rank;
     * index 0 is not looked at.
     */
    private boolean isSameRankSet(CardPile pile) {
        if (pile.size() != 5) {
            return false;
        }
        Rank r0 = pile.cardAt(1).getRank();
        return CardHelper.hasRank(pile.cardAt(2), r0) && CardHelper.hasRank(pile.cardAt(3), r0) && CardHelper.hasRank(pile.cardAt(4), r0);
    }

    /**
     * Recognises a finished suit: exactly 14 entries, the first left unchecked, then 13 face-up
     * cards of one suit at indexes 1 to 13 going from King down to Ace.
     */
    private boolean isCompletedSuit(CardPile pile) {
        if (pile.size() != 14) {
            return false;
        }
        for (int i = 1; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null) {
                return false;
            }
            if (!CardHelper.hasSameSuit(pile.cardAt(1), card)) {
                return false;
            }
            if (card.isFaceDown()) {
                return false;
            }
        }
        return CardHelper.hasRank(pile.cardAt(1), Rank.RANK_K) && CardHelper.hasRank(pile.cardAt(2), Rank.RANK_Q) && CardHelper.hasRank(pile.cardAt(3), Rank.RANK_J) && CardHelper.hasRank(pile.cardAt(4), Rank.RANK_10) && CardHelper.hasRank(pile.cardAt(5), Rank.RANK_9) && CardHelper.hasRank(pile.cardAt(6), Rank.RANK_8) && CardHelper.hasRank(pile.cardAt(7), Rank.RANK_7) && CardHelper.hasRank(pile.cardAt(8), Rank.RANK_6) && CardHelper.hasRank(pile.cardAt(9), Rank.RANK_5) && CardHelper.hasRank(pile.cardAt(10), Rank.RANK_4) && CardHelper.hasRank(pile.cardAt(11), Rank.RANK_3) && CardHelper.hasRank(pile.cardAt(12), Rank.RANK_2) && CardHelper.hasRank(pile.cardAt(13), Rank.RANK_A);
    }

    /**
     * Deals one stock card face up onto each column, left to right, taking each from the end of
     * the stock; with 3 cards left only columns 0 to 2 get one. The selection is dropped first.
     * The side bar and the move sound run even when nothing was dealt, while the slide sound plays
     * only after a deal.
     */
    private void dealStock() {
        completeTurn();
        refreshView();
        if (this.layout.gridCells.size() > 0) {
            for (int i = 0; i < this.layout.columnList.size(); i++) {
                // Checked again for each column so that a short stock leaves the later columns
                // alone rather than calling removeLast on an empty stock.
                if (this.layout.gridCells.size() > 0) {
                    CardPile pile = this.layout.columnList.get(i);
                    Card card = this.layout.gridCells.removeLast();
                    card.turnFaceUp();
                    pile.addCard(card);
                }
            }
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves the cards of from onto the end of to; the source is the pile owning from's first card,
     * and nothing happens if there is none or either argument is null.
     */
    private void moveRun(CardPile from, CardPile to) {
        if (from == null || to == null) {
            return;
        }
        Card leadCard = from.cardAt(0);
        CardPile fromPile = findOwnerPile(leadCard);
        if (fromPile == null) {
            return;
        }
        completeTurn();
        fromPile.removeAll(from);
        to.addAll(from);
        // The cards are added to the target before refreshView runs, because refreshView clears
        // held, and held is the from pile that onCardReleased often passes in; swapping these
        // steps would empty it before the move.
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Flips at most one face-down column top per call, the leftmost found, and does nothing while
     * animating; layoutTable calls it on each pass, so several exposed cards turn over one call
     * after another.
     */
    private void revealTopCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            Card card = this.layout.columnList.get(i).getTop();
            boolean isItemEmpty = card == null;
            if (!isItemEmpty && card.isFaceDown()) {
                CardHelper.flipCard(this.layout.columnList.get(i).getTop());
                return;
            }
        }
    }

    /**
     * Reselects from card up to the top of its pile, but only when card is part of that pile's top
     * run; otherwise held is left as it was. Each taken card is dimmed, and placeholders are
     * skipped.
     */
    private void liftRun(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        CardPile run = buildRun(pile);
        boolean canMove = run.containsCard(card);
        if (canMove) {
            refreshView();
            for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
                Card c = pile.cardAt(i);
                boolean isNull = c == null;
                if (!isNull && !c.isEmpty()) {
                    CardHelper.dimCard(c);
                    this.held.addCard(c);
                }
            }
        }
    }

    /**
     * Replaces the selection with what card gives access to: the top card of a non-empty
     * foundation, or the whole top run of a column whichever card in it was touched. The old
     * selection is dropped first, even when card is a placeholder and nothing new gets selected.
     */
    private void liftCard(Card card) {
        refreshView();
        if (card.isEmpty()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        boolean isBase = this.layout.rowList.contains(pile);
        if (isBase) {
            if (pile.size() > 1) {
                this.held.addCard(pile.getTop());
                this.held.updateAll();
                return;
            }
            return;
        }
        CardPile run = buildRun(pile);
        this.held.addAll(run);
        this.held.updateAll();
    }

    // Deals one step of the opening layout per call; the last step marks the deal as done.
    private void playDemoStep() {
        // Returning here leaves hintIndex unchanged, so the same step is tried again on the next
        // call.
        if (isAnimating()) {
            return;
        }
        // hintIndex counts the steps taken. Step 1 puts 50 cards face down into the stock. Columns
        // 0 to 3 then each get five face-down cards plus one more (six each), and columns 4 to 9
        // get four plus one (five each), 54 in all. 50 + 54 = 104, the two 52-card deals of
        // setupPiles.
        int i = this.hintIndex + 1;
        this.hintIndex = i;
        if (i == 1) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(50));
        } else if (i == 2) {
            this.layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (i == 3) {
            this.layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (i == 4) {
            this.layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (i == 5) {
            this.layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (i == 6) {
            this.layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        } else if (i == 7) {
            // The last card of each column is added without turning it down, unlike the ones
            // before it.
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 8) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 9) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 10) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 11) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 12) {
            this.layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (i == 13) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 14) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 15) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 16) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 17) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 18) {
            this.layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (i == 19) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (i == 20) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 21) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 22) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 23) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 24) {
            this.layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (i == 25) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
        } else if (i == 26) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 27) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 28) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 29) {
            this.layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (i == 30) {
            this.layout.columnList.get(4).addAll(board2.takeCard());
        } else if (i == 31) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 32) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 33) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 34) {
            this.layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (i == 35) {
            this.layout.columnList.get(5).addAll(board2.takeCard());
        } else if (i == 36) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 37) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 38) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 39) {
            this.layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (i == 40) {
            this.layout.columnList.get(6).addAll(board2.takeCard());
        } else if (i == 41) {
            this.layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (i == 42) {
            this.layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (i == 43) {
            this.layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (i == 44) {
            this.layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        } else if (i == 45) {
            this.layout.columnList.get(7).addAll(board2.takeCard());
        } else if (i == 46) {
            this.layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (i == 47) {
            this.layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (i == 48) {
            this.layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (i == 49) {
            this.layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        } else if (i == 50) {
            this.layout.columnList.get(8).addAll(board2.takeCard());
        } else if (i == 51) {
            this.layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (i == 52) {
            this.layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (i == 53) {
            this.layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (i == 54) {
            this.layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        } else if (i == 55) {
            this.layout.columnList.get(9).addAll(board2.takeCard());
            // Ends the opening deal; from now on layoutTable skips this method.
            this.restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for one hint move and, on the first candidate that qualifies, calls placeBelow,
     * stackOnPile, alignCardTo or fanOnPile, sets passEnded and returns. The loop resumes after
     * passIndex, so each call continues from where the previous one stopped, up to passLimit.
     * initPassesWith receives the current link count first. Nothing happens while animating.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        int links = countLinks();
        initPassesWith(links);
        // Each pass index encodes one candidate move; its range selects the kind of move tried.
        for (int i = this.passIndex + 1; i < this.passLimit; i = adjustPassIndex(i) + 1) {
            this.passIndex = i;
            // Indexes 0 to 99 go to the else branch; the other ranges are tested in ascending
            // order below.
            if (i <= -1 || i >= 100) {
                if (i > 99 && i < 180) {
                    // Foundation top onto column top, same suit only; i = 137 gives offset 37, so
                    // foundation 3's top is tried on column 7.
                    int offset = i - 100;
                    int ownerIdx = offset / 10;
                    int targetIdx = offset % 10;
                    if (this.layout.rowList.get(ownerIdx).size() > 1 && this.layout.columnList.get(targetIdx).size() > 1) {
                        Card from = this.layout.rowList.get(ownerIdx).getTop();
                        Card to = this.layout.columnList.get(targetIdx).getTop();
                        if (canStack(from, to) && CardHelper.hasSameSuit(from, to)) {
                            placeBelow(from, to);
                            this.passEnded = true;
                            return;
                        }
                    }
                } else if (i > 179 && i < 280) {
                    // Like the 0 to 99 range, but only when the run's lowest card differs in suit
                    // from the target; i = 205 tries column 2's run on column 5.
                    int offset = i - 180;
                    int ownerIdx2 = offset / 10;
                    int targetIdx2 = offset % 10;
                    if (ownerIdx2 != targetIdx2 && this.layout.columnList.get(ownerIdx2).size() > 1 && this.layout.columnList.get(targetIdx2).size() > 1) {
                        CardPile current = buildRun(this.layout.columnList.get(ownerIdx2));
                        if (current.size() > 0) {
                            Card leadCard = current.cardAt(0);
                            Card targetCard = this.layout.columnList.get(targetIdx2).getTop();
                            if (canStack(leadCard, targetCard) && !CardHelper.hasSameSuit(leadCard, targetCard)) {
                                stackOnPile(current, targetCard);
                                this.passEnded = true;
                                return;
                            }
                        }
                    }
                } else if (i > 279 && i < 360) {
                    // Foundation top onto a column top of another suit; i = 312 gives offset 32,
                    // so foundation 3 is tried on column 2.
                    int offset = i - 280;
                    int ownerIdx3 = offset / 10;
                    int targetIdx3 = offset % 10;
                    if (this.layout.rowList.get(ownerIdx3).size() > 1 && this.layout.columnList.get(targetIdx3).size() > 1) {
                        Card from2 = this.layout.rowList.get(ownerIdx3).getTop();
                        Card to2 = this.layout.columnList.get(targetIdx3).getTop();
                        if (canStack(from2, to2) && !CardHelper.hasSameSuit(from2, to2)) {
                            placeBelow(from2, to2);
                            this.passEnded = true;
                            return;
                        }
                    }
                } else if (i > 359 && i < 370) {
                    // One index per column: its top card goes to whatever findSingleTopCard
                    // returns for the foundations, with no canStack check.
                    int ownerIdx4 = i - 360;
                    if (this.layout.columnList.get(ownerIdx4).size() > 1) {
                        Card alignFrom = this.layout.columnList.get(ownerIdx4).getTop();
                        Card alignTo = SolitaireHelper.findSingleTopCard(this.layout.rowList);
                        if (alignTo != null) {
                            alignCardTo(alignFrom, alignTo);
                            this.passEnded = true;
                            return;
                        }
                    }
                } else if (i > 369 && i < 380) {
                    int ownerIdx5 = i - 370;
                    CardPile source = this.layout.columnList.get(ownerIdx5);
                    if (source.size() > 1) {
                        CardPile current2 = buildRun(source);
                        if (current2.size() > 0) {
                            Card targetCard2 = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                            boolean isItemEmpty = targetCard2 == null;
                            // The run must not start at index 1, the first card above the
                            // placeholder, so a run covering the whole column is not offered.
                            if (!isItemEmpty && !source.cardAt(1).equals(current2.cardAt(0))) {
                                fanOnPile(current2, targetCard2);
                                this.passEnded = true;
                                return;
                            }
                        }
                    }
                } else if (i > 379 && i < 388) {
                    // One index per foundation, 380 to 387, for its top card; the eight
                    // foundations fill this range exactly.
                    int ownerIdx6 = i - 380;
                    if (this.layout.rowList.get(ownerIdx6).size() > 1) {
                        Card alignFrom2 = this.layout.rowList.get(ownerIdx6).getTop();
                        Card alignTo2 = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                        if (alignTo2 != null) {
                            alignCardTo(alignFrom2, alignTo2);
                            this.passEnded = true;
                            return;
                        }
                    }
                } else if (i > 387 && i < 388 + (links * 10)) {
                    // The last range has links * 10 indexes: offset % links picks a joint inside
                    // the top runs, counted column by column, and offset / links picks the target
                    // column, 0 to 9. With links = 3, i = 395 gives offset 7, joint 1 and column
                    // 2. When links is 0 the range is empty, so the modulo never divides by zero.
                    int offset = i - 388;
                    int targetIdx5 = offset % links;
                    int ownerIdx7 = offset / links;
                    if (this.layout.columnList.get(ownerIdx7).size() > 1) {
                        CardPile picked = null;
                        int index = 0;
                        int ownerIdx8 = 0;
                        // Counts the cards at positions 1 and up of each column's run until the
                        // targetIdx5-th one; picked becomes that run's part from that card to the
                        // top.
                        while (ownerIdx8 < this.layout.columnList.size()) {
                            CardPile current3 = buildRun(this.layout.columnList.get(ownerIdx8));
                            int j = 1;
                            while (true) {
                                if (j >= current3.size()) {
                                    break;
                                }
                                if (index == targetIdx5) {
                                    picked = new CardPile(current3.copyFrom(j));
                                    break;
                                }
                                index++;
                                j++;
                            }
                            boolean isValid = picked != null;
                            if (isValid) {
                                break;
                            }
                            ownerIdx8++;
                        }
                        if (picked != null && picked.size() > 0) {
                            Card targetCard3 = this.layout.columnList.get(ownerIdx7).getTop();
                            if (canStack(picked.cardAt(0), targetCard3)) {
                                stackOnPile(picked, targetCard3);
                                this.passEnded = true;
                                return;
                            }
                        }
                    }
                }
            } else {
                // Same-suit run moves between two different non-empty columns: i = 47 tries column
                // 4's run on column 7.
                int ownerIdx0 = i / 10;
                int targetIdx0 = i % 10;
                if (ownerIdx0 != targetIdx0 && this.layout.columnList.get(ownerIdx0).size() > 1 && this.layout.columnList.get(targetIdx0).size() > 1) {
                    CardPile run = buildRun(this.layout.columnList.get(ownerIdx0));
                    if (run.size() > 0) {
                        Card leadCard0 = run.cardAt(0);
                        Card target = this.layout.columnList.get(targetIdx0).getTop();
                        if (canStack(leadCard0, target) && CardHelper.hasSameSuit(leadCard0, target)) {
                            stackOnPile(run, target);
                            this.passEnded = true;
                            return;
                        }
                    }
                }
            }
        }
        // When no candidate move was carried out and the stock still has cards, its top card is
        // pulsed to point at a deal.
        if (!this.passEnded && this.layout.gridCells.size() > 0) {
            CardHelper.pulseCard(this.layout.gridCells.getTop());
        }
    }

    /**
     * Builds ten columns and eight foundations, each starting with a placeholder from
     * addEmptySlot; that is why the code treats size 1 as an empty pile and index 1 as the first
     * real card.
     */
    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        for (int i = 0; i < 10; i++) {
            this.layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(i));
        }
        for (int i2 = 0; i2 < 8; i2++) {
            this.layout.rowList.add(new CardPile());
            addEmptySlot(this.layout.rowList.get(i2));
        }
    }

    /**
     * Two 52-card deals, 104 cards, the number playDemoStep hands out.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Selection and moves are both decided on release.
     */
    @Override
    public void onCardPressed(Card card) {
    }

    /**
     * Routes a release. A stock card deals, and with nothing held the card is selected. On a
     * foundation only the held part from its last index is moved, if canStack accepts its top. On
     * the selection's own column liftRun reselects from the released card. On another column the
     * whole selection moves if its lowest card fits the column's top. Any refused move falls back
     * to liftCard.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile currentPile = findOwnerPile(card);
        if (currentPile == null) {
            return;
        }
        boolean sameSource = false;
        if (this.layout.gridCells.containsCard(card)) {
            dealStock();
        } else if (this.held.getTop() == null) {
            liftCard(card);
        } else if (this.layout.rowList.contains(currentPile)) {
            if (canStack(this.held.getTop(), currentPile.getTop())) {
                moveRun(this.held.copyFrom(this.held.size() - 1), currentPile);
            } else {
                liftCard(card);
            }
        } else {
            CardPile tmp = findOwnerPile(this.held.cardAt(0));
            if (currentPile.equals(tmp)) {
                sameSource = true;
            }
            if (sameSource) {
                liftRun(card);
            } else if (canStack(this.held.cardAt(0), currentPile.getTop())) {
                moveRun(this.held, currentPile);
            } else {
                liftCard(card);
            }
        }
    }

    /**
     * Reports a loss only when the stock is empty, findSingleTopCard finds nothing among the
     * foundations or the columns, no run or part of a run fits another column's top, and no
     * foundation top fits any column top.
     */
    @Override
    public boolean isLost() {
        if (this.layout.gridCells.size() > 0) {
            return false;
        }
        Card rowCard = SolitaireHelper.findSingleTopCard(this.layout.rowList);
        boolean isInvalid = rowCard == null;
        if (!isInvalid) {
            return false;
        }
        Card columnCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
        boolean isInvalid2 = columnCard == null;
        if (!isInvalid2) {
            return false;
        }
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile currentRun = buildRun(this.layout.columnList.get(i));
            if (currentRun.size() > 0) {
                for (int t = 0; t < this.layout.columnList.size(); t++) {
                    if (i != t && canStack(currentRun.cardAt(0), this.layout.columnList.get(t).getTop())) {
                        return false;
                    }
                }
            }
            // Starting at 1 also tries each shorter run above the run's lowest card, like the
            // joint range of onMoveMade.
            for (int u = 1; u < currentRun.size(); u++) {
                for (int t = 0; t < this.layout.columnList.size(); t++) {
                    if (i != t && canStack(currentRun.cardAt(u), this.layout.columnList.get(t).getTop())) {
                        return false;
                    }
                }
            }
        }
        for (int s = 0; s < this.layout.rowList.size(); s++) {
            if (this.layout.rowList.get(s).size() > 1) {
                Card openCard = this.layout.rowList.get(s).getTop();
                for (int i2 = 0; i2 < this.layout.columnList.size(); i2++) {
                    if (canStack(openCard, this.layout.columnList.get(i2).getTop())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counts the columns that pass isSameRankSet and returns true when that count exceeds ten.
     */
    @Override
    public boolean canRestart() {
        int count = 0;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            boolean steady = isSameRankSet(this.layout.columnList.get(i));
            if (steady) {
                count++;
            }
        }
        boolean count2 = count > 10;
        return count2;
    }

    /**
     * Never reports a win while animating; otherwise counts the columns holding a completed
     * King-to-Ace suit and wins when exactly eight do.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        int count = 0;
        if (isCompletedSuit(this.layout.columnList.get(0))) {
            count = 0 + 1;
        }
        if (isCompletedSuit(this.layout.columnList.get(1))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(2))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(3))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(4))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(5))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(6))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(7))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(8))) {
            count++;
        }
        if (isCompletedSuit(this.layout.columnList.get(9))) {
            count++;
        }
        return count == 8;
    }

    /**
     * 388 fixed indexes, 0 to 387, plus ten per link for the joint range of onMoveMade; 5 links
     * give 438.
     */
    @Override
    public int getPassCountFor(int count) {
        return (count * 10) + 388;
    }

    /**
     * During the opening deal each call performs one deal step and returns, so no flip or
     * end-of-game check happens until restored is set.
     */
    @Override
    public void layoutTable() {
        if (!this.restored) {
            playDemoStep();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        revealTopCard();
        checkGameEnd();
    }

    /**
     * Releases the selection: held gets refreshAll and is then emptied; an empty selection is left
     * alone.
     */
    @Override
    public void refreshView() {
        if (this.held.size() > 0) {
            this.held.refreshAll();
            this.held.clear();
        }
    }
}
