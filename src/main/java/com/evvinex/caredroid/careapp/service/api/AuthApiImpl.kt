/*
 * Wraps the app's authentication HTTP endpoints behind the AuthApi interface: feature gating,
 * matching-account lookups in both directions, single-use token exchange, credential login,
 * registration, password-reset links, token validation and logout. Almost every call takes the
 * same path: build an HttpRequest, attach a SimpleJsonHandler typed to the expected response, run
 * it through the HttpExecutor singleton, and return the handler's parsed result. Failures are
 * sorted by the executor's exception type and the server's client error code. Each failure is
 * logged as an analytics error event tagged with the endpoint and rethrown as a domain exception
 * whose message comes from string resources or from the server. Failures that no branch maps go
 * through trackUnknownApiFailure, which also leaves a Bugsnag breadcrumb.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import androidx.transition.toJson
import com.appsflyer.AppsFlyerLib
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.controller.ReferralController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.FeatureAvailability
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.careapp.model.auth.EvviNexValidateTokenResponse
import com.evvinex.caredroid.careapp.model.auth.EvvinexLoginResponse
import com.evvinex.caredroid.careapp.model.auth.ExchangeSingleUseTokenRequest
import com.evvinex.caredroid.careapp.model.auth.ExchangeSingleUseTokenResponse
import com.evvinex.caredroid.careapp.model.auth.ForgotEvviNexPasswordResponse
import com.evvinex.caredroid.careapp.model.auth.MatchingEvviNexAccountResponse
import com.evvinex.caredroid.careapp.model.auth.MatchingWalmartAccountResponse
import com.evvinex.caredroid.careapp.model.auth.UserRegisterResponse
import com.evvinex.caredroid.careapp.model.auth.UserRegistrationRequest
import com.evvinex.caredroid.careapp.model.auth.WalmartLogoutRequest
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.FeatureApi
import com.evvinex.caredroid.careapp.service.api.base.SimpleJsonHandler
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.errors.auth.EvviNexForgotPasswordException
import com.evvinex.caredroid.errors.auth.EvviNexLoginException
import com.evvinex.caredroid.errors.auth.EvviNexMatchingAccountException
import com.evvinex.caredroid.errors.auth.InvalidSingleUseTokenException
import com.evvinex.caredroid.errors.auth.UserRegistrationException
import com.evvinex.caredroid.errors.auth.ValidateAuthTokenException
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.service.api.AuthApi
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonObject
import com.walmart.caredroid.R
import java.net.HttpURLConnection
import java.util.TimeZone

/**
 * The constructor Context resolves the localized error messages; login and sendForgotPasswordLink
 * take their own Context parameter, which shadows this property inside those two methods.
 */
internal class AuthApiImpl(val context: Context) : AuthApi {

    /**
     * Resolved on first use; exchangeSingleUseToken, login, validateEvviNexAuthToken and
     * walmartLogout go through this property, while the other calls ask HttpExecutor.getInstance()
     * each time.
     */
    val httpExecutor by lazy { HttpExecutor.getInstance() }
    /**
     * These strings are read eagerly at construction, so they reflect the resources in effect when
     * this object was created; they serve as fallbacks when the server sends empty error text, or
     * as fixed messages for specific statuses.
     */
    private val fallbackErrorMessage = context.getString(R.string.error_something_went_wrong)
    private val emailNotFoundErrorMessage = context.getString(R.string.module_auth_forgot_password_error_not_found)
    private val singleUseTokenInvalidErrorMessage = context.getString(R.string.module_auth_errors_single_use_token_invalid_token)

