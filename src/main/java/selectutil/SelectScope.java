/*
 * Marker type for plain clauses; adds no members to SelectCore.
 */
package selectutil;

public interface SelectScope extends SelectCore {
}
