/*
 * Supplies ViewPager pages, one SmartTopView per Content item, bound to the item's override title
 * and the URL of its "fit-width-640" image. Pages the pager removes go into a pool and are rebound
 * by the next instantiateItem, so views are reused rather than created again. Each view carries
 * its position as a tag: getItemPosition uses it to check whether the page still shows current
 * data, and onClick uses it to hand the matching Content to the listener. setData replaces the
 * list and triggers that check.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.SmartTopView;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartTopAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Holds its own copy of the items given to setData; lookups by a view's tag go through
     * getContent, which returns null for an out-of-range position.
     */
    private List<Content> mContents = new ArrayList<>();
    private Context mContext;
    private StreamHeaderLayout.Listener mListener;
    /**
     * Views detached by destroyItem, taken back first-in first-out by instantiateItem.
     */
    private List<SmartTopView> mViewPool = new ArrayList<>(5);

    public SmartTopAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the content has no image under that tag; bind and isSameData then receive
     * null.
     */
    private static String getImageUrl(Content content) {
        String imageUrl = null;
        ImageResolution imageResolution = content.getTagImage("fit-width-640");
        if (imageResolution != null) {
            imageUrl = (imageResolution).getUrl();
        }
        return imageUrl;
    }

    /**
     * Releases the context, data, listener and pooled views; afterwards getCount is 0.
     */
    public void clear() {
        mContext = null;
        mContents.clear();
        mListener = null;
        mViewPool.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof SmartTopView) {
            SmartTopView smartTopView = (SmartTopView) object;
            // The listener is unhooked before pooling so a detached view cannot report a click for
            // a position it no longer shows.
            smartTopView.setOnClickListener(null);
            container.removeView(smartTopView);
            mViewPool.add(smartTopView);
        }
    }

    public Content getContent(int position) {
        if (position >= 0 && position < mContents.size()) {
            return mContents.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page is kept only if the content now at its tagged position has the same title and
        // image URL it was bound with; e.g. if setData puts a different story at index 2, the view
        // tagged 2 fails isSameData and POSITION_NONE makes the pager rebuild it.
        if (object instanceof SmartTopView) {
            SmartTopView view = (SmartTopView) object;
            Content content = getContent((Integer) view.getTag(R.id.position));
            if (content != null && view.isSameData(content.getOverrideTitle(), getImageUrl(content))) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "\u2022";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike getContent this does not check the range, so position must be below getCount.
        Content content = mContents.get(position);
        String title = content.getOverrideTitle();
        String imageUrl = getImageUrl(content);

        SmartTopView smartTopView;
        if (!mViewPool.isEmpty()) {
            smartTopView = mViewPool.remove(0);
        } else {
            smartTopView = new SmartTopView(mContext);
        }
        smartTopView.bind(title, imageUrl);

        // Read back by getItemPosition and onClick to find this view's Content.
        smartTopView.setTag(R.id.position, position);
        smartTopView.setOnClickListener(this);
        container.addView(smartTopView);

        return smartTopView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Compares element by element by reference, so an equal but newly built Content counts as
     * different; lists of different length never match.
     */
    public boolean isSameData(@NonNull List<Content> contents) {
        int itemCount = mContents.size();
        if (contents.size() != itemCount) {
            return false;
        }

        for (int i = 0; i < itemCount; i++) {
            if (mContents.get(i) != contents.get(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null && v instanceof SmartTopView) {
            SmartTopView view = (SmartTopView) v;
            Integer position = (Integer) view.getTag(R.id.position);
            Content content = getContent(position);
            if (content != null) {
                mListener.onSmartTopContentClick(content);
            }
        }
    }

    public void setData(@NonNull List<Content> data) {
        mContents.clear();
        mContents.addAll(data);

        // Makes the pager call getItemPosition for each live page, which rebinds only the pages
        // whose data changed.
        notifyDataSetChanged();
    }

    public void setListener(StreamHeaderLayout.Listener listener) {
        mListener = listener;
    }
}
