/*
 * Supplies CPC render settings for a full phone ad on top of AdRenderPolicy: call-to-action button
 * colors, border and text size, learn-more text and color, and the c2c button icon URL. Its
 * Builder fills one CPCRenderPolicyData from config sections, setters or another Builder. buildUp
 * passes the policy a clone of that data, and buildUpClone clones it again for copies of a built
 * policy. Getters read the data object directly, so it must be assigned by one of those steps
 * first.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class CPCFullPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPCAdRenderPolicy
{
    /**
     * Null on instances from the constructor or createClone. The getters dereference it, so they
     * throw NullPointerException until buildUp or buildUpClone assigns it.
     */
    public CPCRenderPolicyData fullCpcRenderData = null;

    public int getCtaButtonBackgroundColor()
    {
        return fullCpcRenderData.ctaButtonBackgroundColor;
    }

    public int getCtaButtonBorderColor()
    {
        return fullCpcRenderData.ctaButtonBorderColor;
    }

    public int getCtaButtonTextSize()
    {
        return fullCpcRenderData.ctaButtonTextSize;
    }

    public int getCtaButtonTextColor()
    {
        return fullCpcRenderData.ctaButtonTextColor;
    }

    public int getLearnMoreTextColor()
    {
        return fullCpcRenderData.learnMoreTextColor;
    }

    public String getLearnMoreText(String locale)
    {
        // AdPolicy.getStringForLocale chooses the entry for the locale from the map filled through
        // the Builder's learn-more setters or populate.
        return AdPolicy.getStringForLocale(fullCpcRenderData.learnMoreText, locale);
    }

    public String getC2cButtonIconUrl()
    {
        return fullCpcRenderData.c2cButtonIconUrl;
    }

    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPCFullPhoneAdRenderPolicy createClone() throws CloneNotSupportedException
    {
        return new CPCFullPhoneAdRenderPolicy();
    }

    /**
     * Used by clone method to copy the object attributes as well as attributes of ancestors of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPCFullPhoneAdRenderPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // The parent chain copies inherited attributes and returns copy unchanged in identity. The
        // cast holds since createClone created this class.
        final CPCFullPhoneAdRenderPolicy cloneObj = (CPCFullPhoneAdRenderPolicy) super.buildUpClone(copy);

        if (fullCpcRenderData != null)
        {
            cloneObj.fullCpcRenderData = fullCpcRenderData.clone();
        }

        return cloneObj;
    }

    public static final class Builder extends AdRenderPolicy.Builder
    {
        public CPCRenderPolicyData fullCpcRenderData = new CPCRenderPolicyData();

        public void populate(Map<String, Object> prMap, Context context)
        {
            // Missing sections reach here as null and are skipped entirely.
            if (prMap == null)
            {
                return;
            }

            super.populate(prMap, context);
            fullCpcRenderData.populate(prMap);
        }

        public Builder fill(Map<String, Map<String, Object>> placementConfig, Context context)
        {
            if (placementConfig != null)
            {
                // Applied from the broadest section to _render_phone_full_cpc, so any key in
                // several sections is applied last from the narrowest one present.
                populate(placementConfig.get("_render"), context);
                populate(placementConfig.get("_render_phone"), context);
                populate(placementConfig.get("_render_phone_full"), context);
                populate(placementConfig.get("_render_phone_full_cpc"), context);
            }
            return this;
        }

        public Builder setLearnMoreTextMap(Map<String, String> prMap)
        {
            fullCpcRenderData.putAllLearnMoreText(prMap);
            return this;
        }

        public Builder setLearnMoreText(String locale, String val)
        {
            fullCpcRenderData.putLearnMoreText(locale, val);
            return this;
        }

        public Builder setLearnMoreTextColor(final int val)
        {
            fullCpcRenderData.learnMoreTextColor = val;
            // Bit value 2 (0x01 << 1) goes into flags with the color, matching the bit
            // CPIAdInteractionPolicy.Builder.merge uses to recognise an explicitly set value.
            fullCpcRenderData.flags |= 0x01 << 1;
            return this;
        }

        public CPCFullPhoneAdRenderPolicy buildUp(AdPolicy copy)
        {
            super.buildUp(copy);
            // copy has to be this policy class, as from create(). A different type throws
            // ClassCastException once super.buildUp has already run.
            CPCFullPhoneAdRenderPolicy policy = (CPCFullPhoneAdRenderPolicy) copy;

            try
            {
                // Assigns clone()'s result rather than the Builder's own object. When clone
                // throws, nothing is assigned and the field stays null on a fresh policy.
                policy.fullCpcRenderData = fullCpcRenderData.clone();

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
            Builder b = (Builder) builder;
            fullCpcRenderData.merge(b.fullCpcRenderData);
            return this;
        }

        @Override
        public CPCFullPhoneAdRenderPolicy create()
        {
            return new CPCFullPhoneAdRenderPolicy();
        }
    }
}
