/*
 * Static helpers for primitive int values: a range-checked cast and a clamping cast from long,
 * comparison, linear searches over an array slice, and conversions between int arrays and
 * List<Integer>. asList wraps the caller's array in a fixed-size list view whose get and set read
 * and write that array directly. toIntArray copies such a view back out with one range copy, or
 * unboxes any other collection element by element. The private range searches are shared by
 * indexOf2 and by the view's contains, indexOf and lastIndexOf.
 */
package primitives;

import base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public final class Ints extends IntsMethodsForWeb {
  public static List<Integer> asList(int... backingArray) {
    // An empty array gets the shared empty list, so an IntArrayAsList is never built with zero
    // size; isEmpty and toString rely on that.
    if (backingArray.length == 0) {
      return Collections.emptyList();
    }
    return new IntArrayAsList(backingArray);
  }

  public static int checkedCast(long value) {
    int result = (int) value;
    // The cast keeps only the low 32 bits, and comparing it back to the long catches any loss; for
    // example 2147483648L casts to -2147483648, which differs, so the check throws.
    Preconditions.checkArgument(result == value, "Out of range: %s", value);
    return result;
  }

  public static int compare(int a, int b) {
    return (a < b) ? -1 : ((a > b) ? 1 : 0);
  }

  public static int hashInt(int value) {
    return value;
  }

  public static int indexOf2(int[] array, int target) {
    return indexOfRange(array, target, 0, array.length);
  }

  /**
   * Searches the half-open range [start, end) and returns an absolute array index, or -1 when
   * there is no match or start >= end.
   */
  private static int indexOfRange(int[] array, int target, int start, int end) {
    for (int i = start; i < end; i++) {
      if (array[i] == target) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Walks from end - 1 down to start, so the last match in the range wins.
   */
  private static int lastIndexOfRange(int[] array, int target, int start, int end) {
    for (int i = end - 1; i >= start; i--) {
      if (array[i] == target) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Clamps instead of throwing; for example 3000000000L gives Integer.MAX_VALUE and -3000000000L
   * gives Integer.MIN_VALUE.
   */
  public static int saturatedCast(long value) {
    if (value > 2147483647L) {
      return Integer.MAX_VALUE;
    }
    if (value < -2147483648L) {
      return Integer.MIN_VALUE;
    }
    return (int) value;
  }




  public static int[] toIntArray(Collection<? extends Number> collection) {
    // A list view copies only its own slice, not the whole backing array.
    if (collection instanceof IntArrayAsList) {
      return ((IntArrayAsList) collection).toIntArray();
    }

    Object[] boxedArray = collection.toArray();
    int len = boxedArray.length;
    int[] array = new int[len];
    for (int i = 0; i < len; i++) {
      // A null element fails checkNotNull, and non-int numbers are narrowed by intValue, so 2.9
      // becomes 2.
      array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
    }
    return array;
  }

  /**
   * A view of array[start, end) in which list indexes are relative to start; writes go to the
   * shared array, and size cannot change.
   */
  private static class IntArrayAsList extends AbstractList<Integer>
      implements RandomAccess, Serializable {
    final int[] array;
    final int start;
    final int end;

    IntArrayAsList(int[] array) {
      this(array, 0, array.length);
    }

    IntArrayAsList(int[] array, int start, int end) {
      this.array = array;
      this.start = start;
      this.end = end;
    }

    @Override
    public Integer get(int index) {
      Preconditions.checkElementIndex(index, size());
      return array[start + index];
    }



    @Override
    public Integer set(int index, Integer element) {
      Preconditions.checkElementIndex(index, size());
      int oldValue = array[start + index];
      // checkNotNull runs before unboxing, and the previous int is boxed for the return value.
      array[start + index] = Preconditions.checkNotNull(element);
      return oldValue;
    }

    int[] toIntArray() {
      return Arrays.copyOfRange(array, start, end);
    }

    @Override
    public boolean contains(@CheckForNull Object target) {
      return (target instanceof Integer) && Ints.indexOfRange(array, (Integer) target, start, end) != -1;
    }

    @Override
    public boolean equals(@CheckForNull Object object) {
      if (object == this) {
        return true;
      }
      // Two views are compared on raw ints without boxing; any other list falls back to
      // AbstractList's element-wise equals.
      if (object instanceof IntArrayAsList) {
        IntArrayAsList that = (IntArrayAsList) object;
        int size = size();
        if (that.size() != size) {
          return false;
        }
        for (int i = 0; i < size; i++) {
          if (array[start + i] != that.array[that.start + i]) {
            return false;
          }
        }
        return true;
      }
      return super.equals(object);
    }

    @Override
    public int hashCode() {
      // Uses the List.hashCode formula, and hashInt returns the value just as Integer.hashCode
      // does, so the hash matches that of any other list with the same values.
      int result = 1;
      for (int i = start; i < end; i++) {
        result = 31 * result + Ints.hashInt(array[i]);
      }
      return result;
    }

    @Override
    public int indexOf(@CheckForNull Object target) {
      if (target instanceof Integer) {
        int i = Ints.indexOfRange(array, (Integer) target, start, end);
        if (i >= 0) {
          // Turns the absolute array index back into an index relative to the view.
          return i - start;
        }
      }
      return -1;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public int lastIndexOf(@CheckForNull Object target) {
      if (target instanceof Integer) {
        int i = Ints.lastIndexOfRange(array, (Integer) target, start, end);
        if (i >= 0) {
          return i - start;
        }
      }
      return -1;
    }



    @Override
    public int size() {
      return end - start;
    }

    @Override
    public List<Integer> subList(int fromIndex, int toIndex) {
      Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
      if (fromIndex == toIndex) {
        return Collections.emptyList();
      }
      // The sublist shares the same backing array, with both bounds shifted by this view's start.
      return new IntArrayAsList(array, start + fromIndex, start + toIndex);
    }

    @Override
    public String toString() {
      // Reserves about five characters per element; array[start] is always present because views
      // are never empty.
      StringBuilder builder = new StringBuilder(size() * 5);
      builder.append('[').append(array[start]);
      for (int i = start + 1; i < end; i++) {
        builder.append(", ").append(array[i]);
      }
      builder.append(']');
      return builder.toString();
    }
  }
}
