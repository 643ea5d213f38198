/*
 * Builds the two invitation requests an invitee needs: a session-free lookup of an invitation by
 * token, and a session-bound acceptance.
 */
package com.evvinex.caredroid.careapp.service.api

import androidx.transition.tagId
import com.evvinex.caredroid.careapp.model.InvitationInfo
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.service.api.base.SimpleJsonHandler
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.google.gson.JsonObject

class AcceptInvitationApi {
    class InvitationInfoHandler : SimpleJsonHandler<InvitationInfo>(TAG, InvitationInfo::class.java)

    companion object {
        @JvmField
        val TAG = AcceptInvitationApi.Companion.tagId
        /**
         * Builds GET invitations/info?token=token, which answers the invitation's details (read
         * with [InvitationInfoHandler]); it needs no session, as the invitee may not be signed in.
         */
        fun getInvitationInfoRequest(token: String?): HttpRequest {
            val builder = HttpRequest.Builder.newUri()
            // The request is built before its body is set; the token travels as JSON in mContent,
            // not as a query parameter.
            builder.mSkipEtag = true
            builder.mMethod = HttpRequest.Method.GET
            builder.append("invitations")
            builder.append("info")
            // The token query parameter is added only when a token is given, so a null token
            // yields a bare invitations/info request.
            token?.let { builder.mQueryParams["token"] = it }
            return builder.build()
        }

        fun acceptInvitation(session: Session, token: String) {
            val builder = HttpRequest.Builder.newUri()
            builder.mSkipEtag = true
            builder.mSession = session
            builder.mMethod = HttpRequest.Method.PUT
            builder.append("invitations")
            builder.append("accept")
            val request = builder.build()
            val body = JsonObject()
            body.addProperty("token", token)
            request.mContent = body.toString()
            // No handler is attached and the function returns Unit, so a successful call gives the
            // caller no data.
            HttpExecutor.getInstance().execute(request)
        }
    }
}
