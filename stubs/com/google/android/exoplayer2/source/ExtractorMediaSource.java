// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Progressive media (one file). An MP4 file's duration is read from its movie header (mvhd);
 * other files play with no known duration.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

  /** Told when a load fails. */
  @Deprecated
  public interface EventListener {
    void onLoadError(IOException error);
  }

  /** Makes progressive sources that load with the given data sources. */
  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;
    @Nullable private Object tag;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setTag(@Nullable Object tag) {
      this.tag = tag;
      return this;
    }

    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource(uri, dataSourceFactory, tag);
    }
  }

  private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, @Nullable Object tag) {
    super(uri, dataSourceFactory, tag);
  }

  @Override
  protected StreamInfo parse(byte[] data) {
    StreamInfo info = new StreamInfo();
    info.durationUs = mvhdDurationUs(data);
    info.trackGroups.add(singleTrack("video", "video/avc", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
    info.trackGroups.add(singleTrack("audio", "audio/mp4a-latm", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
    return info;
  }

  /** The duration in the "mvhd" box (version 0 or 1), or TIME_UNSET. */
  private static long mvhdDurationUs(byte[] data) {
    for (int i = 4; i + 4 <= data.length; i++) {
      if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
        int p = i + 4;
        if (p >= data.length) return C.TIME_UNSET;
        int version = data[p] & 0xFF;
        int timescaleAt = p + (version == 1 ? 20 : 12);
        int durationAt = timescaleAt + 4;
        int durationLength = version == 1 ? 8 : 4;
        if (durationAt + durationLength > data.length) return C.TIME_UNSET;
        long timescale = readUnsigned(data, timescaleAt, 4);
        long duration = readUnsigned(data, durationAt, durationLength);
        return timescale == 0 ? C.TIME_UNSET : duration * 1_000_000 / timescale;
      }
    }
    return C.TIME_UNSET;
  }

  private static long readUnsigned(byte[] data, int offset, int length) {
    long value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (data[offset + i] & 0xFF);
    }
    return value;
  }
}
