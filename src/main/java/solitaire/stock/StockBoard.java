/*
 * Runs a stock-and-foundation game. setupPiles requests 52 cards, isDealComplete can reject an
 * arrangement, and dealing then puts 51 face down in the stock (gridCells) and one in the waste
 * (cellList). The waste top may go to any column or up a foundation, while column tops may only go
 * up a foundation, which takes an ace on its slot and then ranks one higher each time. Each
 * settled layoutTable call refills an empty waste from the stock and sends a waste ace up
 * automatically. Taps select and move through selectedCard, presses can send a card straight up,
 * and onMoveMade yields one hint per call across nine passes.
 */
package solitaire.stock;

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

/**
 * 框架类，继承自SolitaireBase，实现GameListener2接口
 * 框架纸牌游戏的核心逻辑类，处理发牌、移动、自动移到基础牌堆等逻辑
 */
public abstract class StockBoard extends SolitaireBase implements GameListener2 {

    /**
     * The selected waste or column top, dimmed while held; null when none is selected.
     */
    private Card selectedCard = null;

    /**
     * 构造框架纸牌板
     * @param movesCounter 移动计数器
     * @param layoutData 布局数据
     * @param callback 游戏回调监听器
     */
    public StockBoard(ActionCounter movesCounter, CardSpacing layoutData, GameCallback callback) {
        super(movesCounter, layoutData, callback);
    }

    /**
     * 若废牌堆顶部为A，自动将其移到可放置的基础牌堆
     */
    private void autoMoveToFoundation() {
        // Runs only after animations finish, and only when the waste holds a card.
        if (isAnimating()) {
            return;
        }
        if (layout.cellList.size() > 0) {
            Card topCard = layout.cellList.getTop();
            // Only aces move automatically; other waste cards wait for the player.
            if (CardHelper.hasRank(topCard, Rank.RANK_A)) {
                // The ace goes to the first foundation that accepts it, in index order.
                CardPile targetPile = findTargetPile(topCard);
                if (targetPile != null) {
                    // The move is recorded with finishMove before the piles change, and the ace is
                    // undimmed explicitly after refreshView.
                    finishMove();
                    targetPile.addCard(topCard);
                    layout.cellList.removeCard(topCard);
                    refreshView();
                    CardHelper.undimCard(topCard);
                    GameHub.playSlideSound();
                    playMoveSound();
                }
            }
        }
    }

