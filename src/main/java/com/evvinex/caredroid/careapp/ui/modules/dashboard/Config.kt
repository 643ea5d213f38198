/*
 * Gives the dashboard module its name, wellness icon and analytics label, resolving the icon
 * through the base class's mContext.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "dashboard"

    /**
     * Returns null when the drawable cannot be resolved.
     */
    override fun getIcon(): Drawable? = ContextCompat.getDrawable(mContext, R.drawable.icon_wellness)

    override fun getAnalyticsType(): String = "Dashboard"
}
