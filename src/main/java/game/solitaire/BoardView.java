/*
 * Lays out the board for the game screen and builds its game object. setLevelListener creates the
 * game as an anonymous subclass whose layoutPiles hands each column, each foundation, the stock
 * and the reserve to the drawing helpers below. Each helper picks its position from the portrait
 * flag and from the left or right orientation.
 */
package game.solitaire;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class BoardView extends GameScreen {
    private static BoardView instance;

    protected BoardView(
            com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Builds the single shared instance on first use; batch and level only matter on the first
     * call after creation or reset.
     */
    public static BoardView getInstance(
            com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new BoardView(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(8);
    }

    /**
     * The sidebar gets the same x and y that drawStock gives the stock pile.
     */
    @Override
    protected void showSideBar() {
        barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        if (!SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        } else {
            barX = GameHub.boardWidth + boardWidth;
        }
        super.showSideBar();
    }

    /**
     * Portrait sets viewportWidth 8 and viewportHeight 5, landscape 9 and 3, before the base class
     * recomputes the scale.
     */
    @Override
    public void updateBoardScale(boolean orientationChanged) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 3;
        }
        super.updateBoardScale(orientationChanged);
    }

    @Override
    protected void setLevelListener(GameCallback onLevelCompleted) {
        board = new AbstractSolitaire(
                level,
                boardSize,
                onLevelCompleted
        ) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            // Shows gridCells size less one, then recycleCount; e.g. 87 cards in gridCells with
            // recycleCount 1 reads "86/1".
            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }


            @Override
            public void layoutPiles(MoveMode label) {
                    int i;
                    for (i = 0; i < layout.columnList.size(); i++) {
                        drawPileStack(i, layout.columnList.get(i), label);
                    }
                    for (i = 0; i < layout.rowList.size(); i++) {
                        drawFaceUpCards(i, layout.rowList.get(i), label);
                    }
                    drawStock(layout.gridCells, label);
                    drawReserve(layout.cellList, label);


            }
        };
    }

    /**
     * Places foundation faceUpIndex. Portrait spaces the foundations by stepX plus boardWidth,
     * below the top panel padding. In landscape the left orientation shifts each one a slot right
     * (index+1), leaving slot 0 empty, while the right orientation starts at slot 0.
     */
    protected void drawFaceUpCards(
            int faceUpIndex, CardPile cards, MoveMode label) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + faceUpIndex * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier
                    - GameHub.topPanelPadding;
        } else {
            float rightSideSpace = smallerGap();
            float leftOffset = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + leftOffset + (faceUpIndex + 1)
                        * (rightSideSpace + boardSize.stepX);
            } else {
                x = GameHub.boardWidth + boardWidth + leftOffset + (faceUpIndex)
                        * (rightSideSpace + boardSize.stepX);
            }
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        cards.placeAll(x, y, label, 0.03F);
    }

    /**
     * The stock sits at the top of the board, at the near edge for the left orientation and at the
     * far side otherwise.
     */
    protected void drawStock(CardPile stockPile, MoveMode mode) {
        float y = GameHub.sizeMultiplier + GameHub.boardTopY;
        float x;
        if (!SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        } else {
            x = GameHub.boardWidth + boardWidth;
        }
        stockPile.placeAll(x, y, mode, 0.03F);
    }

    /**
     * Columns use the same x as the foundation of equal index, one row lower. The fan gets
     * baseWidth minus span as its extent and half a card step as its spacing; span is
     * topPanelPadding in portrait and sizeMultiplier in landscape.
     */
    protected void drawPileStack(int index, CardPile cards, MoveMode mode) {
        float x;
        float y;
        float baseWidth;
        float span;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2
                    - GameHub.topPanelPadding;

            baseWidth = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;

            span = GameHub.topPanelPadding;
        } else {
            float rightSideSpace = smallerGap();
            float leftOffset = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + leftOffset + (index + 1)
                        * (rightSideSpace + boardSize.stepX);
            } else {
                x = GameHub.boardWidth + boardWidth + leftOffset + (index)
                        * (rightSideSpace + boardSize.stepX);
            }
            y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;

            baseWidth = GameHub.boardRightX - boardSize.stepY;

            span = GameHub.sizeMultiplier;
        }
        cards.fanDownOverlapEven(x, y, baseWidth - span, boardSize.halfStepY,
                mode, 0.03F);
    }

    protected void drawReserve(CardPile reserveCard, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
            if (!SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            }
        } else {
            // In landscape the reserve shares the stock's column, one card height plus
            // sizeMultiplier below it. In portrait it sits beside the stock, one stepX plus
            // boardWidth inward.
            y = GameHub.sizeMultiplier * 2 + boardSize.stepY + GameHub.boardTopY;
            if (!SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        }
        reserveCard.placeAll(x, y, mode, 0.03F);
    }


    /**
     * Drops the shared instance so the next getInstance builds a new board from its arguments.
     */
    public static void resetInstance() {
        instance = null;
    }
}
