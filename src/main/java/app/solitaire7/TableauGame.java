package app.solitaire7;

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

/*
 * Solitaire with 12 tableau piles and 4 foundation piles that start with aces
 */
public abstract class TableauGame extends SolitaireBase implements GameListener2 {

    /**
     * Null while nothing is selected. Only selectCard sets it, refreshView clears it, and the card
     * stays dimmed while it is held here.
     */
    private Card selectedCard = null;

    // dealer is used in layout stage
    private CardPile dealer = null;

    public TableauGame(ActionCounter parent, CardSpacing boardSize, GameCallback callback) {
        super(parent, boardSize, callback);
    }

    /**
     * Moves at most one card per call: the top card of the leftmost tableau pile that fits a
     * foundation.
     */
    private void autoMoveToFoundation(){
        // move a tableau top card to a foundation automatically

        if (isAnimating()) return;

        // check if this feature is on
        if (SolitaireHelper.isAutoProcessOff()) return;

        CardPile foundationPile = null;
        CardPile tableauPile = null;
        Card top = null;

        // top and tableauPile keep the values from the column that broke the loop. If no column
        // fits, foundationPile stays null and nothing moves.
        for (int i = 0; i < layout.columnList.size(); i++) {
            top = layout.columnList.get(i).getTop();
            tableauPile = layout.columnList.get(i);
            if (top == null || top.isEmpty()) continue;
            foundationPile = findTargetPile(top);
            if (foundationPile != null) break;
        }

        if (foundationPile != null) {
            finishMove();

            foundationPile.addCard(top);
            tableauPile.removeCard(top);
            refreshView();
            CardHelper.undimCard(top);

            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Only a tableau top card moves. Onto a tableau pile it needs the same suit and a rank value
     * one lower. Onto a foundation it needs the same suit and a rank value one higher. Null
     * arguments are rejected, so callers may pass getTop() of any pile.
     */
    private boolean canStackOn(Card source, Card destination){
        // checks if source card can be placed on destination card

        if (source == null || destination == null) return false;
        if (source.isEmpty()) return false;

        CardPile destinationPile = findOwnerPile(destination);
        CardPile sourcePile = findOwnerPile(source);

        if (destinationPile == null || sourcePile == null) return false;
        if (destinationPile.equals(sourcePile)) return false;

        // only the top card of the source pile can be moved
        if (!source.equals(sourcePile.getTop())) return false;

        // the destination must be the top card of its pile
        if (!destination.equals(destinationPile.getTop())) return false;

        // only cards from tableau piles are moved
        if (!layout.columnList.contains(sourcePile)) return false;
        // An empty tableau slot accepts any card. Foundations get no empty slot and start from the
        // aces dealt first.
        if (layout.columnList.contains(destinationPile)){
            // an empty tableau card takes any card, otherwise same suit and one rank value lower
            return destination.isEmpty() || CardHelper.hasSameSuit(source, destination) && source.getRankValue() == destination.getRankValue()-1;
        }

        return layout.rowList.contains(destinationPile) && CardHelper.hasSameSuit(source, destination) && source.getRankValue() == destination.getRankValue()+1;
    }

    /**
     * Checks foundations in list order and returns the first that fits, or null if none does.
     */
    private CardPile findTargetPile(Card touchedCard) {
        // finds a foundation pile the card can be placed on

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(touchedCard, layout.rowList.get(i).getTop()))return layout.rowList.get(i);
        }
        return null;
    }

