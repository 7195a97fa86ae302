/*
 * Single close callback shared by dialog pages that have a close button.
 */
package ui;

/**
 * A dialog page (HelpPanel, MessageDialog) whose close button calls onClose.
 */
public interface Page {
    void onClose();
}
