// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/** Media the player can prepare and play, period by period. */
public interface MediaSource {

  /** Which period (and which ad in it, if any) media is loaded for. */
  final class MediaPeriodId {
    public final Object periodUid;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final long windowSequenceNumber;

    public MediaPeriodId(Object periodUid) {
      this(periodUid, C.INDEX_UNSET, C.INDEX_UNSET, C.INDEX_UNSET);
    }

    public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
      this(periodUid, C.INDEX_UNSET, C.INDEX_UNSET, windowSequenceNumber);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
      this.periodUid = periodUid;
      this.adGroupIndex = adGroupIndex;
      this.adIndexInAdGroup = adIndexInAdGroup;
      this.windowSequenceNumber = windowSequenceNumber;
    }

    public boolean isAd() {
      return adGroupIndex != C.INDEX_UNSET;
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

  /** Told when a source's timeline (and manifest) is known or changes. */
  interface SourceInfoRefreshListener {
    void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest);
  }

  default void addEventListener(Handler handler, MediaSourceEventListener eventListener) {}

  default void removeEventListener(MediaSourceEventListener eventListener) {}

  @Nullable
  default Object getTag() {
    return null;
  }

  /** Starts loading the source's timeline; the listener is told of it (on the caller's thread's looper). */
  void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener);

  /** Throws the error that stopped the timeline from loading, if any. */
  void maybeThrowSourceInfoRefreshError() throws IOException;

  MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs);

  void releasePeriod(MediaPeriod mediaPeriod);

  void releaseSource(SourceInfoRefreshListener listener);
}
