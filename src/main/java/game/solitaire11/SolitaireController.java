/*
 * Enforces the rules of a two-deck solitaire laid out as thirty tableau columns in three rows of
 * ten, eight foundations built up by suit from the ace, a face-down stock (gridCells) and a waste
 * (cellList). Clicks come in through onCardReleased and onCardPressed, which select and dim a
 * card, then move it with moveStack once canMove allows it; canMove and isMovable share the row
 * rule that decides which column tops are exposed. layoutTable drives play: until restored is set,
 * each call deals one more card through dealInitial, and after that each call refills the waste,
 * plays at most one card to a foundation and checks for the end of the game. onMoveMade searches
 * 1891 numbered candidate moves for a hint and resumes after the last one shown. SolitaireView
 * subclasses it to place the piles on screen and fill the side bar.
 */
package game.solitaire11;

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

/**
 * In columnList, index / 10 gives a column's row and index % 10 its place in that row. Throughout,
 * a pile of size 1 is treated as empty and a size above 1 as holding a card, which is why a full
 * foundation is checked as size 14.
 */
public abstract class SolitaireController extends SolitaireBase implements GameListener2 {
    /**
     * The card picked by the last click and waiting for a target; it stays dimmed while set, and
     * refreshView undims it and resets it to null.
     */
    private Card selected = null;

    public SolitaireController(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        super(level, boardSize, callback);
    }

    /**
     * Plays at most one card to a foundation per call. Columns are tried first in index order,
     * taking the first exposed top that has a foundation and is not flagged by isLocked; the waste
     * top is tried only when no column qualifies. Nothing happens during an animation or when the
     * auto-play option is off.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        Card foundationCard = null;
        CardPile foundationPile = null;
        CardPile sourcePile = null;

        for (int index = 0; index < layout.columnList.size(); ++index) {
            Card top = layout.columnList.get(index).getTop();

            if (isMovable(top)) {
                foundationCard = top;
                sourcePile = layout.columnList.get(index);

                if ((foundationCard != null) && !foundationCard.isEmpty()) {
                    foundationPile = findTargetPile(foundationCard);

                    // A card for which isLocked reports an exposed twin is skipped, and the scan
                    // goes on to the next column.
                    if (isLocked(foundationCard)) {
                        foundationPile = null;
                    }

                    if (foundationPile != null) {
                        break;
                    }
                }
            }
        }

        // Also reached when a column card was found but rejected, so foundationCard and sourcePile
        // are overwritten here.
        if (foundationPile == null) {
            if (layout.cellList.size() > 0) {
                foundationCard = layout.cellList.getTop();
                sourcePile = layout.cellList;

                if ((foundationCard != null) && !foundationCard.isEmpty()) {
                    foundationPile = findTargetPile(foundationCard);

                    if (isLocked(foundationCard)) {
                        foundationPile = null;
                    }
                } else {
                    foundationPile = null;
                }
            } else {
                foundationPile = null;
            }
        }

        // The card is added to the foundation before it is taken from its source; then any
        // selection is dropped and the moved card is shown undimmed.
        if (foundationPile != null) {
            finishMove();
            foundationPile.addCard(foundationCard);
            sourcePile.removeCard(foundationCard);
            refreshView();
            CardHelper.undimCard(foundationCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Keeps a card showing in the waste: when the waste is empty and the stock is not, the stock's
     * last card is turned face up onto the waste. At most one card moves per call.
     */
    private void refillWaste() {
        if (isAnimating()) {
            return;
        }

        if ((layout.gridCells.size() > 0) && (layout.cellList.size() == 0)) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether sourceCard, which must be the top of a column or of the waste, may go onto
     * the pile that owns targetCard. Both owners must be known and different, and the target must
     * be a column or a foundation.
     */
    private boolean canMove(Card sourceCard, Card targetCard) {
        if ((sourceCard == null) || (targetCard == null)) {
            return false;
        }

        if (sourceCard.isEmpty()) {
            return false;
        }

        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(sourceCard);

        if ((targetPile == null) || (sourcePile == null) || sourcePile.equals(targetPile)) {
            return false;
        }

        if (!layout.columnList.contains(targetPile) && !layout.rowList.contains(targetPile)) {
            return false;
        }

        if (!layout.columnList.contains(sourcePile) && !layout.cellList.containsCard(sourceCard)) {
            return false;
        }

        if (!isMovable(sourceCard)) {
            return false;
        }

        // Column-to-column moves may not go to a higher-numbered row. From column 7 (row 0) to
        // column 25 (row 2) gives 0 < 2 and is refused; from 25 to 7 gives 2 < 0, which is false,
        // so the move passes.
        if (layout.columnList.contains(sourcePile) && layout.columnList.contains(targetPile)) {
            if (layout.columnList.indexOf(sourcePile) / 10 < layout.columnList.indexOf(targetPile) / 10) {
                return false;
            }
        }

        // On a column, the target top must itself be exposed, and then it accepts a card only if
        // the column is empty or the target is one rank higher in the same suit: a 9 goes on a 10
        // of its suit.
        if (layout.columnList.contains(targetPile)) {
            if (isMovable(targetCard)) {
                return targetCard.isEmpty() || (CardHelper.hasSameSuit(targetCard, sourceCard) && (targetCard.getRankValue() == (sourceCard.getRankValue() + 1)));
            }
        } else if (layout.rowList.contains(targetPile)) {
            // On a foundation, an ace starts an empty pile, and after that each card must be one
            // rank higher in the same suit: a 4 goes on a 3 of its suit.
            return (targetCard.isEmpty() && CardHelper.hasRank(sourceCard, Rank.RANK_A))
                    || (CardHelper.hasSameSuit(targetCard, sourceCard) && (targetCard.getRankValue() == (sourceCard.getRankValue() - 1)));
        }

        return false;
    }

    /**
     * Returns true when another exposed card, meaning a movable column top or the waste top, has
     * the same rank and suit as card, which with two decks is its twin. Aces, and cards with no
     * exposed twin, give false. autoMoveToFoundation leaves cards that get true here for the
     * player.
     */
    private boolean isLocked(Card card) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }

