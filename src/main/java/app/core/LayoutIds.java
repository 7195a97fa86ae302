/*
 * Holds a static integer identifier for the main layout.
 */
package app.core;

public final class LayoutIds {
    public static int mainLayout = 2130903045;
}
