package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * Render policy for CPI full-screen ads on phones. cpiRenderData is read by every getter without a
 * null check, so it must be assigned by buildUp or buildUpClone first.
 */
public class CPIFullPhoneAdRenderPolicy extends AdRenderPolicy
	implements AdRenderPolicy.CPIAdRenderPolicy {
	/** CPI render data, including the status of its optional members. */
	public AdPolicy.CPIRenderPolicyData cpiRenderData;

	@Override
	public CPIFullPhoneAdRenderPolicy createClone() throws CloneNotSupportedException {
		// A new, empty instance that buildUpClone then fills.
		return new CPIFullPhoneAdRenderPolicy();
	}

	@Override
	public CPIFullPhoneAdRenderPolicy buildUpClone(
		final AdPolicy policy) throws CloneNotSupportedException {
		final CPIFullPhoneAdRenderPolicy clone =
			(CPIFullPhoneAdRenderPolicy) super.buildUpClone(policy);

		if (cpiRenderData != null) {
			// Each clone gets its own CPI data, so changing one policy never alters another. A
			// null cpiRenderData is not copied and the clone's field stays as it was.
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
		// This passes the install text map and def unchanged to getStringForLocale.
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
			// Returning on null keeps every field unchanged. Otherwise the base fields are
			// populated ahead of the CPI members.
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
			// This marks the install colour in flags with bit 0x02. OR preserves bits
			// already set, e.g. 0x08 | 0x02 = 0x0A.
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
			// 0x20 is the downloads colour's bit.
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
			// 0x08 is the minimum rating's bit.
			cpiRenderData.flags |= 8;
			return this;
		}

		@Override
		public CPIFullPhoneAdRenderPolicy create() {
			return new CPIFullPhoneAdRenderPolicy();
		}

		@Override
		public AdRenderPolicy buildUp(
			final AdPolicy policy) {
			super.buildUp(policy);
			// policy has to be a CPIFullPhoneAdRenderPolicy, as made by create(); other types
			// throw ClassCastException.
			CPIFullPhoneAdRenderPolicy result = (CPIFullPhoneAdRenderPolicy)policy;
			try {
				// The copy keeps the built policy independent of later builder edits. A
				// CloneNotSupportedException is ignored, so result retains its previous
				// cpiRenderData, which may be null.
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
				// General sections first, the full CPI section last. A key that is absent gives
				// null, which populate ignores. Non-map values throw ClassCastException when
				// passed to populate.
				populate(rootMap.get("_render"), context);
				populate(rootMap.get("_render_phone"), context);
				populate(rootMap.get("_render_phone_full"), context);
				populate(rootMap.get("_render_phone_full_cpi"), context);
			}
			return this;
		}

		@Override
		public Builder merge(AdPolicy.Builder builder) {
			if(builder == null) {
				return this;
			}
			// The base merge runs before the cast. Passing another builder type merges its base
			// fields, then throws ClassCastException.
			super.merge(builder);
			Builder rBuilder = (Builder)builder;
			cpiRenderData.merge(rBuilder.cpiRenderData);
			return this;
		}

	}
}
