/*
 * Implements the rules of an eight-column solitaire with four foundations and a face-down stock;
 * moveAcesToFoundation seeds the foundations with an ace of suit 1 or 2 or a king of suit 3 or 4.
 * createPiles builds the layout, and layoutTable first fills it one step per call through
 * dealStep; after the deal, each layoutTable call moves at most one starting card and checks for
 * the end of the game. Player input flows from onCardPressed and onCardReleased through
 * canMoveOnTableau into moveCard or dealFromStock. selectCard and refreshView share the
 * selectedCard field, and onMoveMade and isLost reuse the same move rules to scan for possible
 * moves and dead ends.
 */
package app.solitaire24;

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

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    public SolitaireGame(ActionCounter level2, CardSpacing boardSize, GameCallback callback) {
        super(level2, boardSize, callback);
    }

    /**
     * Decides whether selectedCard may be placed on targetCard by looking up the pile that owns
     * each card; a missing card or pile, or both cards in the same pile, means no move.
     */
    private boolean canMoveOnTableau(Card selectedCard, Card targetCard) {
        boolean flag = false;
        if (selectedCard != null && targetCard != null) {
            if (selectedCard.isEmpty()) {
                return false;
            } else {
                CardPile card1 = findOwnerPile(targetCard);
                CardPile card2 = findOwnerPile(selectedCard);
                if (card1 == null) {
                    return false;
                }
                if (card2 == null) {
                    return false;
                }
                if (card1.equals(card2)) {
                    return false;
                }
                // No column accepts a card while the stock still holds cards, so until it is dealt
                // out only foundation moves are legal.
                if (layout.gridCells.size() > 0 && layout.columnList.contains(card1)) {
                    return false;
                }
                if (selectedCard.isEmpty()) {
                    return false;
                }
                // Column to column, ranks may differ by exactly one in either direction, e.g. a 7
                // goes onto a 6 or an 8; an empty marker card as target accepts any rank.
                if (layout.columnList.contains(card2) && layout.columnList.contains(card1)) {
                    if (selectedCard.getRankValue() == targetCard.getRankValue() - 1) {
                        return true;
                    }

                    if (selectedCard.getRankValue() == targetCard.getRankValue() + 1) {
                        return true;
                    }

                    if (targetCard.isEmpty()) {
                        return true;
                    }
                } else if (layout.columnList.contains(card2) && layout.rowList.contains(card1) && CardHelper.hasSameSuit(selectedCard, targetCard)) {
                    // Suits 1 and 2 build upwards, the others build downwards
                    if (!CardHelper.hasSuit(selectedCard, Suit.SUIT_1) && !CardHelper.hasSuit(selectedCard, Suit.SUIT_2)) {
                        // Downward build: a 9 fits only on a 10 of the same suit.
                        if (selectedCard.getRankValue() == targetCard.getRankValue() - 1) {
                            flag = true;
                        }
                        return flag;
                    }
                    // Upward build: a 3 fits only on a 2 of the same suit.
                    return selectedCard.getRankValue() == targetCard.getRankValue() + 1;
                }
                // Any other pairing, such as moving from a foundation or from the stock, is
                // rejected.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the first foundation, scanning rowList from index 0, whose top card accepts
     * selectedCard, or null when none does; press-to-move, the move scan and loss detection all
     * use it.
     */
    private CardPile findTargetFoundation(Card selectedCard) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canMoveOnTableau(selectedCard, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves selectedCard onto the pile that owns targetCard; refreshView undims and clears the
     * selection before the transfer, and completeTurn runs before the piles change. Nothing
     * happens if either card or pile is missing.
     */
    private void moveCard(Card selectedCard, Card targetCard) {
        if (selectedCard != null && targetCard != null) {
            CardPile sourcePile = findOwnerPile(selectedCard);
            CardPile targetPile = findOwnerPile(targetCard);
            if (sourcePile != null && targetPile != null) {
                this.refreshView();
                completeTurn();
                sourcePile.removeCard(selectedCard);
                targetPile.addCard(selectedCard);
                GameHub.playSlideSound();
                this.playMoveSound();
            }
        }
    }

    /**
     * Moves at most one starting card per call because of the break: an ace of suit 1 or 2 to
     * foundation 0 or 1, a king of suit 3 or 4 to foundation 2 or 3. Each layoutTable call after
     * the deal runs it once.
     */
    private void moveAcesToFoundation() {
        if (this.isAnimating()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (CardHelper.hasSuit(card, Suit.SUIT_1) && CardHelper.hasRank(card, Rank.RANK_A)) {
                layout.columnList.get(i).removeCard(card);
                layout.rowList.get(0).addCard(card);
                GameHub.playSlideSound();
                break;
            } else if (CardHelper.hasSuit(card, Suit.SUIT_2) && CardHelper.hasRank(card, Rank.RANK_A)) {
                layout.columnList.get(i).removeCard(card);
                layout.rowList.get(1).addCard(card);
                GameHub.playSlideSound();
                break;
            } else if (CardHelper.hasSuit(card, Suit.SUIT_3) && CardHelper.hasRank(card, Rank.RANK_K)) {
                layout.columnList.get(i).removeCard(card);
                layout.rowList.get(2).addCard(card);
                GameHub.playSlideSound();
                break;
            } else if (CardHelper.hasSuit(card, Suit.SUIT_4) && CardHelper.hasRank(card, Rank.RANK_K)) {
                layout.columnList.get(i).removeCard(card);
                layout.rowList.get(3).addCard(card);
                GameHub.playSlideSound();
                break;
            }
        }
        this.playMoveSound();
    }

    /**
     * Top column card chosen by selectCard and dimmed; refreshView undims and clears it, and
     * onCardReleased tries to move it onto the released card.
     */
    private Card selectedCard = null;

    /**
     * Deals one stock card face up onto each column from column 0 onward, stopping when the stock
     * runs out, e.g. with 5 cards left columns 0-4 get one each and 5-7 none. No cards move when
     * the stock is empty.
     */
    private void dealFromStock() {
        completeTurn();
        this.refreshView();
        if (layout.gridCells.size() > 0) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                if (layout.gridCells.size() > 0) {
                    Card card = layout.gridCells.getTop();
                    if (card != null) {
                        card.turnFaceUp();
                        layout.columnList.get(i).addCard(card);
                        layout.gridCells.removeCard(card);
                    }
                }
            }
            GameHub.playSlideSound();

            this.updateSideBar();
            this.playMoveSound();
        }
    }

    /**
     * Only the top card of a column can be selected; refreshView clears any earlier selection
     * first, so at most one card is dimmed at a time.
     */
    private void selectCard(Card selectedCard) {
        CardPile pile = findOwnerPile(selectedCard);
        if (pile == null) {
            return;
        }
        this.refreshView();
        if (selectedCard.isEmpty()) {
            return;
        }
        if (layout.columnList.contains(pile) && selectedCard.equals(pile.getTop())) {
            this.selectedCard = selectedCard;
            CardHelper.dimCard(selectedCard);
        }
    }

    /**
     * Uses hintIndex as a step counter: step 1 puts 44 cards face down into the stock, steps 2 to
     * 9 deal one face-up card to columns 0 to 7, and step 9 sets restored so that later
     * layoutTable calls run the play phase. 44 + 8 covers the 52 cards requested in setupPiles.
     */
    private void dealStep() {
        if (this.isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(44));
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
            restored = true;
        }
        this.playPutSound();
    }

    /**
     * Scans candidate moves, resuming after the last passIndex so that repeated calls move on to
     * later candidates, and hands the first match to alignCardTo. Example: i = 19 gives source (19
     * - 8) / 8 = 1 and target 11 % 8 = 3, so the top of column 1 is tested onto column 3. When
     * nothing is found, the stock's top card is pulsed instead.
     */
    @Override
    public void onMoveMade() {
        if (this.isAnimating()) {
            return;
        }
        this.initPasses();
        // Indices 0-7: column to foundation, 8-71: column to column pairs, 72-79: column onto a single top card
        for (int i = passIndex + 1; i < passLimit; i++) {
            this.passIndex = i;
            if (i > -1 && i < 8 && layout.columnList.get(i).size() > 0) {
                Card selectedCard = layout.columnList.get(i).getTop();
                CardPile targetPile = findTargetFoundation(selectedCard);
                if (targetPile != null) {
                    this.alignCardTo(selectedCard, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }
            if (i > 7 && i < 72) {
                int sourcePileIndex = (i - 8) / 8;
                int targetPileIndex = (i - 8) % 8;
                // Pairs that name the same column, e.g. i = 17 giving column 1 onto column 1, are
                // skipped.
                if (sourcePileIndex != targetPileIndex && layout.columnList.get(sourcePileIndex).size() > 0 && layout.columnList.get(targetPileIndex).size() > 0) {
                    Card selectedCard = layout.columnList.get(sourcePileIndex).getTop();
                    Card targetCard = layout.columnList.get(targetPileIndex).getTop();
                    if (targetCard != null && !targetCard.isEmpty() && this.canMoveOnTableau(selectedCard, targetCard)) {
                        this.alignCardTo(selectedCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (i > 71 && i < 80) {
                int sourcePileIndex = i - 72;
                // Only a column with more than two cards is offered onto the single top card that
                // findSingleTopCard returns.
                if (layout.columnList.get(sourcePileIndex).size() > 2) {
                    Card selectedCard = layout.columnList.get(sourcePileIndex).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        this.alignCardTo(selectedCard, targetCard);
                        passEnded = true;
                        break;
                    }
                }
            }
            // adjustPassIndex may change i, and the loop's i++ applies after it.
            i = adjustPassIndex(i);
        }
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        this.dealCards(52);
    }

    /**
     * Matches the 80 candidate indices scanned in onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 80;
    }

    /**
     * The game is lost only when the stock is empty, findSingleTopCard finds nothing, and no
     * column top can go to a foundation or onto another column's top. A target column topped by an
     * empty marker card still counts as a way out when the source column has more than two cards,
     * matching the third range in onMoveMade.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 0) {
            return false;
        }
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() != 0) {
                Card selectedCard = layout.columnList.get(i).getTop();
                if (findTargetFoundation(selectedCard) != null) {
                    return false;
                }
                for (int i1 = 0; i1 < layout.columnList.size(); i1++) {
                    if (i != i1 && layout.columnList.get(i1).size() != 0) {
                        Card targetCard = layout.columnList.get(i1).getTop();
                        if (targetCard == null || !targetCard.isEmpty()) {
                            if (this.canMoveOnTableau(selectedCard, targetCard)) {
                                return false;
                            }
                        } else if (layout.columnList.get(i).size() > 2) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once the foundations together hold more than 46 cards as counted by countCards.
        return SolitaireHelper.countCards(layout.rowList) > 46;
    }

    @Override
    public boolean isWon() {
        // Won when every foundation reports size 14 and no animation is running.
        return !this.isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Drives both phases: before restored is set, each call advances the deal by one step.
     * Afterwards it refreshes the stock counter, moves one starting card and checks for the end of
     * the game.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            this.dealStep();
        } else {
            this.updateSideBar();
            this.pauseAudio();
            this.checkAutoRestart();
            this.moveAcesToFoundation();
            this.refreshView();
            this.checkGameEnd();
        }
    }

    /**
     * A release on the stock deals a round. Otherwise the current selection moves onto the
     * released card when the rules allow; failing that, the released card becomes the new
     * selection.
     */
    @Override
    public void onCardReleased(Card releasedCard) {
        if (this.isAnimating()) {
            return;
        }
        if (layout.gridCells.containsCard(releasedCard)) {
            this.dealFromStock();
        } else if (this.canMoveOnTableau(selectedCard, releasedCard)) {
            this.moveCard(selectedCard, releasedCard);
        } else {
            this.selectCard(releasedCard);
        }
    }

    /**
     * A press on a column's top card, or on a card in any other pile, sends it straight to an
     * accepting foundation when one exists; lower column cards are ignored, and nothing happens
     * while isDoubleClickOff is true.
     */
    @Override
    public void onCardPressed(Card pressedCard) {
        if (this.isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile pile = findOwnerPile(pressedCard);
        if (pile == null) {
            return;
        }
        if (layout.columnList.contains(pile) && !pressedCard.equals(pile.getTop())) {
            return;
        }
        CardPile targetPile = findTargetFoundation(pressedCard);
        if (targetPile != null) {
            this.moveCard(pressedCard, targetPile.getTop());
        } else {
            this.selectCard(pressedCard);
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Creates 8 columns and 4 foundations, each starting with an empty slot; the foundation order
     * fixes where moveAcesToFoundation places each suit.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
