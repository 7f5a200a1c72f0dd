/*
 * Holds the settings for one ad placement as public fields, filled in through the nested Builder.
 * Callers chain the Builder's setters, then createAdPlacementConfig passes every builder field by
 * position into the single long constructor. The constructor copies them and also turns the
 * article ad meta JSON into an ArticleAdMeta through MiscUtils. After construction the values are
 * read through getters, and a few getters derive their result by choosing between the single ad
 * unit string and the adUnitStrings array. Because the fields are public and setAdPosition exists,
 * whoever holds a built config can still change it.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.quatador.mobile.ads.sponsoredmoments.admeta.models.ArticleAdMeta;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.yahoo.mobile.client.android.newsabu.view.home.HomeListener;

import org.json.JSONObject;

/**
 * Configuration object holding the parameters of an ad placement,
 * created through {@link Builder}.
 */

public class SMAdPlacementConfig {

    /**
     * Not final, so it can change after construction, either directly or through setAdPosition.
     */
    public int adPosition;
    public int yOffset;
    public boolean horizontalPlacement;
    public ISMAdPlacementCallback placementCallback;
    /**
     * The only final field, so the reference is fixed at construction. The MarginLayoutParams
     * object given to the Builder is stored without copying, so changes made to it elsewhere show
     * up here.
     */
    public final ViewGroup.MarginLayoutParams ctaMarginParams;
    /**
     * getAdUnitString uses this only when adUnitStrings is null or empty.
     */
    public String adUnitString;
    public String ctaPhrase;
    public boolean ctaAnimate;
    public boolean autoplayOverride;
    /**
     * The single constructor assigns every field, so initializers like this one are always
     * overwritten; the defaults that take effect are the ones on the Builder fields.
     */
    public boolean enableMuteUnMute = true;
    public boolean useLayoutParams =  false;
    /**
     * The Builder default is -1 for both width and height when setLayoutSize is never called, and
     * these are stored whatever useLayoutParams says.
     */
    public int layoutWidth = -1;
    public int layoutHeight = -1;
    public boolean enableAssetsPrefetch = false;
    public boolean disableAdFetch = false;
    public boolean pauseAdAtStart = false;
    public boolean advertiseWithUs = false;
    public boolean goAdFree = false;
    public boolean goPremium = false;
    public boolean goPlus = false;
    public int adHideLayoutHeight = 110;
    public boolean disableAdHeader = false;
    public boolean fujiStyleToast = false;
    public boolean darkMode = false;
    /**
     * When non-empty, its first element wins over adUnitString. A second element makes
     * isMMWaterfall true and is what getSecondaryAdUnitString returns.
     */
    public String[] adUnitStrings;
    public boolean disableScrollableVideo = false;
    public int peekAdPostScrollMillis = 0;
    public boolean keepFujiActivitySession =  false;
    public boolean ignoreThrottlingTimeLimit = false;
    public boolean disableExpandAnimation = false;
    public boolean disableExitAnimation = false;
    /**
     * Raw JSON as given to the Builder, kept alongside the parsed form that getArticleAdMeta
     * returns.
     */
    public JSONObject articleAdMetaObj = null;
    /**
     * Computed once in the constructor from articleAdMetaObj; reassigning articleAdMetaObj
     * afterwards does not update this field.
     */
    public ArticleAdMeta articleAdMeta;
    public boolean peekAdLayout = false;
    public boolean enableVideoPencilAdAnimation = false;

    /**
     * This field is spelled with a capital D (flashSaleCountDownType), while the Builder field and
     * the constructor parameter are spelled flashSaleCountdownType.
     */
    public FlashSaleCountdownType flashSaleCountDownType =
            FlashSaleCountdownType.FLASH_SALE_COUNTDOWN_TYPE_DEFAULT;

