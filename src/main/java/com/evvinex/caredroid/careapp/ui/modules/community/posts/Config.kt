/*
 * Supplies the community posts module's fixed identity to ModuleConfig: a localized title, the
 * name "community_posts" and the analytics type "Community".
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

/**
 * Module config
 */
class Config(context : Context) : ModuleConfig(context) {
    /**
     * mResources is inherited from ModuleConfig.
     */
    override fun getTitle(): String = mResources.getString(R.string.module_title_community)

    override fun getName(): String = "community_posts"

    override fun getAnalyticsType(): String = "Community"
}
