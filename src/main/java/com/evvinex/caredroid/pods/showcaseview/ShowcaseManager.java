package com.evvinex.caredroid.pods.showcaseview;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

/**
 * This class manages the firing of a showcase which can be of the following type:
 *
 * - a sequence that only plays once - a sequence that plays after being requested n times
 *
 * It is used through {@link ShowcaseView} to display and manage typical use case hints.
 */
public class ShowcaseManager {

    /**
     * The unique id of the {@link SharedPreferences} file.
     */
    public static final String PREFS_NAME = CareDroidAuthorities.createPrefsConst("showcaseview");

    /**
     * The {@link android.content.SharedPreferences} to hold values about the various sequences of
     * showcases.
     */
    public static SharedPreferences sPrefs;

    /**
     * The value stored for the {@link #mShowcaseId} when the showcase was never fired.
     */
    public static int SEQUENCE_NEVER_STARTED = 0;

    /**
     * The value stored for the {@link #mShowcaseId} when the showcase is finished.
     */
    public static int SEQUENCE_FINISHED = -1;

    /**
     * The identifier for the showcase.
     *
     * This value is used as the preference key holding the state of the showcase.
     */
    public String mShowcaseId;

    /**
     * The {@link ShowcaseManager} constructor.
     *
     * @param context The current Context or Activity that this method is called from.
     * @param id The identifier for the showcase
     */
    public ShowcaseManager(Context context, String id) {

        // The preferences are held in a static field and loaded once, from the first context
        // passed in. Every later manager reuses that same instance.
        if (null == sPrefs) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        // The id is used directly as the preference key, so two showcases built with the same id
        // share one stored count and finished flag.
        mShowcaseId = id;
    }

    /* ********************************************************************************************
	 * Methods for Showcase Trigger Information
	 **********************************************************************************************/

    /**
     * Gets the stored fired count of the showcase.
     *
     * @return {@link #SEQUENCE_FINISHED} if this showcase is finished, otherwise the number of
     *         times it was requested, starting at {@link #SEQUENCE_NEVER_STARTED}.
     *
     * @see ShowcaseView.Builder#singleShot(String)
     */
    public int getFiredCount() {
        // A missing key reads as 0, never started. Positive values count requests made while below
        // the fire-after threshold, and -1 marks finished. This needs sPrefs, which only the
        // constructor sets.
        int output = sPrefs.getInt(mShowcaseId, SEQUENCE_NEVER_STARTED);
        return output;
    }
}
