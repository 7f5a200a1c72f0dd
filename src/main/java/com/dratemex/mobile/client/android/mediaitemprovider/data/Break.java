/*
 * Describes one ad break by its type, id, timing, active flag, ads and string custom info. The
 * default methods carry no logic of their own: each passes this break to a BreakAdGroupHelper
 * method, so group-key, watched-state and item-list behaviour lives there unless an implementation
 * overrides it.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import java.util.List;
import java.util.Map;

/**
 * An ad break (group) of a media item.
 */
public interface Break {
    String getType();

    String getId();

    float getStartOffset();

    float getStartTime();

    float getBackToLiveDuration();

    boolean getActive();

    List<? extends BreakItem> getBreakItems();

    Map<String, String> getCustomInfo();

    default boolean isAdGroupWatched() {
        return BreakAdGroupHelper.isAdGroupWatched(this);
    }

    default boolean hasAdGroupKey() {
        return BreakAdGroupHelper.hasAdGroupKey(this);
    }

    default String getAdGroupKey() {
        return BreakAdGroupHelper.getAdGroupKey(this);
    }

    default void setAdGroupKey(String adGroupKey) {
        BreakAdGroupHelper.setAdGroupKey(this, adGroupKey);
    }

    default boolean hasBreakItems() {
        return BreakAdGroupHelper.hasAnyBreakItems(this);
    }

    /**
     * Adding and removing go through the helper rather than getBreakItems, whose wildcard list
     * type cannot accept additions.
     */
    default void addBreakItem(BreakItem breakItem) {
        BreakAdGroupHelper.addBreakItem(this, breakItem);
    }

    default void removeBreakItem(BreakItem breakItem) {
        BreakAdGroupHelper.removeBreakItem(this, breakItem);
    }

    default BreakItem firstBreakItemOrNull() {
        return BreakAdGroupHelper.getFirstBreakItem(this);
    }
}
