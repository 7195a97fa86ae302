/*
 * Writes values into an Android Parcel as tagged fields. Each field begins with an int whose low
 * half holds the element id. Its high half holds either a fixed payload width (4 for int and
 * boolean, 8 for long, 0 for an absent value) or all ones, in which case the next int is the
 * payload's byte length. Variable-size values go between beginSizedBlock, which writes a zero
 * placeholder, and endSizedBlock, which seeks back to patch it once the payload is written. Blocks
 * may nest as long as each end call gets the offset returned by its own begin call, innermost
 * first.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
    /**
     * Opens an outer sized block with the fixed id 20293. Everything written before endHeader
     * counts toward its length, so endHeader must receive this return value.
     */
    public static int beginHeader(Parcel dest) {
        return beginSizedBlock(dest, 20293);
    }

    public static void endHeader(Parcel dest, int startOffset) {
        endSizedBlock(dest, startOffset);
    }

    /**
     * The high half of the tag is the payload width: for element id 3 the tag is (4 << 16) | 3 =
     * 262147, followed by 1 or 0.
     */
    public static void writeBoolean(Parcel dest, int elementId, boolean value) {
        writeTagHeader(dest, elementId, 4);
        dest.writeInt(value ? 1 : 0);
    }

    /**
     * A null bundle writes nothing unless isNullVisible is set, and then only a tag with width 0.
     * Every writer below that takes isNullVisible follows the same null rule.
     */
    public static void writeBundle(Parcel dest, int elementId, Bundle bundle, boolean isNullVisible) {
        if (bundle == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        dest.writeBundle(bundle);
        endSizedBlock(dest, startOffset);
    }

    public static void writeBinder(Parcel dest, int elementId, IBinder binder, boolean isNullVisible) {
        if (binder == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        dest.writeStrongBinder(binder);
        endSizedBlock(dest, startOffset);
    }

    public static void writeInt(Parcel dest, int elementId, int value) {
        writeTagHeader(dest, elementId, 4);
        dest.writeInt(value);
    }

    public static void writeIntArray(Parcel dest, int elementId, int[] array, boolean isNullVisible) {
        if (array == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        dest.writeIntArray(array);
        endSizedBlock(dest, startOffset);
    }

    /**
     * Same tag scheme as writeInt, with width 8 for the long payload.
     */
    public static void writeLong(Parcel dest, int elementId, long value) {
        writeTagHeader(dest, elementId, 8);
        dest.writeLong(value);
    }

    public static void writeParcelable(Parcel dest, int elementId, Parcelable parcelable, int flags, boolean isNullVisible) {
        if (parcelable == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        parcelable.writeToParcel(dest, flags);
        endSizedBlock(dest, startOffset);
    }

    public static void writeString(Parcel dest, int elementId, String value, boolean isNullVisible) {
        if (value == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        dest.writeString(value);
        endSizedBlock(dest, startOffset);
    }

    public static void writeStringList(Parcel dest, int elementId, List<String> value, boolean isNullVisible) {
        if (value == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        dest.writeStringList(value);
        endSizedBlock(dest, startOffset);
    }

    /**
     * Payload is the element count, then for each entry either a single 0 int for null or a
     * length-prefixed item from writeNestedParcelable, with flags passed to every item.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel dest, int elementId, T[] array, int flags, boolean isNullVisible) {
        if (array == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        int count = array.length;
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            T item = array[i];
            if (item == null) {
                dest.writeInt(0);
            } else {
                writeNestedParcelable(dest, item, flags);
            }
        }
        endSizedBlock(dest, startOffset);
    }

    /**
     * Same layout as writeParcelableArray, but every item is written with flags 0 instead of a
     * caller-supplied value.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel dest, int elementId, List<T> list, boolean isNullVisible) {
        if (list == null) {
            if (isNullVisible) {
                writeTagHeader(dest, elementId, 0);
            }
            return;
        }
        int startOffset = beginSizedBlock(dest, elementId);
        int count = list.size();
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            T item = list.get(i);
            if (item == null) {
                dest.writeInt(0);
            } else {
                writeNestedParcelable(dest, item, 0);
            }
        }
        endSizedBlock(dest, startOffset);
    }

    // Writes the element tag and a size placeholder; returns where the payload starts.
    private static int beginSizedBlock(Parcel dest, int elementId) {
        // -65536 has all upper 16 bits set, so the tag's high half reads as all ones. elementId
        // has to fit in the low 16 bits or its bits merge into that marker.
        dest.writeInt(-65536 | elementId);
        dest.writeInt(0);
        // The returned offset points just past the placeholder, so endSizedBlock finds the
        // placeholder at startOffset - 4.
        return dest.dataPosition();
    }

    // Goes back and fills in the size placeholder written by beginSizedBlock.
    private static void endSizedBlock(Parcel dest, int startOffset) {
        int endOffset = dest.dataPosition();
        // Example: tag at 100, placeholder at 104, startOffset 108, payload ends at 140. The int
        // 32 is written at 104, and the position goes back to 140 so later writes append after the
        // block.
        dest.setDataPosition(startOffset - 4);
        dest.writeInt(endOffset - startOffset);
        dest.setDataPosition(endOffset);
    }

    private static void writeTagHeader(Parcel dest, int elementId, int fieldType) {
        dest.writeInt(((fieldType << 16) & -65536) | elementId);
    }

    private static void writeNestedParcelable(Parcel dest, Parcelable value, int flags) {
        // The 1 is a nonzero placeholder. It is replaced by the item's byte length, counted from
        // just after the placeholder, and the position is then restored to the item's end.
        int sizePosition = dest.dataPosition();
        dest.writeInt(1);
        int writeStart = dest.dataPosition();
        value.writeToParcel(dest, flags);
        int writeEnd = dest.dataPosition();
        dest.setDataPosition(sizePosition);
        dest.writeInt(writeEnd - writeStart);
        dest.setDataPosition(writeEnd);
    }
}
