/*
 * Holds optional styling values for an ad view, along with a bit mask that records which of them
 * were explicitly set. A Builder collects values into its own ThemeBuilderData, and each setter
 * stores its value and ORs in its flag bit. build() then gives a copy of that data to a new
 * AdCustomTheme. Readers check has() before using the matching getter, because unset colors read
 * as 0, unset drawables and arrays read as null, and the avatar setting defaults to true.
 */
package com.yahoo.mobile.client.share.android.ads;

import android.graphics.drawable.Drawable;

/**
 * Class that hosts theme-related values for particular ad view.
 */

public final class AdCustomTheme {

    /**
     * Each flag is a distinct single bit, so flags combine with OR into one long mask. The bits
     * are not contiguous: 1 << 8 and 1 << 20 are not assigned here. A new flag must take a bit no
     * other flag uses, or has() will report both as set.
     */
    public static final long FLAG_AD_UNIT_BACKGROUND_COLOR = 1;
    public static final long FLAG_HEADLINE_COLOR = 1 << 1;
    public static final long FLAG_SUMMARY_COLOR = 1 << 2;
    public static final long FLAG_LEARN_MORE_COLOR = 1 << 3;
    public static final long FLAG_SPONSOR_TEXT_COLOR = 1 << 4;
    public static final long FLAG_SPONSOR_COLOR = 1 << 5;
    public static final long FLAG_CPI_DOWNLOADS_TEXT_COLOR = 1 << 6;
    public static final long FLAG_CPI_INSTALL_NOW_TEXT_COLOR = 1 << 7;
    public static final long FLAG_AD_ICON_COLOR_FILTER = 1 << 13;
    public static final long FLAG_CPI_INSTALL_BACKGROUND = 1 << 12;
    public static final long FLAG_CPI_APP_NAME_COLOR = 1 << 11;
    public static final long FLAG_CPI_CATEGORY_COLOR = 1 << 10;

    public static final long FLAG_AD_UNIT_BACKGROUND_DRAWABLE = 1 << 9;
    public static final long FLAG_AD_BACKGROUND_COLOR = 1 << 14;
    public static final long FLAG_AD_BACKGROUND_DRAWABLE = 1 << 15;
    public static final long FLAG_AD_EXPANDABLE_ARROW_COLOR_FILTER = 1 << 16;
    public static final long FLAG_AD_CONTAINER_PADDINGS = 1 << 17;
    public static final long FLAG_AD_CONTAINER_MARGINS = 1 << 18;
    public static final long FLAG_AD_BACKGROUND_RESOURCE = 1 << 21;

    public static final long FLAG_AD_AVATAR_VISIBILITY = 1 << 19;

    /**
     * Set by Builder.build() to the builder's copy; every getter below reads straight from it.
     */
    public ThemeBuilderData themeData;

    /**
     * Getters return the stored value whether or not its flag is set, so an unset color returns 0,
     * which only has() can tell apart from an explicit 0.
     */
    public int getAdUnitBackgroundColor() {
        return themeData.adUnitBackgroundColor;
    }
    public int getHeadlineColor() {
        return themeData.headlineColor;
    }
    public int getSummaryColor() {
        return themeData.summaryColor;
    }
    public int getLearnMoreTextColor() {
        return themeData.learnMoreTextColor;
    }
    public int getSponsorTextColor() {
        return themeData.sponsorTextColor;
    }
    public int getSponsorColor() {
        return themeData.sponsorNameColor;
    }
    public int getCPIDownloadsColor() {
        return themeData.cpiDownloadsColor;
    }
    public int getCPIInstallNowTextColor() {
        return themeData.cpiInstallNowTextColor;
    }
    public int getAdIconColorFilter() {
        return themeData.adIconColorFilter;
    }
    public Drawable getCPIInstallButtonBackground() {
        return themeData.cpiInstallBackground;
    }
    public int getCPIAppNameColor() {
        return themeData.cpiAppNameColor;
    }
    public int getCPICategoryColor() {
        return themeData.cpiCategoryColor;
    }

    public Drawable getAdUnitBackgroundDrawable() {
        return themeData.adUnitBackgroundDrawable;
    }

    public int getAdBackgroundColor() {
        return themeData.adBackgroundColor;
    }

    public Drawable getAdBackgroundDrawable() {
        return themeData.adBackgroundDrawable;
    }

