/*
 * Screen for the game above, kept as a lazily created singleton. setLevelListener wraps the rules
 * in an anonymous BaseSolitaireGame. Its layoutPiles fans out the eight columns and places the
 * foundation (tileList) and the cell pile (gridCells). Its side bar shows the cell pile's card
 * count at the cell pile's own position. Positions come from GameHub metrics and boardSize and
 * switch between portrait and landscape and between left and right orientation.
 */
package game.solitaire9;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Screen for this solitaire variant.
 * <p>
 * Positions the piles and the side bar for portrait and landscape layouts.
 * Delegates the game rules to {@link BaseSolitaireGame}.
 */
public class SolitaireLayout extends GameScreen {
   private static SolitaireLayout instance;


   private SolitaireLayout(SpriteBatch draw, ActionCounter level) {
      super(draw, level);
      pendingRefresh = true;
   }

   /**
    * The arguments are used only on the first call; later calls return the existing screen until
    * resetInstance clears it.
    */
   public static SolitaireLayout getInstance(SpriteBatch draw, ActionCounter level) {
      if (instance == null) {
         instance = new SolitaireLayout(draw, level);
      }
      return instance;
   }

   public static void resetInstance() {
      instance = null;
   }

   // --- Rendering ---

   private void renderStockPile(CardPile pile, MoveMode moveMode) {
      int start0;
      int height;
      if (SolitaireHelper.isPortrait()) {
         start0 = GameHub.sizeMultiplier + GameHub.boardTopY;
         height = boardSize.stepY;
      } else {
         start0 = GameHub.sizeMultiplier;
         height = GameHub.boardTopY;
      }
      // The cell pile computes the same y, so the two piles sit on one row.
      float posY = start0 + height;
      float posX;
      // In left orientation the foundation sits boardWidth + stepX to the right of the cell pile;
      // in right orientation it sits the same distance to its left.
      if (SolitaireHelper.isOrientationLeft()) {
         posX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
      } else {
         posX = GameHub.boardHeight - (boardSize.stepX * 2 + boardWidth + boardWidth);
      }
      pile.placeAll(posX, posY, moveMode, 0.03f);
   }

   private void renderWastePile(CardPile pile, MoveMode moveMode) {
      int start0;
      int height;
      if (SolitaireHelper.isPortrait()) {
         start0 = GameHub.sizeMultiplier + GameHub.boardTopY;
         height = boardSize.stepY;
      } else {
         start0 = GameHub.sizeMultiplier;
         height = GameHub.boardTopY;
      }
      float posY = start0 + height;
      float posX;
      if (SolitaireHelper.isOrientationLeft()) {
         posX = GameHub.boardWidth + boardWidth;
      } else {
         posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
      }
      pile.placeAll(posX, posY, moveMode, 0.03f);
   }

   private void renderTableauColumn(int index, CardPile pile, MoveMode moveMode) {
      float posX;
      float posY;
      int boxWidth;
      float boxHeight;
      // Columns are spaced boardWidth + stepX apart, so column 2 starts 2·(boardWidth + stepX)
      // right of column 0. Landscape uses index + 1, which shifts every column one slot further
      // right.
      if (SolitaireHelper.isPortrait()) {
         posX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
         posY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
         boxHeight = GameHub.screenHeight - boardSize.stepY - GameHub.topPanelPadding - GameHub.sizeMultiplier * 3;
         boxWidth = (int) (GameHub.screenHeight - boardSize.stepY * 3 - GameHub.sizeMultiplier * 4 - GameHub.topPanelPadding) / 3;
      } else {
         float lift = Math.min(GameHub.sizeMultiplier, smallerGap());
         posX = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX);
         posY = GameHub.boardBottomY - lift - boardSize.stepY;
         boxWidth = (int) (GameHub.screenHeight - boardSize.stepY * 2 - GameHub.sizeMultiplier * 4) / 3;
         boxHeight = GameHub.screenHeight - boardSize.stepY - lift * 3;
      }
      // The second size passed to fanDownOverlap is capped at stepY minus three sizeMultipliers.
      int boxHeight0 = Math.min(boxWidth, boardSize.stepY - GameHub.sizeMultiplier * 3);
      pile.fanDownOverlap(posX, posY, boxHeight, boxHeight0, moveMode, 0.03f);
   }

   // --- Compositing ---

   @Override
   public void fitBoard() {
      positionHorizontal(0);
   }

   // --- UI & Listeners ---

   @Override
   protected void showSideBar() {
      // These coordinates match renderWastePile's, so the bar sits over the cell pile; they are
      // set before super.showSideBar is called.
      if (SolitaireHelper.isPortrait()) {
         if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
         } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
         }
         barY = GameHub.sizeMultiplier + GameHub.boardTopY + boardSize.stepY;
      } else {
         if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
         } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
         }
         barY = GameHub.sizeMultiplier + GameHub.boardTopY;
      }
      super.showSideBar();
   }

   @Override
   public void updateBoardScale(boolean layoutChanged) {
      // The viewport is 8 by 4 units in portrait and 10 by 3 in landscape, set before super so the
      // scale is computed from them.
      if (SolitaireHelper.isPortrait()) {
         viewportWidth = 8;
         viewportHeight = 4;
      } else {
         viewportWidth = 10;
         viewportHeight = 3;
      }
      super.updateBoardScale(layoutChanged);
   }

   @Override
   protected void setLevelListener(GameCallback listener) {
      board = new BaseSolitaireGame(level, boardSize, listener) {

         @Override
         public void refreshOverlays() {
            bringOverlaysToFront();
         }

         @Override
         public void updateSideBar() {
            // The bar is hidden when the cell pile is empty; its text is the pile's remaining card
            // count.
            setSideBarVisible(layout.gridCells.size() != 0);
            setSideBarText(String.valueOf(layout.gridCells.size()));
         }

         @Override
         public void layoutPiles(MoveMode mode) {
            // Columns are placed first, then the foundation, then the cell pile.
            for (int index = 0; index < layout.columnList.size(); index++) {
               renderTableauColumn(index, layout.columnList.get(index), mode);
            }
            renderStockPile(layout.tileList, mode);
            renderWastePile(layout.gridCells, mode);
         }
      };
   }
}
