/*
 * Starts a sync of the given posts in the current topic, sending the topic id and post ids as a
 * JSON query.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.transition.toJson
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector

internal fun CommunityTopicsViewerPresenter.syncPosts(postIds: List<Long>) {
    sync(28, SyncParameters.Argument(28,
        PostsConnector.PostsQuery(topicId(), postIds).toJson()))
}
