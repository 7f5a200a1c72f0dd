/*
 * Shows a swipeable full-screen photo slideshow with a toolbar and a caption overlay, and lets the
 * user download or share the current photo by sending a local broadcast. Photo data comes from the
 * launching intent in getIntentExtras. It may instead come from a BundleDataManager store keyed by
 * an id, which onDestroy deletes once the activity is finishing. setupViews binds the caption
 * views, and setupSlideshow attaches the pager adapter and a tap detector that toggles the
 * overlays. onPageSelected keeps the captions, the loading indicator and the cached neighbour
 * fragments in step with mSlideshowPosition. The download and share actions may stop to ask for
 * storage permission, so the chosen menu id is kept in menuItemId and replayed when the permission
 * result arrives. The id is also saved across recreation, together with the orientation, which
 * decides how toasts are reattached.
 */
package com.yahoo.android.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.SlideshowPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.android.slideshow.R;
import com.yahoo.android.slideshow.comm.BundleDataManager;
import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.OverlayPhotoElement;
import com.yahoo.android.slideshow.pager.SlideshowPager;
import com.yahoo.android.slideshow.utils.DisplayUtils;
import com.yahoo.android.slideshow.view.CaptionContainer;
import com.yahoo.android.slideshow.view.TouchImageView;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.widget.FujiSuperToast;
import com.yahoo.widget.FujiSuperToastBuilder;

import overlays.HideOverlaysTask;
import overlays.ShowOverlaysTask;

/**
 * Extends SlideshowActivity, which supplies the pager, adapter, caption container, gesture fields
 * and mSlideshowPosition used throughout.
 */
public class ActionBarOverlaySlideshowActivity extends SlideshowActivity {
    /**
     * Extra keys of the download broadcast; any receiver must read the same keys.
     */
    public static final String BROADCAST_DOWNLOAD_URL_KEY = "downloadUrl";
    public static final String BROADCAST_DOWNLOAD_YID = "yid";
    public static final String BROADCAST_INSTRUMENTATION_PARAM_FILE_SIZE = "instrumentationFileSize";
    public static final String BROADCAST_INSTRUMENTATION_PARAM_FILE_TYPE = "instrumentationFileType";
    public static final String BROADCAST_INTENT_DOWNLOAD_KEY = "com.yahoo.android.slideshow.activity.DOWNLOAD";
    public static final String BROADCAST_PHOTO_SHARE_KEY = "photoShare";
    public static final String BROADCAST_PHOTO_TITLE_KEY = "photoTitle";
    public static final String KEY_SLIDESHOW_CLICK_HANDLER_URI = "key_slideshow_click_handler";
    private static final String TAG = "ActionBarOverlaySlideshowActivity";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_MENU_ITEM_ID = "menu_item_id";
    /**
     * Filled only from the intent extras; stays null when no photo array was passed, and every
     * method checks it before indexing by mSlideshowPosition.
     */
    public OverlayPhotoElement[] mPhotos;
    public Handler handler = new Handler();
    public Toolbar toolbar;
    public TextView headlineView;
    public String clickHandlerUri;
    public TextView senderView;
    public TextView subjectView;
    public TextView timeView;
    public TextView snippetView;
    public ImageView loadingIndicator;
    /**
     * Neighbour fragments cached by onPageSelected; the next selection checks them to see whether
     * the page being entered already has a drawable.
     */
    public SlideshowFragment nextFragment;
    public SlideshowFragment previousFragment;
    /**
     * -1 means no page has been selected yet, which makes the next selection always show the
     * loading indicator.
     */
    public int lastPosition = -1;
    public Context context;
    public Runnable showOverlaysTask;
    public Runnable hideOverlaysTask;
    /**
     * Remembered so the same action can be retried after a permission prompt, even if the activity
     * is recreated in between.
     */
    public int menuItemId;
    public int orientation;
    /**
     * Differs from orientation only after a restore in a new orientation; onResume passes that
     * difference to the toast manager.
     */
    public int savedOrientation;
    public String[] cookies;
    public String yid;

