/*
 * Positions this game's piles on screen and keeps a single shared screen instance. getInstance
 * creates the screen once and returns that same object until clearInstance drops it.
 * setLevelListener builds the game as an anonymous subclass. Its layoutPiles places each
 * foundation, then each column, then the stock through the three private layout helpers. Those
 * helpers read scrollY and board sizes that updateBoardScale writes from the orientation, so pile
 * positions follow the current scale.
 */
package solitaire.game4;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Screen that lays out the piles of this solitaire.
 */
public class TableView extends GameScreen {

    /**
     * Lazily created shared screen, null until getInstance is first called and again after
     * clearInstance.
     */
    private static TableView instance = null;

    private TableView(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter ac) {
        super(batch, ac);
    }

    /**
     * Foundations sit in one row. In portrait x steps by stepX plus boardWidth per pile; in
     * landscape it steps by smallerGap plus stepX, and the start is pushed right by
     * horizontalOffset(3). The fan gap is scrollY / 12, which with scrollY = sizeMultiplier * 6
     * from updateBoardScale is half a sizeMultiplier.
     */
    private void layoutFoundationPile(int pileId, CardPile aPile, MoveMode playMode) {
        float pileX;
        float pileY;
        if(SolitaireHelper.isPortrait()) {
            pileX = GameHub.boardWidth + boardWidth + pileId * (boardSize.stepX + boardWidth);
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            aPile.fanDownFixed(pileX, pileY, scrollY / 12.0F, playMode, 0.05F);
        } else {
            float deckSpace = smallerGap();
            float spread = horizontalOffset(3);
            float gapY = scrollY / 12.0F;
            pileY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            pileX = GameHub.boardWidth + boardWidth + spread + pileId * (deckSpace + boardSize.stepX) + boardSize.stepX + boardWidth;
            aPile.fanDownFixed(pileX, pileY, gapY, playMode, 0.05F);
        }
    }

    /**
     * Each column uses the same x formula as the foundation with the same index, so it lines up
     * beneath it. pileY lies lower than the foundation and is also shifted by scrollY, and pileH
     * bounds how far fanDownOverlapEven may spread the column at a step of halfStepY.
     */
    private void layoutTableauPile(int pileId, CardPile aPile, MoveMode playMode) {
        float pileX;
        float pileY;
        float pileH;
        int gapY;
        if(SolitaireHelper.isPortrait()) {
            gapY = boardSize.halfStepY;
            pileX = GameHub.boardWidth + boardWidth + pileId * (boardSize.stepX + boardWidth);
            pileY = GameHub.boardBottomY - (GameHub.sizeMultiplier + boardSize.stepY) * 2 - scrollY;
            pileH = GameHub.boardRightX - (boardSize.stepY * 2) - GameHub.sizeMultiplier * 3 - scrollY;
            aPile.fanDownOverlapEven(pileX, pileY, pileH, gapY, playMode, 0.05F);
        } else {
            gapY = boardSize.halfStepY;
            float deckSpace = smallerGap();
            float spread = horizontalOffset(3);
            pileX = GameHub.boardWidth + boardWidth + spread + pileId * (deckSpace + boardSize.stepX) + (boardSize.stepX + boardWidth);
            pileY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2.0F - scrollY;
            pileH = GameHub.boardRightX - boardSize.stepY - boardHeight - scrollY;
            aPile.fanDownOverlapEven(pileX, pileY, pileH, gapY, playMode, 0.05F);
        }
    }

