/*
 * Callback that is handed one URL string.
 */
package ui;

public interface VideoUrlCallback {
    void onUrl(String url);
}
