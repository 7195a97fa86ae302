/*
 * Shared marker state meaning no data is present. The private constructor keeps INSTANCE as the
 * only object.
 */
package datastore;

final class NoDataState extends DataState<Object> {
	public static final NoDataState INSTANCE;

	private NoDataState() {
		super(null);
	}

	static {
		NoDataState state = new NoDataState();
		INSTANCE = state;
	}
}
