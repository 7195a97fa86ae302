/*
 * Runs a FreeCell-style solitaire on six tableau columns, four foundations and two reserve rows
 * that hold sixteen dealt cards. Setup deals one card per layoutTable call until restored is set.
 * After that, each layoutTable call refreshes the view, makes at most one automatic foundation
 * move and checks for the end of the game. The move rules sit in canMoveOnto, which auto-move, the
 * hint search in onMoveMade, the loss test and the press/release handlers all share. A pressed
 * card goes straight to a foundation when one accepts it; otherwise it becomes the dimmed
 * selectedCard that a later release may move.
 */
package app.freecell;

import app.cards.Rank;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.GameHub;
import ui.GameCallback;
import ui.GameListener2;

/**
 * FreeCellScreen subclasses this board anonymously to add pile placement and overlay hooks, while
 * the rule logic stays here.
 */
public abstract class FreeCellBoard extends SolitaireBase implements GameListener2 {

    /**
     * Card chosen by a press or release and shown dimmed. Null means nothing is selected, which
     * makes canMoveOnto reject every release move; refreshView undims the card and clears this
     * field.
     */
    private Card selectedCard = null;

    public FreeCellBoard(ActionCounter level, CardSpacing boardSize, GameCallback callback) {
        super(level, boardSize, callback);
    }

    // -------------------------------------------------------------------------
    // Auto-move
    // -------------------------------------------------------------------------

    private void tryAutoMove() {
        // Moves at most one card per call. Tableau tops are scanned first, then every reserve card
        // at any position, and the first card that has an accepting, unblocked foundation is
        // moved.
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;

        Card card = null;
        CardPile source = null;
        CardPile target = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            source = layout.columnList.get(i);
            if (card != null && !card.isEmpty()) {
                target = findTargetPile(card);
                // Example: a 5 whose target foundation shows a 4 is still held back if another
                // foundation shows only a 2, since 2 < 5 - 1.
                if (isBlocked(card, target)) target = null;
                if (target != null) break;
            }
        }