    public boolean disableVideoContainerResize = false;
    public boolean enableFujiStyle = false;
    /**
     * The Builder default of 0 applies when setAppInstallLayout is never called.
     */
    public int appInstallLayoutId = 0;
    public AppInstallRatingType appInstallRatingType =
            AppInstallRatingType.APP_INSTALL_RATING_TYPE_DEFAULT;
    public boolean enableCloseAd = false;
    public String largeCardCTA;

    /**
     * Both this class and the Builder start with DEFAULT unless setFlashSaleCountdownType picks
     * another value.
     */
    public enum FlashSaleCountdownType {
        FLASH_SALE_COUNTDOWN_TYPE_FULL,
        FLASH_SALE_COUNTDOWN_TYPE_COMPACT,
        FLASH_SALE_COUNTDOWN_TYPE_DEFAULT
    }

    /**
     * DEFAULT is used unless setAppInstallRatingType picks COMPACT.
     */
    public enum AppInstallRatingType {
        APP_INSTALL_RATING_TYPE_COMPACT,
        APP_INSTALL_RATING_TYPE_DEFAULT
    }

    /**
     * Ad Placement Callback listeners
     */
    public interface ISMAdPlacementCallback {
        /**
         * This class only stores the callback and hands it back from getSMAdPlacementCallback; no
         * code in this class calls these methods.
         */
        public void onAdReady();
        public void onAdError(int errorCode);
        public void onGoAdFree();
        public void onGoPremium();
        public void onAdHide();
    }

    /**
     * Constructor used by {@link Builder#createAdPlacementConfig()}.
     * The home listener is accepted but not stored.
     */
    public SMAdPlacementConfig(int adPosition, int yOffset, boolean isHorizontal, ISMAdPlacementCallback callback,
                                ViewGroup.MarginLayoutParams marginLayoutParams,
                                String adUnitString, String ctaPhrase, boolean ctaAnimate,
                                boolean enableAutoplayOverride, boolean enableMuteUnMuteButton,
                                boolean useLayoutParams, int layoutWidth, int layoutHeight,
                                boolean enableAssetPrefetch, boolean disableAdFetch, boolean
                                pauseAdAtStart, boolean advertiseWithUs, boolean goAdFree, int adHideLayoutHeight,
                                boolean disableAdHeader, boolean fujiStyleToast, boolean setDarkMode,
                                boolean goPremium, String[] adUnitStrings, boolean disableScrollableVideo,
                                int peekAdPostScrollMillis, boolean keepFujiActivitySession,
                                boolean ignoreThrottlingTimeLimit, boolean disableExpandAnimation,
                                boolean disableExitAnimation, boolean goPlus,
                                JSONObject articleAdMetaObj, boolean peekAdLayout,
                                boolean enableVideoPencilAdAnimation,
                                FlashSaleCountdownType flashSaleCountdownType,
                                String largeCardCTA, boolean disableVideoContainerResize,
                                boolean enableFujiStyle, int appInstallLayoutId,
                                AppInstallRatingType appInstallRatingType, boolean enableCloseAd,
                                HomeListener homeListener) {
        // Straight copies of the arguments. The parameter order must stay in step with the
        // argument list in createAdPlacementConfig, because many neighbouring parameters are
        // booleans and a swap would still compile.
        this.adPosition = adPosition;
        this.yOffset = yOffset;
        this.horizontalPlacement = isHorizontal;
        this.placementCallback = callback;
        this.ctaMarginParams = marginLayoutParams;
        this.adUnitString = adUnitString;
        this.ctaPhrase = ctaPhrase;
        this.ctaAnimate = ctaAnimate;
        // Written without this. because the parameter name differs from the field. If the
        // parameter were renamed to autoplayOverride without adding this., the line would assign
        // the parameter to itself and leave the field false.
        autoplayOverride = enableAutoplayOverride;
        enableMuteUnMute = enableMuteUnMuteButton;
        this.useLayoutParams = useLayoutParams;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        enableAssetsPrefetch = enableAssetPrefetch;
        this.disableAdFetch = disableAdFetch;
        this.pauseAdAtStart = pauseAdAtStart;
        this.advertiseWithUs = advertiseWithUs;
        this.goAdFree = goAdFree;
        this.goPremium = goPremium;
        this.adHideLayoutHeight = adHideLayoutHeight;
        this.disableAdHeader = disableAdHeader;
        this.fujiStyleToast = fujiStyleToast;
        this.darkMode = setDarkMode;
        this.adUnitStrings = adUnitStrings;
        this.disableScrollableVideo = disableScrollableVideo;
        this.peekAdPostScrollMillis = peekAdPostScrollMillis;
        this.keepFujiActivitySession = keepFujiActivitySession;
        this.ignoreThrottlingTimeLimit = ignoreThrottlingTimeLimit;
        this.disableExpandAnimation = disableExpandAnimation;
        this.disableExitAnimation = disableExitAnimation;
        this.goPlus = goPlus;
        this.articleAdMetaObj = articleAdMetaObj;
        // Runs when createAdPlacementConfig is called, so the conversion happens once per built
        // config. It uses whatever JSON was set on the Builder at that moment, and passes null
        // when setArticleAdMeta was never called.
        this.articleAdMeta =
                MiscUtils.convertArticleAdMetaData(articleAdMetaObj);
        this.peekAdLayout = peekAdLayout;
        this.enableVideoPencilAdAnimation = enableVideoPencilAdAnimation;
        this.flashSaleCountDownType = flashSaleCountdownType;
        this.largeCardCTA = largeCardCTA;
        this.disableVideoContainerResize = disableVideoContainerResize;
        this.enableFujiStyle = enableFujiStyle;
        this.appInstallLayoutId = appInstallLayoutId;
        this.appInstallRatingType = appInstallRatingType;
        this.enableCloseAd = enableCloseAd;
    }

