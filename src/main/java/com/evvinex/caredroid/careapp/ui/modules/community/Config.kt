/*
 * Registers the community module with the module framework. It takes the title and nav icon from
 * resources and gives fixed analytics type and name strings. In bindUris it maps the community and
 * community-category URIs to their resolvers, and each resolver gets the context and this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.walmart.caredroid.R

class Config(val context: Context) : ModuleConfig(context) {

    override fun getTitle(): String = mResources.getString(R.string.module_title_community)

    override fun getAnalyticsType(): String = "Community"

    override fun getName(): String = "community"

    override fun getIcon(): Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_nav_community)

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        matcher.addURI(CommunityResolver.COMMUNITY_URI, CommunityResolver(context, this))
        matcher.addURI(CommunityCategoryResolver.COMMUNITY_CATEGORY_URI, CommunityCategoryResolver(context, this))
    }

}
