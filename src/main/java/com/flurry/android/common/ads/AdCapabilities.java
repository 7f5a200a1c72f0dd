package com.flurry.android.common.ads;

import java.util.List;

/** The capability ids allowed and blocked for one ad unit section of a request. */
public class AdCapabilities {
    public final String adUnitSection;
    public final List<String> allowedCapabilityList;
    public final List<String> blockedCapabilityList;

    public AdCapabilities(String adUnitSection, List<String> allowedCapabilityList, List<String> blockedCapabilityList) {
        this.adUnitSection = adUnitSection;
        this.allowedCapabilityList = allowedCapabilityList;
        this.blockedCapabilityList = blockedCapabilityList;
    }
}
