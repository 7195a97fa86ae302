/*
 * Plays a solitaire dealt from dealCards(52) twice onto eight row piles built up in suit and eight
 * columns built down in suit, both wrapping between king and ace, with gridCells drawn one card at
 * a time onto cellList and a face-down markList. layoutTable drives play: it deals one step per
 * call until restored is set, then refills cellList, flips markList and makes automatic moves.
 * Taps arrive through onCardReleased and onCardPressed, which build the selection and move cards
 * through canStack and moveRun. onMoveMade searches numbered passes for a hint, and isLost and
 * isWon judge the end.
 */
package game.solitaire5;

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

public abstract class TableauGame extends SolitaireBase implements GameListener2 {
    /**
     * Cards the player has picked, dimmed while held; refreshView empties it, and its first card
     * decides whether a drop on a column is legal.
     */
    private final CardPile selection = new CardPile();

    public TableauGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Runs on each layoutTable call and makes at most one move: the first column top, then the
     * cellList top, then the markList top that findDestination accepts goes onto that row pile.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile destination = null;
        Card card = null;
        CardPile source = null;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            source = this.layout.columnList.get(i);
            // Columns get an empty slot in createPiles, so size() > 1 is the test for a real card
            // above it.
            if (source.size() > 1) {
                card = source.getTop();
                destination = findDestination(card);
                if (destination != null) {
                    break;
                }
            }
        }
        // cellList and markList get no slot in createPiles, hence size() > 0 here.
        if (destination == null && this.layout.cellList.size() > 0) {
            source = this.layout.cellList;
            card = source.getTop();
            destination = findDestination(card);
        }
        if (destination == null && this.layout.markList.size() > 0) {
            source = this.layout.markList;
            card = source.getTop();
            destination = findDestination(card);
        }
        if (destination != null && card != null) {
            finishMove();
            destination.addCard(card);
            source.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Moves the markList top onto the column that owns the card SolitaireHelper.findSingleTopCard
     * returns; nothing moves when it returns null.
     */
    private void moveFromWaste() {
        if (isAnimating()) {
            return;
        }
        if (this.layout.markList.size() > 0) {
            CardPile pile = null;
            Card movedFromCard = this.layout.markList.getTop();
            Card topCard = SolitaireHelper.findSingleTopCard(this.layout.columnList);
            if (topCard != null) {
                pile = findOwnerPile(topCard);
            }
            if (pile != null) {
                finishMove();
                pile.addCard(movedFromCard);
                this.layout.markList.removeCard(movedFromCard);
                refreshView();
                CardHelper.undimCard(movedFromCard);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Keeps cellList supplied: when it is empty and gridCells still holds a card beyond its slot,
     * one card is turned face up onto it.
     */
    private void recycleStock() {
        if (isAnimating() || this.layout.cellList.size() != 0 || this.layout.gridCells.size() <= 1) {
            return;
        }
        this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns the markList top face up, so the automatic moves later in layoutTable find it face up.
     */
    private void flipTopCard() {
        if (isAnimating()) {
            return;
        }
        if (this.layout.markList.size() > 0) {
            Card sourceCard = this.layout.markList.getTop();
            if (sourceCard != null && sourceCard.isFaceDown()) {
                sourceCard.flip();
                playMoveSound();
            }
        }
    }

    /**
     * True when the card and every card above it share a suit and each is one rank below the one
     * under it, with an ace to king wrap allowed; e.g. hearts 2, A, K, Q qualifies. Null,
     * animating, empty-slot or face-down cards fail.
     */
    private boolean isMovableRun(Card card) {
        if (card == null || card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
            return false;
        }
        CardPile run = getRunFrom(card);
        for (int i = 0; i < run.size() - 1; i++) {
            if (!CardHelper.hasSameSuit(run.cardAt(i), run.cardAt(i + 1))) {
                return false;
            }
        }
        return isValidSequence(run);
    }

    /**
     * Only cards from columns, gridCells, cellList or markList may move, and only onto a column or
     * a row pile; every other pairing is refused.
     */
    private boolean canStack(Card card, Card topCard) {
        if (card == null || topCard == null) {
            return false;
        }
        if (card.isEmpty()) {
            return false;
        }
        CardPile topPile = findOwnerPile(topCard);
        CardPile movingPile = findOwnerPile(card);
        if (topPile == null || movingPile == null) {
            return false;
        }
        if (this.layout.columnList.contains(movingPile) || this.layout.gridCells.equals(movingPile) || this.layout.cellList.equals(movingPile) || this.layout.markList.equals(movingPile)) {
            if (this.layout.columnList.contains(topPile)) {
                // An empty column slot accepts any card.
                if (CardHelper.hasRank(topCard, Rank.RANK_EMPTY)) {
                    return true;
                }
                // Columns build down in suit with a king allowed on an ace, e.g. the 9 of spades
                // goes on the 10 of spades.
                if (CardHelper.hasSameSuit(card, topCard) && (card.getRankValue() == topCard.getRankValue() - 1 || (CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(topCard, Rank.RANK_A)))) {
                    return true;
                }
            } else if (this.layout.rowList.contains(topPile)) {
                // Fourteen entries is a full row pile: its empty slot plus thirteen cards.
                if (topPile.size() == 14) {
                    return false;
                }
                // A row pile holding only its slot takes a card of the same rank as row 0's first
                // card, the one dealt there at step 1 of dealInitialCard. After that, piles build
                // up in suit with an ace allowed on a king, e.g. base 7 runs 7 to K, then A to 6.
                if ((CardHelper.hasSameRank(card, this.layout.rowList.get(0).cardAt(1)) && topPile.size() == 1) || (CardHelper.hasSameSuit(card, topCard) && (card.getRankValue() == topCard.getRankValue() + 1 || (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(topCard, Rank.RANK_K))))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first row pile in list order that accepts the card, or null.
     */
    private CardPile findDestination(Card card) {
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (canStack(card, this.layout.rowList.get(i).getTop())) {
                return this.layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Collects the card and every card above it in its owner pile into a new pile; a card with no
     * owner gives an empty pile.
     */
    private CardPile getRunFrom(Card firstCard) {
        CardPile result = new CardPile();
        CardPile sourcePile = findOwnerPile(firstCard);
        if (sourcePile != null) {
            for (int z = sourcePile.indexOfCard(firstCard); z < sourcePile.size(); z++) {
                result.addCard(sourcePile.cardAt(z));
            }
        }
        return result;
    }

    /**
     * Scanning from the bottom makes the result the longest movable run ending at the pile top; an
     * empty pile means nothing can move.
     */
    private CardPile findMovableRun(CardPile pile) {
        for (int k = 0; k < pile.size(); k++) {
            Card card = pile.cardAt(k);
            if (card != null && !card.isFaceDown() && !card.isEmpty() && isMovableRun(card)) {
                return getRunFrom(card);
            }
        }
        return new CardPile();
    }

    /**
     * Checks descending ranks only, since suits are checked in isMovableRun; a null card at any
     * position fails the run.
     */
    private boolean isValidSequence(CardPile run) {
        Card prev = run.cardAt(0);
        if (prev == null) {
            return false;
        }
        for (int j = 1; j < run.size(); j++) {
            Card current = run.cardAt(j);
            if (current == null) {
                return false;
            }
            if (current.getRankValue() != prev.getRankValue() - 1 && (!CardHelper.hasRank(current, Rank.RANK_K) || !CardHelper.hasRank(prev, Rank.RANK_A))) {
                return false;
            }
            prev = current;
        }
        return true;
    }

    /**
     * Handles a tap on gridCells: with a card to draw, one goes face up onto cellList, and once
     * gridCells is down to its slot, cellList is turned back into it face down.
     */
    private void drawFromStock() {
        completeTurn();
        refreshView();
        Card activeCard = this.layout.gridCells.getTop();
        if (activeCard == null || activeCard.isEmpty()) {
            // setupPiles sets recycleCount to 1, so cellList can be turned back once; at 0 the tap
            // changes nothing.
            if (this.recycleCount == 0) {
                return;
            }
            // Adding from the cellList top downward leaves its first-drawn card on top of
            // gridCells, so redrawing repeats the earlier order.
            for (int i = this.layout.cellList.size() - 1; i > -1; i--) {
                this.layout.gridCells.addCard(this.layout.cellList.cardAt(i));
            }
            this.layout.cellList.clear();
            this.layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount--;
        } else {
            this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Moves run from the pile owning its first card onto sourcePile, which here receives the
     * cards; completeTurn runs before the piles change.
     */
    private void moveRun(CardPile run, CardPile sourcePile) {
        if (run == null || sourcePile == null) {
            return;
        }
        CardPile movingPile = findOwnerPile(run.cardAt(0));
        if (movingPile == null) {
            return;
        }
        completeTurn();
        movingPile.removeAll(run);
        sourcePile.addAll(run);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Reached when the player taps the pile the selection came from: the selection becomes the
     * tapped card and every card above it, provided the tapped card lies in the pile's movable
     * run.
     */
    private void selectFromColumn(Card card) {
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }
        CardPile movableRun = findMovableRun(ownerPile);
        if (!movableRun.containsCard(card)) {
            return;
        }
        // Emptying the old selection first keeps the new cards from being added after it.
        refreshView();
        for (int m = ownerPile.indexOfCard(card); m < ownerPile.size(); m++) {
            Card c = ownerPile.cardAt(m);
            if (c != null && !c.isEmpty()) {
                CardHelper.dimCard(c);
                this.selection.addCard(c);
            }
        }
    }

    /**
     * Clears the selection and, unless the tapped pile is a row pile, selects its whole movable
     * run; an empty run leaves nothing selected.
     */
    private void selectOrReturn(Card card) {
        refreshView();
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }
        if (this.layout.rowList.contains(ownerPile)) {
            return;
        }
        CardPile movableRun = findMovableRun(ownerPile);
        movableRun.updateAll();
        this.selection.addAll(movableRun);
    }

    /**
     * Deals one step per layoutTable call while restored is false, with hintIndex as the step
     * counter. Step 1 fills row 0, steps 2 to 9 columns 0 to 7, step 10 cellList, step 11 twenty
     * face-down cards to markList, and step 12 seventy-four face-down cards to gridCells, which
     * ends dealing.
     */
    private void dealInitialCard() {
        if (isAnimating()) {
            return;
        }
        this.hintIndex++;
        int i = this.hintIndex;
        if (i == 1) {
            this.layout.rowList.get(0).addAll(board2.takeCard());
        } else if (i == 2) {
            this.layout.columnList.get(0).addAll(board2.takeCard());
        } else if (i == 3) {
            this.layout.columnList.get(1).addAll(board2.takeCard());
        } else if (i == 4) {
            this.layout.columnList.get(2).addAll(board2.takeCard());
        } else if (i == 5) {
            this.layout.columnList.get(3).addAll(board2.takeCard());
        } else if (i == 6) {
            this.layout.columnList.get(4).addAll(board2.takeCard());
        } else if (i == 7) {
            this.layout.columnList.get(5).addAll(board2.takeCard());
        } else if (i == 8) {
            this.layout.columnList.get(6).addAll(board2.takeCard());
        } else if (i == 9) {
            this.layout.columnList.get(7).addAll(board2.takeCard());
        } else if (i == 10) {
            this.layout.cellList.addAll(board2.takeCard());
        } else if (i == 11) {
            this.layout.markList.appendAllTurnedDown(board2.takeCards(20));
        } else if (i == 12) {
            this.layout.gridCells.appendAllTurnedDown(board2.takeCards(74));
            this.restored = true;
        }
        playPutSound();
    }

    /**
     * Finds one hint by trying numbered passes in order from just past the stored passIndex, and
     * stops at the first that applies. Passes 0 to 7 send a column top to a row pile, 8 the
     * markList top and 9 the cellList top. Passes 10 to 73 stack a column run on another column,
     * 74 and 75 put the markList or cellList top on a column, and 76 and 77 align those tops with
     * the findSingleTopCard result.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int i = this.passIndex;
        // Each pass index stands for one kind of hint move to try
        while (true) {
            i++;
            if (i >= this.passLimit) {
                break;
            }
            // Saved before testing, so after a hint passIndex names the pass that found it.
            this.passIndex = i;
            if (i > -1 && i < 8 && this.layout.columnList.get(i).size() > 1) {
                Card card = this.layout.columnList.get(i).getTop();
                CardPile pile = findDestination(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 7 && i < 9 && this.layout.markList.size() > 0) {
                Card card2 = this.layout.markList.getTop();
                CardPile pile2 = findDestination(card2);
                if (pile2 != null) {
                    alignCardTo(card2, pile2.getTop());
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 8 && i < 10 && this.layout.cellList.size() > 0) {
                Card card3 = this.layout.cellList.getTop();
                CardPile pile3 = findDestination(card3);
                if (pile3 != null) {
                    alignCardTo(card3, pile3.getTop());
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 9 && i < 74) {
                // The 64 passes from 10 to 73 cover every ordered column pair, e.g. i = 27 gives
                // index 17, source column 2 and destination column 1; pairs with src equal to dst
                // are skipped.
                int index = i - 10;
                int src = index / 8;
                int dst = index % 8;
                if (src != dst && this.layout.columnList.get(src).size() > 1 && this.layout.columnList.get(dst).size() > 1) {
                    CardPile movableRun = findMovableRun(this.layout.columnList.get(src));
                    if (movableRun.size() > 0) {
                        Card topCard = this.layout.columnList.get(dst).getTop();
                        if (canStack(movableRun.cardAt(0), topCard)) {
                            stackOnPile(movableRun, topCard);
                            this.passEnded = true;
                            break;
                        }
                    }
                }
            }
            Card tail = null;
            if (i > 73 && i < 75 && this.layout.markList.size() > 0) {
                Card card4 = this.layout.markList.getTop();
                int j = 0;
                while (true) {
                    if (j >= this.layout.columnList.size()) {
                        break;
                    } else if (this.layout.columnList.get(j).size() <= 1 || !canStack(card4, this.layout.columnList.get(j).getTop())) {
                        j++;
                    } else {
                        tail = this.layout.columnList.get(j).getTop();
                        break;
                    }
                }
                if (tail != null) {
                    placeBelow(card4, tail);
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 74 && i < 76 && this.layout.cellList.size() > 0) {
                Card card5 = this.layout.cellList.getTop();
                int j2 = 0;
                while (true) {
                    if (j2 >= this.layout.columnList.size()) {
                        break;
                    } else if (this.layout.columnList.get(j2).size() <= 1 || !canStack(card5, this.layout.columnList.get(j2).getTop())) {
                        j2++;
                    } else {
                        tail = this.layout.columnList.get(j2).getTop();
                        break;
                    }
                }
                if (tail != null) {
                    placeBelow(card5, tail);
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 75 && i < 77 && this.layout.markList.size() > 0) {
                Card card6 = this.layout.markList.getTop();
                Card find = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                if (find != null) {
                    alignCardTo(card6, find);
                    this.passEnded = true;
                    break;
                }
            }
            if (i > 76 && i < 78 && this.layout.cellList.size() > 0) {
                Card card7 = this.layout.cellList.getTop();
                Card find2 = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                if (find2 != null) {
                    alignCardTo(card7, find2);
                    this.passEnded = true;
                    break;
                }
            }
            i = adjustPassIndex(i);
        }
        // When no hint was found but gridCells can still be drawn from or cellList turned back,
        // the gridCells top is pulsed to point at drawing.
        if (!this.passEnded && (this.layout.gridCells.size() > 1 || (this.layout.cellList.size() > 0 && this.recycleCount > 0))) {
            CardHelper.pulseCard(this.layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        // Two 52-card decks are dealt, and recycleCount allows one turn of cellList back into
        // gridCells.
        dealCards(52);
        dealCards(52);
        this.recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        // Matches the pass numbers 0 to 77 handled in onMoveMade.
        return 78;
    }

    /**
     * Lost only when no draw, no turn-back, no findSingleTopCard target and no legal move from
     * cellList, markList or any column onto a row pile or column remains; the first test that
     * finds an option returns false.
     */
    @Override
    public boolean isLost() {
        if (this.layout.gridCells.size() > 1) {
            return false;
        }
        if (this.layout.cellList.size() > 0 && this.recycleCount > 0) {
            return false;
        }
        if (SolitaireHelper.findSingleTopCard(this.layout.columnList) != null) {
            return false;
        }
        if (this.layout.cellList.size() > 0) {
            Card sourceCard = this.layout.cellList.getTop();
            if (findDestination(sourceCard) != null) {
                return false;
            }
            for (int i = 0; i < this.layout.columnList.size(); i++) {
                // size() > 0 also counts a column down to its slot, so an empty column, which
                // accepts any card, keeps the game going.
                if (this.layout.columnList.get(i).size() > 0 && canStack(sourceCard, this.layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }
        if (this.layout.markList.size() > 0) {
            Card sourceCard2 = this.layout.markList.getTop();
            if (findDestination(sourceCard2) != null) {
                return false;
            }
            for (int i2 = 0; i2 < this.layout.columnList.size(); i2++) {
                if (this.layout.columnList.get(i2).size() > 0 && canStack(sourceCard2, this.layout.columnList.get(i2).getTop())) {
                    return false;
                }
            }
        }
        for (int i3 = 0; i3 < this.layout.columnList.size(); i3++) {
            if (this.layout.columnList.get(i3).size() > 0) {
                if (findDestination(this.layout.columnList.get(i3).getTop()) != null) {
                    return false;
                }
                CardPile run = findMovableRun(this.layout.columnList.get(i3));
                if (run.size() > 0) {
                    for (int j = 0; j < this.layout.columnList.size(); j++) {
                        if (this.layout.columnList.get(j).size() > 0 && canStack(run.cardAt(0), this.layout.columnList.get(j).getTop())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once SolitaireHelper.countCards reports more than 30 on the row
        // piles.
        return SolitaireHelper.countCards(this.layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // All eight row piles at 14 entries holds all 104 cards; the animation check keeps a win
        // from being reported mid-move.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Until the deal finishes, each call only deals the next step.
        if (!this.restored) {
            dealInitialCard();
            return;
        }
        // Order matters: cellList is refilled and the markList top flipped before the automatic
        // moves look at those piles, and checkGameEnd runs last on the settled table.
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        recycleStock();
        flipTopCard();
        autoMoveToFoundation();
        moveFromWaste();
        checkGameEnd();
    }

    /**
     * Routes a tap by the pile it hit: gridCells draws, cellList and markList select their top
     * card, and any other pile starts a selection, narrows it or receives it.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (this.layout.gridCells.equals(pile)) {
            drawFromStock();
        } else if (this.layout.cellList.equals(pile)) {
            refreshView();
            this.selection.addCard(this.layout.cellList.getTop());
            CardHelper.dimCard(this.layout.cellList.getTop());
        } else if (this.layout.markList.equals(pile)) {
            refreshView();
            this.selection.addCard(this.layout.markList.getTop());
            CardHelper.dimCard(this.layout.markList.getTop());
        } else if (this.selection.size() == 0) {
            selectOrReturn(card);
        } else if (pile.equals(findOwnerPile(this.selection.cardAt(0)))) {
            selectFromColumn(card);
        } else if (this.layout.rowList.contains(pile)) {
            // Only the selection's last card is tested, and copyFrom starting at that index moves
            // just that card onto the row pile.
            if (canStack(this.selection.getTop(), pile.getTop())) {
                moveRun(this.selection.copyFrom(this.selection.size() - 1), pile);
            } else {
                selectOrReturn(card);
            }
        } else if (canStack(this.selection.cardAt(0), pile.getTop())) {
            moveRun(this.selection, pile);
        } else {
            selectOrReturn(card);
        }
    }

    /**
     * With double-click enabled, a press on the top card of a column, cellList or markList sends
     * that one card to the first row pile that accepts it. Presses on row piles, gridCells or
     * lower cards do nothing, and the move sound plays whether or not a pile was found.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (!this.layout.rowList.contains(pile) && !this.layout.gridCells.equals(pile)) {
            if (this.layout.columnList.contains(pile) && !card.equals(pile.getTop())) {
                return;
            }
            if (this.layout.cellList.equals(pile) && !card.equals(this.layout.cellList.getTop())) {
                return;
            }
            if (this.layout.markList.equals(pile) && !card.equals(this.layout.markList.getTop())) {
                return;
            }
            CardPile destPile = findDestination(card);
            if (destPile != null) {
                moveRun(new CardPile(card), destPile);
            }
            playMoveSound();
        }
    }

    @Override
    public void refreshView() {
        // Moves and selection changes call this to drop the current selection after refreshing its
        // cards.
        if (this.selection.size() > 0) {
            this.selection.refreshAll();
            this.selection.clear();
        }
    }

    @Override
    protected void createPiles() {
        // Eight row piles, eight columns and gridCells each start with an empty slot; cellList and
        // markList get none, which is why their checks use size() > 0 while the others use size()
        // > 1.
        this.layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            this.layout.rowList.add(new CardPile());
            addEmptySlot(this.layout.rowList.get(i));
        }
        for (int i2 = 0; i2 < 8; i2++) {
            this.layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(i2));
        }
        addEmptySlot(this.layout.gridCells);
    }

}
