package com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks;

import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerCategory;

import java.util.List;

/**
 * Receives the full sticker category list each time StickersManager updates it.
 */
public interface CategoryListListener {
    void onCategoryListUpdate(List<StickerCategory> categoryList);
}
