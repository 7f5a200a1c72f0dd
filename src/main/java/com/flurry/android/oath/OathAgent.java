package com.flurry.android.oath;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Oath side of the agent: hands the device GUID (the agent's install id) to registered
 * listeners, and starts a session at once on request.
 */
public final class OathAgent {
    /** Receives the GUID once it is known. */
    public interface GUIDFetchListener {
        void onGUIDFetched(String guid);
    }

    private static final CopyOnWriteArrayList<GUIDFetchListener> sListeners = new CopyOnWriteArrayList<>();

    private OathAgent() {
    }

    /** A listener registered after the GUID is known is told at once. */
    public static void registerGUIDFetchListener(GUIDFetchListener listener) {
        if (listener == null) {
            return;
        }
        sListeners.add(listener);
        String guid = FlurryAgent.getInstallId();
        if (guid != null) {
            listener.onGUIDFetched(guid);
        }
    }

    /** Called by the agent when it has made the GUID. */
    public static void notifyGUIDFetched(String guid) {
        for (GUIDFetchListener listener : sListeners) {
            listener.onGUIDFetched(guid);
        }
    }

    public static void startSessionImmediately(Context context, String version) {
        if (version != null) {
            FlurryAgent.setVersionName(version);
        }
        FlurryAgent.onStartSession(context);
    }
}
