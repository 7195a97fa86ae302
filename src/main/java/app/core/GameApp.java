/*
 * Drives the screen flow of a libGDX Game held as a process-wide singleton. createInstance stores
 * the platform listeners in GameHub once, and create shows a splash screen and defers
 * finishLoading, which builds the shared SpriteBatch, sizes the hub, builds the main menu and then
 * switches to it, either at once or through a MenuTask timer. Each show method calls setScreen and
 * records the matching ScreenType in currentScreen, which refreshMenu reads. The rules, stats and
 * settings screens are created on first use and reused, and all of them draw with the one batch.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;

import app.cards.LoadState;
import app.cards.MenuSection;
import app.cards.PrefKey;
import app.cards.ScreenType;

import app.core2.ActionCounter;
import app.core2.AutoGameQueue;
import app.core2.GameHub;
import app.core2.GameRegistry;

import app.menu.GameScreen;
import app.menu.MainMenuScreen;
import app.menu.MenuScreen;
import app.menu.SettingsScreen;
import app.menu.SplashScreen;
import app.menu.StatsScreen;

import ui.DialogListener;
import ui.EventListener;
import ui.GameListener;
import ui.MenuListener;
import ui.PlatformBridge;

public class GameApp extends Game {
    private static GameApp instance;
    /**
     * Guards initMenu so the main menu is built only once, even if it is reached again.
     */
    private static Boolean initialized = Boolean.FALSE;
    private SpriteBatch batch;
    private MenuScreen rulesScreen;
    private StatsScreen statsScreen;
    private SettingsScreen settingsScreen;
    private MainMenuScreen menuScreen;
    private ScreenType currentScreen = ScreenType.unknown;

    private GameApp() {
    }

    public static GameApp getInstance() {
        return instance;
    }

    /**
     * Only the first call constructs the singleton and pushes the listeners and top padding into
     * GameHub; later calls ignore their arguments and return the existing instance.
     */
    public static GameApp createInstance(EventListener advertListener, GameListener actionListener, MenuListener menuEventListener, DialogListener billing, PlatformBridge backListener, int i) {
        if (instance == null) {
            instance = new GameApp();
            GameHub.setSettingsStore(actionListener);
            GameHub.setEventListener(advertListener);
            GameHub.setMenuListener(menuEventListener);
            GameHub.setDialogListener(billing);
            GameHub.setPlatformBridge(backListener);
            GameHub.topPadding = i;
        }
        return instance;
    }

    /**
     * Must run after batch is assigned in finishLoading, because the menu is built with
     * instance.batch.
     */
    private static synchronized void initMenu() {
        if (!initialized.booleanValue()) {
            initialized = Boolean.TRUE;
            instance.menuScreen = new MainMenuScreen(instance.batch);
        }
    }

    /**
     * Runs from the runnable posted in create, after the splash screen has been set, so the heavy
     * setup happens while the splash is on screen.
     */
    private void finishLoading(long l) {
        this.batch = new SpriteBatch();
        this.batch.enableBlending();
        GameHub.reloadMenu();
        GameHub.applyScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        GameApp.initMenu();
        // l arrives as the start timestamp taken in create and is reused here as the elapsed
        // milliseconds.
        l = System.currentTimeMillis() - l;
        // keep the splash screen up for a minimum time
        if (l < 10L) {
            // Timer delays are in seconds: with 4 ms elapsed, MenuTask fires after (10 - 4) / 1000
            // = 0.006 s.
            Timer.schedule(new MenuTask(this), (10L - l) / 1000.0f);
        } else {
            this.showMainMenu();
        }
    }

    /**
     * A null screen from the registry is ignored, and currentScreen stays as it was.
     */
    private void showGameScreen(GameScreen gameScreen, ActionCounter levelData) {
        if (gameScreen == null) {
            return;
        }
        // A board that is still loading or already loaded is exited rather than reloaded;
        // otherwise the stored GAME_ setting for this level's listener decides between the offer
        // and a fresh load.
        if (gameScreen.state.equals(LoadState.IN_PROCESS) || gameScreen.state.equals(LoadState.READY)) {
            gameScreen.exitBoard();
        } else if (GameHub.getRawSetting(PrefKey.GAME_ + levelData.listener.toString()).equals("1")) {
            gameScreen.showOffer(levelData);
        } else {
            gameScreen.loadLevel(levelData);
        }
        this.setScreen(gameScreen);
        this.currentScreen = ScreenType.game;
    }

    /**
     * Unlike playGame, this restores the saved level state on the new screen and skips the load
     * and offer checks.
     */
    public void startGame(ActionCounter levelData) {
        GameScreen gameScreen = GameRegistry.getInstance().createGameScreen(levelData, instance.batch);
        if (gameScreen != null) {
            gameScreen.restoreLevel(levelData);
            this.setScreen(gameScreen);
            this.currentScreen = ScreenType.game;
        }
    }

    @Override
    public void create() {
        // The splash is set before the start time is taken, so the minimum-display check in
        // finishLoading measures only the setup work.
        this.setScreen(new SplashScreen());
        long l = System.currentTimeMillis();
        Gdx.app.postRunnable(() -> finishLoading(l));
    }

    /**
     * Overlays are refreshed only while the main menu is the recorded current screen.
     */
    public void refreshMenu() {
        if (this.currentScreen.equals(ScreenType.menu) && this.menuScreen != null) {
            this.menuScreen.refreshOverlays();
        }
    }

    /**
     * Has no effect unless the auto-game queue is active; in that case the queue is paused for the
     * 2 s delay and resumed just before the menu is shown.
     */
    public void showMenuAfterDelay() {
        if (AutoGameQueue.getInstance().isActive()) {
            AutoGameQueue.getInstance().setPaused(true);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    AutoGameQueue.getInstance().setPaused(false);
                    GameApp.this.showMainMenu();
                }
            }, 2.0f);
        }
    }

    public void playGame(ActionCounter levelData) {
        showGameScreen(GameRegistry.getInstance().createGameScreen(levelData, instance.batch), levelData);
    }

    /**
     * Shares one MenuScreen with showPlayRules; the two differ only in exitOnBack.
     */
    public void showRules(ActionCounter levelData) {
        if (this.rulesScreen == null) {
            this.rulesScreen = new MenuScreen(instance.batch);
        }
        this.rulesScreen.exitOnBack = false;
        this.rulesScreen.setState(levelData);
        GameHub.closeMenu();
        this.setScreen(this.rulesScreen);
        this.currentScreen = ScreenType.rules;
    }

    public void showPlayRules(ActionCounter levelData) {
        if (this.rulesScreen == null) {
            this.rulesScreen = new MenuScreen(instance.batch);
        }
        this.rulesScreen.exitOnBack = true;
        this.rulesScreen.setState(levelData);
        GameHub.closeMenu();
        this.setScreen(this.rulesScreen);
        this.currentScreen = ScreenType.rules;
    }

    public void showStats(ActionCounter levelData) {
        if (this.statsScreen == null) {
            this.statsScreen = new StatsScreen(instance.batch);
        }
        this.statsScreen.setStats(levelData);
        GameHub.reloadMenu();
        this.setScreen(this.statsScreen);
        this.currentScreen = ScreenType.stats;
    }

    /**
     * menuScreen is null until finishLoading has run initMenu, so this must not be called before
     * then.
     */
    public void showMainMenu() {
        GameHub.reloadMenu();
        this.setScreen(this.menuScreen);
        this.currentScreen = ScreenType.menu;
    }

    /**
     * Prepares the menu before it is shown. The overlays are refreshed after currentScreen is
     * menu, in the same way as the other two showMenu variants.
     */
    public void showMenuRefreshingSelected() {
        GameHub.reloadMenu();
        this.menuScreen.highlightSelected();
        this.setScreen(this.menuScreen);
        this.currentScreen = ScreenType.menu;
        this.menuScreen.refreshOverlays();
    }

    /**
     * Same order as the other variants: reload the hub menu, adjust the items, set the screen,
     * record the menu type, then refresh the overlays.
     */
    public void showMenuRefreshingAll() {
        GameHub.reloadMenu();
        this.menuScreen.showAllItems();
        this.setScreen(this.menuScreen);
        this.currentScreen = ScreenType.menu;
        this.menuScreen.refreshOverlays();
    }

    public void showMenuReloadingTexts() {
        GameHub.reloadMenu();
        this.menuScreen.resetLists();
        this.setScreen(this.menuScreen);
        this.currentScreen = ScreenType.menu;
        this.menuScreen.refreshOverlays();
    }

    /**
     * Reuses one SettingsScreen for both entry points; this one opens its main page, and
     * showSettingsFor opens a given section.
     */
    public void showSettings() {
        if (this.settingsScreen == null) {
            this.settingsScreen = new SettingsScreen(instance.batch);
        }
        GameHub.reloadMenu();
        this.settingsScreen.enterMainMenuScreen();
        this.setScreen(this.settingsScreen);
        this.currentScreen = ScreenType.settings;
    }

    public void showSettingsFor(MenuSection section) {
        if (this.settingsScreen == null) {
            this.settingsScreen = new SettingsScreen(instance.batch);
        }
        GameHub.reloadMenu();
        this.settingsScreen.enterMenuScreen(section);
        this.setScreen(this.settingsScreen);
        this.currentScreen = ScreenType.settings;
    }
}
