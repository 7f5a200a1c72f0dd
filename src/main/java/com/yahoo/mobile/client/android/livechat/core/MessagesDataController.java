/*
 * Keeps an in-memory, time-ordered list of one chat room's messages under lives/<chatId>/messages,
 * plus a key map used to drop duplicates. start loads the latest messages once and processes them
 * on a background task. If still enabled after that, it attaches a live child listener beginning
 * at the earliest held message. fetchPreMessages pages older messages onto the front of the list,
 * one request at a time. New and changed children update both the list and the map before being
 * passed to the listener. Posting checks login and pushes a new child node.
 */
package com.yahoo.mobile.client.android.livechat.core;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.core.task.CoroutineTask;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesDataController extends CollectionRemoteDataObserver<Message> {

    private static final String TAG = "MessagesDataController";
    private static final String URI_FETCH_LIVE_MESSAGES = "lives/%s/messages";
    private final String chatId;
    private final ChatRoomInfo chatRoomInfo;
    private DatabaseReference databaseReference;
    /**
     * Non-null only while a request for older messages is in flight; it blocks overlapping
     * fetchPreMessages calls.
     */
    private Query queryOld;
    /**
     * The live query currently holding pollingListener; it is replaced by polling and cleared by
     * stop.
     */
    private Query queryPoll;
    /**
     * Ordered earliest first: older pages are inserted at index 0 and live or newer messages are
     * appended.
     */
    private List<Message> messageList;
    /**
     * Message key to message, used to spot duplicates; it also serves as the lock whenever list
     * and map are checked or changed together.
     */
    private Map<String, Message> messageMap;

    private CollectionRemoteDataUpdateListener<Message> listener;
    /**
     * True between start and stop; it decides whether polling is attached after a load and whether
     * older pages are reported.
     */
    private boolean enable;


    /**
     * Turns each child of a snapshot into a Message and keeps only keys not yet in messageMap. New
     * keys go into the map here, but the caller adds them to messageList later in onPostExecute.
     */
    public class MessageProcessTask extends CoroutineTask<DataSnapshot, List<Message>> {

        private MessageProcessTask() {
        }

        @Override
        public List<Message> doInBackground(DataSnapshot... dataSnapshot) {
            List<Message> result = new ArrayList<>();
            DataSnapshot snapshot = dataSnapshot[0];
            if (snapshot.getChildrenCount() > 0) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    Message message = new Message(child.getKey());
                    message.fillFromDataSnapshot(child);
                    // The live listener reads and writes the same map, so the duplicate check and
                    // insert must happen under one lock.
                    synchronized (messageMap) {
                        Message old = messageMap.get(message.getKey());
                        if (old == null) {
                            result.add(message);
                            messageMap.put(message.getKey(), message);
                        }
                    }

                }
            }
            return result;
        }
    }

    public MessagesDataController(ChatRoomInfo chatRoomInfo) {
        this.databaseReference = LiveChat.getInstance().getDatabase().getReference();
        this.chatRoomInfo = chatRoomInfo;
        this.chatId = chatRoomInfo.getId();
        this.messageList = new ArrayList<>();
        this.messageMap = new HashMap<>();
        enable = false;
    }

    /**
     * Detaching the old query first means only one live listener is ever attached, even if polling
     * runs again.
     */
    private void polling() {
        if (queryPoll != null) {
            queryPoll.removeEventListener(pollingListener);
        }
        queryPoll = databaseReference.child(String.format(URI_FETCH_LIVE_MESSAGES, chatId)).orderByChild("time");
        // Starting at the earliest held message replays everything already loaded; onChildAdded
        // drops those replays through the map. Example: earliest time 1000, key "k1", so the query
        // starts at that message.
        if (messageList.size() > 0) {
            Message earlistMsg = messageList.get(0);
            queryPoll = queryPoll.startAt(earlistMsg.getTime(), earlistMsg.getKey());
        }

        queryPoll.addChildEventListener(pollingListener);
    }

    private ChildEventListener pollingListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            if (dataSnapshot == null) return;

            // A one-item list, because onNewDataLoad takes a collection.
            List<Message> newAppendMessages = new ArrayList<>();

            Message message = new Message(dataSnapshot.getKey());
            message.fillFromDataSnapshot(dataSnapshot);

            newAppendMessages.add(message);
            synchronized (messageMap) {
                Message old = messageMap.get(message.getKey());
                // Only unseen keys are appended and reported, so replays from startAt produce no
                // duplicate events.
                if (old == null) {
                    messageList.add(message);
                    messageMap.put(message.getKey(), message);

                    if (listener != null) {
                        listener.onNewDataLoad(newAppendMessages);
                    }
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            if (dataSnapshot == null) return;
            Message message = new Message(dataSnapshot.getKey());
            message.fillFromDataSnapshot(dataSnapshot);
            boolean isExist = false;
            synchronized (messageMap) {
                Message old = messageMap.get(message.getKey());
                if (old != null) {
                    isExist = true;
                    messageMap.put(message.getKey(), message);
                    int index = messageList.indexOf(old);
                    if (index >= 0) {
                        messageList.set(index, message);
                    }

                }
            }
            if (isExist && listener != null) {
                listener.onDataUpdate(message);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

    };

    /**
     * With nothing loaded it takes the last 10 by time; otherwise it reads from the earliest held
     * message onward, and held keys are filtered out.
     */
    private void fetchLatestMessages() {
        Query query = databaseReference.child(String.format(URI_FETCH_LIVE_MESSAGES, chatId));
        if (messageList.size() > 0) {
            Message earlistMsg = messageList.get(0);
            query = query.orderByChild("time").startAt(earlistMsg.getTime(), earlistMsg.getKey());
        } else {
            query = query.orderByChild("time").limitToLast(10);
        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                new MessageProcessTask() {
                    @Override
                    public void onPostExecute(List<Message> newAppendMessages) {
                        super.onPostExecute(newAppendMessages);
                        if (newAppendMessages.size() > 0) {
                            messageList.addAll(newAppendMessages);
                            if (listener != null) {
                                listener.onNewDataLoad(newAppendMessages);
                            }
                        }
                        // Checked after the background work, so a stop during the load keeps the
                        // live listener from being attached.
                        if (enable) {
                            polling();
                        }
                    } //end on PostExecute
                }.execute(dataSnapshot);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    /**
     * Does nothing while a page is in flight or before anything has loaded. endAt includes the
     * earliest held message, which is already in the map, so 11 results yield at most 10 new older
     * messages.
     */
    public void fetchPreMessages() {
        if (queryOld != null || messageList.size() == 0) return;
        Query query = databaseReference.child(String.format(URI_FETCH_LIVE_MESSAGES, chatId));
        Message earlistMsg = messageList.get(0);
        queryOld = query.orderByChild("time").endAt(earlistMsg.getTime(), earlistMsg.getKey()).limitToLast(11);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                new MessageProcessTask() {
                    @Override
                    public void onPostExecute(List<Message> preMessages) {
                        super.onPostExecute(preMessages);
                        // The list is updated even when stopped, but the listener hears about
                        // older pages only while enabled.
                        if (preMessages.size() > 0) {
                            //To make sure unique
                            messageList.addAll(0, preMessages);
                            if (enable && listener != null) {
                                listener.onPreDataLoad(preMessages);
                            }
                        }

                        // Cleared here and on cancel so that the next page can be requested.
                        queryOld = null;
                    }
                }.execute(dataSnapshot);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                queryOld = null;
            }
        };
        queryOld.addListenerForSingleValueEvent(valueEventListener);
    }

    public boolean isStart() {
        return enable;
    }

    @Override
    public void start() {
        enable = true;
        fetchLatestMessages();
    }

    @Override
    public void stop() {
        enable = false;
        if (queryPoll != null) {
            queryPoll.removeEventListener(pollingListener);
        }
        queryPoll = null;
    }

    public interface PostMessageCallback {
        void onPostComplete(String error);
    }

    /**
     * Throws IllegalStateException unless LiveChat reports a logged-in user, whose info is used to
     * build the message.
     */
    public void postMessage(String message, PostMessageCallback callback) throws IllegalStateException {
        LiveChat liveChat = LiveChat.getInstance();
        if (!liveChat.isLogin()) {
            throw new IllegalStateException("User not login");
        }
        PostMessageBuilder messageBuilder = new PostMessageBuilder(liveChat.getCurrentUser(), chatRoomInfo);
        post(messageBuilder.message(message), callback);
    }

    public void postSticker(String pkgId, String stickerId, PostMessageCallback callback) throws IllegalStateException {
        LiveChat liveChat = LiveChat.getInstance();
        if (!liveChat.isLogin()) {
            throw new IllegalStateException("User not login");
        }
        PostMessageBuilder messageBuilder = new PostMessageBuilder(liveChat.getCurrentUser(), chatRoomInfo);
        post(messageBuilder.sticker(pkgId, stickerId), callback);
    }

    /**
     * push() creates a new child key under the room's messages. The callback gets null on success
     * or the database error message otherwise.
     */
    private void post(PostMessageBuilder messageBuilder, final PostMessageCallback callback) {
        DatabaseReference mRef = databaseReference.child("lives")
                .child(chatId).child("messages").push();
        mRef.setValue(messageBuilder.getMessageMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(final DatabaseError databaseError, DatabaseReference databaseReference) {
                Log.e(TAG, "onComplete error - " + databaseError);
                if (callback != null) {
                    String error = databaseError != null ? databaseError.getMessage() : null;
                    callback.onPostComplete(error);
                }
            }
        });
    }


    @Override
    public void setDataChangeListener(CollectionRemoteDataUpdateListener<Message> listener) {
        this.listener = listener;
    }

    /**
     * Returns a copy, so callers can iterate it while live updates change the internal list.
     */
    @Override
    public Collection<Message> getCurrent() {
        return new ArrayList<>(messageList);
    }

    /**
     * Drops the listener first, so nothing is reported while polling is detached.
     */
    @Override
    public void abort() {
        listener = null;
        if (enable) {
            stop();
        }
    }
}
