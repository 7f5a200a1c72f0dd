package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.message.MessageHandler;

/**
 * Represents a callback on a Channel Listener.
 * <p/>
 * A listener with an interest only receives messages whose subscription equals that interest; a listener
 * without an interest receives all messages of its channel.
 */
public abstract class ChannelListener implements MessageHandler {

    /**
     * Null means the listener accepts every message on its channel. Otherwise it is compared with
     * equals against Message.getSubscription().
     */
    public final String interest;

    public ChannelListener() {
        this(null);
    }

    public String getInterest() {
        return interest;
    }

    public ChannelListener(String subscription) {
        interest = subscription;
    }
}
