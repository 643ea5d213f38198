/*
 * Wires a notification row holder to its views. Construction looks up the icon, text and container
 * by id and stores them on the holder. Unbind clears those fields so the holder no longer
 * references the row's views.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.Unbinder
import butterknife.internal.Utils
import com.walmart.caredroid.R

class `CommunityNotificationItem$ViewHolder_ViewBinding`(target: CommunityNotificationItem.ViewHolder, view: View) : Unbinder {
    var target: CommunityNotificationItem.ViewHolder? = null

    init {
        this.target = target

        target.icon = Utils.findRequiredViewAsType(view, R.id.list_item_community_notification_icon, "field 'icon'", ImageView::class.java)
        target.body = Utils.findRequiredViewAsType(view, R.id.list_item_community_notification_text, "field 'body'", TextView::class.java)
        target.container = Utils.findRequiredViewAsType(view, R.id.list_item_community_notification_container, "field 'container'", ConstraintLayout::class.java)
    }

    override fun unbind() {
        // A second unbind finds target already null and throws, so each instance can be unbound
        // only once.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.icon = null
        target.body = null
        target.container = null
    }
}
