/*
 * Watches one chat room's messages for the child with the highest "promoted" value and reports it
 * to observers when that value is positive. The query orders by promoted and keeps only the last
 * child, so only the top message is delivered. A message that newly takes the top spot arrives as
 * an added child. Changes to the top message go through the same handling, so edits to it are
 * reported again.
 */
package com.yahoo.mobile.client.android.livechat.core;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;

public class PromotionEventObserver extends DataObserver<Message> {

    private static final String URI_FETCH_LIVE_MESSAGES = "lives/%s/messages";
    private final String chatRoomId;
    private Query queryPromotion;

    public PromotionEventObserver(String chatRoomId) {
        super(String.format(URI_FETCH_LIVE_MESSAGES, chatRoomId));
        this.chatRoomId = chatRoomId;
    }


    @Override
    public void observe() {
        // Any previous listener is detached first, so calling observe repeatedly keeps only one
        // query listening.
        if (queryPromotion != null) {
            queryPromotion.removeEventListener(promotionListener);
        }

        DatabaseReference databaseReference = LiveChat.getInstance().getDatabase().getReference();

        queryPromotion = databaseReference.child(path);
        // Ordering by promoted and keeping the last one selects the single message with the
        // largest promoted value.
        queryPromotion = queryPromotion.orderByChild("promoted").limitToLast(1);
        queryPromotion.addChildEventListener(promotionListener);
    }


    private ChildEventListener promotionListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            if (dataSnapshot == null) return;
            Message message = new Message(dataSnapshot.getKey());
            message.fillFromDataSnapshot(dataSnapshot);

            // A top message with promoted 0 or less, for example when nothing is promoted,
            // produces no notification.
            if (message.getPromoted() > 0) {
                notifyDataUpdate(message);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            onChildAdded(dataSnapshot, previousChildName);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };


    @Override
    public void unObserve() {
        // Detaches and forgets the query; a later observe builds a fresh one.
        if (queryPromotion != null) {
            queryPromotion.removeEventListener(promotionListener);
        }
        queryPromotion = null;
    }
}
