/*
 * Runs a two-deck solitaire with eight foundations and nine columns, and the game is won when all
 * 104 cards sit on the foundations. The first four foundations start from the aces of suits 1-4
 * and build up by suit; the last four start from the kings and build down. layoutTable drives
 * play: until restored is set it deals one step per call, and after that it refreshes the sidebar,
 * refills an empty waste from the stock and an empty column from the waste, then checks for the
 * end. Taps come in through onCardReleased and onCardPressed, which share selectedCard with
 * selectCard and refreshView and send legal moves through canStack and moveCardStack. onMoveMade
 * resumes its hint search from the stored passIndex across 88 passes.
 */
package app.hud;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.CardHelper;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase
    implements GameListener2 {
    /**
     * The one card shown dimmed as selected; only selectCard sets it, and refreshView undims and
     * clears it.
     */
    private Card selectedCard = null;
    /**
     * Full two-deck pile built on the first deal step and emptied by the later steps.
     */
    private CardPile deck=null;

    public SolitaireGame(
            ActionCounter level, CardSpacing cardSpacing,
            GameCallback onGameCompleted) {
        super(level, cardSpacing, onGameCompleted);
    }

    /**
     * Keeps the waste from sitting empty: when it has no card and the stock holds a card beyond
     * its empty slot, the stock's top is flipped face up onto it.
     */
    private void recycleWaste() {
        if (isAnimating()) return;
        if (layout.cellList.size() == 0 && layout.gridCells.size() > 1) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Moves the waste's top card into the first empty column, scanning from column 0; at most one
     * card moves per call, so several empty columns fill over successive layoutTable passes.
     */
    private void moveStockToEmptyColumn() {
        if (isAnimating()) return;
        if (layout.cellList.size() == 0) {
            return;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).size() == 0) {
                    layout.columnList.get(i).addFaceUp(layout.cellList.removeLast());
                    GameHub.playSlideSound();
                    playMoveSound();
                    break;
            }
        }
    }

    /**
     * Decides whether card may go onto target, which must be the top of a foundation other than
     * card's own pile. Example: an upward foundation topped by a 4 accepts the same-suit 5, and a
     * downward one topped by a 10 accepts the same-suit 9.
     */
    private boolean canStack(
            Card card,
            Card target
    ) {
        if (card == null) return false;
        if (target == null) return false;
        if (card.isEmpty()) return false;
        CardPile targetPile = findOwnerPile(target);
        CardPile piles = findOwnerPile(card);
        if (piles != null && targetPile != null) {
            if (targetPile.equals(piles)) return false;
            if (!layout.rowList.contains(targetPile)) return false;
            // A foundation's only card is its ace or king base, so it may not leave.
            if (layout.rowList.contains(piles) && piles.size() == 1)
                return false;
            // the first four foundations build upwards, the others downwards
            if (layout.rowList.indexOf(targetPile) < 4) {
                // A different suit falls through to the final false.
                if (CardHelper.hasSameSuit(card, target))
                    return card.getRankValue() == target.getRankValue() + 1;
            } else {
                return CardHelper.hasSameSuit(card, target)
                        && card.getRankValue() == target.getRankValue() - 1;
            }
        }
        return false;
    }

    /**
     * Returns the first foundation, in row order, whose top accepts card, or null; empty
     * foundations are skipped because they have no top to test.
     */
    private CardPile findStackTarget(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 0) {
                if (canStack(
                        card,
                        layout.rowList.get(i).getTop())) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }


    /**
     * completeTurn and refreshView run before the move, and refreshView clears selectedCard;
     * callers passing selectedCard are unaffected because the argument was already read. Only the
     * single card moves.
     */
    private void moveCardStack(Card card, Card target) {
        if (card == null) return;
        if (target == null) return;
        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(target);

        if (sourcePile == null || targetPile == null) return;
        completeTurn();
        refreshView();

        sourcePile.removeCard(card);
        targetPile.addCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * With real cards in the stock (size above 1 because of the empty slot), one card goes face up
     * to the waste. With an empty stock the waste is turned back once per remaining recycleCount;
     * with none left the call returns after completeTurn and refreshView, skipping the sidebar
     * update.
     */
    private void dealStock() {

        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 1) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        } else {
            if (recycleCount == 0) return;

            // Walking the waste from its top down restores the original stock order: waste A,B,C
            // with C on top becomes a stock with A on top, so redealing repeats A, B, C.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addCard(
                        layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount--;
        }
        updateSideBar();
        playMoveSound();
    }

    /**
     * Only the top card of its pile can be selected; refreshView first undims any earlier
     * selection.
     */
    private void selectCard(Card card) {
        CardPile piles = findOwnerPile(card);
        if (piles == null) return;
        if (!card.equals(piles.getTop())) return;
        refreshView();
        selectedCard = card;
        CardHelper.dimCard(card);

    }

    /**
     * Deals one step per call as hintIndex goes from 1 to 19: steps 1-4 put an ace of each suit on
     * foundations 0-3, steps 5-8 a king of each suit on foundations 4-7, steps 9-17 one card on
     * each column, step 18 one card on the waste, and step 19 the rest face down on the stock.
     */
    private void dealStep() {
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            deck=new CardPile(board2);
            layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1,Rank.RANK_A));
        }
        else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2,Rank.RANK_A));
        }
        else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3,Rank.RANK_A));
        }
        else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4,Rank.RANK_A));
        }
        else if (hintIndex == 5) {
            layout.rowList.get(4).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1,Rank.RANK_K));
        }
        else if (hintIndex == 6) {
            layout.rowList.get(5).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2,Rank.RANK_K));
        }
        else if (hintIndex == 7) {
            layout.rowList.get(6).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3,Rank.RANK_K));
        }
        else if (hintIndex == 8) {
            layout.rowList.get(7).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4,Rank.RANK_K));
        }
        else if (hintIndex == 9) {
            layout.columnList.get(0).addAll(deck.takeCard());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(deck.takeCard());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(deck.takeCard());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(3).addAll(deck.takeCard());
        }
        else if (hintIndex == 13) {
            layout.columnList.get(4).addAll(deck.takeCard());
        }
        else if (hintIndex == 14) {
            layout.columnList.get(5).addAll(deck.takeCard());
        }
        else if (hintIndex == 15) {
            layout.columnList.get(6).addAll(deck.takeCard());
        }
        else if (hintIndex == 16) {
            layout.columnList.get(7).addAll(deck.takeCard());
        }
        else if (hintIndex == 17) {
            layout.columnList.get(8).addAll(deck.takeCard());
        }
        else if (hintIndex == 18) {
            layout.cellList.addAll(deck.takeCard());
        }
        else if (hintIndex ==19) {
            // 104 cards less 8 bases, 9 column cards and 1 waste card leaves 86; setting restored
            // makes layoutTable stop dealing.
            layout.gridCells.appendAllTurnedDown(deck.takeCards(86));
            restored=true;
        }
        playPutSound();
    }

    /**
     * Finds the next hint, resuming after passIndex so that repeated calls step through different
     * moves. A hit aligns the card with its destination, sets passEnded and stops; if no pass
     * hits, the stock's top pulses while a deal or redeal is still possible.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        int i;
        for (i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;

            // passes 0-7: waste card onto a foundation
            if (i > -1 && i < 8) {
                if (layout.cellList.size() > 0) {
                    Card first = layout.cellList.getTop();
                    Card second = layout.rowList.get(i).getTop();
                    if (canStack(
                            first, second)) {
                        alignCardTo(first, second);
                        passEnded = true;
                        break;
                    }
                }
            }
            // passes 8-79: column top card onto a foundation
            if (i > 7 && i < 80) {
                // Maps i to column and foundation, e.g. i=25 tests column 2 against foundation 1;
                // passes 8-79 cover all 9 x 8 pairs.
                int nc = (int) (i - 8) / 8;
                int i2 = (i - 8) % 8;
                if (layout.columnList.get(nc).size() > 0) {
                    Card second = layout.columnList.get(nc).getTop();
                    Card first = layout.rowList.get(i2).getTop();
                    if (canStack(
                            second, first)) {
                        alignCardTo(second, first);
                        passEnded = true;
                        break;
                    }
                }
            }

            // passes 80-87: foundation top card onto another foundation
            if (i > 79 && i < 88) {
                Card first = null;
                Card second = null;
                int k;
                // Only foundations above their base card are tried, as canStack refuses to move a
                // lone base.
                if (layout.rowList.get(k = i - 80).size() > 1) {
                    first = layout.rowList.get(k).getTop();
                    for (int j = 0; j < layout.rowList.size(); j++) {
                        if (layout.rowList.get(j).size() > 0) {
                            if (canStack(
                                    first,
                                    layout.rowList.get(
                                            j).getTop()
                            )) {
                                second = layout.rowList.get(j).getTop();
                                break;
                            }
                        }
                    }
                }
                if (second != null) {
                    alignCardTo(first, second);
                    passEnded = true;
                    break;
                }
            }
            // adjustPassIndex may move i, and the loop goes on from its result plus one.
            i = adjustPassIndex(i);

        }
        if (!passEnded) {
            if (layout.gridCells.size() > 1 ||
                    (layout.cellList.size() > 0 && recycleCount > 0)) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void setupPiles() {
       // Two 52-card decks give the 104 cards; recycleCount 1 allows one turn of the waste back
       // into the stock.
       dealCards(52);
        dealCards(52);
        recycleCount = 1;
    }

    /**
     * 8 waste passes plus 72 column passes plus 8 foundation passes make 88.
     */
    @Override
    public int getPassCount() {
        return 88;
    }

    /**
     * Not lost while the stock has real cards or the waste can still be recycled; otherwise lost
     * unless a column top or the waste top fits some foundation. Foundation-to-foundation moves
     * are not counted.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 1) return false;
        else if (layout.cellList.size() > 0 && recycleCount > 0) return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() != 0) {
                if (findStackTarget(layout.columnList.get(i).getTop()) != null) return false;
            }
        }
        if (layout.cellList.size() > 0) {
            return findStackTarget(layout.cellList.getTop()) == null;
        }
        return true;
    }

    /**
     * True once the foundations hold more than 80 of the 104 cards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        return SolitaireHelper.totalCardsEquals(layout.rowList, 104);
    }


    /**
     * Filling the waste comes before moving a waste card to an empty column, and the end check
     * runs last, after the selection is cleared.
     */
    @Override
    public void layoutTable() {
        if(!restored) {
            dealStep();
        }
        else{
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            recycleWaste();
            moveStockToEmptyColumn();
            refreshView();
            checkGameEnd();
        }
    }


    /**
     * A tap on the stock deals; otherwise the tapped card becomes the target for the selected card
     * if canStack allows, or else the new selection. With nothing selected canStack returns false,
     * so the tap selects.
     */
    @Override
    public void onCardReleased(Card v) {
        if (isAnimating()) return;
        if (layout.gridCells.containsCard(v)) {
            dealStock();
        } else if (canStack(selectedCard, v)) {
            moveCardStack(selectedCard, v);
        } else {
            selectCard(v);
        }
    }

    /**
     * Auto-move on press: only the top card of a column or of the waste is considered, and it goes
     * to the first accepting foundation or else is selected. Nothing happens when the double-click
     * setting is off.
     */
    @Override
    public void onCardPressed(Card v) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile piles = findOwnerPile(v);
        if (piles == null) return;
        if (!layout.columnList.contains(piles) && !layout.cellList.equals(
                piles)) return;
        if (!v.equals(piles.getTop())) return;
        CardPile target = findStackTarget(v);
        if (target != null) {
            moveCardStack(v, target.getTop());
        } else {
            selectCard(v);
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }


    @Override
    protected void createPiles() {
        // The stock gets an empty slot, which is why stock checks compare size with 1.
        layout = new LevelData();

        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
        }
        addEmptySlot(layout.gridCells);
    }


}
