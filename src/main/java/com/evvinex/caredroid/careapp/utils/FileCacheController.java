/*
 * Keeps one FileCache per name in a process-wide singleton, so every caller asking for the same
 * name shares one cache object and its lock.
 */
package com.evvinex.caredroid.careapp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one {@link FileCache} per name.
 */
public final class FileCacheController {
    private static final FileCacheController sInstance = new FileCacheController();

    private final Map<String, FileCache> mCaches = new HashMap<>();

    private FileCacheController() {
    }

    public static FileCacheController getInstance() {
        return sInstance;
    }

    /**
     * @return the cache of that name, or null when none was created.
     */
    public synchronized FileCache findCache(String name) {
        return mCaches.get(name);
    }

    /**
     * @return the cache named by the parameters, created on first use.
     */
    public synchronized FileCache findOrCreateCache(FileCache.FileCacheParams params) {
        // Keyed by name only: a later call with other parameters but the same name gets the cache
        // built from the first ones, so a different mMaxSize is ignored.
        FileCache cache = mCaches.get(params.mName);
        if (cache == null) {
            cache = new FileCache(params);
            mCaches.put(params.mName, cache);
        }
        return cache;
    }
}
