/*
 * Carries four spacing values for placing ads in a stream: the primary and secondary minimum
 * distances from the top and between ads, plus a mask recording which were set. A Builder gathers
 * values from its setters, from a raw config map via fill(), or from another builder via merge().
 * buildUp() then gives a created policy its own copy of the data. createClone() makes a fresh
 * instance and buildUpClone() copies the data into it. Mask bits 1 to 4 stand for top, between,
 * secondary top and secondary between, in that order.
 */
package com.yahoo.mobile.client.share.android.ads;

import com.yahoo.mobile.client.share.android.ads.core.policy.AdPolicy;

import java.util.Map;

/**
 * Placement object provides positional information of ad unit
 * corresponding to the RecyclerView stream.
 */

public final class AdUnitPlacementPolicy extends AdPolicy {

    public AdUnitPlacementPolicy() {}

    /**
     * Defaults to all zeros with mask 0, so a policy built without any setters reports every
     * distance as 0.
     */
    public PlacementPolicyData placementData = new PlacementPolicyData();

    /**
     * Returns the raw mask; a policy with only top and between set reports 2 | 4 = 6.
     */
    public int getBasePropertyMask() {
        return placementData.mask;
    }

    public int getMinDistanceFromTop() {
        return placementData.minDistanceFromTop;
    }

    public int getMinDistanceBetweenAds() {
        return placementData.minDistanceBetweenAds;
    }

    public int getMinDistanceFromTopSecondary() {
        return placementData.minDistanceFromTopSecondary;
    }

    public int getMinDistanceBetweenAdsSecondary() {
        return placementData.minDistanceBetweenAdsSecondary;
    }

    @Override
    public String toString() {
        // With top 3, between 5 and nothing else set, this yields {AUPP[t=3,i=5,ts=0,is=0]}.
        return "{AUPP[t=" +
                placementData.minDistanceFromTop +
                ",i=" +
                placementData.minDistanceBetweenAds +
                ",ts=" +
                placementData.minDistanceFromTopSecondary +
                ",is=" +
                placementData.minDistanceBetweenAdsSecondary +
                "]}";
    }

    @Override
    public AdUnitPlacementPolicy createClone() throws CloneNotSupportedException {
        return new AdUnitPlacementPolicy();
    }

    @Override
    public AdUnitPlacementPolicy buildUpClone(AdPolicy clone) throws CloneNotSupportedException {
        // Throws ClassCastException unless the argument is an AdUnitPlacementPolicy. When this
        // policy's placementData is null, the clone keeps the default data it was created with.
        AdUnitPlacementPolicy placementPolicy = (AdUnitPlacementPolicy) clone;

        if (placementData != null) {
            placementPolicy.placementData = placementData.clone();
        }

        return placementPolicy;
    }

    public static final class PlacementPolicyData implements Cloneable {

        public int mask = 0;

        public int minDistanceFromTop = 0;
        public int minDistanceBetweenAds = 0;
        public int minDistanceFromTopSecondary = 0;
        public int minDistanceBetweenAdsSecondary = 0;

        /**
         * Field-wise copy; since every field is an int, the copy is fully independent of the
         * source.
         */
        @Override
        public PlacementPolicyData clone() throws CloneNotSupportedException {
            return (PlacementPolicyData) super.clone();
        }

        /**
         * Each setter stores its value and sets its own mask bit, which is what merge() checks to
         * decide which fields were given.
         */
        public final void setMinDistanceBetweenAds(int newMinDistanceBetweenAds) {
            minDistanceBetweenAds = newMinDistanceBetweenAds;
            mask |= 1 << 2;
        }

        public final void setMinDistanceBetweenAdsSecondary(int newMinDistanceBetweenAdsSecondary) {
            minDistanceBetweenAdsSecondary = newMinDistanceBetweenAdsSecondary;
            mask |= 1 << 4;
        }

        public final void setMinDistanceFromTop(int newMinDistanceFromTop) {
            minDistanceFromTop = newMinDistanceFromTop;
            mask |= 1 << 1;
        }

        public final void setMinDistanceFromTopSecondary(int newMinDistanceFromTopSecondary) {
            minDistanceFromTopSecondary = newMinDistanceFromTopSecondary;
            mask |= 1 << 3;
        }
    }

    @SuppressWarnings("unused")
    public static final class Builder extends AdPolicy.Builder {

        public PlacementPolicyData placementData = new PlacementPolicyData();

