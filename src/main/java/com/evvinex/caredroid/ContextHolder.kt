/*
 * Keeps the running application in one static slot; reading it before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.evvinex.caredroid

/**
 * Holds the running application, set by the application when it is created, for code that has
 * no context of its own.
 */
object ContextHolder {
    @JvmStatic
    lateinit var application: CareDroidApplication
}
