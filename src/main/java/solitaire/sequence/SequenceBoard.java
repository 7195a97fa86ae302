/*
 * Runs a four-column sorting game with thirteen cards dealt round-robin into the columns. A move
 * drops one column's top card onto another column whose top is higher, or onto that column's empty
 * slot. Dealing is spread over repeated layoutTable calls, one card per call, until restored is
 * set; later calls run the end-of-game checks instead. Taps drive a select-then-move cycle through
 * selectedCard, which pickUpCard dims and refreshView undims and clears. The game is won when a
 * column holds K down to 2 after its slot, and onMoveMade walks numbered passes to produce one
 * hint per call.
 */
package solitaire.sequence;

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

/**
 * 序列纸牌板类，继承自SolitaireBase，实现GameListener2接口
 * 序列纸牌游戏的核心逻辑类，处理发牌、移动、序列检查等
 */
public abstract class SequenceBoard extends SolitaireBase implements GameListener2 {

    /**
     * The top card chosen by the last tap, dimmed while held; null when nothing is selected, and
     * cleared only through refreshView.
     */
    private Card selectedCard = null;

    /**
     * 构造序列纸牌板
     * @param movesCounter 移动计数器
     * @param layoutData 布局数据
     * @param callback 游戏回调监听器
     */
    public SequenceBoard(ActionCounter movesCounter, CardSpacing layoutData, GameCallback callback) {
        super(movesCounter, layoutData, callback);
    }

