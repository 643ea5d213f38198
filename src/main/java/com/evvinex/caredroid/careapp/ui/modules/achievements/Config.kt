/*
 * Sets up the achievements module: its name, title, trophy icon, analytics type and sync content
 * types. It registers two uri patterns, each paired with its own resolver instance, and both
 * resolvers share this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config(val context: Context) : ModuleConfig(context) {

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // Each pattern registers its own resolver, so a link matching the viewer pattern goes to
        // AchievementsViewerResolver.
        matcher.addURI(AchievementsResolver.ACHIEVEMENTS_URI, AchievementsResolver(context, this))
        matcher.addURI(AchievementsViewerResolver.ACHIEVEMENTS_URI, AchievementsViewerResolver(context, this))
    }

    /**
     * The module name matches the "achievements" segment the viewer resolver writes into its
     * action uri.
     */
    override fun getName(): String = "achievements"

    override fun getTitle(): String = mResources.getString(R.string.module_title_achievements)

    override fun getIcon(): Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_trophy)

    override fun getAnalyticsType(): String = "Achievement"

    override fun getSyncContentTypes(): Array<Int>? = arrayOf(35)
}
