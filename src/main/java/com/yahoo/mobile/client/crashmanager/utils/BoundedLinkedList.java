package com.yahoo.mobile.client.crashmanager.utils;

import java.util.LinkedList;

/**
 * A list that keeps only the last maxSize elements added; toString joins them without separators.
 */
public class BoundedLinkedList<E> extends LinkedList<E> {
    private final int maxSize;

    public BoundedLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > maxSize) {
            removeFirst();
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (E e : this) {
            sb.append(e);
        }
        return sb.toString();
    }
}
