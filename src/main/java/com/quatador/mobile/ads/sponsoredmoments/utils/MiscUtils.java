/*
 * Static helpers for the sponsored moments ad library: they check ad units and video assets, parse
 * remote-config JSON into per-ad-unit maps, measure the screen and system bars, log tracking
 * events, fill macros in tracking URLs, fire beacons, fetch a cookie string and load hotspot icons
 * with Glide. Most methods are independent and keep no state between calls. The one shared state
 * is the static mCookie. getCookie(Context) fills it on a pool thread once a cookie refresh
 * completes, and getCookie() and fireBeacon then read it. Beacons sent before that refresh
 * finishes go out without a Cookie header. getDisplayMetrics and the two translucency checks cast
 * their Context to Activity, so callers must pass an Activity.
 */
package com.quatador.mobile.ads.sponsoredmoments.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.browser.customtabs.CustomTabsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.impl.ads.protocol.v14.NativeAsset;
import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatador.mobile.ads.sponsoredmoments.admeta.models.ArticleAdMeta;
import com.quatador.mobile.ads.sponsoredmoments.admeta.models.ArticleAdMetaDataObj;
import com.quatador.mobile.ads.sponsoredmoments.admeta.models.RemoteConfigAdBlockList;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil.SMAdEvents;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdUnitConfig;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdUnitConfig.SMAdUnitFormat;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.promotions.webview.PromotionsWebView;
import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;
import com.quatador.mobile.analytics.Config;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.android.yconfig.internal.Experiment;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Misc utils for SponsoredMoments lib
 */
public class MiscUtils {
    private static final String TAG = "MiscUtils";
    /**
     * Holds the same string as SPONSORED_MOMENTS_AD_QUEUE_CONFIGURATION. Both parsers therefore
     * read one JSON array, and each entry in it can carry both a request count and a throttling
     * time limit.
     */
    public static final String SPONSORED_MOMENTS_THROTTLING_CONFIGURATION="sponsored_moments_ad_queue_configuration";
    public static final String SPONSORED_MOMENTS_AD_QUEUE_CONFIGURATION = "sponsored_moments_ad_queue_configuration";
    public static final String AD_UNIT_NAME = "adUnitName";
    public static final String AD_THROTTLING_TIME_LIMIT = "adThrottlingTimeLimit";
    public static final String AD_REQUEST_COUNT = "adRequestCount";
    public static final String ARTICLE_AD_META_HASHTAG_KEY = "hashtag";
    /**
     * getDisplayMetrics compares this with height divided by width, so it matches a portrait 16:9
     * screen such as 1920x1080.
     */
    public static final float DEFAULT_SCREEN_RATIO = (float) 16 / 9;
    public static final String USER_AGENT = "User-Agent";
    public static final String COOKIE = "Cookie";
    /**
     * A regex that escapes the dollar sign and the parentheses, so it matches the literal text
     * "&as=$(AD_PS)" in a URL.
     */
    public static final String MACRO_AS_PATTERN = "&as=\\$\\(AD_PS\\)";
    /**
     * A regex that matches the literal text "&ap=$(AD_POSN)". Both replaceAdPosMacro overloads
     * replace it.
     */
    public static final String MACRO_AD_POSN_PATTERN = "&ap=\\$\\(AD_POSN\\)";
    public static final String AS_MACRO_NAME = "AD_PS";
    public static final String AS_MACRO_KEY = "as";
    public static final String AP = "ap";
    public static final String EQUAL_TO = "=";
    public static final String AMBERSAND = "&";
    public static final String COMMA = ",";
    /**
     * ST, T, SV, SI and SA are the key and value pieces that replaceAdPosMacro(String, Hotspot)
     * joins into the ap value.
     */
    public static final String ST = "st";
    public static final String T = "t";
    public static final String SV = "sv";
    public static final String SI = "si";
    public static final String SA = "sa";

    /**
     * Used by parseAdUnitThrottlingConfigJson for an entry that has an adUnitName but no
     * adThrottlingTimeLimit.
     */
    public static final Long DEFAULT_AD_THROTTLING_TIME_LIMIT = 15L;
    /**
     * Used by parseAdUnitQueueConfigJson for an entry that has an adUnitName but no
     * adRequestCount.
     */
    public static final int DEFAULT_AD_REQUEST_COUNT=2;

    public static final String PROMOTIONS_SERVING_MODULE = "monalixa";
    public static final String PROMOTIONS_SERVING_PRODUCT = "adobe";