    /**
     * 废牌堆为空时，从库存牌堆翻出一张牌
     */
    private void refillFromStock() {
        if (isAnimating()) {
            return;
        }
        // Turns the stock's last card face up onto the waste only when the waste is empty, one
        // card per call.
        if (layout.cellList.size() == 0 && layout.gridCells.size() > 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * 检查卡牌移动是否有效
     * @param card 源卡牌
     * @param targetCard 目标卡牌
     * @return 是否可以移动
     */
    private boolean isValidMove(Card card, Card targetCard) {
        if (card == null || targetCard == null) {
            return false;
        }
        if (card.isEmpty()) {
            return false;
        }
        CardPile targetPile = findOwnerPile(targetCard);
        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null || targetPile == null) {
            return false;
        }
        // The waste may feed foundations or columns, while a column may feed only foundations;
        // cards from the stock or a foundation are rejected.
        if (sourcePile.equals(layout.cellList)) {
            if (!layout.rowList.contains(targetPile) && !layout.columnList.contains(targetPile)) {
                return false;
            }
        } else {
            if (!layout.columnList.contains(sourcePile)) {
                return false;
            }
            if (!layout.rowList.contains(targetPile)) {
                return false;
            }
        }
        // Any column accepts a waste card, whatever its rank or the column's top.
        if (layout.columnList.contains(targetPile)) {
            return true;
        }
        // Precedence reads this as (empty slot and ace) or (target rank + 1 equals card rank), so
        // a 6 may go on a 5; suits are not compared.
        return layout.rowList.contains(targetPile)
                && (targetCard.isEmpty() && CardHelper.hasRank(card, Rank.RANK_A)
                || targetCard.getRankValue() + 1 == card.getRankValue());
    }

    /**
     * 查找可以放置指定卡牌的目标牌堆
     * @param card 要放置的卡牌
     * @return 目标牌堆，如果没有找到返回null
     */
    private CardPile findTargetPile(Card card) {
        // Foundations are tried in order 0 to 3 and the first that accepts wins. With two empty
        // foundations, an ace therefore goes to the lower index.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (isValidMove(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * 移动卡牌到目标位置
     * @param card 源卡牌
     * @param targetCard 目标卡牌
     */
    private void moveStack(Card card, Card targetCard) {
        if (card == null || targetCard == null) {
            return;
        }
        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) {
            return;
        }
        // completeTurn runs first; the card then leaves its source before joining the target.
        // refreshView clears the selection unless an animation is running.
        completeTurn();
        sourcePile.removeCard(card);
        targetPile.addCard(card);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * 选中一张牌
     * @param card 要选中的卡牌
     */
    private void selectCard(Card card) {
        // Clearing first means every tap drops the old selection, even when nothing new ends up
        // selected.
        refreshView();
        if (card.isEmpty()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        // Foundation cards, stock cards and non-top cards are rejected, leaving only the top of
        // the waste or of a column as selectable.
        if (layout.rowList.contains(pile)) {
            return;
        }
        if (layout.gridCells.equals(pile)) {
            return;
        }
        if (!card.equals(pile.getTop())) {
            return;
        }
        CardHelper.dimCard(card);
        selectedCard = card;
    }

    /**
     * 发牌逻辑，按照预定义的牌堆和牌堆牌数目进行发牌
     */
    private void dealStock() {
        if (isAnimating()) {
            return;
        }
        // Step 1 moves 51 cards face down into the stock, and step 2 deals the 52nd to the waste
        // and marks the deal done; later calls deal nothing.
        hintIndex = hintIndex + 1;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(51));
        } else if (hintIndex == 2) {
            layout.cellList.addCard(board2.dealNext());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int index = passIndex;
        while (true) {
            int next = index + 1;
            if (next >= passLimit) {
                return;
            }
            passIndex = next;
            if (passIndex > -1 && passIndex < 1 && layout.cellList.size() > 0) {
                Card topCard = layout.cellList.getTop();
                CardPile targetPile = findTargetPile(topCard);
                if (targetPile != null) {
                    alignCardTo(topCard, targetPile.getTop());
                    return;
                }
            }
            // A column must hold more than its slot to offer a card.
            if (passIndex > 0 && passIndex < 5 && layout.columnList.get(passIndex - 1).size() > 1) {
                Card sourceCard = layout.columnList.get(passIndex - 1).getTop();
                CardPile targetPile = findTargetPile(sourceCard);
                if (targetPile != null) {
                    alignCardTo(sourceCard, targetPile.getTop());
                    return;
                }
            }
            if (passIndex > 4 && passIndex < 9 && layout.cellList.size() > 0) {
                Card sourceCard = layout.cellList.getTop();
                Card targetCard = layout.columnList.get(passIndex - 5).getTop();
                if (targetCard != null && sourceCard != null) {
                    // On an empty column the card is aligned onto its slot; on a filled one it is
                    // placed below the top card.
                    if (targetCard.isEmpty()) {
                        alignCardTo(sourceCard, targetCard);
                    } else {
                        placeBelow(sourceCard, targetCard);
                    }
                    return;
                }
            }
            // adjustPassIndex picks where the next iteration resumes; the loop ends when passLimit
            // is reached.
            index = adjustPassIndex(passIndex);
        }
    }

    @Override
    public boolean isDealComplete(CardPile pile) {
        // Piles of fewer than 52 cards are accepted without the rank check.
        if (pile.size() < 52) {
            return true;
        }
        // 前26张牌中A至7每种点数至少各有两张，否则重新发牌
        CardPile subPile = pile.subPile(0, 26);
        // For example, if the first 26 cards hold only one 4, the arrangement is rejected and
        // logged.
        if (subPile.countMatching(Rank.RANK_A) < 2
                || subPile.countMatching(Rank.RANK_2) < 2
                || subPile.countMatching(Rank.RANK_3) < 2
                || subPile.countMatching(Rank.RANK_4) < 2
                || subPile.countMatching(Rank.RANK_5) < 2
                || subPile.countMatching(Rank.RANK_6) < 2
                || subPile.countMatching(Rank.RANK_7) < 2) {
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
    public int getPassCount() {
        return 9;
    }

    @Override
    public boolean isLost() {
        // A loss needs both the stock and the waste empty and no column top that fits any
        // foundation; with the waste empty, waste-to-column moves no longer exist.
        if (layout.gridCells.size() > 0) {
            return false;
        }
        if (layout.cellList.size() > 0) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1) {
                if (findTargetPile(layout.columnList.get(i).getTop()) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is offered once the foundations report more than 40 cards.
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        // A win is never reported mid-animation; otherwise the foundations' total must equal 56.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56);
    }

    @Override
    public void layoutTable() {
        // Deal steps run first. After that, each call updates the side bar, pauses audio, checks
        // for a restart, refills the waste, auto-moves an ace and finally checks for the end.
        if (!restored) {
            dealStock();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refillFromStock();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        // A rejected move falls through to selectCard, so tapping another legal top switches the
        // selection.
        if (selectedCard == null) {
            selectCard(card);
        } else if (isValidMove(selectedCard, card)) {
            moveStack(selectedCard, card);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        // Presses act only when SolitaireHelper.isDoubleClickOff() returns false.
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile sourcePile = findOwnerPile(card);
        if (sourcePile == null) {
            return;
        }
        // Only the top card of a column or of the waste is handled; presses on anything else do
        // nothing.
        if (layout.columnList.contains(sourcePile)) {
            if (!card.equals(sourcePile.getTop())) {
                return;
            }
        } else {
            if (!layout.cellList.equals(sourcePile)) {
                return;
            }
            if (!card.equals(sourcePile.getTop())) {
                return;
            }
        }
        // The card goes to the first accepting foundation; when none accepts it, the card is
        // selected instead.
        CardPile targetPile = findTargetPile(card);
        if (targetPile != null) {
            moveStack(card, targetPile.getTop());
        } else {
            if (!layout.rowList.contains(sourcePile)) {
                selectCard(card);
            }
        }
    }

    @Override
    public void refreshView() {
        // While animating, the selection stays set and dimmed.
        if (isAnimating()) {
            return;
        }
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Columns and foundations each get an empty slot here, so their sizes include it; the
        // stock and waste come from the new LevelData.
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
