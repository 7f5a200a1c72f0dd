package com.yahoo.mobile.client.android.newsabu.vod;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VodFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.lang.ref.WeakReference;

public class VideoController {

    @Nullable
    private ContentVideoManager mVideoManager;

    private int mWidth;

    private int mHeight;

    private ImageView mPlayIcon;

    private boolean mRequestPlayVideo = false;

    public VideoController() {

    }

    /**
     * Initialize the video manager for the given ViewGroup, if it is not initialized already.
     *
     * @param fragment The given fragment.
     * @param videoRoot The given ViewGroup that can contain the video view.
     * @param pageType The type of the VOD page.
     * @param content The content of this VOD page.
     */
    private void initVideo(VodFragment fragment, ViewGroup videoRoot, int pageType,
            Content content) {

        // Runs at most once per view: a non-null manager skips everything, so the second of
        // onPostActivityCreated and onPageScrolledIn does nothing. A detached fragment, a null
        // root or null content also skips, and a later call can retry.
        if (videoRoot != null && fragment.isAdded() && content != null && mVideoManager == null) {
            // In PIP page type, reuse the video manager held by the PIP callback stub.
            if (pageType == ContentControlFragment.PAGE_TYPE_PIP) {
                mVideoManager = fragment.getContentVideoPipCallbackStub().getVideoManager();
            }
            // Page type 9 whose stub holds no manager also lands here and gets a new one.
            if (mVideoManager == null) {
                mVideoManager = new ContentVideoManager();
            }

            String bitmapUrl = "";
            // Prefers the 640-wide cover and falls back to "original". If neither exists, the
            // empty URL is passed on.
            String coverStreamResolutionKey = content.getTagImage(
                    "fit-width-640") == null
                    ? "original"
                    : "fit-width-640";
            ImageResolution resolution = content.getTagImage(coverStreamResolutionKey);
            if (resolution != null) {
                bitmapUrl = resolution.getUrl();
            }

            mVideoManager.initializeVideoElements("Article_Detail",
                    videoRoot,
                    content.getUuid(),
                    fragment.getActivity(),
                    bitmapUrl,
                    R.color.black,
                    new int[] {mWidth, mHeight},
                    mPlayIcon,
                    null,
                    "all");
            mVideoManager.enableLiveTag(true);

            mVideoManager.enableShare(true);

            mVideoManager.setVideoListener(fragment.getSimpleVideoListener());

            // Page type 9 took its manager from this stub, so only other page types attach it.
            if (pageType != ContentControlFragment.PAGE_TYPE_PIP) {
                ContentControlFragment.ContentVideoPipCallbackStub pipCallback = fragment.getContentVideoPipCallbackStub();
                mVideoManager.setVideoPipCallbackStub(pipCallback);
            }

            // A play request made before the manager existed is replayed here once, then cleared.
            if (mRequestPlayVideo) {
                mVideoManager.playVideo();
                mRequestPlayVideo = false;
            }
        }
    }

    /**
     * Called while the fragment's backstack has changed.
     */
    public void onBackStackChanged() {
        if (mVideoManager != null) {
            mVideoManager.pauseVideo();
        }
    }

    /**
     * Called while the fragment's backstack resumes.
     */
    public void onBackStackResume() {
        if (mVideoManager != null) {
            mVideoManager.playVideo();
        }
    }

    /**
     * Called while the view of the fragment is created.
     * It will set the attribute of the view by the attribute of the fragment.
     *
     * @param fragment The VOD fragment that this video belongs.
     */
    public void onCreateView(VodFragment fragment) {
        // These values feed initVideo. If it runs before this method, it gets zero size and a null
        // play icon.
        mPlayIcon = fragment.getPlayButton();
        mWidth = fragment.getVideoWidth();
        mHeight = fragment.getVideoHeight();

        final ViewGroup videoRoot = fragment.getVideoRoot();
        ViewGroup.LayoutParams layoutParams = videoRoot.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        videoRoot.setLayoutParams(layoutParams);
        // Uses the play icon's context, so getPlayButton must not return null here.
        videoRoot.setBackgroundColor(ContextCompat.getColor(mPlayIcon.getContext(),
                R.color.yahoo_color_statusbar));

        // Content is dereferenced without a null check, so it must be set before the view is
        // created.
        Content content = fragment.getContent();
        String bitmapUrl = "";
        String coverStreamResolutionKey
                = content.getTagImage("fit-width-640") == null
                ? "original"
                : "fit-width-640";
        ImageResolution resolution = content.getTagImage(coverStreamResolutionKey);
        if (resolution != null) {
            bitmapUrl = resolution.getUrl();

            // The cover loads asynchronously and only when a tagged image exists. The result
            // reaches the fragment through the listener below.
            ImageFetcher.getInstance().loadBitmap(bitmapUrl,
                    new VideoCoverBitmapLoadingListener(fragment));
        }
    }

    /**
     * Called while the view of the fragment is destroyed.
     * It will stop playing the video and unbind the video container.
     */
    public void onDestroyView() {
        if (mVideoManager != null) {
            mVideoManager.pauseVideo();
            // The manager is dropped after unbinding, so initVideo rebuilds it for a new view.
            mVideoManager.unbindVideoContainer();
            mVideoManager = null;
        }
    }

    /**
     * Called while page has scrolled in.
     * It will initialize the video (if it is not initialized already)
     * and resume playing it if it is paused.
     *
     * @param fragment The VOD fragment that the video belongs.
     */
    public void onPageScrolledIn(VodFragment fragment) {
        initVideo(fragment,
                fragment.getVideoRoot(),
                fragment.getPageType(),
                fragment.getContent());

        // Only a paused video is resumed; initVideo itself starts playback only on a pending
        // request.
        if (mVideoManager != null && mVideoManager.isPaused()) {
            mVideoManager.playVideo();
        }
    }

    /**
     * Called while page has scrolled out.
     * It will stop playing the video.
     */
    public void onPageScrolledOut() {
        if (mVideoManager != null) {
            mVideoManager.pauseVideo();
        }
    }

    /**
     * Called after the fragment's activity is created.
     * It will initialize the video.
     *
     * @param fragment The VOD fragment that this video belongs.
     */
    public void onPostActivityCreated(VodFragment fragment) {
        initVideo(fragment,
                fragment.getVideoRoot(),
                fragment.getPageType(),
                fragment.getContent());
    }

    /**
     * Play the video if the video manager is initialized.
     * Otherwise, play the video while it is initialized.
     */
    public void playVideo() {
        if (mVideoManager != null) {
            mVideoManager.playVideo();
        } else {
            // Consumed by initVideo once the manager is created.
            mRequestPlayVideo = true;
        }
    }

    /**
     * The listener for the cover bitmap loading in video.
     */
    public static class VideoCoverBitmapLoadingListener
            implements ImageFetcher.BitmapLoadingListener {
        /**
         * Weak so a pending image load does not keep a destroyed fragment alive.
         */
        private WeakReference<VodFragment> mVodFragmentRef;

        public VideoCoverBitmapLoadingListener(VodFragment fragment) {
            mVodFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
            // Skips the update when the fragment was collected or is no longer added.
            if (mVodFragmentRef.get() != null && mVodFragmentRef.get().isAdded()) {
                mVodFragmentRef.get().updateVideoCover(loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, @Nullable Exception e) {
            // If failed, keep the default cover
        }
    }

}