    /**
     * Mutable holder whose public fields carry the default for every placement setting; each
     * setter except setPauseAdAtStart returns this so calls can be chained.
     * createAdPlacementConfig can be called more than once, and each call builds a new config.
     * Object fields such as the callback, margin params, adUnitStrings array and JSON are shared
     * by reference between the builder and every config built from it.
     */
    public static class Builder {
        public int adPosition = 0;
        public int yOffset = 0;
        public boolean horizontalPlacement = false;
        public ISMAdPlacementCallback placementCallback;
        public ViewGroup.MarginLayoutParams ctaMarginParams;
        public String adUnitString;
        public String ctaPhrase;
        /**
         * Defaults to true, while the outer class field has no initializer; only this value
         * reaches a built config.
         */
        public boolean ctaAnimate = true;
        /**
         * Has no initializer, so it defaults to false.
         */
        public boolean autoplayOverride;
        public boolean enableMuteUnMute = true;
        public boolean useLayoutParams = false;
        public int layoutWidth = -1;
        public int layoutHeight = -1;
        public boolean enableAssetsPrefetch = false;
        public boolean disableAdFetch = false;
        public boolean pauseAdAtStart = false;
        public boolean advertiseWithUs = false;
        public boolean goAdFree = false;
        public boolean goPremium = false;
        public boolean goPlus = false;
        public int adHideLayoutHeight = 110;
        public boolean disableAdHeader = false;
        public boolean fujiStyleToast = false;
        public boolean darkMode = false;
        public String[] adUnitStrings;
        public boolean disableScrollableVideo = false;
        public int peekAdPostScrollMillis = 0;
        public boolean keepFujiActivitySession = false;
        public boolean ignoreThrottlingTimeLimit = false;
        public boolean disableExpandAnimation = false;
        public boolean disableExitAnimation = false;
        public JSONObject articleAdMetaObj;
        public boolean peekAdLayout = false;
        /**
         * Passed to the constructor as enableVideoPencilAdAnimation.
         */
        public boolean videoPencilAdAnimation = false;
        public FlashSaleCountdownType flashSaleCountdownType =
            FlashSaleCountdownType.FLASH_SALE_COUNTDOWN_TYPE_DEFAULT;
        public boolean disableVideoContainerResize = false;
        public boolean enableFujiStyle = false;
        public int appInstallLayoutId = 0;
        public AppInstallRatingType appInstallRatingType =
            AppInstallRatingType.APP_INSTALL_RATING_TYPE_DEFAULT;
        public String largeCardCTA;
        public boolean enableCloseAd = false;

