/*
 * Picks the auth, SPID and CID pairs out of a cookie string.
 */
package com.evvinex.caredroid.auth.wallyauth

object WallyAuthCookieManager {

    val extractableKeys = setOf(
        "auth",
        "SPID",
        "CID"
    )

    fun createCookieMap(cookieStr: String): Map<String, String> {
        val cookieMap = cookieStr
            .split("; ")
            .map { it.split("=", limit = 2) }
            .filter {
                extractableKeys.contains(it[0]) &&
                    it[1].isNotEmpty()
            }.associate { it[0] to it[1] }
        return cookieMap
    }
}
