/*
 * Callbacks for a confirm dialog's two answers, one method per button.
 */
package ui;

/**
 * Yes and no buttons of a ConfirmDialog.
 */
public interface ClickHandler {
    void onConfirm();

    void onCancel();
}
