/*
 * Shows smart-top content as swipeable pages in the stream header, with a tab strip above them,
 * and reports to a header listener which page is on screen. setData loads the contents into the
 * adapter. On the first load it attaches the adapter to the pager and binds the tab strip; on
 * later loads it only refreshes the tab strip. Every load then returns to the first page. Shown
 * reports come from two paths, both routed through onShownAtPosition: a swipe selecting a page
 * (tagged "swipe") and handleI13nOnStart (tagged "shown"). Nothing is reported until setListener
 * has been called, and that listener is also handed to the adapter.
 */
package com.yahoo.mobile.client.android.newsabu.view.streamheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.SmartTopAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.util.List;

public class SmartTopContainerView extends RelativeLayout implements StreamHeaderLayout.HeaderAddable<SmartTop> {

    public PagerSlidingTabStrip pagerSlidingTabStrip;

    private StreamHeaderLayout.Listener listener;
    private ViewPager viewPager;
    private SmartTopAdapter smartTopAdapter;
    private LinearLayout.LayoutParams params;
    /**
     * Kept in a field so clear can re-register it after clearing every page-change listener on the
     * pager.
     */
    private ViewPager.OnPageChangeListener swipeListener;

    public SmartTopContainerView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_viewpager_smarttop, this);

        viewPager = findViewById(R.id.vpSmartTop);
        pagerSlidingTabStrip = findViewById(R.id.smarttop_tab_strip);

        smartTopAdapter = new SmartTopAdapter(context);
        viewPager.addOnPageChangeListener(swipeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onShownAtPosition(position, "swipe");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Once a touch goes down, the parent is blocked from intercepting until the gesture ends
        // with up or cancel, so a swipe that has started stays with the pager.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Disallow the parent to intercept touch events.
                    ((ViewGroup)v.getParent()).requestDisallowInterceptTouchEvent(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Allow the parent to intercept touch events.
                    ((ViewGroup)v.getParent()).requestDisallowInterceptTouchEvent(false);
                }

                // Child ViewPager handles the event
                return false;
            }
        });
    }

    /**
     * Reports a shown page only when a listener is set and the adapter returns non-null content
     * for the position; otherwise it does nothing.
     */
    private void onShownAtPosition(int position, String from){

    if (listener != null) {
            Content content = smartTopAdapter.getContent(position);
            if (content != null) {
                listener.onSmartTopShown(content, position, from);

            }
        }
    }

    @Override
    public void clear() {
        smartTopAdapter.clear();
        // Removes every page-change listener, including the swipe reporter added in the
        // constructor, which is added back below.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(swipeListener);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
        // Built on the first call and cached, so every later call returns the same instance with
        // full width and the smart_top_height dimension as its height.
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.smart_top_height));
        }
        return params;
    }

    public int getViewCount() {
        return smartTopAdapter.getCount();
    }

    @Override
    public void handleI13nOnStart() {
        onShownAtPosition(viewPager.getCurrentItem(), "shown");
    }

    @Override
    public void setListener(StreamHeaderLayout.Listener listener) {
        this.listener = listener;
        smartTopAdapter.setListener(listener);
    }

    @Override
    public void setStyle(int style) {
        // Intentionally empty
    }

    @Override
    public boolean isSameData(@NonNull SmartTop smartTop) {
        List<Content> items = smartTop.getContents();
        // Null or empty contents always compare as different, so they never count as data already
        // shown.
        return items != null && !items.isEmpty() && smartTopAdapter.isSameData(items);
    }

    @Override
    public void setData(@NonNull SmartTop data) {
        List<Content> items = data.getContents();
        // Null or empty contents leave the current pages and tab strip untouched.
        if (items == null || items.isEmpty()) {
            return;
        }

        smartTopAdapter.setData(items);

        // The adapter is attached only once, on the first load; later loads reuse it and only ask
        // the tab strip to redraw its tabs.
        if(viewPager.getAdapter() == null) {
            viewPager.setAdapter(smartTopAdapter);
            pagerSlidingTabStrip.setTabGravity(1);

            pagerSlidingTabStrip.setViewPager(viewPager);
        }else {
            pagerSlidingTabStrip.notifyDataSetChanged();
        }


        // This uses data.size() rather than items.size(); the tab strip shows only for more than
        // one item, so a single page has no tabs.
        if (data.size() > 1) {
            pagerSlidingTabStrip.setVisibility(View.VISIBLE);
        } else {
            pagerSlidingTabStrip.setVisibility(View.GONE);
        }

        // Every successful load returns the pager to the first page.
        viewPager.setCurrentItem(0);
    }
}
