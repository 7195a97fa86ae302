/*
 * Screen that hosts this game as a lazily created singleton and computes where its piles are
 * placed. setLevelListener creates an anonymous GameLogic whose layoutPiles, updateSideBar and
 * refreshOverlays call back into this screen. The game owns the piles, while the screen supplies
 * their coordinates. Columns are fanned along the lower area. The played pile and the stock sit
 * side by side at the top, mirrored for left or right orientation. The side bar shows the stock
 * count and is hidden once the stock is empty.
 */
package solitaire20;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * 8 piles
 */
public class ScorePanel extends GameScreen {
  /**
   * Reachable only through getInstance; a refresh is flagged as pending from the start.
   */
  private ScorePanel(SpriteBatch batch, ActionCounter counter) {
    super(batch, counter);
    pendingRefresh = true;
  }

  private void drawDeck(CardPile pile, MoveMode moveMode) {
    // In landscape, the vertical offset is capped by whichever is smaller, sizeMultiplier or
    // smallerGap().
    float startY = SolitaireHelper.isPortrait() ? GameHub.boardTopY + GameHub.sizeMultiplier : GameHub.boardTopY + Math.min(GameHub.sizeMultiplier, smallerGap());
    float startX;

    if (SolitaireHelper.isOrientationLeft()) {
      // The played pile sits one card width plus one horizontal step beyond the stock: to the
      // right in left orientation, and to the left otherwise.
      startX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
    } else {
      startX = GameHub.boardHeight - (boardWidth + boardSize.stepX * 2 + boardWidth);
    }
    pile.placeAll(startX, startY, moveMode, 0.03f);
  }

  private void drawDiscard(CardPile pile, MoveMode moveMode) {
    float startY = SolitaireHelper.isPortrait() ? GameHub.boardTopY + GameHub.sizeMultiplier : GameHub.boardTopY + Math.min(GameHub.sizeMultiplier, smallerGap());
    // These x positions match barX in showSideBar, so the count label lines up with the stock.
    float startX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
    pile.placeAll(startX, startY, moveMode, 0.03f);
  }
  private void drawCard(int i, CardPile pile, MoveMode moveMode) {
    float startY = 0;
    float startX = 0;
    float leftX = 0;
    float topY = 0;

    if (SolitaireHelper.isPortrait()) {
      // In portrait, column 0 starts at GameHub.boardWidth + boardWidth and each column adds
      // boardWidth + stepX. Landscape uses i + 1, which shifts every column one slot to the right.
      startX = GameHub.boardWidth + boardWidth + i * (boardWidth + boardSize.stepX);
      leftX = (GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding) - (GameHub.sizeMultiplier * 3);
      startY = (GameHub.boardBottomY - boardSize.stepY) - GameHub.sizeMultiplier - GameHub.topPanelPadding;
      topY = startY;
    } else {
      // The landscape offset is capped the same way as the top piles' y offset.
      float yOffset = Math.min(GameHub.sizeMultiplier, smallerGap());
      leftX = GameHub.boardRightX - boardSize.stepY - yOffset * 3;
      startX = (GameHub.boardWidth + boardWidth) + (boardWidth + boardSize.stepX) * (i + 1);
      startY = GameHub.boardBottomY - yOffset * 2;
      topY = startY - boardSize.stepY;
    }

    pile.fanDownOverlap(startX, topY, leftX, boardSize.halfStepY, moveMode, 0.016f);
  }
  private static ScorePanel instance;
  public static void resetInstance() {
    instance = null;
  }
  /**
   * The batch and counter are used only on the first call after creation or after resetInstance;
   * later calls return the existing screen.
   */
  public static ScorePanel getInstance(SpriteBatch batch, ActionCounter counter) {
    if (instance == null) {
      instance = new ScorePanel(batch, counter);
    }
    return instance;
  }

  @Override
  public void fitBoard() {
    positionHorizontal(0);
  }
  @Override
  protected void showSideBar() {
    barY = GameHub.boardTopY + GameHub.sizeMultiplier;
    if (SolitaireHelper.isOrientationLeft()) {
      barX = GameHub.boardWidth + boardWidth;
    } else {
      barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
    }
    super.showSideBar();
  }

  @Override
  public void updateBoardScale(boolean leftTurned) {
    if (SolitaireHelper.isPortrait()) {
      // Portrait uses a viewport width of 8 and landscape a width of 10, while the height stays at
      // 4.
      viewportWidth = 8;
    } else {
      viewportWidth = 10;
    }
    viewportHeight = 4;
    super.updateBoardScale(leftTurned);
  }
  @Override
  protected void setLevelListener(GameCallback observer) {
    board = new GameLogic(level, boardSize, observer) {

      @Override
      public void refreshOverlays() {
        ScorePanel.this.bringOverlaysToFront();
      }

      @Override
      public void updateSideBar() {
        // The side bar is hidden once the stock is empty and otherwise shows its card count.
        ScorePanel.this.setSideBarVisible(layout.gridCells.size() != 0);
        ScorePanel.this.setSideBarText(String.valueOf(layout.gridCells.size()));
      }
      @Override
      public void layoutPiles(MoveMode moveMode) {
        for (int i = 0; i < this.layout.columnList.size(); i++) {
          ScorePanel.this.drawCard(i, this.layout.columnList.get(i), moveMode);
        }
        ScorePanel.this.drawDeck(this.layout.tileList, moveMode);
        ScorePanel.this.drawDiscard(this.layout.gridCells, moveMode);
      }
    };
  }
}
