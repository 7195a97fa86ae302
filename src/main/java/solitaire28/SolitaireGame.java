/*
 * Runs a pairing solitaire in which two face-up cards of the same rank are removed together. The
 * table has ten grid cells plus seven columns of six cards each. dealNextCard fills it one card
 * per layoutTable call until restored is set, after which layoutTable runs the finishing calls.
 * Picking happens on release: onCardReleased accepts grid cards and column tops and keeps the
 * first pick in selectedCard. A second pick that canMatch accepts goes to removePair, which moves
 * both cards onto the tile list. onMoveMade walks numbered passes looking for the next available
 * pair, while isLost and isWon judge the end from the same piles.
 */
package solitaire28;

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

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

/**
 * Left abstract; SolitaireScreen creates it only as an anonymous subclass that supplies
 * refreshOverlays, onBoardReady and layoutPiles.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * First card of a pending pair, dimmed while held; null means nothing is picked. selectCard
     * sets it and refreshView undims and clears it, so at most one card is dimmed through this
     * field at a time.
     */
    private Card selectedCard = null;

    /**
     * Instantiates a new solitaire game implementation.
     *
     * @param actionCounter the action counter
     * @param boardSize     the board size
     * @param callback      the callback
     */
    public SolitaireGame(ActionCounter actionCounter, CardSpacing boardSize, GameCallback callback) {
        super(actionCounter, boardSize, callback);
    }

    /**
     * Checks whether two different, non-empty cards have the same rank.
     *
     * @param c1 the first card
     * @param c2 the second card
     * @return true if the two cards form a pair
     */
    private boolean canMatch(Card c1, Card c2) {
        // Both flags start false, and resultA becomes true only when every guard passes and
        // hasSameRank agrees, so null, empty or identical cards never match. Example: a seven from
        // a column and a seven from the grid give true, while the same seven released twice gives
        // false.
        boolean resultA = false;
        boolean resultB = false;
        
        if (c1 != null && c2 != null) {
            if (!c1.isEmpty()) {
                if (!c2.isEmpty()) {
                    // Rejecting equal cards stops a card from pairing with itself when the player
                    // releases it twice; onCardReleased then treats that second release as a fresh
                    // selection.
                    if (!c1.equals(c2)) {
                        resultB = CardHelper.hasSameRank(c1, c2);
                    }
                }
            }
        }
        if (resultB == true) {
            resultA = true;
        }
        return resultA;
    }

    /**
     * Counts each of the thirteen ranks in the pile and is true as soon as any rank occurs three
     * or more times. Example: a six-card pile holding three sevens gives true, while two sevens
     * and two kings give false. An empty pile gives false.
     */
    private boolean hasRankOverflow(CardPile pile) {
        return pile.countMatching(Rank.RANK_A) > 2|| pile.countMatching(Rank.RANK_2) > 2|| pile.countMatching(Rank.RANK_3) > 2|| pile.countMatching(Rank.RANK_4) > 2|| pile.countMatching(Rank.RANK_5) > 2|| pile.countMatching(Rank.RANK_6) > 2|| pile.countMatching(Rank.RANK_7) > 2|| pile.countMatching(Rank.RANK_8) > 2|| pile.countMatching(Rank.RANK_9) > 2|| pile.countMatching(Rank.RANK_10) > 2|| pile.countMatching(Rank.RANK_J) > 2|| pile.countMatching(Rank.RANK_Q) > 2 || // If more than two cards with same rank, return true 
                pile.countMatching(Rank.RANK_K) > 2; // If more than two cards with same rank, return true 
   
    }

    /**
     * Performs a pair removal.
     */
    private void removePair(Card c1, Card c2) {
        // Remove the current matching pair
        if (c1 != null && c2 != null) {
            // completeTurn runs as soon as both cards are non-null, before the owner piles are
            // looked up, so it is called even when a lookup below returns null and nothing moves.
            completeTurn();
            CardPile pile1 = this.findOwnerPile(c1);
            CardPile pile2 = this.findOwnerPile(c2);
            // Each card leaves its own pile, which may be the same pile when both come from the
            // grid cells. Both are then appended to the tile list, whose size isWon and canRestart
            // measure.
            if (pile1 != null && pile2 != null) {
                pile1.removeCard(c1);
                pile2.removeCard(c2);
                this.layout.tileList.addCard(c1);
                this.layout.tileList.addCard(c2);
                // Both sounds play only when the two cards were actually moved.
                GameHub.playSlideSound();
                this.playMoveSound();
            }
        }
    }

    /**
     * Select card.
     *
     * @param c the card to select
     */
    private void selectCard(Card c) {
        // refreshView runs first so the previously selected card is undimmed and cleared before
        // the new one is stored. onCardReleased returns early while isAnimating() is true, so this
        // refresh is not cut short by its animation guard on that path.
        refreshView();
        selectedCard = c;
        CardHelper.dimCard(c);
    }

    /**
     * Deals the next card in sequence.
     */
    private void dealNextCard() {
        // Deals a single card per call. hintIndex serves here as the count of cards dealt so far,
        // and it advances only when the layout is not animating, so a call made mid-animation
        // deals nothing and is not counted.
        if (!isAnimating()) {
            // Incrementing before the checks makes the first call see 1, so hintIndex equals the
            // ordinal of the card being dealt.
            this.hintIndex++;
            // Cards 1 to 10 go face up into the grid cells.
            if (this.hintIndex == 1) {
                this.layout.gridCells.addFaceUp(board2.dealNext());
            } else {
                if (this.hintIndex == 2) {
                    this.layout.gridCells.addFaceUp(board2.dealNext());
                } else {
                    if (this.hintIndex == 3) {
                        this.layout.gridCells.addFaceUp(board2.dealNext());
                    } else {
                        if (this.hintIndex == 4) {
                            this.layout.gridCells.addFaceUp(board2.dealNext());
                        } else {
                            if (this.hintIndex == 5) {
                                this.layout.gridCells.addFaceUp(board2.dealNext());
                            } else {
                                if (this.hintIndex == 6) {
                                    this.layout.gridCells.addFaceUp(board2.dealNext());
                                } else {
                                    if (this.hintIndex == 7) {
                                        this.layout.gridCells.addFaceUp(board2.dealNext());
                                    } else {
                                        if (this.hintIndex == 8) {
                                            this.layout.gridCells.addFaceUp(board2.dealNext());
                                        } else {
                                            if (this.hintIndex == 9) {
                                                this.layout.gridCells.addFaceUp(board2.dealNext());
                                            } else {
                                                if (this.hintIndex == 10) {
                                                    this.layout.gridCells.addFaceUp(board2.dealNext());
                                                } else {
                                                    if (this.hintIndex == 11) {
                                                        // From card 11 on, each column takes six consecutive
                                                        // cards: column n gets cards 11+6n through 16+6n.
                                                        // Example: card 30 gives (30-11)/6 = 3, matching the
                                                        // column 3 branches below that cover cards 29 to 34.
                                                        this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                    } else {
                                                        if (this.hintIndex == 12) {
                                                            this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                        } else if (this.hintIndex == 13) {
                                                            this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                        } else {
                                                            if (this.hintIndex == 14) {
                                                                this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                            } else {
                                                                if (this.hintIndex == 15) {
                                                                    this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                                } else {
                                                                    if (this.hintIndex == 16) {
                                                                        this.layout.columnList.get(0).addFaceUp(board2.dealNext());
                                                                    } else {
                                                                        if (this.hintIndex == 17) {
                                                                            this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                        } else {
                                                                            if (this.hintIndex == 18) {
                                                                                this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                            } else {
                                                                                if (this.hintIndex == 19) {
                                                                                    this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                                } else {
                                                                                    if (this.hintIndex == 20) {
                                                                                        this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                                    } else {
                                                                                        if (this.hintIndex == 21) {
                                                                                            this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                                        } else {
                                                                                            if (this.hintIndex == 22) {
                                                                                                this.layout.columnList.get(1).addFaceUp(board2.dealNext());
                                                                                            } else {
                                                                                                if (this.hintIndex == 23) {
                                                                                                    this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                } else {
                                                                                                    if (this.hintIndex == 24) {
                                                                                                        this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                    } else {
                                                                                                        if (this.hintIndex == 25) {
                                                                                                            this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                        } else {
                                                                                                            if (this.hintIndex == 26) {
                                                                                                                this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                            } else {
                                                                                                                if (this.hintIndex == 27) {
                                                                                                                    this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                                } else {
                                                                                                                    if (this.hintIndex == 28) {
                                                                                                                        this.layout.columnList.get(2).addFaceUp(board2.dealNext());
                                                                                                                    } else {
                                                                                                                        if (this.hintIndex == 29) {
                                                                                                                            this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                        } else {
                                                                                                                            if (this.hintIndex == 30) {
                                                                                                                                this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                            } else {
                                                                                                                                if (this.hintIndex == 31) {
                                                                                                                                    this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                                } else {
                                                                                                                                    if (this.hintIndex == 32) {
                                                                                                                                        this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                                    } else {
                                                                                                                                        if (this.hintIndex == 33) {
                                                                                                                                            this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                                        } else {
                                                                                                                                            if (this.hintIndex == 34) {
                                                                                                                                                this.layout.columnList.get(3).addFaceUp(board2.dealNext());
                                                                                                                                            } else {
                                                                                                                                                if (this.hintIndex == 35) {
                                                                                                                                                    this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                } else {
                                                                                                                                                    if (this.hintIndex == 36) {
                                                                                                                                                        this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                    } else {
                                                                                                                                                        if (this.hintIndex == 37) {
                                                                                                                                                            this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                        } else {
                                                                                                                                                            if (this.hintIndex == 38) {
                                                                                                                                                                this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                            } else {
                                                                                                                                                                if (this.hintIndex == 39) {
                                                                                                                                                                    this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                                } else {
                                                                                                                                                                    if (this.hintIndex == 40) {
                                                                                                                                                                        this.layout.columnList.get(4).addFaceUp(board2.dealNext());
                                                                                                                                                                    } else {
                                                                                                                                                                        if (this.hintIndex == 41) {
                                                                                                                                                                            this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                        } else {
                                                                                                                                                                            if (this.hintIndex == 42) {
                                                                                                                                                                                this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                            } else {
                                                                                                                                                                                if (this.hintIndex == 43) {
                                                                                                                                                                                    this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                                } else {
                                                                                                                                                                                    if (this.hintIndex == 44) {
                                                                                                                                                                                        this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                                    } else {
                                                                                                                                                                                        if (this.hintIndex == 45) {
                                                                                                                                                                                            this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                                        } else {
                                                                                                                                                                                            if (this.hintIndex == 46) {
                                                                                                                                                                                                this.layout.columnList.get(5).addFaceUp(board2.dealNext());
                                                                                                                                                                                            } else {
                                                                                                                                                                                                if (this.hintIndex == 47) {
                                                                                                                                                                                                    // Column 6 takes the last six, cards 47 to 52,
                                                                                                                                                                                                    // bringing the total to 10 + 7 × 6 = 52.
                                                                                                                                                                                                    this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                } else {
                                                                                                                                                                                                    if (this.hintIndex == 48) {
                                                                                                                                                                                                        this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                    } else if (this.hintIndex == 49) {
                                                                                                                                                                                                        this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                    } else {
                                                                                                                                                                                                        if (this.hintIndex == 50) {
                                                                                                                                                                                                            this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                        } else {
                                                                                                                                                                                                            if (this.hintIndex == 51) {
                                                                                                                                                                                                                this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                            } else {
                                                                                                                                                                                                                if (this.hintIndex == 52) {
                                                                                                                                                                                                                    this.layout.columnList.get(6).addFaceUp(board2.dealNext());
                                                                                                                                                                                                                    // Setting restored after the 52nd card makes the
                                                                                                                                                                                                                    // next layoutTable call run the finishing sequence
                                                                                                                                                                                                                    // instead of dealing again.
                                                                                                                                                                                                                    this.restored = true;
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The put sound plays on every call not blocked by animation, including a call with
            // hintIndex past 52 where no branch deals a card.
            playPutSound();
        }
    }

    /**
     * Looks for the next matching pair, continuing from the current pass index.
     */
    @Override
    public void onMoveMade() {
        // While animating, no search is made and passIndex is left unchanged.
        if (isAnimating()) {
            return;
        }
        initPasses();
        // The search resumes one pass after the stored passIndex and stops at passLimit. Passes
        // fall into three ranges: 0–48 pair column tops with each other, 49–55 pair a column top
        // with the grid, and 119–218 pair grid cells with each other. Passes 56–118 match no range
        // and test nothing.
        for (int i = (passIndex + 1); i < passLimit; i++) {
            // The pass is stored before it is tested, so a return below leaves passIndex on the
            // pass that produced the pair. The next call then continues with the following pass
            // instead of finding the same pair first.
            passIndex = i;

            if (passIndex > -1 && passIndex < 49) { // 49 possible card position combinations in the field
                // The pass is read as a 7 × 7 table of column indexes: j = pass / 7 and k = pass %
                // 7. Example: pass 9 gives j = 1 and k = 2, so the tops of columns 1 and 2 are
                // compared. The j < k test keeps each of the 21 unordered column pairs once and
                // skips a column paired with itself.
                int j = passIndex / 7;
                int k = passIndex % 7;
                // Only search the upper side of the table
                if (j < k) {
                    Card cc1 = this.layout.columnList.get(j).getTop();
                    Card cc2 = this.layout.columnList.get(k).getTop();
                    
                    // Only cc2 is checked here; a null cc1 is rejected by canMatch.
                    if ((cc2 != null) && canMatch(cc1, cc2)) {
                        // Both cards are aligned to the tile list's top card and the method
                        // returns at once, so each call acts on at most one pair.
                        this.alignCardTo(cc1, this.layout.tileList.getTop());
                        this.alignCardTo(cc2, this.layout.tileList.getTop());
                        return;
                    }
                }
            }

            if (passIndex > 48 && passIndex < 56) { // 7 possible matches that can be made to match cards on the grid
                // One pass per column, with k as the column index; for example, pass 52 gives
                // column 3.
                int k = passIndex - 49;
                Card cc1 = this.layout.columnList.get(k).getTop();
                Card cc2 = null;
                
                // Nothing is scanned when the column top is null or the grid holds no cards, and
                // the loop moves on.
                if ((cc1 != null) && (this.layout.gridCells.size() > 0)) {
                    // Grid cells are scanned from index 0 and the first card matching the column
                    // top is taken, so when several grid cards share its rank the lowest index
                    // wins.
                    for (int m = 0; m < this.layout.gridCells.size(); m++) {
                        if (canMatch(cc1, this.layout.gridCells.cardAt(m))) {
                            cc2 = this.layout.gridCells.cardAt(m);
                            break;
                        }
                    }
                    
                    if (cc2 != null) {
                        this.alignCardTo(cc1, this.layout.tileList.getTop());
                        this.alignCardTo(cc2, this.layout.tileList.getTop());
                        return;
                    }
                }
            }
            
            if (passIndex > 118 && passIndex < 219) { // pairs of cards among the first ten grid cells
                // cell runs 0–99 and is split into two grid indexes, c1 = cell / 10 and c2 = cell
                // % 10. Example: pass 131 gives cell 12, so grid cells 1 and 2 are compared.
                // Because both indexes stay below ten, only the first ten grid cells are searched.
                // The size checks skip indexes that the grid does not currently hold.
                int cell = passIndex - 119;
                int c1 = cell / 10, c2 = cell % 10;

                // Only search the top side of the diagonal
                if (c1 < c2 && this.layout.gridCells.size() > c1 && this.layout.gridCells.size() > c2) {
                    Card cc1 = this.layout.gridCells.cardAt(c1);
                    Card cc2 = this.layout.gridCells.cardAt(c2);
                    
                    if ((cc2 != null) && canMatch(cc1, cc2)) {
                        this.alignCardTo(cc1, this.layout.tileList.getTop());
                        this.alignCardTo(cc2, this.layout.tileList.getTop());
                        return;
                    }
                }
            }
            // The loop continues one past whatever adjustPassIndex returns for this pass, so that
            // method, not a plain increment, decides which pass is examined next.
            i = adjustPassIndex(i);
        }
    }

    /**
     * Checks that no six-card section of the deal holds more than two cards of one rank.
     *
     * @param pile the dealt cards
     * @return true if the deal can be used
     */
    @Override
    public boolean isDealComplete(CardPile pile) {
        // Seven six-card slices, starting at 10, 16, and so on up to 46, are tested. If subPile
        // takes a start and a count and the deal follows pile order, these are the 11th–16th
        // through 47th–52nd cards, the same groups dealNextCard sends to columns 0 to 6. The first
        // ten cards, which go to the grid, are not tested.
        if (hasRankOverflow(pile.subPile(10, 6)) || hasRankOverflow(pile.subPile(16, 6)) || hasRankOverflow(pile.subPile(22, 6)) || hasRankOverflow(pile.subPile(28, 6)) || hasRankOverflow(pile.subPile(34, 6)) || hasRankOverflow(pile.subPile(40, 6)) || hasRankOverflow(pile.subPile(46, 6))) {
            // A single slice with three or more cards of one rank rejects the whole deal; the
            // restart is logged with the current time before false is returned.
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }
        return true;
    }

    /**
     * Setup piles.
     */
    @Override
    protected void setupPiles() {
        // The count matches the 52 steps dealNextCard distributes.
        this.dealCards(52); // There are 52 cards to be distributed in total
    }

    @Override
    public int getPassCount() {
        // 219 is one past the highest pass, 218, that onMoveMade can test.
        return 219;
    }

    /**
     * Returns false as soon as any pair exists and true only when none does. Each non-empty column
     * top is tried against every other column top and every grid card, then every grid card
     * against every other grid card. Unlike onMoveMade, the grid check covers all grid cells, not
     * only the first ten. An empty table gives true.
     */
    @Override
    public boolean isLost() {

        // Check if there are any possible moves from the onscreen column piles
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile pile1 = this.layout.columnList.get(i);
            
            // Empty columns are skipped because they have no top card to pair.
            if (pile1.size() > 0) {
                Card cc1 = pile1.getTop();
                
                // Check if any pile except itself has a matching card
                for (int j = 0; j < this.layout.columnList.size(); j++) {
                    // Skipping i == j avoids comparing a column top with itself; canMatch would
                    // reject that case as well.
                    if (i != j) {
                        CardPile pile2 = this.layout.columnList.get(j);
                        
                        if (pile2.size() > 0) {
                            Card cc2 = pile2.getTop();
                            
                            if (canMatch(cc1, cc2)) {
                                return false;
                            }
                        }
                    }
                }
                
                // Check if any card from the grid can match with the card
                for (int j = 0; j < this.layout.gridCells.size(); j++) {
                    if (canMatch(cc1, this.layout.gridCells.cardAt(j))) {
                        return false;
                    }
                }
            }
        }
        
        // Check if there are any possible moves from the grid cards
        for (int i = 0; i < this.layout.gridCells.size(); i++) {
            // Grid cells are compared with each other only after no column top has found a
            // partner.
            Card cc1 = this.layout.gridCells.cardAt(i);
                
            // Check if any other grid card matches the card
            for (int j = 0; j < this.layout.gridCells.size(); j++) {
                // Every ordered pair of distinct grid cells is tried, so each unordered pair is
                // checked twice.
                if (i != j && canMatch(cc1, this.layout.gridCells.cardAt(j))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the game may be restarted.
     *
     * @return true if more than 44 cards are on the tile list
     */
    @Override
    public boolean canRestart() {
        // True once the tile list holds more than 44 entries; removePair adds two entries per
        // removed pair.
        return this.layout.tileList.size() > 44;
    }

    /**
     * Indicates a win result.
     *
     * @return true if all cards have been removed
     */
    @Override
    public boolean isWon() {
        // Won when not animating and the tile list holds 53 entries, one more than the 52 dealt
        // cards; createPiles passes the tile list to addEmptySlot before any pair is added.
        return !isAnimating() && this.layout.tileList.size() == 53;
    }

    /**
     * Deals the next card until the deal is done, then finishes setting up the table.
     */
    @Override
    public void layoutTable() {
        // Each call made while restored is false deals one card, so the table fills over
        // successive calls. Once dealNextCard has placed the 52nd card and set restored, the next
        // call instead runs the finishing branch.
        if (this.restored == false) {
            dealNextCard(); // There are 52 cards to be distributed in total
        } else {
            // The finishing branch calls onBoardReady, pauseAudio, checkAutoRestart, refreshView
            // and checkGameEnd in that order, once per call while restored stays true.
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            checkGameEnd();
        }
    }

    /**
     * On card release.
     *
     * @param c the released card
     */
    @Override
    public void onCardReleased(Card c) {
        // A move can't be performed while the layout is animating
        if (isAnimating()) {
            return;
        }
        // Only grid cards and the top cards of the columns can be picked
        CardPile pile = findOwnerPile(c);
        
        if (pile == null) {
            return;
        }
        // A card is accepted from the grid cells at any index, or from a column only if it is that
        // column's top card. Cards in any other pile, such as the tile list, are ignored.
        if (this.layout.gridCells.equals(pile) == false) {
            if (this.layout.columnList.contains(pile)) {
                // A card lower in a column is covered, so releasing it changes nothing.
                if (c.equals(pile.getTop()) == false) {
                    return;
                }
            } else {
                return;
            }
        }

        // With nothing selected, the card becomes the selection. Otherwise a card of the same rank
        // completes the pair and both go to removePair. A card of another rank, or the selected
        // card itself, replaces the selection. Example: select a grid seven, then release a
        // column-top seven and both are removed; release a king instead and the king becomes the
        // selection.
        if (selectedCard == null) {
            selectCard(c);
        } else {
            // Check if the match can be made (two cards released)
            if (canMatch(selectedCard, c)) {
                removePair(selectedCard, c);
            } else {
                // Otherwise select the released card instead
                selectCard(c);
            }
        }
    }

    /**
     * On card pressed.
     *
     * @param c the pressed card
     */
    @Override
    protected void onCardPressed(Card c) {

    }

    /**
     * Undims and clears the pending selection. While animating it returns early, and the selected
     * card stays dimmed and held.
     */
    @Override
    public void refreshView() {
        // Nothing changes while the layout is animating
        if (isAnimating()) {
            return;
        }
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }

    }

    /**
     * Create new piles and resets the field.
     */
    @Override
    protected void createPiles() {

        // A fresh LevelData replaces the previous layout, so piles from an earlier game are
        // dropped rather than emptied.
        this.layout = new LevelData();
        
        // Seven columns of dealt cards
        for (int i = 0; i < 7; i++) {
            // Exactly seven columns are created. dealNextCard fills columnList indexes 0 to 6 and
            // onMoveMade maps its passes onto seven columns, so fewer would make get(6) fail and
            // more would leave columns out of the pass search.
            this.layout.columnList.add(new CardPile());
        }

        // The tile list collects the removed pairs
        addEmptySlot(this.layout.tileList);
    }

}
