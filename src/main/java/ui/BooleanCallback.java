/*
 * Callback that receives a single boolean value.
 */
package ui;

public interface BooleanCallback {
    void accept(boolean value);
}
