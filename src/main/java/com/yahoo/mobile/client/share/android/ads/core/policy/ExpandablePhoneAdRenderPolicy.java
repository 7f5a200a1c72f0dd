/*
 * Holds phone expandable-ad rendering settings: info icon area width, expand animation duration,
 * and per-locale expand, collapse and play-video texts, built in steps by the nested Builder. fill
 * passes the _render, _render_phone and _render_phone_expandable sections to populate, which first
 * lets the base builder read each node and then copies the expandable keys it finds. Each value it
 * copies gets its own flag bit. merge uses those bits to take only the values another builder set.
 * buildUp gives a policy from create a clone of the pending data, and createClone with
 * buildUpClone copy a finished policy.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;

import java.util.Map;

/**
 * For rendering phone Expandable Ad create with {@link ExpandablePhoneAdRenderPolicy.Builder}.
 * @see ExpandablePhoneAdRenderPolicy.Builder
 */
public class ExpandablePhoneAdRenderPolicy extends AdRenderPolicy {


    /**
     * Responsible for creating an {@link ExpandablePhoneAdRenderPolicy}
     */
    public static class Builder extends AdRenderPolicy.Builder {
        /**
         * Flag bits as this builder writes them: 1 infoIconAreaWidth, 2 expandAnimDuration, 4
         * expandText, 8 collapseText, 0x10 playVideoText; merge reads the same bits.
         */
        public AdPolicy.ExpandablePolicyData pendingExpandableData;

        public Builder() {

            pendingExpandableData = new AdPolicy.ExpandablePolicyData();

        }

        @Override
        public void populate(Map<String, Object> policyNode, Context context) {
            if (policyNode == null) {
                return;
            }

            super.populate(policyNode, context);

            // Integer keys go through the data's own setters; each value must be an Integer or the
            // cast throws ClassCastException.
            if (policyNode.containsKey("infoIconAreaWidth")) {
                pendingExpandableData.setInfoIconAreaWidth((Integer) policyNode.get("infoIconAreaWidth"));
            }
            if (policyNode.containsKey("expandAnimDuration")) {
                pendingExpandableData.setExpandAnimDuration((Integer) policyNode.get("expandAnimDuration"));
            }
            if (policyNode.containsKey("expandText")) {
                // When buildStringMap gives null, the existing map and its flag bit stay as they
                // were, so text from an earlier section survives; the same holds for the collapse
                // and play-video texts below.
                Map<String, String> expandText = AdPolicy.buildStringMap(policyNode.get("expandText"));
                if (expandText != null) {
                    pendingExpandableData.expandText = expandText;
                    pendingExpandableData.flags |= 4;
                }
            }
            if (policyNode.containsKey("collapseText")) {
                Map<String, String> collapseText = AdPolicy.buildStringMap(policyNode.get("collapseText"));
                if (collapseText != null) {
                    pendingExpandableData.collapseText = collapseText;
                    pendingExpandableData.flags |= 8;
                }
            }
            if (policyNode.containsKey("playVideoText")) {
                Map<String, String> playVideoText = AdPolicy.buildStringMap(policyNode.get("playVideoText"));
                if (playVideoText != null) {
                    pendingExpandableData.playVideoText = playVideoText;
                    pendingExpandableData.flags |= 0x10;
                }
            }

        }

        public Builder setExpandAnimDuration(int newExpandAnimDuration) {
            pendingExpandableData.expandAnimDuration = newExpandAnimDuration;
            pendingExpandableData.flags |= 2;
            return this;
        }

        public Builder setExpandTextMap(Map<String,String> expandText) {
            pendingExpandableData.expandText = expandText;
            pendingExpandableData.flags |= 4;
            return this;
        }

        /**
         * Sets infoIconAreaWidth and flag bit 1, the bit merge checks before copying the width.
         */
        public Builder setInfoIconAreaWidth(int newInfoIconAreaHeight) {
            pendingExpandableData.infoIconAreaWidth = newInfoIconAreaHeight;
            pendingExpandableData.flags |= 1;
            return this;
        }

        /**
         * Writes collapseText and flag bit 8, the same field and bit that populate fills from the
         * collapseText key.
         */
        public Builder setLearnMoreTextMap(Map<String,String> newLearnMoreText) {
            pendingExpandableData.collapseText = newLearnMoreText;
            pendingExpandableData.flags |= 8;
            return this;
        }


        @Override
        public ExpandablePhoneAdRenderPolicy create() {
            return new ExpandablePhoneAdRenderPolicy();
        }



        @Override
        public Builder fill(Map<String, Map<String,Object>> adsConfig, Context context) {
            if (adsConfig != null) {
                // Sections are applied from general to specific, so _render_phone_expandable wins
                // for any key it shares with the earlier two; a missing section gives null, which
                // populate ignores.
                populate(adsConfig.get("_render"), context);
                populate(adsConfig.get("_render_phone"), context);
                populate(adsConfig.get("_render_phone_expandable"), context);
            }
            return this;
        }

