package media;

import L.F_2;
import L.r0_2;

import Q.x_2;

import T.v1_2;

import V.v_2;

import android.os.Handler;

import media.A_2;
import media.r_2;

import java.io.IOException;

/** Provides media periods to be played. */
public interface MediaSource {

    /** Listener for source events. */
    interface SourceListener {

        /**
         * @param source The source that reports the timeline.
         * @param timeline The source's timeline.
         */
        void onSourceInfoRefreshed(MediaSource source, r0_2 timeline);
    }

    interface EventListener {}

    /**
     * Immutable key for a period. The index fields use -1 for unset. Equality and hashing cover
     * all five fields, so periodUid must be non-null or both throw.
     */
    final class MediaPeriodId {

        /** The unique id of the timeline period. */
        public final Object periodUid;

        /** The index of the ad group in the period, or -1 if unset. */
        public final int adGroupIndex;
        /** The index of the ad in its ad group, or -1 if unset. */
        public final int adIndexInAdGroup;
        /** The index of the next ad group in the period, or -1 if unset. */
        public final int nextAdGroupIndex;

        /** The sequence number of the window this period is part of. */
        public final long windowSequenceNumber;

        /**
         * Creates a media period id with only the specified period UID set.
         * @param periodUid The unique id of the timeline period.
         */
        public MediaPeriodId(Object periodUid) {
            // Sets windowSequenceNumber to -1, so every index field is -1 and isAd() is false.
            this(periodUid, -1L);
        }

        /**
         * Make a copy of the id only changing the period UID in question.
         * @param newPeriodUid The new period UID in the copied id.
         * @return A copied id only changing the period UID in question.
         */
        public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
            // Returns this when the UID is equal, so callers may get the same instance back. Note
            // the argument order: the private constructor takes windowSequenceNumber before
            // nextAdGroupIndex.
            return periodUid.equals(newPeriodUid)
                    ? this
                    : new MediaPeriodId(
                    newPeriodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
        }

        /** Returns whether this period identifier identifies an ad in an ad group in a period. */
        public boolean isAd() {
            // Only adGroupIndex decides this; adIndexInAdGroup is not checked.
            return adGroupIndex != -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MediaPeriodId)) {
                return false;
            }

            MediaPeriodId mediaPeriodId = (MediaPeriodId) obj;
            return periodUid.equals(mediaPeriodId.periodUid)
                    && adGroupIndex == mediaPeriodId.adGroupIndex
                    && adIndexInAdGroup == mediaPeriodId.adIndexInAdGroup
                    && windowSequenceNumber == mediaPeriodId.windowSequenceNumber
                    && nextAdGroupIndex == mediaPeriodId.nextAdGroupIndex;
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + periodUid.hashCode();
            result = 31 * result + adGroupIndex;
            result = 31 * result + adIndexInAdGroup;
            // The cast keeps only the low 32 bits. For example, 1L and (1L << 32) + 1 hash alike,
            // but equals still tells them apart.
            result = 31 * result + (int) windowSequenceNumber;
            result = 31 * result + nextAdGroupIndex;
            return result;
        }

        /**
         * Creates a media period identifier for the specified period UID.
         * @param periodUid The unique id of the timeline period.
         * @param windowSequenceNumber The sequence number of the window this period is part of.
         */
        public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
            // Builds an id that is neither an ad nor followed by a known ad group.
            this(periodUid, -1, -1, windowSequenceNumber, -1);
        }

        /**
         * Creates a media period identifier for the specified period UID.
         * @param periodUid The unique id of the timeline period.
         * @param windowSequenceNumber The sequence number of the window this period is part of.
         * @param nextAdGroupIndex The index of the next ad group, or -1 if unset.
         */
        public MediaPeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
            this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
        }

        /**
         * Creates a media period identifier that identifies an ad within an ad group at the specified
         * index of the specified period.
         * @param periodUid The unique id of the timeline period.
         * @param adGroupIndex The index of the ad group.
         * @param adIndexInAdGroup The index of the ad in its ad group.
         * @param windowSequenceNumber The sequence number of the window this period is part of.
         */
        public MediaPeriodId(
                Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
            // nextAdGroupIndex is left unset (-1) for ad ids.
            this(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, -1);
        }

        /**
         * All public constructors funnel here. No argument is checked, so a null periodUid is only
         * caught later by equals or hashCode.
         */
        private MediaPeriodId(
                Object periodUid,
                int adGroupIndex,
                int adIndexInAdGroup,
                long windowSequenceNumber,
                int nextAdGroupIndex) {
            this.periodUid = periodUid;
            this.adGroupIndex = adGroupIndex;
            this.adIndexInAdGroup = adIndexInAdGroup;
            this.windowSequenceNumber = windowSequenceNumber;
            this.nextAdGroupIndex = nextAdGroupIndex;
        }
    }

    void addEventListener(v_2 eventListener);

    void removeEventListener(A_2 eventListener);

    /**
     * @param listener The listener for source events.
     * @param mediaTransferListener The transfer listener.
     * @param playerId The id of the player using this media source.
     */
    void prepareSource(
            SourceListener listener, x_2 mediaTransferListener, v1_2 playerId);

    /**
     * Throws any pending error of the source.
     * @throws IOException The underlying error.
     */
    void maybeThrowSourceInfoRefreshError() throws IOException;

    /**
     * Returns a new {@link r_2} identified by {@code id}.
     * @param id The identifier of the period.
     * @param allocator The allocator for the period.
     * @param startPositionUs The expected start position, in microseconds.
     * @return A new {@link r_2}.
     */
    r_2 createPeriod(MediaPeriodId id, f0.b_2 allocator, long startPositionUs);

    /**
     * Releases the period.
     * @param mediaPeriod The period to release.
     */
    void releasePeriod(r_2 mediaPeriod);

    void releaseSource(F_2 callback);

    void enableSource(SourceListener caller);

    /**
     * @param caller A {@link SourceListener} that was previously used to prepare the source.
     */
    void disableSource(SourceListener caller);

    void detachSource(SourceListener caller);

    /**
     * Adds a {@link V.v_2} to the media source.
     * @param handler A handler on the event dispatch thread.
     * @param eventListener The listener to be added.
     */
    void addMediaSourceEventListener(Handler handler, v_2 eventListener);

    /**
     * Adds a {@link A_2} to the media source.
     * @param handler A handler on the event dispatch thread.
     * @param eventListener The listener to be added.
     */
    void addDrmEventListener(Handler handler, A_2 eventListener);

    r0_2 getInitialTimeline();

    boolean isSingleWindow();

    F_2 getMediaItem();
}
