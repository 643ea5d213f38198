/*
 * Fills a CommunityPostItem.ViewHolder from a row view: each field is assigned the view found by
 * id under source, then the colours, drawables and strings are resolved from that view's context.
 * All of this happens in the constructor, so the holder is fully populated once an instance
 * exists. unbind only drops the stored holder reference, and the holder's fields keep pointing at
 * their views. A second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import butterknife.Unbinder
import butterknife.internal.Utils

import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup
import com.evvinex.caredroid.careapp.ui.view.PollResultViewGroup
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.walmart.caredroid.R

/**
 * Each instance serves one holder and one root view. The backquoted name keeps the dollar sign as
 * part of the class name.
 */
class `CommunityPostItem$ViewHolder_ViewBinding`(
    target: CommunityPostItem.ViewHolder,
    source: View
) : Unbinder {

    /**
     * The holder is kept in a nullable field so that unbind can mark the binding as cleared.
     */
    @JvmField
    var target: CommunityPostItem.ViewHolder? = target

    /**
     * Every view lookup is required. If an id is missing from the layout, or the view has another
     * type, the call fails with an error that names the field from the description string.
     */
    init {
        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_title, "field 'title'", TextView::class.java)
        target.body = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_body, "field 'body'", TextView::class.java)
        target.avatarLogo = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_avatar_logo, "field 'avatarLogo'", AvatarCircleView::class.java)
        target.avatarName = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_avatar_name, "field 'avatarName'", TextView::class.java)
        target.time = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_time, "field 'time'", TextView::class.java)
        target.likeButton = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_like_button_container, "field 'likeButton'", LinearLayout::class.java)
        target.likeButtonText = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_like_button, "field 'likeButtonText'", TextView::class.java)
        target.likeImage = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_like_image, "field 'likeImage'", ImageView::class.java)
        target.likeCount = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_like_count, "field 'likeCount'", TextView::class.java)
        val replyCountContainer = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_count_container, "field 'replyCountContainer'", LinearLayout::class.java)
        // These are the container, constraint layout and layout groups that bindView shows, hides
        // and rewires for first posts, replies and action-code posts.
        target.container = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_container, "field 'container'", FrameLayout::class.java)
        target.replyButton = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_button_container, "field 'replyButton'", LinearLayout::class.java)
        target.replyCount = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_count, "field 'replyCount'", TextView::class.java)
        target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_constraint, "field 'constraintLayout'", ConstraintLayout::class.java)
        target.actionCodeHideGroup = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_action_code_hide_group, "field 'actionCodeHideGroup'", Group::class.java)
        target.topicDivider = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_topic_divider, "field 'topicDivider'", Space::class.java)
        target.likeButtonGroup = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_like_button_group, "field 'likeButtonGroup'", Group::class.java)
        target.replyButtonGroup = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_button_group, "field 'replyButtonGroup'", Group::class.java)
        target.replyCounterGroup = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_counter_group, "field 'replyCounterGroup'", Group::class.java)
        target.pollsContainer = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_polls_container, "field 'pollsContainer'", FrameLayout::class.java)
        target.imagesLayout = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_images, "field 'imagesLayout'", QuiltedImagesLayout::class.java)
        // Poll views follow. The vote button, title, info line, checkbox group, radio group and
        // result group all live inside the polls container bound above.
        target.pollsVoteNow = Utils.findRequiredViewAsType(source, R.id.community_polls_cta, "field 'pollsVoteNow'", PillButton::class.java)
        target.pollsTitle = Utils.findRequiredViewAsType(source, R.id.community_polls_title, "field 'pollsTitle'", TextView::class.java)
        target.pollsInfo = Utils.findRequiredViewAsType(source, R.id.community_polls_info, "field 'pollsInfo'", TextView::class.java)
        target.pollsCheckboxGroup = Utils.findRequiredViewAsType(source, R.id.community_polls_checkbox_group, "field 'pollsCheckboxGroup'", CheckBoxGroup::class.java)
        target.pollsRadioGroup = Utils.findRequiredViewAsType(source, R.id.community_polls_radio_group, "field 'pollsRadioGroup'", RadioGroup::class.java)
        target.pollsResultGroup = Utils.findRequiredViewAsType(source, R.id.community_polls_results_group, "field 'pollsResultGroup'", PollResultViewGroup::class.java)
        // The card and its highlight frame. The frame is toggled by requestHighlight and by the
        // HighlightCell payload.
        target.cardView = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_cardview, "field 'cardView'", CardView::class.java)
        target.cardViewHighlight = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_cardview_highlight, "field 'cardViewHighlight'", FrameLayout::class.java)
        // The reply-to user avatar, name and container. bindView fills and shows these only when
        // the replied-to user has an avatar template.
        target.replyToUserAvatarLogo = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_to_user_avatar_logo, "field 'replyToUserAvatarLogo'", AvatarCircleView::class.java)
        target.replyToUserAvatarName = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_to_user_avatar_name, "field 'replyToUserAvatarName'", TextView::class.java)
        target.replyToUserContainer = Utils.findRequiredViewAsType(source, R.id.list_item_community_post_reply_to_user_container, "field 'replyToUserContainer'", ConstraintLayout::class.java)

        // Resources are resolved from the context of the source view, so they follow that
        // context's theme and configuration.
        val context = source.context
        val resources = context.resources
        // Colours are stored as resolved ARGB ints, matching the Int fields on the holder.
        target.colorReport = ContextCompat.getColor(context, R.color.color_error)
        target.colorPrimary = context.getColor(R.color.color_primary)
        target.backgroundColor = context.getColor(R.color.color_background)
        context.getColor(R.color.color_on_surface_variant)
        target.colorActive = context.getColor(R.color.color_on_surface)
        target.colorInactive = context.getColor(R.color.color_inactive)
        // Both like icons are read as drawables from this context and assigned directly to the
        // holder.
        target.likedDrawable = context.getDrawable(R.drawable.icon_like_on)
        target.likeDrawable = context.getDrawable(R.drawable.icon_like_off)
        // The poll texts are fixed strings. The multiple-choice title is formatted in bindView
        // because it needs the poll's min and max.
        target.thanksForVotingText = resources.getString(R.string.module_community_polls_thanks_for_voting)
        target.pollClosedText = resources.getString(R.string.module_community_polls_closed)
        target.pollResultsTitleText = resources.getString(R.string.module_community_polls_results_title)
        target.pollSingleChoiceTitleText = resources.getString(R.string.module_community_polls_single_choice_title)
    }

    override fun unbind() {
        // Unbinding twice throws IllegalStateException because target is already null.
        if (target == null) throw IllegalStateException("Bindings already cleared.")
        // Only this reference is cleared. The holder's view and resource fields stay assigned.
        target = null
    }
}
