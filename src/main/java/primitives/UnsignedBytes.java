/*
 * Converts longs and signed bytes to and from unsigned byte values from 0 to 255.
 */
package primitives;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import base.Preconditions;

public final class UnsignedBytes {
	@CanIgnoreReturnValue
	  public static byte checkedCast(long value) {
	    // Shifting right by 8 bits leaves zero only for 0..255; negatives keep their sign bits.
	    Preconditions.checkArgument(value >> Byte.SIZE == 0, "out of range: %s", value);
	    return (byte) value;
	  }
	public static int toInt(byte value) {
		return value & 0xFF;
	}

}
