/*
 * Lays out a wide board as a singleton GameScreen whose board, built in setLevelListener, places
 * three groups on each layoutPiles call. The cards of layout.stateArray go to fixed slots through
 * layoutCardRow, layout.tileList goes beside the stock through layoutTopPile, and layout.gridCells
 * becomes the stock through layoutStock. Horizontal positions depend on
 * SolitaireHelper.isOrientationLeft and vertical ones on isPortrait, and landscape subtracts
 * scrollY, which updateBoardScale sets to GameHub.topPanelHeight. The side bar is placed at the
 * stock's point and shows gridCells' size. getInstance creates the screen lazily, and
 * resetInstance clears it so the next call builds a new one.
 */
package app.layout.wide;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public  class WideLayout extends GameScreen {
    private static WideLayout instance;

    private WideLayout(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);

        // pendingRefresh is raised on every construction, including the one after resetInstance.
        this.pendingRefresh = true;
    }

    /**
     * Places tileList at the same height as the stock, one pile slot further in from the board
     * edge than layoutStock's x.
     */
    private void layoutTopPile(CardPile pile, MoveMode mode) {
        float pileX;

        if (SolitaireHelper.isOrientationLeft()) {
            // Left orientation counts from GameHub.boardWidth and right orientation from
            // GameHub.boardHeight inward, so this pile always sits one slot (boardSize.stepX +
            // boardWidth) further in than the stock.
            pileX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
        } else {
            // With boardHeight 800, boardWidth 10 and stepX 40 this gives 700 while layoutStock
            // gives 750; on the left side, with GameHub.boardWidth 0, the values 60 and 10
            // likewise differ by boardWidth plus stepX.
            pileX = GameHub.boardHeight- boardWidth - boardSize.stepX*2 - boardWidth;
        }

        pile.placeAll(
                pileX,
                GameHub.boardTopY + GameHub.sizeMultiplier,
                mode,
                0.05f
        );
    }

    /**
     * Puts each card at a fixed slot chosen by its index, with 22 slots for indices 0 to 21; null
     * entries are skipped, and a card past index 21 keeps centre (0, 0) before the scroll offset.
     */
    private void layoutCardRow(Card[] cards, MoveMode mode) {
        // shift is a third of a step and is used to fan the cards in a stack.
        float shift = boardSize.stepY/3f;
        float startY = GameHub.boardBottomY;

        if (SolitaireHelper.isPortrait()) {
            // Portrait subtracts half a step plus topPanelPadding from the starting y.
            startY = GameHub.boardBottomY - boardSize.stepY/2f - GameHub.topPanelPadding;
        }

        // Get layout parameters.
        float X = smallerGap();
        float x = horizontalOffset(6);

        for (int i = 0; i < cards.length; i++) {
            Card card = cards[i];

            if (card == null) {
                continue;
            }

            float centerX = 0;
            float centerY = 0;

            // Indices 0 to 5 form one row at U/2, 3U/2 and on up to 11U/2; with U = 50 that is 25,
            // 75, 125, 175, 225 and 275 from the base, and dividing after the float multiply keeps
            // the halves exact.
            if (i == 0) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 1 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            } else if (i == 1) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 3 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            }else if (i == 2) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 5 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            }else if (i == 3) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 7 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            }else if (i == 4) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 9 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            }else if (i == 5) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 11 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY;
            }else if (i == 6) {
                // Indices 6 to 9 stack at 3U, two steps lower in y than the first row, each raised
                // by one more shift than the last.
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 6 / 2;
                centerY = startY -  boardSize.stepY * 3 - GameHub.boardTopY +  shift;
            }else if (i == 7) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 6 / 2;
                centerY = startY -  boardSize.stepY * 3 - GameHub.boardTopY +  shift * 2;
            }else if (i == 8) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 6 / 2;
                centerY = startY -  boardSize.stepY * 3 - GameHub.boardTopY +  shift * 3;
            }else if (i == 9) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 6 / 2;
                centerY = startY -  boardSize.stepY * 3 - GameHub.boardTopY +  shift * 4;
            }else if (i == 10) {
                // Indices 10 to 13 sit at 0, 2U, 4U and 6U, half a shift below the first row's y,
                // between its slots.
                centerX = GameHub.boardWidth + x + boardWidth;
                centerY = startY - boardSize.stepY - GameHub.boardTopY - shift / 2;
            }else if (i == 11) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 4 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY - shift / 2;
            }else if (i == 12) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 8 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY - shift / 2;
            }else if (i == 13) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 12 / 2;
                centerY = startY - boardSize.stepY - GameHub.boardTopY - shift / 2;
            }else if (i == 14) {
                // Indices 14 and 15 stack at U and 16 and 17 at 5U, starting one shift above the
                // lower baseline.
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 2 / 2;
                centerY = startY - boardSize.stepY * 3  - GameHub.boardTopY + shift;
            }else if (i == 15) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 2 / 2;
                centerY = startY - boardSize.stepY * 3  - GameHub.boardTopY + shift * 2;
            }else if (i == 16) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 10 / 2;
                centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift;
            }else if (i == 17) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 10 / 2;
                centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift * 2;
            }else if (i == 18) {
            // Indices 18 to 21 sit at U/2, 3U/2, 9U/2 and 11U/2, all one and a half shifts above
            // the lower baseline.
            centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 1 / 2;
            centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift * 3 / 2;
            }else if (i == 19) {
            centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 3 / 2;
            centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift * 3 / 2;
            }else if (i == 20) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 9 / 2;
                centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift * 3 / 2;
            }else if (i == 21) {
                centerX = GameHub.boardWidth + x + boardWidth + (X + boardSize.stepX) * 11 / 2;
                centerY = startY - boardSize.stepY * 3 - GameHub.boardTopY + shift * 3 / 2;
            }


            // Only landscape subtracts scrollY, which updateBoardScale sets to topPanelHeight in
            // that orientation.
            if (!SolitaireHelper.isPortrait()) {
                centerY -= scrollY;
            }

            card.moveWithMode(centerX, centerY, mode, 0.05f);
        }
    }


    /**
     * Places the stock at the board edge: after GameHub.boardWidth on the left, or one boardWidth
     * plus stepX in from GameHub.boardHeight on the right.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float pileX;

        if (SolitaireHelper.isOrientationLeft()) {
            pileX = GameHub.boardWidth + boardWidth;
        } else {
            pileX = GameHub.boardHeight- boardWidth - boardSize.stepX;
        }

        pile.placeAll(
                pileX,
                GameHub.boardTopY + GameHub.sizeMultiplier,
                mode,
                0.05f
        );
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates the screen on the first call; later calls return the same instance and ignore their
     * arguments until resetInstance clears it.
     */
    public static WideLayout getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new WideLayout(batch, counter);
        }
        return instance;
    }

    @Override
    protected void showSideBar() {
        // Uses the same point as layoutStock, so the side bar sits at the stock, and barX and barY
        // are set before super.showSideBar() is called.
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        barY = GameHub.boardTopY + GameHub.sizeMultiplier;

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animated) {
        // Both orientations use a 7 by 4 viewport; only landscape sets scrollY, which
        // layoutCardRow applies only outside portrait.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 7;
            this.viewportHeight = 4;
        } else {
            this.viewportWidth = 7;
            this.viewportHeight = 4;

            scrollY = GameHub.topPanelHeight;
        }

        // The base scaling runs after the viewport fields are set.
        super.updateBoardScale(animated);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        this.board = new BaseGameBoard(this.level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar shows how many cards gridCells holds and is hidden when it is
                // empty.
                setSideBarVisible(this.layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Each layout pass places the row cards first, then tileList, then the stock.
                layoutCardRow(layout.stateArray, mode);
                layoutTopPile(layout.tileList, mode);
                layoutStock(layout.gridCells, mode);
            }
        };
    }
}
