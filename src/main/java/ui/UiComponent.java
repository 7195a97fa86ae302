/*
 * Single agree callback for the privacy policy form.
 */
package ui;

/**
 * PrivacyPolicyForm: its agree button calls onAccept.
 */
public interface UiComponent {
    void onAccept();
}
