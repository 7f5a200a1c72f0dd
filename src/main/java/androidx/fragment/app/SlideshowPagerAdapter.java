/*
 * Builds one slideshow page fragment per photo and hands each page its photo's image and the
 * current cookie array through its arguments bundle.
 */
package androidx.fragment.app;

import android.os.Bundle;

import com.yahoo.android.slideshow.activity.SlideshowActivity;
import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.SlideShowElement;

/**
 * One SlideshowFragment a photo: the photo's image and the cookies to fetch it with.
 */
public class SlideshowPagerAdapter extends FragmentStatePagerAdapter {
    public final SlideShowElement[] photos;
    /**
     * Null until setCookies runs; getItem reads it when a page is built, so a later setCookies
     * does not reach pages already built.
     */
    public String[] cookies;

    public SlideshowPagerAdapter(FragmentManager fm, SlideShowElement[] photos) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.photos = photos;
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putParcelable(SlideshowActivity.KEY_SLIDESHOW_PHOTO, photos[position].getImage());
        args.putStringArray(SlideshowActivity.KEY_SLIDESHOW_COOKIES, cookies);
        SlideshowFragment fragment = new SlideshowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.length;
    }
}
