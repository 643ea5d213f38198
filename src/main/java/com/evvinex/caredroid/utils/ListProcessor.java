/*
 * Wraps a private list that on() fills with a copy of the source, so later changes to the source
 * never reach it. filter changes that list and returns the same processor. map builds a new
 * processor over a new list, while first and slices only read the list. Calls can be chained, e.g.
 * on(items).filter(f).map(m).asList().
 */
package com.evvinex.caredroid.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on a copy of a list: filters it in place, maps it to another list, finds an item, or
 * hands it out in slices of a bounded size.
 *
 * @param <T> the type of the items
 */
public final class ListProcessor<T> {

    /** Decides which items a filter keeps. */
    public interface ListFilter<T> {
        boolean keep(T item);
    }

    /** Maps an item to another value. */
    public interface ListMapper<S, R> {
        R map(S source);
    }

    /** Receives the slices of a list, one after the other. */
    public interface SliceStrategyDelegate<T> {
        void apply(List<T> slice);
    }

    /** A slice receiver that processes each slice. */
    public interface ListSliceProcessor<T> extends SliceStrategyDelegate<T> {
        void process(List<T> slice);

        @Override
        default void apply(List<T> slice) {
            // Lets a ListSliceProcessor be passed wherever a SliceStrategyDelegate is expected,
            // with only process written.
            process(slice);
        }
    }

    private final List<T> mItems;

    private ListProcessor(List<T> items) {
        mItems = items;
    }

    /**
     * @return a processor over a copy of the items; null gives an empty one.
     */
    public static <T> ListProcessor<T> on(Iterable<? extends T> items) {
        final List<T> copy = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // Null items are copied as they are.
                copy.add(item);
            }
        }
        return new ListProcessor<>(copy);
    }

    /**
     * Keeps only the items the filter keeps.
     *
     * @return this processor
     */
    public ListProcessor<T> filter(ListFilter<? super T> filter) {
        // Walks from the end, so removing index i never shifts items not yet visited. A forward
        // loop would skip the item after each one removed.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (!filter.keep(mItems.get(i))) {
                mItems.remove(i);
            }
        }
        return this;
    }

    /**
     * @return a processor over the items mapped, in the same order.
     */
    public <R> ListProcessor<R> map(ListMapper<? super T, ? extends R> mapper) {
        final List<R> mapped = new ArrayList<>(mItems.size());
        for (T item : mItems) {
            // The mapper is called once per item, in order, and this processor is left unchanged.
            mapped.add(mapper.map(item));
        }
        return new ListProcessor<>(mapped);
    }

    /**
     * @return the first item the filter keeps, or null.
     */
    public T first(ListFilter<? super T> filter) {
        for (T item : mItems) {
            // A kept null item also gives null, the same result as no match.
            if (filter.keep(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Hands the items to the delegate in consecutive slices of at most sliceSize items: 2500 items
     * in slices of 999 give slices of 999, 999 and 502.
     */
    public void slices(int sliceSize, SliceStrategyDelegate<T> delegate) {
        for (int start = 0; start < mItems.size(); start += sliceSize) {
            // Each slice is copied into its own list, so the delegate may keep or change it
            // without touching this processor's items. With no items, the delegate is never
            // called.
            delegate.apply(new ArrayList<>(mItems.subList(start, Math.min(start + sliceSize, mItems.size()))));
        }
    }

    /**
     * @return the items.
     */
    public List<T> asList() {
        // This is the processor's own list, not a copy, so changing it changes what later calls
        // see.
        return mItems;
    }
}
