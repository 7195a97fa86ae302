/*
 * Shows the game rules as a scrollable list beneath a controls panel, and can open a help dialog,
 * all on one Stage. setState stores the ActionCounter, builds the backdrop, controls panel, rules
 * list and scroll pane once through ensureUi, and lays them out. resize repeats that layout, so
 * setState must run first or infoPanel is still null. The BACK key either closes an open dialog or
 * leaves the screen through GameApp.
 */
package app.menu;

import app.core.GameApp;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.RendererHolder;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;
import app.help.ControlsPanel;
import app.help.HelpPanel;
import app.help.RegionWidget;
import app.help.RulesPanel;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

/**
 * Screen showing the game rules, with a help dialog.
 */
public class MenuScreen implements Screen {
    private final Stage stage;
    private ActionCounter state = null;
    private ScrollPane scrollPane = null;
    private RulesPanel itemList = null;
    private RegionWidget backdrop = null;
    /**
     * When true, going back opens the main menu; when false, it resumes the game with the stored
     * state.
     */
    public boolean exitOnBack = false;

    private ControlsPanel infoPanel;

    private HelpPanel dialog = null;
    /**
     * Tracks whether a HelpPanel is on the stage; it decides what BACK does and whether resize
     * relays out the dialog.
     */
    private boolean dialogOpen = false;

    public MenuScreen(Batch batch) {
        // BACK closes the dialog with its hide step if it is open, otherwise it leaves the screen.
        // The key is still passed on to super, so stage listeners receive it as well.
        stage = new Stage(new ScreenViewport(), batch) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    if (dialogOpen) {
                        closeDialogDeferred();
                    } else {
                        goBack();
                    }
                }
                return super.keyDown(keyCode);
            }
        };

        setupInput();
    }

    private void goBack() {
        if (exitOnBack) GameApp.getInstance().showMainMenu();
        else GameApp.getInstance().playGame(state);
    }

    private void ensureUi() {
        // Each widget is created only on the first call, but the rules data is refreshed from the
        // current state on every call.
        if (backdrop == null) {
            backdrop = new RegionWidget(RendererHolder.getInstance().getBackground());
            backdrop.setZIndex(0);
            stage.addActor(backdrop);
        }
        if (infoPanel == null) {
            infoPanel = new ControlsPanel() {
                @Override public void onBack() { goBack(); }
                @Override public void onHelp() { openDialog(); }
            };
            infoPanel.layoutPanel();
            infoPanel.setZIndex(1000);
            stage.addActor(infoPanel);
        }
        if (itemList == null) {
            itemList = new RulesPanel();
        }
        itemList.setRulesData(state);
        if (scrollPane == null) {
            scrollPane = new ScrollPane(itemList, UiStyles.scrollPaneStyle());
            // Horizontal scrolling is disabled, leaving only vertical scrolling.
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setPosition(0, (int) GameHub.topPadding);
            scrollPane.setSize(GameHub.screenWidth, GameHub.boardRightX);
            stage.addActor(scrollPane);
        }
    }


    private void setupInput() {
        // Key code 4 is the value of Input.Keys.BACK; catching it routes BACK presses to the
        // stage's keyDown instead of the platform.
        Gdx.input.setCatchKey(4, true);
    }

    private void closeDialog() {
        dialogOpen = false;
        // The dialog field keeps its reference after the actor is removed from the stage.
        stage.getRoot().removeActor(dialog);
    }

    private void closeDialogDeferred() {
        // closeDialog runs only after the dialog finishes hiding, so dialogOpen stays true until
        // then.
        dialog.hideThen(this::closeDialog);
    }

    /**
     * Requires ensureUi to have built every widget. It sets the z-order to backdrop 99, scroll
     * pane 100, controls panel 900 and rules list 1000.
     */
    private void layoutUi() {
        backdrop.setSize(GameHub.screenWidth, GameHub.screenHeight);
        backdrop.setPosition(0, 0);
        backdrop.setZIndex(99);

        float availableHeight = GameHub.screenHeight - GameHub.topPadding - infoPanel.getHeight();
        scrollPane.setPosition(GameHub.boardWidth, (int) GameHub.topPadding);
        scrollPane.setSize(GameHub.boardLeftX, availableHeight);
        scrollPane.setZIndex(100);

        infoPanel.setZIndex(900);
        scrollPane.invalidate();

        // The height is reset to 0 before populate, and the list is then sized to its content
        // height so the scroll pane can reach every row. Scroll percent 0 returns the view to the
        // top.
        itemList.setHeight(0);
        itemList.populate();
        itemList.setSize(GameHub.boardLeftX, itemList.getContentHeight());
        itemList.setZIndex(1000);
        scrollPane.setScrollPercentY(0);
    }

    private void openDialog() {
        final MenuScreen self = this;

        // Adding the backdrop again moves it to the end of the stage's children, above the
        // existing widgets and below the dialog added next.
        stage.addActor(backdrop);

        dialog = new HelpPanel() {
            @Override
            public void onClose() {
                self.closeDialogDeferred();
            }
        };
        stage.addActor(dialog);

        dialogOpen = true;
        // showCompact receives SolitaireHelper.markHelpShown as its callback.
        dialog.showCompact(SolitaireHelper::markHelpShown);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
        // The true argument centres the camera on the new viewport size before GameHub takes the
        // screen size.
        stage.getViewport().update(width, height, true);
        GameHub.applyScreenSize(width, height);

        infoPanel.setTitle(GameHub.getString("RULES"));
        infoPanel.layoutPanel();

        layoutUi();

        if (dialogOpen && dialog != null) {
            dialog.layout();
        }

        GameHub.updateMenu();
    }

    public void setState(ActionCounter state) {
        this.state = state;
        ensureUi();

        infoPanel.setTitle(GameHub.getString("RULES"));
        layoutUi();
    }

    @Override
    public void render(float delta) {
        // The colour buffer is cleared on every frame before the stage advances by delta and
        // draws.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // The stage becomes the input processor, so key presses reach the keyDown override while
        // this screen is shown.
        Gdx.input.setInputProcessor(stage);
    }
}
