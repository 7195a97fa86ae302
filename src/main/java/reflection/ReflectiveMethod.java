/*
 * Wraps a java.lang.reflect.Method so that invoke reports argument, access and in-method failures
 * as ReflectionException, each message naming the method. Instances are only created inside this
 * package.
 */
package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveMethod {
	private final Method method;

	ReflectiveMethod(Method method) {
		this.method = method;
	}

	public String getName() {
		return this.method.getName();
	}

	/*
	  @throws ReflectionException
	 */
	public Object invoke(Object that, Object... args) throws ReflectionException {
		Method method = this.method;

		try {
			// For a static method Method.invoke ignores that. For an instance method a null that
			// causes a NullPointerException, which is not caught here.
			Object result = method.invoke(that, args);
			return result;
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Illegal argument(s) supplied to method: ");
			sb.append(getName());

			throw new ReflectionException(sb.toString(), e);
		} catch (IllegalAccessException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Illegal access to method: ");
			sb.append(getName());

			throw new ReflectionException(sb.toString(), e);
		} catch (InvocationTargetException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Exception occurred in method: ");
			sb.append(getName());

			throw new ReflectionException(sb.toString(), e);
		}
	}
}
