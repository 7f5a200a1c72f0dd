// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DASH stream. The MPD gives the duration (mediaPresentationDuration, or a live stream's window:
 * timeShiftBufferDepth), whether it is live (type="dynamic"), its periods with their event streams
 * (EventStream: scheme, value, timescale and its Events' time, duration, id and message data) and
 * the video representations (bandwidth, size).
 */
public final class DashMediaSource extends BaseMediaSource {
  /**
   * Only hours, minutes and seconds are read, and whichever of the two attributes comes first
   * wins, unlike ExoPlayer's parser, which reads the full xs:duration form with days and years; an
   * unmatched duration leaves durationUs as StreamInfo sets it.
   */
  private static final Pattern DURATION = Pattern.compile("(?:mediaPresentationDuration|timeShiftBufferDepth)=\"PT(?:(\\d+)H)?(?:(\\d+)M)?(?:([0-9.]+)S)?\"");
  private static final Pattern PERIOD = Pattern.compile("<Period\\b([^>]*?)(?:/>|>(.*?)</Period>)", Pattern.DOTALL);
  private static final Pattern EVENT_STREAM = Pattern.compile("<EventStream\\b([^>]*?)(?:/>|>(.*?)</EventStream>)", Pattern.DOTALL);
  private static final Pattern EVENT = Pattern.compile("<Event\\b([^>]*?)(?:/>|>(.*?)</Event>)", Pattern.DOTALL);
  private static final Pattern REPRESENTATION = Pattern.compile("<Representation[^>]*>");
  private static final Pattern BANDWIDTH = Pattern.compile("bandwidth=\"(\\d+)\"");
  private static final Pattern WIDTH = Pattern.compile("width=\"(\\d+)\"");
  private static final Pattern HEIGHT = Pattern.compile("height=\"(\\d+)\"");

  /** Makes DASH sources that load with the given data sources. */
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

    public DashMediaSource createMediaSource(Uri uri) {
      return new DashMediaSource(uri, dataSourceFactory, tag);
    }
  }

  private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory, @Nullable Object tag) {
    super(uri, dataSourceFactory, tag);
  }

  @Override
  protected StreamInfo parse(byte[] data) throws ParserException {
    String mpd = new String(data, StandardCharsets.UTF_8);
    if (!mpd.contains("<MPD")) {
      throw new ParserException("not a DASH manifest");
    }
    StreamInfo info = new StreamInfo();
    info.isDynamic = mpd.contains("type=\"dynamic\"");
    Matcher duration = DURATION.matcher(mpd);
    if (duration.find()) {
      double seconds = (duration.group(1) == null ? 0 : Long.parseLong(duration.group(1)) * 3600)
          + (duration.group(2) == null ? 0 : Long.parseLong(duration.group(2)) * 60)
          + (duration.group(3) == null ? 0 : Double.parseDouble(duration.group(3)));
      info.durationUs = (long) (seconds * 1_000_000);
    }
    List<Period> periods = new ArrayList<>();
    Matcher period = PERIOD.matcher(mpd);
    while (period.find()) {
      // Each period's start is fixed at 0 here, unlike ExoPlayer, which takes it from the Period's
      // start attribute or from the end of the period before.
      periods.add(new Period(attribute(period.group(1), "id"), 0, eventStreams(period.group(2))));
    }
    info.manifest = new DashManifest(info.isDynamic, periods);
    List<Format> video = new ArrayList<>();
    Matcher representation = REPRESENTATION.matcher(mpd);
    while (representation.find()) {
      String tag = representation.group();
      Matcher bandwidth = BANDWIDTH.matcher(tag);
      Matcher width = WIDTH.matcher(tag);
      Matcher height = HEIGHT.matcher(tag);
      // Representations without both width and height are dropped, and every remaining one across
      // all periods and adaptation sets goes into a single video group typed video/avc whatever
      // its codecs, unlike ExoPlayer, which keeps each adaptation set's representations as a group
      // with their own formats.
      if (width.find() && height.find()) {
        video.add(new Format(String.valueOf(video.size()), "video/avc",
            bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
            Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1)), null));
      }
    }
    if (!video.isEmpty()) {
      info.trackGroups.add(new com.google.android.exoplayer2.source.TrackGroup(video.toArray(new Format[0])));
    }
    return info;
  }

  /** A period's event streams, each with its events in order (times in microseconds, durations in milliseconds). */
  private static List<EventStream> eventStreams(@Nullable String period) {
    List<EventStream> streams = new ArrayList<>();
    Matcher stream = EVENT_STREAM.matcher(period == null ? "" : period);
    while (stream.find()) {
      String schemeIdUri = attribute(stream.group(1), "schemeIdUri");
      String value = attribute(stream.group(1), "value");
      long timescale = number(attribute(stream.group(1), "timescale"), 1);
      List<EventMessage> events = new ArrayList<>();
      List<Long> timesUs = new ArrayList<>();
      Matcher event = EVENT.matcher(stream.group(2) == null ? "" : stream.group(2));
      while (event.find()) {
        String data = attribute(event.group(1), "messageData");
        data = data != null ? data : event.group(2) == null ? "" : unescape(event.group(2));
        long duration = number(attribute(event.group(1), "duration"), C.TIME_UNSET);
        timesUs.add(scale(number(attribute(event.group(1), "presentationTime"), 0), 1_000_000, timescale));
        events.add(new EventMessage(schemeIdUri, value, duration == C.TIME_UNSET ? C.TIME_UNSET : scale(duration, 1000, timescale),
            number(attribute(event.group(1), "id"), 0), data.getBytes(StandardCharsets.UTF_8)));
      }
      long[] presentationTimesUs = new long[timesUs.size()];
      for (int i = 0; i < presentationTimesUs.length; i++) {
        presentationTimesUs[i] = timesUs.get(i);
      }
      streams.add(new EventStream(schemeIdUri, value, timescale, presentationTimesUs, events.toArray(new EventMessage[0])));
    }
    return streams;
  }

  @Nullable
  private static String attribute(String attributes, String name) {
    Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
    return matcher.find() ? unescape(matcher.group(1)) : null;
  }

  private static long number(@Nullable String value, long orElse) {
    return value == null ? orElse : Long.parseLong(value.trim());
  }

  /** value / timescale in the given unit, without overflowing for large times. */
  private static long scale(long value, long unit, long timescale) {
    return value / timescale * unit + value % timescale * unit / timescale;
  }

  private static String unescape(String xml) {
    return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&amp;", "&");
  }
}
