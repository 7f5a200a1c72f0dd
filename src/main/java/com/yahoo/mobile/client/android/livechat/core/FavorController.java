/*
 * Keeps a shared like counter for one chat at its favor path in the realtime database. While
 * observed, a value listener turns every change into a Favor and passes it through
 * notifyDataUpdate to the listener; observe and unObserve attach and detach that listener along
 * with the base flag. sendLike increments the counter in a transaction and only logs the outcome.
 */
package com.yahoo.mobile.client.android.livechat.core;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Favor;
import com.yahoo.mobile.client.share.logging.Log;

public class FavorController extends DataObserver<Favor> {
    private static final String PATH_FAVOR = "streamingInfo/%s/favor";
    private static final String TAG = "FavorController";
    private ValueEventListener favorCountListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // A snapshot that fails to fill a Favor is logged and skipped, so the last good
                // value stays and the listener hears nothing.
                Favor favor = new Favor(path);
                favor.fillFromDataSnapshot(dataSnapshot);
                data = favor;
                notifyDataUpdate(favor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private DatabaseReference databaseReference;

    public FavorController(@NonNull String chatId) {
        super(String.format(PATH_FAVOR, chatId));
        // The reference is resolved once, at construction, from LiveChat's database and reused for
        // listening and for likes.
        databaseReference = LiveChat.getInstance().getDatabase().getReference().child(path);
    }
    
    @Override
    public void observe() {
        super.observe();
        databaseReference.addValueEventListener(favorCountListener);
    }

    public void sendLike() {
        databaseReference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // A transaction reruns this block against the server's current value when another
                // write got there first, so concurrent likes each add one; an absent counter
                // starts at 1.
                if (mutableData.getValue() == null) {
                    mutableData.setValue(1);
                } else {
                    mutableData.setValue((Long) mutableData.getValue() + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError firebaseError, boolean committed, DataSnapshot snapshot) {
                if (firebaseError != null) {
                    Log.e(TAG, "onComplete - firebaseError = " + firebaseError.getMessage() + " commited = " + committed);
                } else {
                    Log.i(TAG, "onComplete commited = " + committed);
                }
            }
        });
    }

    @Override
    public void unObserve() {
        super.unObserve();
        databaseReference.removeEventListener(favorCountListener);
    }
}
