/*
 * Renders one post of a community topic as a FastAdapter list row, with a ViewHolder that copies
 * the post and its topic onto an inflated card. bindView runs in one of two modes. With payloads,
 * it applies only those small updates (enable the vote button, show the highlight) and stops.
 * Without payloads, it does a full rebind in this order: header and highlight, first-post or reply
 * styling, the body with its like and reply controls, the reply-to user, images, the poll section,
 * and finally the ConstraintSet rewiring. The item flags requestHighlight and animatePoll are
 * reset to false as they are used, so each takes effect on a single bind. Holders are recycled, so
 * every full bind resets each view it might have changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.transition.applyVisibility
import androidx.transition.createVectorTintedDrawable
import androidx.transition.getPxAsFloat
import androidx.transition.hide
import androidx.transition.inflate
import androidx.transition.isPresent
import androidx.transition.show
import androidx.transition.toSpannedHtml

import butterknife.BindColor
import butterknife.BindDrawable
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.careapp.model.community.Poll
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup
import com.evvinex.caredroid.careapp.ui.view.PollResultViewGroup
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.evvinex.caredroid.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

/**
 * Wraps one post together with the topic it belongs to. post and animatePoll are mutable, and the
 * ViewHolder writes animatePoll back after using it.
 */
class CommunityPostItem constructor(
    var post: Post,
    val topic: Topic,
    val isCommunityUser: Boolean,
    var animatePoll: Boolean,
) : AbstractItem<CommunityPostItem, CommunityPostItem.ViewHolder>() {

    /**
     * When true, the next full bind shows the highlight frame and sets this back to false, so the
     * highlight appears once.
     */
    var requestHighlight = false

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * Every post row returns the same root id, so all of them share one view type and can reuse
     * each other's holders.
     */
    override fun getType(): Int = R.id.list_item_community_post_root

    override fun getLayoutRes(): Int = R.layout.list_item_community_post

    /**
     * The row's identity is the post id widened to Long, so FastAdapter matches rows across list
     * updates by post.
     */
    override fun getIdentifier(): Long = post.id.toLong()

    /**
     * Payload for a partial update. Its flag is copied straight onto the vote button's enabled
     * state, and nothing else is rebound.
     */
    class ToggleVoteCta(val enable: Boolean)
    /**
     * Payload that shows the highlight frame without a full rebind.
     */
    class HighlightCell()

    /**
     * Holds the bound views and resources for one row. One holder is reused for first posts,
     * replies and action-code posts, so bindView sets both sides of every toggle.
     */
    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityPostItem>(view) {

        // These colours are resolved once per holder. colorReport styles the liked (Unlike) state
        // and colorPrimary styles the Like state.
        @BindColor(R.color.color_error) @JvmField var colorReport: Int = 0
        @BindColor(R.color.color_primary) @JvmField var colorPrimary: Int = 0
        @BindColor(R.color.color_background) @JvmField var backgroundColor: Int = 0
        @BindColor(R.color.color_on_surface) @JvmField var colorActive: Int = 0
        @BindColor(R.color.color_inactive) @JvmField var colorInactive: Int = 0

        // likedDrawable is shown only when the viewer has liked the post. Every other like state
        // uses likeDrawable.
        @field:BindDrawable(R.drawable.icon_like_on) lateinit var likedDrawable: Drawable
        @field:BindDrawable(R.drawable.icon_like_off) lateinit var likeDrawable: Drawable

        @field:BindString(R.string.module_community_polls_thanks_for_voting) lateinit var thanksForVotingText: String
        @field:BindString(R.string.module_community_polls_closed) lateinit var pollClosedText: String
        @field:BindString(R.string.module_community_polls_results_title) lateinit var pollResultsTitleText: String
        @field:BindString(R.string.module_community_polls_single_choice_title) lateinit var pollSingleChoiceTitleText: String

        @field:BindView(R.id.list_item_community_post_title) lateinit var title: TextView
        @field:BindView(R.id.list_item_community_post_body) lateinit var body: TextView
        @field:BindView(R.id.list_item_community_post_avatar_logo) lateinit var avatarLogo: AvatarCircleView
        @field:BindView(R.id.list_item_community_post_avatar_name) lateinit var avatarName: TextView
        @field:BindView(R.id.list_item_community_post_time) lateinit var time: TextView
        @field:BindView(R.id.list_item_community_post_like_button_container) lateinit var likeButton: LinearLayout
        @field:BindView(R.id.list_item_community_post_like_button) lateinit var likeButtonText: TextView
        @field:BindView(R.id.list_item_community_post_like_image) lateinit var likeImage: ImageView
        @field:BindView(R.id.list_item_community_post_like_count) lateinit var likeCount: TextView
        @field:BindView(R.id.list_item_community_post_reply_count) lateinit var replyCount: TextView
        @field:BindView(R.id.list_item_community_post_reply_button_container) lateinit var replyButton: LinearLayout
        @field:BindView(R.id.list_item_community_post_container) lateinit var container: FrameLayout
        @field:BindView(R.id.list_item_community_post_constraint) lateinit var constraintLayout: ConstraintLayout
        @field:BindView(R.id.list_item_community_post_action_code_hide_group) lateinit var actionCodeHideGroup: Group
        @field:BindView(R.id.list_item_community_post_topic_divider) lateinit var topicDivider: Space
        @field:BindView(R.id.list_item_community_post_like_button_group) lateinit var likeButtonGroup: Group
        @field:BindView(R.id.list_item_community_post_reply_button_group) lateinit var replyButtonGroup: Group
        @field:BindView(R.id.list_item_community_post_reply_counter_group) lateinit var replyCounterGroup: Group
        @field:BindView(R.id.list_item_community_post_polls_container) lateinit var pollsContainer: FrameLayout
        @field:BindView(R.id.list_item_community_post_images) lateinit var imagesLayout: QuiltedImagesLayout
        // The vote button is disabled and hidden at the start of every full bind. Only a
        // ToggleVoteCta payload enables it again.
        @field:BindView(R.id.community_polls_cta) lateinit var pollsVoteNow: PillButton

        @field:BindView(R.id.community_polls_title) lateinit var pollsTitle: TextView
        @field:BindView(R.id.community_polls_info) lateinit var pollsInfo: TextView

        @field:BindView(R.id.community_polls_checkbox_group) lateinit var pollsCheckboxGroup: CheckBoxGroup
        @field:BindView(R.id.community_polls_radio_group) lateinit var pollsRadioGroup: RadioGroup
        @field:BindView(R.id.community_polls_results_group) lateinit var pollsResultGroup: PollResultViewGroup
        @field:BindView(R.id.list_item_community_post_cardview) lateinit var cardView: CardView
        @field:BindView(R.id.list_item_community_post_cardview_highlight) lateinit var cardViewHighlight: FrameLayout

        @field:BindView(R.id.list_item_community_post_reply_to_user_avatar_logo) lateinit var replyToUserAvatarLogo: AvatarCircleView
        @field:BindView(R.id.list_item_community_post_reply_to_user_avatar_name) lateinit var replyToUserAvatarName: TextView
        @field:BindView(R.id.list_item_community_post_reply_to_user_container) lateinit var replyToUserContainer: ConstraintLayout

        // Built once per holder and tinted with the on-surface-variant colour. It is placed at the
        // end of the author name for staff posts.
        @JvmField
        val adminBadge =
            itemView.context.createVectorTintedDrawable(R.drawable.ic_admin_icon_text, R.color.color_on_surface_variant)

        // Tinted lock icon placed at the start of the info line when a poll is closed.
        @JvmField
        val lockDrawable =
            itemView.context.createVectorTintedDrawable(R.drawable.icon_secure, R.color.color_on_surface_variant)

        init {
            // Fills every annotated field from itemView. It must run before bindView touches any
            // of them, which is why it sits in init.
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityPostItem, payloads: List<Any>) {
            // Partial-update path. Each payload is applied in order, and unknown payload types are
            // ignored.
            if (payloads.isPresent()) {
                for (payload in payloads) {
                    when (payload) {
                        is ToggleVoteCta -> {
                            pollsVoteNow.isEnabled = payload.enable
                        }
                        is HighlightCell -> {
                            // Clears the request so that a later full bind does not show the
                            // highlight again.
                            item.requestHighlight = false
                            cardViewHighlight.show()
                        }
                    }
                }

                // Returning here leaves every other view exactly as the previous full bind left
                // it.
                return
            }

            title.text = item.topic.title

            avatarName.text = item.post.username

            // The highlight is consumed on use. Without the else branch, a recycled holder would
            // keep showing another row's highlight.
            if (item.requestHighlight) {
                item.requestHighlight = false
                cardViewHighlight.show()
            } else {
                cardViewHighlight.hide()
            }

            // postNumber 1 marks the topic's opening post. It gets a white background, the topic
            // title, zero elevation and the divider, while replies hide the title and get 2 of
            // elevation.
            val isFirstPost = (item.post.postNumber == 1)
            if (isFirstPost) {
                container.setBackgroundResource(R.color.pure_white)
                title.show()
                cardView.elevation = getPxAsFloat(0)
                topicDivider.show()
            } else {
                container.setBackgroundResource(0)
                title.hide()
                cardView.elevation = getPxAsFloat(2)
                topicDivider.hide()
            }

            // Only an explicit true adds the admin badge. Any other value clears the compound
            // drawables so that a reused holder drops the badge.
            if (item.post.staff == true) {
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, adminBadge, null)
            } else {
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            // Relative time text built from the post's creation time in milliseconds.
            time.text = DateUtils.getTimeAgo(itemView.context.resources, item.post.createdAt.getMillis(), false, 0)

            likeCount.text = item.post.likesCount.toString()

            // Action-code posts replace the body with their code text and lose all interactive
            // controls.
            val isActionCode = item.post.mobileActionCodeText.isPresent()

            if (isActionCode) {
                // The code text is shown uppercased in the inactive colour. The hide groups and
                // the background colour below mark the row as non-interactive.
                body.text = item.post.mobileActionCodeText?.uppercase()
                body.setTextColor(colorInactive)
                actionCodeHideGroup.hide()
                likeButtonGroup.hide()
                replyCounterGroup.hide()
                replyButtonGroup.hide()
                constraintLayout.setBackgroundColor(backgroundColor)
            } else {
                body.setTextColor(colorActive)
                // Normal posts render their HTML body as spanned text, and the background colour
                // is reset to 0 in case the holder last showed an action-code post.
                body.text = item.post.mobileCooked.toSpannedHtml(0)
                actionCodeHideGroup.show()
                constraintLayout.setBackgroundColor(0)
                // Like control. If the post cannot be liked and the viewer is a community user or
                // the topic is closed or archived, a liked post shows an enabled Unlike in the
                // error colour, and an unliked one is hidden and disabled. Otherwise a
                // primary-coloured Like is shown. Example: in a closed topic, a post the viewer
                // liked shows Unlike.
                if (!item.post.canPerformLike() && (item.isCommunityUser || item.topic.isClosedOrArchived)) {
                    if (item.post.isLiked) {
                        likeButton.isEnabled = true
                        likeButtonText.setText(R.string.module_community_post_unlike)
                        likeButtonText.setTextColor(colorReport)
                        likeImage.setColorFilter(colorReport)
                        likeImage.setImageDrawable(likedDrawable)
                        likeButtonGroup.show()
                    } else {
                        likeButton.isEnabled = false
                        likeButtonText.setTextColor(colorInactive)
                        likeImage.setColorFilter(colorInactive)
                        likeImage.setImageDrawable(likeDrawable)
                        likeButtonGroup.hide()
                    }
                } else {
                    likeButton.isEnabled = true
                    likeButtonText.setText(R.string.module_community_post_like)
                    likeButtonText.setTextColor(colorPrimary)
                    likeImage.setColorFilter(colorPrimary)
                    likeImage.setImageDrawable(likeDrawable)
                    likeButtonGroup.show()
                }

                // The reply button appears only when both the topic and the post allow replies.
                replyButtonGroup.applyVisibility(item.topic.canReply && item.post.canReply)
                val replyCountText: String
                // The opening post shows the topic's postsCount minus one, so 5 posts gives "4"
                // because the opening post counts itself. A reply shows its own replyCount, and
                // only when hasReplies is true.
                if (isFirstPost) {
                    replyCounterGroup.show()
                    replyCountText = (item.topic.postsCount - 1).toString()
                } else {
                    replyCounterGroup.applyVisibility(item.post.hasReplies)
                    replyCountText = item.post.replyCount.toString()
                }
                replyCount.text = replyCountText
            }

            // The reply-to row is shown only when the replied-to user has an avatar template. That
            // avatar is loaded at size 60, and otherwise the container is hidden.
            item.post.replyToUser.let {
                val replyToUserAvatarUrl = it?.avatarTemplate
                if (replyToUserAvatarUrl != null) {
                    replyToUserAvatarLogo.load(communityAvatarUrl(replyToUserAvatarUrl, 60))
                    replyToUserAvatarName.text = it?.username
                    replyToUserContainer.show()
                } else {
                    replyToUserContainer.hide()
                }
            }

            // Resets the whole poll section before it is rebuilt. Option views from a previous
            // post would otherwise pile up in the recycled groups.
            pollsCheckboxGroup.removeAllViews()
            pollsCheckboxGroup.hide()
            pollsRadioGroup.removeAllViews()
            pollsRadioGroup.hide()
            pollsResultGroup.removeAllViews()
            pollsResultGroup.hide()
            pollsInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            pollsInfo.hide()
            pollsVoteNow.hide()
            pollsVoteNow.isEnabled = false

            // With an empty URL list the images layout is hidden and setImages is not called.
            if (item.post.mobileImageUrls.isEmpty()) {
                imagesLayout.hide()
            } else {
                imagesLayout.setImages(item.post.mobileImageUrls)
                imagesLayout.show()
            }

            // The order of the branches decides the poll state. A closed poll always shows
            // results, even if the viewer voted. A vote shows results next. Only after those
            // checks are the regular and multiple-choice inputs built.
            val poll = item.post.poll
            if (poll != null) {
                when {
                    poll.isClosed -> {
                        pollsResultGroup.show()
                        pollsContainer.show()
                        pollsInfo.show()
                        pollsVoteNow.hide()
                        pollsInfo.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)
                        pollsInfo.text = pollClosedText
                        pollsTitle.text = pollResultsTitleText
                        // The viewer's selected option ids are passed in so that the results can
                        // show their choices.
                        pollsResultGroup.setPollResult(poll, item.post.pollVoteOptionIds)
                    }
                    item.post.hasVotedForPoll -> {
                        pollsResultGroup.show()
                        pollsContainer.show()
                        pollsInfo.show()
                        pollsVoteNow.hide()
                        pollsInfo.text = thanksForVotingText
                        pollsTitle.text = pollResultsTitleText
                        // animatePoll is passed once and then cleared, so only the first bind
                        // after voting animates the results.
                        pollsResultGroup.setPollResult(poll, item.post.pollVoteOptionIds, item.animatePoll)
                        item.animatePoll = false
                    }
                    poll.isRegularType -> {
                        // Single-choice polls fill the radio group.
                        renderPollOptions(poll.options, pollsRadioGroup, R.layout.item_community_poll_radio)
                        pollsInfo.hide()
                        pollsVoteNow.show()
                        pollsTitle.text = pollSingleChoiceTitleText
                        pollsContainer.show()
                    }
                    poll.isMultipleType -> {
                        renderPollOptions(poll.options, pollsCheckboxGroup, R.layout.item_community_poll_checkbox)
                        pollsInfo.hide()
                        pollsVoteNow.show()
                        // The bounded min and max fill the title, and max also caps the checkbox
                        // group. For example, bounds 1 and 3 give a title built from 1 and 3, and
                        // checkbox max becomes 3.
                        val min = poll.boundedMin
                        val max = poll.boundedMax
                        pollsCheckboxGroup.max = max
                        pollsTitle.text = itemView.context.getString(R.string.module_community_polls_multiple_choice_title, min, max)
                        pollsContainer.show()
                    }
                    else -> {
                        // A poll of any other type hides the whole poll container.
                        pollsContainer.hide()
                    }
                }
            } else {
                pollsContainer.hide()
            }

            // Clones the current constraints, edits them, and applies them at the end. Each branch
            // both connects and clears anchors, so that switching a reused holder between first
            // post and reply leaves no stale constraints.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            if (isFirstPost) {
                // Title.Top to Avatar.Bottom
                constraintSet.connect(R.id.list_item_community_post_title, ConstraintSet.TOP, R.id.list_item_community_post_avatar_logo, ConstraintSet.BOTTOM, 0)
                // Body to Avatar.Left
                constraintSet.connect(R.id.list_item_community_post_body, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_logo, ConstraintSet.LEFT, 0)
                // Time to Polls.Bottom
                constraintSet.connect(R.id.list_item_community_post_time, ConstraintSet.TOP, R.id.list_item_community_post_polls_container, ConstraintSet.BOTTOM, 0)
                // Time to Parent.Left
                constraintSet.connect(R.id.list_item_community_post_time, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                // Divider to Time.Bottom
                constraintSet.connect(R.id.list_item_community_post_divider, ConstraintSet.TOP, R.id.list_item_community_post_time, ConstraintSet.BOTTOM, 0)
                // Clear Time.Right
                constraintSet.clear(R.id.list_item_community_post_time, ConstraintSet.RIGHT)
                // Avatar Name.Bottom to Avatar.Bottom
                constraintSet.connect(R.id.list_item_community_post_avatar_name, ConstraintSet.BOTTOM, R.id.list_item_community_post_avatar_logo, ConstraintSet.BOTTOM, 0)
                // Images to Avatar.Left
                constraintSet.connect(R.id.list_item_community_post_images, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_logo, ConstraintSet.LEFT, 0)
                // The opening post's avatar is loaded at size 60, and a reply's avatar at size 80.
                avatarLogo.load(communityAvatarUrl(item.post.avatarTemplate, 60))
            } else {
                // Title.Top to Reply To User Container
                constraintSet.connect(R.id.list_item_community_post_title, ConstraintSet.TOP, R.id.list_item_community_post_reply_to_user_container, ConstraintSet.BOTTOM, 0)
                // Body.Left to Avatar Name.Left
                constraintSet.connect(R.id.list_item_community_post_body, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_name, ConstraintSet.LEFT, 0)
                // Time.Top to Parent.Top
                constraintSet.connect(R.id.list_item_community_post_time, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                // Time.Right to Parent.Right
                constraintSet.connect(R.id.list_item_community_post_time, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                // Divider.Top to Polls.Bottom
                constraintSet.connect(R.id.list_item_community_post_divider, ConstraintSet.TOP, R.id.list_item_community_post_polls_container, ConstraintSet.BOTTOM, 0)
                // Clear Time.Left
                constraintSet.clear(R.id.list_item_community_post_time, ConstraintSet.LEFT)
                // Clear Avatar Name.Bottom
                constraintSet.clear(R.id.list_item_community_post_avatar_name, ConstraintSet.BOTTOM)
                // Images to Avatar Name.Left
                constraintSet.connect(R.id.list_item_community_post_images, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_name, ConstraintSet.LEFT, 0)
                avatarLogo.load(communityAvatarUrl(item.post.avatarTemplate, 80))
            }

            // Applying the set here also moves views that the earlier steps showed or hid in this
            // bind.
            constraintSet.applyTo(constraintLayout)
        }

        // Nothing is released on unbind, and views keep their last bound state until the next
        // bindView.
        override fun unbindView(item: CommunityPostItem) {}

        // Inflates one option view per poll option into the given group, which can be the radio
        // group or the checkbox group. Each option's HTML becomes its text, and its id is stored
        // in the view tag under community_option_id so that a selection can be mapped back to an
        // option. With no options, the group is shown empty.
        fun renderPollOptions(pollOptions: Poll.OptionList, checkboxes: LinearLayout, layoutId: Int) {
            pollOptions.forEach {
                val optionView = itemView.context.inflate(layoutId, checkboxes) as CompoundButton
                optionView.text = it.html
                checkboxes.addView(optionView)
                optionView.setTag(R.id.community_option_id, it.id)
            }
            checkboxes.show()
        }
    }
}
