/*
 * Makes Id3MessageCue Parcelable. writeToParcel writes the eight properties in a fixed order, and
 * CREATOR reads them back in the same order. Each nullable property is preceded by an int flag, 1
 * for null and 0 for present, and its value is written only when present. parsedContent travels as
 * a JSON string through JsonObjectTypeAdapter. A Parcel carries no field names, so reads must
 * match writes exactly in order and type.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.text;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.dratemex.mobile.client.android.mediaitemprovider.data.autoparcel.JsonObjectTypeAdapter;

final class AutoValue_Id3MessageCue extends $AutoValue_Id3MessageCue {

    /**
     * One adapter instance is shared by every cue, for both writing and reading.
     */
    private final static JsonObjectTypeAdapter JSON_OBJECT_TYPE_ADAPTER = new JsonObjectTypeAdapter();

    public AutoValue_Id3MessageCue(
        @Nullable String type,
        String underlyingType,
        long startTimeMS,
        long rawStartTimeMS,
        long durationMS,
        int cueIndex,
        @Nullable JsonObject parsedContent,
        @Nullable byte[] rawData) {
      super(type, underlyingType, startTimeMS, rawStartTimeMS, durationMS, cueIndex, parsedContent,
          rawData);
    }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    boolean typeIsNull =getType() == null;
    // The flag comes before the value. 1 means null and no value follows.
    dest.writeInt(typeIsNull ? 1 : 0);
    if(!typeIsNull) {
      dest.writeString(getType());
    }
    dest.writeString(getUnderlyingType());
    dest.writeLong(getStartTimeMS());
    dest.writeLong(getRawStartTimeMS());
    dest.writeLong(getDurationMS());
    dest.writeInt(getCueIndex());
    boolean parsedContentIsNull =getParsedContent() == null;
    dest.writeInt(parsedContentIsNull ? 1 : 0);
    if(!parsedContentIsNull) {
      // The adapter would write "{}" for a null object, but the flag check means it is called only
      // with a non-null object.
      JSON_OBJECT_TYPE_ADAPTER.toParcel(getParsedContent(), dest);
    }
    boolean rawDataIsNull =getRawData() == null;
    dest.writeInt(rawDataIsNull ? 1 : 0);
    if(!rawDataIsNull) {
      dest.writeByteArray(getRawData());
    }

  }

  public static final Parcelable.Creator<AutoValue_Id3MessageCue> CREATOR = new Parcelable.Creator<AutoValue_Id3MessageCue>(){
    @Override public AutoValue_Id3MessageCue createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the reads follow the write order. Each flag is
      // read first, and the value is read only when the flag is 0.
      return new AutoValue_Id3MessageCue(
          in.readInt() == 0 ? in.readString() : null,
          in.readString(),
          in.readLong(),
          in.readLong(),
          in.readLong(),
          in.readInt(),
          in.readInt() == 0 ? JSON_OBJECT_TYPE_ADAPTER.fromParcel(in) : null,
          in.readInt() == 0 ? in.createByteArray() : null
      );
    }
    @Override public AutoValue_Id3MessageCue[] newArray(int size) {
      return new AutoValue_Id3MessageCue[size];
    }
  };
}
