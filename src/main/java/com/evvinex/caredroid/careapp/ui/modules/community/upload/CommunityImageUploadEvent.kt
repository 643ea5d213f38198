/*
 * Requests an upload of one image file, tagged with the thumbnail id that the upload states use to
 * find the preview.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.talmetec.amalia.core.ViewEvent
import java.io.File

sealed class CommunityImageUploadEvent : ViewEvent {
    class ImageUploadRequested(val file: File, val thumbnail: String) : CommunityImageUploadEvent()
}
