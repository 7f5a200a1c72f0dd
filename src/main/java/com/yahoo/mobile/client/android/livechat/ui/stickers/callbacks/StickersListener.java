/*
 * Callback interface that receives a category id together with a list of stickers.
 */
package com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks;

import com.yahoo.mobile.client.android.livechat.ui.stickers.model.Sticker;

import java.util.List;

public interface StickersListener {
    void onStickersUpdate(String categoryId, List<Sticker> stickerList);
}
