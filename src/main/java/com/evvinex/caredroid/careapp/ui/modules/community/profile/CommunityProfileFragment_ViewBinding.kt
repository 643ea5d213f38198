/*
 * Binds a CommunityProfileFragment to the views of its layout and sets up the avatar click. The
 * constructor looks up each required view by id, assigns it onto the target, reads two strings
 * into it and attaches a debounced listener to the avatar container. A click either asks the
 * fragment's module callback to open an image picker or shows the no-internet text in a snackbar.
 * unbind drops the target and detaches that listener, and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.snackbar

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.networksupport.NetworkController
import com.walmart.caredroid.R

/**
 * target is nullable only so that unbind can clear it; it must be non-null while the constructor
 * runs.
 */
class CommunityProfileFragment_ViewBinding(var target: CommunityProfileFragment?, view: View) : Unbinder {
    /**
     * Kept so that unbind can remove the click listener it set.
     */
    var avatarContainer: View? = null

    init {
        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target!!.toolbar = Utils.findRequiredViewAsType(view, R.id.module_community_profile_toolbar, "field 'toolbar'", Toolbar::class.java)
        target!!.avatar = Utils.findRequiredViewAsType(view, R.id.module_community_profile_avatar, "field 'avatar'", AvatarCircleView::class.java)
        target!!.username = Utils.findRequiredViewAsType(view, R.id.module_community_profile_username, "field 'username'", TextView::class.java)
        target!!.likes = Utils.findRequiredViewAsType(view, R.id.module_community_profile_user_likes, "field 'likes'", TextView::class.java)
        target!!.posts = Utils.findRequiredViewAsType(view, R.id.module_community_profile_user_posts, "field 'posts'", TextView::class.java)
        target!!.summaryContainer = Utils.findRequiredViewAsType(view, R.id.module_community_profile_summary_container, "field 'summaryContainer'", LinearLayout::class.java)
        target!!.recyclerView = Utils.findRequiredViewAsType(view, R.id.module_community_profile_recyclerview, "field 'recyclerView'", RecyclerView::class.java)
        val findRequiredView = Utils.findRequiredView(view, R.id.module_community_profile_avatar_container, "method 'onAvatarClicked'")
        avatarContainer = findRequiredView
        findRequiredView.setOnClickListener(object : DebouncingOnClickListener() {
            // Opens the image picker for a new avatar, or warns when offline.
            override fun doClick(clicked: View) {
                // The target is null once unbind has run, so a late click throws here.
                val communityProfileFragment = target ?: throw NullPointerException()
                if (NetworkController.getInstance().isOnline) {
                    // Asks for a cropped image from camera or gallery, with the fragment's TAG as
                    // the target of the result.
                    communityProfileFragment.moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY).withTarget(CommunityProfileFragment.TAG).cropImage()).forEveryone().build())
                    return
                }
                communityProfileFragment.snackbar(communityProfileFragment.noInternetText)
            }
        })
        // doClick reads noInternetText, so it has to be set before any click is handled.
        target!!.noInternetText = view.context.resources.getString(R.string.error_check_internet)
        target!!.processingText = view.context.resources.getString(R.string.picker_processing)
    }

    override fun unbind() {
        val target = this.target
        // A second call finds target already null and throws below.
        if (target != null) {
            this.target = null
            // The views are lateinit and cannot be cleared; dropping the target releases them.
            // The listener holds this binding, which reaches the fragment, so it is detached
            // before the view reference is dropped.
            avatarContainer!!.setOnClickListener(null)
            avatarContainer = null
            return
        }
        throw IllegalStateException("Bindings already cleared.")
    }
}
