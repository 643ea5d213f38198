package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.ui.view.eventhooks.CheckChangedEventHook
import com.mikepenz.fastadapter.IItem

/**
 * Favorite toggle hook of the community home lists: a checked change is sent as a favorite
 * request through [delegate].
 */
abstract class CommunityHomeViewDelegateFavoriteCheckChanged(val delegate: CommunityHomeViewDelegate) : CheckChangedEventHook<IItem<*, *>>()
