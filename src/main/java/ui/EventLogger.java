/*
 * Analytics and error reporting for dialogs, keyed by DialogId and PromptId values.
 */
package ui;

import app.cards.DialogId;
import app.cards.PromptId;

/**
 * Analytics events and error reports.
 */
public interface EventLogger {
    /**
     * Sends one event for the dialog, with text as its value.
     */
    void logEvent(DialogId id, String text);

    /** Sends a long text as numbered pieces. */
    void logEventIfPresent(DialogId id, String text);

    /** Sends the event with the value "1". */
    void track(DialogId id);

    /** Reports an error at the given place. */
    void report(PromptId position, String message);
}
