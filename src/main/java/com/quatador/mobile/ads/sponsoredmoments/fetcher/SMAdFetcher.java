/*
 * Keeps per-ad-unit queues of sponsored moments ads, filling native queues through
 * YahooNativeAdManager requests and display queues through AdsServiceRequest, and hands the ads
 * out one at a time. A caller takes an ad with getAdAndFetchIfNeeded or
 * getNextAdForAdUnitForPosition, which then compares the queue with a target size and, when it is
 * short, starts fetchAds or fetchAdsServiceAsync. Responses arrive on listener callbacks. These
 * turn each group of native ad units into an SMAd subtype through getSMAd, createAdFromUnit and
 * createCarouselAd, append the results to the queue and notify every registered ISMAdFetchListener
 * whose unit matches. Per-unit in-flight flags hold back duplicate requests, and lastCreativeId
 * carries the most recently parsed creative into error callbacks. init supplies the context, site
 * id and queue sizes that the fetch paths read.
 */
package com.quatador.mobile.ads.sponsoredmoments.fetcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.ad.YahooNativeAdManager;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.beacons.QuartileVideoBeacon;
import com.quatador.mobile.ads.sponsoredmoments.display.client.AdsServiceRequest;
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig;
import com.quatador.mobile.ads.sponsoredmoments.display.manager.DisplayAdManager;
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd;
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.SiteAttributes;
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse;
import com.quatador.mobile.ads.sponsoredmoments.display.status.AdsServiceError;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.models.ARAdStateListener;
import com.quatador.mobile.ads.sponsoredmoments.models.AdViewTag;
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.PlayableMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SM3DHtmlAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDisplayAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDynamicMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMNativeUpgradeAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMPanoramaAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMVideoAd;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.Html3DAsset;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset;
import com.quatador.mobile.ads.sponsoredmoments.models.ar.SMARAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.privacy.SMPrivacyHelper;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton class which fetches and queues sponsored moments ads
 */

public class SMAdFetcher implements ARAdStateListener {
    private static final String TAG = "SMAdFetcher";
    public static final String FORMAT_STRING = "format";
    /**
     * Multi-unit responses with at least this many units are first tried as collection ads in
     * getSMAd; for example a group of 5 or 6 units qualifies, while a group of 4 goes straight to
     * the carousel checks.
     */
    public static final int COLLECTION_AD_ADUNITS_LIMIT = 5;
    /**
     * Set and cleared by fetchAdsForSectionList and SectionListFetchListener; it covers every
     * section list at once and is not tied to any ad unit.
     */
    public boolean sectionListFetchInFlight;

    /**
     * Marker split out of the first unit's summary in createCarouselAd; the text after it becomes
     * the portrait background when the ad view tag supplies none.
     */
    public static final String DYNAMIC_PORTRAIT_BACKGROUND_REGEX = "DYNAMIC:";
    /**
     * Set by init; fetchAds clears its in-flight flag and returns without a request while this is
     * null.
     */
    public String siteId;
    public Context appContext;
    /**
     * Creative id of the most recently parsed ad unit. It is reset to "NA" at the start of each
     * native response and passed as the ad id to every error callback; there is one value for the
     * whole fetcher, not one per unit.
     */
    public String lastCreativeId = "NA";
    /**
     * Target number of ads per unit, taken from init; refillQueueIfBelowLimit logs and returns for
     * a unit with no entry here.
     */
    public HashMap<String, Integer> queueSizes;
    /**
     * Filled by the AR prefetch callbacks and read by getARAdReadyStatus; a unit not reported yet
     * reads as false.
     */
    public HashMap<String, Boolean> prefetchStatus;
    /**
     * Native ads per unit, polled in arrival order; a queue is created by initQueues or by the
     * first response for that unit.
     */
    public final ConcurrentHashMap<String, Queue<SMAd>> adQueues = new ConcurrentHashMap<>();
    /**
     * Display ads per placement, created only for units SMAdManager reports as display units or on
     * the first display response for a placement.
     */
    public final ConcurrentHashMap<String, Queue<SMAd>> displayAdQueues = new ConcurrentHashMap<>();
    public List<String> bucketIds;
    /**
     * True while a native request for the unit is outstanding; fetchAds returns early while it is
     * set.
     */
    public ConcurrentHashMap<String, Boolean> fetchInProgress;
    /**
     * In-flight flag for display requests. A missing key and false both mean idle, because the
     * display callbacks remove the key instead of setting it to false.
     */
    public ConcurrentHashMap<String, Boolean> displayFetchInProgress;
    /**
     * Copy-on-write list, so the notify loops iterate a snapshot and a listener may be added or
     * removed from inside a callback without disturbing the loop.
     */
    public List<ISMAdFetchListener> adQueueListeners;
    /**
     * Remaining image downloads. getAdAndFetchIfNeeded resets it to imageDownloadLimit each time
     * it serves a native unit, and downloadAdImage decrements it. Example: with a limit of 2, a
     * response of 4 image ads starts 2 downloads and skips the other 2.
     */
    public int imageDownloadQuota = 0;
    /**
     * Budget given to init as imageDownloadQuota; it is copied into imageDownloadQuota only by
     * getAdAndFetchIfNeeded.
     */
    public int imageDownloadLimit = 0;
    /**
     * For each unit, maps a position to the ad shown there, so getNextAdForAdUnitForPosition
     * returns the same ad for a position until it is refreshed or cleared.
     */
    public final HashMap<String, HashMap<Integer, SMAd>> adUnitPositionMap;

    /**
     * Created eagerly when the class loads; getInstance only returns this reference.
     */
    public volatile static SMAdFetcher instance = new SMAdFetcher();

    /**
     * The listener list and the in-progress maps are concurrent types, while queueSizes,
     * prefetchStatus and adUnitPositionMap are plain HashMaps.
     */
    public SMAdFetcher() {
        bucketIds = new ArrayList<>();
        queueSizes = new HashMap<>();
        fetchInProgress = new ConcurrentHashMap<>();
        displayFetchInProgress = new ConcurrentHashMap<>();
        adQueueListeners = new CopyOnWriteArrayList<>();
        prefetchStatus = new HashMap<>();
        adUnitPositionMap = new HashMap<>();
    }

    /**
     * Codes passed to onAdError or to IFetchListener.onError: 100 for no usable ad or a failed
     * request, 101 when a section-list request is already running, and 102 when a native response
     * carries no ad units.
     */
    public static class ErrorCodes {
        public static final int NO_ADS_ERROR_CODE = 100;
        public static final int THROTTLED_ERROR_CODE = 101;
        public static final int MAX_AD_FETCH_RETRY_DONE = 102;
    }

    public static SMAdFetcher getInstance() {
        return SMAdFetcher.instance;
    }

    /**
     * Initializes the fetcher with the application context and the per ad unit queue config
     *
     * @param context              caller context
     * @param siteId               siteId provided by the client application
     * @param perAdUnitQueueConfig Map of per adUnitString queue-size config
     * @param imageDownloadQuota   max number of images to download per ad request
     */
    public synchronized void init(Context context, String siteId, HashMap<String, Integer> perAdUnitQueueConfig, int imageDownloadQuota) {
        // Storing the application context keeps the singleton from referencing the caller's
        // activity or service. A null context throws IllegalArgumentException before any field
        // changes.
        if (context != null) {
            this.appContext = context.getApplicationContext();
        } else {
            throw new IllegalArgumentException("Null context");
        }
        this.siteId = siteId;
        // putAll merges, so calling init again adds new units and overwrites sizes for repeated
        // keys without dropping older ones. A null map throws NullPointerException after
        // appContext and siteId have already been set.
        this.queueSizes.putAll(perAdUnitQueueConfig);
        // The quota itself stays 0 until getAdAndFetchIfNeeded copies this limit into it, so ads
        // parsed from fetches started before that call download no images through downloadAdImage.
        this.imageDownloadLimit = imageDownloadQuota;
        this.bucketIds = SMAdManager.getInstance().getBucketIds();
        // Queues are created only for units in queueSizes, so this call must follow the putAll
        // above.
        initQueues();
    }

    /**
     * Initializes queue data structures for different ads
     */
    public final void initQueues() {
        // putIfAbsent keeps existing queues and flags, so running init again never empties a queue
        // or clears a request already in flight.
        for (String placement : queueSizes.keySet()) {
            adQueues.putIfAbsent(placement, new LinkedList<>());
            fetchInProgress.putIfAbsent(placement, false);
            // A display unit gets a native queue and flag as well as a display queue and flag.
            if (SMAdManager.getInstance().isDisplayAdUnit(placement)) {
                displayAdQueues.putIfAbsent(placement, new LinkedList<>());
                displayFetchInProgress.putIfAbsent(placement, false);
            }
        }
    }

