/*
 * Shows a statistics screen for one game's ActionCounter: a title panel, a scrollable two-column
 * table of label and value rows, and two buttons that open confirmation dialogs to clear that
 * game's record or every game's. All stage content is built only in rebuild, which resize and both
 * confirm paths call; it wipes every actor and re-creates them, re-adding any dialog whose shown
 * flag is still set. Cancel and confirm of each dialog go through its playIntro with a callback
 * that removes the dialog and clears its flag; confirm also updates GameHub and GameRegistry, then
 * rebuilds. setStats must run before the first rebuild, and the confirmed flags it resets decide
 * which menu goBack returns to.
 */
package app.menu;

import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.core.GameApp;

import app.help.MessagePanel;
import app.help.ConfirmDialog;

import app.core2.DebugFlags;
import app.core2.ActionCounter;
import app.core2.GameRegistry;
import app.core2.GameHub;
import app.core2.UiStyles;
import app.core2.RendererHolder;
import app.core2.SolitaireHelper;

import app.help.RegionWidget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Screen;

/**
 * Only render, resize and show do work; the other Screen lifecycle methods are empty.
 */
public class StatsScreen implements Screen {

    /**
     * Its listener selects the game shown and is read on every rebuild, so it must be set through
     * setStats first or buildStatsTable throws NullPointerException.
     */
    private ActionCounter stats;
    /**
     * Null until the clear button is first clicked; each click replaces it with a new dialog.
     */
    private ConfirmDialog clearDialog=null;
    /**
     * True while the clear dialog is on the stage; rebuild re-adds the dialog when set, and the
     * back key closes it instead of leaving the screen.
     */
    private boolean clearDialogShown=false;
    private ConfirmDialog clearAllDialog=null;
    private boolean clearAllDialogShown=false;
    /**
     * Set by the confirm callbacks and cleared only by setStats; goBack reads them to pick which
     * menu to show.
     */
    private boolean clearConfirmed = false;
    private boolean clearAllConfirmed=false;
    /**
     * Built once in the constructor with the given batch; every widget of this screen lives on its
     * root.
     */
    private final Stage stage;

    @Override
	public void render(float arg0) {	
		// 16384 = color buffer bit
		Gdx.gl.glClear(16384);
		// act advances actors' actions by the elapsed time before draw renders them.
		stage.act(arg0);
	    stage.draw();
	}

	@Override
	public void resize(int arg0, int arg1) {
        // Passing true centres the camera, so stage coordinates start at the lower-left corner.
        stage.getViewport().update(arg0, arg1, true);
        // GameHub's sizes are updated before rebuild because the whole layout reads screenWidth,
        // screenHeight and the other sizes from it.
        GameHub.applyScreenSize(arg0, arg1);
        rebuild();
	}

