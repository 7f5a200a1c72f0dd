// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A source of one stream at a URI. Preparing it loads the stream's manifest (or the file's head)
 * with the data source on a loader thread, reads from it the duration and the tracks, and reports
 * the timeline on the thread that prepared it. A load error is thrown by
 * maybeThrowSourceInfoRefreshError.
 */
public abstract class BaseMediaSource implements MediaSource {
  private static final ExecutorService LOADER = Executors.newCachedThreadPool();

  /** What loading the stream found. */
  protected static final class StreamInfo {
    public StreamInfo() {}

    public long durationUs = C.TIME_UNSET;
    public boolean isDynamic;
    public final List<TrackGroup> trackGroups = new ArrayList<>();
    @Nullable public Object manifest;
  }

  /** The loaded media of the stream's one period. */
  private static final class StreamPeriod implements MediaPeriod {
    private final TrackGroupArray trackGroups;

    StreamPeriod(TrackGroupArray trackGroups) {
      this.trackGroups = trackGroups;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
      return trackGroups;
    }
  }

  protected final Uri uri;
  protected final DataSource.Factory dataSourceFactory;
  @Nullable private final Object tag;
  private final List<MediaSourceEventListener> eventListeners = new ArrayList<>();
  @Nullable private SourceInfoRefreshListener listener;
  @Nullable private volatile IOException loadError;
  @Nullable private StreamInfo info;
  private int generation;

  protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, @Nullable Object tag) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.tag = tag;
  }

  /** Reads the stream's duration and tracks from its first bytes (a manifest or a file head). */
  protected abstract StreamInfo parse(byte[] data) throws IOException;

  /** How many bytes parsing needs at most. */
  protected int maxBytes() {
    return 1 << 20;
  }

  @Nullable
  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    eventListeners.add(eventListener);
  }

  @Override
  public void removeEventListener(MediaSourceEventListener eventListener) {
    eventListeners.remove(eventListener);
  }

  @Override
  public synchronized void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
    this.listener = listener;
    if (info != null) {
      listener.onSourceInfoRefreshed(this, timelineOf(info), info.manifest);
      return;
    }
    final int myGeneration = ++generation;
    Looper looper = Looper.myLooper();
    final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    LOADER.execute(() -> {
      try {
        StreamInfo loaded = parse(load());
        handler.post(() -> onLoaded(myGeneration, loaded));
      } catch (IOException e) {
        loadError = e;
      } catch (RuntimeException e) {
        loadError = new IOException(e);
      }
    });
  }

  private byte[] load() throws IOException {
    DataSource dataSource = dataSourceFactory.createDataSource();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      dataSource.open(new DataSpec(uri));
      byte[] buffer = new byte[16 * 1024];
      int read;
      while (out.size() < maxBytes() && (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
        out.write(buffer, 0, read);
      }
    } finally {
      dataSource.close();
    }
    return out.toByteArray();
  }

  private synchronized void onLoaded(int loadedGeneration, StreamInfo loaded) {
    if (loadedGeneration != generation || listener == null) {
      return;
    }
    info = loaded;
    listener.onSourceInfoRefreshed(this, timelineOf(loaded), loaded.manifest);
  }

  private Timeline timelineOf(StreamInfo info) {
    return new SinglePeriodTimeline(info.durationUs, !info.isDynamic || info.durationUs != C.TIME_UNSET,
        info.isDynamic, tag);
  }

  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    IOException error = loadError;
    if (error != null) {
      throw error;
    }
  }

  @Override
  public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
    StreamInfo current = info;
    return new StreamPeriod(current == null ? TrackGroupArray.EMPTY
        : new TrackGroupArray(current.trackGroups.toArray(new TrackGroup[0])));
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {}

  @Override
  public synchronized void releaseSource(SourceInfoRefreshListener listener) {
    if (listener == this.listener) {
      this.listener = null;
      generation++;
    }
  }

  /** A group of one format. */
  protected static TrackGroup singleTrack(String id, String mimeType, int bitrate, int width, int height, @Nullable String language) {
    return new TrackGroup(new Format(id, mimeType, bitrate, width, height, language));
  }
}
