/*
 * Contract for all card views: bind a card, return it and its type, give back the view itself,
 * compare with another card, release resources when the factory drops the view, and react to
 * scrolling in and out. It also holds shared animation values and the two direction constants.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface YouCardView<T extends NewsCard> {

    long ANIMATION_START_DELAY_INTERVAL = 160L;
    long ANIMATION_DURATION = 320L;
    float IMAGE_INIT_ALPHA = 0.1f;
    float IMAGE_INIT_SCALE = 0.45f;
    float IMAGE_END_ALPHA = 1.0f;
    float IMAGE_END_SCALE = 1.0f;

    /**
     * Source-only marker for the DIRECTION_NEXT and DIRECTION_PREV ints; it leaves nothing in the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Direction {}

    int DIRECTION_NEXT = 1;
    int DIRECTION_PREV = 0;

    void bind(NewsCard data);

    void setListener(Listener listener);

    T getNewsCard();

    /**
     * Returns the card as an Android View so callers can add it to layouts.
     */
    View cast();

    int getNewsCardType();

    boolean isSameCard(NewsCard newsCardData);

    /**
     * Called by the factory when a view is not kept in a pool or when the pools are cleared.
     */
    void onReleasedFromCache();

    interface Listener {
        void onSourceLinkClicked(Context context, String sourceName, String url);

        void onBulletPointLinkClicked(Context context, String url);
    }

    public void onScrolledIn(int visibleCardDistanceFromBottom);

    public void onScrolledOut(int visibleCardDistanceFromBottom);
}
