/*
 * Holds settings for one ad unit, of which only the background color is handled here, read from
 * the "_unit" section. The Builder stores the color in UnitPolicyData and marks it with mask bit
 * 2. merge copies it from another builder only when that bit is set, and buildUp or buildUpClone
 * give the policy a clone of the data.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import java.util.Map;

public abstract class AdUnitPolicy extends AdPolicy {

    public UnitPolicyData unitPolicyData;

    public int getBackgroundColor() {
        return unitPolicyData.backgroundColor;
    }

    @Override
    public AdUnitPolicy buildUpClone(AdPolicy policy) throws CloneNotSupportedException {
        AdUnitPolicy clone = (AdUnitPolicy) policy;
        if (unitPolicyData != null) {
            clone.unitPolicyData = unitPolicyData.clone();
        }
        return clone;
    }

    public static abstract class Builder extends AdPolicy.Builder {

        public UnitPolicyData unitPolicyData;

        public Builder() {
            unitPolicyData = new UnitPolicyData();
        }

        /**
         * Bit 2 marks the color as supplied, so merge can tell a real color from an unset field.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            UnitPolicyData data = unitPolicyData;
            data.backgroundColor = backgroundColor;
            data.mask |= 2;
            return this;
        }

        /**
         * A null map or a missing key leaves the current color in place.
         */
        public void populate(Map<String, Object> unitData) {
            if (unitData != null) {
                UnitPolicyData data = unitPolicyData;
                if (unitData.containsKey("backgroundColor")) {
                    data.setBackgroundColor(getColor(unitData.get("backgroundColor")));
                }
            }
        }

        @Override
        public AdUnitPolicy buildUp(AdPolicy policy) {
            AdUnitPolicy clone = (AdUnitPolicy) policy;
            try {
                clone.unitPolicyData = unitPolicyData.clone();
            } catch (CloneNotSupportedException cnse) {
            }
            return clone;
        }

        /**
         * The argument must be an AdUnitPolicy.Builder or the cast throws ClassCastException; the
         * other builder's color wins only when its bit 2 is set.
         */
        @Override
        public Builder merge(AdPolicy.Builder other) {
            if (other == null) {
                return this;
            }

            Builder builder = (Builder) other;
            UnitPolicyData data = unitPolicyData;
            UnitPolicyData otherData = builder.unitPolicyData;
            if (otherData != null && (otherData.mask & 2) != 0) {
                data.setBackgroundColor(otherData.backgroundColor);
            }

            return this;
        }

        public Builder fill(Map<String, Map<String, Object>> fullAdData) {
            if (fullAdData != null) {
                populate(fullAdData.get("_unit"));
            }
            return this;
        }
    }
}
