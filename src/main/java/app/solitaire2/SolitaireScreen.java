/*
 * Positions the piles of the row-building solitaire on screen and attaches a SolitaireLogic
 * subclass to this view. setLevelListener creates the logic with layoutPiles, updateSideBar and
 * refreshOverlays routed to this screen, so each layout lays out the 24 rows, then the 8 columns,
 * then the stock. Positions depend on portrait or landscape and on left orientation, and they use
 * the viewport and scroll values set in updateBoardScale.
 */
package app.solitaire2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
    /**
     * One shared screen: getInstance ignores its arguments once the screen is built, and
     * resetInstance forces a new one on the next call.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch sb, ActionCounter c) {
        super(sb, c);
        this.pendingRefresh = true;
    }

    private void layoutTableauCard(int index, CardPile pile, MoveMode mode) {
        float cardX = 0, cardY = 0;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            int row = index / 8;
            cardX = GameHub.boardWidth + boardWidth + (index % 8) * (boardWidth + boardSize.stepX);
            cardY = GameHub.boardBottomY - (row + 2) * (boardSize.stepY + spacing) - GameHub.topPanelHeight;
        } else {
            float spacing = smallerGap();
            float xStart = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardWidth + xStart + boardWidth + (index % 8 * (boardSize.stepX + spacing)) + scrollX + boardWidth + boardSize.stepX;
            else
                cardX = GameHub.boardWidth + xStart + boardWidth + index % 8 * (boardSize.stepX + spacing);
            cardY = GameHub.boardBottomY - (int) ((index / 8 + 1) * (boardSize.stepY + spacing));
        }
        pile.placeAll(cardX, cardY, mode, 0.05f);
    }

    private void layoutStock(CardPile pile, MoveMode mode) {
        float cardX = 0, cardY = 0;
        if (SolitaireHelper.isPortrait()) {
            // The stock sits at the left side in left orientation and is measured back from
            // boardHeight otherwise.
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardWidth + boardWidth;
            else
                cardX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            cardY = GameHub.boardTopY + boardHeight;
        } else {
            float spacing = smallerGap();
            cardY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardWidth + boardWidth;
            else
                cardX = GameHub.boardHeight - boardSize.stepX - boardWidth;
        }
        pile.placeAll(cardX, cardY, mode, 0.05f);
    }

    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float cardX = 0, cardY = 0;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            // Column x uses the same spacing as the row slots in both orientations, so column i
            // lines up with the i-th slot of every row line.
            cardX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            // In portrait the columns sit five card steps and gaps below boardBottomY, moved
            // further by scrollY.
            cardY = GameHub.boardBottomY - 5 * boardSize.stepY - spacing * 5 - scrollY;
        } else {
            float spacing = smallerGap();
            float xStart = horizontalOffset(7);
            cardY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardWidth + xStart + boardWidth + index * (boardSize.stepX + spacing) + scrollX + (boardSize.stepX + boardWidth);
            else
                cardX = GameHub.boardWidth + xStart + boardWidth + index * (boardSize.stepX + spacing);
        }
        pile.placeAll(cardX, cardY, mode, 0.05f);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static SolitaireScreen getInstance(SpriteBatch sb, ActionCounter c) {
        if (instance == null)
            instance = new SolitaireScreen(sb, c);
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(8);
    }

    @Override
    protected void showSideBar() {
        // These coordinates repeat layoutStock's, so the count label sits on the stock pile.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardTopY + boardHeight;
        } else {
            float spacing = smallerGap();
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            barY = GameHub.boardTopY + spacing;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean c) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses an 8 by 6 viewport with a vertical scroll, and landscape a 9 by 4
            // viewport with a horizontal scroll; the layout methods read these values back.
            viewportWidth = 8;
            viewportHeight = 6;
            scrollY = GameHub.sizeMultiplier * 4 + GameHub.topPanelHeight;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
            scrollX = GameHub.sizeMultiplier * 2;
        }
        super.updateBoardScale(c);
    }

    @Override
    protected void setLevelListener(GameCallback l) {
        board = new SolitaireLogic(level, boardSize, l) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The stock count label hides once the stock is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Rows, then columns, then the stock are placed on every layout call.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutTableauCard(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
                layoutStock(layout.gridCells, mode);
            }
        };
    }
}
