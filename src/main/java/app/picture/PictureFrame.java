/*
 * Value object for an embedded picture: its type code, MIME type, description, dimensions, colour
 * depth and count, and raw bytes. parse() reads these in a fixed order from an A_2 reader, with
 * each string and the byte block preceded by its length. writeToParcel and the Parcel constructor
 * use the same field order, so a frame survives a round trip. equals and hashCode cover every
 * field and compare the bytes by content. q() and s() delegate to T_2, and r() passes the bytes
 * and type to the tag writer.
 */
package app.picture;

import L.Q_2;
import L.S_2;
import L.T_2;
import L.z_2;

import O.A_2;
import O.M_2;

import android.os.Parcel;
import android.os.Parcelable;

import g2.d_2;

import java.util.Arrays;

public final class PictureFrame implements S_2.b_2 {

  public final int pictureType;
  public final String mimeType;
  public final String description;
  public final int width;
  public final int height;
  public final int colorDepth;
  public final int colorCount;
  /**
   * The array passed to the constructor is stored directly, so the caller and this frame share the
   * same bytes.
   */
  public final byte[] data;

  public PictureFrame(int pictureType, String mimeType, String description, int width,
      int height,
      int colorDepth, int colorCount, byte[] data) {
    this.pictureType = pictureType;
    this.mimeType = mimeType;
    this.description = description;
    this.width = width;
    this.height = height;
    this.colorDepth = colorDepth;
    this.colorCount = colorCount;
    this.data = data;
  }

  /**
   * Reads fields in this exact order: type, then MIME length and text (decoded with d_2.a), then
   * description length and text, then width, height, depth, count, and finally the data length and
   * that many bytes. Each length is consumed just before its content, so reordering any read
   * shifts every later field. A negative data length makes the array allocation throw.
   */
  public static PictureFrame parse(A_2 data) {
    int pictureType = data.p();
    int mimeTypeSize = data.p();
    String mimeType = data.E(mimeTypeSize, d_2.a);
    int descriptionSize = data.p();
    String description = data.D(descriptionSize);
    int width = data.p();
    int height = data.p();
    int colorDepth = data.p();
    int colorCount = data.p();
    int pictureDataSize = data.p();
    byte[] pictureData = new byte[pictureDataSize];
    data.l(pictureData, 0, pictureDataSize);

    return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth,
        colorCount, pictureData);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || PictureFrame.class != obj.getClass()) {
      return false;
    }
    PictureFrame other = (PictureFrame) obj;
    // mimeType and description are dereferenced here and in hashCode, so both must be non-null.
    return pictureType == other.pictureType
        && mimeType.equals(other.mimeType)
        && description.equals(other.description)
        && width == other.width
        && height == other.height
        && colorDepth == other.colorDepth
        && colorCount == other.colorCount
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode hashes by content, like Arrays.equals above, so frames that are equal get
    // the same hash.
    int result = 17;
    result = 31 * result + pictureType;
    result = 31 * result + mimeType.hashCode();
    result = 31 * result + description.hashCode();
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + colorDepth;
    result = 31 * result + colorCount;
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public z_2 q() {
    return T_2.b(this);
  }

  @Override
  public void r(Q_2.b_2 tagWriter) {
    tagWriter.I(data, pictureType);
  }

  @Override
  public byte[] s() {
    return T_2.a(this);
  }

  @Override
  public String toString() {
    // Only the MIME type and description appear, never the bytes.
    return "Picture: mimeType=" + mimeType + ", description=" + description;
  }

  // Parcelable implementation.

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor below.
    dest.writeInt(pictureType);
    dest.writeString(mimeType);
    dest.writeString(description);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(colorDepth);
    dest.writeInt(colorCount);
    dest.writeByteArray(data);
  }

  /**
   * Android's Parcelable mechanism looks up this static CREATOR to rebuild frames.
   */
  public static final Parcelable.Creator<PictureFrame> CREATOR =
      new Parcelable.Creator<PictureFrame>() {

        @Override
        public PictureFrame createFromParcel(Parcel in) {
          return new PictureFrame(in);
        }

        @Override
        public PictureFrame[] newArray(int size) {
          return new PictureFrame[size];
        }
      };

  PictureFrame(Parcel in) {
    pictureType = in.readInt();
    mimeType = M_2.i(in.readString());
    description = M_2.i(in.readString());
    width = in.readInt();
    height = in.readInt();
    colorDepth = in.readInt();
    colorCount = in.readInt();
    // Reads mirror writeToParcel field for field.
    data = M_2.i(in.createByteArray());
  }
}
