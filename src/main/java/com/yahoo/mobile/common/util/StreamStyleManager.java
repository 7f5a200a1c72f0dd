package com.yahoo.mobile.common.util;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.store.SharedStore;

/**
 * The stream's layout style: card or thumbnail list. A style is the id of the menu item that
 * picks it; the choice is kept in SharedStore.
 */
public class StreamStyleManager {

    public static int getCurrentStyle() {
        String layout = SharedStore.getInstance().getString(SharedStore.KEY_PREF_STREAM_LAYOUT,
                SharedStore.STREAM_LAYOUT_LIST);
        return SharedStore.STREAM_LAYOUT_CARD.equals(layout)
                ? R.id.menu_item_stream_style_card : R.id.menu_item_stream_style_thumbnail;
    }

    /** Stores the style the user picked (a style menu item id). */
    public static void setStyleByUserChange(int style) {
        SharedStore.getInstance().setString(SharedStore.KEY_PREF_STREAM_LAYOUT,
                isOpenCardView(style) ? SharedStore.STREAM_LAYOUT_CARD : SharedStore.STREAM_LAYOUT_LIST);
    }

    public static boolean isOpenCardView() {
        return isOpenCardView(getCurrentStyle());
    }

    public static boolean isOpenCardView(int style) {
        return style == R.id.menu_item_stream_style_card;
    }
}
