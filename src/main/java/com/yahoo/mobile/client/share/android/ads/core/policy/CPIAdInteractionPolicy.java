/*
 * Carries one interaction setting for CPI ads, showMarketTimeout, kept in a
 * CPIInteractionPolicyData. The nested Builder reads it from the _interaction and _interaction_cpi
 * config sections or from setShowMarketTimeout. merge takes it from another Builder only when that
 * Builder's flag bit shows it was set. buildUp and buildUpClone each give the policy a clone of
 * the data.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import java.util.Map;

public class CPIAdInteractionPolicy extends AdPolicy
{
    /**
     * Unlike the CPC render policies, this starts non-null, so getShowMarketTimeout works on a
     * fresh instance before buildUp.
     */
    public CPIInteractionPolicyData interactionData = new CPIInteractionPolicyData();

    public int getShowMarketTimeout()
    {
        return interactionData.showMarketTimeout;
    }

    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPIAdInteractionPolicy createClone() throws CloneNotSupportedException
    {
        return new CPIAdInteractionPolicy();
    }

    /**
     * Used by clone method to copy the object attributes of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPIAdInteractionPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // No parent buildUpClone is called here; only interactionData is carried over. copy must
        // already be this class, as createClone returns.
        final CPIAdInteractionPolicy cloneObj = (CPIAdInteractionPolicy) copy;

        if (interactionData != null)
        {
            cloneObj.interactionData = interactionData.clone();
        }

        return cloneObj;
    }

    /** Builder - Create new CPIAdInteractionPolicy object.*/
    public static class Builder extends AdPolicy.Builder
    {
        public CPIInteractionPolicyData interactionData = new CPIInteractionPolicyData();

        public Builder fill(Map<String, Map<String, Object>> placementConfig)
        {
            if (placementConfig != null)
            {
                // The CPI-specific section runs after the general one, so when both contain
                // showMarketTimeout, the _interaction_cpi value is applied last.
                populate(placementConfig.get("_interaction"));
                populate(placementConfig.get("_interaction_cpi"));
            }
            return this;
        }

        public void populate(Map<String, Object> prMap)
        {
            if (prMap == null)
            {
                return;
            }
            
            // showMarketTimeout is the only key read, and any other key is ignored. The value must
            // be an Integer or the cast throws ClassCastException.
            if (prMap.containsKey("showMarketTimeout"))
            {
                interactionData.setShowMarketTimeout((Integer) prMap.get("showMarketTimeout"));
            }
        }

        public Builder setShowMarketTimeout(final int val)
        {
            interactionData.showMarketTimeout = val;
            // Bit value 2 (0x01 << 1) marks the timeout as explicitly set. merge reads exactly
            // this bit from the other builder.
            interactionData.flags |= 0x01 << 1;
            return this;
        }

        @Override
        public CPIAdInteractionPolicy buildUp(AdPolicy copy)
        {
            // No super.buildUp call comes first, and copy must be this class or the cast throws
            // ClassCastException. If clone fails, interactionData is left as it was.
            CPIAdInteractionPolicy policy = (CPIAdInteractionPolicy) copy;
           
            try
            {
                policy.interactionData = interactionData.clone();
            }
            catch (CloneNotSupportedException ignore)
            {
                // Ignore
            }
            
            return policy;
        }

        public CPIAdInteractionPolicy.Builder merge(AdPolicy.Builder builder)
        {
            if (builder == null)
            {
                return this;
            }
            
            // builder must be this Builder type, or the cast throws ClassCastException.
            Builder b = (Builder)builder;

            CPIInteractionPolicyData other = b.interactionData;
            // Only take the timeout when it was set on the other builder
            if (other != null && (other.flags & (0x01 << 1)) != 0)
            {
                interactionData.setShowMarketTimeout(other.showMarketTimeout);
            }
            
            return this;
        }

        @Override
        public CPIAdInteractionPolicy create()
        {
            return new CPIAdInteractionPolicy();
        }
    }
}
