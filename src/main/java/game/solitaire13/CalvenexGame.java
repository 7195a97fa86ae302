/*
 * Runs a two-deck solitaire. Each layoutTable call first deals one more pile, putting 104 cards
 * into eight single-card slots, twelve four-card face-down columns, a one-card waste and a 47-card
 * stock. Once the deal is done, each call refills the waste, moves it into an empty slot, turns up
 * columns and checks for the end. Eight foundations each start with an empty-slot entry; Jacks
 * open them and other cards build downward. Releases go to drawStock or moveCardToTarget, with
 * findTargetPile as the one placement rule shared by moves, hints and the loss check.
 */
package game.solitaire13;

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

public abstract class CalvenexGame extends SolitaireBase implements GameListener2 {

    public CalvenexGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    @Override
    public int getPassCount() {
        return 21;
    }

    @Override
    public boolean isWon() {
        // Won once animations stop and every foundation reaches 14 entries: its empty-slot entry
        // plus 13 cards, which over eight foundations is the 104 cards of the two 52-card deals.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    protected void createPiles() {
        // columnList holds the 12 tableau columns, rowSlots the 8 single-card slots and rowList
        // the 8 foundations; each foundation gets its empty-slot entry first, so size 1 reads as
        // empty in findTargetPile.
        layout = new LevelData();
        for (int i = 0; i < 12;  i++) layout.columnList.add(new CardPile());
        for (int i = 0; i < 8; i++) layout.rowSlots.add(new CardPile());
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }

    @Override
    protected void setupPiles() {
        // Two deals of 52 give 104 cards, the total dealNextCard hands out: 8 slot cards, 48
        // column cards, 1 waste card and 47 stock cards.
        final int first = 52;
        final int more = 52;
        dealCards(first);
        dealCards(more);
    }