        Card compareTo;
        boolean locked = true;

        for (int index = 0; index < layout.columnList.size(); ++index) {
            compareTo = layout.columnList.get(index).getTop();

            if (isMovable(compareTo)) {
                if (!card.equals(compareTo) && CardHelper.hasSameRank(compareTo, card) && CardHelper.hasSameSuit(compareTo, card)) {
                    locked = false;

                    break;
                }
            }
        }

        // The waste top is checked only when no twin was found among the columns.
        if (locked && (layout.cellList.size() > 0)) {
            compareTo = layout.cellList.getTop();

            if (!card.equals(compareTo) && CardHelper.hasSameRank(compareTo, card) && CardHelper.hasSameSuit(compareTo, card)) {
                locked = false;
            }
        }

        if (!locked) {
            return true;
        }

        return false;
    }

    /**
     * True for the waste top and for a column top whose column is exposed under the row rule. A
     * card that is not on top of its pile, or that sits in the stock or a foundation, gives false.
     */
    private boolean isMovable(Card card) {
        CardPile owner = findOwnerPile(card);

        if (owner == null) {
            return false;
        }

        if (!layout.columnList.contains(owner) && !layout.cellList.containsCard(card)) {
            return false;
        }

        if (!card.equals(owner.getTop())) {
            return false;
        }

        // Columns are grouped in rows of ten; movability depends on the piles in the other rows.
        if (layout.columnList.contains(owner)) {
            int index = layout.columnList.indexOf(owner);

            // Row 0: column 4 is exposed only while columns 14 and 24 are both empty.
            if (index < 10) {
                return (layout.columnList.get(index + 10).size() == 1) && (layout.columnList.get(index + 20).size() == 1);
            }

            // Row 1: column 14 needs column 24 empty and column 4 holding cards.
            if (index < 20) {
                return (layout.columnList.get(index + 10).size() == 1) && (layout.columnList.get(index - 10).size() > 1);
            }

            // Row 2: column 24 needs both column 14 and column 4 holding cards.
            return (layout.columnList.get(index - 10).size() > 1) && (layout.columnList.get(index - 20).size() > 1);
        }

        return true;
    }

    /**
     * Returns the first foundation, in index order, that canMove accepts card onto, or null when
     * none does. Several empty foundations all accept an ace, and the lowest index wins.
     */
    private CardPile findTargetPile(Card card) {
        for (int index = 0; index < layout.rowList.size(); ++index) {
            Card top = layout.rowList.get(index).getTop();

            if (canMove(card, top)) {
                return layout.rowList.get(index);
            }
        }

        return null;
    }

    /**
     * Moves the single card sourceCard onto the pile that owns targetCard, ending the turn and
     * dropping the selection first. Callers check that the move is legal; this method checks only
     * that both owners are known.
     */
    private void moveStack(Card sourceCard, Card targetCard) {
        if ((sourceCard == null) || (targetCard == null)) {
            return;
        }

        CardPile owner = findOwnerPile(sourceCard);
        CardPile target = findOwnerPile(targetCard);

        if ((owner != null) && (target != null)) {
            completeTurn();
            refreshView();
            owner.removeCard(sourceCard);
            target.addCard(sourceCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Draws the stock's last card face up onto the waste, then updates the side bar's stock count.
     * It is reached only from onCardReleased with a card that is in the stock, so the stock is not
     * empty here.
     */
    private void recycleWaste() {
        completeTurn();
        refreshView();
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Makes card the selection and dims it, after refreshView has cleared any earlier selection.
     * Empty slots, foundation cards, cards under another card and unexposed column tops are
     * refused, so after such a click nothing is selected.
     */
    private void selectCard(Card card) {
        refreshView();

        if (card.isEmpty()) {
            return;
        }

        CardPile owner = findOwnerPile(card);

        if (owner == null) {
            return;
        }

        if (layout.rowList.contains(owner)) {
            return;
        }

        if ((owner.getTop() != null) && !card.equals(owner.getTop())) {
            return;
        }

        if (!isMovable(card)) {
            return;
        }

        selected = card;

        CardHelper.dimCard(card);
    }

    /**
     * Deals one step per call; layoutTable calls it until restored is set, and it does nothing
     * while an animation runs. Steps 1 to 30 give column n-1 the card at position n-1 of board2.
     * Step 31 puts position 30 on the waste, and step 32 moves the remaining 73 cards face down to
     * the stock: 30 + 1 + 73 = 104, the two 52-card deals of setupPiles.
     */
    private void dealInitial() {
        if (isAnimating()) {
            return;
        }

        // hintIndex counts deal steps here, so it advances only when a step actually runs.
        hintIndex++;

        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.subPile(0, 1));
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addAll(board2.subPile(1, 1));
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addAll(board2.subPile(2, 1));
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addAll(board2.subPile(3, 1));
        } else if (hintIndex == 5) {
            layout.columnList.get(4).addAll(board2.subPile(4, 1));
        } else if (hintIndex == 6) {
            layout.columnList.get(5).addAll(board2.subPile(5, 1));
        } else if (hintIndex == 7) {
            layout.columnList.get(6).addAll(board2.subPile(6, 1));
        } else if (hintIndex == 8) {
            layout.columnList.get(7).addAll(board2.subPile(7, 1));
        } else if (hintIndex == 9) {
            layout.columnList.get(8).addAll(board2.subPile(8, 1));
        } else if (hintIndex == 10) {
            layout.columnList.get(9).addAll(board2.subPile(9, 1));
        } else if (hintIndex == 11) {
            layout.columnList.get(10).addAll(board2.subPile(10, 1));
        } else if (hintIndex == 12) {
            layout.columnList.get(11).addAll(board2.subPile(11, 1));
        } else if (hintIndex == 13) {
            layout.columnList.get(12).addAll(board2.subPile(12, 1));
        } else if (hintIndex == 14) {
            layout.columnList.get(13).addAll(board2.subPile(13, 1));
        } else if (hintIndex == 15) {
            layout.columnList.get(14).addAll(board2.subPile(14, 1));
        } else if (hintIndex == 16) {
            layout.columnList.get(15).addAll(board2.subPile(15, 1));
        } else if (hintIndex == 17) {
            layout.columnList.get(16).addAll(board2.subPile(16, 1));
        } else if (hintIndex == 18) {
            layout.columnList.get(17).addAll(board2.subPile(17, 1));
        } else if (hintIndex == 19) {
            layout.columnList.get(18).addAll(board2.subPile(18, 1));
        } else if (hintIndex == 20) {
            layout.columnList.get(19).addAll(board2.subPile(19, 1));
        } else if (hintIndex == 21) {
            layout.columnList.get(20).addAll(board2.subPile(20, 1));
        } else if (hintIndex == 22) {
            layout.columnList.get(21).addAll(board2.subPile(21, 1));
        } else if (hintIndex == 23) {
            layout.columnList.get(22).addAll(board2.subPile(22, 1));
        } else if (hintIndex == 24) {
            layout.columnList.get(23).addAll(board2.subPile(23, 1));
        } else if (hintIndex == 25) {
            layout.columnList.get(24).addAll(board2.subPile(24, 1));
        } else if (hintIndex == 26) {
            layout.columnList.get(25).addAll(board2.subPile(25, 1));
        } else if (hintIndex == 27) {
            layout.columnList.get(26).addAll(board2.subPile(26, 1));
        } else if (hintIndex == 28) {
            layout.columnList.get(27).addAll(board2.subPile(27, 1));
        } else if (hintIndex == 29) {
            layout.columnList.get(28).addAll(board2.subPile(28, 1));
        } else if (hintIndex == 30) {
            layout.columnList.get(29).addAll(board2.subPile(29, 1));
        } else if (hintIndex == 31) {
            layout.cellList.addAll(board2.subPile(30, 1));
        } else if (hintIndex == 32) {
            // Setting restored ends the deal, so later layoutTable calls run the play checks
            // instead.
            layout.gridCells.appendAllTurnedDown(board2.subPile(31, 73));
            restored = true;
        }

        playPutSound();
    }

    /**
     * Finds the next hint after the last one shown and points it out with alignCardTo. passIndex
     * is kept, so the next call searches on from there. If the search ends without a hint, the
     * stock's top card pulses.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        initPasses();

        Card sourceCard;
        Card targetCard;
        CardPile targetPile;

        // Each pass index stands for one candidate move: waste or a column to a foundation,
        // then the waste or a column onto another column.
        int nextPass = passIndex + 1;

        while (nextPass < passLimit) {
            passIndex = nextPass;

            // Pass 0: the waste top to any foundation.
            if ((passIndex > -1) && (passIndex < 1)) {
                if (layout.cellList.size() > 0) {
                    sourceCard = layout.cellList.getTop();
                    targetPile = findTargetPile(sourceCard);

                    if (targetPile != null) {
                        alignCardTo(sourceCard, targetPile.getTop());
                        passEnded = true;

                        break;
                    }
                }
            }

            // Passes 1 to 30: the top of column passIndex - 1, when that column holds cards, to
            // any foundation.
            if ((passIndex > 0) && (passIndex < 31)) {
                if (layout.columnList.get(passIndex - 1).size() > 1) {
                    sourceCard = layout.columnList.get(passIndex - 1).getTop();
                    targetPile = findTargetPile(sourceCard);

                    if (targetPile != null) {
                        alignCardTo(sourceCard, targetPile.getTop());
                        passEnded = true;

                        break;
                    }
                }
            }

            // Passes 31 to 60: the waste top onto column passIndex - 31, when that column holds
            // cards.
            if ((passIndex > 30) && (passIndex < 61)) {
                if (layout.cellList.size() > 0) {
                    if (layout.columnList.get(passIndex - 31).size() > 1) {
                        sourceCard = layout.cellList.getTop();
                        targetCard = layout.columnList.get(passIndex - 31).getTop();

                        if (canMove(sourceCard, targetCard)) {
                            alignCardTo(sourceCard, targetCard);
                            passEnded = true;

                            break;
                        }
                    }
                }
            }

            // Passes 61 to 960 cover every ordered pair of non-empty columns, 30 × 30 = 900
            // indices, with inner as the source and outer as the target. Pass 95 gives 34, so
            // outer is 1 and inner is 4: column 4 onto column 1. Pairs where inner equals outer
            // are skipped.
            if ((passIndex > 60) && (passIndex < 961)) {
                int outer = (passIndex - 61) / 30;
                int inner = (passIndex - 61) % 30;

                if (layout.columnList.get(inner).size() > 1) {
                    if (layout.columnList.get(outer).size() > 1) {
                        if (inner != outer) {
                            sourceCard = layout.columnList.get(inner).getTop();
                            targetCard = layout.columnList.get(outer).getTop();

                            if (canMove(sourceCard, targetCard)) {
                                alignCardTo(sourceCard, targetCard);
                                passEnded = true;

                                break;
                            }
                        }
                    }
                }
            }

            // Passes 961 to 990: the waste top onto the empty column passIndex - 961.
            if ((passIndex > 960) && (passIndex < 991)) {
                if (layout.cellList.size() > 0) {
                    if (layout.columnList.get(passIndex - 961).size() == 1) {
                        sourceCard = layout.cellList.getTop();
                        targetCard = layout.columnList.get(passIndex - 961).getTop();

                        if (canMove(sourceCard, targetCard)) {
                            alignCardTo(sourceCard, targetCard);
                            passEnded = true;

                            break;
                        }
                    }
                }
            }

            // Passes 991 to 1890: a non-empty column onto an empty one, laid out like the pairs
            // above. Pass 1000 gives 9, so column 9 goes onto empty column 0.
            if ((passIndex > 990) && (passIndex < 1891)) {
                int outer = (passIndex - 991) / 30;
                int inner = (passIndex - 991) % 30;

                if (layout.columnList.get(inner).size() > 1) {
                    if (layout.columnList.get(outer).size() == 1) {
                        if (inner != outer) {
                            sourceCard = layout.columnList.get(inner).getTop();
                            targetCard = layout.columnList.get(outer).getTop();

                            if (canMove(sourceCard, targetCard)) {
                                alignCardTo(sourceCard, targetCard);
                                passEnded = true;

                                break;
                            }
                        }
                    }
                }
            }

            // No hint at this index; the next index to try comes from adjustPassIndex applied to
            // the current one.
            nextPass = adjustPassIndex(passIndex) + 1;
        }

        // No candidate was found, so the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Two 52-card deals give the 104 cards that dealInitial spreads out.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Size of the hint search space in onMoveMade: 1 + 30 + 30 + 900 + 30 + 900 = 1891.
     */
    @Override
    public int getPassCount() {
        return 1891;
    }

    /**
     * The game counts as lost only when the stock is empty and neither the waste top nor any
     * column top can go to a foundation or onto another column. Cards below the waste top are not
     * considered.
     */
    @Override
    public boolean isLost() {
        Card sourceCard;
        Card targetCard;

        if (layout.gridCells.size() > 0) {
            return false;
        }

        if (layout.cellList.size() > 0) {
            sourceCard = layout.cellList.getTop();

            if (findTargetPile(sourceCard) != null) {
                return false;
            }

            for (int index = 0; index < layout.columnList.size(); ++index) {
                targetCard = layout.columnList.get(index).getTop();

                if (canMove(sourceCard, targetCard)) {
                    return false;
                }
            }
        }

        for (int source = 0; source < layout.columnList.size(); ++source) {
            sourceCard = layout.columnList.get(source).getTop();

            if (findTargetPile(sourceCard) != null) {
                return false;
            }

            for (int target = 0; target < layout.columnList.size(); ++target) {
                if (target != source) {
                    targetCard = layout.columnList.get(target).getTop();

                    if (canMove(sourceCard, targetCard)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Restart is offered once the foundation sizes add up to more than 60; with isWon's 14 per
     * pile, a finished game totals 8 × 14 = 112.
     */
    @Override
    public boolean canRestart() {
        int count = 0;

        for (int index = 0; index < layout.rowList.size(); ++index) {
            count += layout.rowList.get(index).size();
        }

        return count > 60;
    }

    /**
     * Won once every foundation reaches size 14, but never while cards are still animating.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Called on each layout pass. Until restored is set it only advances the deal; afterwards it
     * runs the per-turn checks.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealInitial();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // The waste is refilled before auto-play so that a card just drawn from the stock can
            // go to a foundation in the same pass; checkGameEnd runs last so it sees those moves.
            refillWaste();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A stock card draws to the waste. With no selection, the clicked card becomes the selection;
     * with one, the move is made if canMove allows it, and otherwise the clicked card replaces the
     * old selection.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }

        if (layout.gridCells.containsCard(card)) {
            recycleWaste();
        } else if (selected == null) {
            selectCard(card);
        } else {
            if (canMove(selected, card)) {
                moveStack(selected, card);
            } else {
                selectCard(card);
            }
        }
    }

    /**
     * Quick move: takes the top card of the pressed pile and sends it to the first foundation that
     * accepts it, or selects it when none does. The press is ignored during an animation, when the
     * option is off, for an unknown pile and for the stock.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile owner = findOwnerPile(card);

        if (owner == null) {
            return;
        }

        if (layout.gridCells.equals(owner)) {
            return;
        }

        // Using the owner's top means a press on a covered card acts on the top of that pile.
        card = owner.getTop();

        if (card == null) {
            return;
        }

        CardPile target = findTargetPile(card);

        if (target != null) {
            moveStack(card, target.getTop());
        } else {
            selectCard(card);
        }

        playMoveSound();
    }

    /**
     * Clears the selection and undims its card. It does nothing while animating, so a selection
     * survives until the animation ends.
     */
    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }

        if (selected != null) {
            CardHelper.undimCard(selected);

            selected = null;
        }
    }

    /**
     * Builds thirty columns and eight foundations, each given an empty slot. The column order
     * fixes the rows of ten used by isMovable, canMove and SolitaireView.placeTableau.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        int index;

        for (index = 0; index < 30; ++index) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(index));
        }

        for (index = 0; index < 8; ++index) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(index));
        }
    }
}
