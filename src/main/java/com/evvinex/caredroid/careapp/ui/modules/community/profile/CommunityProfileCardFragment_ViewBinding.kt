/*
 * Connects the profile card fragment to its layout. Construction finds each required view by id,
 * casts it and assigns it to the fragment's fields, then attaches debounced click listeners to the
 * profile and join containers that call onProfileClicked and onJoinClicked. The two container
 * views are also kept here, so that unbind can detach their listeners after clearing the
 * fragment's fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.walmart.caredroid.R

class CommunityProfileCardFragment_ViewBinding(target: CommunityProfileCardFragment, view: View) : Unbinder {
    var target: CommunityProfileCardFragment? = null

    /**
     * These are held separately from the fragment's fields because unbind nulls those first and
     * still needs the views to remove the listeners.
     */
    var profileContainerView: View? = null
    var joinContainerView: View? = null

    init {
        this.target = target

        target.avatar = Utils.findRequiredViewAsType(view, R.id.module_community_avatar, "field 'avatar'", AvatarCircleView::class.java)
        target.username = Utils.findRequiredViewAsType(view, R.id.module_community_username, "field 'username'", TextView::class.java)
        target.likes = Utils.findRequiredViewAsType(view, R.id.module_community_user_likes, "field 'likes'", TextView::class.java)
        target.posts = Utils.findRequiredViewAsType(view, R.id.module_community_user_posts, "field 'posts'", TextView::class.java)
        target.notifications = Utils.findRequiredViewAsType(view, R.id.module_community_user_notifications, "field 'notifications'", TextView::class.java)
        val notificationsIcon = Utils.findRequiredViewAsType(view, R.id.module_community_user_notifications_icon, "field 'notificationsIcon'", ImageView::class.java)
        target.notificationsRedDot = Utils.findRequiredViewAsType(view, R.id.module_community_user_notifications_red_dot, "field 'notificationsRedDot'", ImageView::class.java)
        // findRequiredView followed by castView gives both the raw view for the listener and the
        // typed field; the description names the field and the method for the error raised if the
        // id is missing.
        val profileView = Utils.findRequiredView(view, R.id.module_community_profile_container, "field 'profileContainer' and method 'onProfileClicked'")
        target.profileContainer = Utils.castView(profileView, R.id.module_community_profile_container, "field 'profileContainer'", CardViewExt::class.java)
        profileContainerView = profileView
        // The debouncing listener ignores further clicks until it re-enables itself, so a quick
        // double tap triggers one action.
        profileView.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onProfileClicked()
            }
        })
        val joinView = Utils.findRequiredView(view, R.id.module_community_join_container, "field 'joinContainer' and method 'onJoinClicked'")
        target.joinContainer = Utils.castView(joinView, R.id.module_community_join_container, "field 'joinContainer'", CardViewExt::class.java)
        joinContainerView = joinView
        joinView.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onJoinClicked()
            }
        })
        target.summaryContainer = Utils.findRequiredViewAsType(view, R.id.module_community_summary_container, "field 'summaryContainer'", LinearLayout::class.java)
    }

    override fun unbind() {
        // Calling unbind a second time throws, because target is already null.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.avatar = null
        target.username = null
        target.likes = null
        target.posts = null
        target.notifications = null
        target.notificationsRedDot = null
        target.profileContainer = null
        target.joinContainer = null
        target.summaryContainer = null

        // Removing the listeners drops their hold on the fragment, which the anonymous listeners
        // keep through the captured target.
        profileContainerView!!.setOnClickListener(null)
        profileContainerView = null

        joinContainerView!!.setOnClickListener(null)
        joinContainerView = null
    }
}
