package com.yahoo.mobile.client.android.mbox.listener;

import com.yahoo.mobile.client.android.mbox.model.MboxMessage;

/** Told of a message the user tapped that the host app handles. */
public interface MboxMessageClickListener {
    void onMessageClicked(MboxMessage message);
}
