package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult

/**
 * The app's main shell: hosts the modules once the launcher has routed the user. Keeps the last
 * module result so screens can tell that something is about to be shown.
 */
class MainShellActivity : BaseShellActivity() {

    @JvmField
    var mResultUri: Uri? = null

    override fun onModuleResultAsked(uri: Uri?) {
        mResultUri = uri
        super.onModuleResultAsked(uri)
    }

    /**
     * The person menu (and the onboarding flow) hand their pick back as an [EvviNexModuleResult]:
     * its "add" entry opens the invitation of a new person, a picked person becomes the current one.
     */
    override fun onModuleActionAsked(uri: Uri) {
        val result = ModuleUri.getParcelableArguments<EvviNexModuleResult>(uri, EvviNexModuleResult.action)
        if (result == null || !ModuleUri.containsAction(uri, EvviNexModuleResult.action)) {
            super.onModuleActionAsked(uri)
        } else if (result.isActionPersonAdd) {
            startActivityForResult(InviteBelovedActivity.createOpenInviteBelovedIntent(this), InviteBelovedActivity.BELOVED_REQUEST_ID)
        } else {
            if (result.isActionPersonSelected) {
                mCurrentPersonId = result.selectedPersonId
                restartPersonLoader()
            }
            ModuleUri.getModuleResultUri(uri)?.let { onModuleResultAsked(it) }
        }
    }

    /**
     * Home opens for the loaded person when the shell shows nothing else yet (a start with no
     * link) or shows the home of another person.
     */
    override fun onCurrentSelectedPersonLoaded(person: Person) {
        super.onCurrentSelectedPersonLoaded(person)
        val shown = mModuleHostViewFragment?.uri ?: Uri.EMPTY
        if (shown == Uri.EMPTY || TextUtils.equals(ModuleUri.getEntityName(shown), "home") && ModuleUri.getPersonId(shown) != person.localId) {
            // What HomeResolver makes of HomeResolver.LAUNCH_URI, asked at once.
            onModuleActionAsked(ModuleUri.performActionView().forPerson(person.localId).on("home").build())
        }
    }

    companion object {
        @JvmStatic
        fun createOpenMainIntent(context: Context): Intent = Intent(context, MainShellActivity::class.java)
    }
}
