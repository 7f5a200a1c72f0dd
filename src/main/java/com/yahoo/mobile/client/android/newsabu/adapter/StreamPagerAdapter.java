/*
 * Maps a list of categories to pager pages, one fragment per category: the category whose id is
 * "cardhome" gets an EverydayCardHomeFragment and every other one a StreamFragment. Each fragment
 * returned by instantiateItem is given its category and position, and getItemPosition uses that
 * stored position to decide whether a page survives a data change.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.yahoo.mobile.client.android.newsabu.fragment.EverydayCardHomeFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.IStreamControl;
import com.yahoo.mobile.client.android.newsabu.fragment.StreamFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;

import java.util.List;

public class StreamPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list is held as given; a null list counts as zero pages.
     */
    private List<Category> mCategories;

    public StreamPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        mCategories = categories;
    }

    @Override
    public int getCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public Fragment getItem(int position) {
        Category category = mCategories.get(position);
        if (category.getId().equals("cardhome")){
            return EverydayCardHomeFragment.newInstance(category);
        }
        return StreamFragment.create(category);
    }

    /**
     * A fragment is kept only if its recorded position is still in range and holds an equal
     * category; e.g. after a category is inserted at index 0, the fragment recorded at 0 no longer
     * matches and is rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof IStreamControl) {
            IStreamControl view = (IStreamControl) object;
            int positionInControl = view.getPositionInStreamControl();
            Category category = view.getCategory();
            if (category != null
                && mCategories != null
                && positionInControl >= 0
                && positionInControl < mCategories.size()
                && category.equals(mCategories.get(positionInControl))) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions and an empty or null list give no title rather than throwing.
        if (mCategories == null || mCategories.isEmpty()
                || position >= mCategories.size()) {
            return null;
        }
        return mCategories.get(position).getDisplayName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment it already holds or one restored from saved
        // state without calling getItem, so category and position are set on every call, not only
        // at creation.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof StreamFragment){
            StreamFragment streamFragment = (StreamFragment) fragment;
            Category category = mCategories.get(position);
            streamFragment.setCategory(category, position);
        }else if (fragment instanceof EverydayCardHomeFragment){
            EverydayCardHomeFragment fragmentHome = (EverydayCardHomeFragment) fragment;
            Category category = mCategories.get(position);
            fragmentHome.setCategory(category, position);
        }

        return fragment;
    }
}
