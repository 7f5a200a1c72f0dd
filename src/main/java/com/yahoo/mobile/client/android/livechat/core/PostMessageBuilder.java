package com.yahoo.mobile.client.android.livechat.core;

import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The database node of a message that the signed-in user posts: sender, text or sticker, and the
 * time, in the fields that Message reads.
 */
class PostMessageBuilder {
    private final Map<String, Object> messageMap = new HashMap<>();

    PostMessageBuilder(UserInfo userInfo, ChatRoomInfo chatRoomInfo) {
        messageMap.put("guid", userInfo.id());
        messageMap.put("name", userInfo.nickName());
        messageMap.put("image", userInfo.avatar());
        messageMap.put("room", chatRoomInfo.getId());
        messageMap.put("time", System.currentTimeMillis());
    }

    PostMessageBuilder message(String text) {
        messageMap.put("text", text);
        return this;
    }

    /** A sticker from the sticker keyboard: its title and the URL of its picture. */
    PostMessageBuilder sticker(String title, String stickerUrl) {
        messageMap.put("text", title);
        messageMap.put("sticker", stickerUrl);
        messageMap.put("userSticker", true);
        return this;
    }

    Map<String, Object> getMessageMap() {
        return messageMap;
    }
}
