/*
 * Holds a value together with a hash taken from it earlier, so later reads can detect that the
 * object was changed in place.
 */
package datastore;

final class ImmutableDataState<T> extends DataState<T> {
	private final T value;
	private final int valueHash;

	public ImmutableDataState(T value, int valueHash) {
		super(null);
		this.value = value;
		this.valueHash = valueHash;
	}

	/**
	 * Recomputes the hash, counting null as 0, and throws if it differs from the stored one. For
	 * example, adding an element to a stored list changes its hashCode and triggers the exception.
	 */
	public final void checkNotMutated() {
		T value = this.value;
		boolean unchanged = (value != null ? value.hashCode() : 0) == this.valueHash;

		if (!unchanged) {
			throw new IllegalStateException(
					"Data in DataStore was mutated but DataStore is only compatible with Immutable types.".toString());
		}
	}

	public final T getValue() {
		return this.value;
	}
}
