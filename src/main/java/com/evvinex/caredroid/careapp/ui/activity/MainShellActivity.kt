package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri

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

    companion object {
        @JvmStatic
        fun createOpenMainIntent(context: Context): Intent = Intent(context, MainShellActivity::class.java)
    }
}
