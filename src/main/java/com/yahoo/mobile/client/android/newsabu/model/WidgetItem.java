/*
 * Turns a widget payload into a concrete model object, taken either from a server JSON object or
 * from five cached strings. A type string picks an empty subclass instance. That instance is
 * filled through the virtual fillFromJson. Results with no keys are then rejected for every type
 * except slot, and shouldDrop rejects widgets whose content is empty or invalid. Both factories
 * return null instead of throwing when any step fails. The Parcelable part writes and reads five
 * strings in one fixed order, so writeToParcel and the Parcel constructor must change together.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.content.ContentListGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Digest;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveScheduleWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveTodayWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Slot;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherComposite;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AirCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayLotteryCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HkAirCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HkMarksixCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HoroscopeAUCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HoroscopeCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.InvoiceCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.MoviesCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.OilCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.StockCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherCard;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.NewMoviesWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.RatingMoviesWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.TvWidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for every widget model: it holds the fields shared by all widget types and the raw
 * result object, and subclasses report their structure through getWidgetType.
 */
public abstract class WidgetItem implements BaseModel, Parcelable {

    private static final String TAG = WidgetItem.class.getSimpleName();

    /**
     * Key used when the payload's result is a JSON array; the array is wrapped in a new object
     * under this key so that result is always a JSONObject.
     */
    public static final String KEY_ARRAY = "array";

    public static final String ID_MY_FOLLOW = "myfollow";

    // Container names
    public static final String UI_CONTAINER_SMART_TOP = "smarttop";
    public static final String UI_CONTAINER_MIDDLE = "middle";
    public static final String UI_CONTAINER_SHORTCUT = "shortcut";
    public static final String UI_CONTAINER_STREAM = "stream";

    /**
     * These strings are matched exactly, case-sensitive, by the switch in
     * createEmptyInstanceByType; a payload whose type is not one of the handled cases produces no
     * widget.
     */
    public static final String TYPE_WEATHER = "weather";
    public static final String TYPE_SPORTS = "sports";
    public static final String TYPE_STOCK = "stock";
    public static final String TYPE_DIGEST = "digest";
    public static final String TYPE_CONTENT_LIST = "content_list";
    public static final String TYPE_CONTENT_LIST_GROUP = "content_list_group";
    public static final String TYPE_LIVE_TODAY = "live_today";
    public static final String TYPE_LIVE_SCHEDULE = "live_schedule";
    public static final String TYPE_NEW_MOVIES = "new_movies";
    public static final String TYPE_RATING_MOVIES = "rating_movies";
    public static final String TYPE_TV = "tv";
    public static final String TYPE_SHORTCUT = "shortcut";
    public static final String TYPE_LINK_SHORTCUT = "link_shortcut";

    public static final String TYPE_WEATHER_COMPOSITE = "weather_composite";
    /**
     * Has no class of its own; createEmptyInstanceByType builds a WeatherCard for it, as it does
     * for TYPE_WEATHER.
     */
    public static final String TYPE_HOURLY_WEATHER = "hourly_weather";
    public static final String TYPE_AIR_CARD = "air_quality_v2";
    public static final String TYPE_HOROSCOPE = "horoscope";
    public static final String TYPE_HOROSCOPE_AU = "au_horoscope";
    public static final String TYPE_LOTTERY = "lottery";
    public static final String TYPE_OIL_PRICE="oil_price";
    public static final String TYPE_WAKOOL_GAME = "wakool_game";
    public static final String TYPE_SLOT = "slot";

    public static final String TYPE_HK_MOVIES = "hkmovies";
    public static final String TYPE_INVOICE = "invoice";
    public static final String TYPE_HK_MARKSIX = "hkmarksix";
    public static final String TYPE_HK_AIR_CARD = "hk_air_quality";
    /**
     * The switch in createEmptyInstanceByType has no case for this string or for the next two, so
     * both factories log a warning and return null for them.
     */
    public static final String TYPE_TYPHOON_ALERTS = "typhoon_alerts";
    public static final String TYPE_WEATHER_ALERTS = "weather_alerts";
    public static final String TYPE_WEATHER_CAROUSEL = "weather_carousel";

