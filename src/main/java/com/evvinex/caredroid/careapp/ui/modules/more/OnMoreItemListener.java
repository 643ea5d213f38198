/*
 * Implemented by the host of the more screen; MoreAdapter's click wrappers call
 * onMoreItemClickAsked only while that host is still reachable.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import com.evvinex.caredroid.careapp.ui.view.BadgeView;

/**
 * Told about the cards of the more screen: a card clicked, and a card's badge to fill.
 */
public interface OnMoreItemListener {

    void onMoreItemClickAsked(MoreItem moreItem);

    void onMoreItemBindBadgeAsked(MoreItem moreItem, BadgeView badgeView);
}
