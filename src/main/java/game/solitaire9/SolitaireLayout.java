package game.solitaire9;

import com.badlogic.gdx.graphics.g2d.i_2;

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


   private SolitaireLayout(i_2 draw, ActionCounter level) {
      super(draw, level);
      pendingRefresh = true;
   }

   /**
    * The arguments are used only on the first call; later calls return the same screen until
    * resetInstance clears it.
    */
   public static SolitaireLayout getInstance(i_2 draw, ActionCounter level) {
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
         start0 = GameHub.margin + GameHub.bottomBarHeight;
         height = boardSize.height;
      } else {
         start0 = GameHub.margin;
         height = GameHub.bottomBarHeight;
      }
      float posY = start0 + height;
      float posX;
      if (SolitaireHelper.isLeftHanded()) {
         // One card width and two gaps in from the chosen edge, inside the gridCells pile that
         // sits nearer that edge.
         posX = GameHub.leftEdge + boardWidth + boardSize.width + boardWidth;
      } else {
         posX = GameHub.rightEdge - (boardSize.width * 2 + boardWidth + boardWidth);
      }
      pile.placeAll(posX, posY, moveMode, 0.03f);
   }

   private void renderWastePile(CardPile pile, MoveMode moveMode) {
      int start0;
      int height;
      if (SolitaireHelper.isPortrait()) {
         start0 = GameHub.margin + GameHub.bottomBarHeight;
         height = boardSize.height;
      } else {
         start0 = GameHub.margin;
         height = GameHub.bottomBarHeight;
      }
      float posY = start0 + height;
      float posX;
      if (SolitaireHelper.isLeftHanded()) {
         // One gap from the chosen edge; showSideBar uses the same x so the bar lies on this pile.
         posX = GameHub.leftEdge + boardWidth;
      } else {
         posX = GameHub.rightEdge - boardWidth - boardSize.width;
      }
      pile.placeAll(posX, posY, moveMode, 0.03f);
   }

   private void renderTableauColumn(int index, CardPile pile, MoveMode moveMode) {
      float posX;
      float posY;
      int boxWidth;
      float boxHeight;
      if (SolitaireHelper.isPortrait()) {
         // Portrait columns start at slot 0, each slot one card width plus one gap. Example: gap
         // 10, width 60, index 2 gives leftEdge + 150.
         posX = GameHub.leftEdge + boardWidth + index * (boardWidth + boardSize.width);
         posY = GameHub.topEdge - boardSize.height - GameHub.margin - GameHub.topBarHeight;
         boxHeight = GameHub.screenHeight - boardSize.height - GameHub.topBarHeight - GameHub.margin * 3;
         // The cast applies before the division, so the division by 3 truncates: 1000 / 3 gives
         // 333.
         boxWidth = (int) (GameHub.screenHeight - boardSize.height * 3 - GameHub.margin * 4 - GameHub.topBarHeight) / 3;
      } else {
         float lift = Math.min(GameHub.margin, pushHistory());
         // Landscape shifts every column one slot right, leaving the first slot free.
         posX = GameHub.leftEdge + boardWidth + (index + 1) * (boardWidth + boardSize.width);
         posY = GameHub.topEdge - lift - boardSize.height;
         boxWidth = (int) (GameHub.screenHeight - boardSize.height * 2 - GameHub.margin * 4) / 3;
         boxHeight = GameHub.screenHeight - boardSize.height - lift * 3;
      }
      // The overlap is capped both by boxWidth and by the card height less three margins.
      int boxHeight0 = Math.min(boxWidth, boardSize.height - GameHub.margin * 3);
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
      // Matches the gridCells pile's x and y in each orientation, so the count from updateSideBar
      // is shown on that pile.
      if (SolitaireHelper.isPortrait()) {
         if (SolitaireHelper.isLeftHanded()) {
            barX = GameHub.leftEdge + boardWidth;
         } else {
            barX = GameHub.rightEdge - boardWidth - boardSize.width;
         }
         barY = GameHub.margin + GameHub.bottomBarHeight + boardSize.height;
      } else {
         if (SolitaireHelper.isLeftHanded()) {
            barX = GameHub.leftEdge + boardWidth;
         } else {
            barX = GameHub.rightEdge - boardWidth - boardSize.width;
         }
         barY = GameHub.margin + GameHub.bottomBarHeight;
      }
      super.showSideBar();
   }

   @Override
   public void updateBoardScale(boolean layoutChanged) {
      if (SolitaireHelper.isPortrait()) {
         // Set before the super call so that it runs with this orientation's values.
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
            // Hidden while gridCells is empty; otherwise shows how many cards it holds.
            setSideBarVisible(layout.gridCells.size() != 0);
            setSideBarText(String.valueOf(layout.gridCells.size()));
         }

         @Override
         public void layoutPiles(MoveMode mode) {
            // Columns are placed first, then tileList, then gridCells.
            for (int index = 0; index < layout.columnList.size(); index++) {
               renderTableauColumn(index, layout.columnList.get(index), mode);
            }
            renderStockPile(layout.tileList, mode);
            renderWastePile(layout.gridCells, mode);
         }
      };
   }
}
