/*
 * Keeps per-person tracker preferences: sets of hidden, favorite and prefetched tracker types, and
 * a position-to-type ordering, each stored under a key that ends in the person id. A set or
 * ordering that is not stored yet is created, saved and returned on its first read. The set
 * getters return copies, so a change is kept only when it is written back, which only the hidden
 * set can do through setHiddenModules. The constructor registers a logout callback that clears
 * every stored value when a session logout starts.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.os.Handler;

import app.helpers.AppHelper;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackingLocalSettings extends ModuleLocalSettings {

    /**
     * The callback is registered through a posted Runnable, so it is added later on the looper of
     * the constructing thread; new Handler() needs that thread to have a Looper. Each instance
     * adds its own callback.
     */
    public TrackingLocalSettings(Context context, String id) {
        super(context, id);

        // Listen for logout
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SessionController.getInstance().mSessionCallbacks.add(new SessionController.CallbackAdapter() {
                    @Override
                    public void onSessionLogoutStarted() {
                        // Cleanup preferences
                        mPreferences.edit().clear().apply();
                    }
                });
            }
        });

        // The counter is set only when absent, so creating a new instance never resets a stored
        // count.
        if (!mPreferences.contains("numTrackersRecorded")) {
            mPreferences.edit().putInt("numTrackersRecorded", 0).apply();
        }
    }

    /**
     * This goes through getHiddenModules, so the first check for a person also stores an empty
     * hidden set for them.
     */
    public boolean isHidden(String tracker, long personId) {
        return getHiddenModules(personId).contains(tracker);
    }

    /**
     * Returns a copy of the stored set. When none exists, an empty set is stored under the
     * person's prefetch key and that new set is returned.
     */
    @SuppressWarnings("unused")
    public final Set<String> getPrefetchedModules(long personId) {
        final Set<String> strings = getStringSet("prefetch." + personId);
        if (strings == null) {
            final HashSet<String> newSet = new HashSet<String>();
            putStringSet("prefetch." + personId, newSet);
            return newSet;
        } else {
            return new HashSet<String>(strings);
        }
    }

    /**
     * Returns a new HashSet, so adding or removing types here changes nothing stored until the set
     * is passed to setHiddenModules.
     */
    @SuppressWarnings("unused")
    public final Set<String> getHiddenModules(long personId) {
        final Set<String> strings = getStringSet("hidden." + personId);
        if (strings == null) {
            HashSet<String> newSet = new HashSet<String>();
            setHiddenModules(newSet, personId);
            return newSet;
        } else {
            return new HashSet<String>(strings);
        }
    }

    @SuppressWarnings("unused")
    public final void setHiddenModules(Set<String> hiddenTrackers, long personId) {
        putStringSet("hidden." + personId, hiddenTrackers);
    }

    @SuppressWarnings("unused")
    public final Set<String> getFavoriteModules(long personId) {
        final Set<String> strings = getStringSet("favorite." + personId);
        if (strings == null) {
            final HashSet<String> newSet = new HashSet<String>();
            putStringSet("favorite." + personId, newSet);
            return newSet;
        } else {
            return new HashSet<String>(strings);
        }
    }

    /**
     * When deserializing the stored string yields null, a default ordering is built in registry
     * order and saved as JSON, so later calls read it back instead of rebuilding it. For example,
     * a registry giving types a, b, c produces {0: a, 1: b, 2: c}.
     */
    public TrackerOrdering getOrdering(long personId) {
        final String oderingKey = AppHelper.concatLong("ordering.", personId);
        final String ordering = getString(oderingKey);

        TrackerOrdering ordered = GsonFactory.getCacheFactory().fromJson(ordering, TrackerOrdering.class);
        if (ordered == null) {
            ordered = new TrackerOrdering();
            int i = 0;
            for (Tracker tracker : TrackingRegistry.getInstance().getAllTrackers()) {
                ordered.put(i++, tracker.mType);
            }
            putString(oderingKey, GsonFactory.getCacheFactory().toJson(ordered));
        }

        return ordered;
    }

    public static class TrackerOrdering extends HashMap<Integer, String> {

        /**
         * Nulls sort before any value: (null, 5) gives -1, (5, null) gives 1, (null, null) and (4,
         * 4) give 0, (3, 7) gives -1. equals is used rather than != because != on boxed Integers
         * compares references.
         */
        public static int compareIntegers(Integer left, Integer right) {
            if (left == null && right == null) {
                return 0;
            } else if (left == null || right == null) {
                // Null items to the left
                return left != null ? 1 : -1;
            } else {
                if (left < right) {
                    return -1;
                } else if (!left.equals(right)) {
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Inverts the map to type -> position. If one type sits at two positions, the entry that
         * HashMap iteration visits last wins.
         */
        public Map<String, Integer> getReverseMapping() {
            Map<String, Integer> mapping = new HashMap<String, Integer>();
            for (Entry<Integer, String> entry : entrySet()) {
                mapping.put(entry.getValue(), entry.getKey());
            }
            return mapping;
        }

    }

}
