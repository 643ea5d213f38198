/*
 * Runs the sign-out screen. onCreate shows a centred spinner, registers for session changes and
 * starts the logout only on a fresh start. The logout's finished or failed callback, or onResume
 * finding the session already gone, leads to openLanding. openLanding opens the landing screen at
 * most once and finishes. onDestroy unregisters the callback, so a finished activity gets no more
 * session events.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.service.UnauthenticationService
import com.evvinex.caredroid.session.SessionChangeCallback

/**
 * Signs the user out: shows a progress while the logout runs in [UnauthenticationService], then
 * opens the landing screen once the session controller reports the logout finished (or failed).
 */
class SignOutActivity : TrackedActivity(), SessionChangeCallback {

    private var mLandingOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
        // Registered before the logout starts, so its end cannot be missed.
        SessionController.getInstance().registerCallback(this)
        // A non-null saved state means the activity was recreated and the earlier instance already
        // started the logout, so it is not started twice.
        if (savedInstanceState == null) {
            UnauthenticationService.actionLogout(applicationContext)
        }
    }

    override fun onResume() {
        super.onResume()
        // The logout may have ended while this activity was not listening (recreated).
        val controller = SessionController.getInstance()
        // Landing opens here only when no logout is running and no session is active; while the
        // logout runs, the callbacks below handle the end.
        if (!controller.mIsLoggingOut && !controller.isSessionActive()) {
            openLanding()
        }
    }

    override fun onDestroy() {
        SessionController.getInstance().unregisterCallback(this)
        super.onDestroy()
    }

    override fun onSessionLogoutFinished() {
        // openLanding starts an activity and finishes this one, so the callback's work is moved
        // onto the UI thread.
        runOnUiThread { openLanding() }
    }

    /**
     * A failed logout leaves the screen the same way as a finished one, so the user is never held
     * on the spinner.
     */
    override fun onSessionLogoutFailed(error: CareDroidException?) {
        runOnUiThread { openLanding() }
    }

    private fun openLanding() {
        // mLandingOpened makes sure that onResume and a callback, in either order, start the
        // landing screen only once. An activity that is already finishing opens nothing.
        if (mLandingOpened || isFinishing) {
            return
        }
        mLandingOpened = true
        startActivity(LandingActivity.createOpenLandingIntent(this))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    companion object {

        /**
         * Why the sign-out was asked (for example "Token invalidated"); absent when the user asked it.
         */
        @JvmField
        val EXTRA_REASON = com.evvinex.caredroid.Authorities.createExtraConst("sign_out_reason")

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, reason: String? = null): Intent =
                Intent(context, SignOutActivity::class.java).putExtra(EXTRA_REASON, reason)
    }
}
