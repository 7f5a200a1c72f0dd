/*
 * Tracks which content uuids have a live chat room and opens the chat screen for a piece of
 * content. The known uuids are kept as one comma-joined string in a static field. That field is
 * loaded lazily from SharedStore on first use and written back whenever a uuid is added. Content
 * counts as live chat when its link carries the query parameter yapp with the value "live".
 */
package com.yahoo.mobile.common.util;

import android.net.Uri;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.seven.news.R;
import com.yahoo.mobile.client.android.newsabu.fragment.VideoChatFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.store.SharedStore;

public class CampaignLiveChat {
    // comma-separated list of uuids that have a chat room
    public static String liveChatValidUuids;

    public static boolean isLiveChat(@NonNull Content content) {
        return isLiveChat(content.getLink());
    }

    public static boolean hasChatRoom(@Nullable String uuid) {
        if (uuid != null) {
            // The store is read only while the field is null; after that this class uses the
            // static copy and does not read the store again.
            if (liveChatValidUuids == null) {
                SharedStore store = SharedStore.getInstance();
                // If there is no store, the list starts empty, so the check below returns false.
                liveChatValidUuids = store != null ? store.getString("key_live_chat_valid_uuid", "") : "";
            }

            // The check is a substring test on the joined string; it does not split the string
            // into separate entries.
            if (liveChatValidUuids.contains(uuid)) {
                return true;
            }
        }
        return false;
    }

    public static void addValidUuids(@NonNull String uuid) {
        if (liveChatValidUuids == null) {
            SharedStore store = SharedStore.getInstance();
            liveChatValidUuids = store != null ? store.getString("key_live_chat_valid_uuid", "") : "";
        }

        // Duplicates are skipped, and each new uuid gets a trailing comma, so adding "a" and then
        // "b" to an empty list gives "a,b,".
        if (!liveChatValidUuids.contains(uuid)) {
            liveChatValidUuids =  liveChatValidUuids + uuid + ",";
        }

        // The value is saved even when nothing was appended, which keeps the stored value equal to
        // the field.
        SharedStore store = SharedStore.getInstance();
        if (store != null) {
            store.setString("key_live_chat_valid_uuid", liveChatValidUuids);
        }
    }

    public static boolean isLiveChat(@Nullable String path) {
        // A null path, or one with no yapp parameter, gives false; a path whose query is yapp=live
        // gives true.
        return path != null && "live".equals(Uri.parse(path).getQueryParameter("yapp"));
    }

    public static void launchLiveChat(@NonNull Content content, @NonNull FragmentManager fm, @IdRes int containerId, @NonNull Category category) {
        VideoChatFragment videoChatFragment = VideoChatFragment.newInstance(content, 0, 0, 0, category);
        // The fragment is added over the current contents of containerId rather than replacing
        // them. It is pushed onto the back stack, so Back removes it with the reverse slide.
        // commitAllowingStateLoss lets this run after the host has saved its state, but the
        // transaction can then be lost on restore.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                        R.anim.slide_left_in, R.anim.slide_right_out)
                .addToBackStack(null)
                .add(containerId, videoChatFragment, "CampaignLiveChat")
                .commitAllowingStateLoss();
    }
}
