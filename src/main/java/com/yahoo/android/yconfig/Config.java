package com.yahoo.android.yconfig;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;
import com.yahoo.android.yconfig.internal.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that implements all the logic to retrieve configuration properties.
 */
public class Config {
    /**
     * Cache policies accepted when requesting a configuration from ConfigManager.
     */
    public enum CachePolicy {
        /**
         * Only the deprecated getAppConfig and getDomainConfig overloads take a policy.
         */
        UseLocalCache,
        UseLocalCacheNoDisqualification,
        IgnoreLocalCache
    }
    public final String domain;
    /**
     * Every getter dereferences this without a check, so it must be non-null.
     */
    public final SnapShots snapshots;
    /**
     * Used only by the resource-id overloads, to turn an id into a property name.
     */
    public Context context;
    public Object extra;

    public Config(Context context, String domain, SnapShots verSnapShots) {
        this(context, domain, null, verSnapShots);
    }

    /**
     * extra is stored as given and is never read by this class.
     */
    public Config(Context context, String domain, Object extra, SnapShots verSnapShots) {
        this.context = context;
        this.domain = domain;
        this.extra = extra;
        this.snapshots = verSnapShots;
    }

    /**
     * Returns the boolean property value from the latest snapshot.
     *
     * @return boolean property value from the latest snapshot, else from the original snapshot. If unavailable, false is returned.
     */
    public boolean getLatestBoolean(String name) {
        return getLatestBoolean(name, false);
    }

