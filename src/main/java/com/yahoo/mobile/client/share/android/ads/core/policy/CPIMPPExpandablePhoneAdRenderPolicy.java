package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * Render policy for CPI MPP expandable ads on phones, built on the expandable phone policy.
 * Getters read cpiRenderData unguarded, so it must be set through buildUp or buildUpClone before
 * any call.
 */
public class CPIMPPExpandablePhoneAdRenderPolicy
	extends ExpandablePhoneAdRenderPolicy implements AdRenderPolicy.CPIAdRenderPolicy {
	/** CPI render data, including the status of its optional members. */
	public AdPolicy.CPIRenderPolicyData cpiRenderData;

	@Override
	public CPIMPPExpandablePhoneAdRenderPolicy createClone()
		throws CloneNotSupportedException {
		// This yields a bare instance; buildUpClone copies state into it.
		return new CPIMPPExpandablePhoneAdRenderPolicy();
	}

	@Override
	public CPIMPPExpandablePhoneAdRenderPolicy buildUpClone(
		final AdPolicy policy) throws CloneNotSupportedException {
		final CPIMPPExpandablePhoneAdRenderPolicy clone =
			(CPIMPPExpandablePhoneAdRenderPolicy) super.buildUpClone(policy);
		if (cpiRenderData != null) {
			// The clone receives its own copy of the CPI data rather than sharing this one. With a
			// null cpiRenderData, the clone's field is not changed.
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
		// The install text map and def are handed unchanged to getStringForLocale.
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

	/** The builder used to build this policy */
	public static class Builder extends ExpandablePhoneAdRenderPolicy.Builder {
		/** Optional members */
		public AdPolicy.CPIRenderPolicyData cpiRenderData = new AdPolicy.CPIRenderPolicyData();


		@Override
		public void populate(final Map<String, Object> fieldMap, final Context context) {
			if (fieldMap == null) {
				return;
			}
			// A null map exits before anything changes. The expandable base fields load first,
			// then the CPI members.
			super.populate(fieldMap, context);
			cpiRenderData.populate(fieldMap);
		}

		/**
		 * Sets the text for install button.
		 *
		 * @param language Language of the text.
		 * @param text The install text to set.
		 * @return this builder.
		 */
		public Builder setInstallText(final String language, final String text) {
			cpiRenderData.putInstallText(language, text);
			return this;
		}

		/**
		 * Sets the Install text map for certain languages.
		 *
		 * @param textMap The text map to set.
		 * @return this builder.
		 */
		public Builder setInstallTextMap(final Map<String, String> textMap) {
			cpiRenderData.putAllInstallText(textMap);
			return this;
		}

		/**
		 * Set the install text color
		 *
		 * @param clr the color value.
		 * @return this builder.
		 */
		public Builder setInstallTextColor(int clr) {
			cpiRenderData.installTextColor = clr;
			// Sets bit 0x02, the install colour's flag, while OR keeps earlier bits, e.g. 0x20 |
			// 0x02 = 0x22.
			cpiRenderData.flags |= 2;
			return this;
		}

		/**
		 * Sets the downloads text for a language.
		 *
		 * @param language Language of the downloads text.
		 * @param text The downloads text to set.
		 * @return this builder.
		 */
		public Builder setDownloadsText(final String language, final String text) {
			cpiRenderData.putDownloadsText(language, text);
			return this;
		}

		/**
		 * Sets the downloads text map.
		 *
		 * @param textMap The text map to set.
		 * @return this builder.
		 */
		public Builder setDownloadsTextMap(final Map<String, String> textMap) {
			cpiRenderData.putAllDownloadsText(textMap);
			return this;
		}

		/**
		 * Set the downloads text color
		 *
		 * @param clr the color value.
		 * @return this builder.
		 */
		public Builder setDownloadsTextColor(int clr) {
			cpiRenderData.downloadsTextColor = clr;
			// The downloads colour uses flag 0x20.
			cpiRenderData.flags |= 0x20;
			return this;
		}

		/**
		 * Set the minimum app rating visibility
		 *
		 * @param minAppRatingVisibility The min app rating visibility value
		 * @return this builder.
		 */
		public Builder setMinAppRatingVisibility(double minAppRatingVisibility) {
			cpiRenderData.minAppRatingVisibility = minAppRatingVisibility;
			// The minimum rating uses flag 0x08.
			cpiRenderData.flags |= 8;
			return this;
		}

		@Override
		public CPIMPPExpandablePhoneAdRenderPolicy create() {
			return new CPIMPPExpandablePhoneAdRenderPolicy();
		}

		@Override
		public ExpandablePhoneAdRenderPolicy buildUp(
			final AdPolicy policy) {
			super.buildUp(policy);
			// Only a CPIMPPExpandablePhoneAdRenderPolicy passes this cast; anything else throws
			// ClassCastException.
			CPIMPPExpandablePhoneAdRenderPolicy result = (CPIMPPExpandablePhoneAdRenderPolicy)policy;
			try {
				// The copy isolates the built policy from later builder changes. If the clone
				// throws, the error is dropped and result keeps its old cpiRenderData, possibly
				// null.
				result.cpiRenderData = cpiRenderData.clone();
			}
			catch (final CloneNotSupportedException e) {
				// Silently ignore this exception.
			}
			return result;
		}

		@Override
		public Builder fill(
			final Map<String, Map<String, Object>> rootMap,
			final Context context) {

			if (rootMap != null) {
				// Sections apply from the generic render section to the MPP expandable CPI
				// section, which comes last. Missing sections are null and skipped. A non-map
				// section fails with ClassCastException.
				populate(rootMap.get("_render"), context);
				populate(rootMap.get("_render_phone"), context);
				populate(rootMap.get("_render_phone_mpp_expandable"), context);
				populate(rootMap.get("_render_phone_mpp_expandable_cpi"), context);
			}
			return this;
		}

		@Override
		public Builder merge(AdPolicy.Builder builder) {
			if(builder == null) {
				return this;
			}
			// Base fields merge before the cast. A builder of another type is merged partly, then
			// ClassCastException is thrown.
			super.merge(builder);
			Builder rBuilder = (Builder)builder;
			cpiRenderData.merge(rBuilder.cpiRenderData);
			return this;
		}

	}
}
