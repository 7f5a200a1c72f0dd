package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;

/**
 * One chat message, read from lives/<room>/messages/<key>: the sender (guid, name, avatar image),
 * its text or sticker, the time it was sent and, for promoted messages, a positive "promoted".
 */
public class Message implements IFirebaseModel {
    private final String key;
    private String guid;
    private String name;
    private String image;
    private String text;
    private String stickerSrc;
    private boolean userSticker;
    private long time;
    private long promoted;

    public Message(String key) {
        this.key = key;
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) {
        guid = DataSnapshotUtils.getString(dataSnapshot, "guid");
        name = DataSnapshotUtils.getString(dataSnapshot, "name");
        image = DataSnapshotUtils.getString(dataSnapshot, "image");
        text = DataSnapshotUtils.getString(dataSnapshot, "text");
        stickerSrc = DataSnapshotUtils.getString(dataSnapshot, "sticker");
        userSticker = Boolean.TRUE.equals(dataSnapshot.child("userSticker").getValue());
        time = DataSnapshotUtils.getLong(dataSnapshot, "time");
        promoted = DataSnapshotUtils.getLong(dataSnapshot, "promoted");
    }

    public String getKey() {
        return key;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public long getPromoted() {
        return promoted;
    }

    public boolean hasSticker() {
        return stickerSrc != null;
    }

    public String getStickerSrc() {
        return stickerSrc;
    }

    /** A sticker a user sent, shown alone; an editor's sticker comes with its text. */
    public boolean isUserSticker() {
        return userSticker;
    }
}
