/*
 * Keeps one listener list per event id, sorted by descending priority. registerListener ignores a
 * listener already in that id's list and sorts again after each add. sendEvent copies the list
 * under the lock and calls the listeners outside it, so a listener may register or unregister
 * during delivery without changing the current send. An id with no list delivers nothing.
 */
package com.flurry.android.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers ad events by id to the listeners registered for that id, higher priority first, on the
 * sender's thread.
 */
public final class EventBus {
    public interface EventListener {
        void onMessage(int id, Object target, YmadEvent event);

        int getPriority();
    }

    private static final EventBus sInstance = new EventBus();
    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return sInstance;
    }

    public synchronized void registerListener(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
            // For example, priority 1 registered before priority 5 gives the order 5, 1. List.sort
            // is stable, so equal priorities keep their registration order.
            list.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        }
    }

    public synchronized void unregisterListener(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list != null) {
            // An emptied list stays in the map, and sendEvent then iterates an empty copy.
            list.remove(listener);
        }
    }

    public void sendEvent(int id, Object target, YmadEvent event) {
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(id);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onMessage(id, target, event);
        }
    }
}
