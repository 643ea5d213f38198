/*
 * Describes a constraint on one view, found by its target id, that holds a map from state to
 * related view and a truth map that starts empty; equality and hashing use only the target id.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import java.util.HashMap;
import java.util.Map;

public class ViewConstraint {

    public int                mTargetId;
    public Map<String, Object> mConstraintMap;
    public Map<String, Object> mTruthMap;

    /**
     * The constraint map starts with exactly one entry, state mapped to relatedView, and the truth
     * map starts empty.
     */
    public ViewConstraint(final int targetId, final String state, final String relatedView) {
        mTargetId = targetId;
        mConstraintMap = new HashMap<>();
        mConstraintMap.put(state, relatedView);
        mTruthMap = new HashMap<>();
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (other == null || !(other instanceof ViewConstraint)) {
            return false;
        }

        return this.mTargetId == ((ViewConstraint) other).mTargetId;
    }

    @Override
    public int hashCode() {
        return mTargetId;
    }

}
