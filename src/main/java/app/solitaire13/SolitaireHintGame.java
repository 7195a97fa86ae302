/*
 * Plays a seven-column solitaire with four foundations, a stock and a three-card waste. Until
 * restored is set, each layoutTable call deals one step; after that, layoutTable runs automatic
 * steps and the tap handlers move cards through the shared held selection. onMoveMade searches
 * numbered passes for a hint, and isLost, isWon and isDealComplete judge the board. Every pile
 * except the waste is built with an empty slot card at index 0. A size of 1 therefore means no
 * real cards, and a full foundation holds 14.
 */
package app.solitaire13;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireHintGame extends SolitaireBase implements GameListener2 {

    /**
     * Counts dealing steps in performNextDemoMove; steps 1 to 29 lay out the deal, and step 29
     * ends it.
     */
    private int step = 0;

    /**
     * Cards the player has tapped and is holding. They stay dimmed until refreshView clears the
     * pile; moveRunTo moves them as one run.
     */
    private final CardPile held = new CardPile();

    public SolitaireHintGame(ActionCounter manager, CardSpacing spacing,
                             GameCallback activity) {
        super(manager, spacing, activity);
    }

    //auto move a playable card to the foundations
    private void moveBestRun() {
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;
        CardPile srcPile = null;
        CardPile dstPile = null;
        Card srcCard = null;

        //check columns as source
        for (int i = 0; i < layout.columnList.size(); i++) {
            srcPile = (layout.columnList.get(i));
            // More than 1 means the column holds a real card above its slot.
            if (srcPile.size() > 1) {
                srcCard = srcPile.getTop();
                dstPile = findTargetPile(srcCard);
                if (isBlockedByLowerCard(srcCard, dstPile)) dstPile = null;
                if (dstPile != null) break;
            }
        }

        //check waste as source
        if (dstPile == null && layout.cellList.size() > 0) {
            srcPile = (layout.cellList);
            srcCard = srcPile.getTop();
            dstPile = findTargetPile(srcCard);
            if (isBlockedByLowerCard(srcCard, dstPile)) dstPile = null;
        }

        // If no column card fits, srcPile and srcCard still hold the last column's values, but
        // dstPile is null, so nothing moves.
        if ((dstPile != null) && (srcCard != null)) {
            finishMove();
            dstPile.addCard(srcCard);
            srcPile.removeCard(srcCard);

            refreshView();

            CardHelper.undimCard(srcCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    //deal up to three stock cards onto the empty waste
    private void recycleWaste() {
        if (isAnimating()) return;
        if (layout.gridCells.size() > 1) if (layout.gridCells.size() > 1)
            if (layout.cellList.size() == 0) {
                for (int i = 0; i < 3; i++)
                    if (layout.gridCells.size() > 1) {
                        layout.cellList.addFaceUp(layout.gridCells.removeLast());
                    }
                GameHub.playSlideSound();
                playMoveSound();
            }
    }

    /**
     * True when the card and every card after it in its pile form a run that drops one rank per
     * card. No neighbouring pair in the run may satisfy isValidPair.
     */
    private boolean isMovableRun(Card card) {
        if (card == null) return false;
        if ((card.isAnimating()) || (card.isEmpty()) || (card.isFaceDown())) return false;

        CardPile hold = getRunFrom(card);
        for (int i = 0; i < hold.size() - 1; i++)
            if (isValidPair(hold.cardAt(i), hold.cardAt(i + 1))) {
                return false;
            }

        return isDescendingSequence(hold);
    }

    /**
     * Only columns and the waste may give cards. On a column, a King fits an empty slot; any other
     * card must be one rank lower than the destination card and must not form an isValidPair with
     * it, so a 7 fits onto an 8. On a foundation, an Ace fits a foundation holding only its slot;
     * any other card must share the suit and be one rank higher, so a 4 fits onto a 3.
     */
    private boolean canStackOnto(Card src, Card dst) {
        if ((src == null) || (dst == null)) return false;
        if (src.isEmpty()) return false;

        CardPile dstPile = findOwnerPile(dst);
        CardPile srcPile = findOwnerPile(src);

        if ((dstPile == null) || (srcPile == null)) return false;
        if (!(layout.columnList.contains(srcPile) || layout.cellList.equals(srcPile))) return false;

        if ((layout.columnList.contains(dstPile))) {
            return (dst.isEmpty() && CardHelper.hasRank(src, Rank.RANK_K)) || ((!isValidPair(src, dst)) && (src.getRankValue() == dst.getRankValue() - 1));
        } else if (layout.rowList.contains(dstPile)) {
            return (CardHelper.hasRank(src, Rank.RANK_A) && dstPile.size() == 1) || ((CardHelper.hasSameSuit((src), (dst)) && (src.getRankValue() == dst.getRankValue() + 1)));
        }
        return false;
    }

    /**
     * Holds back an automatic foundation move when any other foundation's top is more than one
     * rank below the card. A 5 is blocked while another foundation shows 3, because 3 < 5 - 1.
     * Aces are never blocked.
     */
    private boolean isBlockedByLowerCard(Card topCard, CardPile targetPile) {
        if (CardHelper.hasRank(topCard, Rank.RANK_A)) return false;

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!(layout.rowList.get(i).equals(targetPile))) {
                Card foundationCard = (layout.rowList.get(i)).getTop();
                if (foundationCard != null) {
                    if (foundationCard.getRankValue() < topCard.getRankValue() - 1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds up each column's movable run length minus one. Runs of 3, 1 and 0 give 2 + 0 = 2.
     * onMoveMade uses this count to size its partial-run passes.
     */
    private int countSpareCards() {
        int count = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile movableRun = getMovableRun(layout.columnList.get(i));
            if (movableRun.size() > 0) count += (movableRun.size() - 1);
        }
        return count;
    }

    /**
     * Returns the first foundation that accepts the card, or null when none does, including when
     * the card is null.
     */
    private CardPile findTargetPile(Card card) {
        for (int k = 0; k < layout.rowList.size(); k++)
            if (canStackOnto(card, (layout.rowList.get(k)).getTop()))
                return layout.rowList.get(k);
        return null;
    }

    /**
     * Copies the card and every card above it in its owner pile into a new pile. The owner pile is
     * not changed. If no pile owns the card, the result is empty.
     */
    private CardPile getRunFrom(Card card) {
        CardPile run = new CardPile();
        CardPile pile = findOwnerPile(card);
        if (pile != null) {
            int startIndex = pile.indexOfCard(card);

            for (int i = startIndex; i < pile.size(); i++) {
                Card nextCard = pile.cardAt(i);
                run.addCard(nextCard);
            }
        }
        return run;
    }

    /**
     * Scans from the bottom of the pile and returns the run from the first face-up card that
     * starts a movable run. This gives the longest movable run; with none, it returns an empty
     * pile.
     */
    private CardPile getMovableRun(CardPile pile) {
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if ((card == null) || (card.isFaceDown()) || (card.isEmpty())) continue;
            if (isMovableRun(card))
                return getRunFrom(card);
        }
        return new CardPile();
    }

    /**
     * A single card counts as descending. A null first card gives false.
     */
    private boolean isDescendingSequence(CardPile pile) {
        Card prev = pile.cardAt(0);
        if (prev == null) return false;

        Card next;
        for (int i = 1; i < pile.size(); i++) {
            next = pile.cardAt(i);
            if (next == null) return false;
            if (next.getRankValue() == prev.getRankValue() - 1) {
                prev = next;
            } else return false;
        }
        return true;
    }

    /**
     * Reports whether the card in cards, if not a King, is hurt by an earlier card in priors. The
     * last prior card is not tried as a target. A target qualifies when its rank is higher and
     * either the gap is even and the pair is valid, or the gap is odd and the pair is not valid.
     * For a target 9 over a card 6, the gap is 3, which is odd. A qualifying target counts only
     * when a later prior card of the same rank also forms a valid pair with it.
     */
    private boolean isBlockedPair(CardPile cards, CardPile priors) {
        Card card = cards.cardAt(0);
        if (card == null) return false;
        if (CardHelper.hasRank(card, Rank.RANK_K)) return false;

        for (int i = 0; i < priors.size() - 1; i++) {
            Card target = priors.cardAt(i);
            if (target == null) return false;

            float delta = target.getRankValue() - card.getRankValue();
            if (delta > 0) {
                float modulus = delta % 2;
                if (((modulus == 0) && isValidPair(target, card))
                        || (modulus == 1 && !isValidPair(target, card))) {

                    for (int j = i + 1; j < priors.size(); j++) {
                        Card otherCard = priors.cardAt(j);
                        if ((CardHelper.hasSameRank(target, otherCard))) {
                            if (isValidPair(target, otherCard)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Turns a stock tap into a move. An empty stock, holding just its slot, takes back the whole
     * waste. Otherwise up to three cards go onto the waste face up. refreshView first drops any
     * held cards.
     */
    private void cycleStock() {
        completeTurn();
        refreshView();
        CardHelper.undimCard(layout.cellList.getTop());
        if (layout.gridCells.size() == 1) {
            if (layout.cellList.size() > 0)
                GameHub.playSlideSound();
            // Walks the waste from its top down, so the stock ends up in the reverse of waste
            // order. The next deals then come out in the same order as before.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
                layout.cellList.removeCard(layout.cellList.cardAt(i));
            }
            layout.gridCells.turnDownAll();
            layout.gridCells.refreshAll();
        } else {
            for (int i = 0; i < 3; i++)
                if (layout.gridCells.size() > 1) {
                    CardPile pile = layout.gridCells;
                    Card card = pile.cardAt(pile.size() - 1);
                    // Stops at the stock's slot card, so the slot never leaves the stock.
                    if ((card == null) || (card.isEmpty())) break;
                    layout.cellList.addCard(card);
                    layout.gridCells.removeCard(card);
                }
            layout.cellList.turnUpAll();
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * The owner of the first held card is taken as the source pile. If none is found, nothing
     * moves.
     */
    private void moveRunTo(CardPile hold, CardPile dstPile) {
        if ((hold == null) || (dstPile == null)) return;
        CardPile srcPile = findOwnerPile(hold.cardAt(0));
        if (srcPile == null) return;
        completeTurn();
        srcPile.removeAll(hold);
        dstPile.addAll(hold);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Flips at most one face-down column top per call. Because layoutTable calls this on every
     * pass, several hidden tops are turned over one by one.
     */
    private void revealTopCard() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card != null) if (card.isFaceDown()) {
                CardHelper.flipCard(card);
                break;
            }
        }
    }

    /**
     * Runs only when the tapped card lies inside its pile's movable run. The old selection is
     * dropped, and the tapped card and everything above it become held and dimmed.
     */
    private void pickUpRun(Card srcCard) {
        CardPile srcPile = findOwnerPile(srcCard);
        if (srcPile == null) return;
        if (!getMovableRun(srcPile).containsCard(srcCard))
            return;

        refreshView();

        int startIndex = srcPile.indexOfCard(srcCard);

        for (int i = startIndex; i < srcPile.size(); i++) {
            Card nextCard = srcPile.cardAt(i);
            if ((nextCard == null) || (nextCard.isEmpty())) continue;
            CardHelper.dimCard(nextCard);
            held.addCard(nextCard);
        }
    }

    /**
     * Foundations cannot be picked from. For any other pile, the whole movable run of that pile
     * becomes held, whichever card in it was tapped.
     */
    private void pickUpSingle(Card srcCard) {
        refreshView();
        CardPile srcPile = findOwnerPile(srcCard);
        if (srcPile == null) return;
        if (layout.rowList.contains(srcPile)) return;

        CardPile run = getMovableRun(srcPile);
        run.updateAll();
        held.addAll(run);
    }

    /**
     * Step 1 puts 24 cards face down in the stock. Steps 2 to 29 give column i (counting from 0) i
     * face-down cards and then one face-up card. Step 29 sets restored, so layoutTable switches to
     * normal play.
     */
    private void performNextDemoMove() {
        if (isAnimating()) return;
        step++;
        if (step == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        else if (step == 2) layout.columnList.get(0).addAll(board2.takeCard());
        else if (step == 3) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (step == 4) layout.columnList.get(1).addAll(board2.takeCard());
        else if (step == 5) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (step == 6) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (step == 7) layout.columnList.get(2).addAll(board2.takeCard());
        else if (step == 8) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (step == 9) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (step == 10) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (step == 11) layout.columnList.get(3).addAll(board2.takeCard());
        else if (step == 12) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (step == 13) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (step == 14) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (step == 15) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (step == 16) layout.columnList.get(4).addAll(board2.takeCard());
        else if (step == 17) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (step == 18) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (step == 19) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (step == 20) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (step == 21) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (step == 22) layout.columnList.get(5).addAll(board2.takeCard());
        else if (step == 23) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 24) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 25) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 26) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 27) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 28) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (step == 29) {
            layout.columnList.get(6).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        int spareCards;
        spareCards = countSpareCards();

        initPassesWith(spareCards);
        // each pass index stands for one kind of move to try
        int pass = passIndex;
        // Each round starts from the stored passIndex plus one. A break leaves passIndex on the
        // pass that gave the hint.
        passes:
        while (pass + 1 < passLimit) {
            passIndex = pass + 1;
            if ((passIndex > -1) && (passIndex < 1)
                    && !(layout.cellList.size() == 0)) {
                CardPile dst = findTargetPile(layout.cellList.getTop());
                if (dst != null) {
                    alignCardTo(layout.cellList.getTop(), dst.getTop());
                    passEnded = true;
                    break;
                }
            }

            if ((passIndex > 0) && ((passIndex < 8))) {
                Card card = layout.columnList.get(passIndex - 1).getTop();
                CardPile dstPile = findTargetPile(card);
                if (dstPile != null) {
                    alignCardTo(card, dstPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if ((passIndex > 7) && (passIndex < 9)
                    && !(layout.cellList.size() == 0)) {
                Card card = null;
                int k;
                for (k = 0; k < layout.columnList.size(); k++) {
                    card = layout.columnList.get(k).getTop();
                    if (card == null) continue;
                    if (card.isEmpty()) continue;
                    if (canStackOnto(layout.cellList.getTop(), card)) {
                        if (card != null) {
                            placeBelow(layout.cellList.getTop(), card);
                            passEnded = true;
                            break passes;
                        }
                        break;
                    }
                }
            }

            if ((passIndex > 8) && (passIndex < 58)) {
                // Covers all 7 × 7 column pairs. Pass 20 gives 11, so the source is column 1 and
                // the target is column 4; equal pairs are skipped.
                int moveable = (passIndex - 9);
                int src = moveable / 7;
                int dst = moveable % 7;
                if (src != dst) {
                    CardPile run = getMovableRun(layout.columnList.get(src));
                    if (run.size() > 0)
                        if (layout.columnList.get(dst).size() > 1) {
                            Card movableCard = run.cardAt(0);
                            Card targetCard = layout.columnList.get(dst).getTop();
                            if (canStackOnto(movableCard, targetCard)) {
                                stackOnPile(run, targetCard);
                                passEnded = true;
                                break;
                            }
                        }
                }
            }

            if ((passIndex > 57) && (passIndex < 59)
                    && !(layout.cellList.size() == 0)) {
                if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                    Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card != null) {
                        alignCardTo(layout.cellList.getTop(), card);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Looks from index 2 upward for the first face-up King. A King at index 1 already sits
            // directly on its slot and would gain nothing from moving.
            if ((passIndex > 58) && (passIndex < 66)) {
                int k;
                CardPile column = layout.columnList.get(passIndex - 59);
                for (k = 2; k < column.size(); k++) {
                    Card card = column.cardAt(k);
                    if (card == null) continue;
                    if (card.isFaceDown()) continue;
                    if (CardHelper.hasRank(card, Rank.RANK_K)) break;
                }
                // A column with no such King yields -1, and the pass gives no hint.
                if (k >= column.size()) k = -1;
                if (k != -1) {
                    Card base = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (base != null) {
                        CardPile moveable = new CardPile(column.copyFrom(k));
                        fanOnPile(moveable, base);
                        passEnded = true;
                        break;
                    }
                }
            }

            // There are 7 × spareCards of these passes, so with no spare cards the range is empty
            // and the modulo below never divides by zero. With 3 spare cards, pass 71 gives index
            // 5, variation 2 and column 1. That tries the third partial run, cut after the first
            // card of some movable run, on column 1's top.
            if ((passIndex > 65) && (passIndex < 66 + (7 * spareCards))) {
                CardPile found = null;
                int index;
                int k;
                index = passIndex - 66;
                int variation = index % spareCards;
                int column = index / spareCards;
                if (!(layout.columnList.get(column).size() <= 1)) {
                    index = 0;
                    for (k = 0; k < layout.columnList.size(); k++) {
                        CardPile run = getMovableRun(layout.columnList.get(k));
                        // Starts at m = 1, so only runs without their bottom card are counted;
                        // whole runs were tried in passes 9 to 57.
                        for (int m = 1; m < run.size(); m++) {
                            if (index == variation) {
                                found = new CardPile(run.copyFrom(m));
                                break;
                            } else index++;
                        }
                        if (found != null) break;
                    }
                    if ((found != null) && (found.size() > 0)) {
                        Card targetCard = layout.columnList.get(column).getTop();
                        Card movableCard = found.cardAt(0);
                        if (canStackOnto(movableCard, targetCard)) {
                            stackOnPile(found, targetCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            pass = adjustPassIndex(passIndex);
        }

        // When no pass gave a hint but cards remain in the stock or waste, pulsing the stock top
        // suggests drawing.
        if (!(passEnded)) if (layout.gridCells.size() > 1 || !(layout.cellList.size() == 0)) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    public boolean isDealComplete(CardPile dat) {
        // Rejects the deal when any check hits, which asks for a new one. Read as a start and a
        // length, the checks set cards 29, 33, 38, 44 and 51 against the cards just before each.
        // These match each column's face-up card and its face-down cards, from the third column to
        // the seventh, in performNextDemoMove's dealing order.
        if ((isBlockedPair(dat.subPile(29, 1), dat.subPile(27, 2)))
                || (isBlockedPair((dat.subPile(33, 1)), dat.subPile(30, 3)))
                || (isBlockedPair((dat.subPile(38, 1)), dat.subPile(34, 4)))
                || (isBlockedPair((dat.subPile(44, 1)), dat.subPile(39, 5)))
                || (isBlockedPair((dat.subPile(51, 1)), dat.subPile(45, 6)))) {

            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }
        return true;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCountFor(int spareCards) {
        // 66 fixed passes (0 to 65) plus 7 per spare card, matching the ranges tried in
        // onMoveMade.
        return (spareCards * 7) + 66;
    }

    @Override
    public boolean isLost() {
        // The game cannot be lost while the stock holds real cards or the waste holds any.
        if (layout.gridCells.size() > 1) return false;
        if (!(layout.cellList.size() == 0)) return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            // An empty slot is skipped. A null top falls through to findTargetPile, which returns
            // null for it.
            if (card != null) if (card.isEmpty()) continue;
            if (findTargetPile(card) != null) return false;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile column = layout.columnList.get(i);
            for (int k = 0; k < column.size(); k++) {
                Card card = column.cardAt(k);
                if (isMovableRun(card)) {
                    for (int j = 0; j < layout.columnList.size(); j++)
                        if (j != i) {
                            Card targetCard = layout.columnList.get(j).getTop();
                            if (targetCard == null) continue;
                            // Moving a run that starts at index 1 onto an empty column only shifts
                            // a King-based run between slots, so that is not counted as a move.
                            if (!((targetCard.isEmpty()) && (k == 1)))
                                if (canStackOnto(card, targetCard)) return false;
                        }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once countCards over the four foundations passes 30.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Each foundation must hold 14 cards, its slot plus all 13 ranks, and no card may be
        // animating.
        if (isAnimating() || !(SolitaireHelper.allPilesHaveSize(layout.rowList, 14))) return false;
        return true;
    }

    @Override
    public void layoutTable() {
        // Each helper below returns early while something animates. The board changes at most a
        // few cards per call, and later calls finish the work.
        if (!restored) performNextDemoMove();
        else {
            updateSideBar();

            pauseAudio();
            checkAutoRestart();
            revealTopCard();
            recycleWaste();
            moveBestRun();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        CardPile srcPile = findOwnerPile(card);
        if (srcPile == null) return;

        if (layout.gridCells.equals(srcPile))
            cycleStock();
        else if (layout.cellList.equals(srcPile)) {
            // Clears the old selection first, so only the waste top is held.
            refreshView();
            held.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        } else if (held.size() == 0) {
            pickUpSingle(card);
        } else if (srcPile.equals(findOwnerPile(held.cardAt(0)))) {
            pickUpRun(card);
        } else if (layout.rowList.contains(srcPile)) {
            if (canStackOnto(held.getTop(), srcPile.getTop())) {
                CardPile held2 = held;
                // Only the last held card is sent to a foundation, because a foundation takes one
                // card at a time.
                moveRunTo(held2.copyFrom(held2.size() - 1), srcPile);
            } else {
                pickUpSingle(card);
            }
        } else {
            Card firstCard = held.cardAt(0);
            if (canStackOnto(firstCard, srcPile.getTop())) {
                moveRunTo(held, srcPile);
            } else {
                pickUpSingle(card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile srcPile = findOwnerPile(card);
        if (srcPile == null) return;

        if (layout.rowList.contains(srcPile)) return;
        if (layout.gridCells.equals(srcPile)) return;
        if (layout.columnList.contains(srcPile) && (!(card.equals(srcPile.getTop())))) return;

        if (layout.cellList.equals(srcPile))
            if (!(card.equals(layout.cellList.getTop())))
                return;

        CardPile dstPile = findTargetPile(card);
        if (dstPile != null) moveRunTo(new CardPile(card), dstPile);
        playMoveSound();
    }

    @Override
    public void refreshView() {
        if (held.size() > 0) {
            held.refreshAll();
            held.clear();
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // columns
        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        // foundations
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        // stock
        addEmptySlot(layout.gridCells);
    }
}
