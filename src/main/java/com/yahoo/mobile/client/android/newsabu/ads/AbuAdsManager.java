/*
 * Keeps pools of ready ad batches for the news stream, article pages and the home tab, and hands
 * them out one batch at a time. A lazily built singleton owns the ad UI manager; init builds four
 * fetchers (card stream, thumbnail stream, article, home) and starts them, so init must run before
 * any getter. Each getter tops up its fetcher when the pool falls to its low mark, then removes
 * and returns the head batch, or null when none is ready. A fetcher posts itself to a shared
 * Handler, requests its ad spaces, turns each response into BatchedAD lists in makeAdsList, and
 * re-posts every ten seconds until its pool is full or six failures in a row stop it.
 */
package com.yahoo.mobile.client.android.newsabu.ads;

import com.yahoo.mobile.client.android.newsabu.account.TaggedLogger;

import android.content.Context;
import android.os.Handler;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdSpace;
import com.yahoo.mobile.client.share.android.ads.AdUIManager;
import com.yahoo.mobile.client.share.android.ads.AdUnitPlacementPolicy;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.YahooAdUIManagerFactory;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.StreamStyleManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AbuAdsManager {
    /**
     * Low and high marks per pool: a getter starts a fetch when its list holds MIN batches or
     * fewer, and a fetch cycle keeps going while the list is below MAX.
     */
    private static final long STREAM_AD_SIZE_MIN            = 5;
    private static final long STREAM_AD_SIZE_MAX            = 10;
    private static final long HOME_AD_SIZE_MIN              = 2;
    private static final long HOME_AD_SIZE_MAX              = 3;
    private static final long ARTICLE_AD_SIZE_MIN           = 3;
    private static final long ARTICLE_AD_SIZE_MAX           = 5;
    /**
     * Delay between repeated requests, both for refilling and for retrying after a failure.
     */
    private static final long AD_FETCH_INTERVAL_DEFAULT     = 10 * 1000L;
    /**
     * A fetcher waits up to 10 times, 800 ms each (about 8 s in all), for the Flurry ad module to
     * exist before it gives up.
     */
    private static final int MAX_COUNT_OF_DELAY_FETCH_FOR_INIT_NOT_READY    = 10;
    private static final long DELAY_FETCHING_FOR_INIT_MS    = 800L;
    private static final String TAG = AbuAdsManager.class.getSimpleName();
    /**
     * The fetchers and context are static, so they are shared by every instance, including one
     * installed through setInstance.
     */
    private static AbuAdsManager            sManager;
    private static Context                  mContext;
    private final YahooAdUIManager          adUiManager;
    private static StreamAdsFetcher         thumbnailStreamAdsFetcher;
    private static StreamAdsFetcher         cardStreamAdsFetcher;
    private static ArticleAdsFetcher        articleAdsFetcher;
    private static HomeAdsFetcher           homeAdsFetcher;
    private boolean                         hasHomeTab;

    private AbuAdsManager(Context context) {
        adUiManager = (YahooAdUIManager) YahooAdUIManagerFactory.createUIManager("YOUR_FLURRY_API_KEY", context);
    }

    /**
     * The first call fixes the singleton to the application context; later calls ignore their
     * argument.
     */
    public static AbuAdsManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new AbuAdsManager(context.getApplicationContext());
            mContext = context.getApplicationContext();
        }

        return sManager;
    }

    /**
     * mContext is only set in getInstance, so init on an instance installed here uses whatever
     * context an earlier getInstance stored.
     */
    public static void setInstance(AbuAdsManager abuAdsManager) {
        sManager = abuAdsManager;
    }

    /**
     * True when either the upper or the lower list holds 5 or fewer batches.
     */
    private boolean shouldFetchStreamAds(StreamAdsFetcher streamAdsFetcher) {
        return streamAdsFetcher.getAdsList().size() <= STREAM_AD_SIZE_MIN ||
                streamAdsFetcher.getExtraAdsList().size() <= STREAM_AD_SIZE_MIN;
    }

    public BatchedAD getArticleAdsBatch() {
        // The fetch only posts a request, so the batch returned comes from what is already pooled,
        // never from this fetch.
        if (articleAdsFetcher.getAdsList().size() <= ARTICLE_AD_SIZE_MIN) {
            articleAdsFetcher.fetchAds();
        }
        if (!articleAdsFetcher.getAdsList().isEmpty()) {
            return articleAdsFetcher.getAdsList().remove(0);
        }
        return null;
    }

    public Ad getArticleAdsSingle() {
        if (articleAdsFetcher.getAdsList().size() <= ARTICLE_AD_SIZE_MIN) {
            articleAdsFetcher.fetchAds();
        }

        // Empty batches at the head are removed; the first non-empty batch stays in the list and
        // its getAd result is returned, so the loop ends on an ad or an empty list.
        BatchedAD batchedAD;
        while (!articleAdsFetcher.getAdsList().isEmpty()) {
            batchedAD = articleAdsFetcher.getAdsList().get(0);
            if (batchedAD.size() > 0) {
                return batchedAD.getAd();
            } else {
                articleAdsFetcher.getAdsList().remove(0);
            }
        }
        return null;
    }

    public BatchedAD getHomeAds() {
        // No fetch is started without a home tab, so the pool is then only what is already in it.
        if (hasHomeTab && homeAdsFetcher.getAdsList().size() <= HOME_AD_SIZE_MIN) {
            homeAdsFetcher.fetchAds();
        }

        if (!homeAdsFetcher.getAdsList().isEmpty()) {
            return homeAdsFetcher.getAdsList().remove(0);
        }
        return null;
    }

    public AdUnitPlacementPolicy getPlacementPolicy() {
        return adUiManager.getPlacementPolicy(null);
    }

    public BatchedAD getStreamAds(boolean isUpperHalf) {
        NewsLog.d(TAG, "getStreamAds(): is upper half? " + isUpperHalf);

        // Both stream fetchers are topped up on every call whichever style is active, so both
        // pools stay filled.
        if (shouldFetchStreamAds(cardStreamAdsFetcher)) {
            cardStreamAdsFetcher.fetchAds();
        }
        if (shouldFetchStreamAds(thumbnailStreamAdsFetcher)) {
            thumbnailStreamAdsFetcher.fetchAds();
        }

        // Card view picks the card fetcher, otherwise the thumbnail one; isUpperHalf chooses the
        // list filled from the first half of the unit ids over the one filled from the second
        // half.
        if (StreamStyleManager.isOpenCardView()) {
            if (isUpperHalf) {
                if (!cardStreamAdsFetcher.getAdsList().isEmpty()) {
                    return cardStreamAdsFetcher.getAdsList().remove(0);
                }
            } else {
                if (!cardStreamAdsFetcher.getExtraAdsList().isEmpty()) {
                    return cardStreamAdsFetcher.getExtraAdsList().remove(0);
                }
            }
        } else {
            if (isUpperHalf) {
                if (!thumbnailStreamAdsFetcher.getAdsList().isEmpty()) {
                    return thumbnailStreamAdsFetcher.getAdsList().remove(0);
                }
            } else {
                if (!thumbnailStreamAdsFetcher.getExtraAdsList().isEmpty()) {
                    return thumbnailStreamAdsFetcher.getExtraAdsList().remove(0);
                }
            }
        }

        return null;
    }

    /**
     * The fetchers are created only here, so getters before init fail on null; calling it again
     * replaces them with new, empty fetchers.
     */
    public void init() {

        hasHomeTab = ConfigManager.getInstance(mContext).isWithHomeTab();

        // Card and thumbnail fetchers request the same ten unit ids; they differ only in that the
        // thumbnail one drops ads whose media type is 1.
        cardStreamAdsFetcher = new StreamAdsFetcher(adUiManager,
                "7NewsCardAdUnit1,7NewsCardAdUnit2,7NewsCardAdUnit3,7NewsCardAdUnit4,7NewsCardAdUnit5,7NewsCardAdUnit6,7NewsCardAdUnit7,7NewsCardAdUnit8,7NewsCardAdUnit9,7NewsCardAdUnit10",
                false);
        thumbnailStreamAdsFetcher = new StreamAdsFetcher(adUiManager,
                "7NewsCardAdUnit1,7NewsCardAdUnit2,7NewsCardAdUnit3,7NewsCardAdUnit4,7NewsCardAdUnit5,7NewsCardAdUnit6,7NewsCardAdUnit7,7NewsCardAdUnit8,7NewsCardAdUnit9,7NewsCardAdUnit10",
                true);
        articleAdsFetcher = new ArticleAdsFetcher(adUiManager, "7NewsContentAdUnit", true);
        homeAdsFetcher = new HomeAdsFetcher(adUiManager,
                "StreamHomeTabAdUnit1,StreamHomeTabAdUnit2,StreamHomeTabAdUnit3,StreamHomeTabAdUnit4,StreamHomeTabAdUnit5,StreamHomeTabAdUnit6,StreamHomeTabAdUnit7,StreamHomeTabAdUnit8,StreamHomeTabAdUnit9,StreamHomeTabAdUnit10",
                true);

        // Starts all pools filling at once; the home pool only when the config reports a home tab.
        cardStreamAdsFetcher.fetchAds();
        thumbnailStreamAdsFetcher.fetchAds();
        articleAdsFetcher.fetchAds();
        if (hasHomeTab) {
            homeAdsFetcher.fetchAds();
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Turns every returned ad unit into one batch holding all of its ads; the pool counts as full
     * at 5 batches.
     */
    public static final class ArticleAdsFetcher extends AdsFetcher {
        public ArticleAdsFetcher(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            super(adUIManager, unitIds, denyVideoAds);
        }

        @Override
        public void makeAdsList() {
            if (mSortedMap.isEmpty()) {
                NewsLog.e(TAG, "ArticleAdsFetcher.mSortedMap is empty!");
                return;
            }
            List<Ad> ads;
            for (Map.Entry<String, List<YahooAdUnit>> entry : mSortedMap.entrySet()) {
                List<YahooAdUnit> yahooAdUnits = entry.getValue();
                if (yahooAdUnits.isEmpty()) {
                    continue;
                }
                for (YahooAdUnit yahooAdUnit : yahooAdUnits) {
                    BatchedAD item = new BatchedAD();
                    ads = yahooAdUnit.getAds();
                    if (!ads.isEmpty()) {
                        for (Ad ad : ads) {
                            item.addAd(ad);
                        }
                    }
                    if (item.size() > 0) {
                        adsList.add(item);
                    }
                }
            }
        }

        @Override
        public void makeSpaceList(String unitIds) {
            // Each comma-separated id becomes its own AdSpace, all requested together in one call
            // by run.
            String[] unitIdArr = unitIds.split(",");
            for (String unitId : unitIdArr) {
                spaceList.add(new AdSpace(unitId, 10));
            }
        }

        @Override
        public boolean shouldFetchMore() {
            return adsList.size() < ARTICLE_AD_SIZE_MAX;
        }

    }

    /**
     * Splits its unit ids into two halves requested separately, filling adsList from the first
     * half and extraAdsList from the second; getStreamAds calls these the upper and lower halves.
     */
    public static final class StreamAdsFetcher extends AdsFetcher {

        private static final int MAX_SERVE_UNITS = 10;
        private List<BatchedAD> extraAdsList;
        private List<AdSpace> extraSpaceList;
        private List<BatchedAD> makeAdsListBuffer;

        public StreamAdsFetcher(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            super(adUIManager, unitIds, denyVideoAds);
        }

        public List<BatchedAD> getExtraAdsList() {
            return extraAdsList;
        }

        @Override
        public void init(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            // These are created here, not at declaration, because the base constructor calls init,
            // which calls makeSpaceList, before this class's field initializers would run; an
            // initializer would also wipe what makeSpaceList stored.
            makeAdsListBuffer = new ArrayList<>();
            extraSpaceList = new ArrayList<>();
            extraAdsList = new ArrayList<>();
            super.init(adUIManager, unitIds, denyVideoAds);
        }

        @Override
        public void makeAdsList() {
            if (mSortedMap.isEmpty()) {
                NewsLog.e(TAG, "StreamAdsFetcher.mSortedMap is empty!");
                return;
            }
            // Each response covers one half only; matching the first upper-half id against the
            // smallest key of the sorted response decides which list the new batches join.
            boolean isThisUpper = spaceList.get(0).getAdSpaceName().equals(mSortedMap.firstKey());
            int colSize;
            List<YahooAdUnit> yahooAdUnits;
            Ad ad;
            makeAdsListBuffer.clear();
            // Batch i collects the i-th ad unit of every space, so five spaces each returning 4
            // units give 4 batches of up to 5 ads.
            for (Map.Entry<String, List<YahooAdUnit>> entry : mSortedMap.entrySet()) {
                yahooAdUnits = entry.getValue();
                colSize = yahooAdUnits.size();
                for (int i = 0; i < colSize; ++i) {
                    ad = yahooAdUnits.get(i).getAd();
                    // Adds one empty batch per new index, so the buffer grows to the largest unit
                    // count seen in any space.
                    if (makeAdsListBuffer.size() < colSize) {
                        BatchedAD item = new BatchedAD();
                        makeAdsListBuffer.add(item);
                    }

                    if (!denyVideoAds || ad.getMediaType() != 1) {
                        makeAdsListBuffer.get(i).addAd(ad);
                    }
                }
            }

            for (int i = 0; i < makeAdsListBuffer.size(); ++i) {
                if (isThisUpper) {
                    adsList.add(makeAdsListBuffer.get(i));
                } else {
                    extraAdsList.add(makeAdsListBuffer.get(i));
                }
            }
        }

        @Override
        public void makeSpaceList(String unitIds) {
            String[] unitIdArr = unitIds.split(",");
            int unitIdCount = unitIdArr.length;
            // Accepts 2 to 10 ids; anything else throws from the constructor.
            if (unitIdCount < 2 || unitIdCount > MAX_SERVE_UNITS) {
                NewsLog.e(TAG, "Too many unit id were assigned. Maximum allowed units is " + MAX_SERVE_UNITS);
                throw new UnsupportedOperationException("Too many unit id were assigned. Maximum allowed units is " + MAX_SERVE_UNITS);
            }

            // Integer halving puts the odd id in the second half: 10 ids split 5 and 5, 7 ids
            // split 3 and 4.
            int lyrBoundary = unitIdCount / 2;
            for (int i = 0; i < lyrBoundary; ++i) {
                String unitId = unitIdArr[i];
                spaceList.add(new AdSpace(unitId, 4));
            }

            for (int i = lyrBoundary; i < unitIdCount; ++i) {
                String unitId = unitIdArr[i];
                extraSpaceList.add(new AdSpace(unitId, 4));
            }
        }

        @Override
        public void run() {
            // Each half is requested only while its list is below 10, and both requests report
            // back to this same listener.
            if (adsList.size() < STREAM_AD_SIZE_MAX) {
                adUiManager.fetchAds(spaceList, yahooAdOptions, this);
            }
            if (extraAdsList.size() < STREAM_AD_SIZE_MAX) {
                adUiManager.fetchAds(extraSpaceList, yahooAdOptions, this);
            }
        }

        @Override
        public boolean shouldFetchMore() {
            return adsList.size() < STREAM_AD_SIZE_MAX
                    || extraAdsList.size() < STREAM_AD_SIZE_MAX;
        }
    }

    /**
     * Builds a single batch per response from the first unit of each space, in sorted key order;
     * the pool counts as full at 3 batches.
     */
    public static final class HomeAdsFetcher extends AdsFetcher {
        public HomeAdsFetcher(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            super(adUIManager, unitIds, denyVideoAds);
        }

        @Override
        public void makeAdsList() {
            if (mSortedMap.isEmpty()) {
                NewsLog.e(TAG, "HomeAdsFetcher.mSortedMap is empty!");
                return;
            }
            BatchedAD item = new BatchedAD();
            List<YahooAdUnit> yahooAdUnits;
            Ad ad;
            for (Map.Entry<String, List<YahooAdUnit>> entry : mSortedMap.entrySet()) {
                yahooAdUnits = entry.getValue();
                if (!yahooAdUnits.isEmpty()) {
                    ad = yahooAdUnits.get(0).getAd();
                    if (!denyVideoAds || ad.getMediaType() != 1) {
                        item.addAd(ad);
                    }
                }
            }
            if (item.size() > 0) {
                adsList.add(item);
            }
        }

        @Override
        public void makeSpaceList(String unitIds) {
            String[] unitIdArr = unitIds.split(",");
            for (String unitId : unitIdArr) {
                spaceList.add(new AdSpace(unitId, 1));
            }
        }

        @Override
        public boolean shouldFetchMore() {
            return adsList.size() < HOME_AD_SIZE_MAX;
        }
    }

    /**
     * A Runnable posted to a shared Handler; run starts a request, and the AdFetchListener
     * callbacks decide whether to post it again.
     */
    public static abstract class AdsFetcher implements Runnable, AdUIManager.AdFetchListener {
        /**
         * Static, so one map serves every fetcher; each onAdFetched clears and refills it, and
         * makeAdsList reads it within the same call. Keys sort shorter first, then alphabetically,
         * so "Unit2" comes before "Unit10".
         */
        public static TreeMap<String, List<YahooAdUnit>> mSortedMap
                = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                int s1Length = s.length();
                int s2Length = t1.length();
                if (s1Length == s2Length) { // ascending order
                    return s.compareTo(t1);
                } else {
                    return s1Length - s2Length;
                }
            }
        });
        /**
         * Created when the class loads, so it posts to the looper of the thread that first loads
         * AdsFetcher.
         */
        private static Handler mFetchAdHandler = new Handler();
        private int mFailRetryCount;
        public YahooAdUIManager adUiManager;
        /**
         * True from the start of a fetch cycle until a full pool or a give-up ends it; fetchAds
         * starts no new cycle meanwhile.
         */
        public boolean isFetchingAds;
        public boolean denyVideoAds;
        public YahooAdOptions yahooAdOptions = new YahooAdOptions(null);
        public List<AdSpace> spaceList = new ArrayList<>();
        public List<BatchedAD> adsList = new ArrayList<>();
        /**
         * Counts waits for the Flurry module over the fetcher's whole life; nothing resets it.
         */
        private int delayFetchingForInitCount = 0;
        private Runnable fetchAdsRunnable = this::fetchAds;

        public AdsFetcher(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            init(adUIManager, unitIds, denyVideoAds);
        }

        private void delayFetchingForInit() {
            if (delayFetchingForInitCount < MAX_COUNT_OF_DELAY_FETCH_FOR_INIT_NOT_READY){

                NewsLog.d(TAG, "fetchAds() delay for " + spaceList.get(0).getAdSpaceName());
                // Removing first keeps a single pending retry however often fetchAds is called.
                mFetchAdHandler.removeCallbacks(fetchAdsRunnable);
                mFetchAdHandler.postDelayed(fetchAdsRunnable, DELAY_FETCHING_FOR_INIT_MS);

                delayFetchingForInitCount ++;
            }else {
                NewsLog.d(TAG, "fetchAds() give up for " + spaceList.get(0).getAdSpaceName());
                return;
            }
        }

        private static boolean isFlurryAdsInit(){
            if (FlurryAdModuleInternal.getInstance() == null){
                return false;
            }
            return true;
        }

        public void fetchAds() {
            if (!isFlurryAdsInit()){
                delayFetchingForInit();
                return;
            }
            // A cycle starts only when none is running and the pool is below its high mark; the
            // request itself runs later, when the Handler delivers this Runnable.
            if (!isFetchingAds && shouldFetchMore()) {
                NewsLog.d(TAG, "fetchAds() begins for " + spaceList.get(0).getAdSpaceName() + "...");

                // Removing first keeps at most one queued run of this fetcher.
                mFetchAdHandler.removeCallbacks(this);
                mFetchAdHandler.post(this);

                isFetchingAds = true;
                mFailRetryCount = 0;
            }
        }

        public abstract void makeAdsList();

        public abstract void makeSpaceList(String unitIds);

        public List<BatchedAD> getAdsList() {
            return adsList;
        }

        public void init(YahooAdUIManager adUIManager, String unitIds, boolean denyVideoAds) {
            this.adUiManager = adUIManager;
            this.denyVideoAds = denyVideoAds;
            isFetchingAds = false;
            makeSpaceList(unitIds);
        }

        @Override
        public void onAdFetchFailure(String errorMessage) {
            // Failures whose message mentions the minimum time between requests are not logged but
            // still count toward the retry limit.
            if (errorMessage != null && !errorMessage.contains("Minimum time between requests")) {
                NewsLog.e(TAG, getClass().getSimpleName()
                        + ".onAdFetchFailure(), error: " + errorMessage);
            }
            // Failures 1 to 5 in a row each schedule a retry 10 s later; the sixth ends the cycle
            // and clears the flag so a later fetchAds can start again.
            mFailRetryCount++;
            mFetchAdHandler.removeCallbacks(this);
            if (mFailRetryCount <= 5) {
                mFetchAdHandler.postDelayed(this, AD_FETCH_INTERVAL_DEFAULT);
            } else {
                NewsLog.e(TAG, getClass().getSimpleName() + ".onAdFetchFailure()"
                        + " failed " + mFailRetryCount + " times, stop fetch");
                isFetchingAds = false;
                mFailRetryCount = 0;
            }
        }

        @Override
        public void onAdFetched(Map<String, List<YahooAdUnit>> adUnitsMap) {
            // A success resets the failure streak.
            mFailRetryCount = 0;
            mSortedMap.clear();
            mSortedMap.putAll(adUnitsMap);
            makeAdsList();

            mFetchAdHandler.removeCallbacks(this);

            String tag = getClass().getSimpleName();
            // Keeps polling every 10 s until the subclass reports its pool full; the stream
            // fetcher is not full while either half is below 10.
            if (shouldFetchMore()) {
                NewsLog.d(TAG, tag
                        + ".shouldFetchMore() == true, schedule next fetch in "
                        + AD_FETCH_INTERVAL_DEFAULT
                        + " milliseconds");
                mFetchAdHandler.postDelayed(this, AD_FETCH_INTERVAL_DEFAULT);
            } else {
                TaggedLogger.logConcatenated(tag,
                        ".shouldFetchMore() == false, fetch stop", TAG);
                isFetchingAds = false;
            }
        }

        @Override
        public void run() {
            adUiManager.fetchAds(spaceList, yahooAdOptions, this);
        }

        /**
         * Default high mark of 10 batches; each fetcher in this class overrides it with its own.
         */
        public boolean shouldFetchMore() {
            return adsList.size() < STREAM_AD_SIZE_MAX;
        }
    }
}
