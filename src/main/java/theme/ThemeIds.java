/*
 * Holds a public, mutable attribute count and a one-entry attribute ID array.
 */
package theme;

/**
 * Styleable attribute IDs.
 */
public final class ThemeIds {
    public static int attrCount = 0;
    public static int[] themeAttrs = {16842948};
}
