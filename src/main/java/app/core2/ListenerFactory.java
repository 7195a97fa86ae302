package app.core2;

import app.help.ConfirmDialog;
import app.help.EndGamePanel;
import app.help.GameOverPanel;
import app.help.RegionWidget;
import app.help.StopGameDialog;
import app.help.ToolBar;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import core.FileAccess;

import ui.ClickHandler;
import ui.GestureHandler;
import ui.MenuHandler;
import ui.Refreshable;
import ui.ResultView;

/**
 * Builds UI widgets whose callbacks pass straight through to a handler, so screen code supplies
 * plain interfaces instead of subclassing widgets.
 */
public class ListenerFactory {

    private static ListenerFactory instance;

    /**
     * Created on the first call and reused after that.
     */
    public static ListenerFactory getInstance() {
        if (instance == null) {
            instance = new ListenerFactory();
        }
        return instance;
    }

    TextureAtlas newAtlas(String path) {
        return new TextureAtlas(path);
    }

    public RegionWidget createScreenHolder() {
        // The background is chosen from the orientation at the moment of this call.
        return new RegionWidget(RendererHolder.getInstance().backgroundFor(GameHub.getOrientation()));
    }

    /**
     * The handler is captured and used by every callback, so it must not be null when a button
     * fires.
     */
    public ConfirmDialog createConfirmDialog(final ClickHandler handler) {
        return new ConfirmDialog() {
            @Override
            public void onConfirm() {
                handler.onConfirm();
            }

            @Override
            public void onCancel() {
                handler.onCancel();
            }
        };
    }

    public ConfirmDialog createOtherConfirmDialog(final ClickHandler handler) {
        return new ConfirmDialog() {
            @Override
            public void onConfirm() {
                handler.onConfirm();
            }

            @Override
            public void onCancel() {
                handler.onCancel();
            }
        };
    }

    public EndGamePanel createEndGamePanel(final ResultView resultView) {
        return new EndGamePanel() {
            @Override
            public void onNewGame() {
                resultView.onNewGame();
            }

            @Override
            public void onBack() {
                resultView.onBack();
            }

            @Override
            public void onReplay() {
                resultView.onReplay();
            }

            @Override
            public void onShare() {
                resultView.onShare();
            }
        };
    }

    public StopGameDialog createStopGameDialog(final Refreshable refreshable) {
        return new StopGameDialog() {
            @Override
            public void onResume() {
                refreshable.onResume();
            }

            @Override
            public void onRestart() {
                refreshable.onRestart();
            }

            @Override
            public void onQuit() {
                refreshable.onQuit();
            }
        };
    }

    public GameOverPanel createGameOverPanel(final ResultView resultView) {
        return new GameOverPanel() {
            @Override
            public void onNewGame() {
                resultView.onNewGame();
            }

            @Override
            public void onBack() {
                resultView.onBack();
            }

            @Override
            public void onReplay() {
                resultView.onReplay();
            }

            @Override
            public void onShare() {
                resultView.onShare();
            }
        };
    }

    /**
     * Only swipes reach the handler. pinchStop is handled here and does nothing.
     */
    public GestureAdapter createGestureAdapter(final GestureHandler handler) {
        return new GestureAdapter() {
            @Override
            public void onSwipeRight() {
                handler.onSwipeRight();
            }

            @Override
            public void onSwipeDown(float velocityY) {
                handler.onSwipeDown(velocityY);
            }

            @Override
            public void onSwipeLeft() {
                handler.onSwipeLeft();
            }

            @Override
            public void pinchStop() {
            }
        };
    }

    RendererHolder createRendererHolder() {
        return new RendererHolder();
    }

    public ToolBar createToolBar(final MenuHandler handler) {
        return new ToolBar() {
            @Override
            public void onMenu() {
                handler.onMenu();
            }

            @Override
            public void onUndo() {
                handler.onUndo();
            }

            @Override
            public void onHint() {
                handler.onHint();
            }

            @Override
            public void onNewGame() {
                handler.onNewGame();
            }

            @Override
            public void onSettings() {
                handler.onSettings();
            }
        };
    }

    public void applyDisplaySettings() {
        // Key code 4 is caught, so the platform does not act on it and the game receives it
        // instead.
        FileAccess.input.setCatchKey(4, true);
    }

}
