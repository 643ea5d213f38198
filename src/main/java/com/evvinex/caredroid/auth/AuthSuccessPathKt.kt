@file:JvmName("AuthSuccessPathKt")

package com.evvinex.caredroid.auth

// Signaling that the User is first authenticated by EvviNex, which leads into the migration flow.
@JvmField
val PreEvviNexAuthenticatedDoMigrationPath: AuthSuccessPath = object: AuthSuccessPath {}

/**
 * Marker object; callers can only tell the paths apart by identity.
 */
@JvmField
val SkipedEvviNexAuthenticationSkipMigrationPath: AuthSuccessPath = object: AuthSuccessPath {}

// Signaling the unknown EvviNex Status and continue normal flow.
@JvmField
val UnknownEvviNexStatusUnknownMigrationPath: AuthSuccessPath = object: AuthSuccessPath {}