        if (target == null) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                for (int j = 0; j < layout.rowSlots.get(i).size(); j++) {
                    card = layout.rowSlots.get(i).cardAt(j);
                    source = layout.rowSlots.get(i);
                    if (card != null && !card.isEmpty()) {
                        target = findTargetPile(card);
                        if (isBlocked(card, target)) target = null;
                        if (target != null) break;
                    }
                }
                // The inner break only leaves the loop over one row, so this second check also
                // stops the scan over the other reserve row.
                if (target != null) break;
            }
        }

        // card and source keep their values from the iteration that broke out, so they name the
        // card to move and the pile it leaves.
        if (target != null) {
            finishMove();
            // The card joins the foundation before it leaves its source; refreshView then drops
            // any selection, and the card is undimmed in case it was the selected one.
            target.addCard(card);
            source.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // -------------------------------------------------------------------------
    // Move validation
    // -------------------------------------------------------------------------

    // Can source be placed onto target?
    // target may be the empty placeholder of a pile
    private boolean canMoveOnto(Card source, Card target) {
        // A release with no earlier selection passes a null selectedCard and ends here.
        if (source == null || target == null) return false;
        if (source.isEmpty()) return false;

        // Both pile lookups must succeed, and a card is never moved onto its own pile, which also
        // keeps isLost and the hint search from counting a column onto itself.
        CardPile targetPile = findOwnerPile(target);
        CardPile sourcePile = findOwnerPile(source);
        if (targetPile == null || sourcePile == null) return false;
        if (targetPile.equals(sourcePile)) return false;

        // Source must come from tableau or reserve
        if (!layout.columnList.contains(sourcePile) && !layout.rowSlots.contains(sourcePile))
            return false;

        // Onto tableau: empty accepts any card, otherwise one rank lower
        if (layout.columnList.contains(targetPile)) {
            // An empty column's placeholder accepts anything; otherwise only rank is compared,
            // with no suit or colour test, so a 7 of any suit fits on an 8 of any suit.
            if (target.isEmpty()) return true;
            return source.getRankValue() == target.getRankValue() - 1;
        }

        // Onto foundation: Ace to empty, or same suit ascending
        if (layout.rowList.contains(targetPile)) {
            // An empty foundation holds only its placeholder, so size 1 means empty and takes an
            // Ace; otherwise, for example, a 4 of clubs fits only on the 3 of clubs.
            if (CardHelper.hasRank(source, Rank.RANK_A) && targetPile.size() == 1) return true;
            return CardHelper.hasSameSuit(source, target) && source.getRankValue() == target.getRankValue() + 1;
        }

        // Other piles do not accept cards
        return false;
    }

    // True when another foundation is more than one rank behind the card,
    // so auto-move holds it back
    private boolean isBlocked(Card source, CardPile target) {
        // Aces are never held back. For any other card, every foundation except the move's own
        // target is checked: moving a 6 is blocked while any of them shows a rank below 5, such as
        // a 3.
        if (CardHelper.hasRank(source, Rank.RANK_A)) return false;

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).equals(target)) continue;
            Card top = layout.rowList.get(i).getTop();
            if (top != null && top.getRankValue() < source.getRankValue() - 1) {
                return true;
            }
        }

        return false;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    // Return the reserve card at a flat index across both reserve piles
    private Card getReserveCardAt(int idx) {
        // Example: with 8 cards in the first reserve row, idx 10 maps to position 2 of the second
        // row. This relies on the two reserve rows built by createPiles.
        if (idx < layout.rowSlots.get(0).size()) {
            return layout.rowSlots.get(0).cardAt(idx);
        }
        return layout.rowSlots.get(1).cardAt(idx - layout.rowSlots.get(0).size());
    }

    // Total number of cards in both reserve rows
    private int getReserveCount() {
        // Reserve rows have no placeholder, so this counts real cards only; it shrinks as cards
        // leave the reserve and shifts every hint step range in onMoveMade.
        return layout.rowSlots.get(0).size() + layout.rowSlots.get(1).size();
    }

    // Return the first foundation that accepts the card, or null if none
    private CardPile findTargetPile(Card card) {
        // Foundations are tried in list order, so with several empty foundations an Ace goes to
        // the first one. An empty placeholder passed in as the card always gives null, because
        // canMoveOnto rejects empty sources.
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card top = layout.rowList.get(i).getTop();
            if (canMoveOnto(card, top)) return layout.rowList.get(i);
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Core move
    // -------------------------------------------------------------------------

    private void moveCard(Card moving, Card target) {
        // The destination is whatever pile owns target, so target may be any card of that pile,
        // including its placeholder. No rule check happens here: onCardPressed gets target from
        // findTargetPile, and onCardReleased checks canMoveOnto first.
        if (moving == null || target == null) return;

        CardPile source = findOwnerPile(moving);
        CardPile dest = findOwnerPile(target);
        if (source == null || dest == null) return;

        completeTurn();
        source.removeCard(moving);
        dest.addCard(moving);
        GameHub.playSlideSound();
        playMoveSound();
    }

    // Deal one card from the deck to its pile, advancing hintIndex.
    // Sets restored=true after the last card so layoutTable() switches to normal play.
    private void dealNextCard() {
        // Returns without advancing while animating, so that deal step is taken on a later
        // layoutTable call instead.
        if (isAnimating()) return;

        // hintIndex serves as the deal counter here: turns 1-8 fill the first reserve row, 9-16
        // the second, and 17-52 give each of the six columns six cards, column by column.
        hintIndex = hintIndex + 1;
        int turn = hintIndex;

        if (turn == 1) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 01
        } else if (turn == 2) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 02
        } else if (turn == 3) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 03
        } else if (turn == 4) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 04
        } else if (turn == 5) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 05
        } else if (turn == 6) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 06
        } else if (turn == 7) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 07
        } else if (turn == 8) {
            layout.rowSlots.get(0).addFaceUp(board2.dealNext());  // Reserve 08
        } else if (turn == 9) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 09
        } else if (turn == 10) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 10
        } else if (turn == 11) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 11
        } else if (turn == 12) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 12
        } else if (turn == 13) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 13
        } else if (turn == 14) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 14
        } else if (turn == 15) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 15
        } else if (turn == 16) {
            layout.rowSlots.get(1).addFaceUp(board2.dealNext());  // Reserve 16
        } else if (turn == 17) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.01
        } else if (turn == 18) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.02
        } else if (turn == 19) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.03
        } else if (turn == 20) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.04
        } else if (turn == 21) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.05
        } else if (turn == 22) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());  // Tableau 01.06
        } else if (turn == 23) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.01
        } else if (turn == 24) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.02
        } else if (turn == 25) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.03
        } else if (turn == 26) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.04
        } else if (turn == 27) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.05
        } else if (turn == 28) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());  // Tableau 02.06
        } else if (turn == 29) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.01
        } else if (turn == 30) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.02
        } else if (turn == 31) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.03
        } else if (turn == 32) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.04
        } else if (turn == 33) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.05
        } else if (turn == 34) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());  // Tableau 03.06
        } else if (turn == 35) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.01
        } else if (turn == 36) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.02
        } else if (turn == 37) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.03
        } else if (turn == 38) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.04
        } else if (turn == 39) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.05
        } else if (turn == 40) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());  // Tableau 04.06
        } else if (turn == 41) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.01
        } else if (turn == 42) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.02
        } else if (turn == 43) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.03
        } else if (turn == 44) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.04
        } else if (turn == 45) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.05
        } else if (turn == 46) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());  // Tableau 05.06
        } else if (turn == 47) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.01
        } else if (turn == 48) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.02
        } else if (turn == 49) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.03
        } else if (turn == 50) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.04
        } else if (turn == 51) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.05
        } else if (turn == 52) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());  // Tableau 06.06
            restored = true;
        }

        playPutSound();
    }

    @Override
    public int getPassCount() {
        // Matches the hint step ranges in onMoveMade: three ranges with one step per reserve card,
        // plus 6 + 36 + 6 + 36 column steps. Example: with 16 reserve cards, 16 * 3 + 84 = 132
        // steps.
        return getReserveCount() * 3 + 84;
    }

    // -------------------------------------------------------------------------
    // Setup and game state
    // -------------------------------------------------------------------------

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public boolean isLost() {
        // True when no card can go to a foundation or onto a tableau pile.
        // Moving a column's only card onto an empty column does not count.
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            // Every reserve card is tried, not only the last one, against the foundations and
            // against each column top, including an empty column's placeholder.
            for (int j = 0; j < layout.rowSlots.get(i).size(); j++) {
                Card card = layout.rowSlots.get(i).cardAt(j);
                if (findTargetPile(card) != null) return false;
                for (int k = 0; k < layout.columnList.size(); k++) {
                    if (canMoveOnto(card, layout.columnList.get(k).getTop())) return false;
                }
            }
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (findTargetPile(card) != null) return false;
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j && canMoveOnto(card, layout.columnList.get(j).getTop())) {
                    // Size 2 means the placeholder plus one card. Moving that lone card onto an
                    // empty placeholder only swaps columns, so it does not keep the game alive,
                    // while any other legal column move does.
                    if (layout.columnList.get(i).size() != 2
                            || !layout.columnList.get(j).getTop().isEmpty()) return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // A full foundation holds its placeholder plus 13 cards, hence 14, and the win is only
        // reported once no animation runs.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    // -------------------------------------------------------------------------
    // Board updates and input
    // -------------------------------------------------------------------------

    @Override
    public void layoutTable() {
        // Each call deals a single card until restored is set, so the full deal takes 52 calls.
        // After that, a call performs at most one auto-move before the end-of-game check.
        if (!restored) {
            dealNextCard();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            tryAutoMove();
            checkGameEnd();
        }
    }

    // Searches the hint steps after the last one tried and shows the first move found
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // passIndex is a field and keeps the last step tried, so repeated hint requests walk
        // through the moves one by one. R below means getReserveCount().
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            // Steps 0 to R-1 try reserve card i against the foundations.
            if (i > -1 && i < getReserveCount()) {
                Card reserve = getReserveCardAt(i);
                if (reserve != null) {
                    CardPile canTarget = findTargetPile(reserve);
                    if (canTarget != null) {
                        alignCardTo(reserve, canTarget.getTop());
                        break;
                    }
                }
            }
            // Steps R to R+5 try the top of column i-R against the foundations.
            if (i > getReserveCount() - 1 && i < getReserveCount() + 6) {
                Card top = layout.columnList.get(i - getReserveCount()).getTop();
                CardPile canTop = findTargetPile(top);
                if (canTop != null) {
                    alignCardTo(top, canTop.getTop());
                    break;
                }
            }

            // Steps R+6 to R+41 cover all 36 ordered column pairs. For example, with R=16, i=28
            // gives tabId 6, which means column 1 onto column 0; a pair of one column with itself
            // is rejected by canMoveOnto.
            if (i > getReserveCount() + 5 && i < getReserveCount() + 42) {
                int tabId = i - (getReserveCount() + 6);
                int firstId = tabId / 6;
                int secondId = tabId % 6;

                CardPile tab1 = layout.columnList.get(firstId);
                // size() > 1 means the column holds a real card besides its placeholder, so empty
                // columns are never offered as destinations in this range.
                if (tab1.size() > 1) {
                    CardPile tab2 = layout.columnList.get(secondId);
                    if (tab2.size() > 1) {
                        Card top = tab1.getTop();
                        if (top != null) {
                            int skip = 0;
                            if (tab1.size() > 2) {
                                Card prev = tab1.cardAt(tab1.size() - 2);
                                // A top that already continues the card beneath it by rank is left
                                // for the last range, so this range first offers moves that split
                                // no run.
                                if (top.getRankValue() == prev.getRankValue() - 1) {
                                    skip = 1;  // skip loop
                                }
                            }
                            if (skip == 0) {
                                Card destTop = layout.columnList.get(secondId).getTop();
                                if (canMoveOnto(top, destTop)) {
                                    placeBelow(top, destTop);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Steps R+42 to 2R+41 try reserve card i-(R+42) on the first non-empty column top it
            // fits.
            if (i > getReserveCount() + 41 && i < getReserveCount() + 42 + getReserveCount()) {
                int reserveIndex = i - (getReserveCount() + 42);
                Card reserveForMove = getReserveCardAt(reserveIndex);
                if (reserveForMove != null) {
                    Card canColTop = null;
                    for (int k = 0; k < layout.columnList.size(); k++) {
                        Card colTop = layout.columnList.get(k).getTop();
                        if (colTop != null && !colTop.isEmpty() && canMoveOnto(reserveForMove, colTop)) {
                            canColTop = colTop;
                            break;
                        }
                    }
                    if (canColTop != null) {
                        placeBelow(reserveForMove, canColTop);
                        break;
                    }
                }
            }

            // Steps 2R+42 to 3R+41 point reserve card i-(2R+42) toward the card that
            // findSingleTopCard picks from the columns.
            if (i > getReserveCount() + 42 + getReserveCount() - 1 && i < getReserveCount() + 42 + getReserveCount() * 2) {
                int reserveIndex = i - (getReserveCount() * 2 + 42);
                Card reserveForMove = getReserveCardAt(reserveIndex);
                if (reserveForMove != null) {
                    Card placeOn = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (placeOn != null) {
                        alignCardTo(reserveForMove, placeOn);
                        break;
                    }
                }
            }
            // Steps 3R+42 to 3R+47 take a King on top of a column that holds at least two real
            // cards and point it toward the card that findSingleTopCard picks.
            if (i > getReserveCount() + 42 + getReserveCount() * 2 - 1 && i < getReserveCount() + 42 + getReserveCount() * 2 + 6) {
                int colIndex = i - (getReserveCount() * 3 + 42);
                CardPile col = layout.columnList.get(colIndex);
                if (col.size() > 2) {
                    Card card = col.getTop();
                    if (CardHelper.hasRank(card, Rank.RANK_K)) {
                        Card placeOn = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (placeOn != null) {
                            alignCardTo(card, placeOn);
                            break;
                        }
                    }
                }
            }
            // Steps 3R+48 to 3R+83 revisit the same 36 column pairs, now only for tops that
            // continue the card beneath them, so moves that split a run are offered last.
            if (i > getReserveCount() * 3 + 47) {
                if (i < getReserveCount() + 42 + getReserveCount() * 2 + 42) {
                    int tabId = i - (getReserveCount() * 3 + 48);
                    int firstId = tabId / 6;
                    int secondId = tabId % 6;

                    CardPile tab1 = layout.columnList.get(firstId);
                    if (tab1.size() > 1) {
                        CardPile tab2 = layout.columnList.get(secondId);
                        if (tab2.size() > 1) {
                            Card bottom = tab1.getTop();
                            if (bottom != null) {
                                if (tab1.size() > 2) {
                                    Card prev = tab1.cardAt(tab1.size() - 2);
                                    if (bottom.getRankValue() == prev.getRankValue() - 1) {
                                        Card destTop = layout.columnList.get(secondId).getTop();
                                        if (canMoveOnto(bottom, destTop)) {
                                            placeBelow(bottom, destTop);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile source = findOwnerPile(card);
        if (source == null) return;
        // In a column only the top card reacts; reserve cards respond at any position.
        if (layout.columnList.contains(source) && !card.equals(source.getTop())) return;

        // A card with an accepting foundation moves there at once; otherwise it becomes the
        // selection, unless it already sits on a foundation.
        CardPile target = findTargetPile(card);
        if (target != null) {
            moveCard(card, target.getTop());
        } else if (!layout.rowList.contains(source)) {
            // Select card for manual move
            refreshView();
            // refreshView just above undimmed any earlier selection, so only this card is shown
            // dimmed.
            selectedCard = card;
            CardHelper.dimCard(card);
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile source = findOwnerPile(card);
        if (source == null) return;

        // Reserve rows never accept cards through canMoveOnto, so a release there always
        // reselects. On a column, the selection moves onto the pile's top, and moveCard finds the
        // destination through the released card's owner.
        if (layout.columnList.contains(source) || layout.rowSlots.contains(source)) {
            if (canMoveOnto(selectedCard, source.getTop())) {
                moveCard(selectedCard, card);
            } else if (layout.rowSlots.contains(source) || card.equals(source.getTop())) {
                refreshView();
                selectedCard = card;
                CardHelper.dimCard(card);
            }
        } else if (layout.rowList.contains(source)) {
            // Here the released card itself, not the pile top, is checked against the selection.
            if (canMoveOnto(selectedCard, card)) moveCard(selectedCard, card);
        }
    }

    @Override
    public void refreshView() {
        // Skipped while animating, so a selection and its dimming stay in place until the
        // animation ends.
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Columns and foundations each get an empty placeholder card, which lets canMoveOnto treat
        // an empty pile as a target; reserve rows get none, so their sizes count only real cards.
        layout = new LevelData();
        for (int i = 0; i < 6; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        for (int i = 0; i < 2; i++) {
            layout.rowSlots.add(new CardPile());
        }
    }
}
