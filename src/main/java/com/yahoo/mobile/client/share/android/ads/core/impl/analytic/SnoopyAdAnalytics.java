/*
 * Turns ad view and click reports into named analytics events. Callers pass either an Ad or a map
 * of ad details, plus a status code. Code 1001 becomes "ymad_ad_viewed", codes 1002, 1003, 1006
 * and 1007 become "ymad_ad_clicked", and any other code is dropped. The chosen path builds a
 * parameter map keyed by Column values and hands it to logEvent, which copies it and sends it to
 * the analytics library as a standard, uncategorized event. The populateBaseValues overloads fill
 * a caller-supplied map with SDK, app and ad fields; the logging paths shown here do not call
 * them.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl.analytic;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class  SnoopyAdAnalytics extends AdAnalytics {

    public SnoopyAdAnalytics(AdManager manager) {
        super(manager);
    }

    /**
     * Each constant's value is the parameter key under which a field is written into event maps.
     */
    public enum Column {
        SDK_NAME("sdk_name"),
        SDK_VERSION("sdk_ver"),
        APP_ID("ym_src"),
        API_KEY("ym_key"),
        AD_TYPE("ym_atype"),
        CREATIVE_TYPE("ym_cc"),
        AD_ID("ym_adid"),
        ADUNIT_ID("ym_adu"),
        STATUS_CODE("ym_code"),
        STATUS_VALUE("ym_value"),
        URL("ym_url"),
        REQUEST_ID("ym_rid"),
        AD_TEMPLATE("ym_tmpl"),
        AD_UNIT_DISPLAY_TYPE("ym_audt"),
        AD_INVENTORY_SOURCE_ID("ym_ivsrc"),
        AD_MEDIA_TYPE("ym_mtype");

        public final String value;

        Column(String str) {
            value = str;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Event {
        NETWORK("ymad_nw"),
        AD_ACTION("ymad_ada"),
        ERROR("ymad_err");

        private String value;

        Event(String str) {
            value = str;
        }

        public String getValue() {
            return value;
        }
    }

    public Executor executor = Executors.newSingleThreadExecutor();

    // log event
    @Override
    public void logEvent(String name, Map<String, Object> params, boolean sync) {

        // A null params map logs nothing. Otherwise a fresh HashMap copy is built, so the caller's
        // own map object is not handed to the library.
        if (params != null) {
            Map<String, Object> args = new HashMap<>(params);

            // The sync flag is passed through as the userInteraction setting on top of the library
            // defaults.
            EventParamMap param = EventParamMap.withDefaults().userInteraction(sync).customParams(args);

            OathAnalytics.logEvent(name, Config.EventType.STANDARD,
                    Config.EventTrigger.UNCATEGORIZED, param);
        }
    }

    /**
     * Writes into p and returns nothing, and needs manager to have a context. With a null ad, only
     * the SDK name, version, API key and package name are set.
     */
    public void populateBaseValues(Ad ad, Map<String, Object> p) {
        p.put(Column.SDK_NAME.value, "YMAd");
        p.put(Column.SDK_VERSION.value, "13.3.3");

        String apiKey = manager.getApiKey();
        p.put(Column.API_KEY.value, apiKey);

        String packageName = manager.getContext().getPackageName();
        p.put(Column.APP_ID.value, packageName);

        if (ad != null) {
            p.put(Column.AD_TYPE.value, ad.getInteractionType());

            YahooAdUnit adUnit = ad.getAdUnit();
            if (adUnit != null) {
                // The ad unit is cast to YahooAdUnitImpl, so any other YahooAdUnit implementation
                // throws ClassCastException here.
                p.put(Column.ADUNIT_ID.value, ((YahooAdUnitImpl) adUnit).getAdUnitSectionName());
                p.put(Column.REQUEST_ID.value, ((YahooAdUnitImpl) adUnit).getRequestId());
                p.put(Column.AD_UNIT_DISPLAY_TYPE.value, adUnit.getDisplayType());
            }

            p.put(Column.AD_ID.value, ad.getCreativeId());
            p.put(Column.AD_INVENTORY_SOURCE_ID.value, ad.getInventorySourceId());
            p.put(Column.AD_TEMPLATE.value, ad.getLayoutType());

            // Media code, for example: a default-media ad without a 1200x627 image gives 100, one
            // with that image gives 101, video gives 102, and any other media type gives -1.
            int value;
            switch (ad.getMediaType()) {
                case Ad.MEDIA_TYPE_DEFAULT:
                    value = ad.get1200By627Image() == null ? 100 : 101;
                    break;

                case Ad.MEDIA_TYPE_VIDEO:
                    value = 102;
                    break;

                default:
                    value = -1;
                    break;
            }
            p.put(Column.AD_MEDIA_TYPE.value, value);
        }
    }

    // log ad event
    public final void logAdEvent(String name, String msg, Ad ad) {

        // A null ad logs nothing. The API key and request id come from the ad's own unit, not from
        // manager, so that unit must be non-null and a YahooAdUnitImpl.
        if (ad != null) {
            HashMap<String, Object> args = new HashMap<>();

            args.put(Column.API_KEY.value, ((YahooAdUnitImpl) ad.getAdUnit()).getAdManager().getApiKey());
            args.put(Column.SDK_VERSION.value, "13.3.3");
            args.put(Column.STATUS_VALUE.value, msg);
            args.put(Column.AD_ID.value, ad.getCreativeId());
            args.put(Column.AD_TYPE.value, ad.getInteractionType());
            args.put(Column.AD_TEMPLATE.value, ad.getLayoutType());
            args.put(Column.REQUEST_ID.value, ((YahooAdUnitImpl) ad.getAdUnit()).getRequestId());

            // Sent with sync true, since this method takes no sync flag.
            logEvent(name, args, true);
        }
    }

    // log ad event
    public final void logEventFromMap(String name, String msg, HashMap<String, Object> info) {
        // info must be non-null, and any key missing from it is stored as a null value. Only the
        // API key, ad id, ad type, template and request id are read from info; the version and the
        // message are set here, so the forwarded event carries just these seven keys.
        Map<String, Object> args = new HashMap<>();

        args.put(Column.API_KEY.value, info.get(Column.API_KEY.value));
        args.put(Column.SDK_VERSION.value, "13.3.3");
        args.put(Column.STATUS_VALUE.value, msg);
        args.put(Column.AD_ID.value, info.get(Column.AD_ID.value));
        args.put(Column.AD_TYPE.value, info.get(Column.AD_TYPE.value));
        args.put(Column.AD_TEMPLATE.value, info.get(Column.AD_TEMPLATE.value));
        args.put(Column.REQUEST_ID.value, info.get(Column.REQUEST_ID.value));

        logEvent(name, args, true);
    }

    @Override
    public void logAdAction(Ad ad, int statusCode, String statusValue, String url, boolean sync) {
        // Delegates with clickSDK set to false.
        logAdAction(ad, statusCode, statusValue, url, sync, false);
    }

    @Override
    public void logAdAction(Ad ad, int statusCode, String statusValue, String url, boolean sync, boolean clickSDK) {
        // Only statusCode chooses the event; sync, url and clickSDK do not. For example, 1003
        // sends "ymad_ad_clicked" and 1004 sends nothing.
        switch (statusCode) {
            case 1001:
                logAdEvent("ymad_ad_viewed", statusValue, ad);
                break;
            case 1002:
            case 1003:
            case 1006:
            case 1007:
                logAdEvent("ymad_ad_clicked", statusValue, ad);
                break;
            default:
                break;
        }
    }

    @Override
    public void logAdAction(HashMap<String, Object> info, int statusCode, String statusValue, String url, boolean sync, boolean clickSDK) {
        // Verify 'info' isn't null
        if (info == null) {
            // A null info is replaced with an empty map, so a matching code still sends an event,
            // with null ad fields.
            info = new HashMap<>();
        }

        // Add status code
        info.put(Column.STATUS_CODE.value, statusCode);
        // Add message
        if (statusValue == null) {
            // A null message becomes "" so STATUS_VALUE is never null; url is handled the same way
            // below.
            statusValue = "";
        }
        info.put(Column.STATUS_VALUE.value, statusValue);
        // Add url
        if (url == null) {
            url = "";
        }
        info.put(Column.URL.value, url);

        switch (statusCode) {
            case 1001:
                logEventFromMap("ymad_ad_viewed", statusValue, info);
                break;
            case 1002:
            case 1003:
            case 1006:
            case 1007:
                logEventFromMap("ymad_ad_clicked", statusValue, info);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the same base fields as the Ad overload and then only the ad-unit fields, with no
     * ad-level or media-type entries.
     */
    public void populateBaseValues(YahooAdUnit unit, Map<String, Object> p) {
        p.put(Column.SDK_NAME.value, "YMAd");
        p.put(Column.SDK_VERSION.value, "13.3.3");

        String apiKey = manager.getApiKey();
        p.put(Column.API_KEY.value, apiKey);

        String packageName = manager.getContext().getPackageName();
        p.put(Column.APP_ID.value, packageName);

        if (unit != null) {
            p.put(Column.ADUNIT_ID.value, ((YahooAdUnitImpl) unit).getAdUnitSectionName());
            p.put(Column.REQUEST_ID.value, ((YahooAdUnitImpl) unit).getRequestId());
            p.put(Column.AD_UNIT_DISPLAY_TYPE.value, unit.getDisplayType());
        }
    }
}