        /**
         * Named like the field it sets, with no set prefix; Java keeps method and field names
         * apart, so both can share the name.
         */
        public Builder enableFujiStyle(boolean enableFujiStyle) {
            this.enableFujiStyle = enableFujiStyle;
            return this;
        }

        /**
         * Defines if the AdPlacement is for a horizontal scrolling or vertical
         * scrolling list, on default the placement is for a vertical scrolling list
         */
        public Builder isHorizontal(boolean isHorizontal) {
            this.horizontalPlacement = isHorizontal;
            return this;
        }

        /**
         * Sets the height used to hide the ad layout.
         */
        public Builder setAdHideLayoutHeight(int layoutHeight) {
            // Despite the parameter name, this writes adHideLayoutHeight, not layoutHeight. The
            // height returned by getmLayoutHeight is set only through setLayoutSize.
            this.adHideLayoutHeight = layoutHeight;
            return this;
        }

        public Builder setAdPlacementCallback(ISMAdPlacementCallback callback) {
            this.placementCallback = callback;
            return this;
        }

        public Builder setAdPosition(int adPosition) {
            this.adPosition = adPosition;
            return this;
        }

        /**
         * A call of setAdUnitString(null) does not compile, because null matches both this
         * overload and the String[] one; a cast such as (String) null picks one.
         */
        public Builder setAdUnitString(String adUnitString) {
            this.adUnitString = adUnitString;
            return this;
        }

        /**
         * Stores the array as given, without copying, and a non-empty array overrides the single
         * string. For example, setAdUnitString("a") plus setAdUnitString(new String[]{"b", "c"})
         * makes getAdUnitString() return "b", getSecondaryAdUnitString() return "c" and
         * isMMWaterfall() return true.
         */
        public Builder setAdUnitString(String[] adUnitStrings) {
            this.adUnitStrings = adUnitStrings;
            return this;
        }


        /**
         * Flag for the advertise with us message
         */
        public Builder setAdvertiseWithUs(boolean advertiseWithUs) {
            this.advertiseWithUs = advertiseWithUs;
            return this;
        }

        public Builder setAppInstallLayout(@LayoutRes int layoutId) {
            this.appInstallLayoutId = layoutId;
            return this;
        }

        public Builder setAppInstallRatingType(AppInstallRatingType ratingType) {
            this.appInstallRatingType = ratingType;
            return this;
        }

        /**
         * Set articleAdMeta data object as JSON
         */
        public Builder setArticleAdMeta(JSONObject articleAdMetaObj) {
            // Only stored here; the parsing into ArticleAdMeta happens in the constructor when
            // createAdPlacementConfig runs.
            this.articleAdMetaObj = articleAdMetaObj;
            return this;
        }

        /**
         * Overrides the default value for autoplay.
         */
        public Builder setAutoplayOverride(boolean enable) {
            this.autoplayOverride = enable;
            return this;
        }

        /**
         * Flag to enable or disable the CTA animation
         */
        public Builder setCTAAnimate(boolean enableAnimate) {
            this.ctaAnimate = enableAnimate;
            return this;
        }

        /**
         * Set margin layout parameters for the CTA
         */
        public Builder setCTAMarginParams(ViewGroup.MarginLayoutParams marginParams) {
            this.ctaMarginParams = marginParams;
            return this;
        }

        /**
         * Set CTA phrase for this ad placement.
         */
        public Builder setCTAPhrase(String ctaPhrase) {
            this.ctaPhrase = ctaPhrase;
            return this;
        }

        /**
         * Flag to make it on or off dark mode
         */
        public Builder setDarkMode(boolean mode) {
            this.darkMode = mode;
            return this;
        }

