/*
 * Gives the community profile module its title from string resources, along with a fixed analytics
 * type and module name.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config constructor(context: Context) : ModuleConfig(context) {

    override fun getTitle(): String = mResources.getString(R.string.module_title_community)

    override fun getAnalyticsType(): String = "Community"

    override fun getName(): String = "community_profile"

}
