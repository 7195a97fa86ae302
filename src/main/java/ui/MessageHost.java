/*
 * Single callback for leaving a message panel through its return button.
 */
package ui;

/**
 * MessagePanel: its return button calls onBack.
 */
public interface MessageHost {
    void onBack();
}