        /**
         * Flag to enable or disable ad fetching
         */
        public Builder setDisableAdFetch(boolean disableAdFetch) {
            this.disableAdFetch = disableAdFetch;
            return this;
        }

        /**
         * Flag to enable or disable ad header
         */
        public Builder setDisableAdHeader(boolean disableAdHeader) {
            this.disableAdHeader = disableAdHeader;
            return this;
        }

        /**
         * Flag to enable or disable animation on exit
         */
        public Builder setDisableExitAnimation(boolean disableExitAnimation) {
            this.disableExitAnimation = disableExitAnimation;
            return this;
        }

        /**
         * Flag to configure in disabling the expand/ collapse animations
         * on peek ad.
         */
        public Builder setDisableExpandAnimiation(boolean disableExpand) {
            this.disableExpandAnimation = disableExpand;
            return this;
        }

        /**
         * Flag to enable or disable scrollable video UX
         */
        public Builder setDisableScrollableVideo(boolean disableScrollableVideo) {
            this.disableScrollableVideo = disableScrollableVideo;
            return this;
        }

        /**
         * Flag to enable or disable video container resize
         */
        public Builder setDisableVideoContainerResize(boolean disableVideoContainerResize) {
            this.disableVideoContainerResize = disableVideoContainerResize;
            return this;
        }

        /**
         * Flag to enable Assets Pre Fetching
         */
        public Builder setEnableAssetsPrefetch(boolean enableAssetsPrefetch) {
            this.enableAssetsPrefetch = enableAssetsPrefetch;
            return this;
        }

        /**
         * Flag to enable the close ad button.
         * @param enable set to true to turn on this feature.
         * @return this Builder
         */
        public Builder setEnableCloseAd(boolean enable) {
            this.enableCloseAd = enable;
            return this;
        }

        /**
         * Flag to use a fuji style toast
         */
        public Builder setEnableFujiStyleToast(boolean fujiStyleToast) {
            this.fujiStyleToast = fujiStyleToast;
            return this;
        }

        /**
         * Flag to show the mute / unmute button
         */
        public Builder setEnableMuteUnMute(boolean enableMuteUnMuteButton) {
            this.enableMuteUnMute = enableMuteUnMuteButton;
            return this;
        }

        /**
         * Set the flash sale countdown type
         */
        public Builder setFlashSaleCountdownType(FlashSaleCountdownType flashSaleCountdownType) {
            this.flashSaleCountdownType =  flashSaleCountdownType;
            return this;
        }

        /**
         * Flag for the go ad free option
         */
        public Builder setGoAdFree(boolean goAdFree) {
            this.goAdFree = goAdFree;
            return this;
        }

        /**
         * Flag for the go plus message
         */
        public Builder setGoPlus(boolean goPlus) {
            this.goPlus = goPlus;
            return this;
        }

        /**
         * Flag for the go premium message
         */
        public Builder setGoPremium(boolean goPremium) {
            this.goPremium = goPremium;
            return this;
        }

        /**
         * Flag to ignore the throttling time limit
         */
        public Builder setIgnoreThrottlingTimeLimit(boolean shouldIgnore) {
            this.ignoreThrottlingTimeLimit = shouldIgnore;
            return this;
        }

        public Builder setKeepFujiActivitySession(boolean keepFujiSession) {
            this.keepFujiActivitySession = keepFujiSession;
            return this;
        }

        /**
         * Set the large card CTA phrase
         */
        public Builder setLargeCardCTA(String cta) {
            this.largeCardCTA = cta;
            return this;
        }

        /**
         * Set the layout width and height
         */
        public Builder setLayoutSize(int layoutWidth, int layoutHeight) {
            // Both values are stored whether or not setUseLayoutParams(true) is called, since that
            // flag is kept separately.
            this.layoutWidth = layoutWidth;
            this.layoutHeight = layoutHeight;
            return this;
        }

