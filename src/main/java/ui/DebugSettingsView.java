/*
 * Two button callbacks that a debug settings dialog reports to its owner.
 */
package ui;

/**
 * DebugSettingsDialog: its OK button calls onClose, its debugger button onDebugger.
 */
public interface DebugSettingsView {
    void onClose();

    void onDebugger();
}
