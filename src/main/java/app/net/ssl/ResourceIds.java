/*
 * Holds two mutable static integer resource ids whose values are consecutive.
 */
package app.net.ssl;

public final class ResourceIds {
  public static int firstResourceId = 2131558406;
  public static int secondResourceId = 2131558407;
}