    /**
     * The cached cookie string, written on a pool thread by getCookie(Context) and read by both
     * getCookie overloads and fireBeacon. While it is null or empty, each getCookie(Context) call
     * starts another refresh.
     */
    public static String mCookie;
    public static String mDeviceId;

    /**
     * Check if an ad is a video ad
     *
     * @param adUnit
     * @param includeVideoAsset: exclude video assets for Carousel ad
     * @return Video ad or not
     */
    public static boolean isVideoAd(YahooNativeAdUnit adUnit, boolean includeVideoAsset) {
        boolean isVideoAd = false;
        if (adUnit != null) {
            // With the flag set, the method scans the merged native assets by name and ignores the
            // unit's own video flag.
            if (includeVideoAsset) {
                List<NativeAsset> mergedAssetList = adUnit.getAdUnitData().getNativeAdAssets();
                if (mergedAssetList != null) {
                    for (NativeAsset asset : mergedAssetList) {
                        // Names are compared exactly and case-sensitively. The first matching
                        // asset ends the scan.
                        if (asset.name.equals("videoUrl")
                                || asset.name.equals("vastAd")
                                || asset.name.equals("portraitVideoUrl")) {
                            isVideoAd = true;
                            break;
                        }
                    }
                }
            } else {
                // Without the flag, the unit counts as video only if it reports itself as video
                // and also has a video section.
                isVideoAd = (adUnit.isVideoAd() && adUnit.getVideoSection() != null);
            }
        }
        return isVideoAd;
    }

    /**
     * This is used to resize and calculate scale
     * Returns dp (without the density)
     */
    public static int getDPFromPixels(Context context, float px) {
        int dp;
        // The density is truncated to an int before dividing, so a density of 2.75 becomes 2 and
        // 300px gives 150.
        int density = (int) context.getResources().getDisplayMetrics().density;
        // The truncated density is 0 only when the real density is below 1.0. Those screens take
        // the TypedValue fallback instead.
        if (density > 0) {
            dp = (int) (px / density);
        } else {
            dp = getDIPFromPixels(context, px);
        }
        return dp;
    }