    public void addAdQueueListener(ISMAdFetchListener listener, String placementName) {
        addAdQueueListener(listener, placementName, null, null);
    }

    /**
     * Attaches a placementName listener for the ad queue.
     * The listener is notified if any fresh ad is fetched for specific ad unit string
     *
     * @param listener      Object which implements the listener
     * @param adUnitString  Ad unit string for which the listener has to look out for
     * @param oathCookies   oathCookies to enrich Ad request
     * @param customKeyVals custom Key vals to enrich Ad request
     */
    public void addAdQueueListener(ISMAdFetchListener listener, String adUnitString, Map<String, String> oathCookies, Map<String, String> customKeyVals) {
        // The listener is added before the check, so a fetch started by the check will notify it
        // when the response arrives. The check goes through getAdAndFetchIfNeeded, which removes
        // the head ad from its queue and may start a refill; that ad is not handed to the listener
        // here. A listener added twice is notified twice.
        adQueueListeners.add(listener);
        SMAd smAd = getAdAndFetchIfNeeded(adUnitString, oathCookies, customKeyVals);
        if (smAd != null) {
            listener.onAdEnqueued();
        }
    }

    /**
     * This method Removes an entry from the list which was added for notification on
     * ad queue initialization
     *
     * @param listener The callback interface object which has to be removed
     */
    public void removeAdQueueListener(ISMAdFetchListener listener) {
        // List.remove drops one matching entry, so a listener added twice is still registered once
        // after this call.
        adQueueListeners.remove(listener);
    }

    /**
     * Checks if the next SMAd is available for a given ad unit in the ad
     * queue
     *
     * @param adUnitString  Ad unit string for which the SMAd has to be dequeued
     * @return True if next SMad is available else False
     */
    public boolean isNextAdAvailable(String adUnitString) {
        return !(adUnitString == null || adUnitString.isEmpty()) && adQueues.get(adUnitString).size() > 0;
    }

    /**
     * Triggered when a new ad is added to the ad queues
     */
    public interface ISMAdFetchListener {
        void onAdEnqueued();
        void onAdError(int errorCode, String adId);
        String getAdUnitString();
    }


    /**
     * Callback when all ad units in batch fetch are done
     */
    public class AdUnitFetchListener implements YahooNativeAd.FetchListener, YahooNativeAd.AuxiliaryFetchListener {
        /**
         * Base unit string this listener was created for; every callback updates state and
         * notifies listeners under this key rather than under the section names in the response.
         */
        public final String adUnitString;

        public AdUnitFetchListener(String placementName) {
            adUnitString = placementName;
        }

        /**
         * Adds ad_id only when lastCreativeId is non-empty; after the reset in onFetched it holds
         * "NA" until a unit is parsed.
         */
        public final void logTelemetry(TrackingUtil.SMAdEvents eventId) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("adUnitString", adUnitString);
            if (!TextUtils.isEmpty(lastCreativeId)) {
                eventParams.put("ad_id", lastCreativeId);
            }
            TrackingUtil.logSponsorsMomentTelemetryEvent(eventId, eventParams);
        }

        /**
         * Callback when one of the ads failed to load.
         *
         * @param yahooNativeAd Native ad object in which the failure occurred
         * @param errorCode     Reason
         */
        @Override
        public void onError(YahooNativeAd yahooNativeAd, int errorCode) {
            // Clearing the flag first lets the next getAdAndFetchIfNeeded or refill start a new
            // request for this unit.
            fetchInProgress.put(this.adUnitString, false);
            HashMap<String, String> eventParams = new HashMap<>();
            if (!TextUtils.isEmpty(adUnitString)) {
                eventParams.put("adUnitString", adUnitString);
            }
            eventParams.put("adUnitErrorCode", String.format("%d", errorCode));
            TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FETCH_FAILED, eventParams);

