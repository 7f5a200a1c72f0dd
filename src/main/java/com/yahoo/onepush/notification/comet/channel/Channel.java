package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A communication channel between a comet client and a server.
 * <p/>
 * A channel is either a service channel, or a meta channel. Service channels are used by applications to exchange
 * application specific messages. Meta channels are used internally by the comet SDK; their listeners are
 * removed once a message has been dispatched to them.
 */
public class Channel {

    public static final String DISCONNECT = "/meta/disconnect";
    public static final String CONNECT = "/meta/connect";
    public static final String SUBSCRIBE = "/meta/subscribe";
    public static final String UNSUBSCRIBE = "/meta/unsubscribe";
    public static final String HANDSHAKE = "/meta/handshake";

    public final String name;
    /**
     * This is a synchronized list. Code that iterates it, including callers of getListeners(),
     * must hold its lock.
     */
    public final List<ChannelListener> listeners = Collections.synchronizedList(new ArrayList<ChannelListener>());

    // if the channel is a slave one to a master one
    public boolean slave;

    public Channel(final String name) {
        this.name = name;
    }

    /**
     * Matches exactly against the five names above. Any other "/meta/..." name counts as an
     * application channel.
     */
    public static boolean isMetaChannelName(String name) {
        return (name.equals(HANDSHAKE) || name.equals(CONNECT) || name.equals(DISCONNECT) ||
                name.equals(SUBSCRIBE) || name.equals(UNSUBSCRIBE));
    }

    /**
     * Adds a listener for this channel.
     *
     * @param listener Listener that listens to this channel.
     */
    public void addListener(final ChannelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are selected under the lock but invoked after it is released. A callback may
     * therefore add listeners or dispatch again without a ConcurrentModificationException.
     */
    public final void dispatch(Message message, CometException exception) {
        // separate dispatch list into a distinct list to avoid concurrent modification of listeners
        List<ChannelListener> dispatchList = new ArrayList<>();
        // removes unnecessary meta channel listeners
        synchronized (listeners) {
            Iterator<ChannelListener> it = listeners.iterator();
            while (it.hasNext()) {
                ChannelListener listener = it.next();
                // A null interest matches every message. Otherwise the interest must equal the
                // message's subscription.
                if (listener.getInterest() == null || listener.getInterest().equals(message.getSubscription())) {
                    dispatchList.add(listener);
                    // Meta channel listeners are one-shot: each matching one is removed as it is
                    // selected, so it sees exactly one response or failure.
                    if (isMetaChannel()) {
                        // delete when message listeners are dispatched
                        it.remove();
                    }
                }
            }
        }
        // dispatch message to listeners
        Iterator<ChannelListener> it = dispatchList.iterator();
        while (it.hasNext()) {
            ChannelListener listener = it.next();
            // A non-null exception turns the whole dispatch into failure callbacks. No listener
            // gets both callbacks for one dispatch.
            if (exception == null) {
                listener.onReceive(message);
            } else {
                listener.onFailureToSend(message, exception);
            }
        }
    }

    /**
     * Returns all listeners listening for events on this channel, added via {@link #addListener(ChannelListener)}.
     *
     * @return the synchronized list of the channel's listeners.
     */
    public List<ChannelListener> getListeners() {
        return listeners;
    }

    /**
     * Returns the channel name, such as {@code /foo/bar}.
     *
     * @return the subscription channel name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns true if the channel is a meta channel.
     *
     * @return true if this is a meta channel false otherwise.
     */
    public boolean isMetaChannel() {
        return isMetaChannelName(name);
    }

    public boolean isSlaveChannel() {
        return slave;
    }

    public void markAsSlaveChannel() {
        slave = true;
    }
}
