/*
 * Builds the picture-in-picture button for the video controls: a padded image view whose click
 * listener comes from outside and can be set before or after the view exists.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;

public class AbuPipControl extends AbuPlaybackControl<ImageView> {
    private View.OnClickListener onClickListener = null;

    /**
     * Storing the listener lets inflateView attach it later. If the view already exists, it is
     * updated right away.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        if (getView() != null) {
            getView().setOnClickListener(onClickListener);
        }
    }

    @NonNull
    @Override
    public ImageView inflateView(@NonNull ViewGroup container) {
        ImageView imageView = new ImageView(container.getContext());
        int paddingEnd = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_horizontal);
        int paddingBottom = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_vertical);
        int padding = container.getResources().getDimensionPixelSize(R.dimen.video_controller_icon_padding);
        // Left and top get the icon padding, right gets the horizontal controller padding and
        // bottom gets the vertical one.
        imageView.setPadding(padding, padding, paddingEnd, paddingBottom);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.ic_pip);
        imageView.setOnClickListener(onClickListener);
        return imageView;
    }
}
