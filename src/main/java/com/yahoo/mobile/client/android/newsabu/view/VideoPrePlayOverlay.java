/*
 * Shows a preview image and a progress spinner, taken from one inflated layout, as a custom
 * overlay on the video player. The setters have no visible effect until inflate has run, because
 * the view references stay null until then. Before that, the preview URL is only stored, and the
 * visibility calls do nothing. The load and reset callbacks are empty, so whoever holds the
 * overlay decides when to show or hide the preview and the spinner.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.ui.YCustomOverlay;
import com.yahoo.mobile.common.util.ImageFetcher;

public class VideoPrePlayOverlay implements YCustomOverlay {
	private static final String TAG = "VideoPrePlayOverlay";

	private int mDefaultCoverRes;
	private String mPreViewUrl;
	private int[] mContainerSize;

	private ImageView mPreview;
	private ProgressBar mProgressBar;

	private View mView;

	public VideoPrePlayOverlay(String previewUrl, int[] containerSize, int preRes) {
		mPreViewUrl = previewUrl;
		mContainerSize = containerSize;
		mDefaultCoverRes = preRes;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void inflate(LayoutInflater inflater, ViewGroup parent) {
		mView = inflater.inflate(R.layout.video_preplay_overlay, parent, false);
		mPreview = (ImageView) mView.findViewById(R.id.ivVideoPreview);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_video);
		ImageFetcher.getInstance().displayImage(mPreViewUrl, mPreview, mDefaultCoverRes, null);
	}

	@Override
	public void onLoadComplete(boolean success) {

	}

	@Override
	public void onLoadStarted() {

	}

	@Override
	public void onReset() {

	}

	/**
	 * Stores the new URL. If inflate has already run, the image is fetched again at once;
	 * otherwise inflate uses the stored URL later.
	 */
	public void setPreViewUrl(String preViewUrl){
		mPreViewUrl = preViewUrl;
		if(mPreview != null){
			ImageFetcher.getInstance().displayImage(mPreViewUrl, mPreview, mDefaultCoverRes, null);
		}
	}

	public void setPreviewVisibility(int visibility){
		if(mPreview != null){
			mPreview.setVisibility(visibility);
		}
	}

	public void setProgressVisibility(int visibility){
		if(mProgressBar != null){
			mProgressBar.setVisibility(visibility);
		}
	}
}
