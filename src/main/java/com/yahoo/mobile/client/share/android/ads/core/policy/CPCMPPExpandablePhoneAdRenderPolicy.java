/*
 * Supplies CPC render settings for an MPP expandable phone ad on top of
 * ExpandablePhoneAdRenderPolicy: call-to-action button colors, border and text size, learn-more
 * text and color, and the c2c button icon URL. The nested Builder fills one CPCRenderPolicyData
 * from config sections, setters or another Builder. buildUp assigns the policy a clone of it, and
 * buildUpClone clones it again when a built policy is copied. The getters read the data directly
 * and need one of those steps to have run.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class CPCMPPExpandablePhoneAdRenderPolicy extends ExpandablePhoneAdRenderPolicy implements AdRenderPolicy.CPCAdRenderPolicy
{
    /**
     * Null until buildUp or buildUpClone assigns it. Any getter called on an instance fresh from
     * the constructor or createClone throws NullPointerException.
     */
    public AdPolicy.CPCRenderPolicyData mppExpandableCpcRenderData = null;

    public int getCtaButtonBackgroundColor()
    {
        return mppExpandableCpcRenderData.ctaButtonBackgroundColor;
    }

    public int getCtaButtonBorderColor()
    {
        return mppExpandableCpcRenderData.ctaButtonBorderColor;
    }

    public int getCtaButtonTextSize()
    {
        return mppExpandableCpcRenderData.ctaButtonTextSize;
    }

    public int getCtaButtonTextColor()
    {
        return mppExpandableCpcRenderData.ctaButtonTextColor;
    }

    public int getLearnMoreTextColor()
    {
        return mppExpandableCpcRenderData.learnMoreTextColor;
    }

    public String getLearnMoreText(String locale)
    {
        // The per-locale lookup is handled by AdPolicy.getStringForLocale, over the map the
        // Builder filled through its learn-more setters or populate.
        return AdPolicy.getStringForLocale(mppExpandableCpcRenderData.learnMoreText, locale);
    }

    public String getC2cButtonIconUrl()
    {
        return mppExpandableCpcRenderData.c2cButtonIconUrl;
    }

    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPCMPPExpandablePhoneAdRenderPolicy createClone() throws CloneNotSupportedException
    {
        return new CPCMPPExpandablePhoneAdRenderPolicy();
    }

    /**
     * Used by clone method to copy the object attributes as well as attributes of ancestors of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPCMPPExpandablePhoneAdRenderPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // Inherited attributes go through the parent chain, which returns copy itself. The cast is
        // sound because createClone made an instance of this class.
        final CPCMPPExpandablePhoneAdRenderPolicy cloneObj = (CPCMPPExpandablePhoneAdRenderPolicy) super.buildUpClone(copy);

        if (mppExpandableCpcRenderData != null)
        {
            cloneObj.mppExpandableCpcRenderData = mppExpandableCpcRenderData.clone();
        }

        return cloneObj;
    }

    public static final class Builder extends ExpandablePhoneAdRenderPolicy.Builder
    {
        public CPCRenderPolicyData mppExpandableCpcRenderData = new CPCRenderPolicyData();

        public void populate(Map<String, Object> prMap, Context context)
        {
            // A null section, as from an absent config key, changes neither inherited fields nor
            // CPC data.
            if (prMap == null)
            {
                return;
            }

            super.populate(prMap, context);
            mppExpandableCpcRenderData.populate(prMap);
        }

        public Builder fill(Map<String, Map<String, Object>> placementConfig, Context context)
        {
            if (placementConfig != null)
            {
                // The layers are _render, _render_phone, _render_phone_mpp_expandable and
                // _render_phone_mpp_expandable_cpc, in that order. The plain
                // _render_phone_expandable section is not read, and the narrowest section present
                // is applied last.
                populate(placementConfig.get("_render"), context);
                populate(placementConfig.get("_render_phone"), context);
                populate(placementConfig.get("_render_phone_mpp_expandable"), context);
                populate(placementConfig.get("_render_phone_mpp_expandable_cpc"), context);
            }
            return this;
        }

        public Builder setLearnMoreTextMap(Map<String, String> prMap)
        {
            mppExpandableCpcRenderData.putAllLearnMoreText(prMap);
            return this;
        }

        public Builder setLearnMoreText(String locale, String val)
        {
            mppExpandableCpcRenderData.putLearnMoreText(locale, val);
            return this;
        }

        public Builder setLearnMoreTextColor(final int val)
        {
            mppExpandableCpcRenderData.learnMoreTextColor = val;
            // Marks flags with bit value 2 (0x01 << 1) together with the color, the bit
            // CPIAdInteractionPolicy.Builder.merge tests to see whether a value was set
            // explicitly.
            mppExpandableCpcRenderData.flags |= 0x01 << 1;
            return this;
        }

        public CPCMPPExpandablePhoneAdRenderPolicy buildUp(AdPolicy copy)
        {
            super.buildUp(copy);
            // copy must be this policy class, as create() provides. Otherwise ClassCastException
            // is thrown after super.buildUp has already run.
            CPCMPPExpandablePhoneAdRenderPolicy policy = (CPCMPPExpandablePhoneAdRenderPolicy) copy;

            try
            {
                // The policy receives the clone, not the Builder's live object. A clone failure is
                // ignored, and the field keeps its earlier value, which is null on a new policy.
                policy.mppExpandableCpcRenderData = mppExpandableCpcRenderData.clone();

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

            // Only a builder of this exact type passes. Another non-null type throws
            // ClassCastException after super.merge has run.
            Builder b = (Builder) builder;
            mppExpandableCpcRenderData.merge(b.mppExpandableCpcRenderData);
            return this;
        }

        @Override
        public CPCMPPExpandablePhoneAdRenderPolicy create()
        {
            return new CPCMPPExpandablePhoneAdRenderPolicy();
        }
    }
}
