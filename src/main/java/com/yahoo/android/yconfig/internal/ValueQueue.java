/*
 * Resolves one key's value at a given time. A set exp value always wins; otherwise the queue of
 * dated PropertyValues is scanned in start order for an entry active at that time, with the
 * feature value as the last fallback. Reading a value removes entries whose time has passed.
 */
package com.yahoo.android.yconfig.internal;

import app.strings.StringHelper;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * ValueQueue represents a queue of values obtained from Config API per key.
 */
public class ValueQueue {

    public static int INITIAL_QUEUE_SIZE = 3;

    /**
     * Orders by start date, then by end date, so [5,20) comes before [10,15), and [5,10) comes
     * before [5,20).
     */
    public static Comparator<PropertyValue> PROPERTY_VALUE_COMPARATOR =
            new Comparator<PropertyValue>() {
                @Override
                public int compare(PropertyValue o1, PropertyValue o2) {
                    if (o1.getStartDate() < o2.getStartDate()) {
                        return -1;
                    } else if (o1.getStartDate() > o2.getStartDate()) {
                        return 1;
                    } else if (o1.getEndDate() < o2.getEndDate()) {
                        return -1;
                    } else if (o1.getEndDate() > o2.getEndDate()) {
                        return 1;
                    }
                    return 0;
                }
            };

    @SerializedName("mQueue")
    private PriorityBlockingQueue<PropertyValue> mQueue;

    /**
     * Once set, insertValue ignores new entries and getCurrentValue returns this without touching
     * the queue.
     */
    @SerializedName("mExpValue")
    public Object mExpValue;

    @SerializedName("mFeatureValue")
    public Object mFeatureValue;


    public String debugInfo() {
        final StringBuilder sb = new StringBuilder();
        if (mExpValue != null) {
            sb.append(StringHelper.newBuilder("exp value").append(mExpValue).append("\n").toString());
        }
        if (mFeatureValue != null) {
            sb.append(StringHelper.newBuilder("feature value").append(mFeatureValue).append("\n").toString());
        }
        if (mQueue != null) {
            int i = 0;
            // Draining a copy lists the entries in priority order without emptying the real queue.
            final PriorityBlockingQueue<PropertyValue> copy = new PriorityBlockingQueue<PropertyValue>(mQueue);
            while (!copy.isEmpty()) {
                PropertyValue pp = copy.poll();
                sb.append("entry " + i + "\n");
                sb.append(pp.debugInfo() + "\n");
                i++;
            }
        }
        return sb.toString();
    }

    public Object getCurrentValue() {
        return getCurrentValue(System.currentTimeMillis());
    }

    public Object getExpValue() {
        return mExpValue;
    }

    public Object getFeatureValue() {
        return mFeatureValue;
    }

    public PriorityBlockingQueue<PropertyValue> getInternalQueue() {
        return mQueue;
    }

    /**
     * The queue is created on the first insert with the start-date comparator; null entries are
     * ignored.
     */
    public void insertValue(PropertyValue entry) {
        if (mExpValue != null) {
            return;
        }
        if (entry != null) {
            if (mQueue == null) {
                mQueue = new PriorityBlockingQueue<PropertyValue>(INITIAL_QUEUE_SIZE, PROPERTY_VALUE_COMPARATOR);
            }
            mQueue.offer(entry);
        }
    }

    public void setExpValue(Object expValue) {
        mExpValue = expValue;
    }

    public void setFeatureValue(Object expValue) {
        mFeatureValue = expValue;
    }

    /**
     * Example: with entries [10,20) and [30,40) at time 25, the first is past its end and is
     * removed, and the second has not started, so scanning stops and the feature value, possibly
     * null, is returned.
     */
    public Object getCurrentValue(long time) {
        if (mExpValue != null) {
            return mExpValue;
        }
        if (mQueue != null) {
            while (!mQueue.isEmpty()) {
                PropertyValue pp = mQueue.peek();
                // Only the head is checked, and the window is half-open, so an entry is not active
                // at its end date.
                if (pp.getStartDate() <= time && time < pp.getEndDate()) {
                    return pp.getValue();
                }
                if (time < pp.getStartDate()) {
                    break;
                }

                // Remove the item from the queue since its start and end date have
                // passed.
                mQueue.poll();
            }
        }
        if (mFeatureValue != null) {
            return mFeatureValue;
        }
        return null;
    }
}
