package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.ui.view.eventhooks.QuiltedImageClickEventHook
import com.mikepenz.fastadapter.IItem

/**
 * Image click hook of the posts list: a clicked image opens the photo viewer through [delegate].
 */
abstract class CommunityTopicsViewerViewDelegateSetupImages(val delegate: CommunityTopicsViewerViewDelegate) : QuiltedImageClickEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>()
