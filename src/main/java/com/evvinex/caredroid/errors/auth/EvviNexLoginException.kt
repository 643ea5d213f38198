/*
 * Exception holding a user-readable message, also used as its message, plus an error code.
 */
package com.evvinex.caredroid.errors.auth

class EvviNexLoginException(val userReadableMessage: String, unused: Int, val errorCode: Int) : IllegalStateException(userReadableMessage)
