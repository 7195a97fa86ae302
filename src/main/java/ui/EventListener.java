package ui;

/**
 * Short messages for the user.
 */
public interface EventListener {
    /** Shows text as a toast, a long one when longToast is true. */
    void setEvent(String text, boolean longToast);
}
