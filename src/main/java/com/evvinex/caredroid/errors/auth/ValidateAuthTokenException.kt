/*
 * Only alreadyMigrated (default false) is kept as a property; the message is read through message.
 */
package com.evvinex.caredroid.errors.auth

class ValidateAuthTokenException(
    userReadableMessage: String,
    val alreadyMigrated: Boolean = false,
    unused: Boolean = false
): IllegalStateException(userReadableMessage)
