/*
 * Contract for a timed, Parcelable cue. It exposes type, underlying type, start and raw start
 * times, duration, index, parsed and underlying JSON content, raw bytes and a raw-data validity
 * check. It also defines shared string keys and a NOT_FOUND value of -1.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.text;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public interface Cue extends Parcelable {
    String ID = "id";
    String TYPE = "type";
    String OWNER = "owner";

    String TITLE = "title";
    String DESCRIPTION = "description";

    String SCHEME_ID_URI = "schemeIdUri";
    String VALUE = "value";

    long NOT_FOUND = -1;

    boolean hasValidRawData();

    String getType();

    String getUnderlyingType();

    long getStartTimeMS();

    long getRawStartTimeMS();

    long getDurationMS();

    int getCueIndex();

    JsonObject getUnderlyingContent();

    @Nullable JsonObject getParsedContent();

    @Nullable byte[] getRawData();
}
