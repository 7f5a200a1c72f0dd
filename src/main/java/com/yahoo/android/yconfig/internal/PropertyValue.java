package com.yahoo.android.yconfig.internal;

import com.google.gson.annotations.SerializedName;

/**
 * A scheduled value of a property: in force from the start date (inclusive) to the end date
 * (exclusive), both in milliseconds.
 */
public class PropertyValue implements Comparable<PropertyValue> {
    @SerializedName("mValue")
    public Object mValue;
    @SerializedName("mStartDate")
    public long mStartDate;
    @SerializedName("mEndDate")
    public long mEndDate;

    public PropertyValue(Object value, long startDate, long endDate) {
        mValue = value;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Object getValue() {
        return mValue;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    /** Earlier start first, then earlier end (as ValueQueue's comparator), so a restored queue keeps its order. */
    @Override
    public int compareTo(PropertyValue other) {
        return ValueQueue.PROPERTY_VALUE_COMPARATOR.compare(this, other);
    }

    public String debugInfo() {
        return "value " + mValue + " from " + mStartDate + " to " + mEndDate;
    }
}
