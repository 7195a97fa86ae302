/*
 * Screen for this variant, kept as a single shared instance. Its game is an anonymous
 * AbstractSolitaireGame that calls back into the screen for overlays, side-bar text and pile
 * placement. Positions are computed from GameHub's board values, boardSize steps and the scroll
 * offsets set in updateBoardScale. Portrait centres four columns. Landscape offsets them, with an
 * extra shift when the orientation is left.
 */
package app.solitaire8;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireStage extends GameScreen {
    /**
     * Shared screen, created on the first getInstance call and cleared only by resetInstance.
     */
    private static SolitaireStage instance;

    private SolitaireStage(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * The batch and level are used only when no instance exists. Later calls return the existing
     * screen and ignore their arguments.
     */
    public static SolitaireStage getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireStage(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(4);
    }

    /**
     * The side bar uses the same coordinates as placeDrawCard for each orientation, so it sits at
     * the stock.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2.0f;
        } else if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
        }
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    /**
     * Clearing the instance makes the next getInstance build a new screen with the arguments it is
     * given.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Sets the viewport grid before the base class rescales: 4 by 5 in portrait, 5 by 3 in
     * landscape. scrollX and scrollY are set only in landscape, where the placement methods
     * subtract or add them.
     */
    @Override
    public void updateBoardScale(boolean resetScroll) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 5;
        } else {
            viewportWidth = 5;
            viewportHeight = 3;
            scrollY = GameHub.sizeMultiplier * 4;
            scrollX = GameHub.sizeMultiplier;
        }
        super.updateBoardScale(resetScroll);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The anonymous subclass supplies the view hooks that the abstract game leaves open, with
        // each one forwarding to this screen.
        board = new AbstractSolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                SolitaireStage.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SolitaireStage.this.setSideBarVisible(true);
                // Shows the stock count without its first element, then the recycles left. A stock
                // of size 13 with two recycles reads 12/2.
                SolitaireStage.this.setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Places foundations, then court piles, then columns, then the stock, reading each
                // group in list order.
                int index;
                for (int i = 0; i < layout.rowList.size(); i++) {
                    SolitaireStage.this.placeFoundationCard(i, layout.rowList.get(i), mode);
                }
                for (index = 0; index < layout.rowSlots.size(); index++) {
                    SolitaireStage.this.placeSideCard(index, layout.rowSlots.get(index), mode);
                }
                for (index = 0; index < layout.columnList.size(); index++) {
                    SolitaireStage.this.placeTableauCard(index, layout.columnList.get(index), mode);
                }
                SolitaireStage.this.placeDrawCard(layout.gridCells, mode);
            }
        };
    }

    /**
     * In portrait, four card widths plus three gaps are centred in boardLeftX. With boardLeftX
     * 500, stepX 100 and a gap of 10, the margin is (500 - 400 - 30) / 2 = 35, so index 2 sits at
     * boardWidth + 35 + 220.
     */
    private void placeFoundationCard(int index, CardPile pile, MoveMode mode) {
        float targetX;
        float targetY;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            targetX = GameHub.boardWidth + (((GameHub.boardLeftX - (boardSize.stepX * 4)) - (spacing * 3.0f)) / 2.0f) + (index * (spacing + boardSize.stepX));
            targetY = (GameHub.boardBottomY - (boardSize.stepY * 3)) - (boardHeight * 2.0f);
        } else {
            float spacing2 = smallerGap();
            float offset = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                // With a left orientation, the row is pushed right by scrollX, stepX and
                // boardWidth more, past where placeDrawCard puts the stock.
                targetX = GameHub.boardWidth + boardWidth + offset + (index * (boardSize.stepX + spacing2)) + scrollX + boardSize.stepX + boardWidth;
            } else {
                targetX = GameHub.boardWidth + boardWidth + offset + (index * (spacing2 + boardSize.stepX));
            }
            targetY = ((GameHub.boardBottomY - (boardSize.stepY * 2)) - (boardHeight * 2.0f)) - scrollY;
        }
        pile.placeAll(targetX, targetY, mode, 0.05f);
    }

    /**
     * Each orientation uses its own x position, while the y position is always boardTopY plus
     * boardHeight.
     */
    private void placeDrawCard(CardPile pile, MoveMode mode) {
        float targetX;
        float targetY;
        if (SolitaireHelper.isPortrait()) {
            targetX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2.0f;
            targetY = GameHub.boardTopY + boardHeight;
        } else if (SolitaireHelper.isOrientationLeft()) {
            targetX = GameHub.boardWidth + boardWidth;
            targetY = GameHub.boardTopY + boardHeight;
        } else {
            targetX = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
            targetY = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(targetX, targetY, mode, 0.05f);
    }

    // Court card piles are fanned downwards so every card stays visible
    private void placeSideCard(int index, CardPile pile, MoveMode mode) {
        float targetX;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            targetX = GameHub.boardWidth + (((GameHub.boardLeftX - (boardSize.stepX * 4)) - (spacing * 3.0f)) / 2.0f) + (index * (spacing + boardSize.stepX));
            // Portrait court piles use the same x positions as the foundations and columns, so
            // each court pile lines up with its suit. Cards are spaced half a card step apart.
            pile.fanDownFixed(targetX, (GameHub.boardBottomY - (boardSize.stepY * 2)) - boardHeight, boardSize.stepY / 2.0f, mode, 0.1f);
        } else {
            float spacing2 = smallerGap();
            float offset = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + offset + boardWidth + (index * (boardSize.stepX + spacing2)) + scrollX + boardSize.stepX + boardWidth;
            } else {
                targetX = GameHub.boardWidth + offset + boardWidth + (index * (boardSize.stepX + spacing2));
            }
            // In landscape, the fan step is scrollX / 2, which follows GameHub.sizeMultiplier and
            // not the card height.
            pile.fanDownFixed(targetX, ((GameHub.boardBottomY - scrollY) - boardHeight) - boardSize.stepY, scrollX / 2.0f, mode, 0.1f);
        }
    }

    /**
     * Columns share the foundations' x positions and sit one more stepY and boardHeight below them
     * in both orientations. In portrait, that is 4 stepY and 3 boardHeight below boardBottomY.
     */
    private void placeTableauCard(int index, CardPile pile, MoveMode mode) {
        float targetX;
        float targetY;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            targetX = GameHub.boardWidth + (((GameHub.boardLeftX - (boardSize.stepX * 4)) - (spacing * 3.0f)) / 2.0f) + (index * (spacing + boardSize.stepX));
            targetY = (GameHub.boardBottomY - (boardSize.stepY * 4)) - (boardHeight * 3.0f);
        } else {
            float spacing2 = smallerGap();
            float offset = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth + offset + (index * (boardSize.stepX + spacing2)) + scrollX + boardSize.stepX + boardWidth;
            } else {
                targetX = GameHub.boardWidth + boardWidth + offset + (index * (spacing2 + boardSize.stepX));
            }
            targetY = ((GameHub.boardBottomY - (boardSize.stepY * 3)) - (boardHeight * 3.0f)) - scrollY;
        }
        pile.placeAll(targetX, targetY, mode, 0.05f);
    }
}
