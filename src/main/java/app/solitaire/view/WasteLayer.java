/*
 * Places the solitaire piles on screen for one shared screen instance, created lazily by
 * getInstance and dropped by reset. setLevelListener builds the game object and overrides its
 * layoutPiles, so every layout pass positions each pile of rowList, each of columnList and
 * markList through the private draw methods. Positions come from the GameHub board edges, the
 * boardSize steps and a horizontal gap sized for six cards per row. They change with portrait or
 * landscape and with left or right orientation.
 */
package app.solitaire.view;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class WasteLayer extends GameScreen {

    /**
     * Kept until reset sets it back to null, after which getInstance builds a fresh screen with
     * the new batch and counter.
     */
    private static WasteLayer instance;

    // Constructor
    private WasteLayer(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
    }

    // Draw functions
    private void drawTableauColumn(int index, CardPile col, MoveMode move) {
        // Columns 0 to 5 sit side by side one row below the foundations, and index % 6 puts column
        // 6 under column 0 one row lower still. In portrait column 6 starts 4 rows of stepY plus
        // boardHeight below baseY instead of 3, and in landscape 3 instead of 2.
        float stepX = boardSize.stepX;
        float baseX = GameHub.boardWidth;
        float baseY = GameHub.boardBottomY;
        float gapX = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            startX = baseX + gapX + (index % 6) * (stepX + gapX);
            if (index < 6) {
                startY = baseY - 3 * (boardSize.stepY + boardHeight);
            } else {
                startY = baseY - 4 * (boardSize.stepY + boardHeight);
            }
        } else {
            startX = baseX + gapX + (index % 6) * (stepX + gapX);
            if (index < 6) {
                startY = baseY - 2 * boardSize.stepY - 2 * boardHeight;
            } else {
                startY = baseY - 3 * boardSize.stepY - 3 * boardHeight;
            }
        }
        // Cards fan downward from the start point with a per-card offset of stepX / 25.
        col.fanDownFixed(
            startX,
            startY,
            stepX / 25.0f,
            move,
            0.03f
        );
    }

    public static void reset() {
        instance = null;
    }

    public static WasteLayer getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new WasteLayer(batch, actionCounter);
        }
        return instance;
    }

    private void drawStock(CardPile stock) {
        // The stock shares the foundations' row. With left orientation it takes the first slot
        // after the gap; otherwise it sits one card width and one gap in from GameHub.boardHeight.
        float baseX = GameHub.boardWidth;
        float baseY = GameHub.boardBottomY;
        float stepX = boardSize.stepX;
        float gap = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = baseX + gap;
            }  else {
                x = GameHub.boardHeight - gap - stepX;
            }
            y = baseY - 2 * (boardSize.stepY + boardHeight);
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = baseX + gap;
            } else {
                x = GameHub.boardHeight - gap - stepX;
            }
            y = baseY - boardSize.stepY - boardHeight;
        }
        stock.placeAll(x, y, MoveMode.mmPut, 0.1f);
    }

    private void drawFoundation(int index, CardPile row, MoveMode move) {
        // With left orientation foundations start two slots in, so foundation 0 lands in slot 2
        // and foundation 3 in slot 5, clear of the stock. Otherwise they take slots 0 to 3, with
        // the stock at the far side.
        float baseX = GameHub.boardWidth;
        float baseY = GameHub.boardBottomY;
        float stepX = boardSize.stepX;
        float y;
        float x;
        float gap;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                gap = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
                x = baseX + gap + (index + 2) * (stepX + gap);
            } else {
                gap = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
                x = baseX + gap + index * (stepX + gap);
            }
            y = baseY - 2 * (boardSize.stepY + boardHeight);
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                gap = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
                x = baseX + gap + (index + 2) * (stepX + gap);
            } else {
                gap = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
                x = baseX + gap + index * (stepX + gap);
            }
            y = baseY - boardSize.stepY - boardHeight;
        }
        row.placeAll(x, y, move, 0.1f);
    }

    @Override
    public void fitBoard() {
        float left = GameHub.boardLeftX;
        float gapX = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0.0f);
        // The panel is placed left of boardLeftX by two gaps, one and a half card steps and the
        // top screen padding.
        float desiredX = left - gapX - boardSize.stepX * 1.5f - gapX - GameHub.getScreenPadding().getTop();
        positionPanel(0, desiredX);
    }

    @Override
    public void updateBoardScale(boolean immediate) {
        // Seven cards wide in both orientations; portrait needs five rows because its foundations
        // and columns sit one row lower than in landscape. The values are set before
        // super.updateBoardScale so the scaling uses them.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        } else {
            viewportWidth = 7;
            viewportHeight = 3;
        }
        super.updateBoardScale(immediate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // The game's layoutPiles places foundations, then columns, then the stock, with this
        // screen's draw methods; onBoardChanged is left empty.
        board = new PatienceGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {}

            @Override
            public void layoutPiles(MoveMode move) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundation(i, layout.rowList.get(i), move);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauColumn(i, layout.columnList.get(i), move);
                }
                drawStock(layout.markList);
            }
        };
    }
}
