/*
 * Declares an unchecked exception type with no message or cause.
 */
package com.evvinex.caredroid

class WrappedSqlException: RuntimeException()
