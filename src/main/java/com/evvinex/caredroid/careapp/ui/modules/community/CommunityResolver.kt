/*
 * Turns the community deep link, a single "community" segment, into a modal view action for the
 * current person. The link's source travels along as a query parameter. Pre-resolution always
 * returns false, and post-resolution does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityResolver(appContext: Context, config: ModuleConfig) : ModuleResolver(appContext, config) {

    companion object {
        @JvmField
        val COMMUNITY_URI = ModuleCiUri().apply {
            segment("community")
        }.build()!!
    }

    override fun resolveCiUri(ciUri: Uri?): Uri {
        // If the incoming URI has no source, the resolved URI carries source=CIURL.
        val source = ModuleUri.getSource(ciUri) ?: "CIURL"

        val uri = ModuleUri.performActionView()
        uri.mBuilder.appendQueryParameter("source", source)
        uri.modal()
        return uri.forPerson(currentPersonLocalId)
                .on("community")
                .build()
    }

    override fun preResolveCiUri(activity: BaseActivity?, ciUri: Uri?): Boolean {
        return false
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: Result) {
    }
}
