/*
 * Single-method callback interfaces that the logger's actors use to report the end of refreshes,
 * flushes, file writes and reads, and location overrides, each with an int status code.
 */
package com.yahoo.uda.yi13n.internal;

import org.json.JSONObject;

/**
 * Completion callbacks of the logger's actors; a code of 0 means success.
 */
public interface Callback {

    interface ForceRefreshCallback {
        void onCompleted(int status);
    }

    interface TMForceRefreshCallback {
        void onCompleted(int status, int result);
    }

    interface FlushCallback {
        void onCompleted(int errorCode);
    }

    interface FileContentWriteCallback {
        void onCompleted(int error);
    }

    interface FileContentReadCallback {
        void onCompleted(int status, JSONObject json);
    }

    interface LocationDataForceOverrideCallback {
        void onCompleted(int status, LocationData data);
    }
}