    /**
     * Fans the stock in a single line from pileX, along x in portrait and along decreasing y in
     * landscape. wastePileSize is how many steps fit in the free screen length, truncated by the
     * int cast. When the pile is larger, the first size minus wastePileSize cards do not advance
     * the position, so only the newest cards fan out. Card 1 is placed at the same spot as card 0.
     */
    private void layoutWastePile(CardPile aPile, MoveMode playMode) {
        Card zeroCard;
        Card nextCard;
        float spreadX;
        float startX;
        int wastePileSize;
        int startSpreadIndex;
        int oneCardForWasteReserve;
        boolean lastCardFound;
        if(SolitaireHelper.isPortrait()) {
            startSpreadIndex = 1;
            float pileX;
            if(SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth;
                // In left orientation spreadX is negative, so subtracting it moves later cards
                // right; in the other orientation they move left. Math.abs below keeps the fit
                // count positive either way.
                float extraSpace = -boardSize.stepX;
                spreadX = extraSpace * 2 / 3;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                float extraSpace = boardSize.stepX;
                spreadX = extraSpace * 2 / 3;
            }
            float gapY = GameHub.boardTopY + GameHub.sizeMultiplier;
            wastePileSize = (int) ((GameHub.screenWidth - boardWidth * 2 - boardSize.stepX) / Math.abs(spreadX));
            lastCardFound = aPile.size() > wastePileSize;
            startX = pileX;
            // Example: 30 cards with room for 20 gives 10, so cards 0 to 10 share the start
            // position and cards 11 to 29 each step out one spreadX further.
            oneCardForWasteReserve = lastCardFound ? aPile.size() - wastePileSize : 0;
            zeroCard = aPile.cardAt(0);
            if(zeroCard != null) {
                zeroCard.moveWithMode(pileX, gapY, playMode, 0.03F);
                for(int i = startSpreadIndex; i < aPile.size(); i++) {
                    nextCard = aPile.cardAt(i);
                    if(nextCard != null) {
                        nextCard.moveWithMode(startX, gapY, playMode, 0.03F);
                        if(i >= oneCardForWasteReserve) {
                            startX = startX - spreadX;
                        }
                    }
                }
            }
        } else {
            startSpreadIndex = 1;
            float pileX;
            if(SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            float gapY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 1.0F;
            float extraSpace = boardSize.stepY;
            // Landscape spacing is a third of stepY, so the fit count below is the free screen
            // height divided by stepY / 3.
            spreadX = extraSpace / 3;
            wastePileSize = (int) ((GameHub.screenHeight - boardHeight * 2.0F - boardSize.stepY) / spreadX);
            lastCardFound = aPile.size() > wastePileSize;
            startX = pileX;
            oneCardForWasteReserve = lastCardFound ? aPile.size() - wastePileSize : 0;
            zeroCard = aPile.cardAt(0);
            if(zeroCard != null) {
                zeroCard.moveWithMode(pileX, gapY, playMode, 0.03F);
                for(int i = startSpreadIndex; i < aPile.size(); i++) {
                    nextCard = aPile.cardAt(i);
                    if(nextCard != null) {
                        nextCard.moveWithMode(startX, gapY, playMode, 0.03F);
                        if(i >= oneCardForWasteReserve) {
                            gapY = gapY - spreadX;
                        }
                    }
                }
            }
        }
    }

    public static void clearInstance() {
        TableView.instance = null;
    }

    /**
     * Batch and counter are used only on the call that creates the screen; later calls return the
     * existing screen whatever arguments they pass.
     */
    public static TableView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter ac) {
        if(TableView.instance == null) {
            TableView.instance = new TableView(batch, ac);
        }
        return TableView.instance;
    }

    @Override
    protected void setLevelListener(final GameCallback cao) {
        // Layout is supplied here. layoutTable calls onBoardReady once dealing has finished.
        board = new SolitaireGame(level, boardSize, cao) {

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode playMode) {
                for(int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundationPile(i, layout.rowList.get(i), playMode);
                }
                for(int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableauPile(i, layout.columnList.get(i), playMode);
                }
                layoutWastePile(layout.gridCells, playMode);
            }

            @Override
            public void refreshOverlays() {
                // TableView.this reaches the enclosing screen from inside the anonymous game
                // subclass.
                TableView.this.bringOverlaysToFront();
            }

        };
    }

    @Override
    public void fitBoard() {
        // Shifts the board by half of the horizontalOffset(3) that the landscape foundation and
        // column x positions add.
        float manualOffset = horizontalOffset(3) / 2.0F;
        positionHorizontalOffset(0, manualOffset);
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Portrait uses a 4 by 4 viewport; landscape is 6 wide by 3 high, with minVal reassigned
        // after the width has been taken from its first value.
        short minVal = 4;
        if(SolitaireHelper.isPortrait()) {
            viewportWidth = minVal;
            viewportHeight = minVal;
        } else {
            viewportWidth = minVal + 2;
            minVal = 3;
            viewportHeight = minVal;
        }
        // scrollY feeds the foundation fan gap (scrollY / 12) and the vertical shift of the
        // columns in the layout helpers.
        scrollY = GameHub.sizeMultiplier * 6;
        super.updateBoardScale(animate);
    }

}
