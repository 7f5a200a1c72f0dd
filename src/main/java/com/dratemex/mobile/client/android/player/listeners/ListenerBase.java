package com.dratemex.mobile.client.android.player.listeners;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners a player's multiplexer hands each callback on to. Each listener interface's Base
 * extends it: calling a Base's callback calls it on every registered listener.
 */
public abstract class ListenerBase<T> {
    protected final CopyOnWriteArraySet<T> listeners = new CopyOnWriteArraySet<>();

    public void registerListener(T listener) {
        if (listener != null && listener != this) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(T listener) {
        listeners.remove(listener);
    }

    /** Drops every registered listener. */
    public void destroy() {
        listeners.clear();
    }
}
