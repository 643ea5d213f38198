/*
 * Runs the community sign-up flow and exposes the cached community user as a live query. The user
 * query re-runs whenever cached CommunityUser data changes. joinCommunity checks the session and
 * locks it, then POSTs the username to community/users/sign_up on the HTTP dispatcher. It always
 * unlocks afterwards and reports success or failure to viewStatusLiveData on the UI dispatcher.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import androidx.transition.toJson
import androidx.transition.whenLoggable
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.HTTP_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.google.gson.JsonObject
import com.walmart.caredroid.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CommunityJoinViewModel : BaseAndroidViewModel() {

    /**
     * The query first runs when this property is first read, and later refreshes come only from
     * onContentChanged.
     */
    val userLiveData : QueryMutatableLiveData<CommunityUser> by lazy {
        val builder = AppHelper.queryBuilderNamed(CommunityUser::class.java, "qb")
        QueryMutatableLiveData(builder).apply {
            query()
        }
    }

    override fun observableModels() = listOf(CommunityUser::class.java)

    /**
     * Only CommunityUser changes re-run the query, matching the single class listed in
     * observableModels.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == CommunityUser::class.java) {
            userLiveData.query()
        }
    }

    /**
     * Callers can await the returned Deferred, but the outcome reaches the screen through
     * viewStatusLiveData, not the return value.
     */
    fun joinCommunity(username: String) = GlobalScope.async(HTTP_DISPATCHER) {

        val start = System.currentTimeMillis()
        // Collects a failure from either try level, and the result is judged a success only if it
        // is still null at the end.
        var thrown: Exception? = null

        try {

            // Run with safe session-check.
            if (SessionController.getInstance().isSessionActive() &&
                    SessionController.getInstance().lockSession("JoinCommunity")) {
                // unlockSession runs in finally inside the locked branch, so the lock is released
                // only when it was acquired, even if the request throws.
                try {

                    val results = HttpRequest.Builder.newUri().apply {
                        mSession = SessionController.getInstance().session
                        mMethod = HttpRequest.Method.POST
                        append("community")
                        append("users")
                        append("sign_up")
                    }.build().apply {

                        // With username "sam", the body becomes
                        // {"community_user":{"username":"sam"}}.
                        val json = JsonObject().apply {
                            add("community_user", JsonObject().apply {
                                addProperty("username", username)
                            })
                        }
                        mContent = json.toJson()
                        setHandler(CommunityUserApi.JoinHandler())
                    }

                    HttpExecutor.getInstance().execute(results)

                } catch (e: Exception) {
                    whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
                    thrown = e
                } finally {
                    whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $thrown")
                    SessionController.getInstance().unlockSession()
                }
            } else {
                // If the session is inactive or the lock is refused, no request is sent and the
                // generic failure message is shown.
                thrown = IllegalStateException("Session unavailable for JoinCommunity")
            }
        } catch (e: Exception) {
            thrown = e
        }

        if (thrown == null) {
            withContext(UI_DISPATCHER) {
                viewStatusLiveData.value = ViewStateChange.SubmitSuccess
            }
        } else {
            // The captured var is copied to a val so the when below can smart-cast it to
            // UnprocessableEntityException.
            val exception = thrown
            withContext(UI_DISPATCHER) {
                // A validation failure shows the first server error and passes the full list,
                // while any other exception maps to the generic error string.
                val errors = when (exception) {
                    is UnprocessableEntityException -> ViewStateChange.SubmitFailure(exception.mRestStatus.errors.first(), exception.mRestStatus.errors)
                    else -> ViewStateChange.SubmitFailure(getString(R.string.error_something_went_wrong))
                }
                viewStatusLiveData.value = errors
            }
        }
    }
}
