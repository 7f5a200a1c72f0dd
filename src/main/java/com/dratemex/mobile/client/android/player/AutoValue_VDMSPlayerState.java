/*
 * Final subclass that adds Parcelable support to $AutoValue_VDMSPlayerState: writeToParcel writes
 * the seven fields in a fixed order and CREATOR reads them back in that same order through the
 * shared constructor.
 */
package com.dratemex.mobile.client.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.TelemetryEventDecorator;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;

final class AutoValue_VDMSPlayerState extends $AutoValue_VDMSPlayerState {

  public AutoValue_VDMSPlayerState(
      long position,
      long duration,
      int windowIndex,
      boolean paused,
      @Nullable TelemetryEventDecorator telemetryEventDecorator,
      String id,
      @Nullable List<MediaItem> mediaItems) {
    super(position, duration, windowIndex, paused, telemetryEventDecorator, id, mediaItems);
  }

  public static final Parcelable.Creator<AutoValue_VDMSPlayerState> CREATOR
          = new Parcelable.Creator<AutoValue_VDMSPlayerState>() {
    @Override
    public AutoValue_VDMSPlayerState createFromParcel(Parcel in) {
      // Read order must match writeToParcel exactly; the paused flag comes back from an int where
      // only 1 means true, and the decorator and list load with VDMSPlayerState's class loader.
      return new AutoValue_VDMSPlayerState(
              in.readLong(),
              in.readLong(),
              in.readInt(),
              in.readInt() == 1,
              (TelemetryEventDecorator) in.readParcelable(VDMSPlayerState.class.getClassLoader()),
              in.readString(),
              in.readArrayList(VDMSPlayerState.class.getClassLoader())
      );
    }

    @Override
    public AutoValue_VDMSPlayerState[] newArray(int size) {
      return new AutoValue_VDMSPlayerState[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int i) {
    out.writeLong(this.position);
    out.writeLong(this.duration);
    out.writeInt(this.windowIndex);
    // Encoded as 1 or 0 to match the == 1 test in createFromParcel.
    out.writeInt(this.paused ? 1 : 0);
    out.writeParcelable(this.telemetryEventDecorator, i);
    // id is non-null after construction, so the string read back passes the constructor's null
    // check.
    out.writeString(this.id);
    out.writeList(this.mediaItems);
  }
}
