package androidx.fragment.app;

import android.os.Bundle;

import com.yahoo.android.slideshow.activity.SlideshowActivity;
import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.SlideShowElement;

/**
 * The slideshow's pager adapter (the slideshow's own code, kept in this package): one
 * SlideshowFragment per photo, given the photo and, when set, the cookies to load it with.
 */
public class SlideshowPagerAdapter extends FragmentStatePagerAdapter {
    private final SlideShowElement[] photos;
    private String[] cookies;

    public SlideshowPagerAdapter(FragmentManager fm, SlideShowElement[] photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.length;
    }

    @Override
    public Fragment getItem(int position) {
        SlideshowFragment fragment = new SlideshowFragment();
        Bundle args = new Bundle();
        args.putParcelable(SlideshowActivity.KEY_SLIDESHOW_PHOTO, photos[position].getImage());
        if (cookies != null && cookies.length > 0) {
            args.putStringArray(SlideshowActivity.KEY_SLIDESHOW_COOKIES, cookies);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }
}
