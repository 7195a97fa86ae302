/*
 * Positions the Spider board on a single shared GameScreen: ten fanned tableau columns, the stock
 * with a card-count side bar, and the foundation. setLevelListener creates the SpiderGameLogic,
 * whose layoutPiles calls this screen's layout helpers for each pile. Positions depend on portrait
 * versus landscape and on left versus right orientation.
 */
package spider.solitaire;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SpiderGameScreen extends GameScreen {

	/**
	 * Clearing instance makes the next getInstance call build a fresh screen.
	 */
	public static void resetInstance() {
		SpiderGameScreen.instance = null;
	}

	// Returns the shared instance, creating it on first use
	public static SpiderGameScreen getInstance(SpriteBatch batch, ActionCounter level) {
		// batch and level are used only on the first call; later calls return the existing screen
		// whatever is passed.
		if (SpiderGameScreen.instance == null) {
			SpiderGameScreen.instance = new SpiderGameScreen(batch, level);
		}
		return SpiderGameScreen.instance;
	}

	private static SpiderGameScreen instance = null;

	/**
	 * Stacks every foundation card at one point with a 0.03 step. In landscape its x equals the
	 * stock's x from layoutWaste, with y offset by stepY plus one more sizeMultiplier.
	 */
	private void layoutFoundation(CardPile pile, MoveMode listener) {
		float x, y, step;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardHeight - boardSize.stepX - boardWidth;
			} else {
				x = GameHub.boardWidth + boardWidth;
			}
			y = GameHub.boardTopY + GameHub.sizeMultiplier;
			step = 0.03f;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth;
			} else {
				x = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			y = GameHub.boardTopY + boardSize.stepY + (GameHub.sizeMultiplier * 2);
			step = 0.03f;
		}
		pile.placeAll(x, y, listener, step);
	}

	/**
	 * Places the stock pile (gridCells). showSideBar uses the same x and y, so the count sits on
	 * the stock.
	 */
	private void layoutWaste(CardPile pile, MoveMode listener) {
		float x, y;
		if (SolitaireHelper.isOrientationLeft()) {
			x = GameHub.boardWidth + boardWidth;
		} else {
			x = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		y = GameHub.boardTopY + GameHub.sizeMultiplier;
		pile.placeAll(x, y, listener, 0.03f);
	}

	private void layoutTableauPile(int index, CardPile pile, MoveMode listener, CardPile stock) {
		float x, y, bottom;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);

			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;

			// Lower limit of the fan; some columns leave room for one more card
			int choice;
			// In portrait, while the stock has cards, the two end columns on the stock's side get
			// a shorter limit. The two columns at the other end are always shortened. For example,
			// with orientation left and cards in stock, columns 0, 1, 8 and 9 use choice 3.
			if (SolitaireHelper.isOrientationLeft()) {
				if (stock.size() > 0 && index < 2) {
					bottom = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
					choice = 3;
				} else {
					if (index <= 7) {
						bottom = GameHub.boardRightX - GameHub.topPanelPadding;
						choice = 2;
					} else {
						bottom = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
						choice = 3;
					}
				}
			} else {
				if (stock.size() > 0 && index > 7) {
					bottom = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
					choice = 3;
				} else {
					if (index >= 2) {
						bottom = GameHub.boardRightX - GameHub.topPanelPadding;
						choice = 2;
					} else {
						bottom = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
						choice = 3;
					}
				}
			}
			bottom -= choice * GameHub.sizeMultiplier;
		} else { // Landscape
			// With orientation left, each column shifts one slot over (index + 1), which leaves
			// the first slot to the stock.
			float offsetForFont = Math.min(GameHub.sizeMultiplier, smallerGap());
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX);
			} else {
				x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
			}
			y = GameHub.boardBottomY - boardSize.stepY - offsetForFont;

			bottom = GameHub.boardRightX;
			bottom -= offsetForFont * 2;
		}

		pile.fanDownOverlap(x, y, bottom, boardSize.halfStepY, listener, 0.016f);
	}

	private SpiderGameScreen(SpriteBatch batch, ActionCounter level) {
		super(batch, level);
		pendingRefresh = true;
	}

	@Override
	public void fitBoard() {
		positionHorizontal(10);
	}

	@Override
	protected void showSideBar() {
		// Same position as the stock pile
		if (SolitaireHelper.isOrientationLeft()) {
			barX = GameHub.boardWidth + boardWidth;
		} else {
			barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		super.showSideBar();
	}

	// Bias the scale to go with an X-wide board versus a Y-wide one
	@Override
	public void updateBoardScale(boolean scaleToFit) {
		// The eleventh landscape unit makes room for that stock slot beside the ten columns.
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 10;
		} else {
			viewportWidth = 11;
		}
		viewportHeight = 4;
		super.updateBoardScale(scaleToFit);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {
		board = new SpiderGameLogic(level, boardSize, callback) {

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// Shows how many cards remain in the stock, and hides the bar once it is empty.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			// Lay out the columns, the stock and the foundation
			@Override
			public void layoutPiles(MoveMode listener) {
				for (int pile = 0; pile < layout.columnList.size(); pile++) {
					layoutTableauPile(pile, layout.columnList.get(pile), listener, layout.gridCells);
				}
				layoutWaste(layout.gridCells, listener);
				layoutFoundation(layout.tileList, listener);
			}
		};
	}

}
