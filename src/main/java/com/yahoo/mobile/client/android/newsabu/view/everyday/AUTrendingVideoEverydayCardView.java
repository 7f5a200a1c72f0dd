/*
 * Shows an AU trending-video card as a swipeable, cycling ViewPager of video previews with a
 * position-of-total indicator. bind accepts AUHeadlineEverydayCard instances, and updateUI
 * installs a new AUHeadLineAdapter unless the pager already shows that same card object. The
 * adapter reports 200 times the real item count and maps each pager position back with a modulo,
 * so starting in the middle allows long swipes both ways. Pages the pager removes are pooled and
 * reused. ZoomOutPageTransformer shrinks neighbouring pages and shifts them toward the current
 * one.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AUHeadlineEverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Trending videos everyday card view
 */
public class AUTrendingVideoEverydayCardView extends CardView implements ViewPager.OnPageChangeListener {
    private ViewPager vpEverydayCardAU;
    private TextView tvEverydayCardHeadlineIndicator;
    private AUHeadlineEverydayCard videos;

    public AUTrendingVideoEverydayCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);
        init(context);
    }

    private void init(Context context) {
        root = View.inflate(context, R.layout.view_everyday_au_trending_video, this);
        vpEverydayCardAU = (ViewPager) root.findViewById(R.id.vpEverydayCardAU);
        tvEverydayCardHeadlineIndicator = (TextView) root.findViewById(R.id.tvEverydayCardHeadlineIndicator);
        moreUrl = "";
        shareUrl = "";
        this.context = context;
        super.init();
        ((ViewGroup) root).setClipChildren(false);
        ((ViewGroup) root).setClipToPadding(false);
    }

    @Override
    public boolean bind(EverydayCard card) {
        if (card instanceof AUHeadlineEverydayCard) {
            videos = (AUHeadlineEverydayCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return videos;
    }

    @Override
    public void initFooterIcons() {
        //EMPTY
    }

    @Override
    public void updateUI() {
        if (vpEverydayCardAU.getAdapter() instanceof AUHeadLineAdapter) {
            AUHeadLineAdapter auHeadLineAdapter = ((AUHeadLineAdapter) vpEverydayCardAU.getAdapter());
            // The check compares object identity, so rebinding the same card object keeps the
            // current adapter and page. An equal but distinct card object rebuilds the pager.
            if (auHeadLineAdapter.isSameDataSet(videos)) {
                return;
            }
        }

        AUHeadLineAdapter adapter = new AUHeadLineAdapter(videos, this);
        vpEverydayCardAU.setAdapter(adapter);
        // count/2 is always a multiple of the real count, so the first page shows item 0; e.g. 3
        // items give count 600 and start page 300, and 300 % 3 = 0.
        vpEverydayCardAU.setCurrentItem(adapter.getCount() / 2);
        vpEverydayCardAU.setOffscreenPageLimit(2);
        vpEverydayCardAU.setPageTransformer(true, new ZoomOutPageTransformer(.80f));
        vpEverydayCardAU.addOnPageChangeListener(this);
        // The indicator starts at 1 because the start page maps to item 0.
        updateIndicatorText(adapter, 1, tvEverydayCardHeadlineIndicator);
    }

    @Override
    public String getTitle() {
        return null;
    }

    private void updateIndicatorText(AUHeadLineAdapter adapter, int position, TextView tvIndicator) {
        // The format arguments are the 1-based position and the real item count, not the inflated
        // pager count.
        tvIndicator.setText(getContext().getResources().getString(R.string.everyday_headline_video_indicator,
                position, adapter.getRealCount()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (vpEverydayCardAU.getAdapter() instanceof AUHeadLineAdapter) {
            AUHeadLineAdapter adapter = (AUHeadLineAdapter) vpEverydayCardAU.getAdapter();
            // Converts the inflated pager position to an item index and adds 1; e.g. page 302 with
            // 3 items gives 302 % 3 = 2, which is shown as 3.
            updateIndicatorText(adapter, adapter.getDataCount(position) + 1, tvEverydayCardHeadlineIndicator);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter that repeats the card's contents many times over and recycles page views
     * through a stack.
     */
    public static class AUHeadLineAdapter extends PagerAdapter {
        public AUHeadlineEverydayCard cards;
        private int count;
        /**
         * Held weakly so the static adapter does not keep the card view alive; once the view is
         * collected, clicks are dropped.
         */
        private WeakReference<AUTrendingVideoEverydayCardView> cardViewRef;
        /**
         * Holds views removed in destroyItem; instantiateItem pops from it before it inflates
         * anything new.
         */
        private Stack<View> viewPool = new Stack<>();

        public AUHeadLineAdapter(AUHeadlineEverydayCard cards, AUTrendingVideoEverydayCardView view) {
            this.cards = cards;
            //add more count here to form cycle slide
            count = cards.getContentListWidgetItem().getSize() * 200;
            cardViewRef = new WeakReference<>(view);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View item = (View) object;
                container.removeView(item);
                viewPool.push(item);
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        public int getDataCount(int position) {
            // Maps a pager position to a content index, with a guard against dividing by zero when
            // there are no items; e.g. position 7 with 3 items gives 1.
            return getRealCount() != 0 ? position % getRealCount() : 0;
        }

        public int getRealCount() {
            return cards.getContentListWidgetItem().getSize();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View item;

            // A reused view is rebound fully below, so the text and image from its previous item
            // are overwritten.
            if (viewPool.isEmpty()) {
                item = LayoutInflater.from(container.getContext()).inflate(R.layout.view_au_trending_video, container, false);
            } else {
                item = viewPool.pop();
            }

            Content content = cards.getContentListWidgetItem().get(getDataCount(position));
            TextView tvTrendingVideoTitle = (TextView) item.findViewById(R.id.tvTrendingVideoTitle);
            tvTrendingVideoTitle.setText(content.getTitle());
            TextView tvTrendingVideoProvider = (TextView) item.findViewById(R.id.tvTrendingVideoProvider);
            tvTrendingVideoProvider.setText(content.getPublisher());
            TextView tvTrendingVideoDuration = (TextView) item.findViewById(R.id.tvTrendingVideoDuration);
            tvTrendingVideoDuration.setText(content.getDuration());

            // Prefers the "fit-width-640" tag image when it has a URL, then the main image URL,
            // and falls back to an empty string.
            ImageResolution imageResolution = content.getTagImage("fit-width-640");
            String imgUrl = imageResolution != null && !TextUtils.isEmpty(imageResolution.getUrl()) ? imageResolution.getUrl() : content.getMainImage() != null ? content.getMainImage().getUrl() : "";
            ImageFetcher.getInstance().displayImage(imgUrl, (ImageView) item.findViewById(R.id.ivTrendingVideoPreview));

            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The position tag holds the content index, not the pager position, so the click
            // receiver gets the item's index within the card.
            item.setTag(R.id.position, getDataCount(position));
            item.setOnClickListener(onClickListener);
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public boolean isSameDataSet(AUHeadlineEverydayCard card) {
            return card == cards;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as removed when
            // notifyDataSetChanged is called, so all pages are recreated.
            return POSITION_NONE;
        }

        private OnClickListener onClickListener = (v) -> {
            if (cardViewRef.get() != null && cardViewRef.get().onButtonsClickListener != null) {
                // The page's default tag is set to the card view just before forwarding, so the
                // receiver can reach the card from the clicked page.
                v.setTag(cardViewRef.get());
                cardViewRef.get().onButtonsClickListener.onButtonsClick(v);
            }
        };
    }

    /**
     * The tweak zoom transform plugin
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * The lowest scale any page reaches; updateUI passes 0.8.
         */
        private float MIN_SCALE;

        public ZoomOutPageTransformer(float minScale) {
            this.MIN_SCALE = minScale;
        }

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // A page that has not been laid out has zero width and is left untouched.
            if (pageWidth == 0) {
                return;
            }

            // Halving the position spreads the zoom across two pages on each side. Pages beyond
            // two positions away are simply held at MIN_SCALE.
            float mid = position / 2f;
            if (mid < -1) {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (mid <= 1) {
                // With MIN_SCALE 0.8, position 0.2 gives 1 - 0.1 = 0.9. Position 1 gives 0.5,
                // which is clamped to 0.8, so pages reach the minimum from position 0.4 onward.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position / 2f));
                // Both margins come from the shrunk size; a 1000×600 page at scale 0.9 gets
                // horzMargin 1000*0.1/2.5 = 40 and vertMargin 600*0.1/2.5 = 24.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2.5f;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2.5f;

                if (position < 0) {
                    // Pages left of centre move right and pages right of centre move left by
                    // horzMargin - vertMargin/2, e.g. 40 - 12 = 28 px, which pulls neighbours in
                    // toward the current page.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_Scale and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}