    // Stock
    public static final String ID_STOCK_US = "stock-us";
    public static final String ID_STOCK_TW = "stock-tw";
    public static final String ID_STOCK_HK = "stock-hk";
    public static final String ID_STOCK_AU = "stock-au";

    // Lottery
    public static final String ID_LOTTERY_638 = "lottery-dynamic638";
    public static final String ID_LOTTERY_649 = "lottery-dynamic649";

    public static final String ID_NEWS_DIGEST = "news_digest";
    public static final String ID_SEARCH_NEARBY = "search_nearby";
    public static final String ID_CAROUSEL_NEWS = "carousel_news";
    public static final String ID_TODAYS_HEADLINES = "todays_headlines";
    public static final String ID_CAROUSEL_LIFESTYLE = "carousel_lifestyle";
    public static final String ID_TRENDING_VIDEOS = "trending_videos";
    public static final String ID_DAILY_RECREATION = "daily_recreation";

    /**
     * These public fields are assigned by fillFromJson or by the Parcel constructor; the no-arg
     * constructor leaves them null.
     */
    public String id;
    public String type;
    public String uiContainer;
    public String url;
    /**
     * Holds the payload's result object, or a wrapper object around an array, or null when the key
     * was missing or the value was of another kind.
     */
    private JSONObject result;

    /**
     * Used by createEmptyInstanceByType through each subclass's no-arg constructor; fields stay
     * empty until fillFromJson runs.
     */
    public WidgetItem() {
    }

    /**
     * Maps a type string to a new, unfilled subclass instance, or to null for an unrecognised
     * type. A switch on a null String throws NullPointerException, so both callers reject empty or
     * null types before they get here.
     */
    private static WidgetItem createEmptyInstanceByType(String type) {
        WidgetItem widget;
        switch (type) {
            case TYPE_CONTENT_LIST:
                widget = new ContentListWidgetItem();
                break;
            case TYPE_CONTENT_LIST_GROUP:
                widget = new ContentListGroup();
                break;
            case TYPE_DIGEST:
                widget = new Digest();
                break;
            case TYPE_TV:
                widget = new TvWidgetItem();
                break;
            case TYPE_SPORTS:
                widget = new SportsWidgetItem();
                break;
            case TYPE_LIVE_TODAY:
                widget = new LiveTodayWidgetItem();
                break;
            case TYPE_LIVE_SCHEDULE:
                widget = new LiveScheduleWidgetItem();
                break;
            // Both strings build the same class; the widget keeps whichever string arrived in its
            // type field once it is filled.
            case TYPE_SHORTCUT:
            case TYPE_LINK_SHORTCUT:
                widget = new ShortcutWidgetItem();
                break;
            case TYPE_WEATHER:
                widget = new WeatherCard();
                break;
            case TYPE_WEATHER_COMPOSITE:
                widget = new WeatherComposite();
                break;
            case TYPE_HOROSCOPE:
                widget = new HoroscopeCard();
                break;
            case TYPE_HOROSCOPE_AU:
                widget = new HoroscopeAUCard();
                break;
            case TYPE_AIR_CARD:
                widget = new AirCard();
                break;
            case TYPE_HOURLY_WEATHER:
                widget = new WeatherCard();
                break;
            case TYPE_LOTTERY:
                widget = new EverydayLotteryCard();
                break;
            case TYPE_OIL_PRICE:
                widget = new OilCard();
                break;
            case TYPE_WAKOOL_GAME:
                widget = new GameModuleGroup();
                break;
            case TYPE_STOCK:
                widget = new StockCard();
                break;
            case TYPE_HK_MOVIES:
                widget = new MoviesCard();
                break;
            case TYPE_HK_MARKSIX:
                widget = new HkMarksixCard();
                break;
            case TYPE_INVOICE:
                widget = new InvoiceCard();
                break;
            case TYPE_HK_AIR_CARD:
                widget = new HkAirCard();
                break;
            case TYPE_NEW_MOVIES:
                widget = new NewMoviesWidgetItem();
                break;
            case TYPE_RATING_MOVIES:
                widget = new RatingMoviesWidgetItem();
                break;
            case TYPE_SLOT:
                widget = new Slot();
                break;
            // Unknown types are logged as warnings, not errors, and the caller simply skips the
            // widget.
            default:
                NewsLog.w(TAG, "Unknown widget, type: " + type);
                widget = null;
        }

        return widget;
    }

