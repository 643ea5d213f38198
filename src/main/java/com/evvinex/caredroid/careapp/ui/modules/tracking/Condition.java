package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditions are defined to help categorize trackers.
 */
public class Condition {

    /**
     * Conditions's name.
     */
    @SerializedName("name")
    public String mName;

    /**
     * Conditions's supported tracker types.
     */
    @SerializedName("trackers")
    public List<String> mTrackerTypes;

    /**
     * Condition's type.
     */
    @SerializedName("type")
    public String mType;

    /**
     * Trackers resolved lazily from {@link #mTrackerTypes}.
     *
     * @see TrackingRegistry#getTracker(String)
     */
    public List<Tracker> mSupportedTrackers;

    /**
     * Getter for trackers list. On first call, iterate through {@link #mTrackerTypes} for getting
     * real {@link Tracker} objects and keep them as an unmodifiable list. Return unmodifiable list.
     *
     * @return Unmodifiable list of real {@link Tracker} objects
     */
    public List<Tracker> getTrackers() {
        // Resolved once and cached; later changes to mTrackerTypes are not reflected. A null
        // mTrackerTypes throws here, and the registry's result is added as is, so the list may
        // hold nulls for unknown types.
        if (mSupportedTrackers == null) {
            mSupportedTrackers = new ArrayList<>();
            for (String trackerType : mTrackerTypes) {
                Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerType);
                mSupportedTrackers.add(tracker);
            }
            // set saved list as unmodifiable
            mSupportedTrackers = Collections.unmodifiableList(mSupportedTrackers);
        }
        // Same list instance on every call after the first; callers cannot modify it.
        return mSupportedTrackers;
    }
}
