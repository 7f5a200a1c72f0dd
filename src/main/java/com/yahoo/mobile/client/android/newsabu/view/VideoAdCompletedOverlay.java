/*
 * Builds the overlay shown after a video ad ends: a preview image, a progress bar, a
 * call-to-action button and a replay button, with both buttons forwarding taps to a listener. The
 * call-to-action text and preview URL can be set before or after inflate. Before inflate they are
 * only stored and inflate applies them; after inflate they update the views at once. Every setter
 * that touches a view checks it for null first, so calls made before inflate do nothing to the
 * views.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.video.VideoAdCompletedListener;
import com.yahoo.mobile.common.util.ImageFetcher;

/**
 * Video overlay shown when a video ad is completed, with a call-to-action button
 * and a replay button.
 */
public class VideoAdCompletedOverlay extends VideoPrePlayOverlay {

    private static final String TAG = "VideoAdCompletedOverlay";


    private View mView;
    private TextView mReplayButton;

    /**
     * May be null. Both click handlers check it at tap time, so taps without a listener do
     * nothing.
     */
    private VideoAdCompletedListener mListener;

    private ImageView mPreview;
    private ProgressBar mProgressBar;
    private String mPreViewUrl;
    private int[] mContainerSize;
    private int mDefaultCoverRes;

    private TextView mCallToActionButton;
    private String mCallToActionText;

    public VideoAdCompletedOverlay(String previewUrl, int[] size, int defaultCoverRes, VideoAdCompletedListener listener) {
        super(previewUrl, size, defaultCoverRes);
        mPreViewUrl = previewUrl;
        mContainerSize = size;
        mDefaultCoverRes = defaultCoverRes;
        mListener = listener;
    }

    /**
     * Returns null until inflate has run.
     */
    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the view is not added to parent here; parent only supplies
        // layout parameters.
        mView = inflater.inflate(R.layout.video_ad_completed_overlay, parent, false);
        mPreview = (ImageView) mView.findViewById(R.id.ivVideoPreview);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_video);
        ImageFetcher.getInstance().displayImage(mPreViewUrl, mPreview, mDefaultCoverRes, null);

        mCallToActionButton = (TextView) mView.findViewById(R.id.video_more_button);
        // Text set before inflate is applied here; otherwise the layout's own text stays.
        if (mCallToActionText != null) {
            mCallToActionButton.setText(mCallToActionText);
        }

        mCallToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCallToActionClick();
                }
            }
        });

        mReplayButton = (TextView) mView.findViewById(R.id.play_button);
        mReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReplayClick();
                }
            }
        });
    }

    /**
     * These overrides only delegate to the base overlay.
     */
    @Override
    public void onLoadComplete(boolean instream) {
        super.onLoadComplete(instream);
    }

    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    public void setCallToActionText(String callToActionText) {
        mCallToActionText = callToActionText;
        // The text is stored in every case so that a later inflate applies it.
        if (mCallToActionButton != null) {
            mCallToActionButton.setText(callToActionText);
        }
    }

    @Override
    public void setPreViewUrl(String url) {
        // Before inflate only the URL is kept, and inflate then loads it with the default cover
        // resource passed alongside.
        mPreViewUrl = url;
        if (mPreview != null) {
            ImageFetcher.getInstance().displayImage(mPreViewUrl, mPreview, mDefaultCoverRes, null);
        }
    }

    @Override
    public void setPreviewVisibility(int visibility) {
        if (mPreview != null) {
            mPreview.setVisibility(visibility);
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }
}
