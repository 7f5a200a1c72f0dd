/*
 * Supplies CPC render settings for a stream phone ad on top of AdRenderPolicy: call-to-action
 * button colors, border and text size, learn-more text and color, and the c2c button icon URL. The
 * nested Builder accumulates them in one CPCRenderPolicyData from config sections, setters or
 * another Builder. buildUp gives the policy a clone of that data, and buildUpClone clones it again
 * for copies of a built policy. Getters dereference the data without a null check, so one of those
 * steps must run first.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

public class CPCStreamPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPCAdRenderPolicy
{

    /**
     * Left null by the constructor and createClone. Every getter throws NullPointerException until
     * buildUp or buildUpClone sets it.
     */
    public CPCRenderPolicyData streamCpcRenderData = null;

    public int getCtaButtonBackgroundColor()
    {
        return streamCpcRenderData.ctaButtonBackgroundColor;
    }

    public int getCtaButtonBorderColor()
    {
        return streamCpcRenderData.ctaButtonBorderColor;
    }

    public int getCtaButtonTextSize()
    {
        return streamCpcRenderData.ctaButtonTextSize;
    }

    public int getCtaButtonTextColor()
    {
        return streamCpcRenderData.ctaButtonTextColor;
    }

    public int getLearnMoreTextColor()
    {
        return streamCpcRenderData.learnMoreTextColor;
    }

    public String getLearnMoreText(String locale)
    {
        // Choosing the text for the locale is left to AdPolicy.getStringForLocale, over the map
        // built by the Builder's learn-more setters or populate.
        return AdPolicy.getStringForLocale(streamCpcRenderData.learnMoreText, locale);
    }

    public String getC2cButtonIconUrl()
    {
        return streamCpcRenderData.c2cButtonIconUrl;
    }

    /**
     * Used by clone method to create a new instance of the class.
     *
     * @return A new instance of this class.
     */
    @Override
    public CPCStreamPhoneAdRenderPolicy createClone() throws CloneNotSupportedException
    {
        return new CPCStreamPhoneAdRenderPolicy();
    }

    /**
     * Used by clone method to copy the object attributes as well as attributes of ancestors of this class.
     *
     * @param copy Object to copy the attributes into
     * @return Same Object copy
     */
    @Override
    public CPCStreamPhoneAdRenderPolicy buildUpClone(AdPolicy copy) throws CloneNotSupportedException
    {
        // The parent chain copies inherited attributes and hands back copy itself. The cast works
        // because createClone returned this class.
        final CPCStreamPhoneAdRenderPolicy cloneObj = (CPCStreamPhoneAdRenderPolicy) super.buildUpClone(copy);

        if (streamCpcRenderData != null)
        {
            cloneObj.streamCpcRenderData = streamCpcRenderData.clone();
        }

        return cloneObj;
    }

    public static final class Builder extends AdRenderPolicy.Builder
    {
        public CPCRenderPolicyData streamCpcRenderData = new CPCRenderPolicyData();

        public void populate(Map<String, Object> prMap, Context context)
        {
            // A section absent from the config shows up as null and leaves everything unchanged.
            if (prMap == null)
            {
                return;
            }

            super.populate(prMap, context);
            streamCpcRenderData.populate(prMap);
        }

        public Builder fill(Map<String, Map<String, Object>> placementConfig, Context context)
        {
            if (placementConfig != null)
            {
                // Sections are applied from _render down to _render_phone_stream_cpc, so the most
                // specific section present is populated last.
                populate(placementConfig.get("_render"), context);
                populate(placementConfig.get("_render_phone"), context);
                populate(placementConfig.get("_render_phone_stream"), context);
                populate(placementConfig.get("_render_phone_stream_cpc"), context);
            }
            return this;
        }

        public Builder setLearnMoreTextMap(Map<String, String> prMap)
        {
            streamCpcRenderData.putAllLearnMoreText(prMap);
            return this;
        }

        public Builder setLearnMoreText(String locale, String val)
        {
            streamCpcRenderData.putLearnMoreText(locale, val);
            return this;
        }

        public Builder setLearnMoreTextColor(final int val)
        {
            streamCpcRenderData.learnMoreTextColor = val;
            // Sets bit value 2 (0x01 << 1) in flags beside the color, the same bit
            // CPIAdInteractionPolicy.Builder.merge checks for an explicitly set value.
            streamCpcRenderData.flags |= 0x01 << 1;
            return this;
        }

        public CPCStreamPhoneAdRenderPolicy buildUp(AdPolicy copy)
        {
            super.buildUp(copy);
            // copy must be this policy class, as create() returns. Another type throws
            // ClassCastException after super.buildUp has already run.
            CPCStreamPhoneAdRenderPolicy policy = (CPCStreamPhoneAdRenderPolicy) copy;

            try
            {
                // The policy gets clone()'s result rather than the Builder's own object. If clone
                // throws, the exception is dropped and the field stays as it was, null on a fresh
                // policy.
                policy.streamCpcRenderData = streamCpcRenderData.clone();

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

            // A non-null builder of a different type fails this cast after super.merge has run.
            Builder b = (Builder) builder;
            streamCpcRenderData.merge(b.streamCpcRenderData);
            return this;
        }

        @Override
        public CPCStreamPhoneAdRenderPolicy create()
        {
            return new CPCStreamPhoneAdRenderPolicy();
        }
    }
}
