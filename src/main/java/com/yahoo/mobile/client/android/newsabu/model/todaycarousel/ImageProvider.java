/*
 * Lets carousel items expose image URLs, either by resolution tag or as one main image.
 */
package com.yahoo.mobile.client.android.newsabu.model.todaycarousel;

public interface ImageProvider {

    public String getImageUrlByTag(String tag);

    public String getMainImageUrl();

    public boolean hasMultipleImageResolutions();
}
