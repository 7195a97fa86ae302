package ui;

/**
 * Dialog-side platform calls: analytics (EventLogger) and the store page for rating.
 */
public interface DialogListener extends EventLogger {
    /** Opens the application's page in the store, where it can be rated. */
    void showRate();
}
