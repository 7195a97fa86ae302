/*
 * Extracts a finite double's significand and tests finiteness by exponent, since Math.getExponent
 * returns 1024 only for infinities and NaN.
 */
package math.doubles;

import util.Assertions;

final class DoubleUtil {

   static long getSignificand(double d) {
      Assertions.e(isFinite(d), "not a normal value");
      int exponent = Math.getExponent(d);
      long bits = Double.doubleToRawLongBits(d);
      bits &= 0xfffffffffffffL;
      // Subnormal values have no implicit leading bit.
      return (exponent == -1023) ? bits << 1 : bits | 0x10000000000000L;
   }

   static boolean isFinite(double d) {
      return Math.getExponent(d) <= 1023;
   }
}
