/*
 * Callback that hands a listener the stickers of one category, identified by its id.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.callbacks;

import com.yahoo.mobile.client.android.newsabu.stickers.model.Sticker;

import java.util.List;

public interface StickersListener {
    void onStickersUpdate(String categoryId, List<Sticker> stickerList);
}
