/*
 * Supplies the tracking target module's fixed identity: its internal name, a title read from
 * string resources, the one sync content type it handles and its analytics category.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config(context: Context) : ModuleConfig(context) {
    override fun getName(): String {
        return "tracking_target"
    }

    override fun getTitle(): String {
        return mResources.getString(R.string.module_tracking_target_title)
    }

    override fun getSyncContentTypes(): Array<Int> {
        return arrayOf(37)
    }

    override fun getAnalyticsType(): String {
        return "Tracking"
    }
}
