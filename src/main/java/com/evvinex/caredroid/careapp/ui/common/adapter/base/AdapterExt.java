package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.widget.ListAdapter;

import java.util.Collection;

/**
 * The adapter of a collection screen: a {@link ListAdapter} that a scrollable container shows,
 * which is handed each collection the screen's loader produces.
 *
 * @param <T> the type of the collection shown
 */
public interface AdapterExt<T extends Collection> extends ListAdapter {

    /**
     * Replaces the collection shown; null clears it.
     */
    void updateCollection(T collection);
}
