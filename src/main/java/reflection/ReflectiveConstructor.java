/*
 * Wraps a java.lang.reflect.Constructor so that every reflective failure from newInstance becomes
 * one checked ReflectionException. Each error message names the declaring class. Instances are
 * only created inside this package.
 */
package reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReflectiveConstructor {
	private final Constructor constructor;

	ReflectiveConstructor(Constructor constructor) {
		this.constructor = constructor;
	}

	public Class getDeclaringClass() {
		return constructor.getDeclaringClass();
	}

	/*
	  @throws ReflectionException
	 */
	public Object newInstance(Object... args) throws ReflectionException {
		// args are passed as the constructor's parameter array, so their count and types must
		// match its parameters.
		Constructor constructor = this.constructor;

		try {
			Object newInstance = constructor.newInstance(args);
			return newInstance;
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Illegal argument(s) supplied to constructor for class: ");
			sb.append(getDeclaringClass().getName());

			throw new ReflectionException(sb.toString(), e);
		} catch (InstantiationException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Could not instantiate instance of class: ");
			sb.append(getDeclaringClass().getName());

			throw new ReflectionException(sb.toString(), e);
		} catch (IllegalAccessException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Could not instantiate instance of class: ");
			sb.append(getDeclaringClass().getName());

			throw new ReflectionException(sb.toString(), e);
		} catch (InvocationTargetException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Exception occurred in constructor for class: ");
			sb.append(getDeclaringClass().getName());

			throw new ReflectionException(sb.toString(), e);
		}
	}

	/**
	 * Changes the access flag on the shared Constructor object, which affects every later
	 * newInstance call.
	 */
	public void setAccessible(boolean accessible) {
		this.constructor.setAccessible(accessible);
	}
}
