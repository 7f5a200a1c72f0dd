package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.I13NEventBuffer;

import java.util.Properties;

/**
 * A sub component of YI13N that consolidates all tracking data. MemoryBuffer aggregates incoming data
 * and maintain an intermediate format that is ready to be flushed to disk. Data maintained by
 * MemoryBuffer is usually those came recently, until a flushToDisk is triggered, which hands
 * the buffer to the serializer and recreates the intermediate object.
 */

public class MemoryBuffer extends Actor {
    public static final String TAG = "MemoryBuffer";
    
    public NetworkSerializer mNetworkSerializer;
    public I13NEventBuffer mEventBuffer;
    public int mFlushCounter = 0;
    public int mMaxBufferCount;
    public static final int DEFAULT_MAX_EVENT_COUNT = 100; //default number of events stored in memory
    
    public MemoryBuffer(QueueBase queue, final NetworkSerializer serializer,
                        final Properties properties, final Context context) {
        super("NetworkSerializer", queue);
        runAsync(new Runnable() {
            @Override
            public void run() {
                mNetworkSerializer = serializer;
                I13NEventBuffer.setContext(context);
                mEventBuffer = new I13NEventBuffer();

                // A value that does not parse is logged and ignored. The check below then applies.
                try {
                    if (properties.containsKey("YI13NConfigOptionInMemoryMaxEvents")) {
                        mMaxBufferCount = Integer.parseInt(
                                properties.get("YI13NConfigOptionInMemoryMaxEvents").toString());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Max in-memory event count value not passed in correctly");
                }

                // Both the unset case and a zero or negative configured value fall back to 100
                // events.
                if (mMaxBufferCount <= 0) {
                    mMaxBufferCount = DEFAULT_MAX_EVENT_COUNT;
                }
            }
        });
    }
   
    /**
     * Add a new event into the buffer.
     * 
     * @param newEvent - The new Event that needs to add in buffer
     */
    public void addEvent(final Event newEvent) {
        final MemoryBuffer self = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null event still runs the flush checks below.
                if (newEvent != null) {
                    mEventBuffer.addEvent(newEvent);
                    Logger.d(TAG, "Event has been added to the event buffer");
                }
                
                // mFlushCounter runs from 0 to 5, so the first six times the buffer holds 3 or
                // more events it is flushed early. After that, only the size limit triggers a
                // flush, until resetFlushCounter. If both checks fire, the second queued flush
                // finds the buffer already swapped and empty, and does nothing.
                if (mFlushCounter <= 5 && mEventBuffer.length() >= 3) {
                    self.flushToDisk(null);
                    mFlushCounter++;
                }
                
                if (mEventBuffer.length() >= mMaxBufferCount) {
                    self.flushToDisk(null);
                }
                
            }
        });
    }
    
    /**
     * Trigger the flush of the internal data buffer. Note that this is an
     * asynchronous operation. It is guaranteed that the buffer is flushed to disk
     * before the callback.onCompleted is called.
     * <p>
     * This method is thread safe. Nothing is flushed and the callback is not
     * called when the buffer is empty.
     * 
     * @param callback - A callback that returns when the flush completes
     */
    public void flushToDisk(final Callback.FlushCallback callback) {
        Logger.d(TAG, "FlushToDisk has been triggered");
        final Actor self = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The buffer is swapped before serializing, so new events go into the fresh one.
                // The old buffer is cleaned up only when the serializer reports 0.
                if (mEventBuffer.length() > 0) {
                    final I13NEventBuffer flushedBuffer = mEventBuffer;
                    mEventBuffer = new I13NEventBuffer();
                    mNetworkSerializer.serializeAsync(flushedBuffer, new Callback.FlushCallback() {
                        @Override
                        public void onCompleted(final int errorCode) {
                            // The completion is moved back onto this actor's queue before the
                            // callback runs and before cleanup.
                            self.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    //always call the callback 
                                    if (callback != null) {
                                        callback.onCompleted(errorCode);
                                    }
                                    //purge the flushed buffer if there is no error
                                    if (errorCode == 0) {
                                        flushedBuffer.cleanup();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Reset flush counter to 0 to reallow certain flush amount
     */
    public void resetFlushCounter() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mFlushCounter = 0;
            }
        });
    }
    
}
