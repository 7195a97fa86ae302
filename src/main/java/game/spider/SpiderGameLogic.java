/*
 * Implements a solitaire game with ten tableau columns, four foundations, a reserve (cellList) and
 * a face-down stock (gridCells), built on SolitaireBase. layoutTable drives it: until `restored`
 * is set, each call deals one step through dealNextCard; afterwards it refills the reserve, plays
 * one card to a foundation and checks for the end of the game. Card presses and releases drive
 * play. A release on a column card fills the shared dragPile with that column's movable run, and a
 * later release drops the run wherever canStackOn allows. refreshView empties dragPile. onMoveMade
 * walks numbered hint passes, resuming from passIndex.
 */
package game.spider;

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

public abstract class SpiderGameLogic extends SolitaireBase implements GameListener2 {

    /**
     * Cards picked up by the current selection. It is filled by selectCard and startDrag and
     * emptied by refreshView. When dropping on a column, its first card is the run's base.
     */
    private final CardPile dragPile = new CardPile();
    /**
     * Built from board2 on the first deal step; every later dealNextCard step removes cards from
     * it, so it is null until dealing starts.
     */
    private CardPile dealPile = null;

    public SpiderGameLogic(ActionCounter counter, CardSpacing specs, GameCallback listener) {
        super(counter, specs, listener);
    }

    /**
     * Plays at most one card per call onto a foundation. Column tops are tried left to right
     * first, and the reserve top only if no column card qualified. Nothing happens while animating
     * or when auto-play is off.
     */
    private void autoMoveSequence() {
        if (isAnimating())
            return;

        if (SolitaireHelper.isAutoProcessOff())
            return;

        Card card = null;
        CardPile pile = null;
        CardPile sourcePile = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            sourcePile = layout.columnList.get(i);
            if (card == null || card.isEmpty())
                continue;
            pile = findTargetPile(card);
            // A non-ace whose twin (same rank and suit) is the top of another column or of the
            // reserve is not auto-played.
            if (isLockedInTableau(card))
                pile = null;
            if (pile != null)
                break;
        }

        // If the loop found nothing, card and sourcePile still refer to the last column, so both
        // are reassigned here before use.
        if (pile == null && layout.cellList.getTop() != null) {
            card = layout.cellList.getTop();
            sourcePile = layout.cellList;
            if (!card.isEmpty())
                pile = findTargetPile(card);
            if (isLockedInTableau(card))
                pile = null;
        }

        if (pile != null) {
            finishMove();
            // The card is added to the foundation before it is taken from its source, so
            // sourcePile must still be the pile it came from.
            pile.addCard(card);
            sourcePile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Moves the last stock card face up into the reserve, and only when the reserve is empty and
     * the stock is not.
     */
    private void refillFromStock() {
        if (isAnimating())
            return;

        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            playMoveSound();
        }
    }

    /**
     * True when the card is face up and it plus every card above it form a valid run, e.g. 9♠ 8♠
     * 7♠ passes while 9♠ 8♥ fails.
     */
    private boolean isMovableRun(Card card) {
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown())
            return false;

