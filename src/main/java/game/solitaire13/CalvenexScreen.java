/*
 * Builds this game's screen as one shared instance and wires in a CalvenexGame whose side-bar and
 * layout hooks are bound to this screen. The eight foundations sit in one row and the twelve
 * columns in two rows of six. The slots form two columns of four at the left and right edges, with
 * the stock and waste below, and portrait and landscape use separate formulas. The side bar shows
 * the stock count at the stock's position, and updateBoardScale picks the viewport size for the
 * orientation.
 */
package game.solitaire13;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;

import ui.GameCallback;

public class CalvenexScreen extends GameScreen {

    /**
     * Shared by getInstance; resetInstance clears it so the next getInstance builds a fresh
     * screen.
     */
    private static CalvenexScreen instance;
    private CalvenexScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }
    public static void resetInstance() {
        instance = null;
    }
    public static CalvenexScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        // The batch and level are used only on the first call after a reset; later calls return
        // the existing screen unchanged.
        if (instance == null) {
            instance = new CalvenexScreen(batch, level);
        }
        return instance;
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // CalvenexGame is abstract, so the board is an anonymous subclass that fills in the hooks
        // with this screen's drawing helpers.
        board = new CalvenexGame(level, boardSize, listener) {
            @Override
            public void onBoardChanged() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar hides once the stock is empty and otherwise shows its card count,
                // for example 47 right after the deal.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Places the foundations, then the columns, the slots, the stock and the waste,
                // each by index with the given move mode.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    positionRowPile(i, layout.rowList.get(i), mode);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    positionColumn(i, layout.columnList.get(i), mode);
                }

                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    positionRowSlot(i, layout.rowSlots.get(i), mode);
                }

                positionStock(layout.gridCells, mode);
                positionWaste(layout.cellList, mode);
            }
        };
    }

    @Override
    public void fitBoard() {
        // The panel is offset by 10 horizontally when the orientation is left and by 0 otherwise,
        // and by half the top panel offset vertically.
        if (SolitaireHelper.isOrientationLeft()) {
            positionPanel(10, GameHub.topPanelOffset / 2f);
        } else {
            positionPanel(0, GameHub.topPanelOffset / 2f);
        }
    }

    // ~ rowList
    private void positionRowPile(int i, final CardPile anchor, MoveMode mode) {
        float xPos, yPos;
        // Foundations sit one row step below the board top, with foundation i shifted right by i
        // card-plus-gap steps. Landscape also adds scrollX, horizontalOffset(7) and one extra
        // card-plus-gap step.
        if (SolitaireHelper.isPortrait()) {
            xPos = GameHub.boardWidth + boardWidth + i * (boardWidth + boardSize.stepX);
            yPos = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
            yPos -= GameHub.topPanelPadding;
        } else {
            float history = smallerGap();
            float hScroll = horizontalOffset(7);
            xPos = scrollX + GameHub.boardWidth + boardWidth + hScroll + (history + boardSize.stepX) * i;
            xPos += boardSize.stepX + boardWidth;
            yPos = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
        }
        anchor.placeAll(xPos, yPos, mode, 0.05f);
    }

    private void positionStock(CardPile anchor, MoveMode mode) {
        float xPos, yPos;
        // Reuses the foundation row's x grid. In landscape the stock takes position 3, four row
        // steps down. In portrait it sits five row steps down, and the left/right orientation
        // swaps its x with the waste's.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                xPos = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3;
            } else {
                xPos = GameHub.boardHeight - boardWidth - (boardSize.stepX + boardWidth) * 4;
            }
            yPos = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 5;
            yPos -= GameHub.topPanelPadding;
        } else {
            float history = smallerGap();
            float hScroll = horizontalOffset(7);
            xPos = scrollX + GameHub.boardWidth + boardWidth + hScroll + (history + boardSize.stepX) * 3;
            xPos += boardSize.stepX + boardWidth;
            yPos = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 4;
        }
        anchor.placeAll(xPos, yPos, mode, 0.03f);
    }

    private void positionRowSlot(int i, CardPile anchor, MoveMode mode) {
        float xPos, yPos;
        if (SolitaireHelper.isPortrait()) {
            // Slots 0–3 sit at the left edge and 4–7 at the right, and i % 4 picks the row. Slot 5
            // is second in its group: landscape row 1 + 1 = 2, portrait row 2 + 1 = 3.
            if (i < 4) {
                xPos = GameHub.boardWidth + boardWidth;
            } else {
                xPos = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            yPos = GameHub.boardBottomY - (2 + i % 4) * (boardSize.stepY + GameHub.sizeMultiplier);
            yPos -= GameHub.topPanelPadding;
        } else {
            if (i < 4) {
                xPos = scrollX + GameHub.boardWidth + boardWidth;
            } else {
                xPos = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            yPos = GameHub.boardBottomY - (1 + i % 4) * (boardSize.stepY + boardHeight);
        }
        anchor.placeAll(xPos, yPos, mode, 0.03f);
    }

    private void positionColumn(int i, final CardPile anchor, MoveMode mode) {
        float xPos, yPos;
        // Six columns per row: i % 6 picks the position and i / 6 the row. Column 7 is position 1
        // on the second row, 2 + 1 = 3 row steps down.
        if (SolitaireHelper.isPortrait()) {
            xPos = GameHub.boardWidth + boardWidth + (1 + i % 6) * (boardWidth + boardSize.stepX);
            yPos = GameHub.boardBottomY - (2 + i / 6) * (boardSize.stepY + GameHub.sizeMultiplier);
            yPos -= GameHub.topPanelPadding;
        } else {
            float history = smallerGap();
            float hScroll = horizontalOffset(5);
            xPos = scrollX + GameHub.boardWidth + boardWidth + hScroll + (history + boardSize.stepX) * (i % 6) ;
            xPos += (boardSize.stepX + boardWidth) * 2;
            yPos = GameHub.boardBottomY - (2 + i / 6) * (boardSize.stepY + boardHeight);
        }
        anchor.placeAll(xPos, yPos, mode, 0.016f);
    }

    private void positionWaste(CardPile anchor, MoveMode mode) {
        float xPos, yPos;
        if (SolitaireHelper.isPortrait()) {
            // Mirrors positionStock: in portrait it takes whichever x the stock does not use, and
            // in landscape position 4 instead of 3.
            if (SolitaireHelper.isOrientationLeft()) {
                xPos = GameHub.boardHeight - boardWidth - (boardSize.stepX + boardWidth) * 4;
            } else {
                xPos = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3;
            }
            yPos = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 5;
            yPos -= GameHub.topPanelPadding;
        } else {
            float history = smallerGap();
            float hScroll = horizontalOffset(7);
            xPos = scrollX + GameHub.boardWidth + boardWidth + hScroll + (history + boardSize.stepX) * 4;
            xPos += boardSize.stepX + boardWidth;
            yPos = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 4;
        }
        anchor.placeAll(xPos, yPos, mode, 0.03f);
    }

    @Override
    protected void showSideBar() {
        // barX and barY repeat positionStock's coordinates so the stock count is drawn on the
        // stock; both are set before the base method runs.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth
                        + (boardSize.stepX + boardWidth) * 3;
            } else {
                barX = GameHub.boardHeight - boardWidth
                        - (boardSize.stepX + boardWidth) * 4;
            }
            barY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 5;
            barY -= GameHub.topPanelPadding;
        } else {
            float history = smallerGap();
            float hScroll = horizontalOffset(7);
            barX = scrollX + GameHub.boardWidth + boardWidth + hScroll
                    + (history + boardSize.stepX) * 3;
            barX += boardSize.stepX + boardWidth;
            barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 4;

        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean fromZoom) {
        // Portrait uses an 8 by 6 viewport. Landscape uses 10 by 4 and sets scrollX to the top
        // panel offset, which most landscape x formulas here add. All are set before the base
        // update runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(fromZoom);
    }
}
