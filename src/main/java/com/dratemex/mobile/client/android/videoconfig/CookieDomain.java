package com.dratemex.mobile.client.android.videoconfig;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The domains whose cookies go into the video requests' cookie header (feature config JSON).
 */
public class CookieDomain {

    @SerializedName("domains")
    private List<String> domains;

    public List<String> getDomains() {
        if (domains == null) {
            domains = new ArrayList<>();
        }
        return domains;
    }
}
