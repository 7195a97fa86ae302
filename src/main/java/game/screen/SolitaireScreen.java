/*
 * Positions the cards of a PairsSolitaire board on screen, from a lazily created singleton screen
 * that owns the board. setLevelListener builds the board as an anonymous subclass whose
 * layoutPiles calls drawFoundation for each column, drawTableauPile for each row pile and
 * drawStock for tileList. Placement depends on whether the screen is in portrait or landscape and,
 * in landscape, on whether it is in left orientation. It uses the scrollX and scrollY values set
 * in updateBoardScale and the shared sizes on GameHub.
 */
package game.screen;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

/**
 * Screen that positions the piles of a {@link PairsSolitaire} game.
 */
public class SolitaireScreen extends GameScreen {
     private static SolitaireScreen instance;

     private SolitaireScreen ( com.badlogic.gdx.graphics.g2d.SpriteBatch graphics,ActionCounter counter ) {
          super( graphics, counter );
     }

     /**
      * Lays a column out as a tight fan. Each card after the first sits one step below the
      * previous card in portrait, or one step to its right in landscape, and the top card gets an
      * extra lastOffset. For example, in portrait with sizeMultiplier 11, step is 22 / 22 = 1, so
      * three cards land at y, y - 1 and y - 2 - lastOffset.
      */
     private void drawFoundation( int column, CardPile pile, MoveMode mode ) {
          if (SolitaireHelper.isPortrait()) {
               float gap = smallerGap();
               // The top card's extra offset is eight times sizeMultiplier, or two thirds of a
               // vertical step when that is smaller.
               float lastOffset = Math.min( GameHub.sizeMultiplier * 8, this.boardSize.stepY * 2 / 3 );
               int stepX = this.boardSize.stepX;
               // Centers four columns: with boardLeftX 500, stepX 100 and gap 10, the margin is
               // (500 - 400 - 30) / 2 = 35, and column 2 starts at 35 + 220 = 255.
               float x = GameHub.boardWidth + (GameHub.boardLeftX - stepX * 4 - 3.0f * gap) / 2.0f + column * (stepX + gap);
               float y = GameHub.boardBottomY - (this.boardSize.stepY + this.boardHeight);
               float step = GameHub.sizeMultiplier * 2 / 22.0f;
               for ( int i = 0; i < pile.size(); i++ ) { Card card = pile.cardAt(i);
                    if ( card == null ) continue;
                    if (i == pile.size() - 1) {
                         y -= lastOffset;
                         card.moveWithMode(x, y, mode, 0.016f);
                    } else {
                         card.moveWithMode(x, y, mode, 0.016f);
                         y -= step;
                    }
               }
          } else {
               float lastOffset = Math.min( GameHub.sizeMultiplier * 8, this.boardSize.stepX * 2 / 3 );
               float top = verticalOffset(3);
               float gap = smallerGap();
               // In landscape each column becomes a horizontal line, one step plus gap lower for
               // each column index, shifted by scrollY.
               float y = GameHub.boardBottomY - top - (column + 1) * (this.boardSize.stepY + gap) - this.scrollY;
               if (SolitaireHelper.isOrientationLeft()) {
                    // Left orientation starts the fan at boardWidth plus the screen's board width.
                    // The other orientation starts from boardHeight, minus the board width, one
                    // step and scrollX.
                    float x = GameHub.boardWidth + this.boardWidth;
                    float step = 2.0f * GameHub.sizeMultiplier / 22.0f;
       
                    for ( int i = 0; i < pile.size(); i++ ) { Card card = pile.cardAt(i);
                         if ( card == null ) continue;
                         if (i == pile.size() - 1) {
                              x += lastOffset;
                              card.moveWithMode(x, y, mode, 0.016f);
                         } else {
                              card.moveWithMode(x, y, mode, 0.016f);
                              x += step;
                         }
                    }
               } else {
                    float x = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX - this.scrollX;
                    float step = 2.0f * GameHub.sizeMultiplier / 22.0f;
       
                    for ( int i = 0; i < pile.size(); i++ ) { Card card = pile.cardAt(i);
                         if ( card == null ) continue;
                         if (i == pile.size() - 1) {
                              x += lastOffset;
                              card.moveWithMode(x, y, mode, 0.016f);
                         } else {
                              card.moveWithMode(x, y, mode, 0.016f);
                              x += step;
                         }
                    }
               }
          }
     }

     public static void resetInstance() { instance = null; }

