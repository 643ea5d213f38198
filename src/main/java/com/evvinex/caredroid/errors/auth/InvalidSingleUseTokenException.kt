/*
 * Exception holding a user-readable message, also used as its message, and a required boolean
 * flag.
 */
package com.evvinex.caredroid.errors.auth

class InvalidSingleUseTokenException(val userReadableMessage: String, val alreadyWalmartUser: Boolean) : IllegalStateException(userReadableMessage)
