/*
 * Positions the solitaire piles on screen and connects the game logic to the side bar and
 * overlays. getInstance keeps a single screen, and setLevelListener creates the logic as an
 * anonymous SolitaireGameLogic. Its layoutPiles places foundations, columns, stock and waste
 * through the private layout helpers. Each helper picks coordinates by portrait or landscape and
 * by left or right orientation, then passes them to the pile with the same 0.03F argument.
 */
package solitaire21;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireGameScreen extends GameScreen {
    
    /**
     * The shared screen; resetInstance clears it so the next getInstance builds a new one.
     */
    private static SolitaireGameScreen instance;
    
    private SolitaireGameScreen(SpriteBatch atlas, ActionCounter level) {
        super(atlas, level);
        pendingRefresh = true;
    }
    
    /**
     * The arguments are used only when no instance exists; later calls return the existing screen
     * unchanged.
     */
    public static SolitaireGameScreen getInstance(SpriteBatch atlas, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireGameScreen(atlas, level);
        }
        return instance;
    }
    
    /**
     * In portrait, the four foundations share the stock's y and sit in a row; with left
     * orientation, x steps back from GameHub.boardHeight by (4 - rowNumber) stepX. In landscape
     * they stack in one column, each one card height plus stepY below the previous.
     */
    private void layoutFoundation(int rowNumber, CardPile cardPile, MoveMode moveMode) {
        float x1 = 0, y1 = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x1 = GameHub.boardHeight - boardWidth - ((4 - rowNumber) * boardSize.stepX);
            } else {
                x1 = GameHub.boardWidth + boardWidth + (rowNumber * boardSize.stepX);
            }
            y1 = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            x1 = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardHeight - boardWidth - boardSize.stepX * 1
                    : GameHub.boardWidth + boardWidth * 1;
            y1 = GameHub.boardBottomY - boardHeight - boardSize.stepY - rowNumber * (boardSize.stepY + boardHeight);
        }
        cardPile.placeAll(x1, y1, moveMode, 0.03F);
    }

    /**
     * Uses the same coordinates as showSideBar's bar, so the number shown by updateSideBar sits on
     * the stock.
     */
    private void layoutStock(CardPile cardPile, MoveMode moveMode) {
        float x1 = 0, y1 = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x1 = GameHub.boardWidth + boardWidth;
            } else {
                x1 = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y1 = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            y1 = GameHub.boardTopY + GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                x1 = GameHub.boardWidth + boardWidth;
            } else {
                x1 = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }
        cardPile.placeAll(x1, y1, moveMode, 0.03F);
    }

    /**
     * Columns fan downward, with x2 - y2 passed to fanDownOverlap as the bound. In landscape the
     * margin is capped by the smallerGap value, so it never exceeds sizeMultiplier.
     */
    private void layoutTableau(int columnNumber, CardPile cardPile, MoveMode moveMode) {
        float x1 = 0, y1 = 0;
        float x2 = 0, y2 = 0;
        if (SolitaireHelper.isPortrait()) {
            x1 = GameHub.boardWidth + boardWidth + columnNumber * (boardSize.stepX + boardWidth);
            y1 = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            x2 = GameHub.boardRightX - boardSize.stepY;
            y2 = GameHub.sizeMultiplier * 3;
        } else {
            float gap = smallerGap();
            float adjustedMultiplier = Math.min(GameHub.sizeMultiplier, gap);
            float offsetX = horizontalOffset(5);
            x1 = GameHub.boardWidth + boardWidth + offsetX + columnNumber * (boardSize.stepX + gap);
            // Left orientation shifts the columns by one stepX plus one card width, and right
            // orientation by twice that.
            if (SolitaireHelper.isOrientationLeft()) {
                x1 += boardSize.stepX + boardWidth;
            } else {
                x1 += (boardSize.stepX + boardWidth) * 2;
            }
            y1 = GameHub.boardBottomY - boardSize.stepY - adjustedMultiplier;
            x2 = GameHub.boardRightX;
            y2 = adjustedMultiplier * 2;
        }
        cardPile.fanDownOverlap(x1, y1, x2 - y2, boardSize.halfStepY, moveMode, 0.03F);
    }

    /**
     * Placed beside the stock. In portrait it sits one card width plus stepX further in; in
     * landscape it has the stock's x and is offset in y by stepY plus one more sizeMultiplier.
     */
    private void layoutWaste(CardPile cardPile, MoveMode moveMode) {
        float x1 = 0, y1 = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x1 = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            } else {
                x1 = GameHub.boardHeight - boardWidth - boardWidth - boardSize.stepX * 2;
            }
            y1 = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            x1 = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardWidth + boardWidth
                    : GameHub.boardHeight - boardWidth - boardSize.stepX;
            y1 = GameHub.boardTopY + boardSize.stepY + GameHub.sizeMultiplier * 2;
        }
        cardPile.placeAll(x1, y1, moveMode, 0.03F);
    }
    
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Puts the bar exactly where layoutStock places the stock, before the base class shows it.
     */
    @Override
    public void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        super.showSideBar();
    }

    @Override
    public void fitBoard() {
        // The sum reduces to horizontalOffset(5) + stepX + 2 * boardWidth; half of that plus one
        // stepX is passed to positionPanel as the offset.
        float spanOfTableau = (GameHub.boardWidth + boardWidth + horizontalOffset(5))
                + (boardSize.stepX + boardWidth) * 2;
        spanOfTableau -= (GameHub.boardWidth + boardWidth + boardSize.stepX);
        positionPanel(0, (spanOfTableau / 2.0f + boardSize.stepX));
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // 6 by 5 in portrait and 9 by 4 in landscape, set before the base class recomputes the
        // scale.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call creates a fresh logic object bound to this screen's layout helpers and
        // overlays.
        board = new SolitaireGameLogic(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }
            @Override
            public void updateSideBar() {
                // Show side bar with current cell count
                setSideBarVisible(layout.gridCells.size() != 0 ? true : false);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }
            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int rowNumber = 0; rowNumber < layout.rowList.size(); rowNumber++) {
                    layoutFoundation(rowNumber, layout.rowList.get(rowNumber), moveMode);
                }
                for (int columnNumber = 0; columnNumber < layout.columnList.size(); columnNumber++) {
                    layoutTableau(columnNumber, layout.columnList.get(columnNumber), moveMode);
                }
                layoutStock(layout.gridCells, moveMode);  // Stock pile
                layoutWaste(layout.cellList, moveMode);
            }
        };
    }
    
}
