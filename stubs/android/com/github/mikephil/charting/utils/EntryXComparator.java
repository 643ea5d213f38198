package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Stand-in for MPAndroidChart's EntryXComparator (the library is not served here): orders entries
 * by x.
 */
public class EntryXComparator implements Comparator<Entry> {

    @Override
    public int compare(final Entry a, final Entry b) {
        return Float.compare(a.getX(), b.getX());
    }
}
