/*
 * Policy for a single ad unit that adds no settings of its own. Its Builder reads the _unit then
 * _unit_single config sections and leaves all fields, merging and building to
 * AdUnitPolicy.Builder, only narrowing return types to this class.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import java.util.Map;

/**
 * For a Single Ad unit, create with {@link SingleAdUnitPolicy.Builder}.
 * Populate a builder instance using {@link SingleAdUnitPolicy.Builder#fill(Map)}.
 *
 * @see SingleAdUnitPolicy.Builder
 */
public final class SingleAdUnitPolicy extends AdUnitPolicy {

    /**
     * Responsible for creating a {@link SingleAdUnitPolicy}
     */

    public static class Builder extends AdUnitPolicy.Builder {

        public Builder() {

        }

        @Override
        public void populate(Map<String, Object> policyNode) {
            // A null node is passed straight to the base populate.
            super.populate(policyNode);
        }


        @Override
        public SingleAdUnitPolicy create() {
            return new SingleAdUnitPolicy();
        }


        @Override
        public Builder fill(Map<String, Map<String, Object>> adsConfig) {
            if (adsConfig != null) {
                populate(adsConfig.get("_unit"));
                // Sections are passed in this order, _unit first and _unit_single second.
                populate(adsConfig.get("_unit_single"));
            }
            return this;
        }

        @Override
        public SingleAdUnitPolicy buildUp(AdPolicy adPolicy) {
            super.buildUp(adPolicy);
            // adPolicy must be a SingleAdUnitPolicy, such as one from create(), or the cast throws
            // ClassCastException.
            return (SingleAdUnitPolicy)adPolicy;
        }

        @Override
        public Builder merge(AdPolicy.Builder fillInPolicyBuilder) {
            if (fillInPolicyBuilder == null) {
                return this;
            }

            super.merge(fillInPolicyBuilder);

            return this;
        }
    }


    public SingleAdUnitPolicy() {
    }


    @Override
    public SingleAdUnitPolicy createClone() throws CloneNotSupportedException {
        return new SingleAdUnitPolicy();
    }

    @Override
    public SingleAdUnitPolicy buildUpClone(AdPolicy cloneMade) throws CloneNotSupportedException {
        // There are no fields beyond the base ones to copy, so the base result is only cast.
        return (SingleAdUnitPolicy)super.buildUpClone(cloneMade);
    }


}
