/*
 * Callback interface through which a listener receives the current list of sticker categories.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.callbacks;

import com.yahoo.mobile.client.android.newsabu.stickers.model.StickerCategory;

import java.util.List;

public interface CategoryListListener {
    void onCategoryListUpdate(List<StickerCategory> categoryList);
}
