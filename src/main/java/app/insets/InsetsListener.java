/*
 * Callback that receives the bottom, left and right insets plus the orientation.
 */
package app.insets;

public interface InsetsListener {
    void onInsetsChanged(int bottomInset, int l, int r, int orientation);
}
