/*
 * Common contract for both trackers, covering lifecycle, listener and stored bottom insets.
 */
package app.insets;

public interface InsetsTracker {
    void close();

    void start();

    int getLandscapeInset();

    int getPortraitInset();

    void setListener(InsetsListener listener);
}
