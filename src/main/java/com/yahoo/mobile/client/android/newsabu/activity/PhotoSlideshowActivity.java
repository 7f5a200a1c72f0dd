/*
 * Runs a full-screen photo slideshow on top of the library SlideshowActivity, showing an array of
 * SlideShowElement photos that arrive in the launch intent, come back from saved state, or are
 * loaded later for a uuid or an alias. With a uuid and no photos, LoadContentsTask reads stored
 * content first; if nothing is stored, inflationReceiver is registered and the stream controller
 * is asked to inflate it. With only an alias, aliasInflateReceiver is registered before the fetch
 * by alias. Each path ends in setupSlideshow(Content), which turns a slideshow's appended images
 * into mPhotos and rebuilds the pager. If no content can be found and a deep link URL is known,
 * the screen opens the mini browser, logs the deep link and finishes.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.mediation.SingleEventParams;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.android.slideshow.activity.SlideshowActivity;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.PhotoSlideshowPagerAdapter;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses mPhotos, mSlideshowPosition, mSlideshowPager, mAdapter and mCaptionContainer, which are not
 * declared in this class and come from SlideshowActivity. The static accessors at the end let the
 * anonymous receivers, listeners and tasks reach private state.
 */
public class PhotoSlideshowActivity extends SlideshowActivity {

    public static final String TAG = "PhotoSlideshowActivity";
    /**
     * A collapsed caption shows 3 lines; clicking it raises the limit to the expand value of 300.
     */
    private static final int SLIDESHOW_CAPTION_DEFAULT_MAX_LINES = 3;
    private static final int SLIDESHOW_CAPTION_EXPAND_LINES = 300;
    private static final int REFRESH_THRESHOLD = 5;
    private static final int MAX_COUNT = 10;
    /**
     * Stored under KEY_TYPE by the launchers; onResume logs a "Photoview" screen view for
     * TYPE_PHOTO.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_SLIDESHOW = 1;
    public static final String KEY_UUID = "key_uuid";
    public static final String KEY_INPUT_TYPE = "key_input_type";
    public static final String KEY_CLICK_FROM_IMAGE = "key_click_from_image";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_URL = "key_url";
    public static final String KEY_ALIAS = "key_alias";
    public static final String KEY_ALIAS_TYPE = "key_alias_type";

    /**
     * The offset field is written into saved state under this key.
     */
    public static final String KEY_SLIDESHOW_OFFSET = "key_slideshow_offset";

    public static final int TYPE_UUID = 0;
    public static final int TYPE_ALIAS = 1;
    public static final String KEY_CHANNEL = "key_channel";


    /**
     * Read from the extras only when no photos were supplied. inflationReceiver matches incoming
     * content against it, so only content with this uuid is shown.
     */
    @Nullable
    private String mUuid;
    /**
     * The deep link fields stay null unless a launcher that takes a URL and alias type started the
     * screen. They drive deep link logging and the mini browser fallback.
     */
    @Nullable
    private String deepLinkUrl = null;
    @Nullable
    private String alias = null;
    @Nullable
    private String deepLinkType = null;
    @Nullable
    private String deepLinkChannel = null;
    private int offset = 0;

    /**
     * Holds SLIDESHOW_CAPTION_DEFAULT_MAX_LINES or SLIDESHOW_CAPTION_EXPAND_LINES. A caption click
     * toggles it, and each page change resets it to the default.
     */
    private int captionLine = SLIDESHOW_CAPTION_DEFAULT_MAX_LINES;
    private int retryCount = 0;

    private TextView mPageNumber;
    private TextView mCaption;
    private ProgressBar mProgress;
    private FrameLayout mFlErrorOverlay;
    private LinearLayout mLlErrorOverlay;

    private int type;
    private long mSpaceId;
    /**
     * Set in onDestroy so that a LoadContentsTask finishing after destruction drops its result
     * instead of touching dead views.
     */
    private boolean mDestroyed = false;

    private boolean clickFromImage;

