package com.dratemex.mobile.client.android.mediaitemprovider.data;

/**
 * Identifies a media item at its provider: the id, where it is asked for and its instrumentation.
 */
public interface MediaItemIdentifier {
    String getId();

    String getBaseUrl();

    Object getMediaItemInstrumentation();

    String getQueryString();
}
