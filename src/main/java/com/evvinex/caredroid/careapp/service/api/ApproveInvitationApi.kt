/*
 * Sends an invitation approval with the session and returns the server's message text.
 */
package com.evvinex.caredroid.careapp.service.api

import androidx.transition.tagId
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.service.api.base.SimpleJsonHandler
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class ApproveInvitationApi {
    class ApproveInvitationHandler : SimpleJsonHandler<ApproveInvitationResponse>(TAG, ApproveInvitationResponse::class.java)

    /**
     * Gson fills message from the "message" field; it stays null if the field is absent.
     */
    data class ApproveInvitationResponse(@SerializedName("message") @JvmField var message: String?)

    companion object {
        @JvmField
        val TAG = ApproveInvitationApi.Companion.tagId

        fun approveInvitation(session: Session, token: String): String? {
            val builder = HttpRequest.Builder.newUri()
            builder.mSkipEtag = true
            builder.mSession = session
            builder.mMethod = HttpRequest.Method.PUT
            builder.append("invitations")
            builder.append("approve")
            val request = builder.build()
            val body = JsonObject()
            body.addProperty("token", token)
            request.mContent = body.toString()
            // A handler is attached, unlike in the accept call, because the result is read back
            // after execute returns.
            val handler = ApproveInvitationHandler()
            request.setHandler(handler)
            HttpExecutor.getInstance().execute(request)
            // Returns null when the handler produced no result or the response had no message.
            return handler.result?.message
        }
    }
}