    @Override
    public void setupSlideshow() {
        // A new adapter is built on each call from the current photos and cookies, so
        // getIntentExtras has to have run first.
        mAdapter = new SlideshowPagerAdapter(getSupportFragmentManager(), mPhotos);

        mAdapter.setCookies(cookies);

        // Without a pager or without photos nothing is attached, and no gesture detector is
        // created either.
        if (mSlideshowPager != null && !Util.isEmpty(mPhotos)) {
            // One offscreen page on each side keeps the previous and next fragments alive, which
            // the neighbour lookups in onPageSelected rely on.
            mSlideshowPager.setOffscreenPageLimit(1);
            mSlideshowPager.setAdapter(mAdapter);
            mSlideshowPager.setOnPageChangeListener(this);
            mSlideshowPager.setCurrentItem(mSlideshowPosition);
            // The 32 dp page gap is converted to pixels for the current screen density.
            mSlideshowPager.setPageMargin(DisplayUtils.toPixels(getBaseContext(), 32));

            // Called directly for position 0 so the first page's captions and indicator state are
            // set up as well.
            if (mSlideshowPosition == 0) {
                onPageSelected(0);
            }

            // Clamps the stored position into 0..count-1; for example, 7 with 5 photos becomes 4.
            // This happens after setCurrentItem, so only the field changes.
            if (mSlideshowPosition >= mAdapter.getCount()) {
                mSlideshowPosition = mAdapter.getCount() - 1;
            }

            if (mSlideshowPosition < 0) {
                mSlideshowPosition = 0;
            }

            // A confirmed single tap toggles the toolbar and caption overlay, and returns true to
            // consume the tap.
            mGestureListener = new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    toggleOverlays();
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning false leaves the down event unclaimed by this listener.
                    return false;
                }
            };

            mGestureDetector = new GestureDetector(this, mGestureListener);

            mSlideshowPager.setGestureDetector(mGestureDetector);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The pager and caption container must exist in the layout; the four caption text views
        // are looked up inside the container.
        mSlideshowPager = (SlideshowPager) findViewById(R.id.vpSlideshow);
        mCaptionContainer = (CaptionContainer) findViewById(R.id.rlCustomCaptionContainer);
        senderView = (TextView) mCaptionContainer.findViewById(R.id.overlaySender);
        subjectView = (TextView) mCaptionContainer.findViewById(R.id.overlaySubject);
        timeView = (TextView) mCaptionContainer.findViewById(R.id.overlayTime);
        snippetView = (TextView) mCaptionContainer.findViewById(R.id.overlaySnippet);