        @Override
        public ExpandablePhoneAdRenderPolicy buildUp(AdPolicy adPolicy) {
            super.buildUp(adPolicy);
            final ExpandablePhoneAdRenderPolicy expandablePhoneAdRenderPolicy = (ExpandablePhoneAdRenderPolicy)adPolicy;
            try {
                // Assigns a clone rather than pendingExpandableData itself.
                expandablePhoneAdRenderPolicy.expandableData = pendingExpandableData.clone();
            } catch (CloneNotSupportedException e) {
                // If clone throws, the policy gets null expandableData, and every getter below
                // then throws NullPointerException.
                expandablePhoneAdRenderPolicy.expandableData = null;
            }
            return expandablePhoneAdRenderPolicy;
        }

        @Override
        public Builder merge(AdPolicy.Builder fillInPolicyBuilder) {
            if (fillInPolicyBuilder == null) {
                return this;
            }

            super.merge(fillInPolicyBuilder);

            // The other builder must be an ExpandablePhoneAdRenderPolicy.Builder, or this cast
            // throws ClassCastException.
            Builder fillInExpandableBuilder = (Builder) fillInPolicyBuilder;

            AdPolicy.ExpandablePolicyData fillInData = fillInExpandableBuilder.pendingExpandableData;
            // copy only the values the other builder has set
            if (fillInData != null) {
                // Example: fillInData.flags of 0x14 has bits 4 and 0x10, so only expandText and
                // playVideoText are taken; width, duration and collapse text keep this builder's
                // values.
                if ((fillInData.flags & 1) != 0) {
                    pendingExpandableData.setInfoIconAreaWidth(fillInData.infoIconAreaWidth);
                }
                if ((fillInData.flags & 2) != 0) {
                    pendingExpandableData.setExpandAnimDuration(fillInData.expandAnimDuration);
                }
                if ((fillInData.flags & 4) != 0) {
                    pendingExpandableData.setExpandText(fillInData.expandText);
                }
                if ((fillInData.flags & 8) != 0) {
                    pendingExpandableData.setCollapseText(fillInData.collapseText);
                }
                if ((fillInData.flags & 0x10) != 0) {
                    // playVideoText is assigned directly and bit 0x10 set here, matching what
                    // populate does for the same key.
                    pendingExpandableData.playVideoText = fillInData.playVideoText;
                    pendingExpandableData.flags |= 0x10;
                }
            }

            return this;
        }
    }



    /**
     * Set by buildUp or buildUpClone and null if buildUp's clone failed; all getters below
     * dereference it.
     */
    public AdPolicy.ExpandablePolicyData expandableData;

    public ExpandablePhoneAdRenderPolicy() {
    }



    public int getExpandAnimDuration(){
        return expandableData.expandAnimDuration;
    }

    public int getInfoIconAreaWidth(){
        return expandableData.infoIconAreaWidth;
    }


    /**
     * Returns null when StringUtil.isEmpty reports the locale empty or no expand text map is set;
     * otherwise it is an exact key lookup, null for an unknown locale, and unlike getPlayVideoText
     * it does not go through AdPolicy.getStringForLocale.
     */
    public String getExpandText(String locale) {

        if(!StringUtil.isEmpty(locale)){
            Map<String, String> expandText = expandableData.expandText;
            if (expandText != null) {
                return expandText.get(locale);
            }
        }

        return null;
    }

    /**
     * Same rules as getExpandText, applied to collapseText.
     */
    public String getCollapseText(String locale) {
       if(!StringUtil.isEmpty(locale)){
            Map<String, String> collapseText = expandableData.collapseText;
            if (collapseText != null) {
                return collapseText.get(locale);
            }
        }
        return null;
    }


    public String getPlayVideoText(String locale) {
        return AdPolicy.getStringForLocale(expandableData.playVideoText,locale);
    }



    @Override
    public ExpandablePhoneAdRenderPolicy createClone() throws CloneNotSupportedException {
        return new ExpandablePhoneAdRenderPolicy();
    }

    @Override
    public ExpandablePhoneAdRenderPolicy buildUpClone(AdPolicy cloneMade) throws CloneNotSupportedException {
        final ExpandablePhoneAdRenderPolicy expandablePhoneAdRenderPolicy = (ExpandablePhoneAdRenderPolicy)super.buildUpClone(cloneMade);
        // Cloned only when present; otherwise the copy's field is left as it is.
        if(expandableData!=null) {
            expandablePhoneAdRenderPolicy.expandableData = expandableData.clone();
        }
        return expandablePhoneAdRenderPolicy;
    }
}
