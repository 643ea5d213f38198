/*
 * Defines the three upload states the delegate renders, each tied to its preview by the thumbnail
 * string; a failure adds an error message and a success adds a short url.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.talmetec.amalia.core.ViewState

sealed class CommunityImageUploadState(val thumbnail: String) : ViewState {
    class Uploading(thumbnail: String) : CommunityImageUploadState(thumbnail)
    class Uploaded(thumbnail: String, url: String, val shortUrl: String) : CommunityImageUploadState(thumbnail)
    class UploadFailed(thumbnail: String, val errorMsg: String) : CommunityImageUploadState(thumbnail)
}
