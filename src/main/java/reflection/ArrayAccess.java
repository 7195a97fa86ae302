/*
 * Thin wrappers over java.lang.reflect.Array for creating and filling arrays by runtime type.
 */
package reflection;

import java.lang.reflect.Array;

public final class ArrayAccess {
	public static Object newArray(Class cls, int len) {
		// Array.newInstance throws NegativeArraySizeException for a negative len.
		return Array.newInstance(cls, len);
	}

	public static void setElement(Object array, int i, Object elem) {
		// Array.set throws IllegalArgumentException on a type mismatch and
		// ArrayIndexOutOfBoundsException for a bad index.
		Array.set(array, i, elem);
	}
}
