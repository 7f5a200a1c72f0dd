package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * Render policy for CPI full-card ads on phones. Every getter reads cpiRenderData with no null
 * check, so a policy must come from buildUp or buildUpClone before it is queried, or the call
 * throws NullPointerException.
 */
public class CPIFullCardPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPIAdRenderPolicy  {
	/** CPI render data, including the status of its optional members. */
	public AdPolicy.CPIRenderPolicyData cpiRenderData;

	@Override
	public CPIFullCardPhoneAdRenderPolicy createClone()
		throws CloneNotSupportedException {
		// This returns only an empty instance; buildUpClone supplies its data.
		return new CPIFullCardPhoneAdRenderPolicy();
	}

	@Override
	public CPIFullCardPhoneAdRenderPolicy buildUpClone(
		final AdPolicy policy) throws CloneNotSupportedException {
		final CPIFullCardPhoneAdRenderPolicy clone =
			(CPIFullCardPhoneAdRenderPolicy) super.buildUpClone(policy);

		if (cpiRenderData != null) {
			// A copy of the CPI data is made rather than a shared reference, so the clone can
			// change independently. If cpiRenderData is null, the clone's field keeps whatever it
			// had.
			clone.cpiRenderData = cpiRenderData.clone();
		}
		return clone;
	}

	@Override
	public int getInstallTextColor() {
		return cpiRenderData.installTextColor;
	}
	@Override
	public String getInstallText(final String def) {
		// def and the per-language install map are passed as given to getStringForLocale.
		return getStringForLocale(cpiRenderData.installText, def);
	}
	@Override
	public int getDownloadsTextColor() {
		return cpiRenderData.downloadsTextColor;
	}
	@Override
	public String getDownloadsText(final String def) {
		return getStringForLocale(cpiRenderData.downloadsText, def);
	}
	@Override
	public int getAppNameTextColor() {
		return cpiRenderData.appNameTextColor;
	}
	@Override
	public int getCategoryTextColor() {
		return cpiRenderData.categoryTextColor;
	}
	@Override
	public double getMinAppRatingVisibility() {
		return cpiRenderData.minAppRatingVisibility;
	}

    /** Builder used to build this class. */
    public static class Builder extends AdRenderPolicy.Builder {
        /** Optional members */
        public AdPolicy.CPIRenderPolicyData cpiRenderData = new AdPolicy.CPIRenderPolicyData();

        @Override
        public void populate(final Map<String, Object> fieldMap, final Context context) {

            if (fieldMap == null) {
                return;
            }
            // A null section returns early, leaving base and CPI fields alone. Base fields are
            // read before the CPI members.
            super.populate(fieldMap, context);
            cpiRenderData.populate(fieldMap);
        }

		/**
		 * Sets the text for install button.
		 * @param language Language of the text.
		 * @param text The install text to set.
		 * @return this builder.
		 */
		public Builder setInstallText(String language, String text) {
								cpiRenderData.putInstallText(language, text);
		        return this;
		    }

		/**
		 * Sets the Install text map for certain languages.
		 * @param textMap The text map to set.
		 * @return this builder.
		 */
		public Builder setInstallTextMap(Map<String, String> textMap) {
		        cpiRenderData.putAllInstallText(textMap);
		        return this;
		    }

		/**
		 * Set the install text color
		 * @param clr the color value.
		 * @return this builder.
		 */
		public Builder setInstallTextColor(int clr) {
		        cpiRenderData.installTextColor = clr;
				// flags keeps a bit per optional member set. 0x02 is the install colour's,
				// and OR leaves other bits: 0x28 | 0x02 = 0x2A.
				cpiRenderData.flags |= 2;
		        return this;
		    }


		/**
		 * Sets the downloads text for a language.
		 * @param language Language of the downloads text.
		 * @param text The downloads text to set.
		 * @return this builder.
		 */
		public Builder setDownloadsText(String language, String text) {
		        cpiRenderData.putDownloadsText(language, text);
		        return this;
		    }

		/**
		 * Sets the downloads text map.
		 * @param textMap The text map to set.
		 * @return this builder.
		 */
		public Builder setDownloadsTextMap(Map<String, String> textMap) {
		        cpiRenderData.putAllDownloadsText(textMap);
		        return this;
		    }

		/**
		 * Set the downloads text color
		 * @param clr the color value.
		 * @return this builder.
		 */
		public Builder setDownloadsTextColor(int clr) {
		        cpiRenderData.downloadsTextColor = clr;
				// Bit 0x20 belongs to the downloads colour.
				cpiRenderData.flags |= 0x20;
		        return this;
		    }

		 /**
		 * Set the minimum app rating visibility
		 * @param minAppRatingVisibility The min app rating visibility value
		 * @return this builder.
		 */
		public Builder setMinAppRatingVisibility(double minAppRatingVisibility) {
		    cpiRenderData.minAppRatingVisibility = minAppRatingVisibility;
			// Bit 0x08 belongs to the minimum rating.
			cpiRenderData.flags |= 8;
		        return this;
		    }

		@Override
		public CPIFullCardPhoneAdRenderPolicy create() {
			return new CPIFullCardPhoneAdRenderPolicy();
		}

		@Override
		public AdRenderPolicy buildUp(final AdPolicy policy) {
			super.buildUp(policy);
			// Throws ClassCastException unless policy is a CPIFullCardPhoneAdRenderPolicy, as
			// create() returns.
			CPIFullCardPhoneAdRenderPolicy result = (CPIFullCardPhoneAdRenderPolicy)policy;
			try {
				// This clones the data so the built policy is detached from further builder
				// changes. When cloning fails, nothing is reported and result's prior
				// cpiRenderData, possibly null, stays.
				result.cpiRenderData = cpiRenderData.clone();
			}
			catch (final CloneNotSupportedException e) {
				// Silently ignore this exception.
			}
			return result;
		}

		@Override
		public Builder fill(
			final Map<String, Map<String, Object>> rootMap, final Context context) {

			if (rootMap != null) {
				// Applied in order from general to the full-card CPI section, which comes last.
				// Sections not present give null and are skipped. A section that is not a map
				// throws ClassCastException when it is passed to populate.
				populate(rootMap.get("_render"), context);
				populate(rootMap.get("_render_phone"), context);
				populate(rootMap.get("_render_phone_fullCard"), context);
				populate(rootMap.get("_render_phone_fullCard_cpi"), context);
			}
			return this;
		}

		@Override
		public Builder merge(AdPolicy.Builder builder) {
			if(builder == null) {
				return this;
			}
			// super.merge happens before the cast. A foreign builder type gets its base fields
			// merged and only then fails with ClassCastException.
			super.merge(builder);
			Builder rBuilder = (Builder)builder;
			cpiRenderData.merge(rBuilder.cpiRenderData);
			return this;
		}

    }
}
