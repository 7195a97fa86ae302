/*
 * Provides a single shared game screen and places its piles: the 32 tableau slots in two columns
 * of rows, the tileList pile and the gridCells pile. Each position changes with portrait or
 * landscape and with left or right orientation. setLevelListener installs an anonymous
 * SolitaireBoard whose layoutPiles passes layout.stateArray, tileList and gridCells to
 * layoutTableau, layoutStock and layoutWaste. Its side bar shows the gridCells card count, and
 * showSideBar places that bar at the same coordinates layoutWaste gives gridCells.
 */
package solitaire.ui;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    /**
     * Held by getInstance until resetInstance clears it.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        pendingRefresh = true;  
    }

    public static void resetInstance() {
        // The next getInstance call then builds a new screen.
        instance = null;
    }

    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        // The arguments are used only when no instance exists; later calls return the existing
        // screen with its original batch and counter.
        if (instance == null) instance = new SolitaireScreen(batch, actionCounter);
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(7);
    }

    /**
     * The stock sits stepX + boardWidth beside the waste. It is to the waste's right in the left
     * orientation and to its left otherwise.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float targetX, targetY;
        // layoutPiles calls this with the tileList pile.
        if (SolitaireHelper.isPortrait()) {
            targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft())
                targetX = GameHub.boardWidth + boardWidth + boardSize.stepX * 3f / 2 + boardWidth;
            else
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX * 5f / 2 - boardWidth;
        } else {
            targetY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
            if (SolitaireHelper.isOrientationLeft())
                targetX = boardWidth + (GameHub.boardWidth + boardWidth + boardSize.stepX);
            else
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
        }
        pile.placeAll(targetX, targetY, mode, .03f);
    }

    /**
     * layoutPiles calls this with the gridCells pile. Its coordinates equal those showSideBar
     * gives the side bar, so the gridCells count is drawn at this pile.
     */
    private void layoutWaste(CardPile pile, MoveMode mode) {
        float targetX, targetY;
        if (SolitaireHelper.isPortrait()) {
            targetY = GameHub.sizeMultiplier + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft())
                targetX = GameHub.boardWidth + boardWidth + boardSize.stepX / 2f;
            else
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX * 3f / 2;
        } else {
            targetY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
            if (SolitaireHelper.isOrientationLeft())
                targetX = boardWidth + GameHub.boardWidth;
            else
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        pile.placeAll(targetX, targetY, mode, .03f);
    }


    /**
     * Only non-null slots are positioned. currentX is the column of the first tableau and endX
     * that of the second.
     */
    private void layoutTableau(Card[] stateArray, MoveMode mode) {
        float currentX, endX, tableauHeight, gapHeight;
        if (SolitaireHelper.isPortrait()) {
            currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 3f / 2 + boardWidth;
            // In portrait the second column lies 3 stepX + 3 boardWidth right of the first: 9/2 -
            // 3/2 gives 3 steps, and 4 - 1 gives 3 widths.
            endX = GameHub.boardWidth + boardWidth + boardSize.stepX * 9f / 2 + boardWidth * 4;
            tableauHeight = GameHub.boardRightX - boardSize.stepY * 2;
            gapHeight = boardHeight * 3;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                // Compared with portrait, landscape-left moves currentX right by 2 stepX +
                // boardWidth and endX right by 2 stepX + 2 boardWidth.
                currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 7f / 2 + boardWidth * 2;
                endX = GameHub.boardWidth + boardWidth + boardSize.stepX * 13f / 2 + boardWidth * 6;
                tableauHeight = GameHub.boardRightX - boardSize.stepY;
                gapHeight = boardHeight * 2;
            } else {
                // Landscape-right keeps the portrait x positions but uses the landscape height and
                // gap.
                currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 3f / 2 + boardWidth;
                endX = GameHub.boardWidth + boardWidth + boardSize.stepX * 9f / 2 + boardWidth * 4;
                tableauHeight = GameHub.boardRightX - boardSize.stepY;
                gapHeight = boardHeight * 2;
            }
        }
        // Eleven row positions, 0 to 10, share the tableau height minus the gap. For example, with
        // tableauHeight - gapHeight = 5, consecutive rows are 0.5 apart.
        float fractionalY = (tableauHeight - gapHeight) / 10;
        
        for (int i = 0; i < stateArray.length; i++) {
    Card c = stateArray[i];
    if (c == null) continue;

    float targetX, targetY;

    // Slots 0-15 are placed around currentX, slots 16-31 around endX;
    // within each group of three the card sits stepX / 2 left, stepX left, or on the column
    if (i == 0 || i == 3 || i == 6 || i == 9 || i == 12 || i == 15) {
        targetX = currentX - boardSize.stepX / 2f;
    }
    else if (i == 1 || i == 4 || i == 7 || i == 10 || i == 13) {
        targetX = currentX - boardSize.stepX;
    }
    else if (i == 2 || i == 5 || i == 8 || i == 11 || i == 14) {
        targetX = currentX;
    }
    else if (i == 17 || i == 20 || i == 23 || i == 26 || i == 29) {
        targetX = endX - boardSize.stepX;
    }
    else if (i == 18 || i == 21 || i == 24 || i == 27 || i == 30) {
        targetX = endX;
    }
    // 16, 19, 22, 25, 28 and 31
    else {
        targetX = endX - boardSize.stepX / 2f;
    }

    // Each row lies one fractionalY below the previous one
    switch (i) {
        // The rows follow isAccessible's covering: slot 0 in row 0 sits above slots 1 and 2 in row
        // 1, and slot 3 in row 2 sits above 4 and 5 in row 3. Slots 15 and 31 are alone in row 10.
        case 0: case 16: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY; break;
        case 1: case 2: case 17: case 18: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - fractionalY; break;
        case 3: case 19: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 2); break;
        case 4: case 5: case 20: case 21: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 3); break;
        case 6: case 22: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 4); break;
        case 7: case 8: case 23: case 24: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 5); break;
        case 9: case 25: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 6); break;
        case 10: case 11: case 26: case 27: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 7); break;
        case 12: case 28: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 8); break;
        case 13: case 14: case 29: case 30: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 9); break;
        // 15 and 31
        default: targetY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (fractionalY * 10); break;
    }
    // Animate
    c.moveWithMode(targetX, targetY, mode, 0.05f);
    }
    }

    @Override
    protected void showSideBar() {
    	if (SolitaireHelper.isPortrait()) {
            // These are the same coordinates layoutWaste uses, so the bar is drawn at the
            // gridCells pile. barX and barY are assigned before super.showSideBar() is called.
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth + boardSize.stepX / 2f;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX * 3f / 2;
        } else {
            barY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        super.showSideBar();
    }

	@Override
	public void updateBoardScale(boolean show) {
		// Portrait uses a 6-by-4 viewport and landscape 8-by-4, both set before the base scaling
		// runs.
		if(SolitaireHelper.isPortrait())
			viewportWidth = 6;
		else
			viewportWidth = 8;
		viewportHeight = 4;
        super.updateBoardScale(show);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // The board gets this screen's level counter and boardSize spacing. Its overrides reach
        // this screen's private layout methods and side-bar setters.
        board = new SolitaireBoard(level, boardSize, callback) {

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The bar is hidden once gridCells is empty, and otherwise shows how many cards it
				// holds.
				setSideBarVisible(layout.gridCells.size() != 0);
            	setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				// Tableau slots are placed first, then tileList through layoutStock and gridCells
				// through layoutWaste, all with the same MoveMode.
				layoutTableau(layout.stateArray, mode);
				layoutStock(layout.tileList, mode);
				layoutWaste(layout.gridCells, mode);
			}
		};
	}

}
