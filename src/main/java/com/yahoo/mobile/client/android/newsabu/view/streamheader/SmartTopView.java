/*
 * Renders one smart-top page as a title over a top-cropped image. bind skips work when the title
 * or image URL is the same as last time. An empty URL clears the image view and shows the fallback
 * drawable. isSameData compares against the values kept by the last bind.
 */
package com.yahoo.mobile.client.android.newsabu.view.streamheader;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;

import org.apache.commons.lang3.StringUtils;

public class SmartTopView extends RelativeLayout {

    private int width;
    private int height;

    private ImageView ivImage;
    private TextView tvTitle;

    private String title;
    private String imageUrl;

    public SmartTopView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_smart_top, this);

        ivImage = findViewById(R.id.ivImage);
        tvTitle = findViewById(R.id.tvTitle);

        Resources resources = getResources();
        // Screen width and the smart-top height are the target size for top-cropping fetched
        // images.
        width = resources.getDisplayMetrics().widthPixels;
        height = resources.getDimensionPixelSize(R.dimen.smart_top_height);
    }

    public void bind(String title, @Nullable String imageUrl) {
        if (this.title == null || !this.title.equals(title)) {
            this.title = title;
            tvTitle.setText(title);
        }

        // Clearing the stored URL here makes the next non-empty URL always trigger a fetch.
        if (StringUtils.isEmpty(imageUrl)) {
            this.imageUrl = null;
            ImageFetcher.clear(ivImage);
            ivImage.setImageResource(R.drawable.bg_smarttop_fallback);
        } else if (this.imageUrl == null || !this.imageUrl.equals(imageUrl)) {
            this.imageUrl = imageUrl;
            ImageFetcher.getInstance().displayTopCropImage(
                    imageUrl, ivImage, width, height, false, R.drawable.bg_smarttop_fallback, null);
        }
    }

    public boolean isSameData(String title, String imageUrl) {
        if (this.title == null || !this.title.equals(title)) {
            return false;
        }
        // With no image bound, this returns false even when the title matches, so fallback pages
        // never count as the same data.
        return this.imageUrl != null && this.imageUrl.equals(imageUrl);
    }
}
