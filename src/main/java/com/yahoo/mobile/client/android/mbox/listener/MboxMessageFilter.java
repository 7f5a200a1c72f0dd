package com.yahoo.mobile.client.android.mbox.listener;

/** Decides which tapped messages go to the host app's {@link MboxMessageClickListener}. */
public interface MboxMessageFilter {
    boolean shouldHandleMessage(String messageAppId);
}
