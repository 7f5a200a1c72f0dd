/*
 * Builds the share button for the video controls as a padded image view and keeps the base class's
 * show and hide behaviour. Its click listener is held in a field, so a listener set before
 * inflation is attached when the view is built.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;

public class AbuShareControl extends AbuPlaybackControl<ImageView> {
    private View.OnClickListener onClickListener = null;

    @Override
    public void hideView() {
        super.hideView();
    }

    /**
     * Also updates the view when it already exists, so a later call replaces the listener on
     * screen.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        if (this.getView() != null) {
            this.getView().setOnClickListener(onClickListener);
        }
    }

    @Override
    public void showView() {
        super.showView();
    }

    @NonNull
    @Override
    public ImageView inflateView(@NonNull ViewGroup container) {
        ImageView imageView = new ImageView(container.getContext());
        int paddingEnd = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_horizontal);
        int paddingBottom = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_vertical);
        int padding = container.getResources().getDimensionPixelSize(R.dimen.video_controller_icon_padding);
        imageView.setPadding(padding, padding, paddingEnd, paddingBottom);
        imageView.setImageResource(R.drawable.ic_tv_share);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(onClickListener);
        return imageView;
    }
}
