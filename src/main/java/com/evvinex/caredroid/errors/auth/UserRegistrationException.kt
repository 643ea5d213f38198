/*
 * Exception that keeps its user-readable message as a property and as its message.
 */
package com.evvinex.caredroid.errors.auth

class UserRegistrationException(val userReadableMessage: String, unused: Int) : IllegalStateException(userReadableMessage)
