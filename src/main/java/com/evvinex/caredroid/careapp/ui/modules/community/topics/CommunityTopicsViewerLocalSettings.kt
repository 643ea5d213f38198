package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

/**
 * Settings stored separately for each moduleName.
 */
class CommunityTopicsViewerLocalSettings(context: Context, moduleName: String) : ModuleLocalSettings(context, moduleName) {

    /**
     * The 1-based number of the post last viewed in the topic; 1 when none was stored.
     */
    fun lastViewedPostNumberForTopic(topicId: Long): Int = mPreferences.getInt("last_viewed_post_number_$topicId", 1)
}
