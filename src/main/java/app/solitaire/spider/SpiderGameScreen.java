/*
 * Runs a solitaire with four columnList columns and four rowList foundations that start on each
 * suit's 2, plus a gridCells stock, a cellList waste and a markList reserve. Before restored is
 * set, each layoutTable call performs one dealing step. After that, it flips the reserve top,
 * refills the waste, makes one automatic foundation move, fills one empty column and checks the
 * result. canStack holds the move rule shared by taps, the onMoveMade hint search, isLost and the
 * automatic moves. Taps pick cards up into dragPile and drop them with moveRun, while a press
 * sends one top card to a foundation.
 */
package app.solitaire.spider;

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

public abstract class SpiderGameScreen extends SolitaireBase
        implements GameListener2 {

    /**
     * Holds the cards picked up by a tap: one waste or reserve card, or a whole column above its
     * empty slot; refreshView empties it, and a later tap on another pile drops it there through
     * moveRun.
     */
    private final CardPile dragPile = new CardPile();

    /**
     * Built from board2 at the first dealing step and drawn from by the later ones.
     */
    private CardPile deck = null;

    //==========================================//
    public SpiderGameScreen(
            ActionCounter actions
            , CardSpacing spacing
            , GameCallback callback) {
        super(actions, spacing, callback);
    }

    //==============================================//
    // make moves

    private void autoMoveToFoundation() {
        // Sources are tried in the order columns, waste, reserve, and only the first card some
        // foundation accepts is moved, so each call moves at most one card.
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;

        Card card = null;
        CardPile target = null;
        CardPile source = null;

        //Column Source
        for (int h = 0; h < layout.columnList.size(); h++) {
            source = layout.columnList.get(h);

            // Columns keep an empty slot at index 0, so a size below 2 means the column holds no
            // cards.
            if (source.size() < 2) continue;

            card = source.getTop();
            target = findTargetRow(card);

            if (target != null) {
                break;
            }
        }
        //Cell Source
        if (target == null) {
            if (layout.cellList.size() > 0) {
                source = layout.cellList;
                card = source.getTop();
                target = findTargetRow(card);
            }
        }
        //Top Source
        if (target == null) {
            if (layout.markList.size() > 0) {
                source = layout.markList;
                card = source.getTop();
                target = findTargetRow(card);
            }
        }
        //move card to target
        if (target != null) {
            if (card != null) {
                finishMove();
                target.addCard(card);
                source.removeCard(card);
                refreshView();
                CardHelper.undimCard(card);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    private void refillFromStock() {
        if (isAnimating()) return;
        // The stock keeps its empty slot, so a size above 1 means cards remain; the waste is
        // refilled only when it is empty, with the last stock card turned face up.
        if (layout.gridCells.size() > 1) {
            if (layout.cellList.size() == 0) {
                layout.cellList.addFaceUp(layout.gridCells.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Turns the markList top card over only while it is face down.
     */
    private void turnUpReserveTop() {
        if (isAnimating()) return;
        Card reserveTop = layout.markList.getTop();
        //flip
        if (reserveTop != null) if (reserveTop.isFaceDown()) {
            CardHelper.flipCard(reserveTop);
            playMoveSound();
        }
    }

    //==========================================//

    private boolean canStack(Card a, Card b) {
        // a is the card to move and b the card it would land on; b must be the top of its own
        // pile, and a may never come from a foundation.
        if (a == null) return false;
        if (b == null) return false;
        if (a.isEmpty()) return false;
        if (a.isEmpty()) return false;
        if (b.equals(a)) return false;

        CardPile dragSource = findOwnerPile(a);
        CardPile dropTarget = findOwnerPile(b);

        if (dragSource == null) return false;
        if (dropTarget == null) return false;

        //target card must be on top of its pile;
        if (!b.equals(dropTarget.getTop())) return false;

        //cards never leave the board piles;
        if (layout.rowList.contains(dragSource)) return false;

        //drop target is board pile

        if (layout.rowList.contains(dropTarget)) {

            // Foundations build up in one suit: a must be one rank above b, as a 5 on a 4, and an
            // Ace goes only on a King, wrapping the sequence.
            if (CardHelper.hasSameSuit(b, a)) {

                if (CardHelper.hasRank(a, Rank.RANK_A)) {
                    return CardHelper.hasRank(b, Rank.RANK_K);
                }

                if (a.getRankValue() == b.getRankValue() + 1) {
                    return true;
                }

                // When b is an empty card, a must match the rank of the second card of the first
                // foundation.
                if (b.isEmpty()) {
                    return CardHelper.hasSameRank(a, layout.rowList.get(0).cardAt(1)
                    );
                } else {
                    return false;
                }
            } else {
                return false;
            }


        } else {//=================================================
            //columns
            boolean fSuit = CardHelper.hasSameSuit(b, a);
            // Columns build down in one suit: a must be one rank below b, as a 6 on a 7, and a
            // King goes only on an Ace.
            if (fSuit) {
                if (CardHelper.hasRank(a, Rank.RANK_K)) {
                    if (CardHelper.hasRank(b, Rank.RANK_A)) {
                        return true;
                    }
                } else if (a.getRankValue() == b.getRankValue() - 1) {
                    return true;
                }
            }
        }
        //empty column slots
        if (layout.columnList.contains(dropTarget)) {

            // Reached only when the target is not a foundation, since that branch always returns:
            // a column's empty slot accepts any card coming from a column, the reserve or the
            // waste.
            if (layout.columnList.contains(dragSource)
                    || dragSource.equals(layout.markList)
                    || dragSource.equals(layout.cellList)) {
                return b.isEmpty();
            }
        }

        return false;
    }

    private CardPile findTargetRow(Card focus) {
        // Returns the first foundation, in list order, whose top accepts the card, or null when
        // none does.
        for (int h = 0; h < layout.rowList.size(); h++) {
            if (layout.rowList.get(h).size() > 0) {
                if (canStack(focus, layout.rowList.get(h).getTop())) {
                    return layout.rowList.get(h);
                }
            }
        }
        return null;
    }

    //==========================================// manual moves
    private void fillEmptyColumnFromReserve() {
        if (isAnimating()) return;
        int h3 = 0;
        // Fills only the first empty column per call; a column holding just its slot has size 1.
        while (true) {
            if (h3 >= layout.columnList.size()) break;

            CardPile column = layout.columnList.get(h3);

            if (column.size() == 1) {
                if (layout.markList.size() > 0) {
                    // getTop is read again for the removal, so swapping these two lines would
                    // change which card each of them gets.
                    column.addCard(layout.markList.getTop());
                    layout.markList.removeCard(layout.markList.getTop());
                    GameHub.playSlideSound();
                    playMoveSound();
                    break;
                }
            }
            h3++;
        }
    }

    private void moveCardTo(Card token, CardPile gutter) {

        completeTurn();

        // The card is added to the target first and then removed from whichever column, reserve or
        // waste held it; foundations are not searched because canStack never moves their cards.
        gutter.addCard(token);

        for (int h2 = 0; h2 < layout.columnList.size(); h2++) {
            if (layout.columnList.get(h2).containsCard(token)) {
                layout.columnList.get(h2).removeCard(token);
                break;
            }
        }

        if (layout.markList.containsCard(token)) {
            layout.markList.removeCard(token);
        }

        if (layout.cellList.containsCard(token)) {
            layout.cellList.removeCard(token);
        }

        refreshView();
        CardHelper.undimCard(token);
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void dealFromStock() {
        completeTurn();
        refreshView();
        // With cards left in the stock, its last card goes face up onto the waste.
        if (layout.gridCells.size() > 1) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        } else {
            // Once the stock is empty and no recycles remain, the call ends after completeTurn and
            // refreshView without moving anything.
            if (recycleCount == 0) return;
            //loop backwards from top recycle up
            for (int h4 = layout.cellList.size() - 1; h4 > -1; h4--) {
                layout.gridCells.addCard(layout.cellList.cardAt(h4));
            }
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            // createPiles starts the count at two, so the waste can be recycled twice.
            recycleCount--;
        }
        onBoardChanged();
        playMoveSound();
    }

    private void moveRun(CardPile source, CardPile target) {
        if (source != null) if (target != null) {

            completeTurn();

            // The pile holding the first dragged card loses the whole run, and the target gains it
            // in the same order.
            CardPile owner = findOwnerPile(source.cardAt(0));
            //find header owner
            if (owner != null) {

                owner.removeAll(source);
                target.addAll(source);

                // refreshView clears dragPile, so it must run after the run has been moved, not
                // before.
                refreshView();
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    //==========================================//

    private void stashCard(Card card) {
        // Any earlier pick-up is dropped before the single card is held and dimmed.
        refreshView();
        dragPile.addCard(card);
        CardHelper.dimCard(card);

    }

    private void retrieveCard(Card card) {
        refreshView();
        CardPile owner = findOwnerPile(card);
        if (owner != null) {
            // Only columns can be picked up, and always whole from index 1 upward, whichever card
            // was tapped; taps on other piles leave dragPile empty.
            if (layout.columnList.contains(owner)) {
                dragPile.addAll(owner.copyFrom(1));
                dragPile.updateAll();
            }
        }
    }
    //==========================================// events

    private void dealInitial() {
        if (isAnimating()) return;
        // One step per call: steps 1 to 4 put each suit's 2 on a foundation, and step 5 puts 30
        // face-down cards in the stock. Step 6 puts one card on the waste, steps 7 to 18 add
        // twelve face-down reserve cards, and step 19 adds a face-up reserve top. Steps 20 to 23
        // put one card on each column, 52 cards in all, and step 23 sets restored.
        hintIndex += 1;
        if (hintIndex == 1) {
            deck = new CardPile(board2);

            layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_2));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_2));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_2));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_2));
        } else if (hintIndex == 5) {
            layout.gridCells.appendAllTurnedDown(deck.takeCards(30));
        } else if (hintIndex == 6) {
            layout.cellList.addAll(deck.takeCard());
        } else if (hintIndex == 7) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 8) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 9) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 10) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 11) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 12) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 13) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 14) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 15) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 16) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 17) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 18) {
            layout.markList.appendAllTurnedDown(deck.takeCard());
        } else if (hintIndex == 19) {
            layout.markList.addAll(deck.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).addAll(deck.takeCard());
            restored = true;
        }

        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        initPasses();
        // The search resumes after passIndex and stops at the first hint found, setting passEnded.
        int pass = passIndex;

        while (true) {
            pass++;
            if (pass >= passLimit) break;
            // Pass map: 0 is waste to foundation, 1 is reserve to foundation, 2 to 5 are column
            // tops to foundation, 6 to 9 are waste onto column pass-6, 10 to 13 are reserve onto
            // column pass-10, 14 to 29 are column runs onto columns, and 29 also tries the waste
            // onto a lone column top.
            passIndex = pass;

            //cell to row
            if (passIndex == 0) {
                if (layout.cellList.size() > 0) {
                    Card temp = layout.cellList.getTop();
                    CardPile base = findTargetRow(temp);
                    if (base != null) {
                        alignCardTo(temp, base.getTop());
                        passEnded = true;
                        break;
                    }

                }

            }
            //top to row
            if (passIndex > 0) if (passIndex < 2) {
                if (layout.markList.size() > 0) {
                    Card temp = layout.markList.getTop();
                    CardPile base = findTargetRow(temp);
                    if (base != null) {

                        alignCardTo(temp, base.getTop());
                        passEnded = true;
                        break;

                    }


                }
            }
            //column to row
            if (passIndex > 1) if (passIndex < 6) {
                int ind = passIndex - 2;

                if (layout.columnList.get(ind).size() > 1) {
                    Card temp = layout.columnList.get(ind).getTop();
                    CardPile base = findTargetRow(temp);
                    if (base != null) {

                        alignCardTo(temp, base.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            //cell to column
            if (passIndex > 5) if (passIndex < 10) {
                if (layout.cellList.size() > 0) {
                    int ind = passIndex - 6;
                    // Waste hints go only onto columns that hold cards, while the reserve passes
                    // below skip this check, so canStack's empty-slot rule can hint a reserve card
                    // into an empty column.
                    if (layout.columnList.get(ind).size() > 1) {
                        Card temp = layout.cellList.getTop();
                        Card target = layout.columnList.get(ind).getTop();

                        if (canStack(temp, target)) {
                            placeBelow(temp, target);
                            passEnded = true;

                            break;
                        }
                    }
                }
            }
            //top to column
            if (passIndex > 9) if (passIndex < 14) {
                if (layout.markList.size() > 0) {


                    Card temp = layout.markList.getTop();
                    Card target = layout.columnList.get(passIndex - 10).getTop();

                    if (canStack(temp, target)) {
                        placeBelow(temp, target);
                        passEnded = true;
                        break;
                    }
                }
            }

            //column run to column
            if (passIndex > 13) if (passIndex < 30) {
                // index 0..15 names a source and target column, as pass 23 giving index 9, source
                // 2 and target 1; the source's whole run from index 1 is tested against the
                // target's top. At pass 29 both are 3, so only the waste case below applies there.
                int index = passIndex - 14;
                int source = index / 4;
                int target = index % 4;
                //sourceNotTarget
                if (source != target) {
                    //sourceNotBlank
                    if (layout.columnList.get(source).size() > 1) {
                        //targetNotBlank
                        if (layout.columnList.get(target).size() > 1) {
                            Card temp = layout.columnList.get(source).cardAt(1);
                            Card base = layout.columnList.get(target).getTop();

                            if (canStack(temp, base)) {
                                stackOnPile(
                                        new CardPile(layout.columnList.get(source)
                                                .copyFrom(1))
                                        , base);
                                passEnded = true;

                                break;
                            }
                        }
                    }
                }
            }
            //cell to topRow
            if (passIndex == 29) if (layout.cellList.size() > 0) {
                Card temp = layout.cellList.getTop();
                Card base = SolitaireHelper.findSingleTopCard(layout.columnList);

                if (base != null) {
                    alignCardTo(temp, base);
                    passEnded = true;
                    break;
                }
            }

            pass = adjustPassIndex(passIndex);
        }

        //no move found: pulse the stock
        if (!passEnded) {
            // && binds tighter than ||, so the stock is pulsed when it still holds cards, or when
            // the waste holds cards and a recycle remains.
            if ((layout.gridCells.size() > 1) ||
                    (layout.cellList.size() > 0) && (recycleCount > 0)) {
                Card tap = layout.gridCells.getTop();
                CardHelper.pulseCard(tap);
            }
        }

    }


    //==========================================//

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    //==========================================//
    @Override
    public int getPassCount() {
        // onMoveMade assigns moves to pass numbers 0 to 29.
        return 31;
    }

    @Override
    public boolean isLost() {
        //stock or recycle still available
        if (layout.gridCells.size() > 1) return false;
        if (layout.cellList.size() > 0) if (recycleCount > 0) return false;

        //column sources
        for (int h3 = 0; h3 < layout.columnList.size(); h3++) {
            CardPile groupX = layout.columnList.get(h3);

            // A column of size 1 holds only its slot and offers no moves.
            if (groupX.size() != 1) {
                //single top card
                Card run = groupX.getTop();
                CardPile target = findTargetRow(run);
                if (target != null) {
                    return false;
                }

                //stacked runs
                run = layout.columnList.get(h3).cardAt(1);
                for (int h4 = 0; h4 < layout.columnList.size(); h4++) {
                    if (h4 == h3) continue;
                    CardPile cardSource = layout.columnList.get(h4);
                    Card card = cardSource.getTop();
                    // Empty column slots are skipped as targets here, while the reserve and waste
                    // checks below let canStack accept them.
                    if (card != null) if (!card.isEmpty()) if (canStack(run, card)) {
                        return false;
                    }
                }
            }
        }

        //top source
        if (layout.markList.size() > 0) {
            Card run = layout.markList.getTop();

            CardPile target = findTargetRow(run);
            if (target != null) {
                return false;
            }

            for (int h = 0; h < layout.columnList.size(); h++) {
                Card card = layout.columnList.get(h).getTop();
                if (card != null) if (card.equals(run)) {
                    continue;
                }

                if (canStack(run, card)) {
                    return false;
                }
            }
        }

        //cell source
        if (layout.cellList.size() > 0) {
            Card run = layout.cellList.getTop();

            CardPile target = findTargetRow(run);
            if (target != null) {
                return false;
            }

            //on column tops
            for (int h = 0; h < layout.columnList.size(); h++) {
                if (canStack(run, layout.columnList.get(h).getTop())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Counts the cards on all four foundations, which start with four after dealing.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Four foundations of 13 cards hold all 52 cards.
        return (!isAnimating())
                && (SolitaireHelper.allPilesHaveSize(layout.rowList, 13));
    }

    //=============================================//
    @Override
    public void layoutTable() {
        if (!restored) {
            dealInitial();
        } else {
            // Each step below moves or flips at most one card, and checkGameEnd runs last so it
            // judges the board after them.
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            turnUpReserveTop();
            refillFromStock();
            autoMoveToFoundation();
            fillEmptyColumnFromReserve();

            checkGameEnd();
        }
    }

    //============================================// actions
    @Override
    public void onCardPressed(Card token) {
        if (isAnimating()) return;
        // A press sends the top card of any non-foundation pile straight to the first foundation
        // that accepts it.
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile source = findOwnerPile(token);
        if (source == null) return;
        if (layout.rowList.contains(source)) return;


        if (source.getTop() != null) if (!token.equals(source.getTop())) {
            return;
        }

        CardPile target = findTargetRow(token);

        if (target != null) {
            moveCardTo(token, target);
        }

        // The move sound plays even when no foundation accepts the card.
        playMoveSound();
    }

    @Override
    public void onCardReleased(Card token) {
        if (isAnimating()) return;
        // Stock taps deal, and waste or reserve taps pick up their top card. Otherwise, an empty
        // dragPile picks up the tapped column. A held pick-up is dropped on the tapped pile when
        // canStack accepts its first card on that pile's top; if not, the tapped column is picked
        // up instead.
        CardPile source = findOwnerPile(token);
        if (source == null) return;

        // stock
        if (layout.gridCells.equals(source)) {
            dealFromStock();
        }

        // stash cell
        else if (layout.cellList.equals(source)) {
            stashCard(layout.cellList.getTop());
        }//stash top
        else if (layout.markList.equals(source)) {
            stashCard(layout.markList.getTop());
        }

        //pick up column run if dragPile is empty
        else if (dragPile.size() == 0) {
            retrieveCard(token);
        }

        else if (source.equals(dragPile)) {

        }


        // drop the dragged run or pick up another one
        else {
            Card target = source.getTop();
            Card dragBase = dragPile.cardAt(0);

            if (canStack(dragBase, target)) {
                moveRun(dragPile, source);
            }

            else {
                retrieveCard(token);
            }
        }


    }

    @Override
    public void refreshView() {
        // refreshAll runs before clear so the held cards are restored while still listed.
        dragPile.refreshAll();
        dragPile.clear();
    }

    //===========================================// piles


    @Override
    protected void createPiles() {
        layout = new LevelData();

        // Each column starts with an empty slot, so real cards begin at index 1 and size 1 means
        // an empty column, which every size check and copyFrom(1) here assumes.
        for (int h = 0; h < 4; h++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(h));
        }
        // Foundations get no slot; dealInitial puts a 2 on each.
        for (int h2 = 0; h2 < 4; h2++) {
            layout.rowList.add(new CardPile());
        }
        // This slot is why the stock's size is compared with 1 rather than 0.
        addEmptySlot(layout.gridCells);
        recycleCount = 2;
    }


}