        @Override
        public AdUnitPlacementPolicy create() {
            return new AdUnitPlacementPolicy();
        }

        @Override
        public AdUnitPlacementPolicy buildUp(AdPolicy instance) {
            // Gives the instance a clone, so later builder calls do not alter policies already
            // built. The catch is not expected to run, because PlacementPolicyData implements
            // Cloneable.
            AdUnitPlacementPolicy placementPolicy = (AdUnitPlacementPolicy) instance;

            try {
                placementPolicy.placementData = placementData.clone();
            } catch (CloneNotSupportedException ignored) {
            }

            return placementPolicy;
        }

        /**
         * Returns the builder unchanged when the map or its "_placement" entry is null. Each key
         * that is present is cast to Integer, so a non-Integer value throws ClassCastException,
         * and a key mapped to null throws NullPointerException on unboxing. Absent keys leave
         * their field and bit as they were.
         */
        public Builder fill(Map<String, Map<String, Object>> rawConfig) {

            if (rawConfig == null) {
                return this;
            }

            Map<String, Object> placeRawConfig = rawConfig.get("_placement");

            if (placeRawConfig == null) {
                return this;
            }

            if (placeRawConfig.containsKey("minPositionsFromTopForStream")) {
                placementData.setMinDistanceFromTop((Integer) placeRawConfig.get("minPositionsFromTopForStream"));
            }
            if (placeRawConfig.containsKey("minPositionsBetweenAdsForStream")) {
                placementData.setMinDistanceBetweenAds((Integer) placeRawConfig.get("minPositionsBetweenAdsForStream"));
            }
            if (placeRawConfig.containsKey("secondaryMinPositionsFromTopForStream")) {
                placementData.setMinDistanceFromTopSecondary((Integer) placeRawConfig.get("secondaryMinPositionsFromTopForStream"));
            }
            if (placeRawConfig.containsKey("secondaryMinPositionsBetweenAdsForStream")) {
                placementData.setMinDistanceBetweenAdsSecondary((Integer) placeRawConfig.get("secondaryMinPositionsBetweenAdsForStream"));
            }

            return this;
        }

        /**
         * Copies only the fields whose bit is set in the other builder, so later configs override
         * earlier ones field by field. If this builder has top 3 (mask 2) and the other has
         * between 5 (mask 4), the result has top 3, between 5 and mask 6. The argument must be an
         * AdUnitPlacementPolicy.Builder, or the cast throws ClassCastException.
         */
        @Override
        public Builder merge(AdPolicy.Builder newConfig) {
            if (newConfig == null) {
                return this;
            }

            Builder placementConfig = (Builder) newConfig;
            PlacementPolicyData newData = placementConfig.placementData;
            if (newData != null) {
                if ((newData.mask & (1 << 1)) != 0) {
                    placementData.setMinDistanceFromTop(newData.minDistanceFromTop);
                }
                if ((newData.mask & (1 << 2)) != 0) {
                    placementData.setMinDistanceBetweenAds(newData.minDistanceBetweenAds);
                }
                if ((newData.mask & (1 << 3)) != 0) {
                    placementData.setMinDistanceFromTopSecondary(newData.minDistanceFromTopSecondary);
                }
                if ((newData.mask & (1 << 4)) != 0) {
                    placementData.setMinDistanceBetweenAdsSecondary(newData.minDistanceBetweenAdsSecondary);
                }
            }
            return this;
        }

        /**
         * Builder setters write the same fields and mask bits as the PlacementPolicyData setters
         * and return this builder for chaining.
         */
        public Builder setMinDistanceFromTop(int newMinDistanceFromTop) {
            placementData.minDistanceFromTop = newMinDistanceFromTop;
            placementData.mask |= 1 << 1;
            return this;
        }

        public Builder setMinDistanceBetweenAds(int newMinDistanceBetweenAds) {
            placementData.minDistanceBetweenAds = newMinDistanceBetweenAds;
            placementData.mask |= 1 << 2;
            return this;
        }

        public Builder setMinDistanceFromTopSecondary(int newMinDistanceFromTopSecondary) {
            placementData.minDistanceFromTopSecondary = newMinDistanceFromTopSecondary;
            placementData.mask |= 1 << 3;
            return this;
        }

        public Builder setMinDistanceBetweenAdsSecondary(int newMinDistanceBetweenAdsSecondary) {
            placementData.minDistanceBetweenAdsSecondary = newMinDistanceBetweenAdsSecondary;
            placementData.mask |= 1 << 4;
            return this;
        }
    }
}
