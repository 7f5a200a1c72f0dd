/*
 * Describes one ad in a break: id, source, type, duration, interaction config, custom info and
 * asset URI. Its default methods for source validity, deactivation, group key and fired event each
 * hand this item to a BreakItemAdHelper method, so that state handling is defined there unless an
 * implementation overrides it.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcelable;

import java.util.Map;

/**
 * One ad of a break.
 */
public interface BreakItem extends Parcelable {
    String getId();

    Source<?> getSource();

    String getType();

    float getDuration();

    InteractionConfig getConfig();

    /**
     * Mutable state of the item (fired events, quartile, deactivation).
     */
    Map<String, String> getCustomInfo();

    String getAssetURI();

    default boolean hasValidSource() {
        return BreakItemAdHelper.hasValidSource(this);
    }

    default boolean isDeactivated() {
        return BreakItemAdHelper.isDeactivated(this);
    }

    default void deactivate() {
        BreakItemAdHelper.deactivateAd(this);
    }

    default boolean hasGroupKey() { return BreakItemAdHelper.hasAdGroupKey(this); }
    default String getGroupKey() { return BreakItemAdHelper.getAdGroupKey(this); }
    default void setGroupKey(String groupKey) { BreakItemAdHelper.setAdGroupKey(this, groupKey); }
    default String getEventFired() { return BreakItemAdHelper.getEventFired(this); }
    default void setEventFired(String eventFired) { BreakItemAdHelper.setEventFired(this, eventFired); }
}
