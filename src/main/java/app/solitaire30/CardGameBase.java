/*
 * Game logic for a two-deck layout of 104 cards. There are eight columnList piles, eight rowList
 * piles and a gridCells stock. layoutTable() deals one opening step per call until the deal is
 * complete, then runs the end-of-turn checks. A player may move only a column's card onto a row
 * pile, and only when it is one rank higher than the row top or is an ace going onto a king.
 * Tapping the stock deals one card to each column. The game is won when the row piles hold all 104
 * cards, and lost when the stock is empty and no column top fits any row.
 */
package app.solitaire30;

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

public abstract class CardGameBase extends SolitaireBase implements GameListener2 {
    /**
     * Counts the opening-deal steps taken so far; 17 completes the deal.
     */
    private int dealStep = 0;

    public CardGameBase(ActionCounter level, CardSpacing scale, GameCallback callback) {
        super(level, scale, callback);
    }


    /**
     * Example: a 7 from a column fits on a row topped by a 6, but a 6 does not fit on a 7, and
     * nothing from a row or the stock is accepted. Empty or missing cards never fit.
     */
    private boolean canPlaceOn(Card selectedCard, Card destCard) {
        if (selectedCard == null) {
            return false;
        }
        if (destCard == null) {
            return false;
        }
        if (selectedCard.isEmpty()) {
            return false;
        }
        CardPile pile2 = findOwnerPile(destCard);
        CardPile pile1 = findOwnerPile(selectedCard);
        if (!layout.columnList.contains(pile1)) {
            return false;
        }
        if (!layout.rowList.contains(pile2)) {
            return false;
        }
        // The rank wraps around, so an ace continues a row that ends in a king.
        if (CardHelper.hasRank(selectedCard, Rank.RANK_A) && CardHelper.hasRank(destCard, Rank.RANK_K)) {
            return true;
        }
        return selectedCard.getRankValue() == destCard.getRankValue() + 1;
    }


