/*
 * Turns a referral module URI into a URI that starts a share-text activity on behalf of one
 * person. resolveCiUri first settles the person id, then fetches a referral link from
 * AppsFlyerController and builds the share intent from localized strings around that link. It
 * returns the action URI scoped to the person. The pre-resolve hook only returns false and the
 * post-resolve hook is empty, so all the work happens in resolveCiUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral

import android.content.Context
import android.net.Uri

import androidx.transition.createShareTextIntent

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import kotlinx.coroutines.runBlocking

class ReferralProgramResolver(context: Context, config: ModuleConfig) : ModuleResolver(context, config) {

    companion object {
        @JvmField
        val REFERRAL_URI = ModuleCiUri().segment("refer_app").build()
    }

    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        return false
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri,
                                  result: ModuleResolver.Result) {
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        // The person id is looked up in order: the id in a people URI, then the current person,
        // then a fallback person. 0 means unresolved at each stage, so a people URI carrying 0
        // still falls through to the next source.
        var personLocalId = if (ModuleUri.isPeopleUri(moduleUri)) ModuleUri.getPersonId(moduleUri) else 0L
        if (personLocalId == 0L) {
            personLocalId = currentPersonLocalId
        }

        if (personLocalId == 0L) {
            val fallbackPerson = fallbackPerson

            if (fallbackPerson != null) {
                personLocalId = fallbackPerson.localId
            }
        }

        // Reached only when all three sources give 0.
        if (personLocalId == 0L) {
            throw CiuriResolverException("""Unable to resolve person local id: $moduleUri""")
        }

        // Without an ADSET parameter the link is generated for "referral_ciurl".
        val adSet = moduleUri.getQueryParameter("ADSET") ?: "referral_ciurl"

        // runBlocking holds the calling thread until the link has been generated.
        val getAppsFlyerLinkToShare = runBlocking {
            AppsFlyerController.generateReferralLink(adSet)
        }

        // A fresh item id is used unless the URI supplies REQUEST_TOKEN. The same token goes into
        // the share intent and into the returned URI's query.
        var requestToken = Authorities.createItemId().toString()
        val requestTokenParam = moduleUri.getQueryParameter("REQUEST_TOKEN")
        if (requestTokenParam != null) {
            requestToken = requestTokenParam
        }

        val shareDialog = mAppContext.getString(R.string.card_referral_program_share_dialog)
        val shareSubject = mAppContext.getString(R.string.card_referral_program_share_subject)
        val shareBody = mAppContext.getString(R.string.card_referral_program_share_body, getAppsFlyerLinkToShare)
        val shareActionCiUri = ModuleUri.performActionStartActivity(
            createShareTextIntent(
                shareDialog,
                shareSubject,
                shareBody,
                "Refer a friend",
                requestToken
            )
        )

        shareActionCiUri.mBuilder.appendQueryParameter("REQUEST_TOKEN", requestToken)

        return shareActionCiUri.forPerson(personLocalId).build()
    }
}
