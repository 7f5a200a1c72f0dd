package com.yahoo.mobile.client.share.util;

/**
 * A fixed-size circular byte queue: put appends at the tail, get and discard take from the head.
 * Not thread safe; callers lock.
 */
public class ByteRingBuffer {
    private final byte[] data;
    private int head;
    private int count;

    public ByteRingBuffer(int capacity) {
        data = new byte[capacity];
    }

    /** A copy with the same content. */
    public ByteRingBuffer(ByteRingBuffer other) {
        data = other.data.clone();
        head = other.head;
        count = other.count;
    }

    public int capacity() {
        return data.length;
    }

    public int count() {
        return count;
    }

    public int space() {
        return data.length - count;
    }

    public ByteRingBuffer put(byte b) {
        if (count == data.length) {
            throw new IllegalStateException("ByteRingBuffer full");
        }
        data[(head + count) % data.length] = b;
        count++;
        return this;
    }

    public ByteRingBuffer put(byte[] bytes) {
        if (bytes.length > space()) {
            throw new IllegalStateException("ByteRingBuffer full");
        }
        for (byte b : bytes) {
            put(b);
        }
        return this;
    }

    public byte get() {
        if (count == 0) {
            throw new IllegalStateException("ByteRingBuffer empty");
        }
        byte b = data[head];
        head = (head + 1) % data.length;
        count--;
        return b;
    }

    /** Fills dst from the head; throws when fewer bytes are held. */
    public ByteRingBuffer get(byte[] dst) {
        if (dst.length > count) {
            throw new IllegalStateException("ByteRingBuffer underflow");
        }
        for (int i = 0; i < dst.length; i++) {
            dst[i] = get();
        }
        return this;
    }

    public ByteRingBuffer discard(int n) {
        int k = Math.min(n, count);
        head = (head + k) % data.length;
        count -= k;
        return this;
    }

    /** Drops bytes up to and including the first one equal to b (or all bytes when none is). */
    public ByteRingBuffer discardUntil(byte b) {
        while (count > 0) {
            if (get() == b) {
                break;
            }
        }
        return this;
    }
}