    /**
     * Rebuilds a JSON object shaped like the server payload, so cached rows go through the same
     * fillFromJson path. Null strings become JSONObject.NULL. A malformed result string throws
     * JSONException at the parse step, and that exception reaches the caller.
     */
    private void fillFromCache(String id,
                               String type,
                               String uiContainer,
                               String url,
                               String result) throws JSONException {
        // With an empty or null result, cache is null, so "result" is stored as an empty string.
        // fillFromJson accepts only an object or an array there, so result stays null and the
        // empty-result check in newInstanceByCache drops every widget that is not a slot.
        JSONObject cache = StringUtils.isNotEmpty(result) ? new JSONObject(result) : null;
        JSONObject json = new JSONObject();
        json.put("id", id == null ? JSONObject.NULL : id)
                .put("type", type == null ? JSONObject.NULL : type)
                .put("ui_container", uiContainer == null ? JSONObject.NULL : uiContainer)
                .put("url", url == null ? JSONObject.NULL : url)
                .put("result", cache == null ? "" : cache);

        fillFromJson(json);
    }

    /**
     * Rebuilds a widget from cached column values and returns null at any failing stage: the type
     * is empty, the type is unknown, the result does not parse, the result is empty on a widget
     * that is not a slot, or shouldDrop rejects it.
     */
    @Nullable
    public static WidgetItem newInstanceByCache(@Nullable String id,
                                                @Nullable String type,
                                                @Nullable String uiContainer,
                                                @Nullable String url,
                                                @Nullable String result) {

        if (StringUtils.isEmpty(type)) {
            NewsLog.w(TAG, "Cannot create instance because of empty type");
            return null;
        }

        WidgetItem widget = createEmptyInstanceByType(type);

        if (null == widget) {
            return null;
        }

        try {
            widget.fillFromCache(id, type, uiContainer, url, result);

        } catch (JSONException e) {
            // The log reports only whether a result string was present, not its content.
            NewsLog.e(TAG, "Failed to parse widget from cache"
                    + ", id:" + id
                    + ", type:" + type
                    + ", " + uiContainer
                    + ", " + url
                    + ", " + (StringUtils.isEmpty(result) ? "no result" : "has result"));
            return null;
        }

        // Slot widgets are kept even with a null or empty result. Every other type is dropped when
        // its result has no keys.
        if (WIDGETS_TYPE_SLOT != widget.getWidgetType()) {
            // length() counts keys, not array items: a cached result of [] becomes {"array":[]},
            // which has one key, so it passes here and any later check is left to shouldDrop.
            if (widget.getResult() == null || widget.getResult().length() <= 0) {
                NewsLog.e(TAG, "Failed to create widget from cache"
                        + ", empty result"
                        + ", id: " + id
                        + ", type: " + type);
                return null;
            }
        }

        if (shouldDrop(widget)) {
            return null;
        }

        return widget;
    }

    /**
     * True only for the two exact container names; a null uiContainer gives false because equals
     * is called on the literal.
     */
    public static boolean shouldCacheInDatabase(String uiContainer) {
        return "hometab_carousel".equals(uiContainer) || "hometab_vertical".equals(uiContainer);
    }

