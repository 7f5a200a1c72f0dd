package com.dratemex.mobile.client.android.player.data;

import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.dratemex.mobile.client.android.SafeRunnable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents a watch together event item which contains duration, id and data for the message.
 * Contains start parsing in background method to kick off a support thread to parse
 * the data field into a POJO for consumption by WatchTogetherEventItem.WatchTogetherParseListener.
 */
public class WatchTogetherEventItem {
    /**
     * Called on the background parse thread, not the caller's thread.
     */
    public interface WatchTogetherParseListener {
        void onParse(WatchTogetherEventData watchTogetherEventData);
    }

    public final long id, duration;
    public boolean parseStarted;
    public WatchTogetherParseListener parseListener;
    public final byte[] data;
    /**
     * Static, so these limits are shared by every event item in the process.
     */
    public static final AtomicInteger runningParseCount = new AtomicInteger();
    public static final AtomicInteger queuedParseCount = new AtomicInteger();

    /**
     * Creates an event item with the given id, duration and data.
     *
     * @param id the id of this event
     * @param duration the duration
     * @param data the associated data
     */
    public WatchTogetherEventItem(final long id, final long duration, final byte[] data) {
        this.id = id;
        this.duration = duration;
        this.data = data;
    }

    /**
     * Returns the duration for this event.
     * @return the duration of this event.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Returns the id for this event.
     * @return the id of this event.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets a listener that will be called when the parsing is completed.
     * @param watchTogetherParseListener an onParse listener for the parsing of the data event.
     */
    public void setWatchTogetherParseListener(WatchTogetherParseListener watchTogetherParseListener) {
        parseListener = watchTogetherParseListener;
    }

    /**
     * Begins parsing the data byte array in the background and notifying through
     * WatchTogetherParseListener.
     */
    public void startParsingDataInBackground() {

        // Limits on queued and running parse threads; requests beyond them are ignored.
        if (WatchTogetherEventItem.queuedParseCount.get() > 5) {
            // Returns when 6 or more parses are queued, or 4 or more are running. A rejected call
            // leaves parseStarted false, so the same item can try again later.
            return;
        }
        if (WatchTogetherEventItem.runningParseCount.incrementAndGet() > 4) {
            WatchTogetherEventItem.runningParseCount.getAndDecrement();
            return;
        }

        // Only a call that passed the limits marks the item as started. A second accepted call
        // throws.
        if (parseStarted) {
            WatchTogetherEventItem.runningParseCount.getAndDecrement();
            throw new IllegalStateException("asked to startParsingMessageDataInBackground twice");
        }
        SafeRunnable literal = new SafeRunnable() {
            @Override
            public void safeRun() {
                // The count was raised at the limit check, before this thread was created.
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    Log.d("WatchTogetherEventItem","started background parsing for:" + getId());

                    // copy bytes
                    byte[] dataCopy = Arrays.copyOfRange(data, 0, data.length);

                    String parseString = new String(dataCopy, StandardCharsets.UTF_8);
                    Gson gson = new Gson();
                    WatchTogetherEventData value = gson.fromJson(parseString, WatchTogetherEventData.class);
                    // The listener is read when parsing finishes. A listener set after that point
                    // is never notified.
                    if (parseListener != null) {
                        parseListener.onParse(value);
                    }
                } catch (Exception ex) {
                    // Malformed data or a listener failure is logged and swallowed. In that case
                    // the listener gets no call.
                    Log.d("WatchTogetherEventItem","exception " + ex);
                } finally {
                    // Decrementing in finally keeps failed parses from permanently using up one of
                    // the running slots.
                    WatchTogetherEventItem.runningParseCount.getAndDecrement();
                    Log.d("WatchTogetherEventItem","ended background parsing for:" + getId());
                }
            }
        };
        Thread thread = new Thread(literal);
        // Set on the caller's thread before start, so the double-start check does not depend on
        // the worker.
        parseStarted = true;
        thread.start();
    }
}
