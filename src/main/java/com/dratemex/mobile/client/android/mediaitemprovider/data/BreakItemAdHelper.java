/*
 * Keeps per-ad playback state on a BreakItem as string entries in its custom-info map: opportunity
 * fired, deactivated, highest quartile reached, ad-group key and last event fired. Flag setters
 * write "true", but the flag checks only test whether the key is present, so any stored value
 * counts as set. Separate checks look for a non-empty streaming URL on the item's source and turn
 * the duration into milliseconds.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class BreakItemAdHelper {

    public static boolean hasValidSource(final BreakItem breakItem) {
        return breakItem.getSource() != null && !TextUtils.isEmpty(breakItem.getSource().getStreamingUrl());
    }

    public static long getDurationMillis(final BreakItem breakItem) {
        // The duration is scaled by 1000 and the cast drops any fraction, so 12.3456 becomes
        // 12345.6 and then 12345.
        return (long)(breakItem.getDuration() * 1000);
    }

    public static boolean isOpportunityFired(final BreakItem breakItem) {
        // The stored value is never read, so an entry of "false" would still count as fired.
        return breakItem.getCustomInfo().containsKey("AD_OPPORTUNITY_FIRED");
    }

    public static void markOpportunityFired(final BreakItem breakItem) {
        breakItem.getCustomInfo().put("AD_OPPORTUNITY_FIRED", "true");
    }

    public static boolean isDeactivated(final BreakItem breakItem) {
        return breakItem.getCustomInfo().containsKey("AD_DEACTIVATED");
    }

    public static void deactivateAd(final BreakItem breakItem) {
        breakItem.getCustomInfo().put("AD_DEACTIVATED", "true");
    }

    public static void setHighestQuartile(final BreakItem breakItem, final Quartile quartile) {
        breakItem.getCustomInfo().put("AD_PROGRESS_HIGHEST_QUARTILE", quartile.asString());
    }

    public static Quartile getHighestQuartile(final BreakItem breakItem) {
        // When no quartile was ever stored, the map lookup passes null to Quartile.fromString, so
        // the result for that case is whatever fromString gives for null.
        return Quartile.fromString(breakItem.getCustomInfo().get("AD_PROGRESS_HIGHEST_QUARTILE"));
    }

    public static boolean hasAdGroupKey(final BreakItem breakItem) {
        return breakItem.getCustomInfo().containsKey("AD_GROUP_KEY");
    }

    public static void setAdGroupKey(final BreakItem breakItem, final String adGroupKey) {
        breakItem.getCustomInfo().put("AD_GROUP_KEY", adGroupKey);
    }

    public static String getAdGroupKey(final BreakItem breakItem) {
        return breakItem.getCustomInfo().get("AD_GROUP_KEY");
    }

    public static String getEventFired(final BreakItem breakItem) {
        // Returns null when no event has been recorded, as getAdGroupKey does for a missing key.
        return breakItem.getCustomInfo().get("AD_EVENT_FIRED");
    }

    public static void setEventFired(final BreakItem breakItem, final String eventFired) {
        breakItem.getCustomInfo().put("AD_EVENT_FIRED", eventFired);
    }

    @Nullable
    public static String getNullValue(final BreakItem breakItem) {
        return null;
    }
}
