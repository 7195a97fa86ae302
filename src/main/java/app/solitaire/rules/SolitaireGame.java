/*
 * Rules for a one-foundation game that builds with wrap-around ranks. The foundation (tileList)
 * goes up by one, with an ace on a king. The four columns go down by one, with a king on an ace.
 * The stock (gridCells) deals to the waste (cellList), and the waste can be recycled twice.
 * layoutTable first runs dealNextStep until the deal is done, then refreshes and checks the game
 * state on each call. Taps select a top card and move it with canMoveOnto and moveCardTo. Presses
 * send a top card straight to the foundation. onMoveMade looks for a hint through a fixed list of
 * 25 passes.
 */
package app.solitaire.rules;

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

public abstract class SolitaireGame extends SolitaireBase implements GameListener2
{
    /**
     * Card dimmed by selectPileTop as the pending move source; refreshView un-dims it and clears
     * this field.
     */
    private Card selected = null;

    public SolitaireGame(ActionCounter level, CardSpacing style, GameCallback actionCallback) {
        super(level, style, actionCallback);
    }

    /**
     * Draws one card to the waste when the waste is empty and the stock holds more than its empty
     * slot. It runs on every layoutTable call after the deal.
     */
    private void dealFromStock() {
        if (isAnimating()) {
            return;
        }
        if(layout.gridCells.size()>1 && layout.cellList.size()==0){
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Checks whether source may go on targetCard's pile. The target pile must hold at least one
     * entry. On a column, any card goes on the empty slot, and otherwise the source must be one
     * rank lower: a 7 on an 8. On the foundation the source must be one rank higher: a 9 on an 8.
     * Whenever isValidPair(targetCard, source) holds, the answer is false.
     */
    private boolean canMoveOnto(Card source, Card targetCard)
    {
        if(source==null || targetCard==null)return false;
        if(source.isEmpty())return false;
        CardPile target = findOwnerPile(targetCard);
        if(target==null)return false;
        if (target.size() == 0){
            return false;
        }

        if (layout.columnList.contains(target)) {
            if (targetCard.isEmpty()) {
                return true;
            }

            if (isValidPair(targetCard,source) ){
                return false;
            }

            // A king goes on a column only onto an ace; the rank test below never applies to
            // kings.
            if(CardHelper.hasRank(source,Rank.RANK_K)){
                return CardHelper.hasRank(targetCard,Rank.RANK_A);
            }
            if (source.getRankValue() == targetCard.getRankValue() - 1) {
                return true;
            }

        }
        else if(layout.tileList.equals(target)){

            if (isValidPair(targetCard,source)){
                return false;
            }


            // An ace goes on the foundation only onto a king, so the foundation can pass the king
            // and start again.
            if(CardHelper.hasRank(source,Rank.RANK_A)){
                return CardHelper.hasRank(targetCard,Rank.RANK_K);
            }


            if (source.getRankValue() == targetCard.getRankValue() + 1) {
                return true;
            }

        }

        return false;
    }

    /**
     * Moves one card to targetPile. completeTurn runs before any pile changes. The card is added
     * to the target before it is taken from its old pile. The selection is then cleared and sounds
     * play.
     */
    private void moveCardTo(Card selectedCard, CardPile targetPile) {
        if (selectedCard == null || targetPile == null ) {
            return;
        }
        completeTurn();
        // The owner is looked up before addCard, while the card still belongs only to its source
        // pile.
        CardPile ownerPile = findOwnerPile(selectedCard);
        targetPile.addCard(selectedCard);
        if (ownerPile != null) {
            ownerPile.removeCard(selectedCard);
        }

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Tapping the stock draws one card to the waste when the stock's top is a real card. When the
     * top is missing or empty, the waste goes back to the stock face down and one recycle is used.
     * Once recycleCount is 0, the method returns early, and the side bar and move sound are
     * skipped.
     */
    private void recycleOrDraw() {
        completeTurn();
        refreshView();
        Card topCard = layout.gridCells.getTop();
        if (topCard == null || topCard.isEmpty()) {
            if (recycleCount == 0) {
                return;
            }

            // Waste cards are added from the top of the waste down, so the card at waste index 0
            // ends up last in the stock.
            for(int i=layout.cellList.size()-1;i>-1;i--){
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();

            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            recycleCount--;
        } else {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }

        updateSideBar();
        playMoveSound();
    }


    /**
     * Marks the top real card of a non-empty pile as selected. refreshView runs first, so any
     * earlier selection is un-dimmed and only one card is dimmed at a time.
     */
    private void selectPileTop(CardPile selectedPile) {
        if (selectedPile.size() <= 0) {
            return;
        }

        Card selectedTopCard = selectedPile.getTop();
        if(selectedTopCard==null || selectedTopCard.isEmpty())return;
        refreshView();
        CardHelper.dimCard(selectedTopCard);
        selected= selectedTopCard;
    }

    /**
     * Deals one step per call, driven by layoutTable until restored is set: 47 cards face down to
     * the stock, one to the foundation, then one to each column 0 to 3. That makes 47 + 1 + 4 = 52
     * cards. The sixth step sets restored, which ends the dealing.
     */
    private void dealNextStep() {
         if(isAnimating())return;
        hintIndex++;

        if(hintIndex==1){
            layout.gridCells.appendAllTurnedDown(board2.takeCards(47));
        }
        else if(hintIndex==2){
            layout.tileList.addFaceUp(board2.dealNext());
        }
        else if(hintIndex==3){
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        }
        else if(hintIndex==4){
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        }
        else if(hintIndex==5){
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        }

        else if(hintIndex==6){
            layout.columnList.get(3).addFaceUp(board2.dealNext());
            restored=true;
        }
        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();

        // passes: 0 waste to foundation, 1-4 column to foundation, 5-8 waste to column, 9-24 column to column
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;

            if (passIndex == 0 && layout.cellList.size()>0) {
                if(layout.tileList.size()>0){
                    Card leftTopCard = layout.cellList.getTop();
                    Card rightTopCard = layout.tileList.getTop();
                    if(canMoveOnto(leftTopCard,rightTopCard)){
                        alignCardTo(leftTopCard,rightTopCard);
                        passEnded=true;
                        break;
                    }

                }
            }



            if (passIndex > 0 && passIndex < 5) {
                // size() > 1 means the column holds a real card besides its empty slot.
                if(layout.columnList.get(passIndex-1).size()>1 && layout.tileList.size()>0){

                    Card leftTopCard = layout.columnList.get(passIndex-1).getTop();
                    Card rightTopCard = layout.tileList.getTop();
                    if(canMoveOnto(leftTopCard,rightTopCard)){

                        alignCardTo(leftTopCard,rightTopCard);

                        passEnded=true;
                        break;
                    }

                }
            }

            if (passIndex > 4 && passIndex < 9 && layout.cellList.size()>0) {

                if(layout.columnList.get(passIndex-5).size()>0){
                    Card leftTopCard = layout.cellList.getTop();
                    Card rightTopCard = layout.columnList.get(passIndex-5).getTop();
                    if(canMoveOnto(leftTopCard,rightTopCard)){
                        alignCardTo(leftTopCard,rightTopCard);
                        passEnded=true;
                        break;
                    }

                }
            }

            if (passIndex > 8 && passIndex < 25) {
                // For passes 9 to 24 the column pair is taken from the key: pass 15 gives key 6,
                // so column 1's top is tried on column 2. Passes where both indices are equal,
                // such as 14 (key 5, 1 and 1), are skipped.
                int key=passIndex-9;
                int targetIndex=key/4;
                int sourceIndex=key%4;

                if(targetIndex != sourceIndex && layout.columnList.get(targetIndex).size()>0 &&  layout.columnList.get(sourceIndex).size()>0){

                    Card leftTopCard = layout.columnList.get(targetIndex).getTop();
                    Card rightTopCard = layout.columnList.get(sourceIndex).getTop();

                    // A move onto an empty column is offered only when the moving column holds at
                    // least two real cards. Moving a lone card from one empty column to another
                    // would change nothing.
                    if(rightTopCard!=null && (!rightTopCard.isEmpty() || layout.columnList.get(targetIndex).size()>2)) {

                        if (canMoveOnto(leftTopCard, rightTopCard)) {
                            alignCardTo(leftTopCard, rightTopCard);
                            passEnded = true;
                            break;
                        }


                    }


                }


            }
        }


        // When no hint was found but the stock can still deal or the waste can still be recycled,
        // the stock's top card is pulsed.
        if (!passEnded && ( layout.gridCells.size()>1 || ( layout.cellList.size() > 0 && recycleCount>0))) {

            CardHelper.pulseCard(layout.gridCells.getTop());

        }


    }

    @Override
    protected void setupPiles() {
        // All 52 cards go into the deal, and the waste may be recycled twice.
        dealCards(52);
        recycleCount=2;
    }

    @Override
    public int getPassCount() {
        return 25;
    }

    /**
     * The game is not lost while the stock has cards, or while the waste has cards and recycles
     * remain. Otherwise the waste top is tried on the four columns and the foundation. Then each
     * column's top is tried on the other columns and the foundation. The game is lost only when
     * none of these moves is legal.
     */
    @Override
    public boolean isLost() {
        if ( layout.gridCells.size()>1) {
            return false;
        }

        if ( layout.cellList.size()>0 && recycleCount>0) {
            return false;
        }

        if(layout.cellList.size()>0){

            Card source=layout.cellList.getTop();
            if (canMoveOnto(source,layout.columnList.get(0).getTop())) {
                return false;
            }
            if (canMoveOnto(source,layout.columnList.get(1).getTop())) {
                return false;
            }
            if (canMoveOnto(source,layout.columnList.get(2).getTop())) {
                return false;
            }
            if (canMoveOnto(source,layout.columnList.get(3).getTop())) {
                return false;
            }

            if (canMoveOnto(source,layout.tileList.getTop())) {
                return false;
            }
        }

        for(int i=0;i<layout.columnList.size();i++){

            CardPile source=layout.columnList.get(i);
            if(source.size()>1){
                Card cardedTop = source.getTop();

                for(int j=0;j<layout.columnList.size();j++){
                    if(i==j)continue;
                    Card target = layout.columnList.get(j).getTop();
                    // An empty target column is skipped when the source holds just one real card;
                    // that move would not change the position.
                    if(target!=null && target.isEmpty() && source.size()<=2)continue;


                    if(canMoveOnto(cardedTop,target))return false;

                }


                if (canMoveOnto(cardedTop,layout.tileList.getTop())) {
                    return false;
                }


            }


        }






        return true;
    }

    @Override
    public boolean canRestart() {
        // A restart is allowed once more than 40 cards are on the foundation.
        return layout.tileList.size()>40;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // The game is won when all 52 cards are on the foundation. It is never reported as won
        // while an animation is running.
        return layout.tileList.size()==52;
    }

    @Override
    public void layoutTable() {

        if(!restored){
            dealNextStep();
            return;
        }

        updateSideBar();

        pauseAudio();
        checkAutoRestart();
        dealFromStock();
        checkGameEnd();


    }

    @Override
    public void onCardReleased(Card cardActor) {

        if (isAnimating()) {
            return;
        }
        CardPile selectedPile = findOwnerPile(cardActor);
        if (selectedPile == null) {
            return;
        }
        if (layout.gridCells.equals(selectedPile)) {
            recycleOrDraw();
        } else if (layout.cellList.equals(selectedPile)) {
            selectPileTop(selectedPile);
        } else if (layout.columnList.contains(selectedPile)) {

            if(selected!=null){

                // If the move is not legal, the selection stays in place and nothing moves.
                if (canMoveOnto(selected,selectedPile.getTop())) {
                    moveCardTo(selected, selectedPile);
                }
            }
            else{
                selectPileTop(selectedPile);
            }


        }



        else if (layout.tileList.equals(selectedPile)) {

            if(selected!=null && canMoveOnto(selected,selectedPile.getTop())){
                moveCardTo(selected, selectedPile);
            }
        }

    }

    @Override
    public void onCardPressed(Card cardActor) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile selectedPile = findOwnerPile(cardActor);
        if (selectedPile == null) {
            return;
        }
        if(layout.cellList.equals(selectedPile) || layout.columnList.contains(selectedPile)){
            if(cardActor==selectedPile.getTop() && canMoveOnto(cardActor,layout.tileList.getTop())){
                moveCardTo(cardActor,layout.tileList);
            }
        }
    }

    @Override
    public void refreshView() {
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected=null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        addEmptySlot(layout.gridCells);
    }
}
