package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityCategoryResolver(appContext: Context, config: ModuleConfig) : ModuleResolver(appContext, config) {
    companion object {
        @JvmField
        val COMMUNITY_CATEGORY_URI: Uri = ModuleCiUri().apply {
            segment("community")
            segment("c")
            segment("*")
        }.build()
    }

    override fun preResolveCiUri(activity: BaseActivity?, uri: Uri?): Boolean {
        return false
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = getCiUri(moduleUri)
        // A missing source becomes CIURL, and that value is appended to every Uri this method
        // returns.
        val source = moduleUri.getQueryParameter("source") ?: "CIURL"

        // Create community module Uri
        val communityUri = ModuleUri.performActionView().apply { mBuilder.appendQueryParameter("source", source) }
                .forPerson(currentPersonLocalId).on("community").build()

        // try to check if we can resolve into a community category
        ciUri.pathSegments[1]?.toIntOrNull().let {
            // A segment that parses as Int, such as 42, returns a viewer Uri with id 42 at once. A
            // segment that does not parse, such as news or a number beyond Int range, reaches the
            // slug lookup instead.
            it?.let {
                // Add community uri with action viewer featuring the category id
                return ModuleUri.performActionViewer().apply { mBuilder.appendQueryParameter("source", source) }
                        .forPerson(currentPersonLocalId).on("community").withId(ciUri.pathSegments[1].toLong()).build()
            } ?: run {
                // no integer found in path, therefore it is a slug
                val category = Content.get().getBaseDao(Category::class.java)
                        .queryForEq("slug", ciUri.pathSegments[1])

                // If several categories share the slug, the first row returned is used, and no
                // match yields the plain community Uri.
                return when {
                    category.isEmpty() -> communityUri

                    // Add community uri with action viewer featuring the category id
                    else -> ModuleUri.performActionViewer().apply { mBuilder.appendQueryParameter("source", source) }
                            .forPerson(currentPersonLocalId).on("community").withId(category.first().id).build()
                }
            }
        }
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: ModuleResolver.Result) {

    }
}
