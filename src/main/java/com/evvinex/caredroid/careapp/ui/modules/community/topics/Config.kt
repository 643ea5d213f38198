/*
 * Registers the community topic deep-link URI patterns and gives the module framework this
 * module's settings, title, analytics type and name. Each URI pattern is bound to its own
 * CommunityTopicResolver built with this config. getModuleSettings builds a new
 * CommunityTopicsViewerLocalSettings on every call, using the context and the module name.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.walmart.caredroid.R

/**
 * Special configurations for community module, used in URI deep-linking
 */
class Config(val context: Context) : ModuleConfig(context) {

    /**
     * See [ModuleConfig.bindUris]
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // Each of the three patterns gets a separate resolver instance, and all of them share this
        // context and config.
        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_ID_OR_SLUG_URI, CommunityTopicResolver(context, this))
        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_POST_OR_SLUG_URI, CommunityTopicResolver(context, this))
        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_SLUG_WITH_POST_URI, CommunityTopicResolver(context, this))
    }

    /**
     * See [ModuleConfig.getModuleSettings]
     */
    override fun <T : ModuleLocalSettings> getModuleSettings(): T? =
            CommunityTopicsViewerLocalSettings(context, name) as T

    /**
     * See [ModuleConfig.getTitle]
     */
    override fun getTitle(): String = mResources.getString(R.string.module_title_community)

    /**
     * A fixed analytics label that does not change with the localized title returned by getTitle.
     */
    override fun getAnalyticsType(): String = "Community"

    /**
     * See [ModuleConfig.getName]
     */
    override fun getName(): String = "community_topics"

}
