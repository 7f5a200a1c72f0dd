package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcelable;

/**
 * Size and bitrate of a video stream.
 */
public interface VideoStreamMetaData extends Parcelable {
    int getWidth();

    int getHeight();

    int getBitrate();
}
