package com.yahoo.android.yconfig.internal.featureconfig;

import android.content.Context;

import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.internal.SdkInfo;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.BundleIdMetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.MetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.OSMetaTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves feature values that depend on the device: a value written as {"__os": {...}} or
 * {"__bid": {...}} is replaced by the entry for this OS ("android") or this app's bundle id (or
 * the entry "__def"), again and again until a plain value is left.
 */
public class FeatureMetaTagProcessor {
    public final List<MetaTag> metaTags = new ArrayList<>();
    public final List<SdkInfo> sdkInfos;
    public Environment buildEnvironment;

    public FeatureMetaTagProcessor(Context context, List<SdkInfo> sdkInfos, Environment environment) {
        this.sdkInfos = sdkInfos;
        this.buildEnvironment = environment;
        metaTags.add(new OSMetaTag("android"));
        metaTags.add(new BundleIdMetaTag(context.getPackageName()));
    }

    public void setBuildEnvironment(Environment environment) {
        buildEnvironment = environment;
    }

    /** The plain value for this device; other JSON objects come back as they are. */
    public Object resolve(Object value) throws JSONException {
        while (value instanceof JSONObject && ((JSONObject) value).length() == 1) {
            JSONObject object = (JSONObject) value;
            String key = object.keys().next();
            MetaTag tag = tagFor(key);
            if (tag == null) {
                break;
            }
            value = tag.resolve(toMap(object.getJSONObject(key)));
        }
        return value;
    }

    private MetaTag tagFor(String key) {
        for (MetaTag tag : metaTags) {
            if (tag.getMetaTagType().getKey().equals(key)) {
                return tag;
            }
        }
        return null;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
