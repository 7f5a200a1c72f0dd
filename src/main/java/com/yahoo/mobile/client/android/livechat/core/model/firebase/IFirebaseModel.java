package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.nfc.FormatException;

import com.google.firebase.database.DataSnapshot;

/**
 * A model read from a database snapshot.
 */
public interface IFirebaseModel {
    void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException;
}
