/*
 * Turns the fields the setters fill into a JSON request, posts it to the ad server on the ad
 * module's background thread, and reports on the main thread. fetchAd builds the body and reads
 * the server address on the caller's thread; the background task keeps the raw answer, and when
 * its "error" field is zero parses the "adUnits" object into a map from section name to filtered
 * ad units. A network or JSON failure becomes the server-error code. The map and response are
 * volatile so the main thread sees what the background thread wrote.
 */
package com.flurry.android.impl.ads.adobject;

import android.content.Context;

import com.flurry.android.common.ads.AdCapabilities;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.impl.ads.enums.AdErrorCode;
import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.flurry.android.impl.ads.internal.filter.AdFilterChain;
import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.internal.OathAdTargeting;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdResponse;
import com.flurry.android.internal.YahooNativeAdUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A native-ad request as {@code YahooNativeAdBuilder} fills it. {@link #fetchAd} sends it to the ad
 * server off the main thread and tells the fetch listener on the main thread: the ads by section,
 * or the server's error code. Each section's ads pass the default {@link AdFilterChain} first.
 */
public class YahooNativeAdImpl implements YahooNativeAd {
    private static final String TAG = "YahooNativeAdImpl";

    private final Context context;
    /**
     * Lists start empty rather than null, so toRequest can build its arrays even when a setter
     * never ran.
     */
    private List<Integer> supportedStyles = Collections.emptyList();
    private List<AdCapabilities> adCapabilities = Collections.emptyList();
    private List<String> adUnitSections = Collections.emptyList();
    private List<String> bucketIds = Collections.emptyList();
    private List<String> supportedAssets = Collections.emptyList();
    private String a1Cookie;
    private String a3Cookie;
    private String telveVel;
    private String partnerId;
    private String partnerCampaignId;
    private String userAgent;
    private String ymadVersion;
    /**
     * A default targeting object means keywords and cookies are written even when no targeting is
     * set.
     */
    private OathAdTargeting oathAdTargeting = new OathAdTargeting();
    private FetchListener fetchListener;
    private AuxiliaryFetchListener auxiliaryFetchListener;
    /**
     * Written on the background thread and read from listener code on the main thread, hence
     * volatile.
     */
    private volatile Map<String, List<YahooNativeAdUnit>> adUnitsMap = Collections.emptyMap();
    private volatile YahooNativeAdResponse adResponse;

    public YahooNativeAdImpl(Context context) {
        this.context = context;
    }

    public void fetchAd() {
        // The core is used here without a null check, so the ad module must be initialized before
        // a fetch.
        final FlurryAdModuleInternal core = FlurryAdModuleInternal.getInstance();
        // The request body is fixed now; setter calls after fetchAd do not change this request.
        final String request = toRequest().toString();
        final String url = FlurryInternal.getInstance().getAdServerUrl();
        if (auxiliaryFetchListener != null) {
            // Told synchronously, before the request is queued on the background thread.
            auxiliaryFetchListener.processingStandardAdRequest();
        }
        core.postOnBackgroundHandler(() -> {
            // Zero means success throughout; any other value reaches onError.
            int error = 0;
            try {
                String body = post(url, request);
                // Assigned before the error field is checked, so an answer that carries an error
                // code still leaves its body readable through getAdResponse.
                adResponse = new YahooNativeAdResponse(body);
                JSONObject response = new JSONObject(body);
                // optInt gives 0 for a missing field, so an answer without "error" counts as
                // success.
                error = response.optInt("error");
                if (error == 0) {
                    // On an error answer the map keeps its previous value, which is empty before
                    // the first successful fetch.
                    adUnitsMap = parse(response.optJSONObject("adUnits"));
                }
            } catch (IOException | JSONException e) {
                Flog.e(TAG, "Ad request failed", e);
                // Network failures and malformed JSON both collapse into the same server-error
                // code.
                error = AdErrorCode.kAdServerError.id;
            }
            final int errorCode = error;
            core.postOnMainHandler(() -> {
                // The listener is read at delivery time; with none set the result is dropped, but
                // the map and response stay stored.
                if (fetchListener == null) {
                    return;
                }
                if (errorCode != 0) {
                    fetchListener.onError(YahooNativeAdImpl.this, errorCode);
                } else {
                    fetchListener.onFetched(YahooNativeAdImpl.this);
                }
            });
        });
    }

    /** POSTs the request to the ad server and returns its answer. */
    private static String post(String url, String request) throws IOException {
        // A missing address fails like a network error, so fetchAd reports the server-error code.
        if (url == null) {
            throw new IOException("No ad server address set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream ends the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including a thrown IOException, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    /**
     * Builds the body from the current fields; for example sections "a" and "b" become
     * "adUnitSections":["a","b"].
     */
    private JSONObject toRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("adUnitSections", new JSONArray(adUnitSections));
            request.put("bucketIds", new JSONArray(bucketIds));
            request.put("supportedStyles", new JSONArray(supportedStyles));
            request.put("supportedAssets", new JSONArray(supportedAssets));
            request.put("keywords", new JSONObject(oathAdTargeting.getKeywords()));
            request.put("cookies", new JSONObject(oathAdTargeting.getOathCookies()));
            JSONObject capabilities = new JSONObject();
            // One entry per capability, keyed by its section; two capabilities with the same
            // section leave only the later one.
            for (AdCapabilities capability : adCapabilities) {
                capabilities.put(capability.adUnitSection, new JSONObject()
                        .put("allowed", new JSONArray(capability.allowedCapabilityList))
                        .put("blocked", new JSONArray(capability.blockedCapabilityList)));
            }
            request.put("capabilities", capabilities);
            // putOpt skips null values, so unset string fields are left out rather than sent as
            // JSON null.
            request.putOpt("a1", a1Cookie);
            request.putOpt("a3", a3Cookie);
            request.putOpt("telvevel", telveVel);
            request.putOpt("partnerId", partnerId);
            request.putOpt("partnerCampaignId", partnerCampaignId);
            request.putOpt("userAgent", userAgent);
            request.putOpt("ymadVersion", ymadVersion);
            request.put("app", context.getPackageName());
        } catch (JSONException e) {
            // Rethrown unchecked, so it surfaces to fetchAd's caller rather than through the fetch
            // listener.
            throw new IllegalStateException(e);
        }
        return request;
    }

    /**
     * Returns a LinkedHashMap so sections keep the order keys() yields; a null adUnits object
     * gives an empty map, never null.
     */
    private static Map<String, List<YahooNativeAdUnit>> parse(JSONObject adUnits) {
        Map<String, List<YahooNativeAdUnit>> map = new LinkedHashMap<>();
        if (adUnits == null) {
            return map;
        }
        for (Iterator<String> sections = adUnits.keys(); sections.hasNext(); ) {
            String section = sections.next();
            // A section whose value is not an array gets an empty list.
            JSONArray ads = adUnits.optJSONArray(section);
            List<YahooNativeAdUnit> list = new ArrayList<>();
            for (int i = 0; ads != null && i < ads.length(); i++) {
                list.add(new YahooNativeAdUnitImpl(section, ads.optJSONObject(i)));
            }
            // Each section is filtered on its own; a section whose ads are all filtered out stays
            // in the map with an empty list.
            map.put(section, AdFilterChain.getDefault().filter(list));
        }
        return map;
    }

    @Override
    public Map<String, List<YahooNativeAdUnit>> getAdUnitsMap() {
        return adUnitsMap;
    }

    @Override
    public YahooNativeAdResponse getAdResponse() {
        return adResponse;
    }

    public void setSupportedStyles(List<Integer> supportedStyles) {
        this.supportedStyles = supportedStyles;
    }

    public void setAdCapabilities(List<AdCapabilities> adCapabilities) {
        this.adCapabilities = adCapabilities;
    }

    @Override
    public List<AdCapabilities> getAdCapabilities() {
        return adCapabilities;
    }

    @Override
    public List<String> getAdUnitSections() {
        return adUnitSections;
    }

    public void setAdUnitSections(List<String> adUnitSections) {
        // Null becomes an empty list so toRequest always has a list to turn into an array; the
        // same holds for the bucket and asset setters below.
        this.adUnitSections = adUnitSections == null ? Collections.<String>emptyList() : adUnitSections;
    }

    @Override
    public List<String> getBucketIds() {
        return bucketIds;
    }

    public void setBucketIds(List<String> bucketIds) {
        this.bucketIds = bucketIds == null ? Collections.<String>emptyList() : bucketIds;
    }

    public List<String> getSupportedAssets() {
        return supportedAssets;
    }

    public void setSupportedAssets(List<String> supportedAssets) {
        this.supportedAssets = supportedAssets == null ? Collections.<String>emptyList() : supportedAssets;
    }

    public void setA1Cookie(String a1Cookie) {
        this.a1Cookie = a1Cookie;
    }

    public void setA3Cookie(String a3Cookie) {
        this.a3Cookie = a3Cookie;
    }

    @Override
    public String getTelveVel() {
        return telveVel;
    }

    public void setTelveVel(String telveVel) {
        this.telveVel = telveVel;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public String getPartnerCampaignId() {
        return partnerCampaignId;
    }

    public void setPartnerCampaignId(String partnerCampaignId) {
        this.partnerCampaignId = partnerCampaignId;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String getYmadVersion() {
        return ymadVersion;
    }

    public void setYmadVersion(String ymadVersion) {
        this.ymadVersion = ymadVersion;
    }

    @Override
    public OathAdTargeting getOathAdTargeting() {
        return oathAdTargeting;
    }

    public void setOathAdTargeting(OathAdTargeting oathAdTargeting) {
        this.oathAdTargeting = oathAdTargeting;
    }

    public void setFetchListener(FetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    public void setAuxiliaryFetchListener(AuxiliaryFetchListener auxiliaryFetchListener) {
        this.auxiliaryFetchListener = auxiliaryFetchListener;
    }
}
