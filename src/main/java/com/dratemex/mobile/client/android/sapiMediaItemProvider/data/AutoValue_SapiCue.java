/*
 * Final concrete cue that adds Parcelable support on top of $AutoValue_SapiCue. writeToParcel
 * writes the raw bytes and then seven values in a fixed order, and CREATOR reads them back in that
 * same order. The parsed JSON content travels as its string form and is parsed again on read.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.CueValidationHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class AutoValue_SapiCue extends $AutoValue_SapiCue {

    public static final Parcelable.Creator<AutoValue_SapiCue> CREATOR = new Parcelable.Creator<AutoValue_SapiCue>() {
        @Override
        public AutoValue_SapiCue createFromParcel(Parcel in) {
            ClassLoader loader = SapiCue.class.getClassLoader();
            // Reads must stay in the exact order writeToParcel uses. The Long and Integer casts
            // unbox into primitive parameters, which works because those values are always written
            // from primitives and are never null.
            return new AutoValue_SapiCue(in.createByteArray(), (Long) in.readValue(loader), (Long) in.readValue(loader), (Long) in.readValue(loader), (Integer) in.readValue(loader), parseContent((String) in.readValue(loader)), (String) in.readValue(loader), (String) in.readValue(loader));
        }

        @Override
        public AutoValue_SapiCue[] newArray(int size) {
            return new AutoValue_SapiCue[size];
        }
    };

    AutoValue_SapiCue(byte[] rawData, long rawStartTimeMS, long startTimeMS, long durationMS, int cueIndex, JsonObject parsedContent, String type, String underlyingType) {
        super(rawData, rawStartTimeMS, startTimeMS, durationMS, cueIndex, parsedContent, type, underlyingType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(getRawData());
        dest.writeValue(getRawStartTimeMS());
        dest.writeValue(getStartTimeMS());
        dest.writeValue(getDurationMS());
        dest.writeValue(getCueIndex());
        dest.writeValue(getParsedContent() == null ? null : getParsedContent().toString());
        dest.writeValue(getType());
        dest.writeValue(getUnderlyingType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null string gives null content. Any other string must hold a JSON object, which is the
     * case for strings made by JsonObject.toString() in writeToParcel.
     */
    private static JsonObject parseContent(String content) {
        return content == null ? null : new JsonParser().parse(content).getAsJsonObject();
    }
}
