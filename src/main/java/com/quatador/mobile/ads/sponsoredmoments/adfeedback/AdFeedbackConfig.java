/*
 * Holds the settings for the ad feedback UI: fonts, colors, toast timing, comment length limit, a
 * menu config and feature switches. The constructor is private, so outside code creates instances
 * through the nested Builder. Builder fields start at defaults, chained setters change them, and
 * createAdFeedbackConfig copies them into a new instance. The built object's fields remain public
 * and can still be changed afterwards; the getters read them as they stand.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback;

public class AdFeedbackConfig {
    public String headingFontFamily;
    public String bodyFontFamily;
    public String backgroundColor;
    public String confirmationBackgroundColor;
    public int toastDismissTime;
    public int maxCharacterCount;
    /**
     * Null unless a menu config was set on the Builder.
     */
    public AdFeedbackMenuConfig menuConfig;
    public boolean fujiStyle;
    public boolean fujiStyleToast;
    public boolean enableCloseAd;
    public boolean enableNegativeFeedbackOptions;
    public boolean darkMode;
    public boolean enableFeedbackHeader;

    /**
     * Parameter order differs from field order: fujiStyleToast and darkMode come before
     * menuConfig. The Builder's call must follow this order, because swapping adjacent booleans
     * would still compile.
     */
    private AdFeedbackConfig(String headingFontFamily, String bodyFontFamily, String backgroundColor, String confirmationBackgroundColor,  int toastDismissTime, int maxCharacterCount, boolean fujiStyleToast, boolean darkMode, AdFeedbackMenuConfig menuConfig, boolean fujiStyle, boolean enableCloseAd, boolean enableNegativeFeedbackOptions, boolean enableFeedbackHeader) {
        this.headingFontFamily = headingFontFamily;
        this.bodyFontFamily = bodyFontFamily;
        this.backgroundColor = backgroundColor;
        this.confirmationBackgroundColor = confirmationBackgroundColor;
        this.toastDismissTime = toastDismissTime;
        this.maxCharacterCount = maxCharacterCount;
        this.fujiStyleToast = fujiStyleToast;
        this.darkMode = darkMode;
        this.menuConfig = menuConfig;
        this.fujiStyle = fujiStyle;
        this.enableCloseAd = enableCloseAd;
        this.enableNegativeFeedbackOptions = enableNegativeFeedbackOptions;
        this.enableFeedbackHeader=enableFeedbackHeader;
    }


    /**
     * Each setter returns this for chaining. One Builder can produce several configs, each holding
     * the values present when it was built. Setters accept any value, including null strings and
     * negative numbers, with no checks.
     */
    public static class Builder {
        // The default values for AdFeedbackConfig
        public String headingFontFamily = "yahoo_sans_black";
        public String bodyFontFamily = "yahoo_sans_medium";
        public String backgroundColor = "#f5f8fa";
        public String confirmationBackgroundColor = "#188fff";
        public int toastDismissTime = 5000;
        public int maxCharacterCount = 500;
        /**
         * Has no default and stays null unless setAdFeedbackMenuConfig is called.
         */
        public AdFeedbackMenuConfig menuConfig;
        public boolean fujiStyle = false;
        public boolean fujiStyleToast = false;
        public boolean darkMode = false;
        public boolean enableCloseAd = false;
        public boolean enableNegativeFeedbackOptions = false;
        public boolean enableFeedbackHeader = false;

        public Builder() {
        }

        public Builder setAdFeedbackHeadingFontFamily(String fontFamily) {
            this.headingFontFamily = fontFamily;
            return this;
        }

        public Builder setAdFeedbackBodyFontFamily(String fontFamily) {
            this.bodyFontFamily = fontFamily;
            return this;
        }

        public Builder setAdFeedbackBackgroundColor(String color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setAdFeedbackConfirmationBackgroundColor(String confirmColor) {
            this.confirmationBackgroundColor = confirmColor;
            return this;
        }

        public Builder setAdFeedbackToastDismissTime(int time) {
            this.toastDismissTime = time;
            return this;
        }

        public Builder setAdFeedbackMaxCharacterCount(int maxChar) {
            this.maxCharacterCount = maxChar;
            return this;
        }

        public Builder setAdfeedbackFujiStyleToast(boolean fujiStyleToast) {
            this.fujiStyleToast = fujiStyleToast;
            return this;
        }

        public Builder setAdFeedbackMenuConfig(AdFeedbackMenuConfig menuConfig) {
            this.menuConfig = menuConfig;
            return this;
        }

        public Builder setAdFeedbackFujiStyle(boolean fujiStyle) {
            this.fujiStyle = fujiStyle;
            return this;
        }

        public Builder setEnableCloseAd(boolean enabled) {
            this.enableCloseAd = enabled;
            return this;
        }

        public Builder setEnableNegativeFeedbackOptions(boolean enableNegativeFeedbackOptions) {
            this.enableNegativeFeedbackOptions = enableNegativeFeedbackOptions;
            return this;
        }

        public Builder setAdFeedbackDarkMode(boolean darkMode) {
            this.darkMode = darkMode;
            return this;
        }

        public Builder setEnableFeedbackHeader(boolean enableFeedbackHeader){
            this.enableFeedbackHeader=enableFeedbackHeader;
            return this;
        }

        /**
         * Copies the current values, so later setter calls don't affect configs already created.
         * menuConfig is shared by reference, not copied.
         */
        public AdFeedbackConfig createAdFeedbackConfig(){
            return new AdFeedbackConfig(headingFontFamily,bodyFontFamily,backgroundColor,confirmationBackgroundColor,toastDismissTime,maxCharacterCount,fujiStyleToast,darkMode,menuConfig,fujiStyle,enableCloseAd,enableNegativeFeedbackOptions,enableFeedbackHeader);
        }
    }

    /**
     * Each getter returns its field as built, or as later changed through the public field.
     */
    public String getAdFeedbackBackgroundColor() {
        return backgroundColor;
    }

    public String getAdFeedbackConfirmationBackgroundColor() {
        return confirmationBackgroundColor;
    }

    public String getAdFeedbackBodyFontFamily() {
        return bodyFontFamily;
    }

    public String getAdFeedbackHeadingFontFamily() {
        return headingFontFamily;
    }

    public int getAdFeedbackToastDismissTime() {
        return toastDismissTime;
    }

    public int getAdFeedbackMaxCharacterCount() {
        return maxCharacterCount;
    }

    public AdFeedbackMenuConfig getAdFeedbackMenuConfig() {
        return menuConfig;
    }

    public boolean getAdFeebackFujiStyle() {
        return fujiStyle;
    }

    public boolean getAdFeebackFujiStyleToast() {
        return fujiStyleToast;
    }

    public boolean getAdFeebackDarkMode() {
        return darkMode;
    }

    public boolean getEnableCloseAd() {
        return enableCloseAd;
    }

    public boolean getEnableNegativeFeedbackOptions() {
        return enableNegativeFeedbackOptions;
    }

    public boolean getEnableFeedbackHeader() {
        return enableFeedbackHeader;
    }
}
