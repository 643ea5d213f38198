/*
 * Holds a user-readable message that also becomes this IllegalStateException's message.
 */
package com.evvinex.caredroid.errors.auth

class EvviNexForgotPasswordException(val userReadableMessage: String, flag: Boolean, otherFlag: Boolean) : IllegalStateException(userReadableMessage)