    /**
     * Returns the boolean property value from the latest snapshot.
     *
     * @return boolean property value from the latest snapshot, else from the original snapshot. If unavailable, the defaultValue is returned.
     */
    public boolean getLatestBoolean(String name, boolean defaultValue) {
        // Lookup rule shared by every getLatest* method. If the latest snapshot exists and its
        // data contains the key, that entry decides the result. The original snapshot is consulted
        // only when the latest snapshot or the key is missing.
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                Boolean value = ExperimentsDataStore.getBoolean(key, experimentsData);
                // A key present in the latest snapshot whose value does not convert yields
                // defaultValue. It does not fall back to the original snapshot's value.
                return value == null ? defaultValue : value;
            } else {
                return getBoolean(name, defaultValue);
            }
        } else {
            return getBoolean(name, defaultValue);
        }
    }

    /**
     * Returns the boolean property value from the original snapshot.
     *
     * @return boolean property value from the original snapshot. If unavailable, false is returned.
     */
    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * Returns the boolean property value from the original snapshot.
     *
     * @return boolean property value from the original snapshot. If unavailable, the defaultValue is returned.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        // Keys combine this Config's domain with the name, so the same name in another domain is a
        // different property.
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            Boolean value = ExperimentsDataStore.getBoolean(key, vset.getExperimentsData());
            return value == null ? defaultValue : value.booleanValue();
        } else {
            return defaultValue;
        }
    }

    public boolean getBoolean(int resid) {
        return getBoolean(resid, false);
    }

    public boolean getBoolean(int resid, boolean defaultValue) {
        // The key is the full name from Resources.getResourceName, in "package:type/entry" form,
        // not the bare entry name. An unknown id throws Resources.NotFoundException.
        return getBoolean(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /** Returns String property value from the latest snapshot or null if unavailable. */
    public String getLatestString(String name) {
        return getLatestString(name, null);
    }

    /**
     * Returns String property value from the latest snapshot, else from the original snapshot, or defaultValue if unavailable.
     */
    public String getLatestString(String name, String defaultValue) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();

        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                String value = ExperimentsDataStore.getValue(key, experimentsData);
                // An empty string counts as unavailable, so a property explicitly set to "" still
                // yields defaultValue.
                return Utils.isEmpty(value) ? defaultValue : value;
            } else {
                return getString(name, defaultValue);
            }
        } else {
            return getString(name, defaultValue);
        }
    }

    /**
     * Returns null when the property is missing or empty.
     */
    public String getString(String name) {

        return getString(name, null);
    }

    /** Returns String property value from the original snapshot, or defaultValue if unavailable or empty. */
    public String getString(String name, String defaultValue) {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            String pv = ExperimentsDataStore.getValue(key, vset.getExperimentsData());
            // Same empty-string rule as the latest lookup: "" gives defaultValue.
            return Utils.isEmpty(pv) ? defaultValue : pv;
        } else {
            return defaultValue;
        }
    }

    public String getString(int resid) {
        return getString(resid, null);
    }

    public String getString(int resid, String defaultValue) {
        return getString(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /**
     * Returns the double property value from the latest snapshot or 0.0 if unavailable.
     *
     * @return double property value from the latest snapshot, else from the original snapshot, or 0.0 if unavailable.
     */
    public double getLatestDouble(String name) {
        return getLatestDouble(name, 0.0);
    }

    /**
     * Returns the double property value from the latest snapshot, else from the original snapshot, or defaultValue if unavailable.
     */
    public double getLatestDouble(String name, double defaultValue)
    {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                Double value = ExperimentsDataStore.getDouble(key, experimentsData);
                return value == null ? defaultValue : value;
            } else {
                return getDouble(name, defaultValue);
            }
        } else {
            return getDouble(name, defaultValue);
        }

    }

    public double getDouble(String name) {
        return getDouble(name, 0.0);
    }

    /** Returns the double property value from the original snapshot, or defaultValue if unavailable. */
    public double getDouble(String name, double defaultValue) {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            Double pv = ExperimentsDataStore.getDouble(key, vset.getExperimentsData());
            return pv == null ? defaultValue : pv.doubleValue();
        } else {
            return defaultValue;
        }
    }

    public double getDouble(int resid) {
        return getDouble(resid, 0.0);
    }

    public double getDouble(int resid, double defaultValue) {
        return getDouble(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /**
     * Returns the float property value from the latest snapshot or 0.0f if unavailable.
     *
     * @return The float property value from the latest snapshot, else from the original snapshot, or 0.0f if unavailable.
     */
    public float getLatestFloat(String name) {
        return getLatestFloat(name, 0.0f);
    }

    /**
     * Returns the float property value from the latest snapshot, else from the original snapshot, or defaultValue if unavailable.
     */
    public float getLatestFloat(String name, float defaultValue) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                Float value = ExperimentsDataStore.getFloat(key, experimentsData);
                return value == null ? defaultValue : value;
            } else {
                return getFloat(name, defaultValue);
            }
        } else {
            return getFloat(name, defaultValue);
        }
    }

    public float getFloat(String name) {
        return getFloat(name, 0.0f);
    }

    /** Returns the float property value from the original snapshot, or defaultValue if unavailable. */
    public float getFloat(String name, float defaultValue) throws NumberFormatException {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            Float pv = ExperimentsDataStore.getFloat(key, vset.getExperimentsData());
            return pv == null ? defaultValue : pv.floatValue();
        } else {
            return defaultValue;
        }
    }

    public float getFloat(int resid) {
        return getFloat(resid, 0.0f);
    }

    public float getFloat(int resid, float defaultValue) throws NumberFormatException {
        return getFloat(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /**
     * Returns the long property value from the latest snapshot or 0 if unavailable.
     *
     * @return The long property value from the latest snapshot, else from the original snapshot, or 0 if unavailable.
     */
    public long getLatestLong(String name) {
        // The int literal widens to 0L.
        return getLatestLong(name, 0);
    }

    /**
     * Returns the long property value from the latest snapshot, else from the original snapshot, or defaultValue if unavailable.
     */
    public long getLatestLong(String name, long defaultValue) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                Long value = ExperimentsDataStore.getLong(key, experimentsData);
                return value == null ? defaultValue : value;
            } else {
                return getLong(name, defaultValue);
            }
        } else {
            return getLong(name, defaultValue);
        }
    }

    public long getLong(String name) {
        return getLong(name, 0L);
    }

    /** Returns the long property value from the original snapshot, or defaultValue if unavailable. */
    public long getLong(String name, long defaultValue) {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            Long pv = ExperimentsDataStore.getLong(key, vset.getExperimentsData());
            return pv == null ? defaultValue : pv.longValue();
        } else {
            return defaultValue;
        }
    }

    public long getLong(int resid) {
        return getLong(resid, 0);
    }

    public long getLong(int resid, long defaultValue) {
        return getLong(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /**
     * Returns the int property value from the latest snapshot or 0 if unavailable.
     *
     * @return The int property value from the latest snapshot, else from the original snapshot, or 0 if unavailable.
     */
    public int getLatestInt(String name) {
        return getLatestInt(name, 0);
    }

    /**
     * Returns the int property value from the latest snapshot, else from the original snapshot, or defaultValue if unavailable.
     */
    public int getLatestInt(String name, int defaultValue) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                Integer value = ExperimentsDataStore.getInt(key, experimentsData);
                return value == null ? defaultValue : value;
            } else {
                return getInt(name, defaultValue);
            }
        } else {
            return getInt(name, defaultValue);
        }
    }

    public int getInt(String name) throws NumberFormatException {
        return getInt(name, 0);
    }

    /** Returns the int property value from the original snapshot, or defaultValue if unavailable. */
    public int getInt(String name, int defaultValue) throws NumberFormatException {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            Integer pv = ExperimentsDataStore.getInt(key, vset.getExperimentsData());
            return pv == null ? defaultValue : pv.intValue();
        } else {
            return defaultValue;
        }
    }

    public int getInt(int resid) throws NumberFormatException {
        return getInt(resid, 0);
    }

    public int getInt(int resid, int defaultValue) throws NumberFormatException {
        return getInt(this.context.getResources().getResourceName(resid), defaultValue);
    }

    /**
     * Gets the JSON array from the latest snapshot, else from the original snapshot, or null if unavailable.
     */
    public JSONArray getLatestJSONArray(String name) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                JSONArray value = ExperimentsDataStore.getJSONArray(key, experimentsData);
                // The JSON getters take no default. A key present but not convertible returns null
                // here rather than the original snapshot's value.
                return value == null ? null : value;
            } else {
                // Falls back to the original snapshot; null there too means unavailable.
                return getJSONArray(name);
            }
        } else {
            return getJSONArray(name);
        }
    }

    /** Gets the JSON array from the original snapshot, or null if unavailable. */
    public JSONArray getJSONArray(String name) {
        // Returns null both when the original snapshot is missing and when the key is absent or
        // not a JSON array.
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            JSONArray pv = ExperimentsDataStore.getJSONArray(key, vset.getExperimentsData());
            return pv == null ? null : pv;
        } else {
            return null;
        }
    }

    /**
     * Gets the JSON object from the latest snapshot, else from the original snapshot, or null if unavailable.
     */
    public JSONObject getLatestJSONObject(String name) {
        ExperimentsDataStore verSettings = snapshots.getLatestSnapshot();
        PropertyKey key = new PropertyKey(domain, name);
        if(verSettings != null) {
            HashMap<PropertyKey, Object> experimentsData = verSettings.getExperimentsData();
            if(experimentsData != null && experimentsData.containsKey(key)) {
                JSONObject value = ExperimentsDataStore.getJSONObject(key, experimentsData);
                // As with arrays, a key present in the latest snapshot stops the fallback even
                // when this is null.
                return value == null ? null : value;
            } else {
                return getJSONObject(name);
            }
        } else {
            return getJSONObject(name);
        }
    }

    /** Gets the JSON object from the original snapshot, or null if unavailable. */
    public JSONObject getJSONObject(String name) {
        PropertyKey key = new PropertyKey(domain, name);
        ExperimentsDataStore vset = this.snapshots.getOriginalSnapshot();
        if(vset != null) {
            JSONObject pv = ExperimentsDataStore.getJSONObject(key, vset.getExperimentsData());
            return pv == null ? null : pv;
        } else {
            return null;
        }
    }

    /**
     * Returns domain for this YConfig Object
     */
    public String getDomain() {
        return domain;
    }
}