    /**
     * Server-side counterpart of newInstanceByCache. Here any Exception thrown while filling the
     * widget is caught, including one from a subclass override, and the result is null. Only
     * failures outside that try block can surface as the declared JSONException.
     */
    @Nullable
    public static WidgetItem newInstanceByJson(JSONObject json) throws JSONException {

        String type = JsonUtils.getString(json, "type");

        if (StringUtils.isEmpty(type)) {
            NewsLog.w(TAG, "Unknown widget, empty type");
            return null;
        }

        WidgetItem widget = createEmptyInstanceByType(type);

        if (null == widget) {
            return null;
        }

        try {
            widget.fillFromJson(json);

        } catch (Exception e) {
            NewsLog.e(TAG, "Failed to parse widget(or it contains no result):" + type + ", cause: " + e.getMessage());
            return null;
        }

        // Same rule as the cache path: slot widgets may have no result, and every other type needs
        // at least one key.
        if (WIDGETS_TYPE_SLOT != widget.getWidgetType()) {
            if (widget.getResult() == null || widget.getResult().length() <= 0) {
                NewsLog.w(TAG, "Drop widget because its empty result, id: " + widget.getId() + ", type: " + type);
                return null;
            }
        }

        if (shouldDrop(widget)) {
            return null;
        }

        return widget;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        if (null != json) {
            id = JsonUtils.getString(json, "id");
            type = JsonUtils.getString(json, "type");
            uiContainer = JsonUtils.getString(json, "ui_container");
            url = JsonUtils.getString(json, "url");

            try {
                // get throws when the key is missing; that is caught below, so a missing result
                // sets result to null without failing the whole fill.
                Object temp = json.get("result");
                if (temp instanceof JSONObject) {
                    result = (JSONObject) temp;
                } else if (temp instanceof JSONArray) {
                    result = new JSONObject();
                    result.put(KEY_ARRAY, temp);
                }
            } catch (JSONException e) {
                result = null;
                NewsLog.e(TAG, "Exception thrown when parsing type '" + type + "', message:\n" + e.getMessage());
            }
        }
    }

    /**
     * Each subclass returns one of the WIDGETS_TYPE_* constants; the slot check in both factories
     * and the casts in shouldDrop depend on that value matching the concrete class.
     */
    abstract public int getWidgetType();

    public String getId() {
        return id;
    }

    /**
     * Returns the stored object itself, so changes made by a caller are seen by this widget and by
     * anything written to a parcel later.
     */
    public JSONObject getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public String getUiContainer() {
        return uiContainer;
    }

    public String getUrl() {
        return url;
    }

