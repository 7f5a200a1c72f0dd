/*
 * Adds call-to-action button, c2c button icon and learn-more values to the shared render policy,
 * keeping them in a separate CPCRenderPolicyData with its own flags. Each Builder step runs the
 * parent's version first and then the CPC data's: populate reads one section into both, merge
 * overlays both, and buildUp clones both into the policy from create. fill reads four sections
 * from the most general to the most specific, so a key set in "_render_phone_card_cpc" overrides
 * the same key from "_render".
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CPCCardPhoneAdRenderPolicy extends  AdRenderPolicy
        implements AdRenderPolicy.CPCAdRenderPolicy {

    /**
     * Assigned by buildUp or buildUpClone; the getters below read it without a null check.
     */
    public CPCRenderPolicyData cpcRenderPolicyData;

    public CPCCardPhoneAdRenderPolicy() {
        super();
    }

    /**
     * Chooses the learn-more text for the language from the per-language map through
     * getStringForLocale.
     */
    @Override
    public String getLearnMoreText(String lang) {
        return getStringForLocale(cpcRenderPolicyData.learnMoreText, lang);
    }

    @Override
    public int getLearnMoreTextColor() {
        return cpcRenderPolicyData.learnMoreTextColor;
    }

    @Override
    public int getCtaButtonTextColor() {
        return cpcRenderPolicyData.ctaButtonTextColor;
    }

    @Override
    public int getCtaButtonBorderColor() {
        return cpcRenderPolicyData.ctaButtonBorderColor;
    }

    @Override
    public int getCtaButtonBackgroundColor() {
        return cpcRenderPolicyData.ctaButtonBackgroundColor;
    }

    @Override
    public int getCtaButtonTextSize() {
        return cpcRenderPolicyData.ctaButtonTextSize;
    }

    @Override
    public String getC2cButtonIconUrl() {
        return cpcRenderPolicyData.c2cButtonIconUrl;
    }

    @Override public CPCCardPhoneAdRenderPolicy createClone() throws CloneNotSupportedException {
        return new CPCCardPhoneAdRenderPolicy();
    }

    /**
     * super.buildUpClone fills the shared render data first and returns the same object, which is
     * then cast and given a clone of the CPC data.
     */
    @Override public CPCCardPhoneAdRenderPolicy buildUpClone(AdPolicy clone)
            throws CloneNotSupportedException {
        CPCCardPhoneAdRenderPolicy retClone = (CPCCardPhoneAdRenderPolicy) super.buildUpClone(clone);

        if (cpcRenderPolicyData != null) {
            retClone.cpcRenderPolicyData = cpcRenderPolicyData.clone();
        }

        return retClone;
    }

    public static final class Builder extends AdRenderPolicy.Builder {

        public CPCRenderPolicyData cpcRenderPolicyData;

        public Builder() {
            this.cpcRenderPolicyData = new CPCRenderPolicyData();
        }

        @Override
        public CPCCardPhoneAdRenderPolicy create() {
            return new CPCCardPhoneAdRenderPolicy();
        }

        @Override
        public CPCCardPhoneAdRenderPolicy buildUp(AdPolicy clone) {
            // The parent assigns the shared render data first; if cloning the CPC data throws, the
            // policy keeps its earlier CPC data.
            CPCCardPhoneAdRenderPolicy retClone = (CPCCardPhoneAdRenderPolicy) super.buildUp(clone);
            try {
                retClone.cpcRenderPolicyData = cpcRenderPolicyData.clone();
            } catch (CloneNotSupportedException cnse) {
            }
            return retClone;
        }

        /**
         * The null check comes before both calls, so the CPC data never receives a null map; the
         * parent reads the shared keys, then the CPC data reads its own keys from the same
         * section.
         */
        @Override
        public void populate(Map<String, Object> sdkData,
                Context context) {
            if (sdkData == null) {
                return;
            }

            super.populate(sdkData, context);
            cpcRenderPolicyData.populate(sdkData);
        }

        public CPCCardPhoneAdRenderPolicy.Builder setLearnMoreText(String language,
                String learnMoreText) {
            cpcRenderPolicyData.putLearnMoreText(language, learnMoreText);
            return this;
        }

        public CPCCardPhoneAdRenderPolicy.Builder setLearnMoreTextColor(int textColor) {
            CPCRenderPolicyData data = cpcRenderPolicyData;
            data.learnMoreTextColor = textColor;
            // This bit 2 belongs to CPCRenderPolicyData's own flags. It is separate from bit 2 for
            // background color in RenderPolicyData.
            data.flags |= 2;
            return this;
        }

        public CPCCardPhoneAdRenderPolicy.Builder setLearnMoreTextMap(
                Map<String, String> learnmoreMap) {
            cpcRenderPolicyData.putAllLearnMoreText(learnmoreMap);
            return this;
        }

        /**
         * Parent fields are merged before the CPC fields; the argument must be this Builder type
         * for the CPC cast to succeed.
         */
        @Override
        public CPCCardPhoneAdRenderPolicy.Builder merge(AdPolicy.Builder other) {
            if (other == null) {
                return this;
            }
            super.merge(other);

            Builder cBuilder = (Builder) other;
            cpcRenderPolicyData.merge(cBuilder.cpcRenderPolicyData);

            return this;
        }

        @Override
        public CPCCardPhoneAdRenderPolicy.Builder fill(Map<String, Map<String, Object>> fullAdData,
                Context context) {

            if (fullAdData == null) {
                return this;
            }

            // Example: if "_render" sets backgroundColor to red and "_render_phone_card" sets it
            // to blue, the built policy has blue; absent sections are skipped.
            List<String> sdkDataType = new ArrayList<>();
            sdkDataType.add("_render");
            sdkDataType.add("_render_phone");
            sdkDataType.add("_render_phone_card");
            sdkDataType.add("_render_phone_card_cpc");

            return (CPCCardPhoneAdRenderPolicy.Builder)
                    super.fill(fullAdData, context, sdkDataType);
        }
    }
}
