/*
 * Holds three values set at construction: a map of property values, a map of string meta info and
 * a log string. The static getters read one key from any such map and convert the raw value to the
 * asked type. They return null for a null map, a missing key or a value they cannot convert. Float
 * and Int values go through the Double conversion, while Long tries an exact path first.
 */
package com.yahoo.android.yconfig.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of the config: each property's value at one moment, with the experiments (their
 * buckets) it came from. The typed getters convert what they can and give null otherwise.
 */
public class ExperimentsDataStore {
    /**
     * Exposed both directly and through the getter; the maps are stored and returned as given, so
     * callers share them with this store.
     */
    public final HashMap<PropertyKey, Object> mExperimentsData;
    public final HashMap<String, String> mExperimentsMetaInfo;
    public final String mLogString;

    public ExperimentsDataStore(HashMap<PropertyKey, Object> experimentsData,
                                HashMap<String, String> experimentsMetaInfo, String logString) {
        mExperimentsData = experimentsData;
        mExperimentsMetaInfo = experimentsMetaInfo;
        mLogString = logString;
    }

    public HashMap<PropertyKey, Object> getExperimentsData() {
        return mExperimentsData;
    }

    public HashMap<String, String> getExperimentsMetaInfo() {
        return mExperimentsMetaInfo;
    }

    public String getLogString() {
        return mLogString;
    }

    private static Object get(PropertyKey key, HashMap<PropertyKey, Object> data) {
        return data == null ? null : data.get(key);
    }

    public static Boolean getBoolean(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object value = get(key, data);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Strings count only when they spell true or false in any case; "yes" or "1" give
            // null.
            if ("true".equalsIgnoreCase((String) value)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public static String getValue(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object value = get(key, data);
        // Any non-null value becomes text through toString, so numbers and JSON values come back
        // in their string form.
        return value == null ? null : value.toString();
    }

    public static Double getDouble(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object value = get(key, data);
        if (value instanceof Number) {
            // Any Number is accepted, so an Integer 3 gives 3.0.
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Parses decimal text such as "2.5"; text that does not parse falls through to
                // null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public static Float getFloat(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Double value = getDouble(key, data);
        return value == null ? null : value.floatValue();
    }

    public static Long getLong(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object raw = get(key, data);
        // Integral values and integer text go straight to long, so large values keep every digit:
        // "9007199254740993" stays exact, while a detour through double would give
        // 9007199254740992.
        if (raw instanceof Long || raw instanceof Integer) {
            return ((Number) raw).longValue();
        }
        if (raw instanceof String) {
            try {
                return Long.valueOf((String) raw);
            } catch (NumberFormatException ignored) {
            }
        }
        // Otherwise the double path is used, so "2.7" or a Double 2.7 gives 2, truncated toward
        // zero.
        Double value = getDouble(key, data);
        return value == null ? null : value.longValue();
    }

    public static Integer getInt(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Double value = getDouble(key, data);
        // Truncates like a cast: 2.9 gives 2 and -2.9 gives -2, and doubles beyond the int range
        // clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return value == null ? null : value.intValue();
    }

    public static JSONArray getJSONArray(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object value = get(key, data);
        try {
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            // A List is wrapped into a new JSONArray and text is parsed; text that is not a JSON
            // array gives null.
            if (value instanceof List) {
                return new JSONArray((List<?>) value);
            }
            if (value instanceof String) {
                return new JSONArray((String) value);
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static JSONObject getJSONObject(PropertyKey key, HashMap<PropertyKey, Object> data) {
        Object value = get(key, data);
        try {
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            // A Map is wrapped into a new JSONObject and text is parsed; text that is not a JSON
            // object gives null.
            if (value instanceof Map) {
                return new JSONObject((Map<?, ?>) value);
            }
            if (value instanceof String) {
                return new JSONObject((String) value);
            }
        } catch (JSONException ignored) {
        }
        return null;
    }
}
