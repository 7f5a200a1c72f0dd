// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

/** The windows (items) and periods of what the player plays, with their durations and tags. */
public abstract class Timeline {

  public static final class Window {
    @Nullable public Object tag;
    public long durationUs = C.TIME_UNSET;
    public long positionInFirstPeriodUs;
    public long presentationStartTimeMs = C.TIME_UNSET;
    public long windowStartTimeMs = C.TIME_UNSET;
    public long defaultPositionUs;
    public boolean isSeekable;
    public boolean isDynamic;
    public int firstPeriodIndex;
    public int lastPeriodIndex;

    /**
     * defaultPositionUs is left as it was before the call, and presentationStartTimeMs and
     * windowStartTimeMs are always reset to C.TIME_UNSET; ExoPlayer's Window.set takes all of
     * these as arguments.
     */
    public Window set(@Nullable Object tag, long durationUs, boolean isSeekable, boolean isDynamic,
        int firstPeriodIndex, int lastPeriodIndex, long positionInFirstPeriodUs) {
      this.tag = tag;
      this.durationUs = durationUs;
      this.isSeekable = isSeekable;
      this.isDynamic = isDynamic;
      this.firstPeriodIndex = firstPeriodIndex;
      this.lastPeriodIndex = lastPeriodIndex;
      this.positionInFirstPeriodUs = positionInFirstPeriodUs;
      this.presentationStartTimeMs = C.TIME_UNSET;
      this.windowStartTimeMs = C.TIME_UNSET;
      return this;
    }

    public long getDurationMs() {
      return C.usToMs(durationUs);
    }
  }

  public static final class Period {
    @Nullable public Object id;
    @Nullable public Object uid;
    public int windowIndex;
    public long durationUs = C.TIME_UNSET;
    public long positionInWindowUs;
    private long[] adGroupTimesUs = new long[0];
    private long[][] adDurationsUs = new long[0][];
    private boolean[] playedAdGroups = new boolean[0];

    public Period set(@Nullable Object id, @Nullable Object uid, int windowIndex, long durationUs, long positionInWindowUs) {
      this.id = id;
      this.uid = uid;
      this.windowIndex = windowIndex;
      this.durationUs = durationUs;
      this.positionInWindowUs = positionInWindowUs;
      return setAdGroups(new long[0], new long[0][], new boolean[0]);
    }

    /** The ad groups a source inserts: their times, their ads' durations (C.TIME_UNSET while loading), whether played. */
    public Period setAdGroups(long[] adGroupTimesUs, long[][] adDurationsUs, boolean[] playedAdGroups) {
      this.adGroupTimesUs = adGroupTimesUs;
      this.adDurationsUs = adDurationsUs;
      this.playedAdGroups = playedAdGroups;
      return this;
    }

    public long getDurationMs() {
      return C.usToMs(durationUs);
    }

    public int getAdGroupCount() {
      return adGroupTimesUs.length;
    }

    public long getAdGroupTimeUs(int adGroupIndex) {
      return adGroupTimesUs[adGroupIndex];
    }

    public int getAdCountInAdGroup(int adGroupIndex) {
      return adDurationsUs[adGroupIndex].length;
    }

    public boolean hasPlayedAdGroup(int adGroupIndex) {
      return playedAdGroups[adGroupIndex];
    }

    public long getAdDurationUs(int adGroupIndex, int adIndexInAdGroup) {
      return adDurationsUs[adGroupIndex][adIndexInAdGroup];
    }

    public long getPositionInWindowMs() {
      return C.usToMs(positionInWindowUs);
    }
  }

  public static final Timeline EMPTY = new Timeline() {
    @Override public int getWindowCount() { return 0; }
    @Override public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) { throw new IndexOutOfBoundsException(); }
    @Override public int getPeriodCount() { return 0; }
    @Override public Period getPeriod(int periodIndex, Period period, boolean setIds) { throw new IndexOutOfBoundsException(); }
    @Override public int getIndexOfPeriod(Object uid) { return C.INDEX_UNSET; }
  };

  public final boolean isEmpty() {
    return getWindowCount() == 0;
  }

  public abstract int getWindowCount();

  public final Window getWindow(int windowIndex, Window window) {
    return getWindow(windowIndex, window, false);
  }

  public final Window getWindow(int windowIndex, Window window, boolean setTag) {
    return getWindow(windowIndex, window, setTag, 0);
  }

  public abstract Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs);

  public abstract int getPeriodCount();

  public final Period getPeriod(int periodIndex, Period period) {
    return getPeriod(periodIndex, period, false);
  }

  public abstract Period getPeriod(int periodIndex, Period period, boolean setIds);

  public abstract int getIndexOfPeriod(Object uid);
}
