/*
 * Supplies the analytics type, internal name and localized title for the community category group
 * module.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config(context: Context) : ModuleConfig(context) {

    override fun getAnalyticsType() = "Community"
    override fun getName() = "community_category_group"
    override fun getTitle() = mResources.getString(R.string.module_title_community)

}
