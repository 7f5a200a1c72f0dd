/*
 * An immutable location fix: coordinates, altitude, horizontal accuracy, speed, direction,
 * timestamp, an optional surroundings array and optional page params. Event.toJSONObject writes
 * everything except the page params under "loc", and adds "wifi" only when the surroundings are
 * non-null.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.PageParams;

import org.json.JSONArray;

public class LocationData extends DataCapsuleBase {
    public final double mLatitude;
    public final double mLongitude;
    public final double mAltitude;
    public final float mHorizontalAccuracy;
    public final float mSpeed;
    public final float mDirAngle;
    public final long mTimestamp;
    public final JSONArray mSurroundings;
    public final PageParams mPageParams;

    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed,
                        float dirAngle, long timestamp, JSONArray surroundings) {
        // The shorter constructor leaves the page params null.
        this(latitude, longitude, altitude, horizontalAccuracy, speed, dirAngle, timestamp, surroundings, null);
    }

    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed,
                        float dirAngle, long timestamp, JSONArray surroundings, PageParams pageParams) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mHorizontalAccuracy = horizontalAccuracy;
        mSpeed = speed;
        mDirAngle = dirAngle;
        mTimestamp = timestamp;
        mSurroundings = surroundings;
        mPageParams = pageParams;
    }
}
