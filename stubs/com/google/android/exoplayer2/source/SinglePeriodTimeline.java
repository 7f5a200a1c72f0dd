// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

/** A timeline of one window holding one period of the given duration. */
public final class SinglePeriodTimeline extends Timeline {
  private static final Object UID = new Object();

  private final long durationUs;
  private final boolean isSeekable;
  private final boolean isDynamic;
  @Nullable private final Object tag;

  public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean isDynamic, @Nullable Object tag) {
    this.durationUs = durationUs;
    this.isSeekable = isSeekable;
    this.isDynamic = isDynamic;
    this.tag = tag;
  }

  @Override
  public int getWindowCount() {
    return 1;
  }

  @Override
  public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
    if (windowIndex != 0) throw new IndexOutOfBoundsException();
    // The defaultPositionProjectionUs argument is ignored and the window's default position is
    // always 0, unlike ExoPlayer, which projects a dynamic window's default position forward by
    // that amount.
    return window.set(setTag ? tag : null, durationUs, isSeekable, isDynamic, 0, 0, 0);
  }

  @Override
  public int getPeriodCount() {
    return 1;
  }

  @Override
  public Period getPeriod(int periodIndex, Period period, boolean setIds) {
    if (periodIndex != 0) throw new IndexOutOfBoundsException();
    Object uid = setIds ? UID : null;
    return period.set(uid, uid, 0, durationUs, 0);
  }

  @Override
  public int getIndexOfPeriod(Object uid) {
    return UID.equals(uid) ? 0 : C.INDEX_UNSET;
  }
}
