/*
 * Maps ad child views to numeric click regions by their tag, and says which regions count as
 * clickable; both tables are filled in static initialisers.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RegionUtil {
    // maps a child view's tag to its region id
    public static final Map<String, Integer> regionIds = new HashMap<String, Integer>(13);
    static {
        regionIds.put("ads_tvLearnMore", 1);
        regionIds.put("ads_tvInstallButton", 2);
        regionIds.put("ads_ivAdIcon", 3);
        regionIds.put("ads_flAssetContainer", 4);
        regionIds.put("ads_ivAppIcon", 5);
        // Several app-detail views share region 5, so a tap on any of them counts as the same
        // region.
        regionIds.put("ads_tvAppName", 5);
        regionIds.put("ads_tvDownloads", 5);
        regionIds.put("ads_ivRatingBar", 5);
        regionIds.put("ads_tvCategory", 5);
        regionIds.put("internal_clickToCall", 8);
        regionIds.put("ads_tvSponsorText", 6);
        regionIds.put("ads_ivExpandArrow", 6);
    }

    /**
     * Regions 3 (ad icon) and 6 (sponsor text, expand arrow) are left out, so they are not
     * clickable.
     */
    public static final Set<Integer> clickableRegions = new HashSet<Integer>(6);
    static {
        clickableRegions.add(4);
        clickableRegions.add(5);
        clickableRegions.add(1);
        clickableRegions.add(2);
        clickableRegions.add(8);
    }

    /**
     * Returns 0 for a null view, a view with no tag, or a tag not in the table. Tags are matched
     * with equals against String keys, so only String tags can match.
     */
    public static int getRegionOfChild(View view) {
        if (view == null) {
            return 0;
        }
        Object viewKey = view.getTag();
        Integer regionIdBox = regionIds.get(viewKey);
        int regionId = regionIdBox != null ? regionIdBox : -1;
        return regionId != -1 ? regionId : 0;
    }

    public static boolean isRegionClickable(int regionId) {
        return clickableRegions.contains(regionId);
    }
}
