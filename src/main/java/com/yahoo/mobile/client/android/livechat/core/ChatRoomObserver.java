/*
 * Watches one chat room node in the Firebase Realtime Database and publishes a fresh ChatRoomInfo
 * to DataObserver subscribers only when the room's end time changes. observe registers a single
 * value listener on the node at path, and unObserve removes it. The cached chatRoomInfo decides
 * whether each snapshot counts as a change.
 */
package com.yahoo.mobile.client.android.livechat.core;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * observe chat room data in firebase
 */
public class ChatRoomObserver extends DataObserver<ChatRoomInfo> {
    private static final String TAG = "ChatRoomObserver";
    private final String chatId;
    private DatabaseReference chatRoomRef;
    private ChatRoomInfo chatRoomInfo;

    /**
     * Seeding the cache with the given info suppresses the first snapshot if its end time matches.
     */
    public ChatRoomObserver(@NonNull ChatRoomInfo chatRoomInfo) {
        this(chatRoomInfo.getId());
        this.chatRoomInfo = chatRoomInfo;
    }

    public ChatRoomObserver(String chatId) {
        super(LiveChat.buildChatRoomPath(chatId));
        this.chatId = chatId;
    }

    private boolean isStateChange(ChatRoomInfo chatRoomInfo) {
        // With no cached info, any snapshot counts as a change; otherwise only end times are
        // compared, so a cached 100 against an incoming 100 is ignored while 200 is published.
        if (this.chatRoomInfo == null || chatRoomInfo == null) {
            return true;
        }

        return this.chatRoomInfo.getEndTime() != chatRoomInfo.getEndTime();
    }

    @Override
    public void observe() {
        super.observe();
        // A non-null reference means the listener is already registered, so repeat calls don't add
        // a second one.
        if (chatRoomRef != null) {
            return;
        }
        chatRoomRef = LiveChat.getInstance().getDatabase().getReference().child(path);
        chatRoomRef.addValueEventListener(stateListener);
    }

    @Override
    public void unObserve() {
        super.unObserve();

        if (chatRoomRef != null) {
            chatRoomRef.removeEventListener(stateListener);
        }
        // Clearing the reference lets a later observe register again.
        chatRoomRef = null;
    }

    private ValueEventListener stateListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Snapshots without children, such as a missing node, are ignored.
            if (dataSnapshot.getChildrenCount() > 0) {
                ChatRoomInfo chatRoomInfo = new ChatRoomInfo(ChatRoomObserver.this.path, dataSnapshot.getKey());
                chatRoomInfo.fillFromDataSnapshot(dataSnapshot);
                if (isStateChange(chatRoomInfo)) {
                    Log.d(TAG, "onDataChange endTime = " + chatRoomInfo.getEndTime());
                    ChatRoomObserver.this.chatRoomInfo = chatRoomInfo;
                    notifyDataUpdate(ChatRoomObserver.this.chatRoomInfo);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
}
