/*
 * Keeps ad-group bookkeeping on a Break. The ad-group key and the watched flag are string entries
 * in the break's custom-info map. Break items are added, removed or read through the break's own
 * item list. Every method is static and queries or changes the Break passed in.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import androidx.annotation.Nullable;

import java.util.List;

public final class BreakAdGroupHelper<T extends BreakItem> {

    public static String getAdGroupKey(final Break adGroup) {
        return adGroup.getCustomInfo().get("AD_GROUP_KEY");
    }

    public static boolean hasAdGroupKey(final Break adGroup) {
        return adGroup.getCustomInfo().containsKey("AD_GROUP_KEY");
    }

    public static void setAdGroupKey(final Break adGroup, final String key) {
        adGroup.getCustomInfo().put("AD_GROUP_KEY", key);
    }

    public static boolean hasAnyBreakItems(final Break adGroup) {
        return adGroup.getBreakItems() != null && !adGroup.getBreakItems().isEmpty();
    }

    public static void addBreakItem(final Break adBreak, final BreakItem breakItem) {
        // When the break has no item list, nothing is added. Otherwise the item is appended
        // through a cast to List<BreakItem>.
        if (adBreak.getBreakItems() != null) {
            ((List<BreakItem>) adBreak.getBreakItems()).add(breakItem);
        }
    }

    public static void removeBreakItem(final Break adBreak, final BreakItem breakItem) {
        if (adBreak.getBreakItems() != null) {
            adBreak.getBreakItems().remove(breakItem);
        }
    }

    @Nullable
    public static BreakItem getFirstBreakItem(final Break adBreak) {
        // This uses the break's own hasBreakItems check, not hasAnyBreakItems above, so a null
        // result follows that check's rule.
        if (adBreak.hasBreakItems()) {
            return adBreak.getBreakItems().get(0);
        }
        return null;
    }

    public static boolean isAdGroupWatched(final Break adGroup) {
        // Only the exact string "true" counts as watched. A missing entry, "TRUE" or any other
        // value gives false.
        return "true".equals(adGroup.getCustomInfo().get("AD_GROUP_WATCHED"));
    }
}
