package cache;

import java.util.ArrayList;

/**
 * A node of a circular doubly linked list of buckets: a key and the values stored under it.
 */
public final class LinkedNode {
    public final Object key;
    public ArrayList values;
    /**
     * next and prev start at the node itself, so a new node is a one-element ring until it is
     * linked in.
     */
    public LinkedNode next = this;
    public LinkedNode prev = this;

    public LinkedNode(Object key) {
        this.key = key;
    }
}
