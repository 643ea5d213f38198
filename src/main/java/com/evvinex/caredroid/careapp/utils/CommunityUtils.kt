/*
 * Builds an avatar URL by filling in the {size} placeholder and prefixing the base URL.
 */
package com.evvinex.caredroid.careapp.utils

import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor

fun communityAvatarUrl(string: String, size: Int): String = CommunityExecutor.baseUrl + string.replace("{size}", size.toString())
