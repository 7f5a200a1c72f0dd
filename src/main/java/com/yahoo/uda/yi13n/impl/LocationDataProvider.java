/*
 * Builds a location snapshot for analytics from Android's last-known fixes, the Google Play
 * services fused location and nearby Wi-Fi access points, then publishes it to observers through
 * mData. Lifecycle updates arrive in onReceived and are stored for okToTrack. A started or resumed
 * activity triggers init, which gets the system services and connects the Play services client,
 * followed by updateData. The connection callbacks run updateData again. updateData either clears
 * mData or fills it with the freshest fix plus a list of access points. forceOverride lets the app
 * substitute its own location, and most state changes are handed to runAsync.
 */
package com.yahoo.uda.yi13n.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.LocationData;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

// Requires Android permission "android.permission.ACCESS_FINE_LOCATION"
public class LocationDataProvider extends ProviderBase implements Observer.OnDataChangeObserver,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // get location data from sensor, google play service
    public LifeCycleData lifeCycleData;
    public WifiManager mWifiManager;
    public LocationManager mLocationManager;
    /**
     * Built once in init, but connect() runs on every init call until onConnected sets
     * mIsInitialized.
     */
    public GoogleApiClient mLocationClient;

    /**
     * Set to true only in onConnected. After a failed or pending connection, init keeps returning
     * early never and retries the connect.
     */
    public boolean mIsInitialized = false;
    /**
     * Defaults to true here. The constructor replaces it from the "enable_location_logging"
     * property.
     */
    public boolean mIsLocationTrackingEnabled = true;

    public LocationDataProvider(String providerKey, QueueBase queue, Properties properties, Context context) {
        super(providerKey, queue, properties, context);

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Tracking is disabled only when the property equals "false" in any letter case,
                // such as "FALSE". A missing property or a value like "no" keeps it enabled.
                if (mProperties.getProperty("enable_location_logging", "true").equalsIgnoreCase("false")) {
                    mIsLocationTrackingEnabled = false;
                } else {
                    mIsLocationTrackingEnabled = true;
                }
            }
        });
    }

    /**
     * Enables or disables location tracking feature.
     *
     * @param isEnabled true to be enabled, false otherwise
     */
    public void enableLocationTracking(final boolean isEnabled) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mIsLocationTrackingEnabled = isEnabled;
                // Refreshing right away makes a disable take effect at once. okToTrack then fails,
                // so updateData sets mData to null and notifies observers.
                forceRefresh(null);
            }
        });
    }

    /**
     * Gives an opportunity for an app to override the location data being provided.
     *
     * @param location an instance of location object
     * @param params   attributes for a particular page
     * @param callback notified with the resulting location data, may be null
     */
    public void forceOverride(final Location location, final PageParams params,
                              final Callback.LocationDataForceOverrideCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONArray surroundings = new JSONArray();
                // These zeros and the empty surroundings are published as they stand when there is
                // no prior data and no location.
                double latitude = 0.0f, longitude = 0.0f, altitude = 0.0f;
                float horizontalAccuracy = 0.0f, speed = 0.0f, dirAngle = 0.0f;
                long timestamp = 0L;
                PageParams pageParams = params;

                // With prior data, its values and surroundings are the base. A non-null location
                // replaces only the coordinates, accuracy, speed, bearing and time, so the earlier
                // access-point list is kept.
                if (mData != null) {
                    LocationData oldData = (LocationData) mData;
                    latitude = oldData.mLatitude;
                    longitude = oldData.mLongitude;
                    altitude = oldData.mAltitude;
                    horizontalAccuracy = oldData.mHorizontalAccuracy;
                    speed = oldData.mSpeed;
                    dirAngle = oldData.mDirAngle;
                    timestamp = oldData.mTimestamp;
                    surroundings = oldData.mSurroundings;
                    pageParams = params;

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        altitude = location.getAltitude();
                        horizontalAccuracy = location.getAccuracy();
                        speed = location.getSpeed();
                        dirAngle = location.getBearing();
                        // Location time is in milliseconds and is stored in whole seconds, so 1700
                        // ms becomes 1.
                        timestamp = location.getTime() / 1000L;

                        if (params != null) {
                            pageParams = params;
                        }
                    }
                } else if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    altitude = location.getAltitude();
                    horizontalAccuracy = location.getAccuracy();
                    speed = location.getSpeed();
                    dirAngle = location.getBearing();
                    timestamp = location.getTime() / 1000L;

                    surroundings = new JSONArray();
                    pageParams = params;
                }

                // The snapshot carries the page params, and observers see it before the callback
                // receives status 0.
                mData = new LocationData(latitude, longitude, altitude, horizontalAccuracy, speed, dirAngle, timestamp,
                        surroundings, pageParams);
                notifyObservers();

                if (callback != null) {
                    callback.onCompleted(0, (LocationData) mData);
                }
            }
        });
    }

    /**
     * Initializes the location clients and refreshes the location data.
     */
    @Override
    public void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // init comes first so the services exist. updateData can still use LocationManager
                // fixes even if the Play services client has not connected yet.
                init();
                updateData();
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    // returns the fresher of two locations, handling possible null values
    public Location freshestLocation(final Location loc_a, final Location loc_b) {
        // A null argument loses to a non-null one. Two nulls give null.
        if (loc_a == null && loc_b != null) {
            return loc_b;
        } else if (loc_a != null && loc_b == null) {
            return loc_a;
        } else if (loc_a == null && loc_b == null) {
            return null;
        } else {
            // The comparison is strict, so on equal times loc_b wins. With both at 500, loc_b is
            // returned.
            return (loc_a.getTime() > loc_b.getTime()) ? loc_a : loc_b;
        }
    }

    public void init() {
        // Once onConnected has run, later calls skip setup entirely.
        if (mIsInitialized) {
            return;
        }

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        // Any exception while building or connecting the client is only logged. Passive and
        // network fixes from LocationManager remain usable.
        try {
            if (mLocationClient == null) {
                mLocationClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            mLocationClient.connect();
        } catch (Exception ex) {
            // not able to use gp location service
            Logger.w("LocationDataProvider", "Error happened when trying to initialize the gp location client", ex);
        }
    }

    public boolean isLocationLoggingEnabled() {
        // A one-element array lets the anonymous Runnable write a result, because it can only
        // capture final locals.
        final boolean[] results = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                results[0] = locationLoggingEnabled();
            }
        });
        return results[0];
    }

    public boolean locationLoggingEnabled() {
        return mIsLocationTrackingEnabled;
    }

    public boolean okToTrack() {
        // Tracking needs at least one location source, the Wi-Fi manager and the enabled flag.
        boolean doitnow =
                (((mLocationManager != null) || (mLocationClient != null)) && mWifiManager != null &&
                        locationLoggingEnabled());

        if (doitnow) {
            // This uses the last lifecycle data stored by onReceived. With none received yet, the
            // activity counts as not started.
            boolean activityStarted = (lifeCycleData != null) &&
                    ((lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STARTED) ||
                            (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED));
            // On API 29 and above, a granted background location permission lets tracking go ahead
            // whatever the activity state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mContext.checkCallingOrSelfPermission(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    activityStarted = true;
                }
            }
            doitnow = (doitnow && activityStarted);

            if (doitnow) {
                boolean network_enabled = false;
                try {
                    // A RuntimeException from the provider query counts as the provider being
                    // disabled.
                    network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (RuntimeException ex) {}
                boolean gps_enabled = false;
                try {
                    gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (RuntimeException ex) {}

                try {
                    int perm_fine = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    int perm_coarse = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    int perm_state = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);

                    // All three must hold: Wi-Fi state permission, fine or coarse location
                    // permission, and the network or GPS provider enabled. Coarse plus Wi-Fi state
                    // with only the network provider on gives true.
                    doitnow = ((perm_state == PackageManager.PERMISSION_GRANTED) &&
                            ((perm_fine == PackageManager.PERMISSION_GRANTED) ||
                                    (perm_coarse == PackageManager.PERMISSION_GRANTED)) &&
                            (network_enabled || gps_enabled));
                } catch (RuntimeException ex) {
                    doitnow = false;
                }
            }
        }
        return doitnow;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The client can call back at any time, so the state change and refresh are handed to
        // runAsync.
        Logger.d("LocationDataProvider", "GP Location connection has been established");
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Marking the provider initialized makes later init calls return early instead of
                // reconnecting.
                mIsInitialized = true;
                updateData();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // mIsInitialized stays false, so the next init call tries to connect again.
        Logger.w("LocationDataProvider", "GP Location connection failed :" + result);
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Refreshing still publishes LocationManager-based data, or clears it, even
                // without Play services.
                updateData();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.w("LocationDataProvider", "GP Location connection suspended :" + cause);
        // try to reconnect the connection here
        runAsync(new Runnable() {
            @Override
            public void run() {
                mLocationClient.connect();
            }
        });
    }

    @Override
    public void onReceived(final ProviderBase source, final DataCapsuleBase data) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Only lifecycle data is handled. It is stored for okToTrack in every state, but
                // setup and refresh run only on start or resume.
                if (source instanceof LifeCycleDataProvider) {
                    lifeCycleData = (LifeCycleData) data;
                    if ((lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STARTED) ||
                            (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED)) {
                        init();
                        updateData();
                    }
                }
            }
        });
    }

    @Override
    public void updateData() {
        super.updateData();

        // force remove the old data;
        if (!okToTrack()) {
            mData = null;
            notifyObservers();
            return;
        }

        // only want to use passive location info under the right permissions
        Location ploc = null;
        if (okToTrack()) {
            boolean passive_allowed;
            try {
                // The passive provider needs fine location specifically; coarse alone is not
                // enough here.
                passive_allowed = (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
            } catch (RuntimeException ex) {
                passive_allowed = false;
            }
            if (passive_allowed) {
                ploc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        // only want to use network location info under the right permissions
        Location nloc = null;
        if (okToTrack()) {
            boolean network_allowed;
            try {
                int perm_fine = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int perm_coarse = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                // Network fixes accept either fine or coarse permission, provided the network
                // provider is enabled.
                network_allowed = ((perm_fine == PackageManager.PERMISSION_GRANTED) ||
                        (perm_coarse == PackageManager.PERMISSION_GRANTED)) &&
                        (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            } catch (RuntimeException ex) {
                network_allowed = false;
            }
            if (network_allowed) {
                nloc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        // only want to use google play services info under the right permissions
        Location gloc = null;
        // The fused fix is read only from a connected client. Both catch branches just log and
        // leave gloc null.
        if (okToTrack())
            if ((mLocationClient != null) && (mLocationClient.isConnected())) {
                try {
                    gloc = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                } catch (IllegalStateException ex) {
                    Logger.w("LocationDataProvider",
                            new StringBuilder("GP service location data retrieval error ")
                                    .append(ex.toString()).toString());
                } catch (Exception ex) {
                    Logger.w("LocationDataProvider",
                            new StringBuilder("GP service location data retrieval error ")
                                    .append(ex.toString()).toString());
                }
            }

        // now let's see what data we really got
        Location location = freshestLocation(freshestLocation(ploc, gloc), nloc);
        // If none of the three sources gave a fix, the data is cleared rather than kept stale.
        if (location == null) {
            mData = null;
            notifyObservers();
            return;
        }

        // construct surrounding data, if any
        JSONArray surroundings = new JSONArray();
        // The BSSID of the current connection is used to flag the matching scan result as
        // connected.
        String connectionMac = mWifiManager.getConnectionInfo().getBSSID();
        List<ScanResult> access_points = null;
        try {
            // A failure here leaves access_points null, so the surroundings list stays empty.
            access_points = mWifiManager.getScanResults();
        } catch (Exception ex) {
            // may get an exception when wifi permission is not allowed
        }

        if (access_points != null) {
            for (ScanResult ap_data : access_points) {
                JSONObject one_ap = new JSONObject();
                try {
                    one_ap.put("ssid", ap_data.SSID);
                    // Signal level is stored as a string, so -60 becomes "-60".
                    one_ap.put("ss", Integer.toString(ap_data.level));
                    one_ap.put("mac", ap_data.BSSID);
                    if (ap_data.BSSID.equals(connectionMac)) {
                        one_ap.put("connected", 1);
                    }
                } catch (Exception ex) {
                    Logger.w("LocationDataProvider", "Error happened when constructing one ap :", ex);
                }
                surroundings.put(one_ap);
            }
        }

        // everything worked, provide some awesome data
        mData = new LocationData(
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getAccuracy(),
                location.getSpeed(),
                location.getBearing(),
                location.getTime() / 1000L,
                surroundings);

        notifyObservers();
    }
}
