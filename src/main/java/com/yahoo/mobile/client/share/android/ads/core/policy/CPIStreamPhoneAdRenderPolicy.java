/*
 * Holds rendering settings for CPI ads shown in a phone stream, built in steps by the nested
 * Builder. fill feeds four config sections, from general to most specific, into populate, which
 * hands each node first to the base builder and then to the pending CPIRenderPolicyData. Setters
 * and merge also write that pending data. buildUp fills a policy made by create with a clone of
 * it, and the getters read it back. createClone and buildUpClone copy a finished policy in the
 * same two steps.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * For rendering phone CPI Stream create with{@link CPIStreamPhoneAdRenderPolicy.Builder}.
 * @see CPIStreamPhoneAdRenderPolicy.Builder
 */
public class CPIStreamPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPIAdRenderPolicy {



    /**
     * Responsible for creating a {@link CPIStreamPhoneAdRenderPolicy}
     */
    public static class Builder extends AdRenderPolicy.Builder {
        /**
         * Collects CPI settings across populate, setter and merge calls; buildUp assigns the
         * policy a clone of it, not this instance.
         */
        public AdPolicy.CPIRenderPolicyData pendingCpiRenderData;

        public Builder() {

            pendingCpiRenderData = new AdPolicy.CPIRenderPolicyData();

        }

        @Override
        public void populate(Map<String, Object> policyNode, Context context) {
            // fill passes null for any section missing from the config, and it is skipped here,
            // leaving values from earlier sections in place.
            if (policyNode == null) {
                return;
            }

            super.populate(policyNode, context);

            pendingCpiRenderData.populate(policyNode);

        }

        /**
         * Unlike the two color setters below and setMinAppRatingVisibility, this setter and
         * setCategoryTextColor set no flag bit.
         */
        public Builder setAppNameTextColor(int newAppNameTextColor) {
            pendingCpiRenderData.appNameTextColor = newAppNameTextColor;
            return this;
        }

        public Builder setCategoryTextColor(int newCategoryTextColor) {
            pendingCpiRenderData.categoryTextColor = newCategoryTextColor;
            return this;
        }

        /**
         * Adds one text under one locale key through putDownloadsText; setDownloadsTextMap adds a
         * whole map through putAllDownloadsText.
         */
        public Builder setDownloadsText(String locale,String newDownloadsText){
            pendingCpiRenderData.putDownloadsText(locale,newDownloadsText);
            return this;
        }

        public Builder setDownloadsTextColor(int newDownloadsTextColor) {
            pendingCpiRenderData.downloadsTextColor = newDownloadsTextColor;
            // mark the downloads text color as set
            pendingCpiRenderData.flags |= 0x20;
            return this;
        }

        public Builder setDownloadsTextMap(Map<String,String> downloadsTextMap){
            pendingCpiRenderData.putAllDownloadsText(downloadsTextMap);
            return this;
        }
        public Builder setInstallText(String locale, String newInstallText) {
            pendingCpiRenderData.putInstallText(locale,newInstallText);
            return this;
        }

        public Builder setInstallTextColor(int newInstallTextColor) {
            pendingCpiRenderData.installTextColor = newInstallTextColor;
            // mark the install text color as set
            pendingCpiRenderData.flags |= 2;
            return this;
        }

        public Builder setInstallTextMap(Map<String,String> installTextMap){
            pendingCpiRenderData.putAllInstallText(installTextMap);
            return this;
        }


        public Builder setMinAppRatingVisibility(double newMinAppRatingVisibility) {
            pendingCpiRenderData.minAppRatingVisibility = newMinAppRatingVisibility;
            // mark the minimum app rating visibility as set
            pendingCpiRenderData.flags |= 8;
            return this;
        }


        @Override
        public CPIStreamPhoneAdRenderPolicy create() {
            return new CPIStreamPhoneAdRenderPolicy();
        }