        CardPile run = collectRunFrom(card);
        return isValidRun(run);
    }

    /**
     * Only cards in a column or the reserve may move. A column's empty slot accepts any card. A
     * non-empty column takes a card of the same suit with a rank value one lower, e.g. a 6 onto a
     * 7. A foundation takes an ace when it holds exactly one card, otherwise the same suit one
     * rank value higher, e.g. a 3 onto a 2. A null target returns false, so findTargetPile simply
     * skips such piles.
     */
    private boolean canStackOn(Card card, Card target) {
        if (card == null || target == null || card.isEmpty())
            return false;

        CardPile targetPile = findOwnerPile(target);
        CardPile sourcePile = findOwnerPile(card);
        if (targetPile == null || sourcePile == null)
            return false;

        if (!(layout.columnList.contains(sourcePile)) && !(layout.cellList.equals(sourcePile)))
            return false;

        if (layout.columnList.contains(targetPile)) {
            if (target.isEmpty())
                return true;
            return CardHelper.hasSameSuit(card, target) &&
                    card.getRankValue() == (target.getRankValue() - 1);
        }

        if (layout.rowList.contains(targetPile)) {
            if (CardHelper.hasRank(card, Rank.RANK_A) && targetPile.size() == 1)
                return true;
            return CardHelper.hasSameSuit(card, target) &&
                    card.getRankValue() == (target.getRankValue() + 1);
        }

        return false;
    }

    /**
     * Returns true when some other card with the same rank and suit is the top of a column or the
     * reserve; aces always return false.
     */
    private boolean isLockedInTableau(Card card) {

        if (CardHelper.hasRank(card, Rank.RANK_A))
            return false;

        boolean locked = true;

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card top = layout.columnList.get(i).getTop();

            if (top == null)
                continue;
            if (top.equals(card))
                continue;

            if (CardHelper.hasSameRank(top, card) && CardHelper.hasSameSuit(top, card)) {
                locked = false;
                break;
            }
        }

        if (locked && layout.cellList.getTop() != null) {
            Card top = layout.cellList.getTop();

            if (!top.equals(card) &&
                    CardHelper.hasSameRank(top, card) && CardHelper.hasSameSuit(top, card))
                locked = false;
        }

        return !locked;
    }

    /**
     * Returns the first foundation, in list order, whose top accepts the card, or null when none
     * does.
     */
    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++)
            if (canStackOn(card, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);
        return null;
    }

    /**
     * Gathers the card and every card above it in its owner pile into a new pile, with the given
     * card at index 0; the result is empty when no owner is found.
     */
    private CardPile collectRunFrom(Card card) {
        CardPile run = new CardPile();
        CardPile owner = findOwnerPile(card);
        if (owner != null) {
            int index = owner.indexOfCard(card);
            for (int i = index; i < owner.size(); i++)
                run.addCard(owner.cardAt(i));
        }
        return run;
    }

    /**
     * Scans from index 0 upward and returns the run starting at the lowest face-up card that forms
     * a valid run, so the longest movable tail of the pile. An empty pile is returned when there
     * is none, and callers test size() before cardAt(0).
     */
    private CardPile findMovableRun(CardPile pile) {
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null || card.isFaceDown() || card.isEmpty())
                continue;
            if (isMovableRun(card))
                return collectRunFrom(card);
        }
        return new CardPile();
    }

    /**
     * Each card must share the previous card's suit and have a rank value exactly one lower. A
     * single card is always valid.
     */
    private boolean isValidRun(CardPile run) {
        Card prev = run.cardAt(0);
        for (int i = 1; i < run.size(); i++) {
            Card next = run.cardAt(i);
            if (CardHelper.hasSameSuit(prev, next) && next.getRankValue() == (prev.getRankValue() - 1))
                prev = next;
            else
                return false;
        }
        return true;
    }

    /**
     * Unlike refillFromStock, this deals a stock card face up onto the reserve whether or not the
     * reserve is empty. It then updates the sidebar count.
     */
    private void dealStock() {
        completeTurn();
        refreshView();
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * fromPile is a detached list of cards. Their real owner is found through the first card, the
     * cards are removed there and appended to toPile. A first card with no owner leaves everything
     * untouched.
     */
    private void moveRun(CardPile fromPile, CardPile toPile) {
        if (fromPile == null || toPile == null)
            return;

        completeTurn();

        CardPile source = findOwnerPile(fromPile.cardAt(0));
        if (source == null)
            return;

        source.removeAll(fromPile);
        toPile.addAll(fromPile);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * An empty slot, or a card outside the columns and reserve, only clears the current selection.
     * From the reserve only its top card is picked up; column cards go through startDrag.
     */
    private void selectCard(Card card) {
        if (card.isEmpty()) {
            refreshView();
            return;
        }

        CardPile owner = findOwnerPile(card);
        if (!(layout.columnList.contains(owner)) && !(layout.cellList.equals(owner))) {
            refreshView();
            return;
        }

        if (layout.cellList.equals(owner)) {
            refreshView();
            dragPile.addCard(owner.getTop());
            dragPile.updateAll();
        } else
            startDrag(card);
    }

    /**
     * Picks up the owner column's longest movable run, not necessarily starting at the pressed
     * card. Presses on a foundation pick up nothing.
     */
    private void startDrag(Card card) {
        refreshView();
        CardPile owner = findOwnerPile(card);

        if (owner != null) {
            if ((layout.rowList.contains(owner)))
                return;

            CardPile run = findMovableRun(owner);
            run.updateAll();
            dragPile.addAll(run);
        }
    }

    /**
     * Deals one step per call, advancing hintIndex. Steps 1–4 put the ace of each suit on
     * foundations 0–3. Steps 5–44 give each of the ten columns four takeCard results in turn, e.g.
     * steps 9–12 go to column 1. Step 45 fills the reserve.
     */
    private void dealNextCard() {
        if (isAnimating())
            return;

        hintIndex++;

        if (hintIndex == 1) {
            dealPile = new CardPile(board2);
            layout.rowList.get(0).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2)
            layout.rowList.get(1).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        else if (hintIndex == 3)
            layout.rowList.get(2).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        else if (hintIndex == 4)
            layout.rowList.get(3).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        else if (hintIndex == 5)
            layout.columnList.get(0).addAll(dealPile.takeCard());
        else if (hintIndex == 6)
            layout.columnList.get(0).addAll(dealPile.takeCard());
        else if (hintIndex == 7)
            layout.columnList.get(0).addAll(dealPile.takeCard());
        else if (hintIndex == 8)
            layout.columnList.get(0).addAll(dealPile.takeCard());
        else if (hintIndex == 9)
            layout.columnList.get(1).addAll(dealPile.takeCard());
        else if (hintIndex == 10)
            layout.columnList.get(1).addAll(dealPile.takeCard());
        else if (hintIndex == 11)
            layout.columnList.get(1).addAll(dealPile.takeCard());
        else if (hintIndex == 12)
            layout.columnList.get(1).addAll(dealPile.takeCard());
        else if (hintIndex == 13)
            layout.columnList.get(2).addAll(dealPile.takeCard());
        else if (hintIndex == 14)
            layout.columnList.get(2).addAll(dealPile.takeCard());
        else if (hintIndex == 15)
            layout.columnList.get(2).addAll(dealPile.takeCard());
        else if (hintIndex == 16)
            layout.columnList.get(2).addAll(dealPile.takeCard());
        else if (hintIndex == 17)
            layout.columnList.get(3).addAll(dealPile.takeCard());
        else if (hintIndex == 18)
            layout.columnList.get(3).addAll(dealPile.takeCard());
        else if (hintIndex == 19)
            layout.columnList.get(3).addAll(dealPile.takeCard());
        else if (hintIndex == 20)
            layout.columnList.get(3).addAll(dealPile.takeCard());
        else if (hintIndex == 21)
            layout.columnList.get(4).addAll(dealPile.takeCard());
        else if (hintIndex == 22)
            layout.columnList.get(4).addAll(dealPile.takeCard());
        else if (hintIndex == 23)
            layout.columnList.get(4).addAll(dealPile.takeCard());
        else if (hintIndex == 24)
            layout.columnList.get(4).addAll(dealPile.takeCard());
        else if (hintIndex == 25)
            layout.columnList.get(5).addAll(dealPile.takeCard());
        else if (hintIndex == 26)
            layout.columnList.get(5).addAll(dealPile.takeCard());
        else if (hintIndex == 27)
            layout.columnList.get(5).addAll(dealPile.takeCard());
        else if (hintIndex == 28)
            layout.columnList.get(5).addAll(dealPile.takeCard());
        else if (hintIndex == 29)
            layout.columnList.get(6).addAll(dealPile.takeCard());
        else if (hintIndex == 30)
            layout.columnList.get(6).addAll(dealPile.takeCard());
        else if (hintIndex == 31)
            layout.columnList.get(6).addAll(dealPile.takeCard());
        else if (hintIndex == 32)
            layout.columnList.get(6).addAll(dealPile.takeCard());
        else if (hintIndex == 33)
            layout.columnList.get(7).addAll(dealPile.takeCard());
        else if (hintIndex == 34)
            layout.columnList.get(7).addAll(dealPile.takeCard());
        else if (hintIndex == 35)
            layout.columnList.get(7).addAll(dealPile.takeCard());
        else if (hintIndex == 36)
            layout.columnList.get(7).addAll(dealPile.takeCard());
        else if (hintIndex == 37)
            layout.columnList.get(8).addAll(dealPile.takeCard());
        else if (hintIndex == 38)
            layout.columnList.get(8).addAll(dealPile.takeCard());
        else if (hintIndex == 39)
            layout.columnList.get(8).addAll(dealPile.takeCard());
        else if (hintIndex == 40)
            layout.columnList.get(8).addAll(dealPile.takeCard());
        else if (hintIndex == 41)
            layout.columnList.get(9).addAll(dealPile.takeCard());
        else if (hintIndex == 42)
            layout.columnList.get(9).addAll(dealPile.takeCard());
        else if (hintIndex == 43)
            layout.columnList.get(9).addAll(dealPile.takeCard());
        else if (hintIndex == 44)
            layout.columnList.get(9).addAll(dealPile.takeCard());
        else if (hintIndex == 45)
            layout.cellList.addAll(dealPile.takeCard());
        else if (hintIndex == 46) {
            // Step 46 turns seven cards face down into the stock and sets restored, which makes
            // layoutTable stop dealing and start normal play.
            layout.gridCells.appendAllTurnedDown(dealPile.takeCards(7));
            restored = true;
        }

        playPutSound();
    }

    /**
     * Finds one hint per call. Passes resume at passIndex + 1 and stop at the first hit, so
     * repeated calls cycle through different hints. Pass 0 checks reserve to foundation; 1–10
     * check column tops to foundations; 11–20 check runs onto non-empty columns; 21–30 check the
     * reserve onto each column; 31 checks the reserve onto an empty column; 32–41 check runs onto
     * an empty column. When nothing is found, the stock's top card is pulsed.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;

        initPasses();
        boolean hintFound = false;

        int step = passIndex;
        while (true) {
            int i = step + 1;
            if (i >= passLimit)
                break;
            passIndex = i;

            // cell card to a foundation
            if (i > -1 && i < 1 && layout.cellList.size() > 0) {
                CardPile pile = findTargetPile(layout.cellList.getTop());
                if (pile != null) {
                    Card target = pile.getTop();
                    alignCardTo(layout.cellList.getTop(), target);
                    hintFound = true;
                    break;
                }
            }

            // column top to a foundation
            if (i > 0 && i < 11) {
                Card card = layout.columnList.get(i - 1).getTop();
                CardPile pile = findTargetPile(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    hintFound = true;
                    break;
                }
            }

            // run onto another column
            if (i > 10 && i < 21) {
                CardPile run = findMovableRun(layout.columnList.get(i - 11));
                if (run.size() > 0) {
                    Card target = null;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        // size() > 1 skips columns that hold only their empty slot.
                        if (layout.columnList.get(j).size() > 1
                                && canStackOn(run.cardAt(0), layout.columnList.get(j).getTop())) {
                            target = layout.columnList.get(j).getTop();
                            break;
                        }
                    }
                    if (target != null) {
                        stackOnPile(run, target);
                        hintFound = true;
                        break;
                    }
                }
            }

            // cell card onto a column
            if (i > 20 && i < 31 && layout.cellList.size() > 0) {
                Card card = layout.cellList.getTop();
                if (card != null) {
                    Card target = layout.columnList.get(i - 21).getTop();
                    if (target != null && !target.isEmpty() && canStackOn(card, target)) {
                        placeBelow(card, target);
                        hintFound = true;
                        break;
                    }
                }
            }

            // cell card onto an empty column
            if (i > 30 && i < 32 && layout.cellList.size() > 0) {
                Card card = layout.cellList.getTop();
                Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (target != null) {
                    alignCardTo(card, target);
                    hintFound = true;
                    break;
                }
            }

            // run onto an empty column, unless the run already fills its column
            if (i > 31 && i < 42) {
                int column = i - 32;
                if (layout.columnList.get(column).size() > 1) {
                    CardPile run = findMovableRun(layout.columnList.get(column));
                    Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    // A run that already begins at the column's first real card (index 1, after
                    // the empty slot) would only leave another empty column, so it is not hinted.
                    if (target != null && !run.cardAt(0).equals(layout.columnList.get(column).cardAt(1))) {
                        fanOnPile(run, target);
                        hintFound = true;
                        break;
                    }
                }
            }

            // adjustPassIndex decides where the next iteration resumes; the loop exits once the
            // next pass reaches passLimit.
            step = adjustPassIndex(i);
        }

        if (!hintFound && layout.gridCells.getTop() != null)
            CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * Forty-two passes matches pass numbers 0 through 41 in onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 42;
    }

    /**
     * Never lost while the stock has cards. A column offers a move when its top fits a foundation,
     * or when its movable run fits another column's top. It also offers one when the run can go to
     * an empty column, unless the run already begins at index 1. Finally, the reserve top can go
     * to a foundation or any column. With none of these, the game is lost.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0)
            return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile sequence = findMovableRun(layout.columnList.get(i));

            if (sequence.size() == 0)
                continue;

            Card card = sequence.cardAt(0);

            if (card != null) {
                if (findTargetPile(layout.columnList.get(i).getTop()) != null)
                    return false;

                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i == j)
                        continue;

                    Card top = layout.columnList.get(j).getTop();
                    if (top == null)
                        continue;

                    if (top.isEmpty()) {
                        if (!card.equals(layout.columnList.get(i).cardAt(1)))
                            return false;
                    } else if (canStackOn(card, top))
                        return false;
                }
            }
        }

        if (layout.cellList.getTop() != null) {
            if (findTargetPile(layout.cellList.getTop()) != null)
                return false;

            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStackOn(layout.cellList.getTop(), layout.columnList.get(i).getTop()))
                    return false;
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only after more than 40 cards sit on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        // The game counts as won only when not animating and every foundation holds 13 cards.
        if (isAnimating())
            return false;

        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        if (!restored)
            dealNextCard();
        else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refillFromStock();
            autoMoveSequence();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating())
            return;

        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;

        // A release on the stock deals from it. With nothing selected, the release selects. On a
        // foundation, only the last dragged card is tested and moved. On a column, the whole
        // dragged run is tested by its base card. A failed test reselects.
        if (layout.gridCells.equals(pile))
            dealStock();
        else if (dragPile.size() == 0)
            selectCard(card);
        else if (layout.rowList.contains(pile)) {
            if (canStackOn(dragPile.getTop(), pile.getTop())) {
                // copyFrom(size - 1) yields just the final card of the drag.
                CardPile seq = dragPile.copyFrom(dragPile.size() - 1);
                moveRun(seq, pile);
            } else
                selectCard(card);
        } else {
            if (canStackOn(dragPile.cardAt(0), pile.getTop()))
                moveRun(dragPile, pile);
            else
                selectCard(card);
        }
    }

    /**
     * Acts on the pressed pile's top card rather than the pressed card. The top goes straight to a
     * foundation when one accepts it; otherwise the top is selected.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;

        Card top = pile.getTop();
        if (top == null)
            return;

        CardPile targetPile = findTargetPile(top);
        if (targetPile != null) {
            CardPile seq = new CardPile(top);
            moveRun(seq, targetPile);
            playMoveSound();
        } else
            selectCard(top);
    }

    @Override
    public void refreshView() {
        // Refreshes the dragged cards, then empties dragPile so the next press starts a fresh
        // selection.
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    /**
     * Ten columns, each given an empty slot, and four foundations without one. The reserve and
     * stock come with the new LevelData.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++)
            layout.rowList.add(new CardPile());
    }
}
