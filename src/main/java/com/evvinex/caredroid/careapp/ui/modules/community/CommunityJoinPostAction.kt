package com.evvinex.caredroid.careapp.ui.modules.community

import android.os.Parcelable

/**
 * An action that a screen hands to the community join screen, to run once the person has joined
 * the community (for instance the favourite, like or post that first asked for the join).
 *
 * It travels inside the join URI and the join screen's saved state, so it is [Parcelable].
 */
interface CommunityJoinPostAction : Parcelable {

    /**
     * Runs the action; called by the join screen right after the join succeeded.
     */
    fun perform()
}
