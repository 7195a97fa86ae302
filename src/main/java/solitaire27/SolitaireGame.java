/*
 * Runs a solitaire game with four foundations, four columns, four row slots, a face-down stock and
 * a waste pile. The deal is spread over eighteen steps of dealNextStep, each run by layoutTable.
 * Once the deal ends, layoutTable updates the side bar, refills an empty waste from the stock,
 * auto-moves cards to the foundations and checks for the end of the game. Taps arrive through
 * onCardReleased, which selects a card or moves it, and onCardPressed, which sends a card to a
 * foundation. onMoveMade walks 58 numbered candidate moves to give hints, and canStack holds the
 * placement rules that moves, hints, the lost check and auto-play all use.
 */
package solitaire27;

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

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * The card picked up by the last tap. It is dimmed while held, and refreshView undims and
     * clears it before any move or new pick.
     */
    private Card selectedCard = null;

    public SolitaireGame(ActionCounter gs, CardSpacing bs, GameCallback gl){ super(gs, bs, gl);}

    /**
     * Equals the number of hint indices that onMoveMade handles, 0 through 57.
     */
    @Override
    public int getPassCount(){ return 58;}

    @Override
    public boolean isLost(){
        // The stock and the foundation and column piles keep an empty-slot card at the bottom, so
        // a size above 1 means real cards remain. Any stock card or any recyclable waste means the
        // game can still go on.
        if (layout.gridCells.size() > 1) return false;
        if (layout.cellList.size() > 0 && recycleCount > 0) return false;
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false;

        // Only columns holding a real card are tried, each against the foundations and then
        // against every other column.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 1) {
                Card top = layout.columnList.get(i).getTop();
                if (findTargetPile(top) != null) return false;
                for (int col = 0; col < layout.columnList.size(); col++) {
                    if (i == col) continue;
                    if (canStack(top, layout.columnList.get(col).getTop())) return false;
                }
            }
        }
        // Row slots have no empty-slot card, so any size above zero means a card to try.
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).size() > 0) {
                Card top = layout.rowSlots.get(i).getTop();
                if (findTargetPile(top) != null) return false;
                for (int col = 0; col < layout.columnList.size(); col++) {
                    if (canStack(top, layout.columnList.get(col).getTop())) return false;
                }
            }
        }
        // The waste top is tried last, against the foundations and then each column.
        if (layout.cellList.size() > 0) {
            Card top = layout.cellList.getTop();
            if (findTargetPile(top) != null) return false;
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (canStack(top, layout.columnList.get(i).getTop())) return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart(){ return SolitaireHelper.countCards(layout.rowList) > 30;}

    @Override
    public boolean isWon(){ if (isAnimating()) return false; return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);}

    @Override
    public void layoutTable(){
        // Until the deal finishes, each call adds one more step of the deal. After that, each call
        // runs the upkeep steps in a fixed order: refill the waste before auto-moving, then check
        // for game end.
        if (!restored) {
            dealNextStep();
        } else{ updateSideBar();
            pauseAudio(); checkAutoRestart(); recycleStock(); autoMoveToFoundation(); checkGameEnd(); }
    }

    @Override
    public void onCardReleased(Card card){
        if (isAnimating()) return;

        // A tap acts on the top of the tapped card's pile, not on the tapped card itself.
        CardPile pile = findOwnerPile(card); if (pile == null) return;

        Card top = pile.getTop();
        if (top == null) return ;

        // A tap on the stock always draws or recycles and never selects.
        if (layout.gridCells.equals(pile)) { drawFromStock(); return;}

        if (selectedCard != null) {
            // With a card held, a tap on a pile it can stack on moves it there. Otherwise the
            // tapped top becomes the new selection, replacing the old one.
            if (canStack(selectedCard, top)) { moveCard(selectedCard, top);
            } else pickUpCard(top);
        } else { pickUpCard(top); }
    }

    @Override
    public void onCardPressed(Card card){
        if(isAnimating()) return; if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile pile = findOwnerPile(card); if (pile == null) return;

        // Double taps on foundations or the stock are ignored. From any other pile the top card
        // goes to the first foundation that accepts it, or else it is selected.
        if (layout.rowList.contains(pile)) return;
        if (layout.gridCells.equals(pile)) return;

        Card top = pile.getTop(); if (top == null) return;

        CardPile target = findTargetPile(top);
        if (target != null) { moveCard(top, target.getTop());
        } else pickUpCard(top);
        playMoveSound();
    }

    @Override
    public void refreshView(){
        if(selectedCard != null){ CardHelper.undimCard(selectedCard); selectedCard = null; }
    }

    @Override
    protected void setupPiles(){ dealCards(52); recycleCount = 2; }

    @Override
    protected void createPiles(){
        layout = new LevelData();

        // Columns and foundations get an empty-slot card, so an empty column still has a top that
        // canStack can test. Row slots get none.
        for(int i=0;i<4;i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for(int i=0;i<4;i++) { layout.rowList.add(new CardPile()); addEmptySlot(layout.rowList.get(i)); }
        for(int i=0;i<4;i++) { layout.rowSlots.add(new CardPile()); }

        addEmptySlot(layout.gridCells);
    }

    private void dealNextStep(){
        if(isAnimating()) return;

        hintIndex++;

        // Deal order, one group per call: 35 face-down cards to the stock, 1 to the waste, 3 to
        // each row slot in turn, then 1 to each column, for 52 in all. The last step sets
        // restored.
        if(hintIndex == 1){ layout.gridCells.appendAllTurnedDown(board2.takeCards(35));}
        else if(hintIndex == 2){ layout.cellList.addAll(board2.takeCard());
        } else if(hintIndex == 3){ layout.rowSlots.get(0).addAll(board2.takeCard());
        } else if(hintIndex == 4){ layout.rowSlots.get(0).addAll(board2.takeCard());
        } else if(hintIndex == 5){ layout.rowSlots.get(0).addAll(board2.takeCard());
        } else if(hintIndex == 6){ layout.rowSlots.get(1).addAll(board2.takeCard());
        } else if(hintIndex == 7){ layout.rowSlots.get(1).addAll(board2.takeCard());
        } else if(hintIndex == 8){ layout.rowSlots.get(1).addAll(board2.takeCard());
        } else if(hintIndex == 9){ layout.rowSlots.get(2).addAll(board2.takeCard());
        } else if(hintIndex == 10){ layout.rowSlots.get(2).addAll(board2.takeCard());
        } else if(hintIndex == 11){ layout.rowSlots.get(2).addAll(board2.takeCard());
        } else if(hintIndex == 12){ layout.rowSlots.get(3).addAll(board2.takeCard());
        } else if(hintIndex == 13){ layout.rowSlots.get(3).addAll(board2.takeCard());
        } else if(hintIndex == 14){ layout.rowSlots.get(3).addAll(board2.takeCard());
        } else if(hintIndex == 15){ layout.columnList.get(0).addAll(board2.takeCard());
        } else if(hintIndex == 16){ layout.columnList.get(1).addAll(board2.takeCard());
        } else if(hintIndex == 17){ layout.columnList.get(2).addAll(board2.takeCard());
        } else if(hintIndex == 18){ layout.columnList.get(3).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade(){
        if(isAnimating()) return;

        initPasses();
        // The search resumes after the last hint given, so repeated calls move on to the next
        // candidate. Each hit sets passEnded and breaks.
        for (int i = passIndex + 1; i < passLimit; i++) {
            passIndex = i;
            // move from row slot to foundation
            if(i > -1 && i < 4 && layout.rowSlots.get(i).size() > 0) {
                Card rowSlot = layout.rowSlots.get(i).getTop();
                CardPile target = findTargetPile(rowSlot);
                if (target != null) { alignCardTo(rowSlot, target.getTop()); passEnded = true; break; }
            }
            // move from cell to foundation
            if(i > 3 && i < 5 && layout.cellList.size() > 0){
                Card cell = layout.cellList.getTop();
                CardPile target = findTargetPile(cell);
                if (target != null) {alignCardTo(cell, target.getTop()); passEnded = true; break; }
            }
            // move from column to foundation
            if(i > 4 && i < 9 && layout.columnList.get(i - 5).size() > 0) {
                Card col = layout.columnList.get(i - 5).getTop();
                CardPile target = findTargetPile(col);
                if (target != null) { alignCardTo(col, target.getTop()); passEnded = true; break; }
            }
            // move row slot card onto a column card
            if(i > 8 && i < 25){
                // Indices 9 to 24 cover every row slot and column pair: j = i - 9, row slot j / 4,
                // column j % 4. For example, i = 14 gives j = 5, row slot 1 and column 1.
                int j = i - 9,k = j / 4,l = j % 4;
                if(layout.rowSlots.get(k).size() > 0 && layout.columnList.get(l).size() > 1) {
                    Card rowCard = layout.rowSlots.get(k).getTop();
                    Card top = layout.columnList.get(l).getTop();
                    if (canStack(rowCard, top)) { placeBelow(rowCard, top); passEnded = true; break; }
                }
            }
            // move cell card onto a column card
            if(i > 24 && i < 29){
                int j = i - 25,k = j;
                if(layout.cellList.size() > 0 && layout.columnList.get(k).size() > 1) {
                    Card cell = layout.cellList.getTop();
                    Card top = layout.columnList.get(k).getTop();
                    if (canStack(cell, top)) { placeBelow(cell, top); passEnded = true; break; }
                }
            }
            // move column card into another column
            if(i > 28 && i < 45){
                // Same mapping over column pairs for indices 29 to 44. A column is offered only
                // when it holds exactly one card (size 2 with its slot), and only onto a column
                // with a real card.
                int j = i - 29,k = j / 4,l = j % 4;
                if(l != k && layout.columnList.get(k).size() == 2 && layout.columnList.get(l).size() > 1) {
                    Card col = layout.columnList.get(k).getTop();
                    Card top = layout.columnList.get(l).getTop();
                    if (canStack(col, top)) { placeBelow(col, top); passEnded = true; break; }
                }
            }
            // move a row slot card onto a column
            if(i > 44 && i < 49){
                if(layout.rowSlots.get(i - 45).size() > 0) {
                    Card older = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (older != null) { alignCardTo(layout.rowSlots.get(i - 45).getTop(), older); passEnded = true; break; }
                }
            }
            // move the cell card onto a column once the row slots are empty
            if(i > 48 && i < 50){
                if(layout.cellList.size() > 0 && SolitaireHelper.totalCardsEquals(layout.rowSlots, 0)) {
                    Card older = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (older != null) {
                        alignCardTo(layout.cellList.getTop(), older);
                        passEnded = true;
                        break;
                    }
                }
            }
            // move a column card onto another column once the row slots are empty
            if(i > 49 && i < 54){
                // A size above 2 means the column holds at least two real cards.
                if(layout.columnList.get(i - 50).size() > 2 && SolitaireHelper.totalCardsEquals(layout.rowSlots, 0)) {
                    Card older = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (older != null) {
                        alignCardTo(layout.columnList.get(i - 50).getTop(), older);
                        passEnded = true;
                        break;
                    }
                }
            }
            // move a column card onto another column it stacks on
            if(i > 53 && i < 58){
                Card older = null;
                if(layout.columnList.get(i - 54).size() > 2) {
                    Card col3 = layout.columnList.get(i - 54).getTop();
                    // The first other non-empty column whose top accepts this column's top is
                    // used.
                    for(int j = 0; j < layout.columnList.size(); j++){
                        if((i - 54) == j) continue;
                        if(layout.columnList.get(j).size() > 1) {
                            if (canStack(col3, layout.columnList.get(j).getTop())) {
                                older = layout.columnList.get(j).getTop();
                                break;
                            }
                        }
                    }
                    if(older != null) { placeBelow(col3, older); passEnded = true; break; }
                }
            }
            i = adjustPassIndex(i);
        }
        // With no hint found, the stock is pulsed when a draw or a recycle is still possible.
        if(!passEnded && (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0))){ CardHelper.pulseCard(layout.gridCells.getTop()); }
    }

    private void recycleStock(){
        if(isAnimating()) return;

        // Refills the waste only when it is empty and the stock holds real cards, moving one stock
        // card face up.
        if(layout.gridCells.size() > 1 && layout.cellList.size() == 0){
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    private void autoMoveToFoundation(){
        if(isAnimating()) return;
        if(SolitaireHelper.isAutoProcessOff()) return;

        CardPile pile = null, source = null;
        Card card = null;

        // Tries the sources in a fixed order (columns, then the waste, then the row slots) and
        // stops at the first foundation move that isBlocked allows.
        for (int i = 0; i < layout.columnList.size(); i++) {
            source = layout.columnList.get(i);
            if (source.size() > 1) {
                card = source.getTop();
                pile = findTargetPile(card);
                if (isBlocked(card, pile)) pile = null;
                if(pile != null) break;
            }
        }
        if (pile == null && layout.cellList.size() > 0) {
            source = layout.cellList; card = source.getTop();
            pile = findTargetPile(card);
            if (isBlocked(card, pile)) pile = null;
        }
        if (pile == null) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                source = layout.rowSlots.get(i);
                if (source.size() > 0) {
                    card = source.getTop();
                    pile = findTargetPile(card);
                    if (isBlocked(card, pile)) pile = null;
                    if(pile != null) break;
                }
            }
        }
        if (pile != null && card != null) {
            // Moves the card directly onto the pile and then takes it off its source, so the card
            // is in both piles for a moment.
            finishMove();
            pile.addCard(card); source.removeCard(card); refreshView(); CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Aces are never held back. Any other card is held back while some other foundation's top is
     * more than one rank below it. For example, a 5 is blocked while another foundation shows a 3,
     * because 3 < 5 - 1.
     */
    private boolean isBlocked(Card card, CardPile exceptPile){
        if(CardHelper.hasRank(card, Rank.RANK_A)) return false;
        for (int i = 0; i < layout.rowList.size(); i++) {
            if(layout.rowList.get(i).equals(exceptPile)) continue;
            Card other = layout.rowList.get(i).getTop();
            if(other != null && other.getRankValue() < card.getRankValue() - 1)
                return true;
        }
        return false;
    }

    /**
     * Works on the tops of the piles that own card and target, so passing any card of a pile tests
     * that pile's top. Only columns, row slots and the waste can give a card, and a card never
     * goes back onto its own pile.
     */
    private boolean canStack(Card card, Card target) {
        if (card == null || target == null) return false;
        if(card.isEmpty()) return false;
        CardPile tilePile = findOwnerPile(target);
        CardPile cardPile = findOwnerPile(card);
        if(cardPile != null && tilePile != null) {
            if(cardPile.equals(tilePile)) return false;
            Card cardTop = cardPile.getTop();
            Card tileTop = tilePile.getTop();

            if(cardTop == null || tileTop == null) return false;
            if(layout.columnList.contains(cardPile) || layout.rowSlots.contains(cardPile) || layout.cellList.equals(cardPile)) {
                // an empty column takes a card while the row slots are empty or when it comes from a row slot
                if (layout.columnList.contains(tilePile)) {
                    // An empty column shows only its slot card. It takes any card from a row slot,
                    // but a card from a column or the waste only once all row slots are empty.
                    if(tileTop.isEmpty() && (SolitaireHelper.totalCardsEquals(layout.rowSlots, 0) || layout.rowSlots.contains(cardPile))){
                        return true;
                    }
                    // On a filled column the card must be one rank below the top, and isValidPair
                    // must reject the pair.
                    if(!isValidPair(cardTop, tileTop) && cardTop.getRankValue() == tileTop.getRankValue() - 1){
                        return true;
                    }
                } else if (layout.rowList.contains(tilePile)) {
                    // put ace in an empty foundation and others on the same suit
                    if((CardHelper.hasRank(cardTop, Rank.RANK_A) && tilePile.size() == 1) || (CardHelper.hasSameSuit(cardTop, tileTop) && cardTop.getRankValue() == tileTop.getRankValue() + 1)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            // Returns the first foundation in order that accepts the card, or null.
            if (canStack(card, layout.rowList.get(i).getTop())) return layout.rowList.get(i);
        }
        return null;
    }

    /**
     * Moves one card from its owning pile onto the pile that owns target. Callers check legality
     * first.
     */
    private void moveCard(Card card, Card target) {
        if (card == null || target == null) return;

        CardPile tilePile = findOwnerPile(target);
        CardPile cardPile = findOwnerPile(card);

        if(cardPile != null && tilePile != null) {
            completeTurn();
            tilePile.addCard(card); cardPile.removeCard(card); refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    private void drawFromStock() {
        completeTurn(); refreshView();

        Card card = layout.gridCells.getTop();

        // The stock top is its empty slot or missing once all real cards are drawn. Then the waste
        // goes back onto the stock, last card first, and is turned face down, using up one
        // recycle. If no recycles are left, nothing happens.
        if (card == null || card.isEmpty()) {
            if (recycleCount == 0) return;
            for (int i = (layout.cellList.size() - 1); i > -1; i--)
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            layout.cellList.clear(); layout.gridCells.turnDownAll();
            GameHub.playSlideSound(); recycleCount--;
        } else {
            layout.cellList.addFaceUp(layout.gridCells.removeLast()); GameHub.playSlideSound();
        }
        updateSideBar(); playMoveSound();
    }

    private void pickUpCard(Card card) {
        refreshView();

        // Empty-slot cards and foundation cards cannot be held.
        if (card.isEmpty()) return;

        CardPile pile = findOwnerPile(card);

        if (pile == null) return;
        if (layout.rowList.contains(pile)) return;

        Card top = pile.getTop();

        // Selects the pile's top even when the given card lies lower in that pile.
        if (top != null) { selectedCard = top; CardHelper.dimCard(selectedCard); }
    }
}
