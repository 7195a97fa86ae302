/*
 * Lays out a SolitaireGame board on one shared GameScreen, which is kept until clearInstance drops
 * it. setLevelListener builds the game with an anonymous subclass. Its layoutPiles places each
 * rowList pile through positionItem, the stateArray cards in a six-wide grid through layoutItems,
 * then the gridCells and cellList piles through the two button helpers. Every position is computed
 * from SolitaireHelper's portrait and left-orientation flags, GameHub sizes, and the inherited
 * boardWidth and boardSize.
 */
package game.solitaire7;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class RowPanel extends GameScreen {
    private static RowPanel instance;

    private RowPanel(com.badlogic.gdx.graphics.g2d.SpriteBatch renderer, ActionCounter actionCounter) {
        super(renderer, actionCounter);
        pendingRefresh = true;
    }

    public static RowPanel getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch renderer, ActionCounter actionCounter) {
        // The renderer and counter are only used on the first call, or the first after
        // clearInstance; later calls return the existing screen unchanged.
        if (instance == null) instance = new RowPanel(renderer, actionCounter);
        return instance;
    }

    // x offset of a slot in the corner table, six slots per row
    private float slotX(int slot) {
        // The six columns are evenly spaced by (sure + step) / 2, starting at half. With stepY 100
        // and stepX 60, half is 20 and slots 0 to 5 give 20, 100, 180, 260, 340, 420. A negative
        // slot gives a negative remainder and falls to -1000.
        int sure = boardSize.stepY, step = boardSize.stepX;
        float half = sure / 2f - step / 2f;
        switch (slot % 6) {
            case 0: return half;
            case 1: return half * 2 + step;
            case 2: return half + step + sure;
            case 3: return half * 2 + step * 2 + sure;
            case 4: return half + step * 2 + sure * 2;
            case 5: return half * 2 + step * 3 + sure * 2;
            default: return -1000;
        }
    }

    // y offset of a slot in the corner table
    private float slotY(int slot) {
        // Rows come from slot / 6 with the same pitch as slotX, so the example sizes give 0, 80,
        // 160, 240, 320, 400 for rows 0 to 5. Slots from 36 up return -1000.
        int sure = boardSize.stepY, step = boardSize.stepX;
        float half = sure / 2f - step / 2f;
        switch (slot / 6) {
            case 0: return 0;
            case 1: return half + step;
            case 2: return step + sure;
            case 3: return half + step * 2 + sure;
            case 4: return step * 2 + sure * 2;
            case 5: return half * 1 + step * 3 + sure * 2;
            default: return -1000;
        }
    }

    /**
     * Places each non-null card at the grid slot of its array index, centred in the free area by
     * diffVer and diffHor. A null entry is skipped without shifting later cards, so gaps stay
     * empty. Cards in pair slots are turned forward before their move starts.
     */
    private void layoutItems(Card[] cards, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            float areaWidth = GameHub.boardLeftX, areaHeight = GameHub.boardRightX;
            int sure = boardSize.stepY, step = boardSize.stepX;
            // diffVer is half the width left over after the grid's extent, which centres the grid
            // horizontally; diffHor does the same vertically after the top and margin are taken
            // off.
            float diffVer = (areaWidth - 3 * sure - 3 * step - (sure / 2f - step / 2f)) / 2f;
            float diffHor = (areaHeight - 4 * sure - 3 * step - GameHub.boardTopY - GameHub.sizeMultiplier * 3) / 2f;
            for (int i = 0; i < cards.length; i++) {
                Card card = cards[i];
                if (null == card) continue;
                float x = GameHub.boardWidth + boardWidth + diffVer + slotX(i);
                float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier  - slotY(i) - diffHor;
                if (SolitaireGame.isPairSlot(i)) card.rotateForward();
                card.moveWithMode(x, y, mode, 0.016F);
            }
        } else {
            float areaWidth = GameHub.boardLeftX - boardWidth * 4, areaHeight = GameHub.boardRightX;
            // Landscape swaps which step is called sure and which step, but only inside the
            // centring sums; slotX and slotY still read boardSize directly.
            int sure = boardSize.stepX, step = boardSize.stepY;
            float diffVer = (areaWidth - 2 * sure - 3 * step - 3 * sure - (step / 2f - sure / 2f)) / 2f;
            float diffHor = (areaHeight - 3 * step - 3 * sure - (step / 2f - sure / 2f)) / 2f;
            for (int i = 0; i < cards.length; i++) {
                Card card = cards[i];
                if (null == card) continue;
                float x = GameHub.boardWidth + boardWidth * 2 + boardSize.stepX + diffVer + slotX(i);
                float y = GameHub.boardBottomY - boardSize.stepY - slotY(i) - diffHor;
                if (SolitaireGame.isPairSlot(i)) card.rotateForward();
                card.moveWithMode(x, y, mode, 0.016F);
            }
        }
    }

    // places pile i of the column list
    private void positionItem(int i, CardPile pile, MoveMode mode) {
        // Portrait lays the piles across one row at a pitch of stepX + boardWidth. Left
        // orientation starts four pitches further over and half a stepX back, and right
        // orientation half a stepX forward. All piles share one y.
        float freeX, freeY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                freeX = GameHub.boardWidth + boardWidth + (4 + i) * (boardSize.stepX + boardWidth) - boardSize.stepX / 2f;
            else
                freeX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth) + boardSize.stepX / 2f;
            freeY = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) freeX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            else freeX = GameHub.boardWidth + boardWidth;
            // mod is one fifth of the height left after four stepY, so piles stack at a pitch of
            // stepY + mod. With boardRightX 500 and stepY 100, mod is 20, and piles 0 and 1 sit
            // 120 and 240 below boardBottomY.
            float mod = (GameHub.boardRightX - 4 * boardSize.stepY) / 5f;
            freeY = GameHub.boardBottomY - (i + 1) * (boardSize.stepY + mod);
        }
        pile.placeAll(freeX, freeY, mode, 0.016F);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(6);
    }

    @Override
    protected void showSideBar() {
        // Uses the same coordinates as positionLeftButton, so the bar sits over the gridCells
        // pile. barX and barY are assigned before super.showSideBar runs.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth + boardSize.stepX / 2f;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX - boardSize.stepX / 2f;
            barY = GameHub.boardTopY + boardHeight;
        } else {
            float mod = (GameHub.boardRightX - 4 * boardSize.stepY) / 5f;
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
            else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = mod + GameHub.boardTopY;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean anim) {
        // Viewport sizes are set before the super call so it works with the values for the current
        // orientation; only landscape sets scrollY here.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 7;
        } else {
            viewportWidth = 7;
            viewportHeight = 5;
            scrollY = GameHub.sizeMultiplier * 4;
        }
        super.updateBoardScale(anim);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The text is the gridCells count less one, over recycleCount; 24 cards and a
                // recycleCount of 2 read 23/2. Visibility is set to true on every update.
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // place horz row
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // A pile's index in rowList picks its slot, so list order decides the
                    // on-screen order.
                    CardPile item = layout.rowList.get(i);
                    positionItem(i, item, mode);
                }
                // place corner table
                layoutItems(layout.stateArray, mode);
                positionLeftButton(layout.gridCells, mode);
                positionRightButton(layout.cellList, mode);
            }
        };
    }

    /**
     * Portrait puts this pile half a stepX in from the left edge in left orientation, or from the
     * right edge otherwise. Landscape puts it one mod gap below boardTopY.
     */
    private void positionLeftButton(CardPile pile, MoveMode mode) {
        float freeX, freeY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) freeX = GameHub.boardWidth + boardWidth + boardSize.stepX / 2f;
            else freeX = GameHub.boardHeight - boardWidth - boardSize.stepX - boardSize.stepX / 2f;
            freeY = GameHub.boardTopY + boardHeight;
        } else {
            float mod = (GameHub.boardRightX - 4 * boardSize.stepY) / 5f;
            if (SolitaireHelper.isOrientationLeft()) freeX = GameHub.boardWidth + boardWidth;
            else freeX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            freeY = GameHub.boardTopY + mod;
        }
        pile.placeAll(freeX, freeY, mode, 0.016F);
    }

    /**
     * Sits one column pitch (boardWidth + stepX) inward from positionLeftButton's spot in
     * portrait, and one stepY + mod below it in landscape.
     */
    private void positionRightButton(CardPile pile, MoveMode mode) {
        float freeX, freeY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                freeX = GameHub.boardWidth + boardWidth * 2 + boardSize.stepX + boardSize.stepX / 2f;
            else
                freeX = GameHub.boardHeight - boardWidth * 2 - boardSize.stepX * 2 - boardSize.stepX / 2f;
            freeY = GameHub.boardTopY + boardHeight;
        } else {
            float mod = (GameHub.boardRightX - 4 * boardSize.stepY) / 5f;
            if (SolitaireHelper.isOrientationLeft()) freeX = GameHub.boardWidth + boardWidth;
            else freeX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            freeY = GameHub.boardTopY + (mod * 2 + boardSize.stepY);
        }
        pile.placeAll(freeX, freeY, mode, 0.016F);
    }

    public static void clearInstance() {
        instance = null;
    }
}
