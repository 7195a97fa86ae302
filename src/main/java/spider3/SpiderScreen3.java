/*
 * Binds SpiderGameBase to game.solitaire.BoardView. setLevelListener builds the game as an
 * anonymous subclass, and that subclass hands every pile to the view's drawing helpers and writes
 * the stock count and the recycles left into the side bar.
 */
package spider3;

import app.cards.MoveMode;

import app.core2.ActionCounter;

import ui.GameCallback;

/**
 * Screen for SpiderGameBase: the eight rows stand in a line above the eight fanned columns, and the
 * stock and the cell sit in a corner, as in the eight-column game.solitaire.BoardView, whose layout
 * it uses. The view is a singleton. Arguments only take effect when the first instance is built,
 * and resetInstance lets the next call build it again.
 */
public class SpiderScreen3 extends game.solitaire.BoardView {
    private static SpiderScreen3 instance;

    private SpiderScreen3(
            com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    public static SpiderScreen3 getInstance(
            com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SpiderScreen3(batch, level);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    protected void setLevelListener(GameCallback onLevelCompleted) {
        // onLevelCompleted goes straight to the game, while level and boardSize come from the
        // view.
        board = new SpiderGameBase(
                level,
                boardSize,
                onLevelCompleted
        ) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar stays visible even when the stock is empty.
                setSideBarVisible(true);
                // This shows dealable stock cards over remaining recycles. One is subtracted
                // because gridCells keeps an extra slot, so size 65 with two recycles shows "64/2".
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }


            @Override
            public void layoutPiles(MoveMode label) {
                    // One index serves both loops and is reset to 0 at the start of each.
                    int i;
                    for (i = 0; i < layout.columnList.size(); i++) {
                        // columnList goes through drawPileStack and rowList through
                        // drawFaceUpCards, each with its index in the list. The stock and the
                        // reserve each follow whole, at the end.
                        drawPileStack(i, layout.columnList.get(i), label);
                    }
                    for (i = 0; i < layout.rowList.size(); i++) {
                        drawFaceUpCards(i, layout.rowList.get(i), label);
                    }
                    drawStock(layout.gridCells, label);
                    drawReserve(layout.cellList, label);


            }
        };
    }
}
