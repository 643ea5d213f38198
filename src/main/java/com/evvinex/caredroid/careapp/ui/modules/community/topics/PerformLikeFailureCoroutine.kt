/*
 * Pushes a LikePostFailed state showing only the first message in the given error list.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

class PerformLikeFailureCoroutine(private val errors: List<String>, private val performLike: PerformLikeCoroutine) {

    fun run() {
        performLike.presenter.pushState(CommunityTopicsViewerViewState.LikePostFailed(errors[0]))
    }
}
