package com.yahoo.mobile.client.android.livechat.ui.stickers.model;

import android.util.LruCache;

import androidx.collection.ArraySet;

import com.yahoo.mobile.common.store.SharedStore;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The stickers the user sent last, most recent last, kept in the shared preferences between runs.
 * Stickers are keyed by their icon string ("prefix;name;baseUrl"), so one icon is kept once.
 */
public class StickerHistory extends LruCache<String, Sticker> {
    private static final int MAX_SIZE = 50;
    private static final String STICKER_HISTORY_PREF = "livechat_sticker_history_pref";
    private static final String KEY_STICKER = "key_sticker";
    /**
     * Marks an empty field: StringUtils.split drops empty tokens, which would lose a field.
     */
    private static final String TOKEN_EMPTY = "--";
    private static StickerHistory instance = null;

    private StickerHistory() {
        super(MAX_SIZE);
        final Set<String> stickerHistory = SharedStore.getInstance().getStringSet(KEY_STICKER, null, STICKER_HISTORY_PREF);
        if (stickerHistory != null) {
            for (String stickerString : stickerHistory) {
                final String[] stickerInfo = StringUtils.split(stickerString, ",");
                // title, icon, category; a record that does not split into three is dropped.
                if (stickerInfo.length != 3) {
                    continue;
                }
                final String title = TOKEN_EMPTY.equals(stickerInfo[0]) ? "" : stickerInfo[0];
                final String icon = stickerInfo[1];
                final String category = TOKEN_EMPTY.equals(stickerInfo[2]) ? "" : stickerInfo[2];
                put(new Sticker("", title, icon, category));
            }
        }
    }

    public static StickerHistory getInstance() {
        if (instance == null) {
            instance = new StickerHistory();
        }
        return instance;
    }

    public void dumpToFile() {
        final Set<String> stickerSet = new ArraySet<>();
        for (Sticker sticker : getList()) {
            stickerSet.add(StringUtils.join(new String[]{
                    StringUtils.isEmpty(sticker.getTitle()) ? TOKEN_EMPTY : sticker.getTitle(), ",",
                    sticker.getIcon().toString(), ",",
                    StringUtils.isEmpty(sticker.getCategory()) ? TOKEN_EMPTY : sticker.getCategory()
            }));
        }
        SharedStore.getInstance().setStringSet(KEY_STICKER, stickerSet, STICKER_HISTORY_PREF);
    }

    /**
     * @return the stickers, least recently used first.
     */
    public List<Sticker> getList() {
        return new LinkedList<>(snapshot().values());
    }

    public void put(Sticker sticker) {
        put(sticker.getIcon().toString(), sticker);
    }
}
