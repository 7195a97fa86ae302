/*
 * Implements a nine-column solitaire rule set on top of SolitaireBase. layoutTable first deals the
 * board one step per call, then on each later call runs the automatic moves and the end-of-game
 * check. Player taps arrive through onCardReleased, which either moves the selected card, selects
 * a top card or deals from the stock. The selection lives in selectedCard until refreshView undims
 * and clears it. onMoveMade walks numbered passes to find a hint, and isLost reuses the same
 * canDropOnto rule. Columns, stock and foundation each start with an empty slot, so size 1 means
 * no real card, while the waste has no slot and is empty at size 0.
 */
package app.solitaire5;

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
 * 九列纸牌玩法：同花色且点数相邻（K 与 A 相接）的牌可以互相叠放，
 * 列中凑齐从 A 到 K 的 13 张牌后移到基座。
 */
public abstract class SolitaireGameLogic extends SolitaireBase implements GameListener2 {

    // 保存选定的卡
    private Card selectedCard = null;

    public SolitaireGameLogic(ActionCounter level2, CardSpacing spacing, GameCallback callback) {
        super(level2, spacing, callback);
    }


    /**
     * 源卡须来自列或废牌堆，目标须在列上。目标为空位时总可放置，
     * 否则两张牌须同花色且点数相邻（K 与 A 也算相邻）。
     *
     * @param src    源卡
     * @param target 目标卡
     * @return 可以放置时为真
     */
    private boolean canDropOnto(Card src, Card target) {

        boolean result = false;

        // 任一卡缺失则不可拖放
        if (src == null || target == null) return false;

        // 源卡是空位时不可拖放
        if (src.isEmpty()) return false;

        // The source must sit in a column or be in the waste pile. Cards in the stock or
        // foundation are therefore never dropped anywhere.
        CardPile target2    = findOwnerPile(target);
        CardPile findOwner  = findOwnerPile(src);

        if (!layout.columnList.contains(findOwner) && !layout.cellList.equals    (findOwner)) {
            return false;
        }

        // 只能放到列上
        if (layout.columnList.contains(target2)) {

            // 任何一张牌都可以放在空位上
            if (target.isEmpty()) {
                return true;
            }

            // 同套牌
            if (CardHelper.hasSameSuit(src, target)) {
                // Worked example: a 5 fits on a 4 or a 6 of its suit. An A and a K of one suit fit
                // on each other in either direction, so runs can wrap around.
                if ((CardHelper.hasRank(src, Rank.RANK_K) && CardHelper.hasRank(target, Rank.RANK_A)) // K 放在 A 上
                        || (CardHelper.hasRank(src, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_K)) // A 放在 K 上
                        || src.getRankValue() == target.getRankValue() - 1 // 比目标低一级
                        || src.getRankValue() == target.getRankValue() + 1) { // 比目标高一级
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 将“src”卡从其所在的堆移到“target”卡所在的堆上
     */
    private void moveSequence(Card src, Card target) {

        if (src == null || target == null) return;

        CardPile findOwner1 = findOwnerPile(src);
        CardPile findOwner2 = findOwnerPile(target);

        // A card found in no pile aborts the move before any selection or pile state changes.
        if (findOwner1 == null || findOwner2 == null) {
            return;
        }

        // Clearing the selection first is safe because src is held in a parameter, not read from
        // selectedCard.
        completeTurn();
        refreshView(); //  清除选定的卡片，如果有的话

        // 从第一堆中删除
        findOwner1.removeCard(src);
        // 附加到第二堆
        findOwner2.addCard(src);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * 从牌库翻一张牌到废牌堆；牌库为空且仍有回收次数时，把废牌堆放回牌库。
     */
    private void dealFromStock() {

        completeTurn();
        refreshView(); // 清除选定的卡片，如果有的话

        // The stock top is null or its empty slot once every real card has been dealt, which is
        // the only case where recycling is tried.
        Card clickedCard = layout.gridCells.getTop();

        if (clickedCard == null || clickedCard.isEmpty()) { // 如果牌库空
            // 没有回收次数则不处理
            if (recycleCount == 0) {
                return;
            }

            // 否则把废牌堆倒序放回牌库，并用掉一次回收次数
            for (int index = layout.cellList.size() - 1; index > -1; index--) {
                layout.gridCells.addCard(layout.cellList.cardAt(index));
            }

            // The waste is cleared only after every card was copied. The stock is then turned face
            // down and one recycle is used up.
            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            recycleCount--;
            GameHub.playSlideSound();
        } else {
            // 向废件添加面朝上的卡片
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound(); // 播放滑动声音
        }

        // The sidebar shows the stock count and the recycles left, so it is refreshed after either
        // branch.
        updateSideBar(); // 在翻牌后刷新侧栏
        playMoveSound();
    }

    /**
     * 扫描所有列，把第一组从 A 到 K 的完整序列移到基座。
     */
    private void removeCompletedSequence() {

        // Automatic moves skip while an animation runs, so piles are not changed mid-animation.
        if (isAnimating()) {
            return;
        }

        // Index 0 of each column is its empty slot, so seq covers only the real cards. A column
        // qualifies only when exactly 13 cards run from A at the bottom to K at the top. At most
        // one column is cleared per call.
        for (int i = 0; i < layout.columnList.size(); i++) {
            // 取列中第一张之后的子堆
            CardPile seq = layout.columnList.get(i).subPile(1, layout.columnList.get(i).size() - 1);

            // 恰好 13 张，且从 A 到 K
            if (seq.size() == 13 &&
                    CardHelper.hasRank(seq.cardAt(0), Rank.RANK_A) && CardHelper.hasRank(seq.cardAt(seq.size() - 1), Rank.RANK_K)) {
                // 将整组牌从列移到基座
                layout.columnList.get(i).removeAll(seq);
                layout.tileList.addAll(seq);
                GameHub.playSlideSound();
                playMoveSound(); // 播放放置声音
                break;
            }
        }
    }

    /**
     * 将废牌堆顶部的牌放到第一个空列上。
     */
    private void placeWasteCard() {

        if (isAnimating()) {
            return;
        }

        Card clickedCard;

        if (layout.cellList.size() > 0) {

            // The first column holding only its empty slot receives the waste top. At most one
            // card moves per call.
            for (int i = 0; i < layout.columnList.size(); i++) {
                // 只剩空位的列视为空列
                if (layout.columnList.get(i).size() == 1) {

                    // 获取并删除废料顶部的卡
                    clickedCard = layout.cellList.removeLast();
                    layout.columnList.get(i).addCard(clickedCard);

                    GameHub.playSlideSound(); // 播放滑动声音
                    playMoveSound();
                    break;
                }
            }
        }
    }

    /**
     * 废牌堆为空时，从牌库翻一张牌到废牌堆。
     */
    private void refillWaste() {

        // A stock size above 1 means at least one real card sits beyond the empty slot.
        if (isAnimating()) {
            return;
        }

        // 废牌堆为空且牌库中仍有牌
        if (layout.cellList.size() == 0 && layout.gridCells.size() > 1) {
            // 向废件添加面朝上的卡片
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound(); // 播放滑动声音
            playMoveSound();
        }
    }

    /**
     * 记住选中的卡，并将其变暗以供玩家查看
     */
    private void selectCard(Card card) {

        // Undimming the previous card first keeps at most one card dimmed at a time.
        refreshView(); // 先取消之前的选择

        selectedCard = card;
        CardHelper.dimCard(selectedCard);
    }

    // 每次调用执行一步发牌，第 11 步后发牌完成
    private void dealInitialCards() {

        if (isAnimating()) {
            return;
        }

        // hintIndex counts deal steps. Step 1 sends 42 face-down cards to the stock, step 2 sends
        // 1 to the waste, and steps 3 to 11 send 1 to each of the nine columns, 52 cards in all,
        // matching dealCards(52) in setupPiles.
        hintIndex += 1;

        switch (hintIndex) {
            case 1 /* First time this code is called */:
                layout.gridCells.appendAllTurnedDown(board2.takeCards(42));
                break;
            case 2:
                layout.cellList.addAll(board2.takeCard());
                break;
            case 3:
                layout.columnList.get(0).addAll(board2.takeCard());
                break;
            case 4:
                layout.columnList.get(1).addAll(board2.takeCard());
                break;
            case 5:
                layout.columnList.get(2).addAll(board2.takeCard());
                break;
            case 6:
                layout.columnList.get(3).addAll(board2.takeCard());
                break;
            case 7:
                layout.columnList.get(4).addAll(board2.takeCard());
                break;
            case 8:
                layout.columnList.get(5).addAll(board2.takeCard());
                break;
            case 9:
                layout.columnList.get(6).addAll(board2.takeCard());
                break;
            case 10:
                layout.columnList.get(7).addAll(board2.takeCard());
                break;
            case 11:
                layout.columnList.get(8).addAll(board2.takeCard());
                // Setting restored makes layoutTable stop dealing and run the play-phase checks
                // from its next call on.
                restored = true;
                break;
        }

        playPutSound();
    }

    // region LOGIC OVERRIDES

    @Override
    public void onMoveMade() {

        Card card1;
        Card card2;

        if (isAnimating()) {
            return;
        }

        initPasses();

        // 按序号依次尝试：0..8 废牌堆 -> 列，9..89 列 -> 列，90..98 列 -> 空列；找到一步即停止
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            // 废牌堆顶 -> 第 i 列（目标列不能为空）
            if (i > -1 && i < 9 && layout.cellList.size() > 0 && layout.columnList.get(i).size() > 1) {

                card1 = layout.cellList.getTop();
                card2 = layout.columnList.get(i).getTop();

                if (canDropOnto(card1, card2)) {
                    alignCardTo(card1, card2);
                    passEnded = true;
                    break;
                }
            }

            // 列 -> 列（目标列不能为空）
            if (i > 8 && i < 90) {

                // Worked example: i = 20 gives offset 11, source column 11 / 9 = 1 and target
                // column 11 % 9 = 2. i = 89 gives source 8 and target 8.
                int offset = i - 9;

                // 源列
                int source = offset / 9;

                // 目标列
                int target = offset % 9;

                if (layout.columnList.get(target).size() > 1) {

                    Card card3 = layout.columnList.get(source).getTop();
                    Card card4 = layout.columnList.get(target).getTop();

                    if (canDropOnto(card3, card4)) {
                        alignCardTo(card3, card4);
                        passEnded = true;
                        break;
                    }
                }
            }

            // 列 -> 空列
            if (i > 89 && i < 99) {

                // Passes 90 to 98 map to columns 0 to 8. Pass 95, for example, checks column 5.
                int column = i - 90;

                card2 = layout.columnList.get(column).getTop();

                // 该列没有可移动的牌
                if (card2 == null || card2.isEmpty()) {
                    continue;
                }

                // findSingleTopCard picks the other card from the column list, and the hint aligns
                // this column's top card with it.
                card1 = SolitaireHelper.findSingleTopCard(layout.columnList);

                if (card1 != null) {
                    alignCardTo(card2, card1);
                    passEnded = true;
                    break;
                }
            }
        }

        // 未找到提示且牌库仍可翻牌时，提示牌库顶牌
        if (!passEnded && (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0)) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        // Each game allows one recycle of the waste. dealFromStock, isLost and the sidebar all
        // read recycleCount.
        recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        // 0..8 - 废牌 -> 列
        // 9..89 - 列 -> 列
        // 90..98 - 列 -> 空列
        return 99;
    }

    @Override
    public boolean isLost() {

        int i;

        if (layout.gridCells.size() > 1) {
            return false; // 牌库上仍有牌
        }

        if (layout.cellList.size() > 0 && recycleCount > 0) {
            return false; // 废牌堆还可回收
        }

        // 检查列之间是否还有可走的牌
        for (i = 0; i < layout.columnList.size(); i++) {
            // 源顶
            Card card1 = layout.columnList.get(i).getTop();

            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j) {
                    // 目标顶牌
                    Card card2 = layout.columnList.get(j).getTop();

                    if (canDropOnto(card1, card2)) {
                        return false;
                    }
                }
            }
        }

        // 检查废牌堆顶牌能否放到列上
        if (layout.cellList.size() > 0) {

            Card card1 = layout.cellList.getTop(); // 源

            for (i = 0; i < layout.columnList.size(); i++) {

                Card card2 = layout.columnList.get(i).getTop(); // 目标

                if (canDropOnto(card1, card2)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // The foundation size includes its empty slot, so more than 30 entries means at least 30
        // cards have been cleared.
        return layout.tileList.size() > 30;
    }

    @Override
    public boolean isWon() {
        // 53 is the foundation's empty slot plus all 52 cards, that is, four completed 13-card
        // runs.
        return !isAnimating() && layout.tileList.size() == 53;
    }

    @Override
    public void layoutTable() {

        if (!restored) {
            dealInitialCards();
        } else {
            updateSideBar();

            pauseAudio();

            // The automatic steps run in a fixed order: waste to empty column, refill waste, clear
            // a completed run. The win or loss check comes last, so it sees the piles after these
            // moves.
            checkAutoRestart();
            placeWasteCard();
            refillWaste();
            removeCompletedSequence();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {

        if (isAnimating()) {
            return;
        }

        CardPile findOwnerPile = findOwnerPile(card);

        if (findOwnerPile == null) {
            return;
        }

        // 点击列或废牌堆：能放则移动，否则选中
        if (layout.columnList.contains(findOwnerPile) || layout.cellList.equals(findOwnerPile)) {

            // canDropOnto returns false when nothing is selected. A first tap on a top card
            // therefore selects it, and a second tap on a valid target moves the selected card
            // there.
            if (canDropOnto(selectedCard, card)) {
                moveSequence(selectedCard, card);
            } else if (layout.gridCells.equals(findOwnerPile) || card.equals(findOwnerPile.getTop())) {
                selectCard(card); // 只能选中堆顶的牌
            }
        } else if (layout.gridCells.equals(findOwnerPile)) { // 点击牌库
            dealFromStock(); // 翻一张牌，或回收废牌堆
        }
        // 如果单击底座，不执行任何操作
    }

    @Override
    public void onCardPressed(Card card) {

    }

    @Override
    public void refreshView() {

        if (isAnimating()) {
            return;
        }

        // 取消当前选中卡的变暗效果
        if (selectedCard != null) {

            CardHelper.undimCard(selectedCard);

            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {

        // 创建堆
        layout = new LevelData();

        // 添加 9 列，并为牌库和基座添加空位
        for (int i = 0; i < 9; i++) {
            // Each column gets its empty slot before any card is dealt, so index 0 of every column
            // is that slot. The waste gets no slot.
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        addEmptySlot(layout.gridCells);
        addEmptySlot(layout.tileList);
    }
    // endregion LOGIC OVERRIDES
}
