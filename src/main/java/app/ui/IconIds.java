/*
 * Holds one mutable static int used as an icon resource identifier.
 */
package app.ui;

public final class IconIds {
    public static int icon = 2131231091;
}
