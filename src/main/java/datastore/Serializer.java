/*
 * Conversion contract between a value and byte streams. getDefaultValue supplies the value used
 * when there is nothing to read.
 */
package datastore;

import base.Unit;
import coroutines.Continuation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer<T> {
	T getDefaultValue();

	/**
	 * Unreadable input is reported as a CorruptionException.
	 */
	Object readFrom(InputStream input, Continuation<? super T> continuation) throws CorruptionException;

	Object writeTo(T value, OutputStream output, Continuation<? super Unit> continuation) throws IOException;
}