        /**
         * Flag to load ad but leave in paused state.
         */
        public void setPauseAdAtStart(boolean pauseAdAtStart) {
            // Returns void, so it cannot sit inside a chain of setter calls and must be called as
            // a statement of its own on the builder.
            this.pauseAdAtStart = pauseAdAtStart;
        }

        /**
         * Set the flag to enable peekAdLayout.
         * @param setPeekAd set the flag to true to use peek ad layout.
         */
        public Builder setPeekAdLayout (boolean setPeekAd) {
            this.peekAdLayout = setPeekAd;
            return this;
        }

        /**
         * Set the peekAd post scroll duration in milliseconds
         */
        public Builder setPeekAdPostScrollMillis (int peekAdPostScrollMillis) {
            // Stored unchanged: zero, the default, and any other value are passed through as they
            // are.
            this.peekAdPostScrollMillis = peekAdPostScrollMillis;
            return this;
        }

        /**
         * Flag to use the layout params from layoutSize
         */
        public Builder setUseLayoutParams(boolean useLayoutParams) {
            this.useLayoutParams = useLayoutParams;
            return this;
        }

        /*
         * Flag to enable video pencil ad animation
         */
        public Builder setVideoPencilAdAnimation(boolean videoPencilAdAnimation) {
            // Sets the builder field that reaches the config as enableVideoPencilAdAnimation.
            this.videoPencilAdAnimation = videoPencilAdAnimation;
            return this;
        }

        /**
         * Set the Y offset of the AdPlacement
         */
        public Builder setYOffset(int yOffset)
        {
            this.yOffset = yOffset;
            return this;
        }

        public SMAdPlacementConfig createAdPlacementConfig() {
            // Arguments are positional and must match the constructor's parameter order exactly.
            // For example, goPremium follows darkMode and goPlus follows disableExitAnimation,
            // unlike the field order. The trailing null fills the HomeListener parameter.
            return new SMAdPlacementConfig(adPosition,
                                           yOffset,
                                           horizontalPlacement,
                                           placementCallback,
                                           ctaMarginParams,
                                           adUnitString,
                                           ctaPhrase,
                                           ctaAnimate,
                                           autoplayOverride,
                                           enableMuteUnMute,
                                           useLayoutParams,
                                           layoutWidth,
                                           layoutHeight,
                                           enableAssetsPrefetch,
                                           disableAdFetch,
                                           pauseAdAtStart,
                                           advertiseWithUs,
                                           goAdFree,
                                           adHideLayoutHeight,
                                           disableAdHeader,
                                           fujiStyleToast,
                                           darkMode,
                                           goPremium,
                                           adUnitStrings,
                                           disableScrollableVideo,
                                           peekAdPostScrollMillis,
                                           keepFujiActivitySession,
                                           ignoreThrottlingTimeLimit,
                                           disableExpandAnimation,
                                           disableExitAnimation,
                                           goPlus,
                                           articleAdMetaObj,
                                           peekAdLayout,
                                           videoPencilAdAnimation,
                                           flashSaleCountdownType,
                                           largeCardCTA,
                                           disableVideoContainerResize,
                                           enableFujiStyle,
                                           appInstallLayoutId,
                                           appInstallRatingType,
                                           enableCloseAd,
                                           null);
        }
    }

    /**
     * Public Methods to access Ad Placement Params
     */
    public int getAdHideLayoutHeight() {
        return adHideLayoutHeight;
    }

    public int getAdPosition() { return adPosition; }

    public String getAdUnitString() {
        // Prefers the array. With adUnitString "a" and an empty array {} it falls back to "a", and
        // with a null array it returns adUnitString, which may itself be null.
        if (adUnitStrings != null && adUnitStrings.length > 0) return adUnitStrings[0];
        return adUnitString;
    }

    public boolean getAdvertiseWithUs() { return advertiseWithUs; }

    public int getAppInstallLayoutId() { return appInstallLayoutId; }

    public AppInstallRatingType getAppInstallRatingType() { return appInstallRatingType; }

