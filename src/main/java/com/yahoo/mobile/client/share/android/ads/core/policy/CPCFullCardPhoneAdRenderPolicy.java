/*
 * Supplies CPC render settings for a full-card phone ad on top of AdRenderPolicy: call-to-action
 * button colors, border and text size, learn-more text and color, and the c2c button icon URL. The
 * nested Builder collects them into one CPCRenderPolicyData from config sections, setters or
 * another Builder. buildUp hands the policy a clone of that data, and buildUpClone clones it again
 * when a built policy is copied. Getters dereference the data, so one of those steps must come
 * first.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class CPCFullCardPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPCAdRenderPolicy
{
    /**
     * Stays null on instances from the constructor or createClone, and each getter below throws
     * NullPointerException until buildUp or buildUpClone sets it.
     */
    public CPCRenderPolicyData fullCardCpcRenderData = null;

    public int getCtaButtonBackgroundColor()
    {
        return fullCardCpcRenderData.ctaButtonBackgroundColor;
    }

    public int getCtaButtonBorderColor()
    {
        return fullCardCpcRenderData.ctaButtonBorderColor;
    }

    public int getCtaButtonTextSize()
    {
        return fullCardCpcRenderData.ctaButtonTextSize;
    }

    public int getCtaButtonTextColor()
    {
        return fullCardCpcRenderData.ctaButtonTextColor;
    }

    public int getLearnMoreTextColor()
    {
        return fullCardCpcRenderData.learnMoreTextColor;
    }

    public String getLearnMoreText(String locale)
    {
        // Locale selection is delegated to AdPolicy.getStringForLocale, over the per-locale map
        // written by setLearnMoreText, setLearnMoreTextMap or populate.
        return AdPolicy.getStringForLocale(fullCardCpcRenderData.learnMoreText, locale);
    }

    public String getC2cButtonIconUrl()
    {
        return fullCardCpcRenderData.c2cButtonIconUrl;
    }

    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPCFullCardPhoneAdRenderPolicy createClone() throws CloneNotSupportedException
    {
        return new CPCFullCardPhoneAdRenderPolicy();
    }

    /**
     * Used by clone method to copy the object attributes as well as attributes of ancestors of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPCFullCardPhoneAdRenderPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // Inherited attributes are handled by the parent chain, which returns copy itself. The
        // cast is valid because createClone produced an instance of this class.
        final CPCFullCardPhoneAdRenderPolicy cloneObj = (CPCFullCardPhoneAdRenderPolicy) super.buildUpClone(copy);

        if (fullCardCpcRenderData != null)
        {
            cloneObj.fullCardCpcRenderData = fullCardCpcRenderData.clone();
        }

        return cloneObj;
    }

    public static final class Builder extends AdRenderPolicy.Builder
    {
        public CPCRenderPolicyData fullCardCpcRenderData = new CPCRenderPolicyData();

        public void populate(Map<String, Object> prMap, Context context)
        {
            // An absent config section comes through as null and leaves both inherited and CPC
            // values untouched.
            if (prMap == null)
            {
                return;
            }

            super.populate(prMap, context);
            fullCardCpcRenderData.populate(prMap);
        }

        public Builder fill(Map<String, Map<String, Object>> placementConfig, Context context)
        {
            if (placementConfig != null)
            {
                // Order goes from the generic _render section to _render_phone_fullCard_cpc, so
                // values from the most specific section are applied after those from broader ones.
                populate(placementConfig.get("_render"), context);
                populate(placementConfig.get("_render_phone"), context);
                populate(placementConfig.get("_render_phone_fullCard"), context);
                populate(placementConfig.get("_render_phone_fullCard_cpc"), context);
            }
            return this;
        }

        public Builder setLearnMoreTextMap(Map<String, String> prMap)
        {
            fullCardCpcRenderData.putAllLearnMoreText(prMap);
            return this;
        }

        public Builder setLearnMoreText(String locale, String val)
        {
            fullCardCpcRenderData.putLearnMoreText(locale, val);
            return this;
        }

        public Builder setLearnMoreTextColor(final int val)
        {
            fullCardCpcRenderData.learnMoreTextColor = val;
            // Records the setting in flags with bit value 2 (0x01 << 1), the bit that
            // CPIAdInteractionPolicy.Builder.merge checks to detect an explicitly set value.
            fullCardCpcRenderData.flags |= 0x01 << 1;
            return this;
        }

        public CPCFullCardPhoneAdRenderPolicy buildUp(AdPolicy copy)
        {
            super.buildUp(copy);
            // copy must be this policy type, as create() supplies. Otherwise ClassCastException is
            // thrown after the parent buildUp has already run.
            CPCFullCardPhoneAdRenderPolicy policy = (CPCFullCardPhoneAdRenderPolicy) copy;

            try
            {
                // The policy gets clone()'s result, not the Builder's own data object. A
                // CloneNotSupportedException is swallowed, leaving the field as before, which is
                // null on a fresh policy.
                policy.fullCardCpcRenderData = fullCardCpcRenderData.clone();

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

            // Requires a builder of this same type. Another non-null type fails here after
            // super.merge has run.
            Builder b = (Builder) builder;
            fullCardCpcRenderData.merge(b.fullCardCpcRenderData);
            return this;
        }

        @Override
        public CPCFullCardPhoneAdRenderPolicy create()
        {
            return new CPCFullCardPhoneAdRenderPolicy();
        }
    }
}
