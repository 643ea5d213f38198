/*
 * Keeps an ArrayList sorted by inserting each item where a binary search places it; every add
 * method here goes through add(T).
 */
package com.evvinex.caredroid.careapp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list keeping its items in their natural order (or the reverse), each item added going to its
 * sorted place.
 */
public class SortedList<T extends Comparable<? super T>> extends ArrayList<T> {

    private final Comparator<T> mComparator;

    public SortedList() {
        this(true);
    }

    /**
     * @param ascending true for the natural order, false for the reverse one
     */
    public SortedList(boolean ascending) {
        // reverseOrder reverses the natural ordering, so false keeps the largest items first.
        mComparator = ascending ? Comparator.<T>naturalOrder() : Collections.<T>reverseOrder();
    }

    /**
     * Adds the item after the items ordered before or equal to it.
     */
    @Override
    public boolean add(T item) {
        int low = 0;
        int high = size();
        while (low < high) {
            // The unsigned shift keeps the midpoint right even when low + high overflows an int.
            final int middle = (low + high) >>> 1;
            // Using <= 0 moves past equal items, so equal items keep the order they were added in.
            // Adding 5 to [3, 5, 7]: middle 1 holds 5, so low becomes 2; middle 2 holds 7, so high
            // becomes 2; the new 5 goes in at index 2.
            if (mComparator.compare(get(middle), item) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        super.add(low, item);
        return true;
    }

    /**
     * The index is ignored: the item goes to its sorted place.
     */
    @Override
    public void add(int index, T item) {
        add(item);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        for (T item : items) {
            add(item);
        }
        // True whenever items was not empty, since every add succeeds.
        return !items.isEmpty();
    }
}