    /**
     * Asks the server whether the feature named client_auth is enabled, folding every Exception
     * into a FeatureAvailability instead of throwing. Success returns the parsed body. A not-found
     * response counts as available. Any other server error means unavailable, with the server's
     * text. Any other exception means unavailable, with a check-your-connection message.
     */
    override suspend fun authFeatureAllowed(): FeatureAvailability {
        val featureApi = FeatureApi(context, "client_auth")
        // Builds the request directly rather than through newHttpRequestBuilder, so it sets
        // mSkipEtag itself; the appended segments give the path features/client_auth.
        val httpRequest = HttpRequest.Builder.newUri().run {
            mSkipEtag = true
            mMethod = HttpRequest.Method.GET
            append("features")
            append(featureApi.featureName)
            build()
        }
        val simpleJsonHandler = SimpleJsonHandler("", FeatureAvailability::class.java)
        httpRequest.setHandler(simpleJsonHandler)
        return try {
            HttpExecutor.getInstance().execute(httpRequest)
            // If the handler produced no result, the !! throws NullPointerException, which lands
            // in the generic Exception branch below: it is reported as a bug and the feature is
            // treated as unavailable.
            simpleJsonHandler.result!!
        } catch (e: ServerException) {
            // NotFoundException is tested inside the ServerException branch, so it is handled as a
            // server error here; a missing feature record yields available = true with no message.
            if (e is NotFoundException) {
                FeatureAvailability(true, null, null)
            } else {
                // An empty server error string is replaced by the generic unknown-server-error
                // resource before it is placed in the unavailable result.
                val sanitizedErrorsAsString = e.mRestStatus.getErrorsAsString().run {
                    if (!isEmpty()) {
                        this
                    } else {
                        featureApi.context.getString(R.string.server_unknown_server_error)
                    }
                }
                FeatureAvailability(false, sanitizedErrorsAsString, null)
            }
        } catch (e: Exception) {
            // Failures that are not server errors, including a null parse result, go to the bug
            // report with the feature name in the message, and the caller gets the check-internet
            // text.
            val errorMessage = buildString {
                append("Unexpected error when checking for feature availability on ")
                append(featureApi.featureName)
            }
            CareDroidBugReport.report(errorMessage, e)
            val defaultErrorMessage = featureApi.context.getString(R.string.error_check_internet)
            FeatureAvailability(false, defaultErrorMessage, null)
        }
    }

