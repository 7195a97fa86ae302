/*
 * Timer task that switches the given GameApp to its main menu when it fires.
 */
package app.core;

import com.badlogic.gdx.utils.Timer;

class MenuTask extends Timer.Task {
    final GameApp gameApp;

    MenuTask(GameApp gameRunner) {
        this.gameApp = gameRunner;
    }

    @Override
    public void run() {
        this.gameApp.showMainMenu();
    }
}
