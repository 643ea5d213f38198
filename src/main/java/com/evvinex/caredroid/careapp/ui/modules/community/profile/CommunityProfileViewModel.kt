/*
 * Holds the state of the community profile screen and uploads new avatars. A user query and a
 * notifications query feed one profile value, which is emitted once both are present. When the
 * content of one of the two observed model classes changes, the matching query runs again, and its
 * result flows into that profile value. Changing the avatar takes two steps: the upload call
 * returns an upload id, and setAvatar then sends that id to the user API. Each step reports its
 * outcome as a view state change: success, the first error message, or the handling of an
 * exception.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import androidx.lifecycle.MediatorLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.queryItemLazy
import com.evvinex.caredroid.careapp.content.livedata.queryItemsLazy
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUploadApi
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.api.community.model.UpdateAvatarBody
import com.evvinex.caredroid.careapp.service.api.community.model.UploadResponse
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.perform
import com.evvinex.caredroid.ktx.inBackground
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File

class CommunityProfileViewModel : BaseAndroidViewModel() {

    // region User LiveData
    val userLiveData: QueryMutatableLiveData<CommunityUser> by queryItemLazy<CommunityUser>()
    // endregion

    // region Notifications LiveData
    private val notificationsLiveData: QueryListMutatableLiveData<CommunityNotification> by queryItemsLazy<CommunityNotification>()
    // endregion

    // region Profile LiveData
    val profileLiveData: MediatorLiveData<UserAndNotifications?> by lazy {
        val mediatorLiveData: MediatorLiveData<UserAndNotifications?> = MediatorLiveData()
        // Emits only once both the user and the notifications are loaded
        val update = {
            val user = userLiveData.value
            val notifications = notificationsLiveData.value
            if (user != null && notifications != null) {
                // After both queries have loaded, every later change to either one emits a new
                // pair built from the latest values. For example, a refreshed user is paired with
                // the notifications already held.
                mediatorLiveData.value = UserAndNotifications(user, notifications)
            }
        }
        // Both sources run the same closure, so a change to either one re-checks both values.
        mediatorLiveData.addSource(userLiveData) { update() }
        mediatorLiveData.addSource(notificationsLiveData) { update() }
        mediatorLiveData
    }


    /**
     * Pairs the loaded user with the user's notifications so the screen can observe one value.
     */
    data class UserAndNotifications(val user: CommunityUser, val notifications: List<CommunityNotification>)
    // endregion


    suspend fun handleException(throwable: Throwable) {
        /**
         * A missing network gets its own NoNetwork state, and every other throwable becomes
         * FatalError.
         */
        if (throwable is NoNetworkException) {
            updateViewState(ViewStateChange.NoNetwork)
        } else {
            updateViewState(ViewStateChange.FatalError)
        }
    }

    /**
     * These two classes decide which content changes reach onContentChanged.
     */
    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> {
        return listOf(
                CommunityUser::class.java,
                CommunityNotification::class.java
        )
    }

    /**
     * The dispatch is by class identity, and any class other than these two is ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            CommunityUser::class.java -> {
                userLiveData.query()
            }
            CommunityNotification::class.java -> {
                notificationsLiveData.query()
            }
        }
    }

    /**
     * uploadAvatar calls this with the id returned by the upload. The data, errors and exception
     * fields are checked independently, in that order, so each one that is set is reported.
     */
    suspend fun setAvatar(user: CommunityUser, uploadId: Long) {
        CommunityUserApi.instance
                .perform {
                    updateAvatar(user.username, UpdateAvatarBody(uploadId))
                }
                .let { continuation ->
                    continuation.data?.let { data: ResponseBody ->
                        updateViewState(ViewStateChange.SubmitSuccess)
                    }

                    // The first entry of the error list is cast to String and used as the failure
                    // message.
                    continuation.errors?.let { errors: List<Any> ->
                        updateViewState(ViewStateChange.SubmitFailure(errors[0] as String))
                    }

                    continuation.exception?.let { throwable: Throwable ->
                        handleException(throwable)
                    }
                }
    }


    /**
     * The upload and the avatar update run in sequence inside one inBackground block, so setAvatar
     * starts only after the upload has returned data.
     */
    fun uploadAvatar(file: File, user: CommunityUser) {
        inBackground {
            CommunityUploadApi.instance
                    .perform {

                        val body: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                        // The file goes in the multipart field "files[]" under the file's own
                        // name.
                        val prepareFilePart = MultipartBody.Part.createFormData("files[]", file.name, body)

                        // Along with the file part, this passes the user's longId, the literal
                        // "avatar" and true.
                        uploadAvatar(prepareFilePart, user.longId, "avatar", true)
                    }
                    .let { continuation ->

                        continuation.data?.let { data: UploadResponse ->
                            setAvatar(user, data.id)
                        }

                        continuation.errors?.let { errors: List<Any> ->
                            updateViewState(ViewStateChange.SubmitFailure(errors[0] as String))
                        }

                        continuation.exception?.let { throwable: Throwable ->
                            handleException(throwable)
                        }

                    }
        }

    }


}
