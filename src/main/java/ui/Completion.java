/*
 * Lets the owner of a card animation run follow-up work once it ends.
 */
package ui;

/**
 * Called by a card when one of its animations has finished.
 */
public interface Completion {
    void onComplete();
}
