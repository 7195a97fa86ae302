/*
 * A singleton screen that hosts the Spider board and positions its piles. setLevelListener builds
 * an anonymous SpiderBoard whose layoutPiles hook fans the ten columns with drawTableau and places
 * gridCells and tileList with the other two draw helpers. Every position depends on portrait mode,
 * left orientation and the shared board metrics. The side bar shows how many stock cards remain
 * and hides once there are none.
 */
package app.spider3;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SpiderScreen extends GameScreen {
   /**
    * The shared instance returned by getInstance until reset clears it. Once an instance exists,
    * getInstance ignores its arguments.
    */
   private static SpiderScreen instance;

   private SpiderScreen(SpriteBatch spriteBatch, ActionCounter actionCounter) {
      super(spriteBatch, actionCounter);
      pendingRefresh = true;
   }

   /**
    * layoutPiles passes tileList, the completed sets, here. In portrait the pile sits level with
    * the board top; in landscape it sits one stepY plus an extra margin lower.
    */
   private void drawStockPile(CardPile pile, MoveMode mode) {
      float x;
      int y;
      if (SolitaireHelper.isPortrait()) {
         if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardHeight - boardSize.stepX - boardWidth;
         } else {
            x = GameHub.boardWidth + boardWidth;
         }
         y = GameHub.boardTopY + GameHub.sizeMultiplier;
      } else {
         if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + boardWidth;
         } else {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
         }
         y = GameHub.boardTopY + (GameHub.sizeMultiplier * 2) + boardSize.stepY;
      }
      pile.placeAll(x, y, mode, 0.03f);
   }

   /**
    * Receives gridCells, the stock that deals on click. Its position matches barX and barY in
    * showSideBar, so the count label lines up with the stock.
    */
   private void drawWastePile(CardPile pile, MoveMode mode) {
      float x;
      int y = GameHub.boardTopY + GameHub.sizeMultiplier;
      if (SolitaireHelper.isOrientationLeft()) {
         x = GameHub.boardWidth + boardWidth;
      } else {
         x = GameHub.boardHeight - boardWidth - boardSize.stepX;
      }
      pile.placeAll(x, y, mode, 0.03f);
   }

   /**
    * Columns are spaced one card width plus stepX apart. In portrait, columns beside the side
    * piles get a shorter fan limit and a wider margin: in left orientation that is columns 0 and 1
    * while the stock has cards and always 8 and 9, and the mirror of this otherwise. In landscape,
    * left orientation shifts every column one slot right.
    */
   private void drawTableau(int index, CardPile pile, MoveMode mode, CardPile stockPile) {
      float x, y, right, leftMargin;
      if (SolitaireHelper.isPortrait()) {
         x = GameHub.boardWidth + boardWidth + (index * (boardSize.stepX + boardWidth));
         y = (GameHub.boardBottomY - boardSize.stepY) - GameHub.sizeMultiplier - GameHub.topPanelPadding;
         if (SolitaireHelper.isOrientationLeft()) {
            if (stockPile.size() > 0 && index < 2) {
               right = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 3;
            } else if (index <= 7) {
               right = GameHub.boardRightX - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 2;
            } else {
               right = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 3;
            }
         } else {
            if (stockPile.size() > 0 && index > 7) {
               right = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 3;
            } else if (index >= 2) {
               right = GameHub.boardRightX - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 2;
            } else {
               right = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
               leftMargin = GameHub.sizeMultiplier * 3;
            }
         }
      } else {
         // leftMargin first offsets y, then is doubled and subtracted from the right limit passed
         // to fanDownOverlap.
         leftMargin = Math.min(GameHub.sizeMultiplier, smallerGap());
         if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + boardWidth + ((index + 1) * (boardWidth + boardSize.stepX));
         } else {
            x = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
         }
         y = GameHub.boardBottomY - boardSize.stepY - leftMargin;
         right = GameHub.boardRightX;
         leftMargin = leftMargin * 2;
      }
      pile.fanDownOverlap(x, y, (right - leftMargin), boardSize.halfStepY, mode, 0.016f);
   }

   public static void reset() {
      instance = null;
   }

   public static SpiderScreen getInstance(SpriteBatch spriteBatch, ActionCounter actionCounter) {
      if (instance == null) {
         instance = new SpiderScreen(spriteBatch, actionCounter);
      }
      return instance;
   }

   @Override
   public void fitBoard() {
      positionHorizontal(10);
   }

   @Override
   protected void showSideBar() {
      if (SolitaireHelper.isOrientationLeft()) {
         barX = GameHub.boardWidth + boardWidth;
      } else {
         barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
      }
      barY = GameHub.boardTopY + GameHub.sizeMultiplier;
      super.showSideBar();
   }

   /**
    * Landscape reserves eleven column widths, one more than portrait, matching the one-slot shift
    * drawTableau applies in left landscape.
    */
   @Override
   public void updateBoardScale(boolean isSizeDecreased) {
      if (SolitaireHelper.isPortrait()) {
         viewportWidth = 10;
      } else {
         viewportWidth = 11;
      }
      viewportHeight = 4;
      super.updateBoardScale(isSizeDecreased);
   }

   @Override
   protected void setLevelListener(GameCallback gameCallback) {
      board = new SpiderBoard(level, boardSize, gameCallback) {
         @Override
         public void refreshOverlays() {
            bringOverlaysToFront();
         }

         @Override
         public void updateSideBar() {
            // The side bar shows the remaining stock count and is hidden when the count reaches
            // zero.
            setSideBarVisible(layout.gridCells.size() != 0);
            setSideBarText(String.valueOf(layout.gridCells.size()));
         }

         @Override
         public void layoutPiles(MoveMode mode) {
            for (int i = 0; i < layout.columnList.size(); i++) {
               drawTableau(i, layout.columnList.get(i), mode, layout.gridCells);
            }
            drawWastePile(layout.gridCells, mode);
            drawStockPile(layout.tileList, mode);
         }
      };
   }
}
