// Stand-in for the native-ad server (an ad service, not rebuilt here): answers the ad module's
// requests from the ads it holds, by ad unit section, and keeps the beacons the ads send.
package com.flurry.android.impl.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    /** The error a request without ad unit sections gets. */
    public static final int ERROR_NO_SECTIONS = 106003;

    private static final Map<String, List<JSONObject>> sAds = new LinkedHashMap<>();
    private static final List<String> sBeacons = new ArrayList<>();

    private AdServer() {
    }

    /** Holds an ad to serve for a section. */
    public static synchronized void putAd(String adUnitSection, JSONObject ad) {
        List<JSONObject> ads = sAds.get(adUnitSection);
        if (ads == null) {
            ads = new ArrayList<>();
            sAds.put(adUnitSection, ads);
        }
        ads.add(ad);
    }

    public static synchronized void clear() {
        sAds.clear();
        sBeacons.clear();
    }

    /** {"adUnits": {section: [ad, ...]}} for the requested sections that hold ads, or {"error": code}. */
    public static synchronized String handleRequest(String url, String body) throws IOException {
        if (url == null) {
            throw new IOException("No ad server address set");
        }
        try {
            JSONArray sections = new JSONObject(body).optJSONArray("adUnitSections");
            if (sections == null || sections.length() == 0) {
                return new JSONObject().put("error", ERROR_NO_SECTIONS).toString();
            }
            JSONObject adUnits = new JSONObject();
            for (int i = 0; i < sections.length(); i++) {
                List<JSONObject> ads = sAds.get(sections.getString(i));
                if (ads != null) {
                    adUnits.put(sections.getString(i), new JSONArray(ads));
                }
            }
            return new JSONObject().put("adUnits", adUnits).toString();
        } catch (JSONException e) {
            throw new IOException("Bad ad request", e);
        }
    }

    public static synchronized void handleBeacon(String url) {
        sBeacons.add(url);
    }

    public static synchronized List<String> getBeacons() {
        return new ArrayList<>(sBeacons);
    }
}
