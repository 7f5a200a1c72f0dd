/*
 * Supplies CPC render settings for an expandable phone ad on top of ExpandablePhoneAdRenderPolicy:
 * call-to-action button colors, border and text size, learn-more text and color, and the c2c
 * button icon URL. The nested Builder gathers these values into one CPCRenderPolicyData, from
 * config sections, setters or another Builder. buildUp then gives the policy a clone of that data,
 * and buildUpClone clones it again when a built policy is copied. The getters read the data
 * directly, so one of those two steps must run first.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class CPCExpandablePhoneAdRenderPolicy extends ExpandablePhoneAdRenderPolicy implements AdRenderPolicy.CPCAdRenderPolicy
{
    /**
     * Null after the constructor or createClone. Every getter dereferences it, so calling one
     * before buildUp or buildUpClone assigns it throws NullPointerException.
     */
    public AdPolicy.CPCRenderPolicyData expandableCpcRenderData = null;
    
    public int getCtaButtonBackgroundColor()
    {
        return expandableCpcRenderData.ctaButtonBackgroundColor;
    }
    
    public int getCtaButtonBorderColor()
    {
        return expandableCpcRenderData.ctaButtonBorderColor;
    }

    public int getCtaButtonTextSize()
    {
        return expandableCpcRenderData.ctaButtonTextSize;
    }

    public int getCtaButtonTextColor()
    {
        return expandableCpcRenderData.ctaButtonTextColor;
    }

    public int getLearnMoreTextColor()
    {
        return expandableCpcRenderData.learnMoreTextColor;
    }
    
    public String getLearnMoreText(String locale)
    {
        // Picking the entry for the locale is left to AdPolicy.getStringForLocale, over the map
        // that the Builder's learn-more setters and populate fill.
        return AdPolicy.getStringForLocale(expandableCpcRenderData.learnMoreText, locale);
    }

    public String getC2cButtonIconUrl()
    {
        return expandableCpcRenderData.c2cButtonIconUrl;
    }
 
    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPCExpandablePhoneAdRenderPolicy createClone() throws CloneNotSupportedException
    {
        return new CPCExpandablePhoneAdRenderPolicy();
    }

    /**
     * Used by clone method to copy the object attributes as well as attributes of ancestors of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPCExpandablePhoneAdRenderPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // The parent chain handles inherited attributes and returns copy itself. The cast holds
        // because createClone made copy an instance of this class.
        final CPCExpandablePhoneAdRenderPolicy cloneObj = (CPCExpandablePhoneAdRenderPolicy) super.buildUpClone(copy);

        if (expandableCpcRenderData != null)
        {
            cloneObj.expandableCpcRenderData = expandableCpcRenderData.clone();
        }

        return cloneObj;
    }

    public static final class Builder extends ExpandablePhoneAdRenderPolicy.Builder
    {
        public CPCRenderPolicyData expandableCpcRenderData = new CPCRenderPolicyData();

        public void populate(Map<String, Object> prMap, Context context)
        {
            // A section missing from the config arrives here as null and changes nothing, neither
            // inherited fields nor CPC data.
            if (prMap == null)
            {
                return;
            }

            super.populate(prMap, context);
            expandableCpcRenderData.populate(prMap);
        }

        public Builder fill(Map<String, Map<String, Object>> placementConfig, Context context)
        {
            if (placementConfig != null)
            {
                // Sections run from the broadest (_render) to the CPC-specific one, so for a key
                // found in several sections the last section's populate call comes last.
                populate(placementConfig.get("_render"), context);
                populate(placementConfig.get("_render_phone"), context);
                populate(placementConfig.get("_render_phone_expandable"), context);
                populate(placementConfig.get("_render_phone_expandable_cpc"), context);
            }
            return this;
        }

        public Builder setLearnMoreTextMap(Map<String, String> prMap)
        {
            expandableCpcRenderData.putAllLearnMoreText(prMap);
            return this;
        }
    
        public Builder setLearnMoreText(String locale, String val)
        {
            expandableCpcRenderData.putLearnMoreText(locale, val);
            return this;
        }

        public Builder setLearnMoreTextColor(final int val)
        {
            expandableCpcRenderData.learnMoreTextColor = val;
            // Also sets the flag bit with value 2 (0x01 << 1), the same bit that
            // CPIAdInteractionPolicy.Builder.merge tests to tell an explicitly set value from a
            // default.
            expandableCpcRenderData.flags |= 0x01 << 1;
            return this;
        }
        
        public CPCExpandablePhoneAdRenderPolicy buildUp(AdPolicy copy)
        {
            super.buildUp(copy);
            // copy must be an instance of this policy class, as create() returns. Any other type
            // throws ClassCastException after super.buildUp has already run.
            CPCExpandablePhoneAdRenderPolicy policy = (CPCExpandablePhoneAdRenderPolicy)copy;

            try
            {
                // The policy receives clone()'s result rather than the Builder's own object. If
                // clone throws, the exception is dropped and the field keeps its prior value,
                // which is null for a fresh policy.
                policy.expandableCpcRenderData = expandableCpcRenderData.clone();

            }
            catch (CloneNotSupportedException ignore)
            {
                // Ignore
            }

            return policy;
        }

        public Builder merge(AdPolicy.Builder builder)
        {
            if (builder == null)
            {
                return this;
            }

            super.merge(builder);

            // A non-null builder of another type fails this cast after super.merge has already
            // run.
            Builder b = (Builder)builder;
            expandableCpcRenderData.merge(b.expandableCpcRenderData);
            return this;
        }

        @Override
        public CPCExpandablePhoneAdRenderPolicy create()
        {
            return new CPCExpandablePhoneAdRenderPolicy();
        }
    }
}
