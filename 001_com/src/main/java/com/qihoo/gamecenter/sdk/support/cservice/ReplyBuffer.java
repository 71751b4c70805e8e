package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.LinkedList;
import java.util.List;

/**
 * 有容量上限的回复缓存，按列表顺序保存
 *
 * <p>Pages are added at the head (older items) or at the tail (newer items). When the capacity is
 * passed, items are dropped from the opposite end, so the page just added is kept. The buffer is
 * filled on worker threads and read on the UI thread, so every method is synchronized.</p>
 */
public class ReplyBuffer {

    private final LinkedList<Object> items = new LinkedList<Object>();
    private final int capacity;

    public ReplyBuffer(int capacity) {
        // A capacity of 0 or less becomes 1, so the buffer always keeps at least one item.
        this.capacity = capacity > 0 ? capacity : 1;
    }

    /**
     * Puts the list in front of the buffered items, keeping its order. A null list adds nothing.
     */
    public synchronized void addFirst(List list) {
        if (list == null) {
            return;
        }
        // Example: capacity 5 holding [a,b,c]. addFirst([x,y,z]) gives [x,y,z,a,b], with the tail
        // trimmed.
        items.addAll(0, list);
        while (items.size() > capacity) {
            // A list longer than the capacity is cut too: adding 7 items to a buffer of capacity 5
            // keeps the first 5 of them.
            items.removeLast();
        }
    }

    /**
     * Puts the list after the buffered items, keeping its order. A null list adds nothing.
     */
    public synchronized void addLast(List list) {
        if (list == null) {
            return;
        }
        items.addAll(list);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /**
     * @return a snapshot of the buffered items, from head to tail
     */
    public synchronized Object[] getAll() {
        // This is a copy, so the UI can iterate it while worker threads keep adding.
        return items.toArray();
    }

    /**
     * @return the head item, or null when the buffer is empty
     */
    public synchronized Object getFirst() {
        return items.isEmpty() ? null : items.getFirst();
    }

    /**
     * @return the tail item, or null when the buffer is empty
     */
    public synchronized Object getLast() {
        return items.isEmpty() ? null : items.getLast();
    }

    public synchronized void clear() {
        items.clear();
    }
}
