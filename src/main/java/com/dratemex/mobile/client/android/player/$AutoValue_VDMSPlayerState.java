/*
 * Immutable value type for a player state snapshot: position, duration, window index, paused flag,
 * an optional telemetry decorator, a required id and an optional media item list. The constructor
 * rejects a null id, and equals and hashCode cover all seven fields in the same order.
 * PlayerStateBuilder gathers values in boxed fields so build can name every required one that was
 * never set, then creates the Parcelable subclass AutoValue_VDMSPlayerState. The class is
 * abstract, so instances come only from that subclass.
 */
package com.dratemex.mobile.client.android.player;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.TelemetryEventDecorator;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;

abstract class $AutoValue_VDMSPlayerState extends VDMSPlayerState {

  public final long position;

  public final long duration;

  public final int windowIndex;

  public final boolean paused;

  /**
   * May be null; equals and hashCode treat a null decorator as equal only to another null.
   */
  public final TelemetryEventDecorator telemetryEventDecorator;

  public final String id;

  public final List<MediaItem> mediaItems;

  public $AutoValue_VDMSPlayerState(
      long position,
      long duration,
      int windowIndex,
      boolean paused,
      @Nullable TelemetryEventDecorator telemetryEventDecorator,
      String id,
      @Nullable List<MediaItem> mediaItems) {
    this.position = position;
    this.duration = duration;
    this.windowIndex = windowIndex;
    this.paused = paused;
    this.telemetryEventDecorator = telemetryEventDecorator;
    // Checked here because equals and hashCode call id.equals and id.hashCode with no null guard;
    // failing at construction keeps those methods from throwing later.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.mediaItems = mediaItems;
  }

  @Override
  public long getPosition() {
    return position;
  }

  @Override
  public long getDuration() {
    return duration;
  }

  @Override
  public int getWindowIndex() {
    return windowIndex;
  }

  @Override
  public boolean isPaused() {
    return paused;
  }

  @Nullable
  @Override
  public TelemetryEventDecorator getTelemetryEventDecorator() {
    return telemetryEventDecorator;
  }

  @Override
  public String getId() {
    return id;
  }

  @Nullable
  @Override
  public List<MediaItem> getMediaItems() {
    return mediaItems;
  }

  @Override
  public String toString() {
    return "VDMSPlayerState{"
        + "position=" + position + ", "
        + "duration=" + duration + ", "
        + "windowIndex=" + windowIndex + ", "
        + "paused=" + paused + ", "
        + "telemetryEventDecorator=" + telemetryEventDecorator + ", "
        + "id=" + id + ", "
        + "mediaItems=" + mediaItems
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the abstract getters, not the fields, so any VDMSPlayerState with the same
    // values counts as equal, not only instances of this class.
    if (o instanceof VDMSPlayerState) {
      VDMSPlayerState that = (VDMSPlayerState) o;
      // The media item list is compared with List.equals, element by element in order, and null
      // matches only null.
      return (this.position == that.getPosition())
           && (this.duration == that.getDuration())
           && (this.windowIndex == that.getWindowIndex())
           && (this.paused == that.isPaused())
           && ((this.telemetryEventDecorator == null) ? (that.getTelemetryEventDecorator() == null) : this.telemetryEventDecorator.equals(that.getTelemetryEventDecorator()))
           && (this.id.equals(that.getId()))
           && ((this.mediaItems == null) ? (that.getMediaItems() == null) : this.mediaItems.equals(that.getMediaItems()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
    // field's hash, so swapping two fields' values changes the result.
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit value by XORing its upper 32 bits into it; the compound assignment keeps
    // only the low 32 bits, e.g. position 5 contributes 5 ^ 0 = 5.
    h$ ^= (position >>> 32) ^ position;
    h$ *= 1000003;
    h$ ^= (duration >>> 32) ^ duration;
    h$ *= 1000003;
    h$ ^= windowIndex;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= paused ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (telemetryEventDecorator == null) ? 0 : this.telemetryEventDecorator.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= (mediaItems == null) ? 0 : this.mediaItems.hashCode();
    return h$;
  }

  /**
   * Fields are boxed so null can mean "never set", which a primitive zero or false could not show;
   * telemetryEventDecorator and mediaItems may stay null through build.
   */
  public static final class PlayerStateBuilder extends Builder {
    public Long position;
    public Long duration;
    public Integer windowIndex;
    public Boolean paused;
    public TelemetryEventDecorator telemetryEventDecorator;
    public String id;
    public List<MediaItem> mediaItems;
    @Override
    public Builder position(long position) {
      this.position = position;
      return this;
    }
    @Override
    public Builder duration(long duration) {
      this.duration = duration;
      return this;
    }
    @Override
    public Builder windowIndex(int windowIndex) {
      this.windowIndex = windowIndex;
      return this;
    }
    @Override
    public Builder paused(boolean paused) {
      this.paused = paused;
      return this;
    }
    @Override
    public Builder telemetryEventDecorator(@Nullable TelemetryEventDecorator telemetryEventDecorator) {
      this.telemetryEventDecorator = telemetryEventDecorator;
      return this;
    }
    @Override
    public Builder id(String id) {
      // Rejecting null here means a missing id in build can only come from id never being called.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public Builder mediaItems(@Nullable List<MediaItem> mediaItems) {
      this.mediaItems = mediaItems;
      return this;
    }
    @Override
    public VDMSPlayerState build() {
      // Collects all missing names before failing, e.g. with only id set the message is "Missing
      // required properties: position duration windowIndex paused".
      String missing = "";
      if (this.position == null) {
        missing += " position";
      }
      if (this.duration == null) {
        missing += " duration";
      }
      if (this.windowIndex == null) {
        missing += " windowIndex";
      }
      if (this.paused == null) {
        missing += " paused";
      }
      if (this.id == null) {
        missing += " id";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The checks above guarantee the four boxed required values are non-null, so unboxing them
      // into the constructor cannot throw.
      return new AutoValue_VDMSPlayerState(
          this.position,
          this.duration,
          this.windowIndex,
          this.paused,
          this.telemetryEventDecorator,
          this.id,
          this.mediaItems);
    }
  }

}
