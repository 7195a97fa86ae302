/*
 * Callback receiving whether a promo code was accepted, plus message text.
 */
package ui;

/**
 * PromoDialog: onResult gets the server's answer to a promo code.
 */
public interface Overlay {
    void onResult(boolean accepted, String message);
}
