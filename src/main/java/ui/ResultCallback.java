/*
 * Callback receiving a result as a code string and a message string.
 */
package ui;

public interface ResultCallback {
    void accept(String code, String message);
}
