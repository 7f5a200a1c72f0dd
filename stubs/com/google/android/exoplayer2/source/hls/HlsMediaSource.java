// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HLS stream. A master playlist gives the video variants (bandwidth, resolution) and audio
 * renditions (language); a media playlist gives the duration (the sum of its segments) and whether
 * it is live (no end tag).
 */
public final class HlsMediaSource extends BaseMediaSource {
  private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
  private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
  private static final Pattern LANGUAGE = Pattern.compile("LANGUAGE=\"([^\"]*)\"");
  private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");

  /** Makes HLS sources that load with the given data sources. */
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

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource(uri, dataSourceFactory, tag);
    }
  }

  private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, @Nullable Object tag) {
    super(uri, dataSourceFactory, tag);
  }

  @Override
  protected StreamInfo parse(byte[] data) throws IOException {
    String playlist = new String(data, StandardCharsets.UTF_8);
    if (!playlist.startsWith("#EXTM3U")) {
      throw new com.google.android.exoplayer2.ParserException("not an HLS playlist");
    }
    StreamInfo info = new StreamInfo();
    info.manifest = playlist;
    if (playlist.contains("#EXT-X-STREAM-INF")) {
      List<Format> variants = new ArrayList<>();
      String[] lines = playlist.split("\\r?\\n");
      for (String line : lines) {
        if (line.startsWith("#EXT-X-STREAM-INF")) {
          Matcher bandwidth = BANDWIDTH.matcher(line);
          Matcher resolution = RESOLUTION.matcher(line);
          boolean hasResolution = resolution.find();
          // The sample type is fixed at video/avc here and CODECS is not read, unlike ExoPlayer's
          // HLS parser, which derives a variant's formats from its CODECS attribute.
          variants.add(new Format(String.valueOf(variants.size()), "video/avc",
              bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
              hasResolution ? Integer.parseInt(resolution.group(1)) : Format.NO_VALUE,
              hasResolution ? Integer.parseInt(resolution.group(2)) : Format.NO_VALUE, null));
        } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=AUDIO")) {
          Matcher language = LANGUAGE.matcher(line);
          info.trackGroups.add(singleTrack("audio:" + info.trackGroups.size(), "audio/mp4a-latm",
              Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, language.find() ? language.group(1) : null));
        } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=SUBTITLES")) {
          Matcher language = LANGUAGE.matcher(line);
          info.trackGroups.add(singleTrack("text:" + info.trackGroups.size(), "text/vtt",
              Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, language.find() ? language.group(1) : null));
        }
      }
      if (!variants.isEmpty()) {
        info.trackGroups.add(0, new TrackGroup(variants.toArray(new Format[0])));
      }
      // The duration is in the media playlists, which a master playlist only names.
      info.durationUs = C.TIME_UNSET;
      info.isDynamic = false;
      return info;
    }
    double seconds = 0;
    Matcher extinf = EXTINF.matcher(playlist);
    while (extinf.find()) {
      seconds += Double.parseDouble(extinf.group(1));
    }
    info.isDynamic = !playlist.contains("#EXT-X-ENDLIST");
    info.durationUs = (long) (seconds * 1_000_000); // a live playlist's: the window it holds now
    info.trackGroups.add(singleTrack("0", "video/avc", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
    return info;
  }
}
