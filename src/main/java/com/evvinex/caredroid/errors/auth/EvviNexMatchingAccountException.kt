/*
 * Exception with a user-readable message and two flags, each false unless the caller sets it.
 */
package com.evvinex.caredroid.errors.auth

class EvviNexMatchingAccountException(
    val userReadableMessage: String,
    val accountViolation: Boolean = false,
    val offline: Boolean = false
) : IllegalStateException(userReadableMessage) {
}
