package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.BgImage;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers that load card images or fall back to a drawable resource. A fallbackRes of 0
 * means no fallback: the view is cleared but no drawable is set.
 */
public class UiUtil {

    /**
     * Set the background image of the imageView.
     *
     * @param fallbackRes resId of the image to be used when the image from
     *                              url could not
     *                              be fetched
     * @return true if url is provided, false otherwise, just set to fallback
     */
    public static boolean setBgImage(ImageView imageView, @Nullable BgImage bgImage, @DrawableRes int fallbackRes) {
        // Cleared on every path, so a reused view starts from the same state before a new load or
        // the fallback.
        ImageFetcher.clear(imageView);

        boolean urlProvided = false;
        String url = null;
        if (bgImage != null) {
            url = bgImage.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                urlProvided = true;
            }
        }

        if (urlProvided) {
            // The URL is forced to HTTPS before loading. The fallback also serves as the
            // placeholder while loading and as the error image.
            Glide.with(imageView.getContext()).asBitmap().load(ImageFetcher.forceToHttps(url))
                    .fallback(fallbackRes).error(fallbackRes).placeholder(fallbackRes).centerCrop().into(imageView);
        }

        if (!urlProvided) {
            if (fallbackRes != 0) {
                imageView.setImageResource(fallbackRes);
            }
        }

        return urlProvided;
    }

    /**
     * Set the background image of the imageView.
     *
     * @param fallbackRes resId of the image to be used when the image from
     *                              url could not
     *                              be fetched
     * @return true if url is provided, false otherwise, just set to fallback
     */
    public static boolean setBgImageBlur(ImageView imageView, @Nullable BgImage bgImage, @DrawableRes int fallbackRes) {
        ImageFetcher.clear(imageView);

        boolean urlProvided = false;
        String url = null;
        if (bgImage != null) {
            url = bgImage.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                urlProvided = true;
            }
        }

        if (urlProvided) {
            ImageFetcher.getInstance().displayBlurImage(url, imageView, 1, null);
        }

        if (!urlProvided) {
            if (fallbackRes != 0) {
                imageView.setImageResource(fallbackRes);
            }
        }

        return urlProvided;
    }

    /**
     * Layers draw in array order, so the flat black veil at alpha 16/255 (about 6%) is on top.
     * Below it is the vertical gradient, and at the bottom the diagonal one, fading from opaque at
     * bottom-left to transparent at top-right.
     */
    public static void setCoverMaskDrawable(View view) {
        Drawable linearGradient = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{Color.argb(255, 48, 211, 214),
                        Color.argb(58, 48, 211, 214),
                        Color.argb(0, 48, 211, 214)});

        Drawable blackDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(179, 0, 0, 0),
                        Color.argb(26, 0, 0 ,0),
                        Color.argb(26, 64, 0, 144),
                        Color.argb(190, 59,174,219)});
        Drawable alphaDrawable = new ColorDrawable(Color.argb(16, 0, 0, 0));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{linearGradient, blackDrawable, alphaDrawable});
        view.setBackground(layerDrawable);
    }


    /**
     * @param photo the photo Item to be displayed
     * @param fallbackRes resId of the image to be used when the image from
     *                          url could not
     *                          be fetched
     * @return true if url is provided, false otherwise, just set to fallback
     */
    public static boolean setPhotoItem(ImageView imageView, Photo.Item photo, @DrawableRes int fallbackRes) {
        // A null photo or empty url takes the fallback path.
        ImageFetcher.clear(imageView);

        boolean urlProvided = false;
        String url = null;
        if (photo != null) {
            url = photo.url;
            if (StringUtils.isNotEmpty(url)) {
                urlProvided = true;
            }
        }

        if (urlProvided) {
            ImageFetcher.getInstance().displayImage(photo.url, imageView);
        }

        if (!urlProvided) {
            if (fallbackRes != 0) {
                imageView.setImageResource(fallbackRes);
            }
        }

        return urlProvided;
    }

    /**
     * @param fallbackRes resId of the image to be used when the image from
     *                          url could not
     *                          be fetched
     * @return true if at least one url is provided, false otherwise, just set to fallback
     */
    public static boolean setPhotoItems(ImageView[] views, @Nullable List<Photo.Item> items,
                                  @DrawableRes int fallbackRes) {
        // Null or empty items send every view to the fallback and return false. Otherwise only the
        // first min(views.length, items.size()) views are bound and the rest are left as they are.
        boolean urlProvided = false;
        int total = views.length;
        if (items == null || items.isEmpty()) {
            for (int i = 0; i < total; i++) {
                ImageFetcher.clear(views[i]);
                if (fallbackRes != 0) {
                    views[i].setImageResource(fallbackRes);
                }
            }

            return urlProvided;
        } else {
            for (int i = 0; i < total && i < items.size(); i++) {
                Photo.Item item = items.get(i);
                // |= keeps the result true once any item had a URL, without stopping the loop.
                urlProvided |= setPhotoItem(views[i], item, fallbackRes);
            }
        }

        return urlProvided;
    }

}
