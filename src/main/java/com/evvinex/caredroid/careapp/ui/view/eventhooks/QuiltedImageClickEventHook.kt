/*
 * Opens the photo viewer when an image in a QuiltedImagesLayout inside a FastAdapter row is
 * tapped. attachEvent sets the layout's click listener. On a click, the listener finds the adapter
 * in the row's tag and resolves the item at the holder's current position. For the topics-viewer
 * images hook and a post item, it asks the module callback to perform a photo-view action.
 */
package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityPostItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewDelegateSetupImages
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook
import com.walmart.caredroid.R

abstract class QuiltedImageClickEventHook<Item : IItem<*, *>> : CustomEventHook<Item>() {

    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is QuiltedImagesLayout) {
            view.onImageClickListener = object : QuiltedImagesLayout.OnImageClickListener {
                // url is the tapped image and may be null; it is passed on unchanged.
                override fun onQuiltedImageClicked(url: String?) {
                    val adapter = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    if (adapter !is FastAdapter<*>) return

                    val position = viewHolder.adapterPosition
                    // A holder with no adapter position reports NO_POSITION, and the click is
                    // dropped.
                    if (position == RecyclerView.NO_POSITION) return

                    val item = adapter.getItem(position) ?: return

                    when (val hook = this@QuiltedImageClickEventHook) {
                        is CommunityTopicsViewerViewDelegateSetupImages -> {
                            when (item) {
                                is CommunityPostItem -> {
                                    val post = item.post
                                    // Passes all of the post's mobile image URLs together with the
                                    // tapped url, scoped to the delegate's uri through forPerson.
                                    hook.delegate.moduleCallback.onModuleActionAsked(ModuleUri.performActionPhotoView(post.mobileImageUrls, true, url).forPerson(hook.delegate.uri).build())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
