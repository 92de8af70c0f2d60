/*
 * Keeps a bounded double-ended queue on top of a LinkedList, with every public method synchronized
 * on the instance so that an eviction and the insert after it happen as one step. Each offer
 * checks the size first and, at capacity, removes one element from the opposite end before adding.
 * Polls and peeks return null on an empty queue.
 */
package com.rennonix.dunkeng.downloader;

import java.util.LinkedList;

/**
 * Double ended queue with a fixed capacity given in the constructor. When the
 * queue is full, offerFrist drops the last element and offerLast drops the
 * first element before inserting.
 */
public class LinkedDeque<E> implements Deque<E> {
    private LinkedList<E> linkedList = new LinkedList<E>();
    /**
     * Not checked: with a capacity of zero or less the queue still holds one element, because each
     * offer evicts and then inserts.
     */
    private int capacity;

    public LinkedDeque(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized E offerFrist(E e) {
        E result = null;
        // Null elements are refused without evicting anything, so a null result means the input
        // was null.
        if (e == null) {
            result = null;
        } else {
            int curSize = linkedList.size();
            // Example with capacity 3 holding A, B, C: offerFrist(D) drops C and leaves D, A, B.
            if (curSize >= capacity) {
                pollLast();
            }
            if (linkedList.offerFirst(e)) {
                result = e;
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public synchronized E offerLast(E e) {
        E result = null;
        if (e == null) {
            result = null;
        } else {
            int curSize = linkedList.size();
            if (curSize >= capacity) {
                pollFrist();
            }
            if (linkedList.add(e)) {
                result = e;
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public synchronized E pollFrist() {
        return linkedList.poll();
    }

    @Override
    public synchronized E pollLast() {
        int curSize = linkedList.size();
        if (curSize >= 1) {
            E e = linkedList.get(curSize - 1);
            if (e != null) {
                linkedList.remove(curSize - 1);
                return e;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    @Override
    public synchronized E peekFrist() {
        return linkedList.peek();
    }

    @Override
    public synchronized E peekLast() {
        int curSize = linkedList.size();
        if (curSize >= 1) {
            return linkedList.get(curSize - 1);
        } else {
            return null;
        }
    }

    @Override
    public synchronized boolean isEmpty() {
        return linkedList.isEmpty();
    }
}
