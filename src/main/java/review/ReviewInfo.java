/*
 * Immutable value holding the confirmation PendingIntent and the no-op flag of a review request. A
 * null PendingIntent is rejected at construction.
 */
package review;

import android.app.PendingIntent;

final class ReviewInfo extends ReviewInfoBase {
  private final PendingIntent pendingIntent;
  private final boolean isNoOp;

  ReviewInfo(PendingIntent pendingIntent, boolean isNoOp) {
    if (pendingIntent == null) {
      throw new NullPointerException("Null pendingIntent");
    }
    this.pendingIntent = pendingIntent;
    this.isNoOp = isNoOp;
  }

  @Override
  final PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  @Override
  final boolean isNoOp() {
    return isNoOp;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    // Equality accepts any ReviewInfoBase and compares through its getters.
    if (o instanceof ReviewInfoBase) {
      ReviewInfoBase reviewInfo = (ReviewInfoBase) o;
        return this.pendingIntent.equals(reviewInfo.getPendingIntent()) &&
            this.isNoOp == reviewInfo.isNoOp();
    }
    return false;
  }

  @Override
  public final int hashCode() {
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false, mixed with the
      // intent hash by the multiplier 1000003.
      return (this.pendingIntent.hashCode() ^ 1000003) * 1000003 ^
          (true != this.isNoOp ? 1237 : 1231);
  }

  @Override
  public final String toString() {
    return "ReviewInfo{" + "pendingIntent=" + this.pendingIntent.toString() +
        ", isNoOp=" + this.isNoOp + "}";
  }
}
