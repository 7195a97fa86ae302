/*
 * Shows the Calvenex game on one shared screen instance, which resetInstance clears.
 * setLevelListener creates the game as an anonymous CalvenexGame whose layoutPiles hands chipList
 * to drawTableau. drawTableau places each card in a row and column by its index. The viewport is 5
 * by 3 in portrait and 7 by 3 in landscape. Landscape also scrolls by the top panel height, which
 * drawTableau subtracts from each landscape row.
 */
package app.norbenia;

import app.cards.MoveMode;

import app.core2.Card;
import app.core2.CardPile;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class CalvenexScreen extends GameScreen {
  private static CalvenexScreen instance;

  private CalvenexScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch gdxAssets,
    ActionCounter actionCounter) {
    super(gdxAssets, actionCounter);
  }

  public static void resetInstance() {
    instance = null;
  }

  /**
   * Later calls return the first instance and ignore their arguments.
   */
  public static CalvenexScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch gdxAssets,
    ActionCounter actionCounter) {
    if (instance == null) {
      instance = new CalvenexScreen(gdxAssets, actionCounter);
    }
    return instance;
  }

  // Places the cards in three rows: indices 0-3, 4-8 and the rest.
  private void drawTableau(CardPile cardList, MoveMode moveMode) {
    float cardWidth = 0;
    float cardHeight = 0;
    float fromY = 0;
    float fromX = 0;
    // A null slot is skipped but keeps its index, so the other cards stay in their row and column.
    for (int i = 0; i < cardList.size(); i++) {
      Card card = cardList.cardAt(i);
      if (card == null) {
        continue;
      }
      if (SolitaireHelper.isPortrait()) {
        cardHeight = smallerGap();
        // Cards are laid out square: width equals the height from smallerGap.
        cardWidth = cardHeight;
        // delta is half of what remains of boardRightX after three stepY gaps and two card
        // heights; every portrait row is lowered by it.
        float delta = (GameHub.boardRightX -
            boardSize.stepY * 3 -
            cardHeight * 2) / 2;
        // Portrait columns step by boardWidth + stepX: indices 0-3 take columns 0-3, indices 4-8
        // take columns 0-4, and index 9 starts at column 1 (i - 8).
        if (i <= 3) {
          fromY = GameHub.boardBottomY -
            delta -
            (cardWidth + boardSize.stepY);
          fromX = GameHub.boardWidth + boardWidth +
            i * (boardWidth + boardSize.stepX);
        } else if (i <= 8) {
          fromY = GameHub.boardBottomY -
            delta -
            (cardWidth + boardSize.stepY) * 2;
          fromX = GameHub.boardWidth + boardWidth +
            (i - 4) * (boardWidth + boardSize.stepX);
        } else {
          fromY = GameHub.boardBottomY -
            delta -
            (cardWidth + boardSize.stepY) * 3;
          fromX = GameHub.boardWidth + boardWidth +
            (i - 8) * (boardWidth + boardSize.stepX);
        }
      } else {
        cardHeight = smallerGap();
        cardWidth = cardHeight;
        float dealDistX = horizontalOffset(6);
        float dealDistY = verticalOffset(2);
        // Landscape columns step by smallerGap() + stepX and start one column in: indices 0-3 take
        // columns 1-4, indices 4-8 take columns 1-5, and index 9 starts at column 2 (i - 7).
        if (i <= 3) {
          fromY = GameHub.boardBottomY - dealDistY -
            (cardWidth + boardSize.stepY) -
            GameHub.topPanelHeight;
          fromX = GameHub.boardWidth + dealDistX +
            (i + 1) * (cardWidth + boardSize.stepX);
        } else if (i <= 8) {
          fromY = GameHub.boardBottomY - dealDistY -
            (cardWidth + boardSize.stepY) * 2 -
            GameHub.topPanelHeight;
          fromX = GameHub.boardWidth + dealDistX +
            (i - 3) * (cardWidth + boardSize.stepX);
        } else {
          fromY = GameHub.boardBottomY - dealDistY -
            (cardWidth + boardSize.stepY) * 3 -
            GameHub.topPanelHeight;
          fromX = GameHub.boardWidth + dealDistX +
            (i - 7) * (cardWidth + boardSize.stepX);
        }
      }
      card.moveWithMode(fromX, fromY, moveMode, 0.05f);
    }
  }

  @Override
  public void fitBoard() {
    positionHorizontal(0);
  }

  @Override
  public void updateBoardScale(boolean notify) {
    if (SolitaireHelper.isPortrait()) {
      viewportWidth = 5;
      viewportHeight = 3;
    } else {
      viewportWidth = 7;
      viewportHeight = 3;
      scrollY = GameHub.topPanelHeight;
    }
    super.updateBoardScale(notify);
  }

  @Override
  protected void setLevelListener(GameCallback overlayCallback) {
    board = new CalvenexGame(level, boardSize, overlayCallback) {
      @Override
      public void refreshOverlays() {
        bringOverlaysToFront();
      }

      // Left empty, so the onBoardChanged call in CalvenexGame.layoutTable does nothing on this
      // screen.
      @Override
      public void onBoardChanged() {
      }

      @Override
      public void layoutPiles(MoveMode moveMode) {
        drawTableau(layout.chipList, moveMode);
      }

    };
  }

}
