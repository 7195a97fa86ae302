package media.io;

import java.io.EOFException;
import java.io.IOException;

import media.common.ParserException;
import org.checkerframework.dataflow.qual.Pure;

public final class ExtractorUtil {

   /**
    * Throws a {@link ParserException} if {@code condition} is false.
    *
    * @param condition The condition that should be true.
    * @param message The message for the exception.
    * @throws ParserException if {@code condition} is {@code false}.
    */
   @Pure
   public static void checkArgument(
           boolean condition,
           String message)
           throws ParserException {
      // The exception carries no cause; only the message describes the failed condition.
      if (!condition) {
         throw ParserException.a(message, /* cause= */ null);
      }
   }

   /**
    * Calls {@link ExtractorInput#d(byte[], int, int, boolean)}, returning {@code false} instead of throwing
    * {@link EOFException} when {@code allowEndOfInput} is true.
    *
    * @return {@code false} if the end of the input was encountered before {@code length} bytes were read.
    * @throws IOException if an error occurs reading from the input.
    * @throws EOFException If {@code allowEndOfInput} is false and the end of the input was encountered.
    */
   public static boolean tryReadFully(
           ExtractorInput input,
           byte[] target,
           int offset,
           int length,
           boolean allowEndOfInput)
           throws IOException {
      try {
         return input.d(target, offset, length, allowEndOfInput);
      } catch (EOFException e) {
         // Only EOFException becomes false, and only when allowEndOfInput is true; any other
         // IOException always propagates.
         if (allowEndOfInput) {
            return false;
         }
         throw e;
      }
   }

   /**
    * Calls {@link ExtractorInput#j(byte[], int, int)} repeatedly until {@code length} bytes are read or the end of
    * the input is reached.
    *
    * @return The number of bytes read. Less than {@code length} if the end of the input is reached before enough bytes
    * have been read.
    * @throws IOException If an error occurs reading from the input.
    */
   public static int readUpTo(
           ExtractorInput input,
           byte[] target,
           int offset,
           int length)
           throws IOException {
      // A length of zero or less returns 0 without calling input.j. Example: length 14 with 10
      // bytes left returns 10 once j reports -1.
      int bytesRead = 0;
      while (bytesRead < length) {
         int readResult = input.j(target, offset + bytesRead, length - bytesRead);
         // -1 signals the end of the input
         if (readResult == -1) {
            break;
         }
         bytesRead += readResult;
      }
      return bytesRead;
   }

   /**
    * Like {@link ExtractorInput#f(byte[], int, int)} but does not throw {@link EOFException}.
    *
    * @return Whether the peek was successful.
    * @throws IOException If an error occurs peeking from the input.
    */
   public static boolean tryPeekFully(
           ExtractorInput input,
           byte[] target,
           int offset,
           int length)
           throws IOException {
      // Only EOFException maps to false; any other IOException still reaches the caller.
      try {
         input.f(target, offset, length);
      } catch (EOFException e) {
         return false;
      }
      return true;
   }

   /**
    * Like {@link ExtractorInput#m(int)} but does not throw {@link EOFException}.
    *
    * @return Whether the skip was successful.
    * @throws IOException If an error occurs skipping in the input.
    */
   public static boolean trySkipFully(
           ExtractorInput input,
           int bytes)
           throws IOException {
      // As in tryPeekFully, only EOFException becomes false; other IOExceptions propagate.
      try {
         input.m(bytes);
      } catch (EOFException e) {
         return false;
      }
      return true;
   }
}
