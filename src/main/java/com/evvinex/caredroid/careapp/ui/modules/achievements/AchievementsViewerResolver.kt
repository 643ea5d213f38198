/*
 * Maps an external people/achievements link to the app's internal viewer action. It looks up the
 * person and an Achievement whose code matches the link's entity id, and it does no work before or
 * after resolving.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.net.Uri
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class AchievementsViewerResolver(
        appContext: Context,
        config: ModuleConfig
) : ModuleResolver(appContext, config) {

    companion object {
        @JvmField
        val ACHIEVEMENTS_URI: Uri = ModuleCiUri()
                .apply {
                    segment("people")
                    segment("*")
                    segment("achievements")
                    segment("*")
                }
                .build()
    }

    override fun resolveCiUri(uri: Uri): Uri {
        val ciUri = getCiUri(uri)

        // Get the person
        val person = getPerson(ciUri)

        // The entity id is matched against the achievement's code column, not its localId.
        val achievementCode = ModuleCiUri.getEntityId(ciUri)

        val queryBuilder = AppHelper.queryBuilderNamed(Achievement::class.java, "this")
        queryBuilder.where().eq("code", achievementCode)
        // queryForFirst yields the first matching row or null, so a duplicate code resolves to
        // whichever row comes first.
        val foundAchievement = queryBuilder.queryForFirst()

        // The person and the achievement must both be found; if either is missing the result is
        // Uri.EMPTY rather than a partial viewer uri.
        return if (person != null && foundAchievement != null) {
            ModuleUri.performActionViewer()
                    .forPerson(person.localId)
                    .on("achievements")
                    .withId(foundAchievement.localId)
                    .build()
        } else {
            Uri.EMPTY
        }
    }

    /**
     * Returning false lets resolution go on to resolveCiUri with no extra step beforehand.
     */
    override fun preResolveCiUri(activity: BaseActivity, uri: Uri): Boolean = false

    override fun postResolveCiUri(activity: BaseActivity, uri: Uri, resolvedUri: Uri, result: Result): Unit = Unit
}
