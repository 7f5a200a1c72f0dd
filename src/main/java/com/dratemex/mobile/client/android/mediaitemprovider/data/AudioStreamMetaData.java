package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcelable;

/**
 * Language and bitrate of an audio stream.
 */
public interface AudioStreamMetaData extends Parcelable {
    String getLanguage();

    int getBitrate();
}
