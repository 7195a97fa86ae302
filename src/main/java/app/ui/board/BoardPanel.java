/*
 * Singleton game screen that works out where each solitaire pile goes for portrait or landscape
 * and for left or right orientation. setLevelListener installs an anonymous
 * AbstractSolitaireSolver whose layoutPiles sends each pile list to a layout helper: rowList to
 * layoutFoundation, columnList to layoutColumn, gridCells to layoutStock, cellList to layoutWaste
 * and markList to layoutReserve. Every helper reads board metrics from GameHub and from the
 * inherited boardWidth, boardHeight and boardSize fields, so those must be set before layout runs.
 * updateBoardScale sets the viewport grid and, in landscape, the scrollX shift that the
 * right-orientation column and reserve positions add. showSideBar repeats layoutStock's position,
 * so the two must change together.
 */
package app.ui.board;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.GameHub;
import app.core2.CardPile;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class BoardPanel extends GameScreen {

    /**
     * Private so that screens are only built through getInstance.
     */
    private BoardPanel(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        pendingRefresh = true;
    }

    /**
     * Cached shared screen: getInstance creates it on first use and clearInstance drops it.
     */
    private static BoardPanel instance;

    /**
     * After this, the next getInstance call builds a new screen with the batch and counter it is
     * given.
     */
    public static void clearInstance() {

        instance = null;

    }

    /**
     * The batch and counter are only used when no screen is cached; while one exists, later
     * arguments are ignored.
     */
    public static BoardPanel getInstance(SpriteBatch batch, ActionCounter actionCounter) {

        if (instance == null) {
            instance = new BoardPanel(batch, actionCounter);
        }
        return instance;

    }

    /**
     * In portrait the reserve sits in the top row on the side opposite the stock: with left
     * orientation it takes the stock's right-orientation x (boardHeight - boardWidth - stepX), and
     * with right orientation it takes the stock's left-orientation x.
     */
    private void layoutReserve(CardPile pile, MoveMode anim) {

        float x, y;
        if (SolitaireHelper.isPortrait()) {

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }

        } else {

            // In landscape the reserve shares an x with one column: with left orientation it is
            // the slot of column index 8 (offsetX plus 8 steps of rowHeight + stepX), and with
            // right orientation it matches column index 0.
            float offsetX = horizontalOffset(8);
            float rowHeight = smallerGap();
            // The top margin s is the smaller of sizeMultiplier and smallerGap(), e.g.
            // sizeMultiplier 20 and a gap of 12 give s = 12, so y = boardTopY + 12.
            float s = Math.min(GameHub.sizeMultiplier, rowHeight);
            if (SolitaireHelper.isOrientationLeft()) {

                y = s + GameHub.boardTopY;
                x = GameHub.boardWidth + boardWidth
                        + offsetX
                        + (rowHeight + boardSize.stepX) * 8;

            } else {

                y = s + GameHub.boardTopY;
                x = GameHub.boardWidth + boardWidth
                        + offsetX
                        + 2 * (boardWidth + boardSize.stepX)
                        + scrollX;

            }

        }

        pile.placeAll(x, y, anim, 0.05f);

    }

    /**
     * Portrait puts foundations in one row below boardBottomY, each index one boardWidth + stepX
     * further right. Landscape fills a grid of four rows per column: index 5 gives row 1 and
     * column 1, so y = boardBottomY - 2 * (stepY + boardHeight).
     */
    private void layoutFoundation(int index, CardPile pile, MoveMode anim) {

        float x, y;
        if (SolitaireHelper.isPortrait()) {

            x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;

        } else {

            int row = index % 4;
            y = GameHub.boardBottomY - ((row + 1) * (boardSize.stepY + boardHeight));

            int column = index / 4;
            // With left orientation, foundation columns grow leftward from boardHeight -
            // boardWidth - stepX; with right orientation they grow rightward from
            // GameHub.boardWidth + boardWidth.
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth
                        - (column * (boardWidth + boardSize.stepX))
                        - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth
                        + (column * (boardWidth + boardSize.stepX));
            }

        }

        pile.placeAll(x, y, anim, 0.05f);

    }

    /**
     * These coordinates must stay equal to the barX and barY set in showSideBar.
     */
    private void layoutStock(CardPile pile, MoveMode anim) {

        float x, y;
        if (SolitaireHelper.isPortrait()) {

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }

        } else {

            // Uses the same capped top margin s as the waste and reserve in landscape.
            float rowHeight = smallerGap();
            float s = Math.min(GameHub.sizeMultiplier, rowHeight);
            y = GameHub.boardTopY + s;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }

        }

        pile.placeAll(x, y, anim, 0.05f);

    }

    /**
     * Portrait places columns in the same x slots as the foundations, one stepY and one
     * sizeMultiplier lower, and ends the fan at a boardRightX-based limit built from the same
     * offsets as y. Landscape steps columns by rowHeight + stepX, not by card width.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode anim) {

        float x, y, overlapEnd;
        if (SolitaireHelper.isPortrait()) {

            x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY
                    - 2 * boardSize.stepY
                    - 2 * GameHub.sizeMultiplier
                    - GameHub.topPanelPadding;
            overlapEnd = GameHub.boardRightX
                    - 2 * boardSize.stepY
                    - 2 * GameHub.sizeMultiplier
                    - GameHub.topPanelPadding;
            // Portrait calls fanDownOverlapEven and landscape calls fanDownOverlap; both get the
            // overlapEnd limit and halfStepY.
            pile.fanDownOverlapEven(x, y, overlapEnd, boardSize.halfStepY, anim, 0.016f);

        } else {

            float rowHeight = smallerGap();
            float s = Math.min(GameHub.sizeMultiplier, rowHeight);
            float offsetX = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX
                        + index * (rowHeight + boardSize.stepX);
            } else {
                // The right-hand orientation shifts every column by 2 * (boardWidth + stepX) +
                // scrollX, the same shift layoutReserve gives the reserve.
                x = GameHub.boardWidth + boardWidth + offsetX
                        + index * (rowHeight + boardSize.stepX)
                        + 2 * (boardWidth + boardSize.stepX)
                        + scrollX;
            }
            
            // All landscape columns start at the same y, one stepY plus the top margin s below
            // boardBottomY.
            y = GameHub.boardBottomY - boardSize.stepY - s;
            // Some columns get a lower overlapEnd, reduced by a further s + stepY: 0 to 3 and 8
            // with left orientation, 0 and 5 and above with right. Column 8 (left) and column 0
            // (right) share the reserve's x. With s = 12, stepY = 4 and boardRightX = 500, those
            // get 460 and the rest 476.
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 4 || index == 8) {
                    overlapEnd = GameHub.boardRightX - 3 * s - boardSize.stepY;
                } else {
                    overlapEnd = GameHub.boardRightX - 2 * s;
                }
            } else {
                if (index == 0 || index > 4) {
                    overlapEnd = GameHub.boardRightX - 3 * s - boardSize.stepY;
                } else {
                    overlapEnd = GameHub.boardRightX - 2 * s;
                }
            }
            pile.fanDownOverlap(x, y, overlapEnd, boardSize.halfStepY, anim, 0.016f);

        }

    }

    /**
     * Every waste card starts from one base x, then the top card moves 1.5 * stepX toward the
     * stock and the card below it moves 0.75 * stepX; with stepX = 8 those shifts are 12 and 6,
     * and deeper cards stay at the base. The top card then lands one boardWidth + stepX from the
     * stock on the stock's inner side. An empty pile moves nothing, and a one-card pile only takes
     * the top-card branch.
     */
    private void layoutWaste(CardPile pile, MoveMode anim) {

        float x, y, s;
        if (SolitaireHelper.isPortrait()) {

            if (SolitaireHelper.isOrientationLeft()) {
                for (int i = 0; i < pile.size(); i++) {

                    x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
                            + boardSize.stepX * 3f / 2f;
                    y = GameHub.sizeMultiplier + GameHub.boardTopY;
                    Card card = pile.cardAt(i);
                    // Null slots are skipped, but they still count toward the size-based top and
                    // second-from-top checks.
                    if (card != null) {
                        if (i == pile.size() - 1) {
                            card.moveWithMode(x - boardSize.stepX * 3f / 2f,
                                    y,
                                    anim,
                                    0.05f);
                        } else if (i == pile.size() - 2) {
                            card.moveWithMode(x - boardSize.stepX * 3f / 4f,
                                    y,
                                    anim,
                                    0.05f);
                        } else {
                            card.moveWithMode(x, y, anim, 0.05f);
                        }
                    }

                }
            } else {
                // Right orientation mirrors the left case: the base is offset the other way and
                // the shifts are added rather than subtracted.
                for (int i = 0; i < pile.size(); i++) {

                    x = GameHub.boardHeight - boardWidth - boardWidth
                            - 2 * boardSize.stepX
                            - boardSize.stepX * 3f / 2f;
                    y = GameHub.sizeMultiplier + GameHub.boardTopY;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) {
                            card.moveWithMode(x + boardSize.stepX * 3f / 2f,
                                    y,
                                    anim,
                                    0.05f);
                        } else if (i == pile.size() - 2) {
                            card.moveWithMode(x + boardSize.stepX * 3f / 4f,
                                    y,
                                    anim,
                                    0.05f);
                        } else {
                            card.moveWithMode(x, y, anim, 0.05f);
                        }
                    }

                }
            }

        } else {

            // Landscape waste matches portrait except that y uses the capped margin s instead of
            // sizeMultiplier.
            float rowHeight = smallerGap();
            s = Math.min(GameHub.sizeMultiplier, rowHeight);
            if (SolitaireHelper.isOrientationLeft()) {
                for (int i = 0; i < pile.size(); i++) {

                    x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
                            + boardSize.stepX * 3f / 2f;
                    y = GameHub.boardTopY + s;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) {
                            card.moveWithMode(x - boardSize.stepX * 3f / 2f,
                                    y,
                                    anim,
                                    0.05f);
                        } else if (i == pile.size() - 2) {
                            card.moveWithMode(x - boardSize.stepX * 3f / 4f,
                                    y,
                                    anim,
                                    0.05f);
                        } else {
                            card.moveWithMode(x, y, anim, 0.05f);
                        }
                    }

                }
            } else {
                for (int i = 0; i < pile.size(); i++) {

                    x = GameHub.boardHeight
                            - boardWidth
                            - boardWidth
                            - 2 * boardSize.stepX
                            - boardSize.stepX * 3f / 2f;
                    y = GameHub.boardTopY + s;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) {
                            card.moveWithMode(x + boardSize.stepX * 3f / 2f,
                                    y,
                                    anim,
                                    0.05f);
                        } else if (i == pile.size() - 2) {
                            card.moveWithMode(x + boardSize.stepX * 3f / 4f,
                                    y,
                                    anim,
                                    0.05f);
                        } else {
                            card.moveWithMode(x, y, anim, 0.05f);
                        }
                    }

                }
            }

        }

    }

    /**
     * Replaces board with a solver bound to this level, board size and listener; its pile lists in
     * layout are what layoutPiles positions.
     */
    @Override
    protected void setLevelListener(GameCallback listener) {

        board = new AbstractSolitaireSolver(level, boardSize, listener) {

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The subtraction runs before the string joins, so a gridCells pile of 24 shows
                // "23/-".
                setSideBarText(layout.gridCells.size() - 1 + "/" + "-");
            }

            @Override
            public void onBoardReady() {
                bringOverlaysToFront();
            }

            // Pile index passed to layoutFoundation and layoutColumn is the pile's position in its
            // layout list.
            @Override
            public void layoutPiles(MoveMode anim) {
                
                // Foundations are placed first, then columns, stock, waste and reserve, each with
                // the same anim mode.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i,
                            layout.rowList.get(i),
                            anim);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i,
                            layout.columnList.get(i),
                            anim);
                }
                layoutStock(layout.gridCells,
                        anim);
                layoutWaste(layout.cellList,
                        anim);
                layoutReserve(layout.markList,
                        anim);
                
            }

        };

    }

    /**
     * Sets barX and barY to the stock pile position used by layoutStock before the base class
     * shows the bar.
     */
    @Override
    protected void showSideBar() {

        if (SolitaireHelper.isPortrait()) {

            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }

        } else {

            // Landscape applies the same capped margin s as layoutStock so the bar lines up with
            // the stock.
            float rowHeight = smallerGap();
            float s = Math.min(GameHub.sizeMultiplier, rowHeight);
            barY = GameHub.boardTopY + s;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }

        }

        super.showSideBar();

    }

    @Override
    public void updateBoardScale(boolean soon) {

        // The viewport grid is 9 by 4 in portrait and 11 by 4 in landscape. It is set before
        // super.updateBoardScale runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 4;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
            // Only landscape sets scrollX; portrait leaves any earlier value, which the portrait
            // layouts do not read.
            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(soon);

    }

    @Override
    public void fitBoard() {

        // Passes 2 and half of topPanelOffset to positionPanel.
        positionPanel(2, GameHub.topPanelOffset / 2.0F);

    }

}