    public int getAdExpandableArrowColorFilter() {
        return themeData.expandableArrowColorFilter;
    }

    /**
     * Returns the four-element array the builder accepted, or null when it was never set. The same
     * array object is handed around, so edits to it show through.
     */
    public int[] getAdContainerPaddings() {
        return themeData.adContainerPaddings;
    }

    public int[] getAdContainerMargins() {
        return themeData.adContainerMargins;
    }

    public int getAdBackgroundResource() {
        return themeData.adBackgroundResource;
    }

    public boolean isShowAvatar() {
        return themeData.showAvatar;
    }

    public long getFlags() {
        return themeData.flags;
    }

    /**
     * True only when every bit of the argument is set. With only the headline color set, flags is
     * 2, and has(FLAG_HEADLINE_COLOR | FLAG_SUMMARY_COLOR) computes 2 & 6 = 2, which is not 6, so
     * it returns false. has(0) is always true.
     */
    public boolean has(long flag) {
        return (themeData.flags & flag) == flag;
    }

    /**
     * Mutable value holder used by both the builder and the built theme. flags starts at 0, so
     * has() is false for every flag until a setter runs, and showAvatar starts true.
     */
    public static class ThemeBuilderData implements Cloneable {
        public long flags = 0;
        public int adUnitBackgroundColor;
        public int headlineColor;
        public int summaryColor;
        public int learnMoreTextColor;
        public int sponsorTextColor;
        public int sponsorNameColor;
        public int cpiDownloadsColor;
        public int cpiInstallNowTextColor;
        public int adIconColorFilter;
        public int cpiAppNameColor;
        public int cpiCategoryColor;
        public Drawable cpiInstallBackground;
        public Drawable adUnitBackgroundDrawable;
        public int adBackgroundColor;
        public Drawable adBackgroundDrawable;
        public boolean showAvatar = true;
        public int expandableArrowColorFilter;
        public int[] adContainerPaddings;
        public int[] adContainerMargins;
        public int adBackgroundResource;

        /**
         * Uses Object.clone, which copies fields shallowly. Ints and booleans are duplicated, but
         * Drawable references and the padding and margin arrays point to the same objects as the
         * source.
         */
        public ThemeBuilderData copy() throws CloneNotSupportedException {
            return (ThemeBuilderData) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return (ThemeBuilderData) super.clone();
        }

    }

    /**
     * Each builder owns one ThemeBuilderData; setters change it in place and return the same
     * builder for chaining.
     */
    public static final class Builder {

        public ThemeBuilderData themeData = new ThemeBuilderData();

        /**
         * Copying the data means later setter calls on this builder do not change themes already
         * built, except through the shared Drawables and arrays. Because ThemeBuilderData
         * implements Cloneable, the catch is not expected to run.
         */
        public AdCustomTheme build() {
            final AdCustomTheme adCustomTheme = new AdCustomTheme();

            try {
                adCustomTheme.themeData = themeData.copy();
            } catch (CloneNotSupportedException ignored) {}
            return adCustomTheme;
        }

        /**
         * Every setter takes the same two steps: store the value, then OR its flag into the mask.
         * Calling a setter twice keeps the last value and leaves the flag set.
         */
        public Builder setAdUnitBackgroundColor(int color) {
            this.themeData.adUnitBackgroundColor = color;
            this.themeData.flags |= FLAG_AD_UNIT_BACKGROUND_COLOR;
            return Builder.this;
        }

        public Builder setAdUnitBackground(Drawable drawable) {
            this.themeData.adUnitBackgroundDrawable = drawable;
            this.themeData.flags |= FLAG_AD_UNIT_BACKGROUND_DRAWABLE;
            return Builder.this;
        }

        public Builder setHeadlineColor(int color) {
            this.themeData.headlineColor = color;
            this.themeData.flags |= FLAG_HEADLINE_COLOR;
            return Builder.this;
        }

        public Builder setSummaryColor(int color) {
            this.themeData.summaryColor = color;
            this.themeData.flags |= FLAG_SUMMARY_COLOR;
            return Builder.this;
        }

        public Builder setLearnMoreTextColor(int color) {
            this.themeData.learnMoreTextColor = color;
            this.themeData.flags |= FLAG_LEARN_MORE_COLOR;
            return Builder.this;
        }

