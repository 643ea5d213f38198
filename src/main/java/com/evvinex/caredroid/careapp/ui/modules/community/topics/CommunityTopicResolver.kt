/*
 * Turns community topic ci uris into module uris that open either the community module or one
 * topic, optionally at a post. The companion's three patterns cover one, two and three wildcard
 * segments after community/t, and buildCommunityTopicCiUriFromPost builds the id form in reverse.
 * resolveCiUri reads the path segments from getCiUri. A lone non-numeric segment is a slug, looked
 * up in the local Topic table. A numeric segment, or a slug followed by an id, gives the topic id
 * plus an optional post number.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityTopicResolver(appContext: Context, config: Config) : ModuleResolver(appContext, config) {

    companion object {
        internal val COMMUNITY_TOPIC_ID_OR_SLUG_URI: Uri = ModuleCiUri()
                .segment("community")
                .segment("t")
                .segment("*")
                .build()

        internal val COMMUNITY_TOPIC_POST_OR_SLUG_URI: Uri = ModuleCiUri()
                .segment("community")
                .segment("t")
                .segment("*")
                .segment("*")
                .build()

        internal val COMMUNITY_TOPIC_SLUG_WITH_POST_URI: Uri = ModuleCiUri()
                .segment("community")
                .segment("t")
                .segment("*")
                .segment("*")
                .segment("*")
                .build()

        /**
         * The ci uri of a topic, at its post when a post number is given: community/t/id[/post],
         * the form resolveCiUri reads back.
         */
        fun buildCommunityTopicCiUriFromPost(topicId: Long, postNumber: Int?): Uri {
            val builder = ModuleCiUri()
                    .segment("community")
                    .segment("t")
                    .segment(topicId.toString())
            postNumber?.let { builder.segment(it.toString()) }
            return builder.build()
        }
    }

    override fun preResolveCiUri(activity: BaseActivity, uri: Uri): Boolean {
        return false
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = getCiUri(moduleUri)
        // Without a source query parameter, the target is tagged CIURL.
        val source = moduleUri.getQueryParameter("source") ?: "CIURL"
        // This is the fallback target, the community module; it stays in place when a slug matches
        // no stored topic.
        var targetUri: Uri = ModuleUri
                .performActionView()
                .withSource(source)
                .forPerson(currentPersonLocalId)
                .on("community")
                .build()
        val pathSegments = ciUri.pathSegments
        // Example: segments where index 1 is "my-topic" and the size is 2 take this branch, while
        // an index 1 of "42" goes to the else branch.
        if (pathSegments[1].toIntOrNull() == null && (pathSegments.size == 2)) {
            val topic = Content.get().getBaseDao(Topic::class.java).queryForEq("slug", pathSegments[1]).firstOrNull()
            topic?.let {
                targetUri = ModuleUri
                        .performActionViewer()
                        .withSource(source)
                        .forPerson(currentPersonLocalId)
                        .on("community_topics")
                        .withId(it.id)
                        .build()
            }
        } else {
            val topicId: Long
            var postId: Int? = null
            // With a slug, index 2 holds the id. For example, index 1 "my-topic", index 2 "42",
            // index 3 "7" and size 4 give topic 42 at post 7. toLong throws NumberFormatException
            // if that segment is not a number.
            if (pathSegments[1].toIntOrNull() == null) {
                topicId = pathSegments[2].toLong()
                if (pathSegments.size == 4) {
                    postId = pathSegments[3].toInt()
                }
            } else {
                topicId = pathSegments[1].toLong()
                if (pathSegments.size == 3) {
                    postId = pathSegments[2].toInt()
                }
            }
            val builder = ModuleUri
                    .performActionViewer()
                    .withSource(source)

            // The post number travels to the viewer fragment as a parcelable argument; without
            // one, the topic opens with no post argument.
            postId?.let {
                builder.withParcelableArgument(CommunityTopicsViewerFragment.Parameters.KEY, CommunityTopicsViewerFragment.Parameters(it))
            }

            targetUri = builder.forPerson(currentPersonLocalId)
                    .on("community_topics")
                    .withId(topicId)
                    .build()

        }

        return targetUri
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: Result) {
    }

}