    @Override
    public void show() {
        // Routes touches and keys, including the back key, to the stage each time the screen is
        // shown.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
	public void hide() {
	
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

    @Override
    public void dispose() {

    }

    public StatsScreen(Batch screenBatch)
    {
        // Stage subclass so the back key can close an open dialog before it leaves the screen.
        stage = new Stage(new ScreenViewport(), screenBatch)
        {
            @Override
            public boolean keyDown(int keyCode)
            {
                // 4 = Android back key
                if (keyCode == 4)
                {
                    // Only one dialog is closed per press, the clear dialog checked first; a later
                    // press with no dialog open leaves the screen.
                    if(clearDialogShown){
                        postCloseClear();
                    }else if(clearAllDialogShown){
                        postCloseClearAll();
                    }else {
                        goBack();
                    }
                }

                // The stage still handles the key normally after this, and its result is returned.
                return super.keyDown(keyCode);
            }
        };

        // Catching key 4 keeps the system from handling the back key itself, so keyDown receives
        // it.
        Gdx.input.setCatchKey(4, true);

    }

    /**
     * Hands closeClearAll to the dialog's playIntro as the callback; the dialog is removed and its
     * flag cleared only in that callback.
     */
    private void postCloseClearAll() {
        clearAllDialog.playIntro(this::closeClearAll);
    }

    /**
     * Confirm takes the same path, so data is reset only when confirmClearAll runs as the
     * callback.
     */
    private void postConfirmClearAll() {
        clearAllDialog.playIntro(this::confirmClearAll);
    }

    private void postCloseClear() {
            clearDialog.playIntro(this::closeClear);
    }

    private void postConfirmClear() {
            clearDialog.playIntro(this::confirmClear);
    }

    /**
     * Clear-all is checked first. Example: a clear followed by a clear-all sets both flags and
     * leads to showMenuRefreshingAll; with neither set the main menu opens without a refresh.
     */
    private void goBack() {
        if(clearAllConfirmed){
            GameApp.getInstance().showMenuRefreshingAll();
        }
        else if(clearConfirmed)
        {
            GameApp.getInstance().showMenuRefreshingSelected();
        } else {
            GameApp.getInstance().showMainMenu();
        }
    }

    /**
     * Its buttons route through the post methods, so cancel and confirm take the same playIntro
     * path as the back key.
     */
    private void createClearDialog() {
        clearDialog=new ConfirmDialog() {
            @Override
            public void onCancel() {
                    postCloseClear();
            }
            @Override
            public void onConfirm() {
                    postConfirmClear();
            }
        };
    }

    private void createClearAllDialog() {
        clearAllDialog=new ConfirmDialog() {
            @Override
            public void onCancel() {
                    postCloseClearAll();
            }
            @Override
            public void onConfirm() {
                    postConfirmClearAll();
            }
        };
    }

    /**
     * Adds seven rows: game title, best moves, best time, best score, getOtherCount, getCount and
     * formatted stats, each looked up by stats.listener or read from stats.
     */
    private void buildStatsTable(Table table) {
        Label statslabel= new Label(GameHub.getString("STATS_GAME")+":", UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        Label statsCount= new Label(GameRegistry.getInstance().getTitle(stats.listener), UiStyles.labelPlainStyle());
        statsCount.setWrap(true);

        // Each cell is half the screen wide minus two pads and padded by sizeMultiplier on all
        // sides, so two cells fill the width. Example: screenWidth 1080 and sizeMultiplier 10 give
        // width 520, plus 10 on each side, 540 per cell and 1080 per row; intValue drops any
        // fraction of the width first.
        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F -GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F -GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.row();

        statslabel= new Label(GameHub.getString("STATS_MOVES"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        // Only the first row's value wraps; the values below stay on one line.
        statsCount= new Label(((Integer) GameHub.getBestMoves(stats.listener)).toString(), UiStyles.labelPlainStyle());

        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F -GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F - GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.row();

        statslabel= new Label(GameHub.getString("STATS_TIME"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        statsCount= new Label(SolitaireHelper.formatTime(GameHub.getBestTime(stats.listener)), UiStyles.labelPlainStyle());

        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F -GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F - GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.row();

        statslabel= new Label(GameHub.getString("STATS_RATE"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        statsCount= new Label(((Integer)GameHub.getBestScore(stats.listener)).toString(), UiStyles.labelPlainStyle());

        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F -GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F - GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.row();

        statslabel= new Label(GameHub.getString("STATS_ALL"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        // Boxing to Integer turns the int count into its decimal text.
        statsCount= new Label(((Integer)stats.getOtherCount()).toString(), UiStyles.labelPlainStyle());

        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F-GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F - GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);;
        table.row();

        statslabel= new Label(GameHub.getString("STATS_WIN"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);

        statsCount= new Label(((Integer)stats.getCount()).toString(),UiStyles.labelPlainStyle());
        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F-GameHub.sizeMultiplier*2).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F-GameHub.sizeMultiplier*2 ).pad(GameHub.sizeMultiplier);
        table.row();

        statslabel= new Label(GameHub.getString("WINRATE"), UiStyles.labelFontStyle());
        statslabel.setWrap(true);
        statsCount= new Label(SolitaireHelper.formatStats(stats),UiStyles.labelPlainStyle());
        table.add(statslabel).left().width(GameHub.screenWidth.intValue() / 2.0F-GameHub.sizeMultiplier*2 ).pad(GameHub.sizeMultiplier);
        table.add(statsCount).left().width(GameHub.screenWidth.intValue() / 2.0F-GameHub.sizeMultiplier*2 ).pad(GameHub.sizeMultiplier);;
        table.row();
    }

    /**
     * Leaves the confirmed flags untouched, so cancelling does not change which menu goBack opens.
     */
    private void closeClearAll() {
        clearAllDialogShown=false;
        stage.getRoot().removeActor(clearAllDialog);
    }

    /**
     * The shown flag is cleared before rebuild so the removed dialog is not added back; all game
     * data is reset and the registry refreshed before the table is rebuilt with the new values.
     */
    private void confirmClearAll() {
        clearAllConfirmed=true;
        clearAllDialogShown=false;
        stage.getRoot().removeActor(clearAllDialog);
        GameHub.resetGames();
        GameRegistry.getInstance().refreshAll();
        rebuild();
    }

    private void closeClear() {
        clearDialogShown=false;
        stage.getRoot().removeActor(clearDialog);
    }

    /**
     * Same order as confirmClearAll, but finishGame is given only this screen's stats.
     */
    private void confirmClear() {
        clearConfirmed = true;
        clearDialogShown=false;
        stage.getRoot().removeActor(clearDialog);
        GameHub.finishGame(stats);
        GameRegistry.getInstance().refreshAll();
        rebuild();
    }

    private void rebuild()
    {
        // Removes every actor, an open dialog included, which is why the shown flags are checked
        // at the end.
        stage.getRoot().clearChildren();
        Actor back=new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
        back.setSize(GameHub.screenWidth, GameHub.screenHeight);
        back.setPosition(0f, 0f);
        stage.addActor(back);

        MessagePanel messagePanel = new MessagePanel() {

            @Override
            public void onBack() {
                goBack();
            }
        };
        messagePanel.setMessage(GameHub.getString("STATS"));
        messagePanel.layoutPanel();
        // Anchors the panel to the top edge, using the height layoutPanel has just given it.
        messagePanel.setPosition(0, (int) (GameHub.screenHeight - messagePanel.getHeight()));
        stage.addActor(messagePanel);

        Table statsTable=new Table();
        if(DebugFlags.tableDebug)statsTable.debug();
        // Horizontal scrolling off and vertical on, so a table taller than its area scrolls up and
        // down while its fixed-width columns stay put.
        ScrollPane statsScroll=new ScrollPane(statsTable);
        statsScroll.setScrollingDisabled(true, false);
        buildStatsTable(statsTable);

        Table table2=new Table();
        if(DebugFlags.tableDebug)table2.debug();
        table2.add(statsScroll).top().expand();
        stage.addActor(table2);
        // Fills the band between the button row and the panel. Example: screenHeight 1920, panel
        // height 150, sizeMultiplier 10, gridScaleLarge 100 and bottom padding 0 give y 110 and
        // height 1660, so its top at 1770 meets the panel's bottom.
        table2.setSize(GameHub.screenWidth, GameHub.screenHeight-messagePanel.getHeight()-GameHub.sizeMultiplier -GameHub.gridScaleLarge -GameHub.getScreenPadding().getBottom());
        table2.setPosition(0f, GameHub.sizeMultiplier +GameHub.gridScaleLarge +GameHub.getScreenPadding().getBottom());

        // Two buttons and three gaps of sizeMultiplier span exactly boardLeftX: with boardLeftX
        // 300 and sizeMultiplier 10 each button is 135 wide.
        float buttonWidth =(GameHub.boardLeftX-GameHub.sizeMultiplier*3)/2.0F;

        TextButton clearWinScore=new TextButton(GameHub.getString("STATS_CLEAR"), UiStyles.textButtonStyle());
        clearWinScore.setTransform(false);
        clearWinScore.setZIndex(1000);

        clearWinScore.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A new dialog on each click; the shown flag lets rebuild and the back key find
                // it.
                createClearDialog();
                stage.addActor(clearDialog);
                clearDialogShown=true;
                clearDialog.showMessage(GameHub.getString("STATS_QUESTION1"));
            }
        });
        // The button is gridScaleLarge high at y sizeMultiplier plus bottom padding, so its top
        // lines up with where the table band starts.
        clearWinScore.setSize(buttonWidth, GameHub.gridScaleLarge);
        clearWinScore.setPosition(GameHub.sizeMultiplier + GameHub.boardWidth, GameHub.sizeMultiplier +GameHub.getScreenPadding().getBottom());
        stage.addActor(clearWinScore);

        TextButton clearAllScore=new TextButton(GameHub.getString("STATS_CLEAR_ALL"), UiStyles.textButtonStyle());
        clearAllScore.setTransform(false);
        clearAllScore.setZIndex(1000);
        clearAllScore.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                createClearAllDialog();
                stage.addActor(clearAllDialog);
                clearAllDialogShown=true;
                clearAllDialog.showMessage(GameHub.getString("STATS_QUESTION2"));
            }
        });
        clearAllScore.setSize(buttonWidth, GameHub.gridScaleLarge);
        // Placed one button width and one gap to the right of the first button.
        clearAllScore.setPosition(GameHub.sizeMultiplier *2+buttonWidth + GameHub.boardWidth, GameHub.sizeMultiplier +GameHub.getScreenPadding().getBottom());
        stage.addActor(clearAllScore);

        // Re-adds an open dialog removed by clearChildren so a resize keeps it open, and runs
        // layoutDialog again with the updated sizes.
        if(clearDialogShown)
        {
            stage.addActor(clearDialog);
            clearDialog.layoutDialog();
        }
        if(clearAllDialogShown)
        {
            stage.addActor(clearAllDialog);
            clearAllDialog.layoutDialog();
        }

    }

    /**
     * Call before the screen is built or resized; resetting both confirmed flags makes a new visit
     * return to the plain main menu unless something is cleared.
     */
    public void setStats(ActionCounter lastStats) {

        stats = lastStats;
        clearConfirmed = clearAllConfirmed = false;

    }


}
