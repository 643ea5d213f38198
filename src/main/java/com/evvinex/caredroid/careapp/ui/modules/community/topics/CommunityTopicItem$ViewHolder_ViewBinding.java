/*
 * Binds the topic row's views and grey color into a CommunityTopicItem.ViewHolder by resource id,
 * and later releases them. The constructor runs from ButterKnife.bind in the holder's init, which
 * fills the lateinit fields before bindView uses them. unbind drops the view references again and
 * may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout;
import com.walmart.caredroid.R;

public final class CommunityTopicItem$ViewHolder_ViewBinding implements Unbinder {
    private CommunityTopicItem.ViewHolder target;

    public CommunityTopicItem$ViewHolder_ViewBinding(CommunityTopicItem.ViewHolder target, View view) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field when the id is absent from the
        // row layout, so a layout missing any of these views fails when the holder is created
        // rather than later in bindView.
        target.title = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_title, "field 'title'", TextView.class);
        target.avatarLogo = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_avatar_logo, "field 'avatarLogo'", AvatarCircleView.class);
        target.avatarName = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_avatar_name, "field 'avatarName'", TextView.class);
        target.excerpt = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_excerpt, "field 'excerpt'", TextView.class);
        target.time = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_time, "field 'time'", TextView.class);
        target.likeCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_like_count, "field 'likeCount'", TextView.class);
        target.replyCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_reply_count, "field 'replyCount'", TextView.class);
        target.postedIn = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_posted_in, "field 'postedIn'", TextView.class);
        target.postedInContainer = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_posted_in_container, "field 'postedInContainer'", LinearLayout.class);
        target.replyButton = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_reply_button_container, "field 'replyButton'", LinearLayout.class);
        target.imagesLayout = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_images, "field 'imagesLayout'", QuiltedImagesLayout.class);

        // The color is resolved against the row view's context, so it follows that context's
        // theme; the holder's init tints the admin badge with it right after binding.
        target.colorGrey = ContextCompat.getColor(view.getContext(), R.color.color_on_surface_variant);
    }

    @Override
    public void unbind() {
        CommunityTopicItem.ViewHolder target = this.target;
        // A second call fails here, because the first call set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.avatarLogo = null;
        target.avatarName = null;
        target.excerpt = null;
        target.time = null;
        target.likeCount = null;
        target.replyCount = null;
        target.replyButton = null;
        target.postedIn = null;
        target.postedInContainer = null;
        // colorGrey is a plain int and keeps its value.
        target.imagesLayout = null;
    }

}