    /**
     * Installs the toolbar as the action bar with a transparent background and no title, then
     * hides it. toggleSlideshowVisibility shows it again.
     */
    private void initActionbar() {

        final Toolbar tbTitle = findViewById(R.id.toolbar);
        setSupportActionBar(tbTitle);
        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_transparent));
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setElevation(0);

            // remove shadow of ActionBar
            ViewGroup vParent = (ViewGroup) getWindow().getDecorView();
            // The shadow is removed only if the decor view's first child is the platform overlay
            // layout, found by class name. setWillNotDraw(true) stops that view's own drawing. Any
            // other layout only gets a warning in the log.
            View v = vParent.getChildAt(0);
            if (v != null &&
                    v.getClass().getCanonicalName().equals("com.android.internal.widget.ActionBarOverlayLayout")) {
                NewsLog.d(TAG, "Hide ActionBar's shadow");
                v.setWillNotDraw(true);
            } else {
                NewsLog.w(TAG, "The shadow of ActionBar might be still there, " +
                        "v is " + v + ", os: " + android.os.Build.VERSION.SDK_INT);
            }
            mActionBar.hide();
        }
    }

    /**
     * Returns silently on a null or empty uuid. No photos are passed, so onCreate loads the
     * slideshow by uuid, starting at position 0.
     */
    public static void launchActivity(Context context, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        Intent launch = new Intent(context, PhotoSlideshowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_slideshow_position", 0);
        bundle.putInt(KEY_TYPE, TYPE_SLIDESHOW);
        bundle.putString(KEY_UUID, uuid);
        launch.putExtras(bundle);
        context.startActivity(launch);
        overrideAnimation(context);
    }

    /**
     * Also carries the deep link URL, alias, alias type and channel. onCreate still takes the uuid
     * path when a uuid is present, and the extra values feed inflationReceiver's logging and its
     * mini browser fallback.
     */
    public static void launchActivity(Context context, String uuid, String urlStr, String type, String alias, String channel) {
        if (uuid == null || uuid.isEmpty()) {
            return;
        }

        Intent launch = new Intent(context, PhotoSlideshowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_slideshow_position", 0);
        bundle.putInt(KEY_TYPE, TYPE_SLIDESHOW);
        bundle.putString(KEY_UUID, uuid);

        bundle.putString(KEY_URL, urlStr);
        bundle.putString(KEY_ALIAS, alias);
        bundle.putString(KEY_ALIAS_TYPE, type);
        bundle.putString(KEY_CHANNEL, channel);

        launch.putExtras(bundle);
        context.startActivity(launch);
        overrideAnimation(context);
    }

    /**
     * Launches with an alias and no uuid, so onCreate takes the alias branch and fetches the
     * content through the stream controller.
     */
    public static void launchActivity(Context context, String alias, String urlStr, String type) {
        if (alias == null || alias.isEmpty()) {
            return;
        }

        Intent launch = new Intent(context, PhotoSlideshowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_slideshow_position", 0);
        bundle.putInt(KEY_TYPE, TYPE_SLIDESHOW);
        bundle.putString(KEY_ALIAS, alias);

        bundle.putString(KEY_URL, urlStr);
        bundle.putString(KEY_ALIAS_TYPE, type);

        launch.putExtras(bundle);
        context.startActivity(launch);
        overrideAnimation(context);
    }


    public static void launchActivity(Context context, SlideShowElement photos[], int position) {
        launchActivity(context, photos, position, TYPE_SLIDESHOW);
    }

    /**
     * Photos travel in the extras, so onCreate finds mPhotos non-empty and starts no loading. A
     * null or empty array aborts with an error log.
     */
    public static void launchActivity(Context context, SlideShowElement photos[], int position, int type) {
        if (Util.isEmpty(photos)) {
            NewsLog.e(TAG, "launchActivity aborted, no photos");
            return;
        }

        Intent launch = new Intent(context, PhotoSlideshowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("key_slideshow_photos", photos);
        bundle.putInt("key_slideshow_position", position);
        bundle.putInt(KEY_TYPE, type);
        launch.putExtras(bundle);
        context.startActivity(launch);
        overrideAnimation(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved photos take precedence. getParcelableArray returns Parcelable[], which cannot be
        // cast to SlideShowElement[] as a whole, so each element is cast one by one.
        if (savedInstanceState != null) {
            // Restores mPhotos
            final Parcelable p[] = savedInstanceState.getParcelableArray("key_slideshow_photos");
            if (p != null) {
                mPhotos = new SlideShowElement[p.length];

                for (int i = 0; i < p.length; i++) {
                    mPhotos[i] = (SlideShowElement) p[i];
                }
            }
        }

        mDestroyed = false;
        // The space id resource must parse as a long; Long.valueOf throws NumberFormatException
        // otherwise.
        mSpaceId = Long.valueOf(getString(R.string.space_id_photo));
        mPageNumber = (TextView) findViewById(R.id.tvPageNumber);
        mCaption = (TextView) findViewById(R.id.tvCaption);
        mCaption.setMaxLines(SLIDESHOW_CAPTION_DEFAULT_MAX_LINES);
        // LinkMovementMethod makes links inside the HTML caption clickable.
        mCaption.setMovementMethod(new LinkMovementMethod());
        mCaption.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {

                                            // A collapsed caption expands only if it already fills
                                            // at least 3 lines. For example, a 2-line caption
                                            // keeps captionLine at 3 and its background unchanged.
                                            // An expanded caption always collapses and its
                                            // background turns transparent again.
                                            if (captionLine == SLIDESHOW_CAPTION_DEFAULT_MAX_LINES) {

                                                if (mCaption.getLineCount() >= SLIDESHOW_CAPTION_DEFAULT_MAX_LINES) {
                                                    captionLine = SLIDESHOW_CAPTION_EXPAND_LINES;
                                                    mCaption.setMaxLines(captionLine);

                                                    // change the background of caption
                                                    mCaptionContainer.setBackgroundColor(getResources().getColor(R.color.slideshow_bg_text));
                                                }

                                            } else {
                                                captionLine = SLIDESHOW_CAPTION_DEFAULT_MAX_LINES;
                                                mCaption.setMaxLines(captionLine);

                                                // change the background of caption
                                                mCaptionContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                            }
                                        }
                                    }
        );

        mProgress = (ProgressBar) findViewById(R.id.pbContentLoading);
        mFlErrorOverlay = (FrameLayout) findViewById(R.id.fl_error_overlay);
        mLlErrorOverlay = (LinearLayout) findViewById(R.id.ll_error_overlay);
        Button btnError = (Button) findViewById(R.id.btn_retry);

        // Initial chrome: with no photos the error overlay shows; with one photo the page number
        // hides; with more, the page number shows. onPageSelected later restores the page number
        // and hides the overlay once photos exist.
        if (mPhotos == null || mPhotos.length == 0) {
            mPageNumber.setVisibility(View.GONE);
            mFlErrorOverlay.setVisibility(View.VISIBLE);
        } else if (mPhotos.length == 1) {
            mPageNumber.setVisibility(View.GONE);
            mFlErrorOverlay.setVisibility(View.GONE);
        } else {
            mPageNumber.setVisibility(View.VISIBLE);
            mFlErrorOverlay.setVisibility(View.GONE);
        }

        // The pager is built even when mPhotos is empty, so the asynchronous paths below only need
        // to replace the photos and call setupSlideshow again.
        initActionbar();
        setupSlideshow();

        Intent curIntent = getIntent();
        if (curIntent == null) {
            return;
        }

        Bundle bundle = curIntent.getExtras();
        if (bundle != null) {

            type = bundle.getInt(KEY_TYPE);
            // Ids are read only when there is nothing to show, so photos passed in or restored
            // from saved state never trigger a reload.
            if (Util.isEmpty(mPhotos)) {// only when no photos are available to refresh from
                mUuid = bundle.getString(KEY_UUID);
                alias = bundle.getString(KEY_ALIAS);
                deepLinkUrl = getIntent().getStringExtra(KEY_URL);
                deepLinkType = getIntent().getStringExtra(KEY_ALIAS_TYPE);
                deepLinkChannel = getIntent().getStringExtra(KEY_CHANNEL);

                // A uuid takes priority over an alias when both were passed.
                if (mUuid != null) {
                    mUuid = bundle.getString(KEY_UUID);
                    final List<String> uuids = new ArrayList<String>();
                    uuids.add(mUuid);
                    // onPostExecute runs on the main thread. It shows the first stored content of
                    // type "slideshow". If stored content exists but none is a slideshow, nothing
                    // further happens and the error overlay stays. An empty result falls back to
                    // network inflation, which inflationReceiver handles.
                    LoadContentsTask task = new LoadContentsTask() {

                        @Override
                        public void onPostExecute(List<Content> contents) {
                            super.onPostExecute(contents);
                            if (hasBeenDestroyed(PhotoSlideshowActivity.this)) {
                                return;
                            }

                            if (contents.size() > 0) {
                                for (Content content : contents) {
                                    if ("slideshow".equals(content.getType())) {
                                        applySlideshowContent(PhotoSlideshowActivity.this, content);
                                        break;
                                    }
                                }
                            } else {
                                // The receiver is registered before inflation starts so the
                                // success broadcast cannot arrive unheard.
                                registerInflationReceiver(PhotoSlideshowActivity.this);

                                StreamControllerFactory.getStreamController().startInflateContents("", uuids);
                            }
                        }
                    };

                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
                    // other AsyncTasks on the serial default executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuids);
                } else if (alias != null) {
                    // Registering first ensures both the success and the failure broadcast of the
                    // alias fetch are received.
                    registerAliasReceiver();
                    StreamControllerFactory.getStreamController().fetchContentByAlias(deepLinkType, alias);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        unregisterAliasReceiver();
        mDestroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(final int position) {

        if (!Util.isEmpty(mPhotos)) {
            super.onPageSelected(position);
        }

        if (mCaption != null) {
            // The caption text is flattened to a string and parsed again as HTML, then collapsed
            // back to 3 lines with a transparent background, so each page starts collapsed.
            final String caption = mCaption.getText().toString();
            if (!StringUtils.isEmpty(caption)) {
                mCaption.setText(Html.fromHtml(caption));
            }
            captionLine = SLIDESHOW_CAPTION_DEFAULT_MAX_LINES;
            mCaption.setMaxLines(captionLine);
            // change the background of caption
            mCaptionContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        if (mPageNumber != null) {
            // The page number gets the 1-based position and the total. For example, position 0 of
            // 5 photos passes 1 and 5 to the slideshow_page string.
            final int cntPhoto = mPhotos.length;
            mPageNumber.setText(getString(R.string.slideshow_page, position + 1, cntPhoto));
            TextFontUtils.setFont(this, mPageNumber, TextFontUtils.Font.ROBOTO_REGULAR);
            // Once photos exist, the page number is shown and the error overlay hidden. This
            // covers photos that arrived after an asynchronous load, when onCreate had set the
            // opposite.
            if (cntPhoto != 0) {
                if (mPageNumber.getVisibility() != View.VISIBLE) {
                    mPageNumber.setVisibility(View.VISIBLE);
                }
                if (mFlErrorOverlay != null && mFlErrorOverlay.getVisibility() == View.VISIBLE) {
                    mFlErrorOverlay.setVisibility(View.GONE);
                }
            }
        }
        Yi13nUtils.logScreenView("View_Embed_Slideshow", mSpaceId, true, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (type == TYPE_PHOTO || (type == TYPE_SLIDESHOW && clickFromImage)) {
            Yi13nUtils.logScreenView("Photoview", mSpaceId, true, null);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving the photos lets onCreate restore them without reloading, because a non-empty
        // mPhotos skips the uuid and alias paths.
        outState.putParcelableArray("key_slideshow_photos", mPhotos);
        outState.putInt(KEY_SLIDESHOW_OFFSET, offset);
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    public void toggleSlideshowVisibility() {
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar.isShowing()) {
            actionbar.hide();
        } else {
            actionbar.show();
        }
    }

    /**
     * Loads stored Content for a list of uuids on a background thread, optionally putting one
     * smart top item first. Call setSmartTop, which returns this for chaining, before executing.
     */
    public static class LoadContentsTask extends AsyncTask<List<String>, Void, List<Content>> {
        private Content mSmartTop = null;
        private String mCategoryId = null;


        public LoadContentsTask setSmartTop(Content smartTop, String categoryId) {
            mSmartTop = smartTop;
            mCategoryId = categoryId;
            return this;
        }


        @SuppressWarnings({"unchecked", "rawtypes"})
        @SafeVarargs
        @Override
        public final List<Content> doInBackground(List<String>... params) {

            // Only the first parameter list is used. The provider's returned list must be mutable,
            // since items are inserted at index 0.
            final List<String> uuids = params[0];
            StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();
            List<Content> contents = streamProvider.getContents(uuids.toArray(new String[uuids.size()]));

            // An explicit smart top item wins over a category id. It is stamped with its bookmark
            // state before being prepended. Otherwise the first smart top content of the category,
            // if any, is prepended.
            if (mSmartTop != null) {
                mSmartTop.setIsSaved(streamProvider.isInBookmarks(mSmartTop.getUuid()));
                contents.add(0, mSmartTop);
            } else if (mCategoryId != null) {
                List<Content> smartTop = streamProvider.getSmartTopContents(mCategoryId);
                if (smartTop != null && !smartTop.isEmpty()) {
                    contents.add(0, smartTop.get(0));
                }
            }

            return contents;
        }
    }

    /**
     * Handles the alias fetch. Success applies each returned content and logs a deep link; when
     * several arrive, each call replaces mPhotos, so the last one shown wins. Any other action,
     * here only the failure action, opens the deep link URL in the mini browser, logs with the
     * alias, and closes this screen.
     */
    private BroadcastReceiver aliasInflateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS"
                    .equals(action)) {
                final List<Content> contents = intent
                        .getParcelableArrayListExtra("key_content");
                for (Content content : contents) {
                    applySlideshowContent(PhotoSlideshowActivity.this, content);
                    logDeeplink(PhotoSlideshowActivity.this, "applaunch_deeplink", content.getTitle(), getDeepLinkType(PhotoSlideshowActivity.this), content.getUuid());
                }
            } else {
                openMiniBrowser(PhotoSlideshowActivity.this, getDeepLinkUrl(PhotoSlideshowActivity.this));
                logDeeplink(PhotoSlideshowActivity.this, "applaunch_deeplink", getAlias(PhotoSlideshowActivity.this), getDeepLinkType(PhotoSlideshowActivity.this), getDeepLinkUrl(PhotoSlideshowActivity.this));
                finish();
            }
        }
    };

    /**
     * Handles content inflation for mUuid. Content with other uuids is skipped, and the first
     * matching slideshow is applied. Deep link logging happens only when a deep link type was
     * passed: "applaunch_uri" with the channel as referral when the channel is non-empty,
     * otherwise "applaunch_facebook".
     */
    private BroadcastReceiver inflationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            final List<Content> contents = intent
                    .getParcelableArrayListExtra("key_content");
            boolean isFound = false;
            for (Content content : contents) {
                if (!content.getUuid().equals(PhotoSlideshowActivity.getUuid(PhotoSlideshowActivity.this))) {
                    continue;
                }
                if ("slideshow".equals(content.getType())) {
                    applySlideshowContent(PhotoSlideshowActivity.this, content);
                    if (getDeepLinkType(PhotoSlideshowActivity.this) != null) {
                        if (getDeepLinkChannel(PhotoSlideshowActivity.this) != null && !getDeepLinkChannel(PhotoSlideshowActivity.this).isEmpty()) {
                            logDeeplinkWithReferral(PhotoSlideshowActivity.this, "applaunch_uri", content.getTitle(), getDeepLinkType(PhotoSlideshowActivity.this), content.getUuid(), getDeepLinkChannel(PhotoSlideshowActivity.this));
                        } else {
                            logDeeplink(PhotoSlideshowActivity.this, "applaunch_facebook", content.getTitle(), getDeepLinkType(PhotoSlideshowActivity.this), content.getUuid());
                        }
                    }
                    isFound = true;
                    break;
                }
            }

            // With no matching slideshow, the screen falls back to the mini browser and finishes
            // only when a deep link URL exists. Without one it stays open on the error overlay.
            if (isFound == false && getDeepLinkUrl(PhotoSlideshowActivity.this) != null) {
                openMiniBrowser(PhotoSlideshowActivity.this, getDeepLinkUrl(PhotoSlideshowActivity.this));
                if (getDeepLinkChannel(PhotoSlideshowActivity.this) != null && !getDeepLinkChannel(PhotoSlideshowActivity.this).isEmpty()) {
                    logDeeplinkWithReferral(PhotoSlideshowActivity.this, "applaunch_uri", PhotoSlideshowActivity.getAlias(PhotoSlideshowActivity.this), getDeepLinkType(PhotoSlideshowActivity.this), PhotoSlideshowActivity.getUuid(PhotoSlideshowActivity.this), getDeepLinkChannel(PhotoSlideshowActivity.this));
                } else {
                    logDeeplink(PhotoSlideshowActivity.this, "applaunch_facebook", PhotoSlideshowActivity.getAlias(PhotoSlideshowActivity.this), getDeepLinkType(PhotoSlideshowActivity.this), PhotoSlideshowActivity.getUuid(PhotoSlideshowActivity.this));
                }

                finish();
            }
        }
    };

    /**
     * Builds event params from title, type and pstaid and logs them. The type "cavideo" is
     * reported as "video"; any other type passes through unchanged.
     */
    private void logY13NDeeplink(String action, String title, String type, String pstaid) {

        Yi13nUtils.EventParams params =
                SingleEventParams.of("title",
                        title);
        params.addToStore("type", "cavideo".equals(type) ? "video" : type);
        params.addToStore("pstaid", pstaid);
        Yi13nUtils.logEvent(action, true, params);
    }

    /**
     * Same as the four-argument version, with the channel added under "referral".
     */
    private void logY13NDeeplink(String action, String title, String type, String pstaid,String referral) {

        Yi13nUtils.EventParams params =
                SingleEventParams.of("title",
                        title);
        params.addToStore("type", "cavideo".equals(type) ? "video" : type);
        params.addToStore("pstaid", pstaid);
        params.addToStore("referral", referral);
        Yi13nUtils.logEvent(action, true, params);
    }


    /**
     * Opens the URL in MiniBrowserActivity. The finish extras ask for no enter animation and a
     * slide-out-to-bottom exit animation when that screen closes.
     */
    private void openContentsByMiniBrowser(String url) {
        Intent intent = MiniBrowserActivity.getIntent(getApplicationContext(), url);

        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("USE_FINISH_ANIMATION", true);
        intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
        intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
        startActivity(intent);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inflationReceiver);
    }

    /**
     * Listens only for the inflate-success action; inflationReceiver does not check the action.
     */
    private void registerReceivers() {
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(this);
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS");
        localManager.registerReceiver(inflationReceiver, localFilter);

    }

    /**
     * Both alias actions are needed: aliasInflateReceiver's else branch treats every non-success
     * action as failure.
     */
    private void registerAliasReceiver() {

        LocalBroadcastManager localManager = LocalBroadcastManager
                .getInstance(this);
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS");
        localFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE");
        localManager.registerReceiver(aliasInflateReceiver, localFilter);

    }

    private void unregisterAliasReceiver() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(aliasInflateReceiver);
    }

    /**
     * The content's appended items are cast to images without a check. A null list leaves the
     * slideshow unchanged.
     */
    private void setupSlideshow(final Content content) {
        List<Image> images = (List<Image>) content.getAppendContent();
        if (images != null) {
            List<SlideShowElement> elements = new ArrayList<SlideShowElement>();
            for (Image image : images) {
                elements.add(image.toElement());
            }

            // toArray(mPhotos) needs a non-null mPhotos. When the new list fits, it is copied into
            // the existing array; otherwise a new array of the list's size is allocated.
            mPhotos = elements.toArray(mPhotos);
            setupSlideshow();
        }
    }

    @Override
    public void setupSlideshow() {
        super.setupSlideshow();
        mAdapter = new PhotoSlideshowPagerAdapter(getSupportFragmentManager(), mPhotos);
        mSlideshowPager.setAdapter(mAdapter);
        mSlideshowPager.setCurrentItem(mSlideshowPosition);
        mSlideshowPager.setVisibility(Util.isEmpty(mPhotos) ? View.GONE : View.VISIBLE);
    }

    // Static accessors used by the anonymous receivers, listeners and tasks
    public static String getAlias(PhotoSlideshowActivity activity) {
        return activity.alias;
    }

    public static int getCaptionLine(PhotoSlideshowActivity activity) {
        return activity.captionLine;
    }

    public static String getDeepLinkChannel(PhotoSlideshowActivity activity) {
        return activity.deepLinkChannel;
    }

    public static String getDeepLinkType(PhotoSlideshowActivity activity) {
        return activity.deepLinkType;
    }

    public static String getDeepLinkUrl(PhotoSlideshowActivity activity) {
        return activity.deepLinkUrl;
    }

    public static TextView getCaption(PhotoSlideshowActivity activity) {
        return activity.mCaption;
    }

    /**
     * Lets the anonymous LoadContentsTask in onCreate check mDestroyed.
     */
    public static boolean hasBeenDestroyed(PhotoSlideshowActivity activity) {
        return activity.mDestroyed;
    }

    public static String getUuid(PhotoSlideshowActivity activity) {
        return activity.mUuid;
    }

    public static void setCaptionLine(PhotoSlideshowActivity activity, int captionLine) {
        activity.captionLine = captionLine;
    }

    public static void logDeeplink(PhotoSlideshowActivity activity, String action, String title, String type, String pstaid) {
        activity.logY13NDeeplink(action, title, type, pstaid);
    }

    public static void logDeeplinkWithReferral(PhotoSlideshowActivity activity, String action, String title, String type, String pstaid, String referral) {
        activity.logY13NDeeplink(action, title, type, pstaid, referral);
    }

    public static void openMiniBrowser(PhotoSlideshowActivity activity, String url) {
        activity.openContentsByMiniBrowser(url);
    }

    public static void registerInflationReceiver(PhotoSlideshowActivity activity) {
        activity.registerReceivers();
    }

    /**
     * Routes both receivers and the load task to the private setupSlideshow(Content).
     */
    public static void applySlideshowContent(PhotoSlideshowActivity activity, Content content) {
        activity.setupSlideshow(content);
    }
}
