/*
 * Holds one logging file's upload record: a name and hash fixed at construction, plus a mutable
 * state and two retry counters that callers change through the setters and increment methods.
 */
package com.yahoo.uda.yi13n.internal;

/**
 * Where a logging file is in its upload.
 */
public class YI13NFileState {
    public enum State {
        Waiting,
        InProgress,
        Done,
        Error,
        Remove
    }

    public final String mFileName;
    public final String mHash;
    public State mState;
    public int mUploadRetryCounter;
    /**
     * The constructor leaves this field unset, so every new record starts with zero remove
     * retries.
     */
    public int mRemoveRetryCounter;
    public long mTimestamp;

    public YI13NFileState(String fileName, String hash, State state, int uploadRetryCounter, long timestamp) {
        mFileName = fileName;
        mHash = hash;
        mState = state;
        mUploadRetryCounter = uploadRetryCounter;
        mTimestamp = timestamp;
    }

    public String getFileName() {
        return mFileName;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public int getUploadRetryCounter() {
        return mUploadRetryCounter;
    }

    /**
     * The counter only goes up; no method here resets it or caps it.
     */
    public void increaseUploadCounter() {
        mUploadRetryCounter++;
    }

    public int getRemoveRetryCounter() {
        return mRemoveRetryCounter;
    }

    public void increaseRemoveCounter() {
        mRemoveRetryCounter++;
    }
}
