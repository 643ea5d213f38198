/*
 * Shows one community topic as a list row: title, author with avatar and optional admin badge,
 * age, excerpt, like and reply counts, optional category and image grid. The item carries the
 * Topic and the category name. FastAdapter creates a ViewHolder from the layout given by
 * getLayoutRes, and the holder binds its views once in init. bindView then copies the item's data
 * in each time a row is shown or recycled. getIdentifier and getType let the adapter and the diff
 * tell rows and row kinds apart.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.evvinex.caredroid.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import androidx.transition.smallAvatarUrl
import androidx.transition.createVectorDrawable
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.ui.utils.hide
import com.evvinex.caredroid.careapp.ui.utils.show

/**
 * A null categoryName, which is the default, hides the posted-in line.
 */
class CommunityTopicItem(
        val topic: Topic,
        val categoryName: String? = null): AbstractItem<CommunityTopicItem, CommunityTopicItem.ViewHolder>() {

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityTopicItem>(view) {

        @BindView(R.id.list_item_community_topic_title)
        lateinit var title: TextView

        @BindView(R.id.list_item_community_topic_avatar_logo)
        lateinit var avatarLogo: AvatarCircleView

        @BindView(R.id.list_item_community_topic_avatar_name)
        lateinit var avatarName: TextView

        @BindView(R.id.list_item_community_topic_excerpt)
        lateinit var excerpt: TextView

        @BindView(R.id.list_item_community_topic_time)
        lateinit var time: TextView

        @BindView(R.id.list_item_community_topic_like_count)
        lateinit var likeCount: TextView

        @BindView(R.id.list_item_community_topic_reply_count)
        lateinit var replyCount: TextView

        @BindView(R.id.list_item_community_topic_posted_in)
        lateinit var postedIn: TextView

        @BindView(R.id.list_item_community_topic_posted_in_container)
        lateinit var postedInContainer: LinearLayout

        @BindView(R.id.list_item_community_topic_reply_button_container)
        lateinit var replyButton: LinearLayout

        @BindView(R.id.list_item_community_topic_images)
        lateinit var imagesLayout: QuiltedImagesLayout

        @BindColor(R.color.color_on_surface_variant)
        @JvmField var colorGrey: Int = 0

        private val adminBadge: Drawable

        init {
            ButterKnife.bind(this, itemView)
            val context = itemView.context
            // ButterKnife.bind has to come first because it fills colorGrey; tinting before it
            // would tint with 0, a fully transparent color.
            adminBadge = context.createVectorDrawable(R.drawable.ic_admin_icon_text)
            adminBadge.setTint(colorGrey)
        }

        override fun bindView(item: CommunityTopicItem, payloads: MutableList<Any>) {
            title.text = item.topic.title
            time.text = DateUtils.getTimeAgo(itemView.context.resources, item.topic.time.millis, false, 0)
            excerpt.text = item.topic.mobileExcerpt
            likeCount.text = "${item.topic.likeCount}"
            replyCount.text = "${item.topic.commentsCount}"

            avatarName.text = item.topic.username
            // A topic without createdByUser passes null to the avatar loader.
            avatarLogo.load(item.topic.createdByUser?.smallAvatarUrl())
            postedInContainer.applyVisibility(item.categoryName.isPresent())
            postedIn.text = item.categoryName

            // Both branches set the drawables because holders are reused: a row that showed a
            // badge must lose it when it is rebound to a topic without one.
            if (item.topic.showAdminBadge)
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, adminBadge, null)
            else
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            replyButton.applyVisibility(item.topic.canReply)

            // The same applies to images: an empty list hides the grid, so a recycled row shows no
            // images from its previous topic.
            if (item.topic.mobileImageUrls.isEmpty()) {
                imagesLayout.hide()
            } else {
                imagesLayout.setImages(item.topic.mobileImageUrls)
                imagesLayout.show()
            }
        }

        override fun unbindView(item: CommunityTopicItem) {
        }
    }

    override fun getIdentifier(): Long = topic.longId
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)
    override fun getLayoutRes(): Int = R.layout.list_item_community_topic
    /**
     * The root view id serves as the row type, so every topic row shares one view type and rows
     * can reuse each other's holders.
     */
    override fun getType(): Int = R.id.list_item_community_topic_root
}