    /**
     * Moves only sourceCard and does no legality check, so every caller tests canStackOn first.
     * completeTurn runs before the piles change.
     */
    private void moveStack(Card sourceCard, Card targetCard) {
        // moves the source card onto the pile of the target card

        if (sourceCard == null || targetCard == null) return;

        CardPile sourcePile = findOwnerPile(sourceCard);
        CardPile destinationPile = findOwnerPile(targetCard);

        // we need both ends of stack movement specified
        if (sourcePile == null || destinationPile == null) return;

        completeTurn();
        // place source card to destination top
        destinationPile.addCard(sourceCard);
        sourcePile.removeCard(sourceCard);
        refreshView();

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * refreshView runs first, so the previous selection is undimmed and cleared even when the new
     * card is rejected.
     */
    private void selectCard(Card sourceCard) {
        // selects the card if it is the top card of its pile

        refreshView();

        if (sourceCard == null) return;

        CardPile sourcePile = findOwnerPile(sourceCard);

        if (sourcePile == null) return;

        if (sourceCard.isEmpty()) return;

        // only top card is allowed to be selected
        if (!sourceCard.equals(sourcePile.getTop())) return;

        selectedCard = sourceCard;

        CardHelper.dimCard(sourceCard);

    }

    /**
     * hintIndex counts deal steps, one per call. A call made during animation returns before
     * counting, so no step is skipped.
     */
    private void dealCard() {
        if (isAnimating()) return;
        hintIndex++;

        // deal
        if (hintIndex == 1) {
            dealer = new CardPile(board2);
            layout.rowList.get(0).addCard(dealer.removeFirstWithFace(Rank.RANK_A));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(dealer.removeFirstWithFace(Rank.RANK_A));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(dealer.removeFirstWithFace(Rank.RANK_A));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(dealer.removeFirstWithFace(Rank.RANK_A));
        } else if (hintIndex == 5) {
            // Steps 5 to 52 take one card each. Columns 0, 1, 2, 3, 6, 7, 8 and 9 get five each
            // (40 cards), and columns 4 and 10 get four each. 40 + 4 + 4 + 4 aces = 52. Columns 5
            // and 11 get none.
            layout.columnList.get(0).addAll(dealer.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addAll(dealer.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addAll(dealer.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(0).addAll(dealer.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(0).addAll(dealer.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(dealer.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addAll(dealer.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addAll(dealer.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addAll(dealer.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(1).addAll(dealer.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addAll(dealer.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).addAll(dealer.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addAll(dealer.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addAll(dealer.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addAll(dealer.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addAll(dealer.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addAll(dealer.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addAll(dealer.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).addAll(dealer.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(3).addAll(dealer.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).addAll(dealer.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addAll(dealer.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addAll(dealer.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addAll(dealer.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(6).addAll(dealer.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).addAll(dealer.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).addAll(dealer.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).addAll(dealer.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(7).addAll(dealer.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(7).addAll(dealer.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(8).addAll(dealer.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(8).addAll(dealer.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(8).addAll(dealer.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(8).addAll(dealer.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(8).addAll(dealer.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(9).addAll(dealer.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(9).addAll(dealer.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(9).addAll(dealer.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(9).addAll(dealer.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(9).addAll(dealer.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(4).addAll(dealer.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(4).addAll(dealer.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(4).addAll(dealer.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(4).addAll(dealer.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(10).addAll(dealer.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(10).addAll(dealer.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(10).addAll(dealer.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(10).addAll(dealer.takeCard());
            // Marks the deal as finished, which switches layoutTable from dealing to play.
            restored = true;
        }
        playPutSound();
    }

     @Override
     public void onMoveMade() {
         // searches the next possible move, continuing after the last checked pass

         if (isAnimating()) return;

         initPasses();

         // passIndex persists between calls, so each call resumes where the last hint left off.
         // Pass 0 checks nothing.
         for (int i = passIndex + 1; i < passLimit; i++) {

             passIndex = i;

             // passes 1..11: top card of a tableau pile onto a foundation
             if (i > 0 && i < 12){
                 Card topColumnCard = layout.columnList.get(i).getTop();
                 CardPile otherPile = findTargetPile(topColumnCard);

                 if (otherPile != null) {
                     alignCardTo(topColumnCard, otherPile.getTop());

                     passEnded = true;
                     // break out of the pass cycle
                     break;
                 }
             }

             // passes 12..155: top card of one tableau pile onto another
             if (i > 11 && i < 156) {

                 // i - 12 = sourcePileIdx * 12 + destinationPileIdx
                 int sourcePileIdx = (i - 12) / 12;
                 int destinationPileIdx = (i - 12) % 12;

                 CardPile sourcePile = layout.columnList.get(sourcePileIdx);
                 CardPile destinationPile = layout.columnList.get(destinationPileIdx);

                 // only between different piles that hold more than one card
                 if (sourcePileIdx != destinationPileIdx && sourcePile.size() > 1 && destinationPile.size() > 1) {

                     Card sourceCard = sourcePile.getTop();
                     Card destinationCard = destinationPile.getTop();

                     if (sourceCard != null && destinationCard != null && canStackOn(sourceCard, destinationCard)){
                         // Only the hint drawing differs by orientation.
                         if (SolitaireHelper.isPortrait()) {
                             alignCardTo(sourceCard, destinationCard);
                         }else{
                             placeBelow(sourceCard, destinationCard);
                         }

                         passEnded = true;
                         // break out of the pass cycle
                         break;
                     }
                 }
             }

             // passes 156..167: top card of a tableau pile holding more than two cards onto a single top card
             if (i > 155 && i < 168) {
                 if (layout.columnList.get(i - 156).size() > 2) {

                     Card topColumnCard = layout.columnList.get(i - 156).getTop();

                     if (topColumnCard != null && !topColumnCard.isEmpty()) {
                         Card singleCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                         if (singleCard != null) {
                             alignCardTo(topColumnCard, singleCard);

                             passEnded = true;
                             // break out of the pass cycle
                             break;
                         }
                     }
                 }
             }

             // The helper may change i, and the loop continues from the index it returns.
             i = adjustPassIndex(i);
         }
     }

    @Override
    public boolean isDealComplete(CardPile takenPile) {
        return true;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // 168 = 12 + 12 * 12 + 12, matching the three pass ranges decoded in onMoveMade.
        return 168;
    }

    @Override
    public boolean isLost(){
        // a move onto a single top card is still possible
        Card singleCard = SolitaireHelper.findSingleTopCard(layout.columnList);
        // If a single top card exists, a move is still possible, so the game is not lost.
        if (singleCard != null) {
            return false;
        }

        // Any foundation move or tableau-to-tableau move found means the game is not lost. A null
        // top is passed through, since canStackOn returns false for it.
        for (int tableauPileIndex =0; tableauPileIndex < layout.columnList.size(); tableauPileIndex++){
            // at least 1 card can be moved to the foundation
            if (findTargetPile(layout.columnList.get(tableauPileIndex).getTop()) != null) return false;

            // check if a top card can be moved onto another tableau pile
            for (int ownPileIndex =0; ownPileIndex < layout.columnList.size(); ownPileIndex++){

                // compare different stacks
                if (tableauPileIndex == ownPileIndex) continue;

                Card source = layout.columnList.get(tableauPileIndex).getTop();
                Card destination = layout.columnList.get(ownPileIndex).getTop();

                if (canStackOn(source, destination)) return false;
            }

        }

        return true;
    }

    @Override
    public boolean canRestart() {
        // The count includes the four aces dealt at the start.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // wait until animation is over
        if (isAnimating()) return false;

        // All four foundations holding 13 cards each means all 52 cards are placed.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    /**
     * Called repeatedly. Until restored is set, each call deals one step. After that, each call
     * checks restart, makes at most one automatic foundation move, and checks for the end of the
     * game.
     */
    @Override
    public void layoutTable() {
        // deal one card per call until all cards are dealt
        if (!restored) {
            dealCard();
        }else{
            pauseAudio();
            checkAutoRestart();
            // move a card to a foundation if auto-processing is on
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        // selects a tableau top card or moves the selected card onto the given one

        if (isAnimating()) return;

        CardPile ownPile = findOwnerPile(card);

        if (ownPile == null) return;

        // Inside the tableau: with no selection, a top card is selected. With a selection, the
        // card moves if legal, or else the touched top card becomes the new selection.
        if (layout.columnList.contains(ownPile)){
            if (selectedCard == null){
                // select the card if it is the top card of its pile
                if (card.equals(ownPile.getTop())) selectCard(card);
            } else{
                if (canStackOn(selectedCard, card)){
                    // place stack on top of another one
                    moveStack(selectedCard, card);
                }else{
                    // stack can not be placed - let's replace selected card with a new one
                    if (card.equals(ownPile.getTop())) selectCard(card);
                }
            }
        } else{
            // The target is a foundation here. selectedCard may be null, and canStackOn then
            // returns false, so nothing happens.
            if (canStackOn(selectedCard, card)){
                // place stack on top of another one
                moveStack(selectedCard, card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
        // moves the top card to a foundation if possible

        // check animation status
        if (isAnimating()) return;

        // check if this feature is on
        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile ownPile = findOwnerPile(card);
        if (ownPile == null) return;

        // An empty pile with a null top does not return here. The loop below then finds no legal
        // move.
        if (ownPile.getTop() != null && !card.equals(ownPile.getTop())){
            // non-top card selected
            return;
        }

        // Tries foundations in list order and moves to the first that fits. canStackOn rejects
        // cards that are not in the tableau.
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile targetPile = layout.rowList.get(i);

            if (canStackOn(card, targetPile.getTop())){
                moveStack(card, targetPile.getTop());
                break;
            }
        }
    }

    /**
     * Also called after every move and before every selection, so no card stays dimmed once the
     * selection is dropped.
     */
    @Override
    public void refreshView() {
        // cancel currently selected card

        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);

            // reset selected card
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // 12 tableau (column) piles
        for (int i = 0; i < 12; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        // 4 foundation (row) piles
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
        }
    }
}
