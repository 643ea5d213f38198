package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import java.util.Collection;

/**
 * The adapter of a collection screen (a list adapter or a RecyclerView adapter) that a scrollable
 * container shows, which is handed each collection the screen's loader produces.
 *
 * @param <T> the type of the collection shown
 */
public interface AdapterExt<T extends Collection> {

    /**
     * Replaces the collection shown; null clears it.
     */
    void updateCollection(T collection);
}
