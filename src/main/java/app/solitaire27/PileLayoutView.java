/*
 * Positions the cards of the game screen and supplies the SpiderGame that plays on it. One
 * instance is shared through getInstance until resetInstance clears it. setLevelListener creates
 * an anonymous SpiderGame whose layoutPiles calls the three private layout methods and whose
 * updateSideBar shows the gridCells count. Each layout method picks coordinates from portrait or
 * landscape mode and left or right orientation, and showSideBar repeats the stock's coordinates so
 * the count sits on the stock.
 */
package app.solitaire27;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class PileLayoutView extends GameScreen {
	/**
	 * Shared instance; null until the first getInstance call and again after resetInstance.
	 */
	private static PileLayoutView instance;
	private PileLayoutView(com.badlogic.gdx.graphics.g2d.SpriteBatch p, ActionCounter c){
		super(p,c);
		// The side bar starts visible; updateSideBar later hides it whenever gridCells is empty.
		sideBarVisible=!false;

	}
	/**
	 * The waste sits one card width plus one step beyond the stock, on the side given
	 * by orientation. x is the same in portrait and landscape; only y differs.
	 */
	private void layoutWaste(CardPile d, MoveMode m) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + this.boardWidth + this.boardSize.stepX + this.boardWidth;
			}
			else {
				x = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX * 2 - this.boardWidth;
			}
			y = GameHub.boardBottomY - this.boardSize.stepY * 8 - GameHub.sizeMultiplier;
			// In portrait, y never drops below boardTopY plus sizeMultiplier, however small the
			// board is.
			if (GameHub.boardTopY + GameHub.sizeMultiplier > y) {
				y = GameHub.boardTopY + GameHub.sizeMultiplier;
			}
		}
		else {
			y = this.boardHeight + GameHub.boardTopY;
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + this.boardWidth + this.boardSize.stepX + this.boardWidth;
			}
			else {
				x = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX * 2 - this.boardWidth;
			}
		}
		d.placeAll(x, y, m, 0.05f);
	}

	// Places each card on a staggered grid of half-card steps, rows overlapping by a third of a card height
	private void layoutCardColumns(Card[] b, MoveMode m){
		// u is a third of stepY. Each deeper row is stepY lower but raised by u, a net drop of two
		// thirds of stepY per row.
		float u = this.boardSize.stepY / 3.0f;
		float x;
		float y;
		float s1 = this.smallerGap();
		float o = this.horizontalOffset(7);
		// Portrait mode starts the whole grid one stepY lower.
		float v = SolitaireHelper.isPortrait() ? GameHub.boardBottomY - this.boardSize.stepY : GameHub.boardBottomY;
		for (int i=0; i<b.length; ++i) {

			Card c1 = b[i];

			if (c1 == null) {
				continue;

			}
			// Twenty slots form four depths: index 0 alone at depth 1; 1, 2, 11, 12, 16 and 17 at
			// depth 2; 3, 4, 5, 10 and 15 at depth 3; the rest up to 19 at depth 4. x is the base
			// plus k half-steps of (s1 + stepX).
			if (i == 0) {
				// The product is a float before the division, so odd multipliers keep their half.
				// With k = 7 and s1 + stepX = 40, x is base + 140, not base + 120.
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 7 / 2;
				y = v - this.boardSize.stepY - this.boardHeight;
			}

			else if (i == 1) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 6 / 2;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 2) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 8 / 2;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 3) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 5 / 2;
				y = v - this.boardSize.stepY * 3 - this.boardHeight + u * 2;
			}

			else if (i == 4) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 7 / 2;
				y = v - this.boardSize.stepY * 3 - this.boardHeight + u * 2;
			}

			else if (i == 5) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 9 / 2;
				y = v - this.boardSize.stepY * 3 - this.boardHeight + u * 2;
			}

			else if (i == 6) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 4 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 7) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 6 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 8) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 8 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 9) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 10 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 10) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 1 / 2;
				y = v - this.boardSize.stepY * 3 - this.boardHeight + u * 2;
			}

			else if (i == 11) {
				x = GameHub.boardWidth + o + this.boardWidth;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 12) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 2 / 2;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 13) {
				x = GameHub.boardWidth + o + this.boardWidth;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 14) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 2 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 15) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 13 / 2;
				y = v - this.boardSize.stepY * 3 - this.boardHeight + u * 2;
			}

			else if (i == 16) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 12 / 2;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 17) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 14 / 2;
				y = v - this.boardSize.stepY * 2 - this.boardHeight + u;
			}

			else if (i == 18) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 12 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else if (i == 19) {
				x = GameHub.boardWidth + o + this.boardWidth + (s1 + this.boardSize.stepX) * 14 / 2;
				y = v - this.boardSize.stepY * 4 - this.boardHeight + u * 3;
			}

			else {
				// Indices past 19 have no slot and are sent to the origin.
				x = 0;
				y = 0;

			}
			c1.moveWithMode(x, y, m, 0.05f);
		}
	}

	/**
	 * The stock and the side bar share this position, so a change here must be matched in
	 * showSideBar.
	 */
	private void layoutStock(CardPile l, MoveMode m) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + this.boardWidth;
			}
			else {
				x = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
			}
			// Same portrait y and clamp as layoutWaste, so stock and waste share a row in both
			// modes.
			y = GameHub.boardBottomY - this.boardSize.stepY * 8 - GameHub.sizeMultiplier;
			if (GameHub.boardTopY + GameHub.sizeMultiplier > y) {
				y = GameHub.boardTopY + GameHub.sizeMultiplier;
			}
		}
		else {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + this.boardWidth;
			}
			else {
				x = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
			}
			y =  this.boardHeight + GameHub.boardTopY;
		}
		l.placeAll(x, y, m, 0.05f);
	}
	
	/**
	 * Drops the shared instance so the next getInstance builds a new one from its arguments.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Arguments are used only when no instance exists yet; later calls return the existing view
	 * and ignore them.
	 */
	public static PileLayoutView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch p, ActionCounter c) {
		if (instance == null) {
			instance = new PileLayoutView(p,c);
		}
		return instance;

	}
	@Override
	public void fitBoard() {
		this.positionHorizontal(2);
	}

	@Override
	protected void showSideBar() {
		// Sets barX and barY to the stock's coordinates from layoutStock before delegating to the
		// base class.
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + this.boardWidth;
			}
			else {
				barX = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
			}
			barY = GameHub.boardBottomY - this.boardSize.stepY * 8 - GameHub.sizeMultiplier;
			if (GameHub.boardTopY + GameHub.sizeMultiplier > barY) {
				barY = GameHub.boardTopY + GameHub.sizeMultiplier;
			}
		}
		else {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + this.boardWidth;
			}
			else {
				barX = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
			}
			barY =  this.boardHeight + GameHub.boardTopY;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean value) {
		// Set before delegating, so anything the base method reads from them is 8 and 4.
		viewportWidth=8;
		viewportHeight=4;
		super.updateBoardScale(value);
	}

	@Override
	protected void setLevelListener(GameCallback g) {
		// The overrides reach back into this view through PileLayoutView.this.
		board = new SpiderGame(level,this.boardSize,g){
			@Override
			public void refreshOverlays(){
				PileLayoutView.this.bringOverlaysToFront();

			}

			@Override
			public void updateSideBar(){
				// The count is shown only while gridCells holds cards, which are the markers moved
				// there once a row is topped by a King.
				PileLayoutView.this.setSideBarVisible(this.layout.gridCells.size() != 0);
				PileLayoutView.this.setSideBarText(String.valueOf(this.layout.gridCells.size()));

			}

			@Override
			public void layoutPiles(MoveMode m) {
				// The card grid is placed first, then the waste, then the stock, all
				// with the same mode.
				PileLayoutView.this.layoutCardColumns(this.layout.stateArray, m);
				PileLayoutView.this.layoutWaste(this.layout.tileList, m);
				PileLayoutView.this.layoutStock(this.layout.gridCells, m);

			}
		};
	}
}