            Log.e(TAG,"Failed to fetch SponsorMoment Ad with errorCode: "+errorCode+" for "+adUnitString+". Ad count in the queue: "+adQueues.get(this.adUnitString).size());
            // Listeners receive the library's own errorCode here, not one of the ErrorCodes
            // values.
            notifyAdError(SMAdFetcher.this,errorCode,adUnitString);
        }

        /**
         * @param yahooNativeAd  Object containing all the fetched ads in precache mode
         */
        @Override
        public void onFetched(YahooNativeAd yahooNativeAd) {
            try {
                // The reset keeps a creative id from an earlier response out of this response's
                // telemetry and error callbacks.
                lastCreativeId = "NA";
                LinkedList<SMAd> smAdList = new LinkedList<>();
                // The flag is cleared before parsing so that refillAdIfBelowLimit below can start
                // another request for the same unit.
                fetchInProgress.put(this.adUnitString, false);
                Map<String, List<YahooNativeAdUnit>> yahooNativeAdUnitMap = yahooNativeAd.getAdUnitsMap();

                // An empty or null map is reported as MAX_AD_FETCH_RETRY_DONE and leaves the queue
                // unchanged; the flag is already cleared at this point.
                if (yahooNativeAdUnitMap == null || yahooNativeAdUnitMap.isEmpty()) {
                    notifyAdError(SMAdFetcher.this, ErrorCodes.MAX_AD_FETCH_RETRY_DONE, adUnitString);
                    logTelemetry(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_EMPTY_AD_RESPONSE);
                    Log.d(TAG, "Got empty response for " + "adUnitString" + " - " + adUnitString);
                    return;
                }
                // Each map value is the group of units for one section. A group yields at most one
                // SMAd, and a group that maps to nothing only logs a parse failure.
                for (List<YahooNativeAdUnit> yahooNativeAdUnitList : yahooNativeAdUnitMap.values()) {
                    SMAd smAd = getSMAd(yahooNativeAdUnitList);
                    if (smAd != null) {
                        smAdList.add(smAd);
                        Log.d(TAG, "Extracted SM ad for " + adUnitString + " with id - " + smAd);
                    } else {
                        logTelemetry(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_PARSE_FAILURE);
                        Log.d(TAG, "SM ad extraction failed for" + adUnitString + " for creative:" + lastCreativeId);
                    }
                }

                // New ads go behind any ads still queued, so older ads are served first.
                if (smAdList.size() > 0) {
                    Queue<SMAd> adQueue = adQueues.get(adUnitString);
                    // A unit missing from adQueues, such as one absent from the init config, gets
                    // its queue created here.
                    if (adQueue == null) {
                        adQueue = new LinkedList<>();
                    }
                    adQueue.addAll(smAdList);
                    adQueues.put(adUnitString, adQueue);
                    Log.d(TAG, "SM ad queue size for " + adUnitString + " is " + adQueue.size());
                    // The refill runs with no cookies or keywords. Example: with a size of 5 and 3
                    // ads queued after this response, 3 < 5, so fetchAds asks for 5 more sections
                    // at once. A unit with no configured size is not refilled.
                    refillAdIfBelowLimit(adUnitString);
                } else {
                    logTelemetry(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_EMPTY_AD_RESPONSE);
                    Log.d(TAG, "SM ad extraction failed for" + adUnitString + " for creative:" + lastCreativeId);
                }

                // The outcome is judged by the whole queue, so a response that parsed nothing
                // still reports an enqueued ad when older ads remain, and an error is sent only
                // when the queue is empty.
                if (adQueues.get(adUnitString) == null || adQueues.get(adUnitString).isEmpty()) {
                    notifyAdError(SMAdFetcher.this, ErrorCodes.NO_ADS_ERROR_CODE, adUnitString);
                } else {
                    notifyAdEnqueued(SMAdFetcher.this, adUnitString);
                }
            } catch (Exception ex) {
                // Any exception while parsing is sent to the crash manager and reported as
                // NO_ADS_ERROR_CODE; ads appended to the queue before the failure stay there.
                Log.e(TAG,"Exception in parsing adId: "+ lastCreativeId + Log.getStackTraceString(ex));
                YCrashManager.logHandledException(ex);
                notifyAdError(SMAdFetcher.this, ErrorCodes.NO_ADS_ERROR_CODE, adUnitString);
            }
        }

        /**
         * This callback is called if the native ad response fetched is invalid.
         * @param errorCode    Reason
         * @param adUnitString Ad unit section on which the failure occurred.
         */
        @Override
        public void invalidFetch(int errorCode, String adUnitString) {
            // Logs telemetry only and leaves the in-flight flag alone; the adUnitString parameter
            // is ignored in favour of the listener's own unit.
            HashMap<String, String> eventParams = new HashMap<>();
            if (!TextUtils.isEmpty(this.adUnitString)) {
                eventParams.put("adUnitString", this.adUnitString);
            }
            eventParams.put("adUnitAuxErrorCode", String.format("%d", errorCode));
            TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FETCH_INVALID, eventParams);
        }

        /**
         * This callback is called if the native ad fetch is delayed.
         * @param errorCode    Reason
         * @param adUnitString Ad unit section on which the failure occurred.
         */
        @Override
        public void delayedFetch(int errorCode, String adUnitString) {
            // Logs the same parameter shape as invalidFetch under the delayed-fetch event, and
            // again reports the listener's own unit.
            HashMap<String, String> eventParams = new HashMap<>();
            if (!TextUtils.isEmpty(this.adUnitString)) {
                eventParams.put("adUnitString", this.adUnitString);
            }
            eventParams.put("adUnitAuxErrorCode", String.format("%d", errorCode));
            TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FETCH_DELAYED, eventParams);
        }

        /**
         * The consent and request-mode callbacks below need no change to the queues or flags.
         */
        @Override
        public void clearingCacheDueToConsentChange() {
            // Do nothing
        }

        @Override
        public void processingStandardAdRequest() {
            // Do nothing
        }

        @Override
        public void processingLimitedAdRequest() {
            // Do nothing
        }
    }

    public SMAd getAdAndFetchIfNeeded(String adUnitString) {
        return getAdAndFetchIfNeeded(adUnitString, null,null);
    }

    /**
     * Returns the next ad from the queue for a specific ad unitstring and fetches more ads
     * if queue size dips below the specified limit
     *
     * @param adUnitString The ad unit for which the ad has to be dequeued
     * @return Ad object
     */
    public SMAd getAdAndFetchIfNeeded(String adUnitString, Map<String, String> oathCookies, Map<String, String> customKeyVals) {
        SMAd smAd = null;
        if (!TextUtils.isEmpty(adUnitString)) {
            // Native units are checked before display units, so a unit reported as both is served
            // from adQueues only.
            if (SMAdManager.getInstance().isNativeAdUnit(adUnitString)) {
                Queue<SMAd> smAdQueue = adQueues.get(adUnitString);
                // Each native request resets the image budget, so ads parsed from the refill below
                // start with the full download limit.
                imageDownloadQuota = imageDownloadLimit;
                if (smAdQueue != null && smAdQueue.size() > 0) {
                    smAd = smAdQueue.poll();
                }
                // The refill check runs after the poll, so the count reflects the ad just taken.
                // Example: with a size of 3 and 3 ads queued, the poll leaves 2 < 3 and fetchAds
                // requests 3 sections, unless a request is already in flight.
                refillQueueIfBelowLimit(adUnitString, oathCookies, customKeyVals);
            } else if (SMAdManager.getInstance().isDisplayAdUnit(adUnitString)) {
                Queue<SMAd> smAds = displayAdQueues.get(adUnitString);
                if (smAds != null && smAds.size() > 0) {
                    smAd = smAds.poll();
                } else {
                    // A display unit fetches only when its queue is empty and the display config
                    // is on. The value returned now is null, and the new ad reaches listeners
                    // later through notifyAdEnqueued.
                    if (SMAdManager.getInstance().isDisplayConfig()) {
                        fetchAdsServiceAsync(adUnitString);
                    }
                }
            }
        }
        return smAd;
    }

    @Deprecated
    public Boolean getARAdReadyStatus(String adUnit) {
        // A unit with no reported prefetch status reads as false.
        Boolean status = prefetchStatus.get(adUnit);
        return null != status ? status : false;
    }

    /**
     * Asynchronous method to initiate ad fetching
     *
     * @param adUnitString placementName for the ad definition
     * @param numAds       Number of ads to fetch
     */
    public void fetchAds(String adUnitString, final int numAds) {
        fetchAds(adUnitString, numAds,null,null);
    }

    public void fetchAds(String adUnitString, final int numAds, Map<String, String> oathCookies, Map<String, String> customKeyVals) {
        // A null entry counts as idle, so units that initQueues does not know about can still be
        // fetched.
        Boolean inProgress = fetchInProgress.get(adUnitString);
        if (inProgress != null && inProgress == true) {
            return;
        }
        try {
            // The flag is set before any request is built, so a second call for the same unit
            // returns at the check above. It is cleared by the listener's onError or onFetched, or
            // right below when fetchAd reports failure or the request cannot be made.
            fetchInProgress.put(adUnitString, true);
            // Without a site id the call returns with no listener notified.
            if (siteId == null) {
                fetchInProgress.put(adUnitString, false);
                return;
            }
            List<String> adUnitSectionList = new ArrayList<>();
            // Sections are the unit string with 1..numAds appended; for unit "home" and numAds 3
            // the request lists home1, home2 and home3. A numAds of 0 or less sends an empty list.
            for (int i = 1; i <= numAds; i++) {
                adUnitSectionList.add(adUnitString + i);
            }
            // One listener serves both the main and the auxiliary callbacks, so both report under
            // the base unit.
            AdUnitFetchListener listener = new AdUnitFetchListener(adUnitString);
            YahooNativeAdManager.YahooNativeAdBuilder builder
                    = new YahooNativeAdManager.YahooNativeAdBuilder(appContext)
                    .setBucketIds(bucketIds)
                    .setAdUnitSections(adUnitSectionList)
                    .setFetchListener(listener)
                    .setAuxiliaryFetchListener(listener);

            // Empty maps are treated like null and leave the builder's defaults in place.
            if(oathCookies != null && oathCookies.size()>0) {
                builder.setOathCookies(oathCookies);
            }
            if(customKeyVals != null && customKeyVals.size()>0) {
                builder.setKeywords(customKeyVals);
            }
            YahooNativeAd yahooNativeAd = builder.build();

            // On a false return the flag is cleared here, but listeners are not notified.
            boolean success = YahooNativeAdManager.getInstance().fetchAd(yahooNativeAd);
            if (!success) {
                fetchInProgress.put(adUnitString, false);
                Log.e(TAG, "SM ad requested at " + System.currentTimeMillis() + " for adUnitString - " + adUnitString + " failed.");
            }
            // The request telemetry is logged even when fetchAd returned false.
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("adUnitString", adUnitString);
            TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_REQUESTED, eventParams);
            Log.d(TAG, "SM ad requested at " + System.currentTimeMillis() + " for adUnitString - " + adUnitString + " Num of ads requested - " + adUnitSectionList.size());
        } catch (Exception e) {
            // A failure while building the request clears the flag and reports NO_ADS_ERROR_CODE
            // to the unit's listeners.
            Log.e(TAG, "SM fetchAds Failed with error: " + e);
            fetchInProgress.put(adUnitString, false);
            notifyAdError(this, ErrorCodes.NO_ADS_ERROR_CODE, adUnitString);
        }
    }

    /**
     * Delivers a section-list response straight to the caller's IFetchListener as a list; these
     * ads never enter adQueues and no queue listener is notified.
     */
    public class SectionListFetchListener implements YahooNativeAd.FetchListener {
        public final SMAdManager.IFetchListener listener;

        public SectionListFetchListener(SMAdManager.IFetchListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(YahooNativeAd yahooNativeAd, int errorCode) {
            // Cleared before calling back, so the caller may start another section-list request
            // from inside onError without being throttled.
            sectionListFetchInFlight = false;
            if (listener != null) {
                listener.onError(errorCode, lastCreativeId);
                TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_LIST_FETCH_FAILED, null);
            }
        }

        @Override
        public void onFetched(YahooNativeAd yahooNativeAd) {
            sectionListFetchInFlight = false;
            // The response is parsed even when listener is null; an empty result is reported as
            // NO_ADS_ERROR_CODE instead of as an empty list.
            List<SMAd> smAdList = getSMAdList(yahooNativeAd);
            if (listener != null) {
                if (smAdList.isEmpty()) {
                    listener.onError(ErrorCodes.NO_ADS_ERROR_CODE, lastCreativeId);
                } else {
                    listener.onAdFetched(smAdList);
                }
            }

        }
    }

    /**
     * Asynchronous method to initiate ad list fetching for the given Ad Unit Sections
     *
     * @param adUnitSectionList List of Ad Unit Sections for which Ad can be fetched
     * @param fetchListener     Interface implemented by caller library to be notified on Ad Fetch
     *                          completion and error
     */
    public void fetchAdsForSectionList(List<String> adUnitSectionList, SMAdManager.IFetchListener fetchListener) {
        fetchAdsForSectionList(adUnitSectionList, fetchListener, null,null);
    }

    public void fetchAdsForSectionList(List<String> adUnitSectionList, SMAdManager.IFetchListener fetchListener, Map<String, String> oathCookies, Map<String, String> customKeyVals) {
        // Only one section-list request runs at a time across all lists. A second call gets
        // THROTTLED_ERROR_CODE at once, so fetchListener must not be null here. The flag is
        // cleared by SectionListFetchListener or when the request fails.
        if (sectionListFetchInFlight) {
            fetchListener.onError(ErrorCodes.THROTTLED_ERROR_CODE, lastCreativeId);
            return;
        }
        sectionListFetchInFlight = true;
        try {
            // Unlike fetchAds, the section names go to the builder as given, and no auxiliary
            // listener is set.
            YahooNativeAdManager.YahooNativeAdBuilder builder
                    = new YahooNativeAdManager.YahooNativeAdBuilder(appContext)
                    .setBucketIds(bucketIds)
                    .setAdUnitSections(adUnitSectionList)
                    .setFetchListener(new SectionListFetchListener(fetchListener));
            if(oathCookies != null && oathCookies.size()>0) {
                builder.setOathCookies(oathCookies);
            }
            if(customKeyVals != null && customKeyVals.size()>0) {
                builder.setKeywords(customKeyVals);
            }
            YahooNativeAd yahooNativeAd = builder.build();
            boolean success = YahooNativeAdManager.getInstance().fetchAd(yahooNativeAd);
            // On a false return the caller receives NO_ADS_ERROR_CODE right away; the telemetry
            // below is still logged.
            if (!success) {
                sectionListFetchInFlight = false;
                Log.e(TAG, "SM ad requested at " + System.currentTimeMillis() + " for adUnitString - " + adUnitSectionList.get(0) + " failed.");
                if (fetchListener != null) {
                    fetchListener.onError(ErrorCodes.NO_ADS_ERROR_CODE, lastCreativeId);
                }
            }

            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("sectionList", adUnitSectionList.toString());
            TrackingUtil.logSponsorsMomentTelemetryEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_LIST_REQUESTED, eventParams);
            Log.d(TAG, "Ad list requested at " + System.currentTimeMillis());
        } catch (Exception e) {
            Log.e(TAG, "SM fetchAdsForSectionList Failed with error: " + e);
            // Clearing the flag keeps later section-list requests from being answered with
            // THROTTLED_ERROR_CODE.
            sectionListFetchInFlight = false;
            if (fetchListener != null) {
                fetchListener.onError(ErrorCodes.NO_ADS_ERROR_CODE, lastCreativeId);
            }
        }
    }

    /**
     * Starts one display ad request for a placement and appends the result to displayAdQueues when
     * it arrives. The request needs a space id, bundle id and app version from SMAdManager;
     * without them, or with an empty placement, the method logs and returns with no listener
     * notified.
     */
    public void fetchAdsServiceAsync(String placementName) {
        // local variable to read the params
        boolean isSpaceIdValid = !TextUtils.isEmpty(SMAdManager.getInstance().getSpaceId());
        boolean isBundleValid = !TextUtils.isEmpty(SMAdManager.getInstance().getBundleId());
        boolean isAppVersionValid = !TextUtils.isEmpty(SMAdManager.getInstance().getAppVersion());

        // do this check before passing the context
        boolean shouldEnrichRequest = !TextUtils.isEmpty(placementName) && isSpaceIdValid && isBundleValid && isAppVersionValid;
        if (!shouldEnrichRequest) {
            Log.e(TAG, "Display Ad Configuration setup required for Ad fetch request");
            return;
        }

        // The config carries the API URL, SDK version, device, platform, environment and bucket
        // that the request reads back out below.
        DisplayAdConfig displayAdConfig = new DisplayAdConfig.Builder()
                .applicationContext(appContext)
                .spaceId(SMAdManager.getInstance().getSpaceId())
                .bundleId(SMAdManager.getInstance().getBundleId())
                .placement(new String[]{placementName})
                .appVersion(SMAdManager.getInstance().getAppVersion()).build();

        // Boolean.TRUE.equals treats a missing key the same as false, which matters because the
        // callbacks remove the key.
        boolean isDisplayAdUnitEnabled = !TextUtils.isEmpty(placementName) && Boolean.TRUE.equals(displayFetchInProgress.get(placementName));
        if (isDisplayAdUnitEnabled) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(placementName)) {
                displayFetchInProgress.put(placementName, true);
            }

            SiteAttributes siteAttributes = new SiteAttributes();
            // The cookie and user agent come from MiscUtils and the consent header from
            // SMPrivacyHelper. The anonymous listener below clears the in-flight flag once the
            // service answers.
            AdsServiceRequest adsServiceRequest = new AdsServiceRequest(MiscUtils.getCookie(),
                    displayAdConfig.getBundleId(), displayAdConfig.getSpaceId(),
                    MiscUtils.getUserAgentString(displayAdConfig.getApplicationContext()),
                    placementName, displayAdConfig.getAppVersion(), displayAdConfig.getApiUrl(),
                    displayAdConfig.getSdkVersion(), displayAdConfig.getDevice(),
                    displayAdConfig.getPlatform(), displayAdConfig.getEnv(), displayAdConfig.getBucket(),
                    null, null,
                    siteAttributes, SMPrivacyHelper.INSTANCE.getConsentHeader(displayAdConfig.getApplicationContext())
                    , new AdsServiceRequest.IAdsClientResponseListener() {
                @Override
                public void onResponse(@NonNull AdResponse adResponse) {
                    // Each response becomes one SMDisplayAd appended to the placement's queue,
                    // with the queue created if missing; notifyAdEnqueued then calls matching
                    // listeners because the display queue is non-empty.
                    if (adResponse != null) {
                        DisplayAd displayAd = new DisplayAd(placementName, adResponse);
                        SMDisplayAd smDisplayAd = new SMDisplayAd(displayAd);

                        Queue<SMAd> smAdQueue = displayAdQueues.get(placementName);
                        if (smAdQueue == null) {
                            smAdQueue = new LinkedList<>();
                        }
                        smAdQueue.add(smDisplayAd);
                        displayAdQueues.put(placementName, smAdQueue);
                        notifyAdEnqueued(SMAdFetcher.this, placementName);
                    }
                    // The flag is removed after notifying, so a listener that asks for another
                    // display ad inside onAdEnqueued finds the request still marked in flight and
                    // starts no new one.
                    if (!TextUtils.isEmpty(placementName)) {
                        displayFetchInProgress.remove(placementName);
                    }
                }

                @Override
                public void onError(@NonNull AdsServiceError adsServiceError) {
                    // On failure set this for no ads error
                    notifyAdError(SMAdFetcher.this, ErrorCodes.NO_ADS_ERROR_CODE, placementName);
                    if (!TextUtils.isEmpty(placementName)) {
                        displayFetchInProgress.remove(placementName);
                    }
                }
            });
            adsServiceRequest.makeServiceRequest();
        } catch (Exception ex) {
            // An exception before or inside makeServiceRequest clears the flag but notifies no
            // listener.
            Log.e(TAG, "Failure with error in fetch Displays " + ex);
            if (!TextUtils.isEmpty(placementName)) {
                displayFetchInProgress.remove(placementName);
            }

        }
    }

    //METHOD TO fetch Display Ads.
    public SMAd fetchDisplayAds(String placementName) {
        // Bypasses displayAdQueues: it re-initialises DisplayAdManager with a new config on every
        // call and wraps whatever getDisplayWithFetch returns. It does not check the space id,
        // bundle id or app version the way fetchAdsServiceAsync does, and a null DisplayAd gives
        // null.
        DisplayAdConfig displayAdConfig = new DisplayAdConfig.Builder()
                .applicationContext(appContext)
                .spaceId(SMAdManager.getInstance().getSpaceId())
                .bundleId(SMAdManager.getInstance().getBundleId())
                .placement(new String[]{placementName})
                .appVersion(SMAdManager.getInstance().getAppVersion()).build();

        DisplayAdManager.INSTANCE.initWithConfig(displayAdConfig);
        DisplayAd displayAd = DisplayAdManager.INSTANCE.getDisplayWithFetch(placementName);
        SMDisplayAd smDisplayAd = null;
        if (null != displayAd) {
            smDisplayAd = new SMDisplayAd(displayAd);
        }
        return smDisplayAd;
    }

    /**
     * Unlike getSMAd, a group of several units goes straight to createCarouselAd without the
     * collection check, and lastCreativeId changes only inside createAdFromUnit. Empty groups and
     * groups that map to null are dropped.
     */
    public List<SMAd> getSMAdList(YahooNativeAd yahooNativeAd) {
        ArrayList<SMAd> smAdList = new ArrayList<>();
        Map<String, List<YahooNativeAdUnit>> yahooNativeAdUnitMap = yahooNativeAd.getAdUnitsMap();
        for (List<YahooNativeAdUnit> adUnitList : yahooNativeAdUnitMap.values()) {
            if (adUnitList.size() == 1) {
                SMAd smAd = createAdFromUnit(adUnitList.get(0));
                if (smAd != null) {
                    smAdList.add(smAd);
                }
            } else if (adUnitList.size() > 1) {
                AdViewTag adViewTag = new AdViewTag();
                adViewTag.parse(adUnitList.get(0));
                SMAd smAd = createCarouselAd(adUnitList, adViewTag);
                if (smAd != null) {
                    smAdList.add(smAd);
                }
            }
        }
        return smAdList;
    }

    @Deprecated
    @Override
    public void assetsPrefetchComplete(String adUnitString, Boolean status) {
        // Called as the ARAdStateListener handed to the AR holder in createAdFromUnit through a
        // WeakReference.
        prefetchStatus.put(adUnitString, status);
    }

    @Deprecated
    @Override
    public void assetsPrefetchNotRequired(String adUnitString) {
        // A unit that needs no prefetch is recorded as ready.
        prefetchStatus.put(adUnitString, true);
    }

    /**
     * Calls every listener whose getAdUnitString equals the unit exactly, passing the fetcher-wide
     * lastCreativeId as the ad id; null entries and null unit strings are skipped.
     */
    public static void notifyAdError(SMAdFetcher smAdFetcher, int errorCode, String adUnitString) {
        for (ISMAdFetchListener fetchListener : smAdFetcher.adQueueListeners) {
            if (fetchListener != null
                    && fetchListener.getAdUnitString() != null
                    && fetchListener.getAdUnitString().equals(adUnitString)) {
                fetchListener.onAdError(errorCode, smAdFetcher.lastCreativeId);
                Log.d(TAG, "onAdError done on listener - " + fetchListener + " for " + "adUnitString" + " - " + adUnitString + " for adId:" + smAdFetcher.lastCreativeId);
            }
        }
    }

    /**
     * A matching listener is called only when the unit's native queue, or failing that its display
     * queue, holds at least one ad, so each registered entry is called at most once per
     * notification.
     */
    public static void notifyAdEnqueued(SMAdFetcher smAdFetcher, String adUnitString) {
        for (ISMAdFetchListener fetchListener : smAdFetcher.adQueueListeners) {
            if (fetchListener != null
                    && fetchListener.getAdUnitString() != null
                    && fetchListener.getAdUnitString().equals(adUnitString)) {
                if (smAdFetcher.adQueues.get(adUnitString) != null && !smAdFetcher.adQueues.get(adUnitString).isEmpty()) {
                    fetchListener.onAdEnqueued();
                    Log.d(TAG, "onAdready done for listener - " + fetchListener + " for " + "adUnitString" + " - " + adUnitString);

                } else if (smAdFetcher.displayAdQueues.get(adUnitString) != null && !smAdFetcher.displayAdQueues.get(adUnitString).isEmpty()) {
                    fetchListener.onAdEnqueued();
                }
            }
        }
    }

    /**
     * Gets next the next ad from the ad queue for a given ad unit and for a given position
     * It referenes an adposition map to map positions to ads.
     * @param adUnitString ad unit string
     * @param queueSize queue size used to decide on refetching
     * @param position position of the ad
     * @param refresh if true, the cached ad for the position is skipped
     * @return the next ad from the adqueue for given ad unit
     */
    public SMAd getNextAdForAdUnitForPosition(String adUnitString, int queueSize, int position, boolean refresh) {
        Queue<SMAd> smAdQueue = adQueues.get(adUnitString);
        HashMap<Integer, SMAd> positionsSMAdMap = adUnitPositionMap.get(adUnitString);
        SMAd smAd = null;

        // A cached ad for the position is returned at once, skipping both the poll and the refill
        // check below. With refresh true the cache is ignored and a new ad replaces the entry, but
        // only if the queue has one; otherwise null is returned and the old entry remains.
        if(null == positionsSMAdMap || refresh){
            //do nothing
            //we need to populate position map from the queue loop below
        }else {

            //get the ad from the map at that position. All ads for that position are
            //cached for optimizing the ad position search process
            smAd = positionsSMAdMap.get(position);

            //return if there exists an ad to avoid execution of the lines of code below
            if(null != smAd){
                return smAd;
            }

        }

        //NOW, we only let the queue handle the poll and we
        // get the ad and update the position map
        if (smAdQueue != null && smAdQueue.size() > 0) {
            // Example: the first call for position 3 polls ad A and stores 3 -> A; a later call
            // for 3 without refresh returns A and leaves the queue alone.
            smAd = smAdQueue.poll();

            if(null == positionsSMAdMap){
                positionsSMAdMap = new HashMap<Integer, SMAd>();
                positionsSMAdMap.put(position ,smAd);
                adUnitPositionMap.put(adUnitString,positionsSMAdMap);

            }else{
                //fill up position map with the next valid smad
                // if there exists a cache miss
                positionsSMAdMap.put(position ,smAd);
            }
        }

        // The refill threshold here is half of the caller's queueSize, not the size configured in
        // init.
        fetchAdsIfBelowLimit(adUnitString,queueSize);
        return smAd;
    }

    /**
     * Clears the cached position to ad mapping of an ad unit, if there is one
     * @param adUnitString ad unit string
     */
    public void clearAdUnitPositionMap(String adUnitString){
        // The inner map is emptied but stays registered, so the next lookup takes the cache-miss
        // path with a non-null map.
        if(null != adUnitPositionMap.get(adUnitString)){
            adUnitPositionMap.get(adUnitString).clear();
        }
    }

    /**
     * Returns null for an empty list. A single unit goes to createAdFromUnit; several units are
     * treated as one multi-unit ad described by the first unit's ad view tag.
     */
    public SMAd getSMAd(List<YahooNativeAdUnit> yahooNativeAdUnitList) {
        SMAd smAd = null;
        if (yahooNativeAdUnitList.size() == 1) {
            smAd = createAdFromUnit(yahooNativeAdUnitList.get(0));
        } else if (yahooNativeAdUnitList.size() > 1) {
            AdViewTag adViewTag = new AdViewTag();
            adViewTag.parse(yahooNativeAdUnitList.get(0));
            // Recorded here because createCarouselAd does not set it, so parse failures of a group
            // report the first unit's creative.
            lastCreativeId = yahooNativeAdUnitList.get(0).getCreativeId();

            // Collection ads are tried first. The large card form needs both large card flags;
            // otherwise the plain form needs the collection flag. When neither applies, the code
            // falls through to the carousel checks. Example: 6 units with only the collection flag
            // on give a plain CollectionsMomentsAd, with a portrait background only for
            // IMAGE_PORTRAIT_BG usage.
            if(yahooNativeAdUnitList.size() >= COLLECTION_AD_ADUNITS_LIMIT) {

                ArrayList<MultiImageAsset> mMultiImageAssets = adViewTag.getMultiImageAssetList();

                if (SMAdManager.getInstance().isLargeCardEnabled()
                        && SMAdManager.getInstance().isCollectionLargeCardEnabled(yahooNativeAdUnitList.get(0).getAdUnitSection())) {
                    smAd = new CollectionsMomentsAd(mMultiImageAssets, yahooNativeAdUnitList, true, null);
                    smAd.setIsLargeCard(true);
                } else if (SMAdManager.getInstance().isCollectionAdEnabled()) {
                    String portrait_bg = null;
                    if (adViewTag.getUsageType().equals(AdViewTag.UsageType.IMAGE_PORTRAIT_BG)) {
                        portrait_bg = adViewTag.getCarouselPortraitBG();
                    }
                    smAd = new CollectionsMomentsAd(mMultiImageAssets, yahooNativeAdUnitList, false, portrait_bg);
                }

                if (null != smAd) {
                    return smAd;
                }
            }

                // The three carousel pre-tap formats always go to createCarouselAd. Other formats
                // go there only when the first unit has display type 2; otherwise they become a
                // single-unit ad built from the first unit when large cards are enabled, and the
                // remaining units are ignored.
                if (adViewTag.getPreTapFormat().equals("CAROUSEL")
                        || adViewTag.getPreTapFormat().equals("TEXT_OR_CAROUSEL")
                        || adViewTag.getPreTapFormat().equals("DPA_PORTRAIT_CAROUSEL")) {

                    smAd = createCarouselAd(yahooNativeAdUnitList, adViewTag);

                } else {
                    YahooNativeAdUnit yahooNativeAdUnit = yahooNativeAdUnitList.get(0);
                    if (yahooNativeAdUnit.getDisplayType() == 2) {
                        smAd = createCarouselAd(yahooNativeAdUnitList, adViewTag);
                    } else if (SMAdManager.getInstance().isLargeCardEnabled()) {
                        smAd = createAdFromUnit(yahooNativeAdUnit);
                    }
                }
        }

        return smAd;
    }

    /**
     * Maps one ad unit to an SMAd subtype. Units with an id and layout type 17 take the first
     * branch, which is chosen by display type; all others take the fallback branch, which offers
     * only the 3D large card, native upgrade and pencil large card forms. In the first branch,
     * display type 2 and any value other than 1 return null.
     */
    public final SMAd createAdFromUnit(YahooNativeAdUnit yahooNativeAdUnit) {
        SMAd smAd = null;
        if (yahooNativeAdUnit.getId() != null && yahooNativeAdUnit.getLayoutType() == 17) { // skip ads mis configured to not have native rendering cases
            // Set before parsing, so a failure later in this method reports this unit's creative.
            lastCreativeId = yahooNativeAdUnit.getCreativeId();
            AdViewTag adViewTag = new AdViewTag();

            //parse the yahooNativeAdUnit for the extras
            adViewTag.parse(yahooNativeAdUnit);

            //get the usage type
            AdViewTag.UsageType usageType = adViewTag.getUsageType();
            adViewTag.getObjectiveType();

            HashMap<Integer,Hotspot> hotSpotMap = adViewTag.getHotSpotMap();
            switch (yahooNativeAdUnit.getDisplayType()) {
                case 1:
                    // The portrait formats below need a portrait image URL; without one the unit
                    // is tried as 3D HTML, native upgrade or pencil instead.
                    AdImage largeIcon = yahooNativeAdUnit.getPortraitImage();
                    if (largeIcon != null && largeIcon.getURL() != null) {
                        // The branches form a priority chain: video, then the "360:" summary
                        // prefix, panorama usage, the "PLAYABLE:" prefix, HTML playable usage, AR,
                        // and last a plain SMAd. Every format after video also needs its
                        // per-section flag from SMAdManager, except the plain SMAd at the end.
                        if (MiscUtils.isVideoAd(yahooNativeAdUnit, true)) {
                            Log.d(TAG, "Yahoo Video Native Ad Unit: " + yahooNativeAdUnit.toString());
                            Log.d(TAG, "Yahoo Video Ad Unit: " + yahooNativeAdUnit.getCreativeId());
                            Log.d(TAG, "Yahoo Video Unit section: " + yahooNativeAdUnit.getVideoSection());
                            Log.d(TAG, "Yahoo Video has audio: " + adViewTag.getHasAudio());
                            // Scrolling video needs both the tag's scrolling setting and the
                            // section flag, and it gets a quartile beacon built from the tag's
                            // action URLs.
                            if (adViewTag.getScrolling()
                                    && SMAdManager.getInstance().isScrollableVideoEnabled(yahooNativeAdUnit.getAdUnitSection())) {
                                smAd = new SMVideoAd(yahooNativeAdUnit, adViewTag.getScrolling(),
                                        new QuartileVideoBeacon(adViewTag.getActionsUrls()),
                                        adViewTag.getHasAudio());
                            } else {
                                smAd = new SMVideoAd(yahooNativeAdUnit, adViewTag.getHasAudio());
                            }
                            downloadAdImage(smAd);
                        } else if (SMAdManager.getInstance().is360AdsEnabled(yahooNativeAdUnit.getAdUnitSection())
                                && yahooNativeAdUnit.getSummary().startsWith("360:")) {
                            // Panorama images are downloaded directly and do not count against
                            // imageDownloadQuota.
                            smAd = new SMPanoramaAd(yahooNativeAdUnit);
                            ((SMPanoramaAd) smAd).downloadPanoImage(appContext);
                        } else if (SMAdManager.getInstance().is360AdsEnabled(yahooNativeAdUnit.getAdUnitSection()) && (usageType != null && usageType.equals(AdViewTag.UsageType.IMAGE_PANORAMA))) {
                            // A panorama usage with no panorama URL leaves smAd null and ends the
                            // chain, so the unit yields no ad.
                            String url = adViewTag.getPanoramaUrl();
                            if (url != null) {
                                smAd = new SMPanoramaAd(yahooNativeAdUnit,hotSpotMap, adViewTag.getClickUrl(), url);
                                smAd.set360Ad(true);
                                ((SMPanoramaAd) smAd).downloadPanoImage(appContext);
                            }
                        } else if (SMAdManager.getInstance().isPlayableMomentsEnabled(yahooNativeAdUnit.getAdUnitSection())
                                && (yahooNativeAdUnit.getSummary().startsWith("PLAYABLE:"))) {
                            smAd = new PlayableMomentsAd(yahooNativeAdUnit);
                            ((PlayableMomentsAd) smAd).setPlayableMomentsAd(true);
                        } else if (SMAdManager.getInstance().isPlayableMomentsEnabled(yahooNativeAdUnit.getAdUnitSection()) && (usageType != null && usageType.equals(AdViewTag.UsageType.HTML_PLAYABLE))) {
                            String html5WebviewUrl = adViewTag.getPlayableMomentsUrl();
                            // Without a playable URL the result is null as well; playable ads
                            // start no image download.
                            if (html5WebviewUrl != null) {
                                smAd = new PlayableMomentsAd(yahooNativeAdUnit, html5WebviewUrl);
                                ((PlayableMomentsAd) smAd).setPlayableMomentsAd(true);
                            }
                        } else if (SMAdManager.getInstance().isARMomentsEnabled(yahooNativeAdUnit.getAdUnitSection())
                                && adViewTag.isUsageTypeARV1()) {
                            // AR assets are fetched now, with this fetcher as the
                            // ARAdStateListener whose callbacks update prefetchStatus.
                            smAd = new SMARAd(yahooNativeAdUnit, largeIcon.getURL().toString(), yahooNativeAdUnit.getClickUrl());
                            ((SMARAd) smAd).getARAdUnitHolder().fetchARAd(appContext, smAd, new WeakReference<ARAdStateListener>(this));
                        } else {
                            smAd = new SMAd(yahooNativeAdUnit);

                            // Hotspots make a portrait image ad pass-through only when the tag
                            // supplies at least one hotspot.
                            if(usageType.equals(AdViewTag.UsageType.IMAGE_PORTRAIT)) {
                                if(hotSpotMap!=null && hotSpotMap.size() > 0) {
                                    smAd.setHotspotMap(hotSpotMap);
                                    smAd.setPassThrough(true);
                                }
                            }
                            downloadAdImage(smAd);
                        }
                        // smAd is null here only when a panorama or playable URL was missing.
                        if(null != smAd) {
                            smAd.setFlashSalePrefix(adViewTag.getFlashSalePrefix());
                        }
                    } else if (usageType.equals(AdViewTag.UsageType.HTML_3D)
                            && SMAdManager.getInstance().is3DFormatEnabled(yahooNativeAdUnit.getAdUnitSection())) {
                        //Try to get 3D html and check if the 3D-HTML gradient params exist
                        Html3DAsset g3dHtmlObj = adViewTag.get3DHtmlObj();
                        // A gradient in the 3D HTML object selects the full 3D portrait ad.
                        // Without it the unit becomes a large card carrying the 3D HTML URL, or
                        // null when large cards are off for the section.
                        if (g3dHtmlObj.htmlBgGradient1 != null) {
                            //This is a true 3D HTML ad
                            smAd = new SM3DHtmlAd(yahooNativeAdUnit, adViewTag.get3DHtmlObj());
                            ((SM3DHtmlAd) smAd).setPortrait3DHtml(true);
                        } else {
                            if (SMAdManager.getInstance().isLargeCardEnabled(yahooNativeAdUnit.getAdUnitSection())) {
                                smAd = new GraphicalLargeCardAd(yahooNativeAdUnit);
                                smAd.setIsLargeCard(true);

                                ((GraphicalLargeCardAd) smAd).setHasLargeCard3DHtml(true);
                                ((GraphicalLargeCardAd) smAd).set3DHtmlUrl(g3dHtmlObj.html3Durl);
                                if (SMAdManager.getInstance().isPromotionsEnabled()) {
                                    if (null != adViewTag.getSMAdPromotions()) {
                                        ((GraphicalLargeCardAd) smAd).setPromotions(adViewTag.getSMAdPromotions());
                                    }
                                    //set if key exist for the flash sale countdown
                                    if (null != adViewTag.getFlashSaleCountDown()) {
                                        ((GraphicalLargeCardAd) smAd).setFlashSaleCountDown(adViewTag.getFlashSaleCountDown());
                                    }
                                }
                            }
                        }

                        // downloadAdImage ignores a null ad, so nothing is downloaded when no ad
                        // was built.
                        downloadAdImage(smAd);
                    } else {
                        // Native upgrade is checked before pencil. Both depend on the 1200 by 627
                        // image, so a unit with that image and the native upgrade flag on becomes
                        // a native upgrade ad even when large cards are also enabled.
                        if(isNativeUpgradeUnit(yahooNativeAdUnit)) {
                            smAd = new SMNativeUpgradeAd(yahooNativeAdUnit, adViewTag.getContainerObj());
                            smAd.setIsNativeUpgrade(true);
                            downloadAdImage(smAd);
                        } else {//Large Card Ads are set for general definition

                            // Pencil units become large cards; a unit with none of the checked
                            // images, or with its flag off, yields null.
                            if(isPencilAdUnit(yahooNativeAdUnit)){
                                if (adViewTag.getScrolling()
                                        && SMAdManager.getInstance().isScrollableVideoEnabled(yahooNativeAdUnit.getAdUnitSection())) {

                                    // The scrolling variant gets no promotions or flash-sale
                                    // countdown, unlike the static one below.
                                    smAd = new GraphicalLargeCardAd(yahooNativeAdUnit, adViewTag.getScrolling(),
                                            new QuartileVideoBeacon(adViewTag.getActionsUrls()));

                                }else{
                                    smAd = new GraphicalLargeCardAd(yahooNativeAdUnit);
                                    if (SMAdManager.getInstance().isPromotionsEnabled()) {
                                        if (null != adViewTag.getSMAdPromotions()) {
                                            ((GraphicalLargeCardAd) smAd).setPromotions(adViewTag.getSMAdPromotions());
                                        }
                                        //set if key exist for the flash sale countdown
                                        if (null != adViewTag.getFlashSaleCountDown()) {
                                            ((GraphicalLargeCardAd) smAd).setFlashSaleCountDown(adViewTag.getFlashSaleCountDown());
                                        }
                                    }
                                }
                                smAd.setIsLargeCard(true);
                                downloadAdImage(smAd);
                            }
                        }

                    }
                    break;
                // A lone unit of display type 2 yields null here; getSMAd sends multi-unit groups
                // with that type to createCarouselAd.
                case 2:
                    break;
            }

            return smAd;
        }
        else                            // handle no root object resposne cases
        {
            // The fallback parses the unit again, and unlike the first branch it does not update
            // lastCreativeId.
            AdViewTag adViewTag = new AdViewTag();
            adViewTag.parse(yahooNativeAdUnit);

            //get the usage type
            AdViewTag.UsageType usageType = adViewTag.getUsageType();

            // There is no gradient check here: a 3D HTML unit becomes a large card when the flag
            // allows, and otherwise yields null.
            if (usageType.equals(AdViewTag.UsageType.HTML_3D)
                    && SMAdManager.getInstance().is3DFormatEnabled(yahooNativeAdUnit.getAdUnitSection())) {
                Html3DAsset g3dHtmlObj = adViewTag.get3DHtmlObj();
                if (SMAdManager.getInstance().isLargeCardEnabled(yahooNativeAdUnit.getAdUnitSection())) {
                    smAd = new GraphicalLargeCardAd(yahooNativeAdUnit);
                    smAd.setIsLargeCard(true);

                    ((GraphicalLargeCardAd) smAd).setHasLargeCard3DHtml(true);
                    ((GraphicalLargeCardAd) smAd).set3DHtmlUrl(g3dHtmlObj.html3Durl);
                    if (SMAdManager.getInstance().isPromotionsEnabled()) {
                        if (null != adViewTag.getSMAdPromotions()) {
                            ((GraphicalLargeCardAd) smAd).setPromotions(adViewTag.getSMAdPromotions());
                        }
                        //set if key exist for the flash sale countdown
                        if (null != adViewTag.getFlashSaleCountDown()) {
                            ((GraphicalLargeCardAd) smAd).setFlashSaleCountDown(adViewTag.getFlashSaleCountDown());
                        }
                    }
                }
                downloadAdImage(smAd);

            }else {
                if(isNativeUpgradeUnit(yahooNativeAdUnit)){
                    // This constructor takes no container object, unlike the native upgrade case
                    // in the first branch.
                    smAd = new SMNativeUpgradeAd(yahooNativeAdUnit);
                    smAd.setIsNativeUpgrade(true);
                    downloadAdImage(smAd);

                }else{//Cases when root object and relevant image size is null

                    if(isPencilAdUnit(yahooNativeAdUnit)){
                        if(adViewTag.getScrolling()&& SMAdManager.getInstance().isScrollableVideoEnabled(yahooNativeAdUnit.getAdUnitSection())){
                            smAd = new GraphicalLargeCardAd(yahooNativeAdUnit, adViewTag.getScrolling(),
                                    new QuartileVideoBeacon(adViewTag.getActionsUrls()));
                        }else{
                            smAd = new GraphicalLargeCardAd(yahooNativeAdUnit);
                            if (SMAdManager.getInstance().isPromotionsEnabled()) {
                                if (null != adViewTag.getSMAdPromotions()) {
                                    ((GraphicalLargeCardAd) smAd).setPromotions(adViewTag.getSMAdPromotions());
                                }
                                //set if key exist for the flash sale countdown
                                if (null != adViewTag.getFlashSaleCountDown()) {
                                    ((GraphicalLargeCardAd) smAd).setFlashSaleCountDown(adViewTag.getFlashSaleCountDown());
                                }
                            }
                        }

                        smAd.setIsLargeCard(true);
                        downloadAdImage(smAd);

                    }
                }

            }

            return smAd;
        }

    }

    /**
     * The 1200 by 627 image wins: when it is present the large card flag decides, even if smaller
     * images also exist. Otherwise any of the 180, 627 square or 82 square images lets the pencil
     * flag decide, and a unit with none of them gives false.
     */
    public final boolean isPencilAdUnit(YahooNativeAdUnit yahooNativeAdUnit){

        if(null != yahooNativeAdUnit.get1200By627Image()) {
            return SMAdManager.getInstance().isLargeCardEnabled(yahooNativeAdUnit.getAdUnitSection());
        }
        else if(null != yahooNativeAdUnit.get180By180Image()
                ||null != yahooNativeAdUnit.get627By627Image()
                ||null != yahooNativeAdUnit.get82By82Image()){
            return SMAdManager.getInstance().isPencilAdEnabled(yahooNativeAdUnit.getAdUnitSection());
        }
        return false;
    }

    /**
     * Requires the 1200 by 627 image; the per-section native upgrade flag then decides.
     */
    public final boolean isNativeUpgradeUnit(YahooNativeAdUnit yahooNativeAdUnit) {
        if(null != yahooNativeAdUnit.get1200By627Image()){

            return SMAdManager.getInstance().isNativeUpgradeEnabled(yahooNativeAdUnit.getAdUnitSection());
        }
        return false;
    }

    /**
     * Carousel pre-tap formats become large card carousels when either large card flag allows.
     * Otherwise, and for every other format, the group can become a dynamic moments ad or, as a
     * last resort, a native upgrade ad.
     */
    public final SMAd createCarouselAd(List<YahooNativeAdUnit> yahooNativeAdUnitList, AdViewTag adViewTag) {
        SMAd smAd = null;
        AdViewTag.UsageType usageType = adViewTag.getUsageType();

        String preTapFormat = adViewTag.getPreTapFormat();

        if (preTapFormat.equals("CAROUSEL") || preTapFormat.equals("TEXT_OR_CAROUSEL") || preTapFormat.equals("DPA_PORTRAIT_CAROUSEL")) {
            // The large card carousel flag takes precedence and copies no promotions; the plain
            // large card carousel below copies promotions when they are enabled.
            if (SMAdManager.getInstance().isLargeCardCarouselEnabled(yahooNativeAdUnitList.get(0).getAdUnitSection())) {
                ArrayList<MultiImageAsset> mMultiImageAssets = adViewTag.getMultiImageAssetList();

                smAd = new GraphicalLargeCardAd(mMultiImageAssets, yahooNativeAdUnitList);

                smAd.setIsLargeCard(true);
                ((GraphicalLargeCardAd) smAd).setIsLargeCardCarousel(true);
            } else if (SMAdManager.getInstance().isLargeCardEnabled(yahooNativeAdUnitList.get(0).getAdUnitSection())) {
                ArrayList<MultiImageAsset> mMultiImageAssets = adViewTag.getMultiImageAssetList();

                smAd = new GraphicalLargeCardAd(mMultiImageAssets, yahooNativeAdUnitList);
                smAd.setIsLargeCard(true);
                ((GraphicalLargeCardAd) smAd).setIsCarousel(true);
                if (SMAdManager.getInstance().isPromotionsEnabled()) {
                    if (null != adViewTag.getSMAdPromotions()) {
                        ((GraphicalLargeCardAd) smAd).setPromotions(adViewTag.getSMAdPromotions());
                    }
                    //set if key exist for the flash sale countdown
                    if (null != adViewTag.getFlashSaleCountDown()) {
                        ((GraphicalLargeCardAd) smAd).setFlashSaleCountDown(adViewTag.getFlashSaleCountDown());
                    }
                }
            }
            if (smAd != null) {
                Log.d(TAG, "preTapFormat: " + adViewTag.getPreTapFormat());
                Log.d(TAG, "preTapFormat handled as large card: " + smAd.getIsLargeCard());
                return smAd;
            }
        }

        // carousel formats without a large card fall through to the dynamic moments handling
        int numYahooNativeAdUnits = yahooNativeAdUnitList.size();
        int count = 0;
        boolean hasBg = true;
        // count equals the group size only on the last iteration, and only when every unit has
        // display type 2, so the block below runs at most once. Example: 3 units all of type 2
        // reach count 3 on the third pass; one unit of another type keeps the block from running.
        for (YahooNativeAdUnit yahooNativeAdUnit : yahooNativeAdUnitList) {
            if (yahooNativeAdUnit.getDisplayType() == 2) {
                count++;
            }

            if (count == numYahooNativeAdUnits) {

                if (SMAdManager.getInstance().isDynamicMomentsAdsEnabled(yahooNativeAdUnitList.get(0).getAdUnitSection())) {

                    String portrait_bg = null;
                    if (usageType.equals(AdViewTag.UsageType.IMAGE_PORTRAIT_BG)) {
                        portrait_bg = adViewTag.getCarouselPortraitBG();
                    }

                    try {
                        // With no background from the tag, the first unit's summary is split on
                        // the marker and the second piece is used. Example: summary
                        // "textDYNAMIC:bg1" splits into "text" and "bg1"; a summary ending at the
                        // marker yields no second piece and leaves the background null.
                        if (portrait_bg == null && yahooNativeAdUnitList.size() > 0 && yahooNativeAdUnitList.get(0) != null
                                && !TextUtils.isEmpty(yahooNativeAdUnitList.get(0).getSummary())) {
                            String[] splitStr = yahooNativeAdUnitList.get(0).getSummary().split(DYNAMIC_PORTRAIT_BACKGROUND_REGEX);
                            if (splitStr != null && splitStr.length > 1) {
                                portrait_bg = splitStr[1];
                            }
                        }
                    } catch (Exception e) {
                        // A failure here is logged as a missing portrait background and leaves the
                        // background as it was.
                        HashMap<String, Object> smAdEvent = new HashMap<>();
                        smAdEvent.put("ad_id",yahooNativeAdUnitList.get(0).getCreativeId());
                        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SM_CAROUSEL_AD_PORTRAIT_BACKGROUND_MISSING, Config.EventTrigger.UNCATEGORIZED, smAdEvent);
                        e.printStackTrace();
                    }

                    // hasBg turns false only when the dynamic block ran and found no background;
                    // an empty background string keeps it true but still builds no ad.
                    if (portrait_bg == null) {
                        hasBg = false;
                    }

                    if (!TextUtils.isEmpty(portrait_bg)) {
                        String bgColor = adViewTag.getBgColor();
                        smAd = new SMDynamicMomentsAd(yahooNativeAdUnitList, portrait_bg, bgColor);
                        smAd.setFlashSalePrefix(adViewTag.getFlashSalePrefix());
                    }
                }
            }
        }
        // The native upgrade fallback replaces smAd only for the CAROUSEL and TEXT_OR_CAROUSEL
        // formats, not for DPA_PORTRAIT_CAROUSEL.
        if(!hasBg && isNativeUpgradeUnit(yahooNativeAdUnitList.get(0))
                &&(adViewTag.getPreTapFormat().equals("CAROUSEL")
                || adViewTag.getPreTapFormat().equals("TEXT_OR_CAROUSEL"))){
            smAd = new SMNativeUpgradeAd(yahooNativeAdUnitList.get(0), adViewTag.getContainerObj());
            smAd.setIsNativeUpgrade(true);
        }

        return smAd;
    }

    /**
     * Downloads the image of the ad while the image download quota lasts
     *
     * @param smAd Ad object whose image has to be downloaded
     * @return True if the download was started, else False
     */
    public final boolean downloadAdImage(SMAd smAd) {
        // Panorama, playable and AR ads do not pass through here. When the quota is 0 the ad is
        // still used; only its image download is not started.
        if (smAd != null && imageDownloadQuota > 0) {
            smAd.downloadImage(appContext);
            imageDownloadQuota--;
            return true;
        }
        return false;
    }

    /**
     * Returns whether the next ad is available in the queue or not
     *
     * @return True if available, else False
     */
    public boolean isNextAdAvailable() {
        // True if any native queue holds an ad; display queues are not checked.
        for (String adUnitName : adQueues.keySet()) {
            if (adQueues.get(adUnitName).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refills with no cookies or keywords; onFetched uses it after appending a response.
     */
    public void refillAdIfBelowLimit(String adUnitString) {
        refillQueueIfBelowLimit(adUnitString,null,null);
    }

    /**
     * Fetches ads for every queue that holds fewer ads than its configured queue size
     */
    public void fetchAdsIfBelowLimit() {
        // Asks for a full batch of queueSize ads whenever a native queue is below its size, and
        // refills a display unit through fetchAdsServiceAsync, which adds at most one ad per
        // request.
        for (String adUnitString : adQueues.keySet()) {
            Integer queueSize = queueSizes.get(adUnitString);
            // A unit with no configured size ends the scan, so units after it in the key order are
            // not checked.
            if (queueSize == null) {
                Log.e(TAG, "Queue size not defined - Check Queue Config for: " + adUnitString);
                return;
            }
            if (SMAdManager.getInstance().isNativeAdUnit(adUnitString)) {
                Queue<SMAd> smAdQueue = adQueues.get(adUnitString);
                // A null queue is treated as empty for the size check only; it is not stored in
                // adQueues.
                if (smAdQueue == null) {
                    smAdQueue = new LinkedList<>();
                }
                if (smAdQueue.size() < queueSize) {
                    fetchAds(adUnitString, queueSize);
                }
            } else if (SMAdManager.getInstance().isDisplayAdUnit(adUnitString)) {
                Queue<SMAd> smAds = displayAdQueues.get(adUnitString);
                if (smAds == null) {
                    smAds = new LinkedList<>();
                }
                if (smAds.size() < queueSize) {
                    fetchAdsServiceAsync(adUnitString);
                }
            }
        }
    }

    /**
     * Looks at the queue size for a given ad unit string
     *  @param adUnitString  addId to look at the queue
     * @param queueSize length of the queue
     */
    public void fetchAdsIfBelowLimit(String adUnitString,int queueSize) {
        Queue<SMAd> smAdQueue = adQueues.get(adUnitString);
        // Integer division halves the size: a queueSize of 5 gives 2, so a fetch starts only with
        // 0 or 1 ads left. A unit without a queue never triggers one here.
        if (smAdQueue != null && smAdQueue.size() < (queueSize / 2)) {
            fetchAds(adUnitString, queueSize);
        }
    }

    /**
     * Looks at the queue size for a given ad unit string and calls fetchAds if less than
     * the specified limit
     * @param adUnitString placementName to look at the queue
     */
    public final void refillQueueIfBelowLimit(String adUnitString, Map<String, String> oathCookies, Map<String, String> customKeyVals) {
        // A missing queue counts as empty, so the first call for a configured unit always tries a
        // fetch.
        Queue<SMAd> smAdQueue = adQueues.get(adUnitString);
        Integer queueSize = queueSizes.get(adUnitString);
        if (queueSize == null) {
            Log.e(TAG, "Queue size not defined - Check Queue Config for: " + adUnitString);
            return;
        }

        if (smAdQueue == null || smAdQueue.size() < queueSize) {
            fetchAds(adUnitString, queueSize,oathCookies,customKeyVals);
        }
    }
}
