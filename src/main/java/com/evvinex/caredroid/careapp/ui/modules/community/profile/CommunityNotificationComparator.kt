/*
 * Compares the second argument's createdAt against the first, which reverses the natural order:
 * times 20 and 10 put 20 first.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import com.evvinex.caredroid.careapp.model.community.CommunityNotification

/**
 * Orders community notifications newest first, by their creation time.
 */
class CommunityNotificationComparator : Comparator<CommunityNotification> {
    override fun compare(first: CommunityNotification, second: CommunityNotification): Int =
            second.createdAt.compareTo(first.createdAt)
}
