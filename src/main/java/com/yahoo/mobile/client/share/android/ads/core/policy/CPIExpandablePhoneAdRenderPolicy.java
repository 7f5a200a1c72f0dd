package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;

import java.util.Map;

/**
 * Render policy for CPI expandable ads on phones. It builds on the expandable phone policy. The
 * getters dereference cpiRenderData directly, so it must be set through buildUp or buildUpClone
 * before use.
 */
public class CPIExpandablePhoneAdRenderPolicy
	extends ExpandablePhoneAdRenderPolicy
	implements AdRenderPolicy.CPIAdRenderPolicy {
	/** CPI render data, including the status of its optional members. */
	public AdPolicy.CPIRenderPolicyData cpiRenderData;

	@Override
	public CPIExpandablePhoneAdRenderPolicy createClone() throws CloneNotSupportedException {
		// A fresh, empty instance; buildUpClone copies the data into it.
		return new CPIExpandablePhoneAdRenderPolicy();
	}

	@Override
	public CPIExpandablePhoneAdRenderPolicy buildUpClone(
		final AdPolicy policy) throws CloneNotSupportedException {
		final CPIExpandablePhoneAdRenderPolicy clone =
			(CPIExpandablePhoneAdRenderPolicy) super.buildUpClone(policy);

		if (cpiRenderData != null) {
			// This copies the CPI data so edits to the clone never affect this policy. A null
			// cpiRenderData leaves the clone's field unchanged.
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
		// Both the install text map and def go to getStringForLocale as given.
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
			// This stops on a null section so neither the expandable base fields nor the CPI
			// members change. Otherwise the base fields are filled before the CPI members.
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
			// This ORs bit 0x02 into flags to record the install colour as set without
			// clearing other bits, e.g. 0x20 | 0x02 = 0x22.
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
			// Bit 0x20 records the downloads colour as set.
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
			// Bit 0x08 records the minimum rating as set.
			cpiRenderData.flags |= 8;
			return this;
		}

		@Override
		public CPIExpandablePhoneAdRenderPolicy create() {
			return new CPIExpandablePhoneAdRenderPolicy();
		}

		@Override
		public ExpandablePhoneAdRenderPolicy buildUp(
			final AdPolicy policy) {
			super.buildUp(policy);
			// The cast requires policy to be a CPIExpandablePhoneAdRenderPolicy; any other type
			// throws ClassCastException.
			CPIExpandablePhoneAdRenderPolicy result = (CPIExpandablePhoneAdRenderPolicy) policy;
			try {
				// The built policy gets its own copy, so changes made to this builder afterwards
				// stay out of it. A failed clone is swallowed, leaving result's earlier
				// cpiRenderData, possibly null.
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
				// Order goes from general to specific, ending with the expandable CPI section.
				// Absent sections are null and ignored by populate. A non-map section throws
				// ClassCastException when it is passed to populate.
				populate(rootMap.get("_render"), context);
				populate(rootMap.get("_render_phone"), context);
				populate(rootMap.get("_render_phone_expandable"), context);
				populate(rootMap.get("_render_phone_expandable_cpi"), context);
			}
			return this;
		}

		@Override
		public Builder merge(AdPolicy.Builder builder) {
			if (builder == null) {
				return this;
			}
			// Base fields merge before the cast, so a builder of the wrong type is partly merged
			// before ClassCastException is thrown.
			super.merge(builder);
			Builder rBuilder = (Builder) builder;
			cpiRenderData.merge(rBuilder.cpiRenderData);
			return this;
		}

	}
}
