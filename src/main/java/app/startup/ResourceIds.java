/*
 * Holds a theme resource id in a public static field that is not final.
 */
package app.startup;

public final class ResourceIds {

  public static int appThemeRes = 2131623968;
}
