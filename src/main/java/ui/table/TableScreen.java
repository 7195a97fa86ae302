/*
 * Places the piles of the solitaire board on screen and creates the game object bound to this
 * screen. setLevelListener builds an anonymous SolitaireGame whose layoutPiles calls
 * drawFoundationPile for each columnList pile, drawTableauColumn for each rowSlots pile and
 * drawStockPile for gridCells, and whose updateSideBar shows the gridCells count. Each placement
 * takes its gap from portrait or landscape and its x from left or right orientation. Instances
 * come only from getInstance, which keeps one shared screen until reset clears it.
 */
package ui.table;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class TableScreen extends GameScreen {

    /**
     * The shared screen; null before the first getInstance call and after reset.
     */
    private static TableScreen instance;

    /**
     * The stock's x depends only on orientation. In landscape the top gap is the smaller of
     * sizeMultiplier and smallerGap(), so it can shrink but never grows past sizeMultiplier.
     */
    private void drawStockPile(final CardPile pile, final MoveMode mode) {
        final float spacing;
        final float baseX;
        final float baseY;
        if (SolitaireHelper.isPortrait()) {
            spacing = GameHub.sizeMultiplier;
            baseY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft()) {
                baseX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                baseX = GameHub.boardWidth + boardWidth;
            }
        } else {
            spacing = Math.min(GameHub.sizeMultiplier, smallerGap());
            baseY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft()) {
                baseX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                baseX = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(baseX, baseY, mode, 0.03f);
    }

    /**
     * Every column shares baseY and is one column step of boardWidth + stepX right of the previous
     * one. Left orientation starts at baseX; otherwise six steps further right, e.g. column 2
     * starts at baseX + 8 * (boardWidth + stepX).
     */
    private void drawTableauColumn(final int column, final CardPile pile, final MoveMode mode) {
        final float spacing;
        final float baseX;
        final float baseY;
        final float startX;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                spacing = GameHub.sizeMultiplier;
                baseY = GameHub.boardTopY + spacing;
                baseX = GameHub.boardWidth + boardWidth;
                startX = baseX + column * (boardWidth + boardSize.stepX);
            } else {
                spacing = GameHub.sizeMultiplier;
                baseY = GameHub.boardTopY + spacing;
                baseX = GameHub.boardWidth + boardWidth;
                startX = baseX + (column + 6) * (boardWidth + boardSize.stepX);
            }
        } else {
            spacing = Math.min(GameHub.sizeMultiplier, smallerGap());
            baseY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft()) {
                baseX = GameHub.boardWidth + boardWidth;
                startX = baseX + column * (boardWidth + boardSize.stepX);
            } else {
                baseX = GameHub.boardWidth + boardWidth;
                startX = baseX + (column + 6) * (boardWidth + boardSize.stepX);
            }
        }
        pile.placeAll(startX, baseY, mode, 0.016f);
    }

    /**
     * Places the pile offset column steps right of the base x, near boardBottomY. stepSize is the
     * room passed to fanDownOverlap, reduced by topPanelPadding and two gaps in portrait, or by
     * topPanelHeight and three gaps in landscape.
     */
    private void drawFoundationPile(final int offset, final CardPile pile, final MoveMode mode) {
        final float spacing;
        final float baseY;
        final float stepSize;
        final float startX;
        if (SolitaireHelper.isPortrait()) {
            spacing = GameHub.sizeMultiplier;
            baseY = GameHub.boardBottomY - boardSize.stepY - spacing - GameHub.topPanelPadding;
            stepSize = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding - spacing * 2;
            startX = GameHub.boardWidth + boardWidth + offset * (boardWidth + boardSize.stepX);
        } else {
            spacing = Math.min(GameHub.sizeMultiplier, smallerGap());
            baseY = GameHub.boardBottomY - boardSize.stepY - spacing - GameHub.topPanelHeight;
            stepSize = GameHub.boardRightX - boardSize.stepY - spacing * 3 - GameHub.topPanelHeight;
            startX = (GameHub.boardWidth + boardWidth) + offset * (boardWidth + boardSize.stepX);
        }
        pile.fanDownOverlap(startX, baseY, stepSize, boardSize.halfStepY, mode, 0.016F);
    }

    /**
     * Private, so screens are created only through getInstance.
     */
    private TableScreen(final com.badlogic.gdx.graphics.g2d.SpriteBatch batch, final ActionCounter actionHandler) {
        super(batch, actionHandler);
        pendingRefresh = true;
    }

    @Override
    protected void showSideBar() {
        final float baseY;
        if (SolitaireHelper.isPortrait()) {
            baseY = GameHub.boardTopY + GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                barX = GameHub.boardWidth + boardWidth;
            }
        } else {
            final float spacing = Math.min(GameHub.sizeMultiplier, smallerGap());
            baseY = GameHub.boardTopY + spacing;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                barX = GameHub.boardWidth + boardWidth;
            }
        }
        barY = baseY;
        super.showSideBar();
    }

    public static void reset() {
        // The next getInstance call builds a new screen with the arguments it then receives.
        instance = null;
    }

    public static TableScreen getInstance(final com.badlogic.gdx.graphics.g2d.SpriteBatch batch, final ActionCounter actionHandler) {
        // Arguments are used only when no instance exists; later calls return the existing screen
        // unchanged.
        if (instance == null) {
            instance = new TableScreen(batch, actionHandler);
        }
        return instance;
    }

    @Override
    public void updateBoardScale(final boolean isBack) {
        // Portrait uses a 10 by 4 viewport, landscape 10 by 3 and also sets scrollY, all before
        // calling the base method.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 4;
        } else {
            viewportWidth = 10;
            viewportHeight = 3;
            scrollY = GameHub.topPanelHeight + GameHub.sizeMultiplier * 8;
        }
        super.updateBoardScale(isBack);
    }

    @Override
    protected void setLevelListener(final GameCallback listener) {
        // Replaces board with a game whose callbacks draw through this screen's placement methods.
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void onBoardReady() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar appears only while gridCells holds cards and shows how many it
                // holds.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(final MoveMode mode) {
                for (int column = 0; column < layout.columnList.size(); ++column) {
                    drawFoundationPile(column, layout.columnList.get(column), mode);
                }
                for (int column = 0; column < layout.rowSlots.size(); ++column) {
                    drawTableauColumn(column, layout.rowSlots.get(column), mode);
                }
                drawStockPile(layout.gridCells, mode);
            }
        };
    }

}
