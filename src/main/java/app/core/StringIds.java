/*
 * Holds a static integer identifier for the app name.
 */
package app.core;

public final class StringIds {
    public static int appName = 2131034201;
}
