/*
 * Game rules and automation for a solitaire with six columns, four foundations, a stock and a
 * waste that shows one card, driven by layoutTable and the card press and release callbacks. While
 * restored is false, each layoutTable call deals one step of the opening layout. After that, each
 * call reveals, refills and auto-moves at most one card, then checks whether the game has ended.
 * Presses and releases collect cards into heldCards, and a later release either moves that
 * selection through moveHeldTo or replaces it. canStackOn is the one legality test shared by
 * moves, onMoveMade's search, auto-play and isLost, and column and foundation piles keep the
 * addEmptySlot card at index 0, so their real cards start at index 1.
 */
package solitaire21;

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
 * Left abstract; SolitaireGameScreen creates it as an anonymous subclass that adds pile layout,
 * the side bar and the overlay hooks.
 */
public abstract class SolitaireGameLogic extends SolitaireBase implements GameListener2 {

    /**
     * The current selection: each card is dimmed as it is added, and refreshView empties the list.
     * Its first card decides where the selection may go, and the pile that owns that card is the
     * source of a move.
     */
    private final CardPile heldCards = new CardPile();

    public SolitaireGameLogic(ActionCounter level, CardSpacing boardSizes, GameCallback listener) {
        super(level, boardSizes, listener);
    }

    /**
     * Moves at most one card per call to a foundation. It takes the top of the first column with a
     * real card that a foundation accepts without wouldBlockRank objecting, and tries the waste
     * top only if no column qualifies. Nothing happens while animating or when auto-processing is
     * turned off.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile target = null;
        CardPile fromPile = null;
        CardPile targetPile = null;
        Card top = null;
        for (int fromIndex = 0; fromIndex < layout.columnList.size(); fromIndex++) {
            fromPile = layout.columnList.get(fromIndex);
            // size() > 1 skips columns that hold only their slot card.
            if (fromPile.size() > 1) {
                top = fromPile.getTop();
                targetPile = findPileAccepting(top);
                // A legal foundation move is dropped when it would get too far ahead of another
                // foundation.
                if (wouldBlockRank(top, targetPile)) {
                    targetPile = null;
                }
                if (targetPile != null) {
                    break;
                }
            }
        }
        // The waste is tried only after every column failed, and this branch overwrites the
        // fromPile and top left over from the column loop.
        if (targetPile == null && layout.cellList.size() > 0) {
            fromPile = layout.cellList;
            top = fromPile.getTop();
            CardPile stackPile = findPileAccepting(top);
            target = wouldBlockRank(top, stackPile) ? null : stackPile;
        } else {
            target = targetPile;
        }
        // finishMove runs before the piles change, and the card is added to the target before it
        // leaves its source. refreshView drops any selection before the moved card is undimmed.
        if (target != null && top != null) {
            finishMove();
            target.addCard(top);
            fromPile.removeCard(top);
            refreshView();
            CardHelper.undimCard(top);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * When the waste is empty and the stock still has cards, the stock's last card is turned face
     * up onto the waste, so the waste never stays empty while cards remain.
     */
    private void refillWaste() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Checks whether smaller may be placed on larger, and the source pile must be a column or the
     * waste. Onto a column, a King may fill an empty slot; any other card must be one rank lower
     * and fail SolitaireBase.isValidPair. Onto a foundation, an Ace starts one that holds only its
     * slot card (size 1); any other card must match suit and be one rank higher, e.g. a 4 onto the
     * 3 of its suit. A null card, a slot card as source, a card with no owner pile or any other
     * target pile gives false.
     */
    private boolean canStackOn(Card smaller, Card larger) {
        boolean allowed = false;
        CardPile larger1 = null;
        CardPile smaller1 = null;
        if (larger == null || smaller == null) {
            return false;
        }
        if (smaller.isEmpty()) {
            return false;
        }
        larger1 = findOwnerPile(larger);
        smaller1 = findOwnerPile(smaller);
        if (larger1 != null && smaller1 != null) {
            if (!layout.columnList.contains(smaller1) && !layout.cellList.equals(smaller1)) {
                return false;
            }
            if (layout.columnList.contains(larger1)) {
                // larger.isEmpty() means the column's top is its slot card, so the column has no
                // real cards.
                allowed = larger.isEmpty() && CardHelper.hasRank(smaller, Rank.RANK_K);
                if (allowed) {
                    return true;
                }
                allowed = !SolitaireBase.isValidPair(smaller, larger)
                        && smaller.getRankValue() == larger.getRankValue() - 1;
                if (allowed) {
                    return true;
                }
            } else if (layout.rowList.contains(larger1)) {
                allowed = CardHelper.hasRank(smaller, Rank.RANK_A) && larger1.size() == 1;
                if (allowed) {
                    return true;
                }
                allowed = CardHelper.hasSameSuit(smaller, larger)
                        && smaller.getRankValue() == larger.getRankValue() + 1;
                if (allowed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blocks a foundation move that would leave another foundation more than one rank behind, by
     * comparing each other foundation's top rank. Example: moving a 6 while another foundation
     * shows a 4 gives 4 < 5, so it is blocked; with a 5 there it is allowed. Aces are never
     * blocked, and a null target pile means no foundation is skipped.
     */
    private boolean wouldBlockRank(Card smaller, CardPile larger) {
        Card card = null;
        boolean blocked = false;
        if (CardHelper.hasRank(smaller, Rank.RANK_A)) {
            return false;
        }
        for (int pileIndex = 0; pileIndex < layout.rowList.size(); pileIndex++) {
            if (layout.rowList.get(pileIndex).equals(larger)) {
                continue;
            }
            card = layout.rowList.get(pileIndex).getTop();
            if (card != null) {
                if (card.getRankValue() < (smaller.getRankValue() - 1)) {
                    blocked = true;
                    break;
                }
            }
        }
        return blocked;
    }

    /**
     * Returns the first foundation in rowList order whose top accepts the card, or null. The
     * argument is the card being placed, which is passed to canStackOn as its smaller card.
     */
    private CardPile findPileAccepting(Card larger) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card top = layout.rowList.get(i).getTop();
            if (canStackOn(larger, top)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * One onMoveMade pass for the run that starts at startIndex in column fromIndex. It looks for
     * another column whose real top accepts the run's first card, and proposes the move only when
     * that card is not already in sequence on the card beneath it. The condition on previous is
     * the negation of canStackOn's column rule. On the first match, a copy of the run and the
     * target top go to stackOnPile. A face-down card or a slot card gives false, and empty columns
     * are never targets here.
     */
    private boolean tryMoveRunToPile(int startIndex, int fromIndex) {
        boolean moved = false;
        CardPile fromPile = layout.columnList.get(fromIndex);
        Card card = fromPile.cardAt(startIndex);
        if (card.isFaceDown() || card.isEmpty()) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (fromIndex != i) {
                Card top = layout.columnList.get(i).getTop();
                if (top != null && !top.isEmpty()) {
                    boolean canStack = canStackOn(card, top);
                    if (canStack) {
                        Card previous = null;
                        if (fromPile.size() > 1) {
                            previous = fromPile.cardAt(startIndex - 1);
                        }
                        if (previous == null
                                || (SolitaireBase.isValidPair(card, previous)
                                || card.getRankValue() != previous.getRankValue() - 1)) {
                            CardPile copy = new CardPile(layout.columnList.get(fromIndex).copyFrom(startIndex));
                            stackOnPile(copy, top);
                            moved = true;
                            break;
                        }
                    }
                }
            }
        }
        return moved;
    }

    /**
     * Mirror of tryMoveRunToPile with the opposite condition: the move is proposed only when the
     * run's first card already sits in sequence on previous, so taking it would split an existing
     * run. onMoveMade tries these as its last passes.
     */
    private boolean tryMoveRunOntoCard(int startIndex, int fromIndex) {
        boolean moved = false;
        Card previous = null;
        CardPile fromPile = layout.columnList.get(fromIndex);
        Card card = fromPile.cardAt(startIndex);
        if (card.isFaceDown() || card.isEmpty()) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (fromIndex != i) {
                Card top = layout.columnList.get(i).getTop();
                if (top != null && !top.isEmpty()) {
                    boolean canStack = canStackOn(card, top);
                    if (canStack) {
                        if (fromPile.size() > 1) {
                            previous = fromPile.cardAt(startIndex - 1);
                        }
                        if (previous != null
                                && !SolitaireBase.isValidPair(card, previous)
                                && card.getRankValue() == previous.getRankValue() - 1) {
                            CardPile copy = new CardPile(layout.columnList.get(fromIndex).copyFrom(startIndex));
                            stackOnPile(copy, top);
                            moved = true;
                            break;
                        }
                    }
                }
            }
        }
        return moved;
    }

    /**
     * Reached from onCardReleased when the touched card belongs to the stock, so the stock holds
     * at least that card. completeTurn runs before the change, and refreshView drops the
     * selection.
     */
    private void dealFromStock() {
        completeTurn();
        refreshView();
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    /**
     * Removes every card of from out of the pile that owns its first card, then appends them to
     * to. Only cardAt(0) is used to find the owner, so from must be a run taken from one pile.
     * to.addAll must come before refreshView, because when from is heldCards, refreshView clears
     * it.
     */
    private void moveHeldTo(CardPile from, CardPile to) {
        if (from == null) {
            return;
        }
        if (to == null) {
            return;
        }
        Card any = from.cardAt(0);
        CardPile pile = findOwnerPile(any);
        if (pile == null) {
            return;
        }
        completeTurn();
        pile.removeAll(from);
        to.addAll(from);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns up at most one face-down column top per call, the first in column order; any others
     * wait for later layoutTable calls.
     */
    private void revealFaceDownCard() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card top = layout.columnList.get(i).getTop();
            if (top != null && top.isFaceDown()) {
                CardHelper.flipCard(top);
                break;
            }
        }
    }

    /**
     * Replaces the selection with the run from card to the end of its pile. refreshView clears the
     * old selection first, then each face-up real card from card's index upward is dimmed and
     * held. A card with no owner pile leaves the selection empty.
     */
    private void holdRunFrom(Card card) {
        Card hand = null;
        refreshView();
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        int start = pile.indexOfCard(card);
        for (int i = start; i < pile.size(); i++) {
            hand = pile.cardAt(i);
            if (hand.isFaceDown() || hand.isEmpty()) {
                continue;
            }
            CardHelper.dimCard(hand);
            heldCards.addCard(hand);
        }
    }

    /**
     * Deals the opening layout one step per call, using hintIndex as the step counter. Step 1 puts
     * 16 cards face down in the stock. Steps 2-37 deal single cards so that column n (0-5) gets n
     * face-down cards under 6 - n face-up ones; e.g. column 2 gets 2 down, then 4 up. That makes
     * 16 + 36 = 52 cards, and step 37 sets restored, which switches layoutTable to play. No step
     * is taken while animating.
     */
    private void dealStep() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(16));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for an available move by walking numbered passes from the one after passIndex up to
     * passLimit. It stops at the first pass that finds a move, sets passEnded and hands the move
     * to alignCardTo, placeBelow or stackOnPile; otherwise adjustPassIndex gives the next pass.
     * The passes run in this order: waste to foundation, each column top to foundation, waste onto
     * a column, per-card tryMoveRunToPile, a waste King, buried Kings, then per-card
     * tryMoveRunOntoCard. If passEnded is still false at the end, the stock top pulses.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // offs is the first pass number of the current block. Block lengths follow the current
        // column sizes, and getPassCount has to add up the same blocks.
        int offs = 0;
        this.initPasses();
        int lastPass = passIndex;
        while (true) {
            int i = lastPass + 1;
            if (i >= passLimit) {
                break;
            }
            passIndex = i;
            if (i == 0 && layout.cellList.size() > 0) {
                CardPile pile1 = findPileAccepting(layout.cellList.getTop());
                if (pile1 != null) {
                    alignCardTo(layout.cellList.getTop(), pile1.getTop());
                    passEnded = true;
                    break;
                }
            }
            // Pass i tests the top of column i - 1.
            if (i > 0 && i < 7) {
                Card bottom = layout.columnList.get(i - 1).getTop();
                CardPile pile1 = findPileAccepting(bottom);
                if (pile1 != null) {
                    alignCardTo(bottom, pile1.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i == 7 && layout.cellList.size() > 0) {
                Card pileLast = null;
                for (int rowIndex = 0; rowIndex < layout.columnList.size(); rowIndex++) {
                    pileLast = layout.columnList.get(rowIndex).getTop();
                    // Stops at the first column whose real top accepts the waste top. pileLast is
                    // reset after each miss, so null means no column matched.
                    if (pileLast != null && (!pileLast.isEmpty()) && canStackOn(layout.cellList.getTop(), pileLast)) {
                        break;
                    }
                    pileLast = null;
                }
                if (pileLast != null) {
                    placeBelow(layout.cellList.getTop(), pileLast);
                    passEnded = true;
                    break;
                }
            }
            // In each column block, pass i maps to card index i - offs. Example: if column 0 holds
            // 7 cards including its slot, passes 8-14 cover indices 0-6 and column 1 starts at
            // pass 15. Index 0 is the slot card, so it yields false.
            if (i > 7 && i < 8 + layout.columnList.get(0).size()) {
                boolean passResult = tryMoveRunToPile(i - 8, 0);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs = 8 + layout.columnList.get(0).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(1).size()) {
                boolean passResult = tryMoveRunToPile(i - offs, 1);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(1).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(2).size()) {
                boolean passResult = tryMoveRunToPile(i - offs, 2);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(2).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(3).size()) {
                boolean passResult = tryMoveRunToPile(i - offs, 3);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(3).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(4).size()) {
                boolean passResult = tryMoveRunToPile(i - offs, 4);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(4).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(5).size()) {
                boolean passResult = tryMoveRunToPile(i - offs, 5);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(5).size();
            // This single pass follows the column blocks: a King on the waste is offered to the
            // card SolitaireHelper.findSingleTopCard returns from the columns.
            if (i == offs && layout.cellList.size() > 0) {
                if (CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                    Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (topCard != null) {
                        alignCardTo(layout.cellList.getTop(), topCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // The next four passes set targetRank to 0-3.
            offs++;
            if (i > offs - 1 && i < offs + 4) {
                int targetRank = i - offs;
                int index = -1;
                Card bottomCard = null;
                // index counts Kings met in column order, starting at -1. When it equals
                // targetRank, the current card is kept only if it lies above row 1, so a King
                // resting directly on the slot card is not proposed. Example: a column [slot, 5,
                // K, 3] with targetRank 0 keeps the K at row 2. The break ends only the current
                // column's scan.
                for (int pile = 0; pile < layout.columnList.size(); pile++) {
                    for (int rowIndex = 1; rowIndex < layout.columnList.get(pile).size(); rowIndex++) {
                        Card card = layout.columnList.get(pile).cardAt(rowIndex);
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            index++;
                        }
                        if (index != (targetRank)) {
                            continue;
                        }
                        if (rowIndex > 1) {
                            bottomCard = card;
                        }
                        break;
                    }
                }
                if (bottomCard != null) {
                    if ((!bottomCard.isEmpty()) && (!bottomCard.isFaceDown())) {
                        // The run from the kept card to its column's top is copied and proposed
                        // onto findSingleTopCard's result.
                        CardPile tmpFrom = findOwnerPile(bottomCard);
                        if (tmpFrom != null) {
                            CardPile pile = tmpFrom.copyFrom(tmpFrom.indexOfCard(bottomCard));
                            Card pileLast = SolitaireHelper.findSingleTopCard(layout.columnList);
                            if (pileLast != null) {
                                stackOnPile(pile, pileLast);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The final blocks repeat the per-card layout, now with tryMoveRunOntoCard.
            offs += 4;
            if (i > offs - 1 && i < offs + layout.columnList.get(0).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 0);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(0).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(1).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 1);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(1).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(2).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 2);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(2).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(3).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 3);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(3).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(4).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 4);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            offs += layout.columnList.get(4).size();
            if (i > offs - 1 && i < offs + layout.columnList.get(5).size()) {
                boolean passResult = tryMoveRunOntoCard(i - offs, 5);
                if (passResult) {
                    passEnded = true;
                    break;
                }
            }
            lastPass = adjustPassIndex(i);
        }
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * A 52-card deal; dealStep later takes 16 of them for the stock and 36 for the columns.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * Counts the passes onMoveMade lays out: 8 fixed passes, one per card of every column, 5 King
     * passes (1 waste and 4 buried), then one per card of every column again. Example: six columns
     * of 7 cards each give 8 + 42 + 5 + 42 = 97.
     */
    @Override
    public int getPassCount() {
        return (layout.columnList.get(0).size() + 8)
                + layout.columnList.get(1).size()
                + layout.columnList.get(2).size()
                + layout.columnList.get(3).size()
                + layout.columnList.get(4).size()
                + layout.columnList.get(5).size()
                + 5
                + layout.columnList.get(0).size()
                + layout.columnList.get(1).size()
                + layout.columnList.get(2).size()
                + layout.columnList.get(3).size()
                + layout.columnList.get(4).size()
                + layout.columnList.get(5).size();
    }

    /**
     * Reports a loss only when no move remains. Any card in the stock still allows a deal. Next,
     * the waste top is tried on each foundation and on each column top. Last, each column's top is
     * tried on the foundations, and each of its face-up real cards on every other column's top.
     */
    @Override
    public boolean isLost() {
        Card col = null;
        Card card = null;
        Card top = null;
        if (layout.gridCells.size() > 0) {
            return false;
        }
        if (layout.cellList.size() > 0) {
            card = layout.cellList.getTop();
            if (findPileAccepting(card) != null) {
                return false;
            }
            for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++) {
                if (canStackOn(card, layout.columnList.get(columnIndex).getTop())) {
                    return false;
                }
            }
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            col = layout.columnList.get(i).getTop();
            if (findPileAccepting(col) != null) {
                return false;
            }
            for (int targetIndex = 0; targetIndex < layout.columnList.size(); targetIndex++) {
                if (i == targetIndex) {
                    continue;
                }
                for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                    card = layout.columnList.get(i).cardAt(j);
                    if ((card.isFaceDown()) || (card.isEmpty())) {
                        continue;
                    }
                    top = layout.columnList.get(targetIndex).getTop();
                    if (canStackOn(card, top)) {
                        // A King at row 1 moving onto an empty column would only shift a whole
                        // column, so it does not count as a move.
                        if (j == 1 && CardHelper.hasRank(card, Rank.RANK_K)
                                && CardHelper.hasRank(top, Rank.RANK_EMPTY)) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True once the foundations together hold more than 30 cards, as SolitaireHelper.countCards
     * counts them.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30 ? true : false;
    }

    /**
     * Won when every foundation has size 14, which is its slot card plus 13 cards; never reported
     * while animating.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14) ? true : false;
    }

    /**
     * While dealing, each call only advances dealStep. In play the order matters: face-down tops
     * are revealed and the waste is refilled before autoMoveToFoundation looks for a card, and
     * checkGameEnd runs last on the resulting board.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            revealFaceDownCard();
            refillWaste();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * Behaviour depends on which pile owns the touched card. On a column, the selection moves
     * there when that column's top accepts its first card. Otherwise the run from the touched card
     * becomes the new selection: with nothing selected, on the selection's own column, or when the
     * top refuses it. On a foundation, only a one-card selection moves, and only when legal. On
     * the stock, one card is dealt; on the waste, its top becomes the selection.
     */
    @Override
    public void onCardReleased(Card touched) {
        if (isAnimating()) {
            return;
        }
        CardPile releasedOn = findOwnerPile(touched);
        if (releasedOn == null) {
            return;
        }
        if (layout.columnList.contains(releasedOn)) {
            if (heldCards.size() == 0) {
                holdRunFrom(touched);
            } else if (releasedOn.equals(findOwnerPile(heldCards.cardAt(0)))) {
                holdRunFrom(touched);
            } else if (canStackOn(heldCards.cardAt(0), releasedOn.getTop())) {
                moveHeldTo(heldCards, releasedOn);
            } else {
                holdRunFrom(touched);
            }
        } else if (layout.rowList.contains(releasedOn)) {
            if (heldCards.size() != 1) {
                return;
            }
            if (canStackOn(heldCards.getTop(), releasedOn.getTop())) {
                moveHeldTo(heldCards, releasedOn);
            }
        } else if (layout.gridCells.equals(releasedOn)) {
            dealFromStock();
        } else if (layout.cellList.equals(releasedOn)) {
            refreshView();
            heldCards.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        }
    }

    /**
     * A double-click shortcut, ignored when that option is off or when the touched card is not its
     * pile's top. The card goes straight to the first foundation that accepts it, wrapped in a
     * one-card pile. Otherwise a column with real cards selects from row 1 (holdRunFrom keeps only
     * the face-up cards), and the waste selects its top.
     */
    @Override
    public void onCardPressed(Card touched) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile releasedOn = findOwnerPile(touched);
        if (releasedOn == null) {
            return;
        }
        CardPile pile1 = null;
        if (!touched.equals(releasedOn.getTop())) {
            return;
        }
        pile1 = findPileAccepting(touched);
        if (pile1 != null) {
            CardPile copy = new CardPile(touched);
            moveHeldTo(copy, pile1);
        } else if (layout.columnList.contains(releasedOn)) {
            if (releasedOn.size() > 1) {
                holdRunFrom(releasedOn.cardAt(1));
            }
        } else if (layout.cellList.equals(releasedOn)) {
            refreshView();
            heldCards.addCard(layout.cellList.getTop());
            CardHelper.dimCard(layout.cellList.getTop());
        }
    }

    /**
     * Calls refreshAll on the held cards and then empties the list. moveHeldTo and holdRunFrom
     * rely on this clearing step.
     */
    @Override
    public void refreshView() {
        if (heldCards.size() > 0) {
            heldCards.refreshAll();
            heldCards.clear();
        }
    }

    /**
     * Builds six columns and four foundations, each given its slot card through addEmptySlot; the
     * stock and waste come from the new LevelData.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 6; i++) {
            layout.columnList.add(new CardPile());
            this.addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            this.addEmptySlot(layout.rowList.get(i));
        }
    }

}
