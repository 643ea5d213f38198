package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.ui.view.eventhooks.CheckChangedGroupEventHook
import com.mikepenz.fastadapter.IItem

/**
 * Poll option hook of the posts list: the checked options are kept in [delegate]'s selection.
 */
abstract class CommunityTopicsViewerViewDelegateSetupVote(val delegate: CommunityTopicsViewerViewDelegate) : CheckChangedGroupEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>()
