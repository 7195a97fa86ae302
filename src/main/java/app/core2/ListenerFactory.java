/*
 * A lazily created singleton that builds UI objects: dialogs, end-of-game panels, a gesture
 * adapter and a toolbar. Each is an anonymous subclass whose callbacks forward to the matching
 * method of the handler passed in, so the caller's handler decides the behavior. The handler is
 * captured by reference, so a null handler fails with a NullPointerException only when a callback
 * fires, not at creation. It can also create texture atlases and renderer holders and apply one
 * input setting.
 */
package app.core2;

import app.help.ConfirmDialog;
import app.help.EndGamePanel;
import app.help.GameOverPanel;
import app.help.RegionWidget;
import app.help.StopGameDialog;
import app.help.ToolBar;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.Gdx;

import ui.ClickHandler;
import ui.GestureHandler;
import ui.MenuHandler;
import ui.Refreshable;
import ui.ResultView;

public class ListenerFactory {

    private static ListenerFactory instance;

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static ListenerFactory getInstance() {
        if (instance == null) {
            instance = new ListenerFactory();
        }
        return instance;
    }

    /**
     * Each call loads a new atlas from the path. The caller owns the returned atlas and must
     * dispose it.
     */
    TextureAtlas newAtlas(String path) {
        return new TextureAtlas(path);
    }

    public RegionWidget createScreenHolder() {
        // The background is looked up from the color theme current at the moment of the call.
        return new RegionWidget(RendererHolder.getInstance().backgroundFor(GameHub.getColorTheme()));
    }

    /**
     * Confirm and cancel go straight to the handler, and each call returns a new dialog.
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

    /**
     * Forwards exactly as createConfirmDialog does, returning a separate new dialog each call.
     */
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

    /**
     * The new-game, menu, replay and return actions all pass through to the given ResultView.
     */
    public EndGamePanel createEndGamePanel(final ResultView resultView) {
        return new EndGamePanel() {
            @Override
            public void onNewGame() {
                resultView.onNewGame();
            }

            @Override
            public void onMenu() {
                resultView.onMenu();
            }

            @Override
            public void onReplay() {
                resultView.onReplay();
            }

            @Override
            public void onReturn() {
                resultView.onReturn();
            }
        };
    }

    /**
     * Only cancel, replay and new game are forwarded, and all three go to the Refreshable.
     */
    public StopGameDialog createStopGameDialog(final Refreshable refreshable) {
        return new StopGameDialog() {
            @Override
            public void onCancel() {
                refreshable.onCancel();
            }

            @Override
            public void onReplay() {
                refreshable.onReplay();
            }

            @Override
            public void onNewGame() {
                refreshable.onNewGame();
            }
        };
    }

    /**
     * Forwards the same four ResultView actions as createEndGamePanel, but on a GameOverPanel.
     */
    public GameOverPanel createGameOverPanel(final ResultView resultView) {
        return new GameOverPanel() {
            @Override
            public void onNewGame() {
                resultView.onNewGame();
            }

            @Override
            public void onMenu() {
                resultView.onMenu();
            }

            @Override
            public void onReplay() {
                resultView.onReplay();
            }

            @Override
            public void onReturn() {
                resultView.onReturn();
            }
        };
    }

    /**
     * GestureAdapter's fling decides which swipe fires, and these overrides pass it on.
     * onSwipeDown receives the y of the last tap, not a velocity.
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

            // An empty override, so the end of a pinch produces no callback.
            @Override
            public void pinchStop() {
            }
        };
    }

    /**
     * Returns a new holder on every call, separate from the one RendererHolder.getInstance gives.
     */
    RendererHolder createRendererHolder() {
        return new RendererHolder();
    }

    /**
     * Each of the five toolbar buttons calls the handler method of the same name.
     */
    public ToolBar createToolBar(final MenuHandler handler) {
        return new ToolBar() {
            @Override
            public void onBack() {
                handler.onBack();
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
            public void onRules() {
                handler.onRules();
            }
        };
    }

    public void applyDisplaySettings() {
        // Tells libGDX to catch key code 4 so that the system does not handle it.
        Gdx.input.setCatchKey(4, true);
    }

}
