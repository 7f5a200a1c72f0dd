/*
 * Shows a swipeable full-screen gallery of SlideShowElement photos with a caption, a provider line
 * and a page number. The static launchActivity methods pack the photo array and start position
 * into intent extras, and onCreate reads them back through getIntentExtras. It then calls
 * setupViews and setupSlideshow in that order, because setupSlideshow needs both the photos and
 * the bound views. Pager callbacks update the text for the selected page and cross-fade the
 * opacity of neighbouring fragments while dragging. A confirmed single tap shows or hides the
 * caption container together with the fullscreen system UI.
 */
package com.yahoo.android.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.SlideshowPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.android.slideshow.R;
import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.android.slideshow.pager.SlideshowPager;
import com.yahoo.android.slideshow.utils.DisplayUtils;
import com.yahoo.android.slideshow.view.CaptionContainer;
import com.yahoo.android.slideshow.view.TouchImageView;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

public class SlideshowActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public static final String KEY_SLIDESHOW_YID = "key_slideshow_yid";
    /**
     * SlideshowFragment reads this key from its arguments as a string array of alternating header
     * names and values.
     */
    public static final String KEY_SLIDESHOW_COOKIES = "key_slideshow_cookies";

    public static final String KEY_SLIDESHOW_POSITION = "key_slideshow_position";
    public static final String KEY_SLIDESHOW_PAGE_NUMBER = "key_slideshow_page_number";
    public static final String KEY_TRACKING_INFO = "key_tracking_info";
    public static final String KEY_SLIDESHOW_PHOTOS = "key_slideshow_photos";
    /**
     * SlideshowFragment.onCreate reads each page's photo from its arguments under this key.
     */
    public static final String KEY_SLIDESHOW_PHOTO = "key_slideshow_photo";
    /**
     * One page is kept alive on each side, so the neighbours at position - 1 and position + 1 that
     * onPageSelected and onPageScrolled touch stay instantiated.
     */
    public static final int VIEW_PAGER_OFF_SCREEN_LIMIT = 1;

    private static final String TAG = "SlideshowActivity";
    private static final int SLIDESHOW_CAPTION_DEFAULT_MAX_LINES = 25;

    public SlideshowPager mSlideshowPager;
    private TextView mPageNumber;
    private TextView mCaption;
    private TextView mImageProvider;
    public CaptionContainer mCaptionContainer;
    /**
     * It starts as an empty array rather than null, so length and Util.isEmpty checks work before
     * any extras are read.
     */
    public SlideShowElement[] mPhotos = new SlideShowElement[0];
    public int mSlideshowPosition;
    /**
     * getIntentExtras overwrites this with Bundle.getBoolean, which yields false when the key is
     * absent, so the three-argument launchActivity hides the page number.
     */
    public boolean mShowPageNumber = true;
    public boolean mIsFirstScroll;
    public Window mWindow;

    public GestureDetector mGestureDetector;
    public SlideshowPagerAdapter mAdapter;


    /**
     * If the array is null or empty, the method only logs and returns. The fade transition is
     * applied right after startActivity so that it affects this launch.
     */
    public static void launchActivity(Context context, SlideShowElement[] photos, int position) {
        if (Util.isEmpty(photos)) {
            Log.e(TAG, "launchActivity aborted, no photos");
            return;
        }

        Intent intent = new Intent(context, SlideshowActivity.class);
        Bundle extras = new Bundle();

        extras.putParcelableArray(KEY_SLIDESHOW_PHOTOS, photos);
        extras.putInt(KEY_SLIDESHOW_POSITION, position);

        intent.putExtras(extras);
        context.startActivity(intent);
        overrideAnimation(context);
    }

    /**
     * Same as the overload above, but it also stores whether the page number is shown.
     */
    public static void launchActivity(Context context, SlideShowElement[] photos, int position, boolean isShowPageNumber) {
        if (Util.isEmpty(photos)) {
            Log.e(TAG, "launchActivity aborted, no photos");
            return;
        }

        Intent intent = new Intent(context, SlideshowActivity.class);
        Bundle extras = new Bundle();

        extras.putParcelableArray(KEY_SLIDESHOW_PHOTOS, photos);
        extras.putInt(KEY_SLIDESHOW_POSITION, position);
        extras.putBoolean(KEY_SLIDESHOW_PAGE_NUMBER, isShowPageNumber);

        intent.putExtras(extras);
        context.startActivity(intent);
        overrideAnimation(context);
    }

    /**
     * Unwraps ContextThemeWrapper layers until it reaches an Activity, then sets a
     * fade-in/fade-out transition. Any other kind of context ends the loop without doing anything.
     */
    public static void overrideAnimation(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            } else if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            } else {
                break;
            }
        }
    }

    /**
     * A missing intent, missing extras or a missing photo array each leave mPhotos as an empty
     * array. Position and flag are read only when extras exist, and an absent position reads as 0.
     */
    public void getIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "no intent");
            mPhotos = new SlideShowElement[0];
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "no intent extras");
            mPhotos = new SlideShowElement[0];
            return;
        }

        Parcelable[] parcelables = extras.getParcelableArray(KEY_SLIDESHOW_PHOTOS);

        if (Util.isEmpty(parcelables)) {
            Log.e(TAG, "no photos");
            mPhotos = new SlideShowElement[0];
        } else {
            mPhotos = new SlideShowElement[parcelables.length];
            // The copy checks each element's runtime type, so an element that is not a
            // SlideShowElement throws ArrayStoreException.
            System.arraycopy(parcelables, 0, mPhotos, 0, parcelables.length);
        }

        mSlideshowPosition = extras.getInt(KEY_SLIDESHOW_POSITION);
        mShowPageNumber = extras.getBoolean(KEY_SLIDESHOW_PAGE_NUMBER);
    }

    public int getLayoutResourceId() { return R.layout.activity_slide_show; }

    /**
     * Positions past the last page are clamped to the last page, so onPageScrolled can ask for
     * position + 1 on the final page. For example, with 5 photos, getPage(5) returns the fragment
     * at 4.
     */
    public SlideshowFragment getPage(int position){
        if (position >= mAdapter.getCount()){
            position = mAdapter.getCount() - 1;
        }

        return (SlideshowFragment) mAdapter.instantiateItem(mSlideshowPager, position );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for the window to use it.
        setTheme(R.style.slideshow_PreviewTheme);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        mWindow = getWindow();

        getIntentExtras();
        setupViews();
        setupSlideshow();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIsFirstScroll){
            mIsFirstScroll = false;

        }

        SlideshowFragment l = getPage(position);
        SlideshowFragment r = getPage(position + 1);

        // positionOffset rises from 0 to 1 while dragging toward the next page, so an offset of
        // 0.25 gives the right page alpha 0.25 and the left page 0.75. On the last page l and r
        // are the same fragment, and the later call wins, leaving it at 1 - dx.
        float dx = positionOffset;
        r.setOpacity(dx);
        l.setOpacity(1 - dx);

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes mPhotos directly, which relies on the adapter count matching
        // mPhotos.length.
        String caption = mPhotos[position].getCaption();
        String imageProvider = mPhotos[position].getProviderName();
        mCaption.setText(caption);
        TextFontUtils.setFont(this, mCaption, TextFontUtils.Font.ROBOTO_REGULAR);
        mCaption.setMaxLines(SLIDESHOW_CAPTION_DEFAULT_MAX_LINES);
        mImageProvider.setText(imageProvider);

        TextFontUtils.setFont(this, mImageProvider, TextFontUtils.Font.ROBOTO_REGULAR);
        // The page number is 1-based: position 2 of 7 photos is formatted with the arguments 3 and
        // 7.
        mPageNumber.setText(this.getString(R.string.slideshow_page, position + 1, mPhotos.length));

        TextFontUtils.setFont(this, mPageNumber, TextFontUtils.Font.ROBOTO_REGULAR);

        // The zoom is reset on the neighbours of the pager's current item, not of the position
        // argument, so a zoomed image is back to its normal size when swiped back into view.
        final int currentItem = mSlideshowPager.getCurrentItem();
        //reset image matrix when the pager is scrolling so the image size remain unchanged
        if(currentItem > 0){
            TouchImageView prvView = ((SlideshowFragment) mAdapter.instantiateItem(mSlideshowPager,
                    currentItem - 1)).getCurrentView();
            if(prvView != null){
                prvView.resetMatrix();
            }
        }
        if(currentItem < mAdapter.getCount() - 1){
            TouchImageView prvView = ((SlideshowFragment) mAdapter.instantiateItem(mSlideshowPager,
                    currentItem + 1)).getCurrentView();
            if(prvView != null){
                prvView.resetMatrix();
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing also applies the fade, so leaving the slideshow fades out the same way it faded
        // in.
        overrideAnimation(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setupSlideshow() {
        mAdapter = new SlideshowPagerAdapter(getSupportFragmentManager(), mPhotos);
        mSlideshowPager.setOffscreenPageLimit(VIEW_PAGER_OFF_SCREEN_LIMIT);
        mSlideshowPager.setAdapter(mAdapter);
        mSlideshowPager.setOnPageChangeListener(this);
        mSlideshowPager.setCurrentItem(mSlideshowPosition);
        mSlideshowPager.setPageMargin(DisplayUtils.toPixels(getBaseContext(), 32));
        // If the pager stays on item 0, no page change is reported, and the caption and page
        // number would stay empty without this call.
        if (!Util.isEmpty(mPhotos) && mSlideshowPager.getCurrentItem() == 0) {
            // Manually trigger page select for first load behavior
            onPageSelected(0);
        }
        // This clamp runs after the pager has already been positioned, so it only corrects the
        // stored field. For example, 9 with 4 photos becomes 3, and an empty gallery gives -1 here
        // and then 0 below.
        if (mSlideshowPosition >= mAdapter.getCount()) {
            mSlideshowPosition = mAdapter.getCount() - 1;
        }

        if (mSlideshowPosition < 0) {
            mSlideshowPosition = 0;
        }

        mPageNumber.setVisibility(this.mShowPageNumber ? View.VISIBLE : View.GONE);
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // The detector is handed to the pager so that taps on the images reach mGestureListener.
        mSlideshowPager.setGestureDetector(mGestureDetector);
    }

    public void setupViews() {
        mSlideshowPager = (SlideshowPager) findViewById(R.id.vpSlideshow);
        mPageNumber = (TextView) findViewById(R.id.tvPageNumber);
        mCaption = (TextView) findViewById(R.id.tvCaption);
        mImageProvider = (TextView) findViewById(R.id.tvImageProvider);
        mCaptionContainer = (CaptionContainer) findViewById(R.id.rlCaptionContainer);
        mIsFirstScroll = true;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void toggleSlideshowVisibility() {
        // When hiding, fullscreen is requested together with the stable-layout flag so the content
        // does not reflow. When showing, the flags are cleared to 0, which brings the bars back.
        if (mCaptionContainer.getVisibility() == View.VISIBLE) {
            mWindow.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

            mCaptionContainer.setVisibility(View.GONE);
        } else {
            mWindow.getDecorView().setSystemUiVisibility(0);

            mCaptionContainer.setVisibility(View.VISIBLE);
        }
    }

    public GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleSlideshowVisibility();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };
}