    /**
     * When several row piles accept the card, the first in list order is chosen; null means no
     * legal move.
     */
    private CardPile findTargetPile(Card selectedCard) {
        for (int i = 0; i < layout.rowList.size(); i = i + 1) {
            Card destCard = layout.rowList.get(i).getTop();
            if (canPlaceOn(selectedCard, destCard)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }


    private void moveCard(Card selectedCard, Card destCard) {
        if (selectedCard == null) {
            return;
        }
        if (destCard == null) {
            return;
        }
        CardPile src = findOwnerPile(selectedCard);
        CardPile dst = findOwnerPile(destCard);
        if (src == null) {
            return;
        }
        if (dst == null) {
            return;
        }

        completeTurn();

        src.removeCard(selectedCard);
        dst.addCard(selectedCard);

        GameHub.playSlideSound();
        playMoveSound();
    }


    private void dealFromStock() {
        completeTurn();
        // Cards are taken from the end of the stock, so removing each one never shifts the
        // positions still to be read. With 88 cards, i = 0 sends index 87 to column 7, and i = 7
        // sends index 80 to column 0. A null card leaves that column empty-handed and keeps the
        // index.
        int cardIndex = layout.gridCells.size() - 1;
        for (int i = 0; i < layout.columnList.size(); i = i + 1) {
            Card currentCard = layout.gridCells.cardAt(cardIndex);
            if (currentCard != null) {
                cardIndex = cardIndex - 1;
                int dstIndex = layout.columnList.size() - i - 1;
                CardPile dstPile = layout.columnList.get(dstIndex);
                dstPile.addCard(currentCard);
                layout.gridCells.removeCard(currentCard);
                currentCard.turnFaceUp();
            }
        }
        GameHub.playSlideSound();
        playMoveSound();
    }


    // Each call performs one step of the opening deal: the stock first, then one card per pile.
    private void dealNextCard() {
        // While animating, the step is not consumed, so the same step runs on a later
        // layoutTable() call.
        if (isAnimating()) {
            return;
        }
        // Steps: 1 moves cards 0–87 face down to the stock; 2–9 move cards 88–95 one each to
        // columns 0–7; 10–17 move cards 96–103 to rows 0–7. That totals 104 cards, and step 17
        // sets restored so layoutTable() stops dealing.
        int step = dealStep + 1;
        dealStep = step;
        if (step == 1) {
            layout.gridCells.appendAllTurnedDown(board2.subPile(0, 88));
        } else if (step == 2) {
            layout.columnList.get(0).addAll(board2.subPile(88, 1));
        } else if (step == 3) {
            layout.columnList.get(1).addAll(board2.subPile(89, 1));
        } else if (step == 4) {
            layout.columnList.get(2).addAll(board2.subPile(90, 1));
        } else if (step == 5) {
            layout.columnList.get(3).addAll(board2.subPile(91, 1));
        } else if (step == 6) {
            layout.columnList.get(4).addAll(board2.subPile(92, 1));
        } else if (step == 7) {
            layout.columnList.get(5).addAll(board2.subPile(93, 1));
        } else if (step == 8) {
            layout.columnList.get(6).addAll(board2.subPile(94, 1));
        } else if (step == 9) {
            layout.columnList.get(7).addAll(board2.subPile(95, 1));
        } else if (step == 10) {
            layout.rowList.get(0).addAll(board2.subPile(96, 1));
        } else if (step == 11) {
            layout.rowList.get(1).addAll(board2.subPile(97, 1));
        } else if (step == 12) {
            layout.rowList.get(2).addAll(board2.subPile(98, 1));
        } else if (step == 13) {
            layout.rowList.get(3).addAll(board2.subPile(99, 1));
        } else if (step == 14) {
            layout.rowList.get(4).addAll(board2.subPile(100, 1));
        } else if (step == 15) {
            layout.rowList.get(5).addAll(board2.subPile(101, 1));
        } else if (step == 16) {
            layout.rowList.get(6).addAll(board2.subPile(102, 1));
        } else if (step == 17) {
            layout.rowList.get(7).addAll(board2.subPile(103, 1));
            restored = true;
        }
        playPutSound();
    }


    @Override
    public int getPassCount() {
        int total = layout.columnList.size();
        return total;
    }

    @Override
    public boolean isLost() {
        // While the stock has cards a deal is always possible, so the game cannot be lost yet.
        if (layout.gridCells.size() > 0) {
            return false;
        }
        for (int j = 0; j < layout.columnList.size(); j = j + 1) {
            if (layout.columnList.get(j).size() > 0) {
                if (findTargetPile(layout.columnList.get(j).getTop()) != null) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public boolean canRestart() {
        // True once the row piles hold more than 90 of the 104 cards.
        return SolitaireHelper.countCards(layout.rowList) > 90;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // Scans the columns after passIndex and stops at the first whose top card has a target
        // row, aligning that card to the row top. If none is found and the stock holds at least
        // eight cards, it pulses the card eight from the end, which the next stock deal would
        // place on column 0.
        initPasses();
        int index = passIndex;
        while (true) {
            int i = index + 1;
            if (i >= passLimit) {
                break;
            }
            passIndex = i;
            if (layout.columnList.get(passIndex).size() > 0) {
                Card selCard = layout.columnList.get(passIndex).getTop();
                CardPile tgtPile = findTargetPile(selCard);
                if (tgtPile != null) {
                    alignCardTo(selCard, tgtPile.getTop());
                    passEnded = true;
                    break;
                }
            }
            index = adjustPassIndex(i);
        }
        if (!passEnded) {
            if (layout.gridCells.size() >= 8) {
                Card lastCard = layout.gridCells.cardAt(layout.gridCells.size() - 8);
                CardHelper.pulseCard(lastCard);
            }
        }
    }


    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // 104 is every card from the two 52-card decks in setupPiles().
        if (SolitaireHelper.totalCardsEquals(layout.rowList, 104)) {
            return true;
        }
        return false;
    }


    @Override
    public void layoutTable() {
        // Until the deal finishes, each layout call advances it by exactly one step; afterwards
        // the same call runs the end-of-turn checks.
        if (!restored) {
            dealNextCard();
        } else {
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }



    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card selectedCard) {
        if (isAnimating()) {
            return;
        }
        CardPile srcPile = findOwnerPile(selectedCard);
        if (srcPile == null) {
            return;
        }
        // A column card moves to its target row if one exists. A tap on the stock deals. Releases
        // on row piles do nothing.
        if (layout.columnList.contains(srcPile)) {
            CardPile tgtPile = findTargetPile(selectedCard);
            if (tgtPile != null) {
                Card destCard = tgtPile.getTop();
                moveCard(selectedCard, destCard);
            }
        } else {
            if (layout.gridCells.equals(srcPile)) {
                dealFromStock();
            }
        }
    }


    @Override
    public void refreshView() {
    }

    @Override
    protected void setupPiles() {
        // Two 52-card decks give the 104 cards that dealNextCard() splits by position.
        dealCards(52);
        dealCards(52);
    }

    @Override
    protected void createPiles() {
        // Eight columns and eight rows; the stock pile, gridCells, comes with the new LevelData.
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            CardPile pile = new CardPile();
            layout.columnList.add(pile);
        }
        for (int i = 0; i < 8; i++) {
            CardPile pile = new CardPile();
            layout.rowList.add(pile);
        }
    }
}