        /**
         * Sections are passed to populate in the order _render, _render_phone,
         * _render_phone_stream, _render_phone_stream_cpi, so a later section is applied after an
         * earlier one; an absent key gives null, which populate ignores.
         */
        @Override
        public Builder fill(Map<String, Map<String,Object>> adsConfig, Context context) {
            if (adsConfig != null) {
                populate(adsConfig.get("_render"), context);
                populate(adsConfig.get("_render_phone"), context);
                populate(adsConfig.get("_render_phone_stream"), context);
                populate(adsConfig.get("_render_phone_stream_cpi"), context);
            }
            return this;
        }

        @Override
        public AdRenderPolicy buildUp(AdPolicy adPolicy) {
            super.buildUp(adPolicy);
            // adPolicy must be a CPIStreamPhoneAdRenderPolicy, such as one from create(); any
            // other type fails this cast with ClassCastException.
            final CPIStreamPhoneAdRenderPolicy cpiRenderPolicy = (CPIStreamPhoneAdRenderPolicy)adPolicy;
            try {
                // Assigns a clone rather than pendingCpiRenderData itself; if clone throws,
                // cpiRenderData is not assigned.
                cpiRenderPolicy.cpiRenderData = pendingCpiRenderData.clone();
            } catch (CloneNotSupportedException e) {
            }
            return cpiRenderPolicy;
        }


        @Override
        public Builder merge(AdPolicy.Builder fillInPolicyBuilder) {
            if (fillInPolicyBuilder == null) {
                return this;
            }

            super.merge(fillInPolicyBuilder);

            // fillInPolicyBuilder must also be a CPIStreamPhoneAdRenderPolicy.Builder or this cast
            // throws ClassCastException; how its values combine with ours is decided by
            // CPIRenderPolicyData.merge.
            CPIStreamPhoneAdRenderPolicy.Builder fillInCpiBuilder = (CPIStreamPhoneAdRenderPolicy.Builder) fillInPolicyBuilder;

            pendingCpiRenderData.merge(fillInCpiBuilder.pendingCpiRenderData);

            return this;
        }
    }

    /**
     * Set by buildUp or buildUpClone; every getter below dereferences it, so calling one before it
     * is set throws NullPointerException.
     */
    public AdPolicy.CPIRenderPolicyData cpiRenderData;

    public CPIStreamPhoneAdRenderPolicy() {
    }



    @Override
    public int getAppNameTextColor(){
        return cpiRenderData.appNameTextColor;
    }

    @Override
    public int getCategoryTextColor(){
        return cpiRenderData.categoryTextColor;
    }

    /**
     * Locale lookup is left to AdPolicy.getStringForLocale on the downloadsText map;
     * getInstallText does the same with installText.
     */
    @Override
    public String getDownloadsText(String locale){

        return AdPolicy.getStringForLocale(cpiRenderData.downloadsText, locale);
    }

    @Override
    public int getDownloadsTextColor(){
        return cpiRenderData.downloadsTextColor;
    }

    @Override
    public String getInstallText(String locale) {
        return AdPolicy.getStringForLocale(cpiRenderData.installText,locale);
    }

    @Override
    public int getInstallTextColor() {
        return cpiRenderData.installTextColor;
    }


    @Override
    public double getMinAppRatingVisibility() {
        return cpiRenderData.minAppRatingVisibility;
    }

    /**
     * First step of cloning: returns a blank policy, which buildUpClone then fills.
     */
    @Override
    public CPIStreamPhoneAdRenderPolicy createClone() throws CloneNotSupportedException {
        return new CPIStreamPhoneAdRenderPolicy();
    }

    @Override
    public CPIStreamPhoneAdRenderPolicy buildUpClone(AdPolicy cloneMade) throws CloneNotSupportedException {
        // Base fields are handled by super.buildUpClone first; cpiRenderData is cloned only when
        // set, otherwise the copy's field is left as it is.
        final CPIStreamPhoneAdRenderPolicy cpiRenderPolicy = (CPIStreamPhoneAdRenderPolicy)super.buildUpClone(cloneMade);
        if(cpiRenderData!=null)
            cpiRenderPolicy.cpiRenderData = cpiRenderData.clone();
        return cpiRenderPolicy;
    }
}
