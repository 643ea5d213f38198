/*
 * Presents one community notification as a FastAdapter list row: the item carries the user and the
 * notification, and its nested holder looks up its three views through ButterKnife when it is
 * created and fills them on each bind. The row's text comes from the notification's mobile HTML
 * and its icon from the notification. Its background comes from comparing the notification's id to
 * the user's last seen id.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.toSpannedHtml
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.content.modelext.community.getIconDrawable
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

/**
 * Each row needs the user as well as the notification, because the highlight depends on the user's
 * seen id and not on the notification alone.
 */
class CommunityNotificationItem(val user: CommunityUser, val notification: CommunityNotification) : AbstractItem<CommunityNotificationItem, CommunityNotificationItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.list_item_community_notification

    /**
     * The container id doubles as the item type, so every row of this class shares one view type
     * in the adapter.
     */
    override fun getType(): Int = R.id.list_item_community_notification_container

    override fun getViewHolder(v: View) = ViewHolder(v)

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<CommunityNotificationItem>(view) {
        @BindView(R.id.list_item_community_notification_icon) @JvmField var icon: ImageView? = null
        @BindView(R.id.list_item_community_notification_text) @JvmField var body: TextView? = null
        @BindView(R.id.list_item_community_notification_container) @JvmField var container: ConstraintLayout? = null

        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityNotificationItem, payloads: MutableList<Any>?) {
            body!!.text = item.notification.mobileHtml.toSpannedHtml(0)
            icon!!.setImageResource(item.notification.getIconDrawable())
            // Notifications newer than the last seen one are highlighted
            container!!.setBackgroundColor(if (item.notification.longId > item.user.seenNotificationId) CareDroidTheme.getInstance().theme.mBackgroundFillColor else Color.TRANSPARENT)
        }
    }
}
