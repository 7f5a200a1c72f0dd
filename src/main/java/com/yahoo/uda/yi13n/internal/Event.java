/*
 * An immutable record of one analytics event with the data snapshots taken when it was logged,
 * plus its conversion into one JSON object of an upload batch. toJSONObject writes the time, space
 * id, type code and sequence on every call. It merges the page parameters with network, device and
 * app fields under "pp". It adds link views, click info, telemetry, location and batch parameters
 * only when they are present.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

/**
 * One logged event with the snapshots of app, device, network and location data of its moment.
 */
public class Event {
    /**
     * Each type is written by its short code under "_etrg", for example CLICK as "lc".
     */
    public enum EventType {
        PAGEVIEW("pv"),
        EVENT("ev"),
        CLICK("lc"),
        TELEMETRY("tm");

        public final String code;

        EventType(String code) {
            this.code = code;
        }
    }

    public final EventType eventType;
    public final long spaceId;
    public final String screenName;
    public final String eventName;
    public final PageParams pageParams;
    public final LinkViews linkViews;
    public final ClickInfo clickInfo;
    public final JSONObject batchParams;
    /**
     * Written unchanged as "_ts" and "_ms".
     */
    public final int seconds;
    public final int millis;
    public final LocationData locationData;
    public final ReachabilityData reachabilityData;
    public final DeviceData deviceData;
    public final CookieData cookieData;
    public final AppData appData;
    public final Telemetry telemetry;
    public final Properties config;
    /**
     * Written as "_sq".
     */
    public final long sequence;

    public Event(EventType eventType, long spaceId, String screenName, String eventName, PageParams pageParams,
                 LinkViews linkViews, ClickInfo clickInfo, JSONObject batchParams, int seconds, int millis,
                 LocationData locationData, ReachabilityData reachabilityData, DeviceData deviceData,
                 CookieData cookieData, AppData appData, Telemetry telemetry, Properties config, long sequence) {
        this.eventType = eventType;
        this.spaceId = spaceId;
        this.screenName = screenName;
        this.eventName = eventName;
        this.pageParams = pageParams;
        this.linkViews = linkViews;
        this.clickInfo = clickInfo;
        this.batchParams = batchParams;
        this.seconds = seconds;
        this.millis = millis;
        this.locationData = locationData;
        this.reachabilityData = reachabilityData;
        this.deviceData = deviceData;
        this.cookieData = cookieData;
        this.appData = appData;
        this.telemetry = telemetry;
        this.config = config;
        this.sequence = sequence;
    }

    /** The event as one request of an upload batch. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_ts", seconds);
        json.put("_ms", millis);
        json.put("_s", spaceId);
        json.put("_etrg", eventType.code);
        json.put("_sq", sequence);
        if (screenName != null) {
            json.put("_sn", screenName);
        }
        if (eventName != null) {
            json.put("_E", eventName);
        }
        // An event without page params still gets a "pp" object. The caller's PageParams is left
        // unchanged because its toJSONObject builds a new object.
        JSONObject pp = pageParams == null ? new JSONObject() : pageParams.toJSONObject();
        // Network, device and app fields are added after the caller's pairs, so a caller key such
        // as "_nt" is overwritten.
        Utils.addToPageParams(pp, reachabilityData, deviceData, appData);
        json.put("pp", pp);
        if (linkViews != null) {
            json.put("lv", linkViews.toJSONArray());
        }
        if (clickInfo != null) {
            json.put("ci", clickInfo.toJSONObject());
        }
        if (telemetry != null) {
            json.put("tm", telemetry.toJSONObject());
        }
        // A NaN or infinite coordinate, speed or accuracy makes JSONObject.put throw;
        // I13NEventBuffer then leaves the whole event out of the batch.
        if (locationData != null) {
            JSONObject location = new JSONObject();
            location.put("lat", locationData.mLatitude);
            location.put("lon", locationData.mLongitude);
            location.put("alt", locationData.mAltitude);
            location.put("hacc", locationData.mHorizontalAccuracy);
            location.put("spd", locationData.mSpeed);
            location.put("dir", locationData.mDirAngle);
            location.put("ts", locationData.mTimestamp);
            // The surroundings array goes under "wifi" only when it is set.
            if (locationData.mSurroundings != null) {
                location.put("wifi", locationData.mSurroundings);
            }
            json.put("loc", location);
        }
        // An empty batch-params object is left out, just like a null one.
        if (batchParams != null && batchParams.length() > 0) {
            json.put("bp", batchParams);
        }
        return json;
    }
}
