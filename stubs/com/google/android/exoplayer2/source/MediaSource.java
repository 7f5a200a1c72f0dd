// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

/** Media the player can prepare and play, period by period. */
public interface MediaSource {

  /** Which period (and which ad in it, if any) media is loaded for. */
  final class MediaPeriodId {
    public final Object periodUid;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final long windowSequenceNumber;

    public MediaPeriodId(Object periodUid) {
      this(periodUid, -1, -1, -1);
    }

    public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
      this(periodUid, -1, -1, windowSequenceNumber);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
      this.periodUid = periodUid;
      this.adGroupIndex = adGroupIndex;
      this.adIndexInAdGroup = adIndexInAdGroup;
      this.windowSequenceNumber = windowSequenceNumber;
    }

    public boolean isAd() {
      return adGroupIndex != -1;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof MediaPeriodId)) return false;
      MediaPeriodId other = (MediaPeriodId) obj;
      return periodUid.equals(other.periodUid) && adGroupIndex == other.adGroupIndex
          && adIndexInAdGroup == other.adIndexInAdGroup && windowSequenceNumber == other.windowSequenceNumber;
    }

    @Override
    public int hashCode() {
      return ((periodUid.hashCode() * 31 + adGroupIndex) * 31 + adIndexInAdGroup) * 31 + (int) windowSequenceNumber;
    }
  }
}
