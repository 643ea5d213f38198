/*
 * Maps a model class to the items of that class, and putAll merges each batch onto the list
 * already held.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entities that came back with an answer, grouped by model class. A handler fills it while it
 * parses, and the API call returns it so its caller can read the linked records (for example the
 * medications returned with a calendar event, or the reminder created by a POST).
 */
public class LinkedItems extends HashMap<Class<?>, List<?>> {

    public static final long serialVersionUID = 2245861096839561707L;

    /**
     * Adds the items to those already held for the class, keeping their order.
     */
    @SuppressWarnings("unchecked")
    public void putAll(Class<?> clazz, List<?> items) {
        // A null batch is ignored, but an empty batch still creates an empty entry.
        if (items == null) {
            return;
        }
        List<Object> held = (List<Object>) get(clazz);
        if (held == null) {
            held = new ArrayList<>();
            put(clazz, held);
        }
        // For example, adding [a] and then [b, c] for one class gives [a, b, c].
        held.addAll(items);
    }
}
