/*
 * Shows a single shared screen that creates the SolitaireGame and places its piles for portrait or
 * landscape and for left or right orientation. setLevelListener subclasses the game so that
 * layoutPiles calls the four position methods for rowList, rowSlots, columnList and gridCells. The
 * side bar shows how many cards gridCells still holds. showSideBar puts it at the same point as
 * gridCells, so the count sits over the stock.
 */
package solitaire5;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

 /**
  * Shared screen, kept until clearInstance resets it.
  */
 private static SolitaireScreen instance;

 private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter level1) {
  super(spriteBatch, level1);
  pendingRefresh = true;
 }

 /**
  * Only the first call's arguments are used; later calls return that screen until clearInstance.
  */
 public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter level1) {
  if (instance == null)
   instance = new SolitaireScreen(spriteBatch, level1);
  return instance;
 }

 /**
  * In portrait the rowList piles form a top row, starting three slots in when oriented left, since
  * gridCells then takes slot 0. In landscape they stack down one side, each one a card height plus
  * stepY lower.
  */
 private void positionFoundationPile(int index, CardPile cardPile, MoveMode moveMode) {
  float y;
  float x;
  if (SolitaireHelper.isPortrait()) {
   if (SolitaireHelper.isOrientationLeft()) {
    x = GameHub.boardWidth + boardWidth + (float) (index + 3) * (boardSize.stepX + boardWidth);
    y = (GameHub.boardBottomY - (float) boardSize.stepY) - GameHub.sizeMultiplier;
   } else {
    x = GameHub.boardWidth + boardWidth + (float) index * (boardSize.stepX + boardWidth);
    y = (GameHub.boardBottomY - (float) boardSize.stepY) - GameHub.sizeMultiplier;
   }
  } else {
   x = SolitaireHelper.isOrientationLeft() ? (GameHub.boardHeight - boardWidth) - (float) boardSize.stepX : GameHub.boardWidth + boardWidth;
   y = (GameHub.boardBottomY - boardHeight - (float) boardSize.stepY) - (float) index * (boardHeight + (float) boardSize.stepY);
  }
  cardPile.placeAll(x, y, moveMode, 0.05F);
 }

 /**
  * Sits at the left or right edge according to orientation; showSideBar uses the same coordinates.
  */
 private void positionStockPile(CardPile cardPile, MoveMode moveMode) {
  float x;
  float y;
  if (SolitaireHelper.isPortrait()) {
   x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : (GameHub.boardHeight - boardWidth) - (float) boardSize.stepX;
   y = (GameHub.boardBottomY - GameHub.sizeMultiplier) - (float) boardSize.stepY;
  } else {
   y = GameHub.boardTopY + boardHeight;
   x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : (GameHub.boardHeight - boardWidth) - (float) boardSize.stepX;
  }
  cardPile.placeAll(x, y, moveMode, 0.05F);
 }

 /**
  * In portrait this is a second row below the foundations. In landscape it is a row shifted by
  * horizontalOffset(6) that starts one slot further right when not oriented left.
  */
 private void positionWastePile(int index, CardPile cardPile, MoveMode moveMode) {
  float x;
  float y;
  if (SolitaireHelper.isPortrait()) {
   x = GameHub.boardWidth + boardWidth + (float) index * (boardSize.stepX + boardWidth);
   y = (GameHub.boardBottomY - (float) (boardSize.stepY * 2)) - (float) (GameHub.sizeMultiplier * 2);
  } else {
   float gap = smallerGap();
   float minGap = Math.min(gap, GameHub.sizeMultiplier);
   float offset = horizontalOffset(6);
   if (SolitaireHelper.isOrientationLeft()) {
    x = GameHub.boardWidth + boardWidth + offset + (float) index * (boardSize.stepX + gap) + (float) boardSize.stepX + boardWidth;
   } else {
    x = GameHub.boardWidth + boardWidth + offset + (float) index * (boardSize.stepX + gap) + ((float) boardSize.stepX + boardWidth) * 2.0F;
   }
   y = (GameHub.boardBottomY - (float) boardSize.stepY) - minGap;
  }
  cardPile.placeAll(x, y, moveMode, 0.05F);
 }

 /**
  * Uses the same x as positionWastePile one row lower, and fans the column down from y, passing
  * bottom and halfStepY to fanDownOverlap.
  */
 private void positionTableauPile(int index, CardPile cardPile, MoveMode moveMode) {
  float x;
  float y;
  float bottom;
  if (SolitaireHelper.isPortrait()) {
   x = GameHub.boardWidth + boardWidth + (float) index * (boardSize.stepX + boardWidth);
   y = (GameHub.boardBottomY - (float) (boardSize.stepY * 3)) - (float) (GameHub.sizeMultiplier * 3);
   bottom = GameHub.boardHeight - (float) (boardSize.stepY * 2) - (float) (GameHub.sizeMultiplier * 2);
  } else {
   float gap = smallerGap();
   float minGap = Math.min(gap, GameHub.sizeMultiplier);
   float offset = horizontalOffset(6);
   if (SolitaireHelper.isOrientationLeft()) {
    x = (GameHub.boardWidth + boardWidth + offset) + (float) index * (boardSize.stepX + gap) + (float) boardSize.stepX + boardWidth;
   } else {
    x = (GameHub.boardWidth + boardWidth + offset) + (float) index * (boardSize.stepX + gap) + ((float) boardSize.stepX + boardWidth) * 2.0F;
   }
   y = GameHub.boardBottomY - (float) (boardSize.stepY * 2) - 2.0F * minGap;
   bottom = GameHub.boardHeight - boardSize.stepY - minGap * 3F;
  }
  cardPile.fanDownOverlap(x, y, bottom, boardSize.halfStepY, moveMode, 0.05F);
 }

 public static void clearInstance() {
  instance = null;
 }

 @Override
 public void fitBoard() {
  positionHorizontalOffset(1, horizontalOffset(6) / 2.0F);
 }

 @Override
 protected void showSideBar() {
  if (SolitaireHelper.isPortrait()) {
   if (SolitaireHelper.isOrientationLeft()) {
    barX = GameHub.boardWidth + boardWidth;
    barY = (GameHub.boardBottomY - GameHub.sizeMultiplier) - (float) boardSize.stepY;
   } else {
    barX = (GameHub.boardHeight - boardWidth) - (float) boardSize.stepX;
    barY = (GameHub.boardBottomY - GameHub.sizeMultiplier) - (float) boardSize.stepY;
   }
  } else {
   barY = boardHeight + GameHub.boardTopY;
   barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : (GameHub.boardHeight - boardWidth) - (float) boardSize.stepX;
  }
  super.showSideBar();
 }

 @Override
 public void updateBoardScale(boolean flag) {
  // The board is 7 slots wide in portrait and 10 in landscape, and 4 high; these are set before
  // super so the scaling uses them.
  if (SolitaireHelper.isPortrait())
   viewportWidth = 7;
  else
   viewportWidth = 10;
  viewportHeight = 4;
  super.updateBoardScale(flag);
 }

 @Override
 protected void setLevelListener(GameCallback gameListener1) {
  // The game's hooks call back into this screen for overlays, the side bar and pile positions.
  board = new SolitaireGame(level, boardSize, gameListener1) {

   @Override
   public void refreshOverlays() {
    SolitaireScreen.this.bringOverlaysToFront();
   }

   @Override
   public void updateSideBar() {
    // The side bar hides once gridCells is empty.
    SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
    SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
   }

   @Override
   public void layoutPiles(MoveMode moveMode) {
    for (int index = 0; index < layout.rowList.size(); index++)
     SolitaireScreen.this.positionFoundationPile(index, layout.rowList.get(index), moveMode);

    for (int index = 0; index < layout.rowSlots.size(); index++)
     SolitaireScreen.this.positionWastePile(index, layout.rowSlots.get(index), moveMode);

    for (int index = 0; index < layout.columnList.size(); index++) {
     SolitaireScreen.this.positionTableauPile(index, layout.columnList.get(index), moveMode);
    }

    SolitaireScreen.this.positionStockPile(layout.gridCells, moveMode);
   }

  };
 }

}