    @Override
    public void layoutTable() {
        // Until restored is set by the last deal step, each call deals one more pile.
        // dealStockToWaste runs before moveWasteToEmptySlot so that a card just refilled into the
        // waste can reach an empty slot in the same call.
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();

            dealStockToWaste();
            moveWasteToEmptySlot();
            autoFlipTableau();
            checkGameEnd();
        }
    }

    /**
     * Not lost while the stock holds cards, since a draw is still open; otherwise lost only when
     * no face-up column top, slot top or waste top has a foundation that findTargetPile accepts.
     */
    @Override
    public boolean isLost() {
        // check if any moves are possible
        if (layout.gridCells.size() > 0) return false;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                Card card = layout.columnList.get(i).getTop();
                if (card == null || card.isFaceDown()) continue;
                if (findTargetPile(card) != null) return false;
            }
        }
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).size() > 0) {
                if (findTargetPile(layout.rowSlots.get(i).getTop()) != null) {
                    return false;
                }
            }
        }
        if (layout.cellList.size() > 0) {
            if (findTargetPile(layout.cellList.getTop()) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only after the foundations count more than 60 cards.
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public void onCardReleased(Card card) {
        // Ignored during animation and for cards in markList. Touching any stock card draws one
        // card to the waste; any other card moves only if canMoveToTarget allows it.
        if (isAnimating()) return;
        if (layout.markList.containsCard(card)) return;
        if (layout.gridCells.containsCard(card)) {
            drawStock();
        } else if (canMoveToTarget(card)) {
            moveCardToTarget(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {}

    @Override
    public void refreshView() {

    }

    // ~ move card to foundation
    private void moveCardToTarget(Card card) {
        if (card == null) return;
        // Both ends of the move are looked up first; if either is missing the board is left
        // unchanged.
        CardPile target = findTargetPile(card);
        CardPile source = findOwnerPile(card);
        if (source == null || target == null) return;

        completeTurn();
        source.removeCard(card);
        target.addCard(card);
        GameHub.playSlideSound();
        // What turns up next depends on the card. A non-Jack opens the next column only when it
        // came from the column just before the first face-down column top. A Jack either turns up
        // the first face-down column top or, for the first Jack, the tops of columns 0 and 1.
        if (!CardHelper.hasRank(card, Rank.RANK_J)) {
            // find the column left of the first column whose top card is selected
            CardPile last = null;
            // Stops at the first column whose top is face-down, at index i, and records column i -
            // 1; when i is 0 nothing is recorded and no flip follows. Example: columns 0–3 face up
            // and column 4's top face-down make last column 3.
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.columnList.get(i).getTop() != null) {
                    if (layout.columnList.get(i).getTop().isFaceDown()) {
                        if (i > 0) {
                            last = layout.columnList.get(i - 1);
                        }
                        break;
                    }
                }
            }
            // the card came from that column: flip the next column's top card
            if (source.equals(last)) {
                // n + 1 is the column whose face-down top stopped the scan, so playing from column
                // 3 in the example flips column 4's top.
                int n = layout.columnList.indexOf(last);
                if (n < layout.columnList.size()) {
                    CardHelper.flipCard(layout.columnList.get(n + 1).getTop());
                }
            }
        } else if (layout.rowList.get(1).size() != 1) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                CardPile pile = layout.columnList.get(i);
                if (pile.getTop() != null && pile.getTop().isFaceDown()) {
                    CardHelper.flipCard(pile.getTop());
                    break;
                }
            }
        } else {
            // The first Jack has just gone to foundation 0 and foundation 1 is still empty, so
            // columns 0 and 1 open together.
            if (layout.columnList.get(0).getTop() != null) {
                CardHelper.flipCard(layout.columnList.get(0).getTop());
            }
            if (layout.columnList.get(1).getTop() != null) {
                CardHelper.flipCard(layout.columnList.get(1).getTop());
            }
        }
        playMoveSound();
    }

    // ~ stock to waste
    private void drawStock() {
        // Takes the last stock card onto the waste face up; with an empty stock only the turn
        // bookkeeping, side-bar update and sound run.
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    // refills an empty waste pile from the stock
    private void dealStockToWaste() {
        // Refills only when the waste is empty and the stock is not, one card per call, so
        // repeated layoutTable calls put a new card in the waste each time the waste empties.
        if (isAnimating()) return;
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    private void autoFlipTableau() {
        // For each column of at least two cards whose top is face up while the card below it is
        // face down, turnUpAll is called on subPile(0, size - 1), every card beneath the top.
        // Example: a four-card column with only its top face up gets its lower three turned up.
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.size() > 1) {
                Card a = pile.getTop();
                if (a != null && !a.isFaceDown()) {
                    Card b = pile.cardAt(pile.size() - 2);
                    if (b != null && b.isFaceDown()) {
                        pile.subPile(0, pile.size() - 1).turnUpAll();
                    }
                }
            }
        }
    }

    // deals the opening layout, one pile per call
    private void dealNextCard() {
        // hintIndex counts deal steps. Steps 1–8 put board2 cards 0–7 into one slot each. Steps
        // 9–20 put four face-down cards into columns 0–11, starting at card 8 + 4 * column. Step
        // 21 puts card 56 into the waste. Step 22 puts the last 47 face down into the stock and
        // sets restored. Example: step 14 deals cards 28–31 into column 5.
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) {
            layout.rowSlots.get(0).addAll(board2.subPile(0, 1));
        } else if (hintIndex == 2) {
            layout.rowSlots.get(1).addAll(board2.subPile(1, 1));
        } else if (hintIndex == 3) {
            layout.rowSlots.get(2).addAll(board2.subPile(2, 1));
        } else if (hintIndex == 4) {
            layout.rowSlots.get(3).addAll(board2.subPile(3, 1));
        } else if (hintIndex == 5) {
            layout.rowSlots.get(4).addAll(board2.subPile(4, 1));
        } else if (hintIndex == 6) {
            layout.rowSlots.get(5).addAll(board2.subPile(5, 1));
        } else if (hintIndex == 7) {
            layout.rowSlots.get(6).addAll(board2.subPile(6, 1));
        } else if (hintIndex == 8) {
            layout.rowSlots.get(7).addAll(board2.subPile(7, 1));
        } else if (hintIndex == 9) {
            layout.columnList.get(0).appendAllTurnedDown(board2.subPile(8, 4));
        } else if (hintIndex == 10) {
            layout.columnList.get(1).appendAllTurnedDown(board2.subPile(12, 4));
        } else if (hintIndex == 11) {
            layout.columnList.get(2).appendAllTurnedDown(board2.subPile(16, 4));
        } else if (hintIndex == 12) {
            layout.columnList.get(3).appendAllTurnedDown(board2.subPile(20, 4));
        } else if (hintIndex == 13) {
            layout.columnList.get(4).appendAllTurnedDown(board2.subPile(24, 4));
        } else if (hintIndex == 14) {
            layout.columnList.get(5).appendAllTurnedDown(board2.subPile(28, 4));
        } else if (hintIndex == 15) {
            layout.columnList.get(6).appendAllTurnedDown(board2.subPile(32, 4));
        } else if (hintIndex == 16) {
            layout.columnList.get(7).appendAllTurnedDown(board2.subPile(36, 4));
        } else if (hintIndex == 17) {
            layout.columnList.get(8).appendAllTurnedDown(board2.subPile(40, 4));
        } else if (hintIndex == 18) {
            layout.columnList.get(9).appendAllTurnedDown(board2.subPile(44, 4));
        } else if (hintIndex == 19) {
            layout.columnList.get(10).appendAllTurnedDown(board2.subPile(48, 4));
        } else if (hintIndex == 20) {
            layout.columnList.get(11).appendAllTurnedDown(board2.subPile(52, 4));
        } else if (hintIndex == 21) {
            layout.cellList.addAll(board2.subPile(56, 1));
        } else if (hintIndex == 22) {
            layout.gridCells.appendAllTurnedDown(board2.subPile(57, 47));
            restored = true;
        }
        playPutSound();
    }

    private void moveWasteToEmptySlot() {
        // Moves the waste's top card into the first empty slot, one card per call, then undims it;
        // with an empty waste or no empty slot nothing changes.
        if (isAnimating()) return;
        if (layout.cellList.getTop() != null) {
            Card card = layout.cellList.getTop();
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                if (layout.rowSlots.get(i).size() == 0) {
                    finishMove();
                    layout.rowSlots.get(i).addCard(card);
                    layout.cellList.removeCard(card);
                    refreshView();
                    CardHelper.undimCard(card);
                    GameHub.playSlideSound();
                    playMoveSound();
                    break;
                }
            }
        }
    }

    // ~ card outside the foundations that has a legal target
    private boolean canMoveToTarget(final Card card) {
        if (card == null) return false;
        CardPile source = findOwnerPile(card);
        // Cards already on a foundation never move again.
        if (layout.rowList.contains(source)) return false;
        // Only the top card of its pile may move.
        if (source == null || source.getTop() != card) return false;
        // Face-down and empty cards cannot be chosen, and the card must also have a foundation
        // that accepts it.
        final boolean selectable = !card.isFaceDown() && !card.isEmpty();
        return selectable && findTargetPile(card) != null;
    }

    private CardPile findTargetPile(Card card) {
        // A Jack goes to the first foundation holding only its empty-slot entry, so Jacks fill
        // foundations from index 0 up. Any other card goes to the first started foundation whose
        // top ranks one above it, or whose top is an Ace when the card is a King. A foundation
        // thus builds down from its Jack and wraps from Ace to King; a 9 goes on a 10. Returns
        // null when nothing fits.
        if (CardHelper.hasRank(card, Rank.RANK_J)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                // ~ Empty Slot found
                if (layout.rowList.get(i).size() == 1) {
                    return layout.rowList.get(i);
                }
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() > 1) {
                    Card test = layout.rowList.get(i).getTop();
                    if (test != null) {
                        if (test.getRankValue() == card.getRankValue() + 1
                                || CardHelper.hasRank(test, Rank.RANK_A)
                                && CardHelper.hasRank(card, Rank.RANK_K)) {
                            return layout.rowList.get(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onMoveMade() {
        // Shows at most one hint per call. It points the first movable card found at its
        // foundation's top with alignCardTo and sets passEnded.
        if (isAnimating()) return;

        // render a tip
        initPasses();
        // Starts just past passIndex and records each index it visits; adjustPassIndex may move
        // the index between steps. Indices 0–11 test column tops, 12 the waste and 13–20 slot i -
        // 13.
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;
            if (i > -1 && i < 12) {
                // tableau stack
                if (layout.columnList.get(i).size() > 0) {
                    Card card = layout.columnList.get(i).getTop();
                    if (card == null || card.isFaceDown()) continue;
                    // valid move to a foundation
                    CardPile pile = findTargetPile(card);
                    if (pile == null) continue;
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i > 11 && i < 13) {
                // waste pile
                if (layout.cellList.size() > 0) {
                    Card card = layout.cellList.getTop();
                    // valid move to a foundation
                    CardPile pile = findTargetPile(card);
                    if (pile == null) continue;
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i > 12 && i < 21) {
                // empty slots
                if (layout.rowSlots.get(i - 13).size() > 0) {
                    Card card = layout.rowSlots.get(i - 13).getTop();
                    // valid move to a foundation
                    CardPile pile = findTargetPile(card);
                    if (pile == null) continue;
                    alignCardTo(card, pile.getTop());
                    passEnded = true;
                    break;
                }
            }
        }
        // With no move found the stock's top card is pulsed as the suggestion to draw.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }
}
