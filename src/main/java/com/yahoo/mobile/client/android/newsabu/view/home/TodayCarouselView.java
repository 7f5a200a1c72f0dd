/*
 * Shows widget items (sports scores, content lists, TV programs, new and rated movies) as a
 * horizontally paged carousel and reports item clicks, game taps, swipes and raw touches to a
 * listener. The nested adapter inflates one layout per widget type and pools pages by item id plus
 * widget type. A reused page is rebound only when its data no longer equals the new item. A
 * pre-draw hook shrinks and shifts side pages before their first frame, and a page change listener
 * keeps an optional base layer showing the current item's image. Detaching empties the adapter, so
 * setData must run again after a reattach.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.TaggedLogger;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.ImageProvider;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.NewMoviesWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.RatingMoviesWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.TvWidgetItem;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.Scoreboard;
import com.yahoo.mobile.common.animation.ZoomOutPageTransformer;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TodayCarouselView extends ViewPager {
    private static final String TAG = "TodayCarouselView";

    /**
     * Scale of a page that is not centered; shared by the page transformer and the pre-draw preset
     * in instantiateItem, so both must use the same value.
     */
    private static final float MIN_SCALE = 0.8f;

    public TodayCarouselView(Context context) {
        super(context);

        init(context);
    }

    public TodayCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Falls back to the top-stories label when the item is null or its display name is null or
     * empty.
     */
    public static String getDisplayName(Context context, ContentListWidgetItem item) {
        String name = item != null ? item.getDisplayName() : null;

        if (StringUtils.isEmpty(name)) {
            name = context.getString(R.string.carousel_type_news_topstories);
        }

        return name;
    }

    @DrawableRes
    public static int getDrawableResIdForSportsGame(String league) {
        if ("nba".equalsIgnoreCase(league)) {
            return R.drawable.bg_today_nba;
        } else if ("cpbl".equalsIgnoreCase(league)) {
            return R.drawable.bg_today_cpbl;
        } else if ("mlb".equalsIgnoreCase(league)) {
            return R.drawable.bg_today_mlb;
        } else {
            return R.drawable.bg_smarttop_fallback;
        }
    }

    /**
     * Padding and the transformer margin use the same horizontal offset. With clipping to padding
     * off, the neighboring pages stay visible inside that side padding.
     */
    private void init(Context context) {
        Resources res = context.getResources();

        int margin = res.getDimensionPixelOffset(R.dimen.today_carousel_horizontal_padding);
        int verticalPadding = res.getDimensionPixelOffset(R.dimen.today_carousel_vertical_padding);

        setPadding(margin, verticalPadding, margin, verticalPadding);

        // Keeps two pages on each side of the current one attached, so up to five pooled pages can
        // be live at once.
        setOffscreenPageLimit(2);
        setPageTransformer(true, new ZoomOutPageTransformer(MIN_SCALE, margin));

        adapter = new Adapter(this);
        setAdapter(adapter);

        setClipToPadding(false);

        // A swipe is reported only when scrolling settles into idle from another state and the
        // settled page differs from the last reported one. For example, with prevScrollIndex 0, a
        // fling that ends on page 2 reports (2, 0) and then stores 2. A drag that springs back to
        // page 0 reports nothing.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == SCROLL_STATE_IDLE && scrollState != state) {
                    final int currentItem = getCurrentItem();
                    if (currentItem != prevScrollIndex) {
                        if (listener != null) {
                            listener.onCarouselSwiped(currentItem, prevScrollIndex);
                        }

                        prevScrollIndex = currentItem;
                    }
                }

                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateBaseLayerImage();
            }
        });
    }

    /**
     * Created once in init and kept across detach so onAttachedToWindow can hand the same instance
     * back to the pager.
     */
    private Adapter adapter;

    private TodayCarouselListener listener;
    /**
     * Optional layer drawn with the pager that shows the current item's image or league
     * background. It stays null until bindBaseLayer is called, and every base-layer update is
     * skipped while it is null.
     */
    private BaseLayer baseLayer;

    public void bindBaseLayer(BaseLayer layer) {
        // Null is ignored and binding the same layer again does nothing.
        if (layer != null && baseLayer != layer) {
            this.baseLayer = layer;
            baseLayer.setViewPager(this);
            baseLayer.setImageFallback(R.drawable.bg_smarttop_fallback);

            updateBaseLayerImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the adapter and its host released at detach.
        if (getAdapter() == null) {
            adapter.host = this;
            setAdapter(adapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the data and the pool; onAttachedToWindow restores the adapter. The null host
        // also turns pending pre-draw and click callbacks into no-ops.
        adapter.destroy();
        setAdapter(null);
    }

    // vars for handling touch events:
    private float pressedX;
    private float pressedY;
    private long startClickTime;
    /**
     * Limits for treating a press as a tap rather than a swipe: at most 15 dp of movement between
     * down and up, and at most 200 ms.
     */
    private static final int MAX_CLICK_DISTANCE_IN_DP = 15;
    private static final int MAX_CLICK_DURATION_IN_MS = 200;


    /* handling scroll state to update onCarouselSwiped callback */

    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Index last reported through onCarouselSwiped. It starts at 0 to match the pager's initial
     * page.
     */
    private int prevScrollIndex = 0;

    /**
     * Called by the adapter's click handler with the game stored on the tapped scoreboard.
     */
    public void onGameClicked(SportsWidgetItem.Game game) {
        if (listener != null) {
            listener.onCarouselSportGameClicked(this, game);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches during a scroll or settle skip click detection and the listener callback, and go
        // straight to the pager.
        if (scrollState == SCROLL_STATE_IDLE) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_UP:
                    // a short, nearly stationary press counts as a click
                    if (System.currentTimeMillis() - startClickTime <= MAX_CLICK_DURATION_IN_MS &&
                            DisplayUtils.distanceInDp(getContext(), pressedX, pressedY, event.getX(), event.getY()) <= MAX_CLICK_DISTANCE_IN_DP) {
                        if (listener != null) {
                            int pos = getCurrentItem();
                            // The tapped page is taken to be the current item, not the page under
                            // the touch point.
                            WidgetItem item = adapter.list.get(pos);
                            listener.onCarouselItemClicked(TodayCarouselView.this, item, pos);
                        }

                        // Consuming the up event keeps it from the pager, and the listener's
                        // onCarouselTouchEvent does not see it.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // only record a press that starts inside the padded content area
                    View view = this;
                    float x = event.getX();

                    // Presses that begin in the side padding, where neighboring pages peek, leave
                    // the recorded start time and point unchanged.
                    if (x > view.getPaddingLeft()
                            && x < (view.getWidth() - view.getPaddingRight())) {
                        startClickTime = System.currentTimeMillis();
                        pressedX = event.getX();
                        pressedY = event.getY();
                    }
                    break;
            }

            // Reached for down, move and cancel events, and for up events that did not qualify as
            // a click.
            if (listener != null) {
                listener.onCarouselTouchEvent(this, event);
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * The adapter list is replaced first, so that the base layer's refresh and the image lookup
     * below both read the new items.
     */
    public void setData(List<WidgetItem> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();

        if (baseLayer != null) {
            baseLayer.notifyDataSetChanged();
        }

        updateBaseLayerImage();
    }

    public void setListener(TodayCarouselListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the image for the current page. Sports items use a bundled league background chosen
     * from their first game. Every other item uses its main image URL when it implements
     * ImageProvider, and null otherwise.
     */
    public void updateBaseLayerImage() {
        if (baseLayer == null) {
            return;
        }

        int index = getCurrentItem();

        // Guards the empty list and a current index left past the end after a shorter data set.
        if (adapter.list.isEmpty() || index >= adapter.list.size()) {
            return;
        }

        WidgetItem item = adapter.list.get(index);

        if (item.getWidgetType() == WidgetItem.WIDGETS_TYPE_SPORTS) {
            // Only the first game decides the background, even though the page shows two games.
            SportsWidgetItem.Game game = ((SportsWidgetItem) item).getGames().get(0);

            baseLayer.hideIcon();
            baseLayer.setImageResource(getDrawableResIdForSportsGame(game.getLeague()));
        } else {
            ImageProvider imageProvider = item instanceof ImageProvider ? (ImageProvider) item : null;

            String url = imageProvider != null ? imageProvider.getMainImageUrl() : null;

            baseLayer.setImageUrl(url);

            if (item.getWidgetType() == WidgetItem.WIDGETS_TYPE_TV) {
                // video icon for tv video only
                baseLayer.showIcon(R.drawable.ic_card_video);
            } else {
                baseLayer.hideIcon();
            }
        }
    }

    /**
     * Builds carousel pages from the widget list. Each page object is a ViewHolder whose view
     * carries that holder as its tag, and removed pages go back into viewPool for reuse by the
     * same key.
     */
    public static class Adapter extends PagerAdapter implements OnClickListener {

        /**
         * Set to null by destroy. The pre-draw hook and onClick check it, so callbacks that arrive
         * after detach do nothing.
         */
        public TodayCarouselView host;

        /**
         * Scoreboard colors are resolved once here and copied into every Scoreboard at bind time.
         */
        @ColorInt
        private int scoreboardColorNormal;
        @ColorInt
        private int scoreboardColorStatusPregame;
        @ColorInt
        private int scoreboardColorInProgress;
        @ColorInt
        private int scoreboardColorFinalWinning;

        /**
         * Full pixel width of the movie vote bar. The foreground bar is sized as a fraction of it.
         */
        private int newMovieVoteBarWidth;

        public Adapter(TodayCarouselView host) {
            this.host = host;

            Context context = host.getContext();

            scoreboardColorNormal = ContextCompat.getColor(context, R.color.sports_widget_normal);
            scoreboardColorStatusPregame = ContextCompat.getColor(context, R.color.sports_widget_status_pregame);
            scoreboardColorInProgress = ContextCompat.getColor(context, R.color.yahoo_color_sport);
            scoreboardColorFinalWinning = ContextCompat.getColor(context, R.color.sports_widget_final_winning);

            newMovieVoteBarWidth = context.getResources().getDimensionPixelSize(R.dimen.today_carousel_item_movie_vote_bar_width);
        }

        public List<WidgetItem> list = new ArrayList<>();

        /**
         * item key => ViewHolder
         */
        public Map<String, ViewHolder> viewPool = new HashMap<>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The identity check works because every page view is tagged with its own ViewHolder
            // when it is created.
            return view.getTag() == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same bullet serves as the title of every page.
            return "\u2022";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewHolder holder = (ViewHolder) object;

            container.removeView(holder.view);

            viewPool.put(holder.keyToPool, holder);
        }

        @Override
        public int getItemPosition(Object object) {
            // Compares the holder's item with whatever now sits at its old position. For example,
            // if page 1 held item A and the new list has B at 1, this returns POSITION_NONE, so
            // the pager destroys page 1 and instantiates it again. An unchanged item keeps its
            // page in place.
            if (object instanceof ViewHolder) {
                ViewHolder holderOld = (ViewHolder) object;

                int position = holderOld.position;
                Object dataOld = holderOld.data;

                Object dataNew = null;
                if (position >= 0 && position < list.size()) {
                    dataNew = list.get(position);
                }

                if (dataNew == null || !dataOld.equals(dataNew)) {
                    return POSITION_NONE;
                }

                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = host.getContext();
            WidgetItem tag = list.get(position);

            // Joins the item id with its widget type, so an id of "a" with type 3 gives "a3".
            // Items with the same id but different types never share a view, which matters because
            // each type has its own layout.
            String key = tag.getId() + tag.getWidgetType();

            ViewHolder viewHolder = viewPool.remove(key);

            boolean needBindData = true;
            if (viewHolder == null) {
                TaggedLogger.logConcatenated("inflate new itemView - ", key, TAG);

                View itemView = createItemView(context, tag);
                viewHolder = new ViewHolder();
                viewHolder.keyToPool = key;
                viewHolder.view = itemView;
                viewHolder.data = tag;
                itemView.setTag(viewHolder);

            } else if (viewHolder.data == null || !viewHolder.data.equals(tag)) {
                TaggedLogger.logConcatenated("reuse itemView, bind new data - ", key, TAG);

                viewHolder.data = tag;

            } else {
                TaggedLogger.logConcatenated("reuse itemView, with same data - ", key, TAG);
                // data not changed, no need to re-draw
                needBindData = false;
            }

            // Updated on every instantiation because getItemPosition and the pre-draw hook both
            // read the position from the holder.
            viewHolder.position = position;

            if (needBindData) {
                bindItemView(context, viewHolder.view, tag);
            }

            final View view = viewHolder.view;

            ViewTreeObserver observer = view.getViewTreeObserver();
            // Runs once per instantiation and then removes itself. It refreshes the scoreboard
            // status and presets the zoom of side pages before their first frame.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (host != null) {
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        int widgetType = viewHolder.data.getWidgetType();
                        if (widgetType == WidgetItem.WIDGETS_TYPE_SPORTS) {
                            updateScoreboardUi(view);
                        }

                        int currentItem = host.getCurrentItem();

                        if (currentItem != viewHolder.position) {
                            int height = view.getMeasuredHeight();
                            int width = view.getMeasuredWidth();

                            // Both offsets are 8% of a dimension. For a 1000 x 500 page, pageWidth
                            // is 80 and margin is 40, so a page left of the current one moves
                            // right by 80 - 20 = 60 px and a page to the right moves left by 60
                            // px. Each is then scaled to 0.8.
                            float margin = (height * (1 - MIN_SCALE) / 2.5f);
                            float pageWidth = (width * (1 - MIN_SCALE) / 2.5f);

                            if (viewHolder.position < currentItem) {
                                view.setTranslationX(pageWidth - (margin / 2));
                            } else if (viewHolder.position > currentItem) {
                                view.setTranslationX(-pageWidth + (margin / 2));
                            }

                            view.setScaleX(MIN_SCALE);
                            view.setScaleY(MIN_SCALE);
                        } else {
                            // The current page is reset, because a pooled view can still carry the
                            // side-page scale and shift from earlier use.
                            view.setScaleX(1);
                            view.setScaleY(1);
                            view.setTranslationX(0);
                        }
                    }

                    return true;
                }
            });

            // Index -1 appends the page, and -1 for width and height is MATCH_PARENT.
            container.addView(viewHolder.view, -1, -1);
            return viewHolder;
        }

        private void bindItemView(Context context, View view, WidgetItem tag) {
            // Each case casts the item to the model class of its widget type. The default case
            // expects the plain TextView made by createItemView for unknown types.
            switch (tag.getWidgetType()) {
                case WidgetItem.WIDGETS_TYPE_SPORTS:
                    bindSportsScoreboardView(view, (SportsWidgetItem) tag);
                    break;
                case WidgetItem.WIDGETS_TYPE_CONTENT_LIST:
                    bindContentView(context, view, (ContentListWidgetItem) tag);
                    break;
                case WidgetItem.WIDGETS_TYPE_TV:
                    bindTvView(view, (TvWidgetItem) tag);
                    break;
                case WidgetItem.WIDGETS_TYPE_NEW_MOVIES:
                    bindNewMovieView(context, view, (NewMoviesWidgetItem) tag);
                    break;
                case WidgetItem.WIDGETS_TYPE_RATING_MOVIES:
                    bindRatingMovieView(context, view, (RatingMoviesWidgetItem) tag);
                    break;
                default:
                    ((TextView) view).setText(tag.getId() + "\n" + tag.getType());
                    break;
            }
        }

        private View createItemView(Context context, WidgetItem tag) {
            View itemView = null;

            switch (tag.getWidgetType()) {
                case WidgetItem.WIDGETS_TYPE_SPORTS:
                    itemView = View.inflate(context, R.layout.view_today_carousel_item_sports, null);
                    break;
                case WidgetItem.WIDGETS_TYPE_CONTENT_LIST:
                    itemView = View.inflate(context, R.layout.view_today_carousel_item_content, null);
                    break;
                case WidgetItem.WIDGETS_TYPE_TV:
                    itemView = View.inflate(context, R.layout.view_today_carousel_item_tv, null);
                    break;
                case WidgetItem.WIDGETS_TYPE_NEW_MOVIES:
                    itemView = View.inflate(context, R.layout.view_today_carousel_item_movie_new, null);
                    break;
                case WidgetItem.WIDGETS_TYPE_RATING_MOVIES:
                    itemView = View.inflate(context, R.layout.view_today_carousel_item_movie_rating, null);
                    break;
                // Unknown widget types get a gray text view with no layout, which bindItemView
                // fills with the item id and type.
                default:
                    TextView textView = new AppCompatTextView(context);
                    textView.setBackgroundColor(Color.GRAY);

                    itemView = textView;
                    break;
            }

            return itemView;
        }

        private void bindNewMovieView(Context context, View view, NewMoviesWidgetItem data) {
            Resources res = context.getResources();
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitleCh());

            String date = data.getReleaseDate();
            // An empty date hides the line with INVISIBLE rather than GONE, so it keeps its space
            // in the layout.
            if (StringUtils.isEmpty(date)) {
                view.findViewById(R.id.releaseDate).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.releaseDate).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.releaseDate))
                        .setText(res.getString(R.string.movie_release_date, date));
            }

            // The ratio is a fraction. A value of 0.35 shows 35.0 in the description and sizes the
            // foreground bar to 35% of the full width, for example 70 px of 200. Zero or a
            // negative value hides the whole bar.
            double ratio = data.getExpectingRatio();
            if (ratio > 0) {
                view.findViewById(R.id.voteBarBg).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.voteBarDesc))
                        .setText(res.getString(R.string.movie_excepting_ratio, ratio * 100));

                View voteBarFg = view.findViewById(R.id.voteBarFg);
                voteBarFg.getLayoutParams().width = (int) (newMovieVoteBarWidth * ratio);

            } else {
                view.findViewById(R.id.voteBarBg).setVisibility(View.INVISIBLE);
            }

            String imageUrl = data.getMainImageUrl();
            ImageView ivPoster = (ImageView) view.findViewById(R.id.poster);

            if (StringUtils.isEmpty(imageUrl)) {
                ivPoster.setVisibility(View.GONE);
            } else {
                // The old poster is cleared before the fetch, so a reused view does not show the
                // previous movie's image while the new one loads.
                ivPoster.setImageDrawable(null);
                ivPoster.setVisibility(View.VISIBLE);

                ImageFetcher.getInstance().displayImage(imageUrl, ivPoster);
            }
        }

        private void bindRatingMovieView(Context context, View view, RatingMoviesWidgetItem data) {

            Resources res = context.getResources();
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitleCh());

            String date = data.getReleaseDate();
            if (StringUtils.isEmpty(date)) {
                view.findViewById(R.id.releaseDate).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.releaseDate).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.releaseDate))
                        .setText(res.getString(R.string.movie_release_date, date));
            }

            double ratingAvg = data.getRatingAvg();
            RatingBar rating = (RatingBar) view.findViewById(R.id.rating);
            // A zero or negative average hides the stars, but the rating text view keeps whatever
            // a previous binding put there.
            if (ratingAvg > 0) {
                rating.setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.ratingDesc))
                        .setText(String.valueOf(ratingAvg));

                rating.setRating((float) ratingAvg);
            } else {
                rating.setVisibility(View.INVISIBLE);
            }

            String imageUrl = data.getMainImageUrl();
            ImageView ivPoster = (ImageView) view.findViewById(R.id.poster);

            if (StringUtils.isEmpty(imageUrl)) {
                ivPoster.setVisibility(View.GONE);
            } else {
                ivPoster.setImageDrawable(null);
                ivPoster.setVisibility(View.VISIBLE);

                ImageFetcher.getInstance().displayImage(imageUrl, ivPoster);
            }
        }

        private void bindContentView(Context context, View view, ContentListWidgetItem item) {
            String id = item.getId();

            // Ids other than the two listed keep the news icon and color set here.
            int iconRes = R.drawable.ic_home_news, colorRes = R.color.yahoo_color_news;

            switch (id) {
                case "carousel_news":
                    iconRes = R.drawable.ic_home_news;
                    colorRes = R.color.yahoo_color_news;
                    break;
                case "carousel_lifestyle":
                    iconRes = R.drawable.ic_home_lifestyle;
                    colorRes = R.color.yahoo_color_life;
                    break;
            }

            TextView type = (TextView) view.findViewById(R.id.type);
            type.setText(getDisplayName(context, item));
            type.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            type.setTextColor(ContextCompat.getColor(context, colorRes));


            // Only the first content of the list is shown on the page.
            Content content = item.get(0);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView summary = (TextView) view.findViewById(R.id.summary);

            title.setText(content.getTitle());
            summary.setText(content.getSummary());

            setMaxLineCount(title, summary);

            // comment icon
            TextView comment = (TextView) view.findViewById(R.id.comment);
            if (HomerunApplication.hasCommentFeature() && !"cardnews".equals(content.getType())) {
                // Puts the content on the comment view under the R.id.content tag key.
                comment.setTag(R.id.content, content);

                long commentCount = content.getCommentCount();

                // Counts above one million and above one thousand are shortened to one decimal:
                // 2,500,000 gives "2.5M", 1,500 gives "1.5K", and exactly 1000 stays "1000". A
                // zero count shows no text. String.format uses the default locale, so some locales
                // show a comma as the decimal separator.
                String commentCountText = null;
                if (commentCount > 1000000) {
                    float m = (float) commentCount / 1000000f;
                    commentCountText = String.format("%3.1fM", m);
                } else if (commentCount > 1000) {
                    float k = (float) commentCount / 1000f;
                    commentCountText = String.format("%3.1fK", k);
                } else if (commentCount == 0) {
                    commentCountText = "";
                } else {
                    commentCountText = Long.toString(commentCount);
                }
                comment.setText(commentCountText);
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }
        }

        /**
         * Needs at least two games, and any after the second are not shown. New Scoreboard
         * wrappers are built on every bind, and the array is saved on the page so that
         * updateScoreboardUi can reach them later, even for a reused page that skipped binding.
         */
        private void bindSportsScoreboardView(View view, SportsWidgetItem data) {
            View item1 = view.findViewById(R.id.scoreboard1);
            View item2 = view.findViewById(R.id.scoreboard2);

            Scoreboard scoreboard1 = new Scoreboard(item1);
            Scoreboard scoreboard2 = new Scoreboard(item2);

            Scoreboard[] scoreboards = new Scoreboard[]{scoreboard1, scoreboard2};
            for (Scoreboard scoreboard : scoreboards) {
                scoreboard.colorNormal = scoreboardColorNormal;
                scoreboard.colorStatusPregame = scoreboardColorStatusPregame;
                scoreboard.colorInProgress = scoreboardColorInProgress;
                scoreboard.colorFinalWinning = scoreboardColorFinalWinning;

                // Routes scoreboard taps to onClick, which reads the game from the tag set on the
                // scoreboard view below.
                scoreboard.root.setOnClickListener(this);
            }

            List<SportsWidgetItem.Game> games = data.getGames();
            scoreboard1.setGame(games.get(0));
            item1.setTag(games.get(0));
            scoreboard2.setGame(games.get(1));
            item2.setTag(games.get(1));

            view.setTag(R.id.scoreboardContainer, scoreboards);
        }

        /**
         * Called from the pre-draw hook. It relies on bindSportsScoreboardView having stored the
         * scoreboard array on this view.
         */
        public void updateScoreboardUi(View view) {
            Scoreboard[] scoreboards = (Scoreboard[]) view.getTag(R.id.scoreboardContainer);
            for (Scoreboard scoreboard : scoreboards) {
                scoreboard.updateStatusLayout();
            }
        }

        private void bindTvView(View view, TvWidgetItem item) {
            ((TextView) view.findViewById(R.id.programName)).setText(item.getProgramTitle());

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView summary = (TextView) view.findViewById(R.id.summary);

            title.setText(item.getVideoTitle());
            summary.setText(item.getVideoDescription());

            setMaxLineCount(title, summary);
        }

        /****
         * if video title is long, such as two lines then item description should be one line
         */
        private void setMaxLineCount(final TextView title, final TextView summary) {
            // Posted so that the title's line count is read after layout. A title that wraps to
            // two or more lines leaves the summary one line, and otherwise the summary gets two.
            title.post(new Runnable() {
                @Override
                public void run() {
                    if (title.getLineCount() > 1) {
                        summary.setMaxLines(1);
                    } else if (summary.getMaxLines() != 2) {
                        summary.setMaxLines(2);
                    }
                }
            });
        }

        /**
         * Called on detach. It drops the host, items and pooled views, so the adapter shows no
         * pages until setData supplies items again.
         */
        public void destroy() {
            host = null;
            list.clear();
            viewPool.clear();
        }

        /**
         * Copies the items into the adapter's own list. Callers must still notify the pager, as
         * TodayCarouselView.setData does.
         */
        public void setData(List<WidgetItem> data) {
            list.clear();
            list.addAll(data);
        }

        @Override
        public void onClick(View v) {
            if (host == null) {
                return;
            }

            int id = v.getId();

            // Only the two scoreboard ids are handled, and clicks from any other view are ignored.
            switch (id) {
                case R.id.scoreboard1:
                case R.id.scoreboard2:
                    SportsWidgetItem.Game game = (SportsWidgetItem.Game) v.getTag();

                    host.onGameClicked(game);
                    break;
            }
        }

        /**
         * Page object handed to the pager. It links a page view to the pool key, the item bound to
         * it, and the position it was last instantiated at.
         */
        public static class ViewHolder {
            public String keyToPool;
            public int position;
            public View view;
            public WidgetItem data;
        }
    }

    /**
     * Callbacks from the carousel. Item clicks pass the current page and its item, and swipes pass
     * the new and the previous settled index.
     */
    public interface TodayCarouselListener {
        void onCarouselItemClicked(TodayCarouselView view, WidgetItem data, int index);

        void onCarouselSportGameClicked(TodayCarouselView view, SportsWidgetItem.Game game);

        void onCarouselSwiped(int currentIndex, int prevIndex);

        void onCarouselTouchEvent(TodayCarouselView view, MotionEvent event);
    }

    /**
     * Companion view drawn with the pager. The carousel binds it to itself once, gives it a
     * fallback drawable, and then pushes the current item's image and an optional icon to it after
     * selection and data changes.
     */
    public interface BaseLayer {

        void setViewPager(ViewPager viewPager);

        void setImageUrl(String url);

        void setImageResource(@DrawableRes int resId);

        void setImageFallback(@DrawableRes int resId);

        void showIcon(@DrawableRes int resId);

        void hideIcon();

        void notifyDataSetChanged();
    }
}
