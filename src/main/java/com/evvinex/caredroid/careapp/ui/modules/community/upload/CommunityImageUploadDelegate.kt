/*
 * Renders image-upload states onto a preview strip, using the thumbnail string in each state to
 * find the right preview. An uploading state adds the preview and shows its progress, success
 * hides the progress, and failure shows a snackbar with the error and removes the preview.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.evvinex.caredroid.ktx.showSnackbar
import com.talmetec.amalia.core.ViewState

class CommunityImageUploadDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View,
        val imagesLayout: PreviewImagesLayout) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Any state other than these three upload states matches no branch and is ignored.
     */
    override fun renderViewState(state: ViewState) {
        when {
            state is CommunityImageUploadState.Uploading -> {
                // addImage only adds the preview when none exists for this thumbnail yet
                imagesLayout.addImage(state.thumbnail)
                imagesLayout.showProgress(state.thumbnail, true)
            }

            state is CommunityImageUploadState.Uploaded -> {
                imagesLayout.showProgress(state.thumbnail, false)
            }

            state is CommunityImageUploadState.UploadFailed -> {
                rootView.showSnackbar(msg = state.errorMsg)
                imagesLayout.removeImage(state.thumbnail)
            }
        }
    }

}
