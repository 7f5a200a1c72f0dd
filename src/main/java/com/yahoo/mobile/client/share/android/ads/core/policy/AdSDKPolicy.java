/*
 * Carries settings for the whole SDK, here the minimum time between requests, read from the "_app"
 * section of the full ad data. The Builder keeps an SDKPolicyData that populate, setters and merge
 * update through that class's own methods. buildUp puts a clone of it into the policy made by
 * create, and createClone with buildUpClone does the same when copying an existing policy.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class AdSDKPolicy extends AdPolicy {

    /**
     * 30 * 1000 is 30,000 milliseconds.
     */
    public static final int DEFAULT_MIN_TIME_BETWWEEN_REQUESTS = 30 * 1000; // 30 seconds

    public SDKPolicyData sdkPolicyData;

    /**
     * Lets callers see which settings were supplied; throws NullPointerException if sdkPolicyData
     * was never assigned.
     */
    public int getSDKDataMask() {
        return sdkPolicyData.mask;
    }

    public long getMinTimeBetweenRequests() {
        return sdkPolicyData.minTimeBetweenRequests;
    }

    @Override public AdSDKPolicy createClone() throws CloneNotSupportedException {
        return new AdSDKPolicy();
    }

    @Override public AdSDKPolicy buildUpClone(AdPolicy clone) throws CloneNotSupportedException {
        AdSDKPolicy retClone = (AdSDKPolicy) clone;

        if (sdkPolicyData != null) {
            retClone.sdkPolicyData = sdkPolicyData.clone();
        }

        return retClone;
    }

    public static class Builder extends AdPolicy.Builder {

        public SDKPolicyData sdkPolicyData;

        public Builder() {
            this.sdkPolicyData = new SDKPolicyData();
        }

        public Builder setMinTimeBetweenRequests(long minTimeBetweenRequests) {
            sdkPolicyData.setMinTimeBetweenRequests(minTimeBetweenRequests);
            return this;
        }

        @Override
        public AdSDKPolicy create() {
            return new AdSDKPolicy();
        }

        /**
         * If cloning throws CloneNotSupportedException, the policy is returned without new data.
         */
        @Override
        public AdSDKPolicy buildUp(AdPolicy clone) {
            AdSDKPolicy retClone = (AdSDKPolicy) clone;
            try {
                retClone.sdkPolicyData = sdkPolicyData.clone();
            } catch (CloneNotSupportedException cnse) {
            }

            return retClone;
        }

        public void populate(Map<String, Object> sdkData, Context context) {
            if (sdkData != null) {
                sdkPolicyData.populate(sdkData, context);
            }
        }

        @Override
        public Builder merge(AdPolicy.Builder other) {
            if (other == null) {
                return this;
            }

            // The argument must be an AdSDKPolicy.Builder or the cast throws ClassCastException.
            Builder builder = (Builder) other;
            sdkPolicyData.merge(builder.sdkPolicyData);
            return this;
        }

        /**
         * Only "_app" is read; a null map or an absent section leaves the builder unchanged.
         */
        public Builder fill(Map<String, Map<String, Object>> fullAdData, Context context) {
            if (fullAdData != null) {
                populate(fullAdData.get("_app"), context);
            }

            return this;
        }
    }
}