    /**
     * 检查卡牌移动是否有效
     * 源牌不能为空，两张牌须在不同牌堆，且目标牌为空或目标牌点数大于源牌点数
     * @param card 源卡牌
     * @param targetCard 目标卡牌
     * @return 是否可以移动
     */
    private boolean canMoveCard(Card card, Card targetCard) {
        // Null arrives here when nothing is selected yet or when a pile reports no top card.
        if (card == null || targetCard == null) {
            return false;
        }
        if (card.isEmpty()) {
            return false;
        }
        if (targetCard.equals(card)) {
            return false;
        }
        // Both cards must belong to a pile the board knows, and they must be in different columns,
        // so dropping a card on its own column is rejected.
        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) {
            return false;
        }
        if (sourcePile.equals(targetPile)) {
            return false;
        }
        // An empty slot takes any card; otherwise only rank order counts, so a 9 may go on a 10 or
        // on a K, and suits are never compared.
        return targetCard.isEmpty() || targetCard.getRankValue() > card.getRankValue();
    }

    /**
     * 移动卡牌到目标位置
     * @param card 源卡牌
     * @param targetCard 目标卡牌
     */
    private void moveCard(Card card, Card targetCard) {
        if (card == null || targetCard == null) {
            return;
        }
        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(targetCard);
        if (sourcePile == null || targetPile == null) {
            return;
        }
        // The turn is closed with completeTurn before the piles change. The target is given the
        // card before the source drops it, and refreshView then undims and clears the selection.
        completeTurn();
        targetPile.addCard(card);
        sourcePile.removeCard(card);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * 选中一张牌
     * @param card 要选中的卡牌
     */
    private void pickUpCard(Card card) {
        // Any earlier selection is undimmed and cleared first, so a failed move attempt simply
        // switches the selection to the newly tapped column.
        refreshView();
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        // The pile's top card is selected, not necessarily the tapped one, so tapping anywhere in
        // a column picks up its last card.
        Card topCard = pile.getTop();
        if (topCard == null) {
            return;
        }
        // An empty slot cannot be held, so tapping an empty column leaves nothing selected.
        if (topCard.isEmpty()) {
            return;
        }
        selectedCard = topCard;
        CardHelper.dimCard(topCard);
    }

    /**
     * 检查序列是否完整（K-Q-J-10-9-8-7-6-5-4-3-2顺序）
     * @param pile 要检查的卡牌堆
     * @return 是否完整序列
     */
    private boolean isCompleteSequence(CardPile pile) {
        // A winning column must hold exactly 14 entries, with index 0 skipped as the slot. Indices
        // 1 to 12 must read K down to 2, and index 13 is not examined.
        if (pile.size() != 14) {
            return false;
        }
        // The chain stops at the first mismatch; for example, a Q at index 1 fails at once.
        return CardHelper.hasRank(pile.cardAt(1), Rank.RANK_K)
                && CardHelper.hasRank(pile.cardAt(2), Rank.RANK_Q)
                && CardHelper.hasRank(pile.cardAt(3), Rank.RANK_J)
                && CardHelper.hasRank(pile.cardAt(4), Rank.RANK_10)
                && CardHelper.hasRank(pile.cardAt(5), Rank.RANK_9)
                && CardHelper.hasRank(pile.cardAt(6), Rank.RANK_8)
                && CardHelper.hasRank(pile.cardAt(7), Rank.RANK_7)
                && CardHelper.hasRank(pile.cardAt(8), Rank.RANK_6)
                && CardHelper.hasRank(pile.cardAt(9), Rank.RANK_5)
                && CardHelper.hasRank(pile.cardAt(10), Rank.RANK_4)
                && CardHelper.hasRank(pile.cardAt(11), Rank.RANK_3)
                && CardHelper.hasRank(pile.cardAt(12), Rank.RANK_2);
    }

    /**
     * 计算牌堆中从K开始的降序序列长度
     * @param pile 要检查的卡牌堆
     * @return 序列长度
     */
    private int countDescendingRun(CardPile pile) {
        // Counts cards from index 1 that form a K-led run, each rank one below the one before;
        // index 0 is skipped as the slot. For example, K, Q, J, 9 gives 3, since 9 is not J minus
        // one, and a column starting with Q gives 0.
        int count = 0;
        for (int i = 1; i < pile.size(); i++) {
            Card currentCard = pile.cardAt(i);
            if (i == 1) {
                if (!CardHelper.hasRank(currentCard, Rank.RANK_K)) {
                    break;
                }
            } else {
                Card previousCard = pile.cardAt(i - 1);
                // Only rank values are compared, so a run may mix suits.
                if (currentCard.getRankValue() != previousCard.getRankValue() - 1) {
                    break;
                }
            }
            count++;
        }
        return count;
    }

    /**
     * 发牌逻辑，按顺序轮流向4个列发牌
     */
    private void dealCard() {
        // Nothing is dealt while an animation runs; each accepted call deals exactly one card.
        if (isAnimating()) {
            return;
        }
        // hintIndex counts deal steps here, and step n goes to column (n - 1) % 4. Steps 1, 5, 9
        // and 13 therefore feed column 0, and the other three columns get three cards each,
        // thirteen in all.
        hintIndex = hintIndex + 1;
        if (hintIndex == 1) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(0).addCard(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addCard(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addCard(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(3).addCard(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(0).addCard(board2.dealNext());
            // The thirteenth card ends the deal; from then on layoutTable runs the end checks
            // instead of calling this.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Shows the next hint after passIndex and returns, or returns with no hint once the next pass
     * would reach passLimit. Passes 0 to 15 pair two columns and passes 16 to 19 look at single
     * columns, matching the 20 from getPassCount.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        // initPasses runs before passIndex is read, so the search resumes from whatever pass it
        // leaves set.
        initPasses();
        int index = passIndex;
        while (true) {
            int next = index + 1;
            if (next >= passLimit) {
                return;
            }
            passIndex = next;
            // Pass p encodes source column p / 4 and target column p % 4, skipping the p where
            // they coincide. For example, p = 6 tries column 1's top on column 2, while p = 5 is
            // skipped.
            if (passIndex > -1 && passIndex < 16 && passIndex / 4 != passIndex % 4) {
                // A size above 1 means the column holds a real card besides its slot.
                if (layout.columnList.get(passIndex / 4).size() > 1 && layout.columnList.get(passIndex % 4).size() > 1) {
                    Card sourceCard = layout.columnList.get(passIndex / 4).getTop();
                    Card targetCard = layout.columnList.get(passIndex % 4).getTop();
                    if (canMoveCard(sourceCard, targetCard)) {
                        placeBelow(sourceCard, targetCard);
                        return;
                    }
                }
            }
            // Passes 16 to 19 use column p - 16 only when it holds at least two entries beyond its
            // slot's count of one. Its top is aligned with whatever card
            // SolitaireHelper.findSingleTopCard returns.
            if (passIndex > 15 && passIndex < 20 && layout.columnList.get(passIndex - 16).size() > 2) {
                Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (topCard != null) {
                    alignCardTo(layout.columnList.get(passIndex - 16).getTop(), topCard);
                    return;
                }
            }
            // adjustPassIndex decides which pass the next iteration continues from.
            index = adjustPassIndex(passIndex);
        }
    }

    @Override
    protected void setupPiles() {
        addRankSuit(Suit.SUIT_1);
    }

    /**
     * Twenty passes: sixteen column pairs plus four single-column passes.
     */
    @Override
    public int getPassCount() {
        return 20;
    }

    /**
     * This board never reports a loss.
     */
    @Override
    public boolean isLost() {
        return false;
    }

    /**
     * Offers a restart once any column holds a K-led descending run of eight or more cards, for
     * example K down to 6.
     */
    @Override
    public boolean canRestart() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (countDescendingRun(layout.columnList.get(i)) >= 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * One complete column is enough to win.
     */
    @Override
    public boolean isWon() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (isCompleteSequence(layout.columnList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Until restored is set, each call deals one more card. After that, it refreshes the side bar,
     * pauses audio, and runs the restart check and then the end check.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        // With nothing selected, canMoveCard returns false, so the release only picks up a card.
        // The tapped column is judged by its top card, whichever of its cards was tapped.
        CardPile pile = findOwnerPile(card);
        if (pile != null && canMoveCard(selectedCard, pile.getTop())) {
            // The tapped card is passed as the target; moveCard uses it only to find the
            // destination pile.
            moveCard(selectedCard, card);
        } else {
            pickUpCard(card);
        }
    }

    /**
     * Presses do nothing; all input is handled on release.
     */
    @Override
    public void onCardPressed(Card card) {
        // Empty implementation
    }

    /**
     * Also called from moveCard and pickUpCard to drop the current selection.
     */
    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Each column starts with an empty slot, so a column's size counts that slot plus its cards.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
