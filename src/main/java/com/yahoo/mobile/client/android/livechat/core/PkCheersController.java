/*
 * Watches the teams node of one chat room's streamingInfo entry. On every change it parses the
 * node into a PkCheers, stores it as the observer's data and notifies observers. sendCheer adds
 * one to the left or right team's cheers counter inside a Firebase transaction. observe and
 * unObserve call the superclass method, then attach or detach the persistent value listener.
 */
package com.yahoo.mobile.client.android.livechat.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.PkCheers;

public class PkCheersController extends DataObserver<PkCheers> {

    private DatabaseReference pkCheersFirebase;


    private static final String PATH_PK_CHEERS = "streamingInfo/%s/teams";

    public PkCheersController(String chatRoomId) {
        // Example: chat room "abc" gives the path "streamingInfo/abc/teams", which is then
        // resolved against the database root.
        super(String.format(PATH_PK_CHEERS, chatRoomId));

        DatabaseReference mRef = LiveChat.getInstance().getDatabase().getReference();
        pkCheersFirebase = mRef.child(path);
    }

    private ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A parsing failure is caught and printed, so data is left unchanged and no update is
            // sent for that snapshot.
            try {
                PkCheers pkCheers = new PkCheers(path);
                pkCheers.fillFromDataSnapshot(dataSnapshot);
                data = pkCheers;
                notifyDataUpdate(pkCheers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void observe() {
        super.observe();
        pkCheersFirebase.addValueEventListener(valueEventListener);
    }


    public void sendCheer(boolean isLeft) {
        // The transaction reads and writes a single counter: a missing value starts at 1, and
        // otherwise the stored number (read back as a Long) goes up by one, e.g. 41 becomes 42.
        pkCheersFirebase.child(isLeft ? "left" : "right").child("cheers").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    mutableData.setValue(1);
                } else {
                    mutableData.setValue(((Long) mutableData.getValue()) + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });
    }

    @Override
    public void unObserve() {
        super.unObserve();
        pkCheersFirebase.removeEventListener(valueEventListener);
    }

}
