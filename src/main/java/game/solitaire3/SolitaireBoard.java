/*
 * Runs the rules of a same-suit, build-down solitaire. It uses seven tableau columns in
 * layout.columnList and four foundations in layout.rowList. Every pile starts with an empty slot
 * card, so a pile's size counts that slot. layoutTable drives play: until restored is set it deals
 * one card per call through dealStep, and afterwards it reveals a card, auto-moves to the
 * foundations and checks for an end. Taps go through onCardReleased and onCardPressed, which build
 * a selection in heldCards and move it with moveHeldTo. onMoveMade walks numbered passes, counted
 * by getPassCount, to start one automatic move per call, and isDealComplete rejects deals with
 * certain easy openings.
 */
package game.solitaire3;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {

    /**
     * The current selection, with each card dimmed by holdCardsFrom. The cards still sit in their
     * column, since moveHeldTo removes them from there only when a move is made, and refreshView
     * empties the selection.
     */
    private final CardPile heldCards = new CardPile();

    public SolitaireBoard ( ActionCounter counter, CardSpacing boardSize, GameCallback gameCallback ) {
        super(counter, boardSize, gameCallback);
    }

    /**
     * Moves at most one card per call: the top card of the first column, in index order, that some
     * foundation accepts. The break keeps foundationCard and sourcePile tied to the column that
     * produced toPile; without it both would drift on to later columns. Nothing happens while
     * animating or when auto-processing is switched off.
     */
    private void moveToFoundation ( ) {

        if (isAnimating())
            return;

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile sourcePile = null;
        CardPile toPile = null;
        Card foundationCard = null;

        for (int i = 0; i < layout.columnList.size(); i++) {

            foundationCard = layout.columnList.get(i).getTop();

            if (foundationCard != null) {

                sourcePile = layout.columnList.get(i);

                // Skips the slot card, which is the top card of an emptied column.
                if (!foundationCard.isEmpty()) {

                    toPile = findFoundationPile(foundationCard);

                    if (toPile != null)
                        break;
                }
            }
        }

        if (toPile != null) {

            finishMove();

            toPile.addCard(foundationCard);
            sourcePile.removeCard(foundationCard);
            refreshView();

            // The card may have been dimmed as part of a selection, so it is undimmed once it has
            // landed.
            CardHelper.undimCard(foundationCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Tells whether card a may be placed on card b, the top card of the pile that would receive
     * it; a must come from a column and must not be a slot card. On a column, a king may go onto
     * the slot of an empty column, or any card onto a card of its suit one rank higher, e.g. a 6
     * of hearts on a 7 of hearts. On a foundation, an ace may go on when the foundation holds only
     * its slot (size 1), or any card onto a card of its suit one rank lower. Null cards, piles not
     * found and any other target are refused.
     */
    private boolean canStackOn ( Card a, Card b ) {

        if (a == null)
            return false;

        if (b == null)
            return false;

        if (a.isEmpty())
            return false;

        CardPile toPile = findOwnerPile(b), fromPile = findOwnerPile(a);

        if (fromPile == null || toPile == null)
            return false;

        if (!layout.columnList.contains(fromPile))
            return false;

        if (layout.columnList.contains(toPile)) {
            return b.isEmpty() && CardHelper.hasRank(a, Rank.RANK_K) || CardHelper.hasSameSuit(a, b) && a.getRankValue() == b.getRankValue() - 1;
        }
        else if (layout.rowList.contains(toPile)) {
            return CardHelper.hasRank(a, Rank.RANK_A) && toPile.size() == 1 || CardHelper.hasSameSuit(a, b) && a.getRankValue() == b.getRankValue() + 1;
        }
        else return false;
    }

    /**
     * Returns the first foundation, in row order, whose top card accepts card, or null. Because
     * canStackOn requires a column as the source, a card outside the columns always yields null.
     */
    private CardPile findFoundationPile ( Card card ) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Scans from the end of the pile down to index 2 for three adjacent cards of one suit whose
     * ranks, in pile order, are r+1, r-1, r, e.g. the 8, 6 and 7 of clubs at indices 3, 4 and 5. A
     * triple whose last card is an ace is skipped, and a pile of fewer than three cards returns
     * false.
     */
    private boolean hasSequenceInPile ( CardPile pile ) {

        for (int i = pile.size() - 1; i > 1; i--) {

            Card a = pile.cardAt(i);

            if (CardHelper.hasRank(a, Rank.RANK_A))
                continue;

            Card b = pile.cardAt(i - 2);
            Card c = pile.cardAt(i - 1);

            if (CardHelper.hasSameSuit(b, c) && CardHelper.hasSameSuit(b, a) && a.getRankValue() == b.getRankValue() - 1 && a.getRankValue() == c.getRankValue() + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when fromPile starts with two cards of one suit, the second one rank above the first,
     * and toPile holds a card of that suit one rank above the second. For example, the 5 and 6 of
     * spades match a 7 of spades anywhere in toPile. fromPile must hold at least two cards.
     */
    private boolean canMoveRunOnto ( CardPile fromPile, CardPile toPile ) {

        Card a = fromPile.cardAt(0);
        Card b = fromPile.cardAt(1);

        if (!CardHelper.hasSameSuit(a, b))
            return false;

        if (b.getRankValue() != a.getRankValue() + 1)
            return false;

        for (int i = 0; i < toPile.size(); i++)
            if (CardHelper.hasSameSuit(toPile.cardAt(i), a) && b.getRankValue() == toPile.cardAt(i).getRankValue() - 1) {
                return true;
            }

        return false;
    }

    /**
     * True when fromPile's first card is not an ace and toPile holds a card of its suit exactly
     * one rank higher, e.g. a 9 of diamonds against a 10 of diamonds.
     */
    private boolean canRelocate ( CardPile fromPile, CardPile toPile ) {

        Card a = fromPile.cardAt(0);

        if (CardHelper.hasRank(a, Rank.RANK_A))
            return false;

        for (int i = 0; i < toPile.size(); i++)
            if (CardHelper.hasSameSuit(toPile.cardAt(i), a) && a.getRankValue() == toPile.cardAt(i).getRankValue() - 1) {
                return true;
            }

        return false;
    }

    /**
     * Tries to move the run that starts at index i of column pileId onto the top card of another
     * column, taking the first column in index order that canStackOn accepts. Slot tops are
     * skipped here, so this path never moves a king to an empty column. Returns true once
     * stackOnPile has been started, so the caller can end its pass.
     */
    private boolean tryMoveCard ( int i, int pileId ) {

        Card card = layout.columnList.get(pileId).cardAt(i);

        if (card == null || card.isFaceDown() || card.isEmpty())
            return false;

        for (int j = 0; j < layout.columnList.size(); j++) {

            if (pileId == j)
                continue;

            Card target = layout.columnList.get(j).getTop();

            if (target == null || target.isEmpty())
                continue;

            if (canStackOn(card, target)) {

                // The run is copied from index i to the end of the column, then wrapped in a new
                // pile before it is handed over.
                CardPile sourcePile = layout.columnList.get(pileId).copyFrom(i);
                stackOnPile(new CardPile(sourcePile), target);

                return true;
            }
        }
        return false;
    }

    /**
     * Moves the cards of sourcePile from the pile that owns its first card onto targetPile, and
     * completeTurn runs before any pile changes. refreshView must come after addAll, because
     * sourcePile is often heldCards itself and refreshView empties it.
     */
    private void moveHeldTo ( CardPile sourcePile, CardPile targetPile ) {

        if (sourcePile == null || targetPile == null)
            return;

        CardPile parentPile = findOwnerPile(sourcePile.cardAt(0));

        if (parentPile == null)
            return;

        completeTurn();

        parentPile.removeAll(sourcePile);
        targetPile.addAll(sourcePile);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Flips at most one face-down column top per call, the first in column order; any others wait
     * for a later layoutTable call.
     */
    private void revealCard(){

        if (isAnimating()){
            return;
        }

        for (int i = 0; i < layout.columnList.size(); i++) {

            Card card = layout.columnList.get(i).getTop();

            if (card != null && card.isFaceDown()) {

                CardHelper.flipCard(card);

                break;
            }
        }
    }

    /**
     * Replaces the selection with card and every card above it in its pile, skipping null,
     * face-down and slot cards, and dims each held card. refreshView runs first and drops the
     * previous selection, so selections never pile up across calls.
     */
    private void holdCardsFrom ( Card card ) {

        refreshView();

        CardPile sourcePile = findOwnerPile(card);

        if (sourcePile == null)
            return;

        for (int j = sourcePile.indexOfCard(card); j < sourcePile.size(); j++) {
            if (sourcePile.cardAt(j) != null && !sourcePile.cardAt(j).isFaceDown() && !sourcePile.cardAt(j).isEmpty()) {
                CardHelper.dimCard(sourcePile.cardAt(j));
                heldCards.addCard(sourcePile.cardAt(j));
            }
        }
    }

    /**
     * Searches for one automatic move and returns as soon as one is started. It resumes after
     * passIndex, so each call continues where the last one stopped. Pass numbers form bands whose
     * total getPassCount gives: passes 0 to 6 test column i's top card against the foundations,
     * then each column has one band with one pass per card, then four passes move kings. For
     * example, with column sizes 2 and 7, column 0 covers passes 7 and 8, column 1 covers 9 to 15,
     * and pass 9 is card 0 of column 1.
     */
    @Override public void onMoveMade ( ) {

        if (isAnimating()) {
            return;
        }

        initPasses();

        for (int i = passIndex + 1; i < passLimit; i++) {

            passIndex = i;

            /** Move top card of pile to foundation */
            if (i > -1 && i < 7) {

                Card source = layout.columnList.get(i).getTop();
                // For an empty column the source is its slot card, which canStackOn refuses, so
                // target is null.
                CardPile target = findFoundationPile(source);

                if (target != null) {

                    alignCardTo(source, target.getTop());
                    return;
                }
            }
            /** Stack run of pile 1 onto another pile */
            if (i > 6 && i < 7 + layout.columnList.get(0).size()) {
                // Subtracting the band start from i gives a card index within the column; index 0
                // is the slot card, which tryMoveCard refuses.
                if (tryMoveCard(i - 7, 0)) {
                    return;
                }
            }
            /** Stack run of pile 2 onto another pile */
            if (i > 6 + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                // Each later band starts where the previous one ended, so its bounds and offset
                // add up the sizes of all earlier columns.
                if (tryMoveCard(i - (7 + layout.columnList.get(0).size()), 1)) {
                    return;
                }
            }
            /** Stack run of pile 3 onto another pile */
            if (i > 6 + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                if (tryMoveCard(i - (7 + layout.columnList.get(1).size() + layout.columnList.get(0).size()), 2)) {
                    return;
                }
            }
            /** Stack run of pile 4 onto another pile */
            if (i > 6 + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                if (tryMoveCard(i - (7 + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()), 3)) {
                    return;
                }
            }
            /** Stack run of pile 5 onto another pile */
            if (i > 6 + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                if (tryMoveCard(i - (7 + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()), 4)) {
                    return;
                }
            }
            /** Stack run of pile 6 onto another pile */
            if (i > 6 + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                if (tryMoveCard(i - (7 + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()), 5)) {
                    return;
                }
            }
            /** Stack run of pile 7 onto another pile */
            if (i > 6 + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + layout.columnList.get(6).size() + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {
                if (tryMoveCard(i - (7 + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()), 6)) {
                    return;
                }
            }
            /** Move run starting at a king onto the target pile */
            if (i > 6 + layout.columnList.get(6).size() + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size() && i < 7 + 4 + layout.columnList.get(6).size() + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size()) {

                CardPile sourcePile;
                Card tappedCard = null;

                int kingCounter = -1;
                // targetIndex, from 0 to 3, picks which king this pass tries, counted in column
                // order over positions 1 and above.
                int targetIndex = i - (7 + layout.columnList.get(6).size() + layout.columnList.get(5).size() + layout.columnList.get(4).size() + layout.columnList.get(3).size() + layout.columnList.get(2).size() + layout.columnList.get(1).size() + layout.columnList.get(0).size());

                for (int j = 0; j < layout.columnList.size(); j++) {
                    for (int k = 1; k < layout.columnList.get(j).size(); k++) {
                        Card card = layout.columnList.get(j).cardAt(k);
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            kingCounter++;
                        }
                        // When the count equals targetIndex the inner scan stops. The card is kept
                        // only when k > 1, because a king at position 1 has nothing but the slot
                        // below it.
                        if (kingCounter == targetIndex) {
                            if (k > 1)
                                tappedCard = card;
                            break;
                        }
                    }
                }

                if (tappedCard != null && !tappedCard.isEmpty() && !tappedCard.isFaceDown() && (sourcePile = findOwnerPile(tappedCard)) != null) {

                    // The run from the chosen king to the top of its column is copied and fanned
                    // onto the card that findSingleTopCard picks among the columns. If no card is
                    // found, the loop goes on to the next pass.
                    CardPile subPile = sourcePile.copyFrom(sourcePile.indexOfCard(tappedCard));
                    Card target = SolitaireHelper.findSingleTopCard(layout.columnList);

                    if (target != null) {
                        fanOnPile(subPile, target);
                        return;
                    }
                }
            }

            // adjustPassIndex may change i before the loop increments it.
            i = adjustPassIndex(i);
        }
    }

    /**
     * Accepts a deal only if none of three easy openings occurs; each check runs in order, and the
     * first one found is logged with its case number. Read as start and length, the ranges match
     * dealStep's steps counted from zero. Offsets 1, 8, 16, 25, 35 and 46 begin the six face-up
     * cards of columns 1 to 6. Offsets 7, 14, 22, 31 and 41 begin the one to five face-down cards
     * of columns 2 to 6.
     */
    @Override public boolean isDealComplete ( CardPile allCards ) {

        // Case 1: a face-up block holds a same-suit triple as found by hasSequenceInPile.
        if (!hasSequenceInPile(allCards.subPile(1, 6)) && !hasSequenceInPile(allCards.subPile(8, 6)) && !hasSequenceInPile(allCards.subPile(16, 6)) && !hasSequenceInPile(allCards.subPile(25, 6)) && !hasSequenceInPile(allCards.subPile(35, 6)) && !hasSequenceInPile(allCards.subPile(46, 6))) {

            // Case 2: the first two face-up cards of a column form a same-suit pair that fits onto
            // a face-down card in that same column.
            if (!canMoveRunOnto(allCards.subPile(8, 2), allCards.subPile(7, 1)) && !canMoveRunOnto(allCards.subPile(16, 2), allCards.subPile(14, 2)) && !canMoveRunOnto(allCards.subPile(25, 2), allCards.subPile(22, 3)) && !canMoveRunOnto(allCards.subPile(35, 2), allCards.subPile(31, 4)) && !canMoveRunOnto(allCards.subPile(46, 2), allCards.subPile(41, 5))) {

                // Case 3: the first face-up card of a column, if not an ace, is one rank below a
                // face-down card of its suit in that column.
                if (!canRelocate(allCards.subPile(8, 1), allCards.subPile(7, 1)) && !canRelocate(allCards.subPile(16, 1), allCards.subPile(14, 2)) && !canRelocate(allCards.subPile(25, 1), allCards.subPile(22, 3)) && !canRelocate(allCards.subPile(35, 1), allCards.subPile(31, 4)) && !canRelocate(allCards.subPile(46, 1), allCards.subPile(41, 5))) {
                    return true;
                }
                else
                    DebugFlags.logRestart("Case 3: restart + " + new Date());
            }
            else
                DebugFlags.logRestart("Case 2: restart + " + new Date());
        }
        else
            DebugFlags.logRestart("Case 1: restart + " + new Date());

        return false;
    }

    @Override protected void setupPiles ( ) {
        dealCards(52);
    }

    @Override public int getPassCount() {
        // Must match the bands in onMoveMade: 7 foundation passes, one pass per card in every
        // column with slots included, and 4 king passes.
        return 7 + layout.columnList.get(0).size() + layout.columnList.get(1).size() + layout.columnList.get(2).size() + layout.columnList.get(3).size() + layout.columnList.get(4).size() + layout.columnList.get(5).size() + layout.columnList.get(6).size() + 4;
    }

    /**
     * The game is lost when no column top fits a foundation and no face-up card at position 1 or
     * above can move onto another column's top. A king at position 1 moving onto an empty column's
     * slot does not count, since that move would only leave one empty column in place of another.
     */
    @Override public boolean isLost ( ) {

        for (int i = 0; i < layout.columnList.size(); i++) {

            if (findFoundationPile(layout.columnList.get(i).getTop()) != null) {
                return false;
            }

            // Search target piles
            for (int j = 0; j < layout.columnList.size(); j++) {

                if (i == j)
                    continue;

                // Search cards from the second position on
                for (int k = 1; k < layout.columnList.get(i).size(); k++) {
                    Card card = layout.columnList.get(i).cardAt(k);
                    if (card != null && !card.isFaceDown() && !card.isEmpty() && canStackOn(card, layout.columnList.get(j).getTop()) && !(k == 1 && CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_EMPTY))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override public boolean canRestart ( ) {
        // True only when the foundations together count more than 40 cards, as reported by
        // SolitaireHelper.countCards.
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    @Override public boolean isWon ( ) {
        // A foundation's size includes its slot, so 14 means 13 cards on each of the 4
        // foundations. No win is reported while anything is still animating.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until restored is set, each call deals at most one card. After that the post-move steps run
     * in order, and revealCard comes before moveToFoundation so that a newly exposed card is face
     * up before the foundation scan sees it.
     */
    @Override public void layoutTable ( ) {

        if (!restored)
            dealStep();
        else {
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            revealCard();
            moveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * Treats a tap on a column as select-or-drop. With nothing held, or with the selection taken
     * from this same column, the tapped card and those above it become the selection. If the first
     * held card fits on this column's top card, the selection moves there; otherwise the selection
     * is replaced. On a foundation only a single held card can be dropped, and a drop that doesn't
     * fit leaves the selection as it was.
     */
    @Override public void onCardReleased ( Card tappedCard ) {

        if (isAnimating())
            return;

        CardPile toPile = findOwnerPile(tappedCard);

        if (toPile == null)
            return;

        if (layout.columnList.contains(toPile)) {
            if (heldCards.size() == 0)
                holdCardsFrom(tappedCard);
            else if (toPile.equals(findOwnerPile(heldCards.cardAt(0)))) {
                holdCardsFrom(tappedCard);
            }
            else if (canStackOn(heldCards.cardAt(0), toPile.getTop()))
                moveHeldTo(heldCards, toPile);
            else
                holdCardsFrom(tappedCard);
        }
        else if (layout.rowList.contains(toPile)) { /** Release held card on top row */
            if (heldCards.size() == 1 && canStackOn(heldCards.getTop(), toPile.getTop()))
                moveHeldTo(heldCards, toPile);
        }
    }

    /**
     * Quick-move on press, skipped when double-click is switched off, and only for the top card of
     * a column. That card goes straight to a fitting foundation as a one-card pile; otherwise
     * every face-up card of its column becomes the selection, starting from cardAt(0).
     */
    @Override public void onCardPressed ( Card tappedCard ) {

        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile sourcePile = findOwnerPile(tappedCard);

        if (sourcePile == null)
            return;

        if (layout.rowList.contains(sourcePile))
            return;

        if (!tappedCard.equals(sourcePile.getTop()))
            return;

        CardPile targetPile = findFoundationPile(tappedCard);

        if (targetPile != null)
            moveHeldTo(new CardPile(tappedCard), targetPile);
        else
            holdCardsFrom(sourcePile.cardAt(0));
    }

    /**
     * Calls refreshAll on the held cards and then forgets them; the cards stay in their piles.
     */
    @Override public void refreshView ( ) {

        if (heldCards.size() > 0) {

            heldCards.refreshAll();
            heldCards.clear();
        }
    }

    /**
     * Builds 7 columns and 4 foundations, each starting with a slot card, so an empty pile has
     * size 1 and real cards start at index 1.
     */
    @Override protected void createPiles ( ) {

        layout = new LevelData();

        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }

    /**
     * Deals one card per call, using hintIndex as the step counter. Column 0 gets 1 face-up card
     * and column 1 gets 6; each column c from 2 to 6 gets c-1 face-down cards under 6 face-up
     * ones, 52 cards in all. Step 52 sets restored, and from then on layoutTable stops dealing.
     */
    private void dealStep(){

        if (isAnimating()){
            return;
        }

        ++hintIndex;

        if      (hintIndex == 1) layout.columnList.get(0).addFaceUp(board2.dealNext());
        else if (hintIndex == 2) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 3) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 4) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 5) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 6) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 7) layout.columnList.get(1).addFaceUp(board2.dealNext());
        else if (hintIndex == 8) layout.columnList.get(2).addFaceDown(board2.dealNext());
        else if (hintIndex == 9) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 10) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 11) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 12) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 13) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 14) layout.columnList.get(2).addFaceUp(board2.dealNext());
        else if (hintIndex == 15) layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 16) layout.columnList.get(3).addFaceDown(board2.dealNext());
        else if (hintIndex == 17) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 18) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 19) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 20) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 21) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 22) layout.columnList.get(3).addFaceUp(board2.dealNext());
        else if (hintIndex == 23) layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 24) layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 25) layout.columnList.get(4).addFaceDown(board2.dealNext());
        else if (hintIndex == 26) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 27) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 28) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 29) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 30) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 31) layout.columnList.get(4).addFaceUp(board2.dealNext());
        else if (hintIndex == 32) layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 33) layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 34) layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 35) layout.columnList.get(5).addFaceDown(board2.dealNext());
        else if (hintIndex == 36) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 37) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 38) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 39) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 40) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 41) layout.columnList.get(5).addFaceUp(board2.dealNext());
        else if (hintIndex == 42) layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 43) layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 44) layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 45) layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 46) layout.columnList.get(6).addFaceDown(board2.dealNext());
        else if (hintIndex == 47) layout.columnList.get(6).addFaceUp(board2.dealNext());
        else if (hintIndex == 48) layout.columnList.get(6).addFaceUp(board2.dealNext());
        else if (hintIndex == 49) layout.columnList.get(6).addFaceUp(board2.dealNext());
        else if (hintIndex == 50) layout.columnList.get(6).addFaceUp(board2.dealNext());
        else if (hintIndex == 51) layout.columnList.get(6).addFaceUp(board2.dealNext());
        else if (hintIndex == 52) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
            restored = true;
        }
        // The put sound plays on every step that gets past the animation check.
        playPutSound();
    }
}
