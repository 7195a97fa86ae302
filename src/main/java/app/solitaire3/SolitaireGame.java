/*
 * Runs a pile-matching solitaire on 15 piles. Until restored is set, each layoutTable call deals
 * one of the 52 cards into the first 13 piles, four per pile; after that it runs the end-of-game
 * checks. A click selects the top card of a pile, and a later click moves that card onto another
 * pile's top when canMatch allows. The selected field is shared by onCardReleased, selectCard,
 * moveCard and refreshView. A pile is complete when its four cards share a rank, and isWon needs
 * all 13; onMoveMade steps through numbered passes and animates one suggested move per call.
 */
package app.solitaire3;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * The card currently chosen as the move source, kept dimmed while chosen; null means nothing
     * is chosen, and refreshView is the only place that clears it.
     */
    private Card selected = null;

    public SolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    /**
     * A null or empty source always fails, and an empty target card accepts any non-empty source.
     * Otherwise both cards must sit in known, different piles, the target pile must hold fewer
     * than 5 entries, and the source must share the rank of the target pile's top card.
     */
    private boolean canMatch(Card source, Card target) {
        if (source == null || target == null)
            return false;
        if (source.isEmpty())
            return false;
        if (target.isEmpty())
            return true;
        CardPile targetPile = findOwnerPile(target);
        CardPile sourcePile = findOwnerPile(source);
        if (targetPile == null)
            return false;
        if (sourcePile == null)
            return false;
        if (sourcePile == targetPile)
            return false;
        if (targetPile.size() == 5)
            return false;
        return CardHelper.hasSameRank(targetPile.getTop(), source);
    }

    /**
     * Needs exactly 5 entries and compares positions 2 to 4 with the rank at position 1. Position
     * 0 is never compared; in createPiles it is the first entry each pile gets, from addEmptySlot.
     * For example, four sevens after that entry make a complete set.
     */
    private boolean isCompleteSet(CardPile pile) {
        if (pile.size() != 5)
            return false;
        Rank set_rank = pile.cardAt(1).getRank();
        if (!CardHelper.hasRank(pile.cardAt(2), set_rank))
            return false;
        if (!CardHelper.hasRank(pile.cardAt(3), set_rank))
            return false;
        return CardHelper.hasRank(pile.cardAt(4), set_rank);
    }

    /**
     * completeTurn runs before either pile changes. The card is added to the target pile before it
     * is removed from its source, and then refreshView undims it and clears the selection.
     */
    private void moveCard(Card source, Card target) {
        if (source == null || target == null)
            return;
        CardPile toPile = findOwnerPile(target);
        CardPile fromPile = findOwnerPile(source);
        if (toPile == null || fromPile == null)
            return;
        completeTurn();
        toPile.addCard(source);
        fromPile.removeCard(source);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Clears any earlier selection first, so at most one card is dimmed at a time. A click on a
     * covered card selects the top card of its pile instead, so only top cards are ever selected.
     */
    private void selectCard(Card card) {
        refreshView();
        if (card.isEmpty())
            return;
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null)
            return;
        if (ownerPile.getTop() != null) {
            if (!card.equals(ownerPile.getTop()))
                card = ownerPile.getTop();
        }
        selected = card;
        CardHelper.dimCard(card);
    }

    // Deals one card per step, four cards to each of the first 13 piles
    private void revealNextStep() {
        // Does nothing while an animation runs, so hintIndex does not advance during one.
        if (isAnimating())
            return;
        // hintIndex is incremented before the checks, so call n deals to pile (n-1)/4. Calls 1 to
        // 4 go to pile 0, call 5 goes to pile 1, and call 52 goes to pile 12. Calls after 52 deal
        // nothing but still play the put sound.
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(8).addAll(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(9).addAll(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(10).addAll(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(11).addAll(board2.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(12).addAll(board2.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(12).addAll(board2.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(12).addAll(board2.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(12).addAll(board2.takeCard());
            // Marks dealing as finished, which switches layoutTable from dealing to its normal
            // checks.
            restored = true;
        }

        playPutSound();
    }

    @Override
    public void onMoveMade() {
        int top, list;
        Card source, target;
        if (isAnimating())
            return;
        initPasses();
        // Passes 0..224 try every pair of piles, passes 225..239 try each pile against a lone top card
        for (int next = passIndex + 1; next < passLimit; next = adjustPassIndex(passIndex) + 1) {
            passIndex = next;
            // Pass p uses pile p/15 as the source and pile p%15 as the target; pass 37 tries pile
            // 2's top card on pile 7's top card. Pairs of the same pile are skipped, and both
            // piles need more than one entry.
            if (passIndex > -1 && passIndex < 225) {
                top = passIndex / 15;
                list = passIndex % 15;
                if (top != list) {
                    if (layout.columnList.get(top).size() > 1) {
                        if (layout.columnList.get(list).size() > 1) {
                            source = layout.columnList.get(top).getTop();
                            target = layout.columnList.get(list).getTop();
                            if (canMatch(source, target)) {
                                // Slides the source card to a third of a column step left of the
                                // target as a hint. The break leaves passIndex at this pass, so
                                // the next call resumes at the following one.
                                source.moveTo(target.getX() - dimensions.stepX / 3.0F, target.getY());
                                break;
                            }
                        }
                    }
                }
            }
            if (passIndex > 224 && passIndex < 240) {
                // Pass p uses pile p-225 as the source, which needs more than two entries, and the
                // card from findSingleTopCard as the target.
                list = passIndex - 225;
                if (layout.columnList.get(list).size() > 2) {
                    source = layout.columnList.get(list).getTop();
                    target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (target != null) {
                        alignCardTo(source, target);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void setupPiles() {
        // Deals the whole 52-card deck.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 240;
    }

    @Override
    public boolean isLost() {
        // A pile holding just one entry means the game is not lost. Otherwise it is lost only when
        // no pile's top card can move onto any other pile's top card.
        int j;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() == 1)
                return false;
            for (j = 0; j < layout.columnList.size(); j++) {
                if (j != i) {
                    if (canMatch(layout.columnList.get(i).getTop(), layout.columnList.get(j).getTop())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Counts complete piles; 11 or more allows a restart, and this includes the winning count
        // of 13.
        int set_count = 0;
        CardPile list;
        for (int i = 0; i < layout.columnList.size(); i++) {
            list = layout.columnList.get(i);
            if (isCompleteSet(list)) {
                set_count++;
            }
        }
        return set_count > 10;
    }

    @Override
    public boolean isWon() {
        // A win is never reported while an animation runs.
        if (isAnimating())
            return false;
        int set_count = 0;
        CardPile list;
        for (int i = 0; i < layout.columnList.size(); i++) {
            list = layout.columnList.get(i);
            if (isCompleteSet(list))
                set_count++;
        }
        // All 13 piles must be complete sets, which uses every dealt card.
        return set_count == 13;
    }

    @Override
    public void layoutTable() {
        // Before dealing ends, each call places just one card and returns, so filling the table
        // takes 52 calls.
        if (!restored) {
            revealNextStep();
            return;
        }
        onBoardChanged();
        pauseAudio();
        checkAutoRestart();
        checkGameEnd();
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating())
            return;
        // The first release picks a card. The next release either moves the selection onto the
        // released card when canMatch allows, or switches the selection to the released card.
        if (selected == null) {
            selectCard(card);
        } else if (canMatch(selected, card)) {
            moveCard(selected, card);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {

    }

    @Override
    public void refreshView() {
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        CardPile list;
        layout = new LevelData();
        // Makes 15 piles although the deal fills only 13, so 2 piles start with nothing but their
        // empty slot.
        for (int i = 0; i < 15; i++) {
            list = new CardPile();
            layout.columnList.add(list);
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
