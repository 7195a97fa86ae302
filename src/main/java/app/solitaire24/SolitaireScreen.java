/*
 * Provides the solitaire's game screen as one lazily created instance, which resetInstance
 * discards. setLevelListener builds the game as an anonymous subclass that forwards overlay
 * refreshes, shows the stock's card count in the side bar and positions every pile. Foundations
 * form one row, and the eight columns are split into two rows of four on either side of it; the
 * stock shares its position with the side bar. Positions depend on portrait versus landscape and
 * on the left or right orientation reported by SolitaireHelper.
 */
package app.solitaire24;

import app.cards.MoveMode;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private SolitaireScreen(SpriteBatch sb, ActionCounter level) {
        super(sb, level);
        pendingRefresh = true;
    }

    private static SolitaireScreen instance;

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns the cached screen; sb and count are used only when no instance exists, so later
     * calls get the first screen back until resetInstance is called.
     */
    public static SolitaireScreen getInstance(SpriteBatch sb, ActionCounter count) {
        if (instance == null) {
            instance = new SolitaireScreen(sb, count);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(4);
    }

    /**
     * Places the side bar exactly where positionStock puts the stock, so the count text sits at
     * the stock pile.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
        }
        super.showSideBar();
    }

    /**
     * Portrait uses a 4 by 4 viewport and landscape 5 by 3 before the base class applies the
     * scale.
     */
    @Override
    public void updateBoardScale(boolean portrait) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 4;
        } else {
            viewportWidth = 5;
            viewportHeight = 3;
        }
        super.updateBoardScale(portrait);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden once the stock is empty and otherwise shows its size,
                // e.g. "12" for twelve cards.
                SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    positionFoundation(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    positionTableau(i, layout.columnList.get(i), mode);
                }
                positionStock(layout.gridCells, mode);
            }
        };
    }

    /**
     * Puts foundation i in the middle row, e.g. in portrait foundation 2 sits 2 * (stepX +
     * boardWidth) right of the first. In landscape with left orientation each x gains one stepX
     * plus boardWidth, shifting the row one slot right.
     */
    private void positionFoundation(int i, CardPile pile, MoveMode mode) {
        float x;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
        } else {
            float offsetX;
            float offsetX2;
            offsetX= smallerGap();
            offsetX2 = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX2 + i * (offsetX + boardSize.stepX) + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth + offsetX2 + i * (offsetX + boardSize.stepX);
            }
        }
        float y = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
        pile.placeAll(x, y, mode, 0.1f);
    }

    /**
     * Columns 0-3 and 4-7 share x positions through i % 4, e.g. column 5 lines up with column 1.
     * They differ only in y: one step and one card height from boardBottomY for the first row,
     * three of each for the second, leaving the foundation row at two between them.
     */
    private void positionTableau(int i, CardPile pile, MoveMode mode) {
        float x;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + (i % 4) * (boardSize.stepX + boardWidth);
        } else {
            float offsetX;
            float offsetX2;
            offsetX= smallerGap();
            offsetX2 = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX2 + (i % 4) * (offsetX + boardSize.stepX) + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth + offsetX2 + (i % 4) * (offsetX + boardSize.stepX);
            }
        }
        float y;
        if (i < 4) {
            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        } else {
            y = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
        }
        pile.placeAll(x, y, mode, 0.1f);
    }

    /**
     * Uses the same coordinates as showSideBar for each orientation.
     */
    private void positionStock(CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
        }
        pile.placeAll(x, y, mode, 0.1f);
    }
}
