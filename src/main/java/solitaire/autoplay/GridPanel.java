/*
 * Lays out a SolitaireAutoPlayer board on one shared GameScreen: foundations, fanned columns, a
 * joker pile, stock and waste, plus a side bar counting the stock. setLevelListener creates the
 * player with an anonymous subclass. Its layoutPiles places rowList foundations, columnList
 * columns, then the markList, gridCells and cellList piles in that order. Each helper branches on
 * SolitaireHelper's portrait and left-orientation flags and derives positions from GameHub sizes
 * and the inherited boardWidth and boardSize. Switching orientation swaps the stock and the joker
 * pile between the two edges, and showSideBar copies the stock's coordinates.
 */
package solitaire.autoplay;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class GridPanel extends GameScreen {
    private static GridPanel instance;

    private GridPanel(com.badlogic.gdx.graphics.g2d.SpriteBatch renderer, ActionCounter actionCounter) {
        super(renderer, actionCounter);
        pendingRefresh = true;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static GridPanel getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch renderer, ActionCounter actionCounter) {
        // The arguments only matter on the first call, or the first after clearInstance; otherwise
        // the existing screen is returned.
        if (instance == null) {
            instance = new GridPanel(renderer, actionCounter);
        }
        return instance;
    }

    /**
     * Places the joker pile on the edge opposite the stock. In landscape it sits three column
     * widths and three stepX in from the right edge in left orientation, and at boardWidth plus
     * three column widths and two stepX otherwise.
     */
    private void layoutJokerPile(CardPile pile, MoveMode mode) {
        float startX, startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                startY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                startX = GameHub.boardWidth + boardWidth;
                startY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardHeight - boardWidth * 3 - boardSize.stepX * 3;
            } else {
                startX = GameHub.boardWidth + boardWidth + boardSize.stepX * 2 + boardWidth * 2;
            }
            // The landscape gap from smallerGap is capped at sizeMultiplier. The stock, waste
            // and side bar use the same capped value, so they share one top line.
            float mod = smallerGap();
            startY = Math.min(GameHub.sizeMultiplier, mod) + GameHub.boardTopY;
        }

        pile.placeAll(startX, startY, mode, 0.05F);
    }

    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float targetY, targetX;

        if (SolitaireHelper.isPortrait()) {
            // Portrait foundations start three column widths in, leaving room for the columns at
            // indices 0 to 2.
            targetX = GameHub.boardWidth + boardWidth + (3 + index) * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // Landscape stacks foundations down one edge at a pitch of stepY + boardHeight. Index
            // 2 sits boardHeight + stepY + 2 × (stepY + boardHeight) below boardBottomY.
            targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
            if (SolitaireHelper.isOrientationLeft())
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            else targetX = GameHub.boardWidth + boardWidth;
        }

        pile.placeAll(targetX, targetY, mode, 0.05F);
    }

    private void layoutStock(CardPile pile, MoveMode mode) {
        float targetY, targetX;

        // The stock sits at the left edge in left orientation and at the right edge otherwise, in
        // both layouts.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth;
                targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            float mod = smallerGap();
            targetY = Math.min(GameHub.sizeMultiplier, mod) + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft()) targetX = GameHub.boardWidth + boardWidth;
            else targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        pile.placeAll(targetX, targetY, mode, 0.05F);
    }

    /**
     * Fans each column down from targetX, targetY, passing the computed mod and halfStepY to
     * fanDownOverlap.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float targetX, targetY, mod;

        if (SolitaireHelper.isPortrait()) {
            // Portrait columns use a pitch of boardWidth + stepX and sit one stepY +
            // sizeMultiplier row below the foundations.
            targetX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            if (SolitaireHelper.isOrientationLeft()) {
                // Columns 0 to 2 and 6 here, or 0 and 4 to 6 in right orientation, get a mod
                // smaller than the others by one stepY plus one sizeMultiplier.
                if (index < 3 || index == 6)
                    mod = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
                else mod = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
            } else {
                if (index == 0 || index > 3)
                    mod = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
                else mod = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
            }
        } else {
            float inc = smallerGap();
            // Vertical offsets use the gap capped at sizeMultiplier, while the column pitch uses
            // the uncapped gap. With sizeMultiplier 10 and a gap of 14, columns start stepY + 10
            // below boardBottomY and step stepX + 14 apart.
            float diffHor = Math.min(GameHub.sizeMultiplier, inc);
            float diffVer = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = (GameHub.boardWidth + boardWidth) + diffVer + index * (boardSize.stepX + inc);
            } else {
                // Right orientation shifts every column two column widths over, leaving the left
                // edge to the stock pile.
                targetX = (GameHub.boardWidth + boardWidth) + diffVer + index * (boardSize.stepX + inc)
                        + (boardWidth + boardSize.stepX) * 2;
            }
            targetY = GameHub.boardBottomY - boardSize.stepY - diffHor;
            if (SolitaireHelper.isOrientationLeft()) {
                // In landscape the selected columns get a mod smaller than the rest by stepY +
                // diffHor.
                if (index < 3 || index == 6) mod = GameHub.boardRightX - boardSize.stepY - diffHor * 3;
                else mod = GameHub.boardRightX - diffHor * 2;
            } else {
                if (index > 3 || index == 0) mod = GameHub.boardRightX - boardSize.stepY - diffHor * 3;
                else mod = GameHub.boardRightX - diffHor * 2;
            }
        }

        pile.fanDownOverlap(targetX, targetY, mod, boardSize.halfStepY, mode, 0.05F);
    }

    private void layoutWaste(CardPile pile, MoveMode mode) {
        float targetX, targetY;

        // In portrait, and in landscape right orientation, the waste sits one boardWidth + stepX
        // pitch inward from the stock, so the two never share a spot.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
                targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                targetX = GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
                targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            // Left orientation in landscape sits one column width beyond the stock pile.
            if (SolitaireHelper.isOrientationLeft())
                targetX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            else targetX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;

            float mod = smallerGap();
            targetY = Math.min(GameHub.sizeMultiplier, mod) + GameHub.boardTopY;
        }

        pile.placeAll(targetX, targetY, mode, 0.05F);
    }

    @Override
    public void fitBoard() {
        // Half of the six-column horizontal offset is passed on; layoutColumn adds the same offset
        // in full to every landscape column.
        float diffXval = horizontalOffset(6);
        positionHorizontalOffset(1, diffXval / 2f);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireAutoPlayer(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden while the stock is empty, and its text is the stock's size.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // place foundations
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // A foundation's index sets its x in portrait and its place in the vertical
                    // stack in landscape, so rowList order decides their screen order.
                    layoutFoundation(i, layout.rowList.get(i), mode);
                }

                // place columns
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }

                layoutJokerPile(layout.markList, mode);
                layoutStock(layout.gridCells, mode);
                layoutWaste(layout.cellList, mode);
            }
        };
    }

    @Override
    protected void showSideBar() {
        float freeX, freeY;

        // Mirrors layoutStock, so the bar always sits on the stock pile. barX and barY are set
        // before the super call.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                freeX = GameHub.boardWidth + boardWidth;
                freeY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                freeX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                freeY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            float mod = smallerGap();
            freeY = Math.min(GameHub.sizeMultiplier, mod) + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft()) freeX = GameHub.boardWidth + boardWidth;
            else freeX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        barY = freeY;
        barX = freeX;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean anim) {
        // Portrait uses a 7 by 3 viewport and landscape 9 by 4, set before the super call; scrollY
        // is not set here.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 3;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(anim);
    }
}
