/*
 * Lays out the Spider board on screen. One shared screen instance builds a SpiderLogic whose
 * layoutPiles callback positions the foundations, tableau columns, stock and waste in that order,
 * each from the orientation flags and the card size fields. The side bar showing the stock count
 * is placed on the same spot as the stock. updateBoardScale sets the viewport and, in landscape,
 * scrollY before the base class rescales, and the landscape layouts subtract that scrollY.
 */
package spider;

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
	 * Held until resetInstance clears it; getInstance then builds a new screen from the arguments
	 * it is given.
	 */
	private static SpiderScreen instance;

	/**
	 * Constructor
	 * 
	 * @param textureLibrary to display data
	 * @param level the world container
	 */
	private SpiderScreen(SpriteBatch textureLibrary, ActionCounter level) {
		super(textureLibrary, level);
		pendingRefresh = true;
	}

	/**
	 * Normal singleton get instance method.
	 * 
	 * @param textureLibrary to display data
	 * @param level the world container
	 * 
	 * @return single instance of this controller class
	 */
	public static SpiderScreen getInstance(SpriteBatch textureLibrary, ActionCounter level) {
		// Once an instance exists, later calls ignore their arguments and return the first
		// instance, even if they pass another batch or level.
		if (instance == null) {
			instance = new SpiderScreen(textureLibrary, level);
		}
		return instance;
	}

	/**
	 * The side bar sits on the same spot as the stock in layoutStockPile, so its text shows over
	 * the stock.
	 */
	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				// Each branch copies the stock coordinates from layoutStockPile, so a change to
				// one must be made in both.
				barX = GameHub.boardWidth + boardWidth;
				barY = GameHub.boardTopY + GameHub.sizeMultiplier;
			} else {
				barX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
				barY = GameHub.boardTopY + GameHub.sizeMultiplier;
			}
		} else {
			barY = GameHub.boardTopY + boardHeight;
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			} else {
				barX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
			}
		}
		super.showSideBar();
	}
	
	@Override
	public void updateBoardScale(boolean force) {
		// Portrait fits 10 card slots across and landscape 11. Only landscape sets scrollY; in
		// portrait it keeps whatever value it already had.
		if (SolitaireHelper.isPortrait()) {
			this.viewportWidth = 10;
			this.viewportHeight = 4;
		} else {
			this.viewportWidth = 11;
			this.viewportHeight = 4;
			scrollY = GameHub.topPanelHeight;
		}
		super.updateBoardScale(force);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// The anonymous subclass binds the logic's view callbacks to this screen's pile layout and
		// side bar.
		board = new SpiderLogic(level, boardSize, listener) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The bar shows the number of cards in gridCells and hides once it is empty.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode moveMode) {
				// Foundations are placed first and the waste last. The tableau layout reads the
				// waste and stock sizes to pick its right bound.
				for (int i = 0; i < layout.rowList.size(); i++) {
					layoutFoundationPile(i, layout.rowList.get(i), moveMode);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					layoutTableauPile(i, layout.columnList.get(i), layout.cellList, layout.gridCells, moveMode);
				}
				layoutStockPile(layout.gridCells, moveMode);
				layoutWastePile(layout.cellList, moveMode);
			}
		};
	}
	
	private void layoutFoundationPile(int index, CardPile pile, MoveMode moveMode) {
		float newX, newY;
		if (SolitaireHelper.isPortrait()) {
			float foundationLeft = GameHub.boardWidth + boardWidth;
			// Portrait foundations fill slots 6 to 9 of the card row. Index 0 sits 6 card widths
			// plus 6 stepX right of foundationLeft, the same x as tableau column 6.
			newX = foundationLeft + (6+index) * (this.boardWidth+boardSize.stepX);
			newY = GameHub.boardBottomY - boardSize.stepY - (GameHub.sizeMultiplier) - GameHub.topPanelPadding;
		} else {
			// Landscape stacks the foundations downward, one card height plus stepY apart. Index 2
			// sits 3 card heights and 3 stepY below boardBottomY, less scrollY.
			newY = GameHub.boardBottomY - this.boardHeight - boardSize.stepY - (index*(boardSize.stepY+this.boardHeight)) - scrollY;
			if (SolitaireHelper.isOrientationLeft()) {
				newX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
			} else {
				newX = GameHub.boardWidth + boardWidth;
			}
		}
		pile.placeAll(newX, newY, moveMode, 0.05F);
	}

	private void layoutStockPile(CardPile deck, MoveMode moveMode) {
		float newX, newY;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				newY = GameHub.boardTopY + GameHub.sizeMultiplier;
				newX = GameHub.boardWidth + boardWidth;
			} else {
				newY = GameHub.boardTopY + GameHub.sizeMultiplier;
				newX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
			}
		} else {
			newY = GameHub.boardTopY + boardHeight;
			if (SolitaireHelper.isOrientationLeft()) {
				newX = GameHub.boardWidth + boardWidth;
			} else {
				newX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
			}
		}
		deck.placeAll(newX, newY, moveMode, 0.05F);
	}

	private void layoutTableauPile(int index, CardPile pile, CardPile waste, CardPile stock, MoveMode moveMode) {
		float newFirstCardX, newFirstCardY, newRightBound;
		float margin;
		if (SolitaireHelper.isPortrait()) {
			float foundationLeft = GameHub.boardWidth + boardWidth;
			newFirstCardX = foundationLeft + index * (this.boardWidth + boardSize.stepX);
			// This is one stepY and one sizeMultiplier lower than the portrait foundation row, so
			// the columns start below it.
			newFirstCardY = GameHub.boardBottomY - boardSize.stepY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.sizeMultiplier - GameHub.topPanelPadding;
			// With stock and waste both empty, every column fans to the same bound. Otherwise the
			// three columns on the stock and waste side (indexes 0 to 2 for left orientation, 7 to
			// 9 otherwise) stop one stepY plus sizeMultiplier earlier.
			if (waste.size() == 0 && stock.size() == 0) {
				newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
			} else {
				if (SolitaireHelper.isOrientationLeft()) {
					if (index < 3) {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.sizeMultiplier;
					} else {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
					}
				} else {
					if (index > 6) {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.sizeMultiplier;
					} else {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
					}
				}
			}
			margin = GameHub.topPanelPadding;
		} else {
			float gap = smallerGap();
			float offsetX = horizontalOffset(9);
			if (SolitaireHelper.isOrientationLeft()) {
				newFirstCardX = GameHub.boardWidth + boardWidth + offsetX + (index * (boardSize.stepX + gap));
			} else {
				// Right orientation shifts every column one card width plus stepX further right
				// than left orientation does.
				newFirstCardX = GameHub.boardWidth + boardWidth + offsetX + (index * (boardSize.stepX + gap)) + (boardSize.stepX + boardWidth);
			}
			newFirstCardY = GameHub.boardBottomY - boardSize.stepY - boardHeight - scrollY;
			if (waste.size() == 0 && stock.size() == 0) {
				newRightBound = GameHub.boardRightX;
				margin = scrollY;
			} else {
				if (SolitaireHelper.isOrientationLeft()) {
					if (index < 3) {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
						margin = scrollY;
					} else {
						newRightBound = GameHub.boardRightX;
						margin = scrollY;
					}
				} else {
					if (index > 6) {
						newRightBound = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
						margin = scrollY;
					} else {
						newRightBound = GameHub.boardRightX;
						margin = scrollY;
					}
				}
			}
		}
		// The limit handed to the fan is the right bound less the margin, so in landscape every
		// bound is also cut by scrollY.
		pile.fanDownOverlapEven(newFirstCardX, newFirstCardY, newRightBound - margin, boardSize.halfStepY, moveMode, 0.05F);
	}

	private void layoutWastePile(CardPile deck, MoveMode moveMode) {
		float newX, newY;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				float foundationLeft = GameHub.boardWidth + boardWidth;
				// In left orientation the waste sits one card width plus stepX right of the stock.
				newX = foundationLeft + boardWidth + boardSize.stepX;
				newY = GameHub.boardTopY + GameHub.sizeMultiplier;
			} else {
				// In right orientation it sits one card width plus stepX left of the stock's x.
				newX = GameHub.boardHeight - (this.boardWidth + boardWidth + boardSize.stepX + boardSize.stepX);
				newY = GameHub.boardTopY + GameHub.sizeMultiplier;
			}
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				newX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
			} else {
				newX = GameHub.boardHeight - boardWidth - boardSize.stepX - boardSize.stepX - boardWidth;
			}
			// This matches the landscape stock's y, so the waste sits beside the stock in the same
			// row.
			newY = this.boardHeight + GameHub.boardTopY;
		}
		deck.placeAll(newX, newY, moveMode, 0.05F);
	}
	
	public static void resetInstance() {
		// The next getInstance call then builds a new screen.
		instance = null;
	}

}
