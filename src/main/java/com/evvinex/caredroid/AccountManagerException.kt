/*
 * Unchecked exception whose message comes only from the constructor argument.
 */
package com.evvinex.caredroid

class AccountManagerException(override val message: String) : RuntimeException()
