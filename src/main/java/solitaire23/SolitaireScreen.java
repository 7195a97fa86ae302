/*
 * Provides a single shared game screen and places the solitaire board's piles in screen space.
 * setLevelListener builds an anonymous SolitaireGame whose layoutPiles positions foundations,
 * columns, stock and waste through the private draw helpers, and whose updateSideBar shows the
 * stock count. Each helper picks coordinates by portrait or landscape and by left or right
 * orientation, reading boardSize, boardWidth, boardHeight and the scrollX set in updateBoardScale.
 * getInstance creates the screen once; resetInstance makes the next call build a new one.
 */
package solitaire23;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

  private static SolitaireScreen instance = null;

  private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch s, ActionCounter c) {
    super(s, c);
    pendingRefresh = true;
  }

  /**
   * Only the first call uses its arguments; later calls return the same screen until resetInstance
   * runs.
   */
  public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch s, ActionCounter m) {
    if (instance == null) {
      instance = new SolitaireScreen(s, m);
    }
    return instance;
  }

  /**
   * Portrait puts the eight foundations in one row, stepping stepX + boardWidth per index.
   * Landscape stacks them in two columns of four: i / 4 picks the column and i % 4 the row from
   * the top, so i = 5 lands in column 1, second row. Under left orientation they sit past eight
   * column widths and move with scrollX.
   */
  private void drawFoundation(int i, CardPile p, MoveMode m) {
    float mX = 0;
    float mY = 0;
    if (SolitaireHelper.isPortrait()) {
      mX = GameHub.boardWidth + boardWidth + (i * (boardSize.stepX + boardWidth));
      mY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
    } else {
      float gap = smallerGap();
      final int initX = boardSize.stepX;
      if (SolitaireHelper.isOrientationLeft()) {
        mX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 8 + (i / 4) * (initX + gap) + scrollX;
      } else {
        mX = GameHub.boardWidth + boardWidth + (i / 4) * (initX + gap);
      }
      mY = GameHub.boardBottomY - (i % 4 + 1) * (boardSize.stepY + boardHeight);
    }
    p.placeAll(mX, mY, m, 0.05F);
  }

  /**
   * The stock uses the same x as showSideBar's bar in both layouts and sits three rows down in
   * landscape, one row below the waste.
   */
  private void drawStock(CardPile p, MoveMode m) {
    float mX = 0;
    float mY = 0;
    if (SolitaireHelper.isPortrait()) {
      mX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
      mY = GameHub.sizeMultiplier + GameHub.boardTopY;
    } else {
      mX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
      mY = GameHub.boardBottomY - (boardSize.stepY * 3) - (boardHeight * 3);
    }
    p.placeAll(mX, mY, m, 0.05F);
  }

  /**
   * Portrait columns are centred half a step in and fanned down to a limit; columns 0–1 under left
   * orientation and 5–6 otherwise, the side where drawStock places the stock, get a different
   * limit. Landscape columns move with half of scrollX.
   */
  private void drawTableauColumn(int i, CardPile p, MoveMode m) {
    float mX = 0;
    float mY = 0;
    if (SolitaireHelper.isPortrait()) {
      final float cstX = GameHub.boardWidth + boardWidth + (i * (boardSize.stepX + boardWidth)) + ((boardSize.stepX + boardWidth) / 2f);
      final float innerStartY = GameHub.boardBottomY - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2) - GameHub.topPanelPadding;
      final float innerEndY = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
      mX = cstX;
      mY = innerStartY;
      float calcLimitY = innerEndY;
      if (SolitaireHelper.isOrientationLeft() && i < 2) {
        calcLimitY = GameHub.boardRightX - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2);
      } else if (!SolitaireHelper.isOrientationLeft() && i > 4) {
        calcLimitY = GameHub.boardRightX - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2);
      }
      p.fanDownOverlapEven(mX, mY, calcLimitY, boardSize.halfStepY, m, 0.1F);
    } else {
      float gap = smallerGap();
      float initX = horizontalOffset(6);
      if (SolitaireHelper.isOrientationLeft()) {
        initX += GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
        mX = initX + i * (boardSize.stepX + gap) + scrollX / 2.0F;
      } else {
        initX += GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 2;
        mX = initX + i * (gap + boardSize.stepX) + scrollX / 2.0F;
      }
      mY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
      p.fanDownCompactEven(mX, mY, GameHub.boardRightX - boardHeight, boardSize.halfStepY, m, 0.1F);
    }
  }

  /**
   * In landscape the waste shares the stock's x two rows down; in portrait it sits one card width
   * plus one step beside the stock, toward the board.
   */
  private void drawWaste(CardPile g, MoveMode m) {
    float mX = 0;
    float mY = 0;
    if (SolitaireHelper.isPortrait()) {
      mX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX : GameHub.boardHeight - ((boardWidth * 2) + (boardSize.stepX * 2));
      mY = GameHub.sizeMultiplier + GameHub.boardTopY;
    } else {
      mX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
      mY = GameHub.boardBottomY - (boardSize.stepY * 2) - (boardHeight * 2);
    }
    g.placeAll(mX, mY, m, 0.05F);
  }

  public static void resetInstance() {
    instance = null;
  }

  @Override
  public void fitBoard() {
    // Uses the same sizeMultiplier × 6 that updateBoardScale assigns to scrollX in landscape.
    positionHorizontalOffset(9, GameHub.sizeMultiplier * 6);
  }

  @Override
  protected void showSideBar() {
    if (SolitaireHelper.isPortrait()) {
      // The bar takes the stock's coordinates from drawStock, so the count set by updateSideBar
      // appears over the stock.
      barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
      barY = GameHub.sizeMultiplier + GameHub.boardTopY;
    } else {
      barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
      barY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
    }
    super.showSideBar();
  }

  @Override
  public void updateBoardScale(boolean fit) {
    // Portrait uses an 8 by 4 viewport; landscape uses 10 by 4 plus a scrollX that drawFoundation
    // and drawTableauColumn add to their x.
    if (SolitaireHelper.isPortrait()) {
      viewportWidth = 8;
      viewportHeight = 4;
    } else {
      viewportWidth = 10;
      viewportHeight = 4;
      scrollX = GameHub.sizeMultiplier * 6;
    }
    super.updateBoardScale(fit);
  }

  @Override
  protected void setLevelListener(GameCallback c) {
    board = new SolitaireGame(level, boardSize, c) {
      @Override
      public void refreshOverlays() {
        bringOverlaysToFront();
      }

      @Override
      public void updateSideBar() {
        // The bar is hidden once the stock is empty and otherwise shows how many stock cards
        // remain.
        boolean h = layout.gridCells.size() != 0;
        setSideBarVisible(h);
        setSideBarText(String.valueOf(layout.gridCells.size()));
      }

      @Override
      public void layoutPiles(MoveMode m) {
        for (int i = 0; i < layout.rowList.size(); i++) {
          drawFoundation(i, layout.rowList.get(i), m);
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
          drawTableauColumn(i, layout.columnList.get(i), m);
        }
        drawStock(layout.gridCells, m);
        drawWaste(layout.cellList, m);
      }
    };
  }
}
