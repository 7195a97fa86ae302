package app.view.classic;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

/**
 * Singleton screen with columns, a row of stacks, a deck (gridCells) and a reserve (cellList). The
 * piles are placed through the callback built in setLevelListener.
 */
public class SolitaireLayoutScreen extends GameScreen {

    /**
     * Only getInstance calls this, so at most one screen exists until resetInstance clears it.
     */
    private SolitaireLayoutScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    private void layoutStack(int index, CardPile pile, MoveMode mode) {
        float tx; // target x
        float ty; // target y
        // In portrait, both orientations give the same x; stack index 0 sits one column step in,
        // because of the index + 1.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add column width
                        + (index + 1) * (boardWidth + boardSize.stepX);
            } else {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add column width
                        + (index + 1) * (boardWidth + boardSize.stepX);
            }
            ty = GameHub.boardBottomY // keep board bottom
                    - boardSize.stepY   // remove card height
                    - GameHub.sizeMultiplier    // slight margin
                    - GameHub.topPanelPadding;  // move below top panel
        } else {
            // The gap between stacks is boardWidth capped at 1. For example, 0.4 stays 0.4 and 3
            // becomes 1. fitBoard uses the same cap and must stay in step.
            float stripWidth = 1 > boardWidth ? boardWidth : 1;
            ty = GameHub.boardBottomY   // keep bottom position
                    - GameHub.sizeMultiplier    // slight margin
                    - boardSize.stepY; // add one card height
            // Left orientation counts back from the right edge. Index 0 is eight steps in and
            // index 7 is one step in.
            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardHeight    // keep board right
                        - boardWidth        // remove column width
                        - (8 - index) * (boardSize.stepX + stripWidth); // step from end
            } else { // steps from start
                tx = GameHub.boardWidth // keep layout left
                        + boardWidth    // add column width
                        + index * (boardSize.stepX + stripWidth);
            }
        }
        pile.placeAll(tx, ty, mode, 0.03f);
    }

    /**
     * The deck position must stay equal to the side bar position in showSideBar, so the count text
     * sits over the deck.
     */
    private void layoutDeck(CardPile pile, MoveMode mode) {
        float ty; // target y
        if (SolitaireHelper.isPortrait()) {
            ty = GameHub.boardTopY  // stay near top
                    + GameHub.sizeMultiplier;    // slight margin
        } else {
            ty = GameHub.boardBottomY   // keep bottom position
                    - GameHub.sizeMultiplier    // slight margin
                    - boardSize.stepY; // add one card height
        }

        float tx; // target x
        if (SolitaireHelper.isOrientationLeft()) {
            tx = GameHub.boardWidth // keep board left
                    + boardWidth;
        } else {
            tx = GameHub.boardHeight    // keep board width
                    - boardWidth        // remove grid rect width
                    - boardSize.stepX; // place near right edge
        }

        pile.placeAll(tx, ty, mode, 0.03f);
    }

    /**
     * Columns fan down from ty towards the by limit in half-card steps. Only the landscape x adds
     * scrollX, which updateBoardScale sets in that mode only.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float tx; // target x
        float ty; // target y
        float by; // bottom y
        if (SolitaireHelper.isPortrait()) {
            tx = GameHub.boardWidth // keep board left
                    + boardWidth    // add column width
                    + index * (boardWidth + boardSize.stepX);
            ty = GameHub.boardBottomY // keep board bottom top
                    - boardSize.stepY * 2    // add two card heights
                    - GameHub.sizeMultiplier * 3 // add 3 times slight margin
                    - GameHub.topPanelPadding; // move below top panel
            by = GameHub.boardRightX // keep board right
                    - boardSize.stepY * 2   // remove two card heights
                    - GameHub.sizeMultiplier * 2 // add 2 times slight margin
                    - GameHub.topPanelPadding;  // move below top panel
        } else {
            by = GameHub.boardRightX // keep board right
                    - boardSize.stepY // remove card height
                    - GameHub.sizeMultiplier; // slight margin
            tx = GameHub.boardWidth // keep board left
                    + boardWidth    // add column width
                    + index * (boardWidth + boardSize.stepX)
                    + scrollX / 2.0f; // add half the scroll offset
            ty = GameHub.boardBottomY   // keep board top
                    - GameHub.sizeMultiplier * 2 // add 2 times slight margin
                    - boardSize.stepY * 2;
        }
        pile.fanDownOverlapEven(tx, ty, by, boardSize.halfStepY, mode, 0.03f);
    }

    /**
     * The reserve sits one card width plus one boardWidth further in than the deck, on whichever
     * side the orientation puts the deck.
     */
    private void layoutReserve(CardPile pile, MoveMode mode) {
        float ty; // target y
        if (SolitaireHelper.isPortrait()) {
            ty = GameHub.boardTopY  // stay near top
                    + GameHub.sizeMultiplier;    // slight margin
        } else {
            ty = GameHub.boardBottomY   // keep board bottom
                    - GameHub.sizeMultiplier    // slight margin
                    - boardSize.stepY; // add one card height
        }

        float tx; // target x
        if (SolitaireHelper.isOrientationLeft()) {
            tx = GameHub.boardWidth // keep board left
                    + boardWidth    // add grid width
                    + boardWidth    // add mark width
                    + boardSize.stepX; // add one card width
        } else {
            tx = GameHub.boardHeight    // keep board width
                    - boardSize.stepX * 2   // remove two card widths
                    - boardWidth        // remove grid rect width
                    - boardWidth;       // remove mark rect width
        }

        pile.placeAll(tx, ty, mode, 0.03f);
    }

    private static SolitaireLayoutScreen instance;
    /**
     * The next getInstance then builds a new screen with its own batch and level.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments are used only on first creation. Later calls return the existing screen
     * unchanged.
     */
    public static SolitaireLayoutScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (null == instance) {
            instance = new SolitaireLayoutScreen(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // This cap and the 8 cards with 7 gaps repeat the landscape stack layout in layoutStack.
        final float spacing = 1 > boardWidth ? boardWidth : 1;
        final float totalWidth = boardSize.stepX * 8 + spacing * 7;
        // This repeats the right-orientation reserve x from layoutReserve. Example: stepX 10,
        // boardWidth 0.5, boardHeight 200 and GameHub.boardWidth 5 give totalWidth 83.5,
        // staticWidth 179, extraWidth 90 and startX 128.5.
        final float staticWidth = GameHub.boardHeight - boardSize.stepX * 2 - boardWidth - boardWidth;
        final float extraWidth = staticWidth - (GameHub.boardWidth + boardWidth + boardSize.stepX * 8 + spacing * 7);

        final float startX = totalWidth + extraWidth / 2;
        positionPanel(0, startX);
    }

    /**
     * The coordinates match layoutDeck for both modes. They are assigned before the base
     * showSideBar runs.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barY = GameHub.boardTopY  // stay near top
                    + GameHub.sizeMultiplier;    // slight margin
        } else {
            barY = GameHub.boardBottomY   // keep board bottom
                    - GameHub.sizeMultiplier    // slight margin
                    - boardSize.stepY;  // add one card height
        }

        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight    // keep board width
                    - boardWidth        // remove grid rect width
                    - boardSize.stepX;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Portrait leaves scrollX as it was, and layoutColumn reads it only in landscape.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback levelListener) {
        board = new AbstractSpiderGame(this.level, boardSize, levelListener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar shows the deck count and is hidden while the deck pile is empty.
                setSideBarVisible(0 != layout.gridCells.size());
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Columns go first, then stacks, deck and reserve.
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), moveMode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutStack(i, layout.rowList.get(i), moveMode);
                }

                layoutDeck(layout.gridCells, moveMode);
                layoutReserve(layout.cellList, moveMode);
            }
        };
    }
}
