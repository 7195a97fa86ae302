/*
 * Holds static integer identifiers for two images.
 */
package app.core;

public final class ImageIds {
    public static int logo = 2131623971;
    public static int background = 2131623975;
}
