/*
 * Lists four possible outcomes of an attempt to select a clause.
 */
package selectutil;

public enum SelectStatus {
	SUCCESSFUL,
	REREGISTER,
	CANCELLED,
	ALREADY_SELECTED;

}
