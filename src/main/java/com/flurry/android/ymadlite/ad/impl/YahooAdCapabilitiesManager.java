package com.flurry.android.ymadlite.ad.impl;

import com.flurry.android.common.ads.AdCapabilities;
import com.flurry.android.common.ads.AdCapability;

import java.util.ArrayList;
import java.util.List;

/** Turns the builder's allowed and blocked capabilities into one entry per ad unit section. */
public final class YahooAdCapabilitiesManager {
    private YahooAdCapabilitiesManager() {
    }

    public static List<AdCapabilities> getAdCapabilities(List<String> adUnitSections, List<AdCapability> allowed,
                                                         List<AdCapability> blocked) {
        List<AdCapabilities> result = new ArrayList<>();
        if (adUnitSections == null) {
            return result;
        }
        for (String section : adUnitSections) {
            result.add(new AdCapabilities(section, ids(allowed), ids(blocked)));
        }
        return result;
    }

    private static List<String> ids(List<AdCapability> capabilities) {
        List<String> ids = new ArrayList<>();
        for (AdCapability capability : capabilities) {
            // the AR integration passes null for an id it does not know
            if (capability != null && !ids.contains(capability.id)) {
                ids.add(capability.id);
            }
        }
        return ids;
    }
}
