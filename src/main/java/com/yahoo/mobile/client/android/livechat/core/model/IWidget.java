package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcelable;

/**
 * A room's widget; its type is ChatRoomInfo's parcel tag: 0 favor, 1 cheers.
 */
public interface IWidget extends Parcelable {
    int getWidgetType();
}
