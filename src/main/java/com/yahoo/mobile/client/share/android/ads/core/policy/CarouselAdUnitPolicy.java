/*
 * Holds carousel ad unit settings, the ad margin and ad overlap, built in steps by the nested
 * Builder. fill passes the _unit then _unit_carousel config sections to populate, which lets the
 * base builder read each node and then copies adMargin and adOverlap when present. The setters
 * record each value they write in flag bits, and merge uses those bits to take only what another
 * builder set. buildUp gives a policy from create a clone of the pending data, while createClone
 * with buildUpClone copy a finished policy.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import java.util.Map;

/**
 * For a Carousel Ad unit, create with {@link CarouselAdUnitPolicy.Builder}.
 * Populate a builder instance using {@link CarouselAdUnitPolicy.Builder#fill(Map)}.
 *
 * @see CarouselAdUnitPolicy.Builder
 */
public final class CarouselAdUnitPolicy extends AdUnitPolicy {

    /**
     * Responsible for creating a {@link CarouselAdUnitPolicy}
     */
    public static class Builder extends AdUnitPolicy.Builder {

        /**
         * Bit 2 of its flags marks adMargin as set and bit 4 marks adOverlap, as the setters below
         * write them; merge tests the same bits.
         */
        public AdPolicy.CarouselUnitPolicyData pendingCarouselUnitData;

        public Builder() {

            pendingCarouselUnitData = new AdPolicy.CarouselUnitPolicyData();

        }

        @Override
        public void populate(Map<String, Object> policyNode) {
            if (policyNode == null) {
                return;
            }

            super.populate(policyNode);

            // Keys are copied only when present, so a later section overrides an earlier one key
            // by key; each value must be an Integer or the cast throws ClassCastException.
            if (policyNode.containsKey("adMargin")) {
                pendingCarouselUnitData.setAdMargin((Integer) policyNode.get("adMargin"));
            }
            if (policyNode.containsKey("adOverlap")) {
                pendingCarouselUnitData.setAdOverlap((Integer) policyNode.get("adOverlap"));
            }

        }

        public Builder setAdMargin(int newAdMargin) {
            pendingCarouselUnitData.adMargin = newAdMargin;
            // mark the ad margin as set
            pendingCarouselUnitData.flags |= 2;
            return this;
        }


        public Builder setAdOverlap(int newAdOverlap) {
            pendingCarouselUnitData.adOverlap = newAdOverlap;
            // mark the ad overlap as set
            pendingCarouselUnitData.flags |= 4;
            return this;
        }

        @Override
        public CarouselAdUnitPolicy create() {
            return new CarouselAdUnitPolicy();
        }


        @Override
        public Builder fill(Map<String, Map<String, Object>> adsConfig) {
            if (adsConfig != null) {
                // _unit is applied before _unit_carousel, so the carousel section wins for any key
                // both contain; a missing section yields null, which populate ignores.
                populate(adsConfig.get("_unit"));
                populate(adsConfig.get("_unit_carousel"));
            }
            return this;
        }

        @Override
        public CarouselAdUnitPolicy buildUp(AdPolicy adPolicy) {
            super.buildUp(adPolicy);
            // adPolicy must be a CarouselAdUnitPolicy, such as one from create(), or this cast
            // throws ClassCastException.
            final CarouselAdUnitPolicy carouselUnitPolicy = (CarouselAdUnitPolicy)adPolicy;
            try {
                carouselUnitPolicy.carouselUnitData = pendingCarouselUnitData.clone();
            } catch (CloneNotSupportedException e) {
            }
            return carouselUnitPolicy;
        }

        @Override
        public Builder merge(AdPolicy.Builder fillInPolicyBuilder) {
            if (fillInPolicyBuilder == null) {
                return this;
            }

            super.merge(fillInPolicyBuilder);

            // The other builder must be a CarouselAdUnitPolicy.Builder, or the cast throws
            // ClassCastException.
            CarouselAdUnitPolicy.Builder fillInCarouselBuilder = (CarouselAdUnitPolicy.Builder) fillInPolicyBuilder;

            AdPolicy.CarouselUnitPolicyData fillInData = fillInCarouselBuilder.pendingCarouselUnitData;
            // copy only the values the other builder has set
            if (fillInData != null) {
                // Example: if the other builder set only adOverlap, its flags hold bit 4 but not
                // bit 2, so only adOverlap is taken and this builder keeps its own adMargin.
                if ((fillInData.flags & 2) != 0) {
                    pendingCarouselUnitData.setAdMargin(fillInData.adMargin);
                }
                if ((fillInData.flags & 4) != 0) {
                    pendingCarouselUnitData.setAdOverlap(fillInData.adOverlap);
                }
            }

            return this;
        }
    }


    /**
     * Set by buildUp or buildUpClone; getAdMargin and getAdOverlap throw NullPointerException if
     * called before that.
     */
    public AdPolicy.CarouselUnitPolicyData carouselUnitData;

    public CarouselAdUnitPolicy() {
    }



    public int getAdMargin() {
        return carouselUnitData.adMargin;
    }


    public int getAdOverlap() {
        return carouselUnitData.adOverlap;
    }



    @Override
    public CarouselAdUnitPolicy createClone() throws CloneNotSupportedException {
        return new CarouselAdUnitPolicy();
    }

    @Override
    public CarouselAdUnitPolicy buildUpClone(AdPolicy cloneMade) throws CloneNotSupportedException {
        final CarouselAdUnitPolicy carouselAdUnitPolicy = (CarouselAdUnitPolicy)super.buildUpClone(cloneMade);
        // Cloned only when present; otherwise the copy's field is left as it is.
        if(carouselUnitData!=null) {
            carouselAdUnitPolicy.carouselUnitData = carouselUnitData.clone();
        }
        return carouselAdUnitPolicy;
    }
}