    public ArticleAdMeta getArticleAdMeta() {
        return articleAdMeta;
    }

    public JSONObject getArticleAdMetaObj() {
        // Returns the same JSONObject reference that was passed to the builder, not a copy.
        return this.articleAdMetaObj;
    }

    public boolean getAutoplayOverride()
    {
        return autoplayOverride;
    }
    public boolean getCTAAnimate() { return ctaAnimate; }
    public ViewGroup.MarginLayoutParams getCTAMarginParams()
    {
        return ctaMarginParams;
    }

    public String getCTAPhrase() { return ctaPhrase; }

    public boolean getDarkMode() {
        return darkMode;
    }

    public boolean getDisableAdFetch() { return disableAdFetch; }

    public boolean getDisableAdHeader() {
        return disableAdHeader;
    }

    public boolean getDisableExitAnimation() {
        return disableExitAnimation;
    }

    public boolean getDisableExpandAnimation() {
        return disableExpandAnimation;
    }

    public boolean getDisableScrollableVideo() {
        return disableScrollableVideo;
    }

    public boolean getDisableVideoContainerResize() {
        return disableVideoContainerResize;
    }
    public boolean getEnableAssetsPrefetch() { return enableAssetsPrefetch; }

    public boolean getEnableCloseAd() {
        return this.enableCloseAd;
    }

    public boolean getEnableFujiStyle() {return enableFujiStyle; }

    public boolean getEnableMuteUnMute() {
        return enableMuteUnMute;
    }

    public boolean getEnableVideoPencilAdAnimation() { return enableVideoPencilAdAnimation; }

    public FlashSaleCountdownType getFlashSaleCountDownType() {
        return flashSaleCountDownType;
    }

    public boolean getFujiStyleToast() {return fujiStyleToast;}

    public boolean getGoAdFree() { return goAdFree; }

    public boolean getGoPlus() { return goPlus; }

    public boolean getGoPremium() { return goPremium; }

    public boolean getIgnoreThrottlingTimeLimit() { return ignoreThrottlingTimeLimit; }

    public boolean getKeepFujiActivitySession() { return keepFujiActivitySession; }

    public String getLargeCardCTA() { return largeCardCTA; }

    /**
     * Public Method to access the layout width set
     * when setLayoutSize(int layoutWidth, int layoutHeight) is called
     */
    public int getLayoutWidth() {
        // Returns -1 unless setLayoutSize was called on the builder.
        return layoutWidth;
    }

    public boolean getPauseAdAtStart() {
        return pauseAdAtStart;
    }

    public boolean getPeekAdLayout() { return peekAdLayout; }

    public int getPeekAdPostScrollMillis() {return peekAdPostScrollMillis; }

    public ISMAdPlacementCallback getSMAdPlacementCallback()
    {
        return placementCallback;
    }

    /**
     * Returns null when there are fewer than two entries; the length check guards the index, so a
     * one-element array never throws.
     */
    public String getSecondaryAdUnitString() {
        if (adUnitStrings != null && adUnitStrings.length > 1) {
            return adUnitStrings[1];
        }
        return null;
    }

    /**
     * Public Method to access the flag set
     * when setUseLayoutParams(boolean useLayoutParams) is called
     */
    public boolean getUseLayoutParams() {
        return useLayoutParams;
    }
    /**
     * Pairs with getLayoutWidth; both come from setLayoutSize and default to -1.
     */
    public int getmLayoutHeight() {
        return layoutHeight;
    }
    public int getyOffset() {
        return yOffset;
    }
    public boolean isHorizontalPlacement() { return horizontalPlacement; }
    /**
     * True exactly when getSecondaryAdUnitString reads index 1, that is, for two or more entries.
     * A null second element still makes this true while the secondary string is null.
     */
    public boolean isMMWaterfall() {
        return ((adUnitStrings != null) && (adUnitStrings.length > 1));
    }

    /**
     * Lets a built config move to another position without rebuilding; the Builder's own
     * adPosition is not affected.
     */
    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }
}
