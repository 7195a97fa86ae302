/*
 * Marker type parameterized by an element type Q; adds nothing to SelectCore.
 */
package selectutil;

public interface ChannelSelectScope<Q> extends SelectCore {
}
