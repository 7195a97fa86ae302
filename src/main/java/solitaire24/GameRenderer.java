/*
 * Places the game's cards on screen and links a GameLogic board to this screen. One instance is
 * kept in a static field: getInstance builds it on first use and clearInstance drops it.
 * setLevelListener creates the board as an anonymous GameLogic whose layoutPiles places the 22
 * slots, the discard pile and the stock, and whose updateSideBar shows how many cards the stock
 * holds. The stock and the side bar share one anchor that depends on orientation, and the discard
 * pile sits at a fixed distance from it. Slots are placed at fixed offsets chosen by index.
 */
package solitaire24;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class GameRenderer extends GameScreen {

    /**
     * Shared screen, reused by every getInstance call until clearInstance sets it back to null.
     */
    private static GameRenderer instance;

    private GameRenderer(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Places the discard pile beside the stock. On the left orientation its x is stepX plus
     * boardWidth to the right of drawStock's x; on the other orientation it is the same distance
     * to the left. Only y differs between portrait and landscape, using the same values as
     * drawStock.
     */
    private void drawFoundation(CardPile pile, MoveMode type) {
        float rightX, rightY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                rightX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                rightX = GameHub.boardHeight - boardWidth - boardSize.stepX*2 - boardWidth;
            }
            rightY = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                rightX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                rightX = GameHub.boardHeight - boardWidth - boardSize.stepX*2 - boardWidth;
            }
            rightY = boardHeight + GameHub.boardTopY;
        }
        pile.placeAll(rightX, rightY, type, 0.05f);
    }

    /**
     * Lays out the 22 slots in bands below boardY, each band also lowered by further multiples of
     * sizeMultiplier. Slots 0 to 6 sit at whole steps 0 to 6, with 0, 1, 5 and 6 dropped by a
     * third of a card height. Slots 7 and 8 sit at steps 0.5 and 5.5, level with 2 to 4. Slots 9
     * and 10 sit at steps 0.25 and 5.75, one card height lower. Slots 11 to 16 sit at half steps
     * 0.5 to 5.5, and slots 17 to 21 at whole steps 1 to 5, two and a half card heights down.
     */
    private void drawTableau(Card[] cards, MoveMode motion) {
        float divY = boardSize.stepY/3f;
        float xDist = smallerGap();
        float xOffset = horizontalOffset(6);
        float boardY = GameHub.boardBottomY;
        if (SolitaireHelper.isPortrait()) {
            // In portrait, the whole layout is lowered by half a card height plus the top panel
            // padding.
            boardY = boardY - boardSize.stepY/2f - GameHub.topPanelPadding;
        }
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            float x, y;
            // Each x is GameHub.boardWidth + boardWidth + xOffset plus a multiple of (stepX +
            // xDist). For slot 13 the multiple is 5/2, so with stepX 100 and xDist 10 the card
            // lands 275 units right of that base.
            if (i == 0) {
                x = GameHub.boardWidth + boardWidth + xOffset;
                y = boardY - boardSize.stepY - divY - GameHub.sizeMultiplier;
            } else if (i == 1) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*2f/2f;
                y = boardY - boardSize.stepY - divY - GameHub.sizeMultiplier;
            } else if (i == 2) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*4f/2f;
                y = boardY - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 3) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*6f/2f;
                y = boardY - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 4) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*8f/2f;
                y = boardY - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 5) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*10f/2f;
                y = boardY - boardSize.stepY - divY - GameHub.sizeMultiplier;
            } else if (i == 6) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*12f/2f;
                y = boardY - boardSize.stepY - divY - GameHub.sizeMultiplier;
            } else if (i == 7) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*1f/2f;
                y = boardY - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 8) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*11f/2f;
                y = boardY - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 9) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*1f/4f;
                y = boardY - boardSize.stepY*2 - GameHub.sizeMultiplier*2;
            } else if (i == 10) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*5.75f;
                y = boardY - boardSize.stepY*2 - GameHub.sizeMultiplier*2;
            } else if (i == 11) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*1f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 12) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*3f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 13) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*5f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 14) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*7f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 15) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*9f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 16) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*11f/2f;
                y = boardY - boardSize.stepY*2 - divY/2 - GameHub.sizeMultiplier*3;
            } else if (i == 17) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*2f/2f;
                y = boardY - boardSize.stepY*5f/2f - GameHub.sizeMultiplier*4;
            } else if (i == 18) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*4f/2f;
                y = boardY - boardSize.stepY*5f/2f - GameHub.sizeMultiplier*4;
            } else if (i == 19) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*6f/2f;
                y = boardY - boardSize.stepY*5f/2f - GameHub.sizeMultiplier*4;
            } else if (i == 20) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*8f/2f;
                y = boardY - boardSize.stepY*5f/2f - GameHub.sizeMultiplier*4;
            } else if (i == 21) {
                x = GameHub.boardWidth + boardWidth + xOffset + (boardSize.stepX + xDist)*10f/2f;
                y = boardY - boardSize.stepY*5f/2f - GameHub.sizeMultiplier*4;
            } else {
                // Only reached for an array longer than 22 entries.
                x = y = 0;
            }
            // In landscape every slot is moved down by scrollY, which updateBoardScale sets to the
            // top panel height.
            if (!SolitaireHelper.isPortrait()) {
                y -= scrollY;
            }
            cards[i].moveWithMode(x, y, motion, 0.05f);
        }
    }

    /**
     * Stock anchor: on the left orientation x is GameHub.boardWidth plus boardWidth; on the other
     * it is GameHub.boardHeight minus boardWidth and one stepX. In portrait y adds sizeMultiplier
     * to boardTopY, and in landscape it adds boardHeight instead.
     */
    private void drawStock(CardPile pile, MoveMode animation) {
        float left = 0, top = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth;
            } else {
                left = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            top = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth;
            } else {
                left = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            top = boardHeight + GameHub.boardTopY;
        }
        pile.placeAll(left, top, animation, 0.05f);
    }

    /**
     * Clears the static instance.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static GameRenderer getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch,
            ActionCounter level) {
        // The arguments are used only when no instance exists yet; later calls return the existing
        // screen and ignore the batch and level they pass.
        if (instance == null) {
            instance = new GameRenderer(batch, level);
        }
        return instance;
    }

    @Override
    protected void showSideBar() {
        // The bar gets the same coordinates as drawStock before the base class shows it.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = boardHeight + GameHub.boardTopY;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean barShown) {
        // The viewport is 7 by 4 units in both orientations, and these values are set before the
        // base class rescales. Only landscape also sets scrollY, which drawTableau subtracts from
        // every slot's y.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 4;
        } else {
            viewportWidth = 7;
            viewportHeight = 4;
            scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(barShown);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The anonymous subclass supplies GameLogic's abstract hooks. updateSideBar here only
        // updates the stock counter, which is hidden when the stock is empty.
        board = new GameLogic(this.level, boardSize, listener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The counter is hidden while the stock is empty; with 12 cards left it shows the
                // text 12.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // All three groups move with the same mode, and each placement call passes 0.05f
                // for its cards.
                drawTableau(layout.stateArray, mode);
                drawFoundation(layout.tileList, mode);
                drawStock(layout.gridCells, mode);
            }

        };
    }
}
