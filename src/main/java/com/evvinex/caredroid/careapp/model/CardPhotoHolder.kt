/*
 * Exposes a card's front and back photo URLs, temporary uploads and client session id.
 */
package com.evvinex.caredroid.careapp.model

interface CardPhotoHolder {
    val backPhotoTemporaryUpload: String?
    val frontPhotoTemporaryUpload: String?
    val backPhotoUrl: String?
    val frontPhotoUrl: String?
    val clientSessionId: String?
}
