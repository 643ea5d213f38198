/*
 * Turns an upload request into a background multipart upload and reports its progress as view
 * states keyed by the request's thumbnail id. Uploading is pushed at once, and the upload then
 * runs in a new coroutine on the IO pool. Its result is mapped to Uploaded or UploadFailed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.service.api.community.CommunityUploadApi
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.perform
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CommunityImageUploadPresenter : BaseCareDroidPresenter() {

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CommunityImageUploadEvent.ImageUploadRequested -> {
                val file = event.file
                val thumbnailId = event.thumbnail
                pushState(CommunityImageUploadState.Uploading(thumbnailId))
                CoroutineScope(IO_POOL_DISPATCHER).launch {
                    val apiCall = perform(CommunityUploadApi.instance) {
                        uploadImage(MultipartBody.Part.createFormData(
                                "files[]", file.name, RequestBody.create("image/*".toMediaTypeOrNull(), file)), "composer", true)
                    }
                    apiCall.data?.let {
                        pushState(CommunityImageUploadState.Uploaded(thumbnailId,
                                "https:${it.url}", it.shortUrl!!))
                    }
                    // Only the first error message is shown.
                    apiCall.errors?.let {
                        pushState(CommunityImageUploadState.UploadFailed(thumbnailId, it[0]))
                    }
                    // Data, errors and exception are each checked on their own, so a result with
                    // more than one of them set pushes more than one state.
                    apiCall.exception?.let {
                        // A missing network only shows a message, while any other exception is
                        // also reported as a bug and shown as a generic error.
                        when (it) {
                            is NoNetworkException -> pushState(CommunityImageUploadState.UploadFailed(thumbnailId, getString(R.string.error_no_internet)))
                            else -> {
                                CareDroidBugReport.report("Unexpected failure uploading image", it)
                                pushState(CommunityImageUploadState.UploadFailed(thumbnailId, getString(R.string.error_something_went_wrong)))
                            }
                        }
                    }

                }
            }
        }
    }

    companion object
}
