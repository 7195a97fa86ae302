package math.doubles;

import java.math.RoundingMode;

/**
 * A class for arithmetic on doubles.
 */
public final class DoubleMath {

   static final double[] SCALED_FACTORIALS =
           {1.0,
                   2.0922789888E13,
                   2.631308369336935E35,
                   1.2413915592536073E61,
                   1.2688693218588417E89,
                   7.156945704626381E118,
                   9.916779348709496E149,
                   1.974506857221074E182,
                   3.856204823625804E215,
                   5.5502938327393044E249,
                   4.7147236359920616E284
           };
   private static final double LOG_2 = Math.log(2);

   /**
    * Returns {@code true} if {@code x} represents a mathematical integer.
    */
   public static boolean isMathematicalInteger(double x) {
      // 52 minus the significand's trailing zeros counts the fraction bits in use; x is whole when
      // that fits within the exponent. 2.5 uses 2 bits at exponent 1, so false; 6.0 uses 1 bit at
      // exponent 2, so true. Both zeros are tested first.
      return DoubleUtil.isFinite(x) && (x == 0.0 || 52 - Long.numberOfTrailingZeros(DoubleUtil.getSignificand(x)) <= Math.getExponent(x));
   }

   /**
    * Rounds {@code x} with the given mode; {@code DOWN} returns {@code x} unchanged and leaves the truncation
    * to the caller's cast.
    */
   static double roundIntermediate(
           double x,
           java.math.RoundingMode mode) {
      if (!DoubleUtil.isFinite(x)) {
         throw new ArithmeticException("input is infinite or NaN");
      }

      switch (mode) {
         case UNNECESSARY:
            Preconditions.c(isMathematicalInteger(x));
            return x;
         case DOWN:
            return x;
         case FLOOR:
            // Every double of magnitude 2^52 or more is whole, so the long casts only run on
            // smaller values. Truncate, then step down: -2.5 becomes -2, then -3.
            return (x >= 0.0 || isMathematicalInteger(x))
                    ? x
                    : (long) x - 1;
         case CEILING:
            return (x <= 0.0 || isMathematicalInteger(x))
                    ? x
                    : (long) x + 1;
         case UP:
            return (isMathematicalInteger(x))
                    ? x
                    : (x > 0
                    ? (long) x + 1
                    : (long) x - 1);
         case HALF_EVEN:
            return Math.rint(x);
         case HALF_UP: {
            double z = Math.rint(x);
            // Ties go away from zero: rint turns 2.5 into 2, and this returns 3.0.
            if (Math.abs(x - z) == 0.5) {
               return x + Math.copySign(0.5, x);
            } else {
               return z;
            }
         }
         case HALF_DOWN: {
            double z = Math.rint(x);
            // A tie returns x itself, so the caller's cast truncates toward zero: 2.5 gives 2,
            // -2.5 gives -2.
            if (Math.abs(x - z) == 0.5) {
               return x;
            } else {
               return z;
            }
         }
         default:
            throw new AssertionError();
      }
   }

   /**
    * Returns the {@code long} value that is equal to {@code x} rounded with the specified rounding mode, if possible.
    *
    * @throws ArithmeticException if {@code x} is infinite or NaN
    */
   public static long roundToLong(
           double x,
           java.math.RoundingMode mode) {
      double z = roundIntermediate(x, mode);
      // The rounded value must lie within the range of long.
      Preconditions.a(-9.223372036854776E18 - z < 1.0 & z < 9.223372036854776E18, x, mode);

      return (long) z;
   }
}
