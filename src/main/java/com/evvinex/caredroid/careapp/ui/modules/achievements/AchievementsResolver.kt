package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver

class AchievementsResolver(
    appContext: Context,
    config: ModuleConfig
) : SimpleModuleViewResolver(appContext, config) {

    companion object {

        /** Uri for all achievements. */
        @JvmField
        val ACHIEVEMENTS_URI: Uri = ModuleCiUri().apply {
            segment("people")
            // "*" takes the place of a specific person segment.
            segment("*")
            segment("achievements")
        }.build()
    }
}
