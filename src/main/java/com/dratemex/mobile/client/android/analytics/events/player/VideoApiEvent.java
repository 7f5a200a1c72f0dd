/*
 * A mutable result of one video metadata request, tied to a media item and never to a break item.
 * Callers create it with the media item and fill in the request and response details through
 * chained setters. They then dispatch it to the collector under the VIDEO_API type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The outcome of a video metadata request for a media item.
 */
public class VideoApiEvent extends TelemetryEventWithMediaItem {

    /**
     * Each field below starts at its Java default (null, 0 or false) until its setter is called,
     * so an unset status code reads as 0.
     */
    private String requestUrl;
    private long networkLatency;
    private String rawString;
    private int statusCode;
    /**
     * A string rather than a number, so the length is passed on in whatever form the caller gives.
     */
    private String responseLength;
    private boolean hasHlsPre;
    private boolean error;
    private String errorCode;
    private String errorDetails;

    public VideoApiEvent(MediaItem mediaItem) {
        // The constructor always passes null as the break item, so getBreakItem() returns null for
        // this event.
        super(mediaItem, null);
    }

    /**
     * Each setter returns this so all the details can be chained in one expression.
     */
    public VideoApiEvent setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public VideoApiEvent setNetworkLatency(long networkLatency) {
        this.networkLatency = networkLatency;
        return this;
    }

    public VideoApiEvent setRawString(String rawString) {
        this.rawString = rawString;
        return this;
    }

    public VideoApiEvent setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public VideoApiEvent setResponseLength(String responseLength) {
        this.responseLength = responseLength;
        return this;
    }

    public VideoApiEvent setHasHlsPre(boolean hasHlsPre) {
        this.hasHlsPre = hasHlsPre;
        return this;
    }

    public VideoApiEvent setError(boolean error) {
        this.error = error;
        return this;
    }

    public VideoApiEvent setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public VideoApiEvent setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
        return this;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public long getNetworkLatency() {
        return networkLatency;
    }

    public String getRawString() {
        return rawString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseLength() {
        return responseLength;
    }

    public boolean hasHlsPre() {
        return hasHlsPre;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_API.toString();
    }

    @Override
    public String toString() {
        // Logs only the URL, status code and error fields; latency, raw body, length, error
        // details and the HLS flag are left out.
        return "VideoApiEvent{requestUrl=" + requestUrl + ", statusCode=" + statusCode + ", error=" + error
                + ", errorCode=" + errorCode + "} " + super.toString();
    }
}