     /**
      * Builds the screen on the first call only; later calls return the same screen and ignore
      * their arguments until resetInstance clears it.
      */
     public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch graphics, ActionCounter counter) {
          if (instance == null) {
              instance = new SolitaireScreen( graphics, counter);
          }
          return instance;
     }

     private void drawStock( CardPile pile, MoveMode mode ) {
          // tileList is placed at minus two steps on both axes, below and to the left of the
          // board's origin.
          pile.placeAll( this.boardSize.stepX * -2, this.boardSize.stepY * -2, mode, 0.016f);
     }
    
     private void drawTableauPile( int index, CardPile pile, MoveMode mode  ) {
          float x;
          float y;
          if (SolitaireHelper.isPortrait()) {
               float gap = smallerGap();
               int stepX = this.boardSize.stepX;
               // Row piles form a grid four wide: index % 4 picks the grid column and index / 4
               // the grid row, so index 9 is grid column 1 of grid row 2.
               int row = index / 4;
               x = GameHub.boardWidth + (GameHub.boardLeftX - stepX * 4 - 3.0f * gap) / 2.0f + index % 4 * (stepX + gap);
               // Two row heights are added to the grid row, so pile 9 in grid row 2 sits four rows
               // below boardBottomY before scrolling.
               y = GameHub.boardBottomY - (row + 2) * (this.boardSize.stepY + this.boardHeight) - this.scrollY;
          } else {
               float gap = smallerGap();
               float left = horizontalOffset(3);
               float top = verticalOffset(3);
               float base;
               float shift;
               // Both landscape branches add 2.5 times (stepX + boardWidth) to x; only left
               // orientation also adds scrollX.
               if (SolitaireHelper.isOrientationLeft()) {
                    float columnIndex = index % 4;
                    int stepX = this.boardSize.stepX;
                    base = GameHub.boardWidth + this.boardWidth + left + columnIndex * (stepX + gap) + (stepX + this.boardWidth) * 2.5f;
                    shift = this.scrollX;
               } else {
                    float columnIndex = index % 4;
                    int stepX = this.boardSize.stepX;
                    base = GameHub.boardWidth + this.boardWidth + left + columnIndex * (stepX + gap);
                    shift = (stepX + this.boardWidth) * 2.5f;
               }
               x = base + shift;
               // The vertical offset is truncated to an int before it is subtracted, unlike in the
               // portrait branch.
               y = GameHub.boardBottomY - top - (int) ((index / 4 + 1) * (this.boardSize.stepY + gap)) - this.scrollY;
          }
    
          pile.placeAll(x, y, mode, 0.03f);
     }

     @Override
     public void fitBoard() {
          this.positionLeftPanel(1);
     }

     @Override
     public void updateBoardScale(boolean z) {
          if (SolitaireHelper.isPortrait()) { 
               // Portrait uses a 4 by 5 viewport and 12 times sizeMultiplier of vertical scroll.
               // Landscape uses 9 by 4 and 11 times sizeMultiplier of horizontal scroll. Both are
               // assigned before the base class method runs.
               this.viewportWidth = 4; 
               this.viewportHeight = 5; 
               this.scrollY = GameHub.sizeMultiplier * 10 + GameHub.sizeMultiplier * 2;
          } else {
               this.viewportWidth = 9; 
               this.viewportHeight = 4; 
               this.scrollX = GameHub.sizeMultiplier * 8 + GameHub.sizeMultiplier + GameHub.sizeMultiplier * 2;
          }

          super.updateBoardScale(z);
     }

     @Override
     protected void setLevelListener(GameCallback callback) {
          // The board is bound to this screen. onBoardReady does nothing here, and layoutPiles places
          // the columns, then the row piles, then tileList.
          this.board = new PairsSolitaire(this.level, this.boardSize, callback) {
               @Override
               public void refreshOverlays() {
                    // Delegates to the enclosing screen, so overlays are brought to the front
                    // whenever the board asks.
                    SolitaireScreen.this.bringOverlaysToFront();
               }

               @Override
               public void onBoardReady() {
                    
               }

               @Override
               public void layoutPiles(MoveMode mode) {
                    for ( int i = 0;i < layout.columnList.size();i++ ) {
                         SolitaireScreen.this.drawFoundation(i, layout.columnList.get(i), mode);
                    }

                    for ( int i = 0;i < layout.rowList.size();i++ ) {
                         SolitaireScreen.this.drawTableauPile(i, layout.rowList.get(i), mode);
                    }

                    SolitaireScreen.this.drawStock(layout.tileList,mode);
               }
          };
     }
}
