/*
 * Supplies ViewPager pages for a list of Content: a VodFragment for video content and a
 * ContentFragment otherwise. Content typed outlink, widget or ad gets no page. Its position in the
 * incoming feed is recorded in invisiblePos instead, so that getAbsoluteItemPosition can map a
 * page index back to the item's place in the full feed. append, refresh, insert and clear keep
 * contents and invisiblePos in step. getItem writes the content uuid and page index into the
 * fragment's argument bundle. getItemPosition checks those two values against the current list, so
 * pages whose content moved are recreated after notifyDataSetChanged.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.yahoo.mobile.client.android.newsabu.fragment.ContentFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VodFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "ContentPagerAdapter";
    private static final String KEY_ID = "ContentPagerAdapter_id";
    private static final String KEY_POSITION = "ContentPagerAdapter_position";

    private boolean richLayout = false;
    private List<Content> contents = new ArrayList<>();

    // Category passed on to each content fragment.
    private Category category;

    // Page type passed on to each content fragment.
    private int pageType;

    /**
     * Feed positions, counting visible and skipped items alike, of items that got no page.
     */
    private Set<Integer> invisiblePos = new HashSet<>();

    public ContentPagerAdapter(FragmentManager fm, Category category, boolean richLayout) {
        super(fm);
        this.category = category;
        this.richLayout = richLayout;
    }

    public ContentPagerAdapter(FragmentManager fm, Category category, boolean richLayout, int pageType) {
        this(fm, category, richLayout);

        this.pageType = pageType;
    }

    public void append(List<Content> cdList) {
        // Numbering continues from the full count of visible and skipped items, then advances once
        // for every incoming item, skipped or not.
        int pos = getCount() + invisiblePos.size();
        // Example: with 3 pages and 1 skipped item, numbering starts at 4. An incoming ad records
        // 4, and the next item is numbered 5.
        for (Content content : cdList) {
            if (!add(content)) {
                invisiblePos.add(pos);
            }
            pos++;
        }
        // Notifying makes the pager call getItemPosition on each live fragment.
        notifyDataSetChanged();
    }

    // Replaces all contents with the given list.
    public void refresh(List<Content> cdList) {
        // Both collections are emptied first, so feed numbering restarts at 0.
        contents.clear();
        invisiblePos.clear();

        int pos = 0;
        for (Content content : cdList) {
            if (!add(content)) {
                invisiblePos.add(pos);
            }
            pos++;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns false without storing anything for hidden types, and the callers use that to record
     * the position as skipped.
     */
    private boolean add(Content c) {
        if (isInvisibleContent(c.getType())) {
            return false;
        }
        contents.add(c);
        return true;
    }

    /**
     * The position serves both as an index into contents and as a feed position in invisiblePos.
     * Unlike append and refresh, this method does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    public void insert(Content content, int position) {
        if (isInvisibleContent(content.getType())) {
            invisiblePos.add(position);
            return;
        }
        contents.add(position, content);
    }

    public void clear() {
        contents.clear();
        invisiblePos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: a fragment tagged with position 2 stays only if contents[2] still has the uuid
        // it was tagged with. Any other result returns POSITION_NONE, and the pager destroys and
        // rebuilds the page.
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            Bundle args = fragment.getArguments();
            if (args != null) {
                int position = args.getInt(KEY_POSITION, -1);
                if (position >= 0 && position < contents.size()) {
                    String uuid = args.getString(KEY_ID);
                    if (uuid != null) {
                        Content content = contents.get(position);
                        if (uuid.equals(content.getUuid())) {
                            return POSITION_UNCHANGED;
                        }
                    }
                }
            }
        }

        // Reached when arguments are missing, the stored index is out of range, or the uuid
        // differs.
        return POSITION_NONE;
    }

    /**
     * Returns the first page whose uuid matches, skipping null entries and null uuids, or -1 when
     * nothing matches.
     */
    public int getItemPosition(String uuid) {
        for (int i = 0; i < contents.size(); i++) {
            final Content content = contents.get(i);
            if (content != null && content.getUuid() != null && content.getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by identity (==) rather than equals, so an equal but distinct Content object yields
     * -1.
     */
    public int getContentPosition(Content content) {
        for (int i = 0, size = contents.size(); i < size; i++) {
            if (contents.get(i) == content) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        // With no contents there is no page to build, so null is returned after logging.
        if (contents.isEmpty()) {
            NewsLog.e(TAG, "Unable to return for position " + position + " with empty contents!");
            return null;
        }

        // Out-of-range indices are clamped into 0 to size-1. For example, position 5 with 3
        // contents builds the page for contents[2].
        if (position >= contents.size()) {
            position = contents.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        Fragment fragment = null;
        Content content = contents.get(position);
        // The feed position, which counts skipped items, is passed to the fragment alongside the
        // page index.
        final int absPos = getAbsoluteItemPosition(position);
        if (content.isVideo()) {
            "--:--".equals(content.getDuration());
            fragment = VodFragment.newInstance(content, position, pageType, absPos, category);
        } else {
            fragment = ContentFragment.newInstance(content, position, category, pageType, absPos);
        }

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // These two keys are what getItemPosition reads back to decide whether the page still
        // matches its content.
        args.putString(KEY_ID, content.getUuid());
        args.putInt(KEY_POSITION, position);
        return fragment;
    }

    @Override
    public int getCount() {
        // Only pages are counted; skipped items are not included.
        return contents.size();
    }

    public Content getContent(int position) {
        return contents.get(position);
    }

    /**
     * Walks the sorted skipped positions, and each one at or before the running position moves it
     * up by one. Example: skipped {1,3} and page 2 give 1<=2 so 3, then 3<=3 so 4, and the result
     * is 4.
     */
    public int getAbsoluteItemPosition(int position) {
        if (invisiblePos.size() == 0) {
            // Short-cut
            return position;
        }

        // calculate the inflation position
        List<Integer> invisibleList = new ArrayList<>(invisiblePos);
        // The early break relies on ascending order, which the HashSet does not keep.
        Collections.sort(invisibleList);
        int absPos = position;
        for (int i = 0, size = invisibleList.size(); i < size; i++) {
            if (invisibleList.get(i) <= absPos) {
                absPos ++;
            } else {
                break;
            }
        }
        return absPos;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // The superclass may throw a NullPointerException here.
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            // The exception is reported to the crash manager and logged instead of propagating out
            // of the pager update.
            YCrashManager.logHandledException(e);
            NewsLog.e(TAG, "NPE at finishUpdate()", e);
        }
    }

    /**
     * Decides which content gets no page. The match is case-sensitive, and a null or empty type
     * counts as visible.
     */
    public static boolean isInvisibleContent(String type) {
        if (StringUtils.isEmpty(type)) {
            return false;
        }

        switch (type) {
            case "outlink":
            case "widget":
            case "ad":
                return true;
            default:
                return false;
        }
    }
}
