/*
 * Lays out a card-game screen: a rack of slot cards in three columns, a waste pile, a stock pile
 * and a count bar beside the stock. Each is placed from GameHub metrics and the inherited board
 * sizes, for portrait or landscape and for the left or right side. getInstance hands out one
 * shared instance until clearInstance drops it. setLevelListener builds the game object, whose
 * overridden callbacks reach back into this screen, so the private draw methods run only when the
 * game calls layoutPiles and the count bar changes only when it calls updateSideBar.
 * updateBoardScale sets the viewport size before the base scaling runs.
 */
package app.solitaire.tableau;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class TileRackPanel extends GameScreen {

    /**
     * Shared instance; it stays set across calls until clearInstance nulls it, after which the
     * next getInstance builds a new screen.
     */
    private static TileRackPanel instance;

    private TileRackPanel(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter actionCounter) {
        super(atlas, actionCounter);
        // Set on every construction, so a screen created after clearInstance also starts with
        // pendingRefresh on.
        pendingRefresh = true;
    }

    /**
     * Places the waste beside the stock, one stepX plus one boardWidth further inward.
     * In portrait it sits at the top. In landscape it is vertically centred, using the same y as
     * drawStock.
     */
    private void drawWaste(CardPile headerCard, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + this.boardWidth + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            // Same x formulas as the portrait branch. For example, with GameHub.boardWidth 10,
            // boardWidth 20 and stepX 4, the left-side stock x is 30 and the waste x is 10 + 20 +
            // 4 + 20 = 54.
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            // Only y changes with orientation: with boardTopY 0, boardRightX 100 and stepY 4 this
            // gives 96 / 2 = 48.
            y = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
        }
        // Both piles pass 0.03f to placeAll, while drawTileSlots passes 0.05f to each card's
        // moveWithMode.
        headerCard.placeAll(x, y, moveMode, 0.03f);
    }

    /**
     * Uses the same coordinates as showSideBar, so the count bar lines up with the stock.
     * Change both together.
     */
    private void drawStock(CardPile sideSlot, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            // Portrait y is the same as drawWaste's portrait y, so stock and waste sit on one row.
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
            if (!SolitaireHelper.isOrientationLeft()) {
                // Right side: x counts in from GameHub.boardHeight by one stepX and one
                // boardWidth, and drawWaste's right-side x steps a further stepX plus boardWidth
                // inward.
                x = GameHub.boardHeight - boardSize.stepX - boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        } else {
            // Each side's x is the same as in portrait; only y moves, to the value drawWaste and
            // showSideBar also use in landscape.
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            y = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
        }
        sideSlot.placeAll(x, y, moveMode, 0.03f);
    }

    /**
     * Moves each non-null card to a fixed spot chosen by its index: 0–15 go to the column around
     * x1, 16–31 around x2 and 32–47 around x3. Within a column the 16 spots repeat the pattern
     * centre, left/right pair, centre over 11 rows, with row offsets 0, 1, 1, 2, 3, 3, 4, 5, 5, 6,
     * 7, 7, 8, 9, 9, 10 times dy.
     */
    private void drawTileSlots(Card[] slots, MoveMode moveMode) {
        // dy first holds the whole vertical span a column may use; it is divided into ten steps
        // before the loop.
        float dy = 0, x1, x2, x3;
        if (SolitaireHelper.isPortrait()) {
            float dx = GameHub.boardWidth;
            // Columns are 2*stepX + 2*boardWidth apart (x2 - x1 and x3 - x2), and in portrait the
            // left or right side is not checked.
            x1 = dx + boardWidth + boardSize.stepX + boardWidth / 2f;
            x2 = dx + boardWidth + boardSize.stepX * 3 + boardWidth * 2 + boardWidth / 2f;
            x3 = dx + boardWidth + boardSize.stepX * 5 + boardWidth * 4 + boardWidth / 2f;
            // Portrait span is boardRightX less two stepY and three boardHeights.
            dy = GameHub.boardRightX - boardSize.stepY * 2 - boardHeight * 3;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                float dx = GameHub.boardWidth + boardWidth;
                // The left-side columns sit 2*stepX + 2*boardWidth further along than the
                // right-side ones, e.g. x1 = dx + 3*stepX + 2*boardWidth versus dx + stepX.
                x1 = dx + boardSize.stepX * 3 + boardWidth * 2;
                x2 = dx + boardSize.stepX * 5 + boardWidth * 4;
                x3 = dx + boardSize.stepX * 7 + boardWidth * 6;
            } else {
                float dx = GameHub.boardWidth + boardWidth;
                x1 = dx + boardSize.stepX;
                x2 = dx + boardSize.stepX * 3 + boardWidth * 2;
                x3 = dx + boardSize.stepX * 5 + boardWidth * 4;
            }
            // Landscape span is boardRightX less one stepY and two boardHeights.
            dy = GameHub.boardRightX - boardSize.stepY - boardHeight * 2;
        }
        // three columns of 16 slots each, laid out in a zigzag from the top down
        // group 1
        dy /= 10f;
        // dy is now a tenth of the span, so the last row, at 10*dy, reaches its end. Example:
        // landscape with boardRightX 100, stepY 4 and boardHeight 20 gives a span of 56 and a dy
        // of 5.6, so slot 10's y is 7 * 5.6 = 39.2 less than slot 0's.
        float x, y;
        for (int i = 0; i < slots.length; i++) {
            // A null entry leaves its spot empty; later indices keep their own spots and do not
            // shift up.
            if (slots[i] == null) {
                continue;
            }
            if (i == 0) {
                // The centre spot is half a stepX left of x1, midway between the pair at x1 -
                // stepX and x1.
                x = x1 - boardSize.stepX / 2f;
                // Each column's first row has y = boardBottomY - boardHeight - stepY; every later
                // row subtracts a multiple of dy from it.
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            } else if (i == 1) {
                // Indices 1 and 2 share one row, one stepX apart, and the same holds for 4/5, 7/8,
                // 10/11 and 13/14.
                x = x1 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 2) {
                x = x1;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 3) {
                x = x1 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 2f;
            } else if (i == 4) {
                x = x1 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 5) {
                x = x1;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 6) {
                x = x1 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 4f;
            } else if (i == 7) {
                x = x1 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 8) {
                x = x1;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 9) {
                x = x1 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 6f;
            } else if (i == 10) {
                x = x1 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 11) {
                x = x1;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 12) {
                x = x1 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 8f;
            } else if (i == 13) {
                x = x1 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else if (i == 14) {
                x = x1;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else if (i == 15) {
                x = x1 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 10f;
            }
            // group 2
            else if (i == 16) {
                // Column 2 repeats column 1's pattern with x2 in place of x1, so index i here
                // matches index i - 16 there.
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            } else if (i == 17) {
                x = x2 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 18) {
                x = x2;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 19) {
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 2f;
            } else if (i == 20) {
                x = x2 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 21) {
                x = x2;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 22) {
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 4f;
            } else if (i == 23) {
                x = x2 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 24) {
                x = x2;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 25) {
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 6f;
            } else if (i == 26) {
                x = x2 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 27) {
                x = x2;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 28) {
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 8f;
            } else if (i == 29) {
                x = x2 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else if (i == 30) {
                x = x2;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else if (i == 31) {
                x = x2 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 10f;
            }
            // group 3
            else if (i == 32) {
                // Column 3 repeats it with x3, so index i here matches index i - 32.
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            } else if (i == 33) {
                x = x3 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 34) {
                x = x3;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy;
            } else if (i == 35) {
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 2f;
            } else if (i == 36) {
                x = x3 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 37) {
                x = x3;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 3f;
            } else if (i == 38) {
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 4f;
            } else if (i == 39) {
                x = x3 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 40) {
                x = x3;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 5f;
            } else if (i == 41) {
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 6f;
            } else if (i == 42) {
                x = x3 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 43) {
                x = x3;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 7f;
            } else if (i == 44) {
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 8f;
            } else if (i == 45) {
                x = x3 - boardSize.stepX;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else if (i == 46) {
                x = x3;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 9f;
            } else {
                x = x3 - boardSize.stepX / 2f;
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - dy * 10f;
            }
            slots[i].moveWithMode(x, y, moveMode, 0.05f);
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Creates the screen on the first call only; later calls return the existing one and ignore
     * the atlas and actionCounter passed in.
     */
    public static TileRackPanel getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter actionCounter){
        if(instance == null){
            instance = new TileRackPanel(atlas, actionCounter);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // Passes a fixed 7 to the inherited positionHorizontal in every orientation, whereas
        // updateBoardScale changes the viewport width.
        positionHorizontal(7);
    }

    @Override
    protected void showSideBar() {
        // These positions match drawStock for each orientation. They are assigned before
        // super.showSideBar() so the bar is shown with them.
        if(SolitaireHelper.isPortrait()){
           this.barY = GameHub.boardTopY+GameHub.sizeMultiplier;
            if(SolitaireHelper.isOrientationLeft()) {
                this.barX = GameHub.boardWidth + boardWidth;
            } else {
                // Portrait right x is boardHeight - stepX - boardWidth, the same sum the landscape
                // branch writes in the other order.
                this.barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
        } else {
            // Landscape y is the vertical centre drawStock uses, e.g. 48 with boardTopY 0,
            // boardRightX 100 and stepY 4.
            this.barY = GameHub.boardTopY+(GameHub.boardRightX-boardSize.stepY)/2f;
            if(SolitaireHelper.isOrientationLeft()) {
                this.barX = GameHub.boardWidth + boardWidth;
            } else {
                this.barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean pendingFit) {
        // The viewport is 6 by 4 in portrait and 8 by 4 in landscape. Both fields are set before
        // super.updateBoardScale, so the base scaling reads the values for the current
        // orientation.
        if(SolitaireHelper.isPortrait()) {
            super.viewportWidth = 6;
        } else {
            super.viewportWidth = 8;
        }
        super.viewportHeight = 4;
        super.updateBoardScale(pendingFit);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call replaces board with a new TableauGame. The anonymous subclass binds its
        // callbacks to this screen through TileRackPanel.this.
        this.board = new TableauGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                TileRackPanel.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden while gridCells is empty and otherwise shows its size: with 5
                // cards it is visible and reads 5, and with none it is hidden and its text is set
                // to 0.
                TileRackPanel.this.setSideBarVisible(layout.gridCells.size() != 0);
                TileRackPanel.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Order is slots, then waste from tileList, then stock from gridCells. No draw
                // method reads another's result, so the order only sets which moves start first.
                TileRackPanel.this.drawTileSlots(layout.stateArray, moveMode);
                TileRackPanel.this.drawWaste(layout.tileList, moveMode);
                TileRackPanel.this.drawStock(layout.gridCells, moveMode);
            }
        };
    }
}
