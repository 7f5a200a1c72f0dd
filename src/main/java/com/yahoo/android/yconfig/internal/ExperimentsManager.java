/*
 * Builds an in-memory table of experiments from the cached config. It finds the latest cached
 * config through the stored mapping, then reads each entry's id, assigned bucket and the persisted
 * bucket choice, and parses each variant's feature values with Parser. optInSetup pushes each
 * experiment's active variant values into the updater's per-property queues and rebuilds its
 * snapshots, all under the updater's lock. selectVariant persists a choice and applies it to the
 * loaded experiment. The public methods all synchronize on this manager.
 */
package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The experiments of the last config answer with all their variants, for the opt-in screen: an
 * experiment entry may list "variants" ({"bucket": {"domain": {"name": value}}}) beside the
 * bucket this device is in. A selected variant is kept (IOUtils) and overrides the assignment (optInSetup).
 */
public class ExperimentsManager {
    public final FeatureMetaTagProcessor processor;
    /**
     * Keyed by experiment id in the config's order; getExperimentsMap hands out a copy of the map,
     * so iterating it is not disturbed by a later reload.
     */
    public final Map<String, Experiment> experiments = new LinkedHashMap<>();

    public ExperimentsManager(FeatureMetaTagProcessor processor) {
        this.processor = processor;
    }

    public synchronized Map<String, Experiment> getExperimentsMap() {
        return new LinkedHashMap<>(experiments);
    }

    /** Reads the experiments and variants of the last answer kept on disk. */
    public synchronized void loadAllExperimentsAndVariants(TransportFactory transportFactory) {
        // Cleared first, so a missing cache leaves no experiments, and a parse error leaves only
        // those read before it.
        experiments.clear();
        JSONObject mapping = IOUtils.readYUIDMapping();
        String config = mapping == null ? null : IOUtils.readCachedConfig(mapping.optString("latest"));
        if (config == null) {
            return;
        }
        try {
            JSONArray list = new JSONObject(config).optJSONArray("experiments");
            JSONObject selection = IOUtils.readBucketSelection();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                Experiment experiment = new Experiment();
                experiment.setName(entry.optString("id"));
                // The null fallbacks keep a missing bucket or a missing selection as null rather
                // than as text.
                experiment.setAssignedVariantName(entry.optString("bucket", null));
                experiment.setOverriddenVariantName(selection.optString(experiment.getName(), null));
                JSONObject variants = entry.optJSONObject("variants");
                Iterator<String> names = variants == null ? null : variants.keys();
                while (names != null && names.hasNext()) {
                    String name = names.next();
                    Variant variant = new Variant(name);
                    variant.json = variants.optJSONObject(name);
                    if (variant.json != null) {
                        // Variant data has the shape of a config's features, so it is wrapped as
                        // {"features": ...} and run through the default-features parser to get
                        // typed properties per key.
                        JSONObject wrapped = new JSONObject().put("features", variant.json);
                        variant.getProperties().putAll(new Parser().parseDefaultFeatures(processor, wrapped.toString(), null));
                    }
                    // A variant whose value is not an object is still added, with no properties.
                    experiment.add(variant);
                }
                experiments.put(experiment.getName(), experiment);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop and is only counted; experiments read before it are
            // kept.
            ConfigManagerImpl.increaseErrorCounter();
        }
    }

    /** Opt-in mode: each experiment's active variant (the selected one over the assigned one) sets its values in
     *  the config, and the server is not asked again. */
    public synchronized void optInSetup(ScheduledConfigUpdater updater) {
        ConfigManagerImpl.optInStatus = true;
        synchronized (updater.mLock) {
            for (Experiment experiment : experiments.values()) {
                Variant variant = experiment.getActiveVariant();
                if (variant == null) {
                    continue;
                }
                for (Map.Entry<PropertyKey, Object> entry : variant.entrySet()) {
                    // Creates a value queue for a property the config has not seen, so a variant
                    // can add new keys.
                    ValueQueue queue = updater.mPropertyValues.get(entry.getKey());
                    if (queue == null) {
                        queue = new ValueQueue();
                        updater.mPropertyValues.put(entry.getKey(), queue);
                    }
                    queue.setExpValue(entry.getValue());
                }
            }
            // The new snapshot reuses the meta info and log string of the current original
            // snapshot, or null for both when there is none yet.
            ExperimentsDataStore original = updater.mSnapShots.getOriginalSnapshot();
            updater.prepareOriginalSnapshot(updater.mPropertyValues, original == null ? null : original.getExperimentsMetaInfo(),
                    original == null ? null : original.getLogString());
            updater.updateLatestSnapshot();
        }
    }

    public synchronized void selectVariant(String experimentId, String variantId) {
        // The choice is persisted even when the experiment is not loaded, so the next load picks
        // it up through readBucketSelection.
        IOUtils.persistBucketSelection(experimentId, variantId);
        Experiment experiment = experiments.get(experimentId);
        if (experiment != null) {
            experiment.setOverriddenVariantName(variantId);
        }
    }
}
