/*
 * Named map of property keys to values, with an optional JSONObject stored alongside it that
 * toJSONObject does not use.
 */
package com.yahoo.android.yconfig.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A variant is a named group of property values.
 */
public class Variant {
    public String mName;
    public HashMap<PropertyKey, Object> mProperties;
    public JSONObject json;

    public Variant(String name) {
        mName = name;
        mProperties = new HashMap<PropertyKey, Object>();
    }

    public Set<Map.Entry<PropertyKey, Object>> entrySet() {
        return mProperties.entrySet();
    }

    public Object get(PropertyKey key) {
        return mProperties.get(key);
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return mName;
    }

    public Map<PropertyKey, Object> getProperties() {
        return mProperties;
    }

    public Set<PropertyKey> keySet() {
        return mProperties.keySet();
    }

    public Object put(PropertyKey key, Object value) {
        return mProperties.put(key, value);
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Builds {name: {domain: {key: value}}}; for example, variant v with key k = 1 in domain d
     * gives {"v":{"d":{"k":1}}}.
     */
    public JSONObject toJSONObject() {
        JSONObject variant = new JSONObject();
        JSONObject domainOrFeatureObj = new JSONObject();
        JSONObject valuesObject = new JSONObject();
        String domain = null;
        try {
            for (Map.Entry<PropertyKey, Object> entry: mProperties.entrySet()) {
                valuesObject.put(entry.getKey().getKey(), entry.getValue());
                // The domain comes from the first entry in HashMap iteration order, and the keys
                // of every entry are nested under it.
                if (domain == null) {
                    domain = entry.getKey().getDomain();
                }
            }
            domainOrFeatureObj.put(domain, valuesObject);
            variant.put(mName, domainOrFeatureObj);
        } catch (Exception e) {
        }
        return variant;
    }

    @Override
    public String toString() {
        return mName;
    }
}
