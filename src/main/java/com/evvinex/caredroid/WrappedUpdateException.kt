package com.evvinex.caredroid

/**
 * Wrap exception that might be fired during the update of a content provider.
 */
class WrappedUpdateException(fromVersion: Int, toVersion: Int, originalException: Exception) :
    RuntimeException("Content Update Failure: -> $fromVersion to $toVersion", originalException) {
    @JvmField val originalException: Exception
    @JvmField val messageStr: String
    @JvmField val causeStr: String

    init {
        this.originalException = originalException
        // An exception with a null message yields an empty string here, never null.
        messageStr = if (originalException.message != null) originalException.message!! else ""
        // Only one level deep; an empty string when there is no cause or it has no message.
        causeStr = originalException.cause?.message ?: ""
    }
}
