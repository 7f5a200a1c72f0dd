/*
 * Keeps the 50 most recently used stickers in an LRU cache keyed by each icon's "prefix;name"
 * string, shared through one lazily created instance. The first getInstance call loads the entries
 * saved in SharedStore. dumpToFile writes the current entries back as a string set, each entry
 * "title,icon,category", with "--" in place of any empty field.
 */
package com.yahoo.mobile.client.android.newsabu.stickers.model;

import android.util.LruCache;

import androidx.collection.ArraySet;

import com.yahoo.mobile.common.store.SharedStore;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/***
 * Class used to store and retrieve history stickers
 */
public class StickerHistory extends LruCache<String, Sticker> {
    private static final int MAX_SIZE = 50;
    private static final String STICKER_HISTORY_PREF = "sticker_history_pref";
    private static final String KEY_STICKER = "key_sticker";
    /**
     * StringUtils.split drops empty tokens, so an empty field written as-is would shift the
     * others; "--" keeps every record at three tokens.
     */
    private static final String TOKEN_EMPTY = "--";
    private static StickerHistory instance = null;

    private StickerHistory() {
        super(MAX_SIZE);
        Set<String> stickerHistory = SharedStore.getInstance().getStringSet(KEY_STICKER, null, STICKER_HISTORY_PREF);
        if (stickerHistory != null) {
            for (String stickerString : stickerHistory) {
                String[] stickerInfo = StringUtils.split(stickerString, ",");
                // Records that do not split into exactly three tokens are skipped, for example a
                // title that contains a comma.
                if (stickerInfo.length != 3) {
                    continue;
                }
                String icon;
                String title;
                String category;
                title = TOKEN_EMPTY.equals(stickerInfo[0]) ? "" : stickerInfo[0];
                icon = TOKEN_EMPTY.equals(stickerInfo[1]) ? "" : stickerInfo[1];
                category = TOKEN_EMPTY.equals(stickerInfo[2]) ? "" : stickerInfo[2];
                // The id is not stored, so restored stickers always have an empty id.
                Sticker sticker = new Sticker("", title, icon, category);
                // The stored set has no order, so recency among restored stickers follows the
                // set's iteration order. Stickers with the same icon collapse into one entry.
                put(sticker);
            }
        }
    }
    public static StickerHistory getInstance() {
        if (instance == null) {
            instance = new StickerHistory();
        }
        return instance;
    }


    /**
     * Replaces the whole stored set. Stickers whose three fields all match collapse into one
     * string.
     */
    public void dumpToFile() {
        List<Sticker> stickerList = getList();
        Set<String> stickerSet = new ArraySet<>();

        for (Sticker sticker : stickerList) {
            stickerSet.add(StringUtils.join(new String[]{
                    StringUtils.isEmpty(sticker.getTitle()) ? TOKEN_EMPTY : sticker.getTitle(), ",",
                    StringUtils.isEmpty(sticker.getIcon().toString()) ? TOKEN_EMPTY : sticker.getIcon().toString(), ",",
                    StringUtils.isEmpty(sticker.getCategory()) ? TOKEN_EMPTY : sticker.getCategory()
            }));
        }
        SharedStore.getInstance().setStringSet(KEY_STICKER, stickerSet, STICKER_HISTORY_PREF);
    }

    public List<Sticker> getList() {
        // LruCache.snapshot orders entries from least to most recently accessed; the returned list
        // can be changed without touching the cache.
        return new LinkedList<>(snapshot().values());
    }

    public void put(Sticker sticker) {
        // Putting a sticker whose icon is already cached replaces that entry and makes it the most
        // recently used.
        put(sticker.getIcon().toString(), sticker);
    }
}
