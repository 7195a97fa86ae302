/*
 * Singleton game screen that positions the piles of a SolitaireGameBase for portrait or landscape
 * and for left or right orientation. setLevelListener creates the board as an anonymous subclass
 * whose layoutPiles calls drawFoundation, drawTableau and drawStock, and whose side bar shows the
 * stock count at the stock's position. getInstance reuses one screen until resetInstance clears
 * it.
 */
package app.solitaire;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
	private static SolitaireScreen instance;
	
	private SolitaireScreen(SpriteBatch batch, ActionCounter level) {
		super(batch, level);
		
		pendingRefresh = true;
	}
	
	private void drawFoundation(int i, CardPile foundationPile, MoveMode mode) {
		float x, y;

		// Portrait puts the four foundations in one row at the stock's height: column positions 3
		// to 6 for left orientation, 0 to 3 otherwise.
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth + (i + 3) * (boardSize.stepX + boardWidth);
			} else {
				x = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
			}
			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
		} else {
			// Landscape stacks foundations one per stepY + boardHeight on the side opposite the
			// stock.
			y = GameHub.boardBottomY - (i+1) * (boardSize.stepY + boardHeight);
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardHeight - boardWidth - boardSize.stepX;
			} else {
				x = GameHub.boardWidth + boardWidth;
			}
		}
		foundationPile.placeAll(x, y, mode, 0.03F);
	}

	private void drawStock(CardPile pile, MoveMode mode) {
		float x, y;
		
		// Uses the same x and y as showSideBar, so the count label sits on the stock.
		if (SolitaireHelper.isPortrait()) {
			x = SolitaireHelper.isOrientationLeft() ?
							GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
		} else {
			x = SolitaireHelper.isOrientationLeft() ?
							GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
			y = GameHub.boardTopY + boardHeight;
		}
		pile.placeAll(x, y, mode, 0.03F);
	}

	private void drawTableau(int i, CardPile tableauPile, MoveMode mode, CardPile stockPile) {
		float x, y, end;  // upper left corner

		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
			end = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
		} else {
			float x0 = smallerGap();
			float delta = horizontalOffset(6);
			
			y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth + delta + i * (boardSize.stepX + x0);
				// While the stock has cards, the column on the stock's side (0 for left
				// orientation, 6 for right) gets an end shortened by stepY.
				if (stockPile.size() > 0) {
					if (i == 0) {
						end = GameHub.boardRightX - boardSize.stepY;
					} else {
						end = GameHub.boardRightX;
					}
				} else {
					end = GameHub.boardRightX;
				}
			} else {
				// Right orientation shifts every column right by two card steps, leaving the left
				// side for the foundations.
				x = GameHub.boardWidth + boardWidth + delta + i * (boardSize.stepX + x0) + 2 * (boardSize.stepX + boardWidth);
				if (stockPile.size() > 0) {
					if (i == 6) {
						end = GameHub.boardRightX - boardSize.stepY;
					} else {
						end = GameHub.boardRightX;
					}
				} else {
					end = GameHub.boardRightX;
				}
			}
		}
		tableauPile.fanDownOverlapEven(x, y, end, boardSize.halfStepY, mode, 0.03F);
	}
	
	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * batch and level are used only when the first instance is created; later calls return that
	 * instance unchanged until resetInstance.
	 */
	public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter level) {
		if (instance == null) {
			instance = new SolitaireScreen(batch, level);
		}
		return instance;
	}

	@Override
	protected void fitBoard() {
		float x1;
		
		x1 = horizontalOffset(6) / 2;
		positionHorizontalOffset(1, x1);
	}
	
	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			} else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			barY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			} else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			barY = GameHub.boardTopY + boardHeight;
		}
		super.showSideBar();
	}

	@Override
	protected void updateBoardScale(boolean init) {
		// Sets the viewport size before the parent scales the board: 7 by 5 in portrait, 9 by 4 in
		// landscape.
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 7;
			viewportHeight = 5;
		} else {
			viewportWidth = 9;
			viewportHeight = 4;
		}
		super.updateBoardScale(init);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// new instance
		board = new SolitaireGameBase(level, boardSize, listener) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// Hides the side bar once the stock is empty and otherwise shows its remaining
				// card count.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (int i = 0; i < layout.rowList.size(); i++) {
					drawFoundation(i, layout.rowList.get(i), mode);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					drawTableau(i, layout.columnList.get(i), mode, layout.gridCells);
				}
				drawStock(layout.gridCells, mode);
			}
		};
	}

}