        // The overlay container only gets a click listener when a click-handler URI was passed.
        if (!Util.isEmpty(clickHandlerUri)) {
            findViewById(R.id.overlayContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        mIsFirstScroll = true;

        loadingIndicator = (ImageView) findViewById(R.id.loading_animation);

        // These tasks are only created here; toggleOverlays posts them to the handler.
        hideOverlaysTask = new HideOverlaysTask(this);
        showOverlaysTask = new ShowOverlaysTask(this);
    }

    @Override
    public void getIntentExtras() {
        super.getIntentExtras();

        Bundle extras = getIntent().getExtras();
        if (!Util.isEmpty(extras)) {

            // When a bundle id is present, the real extras are fetched from BundleDataManager and
            // replace the intent extras for all reads below.
            if (extras.containsKey(BundleDataManager.KEY_DATA_BUNDLE_ID)) {
                int dataBundleId = extras.getInt(BundleDataManager.KEY_DATA_BUNDLE_ID);
                extras = BundleDataManager.retrieveOverlayPhotoElementsDataBundle(dataBundleId);
            }

            if (!Util.isEmpty(extras)) {
                // Get photos
                Parcelable[] photosArray = extras.getParcelableArray("key_slideshow_photos");
                // Each parcelable is cast one by one into a typed array; if the array is missing
                // or empty, mPhotos keeps its previous value.
                if (!Util.isEmpty(photosArray)) {
                    mPhotos = new OverlayPhotoElement[photosArray.length];

                    for (int i = 0; i < photosArray.length; i++) {
                        mPhotos[i] = (OverlayPhotoElement) photosArray[i];
                    }
                }

                clickHandlerUri = extras.getString(KEY_SLIDESHOW_CLICK_HANDLER_URI);

                // Get start position
                mSlideshowPosition = extras.getInt("key_slideshow_position");
                cookies = extras.getStringArray("key_slideshow_cookies");
                yid = extras.getString("key_slideshow_yid");
            } else {
                // Exit; missing bundle
                finish();
            }
        } else {
            // Exit; missing photo data
            finish();
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // The position is stored before the empty check, so the menu and download code always see
        // the latest page.
        mSlideshowPosition = position;

        if (Util.isEmpty(mPhotos)) {
            return;
        }

        // Each view is null-checked so this can run before the toolbar and caption views are
        // found; a null field on the photo leaves that view's text unchanged.
        if (headlineView != null) {
            headlineView.setText(mPhotos[position].getHeadline());
        }

        if (mPhotos[position].getPhotoSender() != null && senderView != null) {
            senderView.setText(mPhotos[position].getPhotoSender());
            TextFontUtils.setFont(this, senderView, TextFontUtils.Font.ROBOTO_REGULAR);
            senderView.setMaxLines(1);
        }

        if (mPhotos[position].getPhotoSubject() != null && subjectView != null) {
            subjectView.setText(mPhotos[position].getPhotoSubject());
            TextFontUtils.setFont(this, subjectView, TextFontUtils.Font.ROBOTO_REGULAR);
        }

        if (mPhotos[position].getPhotoTime() != null && timeView != null) {
            timeView.setText(mPhotos[position].getPhotoTime());
            timeView.setTextColor(Color.GRAY);
        }

        if (mPhotos[position].getPhotoSnippet() != null && snippetView != null) {
            snippetView.setText(mPhotos[position].getPhotoSnippet());
            snippetView.setTextColor(Color.GRAY);
        }

        // Show the loading indicator unless the page moved to already has an image
        if (lastPosition != -1 && lastPosition != position) {
            // Example: moving from 2 to 3 checks nextFragment, which was cached as page 3 while
            // page 2 was current; the indicator is hidden only if that page already has a
            // drawable.
            if (lastPosition < position) {
                // sliding forward, show next fragment
                if (nextFragment == null || nextFragment.getCurrentView() == null ||
                        nextFragment.getCurrentView().getDrawable() == null) {
                    setLoadingIndicatorVisibility(View.VISIBLE);
                } else {
                    setLoadingIndicatorVisibility(View.GONE);
                }
            } else if (lastPosition > position) {
                // sliding backward, show previous fragment
                if (previousFragment == null || previousFragment.getCurrentView() == null ||
                        previousFragment.getCurrentView().getDrawable() == null) {
                    setLoadingIndicatorVisibility(View.VISIBLE);
                } else {
                    setLoadingIndicatorVisibility(View.GONE);
                }
            }
        } else {
            // first selection or same page, always show
            if (loadingIndicator != null) {
                setLoadingIndicatorVisibility(View.VISIBLE);
            }
        }

        // Neighbours are taken relative to the pager's current item rather than the position
        // argument.
        int currentItem = mSlideshowPager.getCurrentItem();

        // Example with 5 pages and current item 3: page 2 becomes previousFragment and page 4
        // becomes nextFragment, and each has its zoom matrix reset so it shows unzoomed when
        // swiped in. At item 4 there is no next page, so nextFragment keeps its older value.
        if (currentItem > 0) {
            previousFragment = (SlideshowFragment) mAdapter
                    .instantiateItem(mSlideshowPager, currentItem - 1);
            TouchImageView currentView = previousFragment.getCurrentView();
            if (currentView != null) {
                currentView.resetMatrix();
            }
        }

        if (currentItem < mAdapter.getCount() - 1) {
            nextFragment = (SlideshowFragment) mAdapter
                    .instantiateItem(mSlideshowPager, currentItem + 1);
            TouchImageView currentView = nextFragment.getCurrentView();
            if (currentView != null) {
                currentView.resetMatrix();
            }
        }

        // Recorded last, so the direction check above compares against the previous selection.
        lastPosition = position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the download and share actions that onOptionsItemSelected passes to
        // downloadOrSharePhoto.
        menuInflater.inflate(R.menu.photo_download_share, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored bundle is only deleted when the activity is really finishing, so a
        // configuration-change recreation can still fetch it by id.
        if (isFinishing()) {
            Bundle extras = getIntent().getExtras();
            if (!Util.isEmpty(extras) && extras.containsKey(BundleDataManager.KEY_DATA_BUNDLE_ID)) {
                int dataBundleId = extras.getInt(BundleDataManager.KEY_DATA_BUNDLE_ID);
                BundleDataManager.deleteOverlayPhotoElementsDataBundle(dataBundleId);
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_actionbar_overlay_slide_show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The home/up arrow acts as back; every other item id goes to downloadOrSharePhoto, which
        // returns false for ids it does not handle.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return downloadOrSharePhoto(itemId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application context is stored before super.onCreate and is later used for resources,
        // the permission check, toasts and the broadcast manager.
        context = getApplicationContext();

        super.onCreate(savedInstanceState);

        // The toolbar is looked up after super.onCreate, which is where the layout is available.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        headlineView = (TextView) toolbar.findViewById(R.id.actionBarPhotoName);

        // Fills the headline now that headlineView exists, using the start or restored position.
        onPageSelected(mSlideshowPosition);

        // On restore, savedOrientation comes from the bundle and orientation from the current
        // configuration, so a rotation makes the two differ.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ORIENTATION)) {
                savedOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            }
            orientation = context.getResources().getConfiguration().orientation;

            // Restores the pending menu action so a permission result that arrives after
            // recreation still retries the right action.
            menuItemId = savedInstanceState.getInt(KEY_MENU_ITEM_ID);
        } else {
            // On a fresh start both values are equal, so onResume reports no orientation change.
            savedOrientation = context.getResources().getConfiguration().orientation;
            orientation = savedOrientation;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!Util.isEmpty(mPhotos) && mPhotos[mSlideshowPosition] != null) {
            String photoDownloadUrl = mPhotos[mSlideshowPosition].getPhotoDownloadUrl();
            Uri uri = null;
            if (!Util.isEmpty(photoDownloadUrl)) {
                uri = Uri.parse(photoDownloadUrl);
            }

            // A download URL with the file scheme points to a local file, so the download item is
            // disabled for that photo.
            if (!Util.isEmpty(uri) && "file".equalsIgnoreCase(uri.getScheme())) {
                menu.findItem(R.id.photoDownload).setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Toasts are detached while paused and reattached in onResume.
        FujiSuperToast.getInstance().detachToastsFromActivity(this);
        FujiSuperToast.getInstance().removeAnimationListener();

        // Makes the values equal again, so later resumes without a restore pass false to the toast
        // manager.
        savedOrientation = orientation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Log.sLogLevel <= 3) {
            Log.d(TAG, "Request Code: " + requestCode);
        }

        // Request code 1 is the one used by downloadOrSharePhoto.
        if (requestCode == 1) {
            // Finds where the storage permission sits in the result arrays; -1 means it was not
            // part of this result, and nothing is done.
            int index = Util.contains(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (index != -1) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Replays the action the user chose before the prompt, using the stored menu
                    // id.
                    downloadOrSharePhoto(menuItemId);
                } else {
                    if (Log.sLogLevel <= 5) {
                        Log.w(TAG, "Permission WRITE EXTERNAL STORAGE is denied");
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The second argument is true only when the orientation differs from the saved one, that
        // is, after a rotation restore.
        FujiSuperToast.getInstance()
                .attachToastsToActivity(this, savedOrientation != orientation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current orientation, which onCreate reads back as savedOrientation.
        outState.putInt(KEY_ORIENTATION, orientation);
        outState.putInt(KEY_MENU_ITEM_ID, menuItemId);
    }

    public void setLoadingIndicatorVisibility(int visibilityState) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(visibilityState);
        }
    }

    public void toggleOverlays() {
        // Hides only when both the caption and the toolbar are visible, and shows only when both
        // are hidden; a mixed state does nothing.
        if (mCaptionContainer.getVisibility() == View.VISIBLE && toolbar.isShown()) {
            handler.post(hideOverlaysTask);
        } else if (mCaptionContainer.getVisibility() == View.GONE && !toolbar.isShown()) {
            handler.post(showOverlaysTask);
        }
    }

    public final boolean downloadOrSharePhoto(int itemId) {
        // Stored first so the permission path can replay this same item id later.
        menuItemId = itemId;

        // On API 23 and above without the storage permission, this only requests it and returns
        // false; onRequestPermissionsResult calls back in once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                !=  PackageManager.PERMISSION_GRANTED) {
            // The request code 1 is checked again in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else if (!Util.isEmpty(mPhotos)) {
            Resources res = context.getResources();
            Intent intent;
            String toastMessage;
            // The broadcast carries the current photo's URL, headline, file type, size and the
            // yid.
            intent = new Intent();
            intent.setAction(BROADCAST_INTENT_DOWNLOAD_KEY);
            intent.putExtra(BROADCAST_DOWNLOAD_URL_KEY,
                    mPhotos[mSlideshowPosition].getPhotoDownloadUrl());
            intent.putExtra(BROADCAST_PHOTO_TITLE_KEY, mPhotos[mSlideshowPosition].getHeadline());
            intent.putExtra(BROADCAST_INSTRUMENTATION_PARAM_FILE_TYPE,
                    mPhotos[mSlideshowPosition].getPhotoFileType());
            intent.putExtra(BROADCAST_INSTRUMENTATION_PARAM_FILE_SIZE,
                    mPhotos[mSlideshowPosition].getPhotoFileSize());
            intent.putExtra(BROADCAST_DOWNLOAD_YID, yid);

            // Download and share differ only in the toast text and the share flag; any other id
            // returns false with no toast and no broadcast.
            if (itemId == R.id.photoDownload) {
                toastMessage = res.getString(R.string.slideshow_photo_downloading);
            } else if (itemId == R.id.photoShare) {
                toastMessage =
                        res.getString(R.string.slideshow_photo_downloading_for_sharing);
                intent.putExtra(BROADCAST_PHOTO_SHARE_KEY, true);
            } else {
                return false;
            }

            new FujiSuperToastBuilder(context).setMessage(toastMessage)
                    .setTextGravity(Gravity.CENTER)
                    .setToastStyle(4)
                    .setDuration(2000)
                    .show();

            // Sending local broadcast message for download of photo in the clicked position
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return true;
        }
        // Reached when the permission was just requested or when there are no photos.
        return false;
    }
}
