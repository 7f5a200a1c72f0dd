// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Plays its child sources one after the other, as one timeline; children can be added and removed
 * while it plays. A child whose timeline is not known yet shows as one placeholder window (no
 * duration, not seekable, dynamic).
 */
public final class DynamicConcatenatingMediaSource implements MediaSource {

  private static final class Child implements SourceInfoRefreshListener {
    final MediaSource source;
    final Object uid = new Object();
    @Nullable Timeline timeline;
    @Nullable Object manifest;
    DynamicConcatenatingMediaSource parent;

    Child(MediaSource source) {
      this.source = source;
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
      this.timeline = timeline;
      this.manifest = manifest;
      if (parent != null) {
        parent.publish();
      }
    }
  }

  /** A period's uid in the concatenation: its child's uid with the child's own period uid. */
  private static final class ConcatenatedUid {
    final Object childUid;
    final Object periodUid;

    ConcatenatedUid(Object childUid, Object periodUid) {
      this.childUid = childUid;
      this.periodUid = periodUid;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof ConcatenatedUid)) return false;
      ConcatenatedUid other = (ConcatenatedUid) o;
      return childUid == other.childUid && Objects.equals(periodUid, other.periodUid);
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(childUid) * 31 + Objects.hashCode(periodUid);
    }
  }

  private final List<Child> children = new ArrayList<>();
  private final List<Map.Entry<Handler, MediaSourceEventListener>> eventListeners = new ArrayList<>();
  private final Map<MediaPeriod, Child> periodOwners = new IdentityHashMap<>();
  @Nullable private SourceInfoRefreshListener listener;
  @Nullable private TransferListener transferListener;

  public synchronized void addMediaSource(MediaSource mediaSource) {
    addMediaSources(children.size(), Collections.singletonList(mediaSource));
  }

  public synchronized void addMediaSources(List<MediaSource> mediaSources) {
    addMediaSources(children.size(), mediaSources);
  }

  public synchronized void addMediaSources(int index, List<MediaSource> mediaSources) {
    List<Child> added = new ArrayList<>();
    for (MediaSource mediaSource : mediaSources) {
      added.add(new Child(mediaSource));
    }
    children.addAll(index, added);
    if (listener != null) {
      for (Child child : added) {
        prepareChild(child);
      }
      publish();
    }
  }

  public synchronized void removeMediaSource(int index) {
    Child child = children.remove(index);
    if (listener != null) {
      child.parent = null;
      child.source.releaseSource(child);
      publish();
    }
  }

  public synchronized MediaSource getMediaSource(int index) {
    return children.get(index).source;
  }

  public synchronized int getSize() {
    return children.size();
  }

  @Override
  public synchronized void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    eventListeners.add(new java.util.AbstractMap.SimpleEntry<>(handler, eventListener));
    for (Child child : children) {
      child.source.addEventListener(handler, eventListener);
    }
  }

  @Override
  public synchronized void removeEventListener(MediaSourceEventListener eventListener) {
    for (int i = eventListeners.size() - 1; i >= 0; i--) {
      if (eventListeners.get(i).getValue() == eventListener) eventListeners.remove(i);
    }
    for (Child child : children) {
      child.source.removeEventListener(eventListener);
    }
  }

  @Override
  public synchronized void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
    this.listener = listener;
    this.transferListener = mediaTransferListener;
    for (Child child : new ArrayList<>(children)) {
      prepareChild(child);
    }
    publish();
  }

  private void prepareChild(Child child) {
    child.parent = this;
    for (Map.Entry<Handler, MediaSourceEventListener> entry : eventListeners) {
      child.source.addEventListener(entry.getKey(), entry.getValue());
    }
    child.source.prepareSource(child, transferListener);
  }

  @Override
  public synchronized void maybeThrowSourceInfoRefreshError() throws IOException {
    for (Child child : children) {
      child.source.maybeThrowSourceInfoRefreshError();
    }
  }

  @Override
  public synchronized MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
    ConcatenatedUid uid = (ConcatenatedUid) id.periodUid;
    for (Child child : children) {
      if (child.uid == uid.childUid) {
        MediaPeriod period = child.source.createPeriod(
            new MediaPeriodId(uid.periodUid, id.adGroupIndex, id.adIndexInAdGroup, id.windowSequenceNumber),
            allocator, startPositionUs);
        periodOwners.put(period, child);
        return period;
      }
    }
    throw new IllegalStateException("no child for " + id.periodUid);
  }

  @Override
  public synchronized void releasePeriod(MediaPeriod mediaPeriod) {
    Child child = periodOwners.remove(mediaPeriod);
    if (child != null) {
      child.source.releasePeriod(mediaPeriod);
    }
  }

  /**
   * This stub ignores the listener argument: any call releases every child, drops their timelines
   * and period owners, and clears the one stored listener. ExoPlayer's sources instead remove only
   * the given listener and release the children once no listener is left.
   */
  @Override
  public synchronized void releaseSource(SourceInfoRefreshListener listener) {
    for (Child child : children) {
      child.parent = null;
      child.source.releaseSource(child);
      child.timeline = null;
    }
    periodOwners.clear();
    this.listener = null;
  }

  private synchronized void publish() {
    if (listener != null) {
      listener.onSourceInfoRefreshed(this, new ConcatenatedTimeline(new ArrayList<>(children)), null);
    }
  }

  /** The children's timelines one after the other. */
  private static final class ConcatenatedTimeline extends Timeline {
    private final List<Child> children;
    private final List<Timeline> timelines = new ArrayList<>();
    private final int[] firstWindow;
    private final int[] firstPeriod;
    private final int windowCount;
    private final int periodCount;

    ConcatenatedTimeline(List<Child> children) {
      this.children = children;
      firstWindow = new int[children.size()];
      firstPeriod = new int[children.size()];
      int windows = 0;
      int periods = 0;
      for (int i = 0; i < children.size(); i++) {
        Timeline timeline = children.get(i).timeline;
        if (timeline == null) {
          timeline = new PlaceholderTimeline(children.get(i).source.getTag());
        }
        timelines.add(timeline);
        firstWindow[i] = windows;
        firstPeriod[i] = periods;
        windows += timeline.getWindowCount();
        periods += timeline.getPeriodCount();
      }
      windowCount = windows;
      periodCount = periods;
    }

    @Override
    public int getWindowCount() {
      return windowCount;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
      if (windowIndex < 0 || windowIndex >= windowCount) throw new IndexOutOfBoundsException();
      int child = childOfWindow(windowIndex);
      timelines.get(child).getWindow(windowIndex - firstWindow[child], window, setTag, defaultPositionProjectionUs);
      window.firstPeriodIndex += firstPeriod[child];
      window.lastPeriodIndex += firstPeriod[child];
      return window;
    }

    private int childOfWindow(int windowIndex) {
      int child = 0;
      for (int i = 0; i < firstWindow.length; i++) {
        if (firstWindow[i] <= windowIndex && timelines.get(i).getWindowCount() > 0) child = i;
      }
      return child;
    }

    private int childOfPeriod(int periodIndex) {
      int child = 0;
      for (int i = 0; i < firstPeriod.length; i++) {
        if (firstPeriod[i] <= periodIndex && timelines.get(i).getPeriodCount() > 0) child = i;
      }
      return child;
    }

    @Override
    public int getPeriodCount() {
      return periodCount;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
      if (periodIndex < 0 || periodIndex >= periodCount) throw new IndexOutOfBoundsException();
      int child = childOfPeriod(periodIndex);
      timelines.get(child).getPeriod(periodIndex - firstPeriod[child], period, true);
      period.windowIndex += firstWindow[child];
      Object uid = new ConcatenatedUid(children.get(child).uid, period.uid);
      period.uid = uid;
      period.id = setIds ? uid : null;
      return period;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
      if (!(uid instanceof ConcatenatedUid)) return C.INDEX_UNSET;
      ConcatenatedUid concatenatedUid = (ConcatenatedUid) uid;
      for (int i = 0; i < children.size(); i++) {
        if (children.get(i).uid == concatenatedUid.childUid) {
          int index = timelines.get(i).getIndexOfPeriod(concatenatedUid.periodUid);
          return index == C.INDEX_UNSET ? C.INDEX_UNSET : firstPeriod[i] + index;
        }
      }
      return C.INDEX_UNSET;
    }
  }

  /** Stands for a child whose timeline is not known yet. */
  private static final class PlaceholderTimeline extends Timeline {
    private static final Object UID = new Object();
    @Nullable private final Object tag;

    PlaceholderTimeline(@Nullable Object tag) {
      this.tag = tag;
    }

    @Override
    public int getWindowCount() {
      return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
      window.set(setTag ? tag : null, C.TIME_UNSET, false, true, 0, 0, 0);
      window.presentationStartTimeMs = C.TIME_UNSET;
      window.windowStartTimeMs = C.TIME_UNSET;
      return window;
    }

    @Override
    public int getPeriodCount() {
      return 1;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
      return period.set(setIds ? UID : null, UID, 0, C.TIME_UNSET, 0);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
      return UID.equals(uid) ? 0 : C.INDEX_UNSET;
    }
  }
}
