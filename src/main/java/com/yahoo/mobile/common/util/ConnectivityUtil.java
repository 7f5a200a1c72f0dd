/*
 * Answers connectivity questions through the ConnectivityManager of SharedStore's context and fans
 * network changes out to registered listeners. The first addListener that finds a
 * ConnectivityManager registers one default-network callback. That callback calls notifyListeners,
 * which posts to the main thread and calls a snapshot of the listener list. The video auto-play
 * choice is stored in SharedStore and combined with the current connection to decide whether
 * playback starts by itself.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.common.store.SharedStore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network state, its change listeners, and the video auto-play setting that depends on it.
 */
public class ConnectivityUtil {
    private static final String TAG = "ConnectivityUtil";

    /** Auto-play setting values: the index picked in the settings' auto-play options. */
    public static final int AUTOPLAY_ALWAYS = 0;
    /**
     * Default when no setting is stored; see getAutoPlaySetting.
     */
    public static final int AUTOPLAY_WIFI_ONLY = 1;
    public static final int AUTOPLAY_NEVER = 2;

    public interface ConnectivityListener {
        void notifyConnectivityChanged();
    }

    /**
     * Guarded by the ConnectivityUtil.class lock, through the synchronized static methods and the
     * block in notifyListeners.
     */
    private static final List<ConnectivityListener> listeners = new ArrayList<>();
    /**
     * Created at most once. It stays null until an addListener call finds a ConnectivityManager,
     * so registration waits for SharedStore to have a context.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    private static ConnectivityManager getConnectivityManager() {
        Context context = SharedStore.getInstance().context;
        // With no context yet, this is null, and every connectivity check below answers false.
        return context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isConnected() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static synchronized void addListener(ConnectivityListener listener) {
        // Duplicates are found by equals, so each listener is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        ConnectivityManager cm = getConnectivityManager();
        if (networkCallback == null && cm != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyListeners();
                }

                @Override
                public void onLost(Network network) {
                    notifyListeners();
                }
            };
            // Fires on network gain and loss of the system default network; onAvailable and onLost
            // both just trigger a notification.
            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public static synchronized void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    /** Tells each listener, on the main thread, that the connection changed. */
    public static void notifyListeners() {
        // Network callbacks arrive on a system thread, so listener calls are moved to the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ConnectivityListener> copy;
                // A copy is taken under the lock. Listeners can then add or remove themselves
                // while being notified, and the lock is not held during their calls.
                synchronized (ConnectivityUtil.class) {
                    copy = new ArrayList<>(listeners);
                }
                for (ConnectivityListener listener : copy) {
                    listener.notifyConnectivityChanged();
                }
            }
        });
    }

    public static int getAutoPlaySetting() {
        return SharedStore.getInstance().getInt(SharedStore.KEY_VIDEO_AUTOPLAY_SETTING, AUTOPLAY_WIFI_ONLY);
    }

    public static void setAutoPlaySetting(int setting) {
        SharedStore.getInstance().setInt(SharedStore.KEY_VIDEO_AUTOPLAY_SETTING, setting);
    }

    private static boolean isAutoPlayAllowed() {
        // Only 0 and 1 can allow play; AUTOPLAY_NEVER and any unknown stored value answer false.
        switch (getAutoPlaySetting()) {
            case AUTOPLAY_ALWAYS:
                return isConnected();
            case AUTOPLAY_WIFI_ONLY:
                return isWifiConnected();
            default:
                return false;
        }
    }

    /** Whether videos in content pages start by themselves now. */
    public static boolean isContentVideoPlay() {
        // Uses the same rule as isLiveTodayPlay: the auto-play setting combined with the current
        // connection.
        return isAutoPlayAllowed();
    }

    /** Whether the live video in the stream header starts by itself now. */
    public static boolean isLiveTodayPlay() {
        return isAutoPlayAllowed();
    }

    /** The first non-loopback IPv4 address of this device, or null. */
    public static String getLocalIpAddress() {
        try {
            // Any exception while listing interfaces or addresses is logged, and the method then
            // answers null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; the first match in the system's
                    // enumeration order wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "getLocalIpAddress failed", e);
        }
        return null;
    }
}
