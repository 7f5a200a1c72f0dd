/*
 * Feeds a slideshow pager one SlideshowFragment per element, each given the element's image and,
 * when present, the cookie strings through its argument bundle. The constructor copies the initial
 * elements into slideShowElementList, which append can grow afterwards and which alone drives
 * getCount.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.SlideshowPagerAdapter;

import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSlideshowPagerAdapter extends SlideshowPagerAdapter {
    private String[] cookies;
    public List<SlideShowElement> slideShowElementList;

    public PhotoSlideshowPagerAdapter(FragmentManager fm, SlideShowElement[] elements) {
        super(fm, elements);
        slideShowElementList = new ArrayList<>();
        slideShowElementList.addAll(Arrays.asList(elements));
    }

    /**
     * Null is skipped; the pager is not notified here, so callers refresh it for the new page to
     * appear.
     */
    public void append(SlideShowElement slideShowElement) {
        if (slideShowElement != null) {
            slideShowElementList.add(slideShowElement);
        }
    }

    public void append(List<SlideShowElement> slideShowElements) {
        if (slideShowElements != null) {
            slideShowElementList.addAll(slideShowElements);
        }
    }

    @Override
    public int getCount() {
        return slideShowElementList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made per call, and cookies are read now, so setCookies reaches only
        // fragments built afterwards.
        SlideshowFragment slideshowFragment = new SlideshowFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_slideshow_photo", slideShowElementList.get(position).getImage());

        // Cookies go into the bundle only when Util.isEmpty reports them non-empty.
        if (!Util.isEmpty(cookies)) {
            args.putStringArray("key_slideshow_cookies", cookies);
        }

        slideshowFragment.setArguments(args);

        return slideshowFragment;
    }

    @Override
    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    public List<SlideShowElement> getSlideShowElementList() {
        return slideShowElementList;
    }

}
