/*
 * Checked exception that carries a message and the underlying reflection failure.
 */
package reflection;

public class ReflectionException extends Exception {
	public ReflectionException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
