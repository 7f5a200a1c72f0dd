package com.yahoo.mobile.client.share.android.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Yahoo Native Ad Unit Interface
 */
@SuppressWarnings("unused")
public interface YahooAdUnit {

    /**
     * creates a view to represent the entire ad unit.
     *
     * @param context        the context used to inflate views
     * @param position       is the adapter item position that it'll be displayed in
     * @param convertView    is the view for recycling when possible, null is OK
     * @return View          the container which contains ad views
     */
    View createView(final int position, @NonNull final Context context, @Nullable final View convertView);

    /**
     * bind the view at the given position for the recyclerView
     *
     * @param position    is the adapter item position that it'll be displayed in
     * @param context     the context
     * @param convertView is the view to bind
     */
    void bindViewForRecyclerView(int position, @NonNull Context context, @NonNull View convertView);

    /**
     * destroy this ad unit
     */
    void destroy();

    /**
     * get an ad
     *
     * @return Ad
     */
    Ad getAd();

    /**
     * get ads
     *
     * @return List<Ad>
     */
    List<Ad> getAds();

    /**
     * get ad space name
     *
     * @return String
     */
    String getAdSpaceName();


    /**
     * get count of ads
     *
     * @return int
     */
    int getAdCount();

    /**
     * get the type of the display state, can be :
     * only single ad unit, carousel ad unit, rotator ad unit and full page ad
     *
     * @return int
     */
    int getDisplayType();

    /**
     * get layout type of the card
     *
     * @return int
     */
    int getLayoutType();

    /**
     * @return registered id of the current ad unit
     */
    String getRegID();

    /**
     * Values returned by getDisplayType(). 0 means the type is unknown.
     */
    int DISPLAY_TYPE_UNKNOWN = 0;

    /**
     * single ad unit display type
     */
    int DISPLAY_TYPE_SINGLE = 1;

    /**
     * carousel ad unit display type
     */
    int DISPLAY_TYPE_CAROUSEL = 2;

    /**
     * rotator ad unit type
     */
    int DISPLAY_TYPE_ROTATOR = 3;

    /**
     * This is for full page ads.
     */
    int DISPLAY_TYPE_FULLPAGE = 4;

    /**
     * This takes a theme made with AdCustomTheme.Builder.build(). Getters on a theme created
     * without build() throw, since its data is null.
     */
    void setAdCustomTheme(AdCustomTheme buildCustomTheme);
}
