package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config constructor(context: Context) : ModuleConfig(context) {

    override val title: String
        get() = mResources.getString(R.string.module_title_community)

    /**
     * Analytics groups this screen under the shared "Community" type.
     */
    override val analyticsType: String
        get() = "Community"

    /**
     * Distinct key for this module; "community_profile" separates it from other community modules.
     */
    override val name: String
        get() = "community_profile"

}