    public static int getDIPFromPixels(Context context, float sizeInPx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInPx, context.getResources().getDisplayMetrics());
    }

    /**
     * Parse JSON (data ) and create a map of ad unit name to ad request count.
     */
    public static HashMap<String, Integer> parseAdUnitQueueConfigJson(JSONObject jsonData) {
        HashMap<String, Integer> adUnitConfigMap = new HashMap<>();
        try {
            String sponsoredMomentsConfigKey = SPONSORED_MOMENTS_THROTTLING_CONFIGURATION;
            // getJSONArray throws when the key is missing or is not an array. The catch below then
            // logs the failure and an empty map is returned.
            JSONArray data = jsonData.getJSONArray(sponsoredMomentsConfigKey);

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonItem = data.getJSONObject(i);

                // Entries without an adUnitName are skipped. If a name appears twice, the later
                // entry overwrites the earlier one in the map.
                if (jsonItem.has(AD_UNIT_NAME)) {
                    adUnitConfigMap.put(
                            jsonItem.getString(AD_UNIT_NAME),
                            jsonItem.optInt(AD_REQUEST_COUNT, DEFAULT_AD_REQUEST_COUNT));
                }
            }
        } catch (JSONException e) {
            // A failure partway through, such as an item that is not an object, keeps the entries
            // already parsed. The whole input object is attached to the failure event.
            HashMap<String, Object> macros = new HashMap<>();

            //key for the JSON object
            macros.put("parseFailedForJSON", jsonData);
            TrackingUtil.logSponsorsMomentAdEvent(SMAdEvents.SPONSORED_MOMENTS_AD_UNIT_QUEUE_PARSING_FAILED, Config.EventTrigger.UNCATEGORIZED, macros);
        }

        return adUnitConfigMap;
    }

    /**
     * Parse JSON (data ) and create a map of ad unit name to throttling time limit.
     */
    public static HashMap<String, Long> parseAdUnitThrottlingConfigJson(JSONObject jsonData) {
        HashMap<String, Long> adUnitConfigMap = new HashMap<>();
        try {
            // Reads the same array as parseAdUnitQueueConfigJson but keeps each entry's throttling
            // time limit instead of its request count.
            JSONArray data = jsonData.getJSONArray(SPONSORED_MOMENTS_THROTTLING_CONFIGURATION);
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonItem = data.getJSONObject(i);
                 /* If "adThrottlingTimeLimit" is not defined,
                 then DEFAULT_AD_THROTTLING_TIME_LIMIT applies.*/
                if (jsonItem.has(AD_UNIT_NAME)) {
                    adUnitConfigMap.put(
                            jsonItem.getString(AD_UNIT_NAME),
                            jsonItem.optLong(AD_THROTTLING_TIME_LIMIT, DEFAULT_AD_THROTTLING_TIME_LIMIT));
                }
            }
        } catch (JSONException e) {
            // As in the queue parser, a parse failure keeps the entries read before it and logs
            // the input object.
            HashMap<String, Object> macros = new HashMap<>();

            //key for the JSON object
            macros.put("parseFailedForJSON", jsonData);
            TrackingUtil.logSponsorsMomentAdEvent(SMAdEvents.SPONSORED_MOMENTS_AD_UNIT_QUEUE_PARSING_FAILED, Config.EventTrigger.UNCATEGORIZED, macros);
        }
        return adUnitConfigMap;
    }

    /**
     * Returns the height of the status bar  from the top of the screen
     * @param context
     * @return height of the status bar, or 0 if unknown
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static String getUserAgentString(Context context) {
        String result = "";
        try {
           // Any exception thrown by the user agent lookup is logged, and the caller gets an empty
           // string.
           result = UserAgentUtils.getUserAgent(context);
        } catch (Exception e) {
            Log.e(TAG, "error in user agent: " + Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Method to parse the Ad meta data.
     * @param jsonObject
     * @return parsed ArticleAdMeta, or null if it can't be parsed
     */
    public static ArticleAdMeta convertArticleAdMetaData(JSONObject jsonObject) {

        if(jsonObject == null) {
            return null;
        }

        try {
            Gson gson = new Gson();
            // Gson fills ArticleAdMetaDataObj from the object's JSON text by field name.
            ArticleAdMetaDataObj articleAdMetaDataObj = gson.fromJson(jsonObject.toString(), ArticleAdMetaDataObj.class);
            String siteAttributes = articleAdMetaDataObj.getSiteAttribute();
            HashMap<String, String> siteAttributesMap = new HashMap<>();
            // Without a site attribute string, no ArticleAdMeta is built at all, so the caller
            // gets null rather than an empty map.
            if(siteAttributes == null) {
                return null;
            }
            // Equals signs, double quotes and spaces all act as separators, and tokens pair up as
            // key then value. For example, hashtag="sports" lang="en" gives the tokens hashtag,
            // sports, lang and en, which become the map {hashtag=sports, lang=en}.
            StringTokenizer st = new StringTokenizer(siteAttributes, "=\" ");
            String key, value;
            while (st.hasMoreTokens()) {
                key = st.nextToken();
                // If the token count is odd, the last key has no value and is dropped.
                if (!st.hasMoreTokens()) {
                    break;
                }
                value = st.nextToken();
                siteAttributesMap.put(key, value);
            }
            return  new ArticleAdMeta(siteAttributesMap, articleAdMetaDataObj.getSpaceId(), articleAdMetaDataObj.getSite());
        }  catch (JsonSyntaxException e) {
            Log.e(TAG, "Ad Meta Json Object invalid " + Log.getStackTraceString(e));
            YCrashManager.logHandledException(e);
        }  catch (Exception e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            YCrashManager.logHandledException(e);
        }
        return null;

    }

    /**
     * Method to check list of articleAdMeta blocked specified in remote config against the ArticleAdMeta Object.
     * @param adBlockList is the list of articleAdMeta blocked is specified from remote config.
     * @param articleAdMeta Object for which the check needs to be made.
     * @return boolean value indicating if given Article Ad Meta should be blocked
     */
    public static boolean isArticleAdBlocked(RemoteConfigAdBlockList adBlockList, ArticleAdMeta articleAdMeta) {

        if (adBlockList == null || articleAdMeta == null) {
            return false;
        }
        // An article is blocked only if its space id is on the block list and its hashtag
        // attribute also contains a blocked tag.
        List<String> blockedSpaceIds = adBlockList.getSpaceIds();
        if (!blockedSpaceIds.contains(articleAdMeta.getSpaceID())) {
            return false;
        }
        String articleAttributeHashTag;
        // An article with no hashtag attribute is never blocked, even if its space id is listed.
        if (articleAdMeta.getSiteAttributeMap().get(ARTICLE_AD_META_HASHTAG_KEY) != null) {
            articleAttributeHashTag = articleAdMeta.getSiteAttributeMap().get(ARTICLE_AD_META_HASHTAG_KEY);
        } else {
            return false;
        }

        // The match is by substring, not whole tag. A hashtag value of "sports,nfl" matches the
        // blocked tags "nfl" and "sport" alike.
        for (String blockedTag : adBlockList.getTags()) {
            if (articleAttributeHashTag.contains(blockedTag)) return true;
        }

        return false;
    }



    /**
     * Checks if an adUnit supports a large card format.
     * @param adUnitId: ad unit Id for which the format is to be checked.
     * @return true if the ad unit supports large card or large card carousel
     */
    public static boolean isLargeCardAdUnit(String adUnitId) {
        boolean isLargeCardAdUnit = false;
        try {
            // An ad unit id with no config yields null, so the method returns false. Exceptions
            // from the manager are logged and also give false.
            SMAdUnitConfig smAdUnitConfig = SMAdManager.getInstance().getAdUnitConfig(adUnitId);
            if (smAdUnitConfig != null) {
                isLargeCardAdUnit = smAdUnitConfig.isSupported(SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD) || smAdUnitConfig.isSupported(SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD_CAROUSEL);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in ad unit config for adUnit: " + adUnitId + Log.getStackTraceString(e));
            YCrashManager.logHandledException(e);
        }
        return isLargeCardAdUnit;
    }

    /**
     * Number formatter with two digits post decimal point if long.
     * @param questions
     * @return String formatted number
     */
    public static String formatNumber(Long questions) {
        String newFormat = questions.toString();
        try {
            // Values up to 999 are returned unchanged. For example, 1234 becomes "1.23K" and
            // 1500000 becomes "1.50M".
            if (questions > 999_999) {
                // %S prints the suffix in upper case. %.2f rounds to two places and uses the
                // default locale's decimal separator.
                newFormat = String.format("%.2f%S", ((double) questions / 1_000_000), "M");
            } else if (questions > 999) {
                newFormat = String.format("%.2f%S", ((double) questions / 1_000), "K");
            }
        } catch (Exception exp) {
            Log.w(TAG, "Format number error: " + exp);
        }
        return newFormat;
    }

    public static void fireBeacon(String beaconURL, String userAgent) {
        try {
            // Each beacon builds its own client from YOkHttp's builder.
            OkHttpClient okHttpClient = YOkHttp.newBuilder().build();
            Request.Builder builder = new Request.Builder()
                    .url(beaconURL)
                    .addHeader(USER_AGENT, userAgent);
            // The Cookie header is added only once a cookie refresh has stored a non-empty
            // mCookie.
            if (!TextUtils.isEmpty(mCookie)) {
                builder.addHeader(COOKIE, mCookie);
            }
            Request request = builder.build();

            // The request runs asynchronously, so the method returns before the beacon is sent.
            // Exceptions thrown while building the request, such as one for an invalid URL, are
            // swallowed by the outer catch.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // Closing the response releases its body and connection, because nothing here
                    // reads the body.
                    response.close();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
      * Check if the current status bar is translucent
      */
    public static boolean isTranslucentStatusBar(Context context) {
        // The cast requires an Activity context; any other Context throws ClassCastException. The
        // result is true only when the window flags include FLAG_TRANSLUCENT_STATUS.
        int activityFlags = ((Activity) context).getWindow().getAttributes().flags;
        /* get the window layout flags of the full-screen window activity */
        return (activityFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) ==
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }


    /**
     * Extract experiment names from YConfig experiments
     * @param experiments: all experiments for sdk
     * @return list of experiment names
     */
    public static List<String> extractExperimentNames(Collection<Experiment> experiments) {
        List<String> experimentNames = new ArrayList<>();
        // Names are added in the collection's iteration order, and duplicates are kept.
        for (Experiment experiment : experiments) {
            experimentNames.add(experiment.name);
        }
        return experimentNames;
    }

    /*
     * Launch promotions web view with given url
     */
    public static void launchWebView(Context context, String url) {
        // A null context or URL makes the call return without doing anything.
        if (context == null  || url == null) return;

        // PromotionsWebView receives the URL in the "url" extra.
        Intent intent = new Intent(context, PromotionsWebView.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void launchChromeTab(Context context, String url) {
        // Opens the URL in a Custom Tab built with default settings.
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    @NonNull
    public static Drawable getDrawable(Context context, int drawableId) {
        return AppCompatResources.getDrawable(context, drawableId);
    }

    @NonNull
    public static Drawable getVectorDrawable(Context context, int drawableId, int dimId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // getDimension returns pixels, and the cast truncates them. A dimension of 24.5px gives
        // square bounds of 24 by 24.
        int actionButtonSize = (int) context.getResources().getDimension(dimId);
        drawable.setBounds(0, 0, actionButtonSize, actionButtonSize);
        return drawable;
    }

    /**
     * Method to check if the context is valid before passing it into Glide
     * @param context context passed by the views where an image needs to be loaded
     * @return true if the context state is valid
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            YCrashManager.logHandledException(new IllegalArgumentException("null context for Glide"));
            return false;
        }

        // An Activity context is valid only while it is neither finishing nor destroyed. An
        // invalid one is reported as a handled exception before false is returned.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            boolean isValid = !activity.isDestroyed() && !activity.isFinishing();
            if (!isValid) {
                YCrashManager.logHandledException(new IllegalArgumentException("destroyed or finishing activity context for Glide"));
            }
            return isValid;
        }

        // Contexts that are not an Activity, such as the application context, always pass.
        return true;
    }

    /**
     * Check if the current navigation bar is translucent
     *
     * @param context context of activity
     */
    public static boolean isTranslucentNavigationBar(Context context) {
        // Same Activity cast as isTranslucentStatusBar, but this one tests
        // FLAG_TRANSLUCENT_NAVIGATION.
        int activityFlags = ((Activity) context).getWindow().getAttributes().flags;

        /* get the window layout flags of the full-screen window activity */
        return (activityFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) ==
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    }

    /**
     * Returns the height of the navigation bar, from the bottom of the screen
     *
     * @param context Context
     * @return int height of navigation bar.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int navigationBarHeight = 0;
        // The lookup works like getStatusBarHeight and returns 0 when the platform dimension is
        // missing.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * Returns the DisplayMetrics of the device.
     *
     * @param context Context
     * @return DisplayMetrics
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(Context context) {

        // getRealMetrics reports the full display, system bars included, so any bar that is not
        // translucent is subtracted below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        /* If the screen ratio is exactly 16:9, return the real displayMetrics unchanged */
        if (displayMetrics.heightPixels / (float) displayMetrics.widthPixels == DEFAULT_SCREEN_RATIO) {
            return displayMetrics;
        }
        // For example, a 2400x1080 screen with a 72px status bar and a 126px navigation bar, both
        // opaque, gives heightPixels of 2202. The width is never changed.
        if (!MiscUtils.isTranslucentStatusBar(context)) {
            displayMetrics.heightPixels -= MiscUtils.getStatusBarHeight(context);
        }
        if (!MiscUtils.isTranslucentNavigationBar(context)) {
            displayMetrics.heightPixels -= MiscUtils.getNavigationBarHeight(context);
        }

        return displayMetrics;
    }

    public static int getYLocationOnScreen(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills x at index 0 and y at index 1, in screen pixels.
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static void logOAPromotionsEvent(SMAdEvents event,
                                            Config.EventTrigger trigger,
                                            String item,
                                            String adUnitId,
                                            String content,
                                            String adClass,
                                            String prodId,
                                            String actionData) {
        HashMap<String, Object> macros = new HashMap<>();
        // Each argument is added under its macro key only when it is non-null and non-empty, so
        // empty values leave their keys out of the event.
        if (!TextUtils.isEmpty(item)) {
            macros.put("sec", item);
        }
        if (!TextUtils.isEmpty(adUnitId)) {
            macros.put("cid", adUnitId);
        }
        if (!TextUtils.isEmpty(adClass)) {
            macros.put("ad", adClass);
        }

        if (!TextUtils.isEmpty(prodId)) {
            macros.put("pdid", prodId);
        }

        if (!TextUtils.isEmpty(content)) {
            macros.put("format", content);
        }

        if (!TextUtils.isEmpty(actionData)) {
            macros.put("actnData", actionData);
        }
        // Only a promotion view tap also records the ordinal of the NAV_LINK interaction type.
        if (event == SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_TAP) {
            //key for the JSON object
            macros.put("itc", TrackingUtil.LinkInteractionType.NAV_LINK.ordinal());
        }
        TrackingUtil.logSponsorsMomentAdEvent(event, trigger, macros);
    }

    public static String replaceASMacro(String urlString, int s) {
        // The replacement holds only an ampersand, letters and the digits of s, so replaceAll
        // reads no group references in it. For example, "...&as=$(AD_PS)" with s=3 becomes
        // "...&as=3".
        urlString = urlString.replaceAll(MACRO_AS_PATTERN, AMBERSAND + AS_MACRO_KEY + EQUAL_TO + s);
        return urlString;
    }

    public static String replaceAdPosMacro(String urlString, Hotspot hotspot) {
        StringBuilder macroApBuilder = new StringBuilder();

        StringBuilder apKeyBuilder = new StringBuilder();

        // Builds "st=t,sv=V,si=I,sa=ID" from the hotspot's vertical index, asset index and asset
        // id.
        apKeyBuilder.append(ST + EQUAL_TO + T + COMMA).append(SV + EQUAL_TO + hotspot.getAssetVerticalIndex() + COMMA)
                .append(SI + EQUAL_TO + hotspot.getAssetIndex() + COMMA)
                .append(SA + EQUAL_TO + hotspot.getAssetId());

        String encodedApString;
        try {
            // URL-encoding turns the equals signs and commas into %3D and %2C. With V=1, I=2 and
            // ID=abc, this gives st%3Dt%2Csv%3D1%2Csi%3D2%2Csa%3Dabc.
            encodedApString = URLEncoder.encode(apKeyBuilder.toString(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedApString = urlString;
            Log.e(TAG, "Error while processing AD_POSN macro");
        }

        // Replaces each "&ap=$(AD_POSN)" with "&ap=" plus the encoded value.
        return urlString.replaceAll(MACRO_AD_POSN_PATTERN, macroApBuilder.append(AMBERSAND).append(AP).append(EQUAL_TO).append(encodedApString).toString());
    }

    public static String replaceAdPosMacro(String urlString, int apKeyIndex) {
        StringBuilder macroApBuilder = new StringBuilder();

        // This overload uses the bare index as the value, so 5 gives "&ap=5".
        macroApBuilder.append(AMBERSAND)
                .append(AP)
                .append(EQUAL_TO)
                .append(apKeyIndex);


       return urlString.replaceAll(MACRO_AD_POSN_PATTERN, macroApBuilder.toString());
    }

    public static String getCookie() {
        // Reads only the cache and never starts a refresh. It returns "" until getCookie(Context)
        // has stored a cookie.
        if (!TextUtils.isEmpty(mCookie)) {
            return mCookie;
        }
        return "";
    }


    /**
     * Returns the cached cookie when one is set. Otherwise it starts a TelveVel refresh and always
     * returns "" on this call. The cookie string is built later on a pool thread and stored in
     * mCookie, so only calls made after that refresh finishes see it. Every call made before then
     * starts another refresh.
     */
    public static String getCookie(Context context) {
        if (!TextUtils.isEmpty(mCookie)) {
            return mCookie;
        }
        // The provider is configured with targeting opt-out turned off.
        Properties props = new Properties();
        props.put("ConfigOptionTargetingOptOut", Boolean.FALSE);
        try {
            // A null context falls back to the ad manager's application context.
            if (context == null) {
                context = SMAdManager.getInstance().getApplicationContext();
            }
            BCookieProvider provider = BCookieProviderFactory.getConfiguredDefault(context, props);
            // initialize the ACookieProvider so that it is ready when needed (asynchronously)
            ACookieProvider.getInstance(context);
            // asynchronously perform CookieData refresh
            provider.refresh(new BCookieProvider.CompletionCallback() {
                @Override
                public void onCompleted(final int status, final BCookieProvider cookieProvider) {
                    // asynchronously process success or failure
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // A status of 0 means success. On any other status, mCookie is left as
                            // it was and only the status is logged.
                            if (status == 0) { // success
                                // Cookie is available
                                CookieData data = cookieProvider.getCookieData();
                                // Each unexpired cookie stored for the fixed URI is appended as
                                // name=value;. Two cookies A and B give "A=1;B=2;".
                                if (data != null) {
                                    StringBuilder cookiebags = new StringBuilder();

                                    try {
                                        CookieStore cookieStore = data.cookieStore;
                                        if (cookieStore != null) {
                                            List<HttpCookie> yCookieItems = cookieStore.get(URI.create("http://www.yahoo.com"));
                                            for (HttpCookie yCookieItem : yCookieItems) {
                                                if (!yCookieItem.hasExpired()) {
                                                    cookiebags.append(yCookieItem.getName()).append('=').append(yCookieItem.getValue()).append(';');
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "error getting yahoo domain cookies: " + Log.getStackTraceString(e));
                                    }

                                    // If no unexpired cookies were found, this stores "", so the
                                    // next getCookie(Context) call starts another refresh.
                                    mCookie = cookiebags.toString();
                                }
                            }
                            Log.d(TAG, "Cookie refresh finished. error: " + status);
                        }
                    };
                    // The refresh callback hands the cookie building to the shared thread pool
                    // instead of running it itself.
                    ThreadPoolExecutorSingleton.getInstance().execute(task);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getCookie failed with Exception: " + Log.getStackTraceString(e));
        }
        // Reached both after a refresh is started and after one fails to start, so this call never
        // returns a cookie.
        return "";
    }

    public static void logOAPromotionsEvent(SMAdEvents event, Config.EventTrigger trigger, String item, String content) {
        HashMap<String, Object> macros = new HashMap<>();
        // A non-empty item also tags the event with the fixed promotions serving module and
        // product values.
        if (!TextUtils.isEmpty(item)) {
            macros.put("sec", item);
            macros.put("ad", MiscUtils.PROMOTIONS_SERVING_MODULE);
            macros.put("pdid", MiscUtils.PROMOTIONS_SERVING_PRODUCT);
        }
        if (!TextUtils.isEmpty(content)) {
            macros.put("format", content);
        }
        TrackingUtil.logSponsorsMomentAdEvent(event, trigger, macros);
    }

    public static void loadDrawableFromUrl(ImageView icon, HotpsotIconDrawable iconDrawable, String imageUrl,
                                           int imageWidth, int imageHeight) {
        // Once the bitmap is ready, the target passes it with the ImageView and the hotspot
        // drawable to the three-argument callback.
        GlideCustomTarget<Bitmap> glideCustomTarget = new GlideCustomTarget<>(imageWidth, imageHeight,
                icon, iconDrawable, new GlideResourceReadyCallBack() {
            @Override
            public void onResourceReady(Bitmap resource) {

            }

            @Override
            public void onResourceReady(Bitmap resource, ImageView icon, HotpsotIconDrawable hotspotIconDrawable) {
                // A null bitmap leaves the drawable unchanged. Otherwise the drawable takes the
                // new bitmap, and invalidating the view makes it redraw with it.
                if (resource != null) {
                    hotspotIconDrawable.updateBitmap(resource);
                    icon.invalidate();
                }
            }
        });

        // The Glide request is tied to the icon view's context and uses the shared request
        // options.
        Glide.with(icon.getContext())
                .asBitmap()
                .load(imageUrl)
                .apply(getRequestOptions())
                .into(glideCustomTarget);

    }

    public static RequestOptions getRequestOptions() {
        // Uses the ad manager's RequestOptions when it has them, and otherwise default options.
        return SMAdManager.getInstance().getRequestOptions() != null ? SMAdManager.getInstance().getRequestOptions() : new RequestOptions() ;
    }

    public static String getPencilAdImageUrl(YahooNativeAdUnit nativeAd) {
        String imageUrl = "";

        if (nativeAd != null) {
            // Image sizes are tried in the order 180x180, 627x627, 82x82, then 1200x627. The first
            // one present wins, and "" is returned when none exists or the ad is null.
            AdImage adImage = nativeAd.get180By180Image();
            if (adImage != null) {
                imageUrl = adImage.getURL().toString();
            } else {
                adImage = nativeAd.get627By627Image();
                if (adImage != null) {
                    imageUrl =  adImage.getURL().toString();
                } else {
                    adImage = nativeAd.get82By82Image();
                    if (adImage != null) {
                        imageUrl = adImage.getURL().toString();
                    } else {
                        adImage = nativeAd.get1200By627Image();
                        if (adImage != null) {
                            imageUrl = adImage.getURL().toString();
                        }
                    }
                }
            }
        }
        return imageUrl;
    }

    public static boolean isValidActivityForDialog(Context context) {
        // Applies the same checks as isValidContextForGlide, so a rejected context is logged with
        // that method's Glide messages.
        return isValidContextForGlide(context);
    }

}