    /**
     * Looks up whether the supplied credentials match an existing account on the other side. The
     * credentials are attached to the request builder rather than sent as a body. Failure mapping
     * is ordered: unauthorized first, then the offline check, then unprocessable entity, then
     * everything else. While offline, an unprocessable-entity response is therefore reported as an
     * offline failure rather than with the server's text.
     */
    override suspend fun checkForMatchingEvviNexAccount(walmartAuthCredentials: WalmartAuthCredentials) : MatchingEvviNexAccountResponse {
        newHttpRequestBuilder().run {
            mWalmartAuthCredentials = walmartAuthCredentials
            mMethod = HttpRequest.Method.GET
            append(CHECK_FOR_MATCHING_EVVINEX_ACCOUNT_URL)
            build()
        }.also { httpRequest ->
            val jsonHandler = SimpleJsonHandler("", MatchingEvviNexAccountResponse::class.java).also {
                httpRequest.setHandler(it)
            }
            return try {
                HttpExecutor.getInstance().execute(httpRequest)
                jsonHandler.result!!
            } catch (e: Exception) {
                // An UnauthorizedException is logged with its status details and turned into
                // ValidateAuthTokenException carrying a fixed can't-check message instead of the
                // server's text.
                if (e is UnauthorizedException) {
                    // The nested lets only name the endpoint, error text, HTTP code and client
                    // error code for the event; the same block recurs in most methods. The
                    // description is added only when non-null and the client code only when
                    // positive, so a code of 0 is left out of the event.
                    httpRequest.getUriAsString().let {
                        e.mRestStatus.getErrorsAsString().let { errorDescription ->
                            e.mRestStatus.httpCode.let { httpCode ->
                                e.mRestStatus.errorCode.let { clientErrorCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorDescription != null) customProperty("Description", errorDescription)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    throw ValidateAuthTokenException(context.getString(R.string.module_auth_error_cant_check_for_matching_evvinex_account))
                                }
                            }
                        }
                    }
                } else if (NetworkController.getInstance().isOffline()) {
                    // The offline flag lets callers tell lost connectivity apart from a server
                    // refusal without parsing the message.
                    throw EvviNexMatchingAccountException(context.getString(R.string.error_check_internet), offline = true)
                } else if (e is UnprocessableEntityException) {
                    httpRequest.getUriAsString().let {
                        e.mRestStatus.getErrorsAsString().let { errorDescription ->
                            e.mRestStatus.httpCode.let { httpCode ->
                                e.mRestStatus.errorCode.let { clientErrorCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorDescription != null) customProperty("Description", errorDescription)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    // Client error code 9 is the only case that sets
                                    // accountViolation; every other unprocessable response keeps
                                    // the server's text with default flags. Example: code 9 gives
                                    // accountViolation = true, code 3 gives a plain
                                    // matching-account exception.
                                    if (e.mRestStatus.errorCode == 9) {
                                        throw EvviNexMatchingAccountException(e.mRestStatus.errorsAsString,
                                                accountViolation = true)
                                    } else {
                                        throw EvviNexMatchingAccountException(e.mRestStatus.errorsAsString)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Remaining failures, including a null parse result, are tracked as unknown
                    // and replaced by the fixed can't-check message; the original exception is not
                    // passed on as a cause.
                    httpRequest.getUriAsString().let {
                        trackUnknownApiFailure(it, e)
                        throw EvviNexMatchingAccountException(context.getString(R.string.module_auth_error_cant_check_for_matching_evvinex_account))
                    }
                }
            }
        }
    }

    /**
     * Reverse lookup keyed by a token instead of credentials; the token is attached to the request
     * builder. Only UnauthorizedException is translated. Catch clauses are tried in order, so that
     * clause must stay above the generic Exception clause or it would never be reached.
     */
    override suspend fun checkForMatchingWalmartAccount(evviNexAuthToken: String) : MatchingWalmartAccountResponse {
        newHttpRequestBuilder().run {
            mEvviNexAuthToken = evviNexAuthToken
            mMethod = HttpRequest.Method.GET
            append(CHECK_FOR_MATCHING_WALMART_ACCOUNT_URL)
            build()
        }.also { httpRequest ->
            val jsonHandler = SimpleJsonHandler("", MatchingWalmartAccountResponse::class.java).also {
                httpRequest.setHandler(it)
            }
            return try {
                HttpExecutor.getInstance().execute(httpRequest)
                jsonHandler.result!!
            } catch (e: UnauthorizedException) {
                httpRequest.getUriAsString().let {
                    e.mRestStatus.getErrorsAsString().let { errorDescription ->
                        e.mRestStatus.httpCode.let { httpCode ->
                            e.mRestStatus.errorCode.let { clientErrorCode ->
                                AnalyticsEvent.Builder().error().apply {
                                    customProperty("Screen type", "Authentication flow")
                                    if (errorDescription != null) customProperty("Description", errorDescription)
                                    if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                    customProperty("Http code", httpCode)
                                    customProperty("Api endpoint", it)
                                }.trackEvent()
                                // Unlike the EvviNex lookup, this keeps the server's message.
                                // Other failures are tracked and rethrown unchanged, not wrapped.
                                throw ValidateAuthTokenException(e.mRestStatus.errorsAsString)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                httpRequest.getUriAsString().let {
                    trackUnknownApiFailure(it, e)
                    throw e
                }
            }
        }
    }

    /**
     * Trades a single-use token for a session response through a POST with the token wrapped in
     * ExchangeSingleUseTokenRequest as the JSON body. Every failure becomes
     * InvalidSingleUseTokenException. Its message comes from resources, except for client codes 15
     * and 16, where the server's text is passed through.
     */
    override suspend fun exchangeSingleUseToken(token: String) : ExchangeSingleUseTokenResponse {
        newHttpRequestBuilder().run {
            mMethod = HttpRequest.Method.POST
            append(EXCHANGE_SINGLE_USE_TOKEN_URL)
            build()
        }.also { httpRequest ->
            SimpleJsonHandler("", ExchangeSingleUseTokenResponse::class.java).also {
                httpRequest.setHandler(it)
                // The body is set on the built request, not the builder; both handler and content
                // must be in place before execute runs.
                httpRequest.mContent = ExchangeSingleUseTokenRequest(token).toJson()
                return try {
                    httpExecutor.execute(httpRequest)
                    it.result!!
                } catch (e: Exception) {
                    // One catch with a when makes the order explicit: the unprocessable-entity and
                    // not-found statuses are tested before the offline check, so a server status
                    // takes precedence over connectivity state.
                    when(e) {
                        is UnprocessableEntityException -> {
                            val clientErrorCode = e.mRestStatus.errorCode
                            // Picks the user message from the client error code: 14 gives the
                            // expired-token text, 15 and 16 pass the server's text through, and
                            // anything else, including 17 and 0, gives the invalid-token text.
                            val errorMessage = when (clientErrorCode) {
                                14 -> {
                                    context.getString(R.string.module_auth_errors_single_use_token_expired)
                                }
                                15, 16 -> {
                                    e.mRestStatus.errorsAsString
                                }
                                else -> {
                                    context.getString(R.string.module_auth_errors_single_use_token_invalid_token)
                                }
                            }
                            httpRequest.getUriAsString().let {
                                e.mRestStatus.httpCode.let { httpCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorMessage != null) customProperty("Description", errorMessage)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    // The second argument is true only for client code 17.
                                    // Example: code 17 yields the invalid-token message with the
                                    // flag set, while code 14 yields the expired message with it
                                    // clear.
                                    throw InvalidSingleUseTokenException(errorMessage, clientErrorCode == 17)
                                }
                            }
                        }
                        is NotFoundException -> {
                            httpRequest.getUriAsString().let {
                                // The server's text, or the invalid-token fallback when empty, is
                                // used only as the analytics description; the thrown exception in
                                // this branch carries the fixed invalid-token message.
                                e.mRestStatus.getErrorsAsString().ifEmpty { singleUseTokenInvalidErrorMessage }.let { errorDescription ->
                                    e.mRestStatus.httpCode.let { httpCode ->
                                        AnalyticsEvent.Builder().error().apply {
                                            customProperty("Screen type", "Authentication flow")
                                            customProperty("Description", errorDescription)
                                            customProperty("Http code", httpCode)
                                            customProperty("Api endpoint", it)
                                        }.trackEvent()
                                        throw InvalidSingleUseTokenException(singleUseTokenInvalidErrorMessage, false)
                                    }
                                }
                            }
                        }
                        else -> {
                            // With no recognized status, the offline check decides between the
                            // check-internet message and the generic invalid-token one; only the
                            // online case is tracked as an unknown failure.
                            if (NetworkController.getInstance().isOffline()) {
                                throw InvalidSingleUseTokenException(context.getString(R.string.error_check_internet), false)
                            } else {
                                httpRequest.getUriAsString().let {
                                    trackUnknownApiFailure(it, e)
                                    throw InvalidSingleUseTokenException(context.getString(R.string.module_auth_errors_single_use_token_invalid_token), false)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the serialized session credentials to cz_users/authenticate and returns the parsed
     * login response; unlike the other calls here it is not a suspend function. A server error is
     * reported twice before it becomes the login exception: once through
     * CareAppException.manageException with the error text and client code, and once as an
     * analytics event.
     */
    override fun login(context: Context, sessionCredentials: SessionCredentials): EvvinexLoginResponse {
        newHttpRequestBuilder().run {
            mMethod = HttpRequest.Method.POST
            append(AUTHENTICATE_EVVINEX_CREDENTIALS_URL)
            build()
        }.also { httpRequest ->
            SimpleJsonHandler("", EvvinexLoginResponse::class.java).also {
                httpRequest.setHandler(it)
                httpRequest.mContent = sessionCredentials.serialize()
                return try {
                    httpExecutor.execute(httpRequest)
                    it.result!!
                } catch (e: Exception) {
                    // Non-server failures are tracked and rethrown as they are. Because this
                    // branch always throws, e is smart-cast to ServerException afterwards, which
                    // is what allows mRestStatus to be read below.
                    if (e !is ServerException) {
                        httpRequest.getUriAsString().let {
                            trackUnknownApiFailure(it, e)
                            throw e
                        }
                    }

                    // This text is only for the error report; the user-facing message is the
                    // server's text, or the generic something-went-wrong string when that is
                    // empty. Example: empty server text with client code 3 reports "Server error:
                    // " and "Client error code: 3" and throws with the fallback message.
                    val errorMessage = "Error while authenticating the user\n" +
                            "Server error: ${e.mRestStatus.errorsAsString}\n" +
                            "Client error code: ${e.mRestStatus.errorCode}"
                    // Uses the context parameter, which shadows the constructor's context inside
                    // this method.
                    CareAppException.manageException(context, AuthApi::class.simpleName, errorMessage, e, null)

                    httpRequest.getUriAsString().let {
                        e.mRestStatus.getErrorsAsString().let { errorDescription ->
                            e.mRestStatus.httpCode.let { httpCode ->
                                e.mRestStatus.errorCode.let { clientErrorCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorDescription != null) customProperty("Description", errorDescription)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    // The HTTP code and client error code ride on the exception so
                                    // callers can branch on them without reading the message.
                                    throw EvviNexLoginException(e.mRestStatus.errorsAsString.ifEmpty { fallbackErrorMessage },
                                            e.mRestStatus.httpCode, e.mRestStatus.errorCode)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared starting point for most requests here: a builder over the default base URI with
     * mSkipEtag set. authFeatureAllowed and walmartLogout build their requests without it.
     */
    fun newHttpRequestBuilder(): HttpRequest.Builder = HttpRequest.Builder.newUri().apply {
        mSkipEtag = true
    }

    /**
     * Registers a user with the supplied credentials and an optional token, sending attribution
     * data as the JSON body. isNewUser is derived from the HTTP status, not from the body.
     * Unauthorized codes 1 and 2 and unprocessable codes 4, 5, 6, 10, 11 and 12 become
     * UserRegistrationException; every other failure is tracked and rethrown unchanged.
     */
    override suspend fun register(walmartAuthCredentials: WalmartAuthCredentials, evviNexAuthToken: String?): UserRegisterResponse {
        // Tracking and attribution data sent with the registration
        val localId = Analytics.getInstance().getLocalTrackingId()
        // The AppsFlyer UID is read with AppsFlyerController.appContext rather than this class's
        // context.
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(AppsFlyerController.appContext)
        // The advertising ID is sent only when the user has not limited ad tracking; a null info
        // object or any lookup exception yields null instead of failing the registration.
        val googleAdvertisingId = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)?.takeIf { !it.isLimitAdTrackingEnabled }?.id
        } catch (e: Exception) {
            null
        }
        // The device's default zone ID at call time, for example America/Chicago.
        val timeZoneId = TimeZone.getDefault().id
        val marketingChannels = ReferralController.getInstance()
        // The package name is a fixed string here, not read from the context.
        val registrationRequest =  UserRegistrationRequest(localId, "com.walmart.caredroid", appsFlyerId, googleAdvertisingId, timeZoneId,
                marketingChannels.cohort, marketingChannels.referral, marketingChannels.source, marketingChannels.medium, marketingChannels.campaign)
        val content = GsonFactory.getCacheFactory().toJson(registrationRequest, UserRegistrationRequest::class.java)

        newHttpRequestBuilder().run {
            mEvviNexAuthToken = evviNexAuthToken
            mWalmartAuthCredentials = walmartAuthCredentials
            mMethod = HttpRequest.Method.POST
            append(REGISTER_USER_URL)

            build()
        }.also { httpRequest ->
            // JSON Body
            httpRequest.mContent = content
            val jsonHandler = SimpleJsonHandler("", UserRegisterResponse::class.java).also {
                httpRequest.setHandler(it)
            }

            return try {
                HttpExecutor.getInstance().execute(httpRequest)

                jsonHandler.result!!.also {
                    // Only HTTP 201 marks a new user. Example: a 200 response with the same body
                    // gives isNewUser = false.
                    it.isNewUser = jsonHandler.responseCode == HttpURLConnection.HTTP_CREATED
                }
            } catch(e: Exception) {
                // These checks use plain if blocks, so a case without a matching code falls
                // through to the generic tracking at the end. For an unauthorized response with a
                // code other than 1 or 2, both the detailed event and the unknown-failure event
                // are recorded before the original exception is rethrown.
                if (e is UnauthorizedException) {
                    httpRequest.getUriAsString().also {
                        e.mRestStatus.getErrorsAsString().also { errorDescription ->
                            e.mRestStatus.httpCode.also { httpCode ->
                                e.mRestStatus.errorCode.also { clientErrorCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorDescription != null) customProperty("Description", errorDescription)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    // Codes 1 and 2 each map to their own invalid-credentials
                                    // message, and the code is kept on the exception.
                                    when (e.mRestStatus.errorCode) {
                                        1 -> {
                                            throw UserRegistrationException(context.getString(R.string.module_auth_error_registration_walmart_creds_invalid),
                                                    e.mRestStatus.errorCode)
                                        }
                                        2 -> {
                                            throw UserRegistrationException(context.getString(R.string.module_auth_error_registration_evvinex_creds_invalid),
                                                    e.mRestStatus.errorCode)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (e is UnprocessableEntityException) {
                    httpRequest.getUriAsString().also {
                        e.mRestStatus.getErrorsAsString().also { errorDescription ->
                            e.mRestStatus.httpCode.also { httpCode ->
                                e.mRestStatus.errorCode.also { clientErrorCode ->
                                    AnalyticsEvent.Builder().error().apply {
                                        customProperty("Screen type", "Authentication flow")
                                        if (errorDescription != null) customProperty("Description", errorDescription)
                                        if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                        customProperty("Http code", httpCode)
                                        customProperty("Api endpoint", it)
                                    }.trackEvent()
                                    when (e.mRestStatus.errorCode) {
                                        // For these codes the server's text is shown as is. Any
                                        // other unprocessable code is tracked as unknown and
                                        // rethrown here, and that throw keeps it from reaching the
                                        // generic block below a second time.
                                        4, 5, 6, 10, 11, 12 -> {
                                            throw UserRegistrationException(e.mRestStatus.errorsAsString, e.mRestStatus.errorCode)
                                        }
                                        else -> {
                                            trackUnknownApiFailure(httpRequest.getUriAsString(), e)
                                            throw e
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached for every failure not already thrown above, including a null parse
                // result and unauthorized codes other than 1 and 2.
                httpRequest.getUriAsString().let {
                    trackUnknownApiFailure(it, e)
                    throw e
                }
            }
        }
    }

    /**
     * Posts the email to cz_users/forgot_password and returns the parsed response.
     * Unprocessable-entity and not-found responses become the forgot-password exception with fixed
     * messages. Other failures become its offline variant, or are tracked and rethrown unchanged.
     */
    override suspend fun sendForgotPasswordLink(context: Context, email: String): ForgotEvviNexPasswordResponse {
        newHttpRequestBuilder().run {
            mMethod = HttpRequest.Method.POST
            append(FORGOT_EVVINEX_PASSWORD_URL)
            build()
        }.also { httpRequest ->
            SimpleJsonHandler("", ForgotEvviNexPasswordResponse::class.java).also { simpleJsonHandler ->
                httpRequest.setHandler(simpleJsonHandler)
                // Builds {"user": {"email": ...}} with Gson's JsonObject, so the address is
                // escaped as a JSON string.
                httpRequest.mContent = JsonObject().apply {
                    add("user", JsonObject().apply {
                        addProperty("email", email)
                    })
                }.toString()
                return try {
                    HttpExecutor.getInstance().execute(httpRequest)

                    simpleJsonHandler.result!!
                } catch (e: Exception) {
                    when (e) {
                        is UnprocessableEntityException -> {
                            httpRequest.getUriAsString().let {
                                e.mRestStatus.getErrorsAsString().let { errorDescription ->
                                    e.mRestStatus.httpCode.let { httpCode ->
                                        e.mRestStatus.errorCode.let { clientErrorCode ->
                                            AnalyticsEvent.Builder().error().apply {
                                                customProperty("Screen type", "Authentication flow")
                                                if (errorDescription != null) customProperty("Description", errorDescription)
                                                if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                                customProperty("Http code", httpCode)
                                                customProperty("Api endpoint", it)
                                            }.trackEvent()
                                            // The second flag is false here and the third is true
                                            // only for client code 13. Example: code 13 gives the
                                            // cant-send message with (false, true), and code 4
                                            // gives it with (false, false).
                                            throw EvviNexForgotPasswordException(context.getString(R.string.module_auth_forgot_password_error_cant_send),
                                                    false, e.mRestStatus.errorCode == 13)
                                        }
                                    }
                                }
                            }
                        }
                        is NotFoundException -> {
                            httpRequest.getUriAsString().let {
                                // Analytics gets the server's text, or the not-found fallback when
                                // that is empty; the thrown exception in this branch carries the
                                // fixed email-not-found message with the second flag set.
                                e.mRestStatus.getErrorsAsString().ifEmpty { emailNotFoundErrorMessage }.let { errorDescription ->
                                    e.mRestStatus.httpCode.let { httpCode ->
                                        AnalyticsEvent.Builder().error().apply {
                                            customProperty("Screen type", "Authentication flow")
                                            customProperty("Description", errorDescription)
                                            customProperty("Http code", httpCode)
                                            customProperty("Api endpoint", it)
                                        }.trackEvent()
                                        throw EvviNexForgotPasswordException(emailNotFoundErrorMessage, true, false)
                                    }
                                }
                            }
                        }
                        else -> {
                            // When the device is offline, no analytics event is recorded for the
                            // failure.
                            if (NetworkController.getInstance().isOffline()) {
                                throw EvviNexForgotPasswordException(context.getString(R.string.error_check_internet), false, false)
                            } else {
                                httpRequest.getUriAsString().let {
                                    trackUnknownApiFailure(it, e)
                                    throw e
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a failure that no specific branch handled: it leaves the endpoint as a Bugsnag
     * breadcrumb and sends an analytics error event. The HTTP code is added only for a
     * ServerException; other exceptions, such as the NullPointerException from a missing parse
     * result, carry just their message when there is one. Callers decide whether to rethrow.
     */
    fun trackUnknownApiFailure(apiEndpoint: String, exception: Exception) {
        Bugsnag.leaveBreadcrumb(apiEndpoint)
        val description = exception.message
        val httpCode = (exception as? ServerException)?.mRestStatus?.httpCode
        AnalyticsEvent.Builder().error().apply {
            customProperty("Screen type", "Authentication flow")
            if (description != null) customProperty("Description", description)
            if (httpCode != null) customProperty("Http code", httpCode)
            customProperty("Api endpoint", apiEndpoint)
        }.trackEvent()
    }

    /**
     * Validates a token with a GET to auth/validate_cz_token. Catch clauses are tried top to
     * bottom, so the two specific types must stay above the Exception clause. Unauthorized and
     * unprocessable responses become ValidateAuthTokenException with different flags. Everything
     * else is tracked and rethrown unchanged.
     */
    override suspend fun validateEvviNexAuthToken(evviNexAuthToken: String) : EvviNexValidateTokenResponse {
        newHttpRequestBuilder().run {
            mMethod = HttpRequest.Method.GET
            mEvviNexAuthToken = evviNexAuthToken
            append(VALIDATE_EVVINEX_TOKEN_URL)
            build()
        }.also { httpRequest ->
            val jsonHandler = SimpleJsonHandler("", EvviNexValidateTokenResponse::class.java).also {
                httpRequest.setHandler(it)
            }
            return try {
                httpExecutor.execute(httpRequest)
                jsonHandler.result!!
            } catch (e: UnauthorizedException) {
                httpRequest.getUriAsString().let {
                    e.mRestStatus.getErrorsAsString().let { errorDescription ->
                        e.mRestStatus.httpCode.let { httpCode ->
                            e.mRestStatus.errorCode.let { clientErrorCode ->
                                AnalyticsEvent.Builder().error().apply {
                                    customProperty("Screen type", "Authentication flow")
                                    if (errorDescription != null) customProperty("Description", errorDescription)
                                    if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                    customProperty("Http code", httpCode)
                                    customProperty("Api endpoint", it)
                                }.trackEvent()
                                // Passes false and true as positional flags; the unprocessable
                                // branch below sets only alreadyMigrated by name and leaves the
                                // others at their defaults.
                                throw ValidateAuthTokenException(e.mRestStatus.errorsAsString, false, true)
                            }
                        }
                    }
                }
            } catch (e: UnprocessableEntityException) {
                httpRequest.getUriAsString().let {
                    e.mRestStatus.getErrorsAsString().let { errorDescription ->
                        e.mRestStatus.httpCode.let { httpCode ->
                            e.mRestStatus.errorCode.let { clientErrorCode ->
                                AnalyticsEvent.Builder().error().apply {
                                    customProperty("Screen type", "Authentication flow")
                                    if (errorDescription != null) customProperty("Description", errorDescription)
                                    if (clientErrorCode > 0) customProperty("Client error code", clientErrorCode)
                                    customProperty("Http code", httpCode)
                                    customProperty("Api endpoint", it)
                                }.trackEvent()
                                // Only client code 8 sets alreadyMigrated. Example: code 8 yields
                                // alreadyMigrated = true, while code 7 leaves it at its default.
                                throw ValidateAuthTokenException(e.mRestStatus.errorsAsString,
                                        alreadyMigrated = e.mRestStatus.errorCode == 8)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                httpRequest.getUriAsString().let {
                    trackUnknownApiFailure(it, e)
                    throw e
                }
            }

        }
    }

    /**
     * Sends a logout POST carrying the refresh token to identity/logout on the identity endpoint
     * from SettingsController, not the default base URI. It has no override, so it is not part of
     * AuthApi. It attaches no response handler and returns nothing.
     */
    fun walmartLogout(refreshToken: String) {
        // Uses the builder's constructor with an explicit base instead of newUri, and does not set
        // mSkipEtag.
        HttpRequest.Builder(SettingsController.getInstance().identityEndPoint).run {
            append("identity/logout")
            mMethod = HttpRequest.Method.POST
            build()
        }.also {
            it.mContent = WalmartLogoutRequest(refreshToken).toJson()
            // runCatching discards any exception from execute, so a failed logout call neither
            // throws nor sends an analytics event.
            runCatching { httpExecutor.execute(it) }
        }
    }

    /**
     * Relative paths appended to the request builder's base URI; each one is used by exactly one
     * method above.
     */
    companion object {
        const val EXCHANGE_SINGLE_USE_TOKEN_URL = "auth/exchange_token"
        const val REGISTER_USER_URL = "users/register"
        const val AUTHENTICATE_EVVINEX_CREDENTIALS_URL = "cz_users/authenticate"
        const val FORGOT_EVVINEX_PASSWORD_URL = "cz_users/forgot_password"
        const val VALIDATE_EVVINEX_TOKEN_URL = "auth/validate_cz_token"
        const val CHECK_FOR_MATCHING_EVVINEX_ACCOUNT_URL = "users/email"
        const val CHECK_FOR_MATCHING_WALMART_ACCOUNT_URL = "cz_users/email"
    }
}
