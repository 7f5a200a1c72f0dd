/*
 * Turns a list of ad spaces into one batched YahooAdRequest. schedule expands each space into
 * numbered section names, and spaces that share a name continue one numbering run. It records each
 * distinct name in adSpaceNames and, if any section exists, builds and executes a single request
 * through the UI manager's ad manager. A space with a count of zero contributes its name but no
 * sections.
 */
package com.yahoo.mobile.client.share.android.ads.core.networkV2;

import app.strings.StringHelper;

import com.yahoo.mobile.client.share.android.ads.AdSpace;
import com.yahoo.mobile.client.share.android.ads.AdUIManager;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class are used for scheduled ad fetching request.
 */
public class AdRequestScheduler {

    public List<AdSpace> adSpaces;
    public List<String> adSpaceNames;
    public YahooAdOptions options;
    public YahooAdUIManager uiManager;
    public AdUIManager.AdFetchListener fetchListener;
    /**
     * Static, so it is shared by all schedulers and incremented once per request actually sent,
     * giving ids r1, r2 and so on in turn.
     */
    public static int requestCounter = 1;

    public AdRequestScheduler(List<AdSpace> adspaces, YahooAdOptions options, YahooAdUIManager uiManager, AdUIManager.AdFetchListener fetchListener) {
        this.fetchListener = fetchListener;
        this.adSpaces = adspaces;
        this.options = options;
        this.uiManager = uiManager;
        this.adSpaceNames = new ArrayList<>();
    }

    public void schedule() {
        final HashMap<String, List<String>> adUnitSectionsMap = new HashMap<>();
        for (AdSpace adspace: adSpaces) {
            String adSpaceName = adspace.getAdSpaceName();
            int numberOfAds = adspace.getCount();
            // Numbering continues from the sections already made for this name. For example, a
            // space "top" with count 2 followed by "top" with count 1 gives top1, top2 and top3.
            List<String> unitList = adUnitSectionsMap.get(adSpaceName);
            if (unitList == null) {
                unitList = new ArrayList<>();
            }
            for (int i = 0; i < numberOfAds; i++) {
                StringBuilder unitSection = StringHelper.newBuilder(adSpaceName);
                unitSection.append(String.valueOf(unitList.size() + 1));
                unitList.add(unitSection.toString());
            }
            adUnitSectionsMap.put(adSpaceName, unitList);
        }

        List<String> unitSections = new ArrayList<>();
        Set<Map.Entry<String, List<String>>> entries = adUnitSectionsMap.entrySet();
        // Order follows HashMap iteration, not the order of adSpaces. adSpaceNames is a field that
        // is only appended to, so calling schedule again on the same instance adds the names a
        // second time.
        for(Map.Entry<String, List<String>> entry: entries) {
            unitSections.addAll(entry.getValue());
            adSpaceNames.add(entry.getKey());
        }

        // With no sections (empty adSpaces, or every count zero or below) no request is built and
        // the listener is never called.
        if (!unitSections.isEmpty()) {
            //Use unique request id
            StringBuilder builder = StringHelper.newBuilder("r");
            builder.append(requestCounter++);
            String requestId = builder.toString();
            final YahooAdRequest request = uiManager.getAdManager().newRequestBuilder(requestId)
                    .setAdUIManager(uiManager)
                    .setOptions(options)
                    .setAdFetchListener(fetchListener)
                    .setAdSpaceNameList(adSpaceNames)
                    .setAdUnitSections(unitSections)
                    .build();
            request.execute();
        }
    }
}
