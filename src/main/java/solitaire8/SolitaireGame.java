/*
 * Implements the rules of an eight-column solitaire played with two 52-card decks dealt into eight
 * columns, eight foundations and a face-down stock. layoutTable first drives the step-by-step
 * initial deal through dealInitialCard. Once `restored` is set, layoutTable runs an automatic ace
 * move and the end-of-game checks instead. Player input reaches onCardReleased and onCardPressed,
 * which share the `held` selection with selectCard, selectRunFrom, movePile and refreshView.
 * onMoveMade looks for a hint by walking a numbered space of candidate moves whose size comes from
 * getPassCountFor. The rule checks canMoveOnto, canMoveRun and findMovableRun are shared by hints,
 * input handling and isLost.
 */
package solitaire8;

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
 * Пасьянс с восемью колонками и восемью базами: правила переноса карт, авто‑ходы и
 * проверка на выигрыш/проигрыш.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Карты, выбранные игроком для переноса.
     */
    private final CardPile held = new CardPile();

    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * Пытается автоматически перенести туз с верха колонки на подходящую базу.
     */
    private void tryRelocateRun() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile tpile = null;
        CardPile spile = null;
        Card card = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            spile = layout.columnList.get(i);
            // Columns and foundations each get an initial slot from addEmptySlot in createPiles,
            // so size() > 1 requires something above that first entry.
            if (spile.size() > 1) {
                card = spile.getTop();
                if (CardHelper.hasRank(card, Rank.RANK_A)) {
                    tpile = findTargetPile(card);
                    if (blocksEmptyPile(card, tpile)) {
                        tpile = null;
                    }
                    if (tpile != null) {
                        break;
                    }
                }
            }
        }
        if (tpile != null) {
            // The card is added to the target before it is removed from its source, then the
            // selection is cleared and the dimming undone.
            finishMove();
            tpile.addCard(card);
            spile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Проверяет, можно ли переносить цепочку, начинающуюся с этой карты: карта доступна,
     * соседние карты совместимы и ранги идут по убыванию.
     */
    private boolean canMoveRun(Card card) {
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
            return false;
        }

        int i1 = 0;
        CardPile preview = extractRunFrom(card);
        for (int i = 0; i < preview.size() - 1; i++) {
            if (isValidPair(preview.cardAt(i1++), preview.cardAt(i+1))) {
                return false;
            }
        }

        return isDescendingRun(preview);
    }

    /**
     * Сравнивает выбранный рун-карт с целевой картой, применяя правила «Пасьянс (8)».
     */
    private boolean canMoveOnto(Card card, Card target) {
        boolean ret = false;
        if (card != null && target != null) {
            if (card.isEmpty()) {
                return false; // не двигаем пустые карты
            }

            CardPile tpile = findOwnerPile(target);
            CardPile cpile = findOwnerPile(card);
            if (!layout.columnList.contains(cpile) && !layout.rowList.contains(cpile)) {
                return false; // исходной стопки нет в данном сете
            } else if (!layout.columnList.contains(tpile) && !layout.rowList.contains(tpile)) {
                return false; // целевой стопки нет в данном сете
            } else if (layout.columnList.contains(tpile)) {
                ret = target.isEmpty() || (!isValidPair(card, target) && card.getRankValue() == target.getRankValue() - 1);
            } else if (layout.rowList.contains(tpile)) {
                ret = (CardHelper.hasRank(card, Rank.RANK_A) && target.isEmpty()) ||
                        (CardHelper.hasSameSuit(card, target) && card.getRankValue() == target.getRankValue() + 1);
            }

        }
        return ret;
    }

    /**
     * Проверяет, мешают ли другие базы переносу карты на стопку pile.
     */
    private boolean blocksEmptyPile(Card card, CardPile pile) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false; // card can be moved, so not blocked
        }

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(pile)) {
                if (layout.rowList.get(i).getTop() != null) {
                    if (card.getRankValue() < card.getRankValue() - 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Подсчитывает количество перемещаемых run-карт по всему столу (для эвристики ходов).
     */
    private int countMovableCards() {
        int count = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = findMovableRun(layout.columnList.get(i));
            if (pile.size() > 0) {
                count += pile.size() - 1;
            }
        }
        return count;
    }

    /**
     * Находит базу, на которую можно положить карту.
     */
    private CardPile findTargetPile(Card initCard) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            Card card = layout.rowList.get(i).getTop();
            if (canMoveOnto(initCard, card)) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Достаёт run из колонки, начиная с выбранной карты. (любой размер)
     */
    private CardPile extractRunFrom(Card card) {
        CardPile pile = new CardPile();
        CardPile opile = findOwnerPile(card);
        if (opile != null) {
            for (int i = opile.indexOfCard(card); i < opile.size(); i++) {
                pile.addCard(opile.cardAt(i));
            }
        }
        return pile;
    }

    /**
     * Находит самую длинную переносимую цепочку в колонке.
     */
    private CardPile findMovableRun(CardPile pile) {
        for (int i = 0; i < pile.size(); i += 1) {
            Card card = pile.cardAt(i);
            if (card != null && !card.isFaceDown() && !card.isEmpty()) {
                if (canMoveRun(card)) {
                    return extractRunFrom(card);
                }
            }
        }
        return new CardPile();
    }

    /**
     * Проверяет, что карты в run идут по убыванию рангов (используется в canMoveRun).
     */
    private boolean isDescendingRun(CardPile preview) {
        Card card = preview.cardAt(0);
        if (card == null) {
            return false;
        }
        // Null entries are skipped without breaking the chain. For example, 9,8,7 passes, but 9,7
        // fails at the second card.
        for (int i = 1; i < preview.size(); i++) {
            Card smallerCard = preview.cardAt(i);
            if (smallerCard != null) {
                if (smallerCard.getRankValue() == card.getRankValue() - 1) {
                    card = smallerCard;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Раздача новой порции из колоды (deal) — кладёт по одной карте на каждую колонку, пока колода не опустеет.
     */
    private void dealStock() {
        completeTurn();
        refreshView();

        if (layout.gridCells.size() > 0) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0) {
                    Card card = layout.gridCells.getTop();
                    if (card != null) {
                        layout.columnList.get(i).addCard(card);
                        card.turnFaceUp();
                        layout.gridCells.removeCard(card);
                    }
                }
            }
            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Перемещает набор карт на целевую стопку, сохраняя их порядок.
     */
    private void movePile(CardPile pile, CardPile thePile) {
        // The owner is taken from the first card of the set, which is assumed to hold all of them.
        // Cards are removed from the owner before being added to the target, and the order of
        // `pile` is kept.
        if (pile != null && thePile != null) {
            CardPile pilePile = findOwnerPile(pile.cardAt(0));
            if (pilePile == null) {
                return;
            }
            completeTurn();
            pilePile.removeAll(pile);
            thePile.addAll(pile);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Начинает выделение run от конкретной карты (позволяет вручную выбрать часть стопки).
     */
    private void selectRunFrom(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        CardPile findPile = findMovableRun(pile);
        if (!findPile.containsCard(card)) {
            return; // cards do not have the same run
        }

        refreshView();
        for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
            Card nextCard = pile.cardAt(i);
            if (nextCard != null && !nextCard.isEmpty()) {
                CardHelper.dimCard(nextCard);
                held.addCard(nextCard);
            }
        }
    }

    /**
     * Выбирает конкретную карту или стопку вокруг, в зависимости от ячейки/колонки, и подсвечивает её.
     */
    private void selectCard(Card card) {
        // Clears any earlier selection first. From a foundation only the top card is held. From a
        // column the whole movable run is held, which can be empty if no run exists.
        refreshView();
        if (card.isEmpty()) {
            return;
        }

        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        if (layout.rowList.contains(pile)) {
            held.addCard(pile.getTop());
            held.updateAll();
        } else {
            CardPile stack = findMovableRun(pile);
            stack.updateAll();
            held.addAll(stack);
        }
    }

    /**
     * Начальная раздача по шагам: каждый вызов заполняет следующую колонку, девятый — колоду.
     * Ничего не делает, пока идёт анимация.
     */
    private void dealInitialCard() {
        // Returns while an animation runs, so each call adds one batch after the previous one has
        // settled. hintIndex counts the steps: values 1 to 8 fill columns 0 to 7, and 9 puts 96
        // cards face down into the stock. Setting restored makes layoutTable stop dealing.
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(96));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Перебирает возможные ходы, начиная с позиции после предыдущего найденного, и обрабатывает
     * первый подходящий; если ничего не найдено, выделяет верхнюю карту колоды.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        int size = countMovableCards();
        initPassesWith(size);

        int lastIndex = passIndex;
        while (true) {
            int i = lastIndex + 1;
            if (i >= passLimit) {
                break;
            }
            passIndex = i;
            if (i > -1 && i < 64) { // верхняя карта колонки на базу
                // Example: i = 19 gives column 2's top card tested against foundation 3.
                int tcol = i / 8;
                int ocol = i % 8;
                if (layout.columnList.get(tcol).size() > 1) {
                    Card src = layout.columnList.get(tcol).getTop();
                    Card dst = layout.rowList.get(ocol).getTop();
                    if (canMoveOnto(src, dst)) {
                        alignCardTo(src, dst);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 63 && i < 128) { // цепочка из колонки на другую колонку
                // Example: i = 75 gives cap 11, so the run of column 1 is tested against the top
                // of column 3.
                int cap = i - 64;
                int j = cap / 8;
                int tot = cap % 8;
                if (layout.columnList.get(j).size() > 1 && layout.columnList.get(tot).size() > 1) {
                    CardPile oPile = findMovableRun(layout.columnList.get(j));
                    if (oPile.size() > 0) {
                        Card dst = layout.columnList.get(tot).getTop();
                        Card src = oPile.cardAt(0);
                        if (canMoveOnto(src, dst)) {
                            stackOnPile(oPile, dst);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (i > 127 && i < 136) { // перенос цепочки, которая не начинается со дна колонки
                int ossc = i - 128;
                if (layout.columnList.get(ossc).size() > 1) {
                    CardPile oPile = findMovableRun(layout.columnList.get(ossc));
                    Card dst = layout.columnList.get(ossc).cardAt(1);
                    // Only applies when the movable run does not begin at index 1, i.e. when it
                    // does not cover the whole column above its first slot.
                    if (dst != null && (layout.columnList.get(ossc).size() < 2 || !dst.equals(oPile.cardAt(0)))) {
                        if (oPile.size() > 0) {
                            Card bc = SolitaireHelper.findSingleTopCard(layout.columnList);
                            if (bc != null) {
                                fanOnPile(oPile, bc);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            // When size is 0 this range is empty, so the divisions by size below are never
            // reached.
            if (i > 135 && i < ((size * 8) + 136)) { // часть цепочки на верх другой колонки
                int lndex = i - 136;
                // Example: size = 3 and i = 141 give lndex 5, so sub-run number 2 is tested
                // against the top of column 1.
                int index = lndex % size;
                int phew = lndex / size;

                if (layout.columnList.get(phew).size() > 1) {
                    CardPile oPile = null;
                    int ii = 0;
                    for (int k = 0; k < layout.columnList.size(); k++) {
                        CardPile pile = findMovableRun(layout.columnList.get(k));
                        // j starts at 1, so each run's first card is skipped and ii counts the
                        // same positions countMovableCards summed.
                        for (int j = 1; j < pile.size(); j++) {
                            if (ii == index) {
                                oPile = new CardPile(pile.copyFrom(j));
                                break;
                            }
                            ii++;
                        }
                        if (oPile != null) {
                            break;
                        }
                    }
                    if (oPile != null && oPile.size() > 0) {
                        Card dst = layout.columnList.get(phew).getTop();
                        Card src = oPile.cardAt(0);
                        if (canMoveOnto(src, dst)) {
                            stackOnPile(oPile, dst);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            // The 64 slots start right after the partial-run range. phew picks the foundation and
            // more picks the column; aces are never taken back.
            if (i > (135 + (size * 8)) && i < (200 + (size * 8))) { // карта с базы на колонку
                int lndex = i - (136 + (size * 8));
                int phew = lndex / 8;
                int more = lndex % 8;
                if (layout.rowList.get(phew).size() > 1 && layout.columnList.get(more).size() > 1) {
                    Card c = layout.rowList.get(phew).getTop();
                    if (!CardHelper.hasRank(c, Rank.RANK_A)) {
                        Card bc = layout.columnList.get(more).getTop();
                        if (canMoveOnto(c, bc)) {
                            placeBelow(c, bc);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            if (i > (199 + (size * 8)) && i < (208 + (size * 8))) { // карта с базы на карту из findSingleTopCard
                int more = i - (200 + (size * 8));
                if (layout.rowList.get(more).size() > 1) {
                    Card c = layout.rowList.get(more).getTop();
                    if (!CardHelper.hasRank(c, Rank.RANK_A)) {
                        Card bc = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (bc != null) {
                            alignCardTo(c, bc);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
            lastIndex = adjustPassIndex(i);
        }

        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Вызывает {@link #dealCards(int)} дважды по 52 карты.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Возвращает число позиций перебора ходов для заданного числа переносимых карт.
     */
    @Override
    public int getPassCountFor(int size) {
        // Gives 8·size + 208, which is exactly one past the last index tested in onMoveMade.
        return (size * 8) + (16 * 13);
    }

    /**
     * Проверяет, что ходов не осталось: колода пуста и ни одну карту нельзя переложить.
     */
    @Override
    public boolean isLost() {
        // в колоде ещё есть карты
        if (layout.gridCells.size() > 0) {
            return false;
        }

        // верхняя карта колонки идёт на базу
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card == null || card.isEmpty()) { continue; }
            if (findTargetPile(card) != null) {
                return false;
            }
        }

        // цепочка переносится на другую колонку
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile run = layout.columnList.get(i);
            for (int slot = 0; slot < run.size(); slot++) {
                Card card = run.cardAt(slot);
                if (card != null) {
                    if (canMoveRun(card)) {
                        for (int x = 0; x < layout.columnList.size(); x++) {
                            if (x != i) {
                                Card dst = layout.columnList.get(x).getTop();
                                if (dst != null) {
                                    // A run starting at slot 1 is not tested against an empty
                                    // column, because that would only move a whole column onto an
                                    // empty one.
                                    if (!dst.isEmpty() || slot != 1) {
                                        if (canMoveOnto(card, dst)) {
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // карта с базы возвращается в колонку
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 1) {
                Card card = layout.rowList.get(i).getTop();
                for (int x = 0; x < layout.columnList.size(); x++) {
                    Card target = layout.columnList.get(x).getTop();
                    if (canMoveOnto(card, target)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Возвращает true, если на базах больше 70 карт.
     */
    @Override
    public boolean canRestart() {
        // True once the foundations hold more than 70 cards.
        return SolitaireHelper.countCards(layout.rowList) > 70;
    }

    /**
     * Победа: анимация не идёт и общее число карт на базах равно 112.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 112);
    }

    /**
     * Пока начальная раздача не завершена, выкладывает следующую порцию; затем обновляет
     * состояние и пробует автоматический ход.
     */
    @Override
    public void layoutTable() {
        // Before the deal finishes, each call adds one dealing step. After it, the side bar is
        // refreshed and the auto-restart check, the automatic ace move and the end-of-game check
        // run in that order.
        if (!restored) {
            dealInitialCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            tryRelocateRun();
            checkGameEnd();
        }
    }

    /**
     * Обрабатывает отпускание карты игроком (drop, swap и раздачу).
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

        // A tap on the stock deals. With nothing held, the card is selected. A second tap in the
        // same pile narrows the selection. A legal target receives the held cards, except that a
        // foundation takes only single cards. Anything else starts a new selection.
        if (layout.gridCells.equals(pile)) {
            dealStock();
        } else if (held.size() == 0) {
            selectCard(card);
        } else if (pile.equals(findOwnerPile(held.cardAt(0)))) {
            selectRunFrom(card);
        } else if (canMoveOnto(held.cardAt(0), pile.getTop())) {
            if (!layout.rowList.contains(pile) || held.size() == 1) {
                movePile(held, pile);
            }
        } else {
            selectCard(card);
        }
    }

    /**
     * Обрабатывает двойной клик: переносит верхнюю карту колонки на подходящую базу или выделяет её.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        // Only the top card of a column, or a card whose pile is neither a column, a foundation
        // nor the stock, goes on. It moves to the first foundation that accepts it, or otherwise
        // becomes the held selection.
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }

        if (layout.rowList.contains(pile) || layout.gridCells.equals(pile)) {
            // top piles
        } else {
            if (layout.columnList.contains(pile) && !card.equals(pile.getTop())) {

            } else {
                CardPile opile = findTargetPile(card);
                if (opile != null) {
                    movePile(new CardPile(card), opile);
                } else {
                    refreshView();
                    if (!card.isEmpty()) {
                        held.addCard(card);
                        held.updateAll();
                    }
                }
                playMoveSound();
            }
        }
    }

    /**
     * Снимает выделение: обновляет выбранные карты и очищает их список.
     */
    @Override
    public void refreshView() {
        // Undoes the selection highlight through refreshAll and then empties `held`. Every
        // selection path calls this before adding, so only one selection exists at a time.
        if (held.size() > 0) {
            held.refreshAll();
            held.clear();
        }
    }

    /**
     * Создаёт layout с 8 колонками и 8 базами.
     */
    @Override
    protected void createPiles() {
        // Replaces the layout and gives each of the 8 columns and 8 foundations an initial slot
        // through addEmptySlot. The stock is not touched here.
        layout = new LevelData();
        for (int i = 0; i < 8; i += 1) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i += 1) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
