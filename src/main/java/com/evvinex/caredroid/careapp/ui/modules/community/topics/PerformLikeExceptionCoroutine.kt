/*
 * Reports a failed like by pushing a LikePostFailed state with the generic error string, using the
 * presenter reached through PerformLikeCoroutine.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.walmart.caredroid.R

class PerformLikeExceptionCoroutine(private val performLike: PerformLikeCoroutine) {

    fun run() {
        val presenter = performLike.presenter

        presenter.pushState(CommunityTopicsViewerViewState.LikePostFailed(presenter.applicationContext.getString(R.string.error_something_went_wrong)))
    }
}
