/*
 * Approves a sharing invitation whose token comes from the module URI, or stores that token for
 * later when no session is active. When the view lifecycle owner is bound, a main-thread coroutine
 * checks the session and either pushes an in-progress state and runs the approval, or saves the
 * token and asks for sign-in. The approval runs on the Default dispatcher, and its outcome becomes
 * a success state carrying the server's message or a failure state carrying a user-facing error.
 * The message is cached in a field, so a later binding reuses it instead of calling the API again.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.transition.tagId
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.service.api.ApproveInvitationApi
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.ktx.runWithSafeSessionCheck
import com.evvinex.caredroid.networksupport.NetworkController
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApproveInvitationPresenter : BaseCareDroidPresenter() {

    private val TAG = this.tagId

    /**
     * Holds the server's reply to the approval, and also serves as a done flag: once it is
     * non-empty, later runs skip the API call and report success straight away.
     */
    private var message: String? = null

    private suspend fun approveInvitationAsked() {
        runCatching {
            // Approve the invitation in the background while holding the session lock.
            withContext(Dispatchers.Default) {
                runWithSafeSessionCheck(this@ApproveInvitationPresenter.TAG) { session ->
                    if (message.isNullOrEmpty()) {
                        message = ApproveInvitationApi.approveInvitation(session, ModuleUri.getStringArgument(uri, "token"))
                        // A null or empty reply is thrown as an error, so it reaches onFailure
                        // with the generic text instead of reaching the message!! below.
                        if (message.isNullOrEmpty()) {
                            throw CareDroidException(getString(R.string.error_something_went_wrong))
                        }
                    }
                }
            }
        }.onSuccess {
            // message is non-null here, because the block either found it non-empty or threw.
            pushState(ApproveInvitationViewState.ApproveInvitationSuccess(message!!))
        }.onFailure {
            pushState(ApproveInvitationViewState.ApproveInvitationFailed(
                    when {
                        // The offline check comes first, so any failure while offline, including a
                        // ServerException, shows the connectivity text.
                        NetworkController.getInstance().isOffline -> getString(R.string.error_check_internet)
                        // The server's own error text is shown only when it is present and
                        // non-empty; otherwise the generic message is used.
                        it is ServerException -> it.mRestStatus?.getErrorsAsString()?.takeIf { text -> text.isNotEmpty() }
                                ?: getString(R.string.error_something_went_wrong)
                        else -> getString(R.string.error_something_went_wrong)
                    }
            ))
        }
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        // Launched on Main so that pushState runs on the main thread; the network work moves to
        // Default inside approveInvitationAsked.
        scopeFor(Dispatchers.Main).launch {
            when {
                SessionController.getInstance().isSessionActive() -> {
                    pushState(ApproveInvitationViewState.ApproveInvitationInProgress)
                    approveInvitationAsked()
                }
                else -> {
                    /*
                     * The user ain't signed in, push pending approve invitation token to prefs
                     * and ask for sign in.
                     */
                    val token: String = ModuleUri.getStringArgument(uri, "token")
                    // commit = true writes synchronously, so the token is on disk before the
                    // sign-in state makes the view leave for the auth module.
                    ApproveInvitationPrefs.prefs.edit(commit = true) { putString("pending_token", token) }
                    pushState(ApproveInvitationViewState.ApproveInvitationSigninRequired)
                }
            }
        }
    }
}
