/* Stand-in for Firebase's realtime database: read-modify-write of one location. */
package com.google.firebase.database;

/**
 * Unlike Firebase's Transaction, there is no abort() result here.
 */
public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean committed;

        Result(boolean committed) {
            this.committed = committed;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true);
    }
}
