package com.rennonix.dunkeng.downloader;

/**
 * Double ended queue. The offer methods return the element, or null when it was not inserted, and
 * the poll and peek methods return null when the queue is empty.
 */
public interface Deque<E> {
    E offerFrist(E e);

    E offerLast(E e);

    E pollFrist();

    E pollLast();

    E peekFrist();

    E peekLast();

    boolean isEmpty();
}
