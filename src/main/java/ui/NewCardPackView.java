/*
 * Accept and decline callbacks for the new card pack offer dialog.
 */
package ui;

/**
 * NewCardPackDialog: its yes button calls onAccept, its no button onDecline.
 */
public interface NewCardPackView {
    void onAccept();

    void onDecline();
}
