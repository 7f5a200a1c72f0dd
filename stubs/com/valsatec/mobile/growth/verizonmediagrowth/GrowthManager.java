// Stand-in for the growth / experiments SDK (com.valsatec.mobile.growth.verizonmediagrowth), which
// no registry serves. It holds the feature values of each namespace that the app (or a test) sets;
// nothing is fetched.
package com.valsatec.mobile.growth.verizonmediagrowth;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GrowthManager {

    public static final GrowthManager INSTANCE = new GrowthManager();

    private final Map<String, NameSpaceConfig> nameSpaces = new HashMap<>();

    private GrowthManager() {
    }

    public synchronized NameSpaceConfig getNameSpaceConfig(String nameSpace) {
        NameSpaceConfig config = nameSpaces.get(nameSpace);
        if (config == null) {
            config = new NameSpaceConfig();
            nameSpaces.put(nameSpace, config);
        }
        return config;
    }

    public static final class NameSpaceConfig {
        private final Map<String, Object> features = new LinkedHashMap<>();

        public Map<String, Object> getFeatures() {
            return features;
        }

        public void setFeature(String name, Object value) {
            features.put(name, value);
        }
    }
}
