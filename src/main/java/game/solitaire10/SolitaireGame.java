/*
 * Runs a patience game on sixteen columns and four foundations, plus one slot whose card triggers
 * a reshuffle. Each layoutTable call deals one card until the deal ends: four aces go to the
 * foundations, then three cards go to each column. After the deal it runs the turn upkeep and at
 * most one automatic foundation move. Only column top cards move, either onto a foundation top of
 * the same suit one rank below them or onto another column top of the same suit one rank above
 * them. Two reshuffles are allowed before a stuck game counts as lost.
 */
package game.solitaire10;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2, HeldCardHandler {
    /**
     * Card selected from a column and dimmed while it is held. refreshView undims it and resets
     * this field to null.
     */
    private Card pickedCard = null;

    /**
     * Pile the deal draws from, built on the first deal step from board2's first 52 cards.
     */
    private CardPile deck = null;

    /**
     * Moves at most one card per call. The first column, in index order, whose top card fits a
     * foundation gives up that card, and then the method returns.
     */
    private void autoMoveToFoundation() {
        if (isAnimating())
            return;

        if (SolitaireHelper.isAutoProcessOff())
            return;

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 0)
                continue;
            CardPile sourcePile = layout.columnList.get(i);

            Card card = sourcePile.getTop();
            CardPile targetPile = findFoundationPile(card);
            if (targetPile != null) {
                finishMove();
                targetPile.addCard(card);
                sourcePile.removeCard(card);
                refreshView();
                GameHub.playSlideSound();
                playMoveSound();
                return;
            }
        }
    }

    /**
     * Both cards must sit in different known piles, and the card must come from a column, so
     * foundation cards never move again. On a column the card must share the target's suit and be
     * one rank value lower, e.g. 6 onto 7. On a foundation it must share the suit and be one value
     * higher, e.g. 8 onto 7. A null card gives false, which covers a release when nothing is
     * selected.
     */
    private boolean canStackOn(Card card, Card target) {
        if (card == null)
            return false;
        if (target == null)
            return false;
        if (card.isEmpty())
            return false;

        CardPile targetOwner = findOwnerPile(target);
        CardPile sourceOwner = findOwnerPile(card);

        if (targetOwner == null)
            return false;
        if (sourceOwner == null)
            return false;
        if (targetOwner.equals(sourceOwner))
            return false;

        if (!layout.columnList.contains(sourceOwner))
            return false;
        if (layout.columnList.contains(targetOwner))
            return CardHelper.hasSameSuit(card, target) && card.getRankValue() == target.getRankValue() - 1;

        if (layout.rowList.contains(targetOwner) && CardHelper.hasSameSuit(card, target)
                && card.getRankValue() == target.getRankValue() + 1)
            return true;

        return false;
    }

    /**
     * Once no reshuffles are left, the reshuffle card leaves the stage and the slot is emptied, so
     * onCardReleased can no longer trigger reshuffleAndDeal.
     */
    private void clearReshuffleCard() {
        if (recycleCount == 0) {
            removeHeldCard();
            layout.markList.clear();
        }
    }

    /**
     * Empty foundations are skipped, so a foundation only grows from a card already on it; the
     * deal starts each foundation with an ace.
     */
    private CardPile findFoundationPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() == 0)
                continue;
            if (canStackOn(card, layout.rowList.get(i).getTop()))
                return layout.rowList.get(i);
        }
        return null;
    }

    /**
     * Performs no rule check; every caller tests canStackOn or findFoundationPile first.
     * refreshView clears pickedCard before the move, but the card argument is already captured.
     */
    private void moveCard(Card card, Card target) {
        if (card == null)
            return;
        if (target == null)
            return;

        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(target);

        if (sourcePile == null)
            return;
        if (targetPile == null)
            return;

        refreshView();
        completeTurn();
        sourcePile.removeCard(card);
        targetPile.addCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * The earlier selection is undimmed first, unless an animation is running.
     */
    private void selectCard(Card card) {
        refreshView();
        pickedCard = card;
        CardHelper.dimCard(card);
    }

    // Deals one card per call: the four aces first, then three cards to each column.
    private void dealNextCard() {
        // Returning before the increment leaves hintIndex unchanged, so no deal step is skipped
        // while cards are animating.
        if (isAnimating())
            return;

        // Steps 5 to 52 send one card each to column (hintIndex - 5) / 3, e.g. step 20 goes to
        // column 5, giving three cards in each of the 16 columns.
        hintIndex++;

        if (hintIndex == 1) {
            deck = new CardPile(board2.subPile(0, 52));
            layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 4) {
            layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addAll(deck.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addAll(deck.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(deck.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(4).addAll(deck.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addAll(deck.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addAll(deck.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(5).addAll(deck.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(5).addAll(deck.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addAll(deck.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(6).addAll(deck.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(6).addAll(deck.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).addAll(deck.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(7).addAll(deck.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(7).addAll(deck.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(7).addAll(deck.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(8).addAll(deck.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(8).addAll(deck.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(8).addAll(deck.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(9).addAll(deck.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(9).addAll(deck.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(9).addAll(deck.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(10).addAll(deck.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(10).addAll(deck.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(10).addAll(deck.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(11).addAll(deck.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(11).addAll(deck.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(11).addAll(deck.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(12).addAll(deck.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(12).addAll(deck.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(12).addAll(deck.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(13).addAll(deck.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(13).addAll(deck.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(13).addAll(deck.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(14).addAll(deck.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(14).addAll(deck.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(14).addAll(deck.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(15).addAll(deck.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(15).addAll(deck.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(15).addAll(deck.takeCard());
            // The last step marks the deal as done, so the next layoutTable call runs the play
            // upkeep instead of dealing.
            restored = true;
        }

        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;

        initPasses();
        // Passes 0..15 try column-to-foundation moves, 16..271 try column-to-column pairs.
        int i = passIndex;
        while (++i < passLimit) {
            // Each pass is stored before it is tested, so when the loop breaks, passIndex names
            // the hint just shown.
            passIndex = i;
            if (i > -1 && i < 16) {
                if (layout.columnList.get(i).size() > 0) {
                    Card card = layout.columnList.get(i).getTop();
                    CardPile targetPile = findFoundationPile(card);
                    if (targetPile != null) {
                        alignCardTo(card, targetPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 15 && i < 272) {
                // For pass 16 + k, the top of column k % 16 is tried onto the top of column k /
                // 16. For example, pass 49 gives k = 33, column 1 onto column 2, while pass 50
                // gives k = 34, one column onto itself, which is skipped.
                int idx = i - 16;
                int offset = idx % 16;
                int row = idx / 16;
                if (offset != row) {
                    CardPile landingPile = layout.columnList.get(offset);
                    CardPile sourcePile = layout.columnList.get(row);
                    if (landingPile.size() > 0 && sourcePile.size() > 0) {
                        Card card = landingPile.getTop();
                        Card baseCard = sourcePile.getTop();
                        if (canStackOn(card, baseCard)) {
                            placeBelow(card, baseCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            i = adjustPassIndex(i);
        }

        // When no move is found, the reshuffle card is pulsed as the hint.
        if (passEnded == false)
            CardHelper.pulseCard(layout.markList.getTop());
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        // Two reshuffles per game; reshuffleAndDeal spends one each time, and isLost reports
        // nothing until both are used.
        recycleCount = 2;
    }

    @Override
    public int getPassCount() {
        // 16 foundation passes plus 16 × 16 column pairs.
        return 272;
    }

    /**
     * Foundation cards never return to columns, so at most 48 cards are redealt and col stays
     * within 0..15. For example, 10 cards fill columns 0 to 2 and put one card in column 3.
     */
    public void reshuffleAndDeal() {
        completeTurn();
        refreshView();
        CardPile buffer = new CardPile();
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            for (int j = 0; j < pile.size(); j++)
                buffer.addCard(pile.cardAt(j));
            pile.clear();
        }

        buffer.shuffle();
        // Starts at -1 because i = 0 already meets i % 3 == 0 and moves col to column 0.
        int col = -1;
        for (int i = 0; i < buffer.size(); i++) {
            if (i % 3 == 0) {
                col++;
            }
            layout.columnList.get(col).addCard(buffer.cardAt(i));
        }

        GameHub.playSlideSound();
        recycleCount--;
        playMoveSound();
        history.clear();
        checkGameEnd();
    }

    @Override
    public boolean isLost() {
        // Empty columns are never targets, because every move lands on a card.
        if (recycleCount > 0)
            return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 0)
                continue;
            Card card = layout.columnList.get(i).getTop();
            CardPile raisePile = findFoundationPile(card);
            if (raisePile != null)
                return false;

            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j) {
                    if (layout.columnList.get(j).size() == 0)
                        continue;
                    Card raiseCard = layout.columnList.get(j).getTop();
                    if (canStackOn(card, raiseCard))
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once more than 30 cards sit on the foundations, the four dealt aces included.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating())
            return false;

        // Four foundations of 13 cards each hold all 52 cards.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        // During play, the reshuffle card is cleared before the refresh, and the single automatic
        // move runs before the end check, so that check sees the moved card.
        if (!restored) {
            dealNextCard();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            clearReshuffleCard();
            refreshView();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A release on a column card below the top does nothing.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating())
            return;

        CardPile probePile = findOwnerPile(card);
        if (probePile == null)
            return;

        if (layout.markList.containsCard(card))
            reshuffleAndDeal();
        else if (layout.columnList.contains(probePile)) {
            // canStackOn is false when nothing is selected, so a first tap on a column top becomes
            // the selection.
            if (card.equals(probePile.getTop()) && canStackOn(pickedCard, card))
                moveCard(pickedCard, card);
            else if (card.equals(probePile.getTop()))
                selectCard(card);
        } else if (layout.rowList.contains(probePile)) {
            if (canStackOn(pickedCard, card))
                moveCard(pickedCard, card);
        }
    }

    /**
     * Sends a pressed column top card straight to a fitting foundation or else selects it. Cards
     * in the reshuffle slot are left to onCardReleased.
     */
    @Override
    public void onCardPressed(Card cardPressed) {
        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff())
            return;

        if (layout.markList.containsCard(cardPressed))
            return;

        CardPile probePile = findOwnerPile(cardPressed);
        if (probePile == null)
            return;

        if (!layout.columnList.contains(probePile))
            return;

        if (probePile.getTop() != null && !cardPressed.equals(probePile.getTop()))
            return;

        CardPile targetPile = findFoundationPile(cardPressed);
        if (targetPile != null)
            moveCard(cardPressed, targetPile.getTop());
        else
            selectCard(cardPressed);
    }

    @Override
    public void refreshView() {
        if (isAnimating())
            return;

        if (pickedCard != null) {
            CardHelper.undimCard(pickedCard);
            pickedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // dealNextCard and onMoveMade index these piles by fixed numbers, so the counts of 16 and
        // 4 must stay in step with them.
        for (int i = 0; i < 16; i++)
            layout.columnList.add(new CardPile());
        for (int i = 0; i < 4; i++)
            layout.rowList.add(new CardPile());
        addSpecialSlot(layout.markList);
    }

    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback levelListener) {
        super(level, boardSize, levelListener);
    }
}
