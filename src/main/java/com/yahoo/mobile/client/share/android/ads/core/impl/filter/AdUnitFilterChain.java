package com.yahoo.mobile.client.share.android.ads.core.impl.filter;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Ordered list of filters. A unit is kept only if every filter returns true, and the chain starts
 * with BasicAdUnitFilter.
 */
public class AdUnitFilterChain {

    public LinkedList<AdUnitFilter> filters = new LinkedList<AdUnitFilter>();

    public static AdUnitFilterChain defaultInstance = null;

    public AdUnitFilterChain() {
        addDefaults();
    }

    /**
     * Created on the first call and shared by every later call.
     */
    public static AdUnitFilterChain getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new AdUnitFilterChain();
        }
        return defaultInstance;
    }

    /**
     * Add a new Filter to the chain
     */
    public final void add(AdUnitFilter filter) {
        // Null filters are ignored, so filter() never calls a null entry.
        if (filter != null) {
            filters.add(filter);
        }
    }

    /**
     * Remove a filter from the chain
     */
    public final void remove(AdUnitFilter filter) {
        filters.remove(filter);
    }

    /**
     * Clear all of the Filters in the chain
     */
    public final void clear() {
        filters.clear();
    }

    public void addDefaults() {
        add(new BasicAdUnitFilter()); // Filter out ad units with no ads.
    }

    /**
     * Returns a map containing only the ad units that successfully pass through all of the filters.
     * If the map passed in is null, or empty, or no filters are set then this method will return that same map.
     */
    public Map<String, YahooAdUnit> filter(AdManager adManager, Map<String, YahooAdUnit> map) {
        // In these cases the caller's own map is returned rather than a copy. Otherwise the result
        // is a new map.
        if (filters.size() == 0 || map == null || map.size() == 0) {
            return map;                                                         // Return early
        }

        HashMap<String, YahooAdUnit> result = new HashMap<String, YahooAdUnit>();

        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            YahooAdUnit unit = map.get(key);
            boolean keep = true;

            Iterator<AdUnitFilter> filterIt = filters.iterator();
            while (filterIt.hasNext()) {
                AdUnitFilter filter = filterIt.next();
                // Stops at the first filter that rejects, so later filters are not asked about
                // that unit.
                if (filter.filter(adManager, unit) == false) {
                    keep = false;
                    break;
                }
            }

            if (keep) {
                result.put(key, unit);
            }
        }

        return result;
    }
}
