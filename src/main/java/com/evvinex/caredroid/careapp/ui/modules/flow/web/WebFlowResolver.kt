/*
 * Turns a web-flow module uri into an activity uri that opens the web flow in edit mode and
 * portrait, carrying fragment parameters with the ci uri and its offer. resolveCiUri first builds
 * the parameters, then picks a person id, and scopes the uri to that person or to everyone.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate

class WebFlowResolver(context: Context, config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = ModuleResolver.getCiUri(moduleUri)
        val offer = getOfferName(ciUri)
        val parameters = ModuleUri.getParcelableArguments<WebFlowFragment.Parameters>(moduleUri, WebFlowFragment.PARAMETERS)
        val parametersBuilder = WebFlowFragment.Parameters.buildUpon(parameters).withCiuri(ciUri).withOffer(offer)
                .withFullSyncAsked(TextUtils.equals(offer, "welcome_import"))
        val unscopedEditPartialActivityUri = ModuleUri.performActionEdit()
                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .withParcelableArgument(WebFlowFragment.PARAMETERS, parametersBuilder.build())
        var personId = 0L
        // A person id of 0 means none found so far, and every branch below leaves it at 0 unless
        // it finds a person.
        val ciUriType = getCiUriType(ciUri)
        if (ciUriType == 1) {
            // The ci uri points at a person.
            val person = getPerson(ciUri)
            if (person != null) {
                personId = person.localId
            }
        } else if (ciUriType == 0) {
            // This branch and the one below behave the same: the id comes from the module uri only
            // when it is a people uri.
            personId = if (ModuleUri.isPeopleUri(moduleUri)) ModuleUri.getPersonId(moduleUri) else personId
        } else {
            // we might have a people uri, in which case we have a person id.
            personId = if (ModuleUri.isPeopleUri(moduleUri)) ModuleUri.getPersonId(moduleUri) else personId
        }
        // The fallbacks run in order: the current person from settings, then the session's person
        // id looked up in the database. Any exception there is reported, and personId keeps
        // whatever value it had.
        if (personId == 0L) {
            // We might not have checked for the person id. But our user might stil be in the session, or in our caches.
            // Might as well try.
            try {
                personId = SettingsController.getInstance().getCurrentPersonLocalId()
                if (personId == 0L) {
                    personId = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId()).localId
                }
            } catch (e: Exception) {
                CareDroidBugReport.report(CareDroidException("Module uri was missing the person id. Failed to retrieve person local id from session for ciuri: $ciUri", e))
            }

        }
        val unscopedEditUri: Uri
        // With no person found, the uri targets everyone instead of one person.
        if (personId == 0L) {
            unscopedEditUri = unscopedEditPartialActivityUri.forEveryone().on("web_flow").build()
        } else {
            unscopedEditUri = unscopedEditPartialActivityUri.forPerson(personId).on("web_flow").build()
        }
        return unscopedEditUri
    }

}
