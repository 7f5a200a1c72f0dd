package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * Render policy for CPI card ads on phones. The getters read cpiRenderData without a null check,
 * so buildUp or buildUpClone must have set it first, or they throw NullPointerException.
 */
public class CPICardPhoneAdRenderPolicy extends AdRenderPolicy implements AdRenderPolicy.CPIAdRenderPolicy {
	/** CPI render data, including the status of its optional members. */
	public AdPolicy.CPIRenderPolicyData cpiRenderData;

	@Override
	public CPICardPhoneAdRenderPolicy createClone()
		throws CloneNotSupportedException {
		// This returns a fresh, empty instance; buildUpClone fills it afterwards.
		return new CPICardPhoneAdRenderPolicy();
	}

	@Override
	public CPICardPhoneAdRenderPolicy buildUpClone(
		final AdPolicy policy) throws CloneNotSupportedException {
		final CPICardPhoneAdRenderPolicy clone =
			(CPICardPhoneAdRenderPolicy) super.buildUpClone(policy);

		if (cpiRenderData != null) {
			// A separate copy, so the clone and this policy never share one mutable CPI data
			// object. When cpiRenderData is null, the clone's field is left as it is.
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
		// The per-language install text map and def are passed unchanged to getStringForLocale.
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
			// A null section returns before any base field is touched. The base fields are read
			// first, then the CPI members from the same map.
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
			// Records in flags that the install colour was set. OR keeps the other
			// members' bits, e.g. 0x08 | 0x02 = 0x0A.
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
			// Same pattern as the install colour, with bit 0x20 for the downloads colour.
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
			// Bit 0x08 marks the minimum rating as set.
			cpiRenderData.flags |= 8;
			return this;
		}

		@Override
		public CPICardPhoneAdRenderPolicy create() {
			return new CPICardPhoneAdRenderPolicy();
		}

		@Override
		public AdRenderPolicy buildUp(final AdPolicy policy) {
			super.buildUp(policy);
			// policy must be a CPICardPhoneAdRenderPolicy, such as one from create(), or this
			// throws ClassCastException.
			CPICardPhoneAdRenderPolicy result = (CPICardPhoneAdRenderPolicy) policy;
			try {
				// A copy, so later builder changes do not reach the built policy. If cloning
				// throws, the exception is swallowed and result keeps its previous cpiRenderData,
				// which may be null.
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
				// Sections run from the most general to the card CPI one, which is applied last. A
				// missing section yields null and populate skips it. A section that is not a map
				// throws ClassCastException.
				populate(rootMap.get("_render"), context);
				populate(rootMap.get("_render_phone"), context);
				populate(rootMap.get("_render_phone_card"), context);
				populate(rootMap.get("_render_phone_card_cpi"), context);
			}
			return this;
		}

		@Override
		public Builder merge(AdPolicy.Builder builder) {
			if (builder == null) {
				return this;
			}
			// super.merge runs before the cast. A builder of another type still has its base
			// fields merged before ClassCastException is thrown.
			super.merge(builder);
			Builder rBuilder = (Builder) builder;
			cpiRenderData.merge(rBuilder.cpiRenderData);
			return this;
		}

	}
}
