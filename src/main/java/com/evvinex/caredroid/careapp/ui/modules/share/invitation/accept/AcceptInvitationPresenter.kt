/*
 * Runs the accept-invitation screen. When the view lifecycle binds, it either accepts the
 * invitation right away, if the module URI marks it as already accepted, or fetches the invitation
 * details and pushes a loaded or unavailable state. Later, an AcceptInvitation view event starts
 * the accept call. Network calls run on Dispatchers.Default, while states are pushed from the Main
 * scope. After a successful accept, a full sync starts; success is shown at once when beloveds
 * exist, otherwise only once a BelovedsSyncEvent reports the sync has ended.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import androidx.lifecycle.LifecycleOwner
import androidx.transition.queryAllBeloveds
import androidx.transition.tagId
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent
import com.evvinex.caredroid.careapp.model.InvitationInfo
import com.evvinex.caredroid.careapp.service.api.AcceptInvitationApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.ktx.runWithSafeSessionCheck
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewEvent.AcceptInvitation
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.AcceptInvitationFailed
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.AcceptInvitationSuccess
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.InvitationInfoLoaded
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.InvitationInfoUnavailable
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.networksupport.NetworkController
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AcceptInvitationPresenter : BaseCareDroidPresenter(true) {

    private val TAG : String = this.tagId

    /**
     * Filled by a separate coroutine launched at bind, beside the fetch or accept; a value of zero
     * selects the deferred-success path in acceptInvitationAsked.
     */
    private var numBeloveds : Int = 0

    /**
     * Set when an accept succeeds with no beloveds; onBelovedsSynced then pushes the success state
     * once a sync event reports mIsSyncing as false.
     */
    private var pendingAcceptInvitationSuccess : Boolean = false

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        scopeFor(Dispatchers.Main).launch {
            // The "already_accepted" argument defaults to false, so the usual path fetches the
            // invitation info first.
            val alreadyAccepted = ModuleUri.getBooleanArgument(uri, "already_accepted", false)

            // getting beloveds
            defaultScope.launch {
                numBeloveds = queryAllBeloveds().size
            }

            if (alreadyAccepted) {
                acceptInvitationAsked()
            }
            else {
                // Any exception from the fetch, including the non-null assertion on a missing
                // handler result, becomes InvitationInfoUnavailable with a message from
                // getErrorMessage.
                runCatching {
                    fetchInvitationInfo()
                }
                .onSuccess {
                    pushState(InvitationInfoLoaded(it))
                }
                .onFailure {
                    pushState(InvitationInfoUnavailable(errorMessage = getErrorMessage(it)))
                }
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event){
            is AcceptInvitation -> {
                scopeFor(Dispatchers.Main).launch {
                    acceptInvitationAsked()
                }
            }
        }
    }

    private suspend fun fetchInvitationInfo(): InvitationInfo = withContext(Dispatchers.Default) {
        // get invitation info
        val token = ModuleUri.getStringArgument(uri, "token")
        val invitationInfoRequest = AcceptInvitationApi.getInvitationInfoRequest(token)
        val invitationInfoHandler = AcceptInvitationApi.InvitationInfoHandler()
        invitationInfoRequest.setHandler(invitationInfoHandler)
        // The handler's result is read straight after this call, so execute has to fill it before
        // returning.
        HttpExecutor.getInstance().execute(invitationInfoRequest)

        (invitationInfoHandler.result as InvitationInfo?)!!
    }

    private suspend fun acceptInvitationAsked(){
        runCatching {
            withContext(Dispatchers.Default) {
                // Uses the same "token" URI argument as the fetch; runWithSafeSessionCheck
                // supplies the session passed to the accept call.
                runWithSafeSessionCheck(TAG) { session -> AcceptInvitationApi.acceptInvitation(session, ModuleUri.getStringArgument(uri, "token")) }
            }
        }
        .onSuccess {
            UiUtils.fullSync(applicationContext)

            // For example, a user with no beloveds yet sees success only after the sync started by
            // fullSync posts a finished BelovedsSyncEvent, while a user with 3 beloveds gets
            // AcceptInvitationSuccess at once.
            if (numBeloveds == 0) {
                pendingAcceptInvitationSuccess = true
            }
            else {
                pushState(AcceptInvitationSuccess)
            }
        }
        .onFailure {
            pushState(AcceptInvitationFailed(errorMessage = getErrorMessage(it)))
        }
    }

    private fun getErrorMessage(thr: Throwable?): String {
        var errorMessage : String
        // Being offline takes precedence over the exception type, so even a NotFoundException
        // shows the check-internet message while offline.
        errorMessage = if (NetworkController.getInstance().isOffline) {
            getString(R.string.error_check_internet)
        }
        else {
            // For a ServerException, the first server error text is used when present; a null
            // status, a null error list or an empty list falls back to the generic message.
            when (thr) {
                is NotFoundException -> getString(R.string.module_accept_invitation_not_found)
                is ServerException -> thr.mRestStatus?.errors?.getOrNull(index = 0) ?: getString(R.string.error_something_went_wrong)
                else -> getString(R.string.error_something_went_wrong)
            }
        }
        return errorMessage
    }

    /**
     * Otto subscriber that receives every BelovedsSyncEvent but acts only while an accept success
     * is pending and syncing has ended.
     */
    @Subscribe
    fun onBelovedsSynced(event: BelovedsSyncEvent){
        if (pendingAcceptInvitationSuccess && !event.mIsSyncing){
            pushState(AcceptInvitationSuccess)
        }
    }
}
