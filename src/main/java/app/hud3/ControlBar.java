/*
 * Lays out a Pyramid-style solitaire board and its side counter for both screen orientations.
 * ControlBar is a lazily created singleton screen. setLevelListener builds the SolitaireGame whose
 * layoutPiles callback runs the four placement methods here: the 28-slot pyramid, then the
 * discard, stock and waste piles. Every position is derived from GameHub board metrics, boardSize
 * steps and the orientation flags in SolitaireHelper, so it is recomputed on each layout pass.
 * showSideBar puts the counter at the stock position, and updateSideBar fills it from that same
 * pile.
 */
package app.hud3;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class ControlBar extends GameScreen {
    /**
     * Shared screen returned by getInstance; it stays set until clearInstance resets it to null.
     */
    private static ControlBar instance;

    /**
     * Private so that getInstance is the only way to build the screen; the inherited
     * pendingRefresh flag is raised on creation.
     */
    private ControlBar(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * Creates the screen on the first call only; later calls ignore both arguments and return the
     * existing instance until clearInstance is called.
     */
    public static ControlBar getInstance(SpriteBatch batch, ActionCounter counter) {
        if(instance == null) {
            instance = new ControlBar(batch, counter);
        }
        return instance;
    }

    /**
     * Portrait puts this pile at the top, landscape at the bottom. In portrait it sits on the
     * opposite side from placeStock, so the two swap sides when the orientation flips.
     */
    private void placeDiscard(CardPile cards, MoveMode moveMode) {
        float cx;
        float cy;

        if(SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                // In portrait the x for the left orientation is measured back from boardHeight,
                // while the right orientation counts forward from boardWidth, which mirrors
                // placeStock.
                cx = GameHub.boardHeight - boardSize.stepX - boardWidth;
            } else {
                cx = GameHub.boardWidth + boardWidth;
            }

            cy = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else {
            if (SolitaireHelper.isOrientationLeft()) {
                cx = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                cx = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }

            // In landscape the pile is anchored below boardBottomY by one stepY plus the margin,
            // while placeStock stays at boardTopY.
            cy = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }

        cards.placeAll(cx, cy, moveMode, 0.05f);
    }

    /**
     * Places up to 28 cards in seven rows of 7, 6, 5, 4, 3, 2 and 1, moving each row by
     * localRadius along y. Each row starts half a column further in, so the rows form a centred,
     * narrowing triangle.
     */
    private void layoutPyramid(Card[] cards, MoveMode moveMode) {
        boolean isPortrait = SolitaireHelper.isPortrait();

        float padding = isPortrait ? boardSize.stepY * 4 : boardSize.stepY;
        // Row spacing: the usable extent minus two margins and the padding, split into six gaps
        // between seven rows. For example, with boardRightX 100, sizeMultiplier 5 and stepY 2 in
        // landscape, (100 - 10 - 2) / 6 ≈ 14.67.
        float localRadius = (GameHub.boardRightX - GameHub.sizeMultiplier * 2 - padding) / 6;
        // Starting y for row 0, one margin plus two stepY in from boardBottomY in portrait, or one
        // stepY in landscape.
        float cy = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY * (isPortrait ? 2 : 1);

        float inverseShift = 0;

        // Only landscape with left orientation shifts the whole pyramid by three column widths
        // (stepX + boardWidth each).
        if(!isPortrait && SolitaireHelper.isOrientationLeft()) {
            inverseShift = (boardSize.stepX + boardWidth) * 3;
        }

        // In portrait both extra offsets are zero, so only GameHub.boardWidth + boardWidth anchors
        // the rows there.
        float baseShift = isPortrait ? 0f : horizontalOffset(6);
        float skipWidth = isPortrait ? 0f : smallerGap();

        // Row changes are tied to fixed indices, so the spacing assumes the array follows the
        // 7-6-5-4-3-2-1 ordering.
        for(int i = 0; i < cards.length; i++) {
            // these indices start a new row
            if(i == 7 || i == 13 || i == 18 || i == 22 || i == 25 || i == 27) {
                cy -= localRadius;
            }

            // x is the anchor plus n half-columns, where n is the card's row number plus twice its
            // place in the row. Each half-column is (stepX + skipWidth) / 2. For example, i = 9 is
            // the third card of row 1, so n = 1 + 2·2 = 5.
            float cx;
            if(i == 0) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift;
            } else if(i == 1) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 2f) / 2f + skipWidth * 2 / 2f;
            } else if(i == 2) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 4f) / 2f + skipWidth * 4 / 2f;
            } else if(i == 3) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 6f) / 2f + skipWidth * 6 / 2f;
            } else if(i == 4) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 8f) / 2f + skipWidth * 8 / 2f;
            } else if(i == 5) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 10f) / 2f + skipWidth * 10 / 2f;
            } else if(i == 6) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 12f) / 2f + skipWidth * 12 / 2f;
            } else if(i == 7) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 1f) / 2f + skipWidth * 1 / 2f;
            } else if(i == 8) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 3f) / 2f + skipWidth * 3 / 2f;
            } else if(i == 9) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 5f) / 2f + skipWidth * 5 / 2f;
            } else if(i == 10) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 7f) / 2f + skipWidth * 7 / 2f;
            } else if(i == 11) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 9f) / 2f + skipWidth * 9 / 2f;
            } else if(i == 12) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 11f) / 2f + skipWidth * 11 / 2f;
            } else if(i == 13) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 2f) / 2f + skipWidth * 2 / 2f;
            } else if(i == 14) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 4f) / 2f + skipWidth * 4 / 2f;
            } else if(i == 15) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 6f) / 2f + skipWidth * 6 / 2f;
            } else if(i == 16) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 8f) / 2f + skipWidth * 8 / 2f;
            } else if(i == 17) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 10f) / 2f + skipWidth * 10 / 2f;
            } else if(i == 18) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 3f) / 2f + skipWidth * 3 / 2f;
            } else if(i == 19) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 5f) / 2f + skipWidth * 5 / 2f;
            } else if(i == 20) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 7f) / 2f + skipWidth * 7 / 2f;
            } else if(i == 21) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 9f) / 2f + skipWidth * 9 / 2f;
            } else if(i == 22) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 4f) / 2f + skipWidth * 4 / 2f;
            } else if(i == 23) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 6f) / 2f + skipWidth * 6 / 2f;
            } else if(i == 24) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 8f) / 2f + skipWidth * 8 / 2f;
            } else if(i == 25) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 5f) / 2f + skipWidth * 5 / 2f;
            } else if(i == 26) {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 7f) / 2f + skipWidth * 7 / 2f;
            } else {
                cx = GameHub.boardWidth + baseShift + boardWidth + inverseShift + (boardSize.stepX * 6f) / 2f + skipWidth * 6 / 2f;
            }

            // Portrait replaces the value computed above and uses (stepX + boardWidth) / 2 per
            // half-column, so card width enters the spacing. For example, i = 2 gives the anchor +
            // 2·(stepX + boardWidth).
            if(isPortrait) {
                if (i == 0) {
                    cx = GameHub.boardWidth + boardWidth;
                } else if (i == 1) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 2f) / 2f + boardWidth * 2 / 2f;
                } else if (i == 2) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 4f) / 2f + boardWidth * 4 / 2f;
                } else if (i == 3) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 6f) / 2f + boardWidth * 6 / 2f;
                } else if (i == 4) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 8f) / 2f + boardWidth * 8 / 2f;
                } else if (i == 5) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 10f) / 2f + boardWidth * 10 / 2f;
                } else if (i == 6) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 12f) / 2f + boardWidth * 12 / 2f;
                } else if (i == 7) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 1f) / 2f + boardWidth * 1 / 2f;
                } else if (i == 8) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 3f) / 2f + boardWidth * 3 / 2f;
                } else if (i == 9) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 5f) / 2f + boardWidth * 5 / 2f;
                } else if (i == 10) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 7f) / 2f + boardWidth * 7 / 2f;
                } else if (i == 11) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 9f) / 2f + boardWidth * 9 / 2f;
                } else if (i == 12) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 11f) / 2f + boardWidth * 11 / 2f;
                } else if (i == 13) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 2f) / 2f + boardWidth * 2 / 2f;
                } else if (i == 14) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 4f) / 2f + boardWidth * 4 / 2f;
                } else if (i == 15) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 6f) / 2f + boardWidth * 6 / 2f;
                } else if (i == 16) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 8f) / 2f + boardWidth * 8 / 2f;
                } else if (i == 17) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 10f) / 2f + boardWidth * 10 / 2f;
                } else if (i == 18) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 3f) / 2f + boardWidth * 3 / 2f;
                } else if (i == 19) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 5f) / 2f + boardWidth * 5 / 2f;
                } else if (i == 20) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 7f) / 2f + boardWidth * 7 / 2f;
                } else if (i == 21) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 9f) / 2f + boardWidth * 9 / 2f;
                } else if (i == 22) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 4f) / 2f + boardWidth * 4 / 2f;
                } else if (i == 23) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 6f) / 2f + boardWidth * 6 / 2f;
                } else if (i == 24) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 8f) / 2f + boardWidth * 8 / 2f;
                } else if (i == 25) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 5f) / 2f + boardWidth * 5 / 2f;
                } else if (i == 26) {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 7f) / 2f + boardWidth * 7 / 2f;
                } else {
                    cx = GameHub.boardWidth + boardWidth + (boardSize.stepX * 6f) / 2f + boardWidth * 6 / 2f;
                }
            }

            // Empty slots hold null and are skipped, so removed cards leave their place open
            // without shifting the others.
            Card card = cards[i];
            if(card != null) {
                card.moveWithMode(cx, cy, moveMode, 0.05f);
            }
        }
    }

    /**
     * Anchors the stock at the top row, boardTopY plus one margin, in both orientations. Left
     * orientation puts it near boardWidth, right orientation measures back from boardHeight.
     */
    private void placeStock(CardPile cards, MoveMode moveMode) {
        float cx;
        float cy;

        if(SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                cx = GameHub.boardWidth + boardWidth;
            } else {
                cx = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }

            cy = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else {
            cy = GameHub.boardTopY + GameHub.sizeMultiplier;

            // In landscape the x matches placeDiscard, so the two piles differ only in y.
            if (SolitaireHelper.isOrientationLeft()) {
                cx = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                cx = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }
        }

        cards.placeAll(cx, cy, moveMode, 0.05f);
    }

    /**
     * Sits one step inward from the placeStock position. In portrait the step is boardWidth +
     * gap. In landscape it is sizeMultiplier + gap, added on the left side and subtracted on the
     * right.
     */
    private void placeWaste(CardPile cards, MoveMode moveMode) {
        float cx;
        float cy;

        if(SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                cx = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            } else {
                cx = GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            }

            cy = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else {
            cy = GameHub.boardTopY + GameHub.sizeMultiplier;

            if (SolitaireHelper.isOrientationLeft()) {
                cx = GameHub.boardWidth + GameHub.sizeMultiplier * 2 + boardSize.stepX;
            } else {
                cx = GameHub.boardHeight - boardSize.stepX * 2 - GameHub.sizeMultiplier * 2;
            }
        }

        // Every pile and pyramid card is moved with the same 0.05f argument, so all moves share
        // that setting.
        cards.placeAll(cx, cy, moveMode, 0.05f);
    }

    /**
     * The next getInstance call then builds a new screen from the arguments it is given.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Positions the inherited left panel with the argument 8; the board layout itself comes from
     * layoutPiles.
     */
    @Override
    public void fitBoard() {
        positionLeftPanel(8);
    }

    @Override
    protected void showSideBar() {
        // These branches mirror placeStock, so the bar is placed over that pile.
        if(SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
        }
        else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }
        }

        // Same y as placeStock's top row. barX and barY must be set before super.showSideBar runs,
        // so that call reads the new values.
        barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        super.showSideBar();
    }

    /**
     * Picks the viewport proportions, 7 by 6 in portrait and 10 by 4 in landscape. They are
     * assigned before delegating, so the superclass scaling runs with values for the current
     * orientation.
     */
    @Override
    public void updateBoardScale(boolean isAnimated) {
        if(SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 6;
        }
        else {
            viewportWidth = 10;
            viewportHeight = 4;
        }

        super.updateBoardScale(isAnimated);
    }

    /**
     * Replaces board with a new SolitaireGame for the current level each call, and wires its
     * layout and side-bar hooks to this screen.
     */
    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireGame(level, boardSize, listener) {
            // Delegates to the screen so overlays are raised above the board.
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // layout.gridCells is the pile placeStock positions under this bar. An empty pile
                // would therefore show "-1/".
                setSideBarVisible(true);
                // Shows one less than the stock size, then recycleCount. For example, a stock of 3
                // entries shows "2/" followed by the turns left.
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Each layout field goes to one placement method: stateArray to the pyramid,
                // tileList to the discard, gridCells to the stock and cellList to the waste. All
                // four are recomputed from current orientation on every call.
                layoutPyramid(layout.stateArray, moveMode);
                placeDiscard(layout.tileList, moveMode);
                placeStock(layout.gridCells, moveMode);
                placeWaste(layout.cellList, moveMode);
            }
        };
    }
}
