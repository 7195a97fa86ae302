/*
 * Places the piles of the solitaire on screen and connects the game logic to it. A single shared
 * screen is created on demand by getInstance and dropped by resetInstance. setLevelListener builds
 * the game as an anonymous SolitaireBase: its layoutPiles calls the five draw methods here, one
 * per kind of pile, and its updateSideBar writes the stock count and the recycles left. Each draw
 * method takes its coordinates from the portrait layout, the left-orientation layout or the
 * default landscape layout.
 */
package solitaire.game;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
   /**
    * Shared instance. Once it is set, getInstance ignores its arguments, so different arguments
    * take effect only after resetInstance.
    */
   private static SolitaireScreen instance = null;

   private SolitaireScreen(SpriteBatch atlas, ActionCounter counter) {
      super(atlas, counter);
      this.pendingRefresh = true;
   }

   public static void resetInstance() {
      instance = null;
   }

   public static SolitaireScreen getInstance(SpriteBatch atlas, ActionCounter counter) {
      if (instance == null) {
         instance = new SolitaireScreen(atlas, counter);
      }

      return instance;
   }

   /**
    * Fans markList out from the x of the fifth tableau slot, which drawTableauPile leaves free.
    * The available extent is split into 13 steps, one per card dealt to markList.
    */
   private void drawCellPile(CardPile pile, MoveMode mode) {
      float gap;
      float x;
      float y;
      if (SolitaireHelper.isPortrait()) {
         gap = this.smallerGap();
         x = GameHub.boardWidth + this.boardWidth + (gap + (float)this.boardSize.stepX) * 4.0F;
         y = GameHub.boardBottomY - ((float)this.boardSize.stepY + this.boardHeight) * 3.0F;
         pile.fanDownFixed(x, y - this.boardHeight, (GameHub.boardRightX - this.boardHeight * 2.0F - (float)this.boardSize.stepY * 5.0F) / 13.0F, mode, 0.03F);
      } else {
         gap = this.smallerGap();
         x = GameHub.boardWidth + this.boardWidth + (gap + (float)this.boardSize.stepX) * 4.0F;
         y = GameHub.boardBottomY - ((float)this.boardSize.stepY + this.boardHeight) * 1.0F;
         pile.fanDownFixed(x, y, (GameHub.boardRightX - this.boardHeight - (float)this.boardSize.stepY) / 13.0F, mode, 0.03F);
      }
   }

   /**
    * Portrait puts foundations one slot apart, starting two and a half slots in. With left
    * orientation the four end at GameHub.boardHeight, with foundation 3 one stepX before it.
    * Otherwise they start one gap past GameHub.boardWidth.
    */
   private void drawFoundationPile(int columnIndex, CardPile pile, MoveMode mode) {
      float gap = this.smallerGap();
      float x;
      float y;
      if (SolitaireHelper.isPortrait()) {
         x = GameHub.boardWidth + this.boardWidth + (float)(columnIndex + 2) * ((float)this.boardSize.stepX + gap) + ((float)this.boardSize.stepX + gap) / 2.0F;
         y = GameHub.boardBottomY - ((float)this.boardSize.stepY + this.boardHeight) * 1.0F;
         y = y - this.boardHeight - ((float)this.boardSize.stepY + this.boardHeight) / 2.0F;
      } else if (SolitaireHelper.isOrientationLeft()) {
         x = GameHub.boardHeight - (float)(4 - columnIndex) * (float)this.boardSize.stepX;
         y = GameHub.boardTopY + gap;
      } else {
         x = GameHub.boardWidth + gap + (float)columnIndex * (float)this.boardSize.stepX;
         y = GameHub.boardTopY + gap;
      }

      pile.placeAll(x, y, mode, 0.016F);
   }

   /**
    * showSideBar uses exactly these coordinates, so the side bar text sits on the stock.
    */
   private void drawStockPile(CardPile pile, MoveMode mode) {
      float y;
      if (SolitaireHelper.isPortrait()) {
         y = (float)GameHub.boardTopY + (float)GameHub.sizeMultiplier + (float)this.boardSize.stepY;
         pile.placeAll(GameHub.boardLeftX / 2.0F - (float)this.boardSize.stepX - this.boardWidth, y, mode, 0.016F);
      } else {
         y = GameHub.boardTopY + this.boardHeight;
         if (SolitaireHelper.isOrientationLeft()) {
            pile.placeAll(GameHub.boardWidth + this.boardWidth, y, mode, 0.016F);
         } else {
            pile.placeAll(GameHub.boardHeight - (float)this.boardSize.stepX - this.boardWidth, y, mode, 0.016F);
         }
      }

   }

   /**
    * Columns 0-3 use slots 0-3 and columns 4-7 use slots 5-8, so the eight columns span nine
    * slots, the same 9 that updateBoardScale sets as viewportWidth.
    */
   private void drawTableauPile(int columnIndex, CardPile pile, MoveMode mode) {
      float gap = this.smallerGap();
      if (SolitaireHelper.isPortrait()) {
         float spacing = (float)this.boardSize.stepY / 2.0F;
         float y = GameHub.boardBottomY - ((float)this.boardSize.stepY + this.boardHeight) * 3.0F - spacing;
         // the fifth slot of the row is left free
         int slot = columnIndex < 4 ? columnIndex : columnIndex + 1;
         pile.fanDownFixed(GameHub.boardWidth + this.boardWidth + (float)slot * ((float)this.boardSize.stepX + gap), y, spacing, mode, 0.016F);
      } else {
         float spacing = (GameHub.boardRightX - (float)(this.boardSize.stepY * 2) - (float)this.boardSize.stepY / 2.0F - this.boardHeight * 3.0F) / 2.0F;
         float y = GameHub.boardBottomY - ((float)this.boardSize.stepY + this.boardHeight) * 1.0F - (float)this.boardSize.stepY / 2.0F;
         int slot = columnIndex < 4 ? columnIndex : columnIndex + 1;
         pile.fanDownFixed(GameHub.boardWidth + this.boardWidth + (float)slot * ((float)this.boardSize.stepX + gap), y, spacing, mode, 0.016F);
      }

   }

   /**
    * In landscape, cellList is offset from the stock's x by boardWidth plus one stepX in each
    * orientation; in portrait it sits one boardWidth right of half of boardLeftX.
    */
   private void drawWastePile(CardPile pile, MoveMode mode) {
      float x;
      float y;
      if (SolitaireHelper.isPortrait()) {
         x = GameHub.boardLeftX / 2.0F + this.boardWidth;
         y = GameHub.boardTopY + (float)GameHub.sizeMultiplier + (float)this.boardSize.stepY;
      } else {
         if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + this.boardWidth + this.boardWidth + (float)this.boardSize.stepX;
         } else {
            x = GameHub.boardHeight - (float)this.boardSize.stepX - this.boardWidth - this.boardWidth - (float)this.boardSize.stepX;
         }

         y = GameHub.boardTopY + this.boardHeight;
      }

      pile.placeAll(x, y, mode, 0.016F);
   }

   @Override
   public void fitBoard() {
      float offset = (float)GameHub.topPanelOffset / 2.0F;
      this.positionPanel(8, offset);
   }

   @Override
   protected void showSideBar() {
      if (SolitaireHelper.isPortrait()) {
         this.barY = GameHub.boardTopY + (float)GameHub.sizeMultiplier + (float)this.boardSize.stepY;
         this.barX = GameHub.boardLeftX / 2.0F - (float)this.boardSize.stepX - this.boardWidth;
      } else {
         this.barY = GameHub.boardTopY + this.boardHeight;
         if (SolitaireHelper.isOrientationLeft()) {
            this.barX = GameHub.boardWidth + this.boardWidth;
         } else {
            this.barX = GameHub.boardHeight - (float)this.boardSize.stepX - this.boardWidth;
         }
      }

      super.showSideBar();
   }

   @Override
   public void updateBoardScale(boolean immediate) {
      // Portrait gets a viewport one unit taller than landscape, and both are 9 units wide.
      if (SolitaireHelper.isPortrait()) {
         this.viewportWidth = 9;
         this.viewportHeight = 4;
      } else {
         this.viewportWidth = 9;
         this.viewportHeight = 3;
      }

      super.updateBoardScale(immediate);
   }

   @Override
   protected void setLevelListener(GameCallback listener) {
      // The anonymous subclass lets the game logic call back into this screen for overlays, the
      // side bar and pile placement.
      this.board = new SolitaireBase(this.level, this.boardSize, listener) {
         @Override
         public void refreshOverlays() {
            SolitaireScreen.this.bringOverlaysToFront();
         }

         @Override
         public void updateSideBar() {
            SolitaireScreen.this.setSideBarVisible(true);
            // Shows the stock size minus one, followed by the recycles left; right after dealing
            // this reads 29/2.
            SolitaireScreen.this.setSideBarText(this.layout.gridCells.size() - 1 + "/" + this.recycleCount);
         }

         @Override
         public void layoutPiles(MoveMode mode) {
            for(int row = 0; row < this.layout.rowList.size(); ++row) {
               SolitaireScreen.this.drawFoundationPile(row, this.layout.rowList.get(row), mode);
            }

            for(int column = 0; column < this.layout.columnList.size(); ++column) {
               SolitaireScreen.this.drawTableauPile(column, this.layout.columnList.get(column), mode);
            }

            // markList is fanned in the free tableau slot, while cellList sits beside the stock.
            SolitaireScreen.this.drawCellPile(this.layout.markList, mode);
            SolitaireScreen.this.drawWastePile(this.layout.cellList, mode);
            SolitaireScreen.this.drawStockPile(this.layout.gridCells, mode);
         }
      };
   }
}
