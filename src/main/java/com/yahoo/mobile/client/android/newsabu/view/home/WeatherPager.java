/*
 * A home-screen header view that shows a swipeable pager of weather pages over a background image,
 * with a typhoon Lottie animation shown only on typhoon pages. setWeatherCard rebuilds the inner
 * Adapter's page list, with typhoon alerts first, then current conditions, then the hourly
 * forecast. It then sizes the header from the background image's aspect ratio and loads the
 * background GIFs with Glide into a map keyed by URL. setBackground picks the drawable for the
 * current page's type. It runs when a page is selected and after each image load. Until a
 * persisted flag is set, the pager gives a one-time hint by scrolling to page 1 and back, and the
 * page-change listener is registered only after that or on the typhoon paths.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.TyphoonAlerts;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherCard;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.WeatherUiHelper;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own page-change listener, but registers itself through the tab strip, not directly
 * on the ViewPager.
 */
public class WeatherPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "WeatherPager";
    private static final String TYPHOON_LOTTIE_JSON = "typhoon.json";
    private static final String TYPHOON_IMAGE_ASSET_FOLDER = "lottie_typhoon/";
    /**
     * Typhoon pages sit at the front of the list because setData adds them before the two weather
     * pages, so the first alert is always at index 0.
     */
    private static final int TYPHOON_FIRST_ONE = 0;
    /**
     * The hint scroll forward is posted this long after the background is settled, and the scroll
     * back follows FIRST_SHOW_SCROLLING_BACK_DELAY_IN_MILLIS after that.
     */
    private static final int FIRST_SHOW_SCROLLING_DELAY_IN_MILLIS = 800;
    private static final int FIRST_SHOW_SCROLLING_BACK_DELAY_IN_MILLIS = 1500;

    private ImageView background;
    private LottieAnimationView lottieAnimationView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private Listener listener;

    private Adapter adapter;
    /**
     * Decoded backgrounds keyed by the URL they were requested with. Entries are added only by the
     * Glide targets. shouldLoadDrawable checks this map, and clear() stops the GIFs before
     * emptying it.
     */
    private Map<String, Drawable> backgroundDrawable = new HashMap<>();
    private String mWoeid = "";

    /**
     * These two URLs are only ever overwritten with non-empty values, so a later card without a
     * typhoon keeps the previous typhoon URL.
     */
    private String permanentBgUrl = "";
    private String typhoonBgUrl = "";
    /**
     * Lower bound for the header height computed from the image ratio.
     */
    private int minHeight;

    private int prevScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * The page selected before the current one, reported to the listener as the previous index.
     */
    private int prevScrollIndex = 0;

    public WeatherPager(Context context) {
        super(context);
        init(context);
    }

    public WeatherPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @DrawableRes
    private int getWeatherFallback() {
        return WeatherUiHelper.isNight() ? R.drawable.bg_weather_pager_night_fallback
                : R.drawable.bg_weather_pager_day_fallback;
    }

    /**
     * The adapter must be set before the tab strip is bound, because the strip reads the pager's
     * adapter. When the first-show flag is unset, the listener is not registered here. The hint
     * runnable or a typhoon load path registers it later, so the hint scroll does not reach
     * onPageSelected.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_weather_pager, this);

        background = (ImageView) findViewById(R.id.background);
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.lottieView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new Adapter();
        viewPager.setAdapter(adapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        tabStrip.setTabGravity(Gravity.CENTER_HORIZONTAL);
        tabStrip.setViewPager(viewPager);

        if (!isFirstShow()) {
            tabStrip.setOnPageChangeListener(this);
        }

        // Read once here and used later when the header height is computed.
        minHeight = context.getResources().getDimensionPixelSize(R.dimen.weather_pager_min_height);

        // The animation is loaded once. setTyphoonAnimation only plays or pauses it and toggles
        // its visibility.
        lottieAnimationView.setImageAssetsFolder(TYPHOON_IMAGE_ASSET_FOLDER);
        lottieAnimationView.setAnimation(TYPHOON_LOTTIE_JSON);
    }

    private boolean isFirstShow() {
        // True until firstShowRunnable stores the flag. The flag lives in SharedStore, so it stays
        // set for new instances of this view too.
        return !SharedStore.getInstance().getBoolean("key_weather_pager_shown", false);
    }

    /**
     * Picks the background for the current page's type. For example, with one alert the pages are
     * [typhoon, overall, hourly]: position 0 uses typhoonBgUrl and positions 1 and 2 use
     * permanentBgUrl. An empty adapter yields TYPE_NONE, which hides the animation and leaves the
     * background unchanged.
     */
    private void setBackground() {
        Resources resources = getResources();
        Drawable bg = null;

        switch (adapter.getDataType(viewPager.getCurrentItem())) {
        case ModelWrapper.TYPE_OVERALL_WEATHER:
        case ModelWrapper.TYPE_HOURLY_WEATHER:
            setTyphoonAnimation(false);
            bg = backgroundDrawable.get(permanentBgUrl);
            // If the image is not cached yet, or is still loading, the day/night fallback resource
            // is shown.
            if (bg == null && resources != null) {
                bg = resources.getDrawable(getWeatherFallback());
            }
            break;
        case ModelWrapper.TYPE_TYPHOON:
            setTyphoonAnimation(true);
            bg = backgroundDrawable.get(typhoonBgUrl);
            if (bg == null && resources != null) {
                bg = resources.getDrawable(R.drawable.bg_home_typhoon_default);
            }
            break;
        default:
            setTyphoonAnimation(false);
            break;
        }

        if (bg != null) {
            // A GifDrawable does not animate until start() is called, so it is started before it
            // is shown.
            if (bg instanceof GifDrawable) {
                GifDrawable drawable = (GifDrawable) bg;
                drawable.start();
                background.setImageDrawable(drawable);
            } else {
                background.setImageDrawable(bg);
            }
        }
    }

    private void setTyphoonAnimation(boolean show) {
        if (show) {
            lottieAnimationView.playAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        } else {
            // Pausing as well as hiding stops the animation from running while it is invisible.
            lottieAnimationView.pauseAnimation();
            lottieAnimationView.setVisibility(View.GONE);
        }
    }

    private boolean shouldLoadDrawable(String url) {
        // An empty URL never triggers a load. A non-empty URL triggers one only until its drawable
        // is stored in the map.
        return StringUtils.isNotEmpty(url) && backgroundDrawable.get(url) == null;
    }

    /**
     * Clears the listener first so no callbacks fire while the data is torn down. GIFs are stopped
     * before their references are dropped.
     */
    public void clear() {
        listener = null;
        adapter.clear();
        for (Drawable drawable : backgroundDrawable.values()) {
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).stop();
            }
        }
        backgroundDrawable.clear();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Leaving IDLE, when a drag starts, asks ancestors not to steal touches, and returning to
        // IDLE releases them. Moves between DRAGGING and SETTLING keep the request in place. For
        // example, the sequence IDLE, DRAGGING, SETTLING, IDLE disallows once and allows once.
        if (prevScrollState != state) {
            if (prevScrollState == ViewPager.SCROLL_STATE_IDLE) {
                requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                requestDisallowInterceptTouchEvent(false);
            }
        }
        prevScrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
        // The previous index is reported before it is overwritten, so the next swipe sees this
        // page as the previous one.
        if (listener != null) {
            listener.onWeatherPagerSwiped(position, prevScrollIndex);
        }
        prevScrollIndex = position;
        setBackground();
    }

    /**
     * Does nothing with one page or none. In that case the flag stays unset, and a later
     * setWeatherCard schedules the hint again. The flag is written right after the forward scroll,
     * so isFirstShow turns false from here on.
     */
    private Runnable firstShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 1) {
                viewPager.setCurrentItem(1, true);
                SharedStore.getInstance().setBoolean("key_weather_pager_shown", true);

                postDelayed(scrollBackRunnable, FIRST_SHOW_SCROLLING_BACK_DELAY_IN_MILLIS);
            }
        }
    };

    /**
     * Scrolls back only if the pager is still on page 1. The page-change listener is attached
     * either way.
     */
    private Runnable scrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            // The page-count check also gates the listener registration, so with fewer than two
            // pages it stays unregistered.
            if (adapter.getCount() > 1) {
                // If the user has already moved off page 1, the pager is left where it is.
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0, true);
                }
                tabStrip.setOnPageChangeListener(WeatherPager.this);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the pages, records the woeid for location clicks, and then either shows a fallback
     * or resolves and loads backgrounds. hasTyphoon requires a non-null alerts object with a
     * non-empty list.
     */
    public void setWeatherCard(@NonNull WeatherCard weatherCard, @Nullable TyphoonAlerts typhoonAlerts) {
        final boolean hasTyphoon = typhoonAlerts != null && !typhoonAlerts.getTyphoon().isEmpty();
        if (adapter.setData(weatherCard, typhoonAlerts)) {
            tabStrip.notifyDataSetChanged();
        }
        mWoeid = weatherCard.getWoeid();

        @DrawableRes int fallbackDrawable = getWeatherFallback();

        // The height is clamped to at least 1 to avoid dividing by zero. For example, 1080x540
        // gives 2.0, and a width of 0 gives 0, which the next check treats as invalid.
        final float ratio = (float) weatherCard.getBackgroundImageWidth() / Math.max(weatherCard.getBackgroundImageHeight(), 1);
        String permanentBackgroundUrl = weatherCard.getBackgroundImageUrl();
        // Only the first alert's background is used for every typhoon page.
        String typhoonBackgroundUrl = hasTyphoon ? typhoonAlerts.getTyphoon().get(0).backgroundUrl : "";

        // With an unusable ratio or URL, the header keeps its size and shows the day/night
        // fallback. The pager does not jump to the typhoon page, and the first-show hint is
        // scheduled directly.
        if (ratio <= 0 || StringUtils.isEmpty(permanentBackgroundUrl)) {
            NewsLog.i(TAG, "Invalid background data, use fallback");
            background.setImageResource(fallbackDrawable);
            if (isFirstShow()) {
                postDelayed(firstShowRunnable, FIRST_SHOW_SCROLLING_DELAY_IN_MILLIS);
            }
        } else {
            // When typhoons exist, the first alert page is brought into view.
            if (hasTyphoon && viewPager.getCurrentItem() != TYPHOON_FIRST_ONE) {
                viewPager.setCurrentItem(TYPHOON_FIRST_ONE, true);
            }
            if (StringUtils.isNotEmpty(permanentBackgroundUrl)) {
                permanentBgUrl = permanentBackgroundUrl;
            }
            if (StringUtils.isNotEmpty(typhoonBackgroundUrl)) {
                typhoonBgUrl = typhoonBackgroundUrl;
            }

            // If every non-empty URL is already cached, the background can be applied right away.
            // Otherwise the work is posted, so getWidth() returns the laid-out width.
            if (!shouldLoadDrawable(permanentBgUrl) && !shouldLoadDrawable(typhoonBgUrl)) {
                setBackground();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Height is width divided by ratio. For example, width 1080 and ratio 2.0
                        // give 540. Anything at or below minHeight becomes minHeight. The same
                        // height is applied to this view, the background and the pager.
                        final int width = getWidth();
                        int height = (int) (width / ratio);
                        if (height <= minHeight) {
                            height = minHeight;
                        }
                        getLayoutParams().height = height;
                        background.getLayoutParams().height = height;
                        viewPager.getLayoutParams().height = height;

                        Context context = getContext();
                        // The view's context must be an Activity, because of the cast. Nothing
                        // loads once the Activity is destroyed, and Glide is given the application
                        // context.
                        if (context != null && !((Activity) context).isDestroyed()) {
                            Context appContext = context.getApplicationContext();

                            if (shouldLoadDrawable(permanentBgUrl)) {
                                final String requestedBgUrl = permanentBgUrl;
                                // override() decodes the GIF at the header's pixel size, so no
                                // further scaling is needed.
                                Glide.with(appContext)
                                        .asGif()
                                        .load(ImageFetcher.forceToHttps(permanentBgUrl))
                                        .dontTransform()
                                        .fallback(fallbackDrawable)
                                        .error(fallbackDrawable)
                                        .override(width, height)
                                        .listener(new RequestListener<GifDrawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                        Target<GifDrawable> target, boolean isFirstResource) {
                                                // On failure the first-show logic still runs. With a
                                                // typhoon the hint is skipped and the listener is
                                                // registered at once, while the flag stays unset.
                                                if (isFirstShow()) {
                                                    if (!hasTyphoon) {
                                                        postDelayed(firstShowRunnable, FIRST_SHOW_SCROLLING_DELAY_IN_MILLIS);
                                                    } else {
                                                        tabStrip.setOnPageChangeListener(WeatherPager.this);
                                                    }
                                                }
                                                // Returning false lets Glide continue its normal
                                                // failure handling for the target.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GifDrawable resource, Object model,
                                                                           Target<GifDrawable> target, DataSource dataSource, boolean
                                                                                   isFirstResource) {
                                                // Returning false lets the resource reach the target
                                                // below.
                                                return false;
                                            }
                                        })
                                        .into(new SimpleTarget<GifDrawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<?
                                                    super GifDrawable> transition) {
                                                // The cache key is the value of permanentBgUrl when
                                                // the image was requested.
                                                backgroundDrawable.put(requestedBgUrl, resource);
                                                // Re-evaluated after caching, so the new GIF shows
                                                // only if the current page is a weather page.
                                                setBackground();
                                                if (isFirstShow()) {
                                                    if (!hasTyphoon) {
                                                        postDelayed(firstShowRunnable, FIRST_SHOW_SCROLLING_DELAY_IN_MILLIS);
                                                    } else {
                                                        tabStrip.setOnPageChangeListener(WeatherPager.this);
                                                    }
                                                }
                                            }
                                        });
                            }

                            if (shouldLoadDrawable(typhoonBgUrl)) {
                                // Captured for the same reason as requestedBgUrl, so the cache key
                                // does not follow later changes to typhoonBgUrl.
                                final String requestedTyphoonUrl = typhoonBgUrl;
                                // Show the default typhoon background while the image loads.
                                background.setImageResource(R.drawable.bg_home_typhoon_default);

                                Glide.with(appContext)
                                        .asGif()
                                        .load(ImageFetcher.forceToHttps(typhoonBgUrl))
                                        .dontAnimate()
                                        .dontTransform()
                                        .fallback(R.drawable.bg_home_typhoon_default)
                                        .error(R.drawable.bg_home_typhoon_default)
                                        .override(width, height)
                                        .into(new SimpleTarget<GifDrawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<?
                                                    super GifDrawable> transition) {
                                                // setBackground shows this image only while a
                                                // typhoon page is current.
                                                backgroundDrawable.put(requestedTyphoonUrl, resource);
                                                setBackground();
                                            }
                                        });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports the woeid from the most recent setWeatherCard at the time of the click.
     */
    private OnClickListener locationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onWoeidSelectorClicked(mWoeid);
            }
        }
    };

    private OnClickListener typhoonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The alert is taken from the pager's current item, not from the clicked view, so the
            // clicked page must be the current one.
            ModelWrapper wrapper = adapter.getItem(viewPager.getCurrentItem());
            if (wrapper instanceof TyphoonWeather) {
                if (listener != null) {
                    TyphoonAlerts.Alert alert = ((TyphoonWeather) wrapper).mAlert;
                    if (alert != null) {
                        listener.onWeatherAlertClicked(alert.pageUrl, alert.url, alert.title, alert.summary, alert.name);
                    }
                }
            }
        }
    };

    /**
     * Callbacks to the host. All three are skipped while no listener is set, including after
     * clear().
     */
    public interface Listener {

        void onWoeidSelectorClicked(String woeid);

        void onWeatherPagerSwiped(int newPageIndex, int previousPageIndex);

        void onWeatherAlertClicked(String pageUrl, String url, String title, String summary, String alertJson);

    }

    /**
     * The private constructor limits subclasses to the classes nested here. The type constants
     * drive the layout choice, the background choice and the click wiring.
     */
    public abstract static class ModelWrapper {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_OVERALL_WEATHER = 1;
        public static final int TYPE_HOURLY_WEATHER = 2;
        public static final int TYPE_TYPHOON = 3;

        private ModelWrapper() {/* Intentionally blank */}

        public abstract int getDataType();
    }

    public static class OverallWeather extends ModelWrapper {
        public WeatherCard mWeatherCard;

        public OverallWeather(WeatherCard weatherCard) {
            mWeatherCard = weatherCard;
        }

        @Override
        public int getDataType() {
            return TYPE_OVERALL_WEATHER;
        }
    }

    public static class HourlyWeather extends ModelWrapper {
        /**
         * Holds the hourly list obtained from the card. Adapter.clear() empties that list and
         * drops the reference.
         */
        public List<WeatherCard.Hourly> mHourlyList;

        public HourlyWeather(WeatherCard weatherCard) {
            mHourlyList = weatherCard.getHourlyList();
        }

        @Override
        public int getDataType() {
            return TYPE_HOURLY_WEATHER;
        }
    }

    public static class TyphoonWeather extends ModelWrapper {
        public TyphoonAlerts.Alert mAlert;

        public TyphoonWeather(TyphoonAlerts.Alert typhoonAlert) {
            mAlert = typhoonAlert;
        }

        @Override
        public int getDataType() {
            return TYPE_TYPHOON;
        }
    }

    /**
     * Turns an update time in milliseconds into text like 03-07 9:05. One static Date and
     * formatter are reused and mutated on each call.
     */
    public static class TyphoonLastUpdateTime {
        private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd H:mm");
        private static final Date mDate = new Date();

        private TyphoonLastUpdateTime() {/* Intentionally blank */}

        public static String format(long timeInMillis) {
            mDate.setTime(timeInMillis);
            return mSimpleDateFormat.format(mDate);
        }
    }

    /**
     * The page order comes from setData. Page views are built once per position and cached in
     * mPageViews until the data is reset.
     */
    public class Adapter extends PagerAdapter {

        private List<ModelWrapper> mDataList;
        private SparseArray<View> mPageViews;

        public Adapter() {
            mDataList = new ArrayList<>();
            mPageViews = new SparseArray<>();
        }

        /**
         * Drops each wrapper's payload, then the list and the view cache, so getCount() returns 0
         * afterwards.
         */
        public void clear() {
            for (ModelWrapper wrapper : mDataList) {
                switch (wrapper.getDataType()) {
                    case ModelWrapper.TYPE_OVERALL_WEATHER:
                        OverallWeather overallWeather = (OverallWeather) wrapper;
                        overallWeather.mWeatherCard = null;
                        break;

                    case ModelWrapper.TYPE_HOURLY_WEATHER:
                        HourlyWeather hourlyWeather = (HourlyWeather) wrapper;
                        List<WeatherCard.Hourly> hourlyList = hourlyWeather.mHourlyList;
                        if (hourlyList != null) {
                            hourlyList.clear();
                            hourlyWeather.mHourlyList = null;
                        }
                        break;

                    case ModelWrapper.TYPE_TYPHOON:
                        TyphoonWeather typhoonWeather = (TyphoonWeather) wrapper;
                        typhoonWeather.mAlert = null;
                        break;

                    default:
                        /* Intentionally blank */
                        break;
                }
            }
            mDataList.clear();
            mPageViews.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getContext();
            if (position >= mDataList.size() || context == null) {
                return null;
            }

            View view = mPageViews.get(position);
            if (view == null) {
                int dataType = mDataList.get(position).getDataType();

                switch (dataType) {
                    case ModelWrapper.TYPE_OVERALL_WEATHER:
                        view = LayoutInflater.from(context).inflate(R.layout.view_weather_pager_first, container, false);
                        break;

                    case ModelWrapper.TYPE_HOURLY_WEATHER:
                        view = LayoutInflater.from(context).inflate(R.layout.view_weather_pager_second, container, false);
                        break;

                    case ModelWrapper.TYPE_TYPHOON:
                        view = LayoutInflater.from(context).inflate(R.layout.view_weather_pager_typhoon, container, false);
                        break;

                    default: {
                        view = new View(context);
                        break;
                    }
                }

                // Binding happens only when the view is first built. New data reaches the pages
                // because setData clears the cache.
                bindPage(view, position);
                mPageViews.put(position, view);
            }
            setOnClickListener(view);
            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * Fills the page from its wrapper and tags the view with its type, which
         * setupClickListener reads later. A wrapper whose payload is already null leaves the
         * inflated layout as it is.
         */
        private void bindPage(View view, int position) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            ModelWrapper wrapper = mDataList.get(position);
            int dataType = wrapper.getDataType();

            switch (dataType) {
                case ModelWrapper.TYPE_OVERALL_WEATHER:
                    OverallWeather weatherFirst = (OverallWeather) wrapper;
                    WeatherCard weatherFirstCard = weatherFirst.mWeatherCard;
                    if (weatherFirstCard != null) {
                        ((TextView) view.findViewById(R.id.city)).setText(weatherFirstCard.getCity());
                        ((ImageView) view.findViewById(R.id.rainIcon)).setImageResource(WeatherUiHelper.getRainProbabilityIcon
                                (context, weatherFirstCard.getPop()));
                        ((TextView) view.findViewById(R.id.rainProbability)).setText(context.getString(R.string.float_percentage,
                                weatherFirstCard.getPop()));
                        ((ImageView) view.findViewById(R.id.weatherIcon)).setImageResource(WeatherUiHelper.getWeatherIconResource
                                (context, weatherFirstCard.getCode(), true));
                        ((TextView) view.findViewById(R.id.degree)).setText(String.valueOf(weatherFirstCard.getTemp()));

                        // Stores the info container as a tag, so the location click listener can
                        // find it without a lookup.
                        view.setTag(R.id.rlInfoContainer, view.findViewById(R.id.rlInfoContainer));
                    }
                    break;

                case ModelWrapper.TYPE_HOURLY_WEATHER:
                    HourlyWeather weatherSecond = (HourlyWeather) wrapper;
                    List<WeatherCard.Hourly> secondHorus = weatherSecond.mHourlyList;
                    // Fills up to five fixed slots. For example, 3 entries show slots 1 to 3 and
                    // hide 4 and 5, and entries past the fifth are ignored. An empty list leaves
                    // all slots as inflated.
                    if (secondHorus != null && !secondHorus.isEmpty()) {
                        int hourlyIndexSize = secondHorus.size();
                        int[] hoursLayout = new int[]{R.id.hourly1, R.id.hourly2, R.id.hourly3, R.id.hourly4, R.id.hourly5};
                        for (int i = 0; i < hoursLayout.length; i++) {
                            if (i < hourlyIndexSize) {
                                WeatherCard.Hourly hour = secondHorus.get(i);
                                View hourlyLayout = view.findViewById(hoursLayout[i]);
                                ((TextView) hourlyLayout.findViewById(R.id.time)).setText(hour.time);
                                ((ImageView) hourlyLayout.findViewById(R.id.weather)).setImageResource(WeatherUiHelper
                                        .getWeatherIconResource(context, hour.code, false));
                                ((TextView) hourlyLayout.findViewById(R.id.temperature)).setText(new StringBuilder(" ").append(hour.temp)
                                        .append("\u00B0").toString());
                                hourlyLayout.setVisibility(VISIBLE);
                            } else {
                                View hourlyLayout = view.findViewById(hoursLayout[i]);
                                hourlyLayout.setVisibility(GONE);
                            }
                        }
                    }
                    break;

                case ModelWrapper.TYPE_TYPHOON:
                    TyphoonWeather weatherTyphoon = (TyphoonWeather) wrapper;
                    TyphoonAlerts.Alert alert = weatherTyphoon.mAlert;
                    if (alert != null) {
                        ((TextView) view.findViewById(R.id.tvTitle)).setText(alert.title);
                        ((TextView) view.findViewById(R.id.tvStatus)).setText(alert.status);
                        ((TextView) view.findViewById(R.id.tvUpdateTime)).setText(TyphoonLastUpdateTime.format(alert.lastUpdateTime * 1000L));
                        ((TextView) view.findViewById(R.id.tvSummary)).setText(alert.summary);
                    }
                    break;

                default:
                    // Unknown types are recorded as TYPE_NONE, so no click listener is wired.
                    dataType = ModelWrapper.TYPE_NONE;
                    break;
            }

            // Set tag for clear.
            view.setTag(R.id.type, dataType);
        }

        private void setOnClickListener(View pageView) {
            setupClickListener(pageView, (Integer) pageView.getTag(R.id.type), false);
        }

        private void clearOnClickListener(View pageView) {
            setupClickListener(pageView, (Integer) pageView.getTag(R.id.type), true);
        }

        /**
         * Only the overall page, through its tagged container, and typhoon pages are clickable.
         * With clear true, the same branches remove the listener instead.
         */
        private void setupClickListener(View pageView, Integer type, boolean clear) {
            if (pageView != null && type != null) {
                switch (type) {
                    case ModelWrapper.TYPE_OVERALL_WEATHER:
                        View locationView = (View) pageView.getTag(R.id.rlInfoContainer);
                        if (locationView != null) {
                            locationView.setOnClickListener(clear ? null : locationClickListener);
                        }
                        break;

                    case ModelWrapper.TYPE_TYPHOON:
                        pageView.setOnClickListener(clear ? null : typhoonClickListener);
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the listener before detaching the view. The view stays in mPageViews for
            // reuse.
            if (view instanceof View) {
                clearOnClickListener((View) view);
                container.removeView((View) view);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        public int getDataType(int position) {
            // Out-of-range positions, including any position in an empty adapter, map to
            // TYPE_NONE.
            return position < mDataList.size() ? mDataList.get(position).getDataType() : ModelWrapper.TYPE_NONE;
        }

        public ModelWrapper getItem(int position) {
            return position < mDataList.size() ? mDataList.get(position) : null;
        }

        /**
         * Replaces all pages and the view cache and notifies the pager. It returns false only for
         * a null card. For example, two alerts give [typhoon, typhoon, overall, hourly] and
         * getCount() is 4.
         */
        public boolean setData(@NonNull WeatherCard weatherCard, @Nullable TyphoonAlerts typhoonAlerts) {
            if (weatherCard != null) {
                mDataList.clear();
                mPageViews.clear();
                if (typhoonAlerts != null) {
                    List<TyphoonAlerts.Alert> itemList = typhoonAlerts.getTyphoon();
                    for (TyphoonAlerts.Alert alert : itemList) {
                        mDataList.add(new TyphoonWeather(alert));
                    }
                }
                mDataList.add(new OverallWeather(weatherCard));
                mDataList.add(new HourlyWeather(weatherCard));
                notifyDataSetChanged();
                return true;
            }
            return false;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, which
            // matches the cleared view cache.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every tab is labelled with a bullet, so the strip draws one dot per page.
            return "\u2022";
        }
    }

}
