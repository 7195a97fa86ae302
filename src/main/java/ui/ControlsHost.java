/*
 * Callbacks through which a controls panel hands its two buttons to its owner.
 */
package ui;

/**
 * ControlsPanel: its return button calls onBack, its controls button onHelp.
 */
public interface ControlsHost {
    void onBack();

    void onHelp();
}
