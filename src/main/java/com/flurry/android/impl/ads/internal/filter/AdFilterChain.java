/*
 * Keeps an ordered list of ad filters and returns only the native ad units that every filter
 * accepts. A new chain starts with a BasicAdFilter followed by a CPIAdFilter. The add method
 * appends to the end, while remove and clear change the list. The filter method passes each ad
 * through the filters in insertion order and stops at the first rejection.
 */
package com.flurry.android.impl.ads.internal.filter;

import com.flurry.android.internal.YahooNativeAdUnit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdFilterChain {
    private static AdFilterChain instance;

    private LinkedList<AdFilter> filters;

    public AdFilterChain() {
        this.filters = new LinkedList<>();
        addDefaults();
    }

    /**
     * Lazily creates the shared chain on the first call and returns that same instance afterwards,
     * so filters added or removed through it affect every caller.
     */
    public static AdFilterChain getDefault() {
        if (instance == null) {
            instance = new AdFilterChain();
        }
        return instance;
    }

    /**
     * Null filters are ignored, which keeps null entries out of the loop in filter.
     */
    public void add(AdFilter adFilter) {
        if (adFilter != null) {
            filters.add(adFilter);
        }
    }

    public void addDefaults() {
        add(new BasicAdFilter());
        add(new CPIAdFilter());
    }

    public void clear() {
        filters.clear();
    }

    /**
     * Returns the input list itself, which may be null or empty, when there are no filters or no
     * ads, and otherwise returns a new list. For example, with two filters where the second
     * rejects ad B of [A, B, C], the result is [A, C] in the original order.
     */
    public List<YahooNativeAdUnit> filter(List<YahooNativeAdUnit> adUnits) {
        // when no filters, return the ads
        if (filters.size() == 0) {
            return adUnits;
        }

        // when no ads, return the ads
        if (null == adUnits || adUnits.size() == 0) {
            return adUnits;
        }

        ArrayList<YahooNativeAdUnit> filteredAdUnits = new ArrayList<>();

        for (YahooNativeAdUnit adUnit : adUnits) {
            // by default we consider an ad valid
            boolean isValid = true;

            // apply all filters - an ad must pass all of them to be considered valid
            for (AdFilter adFilter : filters) {
                boolean filterIsValid = adFilter.filter(adUnit);
                if (!filterIsValid) {
                    isValid = false;
                    break;
                }
            }

            if (isValid) {
                filteredAdUnits.add(adUnit);
            }
        }

        return filteredAdUnits;
    }

    public void remove(AdFilter adFilter) {
        filters.remove(adFilter);
    }
}