        public Builder setSponsorTextColor(int color) {
            this.themeData.sponsorTextColor = color;
            this.themeData.flags |= FLAG_SPONSOR_TEXT_COLOR;
            return Builder.this;
        }

        public Builder setSponsorNameColor(int color) {
            this.themeData.sponsorNameColor = color;
            this.themeData.flags |= FLAG_SPONSOR_COLOR;
            return Builder.this;
        }

        public Builder setCPIDownloadsColor(int color) {
            this.themeData.cpiDownloadsColor = color;
            this.themeData.flags |= FLAG_CPI_DOWNLOADS_TEXT_COLOR;
            return Builder.this;
        }

        public Builder setCPIInstallNowTextColor(int color) {
            this.themeData.cpiInstallNowTextColor = color;
            this.themeData.flags |= FLAG_CPI_INSTALL_NOW_TEXT_COLOR;
            return Builder.this;
        }

        public Builder setAdIconColorFilter(int color) {
            this.themeData.adIconColorFilter = color;
            this.themeData.flags |= FLAG_AD_ICON_COLOR_FILTER;
            return Builder.this;
        }

        public Builder setCPIInstallBackground(Drawable drawable) {
            this.themeData.cpiInstallBackground = drawable;
            this.themeData.flags |= FLAG_CPI_INSTALL_BACKGROUND;
            return Builder.this;
        }

        public Builder setCPIAppNameColor(int color) {
            this.themeData.cpiAppNameColor = color;
            this.themeData.flags |= FLAG_CPI_APP_NAME_COLOR;
            return Builder.this;
        }

        public Builder setCPICategoryColor(int color) {
            this.themeData.cpiCategoryColor = color;
            this.themeData.flags |= FLAG_CPI_CATEGORY_COLOR;
            return Builder.this;
        }

        public Builder setAdBackgroundColor(int color) {
            this.themeData.adBackgroundColor = color;
            this.themeData.flags |= FLAG_AD_BACKGROUND_COLOR;
            return Builder.this;
        }

        public Builder setAdBackground(Drawable drawable) {
            this.themeData.adBackgroundDrawable = drawable;
            this.themeData.flags |= FLAG_AD_BACKGROUND_DRAWABLE;
            return Builder.this;
        }

        /**
         * Stores the resource id under its own flag, separate from the background color and
         * drawable flags, so all three can be set at once.
         */
        public Builder setAdBackgroundResource(int resourceId) {
            this.themeData.adBackgroundResource = resourceId;
            this.themeData.flags |= FLAG_AD_BACKGROUND_RESOURCE;
            return Builder.this;
        }

        /**
         * Passing false both hides the avatar and sets FLAG_AD_AVATAR_VISIBILITY, so has() tells
         * an explicit choice apart from the default of true; an explicit true also sets the flag.
         */
        public Builder setShowAvatar(boolean showAvatar) {
            this.themeData.showAvatar = showAvatar;
            this.themeData.flags |= FLAG_AD_AVATAR_VISIBILITY;
            return Builder.this;
        }

        public Builder setExpandableArrowColorFilter(int color){
            this.themeData.expandableArrowColorFilter = color;
            this.themeData.flags |= FLAG_AD_EXPANDABLE_ARROW_COLOR_FILTER;
            return Builder.this;
        }

        /**
         * Keeps only a four-element array, stored by reference. Any other length leaves the stored
         * array and the flag unchanged and still returns the builder. A null array throws
         * NullPointerException at the length check.
         */
        @SuppressWarnings("unused")
        public Builder setAdContainerPaddings(int[] value) {
            if (value.length == 4) {
                this.themeData.adContainerPaddings = value;
                this.themeData.flags |= FLAG_AD_CONTAINER_PADDINGS;
                return Builder.this;
            } else {
                return this;
            }
        }

        /**
         * Same rule as paddings: a length-4 array such as {8, 4, 8, 4} is stored and
         * FLAG_AD_CONTAINER_MARGINS is set, while {8, 4} is ignored.
         */
        @SuppressWarnings("unused")
        public Builder setAdContainerMargins(int[] value) {
            if (value.length == 4) {
                this.themeData.adContainerMargins = value;
                this.themeData.flags |= FLAG_AD_CONTAINER_MARGINS;
                return Builder.this;
            } else {
                return this;
            }
        }

    }

}
