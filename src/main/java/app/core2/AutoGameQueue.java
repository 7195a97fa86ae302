/*
 * Holds one lazily created queue of ActionCounter games, filled only when the instance is built
 * and only if DebugFlags.recordAllCards is set. nextGame then hands out games one at a time until
 * the list is empty, which turns the queue off for good.
 */
package app.core2;

import java.util.ArrayList;

public class AutoGameQueue {
    private static AutoGameQueue instance = null;
    private boolean enabled = true;
    private final ArrayList<ActionCounter> queue = new ArrayList<>();

    private boolean paused = false;

    private AutoGameQueue() {
        loadQueue();
    }

    public static AutoGameQueue getInstance() {
        if (instance == null) instance = new AutoGameQueue();
        return instance;
    }

    /**
     * Runs only from the constructor, so recordAllCards must be set before the first getInstance
     * call. ArrayList.remove(Object) drops the first matching entry and does nothing if findGame's
     * result is not in the list.
     */
    private void loadQueue() {
        if (!DebugFlags.recordAllCards) return;
        queue.addAll(GameRegistry.getInstance().searchGames(""));
        ActionCounter remove = GameRegistry.getInstance().findGame("CONSTITUTION");
        queue.remove(remove);
    }

    public boolean isActive() {
        return enabled && !paused;
    }

    /**
     * With three games queued, this returns the first and logs "2 rest". Once the list is empty,
     * enabled becomes false and nothing sets it back, so isActive stays false.
     */
    public ActionCounter nextGame() {
        if (queue.isEmpty()) {
            enabled = false;
            return null;
        }
        ActionCounter game = queue.get(0);
        queue.remove(0);

        DebugFlags.logAutoGame("AutoGame: " + game.listener.toString() + ". " + queue.size() + " rest");
        return game;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
