package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the config server's answer:
 * <pre>
 * {"changeIndex": "12",
 *  "features": {"domain": {"name": value}},
 *  "experiments": [{"id": "exp", "bucket": "b1", "start": ms, "end": ms,
 *                   "values": {"domain": {"name": value}}}],
 *  "log": "buckets for the analytics"}
 * </pre>
 * A feature value may depend on the device through meta tags (see FeatureMetaTagProcessor). An
 * experiment without start and end is in force now; one with them is in force in that window.
 * JSON objects and arrays are kept as their JSON text.
 */
public class Parser {

    /** The features of the config (of the given domains; all when null), resolved for this device. */
    public Map<PropertyKey, Object> parseDefaultFeatures(FeatureMetaTagProcessor processor, String config,
                                                         Set<String> domains) throws JSONException {
        Map<PropertyKey, Object> values = new HashMap<>();
        JSONObject features = new JSONObject(config).optJSONObject("features");
        if (features != null) {
            readValues(processor, features, domains, values);
        }
        return values;
    }

    /** The values of the experiments in force now (of the given domains; all when null). */
    public Map<PropertyKey, Object> parseDefaultExps(FeatureMetaTagProcessor processor, String config,
                                                     Set<String> domains) throws JSONException {
        Map<PropertyKey, Object> values = new HashMap<>();
        JSONArray experiments = new JSONObject(config).optJSONArray("experiments");
        if (experiments != null) {
            for (int i = 0; i < experiments.length(); i++) {
                JSONObject experiment = experiments.getJSONObject(i);
                JSONObject expValues = experiment.optJSONObject("values");
                if (expValues != null && !experiment.has("start") && !experiment.has("end")) {
                    readValues(processor, expValues, domains, values);
                }
            }
        }
        return values;
    }

    /** The whole answer: every property with its scheduled values, and what came from where. */
    public GsonParserResult parse(FeatureMetaTagProcessor processor, String config) throws JSONException {
        JSONObject root = new JSONObject(config);
        HashMap<String, ValueQueue> properties = new HashMap<>();
        HashMap<String, String> metaInfo = new HashMap<>();
        List<Long> checkpoints = new ArrayList<>();

        for (Map.Entry<PropertyKey, Object> entry : parseDefaultFeatures(processor, config, null).entrySet()) {
            queueOf(properties, entry.getKey()).setFeatureValue(entry.getValue());
        }
        JSONArray experiments = root.optJSONArray("experiments");
        if (experiments != null) {
            for (int i = 0; i < experiments.length(); i++) {
                JSONObject experiment = experiments.getJSONObject(i);
                JSONObject expValues = experiment.optJSONObject("values");
                if (expValues == null) {
                    continue;
                }
                metaInfo.put(experiment.optString("id"), experiment.optString("bucket"));
                Map<PropertyKey, Object> values = new HashMap<>();
                readValues(processor, expValues, null, values);
                boolean scheduled = experiment.has("start") || experiment.has("end");
                long start = experiment.optLong("start", 0);
                long end = experiment.optLong("end", Long.MAX_VALUE);
                if (scheduled) {
                    checkpoints.add(start);
                    checkpoints.add(end);
                }
                for (Map.Entry<PropertyKey, Object> entry : values.entrySet()) {
                    ValueQueue queue = queueOf(properties, entry.getKey());
                    if (scheduled) {
                        queue.insertValue(new PropertyValue(entry.getValue(), start, end));
                    } else {
                        queue.setExpValue(entry.getValue());
                    }
                }
            }
        }
        return new GsonParserResult(properties, metaInfo, checkpoints, root.optString("log", ""));
    }

    public HashMap<PropertyKey, ValueQueue> convertToPropertyKeyAndValueQueue(Map<String, ValueQueue> values) {
        HashMap<PropertyKey, ValueQueue> result = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, ValueQueue> entry : values.entrySet()) {
                result.put(PropertyKey.parse(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    private static ValueQueue queueOf(HashMap<String, ValueQueue> properties, PropertyKey key) {
        ValueQueue queue = properties.get(key.toString());
        if (queue == null) {
            queue = new ValueQueue();
            properties.put(key.toString(), queue);
        }
        return queue;
    }

    private static void readValues(FeatureMetaTagProcessor processor, JSONObject byDomain, Set<String> domains,
                                   Map<PropertyKey, Object> values) throws JSONException {
        Iterator<String> domainNames = byDomain.keys();
        while (domainNames.hasNext()) {
            String domain = domainNames.next();
            JSONObject properties = byDomain.optJSONObject(domain);
            if (properties == null || (domains != null && !domains.contains(domain))) {
                continue;
            }
            Iterator<String> names = properties.keys();
            while (names.hasNext()) {
                String name = names.next();
                Object value = processor.resolve(properties.get(name));
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = value.toString();
                }
                if (value != null && value != JSONObject.NULL) {
                    values.put(new PropertyKey(domain, name), value);
                }
            }
        }
    }
}