    //*** parcelable implementation ***
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(uiContainer);
        dest.writeString(result == null ? "" : result.toString());
    }

    /**
     * Reads back the five strings written by writeToParcel. An empty result string leaves result
     * null, and a malformed one is printed and also leaves result null instead of failing
     * construction.
     */
    public WidgetItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        url = in.readString();
        uiContainer = in.readString();
        try {
            String temp = in.readString();
            if (!TextUtils.isEmpty(temp)) {
                result = new JSONObject(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //*** end of parcelable implementation ***

    private static boolean shouldDrop(@NonNull WidgetItem widget) {
        boolean drop = false;

        switch (widget.getWidgetType()) {
            case WIDGETS_TYPE_DIGEST:
                Digest digest = (Digest) widget;
                if (digest.getContents().isEmpty()) {
                    NewsLog.i(TAG, "Drop digest widget(" + digest.getId() + ") -- empty content");
                    drop = true;
                }
                break;
            case WIDGETS_TYPE_CONTENT_LIST:
                ContentListWidgetItem contentList = (ContentListWidgetItem) widget;
                if (contentList.getContents().isEmpty()) {
                    NewsLog.i(TAG, "Drop content_list widget(" + contentList.getId() + ") -- empty content");
                    drop = true;
                }
                break;
            case WIDGETS_TYPE_SPORTS:
                SportsWidgetItem sports = (SportsWidgetItem) widget;
                List<SportsWidgetItem.Game> games = sports.getGames();
                // Fewer than two games means drop: a list holding one game is dropped, and a list
                // holding two is kept.
                if (games == null || games.size() < 2) {
                    NewsLog.i(TAG, "Drop sports widget -- not enough games");
                    drop = true;
                }
                break;
            case WIDGETS_TYPE_SHORTCUT:
                ShortcutWidgetItem shortcut = (ShortcutWidgetItem) widget;
                // Only the search_nearby shortcut is checked; other shortcut ids are kept even
                // with no shortcut data.
                if (ID_SEARCH_NEARBY.equals(shortcut.getId()) && shortcut.getShortcutDatas().size() == 0) {
                    NewsLog.i(TAG, "Drop search_nearby -- empty shortcut data");
                    drop = true;
                }
                break;
            case WIDGETS_TYPE_WEATHER_COMPOSITE:
                WeatherComposite composite = (WeatherComposite) widget;
                // Dropped only when all three parts are missing; any one of the digest, the
                // weather alerts or the weather card keeps the widget.
                if ((composite.getDigest() == null || composite.getDigest().isEmpty())
                        && composite.getWeatherAlerts() == null && composite.getWeatherCard() == null) {
                    NewsLog.i(TAG, "Drop weather_composite -- weather, digest and weather alerts are empty");
                    drop = true;
                }

                break;
            case WIDGETS_TYPE_GAME_GROUP:
                GameModuleGroup gameModuleGroup = (GameModuleGroup) widget;
                // An empty game list drops the widget without a log line, unlike the other cases.
                if (gameModuleGroup.getGameList().size() == 0) {
                    drop = true;
                }
                break;
            default:
                // Every widget type without its own case falls through to here; only EverydayCard
                // subclasses get a validity check, and all others are kept.
                if (widget instanceof EverydayCard && !((EverydayCard) widget).isValidData()) {
                    drop = true;
                    NewsLog.i(TAG, "EverydayCard widget ["+ widget.getType() +"] is dropped due to data invalid");
                }
        }

        return drop;
    }

    // Widget structures
    public static final int WIDGETS_TYPE_LIVE_TODAY = 1;
    public static final int WIDGETS_TYPE_DIGEST = 20;
    public static final int WIDGETS_TYPE_CONTENT_LIST = 21;
    public static final int WIDGETS_TYPE_CONTENT_LIST_GROUP = 22;
    public static final int WIDGETS_TYPE_GAME_GROUP = 23;
    public static final int WIDGETS_TYPE_SHORTCUT = 12;
    public static final int WIDGETS_TYPE_WEATHER_COMPOSITE = 120;
    public static final int WIDGETS_TYPE_HOURLY_WEATHER = 121;
    public static final int WIDGETS_TYPE_TYPHOON_ALERTS = 122;
    public static final int WIDGETS_TYPE_WEATHER_ALERTS = 123;
    public static final int WIDGETS_TYPE_WEATHER_CAROUSEL = 124;
    public static final int WIDGETS_TYPE_HK_AIR_CARD = 125;
    public static final int WIDGETS_TYPE_AU_HEAD_LINE = 141;
    public static final int WIDGETS_TYPE_LIVE_SCHEDULE = 140;
    public static final int WIDGETS_TYPE_HOROSCOPE_AU_CARD = 142;

    public static final int WIDGETS_TYPE_HOROSCOPE_CARD = 101;
    public static final int WIDGETS_TYPE_OIL_CARD = 102;
    public static final int WIDGETS_TYPE_STOCK_CARD = 103;
    public static final int WIDGETS_TYPE_WEATHER_CARD = 104;
    public static final int WIDGETS_TYPE_LOTTERY_CARD = 105;
    public static final int WIDGETS_TYPE_SPORTS = 106;
    public static final int WIDGETS_TYPE_INVOICE_CARD = 107;
    public static final int WIDGETS_TYPE_HK_MARKSIX = 108;
    public static final int WIDGETS_TYPE_HK_MOVIES_CARD = 109;
    public static final int WIDGETS_TYPE_TV = 110;
    public static final int WIDGETS_TYPE_NEW_MOVIES = 111;
    public static final int WIDGETS_TYPE_RATING_MOVIES = 112;
    public static final int WIDGETS_TYPE_AIR_CARD = 100;

    /**
     * The factories compare against this value with != to exempt slot widgets from the
     * empty-result check.
     */
    public static final int WIDGETS_TYPE_SLOT = 130;
    public static final int WIDGETS_TYPE_NONE = 0;
}
