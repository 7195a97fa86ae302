package selectutil;

public enum SelectStatus {
	SUCCESSFUL,
	REREGISTER,
	CANCELLED,
	ALREADY_SELECTED;

	/**
	 * Built once from values(), in declaration order.
	 */
	private static final f7.a_2 statusEntries = f7.b_2.a(values());
}
