/*
 * Shows wiki search results as a swipeable row of cards, with the current card in place and part
 * of the next one showing at the right. The outer layout builds its own ViewPager, and a single
 * Adapter acts as the page source, the page-change listener and the click listener for every card.
 * bind sizes the pager from the display width and dimension resources, then hands the result to
 * the adapter. The adapter recycles card views through a cache as pages are destroyed and
 * recreated, and forwards page selections and clicks to the Listener.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.WikiSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WikiCardPager extends FrameLayout {

    public WikiCardPager(Context context) {
        super(context);
        init(context);
    }

    public WikiCardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WikiCardPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * These are created in code by init, which every constructor calls before anything else.
     */
    private ViewPager pager;
    private Adapter adapter;

    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        adapter = new Adapter(context);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so neighbouring cards are
        // already laid out when they peek in.
        pager.setOffscreenPageLimit(2);
        // With clipping off, neighbouring cards draw into the pager's padding instead of being cut
        // at its edge.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        // The adapter receives page selections so it can report each shown card to the Listener.
        pager.addOnPageChangeListener(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(@NonNull WikiSearchResult data) {

        Resources res = getResources();

        int screenWidth = res.getDisplayMetrics().widthPixels;
        int pagePadding = res.getDimensionPixelSize(R.dimen.wiki_card_pager_padding_left);
        int cardWidth = res.getDimensionPixelSize(R.dimen.wiki_card_width);
        int pageMargin = res.getDimensionPixelSize(R.dimen.wiki_card_pager_page_margin);

        // A negative page margin pulls the following card into view next to the current one
        int setPageMargin = -(screenWidth - cardWidth - pagePadding - pageMargin);
        // Example, with the pager as wide as the screen: screen 1080, padding 48, card 900 and
        // margin 24 give -(1080 - 900 - 48 - 24) = -108. Pages are then 1080 - 48 = 1032 wide, so
        // the next page starts at 48 + 1032 - 108 = 972, which is 24 px after the current card
        // ends at 948.
        pager.setPageMargin(setPageMargin);

        int padding = res.getDimensionPixelSize(R.dimen.wiki_card_pager_padding_left);
        int paddingTop = res.getDimensionPixelSize(R.dimen.wiki_card_pager_padding_top);
        int paddingBottom = res.getDimensionPixelSize(R.dimen.wiki_card_pager_padding_bottom);
        // A single card gets equal side padding and is stretched by the adapter. With several
        // cards the right padding is dropped so the next card can show at the right edge.
        if (data.getListSize() == 1){
            pager.setPadding(padding, paddingTop, padding, paddingBottom);
        }else {
            pager.setPadding(padding, paddingTop, 0, paddingBottom);
        }

        // Because getItemPosition returns POSITION_NONE, this destroys and rebuilds every existing
        // page with the new data.
        adapter.bind(data);
    }

    /**
     * Detaches the adapter and drops its context, listener and cached cards. bind does not
     * reattach the adapter, so the pager shows no cards after this call.
     */
    public void clear() {
        pager.removeOnPageChangeListener(adapter);
        pager.setAdapter(null);
        adapter.clear();
    }

    public int getCurrentIndex(){
        return pager.getCurrentItem();
    }

    /**
     * Returns null when no data has been bound yet.
     */
    public WikiSearchResult.Item getCurrentSelectedItem() {
        int currentItem = pager.getCurrentItem();
        return adapter.getData(currentItem);
    }

    public void setListener(Listener listener) {
        adapter.setListener(listener);
    }

    /**
     * The adapter fires these callbacks. A card counts as shown when its page is selected, and
     * each search click is reported only when that item's URL and query are both non-empty.
     */
    public interface Listener {
        void onWikiCardShown(WikiSearchResult.Item item, int index);

        void onYahooSearchClicked(String queryUrl, String query);

        void onWikiSearchClicked(String queryUrl, String query);
    }

    public static class WikiCardView extends FrameLayout {

        public WikiCardView(Context context) {
            super(context);
            init(context);
        }

        public WikiCardView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public WikiCardView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private View container;
        private TextView title;
        private TextView desc;
        private TextView search;
        private TextView source;
        private View clickToSearch;


        /**
         * The layout is inflated into this view itself. The search icon is set as a relative start
         * drawable, so it sits before the text in either layout direction.
         */
        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_wiki_card, this);
            container = findViewById(R.id.cardView);
            title = findViewById(R.id.title);
            desc = findViewById(R.id.desc);
            source = findViewById(R.id.source);
            clickToSearch = findViewById(R.id.click_to_search);
            search = findViewById(R.id.search);
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_search_wiki_card);
            search.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }

        /**
         * The item is stored as the tag of both clickable views, so the one shared listener can
         * tell which card was tapped.
         */
        public void bind(WikiSearchResult.Item data, OnClickListener sourceListener, OnClickListener clickToSearchListener) {
            title.setText(data.getQuery());
            desc.setText(data.getDescription());
            search.setText(getResources().getString(R.string.search_more_about, data.getQuery()));
            source.setTag(data);
            source.setOnClickListener(sourceListener);
            clickToSearch.setTag(data);
            clickToSearch.setOnClickListener(clickToSearchListener);
        }

        /**
         * Called when the card is recycled, so a cached card holds no listeners until it is bound
         * again.
         */
        public void clear() {
            source.setOnClickListener(null);
            clickToSearch.setOnClickListener(null);
        }

        /**
         * instantiateItem uses this to decide whether a recycled card can be returned without
         * rebinding. Null data gives false.
         */
        public boolean isSameData(WikiSearchResult.Item data) {
            return data != null && title.getText().equals(data.getQuery()) &&
                    desc.getText().equals(data.getDescription()) &&
                    source.getTag().equals(data.getWikiUrl()) &&
                    clickToSearch.getTag().equals(data.getYahooUrl());
        }

        /**
         * Passing true fills the parent width, which is used when there is only one card. Passing
         * false restores the fixed card width from resources. The existing layout params object is
         * changed in place.
         */
        public void setWidthStretch(boolean stretch) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (stretch) {
                layoutParams.width = LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.wiki_card_width);
            }
        }
    }

    public static class Adapter extends PagerAdapter implements OnClickListener, ViewPager.OnPageChangeListener {
        private Context context;
        /**
         * Cards released by destroyItem. instantiateItem reuses them oldest first.
         */
        private List<WikiCardView> viewCache = new ArrayList<>();
        private WikiSearchResult data;
        private Listener listener;

        public Adapter(Context context) {
            this.context = context;
        }

        public void bind(WikiSearchResult data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void clear() {
            context = null;
            listener = null;
            viewCache.clear();
        }

        @Override
        public int getCount() {
            return data == null || data.isEmpty() ? 0 : data.getList().size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so new data
            // reaches all cards.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // When the list holds a single result, the card is stretched to the full width.
            boolean widthStretch = 1 == data.getListSize();
            WikiSearchResult.Item item = data.getItem(position);
            WikiCardView view;
            // Takes the oldest cached card. If that card already shows this item it is returned as
            // it is, otherwise it is rebound below. A new card is built only when the cache is
            // empty.
            if (!viewCache.isEmpty()) {
                view = viewCache.remove(0);
                if (view.isSameData(item)) {
                    view.setWidthStretch(widthStretch);
                    return view;
                }
            } else {
                view = new WikiCardView(this.context);
            }
            view.setWidthStretch(widthStretch);
            view.bind(item, this, this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            WikiCardView view = (WikiCardView) object;
            container.removeView(view);
            // The card's listeners are removed before it is cached, and bind sets them again when
            // the card is reused.
            view.clear();
            viewCache.add(view);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // The clicked view's tag holds the item that was set in WikiCardView.bind.
            int id = v.getId();
            if (id == R.id.click_to_search) {
                WikiSearchResult.Item item = (WikiSearchResult.Item) v.getTag();
                if (null != item && !StringUtils.isEmpty(item.getYahooUrl()) && !StringUtils.isEmpty(item.getQuery())) {
                    listener.onYahooSearchClicked(item.getYahooUrl(), item.getQuery());
                }
            } else if (id == R.id.source) {
                WikiSearchResult.Item item = (WikiSearchResult.Item) v.getTag();
                if (null != item && !StringUtils.isEmpty(item.getWikiUrl()) && !StringUtils.isEmpty(item.getQuery())) {
                    listener.onWikiSearchClicked(item.getWikiUrl(), item.getQuery());
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            WikiSearchResult.Item item = data.getItem(position);
            if (listener != null) {
                listener.onWikiCardShown(item, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public WikiSearchResult.Item getData(int position) {
            if (data == null) {
                return null;
            }
            return data.getItem(position);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
}
